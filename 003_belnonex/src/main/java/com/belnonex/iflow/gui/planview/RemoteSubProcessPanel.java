/*
 * Edits a remote subprocess node's sub-plan address and the data mappings between local items and
 * remote item names, as one property tab. Either constructor stores a process instance or a plan
 * together with the node, then loadSubPlan reads the node's URI, builds one of three layouts,
 * fills the type combo and copies the node's mappings into the data array behind the table. The
 * add and delete buttons rebuild that array. applyChanges, only in edit mode, writes the URI (with
 * a protocol prefix when the protocol buttons exist) and replaces every mapping element on the
 * node with one per table row.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.CachingEditor;
import com.belnonex.iflow.gui.api.CachingEditorListener;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

/** 
 * Property tab for a remote subprocess node. 
 * It allows the user to create, modify and delete its data mappings.
 */

public class RemoteSubProcessPanel extends BasePropertyTabPane implements ActionListener,ItemListener,DocumentListener,CachingEditor {
	//
	// Attributes
	//
	private WFApp parentApplet;
	private Frame parentFrame;
	/**
	 * Kept from construction; no method in this class reads it.
	 */
	private GraphicalPane graphViewPane;
	/**
	 * When true, new rows get no output flag and setDataMappings writes only input mappings.
	 */
	private boolean inputOnly=false;

	// model
	private Plan plan;
	/**
	 * Only one of process and plan is set, depending on the constructor; buildUI checks both to
	 * decide edit mode.
	 */
	private ProcessInstance process;
	private NodeInstance subNodeInstance;
	private Node subNode;
	private long subplanId=-1;
	/**
	 * Source of both the type combo entries and the local item names offered for each type.
	 */
	private DataItemRef dataItems[];

	// UI components
	private JButton addMappingButton;
	private JButton deleteMappingButton;
	/**
	 * Changing its selection refills parentPlanItems through itemStateChanged.
	 */
	private JComboBox mappingTypes;
	private JComboBox parentPlanItems;
	private JTextField subPlanItems;
	private JTable mappedItemsTable;
	private JTextField subplan_field;
	/**
	 * The two protocol buttons exist only in the two-row Windows layout and stay null in the
	 * others, so every use checks for null or runs only in that layout.
	 */
	private JRadioButton asapButton;
	private JRadioButton swapButton;
	/**
	 * Set while building the UI; applyChanges returns without writing anything while it is false.
	 */
	private boolean m_bEditMode=false;
	

	private MessageCatalog msgCat =new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private final String PARENT_ITEM_NAME = msgCat.getMsg("LOCAL_DATA_ITEM_NAME_KEY");
	private final String SUBPLAN_ITEM_NAME = msgCat.getMsg("REMOTE_DATA_ITEM_NAME_KEY");
	private final String USE_AS_INPUT = msgCat.getMsg("INPUT_KEY");
	private final String USE_AS_OUTPUT = msgCat.getMsg("OUTPUT_KEY");
	private String m_strSubPlanName=null;
	
	// table header
	String names[] = {PARENT_ITEM_NAME,USE_AS_INPUT,SUBPLAN_ITEM_NAME,USE_AS_OUTPUT};
	    
	// table values
	Object[][] data; 
	MyTableModel dataModel = new MyTableModel();  
	/**
	 * Listeners told about edits of the URI field through the DocumentListener methods.
	 */
	private transient Vector editorListeners = new Vector();

	
	/**
	 * Shared setup for both public constructors; the applet is taken from the graphical pane.
	 */
	private RemoteSubProcessPanel(Frame frame,GraphicalPane panel) {
		parentApplet=panel.getParentApplet();
		parentFrame=frame;
		graphViewPane=panel;
	}
    
	/** creates a new SubProcessPanel from a subprocess
    */
	public RemoteSubProcessPanel(Frame frame,ProcessInstance process,NodeInstance subNode,GraphicalPane panel,boolean fInputOnly) {
		this(frame,panel);

		this.process=process;
		// The process array is sorted in place, which fixes the order of names in the local item
		// combo; the plan constructor keeps its array order.
		dataItems=process.getDataItems(); 
		Arrays.sort(dataItems);
		
		this.subNodeInstance=subNode;
		// The same object serves as the node whose URI and mappings are read and written.
		this.subNode=subNode;
		
		inputOnly=fInputOnly;
		
		loadSubPlan();
		
		
	}

	/** creates a new SubProcessPanel from a subplan
    */
	public RemoteSubProcessPanel(Frame frame,Plan plan,Node subNode,GraphicalPane panel,boolean fInputOnly) {
		this(frame,panel);
			
			
		this.plan=plan;
		dataItems=this.plan.getDataItemRefs();
		this.subNode=subNode;
		inputOnly=fInputOnly;
		
		loadSubPlan();
	}

