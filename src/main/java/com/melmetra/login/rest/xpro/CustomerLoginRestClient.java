/*
 * Client for a session-based login service. It starts a login for a username; creates, touches,
 * kills and deletes sessions; changes a password; and streams dependency files to disk. Most calls
 * build a request object, attach the base class's client system info, post it under login/, and
 * map the status to a return value or to a checked exception tied to that call. Most calls map 503
 * to ServiceUnavailableException and any other unexpected status to a ServerException carrying the
 * code. Credentials are passed in per call, and Jersey failures are logged and rethrown as
 * IllegalStateException.
 */
package com.melmetra.login.rest.xpro;

import com.melmetra.login.auth.Credential;
import com.melmetra.login.resolver.StreamingDownloader;
import com.melmetra.login.rest.LoginRestClient;
import com.melmetra.login.rest.PasswordChangeError;
import com.melmetra.login.rest.PasswordChangeException;
import com.melmetra.login.rest.ServerException;
import com.melmetra.login.rest.ServiceUnavailableException;
import com.melmetra.login.util.FileDownload;
import com.melmetra.login.util.IOUtils;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.Base64;

import java.io.InputStream;
import java.util.Locale;

public class CustomerLoginRestClient extends LoginRestClient implements StreamingDownloader {
    
    public CustomerLoginRestClient(String baseUrl, Credential credentials) {
        super(baseUrl, credentials);
    }
    
