package com.zallador.xbridge.util;

/**
 * A unit of work handed to a {@link TaskScheduler}.
 */
public interface Task {
	public void perform();
}
