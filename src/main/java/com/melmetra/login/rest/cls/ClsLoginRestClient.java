/*
 * Talks to a login REST service through Jersey, using the credentials held by the LoginRestClient
 * base class. It starts a login with the client's locale and system info, changes the password,
 * and, as a StreamingDownloader, writes dependency files to disk. createClient adds HTTP Basic
 * authentication to the base client. Each call turns the HTTP status into a return value or a
 * specific exception. Jersey transport and response failures are logged and then rethrown as
 * IllegalStateException.
 */
package com.melmetra.login.rest.cls;

import com.melmetra.login.auth.Credential;
import com.melmetra.login.resolver.StreamingDownloader;
import com.melmetra.login.rest.LoginRestClient;
import com.melmetra.login.rest.PasswordChangeException;
import com.melmetra.login.rest.ServerException;
import com.melmetra.login.rest.ServiceUnavailableException;
import com.melmetra.login.util.FileDownload;
import com.melmetra.login.util.IOUtils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.core.util.Base64;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClsLoginRestClient extends LoginRestClient implements StreamingDownloader {
    
    private static final Logger logger = LoggerFactory.getLogger(ClsLoginRestClient.class);

    public ClsLoginRestClient(String baseUrl, Credential credentials) {
        super(baseUrl, credentials);
    }

    @Override
    protected Client createClient(Credential credentials) {
        Client client = super.createClient(credentials);
        try {
        	// The round trip decodes with UTF-8 as well, so it leaves the text unchanged on every
        	// platform.
        	String username = new String(credentials.getUsername().getBytes("UTF-8"), "UTF-8");
        	String clearPassword = new String(credentials.getPassword().getBytes("UTF-8"), "UTF-8");
			client.addFilter(new HTTPBasicAuthFilter(username, clearPassword));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is only a
            // fallback; it still adds the filter, using the raw strings, so the client is returned
            // with authentication either way.
            logger.error("Encode String to UTF-8 failed! "+e.getLocalizedMessage());
        	client.addFilter(new HTTPBasicAuthFilter(credentials.getUsername(), credentials.getPassword()));
		}
        return client;
    }
    
    /**
     * Posts the locale (Locale.toString, e.g. de_DE for Locale.GERMANY) and the system info to
     * login/startLogin, and returns the decoded body on 200. A 401 becomes the checked
     * ClsUnauthorizedException. ServiceUnavailableException and ServerException pass the catch
     * below unchanged, because it handles only Jersey's two exception types.
     */
    public ClsClientLoginResponse startLogin(final Locale clientLocale) throws ClsUnauthorizedException {
        try {
            ClsClientLoginRequest request = new ClsClientLoginRequest();
            request.setClientLocale(clientLocale.toString());
            request.setClientSystemInfo(getClientSystemInfo());
            WebResource.Builder builder = createWebResourceBuilder("login", "startLogin");
            ClientResponse response = builder.post(ClientResponse.class, request);
            final ClsClientLoginResponse entity;
            // Codes outside the enum reach default through statusOf.
            switch(statusOf(response)) {
            case OK:
                entity = response.getEntity(ClsClientLoginResponse.class);
                break;
            case UNAUTHORIZED:
            	throw new ClsUnauthorizedException();
            case SERVICE_UNAVAILABLE:
                throw new ServiceUnavailableException();
            default:
                throw new ServerException(response.getStatus());
            }
            return entity;
        } catch(UniformInterfaceException | ClientHandlerException ex) {
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

	/**
	 * The old password is checked locally against the stored credential, so a mismatch fails with
	 * code -1 before any request is made. The server's 401 maps to the same -1, and its 400 maps
	 * to -2, so callers see one code for a wrong password whichever side detects it.
	 */
	public void changePassword(final String oldPassword, final String newPassword) throws PasswordChangeException {
		if (!credentials.getPassword().equals(oldPassword)) {
			throw new PasswordChangeException(-1);
		}
		try {
			ChangePasswordRequest request = new ChangePasswordRequest();
			request.setNewPassword(newPassword);
			request.setClientSystemInfo(getClientSystemInfo());
			WebResource.Builder builder = createWebResourceBuilder("login", "changePassword");
			// Sent as PUT, and the body holds only the new password and the system info; the old
			// password is not part of the request.
			ClientResponse response = builder.put(ClientResponse.class, request);
			// no entity is read: the status alone answers
			response.close();
			switch (statusOf(response)) {
			case OK:
				break;
			case UNAUTHORIZED:
				throw new PasswordChangeException(-1);
			case SERVICE_UNAVAILABLE:
				throw new ServiceUnavailableException();
			case BAD_REQUEST:
				throw new PasswordChangeException(-2);
			default:
				throw new ServerException(response.getStatus());
			}
		} catch (UniformInterfaceException | ClientHandlerException ex) {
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
            	// getLength returns -1 when the response carries no Content-Length header.
            	long contentLengthBytes = response.getLength();
            	IOUtils.streamToFilePath(fileDownload, contentLengthBytes, inputStream);
                break;
            case UNAUTHORIZED:
                throw new ClsUnauthorizedException();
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
