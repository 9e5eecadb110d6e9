/*
 * Wraps a ScheduledThreadPoolExecutor and keeps at most one scheduled future, so a new schedule
 * replaces the old one.
 */
package cn.draritro.gamesdk.base.util;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs one repeating task on a small thread pool; cancel stops it, and the worker can run a new
 * task afterwards.
 */
public class ScheduledWorker {

	private final ScheduledExecutorService executor;
	private ScheduledFuture<?> future;

	public ScheduledWorker(int poolSize) {
		executor = new ScheduledThreadPoolExecutor(poolSize);
	}

	public synchronized void invokeAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
		// Drops the earlier schedule first, so only the new task keeps repeating.
		cancel();
		future = executor.scheduleAtFixedRate(task, initialDelay, period, unit);
	}

	public synchronized void cancel() {
		if (future != null) {
			// false lets a run already in progress finish; no further runs start.
			future.cancel(false);
			future = null;
		}
	}
}
