/*
 * Starts the client loader on macOS and hooks it into the Apple application events: main runs the
 * normal loader start, then registers one adapter on the singleton loader. A platform quit request
 * is routed to the loader's closeApplication. A process-started notification unregisters the
 * adapter. The static application and adapter fields are set in main before the adapter is
 * registered as the loader's listener.
 */
package com.melmetra.login;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientLoaderMacAdapter extends ApplicationAdapter implements ProcessStartedListener {

	private static final Logger logger = LoggerFactory.getLogger(ClientLoaderMacAdapter.class);

	private static Application application;
	private static ClientLoaderMacAdapter adapter;

	private final ClientLoader clientLoader;

	public ClientLoaderMacAdapter(final ClientLoader clientLoader) {
		this.clientLoader = clientLoader;
	}

	@Override
	public void handleQuit(final ApplicationEvent e) {
		logger.debug("Quit Called");
		// The event stays unhandled, so closeApplication alone decides whether the process exits.
		e.setHandled(false);
		clientLoader.closeApplication();
	}

	@Override
	public void handleProcessStartedEvent(final boolean inNewProcessStarted) {
		logger.debug("unregister client loader application listener");
		application.removeApplicationListener(adapter);
	}

	public static void main(final String[] args) {
		// This returns once the login frame is queued on the event thread, so the registration
		// below can race with it.
		ClientLoader.main(args);

		final ClientLoader clientLoader = ClientLoader.getInstance();

		adapter = new ClientLoaderMacAdapter(clientLoader);

		application = Application.getApplication();
		if (application == null) {
			logger.debug("create new apple application instance");
			application = new Application();
		}

		logger.debug("register client loader application listener");
		application.addApplicationListener(adapter);

		logger.debug("register client loader process started listener");
		clientLoader.setProcessStartedListener(adapter);
	}

}
