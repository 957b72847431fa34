package com.melmetra.login;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.frame.LoginModel;
import com.melmetra.login.frame.LoginTransformer;
import com.melmetra.login.process.arguments.LoginArguments;
import com.melmetra.login.resolver.RepositoryCleaner;
import com.melmetra.login.util.LoggerFacadeAdapter;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientLoader implements ProcessStartedListener {

	protected static final Logger logger = LoggerFactory.getLogger(ClientLoader.class);

	/** instance of the client loader */
	protected static final ClientLoader clientLoader = new ClientLoader();

	public static void main(final String[] args) {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("client loader version: {}", LoaderVersionProperties.getVersionString());
			}

			/** process arguments */
			final LoginArguments loginArgs = LoginArguments.create(args, new LoggerFacadeAdapter(logger));
			/** init contexts */
			new LoaderContextInitializer().init(loginArgs);
			/** Optionaler VORCHECK */
			if (args != null && Arrays.asList(args).contains("--cleanRepositories")) {
				// Runs before the login frame is scheduled; cleanRepositories ends in shutDown,
				// which calls System.exit(0), so the frame is never shown in this mode.
				cleanRepositories();
			}

			/** start login frame */
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					clientLoader.startLoginFrame(loginArgs);
				}
			});

		} catch (Throwable x) {
			// Catches Throwable so even errors during argument parsing or context setup end the
			// process with exit code -1.
			logger.error("Failed to start client loader", x);
			clientLoader.shutDownOnError();
		}
	}

	/** controller for login procedure */
	protected final LoginController loginController = new LoginController(this);
	/** listener that is informed from login controller if a new process is started */
	private ProcessStartedListener processStartedListener;

	/**
	 * @return singleton instance of this class
	 */
	public static ClientLoader getInstance() {
		return clientLoader;
	}

	/**
	 * Sets listener that is informed from controller if a new client process is started.
	 * 
	 * @param processStartedListener
	 *            listener
	 */
	public void setProcessStartedListener(final ProcessStartedListener processStartedListener) {
		this.processStartedListener = processStartedListener;
	}

	/* ----------------------------------------------------------------- */

	/**
	 * Hier werden die Repositories gelöscht und die Anwendung beendet.
	 */
	private static void cleanRepositories() {
		/** RepositoryCleaner löscht Inhalt. */
		new RepositoryCleaner().clean();
		/** Shut Down */
		clientLoader.shutDown();
	}

	/* ================ EVENT HANDLERS ================ */

	/**
	 * Erzeugt das Loginmodel und anschliessend den Loginframe.
	 * 
	 * @param loginArgs
	 *            Arguments LoginModel und LoginFrame
	 */
	private void startLoginFrame(final LoginArguments loginArgs) {
		try {
			/** Erzeugt Loginpreferences. */
			final LoginPreferences loginPrefs = new LoginPreferences();

			LookAndFeelHandler.initUIManager();
			LookAndFeelHandler.initUIConstants();

			/** Erzeugt Loginmodel. */
			final LoginModel loginModel = LoginTransformer.createLoginModel(loginArgs, loginPrefs);
			/** Erzeugt Loginframe. */
			final LoginFrame loginFrame = new LoginFrame(loginModel, loginPrefs);

			loginFrame.addLocaleChangeListener(LookAndFeelHandler.createOptionPaneLocaleChangeListener());
			// Closing is routed through closeApplication so the login controller can veto it via
			// interruptLoginProcedure.
			loginFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

			loginFrame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					closeApplication();
				}
			});

			// initLoginFrame throws IllegalStateException on a second call, so startLoginFrame may
			// run only once per process.
			LoaderContext.initLoginFrame(loginFrame);

			LookAndFeelHandler.setProgramIcon(loginFrame);
			/** set root pane for dialogs */
			JOptionPane.setRootFrame(loginFrame);
			/** start login procedure */
			loginController.startLogin(loginFrame, loginArgs, loginPrefs);

		} catch (Throwable x) {
			logger.error("Failed to show login dialog", x);
			shutDownOnError();
		}
	}

	public void closeApplication() {
		// Without a frame there is no login procedure to interrupt, so the application shuts down
		// directly.
		if (LoaderContext.getLoginFrame() != null) {
			// A false result means the procedure refused to stop, and the application stays open.
			if (!loginController.interruptLoginProcedure()) {
				return;
			}
		}
		shutDown();
	}

	/**
	 * Schließt die Anwendung mit Exit-Code 0.
	 */
	public void shutDown() {
		logger.info("calling shut down");
		// The frame is hidden before System.exit so the window disappears even if shutdown hooks
		// take time.
		if (LoaderContext.getLoginFrame() != null) {
			LoaderContext.getLoginFrame().setVisible(false);
		}
		System.exit(0);
	}

	/**
	 * Schließt die Anwendung bei einem Fehler mit Exit-Code -1.
	 */
	private void shutDownOnError() {
		logger.info("calling shut down on error");
		if (LoaderContext.getLoginFrame() != null) {
			LoaderContext.getLoginFrame().setVisible(false);
		}
		System.exit(-1);
	}

	@Override
	public void handleProcessStartedEvent(final boolean inNewProcessStarted) {
		// shutDown calls System.exit, so when a new process was started the forwarding below is
		// not reached.
		if (inNewProcessStarted) {
			logger.debug("shutdown client for new client process");
			shutDown();
		}
		// The listener is only told about events that did not end this process, for example the
		// Mac adapter unregistering itself.
		if (processStartedListener != null) {
			logger.debug("forward started event");
			processStartedListener.handleProcessStartedEvent(inNewProcessStarted);
		}
	}

}
