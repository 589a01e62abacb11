/*
 * Shows three ShufflerPanel lists as tabs 0, 1 and 2 and relays their events to registered
 * ShufflerViewerListener objects. stateChanged asks each listener whether a tab change may
 * proceed, then either reverts the tab or sends a final notice. Panel selection events are copied
 * and forwarded, with any veto passed back to the panel. Most queries go to the panel for the
 * tracked tab m_nCurTab.
 */
package com.belnonex.iflow.gui.organizer;

import com.belnonex.iflow.apps.devclient.AppGui;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//////////////////////////////////////////////////////////
// Class Definitions

public class ShufflerViewer extends JTabbedPane implements ChangeListener, ShufflerListener {

	/*******************/
	/* Data Members    */
	/*******************/
	
	private int					m_nCurTab;
	/**
	 * Sub-event type per tab: tab 0 sends 1, tab 1 sends 3, tab 2 sends 2.
	 */
	private int[]				m_naSubType = {1,3,2};
	/**
	 * Set just before undoing a vetoed tab change so that stateChanged swallows the one event the
	 * undo fires.
	 */
	private boolean				m_bNoEvents = false;
	private Vector              m_sveListeners;
	
	private	ShufflerViewerEvent	m_shufflerViewerEvent;
	private	ShufflerPanel		m_shufflerActivity;
	private	ShufflerPanel		m_shufflerProcess;
	private	ShufflerPanel		m_shufflerTemplate;

	/****************/
	/* Constructors */
	/****************/

	public ShufflerViewer(JApplet applet)
	{
		// setup the component
		Log.println(2, "ShufflerViewer.<constructor>");

		setName("TabbedControl");

		m_shufflerActivity = new ShufflerPanel(applet,0);
		m_shufflerProcess = new ShufflerPanel(applet,1);
		m_shufflerTemplate = new ShufflerPanel(applet,2);

		// listen to shuffler control events:
		m_shufflerActivity.addShufflerListener(this);
		m_shufflerProcess.addShufflerListener(this);
		m_shufflerTemplate.addShufflerListener(this);
		
		// add pages with the tip attached to the component
		addTab(new String(OrganizerApplet.m_msgCat.getMsg("Activity")), null, m_shufflerActivity, 
				OrganizerApplet.m_msgCat.getMsg("Shows List of Activities"));
		addTab(new String(OrganizerApplet.m_msgCat.getMsg("Process")), null, m_shufflerProcess, 
				OrganizerApplet.m_msgCat.getMsg("Shows List of Processes"));
		addTab(new String(OrganizerApplet.m_msgCat.getMsg("Template")), null, m_shufflerTemplate, 
				OrganizerApplet.m_msgCat.getMsg("Shows List of Templates"));

		// Set by hand because the change listener is added only after m_sveListeners exists, since
		// stateChanged iterates it, so this selection reaches no stateChanged.
		m_nCurTab = 0;
		setSelectedTab(m_nCurTab);

		// initialize event vector:
		m_sveListeners = new Vector();

		// listen to our tab changes
		addChangeListener(this);

		addMouseListener(new MouseAdapter() {

			// Each press on the tab strip goes to the applet registered as Toolbar, which must be
			// an AppGui or the cast throws.
			public void mousePressed(MouseEvent e) {
				Log.println(2, "ShufflerViewer.mousePressed");
				((AppGui)AppletList.getApplet("Toolbar")).fromOtherApplet(e);
			}
		});
	}
	/******************/
	/* Public Methods */
	/******************/

	public void open()
		throws ModelException
	{
		// A ModelException from one panel propagates at once, leaving the later panels unopened.
		Log.println(2, "ShufflerViewer.open");

		// open all the tabs
		m_shufflerActivity.open();
		m_shufflerProcess.open();
		m_shufflerTemplate.open();
	}

	public void close()
		throws ModelException
	{
		Log.println(2, "ShufflerViewer.close");
		try{
			// close all the tabs
			m_shufflerActivity.close();
			m_shufflerProcess.close();
			m_shufflerTemplate.close();
		}
		catch (ModelException ex){
			// For this code the process and template lists are closed and the error is rethrown;
			// other codes are dropped. In every case, panels after the failing one do not have
			// close called.
			if (ex.getErrorCode() == 18350) {
				m_shufflerProcess.closeList();
				m_shufflerTemplate.closeList();
				throw (ex);
			}
		}
	}

	public void switchTab(int nTabIndex)
	{
		Log.println(2, "ShufflerViewer.switchTab");
		// switch tabs internally and visibly:
		m_nCurTab = nTabIndex;
		// setSelectedIndex fires a change event; stateChanged sets m_bNoEvents before calling this
		// so that event is ignored.
		setSelectedIndex(m_nCurTab);
	}

	public void updateList()
		throws ModelException
	{
		Log.println(2, "ShufflerViewer.updateList");
		// Dispatches on m_nCurTab rather than the Swing selection; indexes outside 0 to 2 do
		// nothing.
		switch (getSelectedTab())
		{
		case 0:
			m_shufflerActivity.displayList();
			break;
		case 1:
			m_shufflerProcess.displayList();
			break;
		case 2:
			m_shufflerTemplate.displayList();
			break;
		}
	}

	public Object[] getSelection()
	{
		Log.println(2, "ShufflerViewer.getSelection");
		Object[] objaList = null;

		switch (getSelectedTab())
		{
		case 0:
			objaList = m_shufflerActivity.getSelection();
			break;

		case 1:
			objaList = m_shufflerProcess.getSelection();
			break;

		case 2:
			objaList = m_shufflerTemplate.getSelection();
			break;
		}

		return objaList;
	}