	/** obtains the sub plan name and builds the UI
    */
	private void loadSubPlan() {
		Log.println(2,"RemoteSubProcessPanel.loadSubPlan()");
			
		// Sub-Plan is not loaded, just obtain its name
		try {
			// On failure the name stays null, the error dialog gets a null parameter and the UI is
			// still built with a blank address field.
			m_strSubPlanName=subNode.getSubPlanURI();
		}catch( ModelException e ){
			Log.println(0,"RemoteSubProcessPanel.loadSubPlan: "+e);
			ModelException me=new ModelException(18122,e);
			me.setParam(0,m_strSubPlanName);
			WindowUtil.errDlg(me);
		}
		// Order matters: buildUI creates the type combo that setDataTypes fills, and the table
		// reads data lazily, so rows appear once setDefaultData has run.
		buildUI();
			
		// With no data items the type and local item combos stay empty.
		if( dataItems.length > 0) 
			setDataTypes();
		setDefaultData();
	}


      //
	// BasePropertyTabPane interface 
	//
     
	/** applies changes to the underlying process instance
    */
	public void applyChanges() {
		Log.println(2,"RemoteSubProcessPanel.applyChanges()");
		if (!m_bEditMode)
			return;
		
		try {
			// First store Sub-Plan URI information
			if (subplan_field.getText()!=null) {
				// Example: text "host/factory" with the asap button selected is stored as
				// "asap:host/factory"; in layouts without the buttons the text is stored
				// unchanged.
				m_strSubPlanName=subplan_field.getText();
				// the protocol buttons only exist in the Windows layout
				if (asapButton != null && asapButton.isSelected())
					m_strSubPlanName="asap:" + m_strSubPlanName;
				else 
					if (swapButton != null && swapButton.isSelected())
						m_strSubPlanName="swap:" + m_strSubPlanName;
				subNode.setSubPlanURI(m_strSubPlanName);
			}

			// Store the Data Mappings...
			setDataMappings();			
		} catch(ModelException ex) {
   		Log.println(0,"RemoteSubProcessPanel.applyChanges: "+ex);
	  	// The failure is wrapped and shown with the sub-plan name as its first parameter.
	  	ModelException me2= new ModelException(18122,ex);
  		me2.setParam(0,m_strSubPlanName);
  		WindowUtil.errDlg(me2);
		}
	}

	/* This is called when the apply method is invoked to update the
	   subnode datamappings.
	 */

	private void setDataMappings() throws ModelException {
		// Every existing element is removed first, so the node ends with exactly the mappings now
		// in the table.
		DataItemMappingElement[] de=subNode.getDataMappingElements();
		for (int i=0;i<de.length;i++)
			subNode.removeDataMappingElement(de[i]);

		// Kind codes written: 3 for input and output, 1 for input only, 2 for output only; a row
		// with both flags false writes nothing. Example: {a, true, b, true} with inputOnly false
		// gives kind 3.
		for (int i=0;i<data.length;i++) {
			if (((Boolean) data[i][1]).booleanValue()) { // input
				// When inputOnly is true the short-circuit skips column 3, which addMapping leaves
				// null in that mode.
				if (!inputOnly && ((Boolean) data[i][3]).booleanValue()) { // input/output
					subNode.addDataMappingElement((String) data[i][0],(String) data[i][2],3);
				} else { // input
					subNode.addDataMappingElement((String) data[i][0],(String) data[i][2],1);
				}
			} else { // output
				if (!inputOnly && ((Boolean) data[i][3]).booleanValue()) { // output
					subNode.addDataMappingElement((String) data[i][0],(String) data[i][2],2);
				}
			}	 
    }

	}

	/** sets the default data according to the current graphical view
    */

	private void setDefaultData() {
		Log.println(2,"RemoteSubProcessPanel.setDefaultData()");
		try {
			DataItemMappingElement[] de=subNode.getDataMappingElements();
		
			DataItemRef dataItem=null;

			// One row per mapping element with four columns; no elements gives an empty table. If
			// reading fails, data keeps its earlier value.
			data=new Object[de.length][names.length]; 
	    
			for (int i=0;i<de.length;i++) {
				DataItemMappingElement me=de[i];

				data[i][0]=me.getParentDataItemName();
				// Flags are stored as Boolean so the table renders columns 1 and 3 as check boxes.
				if (me.isInput()) data[i][1]=new Boolean("true");
				else data[i][1]=new Boolean("false");

				data[i][2]=me.getChildDataItemName();
				if (me.isOutput()) data[i][3]=new Boolean("true");
				else data[i][3]=new Boolean("false");
			}	
			
		} catch (ModelException me) {
			Log.println(0, "RemoteSubProcessPanel.setDefaultData: "+me);
			WindowUtil.errDlg(10421,me);
		}

	}

