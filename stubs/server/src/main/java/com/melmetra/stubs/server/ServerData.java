/*
 * Stand-in for the login server (not the product's server): the organisations, users and
 * settings of the stand-in, read from its data folder at startup.
 */
package com.melmetra.stubs.server;

import com.melmetra.login.auth.AuthenticationMode;
import com.melmetra.login.dependencies.ClientDependencies;
import com.melmetra.login.dependencies.ClientDependencyCreator;
import com.melmetra.login.rest.PasswordDirectiveDTO;
import com.melmetra.login.util.IOUtils;
import com.melmetra.xpro.session.AuthHash;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Reads {@code server.properties}. A key {@code <org>.<key>} overrides the plain {@code <key>}, so
 * plain keys are the defaults of every organisation. Items ({@code user.<name>.*},
 * {@code message.<n>.*}, {@code loader.patch.<n>.*}) are collected from both forms.
 */
final class ServerData {

    static final SecureRandom RANDOM = new SecureRandom();
    static final AuthHash AUTH_HASH;

    static {
        try {
            AUTH_HASH = new AuthHash();
        } catch (NoSuchAlgorithmException x) {
            throw new IllegalStateException(x);
        }
    }

    final Properties props;
    final Path dataDir;
    final Path repositoryDir;
    /** the repository's path on this server, one for all organisations */
    final String repositoryPath;
    final Map<String, Org> orgs = new TreeMap<>();

    ServerData(Path dataDir, Path repositoryDir) throws Exception {
        this.dataDir = dataDir;
        this.repositoryDir = repositoryDir;
        this.props = IOUtils.loadProperties(dataDir.resolve("server.properties"));
        this.repositoryPath = props.getProperty("repositoryPath", "repository").trim();
        Map<String, ClientDependencies> dependencySets = new HashMap<>();
        for (String key : props.stringPropertyNames()) {
            String name = key.substring(0, Math.max(0, key.length() - ".type".length()));
            if (key.endsWith(".type") && !name.isEmpty() && !name.contains(".")) {
                Org org = new Org(name);
                orgs.put(name, org);
                String file = get(name, "dependencies");
                if (org.isLoginServer() && !dependencySets.containsKey(file)) {
                    dependencySets.put(file, loadDependencies(file));
                }
                org.dependencies = dependencySets.get(file);
            }
        }
    }

    /** the org's own value of the key, else the plain key's value, else null */
    String get(String org, String key) {
        String value = props.getProperty(org + "." + key, props.getProperty(key));
        return (value == null) ? null : value.trim();
    }

    int getInt(String org, String key, int defaultValue) {
        String value = get(org, key);
        return (value == null || value.isEmpty()) ? defaultValue : Integer.parseInt(value);
    }

