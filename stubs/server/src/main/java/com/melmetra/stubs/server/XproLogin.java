/*
 * Stand-in for the login server (not the product's server): the MELMETRA challenge/response
 * login with Diffie-Hellman, HASH or ASYMMETRIC credentials, and the session table.
 */
package com.melmetra.stubs.server;

import com.melmetra.login.auth.AuthenticationMode;
import com.melmetra.login.rest.PasswordChangeError;
import com.melmetra.login.rest.xpro.AuthenticationChallengeResponse;
import com.melmetra.login.rest.xpro.CreateSessionError;
import com.melmetra.login.rest.xpro.CreateSessionResponse;
import com.melmetra.stubs.server.ServerData.Org;
import com.melmetra.stubs.server.ServerData.User;
import com.melmetra.xpro.session.DefaultEncryptor;
import com.melmetra.xpro.session.Encoder;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Objects;
import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * The MELMETRA login calls ({@code clientloader/login/startLogin}, {@code createSession},
 * {@code killSession}, {@code changePassword}, {@code deleteSession}, {@code touchSession}). Each
 * method answers one call; they are synchronized because the organisations' tables are plain maps.
 */
final class XproLogin {

    private static final long CHALLENGE_MILLIS = 2 * 60 * 1000L;

    /** thrown with the JSON body (or null) of a 400 answer, and a reason for the log */
    @SuppressWarnings("serial")
    static final class Refused extends Exception {
        final Object body;

        Refused(Object body) {
            this(body, null);
        }

        Refused(Object body, String reason) {
            super(reason, null, false, false);
            this.body = body;
        }
    }

    /** a pending one-time login id */
    static final class Challenge {
        final String username;
        final byte[] sessionSalt;
        final PrivateKey dhPrivate;
        final AuthenticationMode mode;
        final long expiry = System.currentTimeMillis() + CHALLENGE_MILLIS;

        Challenge(String username, byte[] sessionSalt, PrivateKey dhPrivate, AuthenticationMode mode) {
            this.username = username;
            this.sessionSalt = sessionSalt;
            this.dhPrivate = dhPrivate;
            this.mode = mode;
        }
    }

    /** a live session with the DH secret the client application receives */
    static final class Session {
        final String id = newId();
        final String username;
        final byte[] keyBytes;
        final String hostName;
        /** a session of another host that stays live (seeded from the data) */
        final boolean pinned;
        long lastTouch = System.currentTimeMillis();
        int touches;

        Session(String username, byte[] keyBytes, String hostName, boolean pinned) {
            this.username = username;
            this.keyBytes = keyBytes;
            this.hostName = hostName;
            this.pinned = pinned;
        }
    }

    private final ServerData data;
    private final KeyPairGenerator dhGenerator;

    XproLogin(ServerData data) throws Exception {
        this.data = data;
        // 2048 bits: the JDK's precomputed group (p 2048 bit, g 2, l 224)
        this.dhGenerator = KeyPairGenerator.getInstance("DH");
        this.dhGenerator.initialize(2048, ServerData.RANDOM);
    }