	// build the UI
	private void buildUI() {
		// Tooltip and help page shared by all layouts.
		setToolTipText(msgCat.getMsg("Displays SubProcess DataMapping"));
		setHelpFileName("DefSubprocess.html#DataMapping");
			
		// A non-Windows os.name picks the GridBag layout of buildUI2; under Windows,
		// isUsingSolaris picks the three-row grid, otherwise the two-row grid with protocol
		// buttons.
		if (!(System.getProperty("os.name").startsWith("W"))) {
			// build the UI for non-Windows platforms
			buildUI2();
		} else {
			// build the UI for Windows
			if (WindowUtil.isUsingSolaris()){
				// Three rows: sub-plan address, new mapping, existing mappings.
				setLayout(new GridLayout(3, 1, 0, 0));
        
				String strSubPlan = msgCat.getMsg("SUBPLAN_KEY");
				PanelEx subplanPanel = new PanelEx(strSubPlan);
				subplanPanel.setLayout(new BorderLayout());
       			     				
				String strFactoryAddress= msgCat.getMsg("FACTORY_ADDRESS_KEY");
       			     				
				subplanPanel.add(new JLabel(strFactoryAddress,SwingConstants.LEFT),BorderLayout.WEST);
				subplan_field=new JTextField();
				subplan_field.setEditable(true);
				subplan_field.setHorizontalAlignment(JTextField.LEFT); 
				// The URI is shown raw, prefix included, because this layout has no protocol
				// buttons to show it.
				if( m_strSubPlanName != null )
					subplan_field.setText(m_strSubPlanName);
				else
					subplan_field.setText(" ");
        		subplan_field.setEnabled(true);
        		// Edits of the address reach the caching editor listeners through insertUpdate and
        		// removeUpdate.
        		subplan_field.getDocument().addDocumentListener(this);
        			
				subplanPanel.add(subplan_field,BorderLayout.CENTER);

				strSubPlan = msgCat.getMsg("SELECT_SUBPLAN_KEY");
				add(subplanPanel);       			     				
       			     	
				// Panel 1 - New Mapping

				PanelEx newMappingPanel = new PanelEx(msgCat.getMsg("NEW_MAPPING_KEY"));
				// Two rows of four cells: labels on top, controls below; the blank label fills the
				// header cell above the add button.
				newMappingPanel.setLayout(new GridLayout(2, 4, 20, 0));
       			
				newMappingPanel.add(new JLabel(msgCat.getMsg("MAPPING_TYPE_KEY"),SwingConstants.CENTER));
				newMappingPanel.add(new JLabel(msgCat.getMsg("LOCAL_DATA_ITEMS_KEY"),SwingConstants.CENTER));
				newMappingPanel.add(new JLabel(msgCat.getMsg("REMOTE_DATA_ITEMS_KEY"),SwingConstants.CENTER));
				newMappingPanel.add(new JLabel(" "));
       			
				mappingTypes=new JComboBox();
				mappingTypes.addItemListener(this);
				newMappingPanel.add(mappingTypes);
       			
				parentPlanItems=new JComboBox();
				newMappingPanel.add(parentPlanItems);
       			
				subPlanItems=new JTextField();
				newMappingPanel.add(subPlanItems);
       			
				addMappingButton = new JButton(msgCat.getMsg("ADD_MAPPING_KEY"));
				addMappingButton.addActionListener(this);
				newMappingPanel.add(addMappingButton);

				add(newMappingPanel);

				// Panel 2 - Existing Mappings

				PanelEx existingMappingPanel = new PanelEx(msgCat.getMsg("EXISTING_MAPPING_KEY"));
				existingMappingPanel.setLayout(new GridLayout(2, 1));
      
				mappedItemsTable= new JTable(dataModel);
				existingMappingPanel.add(new JScrollPane(mappedItemsTable));

				deleteMappingButton = new JButton(msgCat.getMsg("DELETE_MAPPING_KEY"));
				deleteMappingButton.addActionListener(this);
				JPanel delPanel = new JPanel();
				// Four blank labels push the delete button into the right-hand fifth cell.
				delPanel.setLayout(new GridLayout(1, 5, 0, 0));
				delPanel.add(new JLabel(" "));
				delPanel.add(new JLabel(" "));
				delPanel.add(new JLabel(" "));
				delPanel.add(new JLabel(" "));
				delPanel.add(deleteMappingButton);
				existingMappingPanel.add(delPanel);

				add(existingMappingPanel);

				// Edit mode is decided after the buttons and table exist, because disableControls
				// uses all three.
				if( (process != null )&&(process.isInStructuralEditMode())  ){
					m_bEditMode=true;
				}
				if( (plan != null) && plan.isInEditMode() ){
					m_bEditMode=true;		
				}
				if (! m_bEditMode)
					disableControls();
			
			}
			else{
			// Top row holds the protocol, address and new-mapping panels; bottom row holds the
			// existing mappings.
			setLayout(new GridLayout(2, 1, 0, 0));
			JPanel mapPanel=new JPanel();
			mapPanel.setLayout(new BorderLayout());
			JPanel protPanel=new JPanel();
			protPanel.setLayout(new BorderLayout());

			String strProtocol = msgCat.getMsg("PROTOCOL_KEY");
			PanelEx protocolPanel = new PanelEx(strProtocol);
			protocolPanel.setLayout(new GridLayout(1, 2, 0, 0));
        			
			String strSWAP = msgCat.getMsg("SWAP_KEY");
			swapButton = new JRadioButton(strSWAP);
			swapButton.addActionListener(this);
        			
			String strASAP = msgCat.getMsg("ASAP_KEY");
			asapButton = new JRadioButton(strASAP);
			// asap is the default until set_subplan_field_text reads the stored URI.
			asapButton.setSelected(true);
			asapButton.addActionListener(this);
        			
			protocolPanel.add(swapButton);
			protocolPanel.add(asapButton);
		
			// The group keeps exactly one protocol selected once either is chosen.
			ButtonGroup protGroup = new ButtonGroup();
			protGroup.add(swapButton);
			protGroup.add(asapButton);
		
			protPanel.add(protocolPanel,BorderLayout.EAST);
			
			String strSubPlan = msgCat.getMsg("SUBPLAN_KEY");
			PanelEx subplanPanel = new PanelEx(strSubPlan);
			subplanPanel.setLayout(new BorderLayout());
        			
			String strFactoryAddress= msgCat.getMsg("FACTORY_ADDRESS_KEY");
        			
			subplanPanel.add(new JLabel(strFactoryAddress,SwingConstants.LEFT),BorderLayout.WEST);
			subplan_field=new JTextField();
			subplan_field.setEditable(true);
			subplan_field.setHorizontalAlignment(JTextField.LEFT);
			if( m_strSubPlanName != null )
				set_subplan_field_text(m_strSubPlanName);
			else
				subplan_field.setText(" ");
        		subplan_field.setEnabled(true);
        		subplan_field.getDocument().addDocumentListener(this);
        			
			subplanPanel.add(subplan_field,BorderLayout.CENTER);

			strSubPlan = msgCat.getMsg("SELECT_SUBPLAN_KEY");
			protPanel.add(subplanPanel,BorderLayout.CENTER);
			mapPanel.add(protPanel,BorderLayout.NORTH);			
        			
			// Panel 1 - New Mapping

			PanelEx newMappingPanel = new PanelEx(msgCat.getMsg("NEW_MAPPING_KEY"));
			newMappingPanel.setLayout(new GridLayout(3, 1, 0, 0));
        			
			JPanel heading=new JPanel();
			heading.setLayout(new GridLayout(1, 3, 20, 0));
						
			heading.add(new JLabel(msgCat.getMsg("MAPPING_TYPE_KEY"),SwingConstants.CENTER));
			heading.add(new JLabel(msgCat.getMsg("LOCAL_DATA_ITEMS_KEY"),SwingConstants.CENTER));
			heading.add(new JLabel(msgCat.getMsg("REMOTE_DATA_ITEMS_KEY"),SwingConstants.CENTER));
			newMappingPanel.add(heading);
        			
			JPanel items=new JPanel();
			items.setLayout(new GridLayout(1, 3, 20, 0));
       			
			mappingTypes=new JComboBox();
			mappingTypes.addItemListener(this);
			items.add(mappingTypes);
       			
			parentPlanItems=new JComboBox();
			items.add(parentPlanItems);
       			
			subPlanItems=new JTextField();
			items.add(subPlanItems);
			
			newMappingPanel.add(items);
        			
			JPanel buttonPanel=new JPanel();
			// On Solaris a first row of five blank labels puts the add button in the last cell of
			// a second row; otherwise one row of five is used.
			if(WindowUtil.isUsingSolaris()) {
				buttonPanel.setLayout(new GridLayout(2, 5, 0, 0));
				buttonPanel.add(new JLabel(" "));
				buttonPanel.add(new JLabel(" "));
				buttonPanel.add(new JLabel(" "));
				buttonPanel.add(new JLabel(" "));
				buttonPanel.add(new JLabel(" "));
			} else {
				buttonPanel.setLayout(new GridLayout(1, 5, 0, 0));
			}
			buttonPanel.add(new JLabel(" "));
			buttonPanel.add(new JLabel(" "));
			buttonPanel.add(new JLabel(" "));
			buttonPanel.add(new JLabel(" "));
			
			addMappingButton = new JButton(msgCat.getMsg("ADD_MAPPING_KEY"));
			addMappingButton.addActionListener(this);
			buttonPanel.add(addMappingButton);
			newMappingPanel.add(buttonPanel);
			mapPanel.add(newMappingPanel,BorderLayout.CENTER);
			add(mapPanel);

			// Panel 2 - Existing Mappings

			PanelEx existingMappingPanel = new PanelEx(msgCat.getMsg("EXISTING_MAPPING_KEY"));
			existingMappingPanel.setLayout(new BorderLayout());
    
			mappedItemsTable= new JTable(dataModel);
			existingMappingPanel.add(new JScrollPane(mappedItemsTable),BorderLayout.CENTER);

			deleteMappingButton = new JButton(msgCat.getMsg("DELETE_MAPPING_KEY"));
			deleteMappingButton.addActionListener(this);
			JPanel delPanel = new JPanel();
			delPanel.setLayout(new GridLayout(1, 5, 0, 0));
			delPanel.add(new JLabel(" "));
			delPanel.add(new JLabel(" "));
			delPanel.add(new JLabel(" "));
			delPanel.add(new JLabel(" "));
			delPanel.add(deleteMappingButton);
			existingMappingPanel.add(delPanel,BorderLayout.SOUTH);
			add(existingMappingPanel);

			// Same edit-mode rule as the other layouts: a structurally editable process or an
			// editable plan.
			if( (process != null )&&(process.isInStructuralEditMode())  ){
				m_bEditMode=true;
			}
			if( (plan != null) && plan.isInEditMode() ){
				m_bEditMode=true;		
			}
		
			if (! m_bEditMode)
				disableControls();
		}
		}
	}
	
