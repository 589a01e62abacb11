package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.planview.WidePopupMenuListener;
import com.belnonex.iflow.gui.util.JComboBoxCellEditor;
import com.belnonex.iflow.gui.util.SettingDataItemInfo;
import com.belnonex.iflow.gui.util.UDAUtil;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAManipulator;
import com.belnonex.iflow.gui.xmluda.UDACellEditor;
import com.belnonex.iflow.gui.xmluda.UDAXPathCellEditor;
import com.belnonex.iflow.gui.xmluda.XPathCellRenderer;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.TriggerMappingElement;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Trigger properties tab for mapping event data to UDA variables
 */
public class DataMappingTrigTab extends BaseTriggerPropTab implements
		EventTypeChangeListener, ActionListener, UDAManipulator {

	// width of the Event Element column
	private static final int EVENT_ELEMENT_COL_WIDTH = 70;
	// width of the Before/After column
	private static final int BEFORE_AFTER_COL_WIDTH = 40;
	// width of the UDA column
	private static final int UDA_COL_WIDTH = 70;
	// width of the XPath of variable column
	private static final int UDA_XPATH_COL_WIDTH = 70;
 
	// index of the Event Element Column
	private static final int EVENT_ELEMENT_COL_IDX = 0;
	// index of UDA column
	private static final int UDA_COL_IDX = 1;
	// index of the XPath of variable column
	private static final int UDA_XPATH_COL_IDX = 2;
	// index of the Before/After column
	private static final int BEFORE_AFTER_COL_IDX = 3;
	// maximum number of columns that can be displayed
	private static final int COLUMN_MAX_NUM = 4;
	// maximum length of a UDA name entered in the table
	private static final int UDA_NAME_MAX_LENGTH = 64;

	// message catalog
	private MessageCatalog msgCat;
	// the trigger currently being viewed
	private TriggerDef viewingTrg;
	// flag specifying if the trigger can be edited
	private boolean canEdit = false;
	// trigger tab panel
	private TriggerTabPanel parentTab;
	// table for storing event element to UDA mappings
	private JTable varMapTbl = new JTable();
	// combo box for typing/selecting UDAs
	private JComboBox udaComboEdtr;
	// combo box for selecting event elements
	private JComboBox evtElmtCombo;
	// Before and After combo.
	private JComboBox beforeAfterCombo = new JComboBox();
	// button for adding a new row to the mapping table
	private JButton addBtn = new JButton();
	// button for removing a row from the mapping table
	private JButton deleteBtn = new JButton();
	// the before after column
	private TableColumn beforeAfterCol;
	// table model for the event element to UDA mappings table
	private MapTableModel mapTblMdl;
	/**
	 * Chooses the editor style: when true both combos are JComboBoxCellEditor instances, and
	 * setupTableEditors casts them to that type only in that case.
	 */
	private boolean useCellEditor = true;
	/**
	 * Create a new DataMappingTrigTab object.
	 */
	DataMappingTrigTab(TriggerTabPanel parentTab, boolean useCellEditor) {
		super();
		this.parentTab = parentTab;
		this.useCellEditor = useCellEditor;
		this.msgCat = parentTab.getMsgCat();
		if(useCellEditor)
		{
			// These must be JComboBoxCellEditor instances, because setupTableEditors casts both
			// combos to that type whenever useCellEditor is true.
			udaComboEdtr  = createUdaComboBoxCellEditor();
			evtElmtCombo = new JComboBoxCellEditor();
		}else{
			udaComboEdtr  = createUdaComboBox();
			evtElmtCombo = new JComboBox();
		}
		buildUI();
		mapTblMdl = new MapTableModel(msgCat);

		// Each TableColumn is given its model index, so the columns read from the matching slot of
		// each row array.
		DefaultTableColumnModel colMdl = new DefaultTableColumnModel();
		colMdl.addColumn(new TableColumn(EVENT_ELEMENT_COL_IDX,
				EVENT_ELEMENT_COL_WIDTH));
		colMdl.addColumn(new TableColumn(UDA_COL_IDX, UDA_COL_WIDTH));
		colMdl.addColumn(new TableColumn(UDA_XPATH_COL_IDX,
				UDA_XPATH_COL_WIDTH));
		// the before/after column is only added when the event type needs it
		beforeAfterCol = new TableColumn(BEFORE_AFTER_COL_IDX,
				BEFORE_AFTER_COL_WIDTH);
		// The model's getColumnCount also reads requiresBeforeAfter, so the model and this column
		// model both show either 3 or 4 columns.
		varMapTbl.setColumnModel(colMdl);
		varMapTbl.setModel(mapTblMdl);
		
		// Narrows the variable list to the types that suit the chosen event element. This relies
		// on the UDA combo holding a UdaComboBoxModel, which setupTableEditors and
		// reflectSettingDataItemInfo install.
		evtElmtCombo.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				String name = (String)evtElmtCombo.getSelectedItem();
				if (name != null) {
					final String[] type = parentTab.getEventBrowser().getDataItemRefTypeForElement(name);
					((UdaComboBoxModel)udaComboEdtr.getModel()).filterByDataTypes(type);
				}
			}
		});
	}

	/**
	 * Build the UI for this tab
	 */
	private void buildUI() {
		setToolTipText(msgCat.getMsg("Map Event Data to UDA Variables"));

		JScrollPane pane = new JScrollPane(varMapTbl);
		Dimension paneSize = new Dimension(550, 200);
		pane.setMinimumSize(paneSize);
		pane.setPreferredSize(paneSize);

		add(pane);

		JPanel btnPnl = new JPanel();
		btnPnl.setLayout(new BoxLayout(btnPnl, BoxLayout.Y_AXIS));
		addBtn.setText(msgCat.getMsg("button.add.text"));
		addBtn.setActionCommand("Add");
		addBtn.setName("addBtn");
		addBtn.addActionListener(this);
		deleteBtn.setText(msgCat.getMsg("button.remove.text"));
		deleteBtn.setActionCommand("Remove");
		deleteBtn.setName("deleteBtn");
		deleteBtn.setEnabled(false);
		deleteBtn.addActionListener(this);
		// Gives the Add button the Remove button's preferred size so the two buttons match.
		Dimension btnSize = deleteBtn.getPreferredSize();
		addBtn.setPreferredSize(btnSize);
		addBtn.setMinimumSize(btnSize);

		// Stays disabled until setEditable(true) is called.
		addBtn.setEnabled(false);

		btnPnl.add(addBtn);
		btnPnl.add(Box.createRigidArea(new Dimension(0, 10)));
		btnPnl.add(deleteBtn);
		btnPnl.add(Box.createVerticalGlue());

		add(btnPnl);
		// "After" is added first, so it is the item selected by default. Rows store the localized
		// text, and applyChanges compares it against the localized "Before".
		beforeAfterCombo.addItem(msgCat.getMsg("After"));
		beforeAfterCombo.addItem(msgCat.getMsg("Before"));
	}

	/**
	 * Set the trigger being viewed by this tab
	 * 
	 * @param trg
	 *            the trigger to view
	 */
	public void setTrigger(TriggerDef trg) {
		// A null trigger is ignored and leaves the current rows in place.
		if (trg != null) {
			clear();
			this.viewingTrg = trg;
			// Columns and editors are set up for the current event browser before the rows are
			// loaded.
			setupTableEditors();

			mapTblMdl.setTrigger(trg);
			if (canEdit && mapTblMdl.getRowCount() > 0) {
				deleteBtn.setEnabled(canEdit);
			} else {
				deleteBtn.setEnabled(false);
			}

		}
	}

	/**
	 * Clears this tab
	 */
	public void clear() {
		mapTblMdl.clear();
	}

	/**
	 * Closes the tab
	 * 
	 */
	public void close() {
		if(mapTblMdl != null) mapTblMdl.clear();
	}
	/**
	 * Sets the flag specifying if the trigger can be edited
	 * 
	 * @param canEdit
	 *            set to true to allow the trig to be edited
	 */
	public void setEditable(boolean canEdit) {
		this.canEdit = canEdit;
		addBtn.setEnabled(canEdit);
		// Remove is enabled only when the tab is editable and at least one row exists.
		if (canEdit && mapTblMdl.getRowCount() > 0) {
			deleteBtn.setEnabled(canEdit);
		} else {
			deleteBtn.setEnabled(false);
		}

		setupTableEditors();
		evtElmtCombo.setEditable(canEdit);
		if(useCellEditor){
			udaComboEdtr.setEditable(canEdit);
		}else{
			// Without cell editors the variable combo is never editable, so names can only be
			// picked from the list.
			udaComboEdtr.setEditable(false);
		}
	}

	/**
	 * Applies changes to the trigger being viewed
	 * 
	 */
	public void applyChanges() {

		if (viewingTrg != null && parentTab.getPlan().isInEditMode()) {
			
			mapTblMdl.applyChanges(viewingTrg);
		}
	}
	
	/**
	 * Registers every named variable in the table with the shared setting info as a STRING item.
	 * Runs only in edit mode.
	 */
	void setSettingDataItemInfo(){
		if (viewingTrg != null && parentTab.getPlan().isInEditMode()) {
			mapTblMdl.setSettingDataItemInfo();
		}
	}
	
	/**
	 * Rebuilds the variable list from the shared setting info. Does nothing if there is no such
	 * info or the plan is not in edit mode.
	 */
	void reflectSettingDataItemInfo(){
		DataItemRef[] dRefs;
		if(WindowUtil.getSettingDataItemInfo()!=null){
			if (parentTab.getPlan().isInEditMode()) {
				dRefs = WindowUtil.getSettingDataItemInfo().getDataItemRefs();
				UdaComboBoxModel combo = new UdaComboBoxModel(dRefs);
				this.udaComboEdtr.setModel(combo);
			}
		}
	}

	/**
	 * Checks the values in this tab for any errors
	 * 
	 */
	public boolean validateChanges() {

		// Commits any edit still in progress so the value just typed is validated too.
		ensureTableEditsComplete();
		return mapTblMdl.validateChanges();
	}

	/**
	 * Clears the mappings unless only the operations changed, then rebuilds
	 * the table editors.
	 */
	public void eventTypeChanged(EventTypeChangeEvent evt) {

		// A change to the operations alone keeps the existing mappings. Any other change empties
		// the table.
		if (!evt.getChangedPropertyName().equals("operations")) {
			clear();
		}
		setupTableEditors();
	}

	/**
	 * Detects actions made to this tabs' buttons
	 * 
	 * @param evt
	 *            the button action event
	 */
	public void actionPerformed(ActionEvent evt) {

		if (evt.getActionCommand().equals("Add")) {
			// Cancels an open editor first so it cannot write its value after the rows change.
			ensureTableEditsCanceled();
			// start new row without any text (if click again before finished add
			// button)
			mapTblMdl.addRow(new String[] { "", "", "" });
			deleteBtn.setEnabled(true);
			if (udaComboEdtr.getModel() instanceof UdaComboBoxModel) {
				((UdaComboBoxModel)udaComboEdtr.getModel()).displayAll();
			}
		}
		else if (evt.getActionCommand().equals("Remove")) {
			if (varMapTbl.getSelectedRowCount() > 0) {
				ensureTableEditsCanceled();
				mapTblMdl.removeRows(varMapTbl.getSelectedRows());
				// if there are no more rows...then disable controls
				if (mapTblMdl.getRowCount() == 0) {
					deleteBtn.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Sets up the column editors depending on the current event type
	 */
	private void setupTableEditors() {

		EventBrowser eb = parentTab.getEventBrowser();
		
		// With no event browser only the element list is emptied. The columns and editors stay as
		// they are.
		if (eb == null) {
			evtElmtCombo.removeAllItems();
			return;
		}

		TableColumnModel colModel = varMapTbl.getColumnModel();

		if (eb.requiresBeforeAfter()) {
			// if there is not 4 column in the column model...add before/after
			// column
			if (colModel.getColumnCount() < COLUMN_MAX_NUM) {
				colModel.addColumn(beforeAfterCol);
				mapTblMdl.fireTableStructureChanged();
			}
		} else {
			// if there are 4 colums in the column model...remove before/after
			// column
			if (colModel.getColumnCount() == COLUMN_MAX_NUM) {
				colModel.removeColumn(beforeAfterCol);
				mapTblMdl.fireTableStructureChanged();
			}
		}

		// if this tab is editable and there is a current trigger
		if (canEdit && viewingTrg != null) {
			udaComboEdtr.removeAllItems();
			DataItemRef[] dRefs;
			// The shared setting info, when present, takes precedence over the plan's variables.
			if(WindowUtil.getSettingDataItemInfo()==null){
				dRefs= parentTab.getPlan().getDataItemRefs();
			}else{
				dRefs = WindowUtil.getSettingDataItemInfo().getDataItemRefs(); 
			}
		    UdaComboBoxModel combo = new UdaComboBoxModel(dRefs);
		    udaComboEdtr.setModel(combo);
			String[] elementNames = null;
			elementNames = eb.getElementNames();
			if (elementNames != null) {
				evtElmtCombo.setModel(new DefaultComboBoxModel(elementNames));
			}else{
				evtElmtCombo.removeAllItems();
			}

			if ((eb instanceof XmlSchemaEventBrowser) && (canEdit)) {
				if(useCellEditor){
					JComboBoxCellEditor editor = (JComboBoxCellEditor)evtElmtCombo;
					editor.setEditable(true);
					
					// Column 0 is EVENT_ELEMENT_COL_IDX. View and model order agree because the
					// columns are added in index order.
					varMapTbl.getColumnModel().getColumn(0).setCellEditor(editor);
				}else{
					varMapTbl.getColumnModel().getColumn(0).setCellEditor(
							new DefaultCellEditor(evtElmtCombo));
				}
			}else{
				varMapTbl.getColumnModel().getColumn(0).setCellEditor(
						new DefaultCellEditor(evtElmtCombo));
			}
			
			if(useCellEditor){
				varMapTbl.getColumnModel().getColumn(UDA_COL_IDX).setCellEditor(
						(JComboBoxCellEditor)udaComboEdtr);
			}else{
				varMapTbl.getColumnModel().getColumn(UDA_COL_IDX).setCellEditor(
						new UDACellEditor(udaComboEdtr, varMapTbl));
			}
			
			// UDA_XPATH_COL_IDX-1 is 2-1 = 1, so the editor and renderer are given the name of the
			// Variable column.
			varMapTbl.getColumnModel().getColumn(UDA_XPATH_COL_IDX)
			.setCellEditor(
					new UDAXPathCellEditor(WindowUtil.getStudioFrame(), mapTblMdl.getColumnName(UDA_XPATH_COL_IDX-1),
							parentTab.getPlan(), null));
			varMapTbl.getColumnModel().getColumn(UDA_XPATH_COL_IDX)
			.setCellRenderer(new XPathCellRenderer(mapTblMdl.getColumnName(UDA_XPATH_COL_IDX-1), parentTab.getPlan()));
			// The Before/After editor is installed only when that column is shown.
			if (colModel.getColumnCount() == COLUMN_MAX_NUM) {
				varMapTbl.getColumnModel().getColumn(
						BEFORE_AFTER_COL_IDX).setCellEditor(
						new DefaultCellEditor(beforeAfterCombo));
			}
		}
	}

	/**
	 * Special method to 'commit' any editing in the table - to prevent user
	 * from losing data to the table cell editors
	 */
	private void ensureTableEditsComplete() {

		// Works on the selected cell, so an edit in an unselected cell is not committed.
		int row = varMapTbl.getSelectedRow();
		int col = varMapTbl.getSelectedColumn();

		if (row != -1 && col != -1) {
			TableCellEditor cellEdit = varMapTbl.getCellEditor(row, col);
			if (cellEdit != null) {
				try {
					cellEdit.stopCellEditing();
				}
				catch (NullPointerException npe) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Special method to cancel any editing in progress in the table
	 */
	private void ensureTableEditsCanceled() {

		int row = varMapTbl.getSelectedRow();
		int col = varMapTbl.getSelectedColumn();

		if (row != -1 && col != -1) {
			TableCellEditor cellEdit = varMapTbl.getCellEditor(row, col);
			if (cellEdit != null) {
				try {
					cellEdit.cancelCellEditing();
				}
				catch (NullPointerException npe) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Returns the name of this tab
	 * 
	 * @return this tabs name that is to be displayed on the UI
	 */
	public String getTabTitle() {
		return msgCat.getMsg("Data Mapping");
	}

	/**
	 * Adds the properties of this trigger that refer to the uda specified
	 */
	public void getReferringProperties(String udaName, Set referringProps,
			String prefix) {

		// Stops at the first matching row, so this tab is added only once. The comparison is exact
		// and does not trim.
		for (int i = 0; i < mapTblMdl.getRowCount(); i++) {
			String tmp = (String) mapTblMdl.getValueAt(i, UDA_COL_IDX);
			if (tmp != null && tmp.equals(udaName)) {
				String rProp = prefix + " > " + getTabTitle();
				referringProps.add(rProp);
				return;
			}
		}
	}
	
	private JComboBox createUdaComboBox() {
        JComboBox udaCombo = new JComboBox();
        // make the drop-down list as wide as its contents
        udaCombo.addPopupMenuListener(new WidePopupMenuListener());
        return udaCombo;
    }
	
	private JComboBoxCellEditor createUdaComboBoxCellEditor() {
		JComboBoxCellEditor udaCombo = new JComboBoxCellEditor();
		// make the drop-down list as wide as its contents
		udaCombo.addPopupMenuListener(new WidePopupMenuListener());
		return udaCombo;
	}
	
	
	/**
	 * Table model to store the event to uda mappings.
	 */
	private class MapTableModel extends AbstractTableModel {
		/**
		 * Each row is a String[COLUMN_MAX_NUM], even while the Before/After column is hidden.
		 */
		private ArrayList data;
		private String[] colnames = new String[COLUMN_MAX_NUM];

		public MapTableModel(MessageCatalog msgCat) {
			data = new ArrayList();
			colnames[EVENT_ELEMENT_COL_IDX] = msgCat.getMsg("Event Element");
			colnames[UDA_COL_IDX] = msgCat.getMsg("Variable");
			colnames[UDA_XPATH_COL_IDX] = msgCat
					.getMsg("XPath of Variable");
			colnames[BEFORE_AFTER_COL_IDX] = msgCat
					.getMsg("Before or After Edit?");
		}

		public void addRow(String[] s) {
			String[] s1 = s;

			// A 3-element row is expanded: the element and variable are copied, the XPath stays
			// null, and s[2] is not used. Before/After is "" when there is no event browser. Rows
			// of any other length are stored as given.
			if (s.length == 3){
				s1 = new String[COLUMN_MAX_NUM];
				s1[EVENT_ELEMENT_COL_IDX] = s[0];
				EventBrowser eb = parentTab.getEventBrowser();
				if (eb == null) {
					s1[BEFORE_AFTER_COL_IDX] = "";
				}
				else {
				s1[BEFORE_AFTER_COL_IDX] = eb.getDefaultBeforeAfterValue();
				}
				s1[UDA_COL_IDX] = s[1];
			}

			data.add(s1);
			fireTableRowsInserted(data.size() - 1, data.size() - 1);
		}

		public void applyChanges(TriggerDef trig) {
			
			try {
				// The trigger's existing mappings are cleared first, so the table replaces them
				// entirely.
				trig.clearDataMap();
				DataItemRef[] dRefs = UDAUtil.getDataItemRefs(parentTab.getPlan());				
				Map dataItemRefsMap = new HashMap();
				
				//Create DataItemRef hashMap
				for (int i = 0; dRefs != null && i < dRefs.length; i++) {
					
					dataItemRefsMap.put(dRefs[i].getName(), dRefs[i].getType());
				}
				
				Iterator iter = data.iterator();
				while (iter.hasNext()) {
					String[] s = (String[]) iter.next();
					String udaVar = s[UDA_COL_IDX];
					// CHECK uda
					if (udaVar != null && udaVar.trim().length() != 0) {
						udaVar = udaVar.trim();
						EventBrowser browser = parentTab.getEventBrowser();
						// A variable not yet defined in the plan is created from the event
						// element.
						if(!dataItemRefsMap.containsKey(udaVar)){
							browser.createNewDataItemRefForElement(s[EVENT_ELEMENT_COL_IDX], udaVar, parentTab.getPlan());
						}
						
						boolean isAfter = true;
						// Matches the localized "Before" item of beforeAfterCombo. Any other value
						// counts as After.
						if(msgCat.getMsg("Before").equals(s[BEFORE_AFTER_COL_IDX])){
							isAfter = false;
						}
						String eventData = browser.getXPathForElement(s[EVENT_ELEMENT_COL_IDX], isAfter);
						// When the browser gives no XPath, the trimmed element name is used as the
						// event data.
						if (eventData == null) {
							eventData = s[EVENT_ELEMENT_COL_IDX].trim();
						}
						String udaType = (String)dataItemRefsMap.get(udaVar);
						if(udaType.equals("XML")){
							String udaXPathVar = s[UDA_XPATH_COL_IDX].trim();
							trig.addDataMap(s[UDA_COL_IDX].trim(), udaXPathVar, eventData);
						}else{
							trig.addDataMap(s[UDA_COL_IDX].trim(), eventData);
							
						}
					}
				}
			} catch (ModelException e) {
				// A ModelException stops the loop. Mappings added before it stay on the trigger,
				// and the older ones are already cleared.
				Log
						.println(
								0,
								"DataMappingTrigTab.MapTableModel.applyChanges(): "
										+ e);
				WindowUtil.errDlg(e.getErrorCode(), e);
			}
		}
		
		void setSettingDataItemInfo(){
			SettingDataItemInfo sdInfo = WindowUtil.getSettingDataItemInfo();
			if(sdInfo == null) return;
			Iterator iter = data.iterator();
			while(iter.hasNext()){
				String row[] = (String[])iter.next();
				String tmp = row[UDA_COL_IDX];
				if(tmp!=null&& tmp.trim().length()!=0){
					sdInfo.addDataItemRef(tmp.trim(), "", "STRING", ""); 
				}
			}
		}

		public void clear() {
			int rc = data.size();
			data.clear();
			// Only fires when rows existed, since a range of 0 to -1 would be empty.
			if (rc > 0) {
				fireTableRowsDeleted(0, rc - 1);
			}
		}

		public Class getColumnClass(int col) {
			return String.class;
		}

		/**
		 * Getter for column count.
		 * 
		 * @return column count
		 */
		public int getColumnCount() {
			// Returns 3 when there is no browser or it does not require Before/After. This must
			// agree with the column model set up in setupTableEditors.
			EventBrowser eb = parentTab.getEventBrowser();
			if (eb != null) {
				if (eb.requiresBeforeAfter()) {
					return COLUMN_MAX_NUM;
				}
			}

			return COLUMN_MAX_NUM - 1;
		}

		public String getColumnName(int col) {
			if (col >= 0 && col < COLUMN_MAX_NUM) {
				return colnames[col];
			}
			return "";
		}

		public int getRowCount() {
			return data.size();
		}

		public Object getValueAt(int row, int col) {
			// Indexes past the last row or column return null.
			if (row >= data.size() || col >= COLUMN_MAX_NUM) {
				return null;
			}
			String[] s = (String[]) data.get(row);
			return s[col];
		}

		/**
		 * Getter for cell editable.
		 * 
		 * @param row
		 *            row index
		 * @param col
		 *            column index
		 * @return true if specified cell is editable.
		 */
		public boolean isCellEditable(int row, int col) {
			// Every cell, in every column, follows the tab's edit flag.
			return canEdit;
		}

		/**
		 * Remove rows
		 * 
		 * @param rows
		 *            array of rows to remove
		 */
		public void removeRows(int[] rows) {
			if (rows.length > 0) {
				// sort in ascending order
				Arrays.sort(rows);

				// remove in descending order
				for (int i = rows.length - 1; i >= 0; i--) {

					// Removes each selected index from the highest down to the lowest. Going
					// downward keeps the indices still to be removed valid.
					data.remove(rows[i]);
					fireTableRowsDeleted(rows[i], rows[i]);
				}
			}
		}

		/**
		 * Populates the table mappings of the data for the specified trigger.
		 * 
		 * @param trig
		 *            the trigger to browse
		 */
		public void setTrigger(TriggerDef trig) {

			// No event is fired here. The fireTableDataChanged at the end covers this clear, even
			// when an error stops the loop.
			data.clear(); // cleanup from previous trigger
			EventBrowser eb = parentTab.getEventBrowser();
			String dataName = null;
			try {
				TriggerMappingElement tme[] = trig.getDataMappings();
				if (tme == null) {
					return;
				}

				// for each mapping element...create a row in the table...
				for (int i = 0; i < tme.length; i++) {

					TriggerMappingElement curtme = tme[i];
					dataName = curtme.getDataItemName();
					String[] entry = new String[COLUMN_MAX_NUM];
					entry[UDA_COL_IDX] = dataName;
					entry[UDA_XPATH_COL_IDX] = curtme.getXPath();
					String eleXPath = curtme.getEventDataIdentifier();
					// Assumes an event browser exists whenever the trigger has mappings.
					entry[EVENT_ELEMENT_COL_IDX] = eb.getElementNameFromXPath(eleXPath);
					entry[BEFORE_AFTER_COL_IDX] = eb.getElementBeforeAfterFromXPath(eleXPath);
					data.add(entry);
				}
			} catch (ParseException pe) {
				// Reports the data item name of the mapping that failed. Rows read before it stay
				// in the table.
				Log.println(0,
						"DataMappingTrigTab.MapTableModel.setTrigger(): " + pe);
				ModelException me = new ModelException(
						21058, pe);
				me.setParam(0, dataName);
				WindowUtil.errDlg(me);
			} catch (ModelException me) {
				Log.println(0,
						"DataMappingTrigTab.MapTableModel.setTrigger(): " + me);
				WindowUtil.errDlg(me.getErrorCode(), me);
			}
			fireTableDataChanged();
		}

		/**
		 * @param value
		 *            the value to set
		 * @param row
		 *            the row index
		 * @param col
		 *            the column index
		 */
		public void setValueAt(Object value, int row, int col) {

			if (row >= 0 && row < data.size()) {

				if (col == UDA_COL_IDX) {

					// In the variable column the name is trimmed and checked before it is stored.
					// Other columns are stored as given.
					String s = ((String) value);
				
					if (s != null && s.trim().length() != 0) {
						s = s.trim();
						
					    // Check duplication
						if (checkNewName(s, row)) {
							ModelException me = new ModelException(18098);
							me.setParam(0, s);
							WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), me);
							return;
						}
					    // Check length of name
						if (s.length() > UDA_NAME_MAX_LENGTH) {
							// length over...change string in the UI
							WindowUtil.errDlg(ErrorMessage
											.getErrorString(18246),
									18040,
									"ibpm18043.param.4",
									s,
									Integer.toString(UDA_NAME_MAX_LENGTH));
							// An over-long name is cut to its first 64 characters, e.g. a
							// 70-character name loses its last 6. It is checked again because the
							// shortened name can clash with another row.
							s = s.substring(0, UDA_NAME_MAX_LENGTH);
							//after changing name, check  Duplicate again
							if (checkNewName(s, row)) {
								ModelException me = new ModelException(18098);
								me.setParam(0, s);
								WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), me);
								return;
							}

						}
						value = s;
					} else {
						// an empty variable name is ignored
						return;
					}
				}
				
				((String[]) data.get(row))[col] = (String) value;
				fireTableCellUpdated(row, col);
			}
		}
		/**
		 * Returns true when any other row holds the same trimmed name. The edited row itself is
		 * skipped, so re-entering its current name is accepted.
		 */
		private boolean checkNewName(String characterString,int row){
			for (int i=0; i<data.size(); i++) {
				if(i != row){ // not change same row
					String cur = ((String[]) data.get(i))[UDA_COL_IDX];
					
					if (cur != null && cur.trim().equals(characterString)) {
						return true;
					}
				}
			}
			return false;
		}
		/**
		 * Rows with both variable and element blank are skipped. The first failing row shows a
		 * dialog and returns false.
		 */
		public boolean validateChanges(){
			Iterator iter = data.iterator();
			
			while (iter.hasNext()) {
				String s[] = (String[]) iter.next();
				String udaName = s[UDA_COL_IDX];
				String errName = s[EVENT_ELEMENT_COL_IDX];
				String xpathName = s[UDA_XPATH_COL_IDX];
				// if this is non empty row
				if ((udaName != null && udaName.trim().length() != 0) || (errName != null && errName.trim().length() != 0)) {
					
					if(udaName != null && udaName.trim().length() != 0){
						//check UDA
					
						String dataType = UDAUtil.getUDAType(udaName, parentTab.getPlan());
						// The variable must be known to the plan. An XML variable also needs an
						// XPath, and every mapped variable needs an event element.
						if(dataType != null && dataType.length() != 0){
							if(dataType.equals("XML")){
								if(xpathName == null || xpathName.trim().length() ==  0){
									ModelException me = new ModelException(21057);
									me.setParam(0, errName);
									WindowUtil.errDlg(me);
									return false;
								}
							}
							if(errName == null || errName.trim().length() == 0){
								ModelException me = new ModelException(21057);
								me.setParam(0, udaName);
								WindowUtil.errDlg(me);
								return false;
							}
							
						} else {
							ModelException me = new ModelException(23051);
							me.setParam(0, udaName);
							WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), me);
							return false;
						}
						
						
					}else{
						// An element given without a variable is an error as well.
						ModelException me = new ModelException(21057);
						me.setParam(0, errName);
						WindowUtil.errDlg(me);
						return false;
					}
					
				}
				
			}
			
			return true;
		}

	
		
		
	} // end DataMappingTrigTab.MapTableModel

	
}
