package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.workflow.DataItemRef;

/**
 * A singleton strategy that enables only the UDAs of type STRING.
 */
public final class StringUDAEnabledStrategy implements UDAEnabledStrategy {
	private static StringUDAEnabledStrategy INSTANCE = new StringUDAEnabledStrategy();

	public static UDAEnabledStrategy getInstance() {
		return INSTANCE;
	}

	private StringUDAEnabledStrategy() {
	}

	public boolean isEnable(DataItemRef udaRef) {
		return DataItemRef.TYPE_STRING.equals(udaRef.getType());
	}
}
