/*
 * Declares scheduling, cancelling one or all tasks, and shutdown.
 */
package com.zallador.xbridge.util;

/**
 * Runs {@link Task}s.
 */
public interface TaskScheduler {
	public boolean schedule(Task task);

	public boolean cancel(Task task);

	public void cancel();

	public void shutdown();
}