    /** the names {@code <name>} of the keys {@code <prefix>.<name>.<suffix>}, with or without the org's prefix */
    TreeSet<String> itemNames(String org, String prefix, String suffix) {
        TreeSet<String> names = new TreeSet<>();
        for (String key : props.stringPropertyNames()) {
            String rest = key.startsWith(org + "." + prefix + ".") ? key.substring(org.length() + 1) : key;
            if (rest.startsWith(prefix + ".") && rest.endsWith("." + suffix)) {
                String name = rest.substring(prefix.length() + 1, rest.length() - suffix.length() - 1);
                if (!name.isEmpty() && !name.contains(".")) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    PasswordDirectiveDTO directive(String org) {
        PasswordDirectiveDTO d = new PasswordDirectiveDTO();
        d.setPasswordEqualsOldPasswordPermitted(Boolean.parseBoolean(get(org, "directive.passwordEqualsOldPasswordPermitted")));
        d.setMinPasswordLength(getInt(org, "directive.minPasswordLength", 0));
        d.setMinApperianceLowercaseLetterChar(getInt(org, "directive.minApperianceLowercaseLetterChar", 0));
        d.setMinApperianceUppercaseLetterChar(getInt(org, "directive.minApperianceUppercaseLetterChar", 0));
        d.setMinApperianceDigitChar(getInt(org, "directive.minApperianceDigitChar", 0));
        d.setMinApperianceSpecialChar(getInt(org, "directive.minApperianceSpecialChar", 0));
        return d;
    }

    /**
     * Builds the dependency set of a ClientDependencyCreator properties file; the .sha1 and
     * .filesize of every named file are computed from the repository file unless the data file
     * gives them. Null (logged) when the set cannot be built.
     */
    private ClientDependencies loadDependencies(String fileName) {
        try {
            Properties deps = IOUtils.loadProperties(dataDir.resolve(fileName));
            for (String key : deps.stringPropertyNames()) {
                boolean fileKey = key.startsWith("client.classpath.jar") || key.equals("client.jre.bundle")
                        || key.equals("client.webrenderer.bundle") || key.equals("client.resources.bundle");
                if (fileKey && !key.endsWith(".sha1") && !key.endsWith(".filesize")) {
                    Path file = repositoryDir.resolve(deps.getProperty(key).trim());
                    deps.putIfAbsent(key + ".sha1", IOUtils.calculateSha1Hash(file));
                    deps.putIfAbsent(key + ".filesize", Long.toString(Files.size(file)));
                }
            }
            return ClientDependencyCreator.create(deps, null, repositoryPath);
        } catch (Exception x) {
            System.out.println("dependencies " + fileName + " cannot be built: " + x);
            return null;
        }
    }

    /** one organisation under its own base path */
    final class Org {
        final String name;
        final String type;
        final AuthenticationMode mode;
        final Map<String, User> users = new TreeMap<>();
        final Map<String, XproLogin.Challenge> challenges = new HashMap<>();
        final Map<String, XproLogin.Session> sessions = new HashMap<>();
        ClientDependencies dependencies;

        Org(String name) {
            this.name = name;
            this.type = get("type");
            String modeName = get("mode");
            this.mode = (modeName == null) ? AuthenticationMode.HASH : AuthenticationMode.valueOf(modeName);
            for (String user : itemNames(name, "user", "password")) {
                users.put(user, new User(this, user));
            }
        }

        boolean isLoginServer() {
            return "MELMETRA".equals(type) || "CLS".equals(type);
        }

        String get(String key) {
            return ServerData.this.get(name, key);
        }
    }

    /** a user of one organisation; passwords and tokens are kept as salted SHA-256 only */
    static final class User {
        final String name;
        final boolean locked;
        final String realm;
        byte[] tokenHash;
        byte[] salt;
        byte[] pwHash;
        boolean mustChange;

        User(Org org, String name) {
            this.name = name;
            String key = "user." + name + ".";
            this.locked = Boolean.parseBoolean(org.get(key + "locked"));
            this.mustChange = Boolean.parseBoolean(org.get(key + "mustChange"));
            String userRealm = org.get(key + "realm");
            this.realm = (userRealm == null) ? org.get("realm") : userRealm;
            setPassword(org.get(key + "password"));
            String token = org.get(key + "token");
            this.tokenHash = (token == null) ? null : AUTH_HASH.doInitialHash(token, salt);
            String elsewhere = org.get(key + "loggedInFrom");
            if (elsewhere != null) {
                XproLogin.Session session = new XproLogin.Session(name, new byte[0], elsewhere, true);
                org.sessions.put(session.id, session);
            }
        }

        /** a new salt and hash; this revokes the token, which the client hashes with the same salt */
        void setPassword(String password) {
            salt = new byte[16];
            RANDOM.nextBytes(salt);
            pwHash = AUTH_HASH.doInitialHash(password, salt);
            tokenHash = null;
        }

        boolean isPassword(String password) {
            return password != null && AUTH_HASH.compare(AUTH_HASH.doInitialHash(password, salt), pwHash);
        }
    }
}
