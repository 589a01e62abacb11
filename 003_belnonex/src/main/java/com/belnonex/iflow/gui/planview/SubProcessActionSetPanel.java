/*
 * Lets a user pick a prologue and an epilogue action set for an activity node from combo boxes.
 * The boxes are filled with the plan's template action sets, plus any set the activity already
 * has. The constructor stores the frame, plan, activity and repository, lays out the controls with
 * fixed bounds, fills the boxes, and only then registers the listeners. Changing a combo selection
 * rebuilds that side's name-to-set table. Details opens an info dialog for the set in that table.
 * applyChanges writes the chosen entries back onto the activity. The two tables are the state
 * shared by the add, display and apply methods.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.ActionHolder;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel used to show the Prologue/Epilogue action set property of an activity
 **/
public class SubProcessActionSetPanel extends JPanel implements ActionListener, ListSelectionListener, ItemListener
{
	// Private variable
	private Frame m_frame;
	/**
	 * Supplies the localized strings for the border titles and the button labels through getMsg.
	 */
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	private DefaultListModel prologueListModel = new DefaultListModel();
	private String prologueSelectedActionSet = null;
	private JavaActionSet prologueActionSet = null;
	/**
	 * Maps an action set name to its JavaActionSet and holds at most one entry.
	 * populateActionSetList puts in at most the current prologue, and addPrologueActionSet clears
	 * the table before putting in at most one.
	 */
	private Hashtable prologueActionSetTable = new Hashtable();
	
	private DefaultListModel epilogueListModel = new DefaultListModel();
	private String epilogueSelectedActionSet = null;
	private JavaActionSet epilogueActionSet = null;
	private Hashtable epilogueActionSetTable = new Hashtable();
	
	private ActionUDAMapping mapping;

	private Node _activity = null;
	private Plan _plan = null;
	private DocRepository _docRepos = null;
		
	/**
	 * Prologue/Epilogue action sets currently assigned to the activity.
	 **/
	private JavaActionSet tmpPrologueActionSet = null;
	private JavaActionSet tmpEpilogueActionSet = null;
	
	/**
	 * Set by the first addNotify call so the insets are added to the size only once.
	 */
	boolean frameSizeAdjusted = false;	
	JComboBox roleActionSetComboBox = new JComboBox();
	JButton roleDetailsButton = new JButton();
	JComboBox prologueActionSetComboBox = new JComboBox();
	JButton prologueDetailsButton = new JButton();
	JComboBox epilogueActionSetComboBox = new JComboBox();
	JButton epilogueDetailsButton = new JButton();
	JPanel rolePanel = new JPanel();
	JPanel prologuePanel = new JPanel();
	JPanel epiloguePanel = new JPanel();

	/**
	 * Removes old Prologue/Epilogue and adds the new one.
	 **/
	public void applyChanges()
	{
		// Both old sets are removed before anything is assigned, so an empty table (blank
		// selection) leaves the activity with no prologue or epilogue.
		try
		{
			// Remove old prologue
			_activity.removePrologueJavaActionSet();
	
			// Remove old epilogue
			_activity.removeEpilogueJavaActionSet();
	
			// The table holds at most one entry, so the first element is the current selection.
			Enumeration prologueActionSetList =	prologueActionSetTable.elements();
			if(prologueActionSetList.hasMoreElements())
			{
				JavaActionSet actionSet = (JavaActionSet) prologueActionSetList.nextElement();
				_activity.setPrologueJavaActionSet(actionSet);
			}
		
			Enumeration epilogueActionSets = epilogueActionSetTable.elements();
			if(epilogueActionSets.hasMoreElements())
			{
				JavaActionSet actionSet = (JavaActionSet) epilogueActionSets.nextElement();
				_activity.setEpilogueJavaActionSet(actionSet);
			}
		}
		catch(Exception ex)
		{
			Log.println(0, "SubProcessActionSetPanel.applyChanges: " + ex);
			// An exception partway leaves the earlier removals or assignments in place and reports
			// the error in a dialog.
			WindowUtil.errDlg(18119, ex);
		}
	}
	
