/*
 * Shows the user-defined data items of either a plan (design time) or a process instance (runtime
 * or structural edit) in an editable Swing table tab. Each constructor copies the model items into
 * the shared Object[][] data array, then buildUI and setTable wire a JTable whose MyTableModel
 * reads and writes that array directly. The Add and Delete buttons rebuild the array, and
 * setValueAt checks names, identifiers, types, values and attributes cell by cell, showing error
 * dialogs instead of storing rejected input. applyChanges later writes the array back: only values
 * for a running process, full definitions for a process in structural edit or for an editable
 * plan, after filling empty plan identifiers. In plan mode a consistency keeper is asked for
 * references before an item is renamed or deleted.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.GUIInfoHolder;
import com.belnonex.iflow.gui.util.LocaleUtil;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.SettingDataItemInfo;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAConsistencyKeeperForJavaScript;
import com.belnonex.iflow.gui.util.udaconsistency.UDAConsistencyKeeperInDialog;
import com.belnonex.iflow.gui.xmluda.UDACellEditor;
import com.belnonex.iflow.gui.xmluda.UDAValueCellEditorRenderer;
import com.belnonex.iflow.gui.xmluda.WorkListCellEditorRenderer;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.w3c.dom.Document;

/**
 * Tab for user-defined data items. A plan shows seven columns, a process instance four, and the
 * COL_IDX_* constants follow the plan layout; the table model finds type and value in either.
 */
