package com.belnonex.iflow.gui.organizer;

import java.util.EventObject;

/**
 * A selection in an organizer list (ShufflerPanel). The sender fills the public fields: the
 * item's name and object, the list's index as event type (5 for a filter change), and whether
 * the selection is still changing (listeners may then refuse it).
 */
public class ShufflerEvent extends EventObject {
	public String m_strItem;
	public Object m_objItemId;
	public int m_nEventType;
	public int m_nSubEventType;
	public int m_nContext;
	public boolean m_bChanging;

	public ShufflerEvent(Object source) {
		super(source);
	}
}
