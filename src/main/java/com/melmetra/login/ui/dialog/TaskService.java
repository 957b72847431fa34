/*
 * Runs tasks on a shared thread pool and blocks input around any task that carries an input
 * blocker. For such a task, a listener is attached first. Blocking and submission then happen
 * together on the event thread, and the listener unblocks input once the task reports that it is
 * done.
 */
package com.melmetra.login.ui.dialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * A service that executes tasks.
 * 
 */
public class TaskService {

	private static final int			MAX_POOL_SIZE	= 10;
	private static final int			CORE_POOL_SIZE	= 3;
	private static final long			KEEP_ALIVE_SEC	= 1;

	/**
	 * With an unbounded queue, work beyond three busy threads waits in the queue instead of adding
	 * threads.
	 */
	private final ExecutorService		executorService	= new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SEC, TimeUnit.SECONDS,
																new LinkedBlockingQueue<Runnable>());

	public void execute(final Task<?, ?> task) {
		final InputBlocker inputBlocker = task.getInputBlocker();
		if (inputBlocker != null) {
			// The listener is attached before submission so the change to the done state cannot be
			// missed.
			task.addPropertyChangeListener(new InputBlockerChangeListener());
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					inputBlocker.block();
					executorService.execute(task);
				}
			});
		} else {
			executorService.execute(task);
		}
	}

	/**
	 * The class argument only fixes the result type, and each call wraps the same pool.
	 */
	public <T> CompletionService<T> getCompletionService(Class<T> clazz) {
		return new ExecutorCompletionService<T>(executorService);
	}

	private class InputBlockerChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent e) {
			if ("state".equals(e.getPropertyName())) {
				Task<?, ?> task = (Task<?, ?>) e.getSource();
				if (task.isDone()) {
					task.removePropertyChangeListener(this);
					InputBlocker inputBlocker = task.getInputBlocker();
					if (inputBlocker != null) {
						inputBlocker.unblock();
					}
				}
			}
		}
	}
}
