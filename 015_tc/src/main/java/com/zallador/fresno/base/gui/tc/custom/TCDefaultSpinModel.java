package com.zallador.fresno.base.gui.tc.custom;

import java.util.Hashtable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Spin model keeping one range per field ID. Setting a range or the active field tells the
 * listeners.
 */
public class TCDefaultSpinModel implements TCSpinModel
{
	/** Field ID of the single field of a model built from one range. */
	public static final int SINGLE_FIELD = 0;

	private Hashtable _ranges = new Hashtable();
	private int[] _fieldIDs = new int[0];
	private int _activeField;
	private EventListenerList _listeners = new EventListenerList();

	public TCDefaultSpinModel()
	{
	}

	/** A model with the one field {@link #SINGLE_FIELD}. */
	public TCDefaultSpinModel(double value, double extent, double minimum, double maximum, boolean wrap)
	{
		setRange(SINGLE_FIELD, new TCDefaultSpinRangeModel(value, extent, minimum, maximum, wrap));
		setActiveField(SINGLE_FIELD);
	}

	public int getFieldCount() { return _fieldIDs.length; }
	public int getActiveField() { return _activeField; }
	public int[] getFieldIDs() { return _fieldIDs; }
	public void setFieldIDs(int[] fieldIDs) { _fieldIDs = fieldIDs; }

	public void setActiveField(int fieldID)
	{
		_activeField = fieldID;
		fireStateChanged();
	}

	/** Makes the field after the active one (in field ID order) active, wrapping round. */
	public void setNextField() { step(1); }

	public void setPrevField() { step(-1); }

	private void step(int d)
	{
		for (int i = 0; i < _fieldIDs.length; i++)
			if (_fieldIDs[i] == _activeField)
			{
				setActiveField(_fieldIDs[(i + d + _fieldIDs.length) % _fieldIDs.length]);
				return;
			}
	}

	public void setRange(int fieldID, TCSpinRangeModel range)
	{
		if (_ranges.put(new Integer(fieldID), range) == null)
		{
			int[] ids = new int[_fieldIDs.length + 1];
			System.arraycopy(_fieldIDs, 0, ids, 0, _fieldIDs.length);
			ids[_fieldIDs.length] = fieldID;
			_fieldIDs = ids;
		}
		fireStateChanged();
	}

	public TCSpinRangeModel getRange(int fieldID)
	{
		return (TCSpinRangeModel) _ranges.get(new Integer(fieldID));
	}

	public void addChangeListener(ChangeListener l) { _listeners.add(ChangeListener.class, l); }
	public void removeChangeListener(ChangeListener l) { _listeners.remove(ChangeListener.class, l); }

	protected void fireStateChanged()
	{
		ChangeListener[] ls = _listeners.getListeners(ChangeListener.class);
		for (int i = 0; i < ls.length; i++)
			ls[i].stateChanged(new ChangeEvent(this));
	}
}
