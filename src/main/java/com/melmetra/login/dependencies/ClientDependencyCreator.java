/*
 * Converts between a flat Properties layout of "client.*" keys and a ClientDependencies bean, in
 * both directions. create reads single keys, numbered list keys and file dependency key groups (a
 * filename key plus optional ".sha1" and ".filesize" siblings) through helpers that trim values
 * and treat blank ones as absent. createProperties writes the same key groups back, numbering list
 * entries from 0. Numbered keys are sorted by length and then alphabetically before prefix
 * matching, so lists come back in key-number order.
 */
package com.melmetra.login.dependencies;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * class to create {@link ClientDependencies} from {@link Properties}
 * or creating {@link Properties} from {@link ClientDependencies}
 */
public class ClientDependencyCreator
{
    /**
     * Suffixes added to a file dependency key to find its hash and size siblings;
     * getJarDependencies skips keys ending in them so they are not read as jars.
     */
    private static final String HASH_POSTFIX = ".sha1";
    private static final String FILESIZE_POSTFIX = ".filesize";
    // numbered keys in the order of their numbers: client.classpath.jar.2 before client.classpath.jar.10
    private static final Comparator<String> KEY_NUMBER_ORDER = Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder());

    /**
     * creates the {@link ClientDependencies} by the given {@link Properties}
     * @param props properties with all the parameters
     * @param repositoryUrl repository server URL
     * @param repositoryPath repository server path
     * @return {@link ClientDependencies} instance with all specified values
     * @throws ClientDependencyException if the creation fails
     */
    public static ClientDependencies create(Properties props, String repositoryUrl, String repositoryPath) throws ClientDependencyException
    {
        // Only RuntimeExceptions are wrapped here; the checked exception thrown by
        // getMandatoryProperty passes through unchanged.
        try
        {
            ClientDependencies deps = new ClientDependencies();
            // A missing or blank version throws at once, naming the property.
            deps.setClientVersion(getMandatoryProperty(props, "client.version"));

            // Optional: a blank value becomes null, so createProperties later omits the key.
            deps.setJreVersion(trimToNull(props.getProperty("client.jre.version")));
            deps.setJreUpdateFile(createFileDependency(props, "client.jre.bundle"));

            // Collects every non-blank value whose key starts with the prefix; blank values are
            // dropped, so the list can be shorter than the number of matching keys.
            deps.setJvmParameters(getPropertyValuesWithPrefix(props, "client.jvm.argument"));
            deps.setSystemProperties(getPropertyValuesWithPrefix(props, "client.jvm.systemproperty"));
            
            deps.setWebrendererVersion(trimToNull(props.getProperty("client.webrenderer.version")));
            deps.setWebrendererUpdateFile(createFileDependency(props, "client.webrenderer.bundle"));
            deps.setClientResourcesFile(createFileDependency(props, "client.resources.bundle"));

            // The jar list order follows the jar.N numbering, which is the classpath order.
            deps.setClasspathJars(getJarDependencies(props));
            // Checked last, so a missing main class name fails only after all other keys have been
            // parsed.
            deps.setMainClassname(getMandatoryProperty(props, "client.main.classname"));
            
            // The repository location comes from the caller, not from props, and createProperties
            // does not write it back.
            deps.setRepositoryURL(repositoryUrl);
            deps.setRepositoryPath(repositoryPath);
            
            return deps;
        }
        catch (RuntimeException x)
        {
            throw new ClientDependencyException("Failed to create client dependencies!", x);
        }
    }

    private static String getMandatoryProperty(Properties props, String propertyName) throws ClientDependencyException
    {
        String prop = trimToNull(props.getProperty(propertyName));
        if (prop == null)
        {
            throw new ClientDependencyException(String.format("Failed to create client dependencies! Property '%s' not set!", propertyName), null);
        }
        return prop;
    }

    /**
     * creates all {@link Properties} for the {@link ClientDependencies}
     * @param deps {@link ClientDependencies} holding all informations
     * @return {@link Properties} for the {@link ClientDependencies}
     */
    public static Properties createProperties(ClientDependencies deps)
    {
        Properties props = new Properties();
        
        // Properties rejects null values, so a bean without a client version or main class name
        // makes this throw NullPointerException.
        props.setProperty("client.version", deps.getClientVersion());

        if (deps.getJreVersion() != null)
        {
            props.setProperty("client.jre.version", deps.getJreVersion());
        }
        createFileDependencyProperties(props, "client.jre.bundle", deps.getJreUpdateFile());
        
        List<String> jvmParameters = deps.getJvmParameters();
        if (jvmParameters != null)
        {
            // Keys are numbered from 0 in list order, e.g. [a, b] becomes client.jvm.argument.0=a
            // and client.jvm.argument.1=b, which create reads back in the same order.
            for (int i = 0; i < jvmParameters.size(); i++)
            {
                props.setProperty("client.jvm.argument." + Integer.toString(i), jvmParameters.get(i));
            }
        }
        List<String> systemProperties = deps.getSystemProperties();
        if (systemProperties != null)
        {
            for (int i = 0; i < systemProperties.size(); i++)
            {
                props.setProperty("client.jvm.systemproperty." + Integer.toString(i), systemProperties.get(i));
            }
        }
        
        if (deps.getWebrendererVersion() != null)
        {
            props.setProperty("client.webrenderer.version", deps.getWebrendererVersion());
        }
        createFileDependencyProperties(props, "client.webrenderer.bundle", deps.getWebrendererUpdateFile());
        
        createFileDependencyProperties(props, "client.resources.bundle", deps.getClientResourcesFile());
        
        List<FileDependency> classpathJars = deps.getClasspathJars();
        if (classpathJars != null)
        {
            // Each jar is written as its own key group client.classpath.jar.i with optional size
            // and hash siblings.
            for (int i = 0; i < classpathJars.size(); i++)
            {
                String jarPropKey = "client.classpath.jar." + Integer.toString(i);
                FileDependency jarFileDep = classpathJars.get(i);
                createFileDependencyProperties(props, jarPropKey, jarFileDep);
            }
        }

        props.setProperty("client.main.classname", deps.getMainClassname());
        
        return props;
    }

    private static List<String> getPropertyValuesWithPrefix(Properties props, String keyPrefix)
    {
        List<String> propValueList = new ArrayList<String>();
        // "client.jvm.argument.10" is longer than "client.jvm.argument.2", so it sorts after it;
        // keys of equal length compare alphabetically. Distinct keys never compare equal, so the
        // set drops none.
        Set<String> propKeys = new TreeSet<String>(KEY_NUMBER_ORDER);
        propKeys.addAll(props.stringPropertyNames());
        for (String propKey : propKeys)
        {
            // The prefix has no trailing dot, so any key that merely begins with it also matches.
            if (propKey.startsWith(keyPrefix))
            {
                String prop = trimToNull(props.getProperty(propKey));
                if (prop != null)
                {
                    propValueList.add(prop);
                }
            }
        }
        return propValueList;
    }

    private static List<FileDependency> getJarDependencies(Properties props)
    {
        String keyPrefix = "client.classpath.jar";
        List<FileDependency> jarDependencies = new ArrayList<FileDependency>();
        Set<String> propKeys = new TreeSet<String>(KEY_NUMBER_ORDER);
        propKeys.addAll(props.stringPropertyNames());
        for (String propKey : propKeys)
        {
            if (propKey.startsWith(keyPrefix))
            {
                // Sibling keys such as client.classpath.jar.0.sha1 are read through
                // createFileDependency for client.classpath.jar.0, not as jars of their own.
                if (propKey.endsWith(HASH_POSTFIX))
                {
                    continue;
                }
                if (propKey.endsWith(FILESIZE_POSTFIX))
                {
                    continue;
                }

                // A blank jar filename yields null, so that jar and its siblings are left out.
                FileDependency jarFileDependency = createFileDependency(props, propKey);
                if (jarFileDependency != null)
                {
                    jarDependencies.add(jarFileDependency);
                }
            }
        }
        return jarDependencies;
    }

    private static FileDependency createFileDependency(Properties props, String propKey)
    {
        // Hash and size are read only when the filename key has a non-blank value; otherwise the
        // result is null.
        String propValue = trimToNull(props.getProperty(propKey));
        if (propValue != null)
        {
            FileDependency fileDep = new FileDependency();
            fileDep.setFilename(propValue);
            fileDep.setSha1Hash(trimToNull(props.getProperty(propKey + HASH_POSTFIX)));
            String filesizeValue = trimToNull(props.getProperty(propKey + FILESIZE_POSTFIX));
            if (filesizeValue != null)
            {
                try
                {
                    // An unparseable size leaves filesize unset instead of failing the whole
                    // conversion.
                    fileDep.setFilesize(Long.parseLong(filesizeValue));
                }
                catch (NumberFormatException x)
                {
                    // ignore
                }
            }
            return fileDep;
        }
        return null;
    }

    /**
     * Examples: " abc " gives "abc", "   " gives null, null gives null.
     */
    private static String trimToNull(String str)
    {
        String ts = (str == null) ? null : str.trim();
        return ((ts == null) || (ts.length() == 0)) ? null : ts;
    }

    private static void createFileDependencyProperties(Properties props, String propKey, FileDependency fileDep)
    {
        // A null dependency writes nothing; size and hash keys are written only when set, matching
        // the optional reading in createFileDependency.
        if (fileDep != null)
        {
            props.setProperty(propKey, fileDep.getFilename());
            if (fileDep.getFilesize() != null)
            {
                props.setProperty(propKey + FILESIZE_POSTFIX, fileDep.getFilesize().toString());
            }
            if (fileDep.getSha1Hash() != null)
            {
                props.setProperty(propKey + HASH_POSTFIX, fileDep.getSha1Hash());
            }
        }
    }
}
