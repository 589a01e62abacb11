package com.belnonex.iflow.gui.organizer;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.Organizer;
import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.WFManagerUser;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * The organizer applet: the lists of work items, processes and templates of the logged-in user
 * (a ShufflerViewer). It registers as "Organizer" and turns the list events into SelectionEvents:
 * type 1 a work item, 3 a process, 2 a template, 5 a filter, and 4 a switch of list whose
 * category names the list.
 */
public class OrganizerApplet extends JApplet implements Organizer, WFManagerUser, ShufflerViewerListener {

	/** Texts of the organizer. */
	public static MessageCatalog m_msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	/** Session of the lists; set at login, cleared when a list closes. */
	public static WFSession m_wfs;

	/** Selection event type by list index: work items, processes, templates. */
	private static final int[] EVENT_TYPES = { 1, 3, 2 };

	private ShufflerViewer viewer;
	private Vector listeners = new Vector();

	public OrganizerApplet() {
		setName("OrganizerApplet");
	}

	public void init() {
		viewer = new ShufflerViewer(this);
		viewer.addShufflerViewerListener(this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(viewer, BorderLayout.CENTER);
		AppletList.addApplet("Organizer", this);
	}

	public void setWFManager(WFSession session) {
		m_wfs = session;
	}

	public void open() throws Exception {
		viewer.open();
	}

	public void close() throws ModelException {
		viewer.close();
	}

	/** Shows the list of a LIST_XXX mode and reloads it. */
	public void displayList(int listMode) {
		viewer.switchTab(listMode == LIST_PROCESS ? 1 : listMode == LIST_TEMPLATE ? 2 : 0);
		try {
			viewer.updateList();
		} catch (ModelException e) {
			Log.println(0, "OrganizerApplet.displayList: " + e);
		}
	}

	public void updateList() throws ModelException {
		viewer.updateList();
	}

	public Object[] getSelection() {
		Object[] sel = viewer.getSelection();
		return sel == null ? new Object[0] : sel;
	}

	public void setSelection(Object[] selection) {
		viewer.setSelection(selection);
	}

	public void addSelectionListener(SelectionListener l) {
		listeners.addElement(l);
	}

	public void removeSelectionListener(SelectionListener l) {
		listeners.removeElement(l);
	}

	public void setStatus(String msg) {
		viewer.setStatus(msg);
	}

	public void updateTabPainting() {
		viewer.updateTabPainting();
	}

	public int getSelectedFilter() {
		return viewer.getSelectedFilter();
	}

	/**
	 * While changing, asks every listener (the first refusal stops); afterwards tells them all.
	 * A listener is told on the event thread instead when the event comes from another thread that
	 * does not hold the listener's lock: a notification, whose thread holds the session that the
	 * listener may be using under its own lock on the command thread.
	 */
	private boolean fire(int type, int category, final boolean changing) {
		final SelectionEvent ev = new SelectionEvent(this, type, category);
		Vector ls = (Vector) listeners.clone();
		for (int i = 0; i < ls.size(); i++) {
			final SelectionListener l = (SelectionListener) ls.elementAt(i);
			if (!SwingUtilities.isEventDispatchThread() && !Thread.holdsLock(l)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (changing) {
							l.selectionChanging(ev);
						} else {
							l.selectionChanged(ev);
						}
					}
				});
			} else if (changing) {
				if (!l.selectionChanging(ev)) {
					return false;
				}
			} else {
				l.selectionChanged(ev);
			}
		}
		return true;
	}

	public boolean listSelectionEvent(ShufflerViewerEvent event) {
		int t = event.m_nEventType;
		int type = (t >= 0 && t < EVENT_TYPES.length) ? EVENT_TYPES[t] : t;
		return fire(type, 0, event.m_bChanging);
	}

	public boolean tabChangedEvent(ShufflerViewerEvent event) {
		return fire(4, event.m_nSubEventType, event.m_bChanging);
	}
}
