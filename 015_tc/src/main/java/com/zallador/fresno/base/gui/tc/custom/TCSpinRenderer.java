/*
 * Supplies the component that draws one field's value for a TCSpinnerField.
 */
package com.zallador.fresno.base.gui.tc.custom;

import java.awt.Component;
import java.text.Format;

public interface TCSpinRenderer
{
	public Component getSpinCellRendererComponent(TCSpinnerField f, Object value, boolean hasFocus, Format formatter, int fieldID );
}
