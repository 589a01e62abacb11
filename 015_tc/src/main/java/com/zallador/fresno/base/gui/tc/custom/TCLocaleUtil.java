package com.zallador.fresno.base.gui.tc.custom;

import java.text.FieldPosition;
import java.text.Format;

/**
 * Locale helpers for formatted fields.
 */
public class TCLocaleUtil
{
	/**
	 * Where the field <code>fieldID</code> (a DateFormat field constant) lies in the text
	 * <code>formatter</code> makes of <code>value</code>; an empty position when the format has no
	 * such field.
	 */
	public static FieldPosition getFieldPosition(Format formatter, Object value, int fieldID)
	{
		FieldPosition pos = new FieldPosition(fieldID);
		formatter.format(value, new StringBuffer(), pos);
		return pos;
	}
}