	/* When the view is not in edit mode, the controls are disabled
	   so that the datamappings don't change */

	private void disableControls() {
		// Only the two buttons and the table are disabled; the combos and text fields stay usable,
		// and applyChanges separately refuses to write outside edit mode.
		Log.println(2,"RemoteSubProcessPanel.disableControls");
		this.addMappingButton.setEnabled(false);
		this.deleteMappingButton.setEnabled(false);
		this.mappedItemsTable.setEnabled(false);
		
	}


	// sets item types according to process data
	private void setDataTypes() {
	
		DataItemRef dataItem=null;
		String type=null;
		// The Hashtable serves as a set of distinct type names, so each type appears once however
		// many items share it; its key order is not item order.
		Hashtable types=new Hashtable();

		for (int i=0;i<dataItems.length;i++) {
			dataItem=dataItems[i];
			type=dataItem.getType();
			// Only these seven type names are offered; any other type shows one error dialog per
			// item and is left out of the combo.
			if(type.equals("BOOLEAN") || type.equals("FLOAT") || type.equals("INTEGER") ||
			type.equals("LONG") || type.equals("STRING") || type.equals("BIGDECIMAL") 
				|| type.equals("DATE") )
				types.put(type,type);
			else {
				Log.println(0, "SubProcessPanel:setDataTypes: no type detected for "+dataItem.getName());
				WindowUtil.errDlg(new ModelException(18080L,dataItem.getName()));
			}
		}
		Enumeration itemtypes=types.keys();

		while(itemtypes.hasMoreElements())
			mappingTypes.addItem((String)itemtypes.nextElement());
		// Fills the local items for whatever type is selected after filling; with an empty combo
		// this passes null, which matches no type and leaves the list empty.
		setParentDataItems((String) mappingTypes.getSelectedItem());

	}
	