	public void setSelection(Object[] objaList)
	{
		Log.println(2, "ShufflerViewer.setSelection");
		switch (getSelectedTab())
		{
		case 0:
			m_shufflerActivity.setSelection(objaList);
			break;

		case 1:
			m_shufflerProcess.setSelection(objaList);
			break;

		case 2:
			m_shufflerTemplate.setSelection(objaList);
			break;
		}
	}

	public int getSelectedTab()
	{
		Log.println(2, "ShufflerViewer.getSelectedTab");
		// Reports the tracked tab, which stateChanged and switchTab update, rather than reading
		// the Swing selection.
		return m_nCurTab;
	}

	public void setSelectedTab(int nTabIndex)
	{
		Log.println(2, "ShufflerViewer.setSelectedTab");
		setSelectedIndex(nTabIndex);
	}

	/*****************************/
	/* ChangeListener Implements */
	/*****************************/

	public void stateChanged(ChangeEvent cex)
	{
		Log.println(2, "ShufflerViewer.stateChanged");
		if (m_bNoEvents)
		{
			m_bNoEvents = false;
			return;
		}
		String strInitial = new String();
		boolean bOk = true;
		int nOldTabIndex = m_nCurTab;
		// Recorded before listeners are asked, so calls such as getSelection made from a listener
		// already see the new tab.
		m_nCurTab = getSelectedIndex();
		// Hard coded to show the template status
		if (getSelectedIndex() == 2) {
		    m_shufflerTemplate.displayTemplateStatus();
			// If my inactive templates are being shown then refresh
			if ( m_shufflerTemplate.myFilter != null && 
					(m_shufflerTemplate.myFilter.equals(OrganizerApplet.m_msgCat.getMsg ("My Inactive Templates")))
				) {
					m_shufflerTemplate.displayList();
				}
		}


		ShufflerViewerEvent ev = new ShufflerViewerEvent(this);
		ev.m_nTabIndex = m_nCurTab;
		ev.m_objItemId = null;
		ev.m_nEventType = 4;
		// Example: moving to tab 2 sends event type 4 with subtype m_naSubType[2] = 2.
		ev.m_nSubEventType = m_naSubType[ev.m_nTabIndex];
		ev.m_bChanging = true;
		// The first pass, with m_bChanging true, lets listeners veto; the first false stops the
		// loop.
		for (int i = 0; i < m_sveListeners.size(); i++)
		{
			bOk = ((ShufflerViewerListener)m_sveListeners.elementAt(i)).tabChangedEvent(ev);
			if (!bOk) break;
		}
		if (!bOk)
		{
			m_bNoEvents = true;
			switchTab(nOldTabIndex);
			m_nCurTab = nOldTabIndex;
		}
		else
		{
			// With no veto, the same event goes again to every listener with m_bChanging false,
			// and their return values are ignored.
			ev.m_bChanging = false;
			for (int i = 0; i < m_sveListeners.size(); i++)
			{
				((ShufflerViewerListener)m_sveListeners.elementAt(i)).tabChangedEvent(ev);
			}
		}
	}

	/**********************************/
	/* ShufflerListener Implementions */
	/**********************************/

	public boolean listSelectionEvent(ShufflerEvent sex)
	{
		Log.println(2, "ShufflerViewer.listSelectionEvent");
		ShufflerViewerEvent vex = new ShufflerViewerEvent(this);
		boolean bOk = true;
		vex.m_strItem = sex.m_strItem;
		vex.m_objItemId = sex.m_objItemId;
		vex.m_nEventType = sex.m_nEventType;
		vex.m_bChanging = sex.m_bChanging;

		vex.m_nContext = sex.m_nContext;

		// Stops at the first false and returns it to the panel; with no listeners the result is
		// true.
		for (int i = 0; i < m_sveListeners.size(); i++)
		{
			bOk = ((ShufflerViewerListener)m_sveListeners.elementAt(i)).listSelectionEvent(vex);
			if (!bOk) break;
		}

		return bOk;
	}

	/****************************/
	/* Shuffler Listener Issues */
	/****************************/

	public synchronized void addShufflerViewerListener(ShufflerViewerListener svl)
	{
		Log.println(2, "ShufflerViewer.addShufflerViewerListener");
		// Duplicates are kept and notified twice; removeElement drops only the first occurrence.
		m_sveListeners.addElement(svl);
	}

	public synchronized void removeShufflerViewerListener(ShufflerViewerListener svl)
	{
		Log.println(2, "ShufflerViewer.removeShufflerViewerListener");
		m_sveListeners.removeElement(svl);
	}

	/**
	 * Set the string to appear in the status bar of the corresponding screen
	 *
	 * @param strMsg The message
	 */
	public void setStatus(String strMsg)
	{
		Log.println(2, "ShufflerViewer.setStatus");
		// Unlike the other dispatchers, this uses the Swing selected index, not m_nCurTab.
		switch (getSelectedIndex())
		{
			case 0:
				m_shufflerActivity.setStatusBar(strMsg);
				break;
			case 1:
				m_shufflerProcess.setStatusBar(strMsg);
				break;
			case 2:
				m_shufflerTemplate.setStatusBar(strMsg);
				break;
		}
	}
	
	public void updateTabPainting() {
		Log.println(2, "ShufflerViewer.updateTabPainting");
	} // updateTabPainting

	public int getSelectedFilter(){
		// Stays -1 when the tracked tab is outside 0 to 2.
		int filter=-1;
		switch (getSelectedTab())
		{
			case 0:
				filter = m_shufflerActivity.getFilter();
				break;
			case 1:
				filter = m_shufflerProcess.getFilter();
				break;
			case 2:
				filter = m_shufflerTemplate.getFilter();
				break;
		}
		return filter;
	}
}   // ShufflerViewer class
