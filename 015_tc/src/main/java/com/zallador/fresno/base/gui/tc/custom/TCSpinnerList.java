package com.zallador.fresno.base.gui.tc.custom;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Spins through a list of names; the value is the index of the name shown (a Double).
 */
public class TCSpinnerList extends TCSpinnerField
{
	public TCSpinnerList(final String[] items, int index, boolean wrap)
	{
		super(new TCDefaultSpinModel(index, 1, 0, items.length - 1, wrap), new TCDefaultSpinRenderer(), new Format() {
			public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
			{
				return toAppendTo.append(items[((Number) obj).intValue()]);
			}

			public Object parseObject(String source, ParsePosition pos)
			{
				for (int i = 0; i < items.length; i++)
					if (source.startsWith(items[i], pos.getIndex()))
					{
						pos.setIndex(pos.getIndex() + items[i].length());
						return new Double(i);
					}
				return null;
			}
		}, true);
	}
}