	// sets parent data items according to given type
	private void setParentDataItems(String dataType) {
		if (dataItems==null) return;
		// Cleared first so switching types never mixes items of two types.
		parentPlanItems.removeAllItems();
		DataItemRef dataItem=null;
		String type=null;
		for (int i=0;i<dataItems.length;i++) {
			dataItem=dataItems[i];
			type=dataItem.getType();
			if(type.equals(dataType))
				parentPlanItems.addItem(dataItem.getName());
		}				
	}

	//
	// (Action/Item)Listener interface
	//
	public void actionPerformed(ActionEvent ae) {
			
		if( ae.getSource() == addMappingButton ) {
			// A remote name of only spaces counts as empty: an error dialog is shown and focus
			// returns to the field without adding a row.
			if( (subPlanItems.getText()).trim().length() == 0 ){
				ModelException me = new ModelException( 21101 );
				String strFactoryAddress = SUBPLAN_ITEM_NAME;
				me.setParam( 0, strFactoryAddress );
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"),me);
				subPlanItems.requestFocus();					
				return;
			}
			addMapping(); 
		} else if( ae.getSource() == deleteMappingButton ) {
			deleteMapping();
		} 
	}
	

	private void addMapping() {
  	
		String select=(String) parentPlanItems.getSelectedItem();
		String subNodeItem=subPlanItems.getText();
		// An empty local item combo gives null, and nothing is added.
		if( select == null ) return;
		if( subNodeItem == null ) return;

		// A pair counts as a duplicate when both names match, whatever its flags; the error lists
		// them as "local, remote".
		if(isAlreadyAddedRow(select,subNodeItem)) {
			WindowUtil.errDlg(18125,select+", "+subNodeItem);
			return;
		}

		Log.println(2,"RemoteSubProcessPanel.addMapping()");
		// Example: with two rows, ndx is 3, rows 0 and 1 are copied and the new row goes at index
		// 2, which is then announced to the table.
		int ndx=data.length+1;
		Object[][] newdata=new Object[ndx][names.length];
		for (int i=0;i<data.length;i++) {
			for (int j=0;j<names.length;j++)
				newdata[i][j]=data[i][j];
		}
    
		newdata[ndx-1][0]=select;
		// New rows start as input, and also as output unless inputOnly, in which case column 3
		// stays null.
		newdata[ndx-1][1]=new Boolean("true");
		newdata[ndx-1][2]=subNodeItem;
		if (!inputOnly)
			newdata[ndx-1][3]=new Boolean("true");
		data=newdata;
		dataModel.fireTableRowsInserted(ndx-1,ndx-1);
	}
  
