/*
 * Lets the user pick a timer action set by name from a combo box and inspect it in a details
 * dialog. populateActionSetList fills the combo with an optional set parsed from the XML and name
 * given by the setters, then a blank entry, then the plan's template sets, and sorts the list.
 * setPlan and both setters therefore belong before that call. Each combo selection runs
 * addTimerActionSet, which narrows timerActionSetTable to at most the chosen set.
 * getJavaActionSetXML returns that set as a string, and the Details button shows it.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.planview.ActionInfoDlgUtil;
import com.belnonex.iflow.gui.util.ActionHolder;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ActionSetPanel extends PanelEx implements ActionListener, ListSelectionListener, ItemListener {
	private Frame           m_frame; 
	private MessageCatalog	msgCat;	
	
	// Timer set
	// the timer action set to be added to the timer
	private JavaActionSet           timerActionSet;
	/**
	 * Maps an action set name to its JavaActionSet. After any selection it holds at most one
	 * entry, the current choice.
	 */
	private Hashtable               timerActionSetTable = new Hashtable();
	private String                  actionSetXML = "";
	private String                  actionSetName = null;
	/**
	 * Defaults to the factory plan until setPlan replaces it. Template sets are always looked up
	 * against this plan.
	 */
	private Plan                    _plan = WFObjectFactory.getPlan();
	private DocRepository           _docRepos;
	/**
	 * Set parsed from actionSetXML. It is offered in the combo and used when the chosen name is
	 * not one of the plan's template sets.
	 */
	private JavaActionSet           tmpTimerActionSet = null;
	
	/**
	 * Makes addNotify enlarge the panel by its insets only once.
	 */
	boolean frameSizeAdjusted = false;
	
	// Timer action set
	JComboBox timerActionSetComboBox;
	JLabel timerActionSetText;
	JButton detailsButton;
	
	public void setPlan( Plan plan ) {
		_plan = plan;
	}
	
	public void setJavaActionSetXML( String xml ) {
		this.actionSetXML = xml;		
	}
	
	public void setJavaActionSetName( String name ){
		this.actionSetName = name;
	}
		
	/**
	 * Returns the Java action set xml of the selected timer action set,
	 * or null if none is selected.
	 */
	public String getJavaActionSetXML() {
		// Returns the first table value, which is the only one once a selection has been made.
		// Before any selection it is the set seeded by populateActionSetList, if one was parsed.
		try {
			Enumeration e = timerActionSetTable.elements();
			if (e.hasMoreElements()) {
				return ((JavaActionSet)e.nextElement()).toString();
			}
		}
		catch (Exception e) {
			// Any failure is logged and reported in a dialog, and the method then returns null.
			Log.println(0, "ActionSetPanel.getJavaActionSetXML: " + e);
			WindowUtil.errDlg(10026, e);
		}
		return null;
	}

	public void actionPerformed( ActionEvent aEvent ) {
		Log.println(2, "ActionSetPanel: actionPerformed(ActionEvent)");		
    	if (aEvent.getSource() == detailsButton) {   			
			displayTimerActionSet();			
		}                 			
	}

	public void itemStateChanged( ItemEvent e ) {
		Log.println(2, "TemplateActionSetPropertyPanel: itemStateChanged(ItemEvent _event)");
        // Only selections in the action set combo are handled. Other item sources are ignored.
        if (e.getSource() == timerActionSetComboBox) {
			addTimerActionSet();
		}
	}

	public void addTimerActionSet() {
		String strActionSetName = "";
		Log.println(2, "ActionSetPanel: addTimerActionSets()");
		
		// Clearing first keeps the table to the current choice alone, so picking the blank entry
		// leaves it empty and getJavaActionSetXML returns null.
		timerActionSetTable.clear(); 
		strActionSetName = (String)timerActionSetComboBox.getSelectedItem();
		
		if (!strActionSetName.trim().equals("")) { 			
			// A template set with the same name wins over the set parsed from XML.
			if ((ActionHolder.getTemplateActionSets(_plan)).get(strActionSetName) != null) {
				timerActionSetTable.put(strActionSetName, (ActionHolder.getTemplateActionSets(_plan)).get(strActionSetName));
			}
			else {
				if (tmpTimerActionSet != null) {
					timerActionSetTable.put(strActionSetName, tmpTimerActionSet);
				}
			}
		}
		return;
	}
	
	/*
	*     Method to display details about the timer action established in the actionset.
	*/
	public void displayTimerActionSet() {
		String strActionSetName = "";
		Log.println(2, "ActionSetPanel: displayTimerActionSets()");
		
		strActionSetName = (String)timerActionSetComboBox.getSelectedItem();
		
		if (!strActionSetName.trim().equals("")) {
			// This is null when the table has no entry for the name, and that value is passed to
			// the dialog as is.
			timerActionSet = (JavaActionSet)timerActionSetTable.get(strActionSetName);
			ActionInfoDlgUtil.openActionPropertyInfoDlg(m_frame, _plan, timerActionSet, _docRepos);
		}
		return;		
	}

	public void valueChanged( ListSelectionEvent aEvent ) {
	}
	
	
	/*
	*     Method to populate all the action sets in the global action list  - using their names as identifier
	*/
	void populateActionSetList() {
		JavaActionSet actionset = null;

		try {
			// Disable receiving ItemEvents from the selection in the timerActionSetComboBox 
			timerActionSetComboBox.removeItemListener(this);
			// Parsing happens only when both the name and the XML are non-empty. Otherwise any
			// earlier tmpTimerActionSet is kept.
			if ((actionSetName != null) && !actionSetName.equals("") && (actionSetXML != null) && !actionSetXML.equals("")) {
				tmpTimerActionSet = WFObjectFactory.getJavaActionSet(actionSetXML);
			}

			// Display the temporary timer action set name in the list
			if (tmpTimerActionSet != null && tmpTimerActionSet.getActionSetName() != null) {
				// Seeds the table so that getJavaActionSetXML returns the existing set even if the
				// user never touches the combo.
				timerActionSetTable.put(tmpTimerActionSet.getActionSetName(), tmpTimerActionSet);
				timerActionSetComboBox.addItem(tmpTimerActionSet.getActionSetName());
			}
			
			// The blank entry lets the user choose no action set.
			timerActionSetComboBox.addItem("");

			// Now display the template action sets
			for (Enumeration e = ActionHolder.getTemplateActionSets(_plan).elements(); e.hasMoreElements();) {			
				actionset = (JavaActionSet)e.nextElement();
				timerActionSetComboBox.addItem(actionset.getActionSetName());
			}
			
			// Sort the action sets
			if (tmpTimerActionSet != null) {
				// When a set was parsed, its name is passed to the sort as well.
				ActionInfoDlgUtil.sortJComboBox(timerActionSetComboBox, tmpTimerActionSet.getActionSetName());
			}
			else {
				ActionInfoDlgUtil.sortJComboBox(timerActionSetComboBox);
			}

			// The Details listener is attached here, not in buildUI, so the button does nothing
			// until the list has been populated.
			detailsButton.addActionListener(this);
			// Renable receiving ItemEvents from the selection in the timerActionSetComboBox
			timerActionSetComboBox.addItemListener(this);
			
		}
		catch (Exception e) {
			Log.println(0, "ActionSetPanel.populateActionSetList: " + e);
			WindowUtil.errDlg(18119, e);
		}
	}

  /**
   * Builds the fixed layout. When editMode is false, only the combo is disabled and Details stays
   * usable.
   */
  public ActionSetPanel(Frame    frame,DocRepository docRepos, boolean editMode) {
  	super();
  	Log.println(2, "ActionSetPanel: ActionSetPanel(DocRepository docRepos, boolean editMode)");
  	m_frame = frame;   	
  	_docRepos = docRepos;
  	buildUI();
  	if(!editMode){
  		timerActionSetComboBox.setEnabled (false);
  	}
  }
  
  /**
   * Default constructor.
   */
  public ActionSetPanel() {
    // Passes a null frame and repository, and the panel starts in view-only mode.
    this(null, null, false);
  }

  /**
   * Application launch for testing.
   */
  public static void main( String[] _args ) {
    ActionSetPanel p = new ActionSetPanel();
	p.setVisible( true );
  }

  public void addNotify() {
	// The size is read before super.addNotify so that the one-time resize below adds the insets to
	// the preset 470x300.
	Dimension size = getSize();
	super.addNotify();
	if( frameSizeAdjusted )
		return;
	frameSizeAdjusted = true;
	Insets insets = getInsets();
	setSize( insets.left + insets.right + size.width,
		insets.top + insets.bottom + size.height);
  }

  /**
   * Build and layout the user interface with absolute positioning.
   */
  private void buildUI() {
    msgCat = new MessageCatalog( "com.belnonex.iflow.common.locale.DevMgrStrings" );
    // A null layout means every child is placed with setBounds.
    setLayout(null);
    setSize(470,300);
    setVisible(false);

    timerActionSetComboBox = new JComboBox();
    timerActionSetText = new JLabel();
    detailsButton = new JButton();
    this.timerActionSetText.setText( msgCat.getMsg( "Select Timer Action Set:"));
    this.timerActionSetText.setForeground(Color.black);
    this.timerActionSetText.setBounds(36, 24, 153, 28);
    this.add(timerActionSetText);
    this.timerActionSetComboBox.setBounds(36, 60, 243, 24);
    this.add(timerActionSetComboBox);

    detailsButton.setText(msgCat.getMsg("Details"));
    // The button is 34 pixels tall on Solaris and 26 elsewhere.
    if (WindowUtil.isUsingSolaris()) {
      detailsButton.setBounds(300, 60, 80, 34);
    } 
    else {
      detailsButton.setBounds(300, 60, 80, 26);
    }
    this.add(detailsButton);                    
  }
}