    /** random, URL-safe, no '/' (a session id becomes a path segment) */
    static String newId() {
        byte[] bytes = new byte[24];
        ServerData.RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    synchronized AuthenticationChallengeResponse startLogin(Org org, String username) throws Refused {
        reap(org);
        User user = (username == null) ? null : org.users.get(username);
        if (user == null || user.locked) {
            throw new Refused(null);
        }
        byte[] sessionSalt = new byte[16];
        ServerData.RANDOM.nextBytes(sessionSalt);
        KeyPair pair = dhGenerator.generateKeyPair();
        DHParameterSpec params = ((DHPublicKey) pair.getPublic()).getParams();
        String loginId = newId();
        org.challenges.put(loginId, new Challenge(username, sessionSalt, pair.getPrivate(), org.mode));

        AuthenticationChallengeResponse response = new AuthenticationChallengeResponse();
        response.setLoginId(loginId);
        response.setUserSalt(Encoder.encode(user.salt));
        response.setSessionSalt(Encoder.encode(sessionSalt));
        response.setKeyAgreementParams(new String[] {params.getP().toString(), params.getG().toString(),
                Integer.toString(params.getL()), Encoder.encode(pair.getPublic().getEncoded())});
        response.setAuthenticationMode(org.mode);
        return response;
    }

    synchronized CreateSessionResponse createSession(Org org, String loginId, String username, String password,
            boolean token, String publicKey, String hostName) throws Refused {
        reap(org);
        Challenge challenge = takeChallenge(org, loginId, username);
        byte[] secret = (challenge == null) ? null : agree(challenge, publicKey);
        User user = org.users.get(username);
        if (secret == null || !verify(challenge, user, secret, password, token)) {
            throw new Refused(sessionError(CreateSessionError.STATUS_ILLEGAL_AUTH_ERROR));
        }
        if (!Objects.equals(user.realm, org.get("realm"))) {
            throw new Refused(sessionError(CreateSessionError.STATUS_USER_REALM_CONFLICT_ERROR));
        }
        if (user.mustChange) {
            CreateSessionError error = sessionError(CreateSessionError.STATUS_PASSWD_CHANGE_NEEDED_ERROR);
            error.setPasswordDirective(data.directive(org.name));
            throw new Refused(error);
        }
        // A live session of another host is a conflict; one of the same host is replaced.
        for (Session other : org.sessions.values().toArray(new Session[0])) {
            if (other.username.equals(username)) {
                if (!other.hostName.equals(String.valueOf(hostName))) {
                    CreateSessionError error = sessionError(CreateSessionError.STATUS_ALREADY_LOGGED_IN_ERROR);
                    error.setAlreadyLoggedInUsername(username);
                    error.setAlreadyLoggedInHostname(other.hostName);
                    throw new Refused(error);
                }
                org.sessions.remove(other.id);
            }
        }
        if (org.dependencies == null) {
            throw new Refused(sessionError(CreateSessionError.STATUS_DEPENDENCY_ERROR));
        }
        Session session = new Session(username, secret, String.valueOf(hostName), false);
        org.sessions.put(session.id, session);

        CreateSessionResponse response = new CreateSessionResponse();
        response.setSessionId(session.id);
        response.setUserName(username);
        response.setClientDependencies(org.dependencies);
        response.setClientMinimalVersion(org.get("clientMinimalVersion"));
        response.setClientMaximalVersion(org.get("clientMaximalVersion"));
        return response;
    }

    /** ends every session of the user after the same verification as createSession */
    synchronized int killSession(Org org, String loginId, String username, String password, boolean token,
            String publicKey) throws Refused {
        reap(org);
        Challenge challenge = takeChallenge(org, loginId, username);
        byte[] secret = (challenge == null) ? null : agree(challenge, publicKey);
        if (secret == null || !verify(challenge, org.users.get(username), secret, password, token)) {
            throw new Refused(null);
        }
        int before = org.sessions.size();
        org.sessions.values().removeIf(s -> s.username.equals(username));
        return before - org.sessions.size();
    }

    synchronized void changePassword(Org org, String loginId, String username, String oldPassword,
            String newPassword, String publicKey, String clientLocale) throws Refused {
        reap(org);
        Challenge challenge = takeChallenge(org, loginId, username);
        byte[] secret = (challenge == null) ? null : agree(challenge, publicKey);
        if (secret == null) {
            throw new Refused(passwordError(0, "The login attempt is unknown or expired."));
        }
        User user = org.users.get(username);
        if (!verify(challenge, user, secret, oldPassword, false)) {
            throw new Refused(passwordError(-1, null));
        }
        if (!Objects.equals(user.realm, org.get("realm"))) {
            throw new Refused(passwordError(-3, "The password of " + username + " is managed by " + user.realm + "."));
        }
        String clear;
        try {
            clear = new DefaultEncryptor(secret).decrypt(newPassword);
        } catch (Exception x) {
            throw new Refused(passwordError(0, "The new password cannot be read."));
        }
        String rejection = LoginServer.checkNewPassword(data.directive(org.name), user, clear, clientLocale);
        if (rejection != null) {
            throw new Refused(passwordError(-2, rejection));
        }
        user.setPassword(clear);
        user.mustChange = false;
    }

    synchronized boolean touchSession(Org org, String sessionId) {
        reap(org);
        Session session = org.sessions.get(sessionId);
        if (session != null) {
            session.lastTouch = System.currentTimeMillis();
            session.touches++;
        }
        return session != null;
    }

    /** the live sessions, one line each: user, host and how often touchSession kept it alive */
    synchronized String sessions(Org org) {
        reap(org);
        StringBuilder lines = new StringBuilder();
        for (Session s : org.sessions.values()) {
            lines.append(s.username).append(' ').append(s.hostName).append(" touches=").append(s.touches).append('\n');
        }
        return lines.toString();
    }

    synchronized boolean deleteSession(Org org, String sessionId) {
        reap(org);
        return sessionId != null && org.sessions.remove(sessionId) != null;
    }

    /** drops expired challenges and idle sessions */
    private void reap(Org org) {
        long now = System.currentTimeMillis();
        long idle = data.getInt(org.name, "session.timeoutSeconds", 300) * 1000L;
        org.challenges.values().removeIf(c -> c.expiry < now);
        org.sessions.values().removeIf(s -> !s.pinned && s.lastTouch + idle < now);
    }

    /** the pending challenge, consumed; null if missing, expired or of another user */
    private static Challenge takeChallenge(Org org, String loginId, String username) {
        Challenge challenge = (loginId == null) ? null : org.challenges.remove(loginId);
        return (challenge == null || !challenge.username.equals(username)) ? null : challenge;
    }

    /** the DH secret (padded to the length of p), or null for an unusable client key */
    private static byte[] agree(Challenge challenge, String publicKey) {
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("DH");
            agreement.init(challenge.dhPrivate);
            agreement.doPhase(KeyFactory.getInstance("DH").generatePublic(new X509EncodedKeySpec(Encoder.decode(publicKey))), true);
            return agreement.generateSecret();
        } catch (Exception x) {
            return null;
        }
    }

    /**
     * HASH: SHA-256(sessionSalt, stored hash) against the sent bytes; ASYMMETRIC: the AES-decrypted
     * secret hashed with the user's salt against the stored hash. A token is checked against the
     * token hash.
     */
    private static boolean verify(Challenge challenge, User user, byte[] secret, String credential, boolean token) {
        byte[] stored = (user == null) ? null : (token ? user.tokenHash : user.pwHash);
        if (stored == null || credential == null) {
            return false;
        }
        try {
            if (challenge.mode == AuthenticationMode.HASH) {
                byte[] expected = ServerData.AUTH_HASH.doPasswordHash(stored, challenge.sessionSalt);
                return ServerData.AUTH_HASH.compare(expected, Encoder.decode(credential));
            }
            String clear = new DefaultEncryptor(secret).decrypt(credential);
            return ServerData.AUTH_HASH.compare(ServerData.AUTH_HASH.doInitialHash(clear, user.salt), stored);
        } catch (Exception x) {
            return false;
        }
    }

    private static CreateSessionError sessionError(int code) {
        CreateSessionError error = new CreateSessionError();
        error.setErrorCode(code);
        return error;
    }

    private static PasswordChangeError passwordError(int code, String message) {
        PasswordChangeError error = new PasswordChangeError();
        error.setErrorCode(code);
        error.setMessage(message);
        return error;
    }
}
