package com.belnonex.iflow.gui.organizer;

import java.util.EventObject;
import java.util.Vector;

/**
 * A change of an organizer list's data: 0 refreshed, 1 changed, 2 sorted. It carries the list's
 * entries, the objects deleted and whether the changed entry is to be selected.
 */
public class ShufflerModelEvent extends EventObject {
	public int m_nEventType;
	public Vector m_vData;
	public Object[] m_objaDeleted;
	public boolean m_bSelected;

	public ShufflerModelEvent(Object source) {
		super(source);
	}
}
