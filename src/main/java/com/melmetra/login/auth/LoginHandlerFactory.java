/*
 * Chooses the concrete login handler for a login context in two steps: first by the context's
 * server type, then by its login protocol version, where only version 1 is accepted for either
 * type. Any other type or version ends in an IllegalStateException rather than a null handler.
 */
package com.melmetra.login.auth;

import com.melmetra.login.LoginContext;
import com.melmetra.login.auth.cls.CLSLoginHandler;
import com.melmetra.login.auth.xpro.CustomerLoginHandler;
import com.melmetra.login.frame.LoginFrameWrapper;

import java.util.HashMap;
import java.util.Map;

public class LoginHandlerFactory {
	
	/**
	 * Maps each server type to its supported protocol version, here 1 for both; the map is public,
	 * static and mutable, filled once when the class loads.
	 */
	public static final Map<LoginServerType, Integer> SUPPORTED_LOGIN_PROTOCOLS = new HashMap<>();
	static {
		SUPPORTED_LOGIN_PROTOCOLS.put(LoginServerType.MELMETRA_SERVER_TYPE, Integer.valueOf(1));
		SUPPORTED_LOGIN_PROTOCOLS.put(LoginServerType.CLS_SERVER_TYPE, Integer.valueOf(1));
	}

	public static LoginHandler createLoginHandler(LoginContext loginContext, LoginFrameWrapper loginFrame) {
		final LoginServerType loginServerType = loginContext.getLoginServerType();
		// A context reporting CLS_SERVER_TYPE with protocol version 2 passes this switch but then
		// fails in createClsLoginHandler.
		switch (loginServerType) {
		case CLS_SERVER_TYPE:
			return createClsLoginHandler(loginContext, loginFrame);
		case MELMETRA_SERVER_TYPE:
			return createCustomerLoginHandler(loginContext, loginFrame);
		default:
			throw new IllegalStateException("LoginDialog.Login_NoMelmetraServer");	
		}
	}
	
	private static LoginHandler createClsLoginHandler(LoginContext loginContext, LoginFrameWrapper loginFrame) {
		final int loginProtocolVersion = loginContext.getLoginProtocolVersion();
		switch (loginProtocolVersion) {
		case 1:
			return new CLSLoginHandler(loginContext, loginFrame);
		default:
			throw new IllegalStateException("ClientLoader.patch.version_conflict_title");	
		}
	}
	
	private static LoginHandler createCustomerLoginHandler(LoginContext loginContext, LoginFrameWrapper loginFrame) {
		final int loginProtocolVersion = loginContext.getLoginProtocolVersion();
		switch (loginProtocolVersion) {
		case 1:
			return new CustomerLoginHandler(loginContext, loginFrame);
		default:
			throw new IllegalStateException("ClientLoader.patch.version_conflict_title");	
		}
	}
}