public class TemplateElementViewer extends BasePropertyTabPane implements
        ActionListener, MouseListener, ItemListener {
    private static final long serialVersionUID = 1L;

    /**
     * One catalog serves the whole class; every column header and attribute label below is
     * resolved from it once, when the class is loaded.
     */
    static final MessageCatalog msgCat = new MessageCatalog(
            "com.belnonex.iflow.common.locale.DevMgrStrings");

    /**
     * These localized texts are column headers, and setTable and the constructor look columns up
     * by them. The attribute cells also store DIMENSION, MEASURE or NONE as these same texts, so
     * later comparisons match only against the localized strings.
     */
    private static final String DATA_NAME = msgCat.getMsg("Name");
    private static final String IDENTIFIER = msgCat.getMsg("Identifier");
    private static final String DATA_TYPE = msgCat.getMsg("Type");
    private static final String INITIAL_VALUE =msgCat.getMsg("Initial Value");
    private static final String CURRENT_VALUE =msgCat.getMsg("Current Value");
    private static final String ATTRIBUTES = msgCat.getMsg("Attributes");
    private static final String DIMENSION = msgCat.getMsg("DIMENSION");
    private static final String MEASURE = msgCat.getMsg("MEASURE");
    private static final String NONE = msgCat.getMsg("NONE");
    private static final String WORKLIST_UDA = msgCat.getMsg("WorkList");
    private static final String TRACKABLE_UDA = msgCat.getMsg("Trackable");
    /**
     * Indices follow the plan layout of planColumns. Process rows use 0 for the name, 1 for the
     * type, 2 for the value and 3 for tracking, which is why several process methods use literal
     * indices instead.
     */
    public static final int COL_IDX_VALUE = 3;
    private static final int COL_IDX_NAME = 0;
    private static final int COL_IDX_ID = 1;
    private static final int COL_IDX_TYPE = 2;
    private static final int COL_IDX_DIM_MES = 4;
    private static final int COL_IDX_WORKLIST = 5;
    private static final int COL_IDX_UDATRACKING = 6;

    /**
     * Slots of the two-element Document array that an XML item keeps in its value cell: the XML
     * data and its XSD schema.
     */
    public static final int XML_INDEX = 0;
    public static final int SCHEMA_INDEX = 1;

    /**
     * Starts at the item count plus one and only grows, because getNewName increments it on every
     * try; with three items, the first added row gets suffix 4.
     */
    private int count;

    /**
     * Points at planColumns or processColumns; its length is both the model's column count and the
     * width of every row in data.
     */
    String[] names = null;

    /**
     * Only one of these arrays is filled, depending on which constructor ran.
     */
    private DataItemRef[] dataItemRefs;
    private DataItem[] dataItems;
    
    String[] planColumns = { DATA_NAME, IDENTIFIER, DATA_TYPE, INITIAL_VALUE, ATTRIBUTES, WORKLIST_UDA, TRACKABLE_UDA };

    String[] processColumns = { DATA_NAME, DATA_TYPE, CURRENT_VALUE, TRACKABLE_UDA };

    private JTable      dataItemTable;
    private JScrollPane tableScrollPane;
    private MyTableModel dataModel;

    /**
     * Row store shared by the table model, add, delete and apply. It is replaced with a new array
     * rather than resized.
     */
    Object[][] data;

    /**
     * A non-null plan selects plan mode throughout the class; process is set only by the process
     * constructor.
     */
    Plan plan;
    ProcessInstance process;
    WFSession wfs;
    boolean typeChanged = false;
    /**
     * When true, applyChanges writes to the model even outside edit mode, so edits of a running
     * process's values still get saved.
     */
    boolean valueChanged = false;
    boolean rowChanged = false;
    boolean isInEditMode = false;
    JPanel thisPanel;
    private JButton addButton;
    private JButton deleteButton;
    private JCheckBox cbDisplayID;
    /**
     * Kept so that the Display Identifier checkbox can put the hidden identifier column back into
     * the view.
     */
    private TableColumn idColumn;
    
    /**
     * Set only by the three-argument constructor, after the two-argument one has finished; asked
     * for referring locations before a plan item is renamed or deleted.
     */
    private UDAConsistencyKeeperInDialog keeper;
    /**
     * Used when setDataForTest has switched on test mode: deletion takes indicesForTest instead of
     * the selection and records referring locations instead of showing a dialog.
     */
    private String[] locationsForTest;
    private boolean isTest;
    private int[] indicesForTest;
    /**
     * Counter for generated uda identifiers; fillEmptyIds resets it at the start of each run.
     */
    private int seqNo = 0;

    /**
     * Constructor for Plan
     *
     * @exception ModelException
     *                if attempt to getDataItemRefs fails
     */
    public TemplateElementViewer(Plan plan, WFSession wfs) throws ModelException {
        // names must be set before setPlanData, which sizes each row by it, and before buildUI,
        // whose table model reports it as the column count.
        this.names = this.planColumns;
        this.thisPanel = this;

        this.plan = plan;
        this.wfs = wfs;

        //get dataItemRefs
        this.dataItemRefs = this.plan.getDataItemRefs();
        // count is seeded past the current item count so that default names of added rows begin
        // after it.
        this.count = this.dataItemRefs.length + 1;

        //Step 1: set Plan Data
        setPlanData();
        //Step 2: buildUI
        buildUI();

        // The identifier column stays in the model but is taken out of the view so that it is
        // hidden by default. This must happen before the checkbox is selected, because selecting
        // it fires itemStateChanged, which adds the column back.
        idColumn = dataItemTable.getColumn(IDENTIFIER);
        dataItemTable.removeColumn(idColumn);

        if( GUIInfoHolder.isDisplayID() ) cbDisplayID.setSelected(true);
        // Only view columns are removed; the model keeps all seven, so the column indices used
        // elsewhere stay valid.
        if(OperationModeProp.getBooleanProperty("HIDE_DATAITEM_UDA")){
        	 dataItemTable.removeColumn(dataItemTable.getColumn(ATTRIBUTES));
        	 dataItemTable.removeColumn(dataItemTable.getColumn(TRACKABLE_UDA));
        }else if(OperationModeProp.getBooleanProperty("HIDE_DATAITEM_ARISPPM_UDA")){
       	 	 dataItemTable.removeColumn(dataItemTable.getColumn(ATTRIBUTES));
        }
        
        //Step 3: is In Edit mode
        isInEditMode = this.plan.isInEditMode();
        // The buttons and the whole table can be used only while the plan is in edit mode.
        this.addButton.setEnabled( isInEditMode );
        this.dataItemTable.setEnabled( isInEditMode );
        this.deleteButton.setEnabled( isInEditMode );
        
        this.dataItemTable.addMouseListener(this);
        
        // An existing shared SettingDataItemInfo is cleared and refilled with this plan's items;
        // when there is none, nothing is recorded.
        SettingDataItemInfo settingDataItemInfo = WindowUtil.getSettingDataItemInfo();
        if( settingDataItemInfo != null ){
        	settingDataItemInfo.clear();
        	setSettingDataItemInfo();
        }
    }

    /**
     * Constructor for Process
     */
    public TemplateElementViewer(ProcessInstance process) {
        // No WFSession is given here, so getLocale falls back to the component's locale. The table
        // is left enabled, which keeps the value column editable outside edit mode.
        this.names = this.processColumns;
        this.process = process;

        //get dataItems
        this.dataItems = this.process.getDataItems();
        // A null result from getDataItems is treated as an empty item list.
        if (this.dataItems == null)
            this.dataItems = new DataItem[0];
        this.count = this.dataItems.length + 1;

        //Step 1: set Process Data
        setProcessData();
        //Step2:
        buildUI();

        // Only structural edit mode enables Add and Delete for a process.
        isInEditMode = process.isInStructuralEditMode();
        this.addButton.setEnabled(isInEditMode);
        this.deleteButton.setEnabled(isInEditMode);
        this.dataItemTable.addMouseListener(this);
    }
    
    /**
     * keeper is assigned only after this(...) returns, so it is still null while the plan
     * constructor runs.
     */
    public TemplateElementViewer( Plan plan, WFSession wfs, UDAConsistencyKeeperInDialog keeper ) throws ModelException{
    	this( plan, wfs );
    	this.keeper = keeper;
    }
    
    /**
     * Copies every row, with the name trimmed, the identifier, the type and the value in save
     * format, into the shared SettingDataItemInfo. getData may start an edit on the first cell.
     * For XML items only the data document is serialized, not the schema.
     */
    public void setSettingDataItemInfo(){
    	
    	SettingDataItemInfo settingDataItemInfo = WindowUtil.getSettingDataItemInfo();
    	if( settingDataItemInfo == null ) return;
    	
        if (this.plan != null) {
        	
			Object[][] dataItems = getData();
			for( int i = 0; i < dataItems.length; ++i ){
				
				String name = (String) dataItems[i][0];
				if( name != null ) name = name.trim();
				String identifier = (String) dataItems[i][1];
				String type = (String) dataItems[i][2];
				String value;
				
				// Non-XML cells hold display strings, which are turned into the locale-independent
				// save format here.
				if( !type.equals("XML") ){
					
					value = LocaleUtil.formatValueForSave(type, (String) dataItems[i][3], getLocale());					
				}
				else {
					Document[] xmldataAndSchema = (Document[])dataItems[i][3];
					Document xmldata = xmldataAndSchema[XML_INDEX];
					
					try {
						value = DOMUtils.convertDomToString(xmldata);
					}
					catch( Exception e ){
						// A document that cannot be serialized is recorded with an empty value
						// instead of stopping the copy.
						value = "";
					}
				}
				
				settingDataItemInfo.addDataItemRef(name, identifier, type, value);
			}
		}
    }
    
    /**
     * Merges the items in the shared SettingDataItemInfo into this plan's list. Existing refs keep
     * their order, and each shared ref whose name matches none of them exactly (case-sensitive) is
     * appended. For example, own {A, B} and shared {B, C} give {A, B, C}. The rows are then
     * rebuilt from the refs, so cell edits that were not applied are dropped.
     */
    public void reflectSettingDataItemInfo(){
    	
    	if( WindowUtil.getSettingDataItemInfo() == null ) return;
    	
    	DataItemRef[] dataItemRefs = WindowUtil.getSettingDataItemInfo().getDataItemRefs();
    	
    	Vector uniqueVector = new Vector();
    	for( int i = 0; i < this.dataItemRefs.length; ++i )
    		uniqueVector.add(this.dataItemRefs[i]);
    	
    	for( int i = 0; i < dataItemRefs.length; ++i ){
    		
    		int j = 0;
    		for( ; j < this.dataItemRefs.length; ++j ){
    			if( dataItemRefs[i].getName().equals(this.dataItemRefs[j].getName()) )
    				break;
    		}
    		
    		if( j == this.dataItemRefs.length )
    			uniqueVector.add(dataItemRefs[i]);
    	}
    	
    	this.dataItemRefs = new DataItemRef[uniqueVector.size()];
    	uniqueVector.toArray(this.dataItemRefs);
        
    	// Keeps the previous rows so that a failure while rebuilding restores the table contents;
    	// the merged dataItemRefs array is kept either way.
    	Object[][] oldData = this.data;
    	try {
    		setPlanData();
    		this.dataModel.fireTableDataChanged();
    	}
    	catch( ModelException e ){
    		this.data = oldData;
    		Log.println(0,"TemplateElementViewer.reflectSettingDataItemInfo: " + e);
    		WindowUtil.errDlg(18239, e);
    	}
    }

    /**
     * Sets the execution values at process runtime.
     */
    private void setProcessDataValues() throws ModelException {
        // Uses the process layout, with the name, type and value in columns 0 to 2, and builds a
        // name-to-value map in save format. Properties is a Hashtable, so a null name or formatted
        // value throws NullPointerException.
        Object[][] data = getData();
        Properties props = new Properties();
        String type;
        String newValue;
        Object fileData = null;

        for (int i = 0; i < data.length; i++) {
            type = (String)data[i][1];
            newValue = LocaleUtil.formatValueForSave(type, (String)data[i][2], getLocale());
            props.put((String)data[i][0], newValue);            
        }
        // The values are written between startEdit and commitEdit; if setDataItemValues throws,
        // commitEdit is skipped and the exception goes up to applyChanges.
        process.startEdit();
        process.setDataItemValues(props);
        process.commitEdit();
    }

    /**
     * Sets the execution values at design time.
     */
    private void setProcessDataDefinitions() throws ModelException {
    	// Builds a complete new DataItem array from the rows and hands it to the process. Items
    	// are therefore defined by the table, in table order, and items whose rows were deleted
    	// are left out.
    	Log.println(2, "TemplateElementViewer.setProcessDataDefinitions()");
        Object[][] data = getData();
        DataItem[] dataItems = new DataItem[data.length];
        String name;
        String type;
        String newValue;
        DataItem dataItem;
        Object fileData = null;

        for (int i = 0; i < data.length; i++) {
            name = (String) data[i][0];
            type = (String) data[i][1];

            newValue = LocaleUtil.formatValueForSave(type, (String)data[i][2], getLocale());
            
            // get the existing UDA
            dataItem = process.getDataItem(name);
            // An item is reused only when the name already exists and the type is unchanged; a new
            // name or a changed type gets a fresh item from the factory.
            if (dataItem != null && dataItem.getType().equals(type)) {
                if (!type.equals("XML")) {
                // Type has not changed so just update the value
                	dataItem.setValue(newValue);
                    dataItems[i] = dataItem;
                } else {
                     dataItem.setValue(newValue);
               	  	 dataItems[i] = dataItem;                	
                }
            }
            else {
                // Create a new DataItem using a factory
                dataItems[i] = WFObjectFactory.getDataItem(name, type, newValue);
            }
            
            // UDA Tracking
            int col = 3;            
    		// Tracking cells hold Booleans; their text is parsed back, so only "true" (in any
    		// case) enables tracking.
    		Object tracking = data[i][col];
    		if( tracking != null ){
    			boolean isTracking = new Boolean(tracking.toString()).booleanValue();
    			dataItems[i].markUdaTracking( isTracking );
    		}
        }

        // set the data items back on the script
        process.setDataItems(dataItems);
    }

    /**
     * Sets the definition for data items at design time
     */
    private void setPlanDataDefinitions() throws ModelException {
    	
        // All refs are removed first and then re-added from the rows, so the plan ends up with
        // exactly the table's items. Identifiers are filled in before the loop so that each row is
        // added with one.
        Object[][] data = getData();
        this.plan.removeAllDataItemRefs();
    	
        fillIdsToUdaTable( data );
        
        // Each row has its own try block: a failing row shows an error dialog and is skipped, and
        // the later rows are still added.
        for (int i = 0; i < data.length; i++) {
        	
            try {
            	
            	boolean dimension = false;
            	boolean measure = false;
            	boolean worklistUDA = false;
            	boolean udaTracking = false;
            	
            	// The attribute cell is compared with the localized DIMENSION and MEASURE texts;
            	// any other text leaves both flags false.
            	String tmpStr = (String)data[i][COL_IDX_DIM_MES];
            	if (tmpStr.equals(DIMENSION)) {
            		dimension = true;
            	} else if (tmpStr.equals(MEASURE)) {
            		measure = true;
            	}
            	
                String name = (String)data[i][COL_IDX_NAME];
                String id = (String)data[i][COL_IDX_ID];
            	String type = (String)data[i][COL_IDX_TYPE];
            	String value = null;
                // XML items keep a null text value here; their content is set afterwards from the
                // Document pair.
                if (!type.equals("XML")) {
                	value = LocaleUtil.formatValueForSave(type, (String)data[i][3], getLocale());    
                }

                DataItemRef dataItemRef = null;
                
                // The name is trimmed before it is stored, matching the trimmed comparisons used
                // by the uniqueness checks.
                if( name != null ) name = name.trim();
                int col = COL_IDX_WORKLIST;
        		Object workList = data[i][col];
        		// The work list flag is never read for XML items, and markAsWorkListUDA is skipped
        		// for them further down.
        		if( workList != null && !type.equals("XML") ){
        			worklistUDA = new Boolean(workList.toString()).booleanValue();
        		}
        		
        		col = COL_IDX_UDATRACKING;
        		Object tracking = data[i][col];
        		if( tracking != null ){
        			udaTracking = new Boolean(tracking.toString()).booleanValue();
        		}
        		
                // create a DataItemRef from the arguments contained in data[i]
        		if( id.trim().length() == 0 ){
                    dataItemRef = this.plan.addDataItemRef(name, type, value);        			
        		}
        		else {
                    dataItemRef = this.plan.addDataItemRefWithId(id, name, type, value);        			        			
        		}
        		
                dataItemRef.setDimension(dimension);
                dataItemRef.setMeasure(measure);

                /**
                 * XML items hold a Document pair in data[i][3]:
                 * the XML data and its XSD schema.
                 **/
                if (type.equals("XML") && data[i][3] instanceof Document[]) {
                	Document[] xmldatas = (Document[])data[i][3];
                	Document xmldata = xmldatas[XML_INDEX];
                	Document xsdSchema = xmldatas[SCHEMA_INDEX];
                	if( xmldata != null )
	                    // XML Data
                		dataItemRef.setValue( xmldata );
                	if( xsdSchema != null )
	                    // XML Schema
                		dataItemRef.setXSDSchema( xsdSchema );
                }
                
               	if( !type.equals("XML") )
                    dataItemRef.markAsWorkListUDA(worklistUDA);

                dataItemRef.markUdaTracking( udaTracking );
            	
        	}      
           catch (ModelException e) {
            	// The row's failure is wrapped in a ModelException with code 18239 before it is
            	// shown.
            	WindowUtil.errDlg( new ModelException(18239, e) );            	
            }
        }
    }

    /**
     * Fill IDs in UDA table with sanitized names. 
     * If empty IDs remain, fill them with uda1, uda2 ...
     * @param data
     */
    private void fillIdsToUdaTable(Object[][] data) {
    	// The order matters: sanitized names are tried first, so generated udaN identifiers go
    	// only to rows whose name could not give a valid, unused identifier.
    	fillIdsWithSanitizedName( data );
    	fillEmptyIds( data );
	}

	/**
	 * Replace only empty IDs with unique IDs.
	 * @param data
	 */
	private void fillEmptyIds(Object[][] data) {
		// nameIDSet holds every non-blank name and identifier, so generated ids avoid all of them
		// ignoring case. For example, if a row is named "uda1" and another has an empty id, that
		// row gets "uda2".
		seqNo = 1;
		Set nameIDSet = findExistingNameIDSet(data);
    	for (int i = 0; i < data.length; i++) {
    		String id = (String)data[i][COL_IDX_ID];
    		if (id != null && id.trim().length() != 0) {
    			continue;
    		}
    		data[i][COL_IDX_ID] = createUdaId(nameIDSet);
    	}
	}

	/**
	 * Fill only empty ID with sanitized name.
	 * @param data
	 */
	private void fillIdsWithSanitizedName( Object[][] data ) {
		
    	// A row with a blank id and a non-blank name gets its sanitized name as id when that text
    	// is 1 to 32 characters long and equals no other row's name or id, ignoring case. Rows are
    	// updated as the loop runs, so later rows are checked against ids assigned earlier.
    	for (int i = 0; i < data.length; i++) {
    		String id = (String)data[i][COL_IDX_ID];
    		if (id != null && id.trim().length() > 0) {
    			continue;
    		}
    		String name = (String)data[i][COL_IDX_NAME];
    		if (name == null || name.trim().length() == 0) {
    			continue;
    		}
    		String newId = StringSanitizer.removeSpecialCharacters(name);
    		if (isValidID(newId) == false) {
    			continue;
    		}
    		if (isIdUsed( data, newId, i) == false) {
    			data[i][COL_IDX_ID] = newId;
    		}
    	}
	}

	/**
	 * Accepts 1 to 32 characters, the same limit setValueAt applies to typed identifiers.
	 */
	private boolean isValidID(String newId) {
		if (newId == null || newId.length() <= 0) {
			return false;
		} else if (newId.length() > 32) {
			return false;
		}
		return true;
	}

	/**
	 * The row at index is skipped, so a row whose sanitized name equals its own name still gets
	 * that name as its id.
	 */
	private boolean isIdUsed(Object[][] data, String id, int index) {
		for (int i = 0; i < data.length; i++) {
			if(i == index) {
				continue;
			}
			if(id.equalsIgnoreCase((String)data[i][COL_IDX_NAME])) {
				return true;
			}
			if(id.equalsIgnoreCase((String)data[i][COL_IDX_ID])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Names and ids are added trimmed, and blank ones are left out.
	 */
	private Set findExistingNameIDSet(Object[][] data) {
		Set nameIDSet = new HashSet();
		for (int i = 0; i < data.length; i++) {
			String name = (String)data[i][COL_IDX_NAME];
			if (name != null && name.trim().length() > 0) {
				nameIDSet.add(name.trim());
			}
			String id = (String)data[i][COL_IDX_ID];
			if (id != null && id.trim().length() > 0) {
				nameIDSet.add(id.trim());
			}
		}
		return nameIDSet;
	}

	/**
	 * Tries udaN upward from the current seqNo until no entry matches ignoring case. The result is
	 * added to the set and seqNo is kept, so the next call continues from there; for example, with
	 * UDA1 and uda2 taken, the result is uda3.
	 */
	private String createUdaId(Set nameIDSet) {
		String id = "uda" + seqNo;
		while (isIdUsed(nameIDSet, id)) {
			seqNo++;
			id = "uda" + seqNo;
		}
		nameIDSet.add(id);
		return id;
	}
	
    /**
     * Scans the whole set because the match ignores case, which HashSet.contains does not.
     */
    private boolean isIdUsed(Set nameIDSet, String id) {
    	for (Iterator it = nameIDSet.iterator(); it.hasNext();) {
			String itemID = (String) it.next();
			if (id.equalsIgnoreCase(itemID)) {
				return true;
			}
		}
		return false;
	}
    
    /**
     * Update the property values displayed so that any changes made get
     * propogated to the model collections used for storage.
     */
    @Override
    public void applyChanges() {

    	// The applied write depends on the current mode of the process or plan, not on the mode
    	// recorded at construction.
    	Log.println(2,"TemplateElementViewer.applyChanges()");

    	// The Display Identifier preference is stored before the edit check, so it is saved even
    	// when nothing else is written.
    	GUIInfoHolder.setDisplayID( cbDisplayID.isSelected() );
    	
        // Values only are written for a running process, definitions for a process in structural
        // edit or for a plan. The Display ID preference is saved even outside edit mode, and so is
        // a running process's changed value.
        if (this.isInEditMode || this.valueChanged) {
            try {
                // A process that is not in structural edit gets only its values written; one in
                // structural edit gets its full definitions.
                if (this.process != null && !this.process.isInStructuralEditMode()) {
                    setProcessDataValues();
                }
                else if (this.process != null && this.process.isInStructuralEditMode()) {
                    setProcessDataDefinitions();
                }
                else if (this.plan != null && this.plan.isInEditMode()) {

                    setPlanDataDefinitions();
                }
            }
            catch (ModelException exc) {
            	Log.println(0,"TemplateElementViewer.applyChanges: " + exc);
                WindowUtil.errDlg(18239, exc);
            }
        }
    }

    /**
     * Construct the layout of the TemplateElementViewer.
     */
    private void buildUI() {
        // Lays out a heading grid at the top, the table in the centre and the Add and Delete
        // buttons at the bottom, with blank labels as side margins.
        this.setToolTipText(msgCat.getMsg("Displays user-defined attributes"));
        this.setHelpFileName("DefineUDAs.html");

        this.thisPanel = this;

        this.setBounds(0,0,600,350);
        this.setLayout(new BorderLayout(0, 15));
        
        JPanel panel1 = new JPanel();
        // The grid is filled row by row: three blank labels, then the checkbox, the centred
        // heading and one more blank.
        panel1.setLayout(new GridLayout(2, 3, 0, 0));
        
        panel1.add(new JLabel(" "));
        panel1.add(new JLabel(" "));
        panel1.add(new JLabel(" "));
        cbDisplayID = new JCheckBox( msgCat.getMsg("Display Identifier"));
        cbDisplayID.addItemListener(this);
        panel1.add(cbDisplayID);
        // An alignment of 0 is SwingConstants.CENTER.
        panel1.add(new JLabel(msgCat.getMsg("Data Items"), 0));
        panel1.add(new JLabel(" "));
        
        this.add("North", panel1);

        JPanel panel2 = new JPanel();
        panel2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        this.addButton = new JButton( msgCat.getMsg("button.add.text") );
        this.addButton.addActionListener(this);
        // The action commands are set, but actionPerformed dispatches on the event source.
        this.addButton.setActionCommand("Add");
        panel2.add(this.addButton);
        
        this.deleteButton = new JButton( msgCat.getMsg("Delete Selected") );
        this.deleteButton.addActionListener(this);
        this.deleteButton.setActionCommand("Delete Selected");
        panel2.add(this.deleteButton);

        this.add("South", panel2);

        // The model must exist before setTable builds the JTable on it. Its field initializers
        // read plan, so plan has to be set before buildUI runs.
        this.dataModel = new MyTableModel();
        setTable();
        this.dataItemTable.setPreferredScrollableViewportSize(new Dimension(300, 200));
        this.tableScrollPane = new JScrollPane(this.dataItemTable);
        this.tableScrollPane.setBackground(new Color(204,204,204));
        this.tableScrollPane.setSize(300, 200);
        
        this.add("West", new JLabel( " " ));
        this.add("East", new JLabel( " " ));
        
        this.add("Center", this.tableScrollPane);
        
        this.invalidate();
        this.doLayout();
        this.repaint();
    }

    /**
     * Construct the data for the TemplateDataViewer.
     */
    private void setPlanData() throws ModelException {
        // Builds one seven-column row per ref. XML values become a Document pair; other values are
        // formatted for display in the current locale. DIMENSION wins over MEASURE when a ref has
        // both flags set.
        this.data = new Object[this.dataItemRefs.length][this.names.length];
        DataItem dataItem;
        DataItemRef dataItemRef;

        for (int i = 0; i < this.dataItemRefs.length; i++) {
            dataItemRef = this.dataItemRefs[i];
            this.data[i][0] = dataItemRef.getName();
            this.data[i][COL_IDX_ID] = dataItemRef.getIdentifier();
            
            this.data[i][2] = dataItemRef.getType();
            
            if (dataItemRef.getType().equals("XML")) {            	
            	/**
            	 * XML values are kept as a Document array:
            	 * position [0] = XML Data
            	 * position [1] = XSD Schema
            	 **/
            	Document[] xmldatas = new Document[2];
            	xmldatas[XML_INDEX] = dataItemRef.getValueAsDocument();
            	xmldatas[SCHEMA_INDEX] = dataItemRef.getXSDSchemaAsDocument();
            	this.data[i][3] = xmldatas;
            }else{
            	
           	   this.data[i][3] = LocaleUtil.formatValueForVisualization(dataItemRef.getType(), dataItemRef.getValue(), getLocale());
           	
           }
            
            // The attribute cell always gets one of the three localized labels, which the
            // attribute combo box and setPlanDataDefinitions compare against.
            if( dataItemRef.getDimension() )
        		this.data[i][4] = DIMENSION;
        	else if( dataItemRef.getMeasure() )
        		this.data[i][4] = MEASURE;
        	else
        		this.data[i][4] = NONE;
            
            if( dataItemRef.isWorkListUDA() )
            	this.data[i][5] = new Boolean( true );
            else
            	this.data[i][5] = new Boolean( false );            	
            
            if( dataItemRef.isUdaTracking() )
                this.data[i][6] = new Boolean( true );
            else
            	this.data[i][6] = new Boolean( false );
        }
    }

    /**
     * Construct the data for the ProcessDataViewer.
     */
    private void setProcessData() {
        // Builds one four-column row per item, with the value formatted for display in the current
        // locale.
        this.data = new Object[this.dataItems.length][this.names.length];
        DataItem dataItem;

        for (int i = 0; i < this.dataItems.length; i++) {
            dataItem = this.dataItems[i];
            this.data[i][0] = dataItem.getName();
            this.data[i][1] = dataItem.getType();
            this.data[i][2] = LocaleUtil.formatValueForVisualization(dataItem.getType(), dataItem.getValue(), getLocale());
            
            try {
            	if ( dataItem.isUdaTracking() )
            		this.data[i][3] = new Boolean( true );
                else
                	this.data[i][3] = new Boolean( false );
            }
            catch (Exception e) {
            	// If the tracking flag cannot be read, the failure is logged and the tracking cell
            	// stays null.
            	Log.println(0,"TemplateElementViewer.setProcessData: " + e);
            }
        }
    }

    /**
     * Construct the table for the TemplateElementViewer.
     */
    private void setTable() {
    	
        // editingStopped is overridden only to call the superclass.
        this.dataItemTable = new JTable(this.dataModel) {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void editingStopped(ChangeEvent e) {
                super.editingStopped(e);
            }
        };
        
        // One checkbox component is shared by the work list editor and renderer and by the
        // trackable column editor.
        JCheckBox checkBox = new JCheckBox();

        JComboBox comboBox = null;

        // The types offered are this fixed list, and the type column uses it in both modes.
        comboBox = new JComboBox();
        comboBox.addItem("BIGDECIMAL");
        comboBox.addItem("BOOLEAN");
        comboBox.addItem("DATE");
        comboBox.addItem("FLOAT");
        comboBox.addItem("INTEGER");
        comboBox.addItem("LONG");
        comboBox.addItem("STRING");
        comboBox.addItem("XML");

        // Columns are found by their header text, and both layouts include DATA_TYPE.
        this.dataItemTable.getColumn(DATA_TYPE).setCellEditor(new UDACellEditor(comboBox, this.dataItemTable));

        if (this.plan != null) {
            // The value renderer and editor get the DATA_TYPE header so they can locate the type
            // column of the row.
            TableColumn columnValue = this.dataItemTable.getColumn(INITIAL_VALUE);
            columnValue.setCellRenderer(new UDAValueCellEditorRenderer(new JTextField(), DATA_TYPE, columnValue, this.dataItemTable));
            columnValue.setCellEditor(new UDAValueCellEditorRenderer(new JTextField(), DATA_TYPE, columnValue, this.dataItemTable));

            comboBox = new JComboBox();
            comboBox.addItem(NONE);
            comboBox.addItem(DIMENSION);
            comboBox.addItem(MEASURE);
            this.dataItemTable.getColumn(ATTRIBUTES).setCellEditor(new DefaultCellEditor(comboBox));

            TableColumn worklistColumn = this.dataItemTable.getColumn(WORKLIST_UDA);
            WorkListCellEditorRenderer worklistColumnEditor = new WorkListCellEditorRenderer(checkBox, DATA_TYPE);
            WorkListCellEditorRenderer worklistColumnRenderer = new WorkListCellEditorRenderer(checkBox, DATA_TYPE);
            worklistColumn.setCellEditor(worklistColumnEditor);
            worklistColumn.setCellRenderer(worklistColumnRenderer);            
            
            this.dataItemTable.getColumn(TRACKABLE_UDA).setCellEditor(new DefaultCellEditor(checkBox));
        }
        else {
            // The process value column has only a custom renderer and no custom editor, so JTable
            // chooses an editor from the column class.
            TableColumn columnValue = this.dataItemTable.getColumn(CURRENT_VALUE);
            columnValue.setCellRenderer( new HtmlTableCellRenderer() );
            this.dataItemTable.getColumn(TRACKABLE_UDA).setCellEditor(new DefaultCellEditor(checkBox));
        }
    }

    /**
     * Add a row to the table.
     */
    private void addRow() {
        // force an update of the data array so that changes can be displayed
        // in case we switch views
        getData();

        // reconstruct the "Model" from the update "stored" data
        Object[][] colData = new Object[this.data.length+1][this.names.length];
        // The existing rows are copied into an array one row longer, leaving the last row for the
        // new item.
        for (int i = 0; i < this.data.length; i++) {
            for (int j = 0; j < this.names.length; j++)
                colData[i][j] = this.data[i][j];
        }

        // The default name must differ from every existing name and identifier, as getNewName
        // checks.
        colData[colData.length-1][0] = getNewName(colData);
        if (this.plan != null) colData[colData.length-1][COL_IDX_ID] = "";
        // typeCol and valueCol make this work for both layouts, at columns 2 and 3 for a plan and
        // 1 and 2 for a process. A new row is a STRING item with an empty value.
        colData[colData.length-1][this.dataModel.typeCol] = "STRING";
        colData[colData.length-1][this.dataModel.valueCol] = "";
        // In the process layout column 3 is tracking.
        if (this.plan == null) colData[colData.length-1][3] = new Boolean( false ); // tracking

        // Plan rows start with no attribute, no work list flag and no tracking, matching the cell
        // kinds setPlanData produces.
        if (this.plan != null) {
            colData[colData.length-1][4] = NONE; // here attribute.
            colData[colData.length-1][5] = new Boolean( false ); // work list uda
            colData[colData.length-1][6] = new Boolean( false ); // tracking
        }

        this.data = new Object[this.data.length+1][this.names.length];
        this.data = colData;
        // Only the new row is announced to the table, since the existing rows were copied
        // unchanged.
        this.rowChanged = true;
        this.dataModel.fireTableRowsInserted(this.data.length-1, this.data.length-1);

        // Scrolls the view to the bottom so the new row can be seen; for example, 10 rows at a row
        // height of 16 give a y position of 160.
        this.tableScrollPane.getViewport().setViewPosition(new Point(0,this.data.length*this.dataItemTable.getRowHeight()));
    }

	/**
	 * Appends count to the catalog's default name and increments count on each try until the name
	 * matches no row's name or id exactly. With count at 4 and that name already taken, the result
	 * ends in 5.
	 */
	private String getNewName(Object[][] colData) {
		String newName = null;
		do {
			newName = msgCat.getMsg("UDA_Default_Name")	+ this.count++;
		} while (isExistSameName(colData, newName) || isExistSameID(colData, newName));
		return newName;
	}

	private boolean isExistSameID(Object[][] data, String newName) {
		return isExistSameValue(data, newName, COL_IDX_ID);
	}

	private boolean isExistSameName(Object[][] data, String newName) {
		return isExistSameValue(data, newName, COL_IDX_NAME);
	}

	/**
	 * The comparison is exact and case-sensitive; a null or empty value never counts as existing.
	 */
	private boolean isExistSameValue(Object[][] data, String newValue, int index) {
		if (newValue == null || newValue.length() == 0) {
			return false;
		}
		for (int i = 0; i < this.data.length; i++) {
			if (newValue.equals(data[i][index])) {
				return true;
			}
		}
		return false;
	}    

    /**
     * Remove rows from the table.
     */
    private void deleteRows(int[] rows) {
        // stop any editing that happening on the table...
        // its association with the model within
        // the viewport needs to be unwired before
        // moving to the new model
        if (this.dataItemTable.isEditing())
            this.dataItemTable.removeEditor();

        // reconstruct the "Model" from the update "stored" data
        Object[][] colData = new Object[this.data.length-rows.length][this.names.length];

        // The one that is removed should not exist in the new colData
        for (int i = 0, row = 0, deletionRow = 0; i < this.data.length; i++) {
            // Relies on rows being ascending, as JTable.getSelectedRows returns them. For 5 rows
            // and rows {1, 3}, rows 0, 2 and 4 become new rows 0, 1 and 2. The deletion index
            // stops at the last entry, and an empty selection never reaches this method.
            if (i == rows[deletionRow]) {
                this.dataModel.fireTableRowsDeleted(i,i);
                if (deletionRow < rows.length-1)
                    deletionRow++;
            }
            else {
            for (int j = 0; j < this.names.length; j++)
                colData[row][j] = this.data[i][j];

            row++;
            }
        }
        // The new array replaces the old one; the delete events have already been fired for each
        // removed index.
        this.data = colData;
        this.rowChanged = true;
    }

    /**
     * Puts the first cell into edit mode and returns the table data.
     */
    public Object[][] getData() {
        // Calling this has a side effect: when there are rows, the first cell is put into edit
        // mode. The live array is returned, not a copy.
        if (this.data.length > 0)
            this.dataItemTable.editCellAt(0,0);

        return this.data;
    }

    /**
     * Standard event listener for handling adding and removing rows.
     */
    public void actionPerformed(ActionEvent e) {
        // Add appends a row at once; Delete first checks references in plan mode.
        if (e.getSource() == this.addButton) {
            addRow();
        }
        else if (e.getSource() == this.deleteButton) {
            int[] rows;

            // In test mode the indices come from setDataForTest instead of the table selection.
            if( this.isTest ){
            	rows = this.indicesForTest;
            }
            else {
            	rows = this.dataItemTable.getSelectedRows();
            }
            
            // Only plan items are checked. For each row the keeper's UDA id is set, then the
            // referring locations are collected under a "[ name ]" header, so a size above 1 means
            // at least one reference. A blank entry separates the groups.
            if( this.process == null ){

	            Vector details = new Vector();
	            for (int i = 0; i < rows.length; i++) {
	            	int row = rows[i];
	                String udaName = (String)this.data[row][0];
	                UDAConsistencyKeeperForJavaScript.setUDAID(getUDAID(udaName));
	        		Set referringLocations = new LinkedHashSet();
	
	                referringLocations.add( "[ " + udaName + " ]" );
	                this.keeper.getReferringProperties(udaName, referringLocations);
	                if( referringLocations.size() > 1 ){
	                	referringLocations.add("");
	                	details.addAll(referringLocations);
	                }
	            }
	
	            // Test mode strips the headers and blank separators, leaving only the referring
	            // locations.
	            if( this.isTest ){
					// test
					for (int i = 0; i < rows.length; i++) {
						int row = rows[i];
						String udaName = (String) this.data[row][0];
						details.remove("[ " + udaName + " ]");
					}
					Vector wks = new Vector();
					wks.add("");
					details.removeAll(wks);
					this.locationsForTest = (String[]) details
							.toArray(new String[details.size()]);
	            }
	            else {
	            	// Any reference blocks the whole deletion: a dialog lists the details and no
	            	// row is removed.
	            	if( details.size() > 0 ){
	            		WindowUtil.showDlgWithDetails(msgCat.getMsg("dialog.udaconsistency.cannotdelete.msg1"), msgCat.getMsg("dialog.udaconsistency.cannotdelete.msg2"), details);
	            		return;
	            	}
	            }
            }
            
            // The selection is cleared before the empty check, so an empty selection ends here
            // with nothing removed.
            this.dataItemTable.clearSelection();
            if( rows.length == 0 ) return;        	
            
            deleteRows(rows);
        }
    }

    /**
     * Returns column 1, the identifier in the plan layout, of the first row whose name equals
     * udaName exactly, or an empty string when no row has that name.
     */
    private String getUDAID(String udaName) {

    	for( int i = 0; i < this.data.length; ++i ){
    		if( ((String)this.data[i][0]).equals(udaName) )
    			return (String)this.data[i][1];
    	}
    	
		return "";
	}

	/**
     * Standard event listener for handling mouse events.
     */
    public void mousePressed(MouseEvent e) {
        // A double-click fires an update for the selected cell so that it is rendered again; the
        // same code runs in mouseClicked.
        if (e.getClickCount() >= 2) {
            int row = this.dataItemTable.getSelectedRow();
            int col = this.dataItemTable.getSelectedColumn();
            if (row >= 0 && col >= 0) this.dataModel.fireTableCellUpdated(row,col);
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    /**
     * A double-click produces both a press and a click event, so the update fires twice.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() >= 2) {
            int row = this.dataItemTable.getSelectedRow();
            int col = this.dataItemTable.getSelectedColumn();
            if (row >= 0 && col >= 0) this.dataModel.fireTableCellUpdated(row,col);
        }

    }

    /**
     * Reads and writes the outer data array directly. Row and column counts come from data and
     * names, so replacing data takes effect on the next query.
     */
    private class MyTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        // The process table has no ID column, so its type and value sit one column left.
        private final int typeCol = TemplateElementViewer.this.plan != null ? COL_IDX_TYPE : COL_IDX_TYPE - 1;
        /**
         * The value column comes right after the type: column 3 for a plan and 2 for a process.
         */
        private final int valueCol = typeCol + 1;

        public int getColumnCount() {
            return TemplateElementViewer.this.names.length;
        }

        public int getRowCount() {
            return TemplateElementViewer.this.data.length;
        }

        public Object getValueAt(int row, int col) {
            return TemplateElementViewer.this.data[row][col];

        }

        @Override
        public String getColumnName(int col) {
            return TemplateElementViewer.this.names[col].toString();
        }

        /**
         * The class of row 0's cell sets the column class, so a Boolean there gives the column a
         * checkbox renderer and editor. A null cell falls back to String.
         */
        @Override
        public Class getColumnClass(int c) {
            if (getValueAt(0,c) != null)
                return getValueAt(0,c).getClass();
            else
                return (new String().getClass());
        }

        /**
         * The value column stays editable even when not in edit mode.
         */
        @Override
        public boolean isCellEditable(int row, int col) {

            // The value column stays editable even outside edit mode. The plan table is disabled
            // then, but the process table is not.
            if (TemplateElementViewer.this.isInEditMode || col == valueCol)
                return true;
            else
                return false;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
        	Log.println(2,"TemplateElementViewer.setValueAt()");

        	boolean isUniqueNameID = true; 
        	boolean isValidName = true;
        	boolean isValidValue = true;
        	
        	// A blank name and a null name are rejected with different codes, 23301 and 21039.
        	if( col == COL_IDX_NAME ){
				String newName = (String) value;
				if (newName == null || newName.trim().length() == 0) {
					ModelException modelException = null;
					if (newName != null && newName.trim().length() == 0) {
						modelException = new ModelException(23301L, "");
					} else {
						modelException = new ModelException(21039L, newName);
					}
					Log.println(0, "TemplateElementViewer.setValueAt: "	+ modelException);
					WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), modelException);
					return;
				}

				// The trimmed name must not equal any other row's name or identifier, ignoring
				// case.
				isUniqueNameID = isUniqueNameID(newName.trim(), row);

				// A name longer than 64 characters triggers a warning and is cut to its first 64
				// characters; uniqueness is checked again and the shortened name is what gets
				// stored.
				if (newName.trim().length() > 64) {
					ModelException modelException = new ModelException(18040);
					modelException.setParam(0, "ibpm18043.param.4");
					modelException.setParam(1, newName);
					modelException.setParam(2, Integer.toString(64));
					Log.println(0, "TemplateElementViewer.setValueAt: "	+ modelException);
					WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), modelException);
					newName = newName.trim().substring(0, 64);
					value = newName;
					isUniqueNameID = isUniqueNameID(newName, row);
				}

				// A changed name is blocked while the keeper reports locations that use the old
				// name. Without a keeper, the rename is not checked.
				String name = (String) getValueAt(row, col);
				if (name != null && !name.equals(value) && TemplateElementViewer.this.keeper != null) {
					UDAConsistencyKeeperForJavaScript.setUDAID(getUDAID(name));
	        		Set referringLocations = new LinkedHashSet();
	
					TemplateElementViewer.this.keeper.getReferringProperties(name, referringLocations);
					if( referringLocations.size() > 0 ){
						WindowUtil.showDlgWithDetails(msgCat.getMsg("dialog.udaconsistency.cannotchange.msg1"), msgCat.getMsg("dialog.udaconsistency.cannotchange.msg2"), new Vector(referringLocations));
						return;
					}
				}
			} else if (col == COL_IDX_ID && TemplateElementViewer.this.plan != null) {
				if (value == null) {
					return;
				}
				String id = (String) value;
				id = id.trim();
				value = id;
				String newId = id.trim();
				// An empty identifier is stored right away and skips all checks; fillIdsToUdaTable
				// fills it in when changes are applied.
				if (newId.length() == 0) {
					// allow empty id
					data[row][COL_IDX_ID] = "";
					return;
				} 

				// The identifier must equal its sanitized form, ignoring case; otherwise error
				// 19515 is shown at the end and nothing is stored.
				if (newId.equalsIgnoreCase(StringSanitizer.removeSpecialCharacters(newId)) == false) {
					isValidName = false;
				}
				// Over 32 characters, the identifier is cut to 32 after a warning, the same limit
				// isValidID uses.
				if (newId.length() > 32) {
					ModelException modelException = new ModelException(18040);
					modelException.setParam(0, "ibpm18043.param.36");
					modelException.setParam(1, newId);
					modelException.setParam(2, Integer.toString(32));	// Max Limit
					Log.println(0, "TemplateElementViewer.setValueAt: " + modelException);
					WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), modelException);
					newId = newId.trim().substring(0, 32);
					value = newId;
				}
				isUniqueNameID = isUniqueNameID(newId, row);

				// Column col-1 is the name. The keeper is asked about the name, with the old
				// identifier set as the current UDA id.
				String name = (String) getValueAt(row, (col-1));
				String idValue = (String) getValueAt(row, col);
				if (idValue != null && idValue.equals(value) == false) {
					UDAConsistencyKeeperForJavaScript.setUDAID(idValue);
	        		Set referringLocations = new LinkedHashSet();

					TemplateElementViewer.this.keeper.getReferringProperties(name, referringLocations);
					if( referringLocations.size() > 0 ){
						WindowUtil.showDlgWithDetails(msgCat.getMsg("dialog.udaconsistency.cannotchange.msg1"), msgCat.getMsg("dialog.udaconsistency.cannotchange.msg2"), new Vector(referringLocations));
						return;
					}
				}
        	} else if( col == typeCol ){
        		
        		// When the type really changes, the value cell is reset to the new type's default.
        		// In plan mode the attribute is always reset to NONE, after an error if the new
        		// type conflicts with MEASURE (STRING or BOOLEAN) or with DIMENSION (BOOLEAN).
        		TemplateElementViewer.this.typeChanged = true;
        		
				if( !value.equals(TemplateElementViewer.this.data[row][col]) )
					setDefaultValue(row, value);
				
				if( TemplateElementViewer.this.plan != null ){
					if( (value.equals("STRING") || value.equals("BOOLEAN")) && ((String)TemplateElementViewer.this.data[row][COL_IDX_DIM_MES]).equals(MEASURE)  ){
						ModelException modelException = new ModelException(21009);
						modelException.setParam(0, (String)TemplateElementViewer.this.data[row][COL_IDX_NAME]);
						WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), modelException);
					}
					else if( value.equals("BOOLEAN") && ((String)TemplateElementViewer.this.data[row][COL_IDX_DIM_MES]).equals(DIMENSION) ){
						ModelException modelException = new ModelException(21010);
						modelException.setParam(0, (String)TemplateElementViewer.this.data[row][COL_IDX_NAME]);
						WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), modelException);
					}					
					TemplateElementViewer.this.data[row][4] = NONE;
					this.fireTableRowsUpdated( row, row );
				}
			} else if( col == valueCol ){
				// Edits to XML values return without storing, since the XML cell holds the
				// Document pair. Other values are checked with LocaleUtil against the row's
				// current type and locale.
				if( TemplateElementViewer.this.data[row][typeCol].equals("XML") )
					return;
					if (LocaleUtil.isValidValue(
									(String) TemplateElementViewer.this.data[row][typeCol],
									(String) value, TemplateElementViewer.this.getLocale())) {
						TemplateElementViewer.this.valueChanged = true;
					} else {
						isValidValue = false;
					}
			} else if( col == COL_IDX_DIM_MES ){
				// confirmed means the attribute is forced to NONE: when NONE is chosen, or after
				// an error for MEASURE on STRING or BOOLEAN, or DIMENSION on BOOLEAN. Otherwise
				// the choice is kept; for example, MEASURE on an INTEGER item is stored as chosen.
				boolean confirmed = false;
				if( value.equals(NONE) )
					confirmed = true;
				else if( value.equals(MEASURE) ){
					if( ((String)TemplateElementViewer.this.data[row][COL_IDX_TYPE]).equals("STRING") || ((String)TemplateElementViewer.this.data[row][COL_IDX_TYPE]).equals("BOOLEAN") ){
						confirmed = true;
						ModelException modelException = new ModelException(21009);
						modelException.setParam(0, (String)TemplateElementViewer.this.data[row][COL_IDX_NAME]);
						WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), modelException);
					}
				}
				else if( value.equals(DIMENSION) && ((String)TemplateElementViewer.this.data[row][COL_IDX_TYPE]).equals("BOOLEAN") ){
					confirmed = true;
					ModelException modelException = new ModelException(21010);
					modelException.setParam(0, (String)TemplateElementViewer.this.data[row][COL_IDX_NAME]);
					WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), modelException);
				}
				
				if( confirmed == true ){
					TemplateElementViewer.this.data[row][col] = NONE;					
					value = NONE;
					this.fireTableRowsUpdated( row, row );
				}
			} 
        	
			// The failures are reported in this order: invalid identifier, duplicate, invalid
			// value. Only the first is shown, and the cell is left unchanged.
			if (isValidName == false) {
				Log.println(0, "TemplateElementViewer.setValueAt: " + value);
				ModelException modelException = new ModelException(19515);
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), modelException);
				return;
			}
			if (isUniqueNameID == false) {
				Log.println(0, "TemplateElementViewer.setValueAt: " + value);
				ModelException modelException = new ModelException(18098);
				modelException.setParam(0, (String) value);	// Duplicate Identifier: 
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), modelException);
				return;
			}
			if(isValidValue == false) {
				Log.println(0, "TemplateElementViewer.setValueAt: " + value);
				ModelException modelException = new ModelException(18097);
				modelException.setParam(0, (String) value);	
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), modelException);
				return;
			}
        	else
        		TemplateElementViewer.this.data[row][col] = value;
        }

		/**
		 * Compares newName with the trimmed name and identifier columns of every other row,
		 * ignoring case.
		 */
		private boolean isUniqueNameID(String newName, int row) {
			for (int i = 0; i < TemplateElementViewer.this.data.length; i++) {
				if( i != row ) {
					String name = (String)TemplateElementViewer.this.data[i][COL_IDX_NAME];
					if(name != null && name.trim().equalsIgnoreCase(newName) ) {
						return false;
					}
					String id = (String)TemplateElementViewer.this.data[i][COL_IDX_ID];
					if(id != null && id.trim().equalsIgnoreCase(newName) ) {
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * Puts LocaleUtil's default for the new type into the value cell. If there is no default,
		 * error 18080 is shown and the cell is left as it was, but valueChanged is still set and
		 * the row repainted.
		 */
		protected void setDefaultValue(int row, Object value) {
			String type = (String)value;
			Object obj = LocaleUtil.getDefaultValue(type);
			if( obj == null ){
				Log.println(0, "TemplateElementViewer.setDefaultValue: ");
            	ModelException modelException = new ModelException(18080); 
            	modelException.setParam(0, type);	// Data Type : 
            	WindowUtil.errDlg(modelException);
			} else	if( type.equals("XML") && TemplateElementViewer.this.plan != null ){
				// A plan XML item gets a new Document pair whose data is the parsed default and
				// whose schema is null; if parsing fails, both stay null.
				Document[] xmldatas = new Document[2];
				try {
					xmldatas[0] = DOMUtils.convertStringToDocument((String) obj, true, true);
				} catch (Exception e) {
				}
				TemplateElementViewer.this.data[row][valueCol] = xmldatas;
			} else {
				// Other types, and XML in process mode, get the default formatted as display text
				// for the current locale.
				TemplateElementViewer.this.data[row][valueCol] = LocaleUtil.formatValueForVisualization(type, obj, TemplateElementViewer.this.getLocale());
			}
			TemplateElementViewer.this.valueChanged = true;
			fireTableRowsUpdated(row, row);
		}
    }

    /**
     * Return the tab title when asked
     */
    @Override
    public String getTabTitle() {
        return msgCat.getMsg("User-defined Attributes");
    }

    public JButton getDeleteButton(){
    	return this.deleteButton;
    }
    
    public String[] getLocationsForTest(){
    	return this.locationsForTest;
    }
    
    /**
     * Switches deletion into test mode for good: data is replaced by thisData, and rows are used
     * instead of the selection.
     */
    public void setDataForTest( int[] rows, Object[][] thisData ){
    	this.isTest = true;
    	this.indicesForTest = rows;
    	this.data = thisData;
    }
    
    @Override
    public Locale getLocale(){
    	// The session locale is used when there is one, then the component's locale, then the JVM
    	// default.
    	Locale locale = null;
    	if (wfs != null)
			locale = wfs.getLocale();
		else
			locale = super.getLocale();
    	if( locale == null )
    		locale = Locale.getDefault();
    	return locale;
    }

    /**
     * Shows value.toString() as plain text in a text field without a border; selection and focus
     * state are ignored.
     */
    private class HtmlTableCellRenderer extends javax.swing.JTextField implements TableCellRenderer {

        private static final long serialVersionUID = 1L;

        public HtmlTableCellRenderer() {
        }

        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            this.setText( value.toString() );
            this.setBorder( null );
            return this;
        }
    }

	/**
	 * The identifier column is shown or hidden as soon as the box changes, while the preference is
	 * saved only by applyChanges. addColumn appends it at the end, and moveColumn moves it to view
	 * index 1, right after the name.
	 */
	public void itemStateChanged(ItemEvent e) {
		if( e.getSource() != cbDisplayID ) return;
		
		// reflect user choice without going a OK/APPLY together
		if( cbDisplayID.isSelected() ) {
			// add
			dataItemTable.addColumn(idColumn);
			DefaultTableColumnModel dataItemTableModel = (DefaultTableColumnModel)dataItemTable.getColumnModel();
			dataItemTableModel.moveColumn( dataItemTableModel.getColumnCount()-1, COL_IDX_ID);
		} else {
			// remove
			dataItemTable.removeColumn(idColumn);
		}
	}
}