	/**
	 * Action Handler
	 **/
	public void actionPerformed(ActionEvent _event)
	{
		Log.println(2, "SubProcessActionSetPanel: actionPerformed(ActionEvent)");

		Object src = _event.getSource();
		// Both buttons carry the action command "Details", so the source object decides which side
		// to show.
		if( src == prologueDetailsButton )
		{
			displayPrologueActionSet();
		}
		else if(src == epilogueDetailsButton)
		{
			displayEpilogueActionSet();
		}
	}
	
	/**
	 * ItemEvent Handler
	 **/
	public void itemStateChanged(ItemEvent _event)
	{
		Log.println(2, "SubProcessActionSetPanel: itemStateChanged(ItemEvent _event)");

		// JComboBox fires separate events for deselection and selection. Each call rebuilds the
		// table from the current selected item, so handling both events gives the same result.
		if( _event.getSource() == prologueActionSetComboBox)
		{	
			addPrologueActionSet();
		}
		else if(_event.getSource() == epilogueActionSetComboBox)
		{
			addEpilogueActionSet();
		}
	}

	/**
	 * Add the Prologue based on the currect selection 
	 **/
	public void addPrologueActionSet()
	{
		Log.println(2, "SubProcessActionSetPanel: addPrologueActionSets()");
	
		// The table is cleared first so it reflects only the current choice; a blank choice leaves
		// it empty.
		prologueActionSetTable.clear();
		String selectedActivity = (String)prologueActionSetComboBox.getSelectedItem();	
		if (!selectedActivity.trim().equals(""))
		{
			// Search for selectedItem in Action Sets.
			if (ActionHolder.getTemplateActionSets(_plan).get(selectedActivity) != null)
			{				
				prologueActionSetTable.put(selectedActivity, ActionHolder.getTemplateActionSets(_plan).get(selectedActivity));
			}
			// If selectedItem is not in Action Sets then maybe it is the tmpPrologueActionSet.
			else if(tmpPrologueActionSet != null)
			{
				// The box holds only blank, the template names and the current prologue's name, so
				// any other non-blank name can only be the current prologue.
				prologueActionSetTable.put(selectedActivity, tmpPrologueActionSet);
			}

		}
	}
	
	/**
	 * Display the Selected Prologue
	 **/
	public void displayPrologueActionSet()
	{
		JavaActionSet actionSet = null;

		Log.println(2, "SubProcessActionSetPanel: displayPrologueActionSets()");

		String selectedActivity = (String)prologueActionSetComboBox.getSelectedItem();
		if( !selectedActivity.trim().equals("") )
		{	
			// The lookup relies on the table matching the box, which addPrologueActionSet keeps
			// true after each selection change.
			prologueActionSet = (JavaActionSet) prologueActionSetTable.get(selectedActivity);
			ActionInfoDlgUtil.openActionPropertyInfoDlg(m_frame, _plan, prologueActionSet, _docRepos);
		}
	}
	
	/**
	 * Add the Epilogue based on the currect selection 
	 **/
	public void addEpilogueActionSet()
	{
		Log.println(2, "SubProcessActionSetPanel: addEpilogueActionSets()");

		epilogueActionSetTable.clear();
		String selectedActivity = (String)epilogueActionSetComboBox.getSelectedItem();	
		if (!selectedActivity.trim().equals(""))
		{
			// Search for selectedItem in Action Sets.
			if (ActionHolder.getTemplateActionSets(_plan).get(selectedActivity) != null)
			{				
				epilogueActionSetTable.put(selectedActivity, ActionHolder.getTemplateActionSets(_plan).get(selectedActivity));
			}
			// If selectedItem is not in Action Sets then maybe it is the tmpEpilogueActionSet.
			else if(tmpEpilogueActionSet != null)
			{
				epilogueActionSetTable.put(selectedActivity, tmpEpilogueActionSet);
			}

		}
	}
	
