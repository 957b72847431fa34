package com.melmetra.login.ui.binding;

/**
 * Connectors register listeners on their models and must be released to detach them.
 */
interface ValueModelConnector {

	/**
	 * Will remove all previously registered listeners.
	 * <p>
	 * Has to be called when this connector is to be garbage-collected.
	 */
	public void release();

}
