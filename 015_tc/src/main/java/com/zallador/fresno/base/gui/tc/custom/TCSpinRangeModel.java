/*
 * Numeric range for one spinner field: a value stepped by extent between minimum and maximum,
 * where wrap decides whether passing one bound jumps to the other.
 */
package com.zallador.fresno.base.gui.tc.custom;

import javax.swing.event.ChangeListener;

public interface TCSpinRangeModel
{
	double getValue();
	double getExtent();
	double getMinimum();
	double getMaximum();
	boolean getWrap();
	void setValue( double a_value );
	void setExtent( double a_extent );
	void setMinimum( double a_minimum );
	void setMaximum( double a_maximum );
	void setWrap( boolean a_wrap );
	void setValueIsAdjusting( boolean b );
    boolean getValueIsAdjusting();
    
	void addChangeListener(ChangeListener l);
	void removeChangeListener(ChangeListener l);
}