	/**
	 * Display the Selected Epilogue
	 **/
	public void displayEpilogueActionSet()
	{
		Log.println(2, "SubProcessActionSetPanel: displayEpilogueActionSet()");

		String selectedActivity = (String)epilogueActionSetComboBox.getSelectedItem();
		if( !selectedActivity.trim().equals("") )
		{
			// Reads the epilogue table, which addEpilogueActionSet rebuilds on every selection
			// change.
			epilogueActionSet = (JavaActionSet) epilogueActionSetTable.get(selectedActivity);
			ActionInfoDlgUtil.openActionPropertyInfoDlg(m_frame, _plan, epilogueActionSet, _docRepos);
		}
	}
	
	/**
	 * ListSelectionEvent Handler
	 **/
	public void valueChanged(ListSelectionEvent _event)
	{
	}
	
	// Sets the selected prologue, epilogue
	private void populateActionSetList()
	{
		JavaActionSet actionSet = null;
		try
		{
			// show the Prologue and select it
			tmpPrologueActionSet = _activity.getPrologueJavaActionSet();
			// A current set without a name is neither listed nor put in the table, so the boxes
			// show no entry for it.
			if( (tmpPrologueActionSet != null) && (tmpPrologueActionSet.getActionSetName() != null) )
			{
				// Seeding the table here lets Details and applyChanges work before the user
				// changes the selection.
				prologueActionSetTable.put(tmpPrologueActionSet.getActionSetName(), tmpPrologueActionSet);
				prologueActionSetComboBox.addItem(tmpPrologueActionSet.getActionSetName());
			}

			// show the Epilogue and select it
			tmpEpilogueActionSet = _activity.getEpilogueJavaActionSet();
			if( (tmpEpilogueActionSet != null) && (tmpEpilogueActionSet.getActionSetName() != null))
			{
				epilogueActionSetTable.put(tmpEpilogueActionSet.getActionSetName(), tmpEpilogueActionSet);
				epilogueActionSetComboBox.addItem(tmpEpilogueActionSet.getActionSetName());
			}
			
			// populate the action set list
			prologueActionSetComboBox.addItem("");
			Enumeration tmpPrologueActionSetList = ActionHolder.getTemplateActionSets(_plan).elements();
			while (tmpPrologueActionSetList.hasMoreElements())
			{
				actionSet = (JavaActionSet)tmpPrologueActionSetList.nextElement();
				prologueActionSetComboBox.addItem(actionSet.getActionSetName());
			}
			if (tmpPrologueActionSet != null)
			{
				// The two-argument sort gets the current prologue's name; the one-argument form is
				// used when the activity has no prologue.
				ActionInfoDlgUtil.sortJComboBox(prologueActionSetComboBox, tmpPrologueActionSet.getActionSetName());
			}
			else
			{
				ActionInfoDlgUtil.sortJComboBox(prologueActionSetComboBox);
			}
			
			// populate the action set list
			epilogueActionSetComboBox.addItem("");
			// The template sets are read again so the epilogue box lists the same names as the
			// prologue box.
			Enumeration tmpEpilogueActionSetList = ActionHolder.getTemplateActionSets(_plan).elements();
			while (tmpEpilogueActionSetList.hasMoreElements())
			{
				actionSet = (JavaActionSet)tmpEpilogueActionSetList.nextElement();
				epilogueActionSetComboBox.addItem(actionSet.getActionSetName());
			}
			if (tmpEpilogueActionSet != null)
			{
				ActionInfoDlgUtil.sortJComboBox(epilogueActionSetComboBox, tmpEpilogueActionSet.getActionSetName());
			}
			else
			{
				ActionInfoDlgUtil.sortJComboBox(epilogueActionSetComboBox);
			}
		}
		catch(Exception ex)
		{
			Log.println(0, "SubProcessActionSetPanel.populateActionSetList: " + ex);
			WindowUtil.errDlg(18119, ex);
		}
	}   