    /**
     * Sends only the username and the system info. Returns the decoded
     * AuthenticationChallengeResponse on 200, while a 400 becomes
     * AuthenticationChallengeException.
     */
    public AuthenticationChallengeResponse startLogin(final String username) throws AuthenticationChallengeException {
        try {
            AuthenticationChallengeRequest request = new AuthenticationChallengeRequest();
            request.setUsername(username);
            request.setClientSystemInfo(getClientSystemInfo());
            WebResource.Builder builder = createWebResourceBuilder("login", "startLogin");
            ClientResponse response = builder.post(ClientResponse.class, request);
            final AuthenticationChallengeResponse entity;
            switch(statusOf(response)) {
            case OK:
                entity = response.getEntity(AuthenticationChallengeResponse.class);
                break;
            case BAD_REQUEST:
                throw new AuthenticationChallengeException();
            case SERVICE_UNAVAILABLE:
                throw new ServiceUnavailableException();
            default:
                throw new ServerException(response.getStatus());
            }
            return entity;
        } catch(UniformInterfaceException | ClientHandlerException ex) {
            // Only Jersey's exceptions reach this handler. The checked and service exceptions
            // thrown inside the switch pass through to the caller unchanged.
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Posts the login id, username, secret, public key and locale to login/createSession. On 400
     * the body is read as CreateSessionError and its code picks the exception: already-logged-in
     * carries the other session's username and hostname, and a needed password change carries the
     * server's directive.
     */
    public CreateSessionResponse createSession(final String loginId, final Credential credentials, final String publicKey, final Locale locale) throws CreateSessionException, AlreadyLoggedInException, PasswordChangeNeededException, UserRealmConflictException {
        try {
            CreateSessionRequest request = new CreateSessionRequest();
            request.setLoginId(loginId);
            request.setUsername(credentials.getUsername());
            // For a token credential the token travels in the password field, and setToken tells
            // the server which of the two it is; killSession uses the same pairing.
            request.setPassword(credentials.isTokenCredential() ? credentials.getToken() : credentials.getPassword());
            request.setToken(credentials.isTokenCredential());
            request.setPublicKey(publicKey);
            request.setClientLocale(locale.toString());
            request.setClientSystemInfo(getClientSystemInfo());
            WebResource.Builder builder = createWebResourceBuilder("login", "createSession");
            ClientResponse response = builder.post(ClientResponse.class, request);
            switch(statusOf(response)) {
            case OK:
                // Returns straight from the switch, so OK needs no break, and the entity is read
                // only on success.
                return response.getEntity(CreateSessionResponse.class);
            case BAD_REQUEST:
                CreateSessionError error = response.getEntity(CreateSessionError.class);
                switch(error.getErrorCode()) {
                case CreateSessionError.STATUS_ALREADY_LOGGED_IN_ERROR:
                    throw new AlreadyLoggedInException(error.getAlreadyLoggedInUsername(), error.getAlreadyLoggedInHostname());
                case CreateSessionError.STATUS_ILLEGAL_AUTH_ERROR:
                    throw new CreateSessionException();
                case CreateSessionError.STATUS_DEPENDENCY_ERROR:
                    // A plain RuntimeException is not caught by the handler below, so it reaches
                    // the caller as is rather than as an IllegalStateException.
                    throw new RuntimeException("failed to resolve client dependencies on server!");
                case CreateSessionError.STATUS_PASSWD_CHANGE_NEEDED_ERROR:
                    throw new PasswordChangeNeededException(error.getPasswordDirective());
                case CreateSessionError.STATUS_USER_REALM_CONFLICT_ERROR:
                	throw new UserRealmConflictException();
                }
                // unknown error codes are reported as service unavailable
            case SERVICE_UNAVAILABLE:
                throw new ServiceUnavailableException();
            default:
                throw new ServerException(response.getStatus());
            }
        } catch(UniformInterfaceException | ClientHandlerException ex) {
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Sends a GET with the session id as the last path segment of login/touchSession. Any status
     * other than 200, 503 included, becomes a ServerException, and no body is read.
     */
    public void touchSession(final String sessionId) throws Exception {
        try {
            WebResource.Builder builder = createWebResourceBuilder("login", "touchSession", sessionId);
            ClientResponse response = builder.get(ClientResponse.class);
            switch(statusOf(response)) {
            case OK:
                break;
            default:
                throw new ServerException(response.getStatus());
            }
        } catch(UniformInterfaceException | ClientHandlerException ex) {
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * The old password comes from the passed credential's getPassword. On 400 the response body is
     * decoded into a PasswordChangeError and wrapped in the exception, so the caller gets the
     * server's error details rather than a bare code.
     */
    public void changePassword(final String loginId, final Credential credentials, final String newPassword, final String publicKey, final Locale locale) throws PasswordChangeException {
        try {
            PasswordChangeRequest request = new PasswordChangeRequest();
            request.setLoginId(loginId);
            request.setUsername(credentials.getUsername());
            request.setOldPassword(credentials.getPassword());
            request.setNewPassword(newPassword);
            request.setPublicKey(publicKey);
            request.setClientLocale(locale.toString());
            request.setClientSystemInfo(getClientSystemInfo());
            WebResource.Builder builder = createWebResourceBuilder("login", "changePassword");
            ClientResponse response = builder.post(ClientResponse.class, request);
            switch(statusOf(response)) {
            case OK:
                break;
            case BAD_REQUEST:
                throw new PasswordChangeException(response.getEntity(PasswordChangeError.class));
            case SERVICE_UNAVAILABLE:
                throw new ServiceUnavailableException();
            default:
                throw new ServerException(response.getStatus());
            }
        } catch(UniformInterfaceException | ClientHandlerException ex) {
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Sends the same fields as createSession, token handling included, to login/killSession. A 400
     * becomes KillSessionException, and a 200 returns without reading a body.
     */
    public void killSession(final String loginId, final Credential credentials, final String publicKey, final Locale locale) throws KillSessionException {
        try {
            KillSessionRequest request = new KillSessionRequest();
            request.setLoginId(loginId);
            request.setUsername(credentials.getUsername());
            request.setPassword(credentials.isTokenCredential() ? credentials.getToken() : credentials.getPassword());
            request.setToken(credentials.isTokenCredential());
            request.setPublicKey(publicKey);
            request.setClientLocale(locale.toString());
            request.setClientSystemInfo(getClientSystemInfo());
            WebResource.Builder builder = createWebResourceBuilder("login", "killSession");
            ClientResponse response = builder.post(ClientResponse.class, request);
            switch(statusOf(response)) {
            case OK:
                break;
            case BAD_REQUEST:
                throw new KillSessionException();
            case SERVICE_UNAVAILABLE:
                throw new ServiceUnavailableException();
            default:
                throw new ServerException(response.getStatus());
            }
        } catch(UniformInterfaceException | ClientHandlerException ex) {
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Identifies the session in the request body by its id alone, with no credentials; a 400
     * becomes DeleteSessionException.
     */
    public void deleteSession(final String sessionId) throws DeleteSessionException {
        try {
            DeleteSessionRequest request = new DeleteSessionRequest();
            request.setSessionId(sessionId);
            request.setClientSystemInfo(getClientSystemInfo());
            WebResource.Builder builder = createWebResourceBuilder("login", "deleteSession");
            ClientResponse response = builder.post(ClientResponse.class, request);
            switch(statusOf(response)) {
            case OK:
                break;
            case BAD_REQUEST:
                throw new DeleteSessionException();
            case SERVICE_UNAVAILABLE:
                throw new ServiceUnavailableException();
            default:
                throw new ServerException(response.getStatus());
            }
        } catch(UniformInterfaceException | ClientHandlerException ex) {
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }
    
    @Override
    public void download(FileDownload fileDownload) throws InterruptedException, Exception {
        String filename = fileDownload.getFilename();
        String base64Filename = new String(Base64.encode(filename.getBytes("UTF-8")));
        try {
            WebResource.Builder builder = createWebResourceBuilder("dependencies", "dl", base64Filename);
            ClientResponse response = builder.get(ClientResponse.class);
            switch(statusOf(response)) {
            case OK:
            	InputStream inputStream = response.getEntityInputStream();
            	long contentLengthBytes = response.getLength();
            	IOUtils.streamToFilePath(fileDownload, contentLengthBytes, inputStream);
                break;
            case BAD_REQUEST:
                throw new DeleteSessionException();
            case SERVICE_UNAVAILABLE:
                throw new ServiceUnavailableException();
            default:
                throw new ServerException(response.getStatus());
            }
        } catch(UniformInterfaceException | ClientHandlerException ex) {
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }
}
