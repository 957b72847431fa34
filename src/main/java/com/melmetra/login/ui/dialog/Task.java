package com.melmetra.login.ui.dialog;

import org.jdesktop.swingworker.SwingWorker;

/**
 * A long running background task which can display a progress message to end user.
 * 
 * @param <T>
 *            the expected return type
 * @param <V>
 *            the intermediate chunk type
 */
public abstract class Task<T, V> extends SwingWorker<T, V> {

	/**
	 * Can be null, in which case TaskService runs the task without blocking input.
	 */
	protected final InputBlocker inputBlocker;

	public Task() {
		this(null);
	}

	public Task(InputBlocker inputBlocker) {
		super();
		this.inputBlocker = inputBlocker;

	}

	/**
	 * @return the inputBlocker
	 */
	public final InputBlocker getInputBlocker() {
		return inputBlocker;
	}

}
