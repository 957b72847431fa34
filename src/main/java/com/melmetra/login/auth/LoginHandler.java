/*
 * Defines the contract every login back end fulfils: built with the shared login context and
 * frame, it runs the login, reports and resets the outcome, exposes a downloader, and turns the
 * logged-in state into launch arguments for the client process.
 */
package com.melmetra.login.auth;

import com.melmetra.login.LoginContext;
import com.melmetra.login.frame.LoginFrameWrapper;
import com.melmetra.login.process.arguments.ClientArguments;
import com.melmetra.login.resolver.StreamingDownloader;

import java.nio.file.Path;

public abstract class LoginHandler {
	
	protected final LoginFrameWrapper loginFrame;
	protected final LoginContext loginContext;
	
	protected LoginHandler(LoginContext loginContext, LoginFrameWrapper loginFrame) {
		this.loginContext = loginContext;
		this.loginFrame = loginFrame;
	}
	
	public abstract void startLoginProcedure();
	
	public abstract boolean isSuccessfullyLoginDone();
	
	public abstract void resetLogin();
	
	public abstract ClientArguments buildClientArguments(Path webrendererHomeDirPath, Path defaultConfigDirPath, Path lockFilePath, Path installationDirPath);

	public abstract void notifyClientStarting();
	
	public abstract StreamingDownloader getStreamingDownloader();
	
}
