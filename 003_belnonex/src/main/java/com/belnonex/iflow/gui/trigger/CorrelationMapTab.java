/*
 * Edits a trigger's correlation map in a Swing tab, shown as a two-column table of variable and
 * expression; the variable column is edited through a combo box of non-XML data items. setTrigger
 * loads the map into the table model, and validateChanges rejects rows that have only one column
 * filled. applyChanges clears the trigger's map, copies the non-blank rows back, and then merges
 * the used variables into a special STRING data item of the plan as a comma-separated list. The
 * Add and Remove buttons change rows through actionPerformed. Validation and writing happen only
 * when a trigger is set and the plan is in edit mode.
 */
package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.actioneditor.WidePopupComboBox;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAManipulator;
import com.belnonex.iflow.gui.xmluda.MapUdaTableModel;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * The GUI for the correlation map tab within the trigger property pages.
 */
public class CorrelationMapTab
	extends BaseTriggerPropTab implements ActionListener, UDAManipulator
{
	
	private static final String ACTION_COMMAND_ADD = "Add";
	private static final String ACTION_COMMAND_REMOVE = "Remove";
	
	/**
	 * The variable combo offers only data items of these types; the combo model filters out every
	 * other type.
	 */
	private static final String[] nonXMLUDATypes = {"BIGDECIMAL", "BOOLEAN", "DATE", "FLOAT", "INTEGER", "LONG", "STRING"};
	
	private MessageCatalog msgCat;
	private TriggerTabPanel parent;
	private TriggerDef viewingTrg = null;		
	/**
	 * buildUI replaces this initial model with one that has the localized column headers.
	 */
	private JTable corrMapTbl = new JTable(new MapUdaTableModel());

	private JButton addBtn = new JButton();
	private JButton deleteBtn = new JButton();
	
	private JComboBox udaCombo = new WidePopupComboBox();
	
	/**
	 * Name of the plan data item whose value holds, comma-separated, every variable used in a
	 * correlation map.
	 */
	public final static String ADV_SORT_FILTER_SPECIAL_UDA_NAME = "__usedWithLists";

	CorrelationMapTab(TriggerTabPanel _parent, Node _selNode) {
		super();
		this.parent = _parent;
		this.msgCat = parent.getMsgCat();
		
		buildUI();
		// Populate the combobox with the plan's data items.
		DataItemRef[] dataItems = null;
		// Setting data item info, when present, takes precedence over the plan's own data item
		// refs as the combo's source.
		if (WindowUtil.getSettingDataItemInfo() == null) {
			dataItems = parent.getPlan().getDataItemRefs();
		} else {
			dataItems = WindowUtil.getSettingDataItemInfo().getDataItemRefs();
		}
		UdaComboBoxModel udaComboBoxModel = new UdaComboBoxModel(dataItems);
		udaComboBoxModel.filterByDataTypes(nonXMLUDATypes);
		udaCombo.setModel(udaComboBoxModel);
	}
	
	private void buildUI() {
		

		this.setToolTipText(msgCat.getMsg("tab.triggers.processInstanceSelection.tooltip"));
		this.setLayout(new GridBagLayout());		
				
		addBtn.setText(msgCat.getMsg("button.add.text"));
		addBtn.setActionCommand(ACTION_COMMAND_ADD);
		addBtn.setName(ACTION_COMMAND_ADD);
		addBtn.addActionListener(this);

		deleteBtn.setText(msgCat.getMsg("button.remove.text"));
		deleteBtn.setActionCommand(ACTION_COMMAND_REMOVE);
		deleteBtn.setName(ACTION_COMMAND_REMOVE);
		deleteBtn.setEnabled(false);
		deleteBtn.addActionListener(this);

		WindowUtil.unifyButtonWidth(new JButton[] {addBtn, deleteBtn});
		
		JLabel addRemoveLbl = new JLabel(msgCat.getMsg("label.correlationMapHint.text"));
		// The table spans columns 0-1 and rows 1-4, the buttons sit in column 2 on rows 2 and 3,
		// and the hint label sits above on row 0.
		this.add(addBtn, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 0, 40), 0, 0));
		this.add(deleteBtn, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 0, 40), 0, 0));
		this.add(new JScrollPane(corrMapTbl),     new GridBagConstraints(0, 1, 2, 4, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 23, 0), 0, 0));
		this.add(addRemoveLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 138, -1));	
		corrMapTbl.setModel(new MapUdaTableModel(new String[]{msgCat.getMsg("table.correlationMap.variable.col"),
												              msgCat.getMsg("table.correlationMap.expression.col")}, 0));
		corrMapTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Variables are picked from the filtered combo, while the expression column keeps the
		// table's default text editor.
		corrMapTbl.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(udaCombo));
	}
	
	@Override
	public void setTrigger(TriggerDef _trg) {
		// Store the trigger as the one being viewed 
		viewingTrg = _trg;

		// Set the correlation map in the table model
		DefaultTableModel tblModel = (DefaultTableModel)corrMapTbl.getModel();
		// Rows are cleared first so that switching triggers does not append to the previous
		// trigger's rows.
		tblModel.setRowCount(0);

		try {
			// Populate the model
			Hashtable dataTable = _trg.getCorrelationMap();
			// Rows appear in the hashtable's key iteration order, not in any sorted order.
			for (String key: (Set<String>)dataTable.keySet()) {
				String value = (String)dataTable.get(key);
				tblModel.addRow(new String[]{key, value});
			}		
		} catch (ModelException e) {
			Log.println(0, "CorrelationMapTab.setTrigger(): " + e);
	        WindowUtil.errDlg(e.getErrorCode(), e);
		}	
		
		// Remove mirrors Add's enabled state, so a read-only tab keeps it disabled; an empty map
		// leaves it unchanged.
		if (corrMapTbl.getModel().getRowCount() > 0) {
			deleteBtn.setEnabled(addBtn.isEnabled());
		}
	}

	@Override
	public void applyChanges() {
		if (viewingTrg == null || !parent.getPlan().isInEditMode()) {
			return;
		}
		// Copy the table to the trigger
  	    try {
  	    	// An empty table shows error 21059, with the trigger name when it can be read, but the
  	    	// apply still goes on and clears the map.
  	    	if (corrMapTbl.getRowCount() == 0) {
	  	    	String trigName = null;
				try {
					trigName = viewingTrg.getName();
				} catch (ModelException e1) {
					// Ignore
				}
	  	    	ModelException e = new ModelException(21059);
	  	    	if (trigName != null) {
		  	    	e.setParam(0, trigName);
	  	    	}
		        WindowUtil.errDlg(e);
  	    	}
	        // Commits any in-progress cell edit so the typed value is in the model before the
	        // copy.
	        ensureTableEditsComplete();
			// Clear the current correlation map
			viewingTrg.clearCorrelationMap();
			// Copy in each new correlation
			Map udas = new HashMap();
			for (int i = 0; i < corrMapTbl.getRowCount(); i++) {
				String var = (String)corrMapTbl.getValueAt(i, 0);
				String exp = (String)corrMapTbl.getValueAt(i, 1);
				// A row is skipped when its variable is null or its trimmed expression is empty;
				// for example, an expression of "  " trims to length 0 and is dropped.
				if (exp != null) {
					exp = exp.trim();
				}
				// Discard empty ones!
				if ((var == null) || (exp == null) || (exp.length() <= 0)) {
					continue;
				}
				viewingTrg.addCorrelationMap(var, exp.trim());
				udas.put(var, null);
			}
			if (udas.size() > 0) {
				// Runs only when at least one row was copied, so an empty map leaves the special
				// data item untouched.
				ensureUdasCanBeSearched(udas);
			}
		} catch (ModelException e) {
			Log.println(0, "CorrelationMapTab.setTrigger(): " + e);
	        WindowUtil.errDlg(e.getErrorCode(), e);
		}
  	    return;
	}

	@Override
	public boolean validateChanges() {
		// Nothing is checked when no trigger is shown or the plan is read-only.
		if (viewingTrg == null || !parent.getPlan().isInEditMode()) {
			return true;
		}
		ensureTableEditsComplete();

		int rows = corrMapTbl.getRowCount();
		if (rows == 0) {
			return true;
		}
  	    int nonEmptyCount = 0;
		for (int i = 0; i < rows; i++) {
			String key = (String)corrMapTbl.getValueAt(i, 0);
			String value = (String)corrMapTbl.getValueAt(i, 1);
			// Ignore blank rows 
			if ((key == null || key.length() == 0) && (value == null || value.trim().length() == 0)) {
				continue;
			}
			// Check key 
			if (key == null || key.length() == 0) {
				emptyFieldError(msgCat.getMsg("table.correlationMap.variable.col"));
				corrMapTbl.requestFocus();
				return false;
			}
			// Check value
			if (value == null || value.trim().length() == 0) {
				emptyFieldError(msgCat.getMsg("table.correlationMap.expression.col"));
				corrMapTbl.requestFocus();
				return false;
			}
			nonEmptyCount++;
		}
		// Rows exist but all are blank, so the error names the hint label instead of a column.
		if (nonEmptyCount == 0) {
			emptyFieldError(msgCat.getMsg("label.correlationMapHint.text"));
			corrMapTbl.requestFocus();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Shows error 21101 with the given field name as its first parameter.
	 */
	private void emptyFieldError(String context) {
		ModelException e = new ModelException(21101);
		e.setParam(0, context);
		WindowUtil.errDlg(e);
	}
	
	private void ensureUdasCanBeSearched(Map newUDAs) throws ModelException {
		// Find out if there is a data item ref for the special sort/filter UDA
		DataItemRef dir = parent.getPlan().getDataItemRef(ADV_SORT_FILTER_SPECIAL_UDA_NAME);
		// On first use the item is created as STRING with no existing list to merge.
		if (dir == null) {
			// No, so add one
			dir = parent.getPlan().addDataItemRef(ADV_SORT_FILTER_SPECIAL_UDA_NAME, "STRING");
		} else {
			// Yes, so find out which UDAs it records
			String uniquePercentUSeparatedUDAsList = dir.getValue();
			// The stored list is merged into the set so variables recorded earlier are kept; for
			// example, stored "a,b" with new {b,c} gives {a,b,c}.
			StringTokenizer oldUdas = new StringTokenizer(uniquePercentUSeparatedUDAsList, ","); 
			while (oldUdas.hasMoreTokens()) {
				String uda = oldUdas.nextToken();
				newUDAs.put(uda, null);
			}
		}
		// The data item ref is set to a unique comma-separated list of UDAs
		StringBuffer sb = new StringBuffer();
		// Joins the keys with commas and no trailing separator; the order follows HashMap
		// iteration and is not defined.
		Iterator newUdas = newUDAs.keySet().iterator();
		while (newUdas.hasNext()) {
			sb.append(newUdas.next());
			if (newUdas.hasNext()) {
				sb.append(",");
			}
		}
		dir.setValue(sb.toString());
	}

	@Override
	public void setEditable(boolean _enable) {
		addBtn.setEnabled(_enable);
		// Remove is enabled only when editing is allowed and there is a row to remove.
		if (_enable && corrMapTbl.getModel().getRowCount() > 0) {
			deleteBtn.setEnabled(_enable);
		} else {
			deleteBtn.setEnabled(false);
		}
		corrMapTbl.setEnabled(_enable);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(ACTION_COMMAND_ADD)) {
			// Any open edit is cancelled before a row is added, so a half-typed value is dropped
			// rather than committed.
			ensureTableEditsCanceled();
			DefaultTableModel m = (DefaultTableModel)corrMapTbl.getModel();
			m.addRow(new String[]{"", ""});
			deleteBtn.setEnabled(true);
		} 	
		else if (e.getActionCommand().equals(ACTION_COMMAND_REMOVE)) {
			// Remove acts only on a selected row; with no selection the click does nothing.
			if (corrMapTbl.getSelectedRowCount() > 0) {
				ensureTableEditsCanceled();
				DefaultTableModel m = (DefaultTableModel)corrMapTbl.getModel();
				m.removeRow(corrMapTbl.getSelectedRow());
				// Once the last row is gone, Remove is disabled until Add creates a row.
				if (corrMapTbl.getRowCount() == 0) {
					deleteBtn.setEnabled(false);
				}
			}
		}
	}

	/**
	 * stopCellEditing commits the editor's value into the model; an exception from the editor is
	 * swallowed.
	 */
	private void ensureTableEditsComplete() {
		int r = corrMapTbl.getSelectedRow();
		int c = corrMapTbl.getSelectedColumn();
		if ((r != -1) && (c != -1)) {
			TableCellEditor cellEd = corrMapTbl.getCellEditor(r, c);
			if (cellEd != null) {
				try {
					cellEd.stopCellEditing();
				} catch(NullPointerException e) {
					// Ignore
				}
			}
		}		
	}
	
	/**
	 * Same lookup as ensureTableEditsComplete, but it discards the editor's value instead of
	 * committing it.
	 */
	private void ensureTableEditsCanceled() {
		int r = corrMapTbl.getSelectedRow();
		int c = corrMapTbl.getSelectedColumn();
		if ((r != -1) && (c != -1)) {
			TableCellEditor cellEd = corrMapTbl.getCellEditor(r, c);
			if (cellEd != null) {
				try {
					cellEd.cancelCellEditing();
				} catch(NullPointerException e) {
					// Ignore
				}
			}
		}		
	}
	
	@Override
	public String getTabTitle() {
		return msgCat.getMsg("tab.triggers.processInstanceSelection.text");
	}	
	
	@Override
	public void clear() {
		((DefaultTableModel)corrMapTbl.getModel()).setRowCount(0);
	}

	void reflectSettingDataItemInfo() {
		// Rebuilds the combo from the setting info and installs a fresh cell editor, but only
		// while the plan is editable.
		if (WindowUtil.getSettingDataItemInfo() != null && parent.getPlan().isInEditMode()) {
			// Add data item references to combo boxes
			DataItemRef[] dataItems = WindowUtil.getSettingDataItemInfo().getDataItemRefs();
			UdaComboBoxModel udaComboBoxModel = new UdaComboBoxModel(dataItems);
			udaComboBoxModel.filterByDataTypes(nonXMLUDATypes);
			udaCombo.setModel(udaComboBoxModel);
			corrMapTbl.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(udaCombo));
		}
	}

	/**
	 * Adds to referringLocations the places in this tab that use the given variable name.
	 */
	public void getReferringProperties(String uda, Set referringLocations, String triggerName) {
		// The special list item counts as used internally whenever the table has any row.
		if (uda.equals(ADV_SORT_FILTER_SPECIAL_UDA_NAME)) {
			// The existence of the special UDA is assumed to arise from the use of correlation variables
			if (corrMapTbl.getRowCount()>0) {
				referringLocations.add(msgCat.getMsg("InternalUDA"));
			}
		}
		for (int i=0;i<corrMapTbl.getRowCount();i++) {
			// Only the first matching row is reported, so the loop adds at most one
			// trigger-and-tab entry per call.
			if (uda.equals((String)corrMapTbl.getValueAt(i, 0))) {
				referringLocations.add(triggerName + " > " + getTabTitle());
				return;
			}
		}
	}
	
	/**
	 * Holds no resources, so closing does nothing.
	 */
	@Override
	public void close() {
		
	}
}
