package com.melmetra.login.auth;

/**
 * The user's login secret: either a password or a token. Instances cannot be changed, so a secured
 * credential is always a new one.
 */
public class Credential {

	private final String username;
	private final String password;
	private final String token;

	/**
	 * The factories set exactly one of password and token. A token credential created with a null
	 * token reports false from isTokenCredential and has no secret.
	 */
	private Credential(String username, String password, String token) {
		this.username = username;
		this.password = password;
		this.token = token;
	}

	public static Credential createPasswordCredential(String username, String password) {
		return new Credential(username, password, null);
	}

	public static Credential createTokenCredential(String username, String token) {
		return new Credential(username, null, token);
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getToken() {
		return token;
	}

	public boolean isTokenCredential() {
		return token != null;
	}
}