	/**
	 * The order matters: buildUI places the components, the borders go on the sub-panels, the
	 * boxes are filled, and only then are listeners added.
	 */
	public SubProcessActionSetPanel(Frame _parent, Plan plan, Node activity, DocRepository docRepos)  
	{
		// Set the instance private variables
		m_frame = _parent;
		_activity = activity;
		_plan = plan;
		_docRepos = docRepos;

		Log.println(2, "SubProcessActionSetPanel: ActionSetPropertyPanel(Frame parent, Plan plan, Node activity, DocRepository docRepos)");

		buildUI();
		
		// One line border and one 5-pixel empty border are shared by all three titled compound
		// borders.
		Border lineBorder = BorderFactory.createLineBorder(Color.black);
		TitledBorder roleBorder = BorderFactory.createTitledBorder(lineBorder, msgCat.getMsg("Select Role Action Set"));
		Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
		rolePanel.setBorder(BorderFactory.createCompoundBorder(roleBorder,emptyBorder));				
		
		TitledBorder prologueBorder = BorderFactory.createTitledBorder(lineBorder, msgCat.getMsg("Select Prologue Action Set"));		
		prologuePanel.setBorder(BorderFactory.createCompoundBorder(prologueBorder,emptyBorder));				
		
		TitledBorder epilogueBorder = BorderFactory.createTitledBorder(lineBorder, msgCat.getMsg("Select Epilogue Action Set"));		
		epiloguePanel.setBorder(BorderFactory.createCompoundBorder(epilogueBorder,emptyBorder));				
							
		// Fill the action set combo boxes
		populateActionSetList();
		
		// Add Action and Item listeners
		
		roleDetailsButton.addActionListener(this);
		prologueDetailsButton.addActionListener(this);
		epilogueDetailsButton.addActionListener(this);

		roleActionSetComboBox.addItemListener(this);
		prologueActionSetComboBox.addItemListener(this);
		epilogueActionSetComboBox.addItemListener(this);	
	}
	
	/**
	 * Constructor
	 **/
	public SubProcessActionSetPanel()
	{
		// With a null activity, populateActionSetList throws on its first activity call; its catch
		// block logs the error and shows it.
		this(null,null,null,null);
	}
	
	/**
	 * Constructor with a String
	 **/
	public SubProcessActionSetPanel(String sTitle)
	{
		this();
	};
	
	/**
	 * Show the Dialog when you run the .class
	 **/
	static public void main(String args[])
	{
		(new SubProcessActionSetPanel()).setVisible(true);
	}
	
	/**
	 * Add notification
	 **/
	public void addNotify()
	{
		// The size is captured before super.addNotify. The insets are then added once; for
		// example, 510x269 with 5-pixel insets on every side becomes 520x279.
		Dimension size = getSize();
		super.addNotify();
		if (frameSizeAdjusted)
		 return;
		frameSizeAdjusted = true;
		
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
	}
	
	/**
	 * main GUI builder method
	 **/
	private void buildUI()
	{	
		// A null layout means every child keeps the absolute bounds set below.
		setLayout(null);
		setSize(510, 269);
		setVisible(false);

		add(prologueActionSetComboBox);
		// The prologue row is at y 30 and the epilogue row at y 114, 84 pixels apart, which
		// matches their framing panels at y 10 and y 94.
		prologueActionSetComboBox.setBounds(36, 30, 302, 32);
		prologueDetailsButton.setText(msgCat.getMsg("Details"));
		prologueDetailsButton.setActionCommand("Details");
		add(prologueDetailsButton);
		prologueDetailsButton.setBounds(343, 30, 80, 32);
		add(epilogueActionSetComboBox);
		epilogueActionSetComboBox.setBounds(36, 114, 302, 32);
		epilogueDetailsButton.setText(msgCat.getMsg("Details"));
		epilogueDetailsButton.setActionCommand("Details");
		add(epilogueDetailsButton);
		epilogueDetailsButton.setBounds(343, 114, 80, 32);
		prologuePanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		// The combo box and button are added before the bordered panel, so they sit above it in
		// paint order and appear inside its titled frame.
		add(prologuePanel);
		prologuePanel.setBounds(24, 10, 418, 80);
		epiloguePanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		add(epiloguePanel);
		epiloguePanel.setBounds(24, 94, 418, 80);
	}
	
}
