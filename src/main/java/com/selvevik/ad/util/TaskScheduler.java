package com.selvevik.ad.util;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The background executor of one ad view. A single worker runs the tasks in the order they were
 * given.
 */
public class TaskScheduler {

	/**
	 * A single thread, so tasks never run at the same time.
	 */
	private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

	/**
	 * @return true when the task was not accepted (the scheduler is shut down)
	 */
	public boolean schedule(Runnable task, long delay, TimeUnit unit) {
		try {
			executor.schedule(task, delay, unit);
			// The result is inverted: false means the task was accepted.
			return false;
		} catch (RejectedExecutionException e) {
			L.e("AdsMOGO SDK", "task rejected", e);
			return true;
		}
	}

	/**
	 * Drops the tasks that have not started yet.
	 */
	public void clear() {
		// A task that is already running is not stopped.
		executor.getQueue().clear();
	}

	public void shutdown() {
		executor.shutdown();
	}
}
