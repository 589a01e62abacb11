/*
 * Shows a process instance's properties in a modal tabbed dialog. The constructor reads a tab list
 * from UIConfigMgr and adds each of up to five panels (general, user-defined attributes,
 * attachments, timers, timer status) only when that tab's name appears in the list. Each panel is
 * kept in a field that stays null when its tab is not added. OK applies changes on every panel
 * that exists and then disposes; Cancel and closing the window dispose without applying. Help maps
 * the selected tab's title to a help page.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.UIConfigMgr;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.timerview.TimerPanel;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ProcessPropertiesDlg
		extends JDialog
		implements WindowListener, ActionListener, TextListener {
	private JButton OK;
	private Frame m_frame;
	private Plan _plan;
	private JButton cancel, Help;
    private JPanel topPanel, bottomPanel;
    private MessageCatalog msgCat;        
	private JTabbedPane tabbedPane;
	
	private DocRepository _docRepos;
    private ProcessInstance _process;
    private AttachmentTab attachmentPanel;
    private TimerPanel m_pnlTimer;
    private TemplateScriptsPanel scriptPanel;
    private ProcessPropertiesDefaultPanel generalPanel;
    private TemplateElementViewer userDefinedAttributesPanel;
    private TimerStatusPanel m_pnlTimerStatus;
    
	/**
	 * Stays null until the two-int setSize override is called; the constructor calls it with
	 * 650x465, so from then on getMinimumSize returns that size.
	 */
	private Dimension mySize = null;

	public DMS getDMS() {
		Log.println(2, "ProcessPropertiesDlg: getDMS()");
		// _docRepos is taken from wfApp in the constructor, so this works on any instance built by
		// that constructor.
		return _docRepos.getDMS();
	}

	public void setPlan(Plan plan) {
		Log.println(2, "ProcessPropertiesDlg: setPlan(Plan)");
		// The constructor never sets _plan, so it stays null unless this is called.
		_plan = plan;
	}

	public void windowClosing(WindowEvent evt) {
		Log.println(2, "ProcessPropertiesDlg: windowClosing(WindowEvent)");

		// Disposes without calling any panel's applyChanges, the same as Cancel.
		dispose();
	}

	/**
	 *  ignore
	 */
	public void windowClosed(WindowEvent evt) {
	}

	public void windowDeactivated(WindowEvent evt) {
	}

	/**
	 * Invoked when a window is activated.
	 */
	public void windowActivated(WindowEvent evt) {
	}

	/**
	 * Invoked when a window is de-iconified.
	 */
	public void windowDeiconified(WindowEvent evt) {
	}

	/**
	 * Invoked when a window is iconified.
	 */
	public void windowIconified(WindowEvent evt) {
	}

	/**
	 * Invoked when a window has been opened.
	 */
	public void windowOpened(WindowEvent evt) {
	}
	
    /**
     *  Invoked when a text value  has changed.
     */

	public void textValueChanged(TextEvent e) {
		Log.println(2, "ProcessPropertiesDlg: textValueChanged(TextEvent)");
	}

	/** 
	* Listener for the buttons in this window.
	*/
	public void actionPerformed(ActionEvent event) {

		Log.println(2, "ProcessPropertiesDlg: actionPerformed(ActionEvent)");
		
		String actionCommand = event.getActionCommand();
		
		// Commands are the fixed strings set with setActionCommand, not the localized button
		// labels, so translating the labels does not break this dispatch.
		if (actionCommand.equals("OK")) {
			
			// A panel is null when its tab was not configured, or, for attachments, when the
			// applet is not privileged. Changes are applied in tab order: general, user-defined
			// attributes, attachments, timers, timer status.
			if (generalPanel != null)
				generalPanel.applyChanges();

			if (userDefinedAttributesPanel != null)
				userDefinedAttributesPanel.applyChanges();
			
			if (attachmentPanel != null)
				attachmentPanel.applyChanges();
			
			// The timer panel is committed with applyCachedChanges rather than applyChanges.
			if (m_pnlTimer != null)
				m_pnlTimer.applyCachedChanges();
			
			if (m_pnlTimerStatus != null)
				m_pnlTimerStatus.applyChanges();
				
			dispose();
			return;
		} 
	    else if (actionCommand.equals("Cancel")) {
			dispose();
		} 
        else if (actionCommand.equals("Help")) 
        {
			String selected = null;           
            String file;
            int currentIndex = tabbedPane.getSelectedIndex();
            selected = tabbedPane.getTitleAt(currentIndex);
			// Tabs were added with catalog-translated titles, so the selected title is compared
			// with the same translated strings. A title matching none of the five passes a null
			// file to showHelpSection.
			if (selected.equals (msgCat.getMsg("General")))
            {
                file = "PropProcGen.html";
            }
            else if (selected.equals (msgCat.getMsg ("User-defined Attributes"))) {
                file = "DefineUDAs.html";
            }
            else if (selected.equals (msgCat.getMsg ("Attachments"))) {
                file = "AssocDocProcess.html";
            }
            else if (selected.equals (msgCat.getMsg ("Timers"))) {
                file = "DefineTimers.html";
            }
			else if (selected.equals (msgCat.getMsg ("Timer Status"))) {
                file = "ViewTimerStat.html";
            }
            else {
                file = null;
            }
			
			((GVApplet)AppletList.getApplet("GPUI")).showHelpSection(file);
			return;
		}
       
	}

	public ProcessPropertiesDlg(Frame frame, ProcessInstance instance, WFApp wfApp) {

		// Passing true makes the dialog modal.
		super(frame, true);  // make this a modal dialog

		
		m_frame = frame;

		Log.println(2, "ProcessPropertiesDlg: (Frame, ProcessInstance, WFApp)");
        
        msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");        
        setTitle (msgCat.getMsg("Process Properties"));

		addWindowListener (this);
		

		// wfApp must be non-null here; its document repository backs getDMS and the attachment
		// tab.
		_docRepos = wfApp.getDocRepository();		
	
		_process = instance;

        // This goes through the setSize override below, which records 650x465 as the minimum size.
        setSize(650, 465);
		setResizable(false);

		tabbedPane = new JTabbedPane ();
		getContentPane().add ("Center", tabbedPane);
        
		// Each tab is checked with indexOf, which is a plain substring test. For example, a list
		// containing "Timers" but not "Timer Status" adds only the Timers tab of those two.
		String tabs = UIConfigMgr.getProcessPropertiesTabs();

                /* Define default tab to be initially shown  */
    	String defaultTab = "General";
        
     // 1. General Tab
        String general = "General";
        if (tabs.indexOf(general) != -1) 
        {
        	generalPanel = new ProcessPropertiesDefaultPanel(frame, instance, wfApp);
        	// The untranslated name is set so that setTab can find the panel by component name,
        	// independent of the translated tab title.
        	generalPanel.setName (general);
        	
            tabbedPane.addTab (msgCat.getMsg (general), generalPanel);

            // Name, title and description are copied from the instance after the panel has been
            // added to the tab pane.
            generalPanel.setWFElementName(instance.getName());
            generalPanel.setTitle(instance.getTitle());
            generalPanel.setDesc(instance.getDescription());        
		}

    //  2. UDA Tab
        String uda = "User-defined Attributes";
		if (tabs.indexOf(uda) != -1) {
			userDefinedAttributesPanel = new TemplateElementViewer(instance);
			userDefinedAttributesPanel.setName (uda);
		            
        	tabbedPane.addTab( msgCat.getMsg(uda), userDefinedAttributesPanel); 
		}

	//  3. Attachment tab
        String attachments = "Attachments";
		if (tabs.indexOf(attachments) != -1) {
			/* Only add the Attachment tab for a privileged applet */
            
            if(TWFAGP.isPrivilegedApplet()) {
				attachmentPanel = new AttachmentTab (frame, instance, _docRepos);
		        attachmentPanel.setName(attachments);

		        tabbedPane.addTab(msgCat.getMsg (attachments), null, attachmentPanel, 
		        				  msgCat.getMsg("Displays available forms"));
		    }
		}


        
     //   4. Timers Tab      
	    String timers = "Timers";
		if (tabs.indexOf(timers) != -1) {

 			m_pnlTimer = new TimerPanel();
    		m_pnlTimer.setName(timers);
    
			// The timer panel is initialized with the application and the instance before it is
			// added as a tab.
			m_pnlTimer.initialize(wfApp, instance);
            tabbedPane.addTab(msgCat.getMsg(timers),
                              null, 
                              m_pnlTimer,
                              msgCat.getMsg("Displays timer information"));
        }

	//   5. Timer Status tab
        String timerStatus = "Timer Status";
		if (tabs.indexOf(timerStatus) != -1) {
			m_pnlTimerStatus = new TimerStatusPanel(frame, wfApp, instance);
			m_pnlTimerStatus.setName (timerStatus);
		                   
        	tabbedPane.addTab( msgCat.getMsg(timerStatus),
        					   null, 
                               m_pnlTimerStatus, 
                               msgCat.getMsg("Displays process timer status") );
		}




      /* Select every tab once in turn. */
        for (int i = 0; i < tabbedPane.getTabCount(); ++i) {
            // Each tab is selected once in turn; setTab then repeats this and selects the default
            // tab.
            tabbedPane.setSelectedIndex(i);
        }
                                            
        // If "General" was not configured, no component matches, and the last tab selected by the
        // loop stays selected.
        setTab(defaultTab);

		// Bottom Panel
        bottomPanel = new JPanel();
    	bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    	bottomPanel.setBounds(0, 450, 483, 43);
    	getContentPane().add( "South", bottomPanel);

    	OK = new JButton (msgCat.getMsg ("button.ok.text"));
    	OK.setActionCommand("OK");
    	OK.setBounds (174, 10, 100, 23);
    	OK.addActionListener (this);
    	bottomPanel.add(OK);

    	cancel = new JButton (msgCat.getMsg ("button.cancel.text"));
    	cancel.setActionCommand("Cancel");
    	cancel.setBounds (215, 10, 100, 23);
    	cancel.addActionListener (this);
    	bottomPanel.add(cancel);

    	Help = new JButton (msgCat.getMsg ("button.help.text"));
    	Help.setActionCommand("Help");
    	Help.setBounds (265, 10, 100, 23);
    	Help.addActionListener (this);
    	bottomPanel.add(Help);

    	// Size the dialog
        WindowUtil.sizeDialog(this, 650, 465, true);
		
	} 
    
    private void setTab(String name) {
        Log.println(2, "ProcessPropertiesDlg:setTab:Name=" + name);
        
	    /* Select every tab once in turn. */
        for(int i = 0; i < tabbedPane.getTabCount(); ++i)
            tabbedPane.setSelectedIndex(i);
        
        for(int i = 0; i < tabbedPane.getTabCount(); ++i) {
  	        Component c = tabbedPane.getComponentAt(i);
	        // Components are matched by the untranslated name given with setName. Every panel
	        // added above has a name, so getName is not null here.
	        if(c.getName().equals(name)) { 
    	        tabbedPane.setSelectedComponent(c);
	            return;
        	}
   	    }
    }
    
	/**
	 * The size recorded by setSize is returned as the minimum; until setSize is called, the
	 * superclass minimum is used.
	 */
	public Dimension getMinimumSize() {
		if( mySize != null )
		{
			return mySize;
		}
		return super.getMinimumSize();

	}
    


	/** 
	 * 
	 * <p>Records the size so that getMinimumSize() returns it.</p>
	 *
	 *  @param width    int - Representing the width
	 *  @param height   int - Representing the height
	 *
	 */
	public void setSize( int width, int height )
	{
		// The size is recorded before the window is resized, and each call replaces the previously
		// recorded minimum.
		mySize = new Dimension( width, height );
		super.setSize( width, height );
	}

}