	/**
	 * Compares columns 0 and 2 with equals, so matching is exact and case-sensitive.
	 */
	private boolean isAlreadyAddedRow(String a,String b) {
		for (int i=0;i<data.length;i++) {
			if(((String) data[i][0]).equals(a) && ((String) data[i][2]).equals(b))
				return true;
		}
		return false;
	}

	private void deleteMapping() {
		Log.println(2,"RemoteSubProcessPanel.deleteMapping()");
		// The table has no sorter, so view rows equal data rows; getSelectedRows lists them in
		// ascending order, which deleteRows relies on.
		int[] selectedRows=mappedItemsTable.getSelectedRows();
		if (selectedRows.length==0) {
			return;			
		}
		deleteRows(selectedRows);    
	}

	private void deleteRows(int[] selectedRows) {
		// Walks data once with a cursor into the sorted selection. Example: five rows with {1, 3}
		// selected gives three rows; row 1 advances the cursor to 3, row 3 leaves it on the last
		// entry, and rows 0, 2 and 4 are copied in order.
		Object[][] newData= new Object[data.length-selectedRows.length][names.length];
		int deleted=0,delRow=0;
		String delItem=null;
		for (int i=0;i<data.length;i++) {
			if (i==selectedRows[deleted]) {
				delItem=(String)mappedItemsTable.getValueAt(i,0);
				// A delete event is fired for each matching row during the walk, before data is
				// replaced.
				dataModel.fireTableRowsDeleted(i,i);
				// The cursor stops at the last selected index so selectedRows is never read past
				// its end.
				if (deleted<(selectedRows.length-1))
					deleted++;
			} else {				
				for (int j=0;j<names.length;j++)
					newData[delRow][j]=data[i][j];
				delRow++;
			}
		}
		data=newData;
	}
  

	public void itemStateChanged(ItemEvent ite) {
		// Only the type combo is handled; choosing a type refills the local item list for that
		// type.
		if (ite.getSource()==(mappingTypes)) {
			setParentDataItems((String) mappingTypes.getSelectedItem());
			repaint();
		}
	}

	/**
	 * When true this subprocess panel can only add input mappings.
	 */
	public boolean isInputOnly(){
		return inputOnly;
	}



	/** 
	 * DocumentListener interface
	 */

	public void changedUpdate(DocumentEvent event){
	}

	/**
	 * Every insertion into the address field sends code 1 to all listeners.
	 */
	public void insertUpdate(DocumentEvent event){
		for (int i=0; i < editorListeners.size(); i++) {
			((CachingEditorListener)editorListeners.elementAt(i)).cachedValueChanged(1);
		}
	}

