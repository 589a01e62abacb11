/*
 * Declares a one-argument compare against the given object.
 */
package com.zallador.fresno.base.gui.tc.custom;

public interface TCComparator
{
	public int compare( Object o );
}
