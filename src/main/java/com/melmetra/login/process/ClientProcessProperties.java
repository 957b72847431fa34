/*
 * Reads JVM parameter and system property overrides from clientprocess.properties in the
 * installation directory and merges them into the argument lists a client process would otherwise
 * get. Keys starting with -X go to the JVM map and keys starting with -D to the system property
 * map, and the file's entries override list entries with the same key. The memory options -Xmx,
 * -Xms and -Xss are split into a bare prefix key and a size before merging and joined back
 * afterwards. That way a file setting replaces the list's setting whatever size the list held.
 */
package com.melmetra.login.process;

import com.melmetra.login.util.IOUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * provides additional values predefined in the client process and offers utility methods for overriding predefined JVM parameters and system variables.
 * </p>
 */
public class ClientProcessProperties {

    private static final Logger logger = LoggerFactory.getLogger(ClientProcessProperties.class);

    protected static final String CLIENT_PROCESS_PROPERTIES_FILENAME = "clientprocess.properties";

    /**
     * Also matches -XX options, so those count as JVM parameters too.
     */
    private static final String JVM_PARAMETER_PREFIX = "-X";
    private static final String JVM_XMX_PREFIX = "-Xmx";
    private static final String JVM_XMS_PREFIX = "-Xms";
    private static final String JVM_XSS_PREFIX = "-Xss";
    private static final String SYSTEM_PROPERTY_PREFIX = "-D";

    /**
     * Insertion-ordered maps filled only by the constructor; when the file is missing or holds no
     * matching keys they stay empty, and the two list-returning combine methods then return their
     * input list itself.
     */
    private final LinkedHashMap<String, String> jvmParameter = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> systemProperties = new LinkedHashMap<>();

    public ClientProcessProperties(Path installationDirPath) {
        initProperties(installationDirPath);
    }

