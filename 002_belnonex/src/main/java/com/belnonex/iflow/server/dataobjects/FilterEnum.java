package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.FilterValues;

public final class FilterEnum extends FilterValues {
	
	protected FilterEnum(int intValue) {
		super(intValue);
	}
	
	private FilterEnum(final FilterValues fv) {
		super (fv.value());
	}
	
	/**
	 * Returns an enumerator
	 * @param filterValue integer value of the filter
	 * @return the enumerator corresponding to the integer value
	 */
	public static FilterEnum from_int(int filterValue) {
		// FilterValues does the lookup, and the result is rewrapped as a new FilterEnum on every
		// call, keeping only its value.
		final FilterValues fv = FilterValues.getFromInt(filterValue);
		return new FilterEnum(fv);
	}

}
