package com.zallador.xbridge.subsystem.aggregation;

import com.zallador.xbridge.exceptions.XException;

/**
 * Failure of the aggregation subsystem, e.g. a model that is not known.
 */
public class AggregationException extends XException {
	public AggregationException(String message) {
		super(message);
	}
}