    private void initProperties(Path installationDirPath) {
        Path clientPropertiesPath = Paths.get(installationDirPath.toString(), CLIENT_PROCESS_PROPERTIES_FILENAME);
        if (!Files.exists(clientPropertiesPath)) {
            logger.debug("client properties file not found!");
            return;
        }
        try {
            Properties clientProperties = IOUtils.loadProperties(clientPropertiesPath);
            // iterate for jvm parameters and system properties
            for (String key : clientProperties.stringPropertyNames()) {
                String value = clientProperties.getProperty(key);
                if (key.startsWith(JVM_PARAMETER_PREFIX)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("found jvm parameter: " + key + (value.isEmpty() ? "" : "=" + value));
                    }
                    jvmParameter.put(key, value);
                } else if (key.startsWith(SYSTEM_PROPERTY_PREFIX)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("found system property: " + key + (value.isEmpty() ? "" : "=" + value));
                    }
                    systemProperties.put(key, value);
                } else {
                    // Keys with neither prefix are logged and dropped.
                    logger.warn("found unknown client property " + key + (value.isEmpty() ? "" : "=" + value));
                }
            }
            // parseJvmMemoryParameters
            parseJvmMemoryParameter(jvmParameter, true);
        } catch (Exception x) {
            logger.error(x.getMessage(), x);
        }
    }

    /**
     * Rebuilds the given map in place, keeping its order; a memory option's size is taken from the
     * key itself and any value it had is dropped. Two entries with the same prefix, e.g. -Xmx256m
     * then -Xmx512m, collapse into one -Xmx entry holding 512m in the first one's position.
     */
    private void parseJvmMemoryParameter(LinkedHashMap<String, String> jvmParameter, boolean verbose) {
        LinkedHashMap<String, String> jvmParams = new LinkedHashMap<>();
        for (String key : jvmParameter.keySet()) {
            String value = jvmParameter.get(key);
            if (key.startsWith(JVM_XMX_PREFIX)) {
                value = key.substring(JVM_XMX_PREFIX.length());
                key = key.substring(0, JVM_XMX_PREFIX.length());
                if (verbose && logger.isDebugEnabled()) {
                    logger.debug("found xmx parameter: " + key + "=" + value);
                }
                jvmParams.put(key, value);
            } else if (key.startsWith(JVM_XMS_PREFIX)) {
                value = key.substring(JVM_XMS_PREFIX.length());
                key = key.substring(0, JVM_XMS_PREFIX.length());
                if (verbose && logger.isDebugEnabled()) {
                    logger.debug("found xms parameter: " + key + "=" + value);
                }
                jvmParams.put(key, value);
            } else if (key.startsWith(JVM_XSS_PREFIX)) {
                value = key.substring(JVM_XSS_PREFIX.length());
                key = key.substring(0, JVM_XSS_PREFIX.length());
                if (verbose && logger.isDebugEnabled()) {
                    logger.debug("found xss parameter: " + key + "=" + value);
                }
                jvmParams.put(key, value);
            } else {
                jvmParams.put(key, value);
            }
        }
        jvmParameter.clear();
        jvmParameter.putAll(jvmParams);
    }

    /**
     * Reverse of the split: key -Xmx with value 1g becomes key -Xmx1g with an empty value, so
     * mapToList writes it as -Xmx1g; other entries pass through unchanged.
     */
    private void reparseJvmMemoryParameter(LinkedHashMap<String, String> jvmParameter) {
        LinkedHashMap<String, String> jvmParams = new LinkedHashMap<>();
        for (String key : jvmParameter.keySet()) {
            String value = jvmParameter.get(key);
            switch (key) {
                case JVM_XMX_PREFIX:
                case JVM_XMS_PREFIX:
                case JVM_XSS_PREFIX:
                    jvmParams.put(key + value, "");
                    break;
                default:
                    jvmParams.put(key, value);
            }
        }
        jvmParameter.clear();
        jvmParameter.putAll(jvmParams);
    }

    /**
     * Example: list [-Xmx256m, -Xss1m] and file entry -Xmx1g. The split gives -Xmx=256m and
     * -Xss=1m, the merge sets -Xmx to 1g, and rejoining yields [-Xmx1g, -Xss1m] in the list's
     * order.
     */
    public List<String> combineJvmParameter(List<String> jvmParameterList) {
        if (jvmParameter.isEmpty()) {
            return jvmParameterList;
        }
        LinkedHashMap<String, String> asMap = listToMap(jvmParameterList);
        parseJvmMemoryParameter(asMap, false);
        combine(asMap, jvmParameter);
        reparseJvmMemoryParameter(asMap);
        return mapToList(asMap);
    }

    /**
     * Unlike combineSystemProperties, this always builds a new map and strips the -D prefix from
     * keys, e.g. -Dfoo=bar becomes foo mapped to bar; a key without the prefix is kept as it is.
     */
    public Map<String, String> combineSystemPropertiesMap(List<String> systemPropertiesList) {
        LinkedHashMap<String, String> asMap = listToMap(systemPropertiesList);
        combine(asMap, systemProperties);
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : asMap.keySet()) {
            String value = asMap.get(key);
            if (key.startsWith(SYSTEM_PROPERTY_PREFIX)) {
                map.put(key.substring(SYSTEM_PROPERTY_PREFIX.length()), value);
            } else {
                map.put(key, value);
            }
        }
        return map;
    }

    public List<String> combineSystemProperties(List<String> systemPropertiesList) {
        if (systemProperties.isEmpty()) {
            return systemPropertiesList;
        }
        LinkedHashMap<String, String> asMap = listToMap(systemPropertiesList);
        combine(asMap, systemProperties);
        return mapToList(asMap);
    }

    /**
     * Each replacement entry overwrites or extends map; an overwritten key keeps its original
     * position, while a new key is appended after the existing entries.
     */
    protected void combine(LinkedHashMap<String, String> map, LinkedHashMap<String, String> replacement) {
        // replace value
        for (String key : replacement.keySet()) {
            String replaceValue = replacement.get(key);
            if (logger.isDebugEnabled()) {
                if (map.containsKey(key)) {
                    logger.debug("replace key: " + key + (replaceValue.isEmpty() ? "" : ", value: " + replaceValue));
                } else {
                    logger.debug("add key: " + key + (replaceValue.isEmpty() ? "" : ", value: " + replaceValue));
                }
            }
            map.put(key, replaceValue);
        }
    }

    protected LinkedHashMap<String, String> listToMap(List<String> keyValueList) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (String keyValue : keyValueList) {
            // Splits at the first '='; an entry with no '=' or nothing after it becomes a key with
            // an empty value, so a=b gives key a and value b, while a= keeps the whole text a= as
            // its key.
            int indexOf = keyValue.indexOf('=');
            if (indexOf >= 0 && keyValue.length() > indexOf + 1) {
                map.put(keyValue.substring(0, indexOf), keyValue.substring(indexOf + 1));
            } else {
                map.put(keyValue, "");
            }
        }
        return map;
    }

    /**
     * An empty value writes the key alone, which is how flags and rejoined memory options come out
     * without an '='.
     */
    protected List<String> mapToList(LinkedHashMap<String, String> keyValueMap) {
        List<String> list = new ArrayList<>();
        for (String key : keyValueMap.keySet()) {
            String value = keyValueMap.get(key);
            if (value.isEmpty()) {
                list.add(key);
            } else {
                list.add(key + "=" + value);
            }
        }
        return list;
    }

}