	public void removeUpdate(DocumentEvent event){
		// Code 2 is sent only when a removal leaves the field empty.
		if ( (event.getDocument()).getLength() == 0) {
			for (int i=0; i < editorListeners.size(); i++) {
				((CachingEditorListener)editorListeners.elementAt(i)).cachedValueChanged(2);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// CachingEditor interface
	////////////////////////////////////////////////////////////////////////////////
	public void addCachingEditorListener(CachingEditorListener l) {
		editorListeners.addElement(l);
		// A new listener is sent code 2 at once, before any edit.
		l.cachedValueChanged(2);
	}
	public void removeCachingEditorListener(CachingEditorListener l) {
		editorListeners.removeElement(l);
	}
	/**
	 * Empty: the URI and mappings are written by applyChanges.
	 */
	public void applyCachedChanges() {
	}

	public boolean validateChanges()
	{
		// An address of only spaces fails with an error dialog naming the address field, which
		// then gets focus; every layout creates subplan_field, so it is always present here.
		if( (subplan_field.getText()).trim().length() == 0 ){
			ModelException me = new ModelException( 21101 );
			String strFactoryAddress = msgCat.getMsg("FACTORY_ADDRESS_KEY");
			me.setParam( 0, strFactoryAddress );
			WindowUtil.errDlg(me);
			subplan_field.requestFocus();					
			return false;
		}

		return true;
	}



	// create subplan panel
	private JPanel getSubPlanPanel() {
		// Label in column 0 with no weight; the field in column 1 takes all spare width, with 10
		// pixels of extra internal width.
		Object subplanPrototype= null;

		JPanel subPlanPanel=new JPanel(new GridBagLayout());
    
		String strSubPlan = msgCat.getMsg("SUBPLAN_KEY");
		subPlanPanel.setBorder(BorderFactory.createTitledBorder(strSubPlan));
    
		String strFactoryAddress= msgCat.getMsg("FACTORY_ADDRESS_KEY");
		JLabel lbFactoryAddress=new JLabel(strFactoryAddress);

		subplan_field=new JTextField();
		subplan_field.setEditable(true);
            
		// Shows the raw URI with any prefix, since this layout has no protocol buttons; a missing
		// name gives an empty field rather than a space.
		if (m_strSubPlanName != null)
			subplan_field.setText(m_strSubPlanName);
		else
			subplan_field.setText("");
		subplan_field.setEnabled(true);
		subplan_field.getDocument().addDocumentListener(this);
        			
		strSubPlan = msgCat.getMsg("SELECT_SUBPLAN_KEY");
		subPlanPanel.add(lbFactoryAddress,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 3, 0, 3), 0, 0));
		subPlanPanel.add(subplan_field,      new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 3, 0, 3), 10, 0));
		return subPlanPanel;
	}

	// creates 'new data mapping' panel
	private JPanel getNewDataMappingPanel() {
		// Labels sit on row 0 over columns 0 to 2, the three controls below share width equally,
		// and the add button takes column 3.
		JPanel newMappingPanel=new JPanel(new GridBagLayout());
		newMappingPanel.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("NEW_MAPPING_KEY")));

		JLabel lbMappingType=new JLabel(msgCat.getMsg("MAPPING_TYPE_KEY"));
		JLabel lbLocalDataItems=new JLabel(msgCat.getMsg("LOCAL_DATA_ITEMS_KEY"));
		JLabel lbRemoteDataItems=new JLabel(msgCat.getMsg("REMOTE_DATA_ITEMS_KEY"));

		mappingTypes = new JComboBox();
		mappingTypes.addItemListener(this);

		parentPlanItems=new JComboBox();
		subPlanItems=new JTextField();

		addMappingButton = new JButton(msgCat.getMsg("ADD_MAPPING_KEY"));
		addMappingButton.addActionListener(this);

		newMappingPanel.add(lbMappingType,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
							  new Insets(0, 3, 0, 3), 0, 0));
		newMappingPanel.add(lbLocalDataItems,   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                          new Insets(0, 3, 0, 3), 0, 0));
		newMappingPanel.add(lbRemoteDataItems,   new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						  new Insets(0, 3, 0, 3), 0, 0));
		newMappingPanel.add(mappingTypes,new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						  new Insets(3, 3, 3, 3), 0, 0));
		newMappingPanel.add(parentPlanItems,new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						  new Insets(3, 3, 3, 3), 0, 0));
		newMappingPanel.add(subPlanItems,new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						  new Insets(3, 3, 0, 3), 0, 0));
		newMappingPanel.add(addMappingButton,new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						  new Insets(0, 3, 0, 3), 0, 0));
		return newMappingPanel;
	}

	// creates 'existing data mapping' panel
	private JPanel getExistingDataMappingPanel() {
		JPanel existingMappingPanel=new JPanel(new GridBagLayout());
		existingMappingPanel.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("EXISTING_MAPPING_KEY")));

		mappedItemsTable= new JTable(dataModel);
		JScrollPane mappedItemsScrollPane=new JScrollPane(mappedItemsTable);

		deleteMappingButton = new JButton(msgCat.getMsg("DELETE_MAPPING_KEY"));
		deleteMappingButton.addActionListener(this);
		
		// The table spans three columns and is padded by 16 pixels of width and 36 of height; the
		// delete button sits at the right of the last column below it.
		existingMappingPanel.add(mappedItemsScrollPane, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 3, 0, 3), 16, 36));
        			
		existingMappingPanel.add(deleteMappingButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(3, 3, 3, 3), 0, 0));
		
		// Edit mode is decided here because this panel is built after the add button, and
		// disableControls needs the add button, delete button and table.
		if( (process != null )&&(process.isInStructuralEditMode())  ){
			m_bEditMode=true;
		}
		if( (plan != null) && plan.isInEditMode() ){
			m_bEditMode=true;		
		}
			
		if (! m_bEditMode)
			disableControls();

		return existingMappingPanel;
	}

	
	private void buildUI2() {
		// Three stacked rows; getNewDataMappingPanel must run before getExistingDataMappingPanel
		// so the add button exists when disableControls may run.
		setLayout(new GridBagLayout());
		// sub plan
		JPanel subPlanPanel=getSubPlanPanel();
		add(subPlanPanel,new GridBagConstraints(0, 0, 1, 1, 1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 0, 3), 0, 0));

		// new data mapping
		JPanel newMappingPanel=getNewDataMappingPanel();
		add(newMappingPanel,new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 3, 0, 3), 0, 0));

		// existing data mapping
		JPanel existingMappingPanel = getExistingDataMappingPanel();

		add(existingMappingPanel,new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 3, 0, 3), 0, 0));
	}

	//
	// implement interface BasePropertyTabPane... 
	//
   	
	/**
	* Get the title of the tab.
	* @return java.lang.String The title of the tabbed pane tab.
	*/
	public String getTabTitle()
	{
		return msgCat.getMsg("DATA_MAPPING_KEY");
	}
	//sets the file or factory name.
	// without a prefix the radio button "swap" is selected.
	// if the name is prepended appropriately, then "asap" button will be selected
	private void set_subplan_field_text( String field_str ){
			
		// Null is passed on to the field and the protocol buttons are left unchanged.
		if( field_str == null ){
			subplan_field.setText(field_str );
			return;
		}
			
		// Example: "asap:host" shows "host" with asap selected; the 5 skipped characters are the
		// length of "asap:" or "swap:".
		if( field_str.startsWith("asap:") ){
			subplan_field.setText( field_str.substring(5) );
			asapButton.setSelected(true);
			swapButton.setSelected(false);
			// drop the "asap:" portion
		}
		else if( field_str.startsWith("swap:") ){
			subplan_field.setText( field_str.substring(5) );
			swapButton.setSelected(true);
			asapButton.setSelected(false);
			// drop the "swap:" portion
		}
		else{
			// An unprefixed URI selects swap, replacing the asap default set while building the
			// UI.
			subplan_field.setText( field_str );
			swapButton.setSelected(true);
			asapButton.setSelected(false);
			// keep it as is
		}
	}


     /**
      * Reads the outer names and data fields directly, so a new data array and a fired event are
      * all the table needs to show changes.
      */
     class MyTableModel extends AbstractTableModel {
        public int getColumnCount(){return (names==null)?0:names.length;}
        public int getRowCount(){return (data==null)?0:data.length;}
        public Object getValueAt(int row, int col){return data[row][col];}
        public String getColumnName(int column) { return names[column].toString(); }
        /**
         * Column type comes from row 0, so Boolean flags render as check boxes; a null cell, such
         * as column 3 in input-only rows, falls back to String.
         */
        public Class getColumnClass(int col) {return getValueAt(0, col)!=null?getValueAt(0, col).getClass():String.class ; }
        /**
         * Only the input and output flags can be edited; changing a name means deleting the row
         * and adding it again.
         */
        public boolean isCellEditable(int row, int col) {
            if(col==0 || col==2) return false;
            else return true;
          }
	 
	 public void setValueAt(Object object, int row, int col){
		 // Writes straight into data; the node sees the change only when applyChanges runs.
		 data[row][col]=object;
	 }
	 
	 public void fireTableRowsInserted(int firstRow, int lastRow) {
		 super.fireTableRowsInserted(firstRow,lastRow);
	 } 
     
	 public void fireTableRowsDeleted(int firstRow, int lastRow) {
		 super.fireTableRowsDeleted(firstRow,lastRow);
	 } 
     
     }
    
}
