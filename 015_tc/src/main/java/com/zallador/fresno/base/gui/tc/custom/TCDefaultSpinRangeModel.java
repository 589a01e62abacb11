/*
 * Stores the value, extent, bounds and wrap flag of one spin field, and each setter except setWrap
 * notifies the change listeners. Notification is held back while the adjusting flag is set.
 * Changes made between setValueIsAdjusting(true) and setValueIsAdjusting(false) therefore reach
 * listeners as a single event when the flag is cleared.
 */
package com.zallador.fresno.base.gui.tc.custom;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Value range of one spin field; listeners hear of every change that is not part of an
 * adjustment.
 */
public class TCDefaultSpinRangeModel implements TCSpinRangeModel
{
	private double _value;
	/**
	 * These are the defaults of the no-argument constructor: value 0, step 1, range 0 to 100, no
	 * wrapping.
	 */
	private double _extent = 1;
	private double _minimum;
	private double _maximum = 100;
	private boolean _wrap;
	private boolean _adjusting;
	private EventListenerList _listeners = new EventListenerList();

	public TCDefaultSpinRangeModel()
	{
	}

	public TCDefaultSpinRangeModel(double value, double extent, double minimum, double maximum, boolean wrap)
	{
		_value = value;
		_extent = extent;
		_minimum = minimum;
		_maximum = maximum;
		_wrap = wrap;
	}

	public double getValue() { return _value; }
	public double getExtent() { return _extent; }
	public double getMinimum() { return _minimum; }
	public double getMaximum() { return _maximum; }
	public boolean getWrap() { return _wrap; }
	public boolean getValueIsAdjusting() { return _adjusting; }

	/**
	 * No setter clamps the value to the bounds or checks that the minimum stays below the maximum.
	 */
	public void setValue(double value) { _value = value; fireStateChanged(); }
	public void setExtent(double extent) { _extent = extent; fireStateChanged(); }
	public void setMinimum(double minimum) { _minimum = minimum; fireStateChanged(); }
	public void setMaximum(double maximum) { _maximum = maximum; fireStateChanged(); }
	public void setWrap(boolean wrap) { _wrap = wrap; }

	public void setValueIsAdjusting(boolean b)
	{
		// The flag is set before firing, so turning it on sends nothing, while turning it off
		// sends exactly one event.
		_adjusting = b;
		fireStateChanged();
	}

	public void addChangeListener(ChangeListener l) { _listeners.add(ChangeListener.class, l); }
	public void removeChangeListener(ChangeListener l) { _listeners.remove(ChangeListener.class, l); }

	protected void fireStateChanged()
	{
		if (_adjusting)
			return;
		ChangeListener[] ls = _listeners.getListeners(ChangeListener.class);
		for (int i = 0; i < ls.length; i++)
			ls[i].stateChanged(new ChangeEvent(this));
	}
}
