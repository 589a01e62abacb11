/*
 * Lets the user pick a decision-table rule file from a category folder under the local DMS root,
 * then map each of the table's condition and result columns to a process data item (UDA) and an
 * optional XPath. show() builds the dialog and loads the action's saved arguments into it.
 * Choosing a category reloads that folder's tables into decisionTables. Choosing a table rebuilds
 * the four-column mapping grid and gives each row its own UDA combo editor in udaEditorList. On OK
 * the grid is checked and split into condition and result property lists, which are serialized and
 * written back as tagged arguments in the order category, table name, condition mapping, result
 * mapping, fixed tag. With no rule folders on disk, saved values are only displayed.
 */
package com.belnonex.ibpm.dtm.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.decisiontable.ConditionCriterion;
import com.belnonex.iflow.decisiontable.DecisionTable;
import com.belnonex.iflow.decisiontable.DecisionTableFactory;
import com.belnonex.iflow.decisiontable.ResultLocator;
import com.belnonex.iflow.gui.actioneditor.ConstraintsGenerator;
import com.belnonex.iflow.gui.actioneditor.GraphicalActionEditorImpl;
import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.UDAUtil;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.xmluda.UDAXPathCellEditor;
import com.belnonex.iflow.gui.xmluda.XPathCellRenderer;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;

public class DTMRulesActionEditor extends GraphicalActionEditorImpl {
	
	private JComboBox comboBoxCategoryName;
	private JComboBox comboBoxDecisionTableName;
	private JTable table;
	/**
	 * Each list gets one Properties per mapped grid row from createConditionAndResultList, and is
	 * then serialized into conditionMapping or resultMapping.
	 */
	private List<Properties> conditionList = new ArrayList<Properties>();
	private List<Properties> resultList = new ArrayList<Properties>();
	/**
	 * Serialized mappings written into the action arguments; each keeps its previous value,
	 * initially null, when its list is empty or conversion fails.
	 */
	private String conditionMapping;
	private String resultMapping;
	private DecisionTable decisionTable;
	private DefaultTableModel model;
	/**
	 * All plan data items, set by setUpUDAColumn; isValidUdaName scans it to find XML or complex
	 * typed items.
	 */
	private DataItemRef[] udas = null;
	/**
	 * Empty 0x4 starting data for the grid model; rows are later added and removed through model.
	 */
	private Object[][] data = new Object[0][4];
	/**
	 * Parallel to the decision-table combo: element i is the loaded table whose name is combo item
	 * i, so a selected index maps straight to a table.
	 */
	private DecisionTable[] decisionTables = new DecisionTable[0];
	/**
	 * One combo editor per grid row, in row order with conditions first and then results; DTMTable
	 * hands out element row for column 2.
	 */
	private ArrayList<DTMComboBoxCellEditor> udaEditorList = new ArrayList<DTMComboBoxCellEditor>();
	/**
	 * Placeholder UDA name that setUpUDAColumn puts in column 2 of every row; a condition row
	 * still holding it fails the OK check.
	 */
	private static String NO_MAPPING = "no mapping";
	/**
	 * Column 2 value of the selected row, captured when a combo editor gains focus, so the
	 * editor's listener reacts only to a different choice.
	 */
	private String udaName;
	/**
	 * Set to false in buildUI when the DMS root is unknown or the rules folder lists nothing; the
	 * editor then shows saved values without looking anything up on disk.
	 */
	private boolean existRuleSets = true;
	/**
	 * Passed to makeETags for every argument except the fixed trailing tag.
	 */
	private static final boolean isSuppressNamespace = true;
	
	/**
	 * Grid columns: 0 locator name, 1 condition or result label, 2 mapped UDA name, 3 XPath into
	 * that UDA.
	 */
	private final String[] columnNames = { 
			msgCat.getMsg("label.actionEditor.name.text"),
			msgCat.getMsg("label.actionEditor.conditionResult.text"),
			msgCat.getMsg("label.actionEditor.uda.text"),
			msgCat.getMsg("label.actionEditor.xpath.text") };
	
	private final static String PROPERTY_KEY_NAME =  "name";
	private final static String PROPERTY_KEY_UDANAME =  "udaName";
	private final static String PROPERTY_KEY_XPATH = "xpath";
	
	/**
	 * Keys for grid columns 0, 2 and 3 in that order; createConditionAndResultList hands them out
	 * one by one to the non-empty cells it finds.
	 */
	private static final String[] propertyKeys = new String[]{
            PROPERTY_KEY_NAME, PROPERTY_KEY_UDANAME,
            PROPERTY_KEY_XPATH };
	
	/** The relative path from the root directory of decision table rules. */
	private final String MESSAGE_FOLDER_NAME_DECISIONTABLE_RULES = msgCat.getMsg("folder.name.decisionTable.rules");
	String[] udaNames;
	
	public DTMRulesActionEditor() {
		super();
		setDefaultNamePrefix(msgCat.getMsg("decision_table_"));
	}
	
	/**
	 * Order matters: buildUI creates the combos, grid and model that populateValues writes into
	 * and sets existRuleSets, which enableControls reads. A failure while loading saved values is
	 * logged, and the dialog still opens with whatever was filled.
	 */
	public void show() {
		buildUI();
		try {
			populateValues();
		} catch (Exception e) {
			Log.println(0, "DTMRulesActionEditor.show(): " + e);
		}
		enableControls();
		showDialog();
	}
	
	private void populateValues() throws Exception {
		txtName.setText(action.getActionName());
		txtDescription.setText(action.getActionDescription());		
		
		// A new action only selects the first category; when rule sets exist, the category
		// listener then loads that category's tables.
		if (brandNewAction) {
			if (0 < comboBoxCategoryName.getItemCount()) {
				comboBoxCategoryName.setSelectedIndex(0);
			}
			return;
		}
		
		// The stored arguments must hold at least four parameters, in the order updateAction
		// writes them: category, table name, condition mapping, result mapping.
		String[] parametersList = Utils.getParametersList(action.getArgumentsUDANames());
		String categoryName = JSConversions.unquote4JS(parametersList[0].trim());
		String decisionTableName = JSConversions.unquote4JS(parametersList[1].trim());
		String conditionMappingValue = JSConversions.unquote4JS(parametersList[2].trim());
		String resultMappingValue = JSConversions.unquote4JS(parametersList[3].trim());

		// Saved names are checked against disk; a missing category or table clears the selections
		// and the grid so the user has to choose again.
		if (existRuleSets) {
			if (categoryExists(categoryName)) {
				comboBoxCategoryName.setSelectedItem(categoryName.trim());
				if (decisionTableExists(decisionTableName)) {
					populateDecisionTableCombo();
					// Selecting the table fires the decision-table listener, which sets
					// decisionTable and rebuilds the grid rows; populateDataMappingTable only
					// fills rows that already exist.
					comboBoxDecisionTableName.setSelectedItem(decisionTableName.trim());
					populateDataMappingTable(conditionMappingValue, resultMappingValue);					
				} else {
					comboBoxDecisionTableName.setSelectedItem(null);
					for (int i = table.getRowCount() - 1; 0 <= i; --i) {
						model.removeRow(i);
					}
				}	
			} else {
				comboBoxCategoryName.setSelectedItem(null);
				comboBoxDecisionTableName.setSelectedItem(null);
				for (int i = table.getRowCount() - 1; 0 <= i; --i) {
					model.removeRow(i);
				}				
			}
		} else {
			// Without rule folders, each saved name becomes the only item of its combo, and the
			// mappings become plain rows labelled "Condition" or "Result".
			comboBoxCategoryName.addItem(categoryName);
			comboBoxDecisionTableName.addItem(decisionTableName);
			populateConditionMappingValue(conditionMappingValue);
			populateResultMappingValue(resultMappingValue);
		}
	}
	
	/**
	 * Parses the serialized result mapping and appends one "Result" row per entry; null or empty
	 * input adds nothing, and a parse failure is logged and adds nothing.
	 */
	private void populateResultMappingValue(String mapping) {
		if (StringUtils.isEmpty(mapping)) {
			return;
		}
		List<Properties> parameters = Collections.emptyList();
		try {
			parameters = 
					Utils.convertFromJavaActionParameter(mapping);
		} catch (Exception e) {
			Log.println(0, "DTMRulesActionEditor.populateResultMappingValue(): " + e);
		}
		for (Properties property : parameters) {
			String[] row = new String[4];
			row[0] = property.getProperty(PROPERTY_KEY_NAME);
			row[1] = "Result";
			row[2] = property.getProperty(PROPERTY_KEY_UDANAME);
			row[3] = property.getProperty(PROPERTY_KEY_XPATH);
			model.addRow(row);
		}
	}
	
	/**
	 * Same as populateResultMappingValue, but the rows are labelled "Condition".
	 */
	private void populateConditionMappingValue(String mapping) {
		if (StringUtils.isEmpty(mapping)) {
			return;
		}
		List<Properties> parameters = Collections.emptyList();
		try {
			parameters = 
					Utils.convertFromJavaActionParameter(mapping);
		} catch (Exception e) {
			Log.println(0, "DTMRulesActionEditor.populateConditionMappingValue(): " + e);
		}
		for (Properties property : parameters) {
			String[] row = new String[4];
			row[0] = property.getProperty(PROPERTY_KEY_NAME);
			row[1] = "Condition";
			row[2] = property.getProperty(PROPERTY_KEY_UDANAME);
			row[3] = property.getProperty(PROPERTY_KEY_XPATH);
			model.addRow(row);
		}
	}

	/**
	 * Fills rows that already exist instead of adding rows. Condition entries are matched
	 * case-insensitively by name against the first N rows, where N is the number of condition
	 * criteria. Example: a table with 2 conditions and 1 result has conditions in rows 0 and 1; a
	 * saved entry named "Age" writes columns 2 and 3 of whichever of those rows is named "age".
	 * Entries that match no row are ignored.
	 */
	private void populateDataMappingTable(String conditionParameter, String resultParameter) {
		if (StringUtils.isNotEmpty(conditionParameter)) {
			List<Properties> parameters = Collections.emptyList();
			try {
				parameters = 
						Utils.convertFromJavaActionParameter(conditionParameter);
			} catch (Exception e) {
				Log.println(0, "DTMRulesActionEditor.populateDataMappingTable(): " + e);
			}
			for (int i = 0; i < parameters.size(); i++) {
				Properties property = parameters.get(i);
				String name = property.getProperty(PROPERTY_KEY_NAME);
				for (int j = 0; j < decisionTable.getConditionCriteria().length; j++) {
					if (((String) table.getValueAt(j, 0)).equalsIgnoreCase(name) == true) {
						table.setValueAt(property.getProperty(PROPERTY_KEY_UDANAME), j, 2);
						table.setValueAt(property.getProperty(PROPERTY_KEY_XPATH), j, 3);
					}
				}
			}
		}
		if (StringUtils.isEmpty(resultParameter)) {
			return;
		}
		List<Properties> parameters = Collections.emptyList();
		try {
			parameters =
					Utils.convertFromJavaActionParameter(resultParameter);
		} catch (Exception e) {
			Log.println(0, "DTMRulesActionEditor.populateDataMappingTable(): " + e);
		}
		setTableValue(parameters);
	}
	
	/**
	 * Searches only from row N, the first result row, so a result whose name equals a condition's
	 * name never overwrites the condition row.
	 */
	private void setTableValue(List<Properties> parameters) {
		for (int i = 0; i < parameters.size(); i++) {
			Properties property = parameters.get(i);
			String name = property.getProperty(PROPERTY_KEY_NAME);
			for (int j = decisionTable.getConditionCriteria().length; j < table.getRowCount(); j++) {
				if (((String) table.getValueAt(j, 0)).equalsIgnoreCase(name) == true) {
					table.setValueAt(property.getProperty(PROPERTY_KEY_UDANAME), j, 2);
					table.setValueAt(property.getProperty(PROPERTY_KEY_XPATH), j, 3);
				}
			}
		}
	}
	
	/**
	 * Lists the rules folder and compares the given name case-insensitively with each entry.
	 */
	private boolean categoryExists(String categoryName) {
		String rulesPath = LocalDMSInfo.getRootDirectory() + "/" 
				+ MESSAGE_FOLDER_NAME_DECISIONTABLE_RULES + "/";
		String[] categories = new File(rulesPath).list();
		for (int i = 0; i < categories.length; i++) {
			if (categoryName.equalsIgnoreCase(categories[i]) == true) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares against the name stored inside each file rather than the file name, so every file
	 * in the selected category folder is loaded. Load failures show an error dialog. A category
	 * must already be selected.
	 */
	private boolean decisionTableExists(String decisionTableName) {
		String rulesPath = LocalDMSInfo.getRootDirectory() + "/" 
				+ MESSAGE_FOLDER_NAME_DECISIONTABLE_RULES + "/" 
				+ comboBoxCategoryName.getSelectedItem().toString();
		String[] decisionTables = new File(rulesPath).list();
		for (int i = 0; i < decisionTables.length; i++) {
			if (decisionTableName.equalsIgnoreCase(
					loadDecisionTable(decisionTables[i]).getName()) == true) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes the grid and header fields back into the action; leaves the action untouched when no
	 * decision table is selected.
	 */
	private void updateAction() {
		if (decisionTable == null) {
			return;
		}
		// Rows are collected only when the table has at least one condition and at least one
		// result.
		if (isExistsConditionAndResult()) {
			createConditionAndResultList();
		}
		updateConditionList();
		updateResultList();
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());
		// Positions 0 to 3 must match what populateValues parses; the fifth tag is a fixed value.
		StringBuffer arguments = new StringBuffer();
		arguments.append(Utils.makeETags(comboBoxCategoryName.getSelectedItem().toString(), isSuppressNamespace));
		arguments.append(Utils.makeETags(decisionTable.getName(), isSuppressNamespace));
		arguments.append(Utils.makeETags(conditionMapping, isSuppressNamespace));
		arguments.append(Utils.makeETags(resultMapping, isSuppressNamespace));
		arguments.append(Utils.makeETags("sec", false));
		action.setArgumentsUDANames(arguments.toString());
	}
	
	/**
	 * Skips rows with no name or no UDA. For each other row, copies the non-empty cells of columns
	 * 0, 2 and 3 into a Properties and files it by the column 1 label. Example: the row ("Age",
	 * condition label, "custAge", "") yields name=Age and udaName=custAge, with no xpath key.
	 */
	private void createConditionAndResultList() {
		Object conditionOrResult = null; 
		for (int i = 0; i < table.getRowCount(); i++) {
			if ((table.getValueAt(i, 0) == null)
					|| (table.getValueAt(i, 2) == null)
					|| (((String) table.getValueAt(i, 2)).length() == 0)) {
				continue;
			}
			Properties property = new Properties();
			conditionOrResult = table.getValueAt(i, 1);
			// Advances only when a cell is stored, so keys go in order to the non-empty cells
			// found.
			int propertykeyIndex = 0;
			for (int k = 0; k < 4; k++) {
				if (k == 1) {
					continue;
				}
				if ((table.getValueAt(i, k) == null)
						|| (((String) table.getValueAt(i, k)).length() == 0)) {
					continue;
				}
				property.setProperty(propertyKeys[propertykeyIndex], table.getValueAt(i, k).toString());
				propertykeyIndex++;
			}
			addPropertyToEitherList(property, conditionOrResult.toString());
		}
	}
	
	/**
	 * Any label other than the localized condition label, including the result label, sends the
	 * row to resultList.
	 */
	private void addPropertyToEitherList(Properties property, String isCondition) {
		if (isCondition.equalsIgnoreCase(
				msgCat.getMsg("label.actionEditor.decisionTableAction.column.condition.text"))) {
			conditionList.add(property);
		} else {
			resultList.add(property);
		}
	}
	
	private boolean isExistsConditionAndResult() {
		return (decisionTable.getConditionCriteria() != null)
				&& (decisionTable.getResultLocators() != null)
		        && (0 < decisionTable.getConditionCriteria().length)
		        && (0 < decisionTable.getResultLocators().length);
	}

	/**
	 * Leaves resultMapping unchanged when the list is empty or conversion fails; a failure is
	 * logged.
	 */
	private void updateResultList() {
		if ((resultList != null) && (!resultList.isEmpty())) {
			try {
				resultMapping = 
						Utils.convertToJavaActionParameter(resultList);
			} catch (Exception e) {
				Log.println(0, "DTMRulesActionEditor.updateResultList(): " + e);
			}
		}
	}
	
	private void updateConditionList() {
		if ((conditionList == null) || conditionList.isEmpty()) {
			return;
		}
		try {
			conditionMapping = 
					Utils.convertToJavaActionParameter(conditionList);
		} catch (Exception e) {
			Log.println(0, "DTMRulesActionEditor.updateConditionList(): " + e);
		}
	}
	
	/**
	 * Fills the name field only when it is empty, using the prefix followed by the selected table
	 * name; does nothing when no table is selected.
	 */
	protected void setDefaultName() {
		String decisionTableName = (String) comboBoxDecisionTableName.getSelectedItem();
		if (decisionTableName == null) {
			return;
		}
		if (isEmptyName()) {
			txtName.setText(getDefaultNamePrefix() + decisionTableName);
		}
	}
	
	/**
	 * Help either opens the official help page through the GPUI applet, or resolves a relative
	 * page against the applet's code base and opens it in a new browser window; nothing happens
	 * when that applet is not registered.
	 */
	protected void processActionEvent(ActionEvent e) {
		Object source = e.getSource();
		if (source == btnOk) {
			pressedOK();
		} else if (source == btnCancel) {
			disposeDialog();
		} else if (source == btnHelp) {	
			GVApplet gvapp = (GVApplet) AppletList.getApplet("GPUI");
			if (gvapp != null) {
				try {
					if (OperationModeProp.getBooleanProperty("USE_OFFICIAL_HELP")) {
						gvapp.showDocumentWithoutAppletCnotext("DecisionTablesActionEditor.html");
					} else {
						String stubHelp = "help/dtm/DecisionTablesActionEditor.html";
						URL baseURL = gvapp.getCodeBase();
						URL helpURL = new URL(baseURL, stubHelp);
						gvapp.getAppletContext().showDocument(helpURL, "_blank");
					}
				} catch(Exception ex) {
					WindowUtil.errDlg(23621, ex);
				}
			}
		}
	}
	
	/**
	 * An existing action without rule sets is closed unchanged, since no table can be loaded.
	 * Otherwise steps run in order: a table must be chosen, the grid must pass checks, then the
	 * action is written, error handling is applied and the dialog closes.
	 */
	private void pressedOK() {
		if (!brandNewAction && !existRuleSets) {
			disposeDialog();
			return;
		}
		if (((String) comboBoxDecisionTableName.getSelectedItem()) == null) {
			WindowUtil.errDlg(23624, new ModelException(23625));
			return;
		}
		if (!checkTableValue()) {
			return;
		}
		updateAction();
		applyErrorHandling();
		disposeDialog();
	}
	
	/**
	 * Rows with an empty UDA are skipped. Each mapped row must pass the XPath check. A condition
	 * row left at NO_MAPPING aborts with an error naming the row. Result rows at NO_MAPPING are
	 * counted, and a warning appears once the count equals the number of result locators, but the
	 * check still passes. Example: 2 results, both unmapped, give a warning on the second row and
	 * return true.
	 */
	private boolean checkTableValue() {
		int resultCount = 0;
		for (int i = 0; i < table.getRowCount(); i++) {
			if ((table.getValueAt(i, 2) == null)
					|| (table.getValueAt(i, 2).toString().length() == 0)) {
				continue;
			}
			String udaName = table.getValueAt(i, 2).toString();
			if (!isValidUdaName(i, udaName)) {
				return false;
			}
			if (udaName.equalsIgnoreCase(NO_MAPPING) == true) {
				if (table.getValueAt(i, 1).toString().equalsIgnoreCase(
						msgCat.getMsg("label.actionEditor.decisionTableAction.column.condition.text"))) {
					ModelException me = new ModelException(21057);
					me.setParam(0, table.getValueAt(i, 0).toString());
					WindowUtil.errDlg(21057, me);
					return false;
				}
				++resultCount;
				checkResultCount(resultCount);
			}
		}
		return true;
	}
	
	private void checkResultCount(int resultCount) {
		if (resultCount == decisionTable.getResultLocators().length) {
			WindowUtil.warningDlg(30539, new ModelException(30539));
		}
	}
	
	/**
	 * For each data item whose name matches case-insensitively and whose type is XML or complex,
	 * commits any cell edit in progress so column 3 holds the typed text, then rejects an empty
	 * XPath. A null XPath passes, and a name with no such item is always accepted.
	 */
	private boolean isValidUdaName(int row, String udaName) {
		for (int j = 0; j < udas.length; j++) {
            if (!udaName.equalsIgnoreCase(udas[j].getName())) {
                continue;
            }
            if (!UDAUtil.isXMLTypeOrComplexDataType(udas[j].getType())) {
                continue;
            }
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
            if ((table.getValueAt(row, 3) != null)
                && (table.getValueAt(row, 3).toString().length() == 0)) {
                ModelException me = new ModelException(30535);
                me.setParam(0, udaName);
                WindowUtil.errDlg(me);
                return false;
            }
        }
		return true;
	}
	
	/**
	 * View mode disables everything. Name and notes are also locked for an existing action without
	 * rule sets, because OK would not save them. A black disabled text colour keeps read-only text
	 * readable.
	 */
	private void enableControls() {
		txtName.setEnabled(inEditMode && (brandNewAction || existRuleSets));
		txtDescription.setEnabled(inEditMode && (brandNewAction || existRuleSets));
		comboBoxCategoryName.setEnabled(inEditMode);
		table.setEnabled(inEditMode);
		comboBoxDecisionTableName.setEnabled(inEditMode);
		txtName.setDisabledTextColor(Color.black);
		txtDescription.setDisabledTextColor(Color.black);		
		btnOk.setEnabled(inEditMode);
	}
	
	/**
	 * existRuleSets is decided from disk before the model is created, because DTMTableModel
	 * receives it.
	 */
	private void buildUI() {
		createDialog(createDialogTitle(), 640, 500);
		
		JPanel p1 = new JPanel();
		JLabel lblCategoryName = new JLabel();
		JLabel lblDecisionTable = new JLabel();
		comboBoxCategoryName = new JComboBox();
		comboBoxCategoryName.addActionListener(this);
		comboBoxDecisionTableName = new JComboBox();
		JScrollPane scroll = new JScrollPane();
		
		txtDescription.setLineWrap(true);

		addTab(p1);
		
		p1.setLayout(new GridBagLayout());
		lblName.setText(msgCat.getMsg("Action name"));
		p1.add(lblName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
		p1.add(txtName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));
		lblDescription.setText(msgCat.getMsg("Notes"));
		p1.add(lblDescription, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));
		p1.add(scroll, ConstraintsGenerator.getInstance().getHorizontalFillingVerticalPaddingConstraints(1, 1));
		scroll.setViewportView(txtDescription);
		p1.add(comboBoxCategoryName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 2));
		lblCategoryName.setText(msgCat.getMsg("label.actionEditor.category.text"));
		p1.add(lblCategoryName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 2));
		
		if (LocalDMSInfo.getRootDirectory() == null) {
			existRuleSets = false;
		} else {
			String rulesPath = LocalDMSInfo.getRootDirectory() + "/" 
					+ MESSAGE_FOLDER_NAME_DECISIONTABLE_RULES + "/";
			String[] categories = new File(rulesPath).list();
			if ((categories == null) || (categories.length == 0)) {
				existRuleSets = false;
			} else {
				// Categories are added in folder listing order. The category listener that reloads
				// tables is not yet registered, so these additions do not trigger it.
				for (int i = 0; i < categories.length; i++) {
					comboBoxCategoryName.addItem(categories[i]);
				}
			}
		}
		Frame frame = getFrame();
		model = new DTMTableModel(data, columnNames, plan, existRuleSets);
		// With rule sets, this also loads decisionTables for the selected category, so the
		// selection below can pick a table.
		buildDataMappingTable(frame);
		if (existRuleSets) {
			if (comboBoxDecisionTableName.getSelectedIndex() == -1) {
				if (0 < decisionTables.length) {
					decisionTable = decisionTables[0];
				}
			} else {
				if (0 < decisionTables.length) {
					decisionTable = decisionTables[comboBoxDecisionTableName.getSelectedIndex()];
				}
			}
		}
		p1.add(comboBoxDecisionTableName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 3));
		lblDecisionTable.setText(msgCat.getMsg("label.actionEditor.decisionTable.text"));
		p1.add(lblDecisionTable, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 3));
		// Registered only after the first fill, so populating at startup does not rebuild the
		// grid.
		if (existRuleSets) {
			addActionListenerForComboBox();
		}
		table.setPreferredScrollableViewportSize(new Dimension(300, 100));
		table.setBorder(new LineBorder(Color.GRAY));
		table.getTableHeader().setBorder(new LineBorder(Color.GRAY));
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.GRAY), 
				msgCat.getMsg("label.actionEditor.dataMapping.text")));
		scrollPane.setViewportView(table);
		GridBagConstraints constraints = ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(0, 4);
		constraints.gridwidth = 2;
		p1.add(scrollPane, constraints);		
	}

	/**
	 * Column 3 gets an XPath editor and renderer tied to column 2's header name and the plan; the
	 * other columns get a preferred width of 150. A press on the header commits any active edit so
	 * the typed value is kept.
	 */
	private void buildDataMappingTable(Frame frame) {
		table = new DTMTable(model);
		table.addMouseListener(addDataMappingTableMouseAdapter());
		TableColumn column = table.getColumnModel().getColumn(3);
		column.setCellEditor(new UDAXPathCellEditor(frame,
				model.getColumnName(2), plan, null, true, true));
		column.setCellRenderer(new XPathCellRenderer(model
				.getColumnName(2), plan));
		column.setPreferredWidth(600);

		if (existRuleSets) {
			populateDecisionTableCombo();			
		}

		for (int i = 0; i < table.getColumnCount() - 1; i++) {
			TableColumn tableColumn = table.getColumnModel().getColumn(i);
			tableColumn.setPreferredWidth(150);
		}
		table.setRowHeight(23);

		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}
			}
		});
	}
	
	/**
	 * When the XPath cell of a row whose UDA has a custom type is pressed and that row's editor
	 * reports that building XPaths failed, shows a message naming the UDA and reopens the cell
	 * editor.
	 */
	private MouseAdapter addDataMappingTableMouseAdapter() {
		return new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				Point p = me.getPoint();
				int row = table.rowAtPoint(p);
				int col = table.columnAtPoint(p);

				// only the xpath column is checked
				if (col != 3) {
					return;
				}

				Object objWks = table.getValueAt(row, 2);

				String udaWksType = UDAUtil.getUDAType((String) objWks, plan);
				// xpaths exist only for custom UDA types
				if (!(UDAUtil.isCustomUDAType(udaWksType))) {
					return;
				}

				UDAXPathCellEditor editor = (UDAXPathCellEditor) table
						.getCellEditor(row, col);
				if (!editor.isXPathCreationSuccess()) {
					String msg = MessageFormat.format(
							msgCat.getMsg("err.not.get.xpaths"), objWks);
					WindowUtil
							.showMsgDlg(null, msg, "", 3, 1);
					table.editCellAt(row, col);
					table.repaint();
				}
			}
		};
	}
	
	/**
	 * A category change reloads the tables and selects the chosen or first one. A table change
	 * sets decisionTable by index into decisionTables and rebuilds the grid.
	 */
	private void addActionListenerForComboBox() {
		comboBoxCategoryName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				populateDecisionTableCombo();
				if (comboBoxDecisionTableName.getSelectedIndex() == -1) {
					if (0 < decisionTables.length) {
						decisionTable = decisionTables[0];
					}
				} else {
					if (0 < decisionTables.length) {
						decisionTable = decisionTables[comboBoxDecisionTableName.getSelectedIndex()];
					}
				}
			}
		});
		comboBoxDecisionTableName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				Object item = comboBoxDecisionTableName.getSelectedItem();
				// removeAllItems during a reload fires this listener with no selection, so it
				// returns early.
				if (item == null) {
					return;
				}
				decisionTable = decisionTables[comboBoxDecisionTableName
						.getSelectedIndex()];
				setUpConditionResultColumns();
			}
		});
	}

	/**
	 * Lists the files in the selected category folder, clears the combo and grid, and loads each
	 * file so that decisionTables[i] matches combo item i. An empty folder also clears
	 * decisionTable.
	 */
	private void populateDecisionTableCombo() {
		if (comboBoxCategoryName.getSelectedItem() == null) {
			return;
		}
		String rulesPath = LocalDMSInfo.getRootDirectory() + "/" 
				+ MESSAGE_FOLDER_NAME_DECISIONTABLE_RULES + "/"
				+ comboBoxCategoryName.getSelectedItem().toString();
		String[] decisionTableNames = new File(rulesPath).list();
		comboBoxDecisionTableName.removeAllItems();
		for (int i = table.getRowCount() - 1; 0 <= i; --i) {
			model.removeRow(i);
		}				
		if (decisionTableNames.length == 0) {
			decisionTable = null;
			decisionTables = new DecisionTable[0];
		} else {
			decisionTables = new DecisionTable[decisionTableNames.length];
		}
		for (int i = 0; i < decisionTableNames.length; i++) {
			DecisionTable decisionTable = loadDecisionTable(decisionTableNames[i]);
			decisionTables[i] = decisionTable;
			comboBoxDecisionTableName.addItem(decisionTable.getName());
		}
	}

	/**
	 * Path is root, rules folder, selected category, file name. When the file is missing or
	 * invalid, an error dialog is shown and the freshly created, unloaded table is still returned.
	 */
	private DecisionTable loadDecisionTable(String decisionTableName) {
		DecisionTable decisionTable = DecisionTableFactory.createDecisionTable();
		String filePath = LocalDMSInfo.getRootDirectory() + "/" 
			+ MESSAGE_FOLDER_NAME_DECISIONTABLE_RULES + "/"
			+ comboBoxCategoryName.getSelectedItem().toString() + "/"
		    + decisionTableName;
		try {
		decisionTable.load(new FileInputStream(filePath));
		} catch (FileNotFoundException fe) {
			WindowUtil.errDlg(14604, fe);
		} catch (ModelException me) {
			WindowUtil.errDlg(30511, me);
		}		
		
		return decisionTable;
	}
	
	/**
	 * Builds one combo editor per row: condition rows offer items matching the criterion's type,
	 * and result rows offer items matching the locator's type. XML or complex typed items are
	 * offered in both. Every existing row's UDA is then reset to NO_MAPPING, so the grid rows must
	 * already exist.
	 */
	private void setUpUDAColumn() {
		udas = plan.getDataItemRefs();
		if (decisionTable == null) {
			return;
		}
		ConditionCriterion[] conditionLocators = decisionTable
				.getConditionCriteria();
		ResultLocator[] resultLocators = decisionTable.getResultLocators();
		int conditionLength = 0;
		int resultLength = 0;
		DataItemRef[] conditionUDAs;
		DataItemRef[] resultUDAs;
		if (isExists(conditionLocators)) {
			conditionLength = conditionLocators.length;
		}
		if (isExists(resultLocators)) {
			resultLength = resultLocators.length;
		}
		// Drops the editors of the previous table so list indices line up with the new rows.
		for (int i = udaEditorList.size() - 1; i >= 0; i--) {
			udaEditorList.remove(i);
		}
		for (int i = 0; i < conditionLength; i++) {
			conditionUDAs = sortUDAs(conditionLocators[i].getType());
			String[] conditionItemNames = getUDANames(conditionUDAs);
			udaEditorList.add(createDTMComboBoxCellEditor(conditionItemNames));
		}
		for (int i = conditionLength; i < conditionLength + resultLength; i++) {
			resultUDAs = sortUDAs(resultLocators[i - conditionLength].getType());
			String[] resultItemNames = getUDANames(resultUDAs);
			udaEditorList.add(createDTMComboBoxCellEditor(resultItemNames));
		}
		for (int i = 0; i < table.getRowCount(); i++) {
			table.setValueAt(NO_MAPPING, i, 2);
		}
	}

	/**
	 * The action listener is attached only while the editor has focus, so programmatic changes do
	 * not write into the grid. Choosing an item that differs from the remembered UDA writes it to
	 * column 2 of the first selected row and clears that row's XPath, which belonged to the old
	 * UDA.
	 */
	private DTMComboBoxCellEditor createDTMComboBoxCellEditor(
			String[] itemNames) {
		final DTMComboBoxCellEditor cellEditor = new DTMComboBoxCellEditor(
				itemNames, model);
		final ActionListener actionListener;
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String selectedValue = "";
				if (e.getSource() instanceof JComboBox) {
					selectedValue = (String) ((JComboBox) e.getSource()).getSelectedItem();
				}
				if (!selectedValue.equals(udaName)) {
					if (table.getSelectedRows().length > 0) {
						table.setValueAt(selectedValue, table.getSelectedRows()[0], 2);
						table.setValueAt("", table.getSelectedRows()[0], 3);
					}
				}
			}
		};
		cellEditor.addFoucsListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (table.getSelectedRows().length > 0) {				
					udaName = table.getValueAt(table.getSelectedRows()[0], 2).toString();
				}
				cellEditor.addListener(actionListener);
			}
			public void focusLost(FocusEvent e) {
				cellEditor.removeListener(actionListener);
			}
		});
		
		return cellEditor;
	}
	
	/**
	 * Keeps plan items whose type equals ruleType case-insensitively or is XML/complex, in plan
	 * order; walking backwards keeps indices valid while removing. Example: types [String,
	 * Integer, XML] with ruleType "string" keep the String and XML items.
	 */
	private DataItemRef[] sortUDAs(String ruleType) {
		DataItemRef[] udas = plan.getDataItemRefs();
		ArrayList<DataItemRef> sortedUDAs = new ArrayList<DataItemRef>(
				Arrays.asList(udas));
		for (int i = sortedUDAs.size() - 1; i >= 0; i--) {
            String type = sortedUDAs.get(i).getType();
            if (type.equalsIgnoreCase(ruleType)
                || UDAUtil.isXMLTypeOrComplexDataType(type)) {
                continue;
            }
            sortedUDAs.remove(i);
        }

		return sortedUDAs.toArray(new DataItemRef[sortedUDAs.size()]);
	}

	/**
	 * Rebuilds the grid with conditions first and results after. Code elsewhere relies on this
	 * order, treating rows below the condition count as conditions; this includes udaEditorList
	 * indexing.
	 */
	private void setUpConditionResultColumns() {
		if (decisionTable == null) {
			return;
		}
		for (int i = table.getRowCount() - 1; 0 <= i; --i) {
			model.removeRow(i);
		}				
		ConditionCriterion[] conditionLocators = decisionTable
				.getConditionCriteria();
		ResultLocator[] resultLocators = decisionTable.getResultLocators();
		int conditionLength = 0;
		int resultLength = 0;
		
		if (isExists(conditionLocators)) {
			conditionLength = conditionLocators.length;
		}
		if (isExists(resultLocators)) {
			resultLength = resultLocators.length;
		}
		for (int i = 0; i < conditionLength; i++) {
			String[] row = new String[4];
			row[0] = conditionLocators[i].getName();
			row[1] = msgCat
					.getMsg("label.actionEditor.decisionTableAction.column.condition.text");
			row[2] = "";
			row[3] = "";
			model.addRow(row);
		}
		for (int i = conditionLength; i < conditionLength + resultLength; i++) {
			String[] row = new String[4];
			row[0] = resultLocators[i - conditionLength].getName();
			row[1] = msgCat
					.getMsg("label.actionEditor.decisionTableAction.column.result.text");
			row[2] = "";
			row[3] = "";
			model.addRow(row);
		}
		setUpUDAColumn();
		model.fireTableRowsUpdated(0, table.getRowCount());
	}

	private boolean isExists(Object[] array) {
		return (array != null) && (array.length != 0);
	}
	
	/**
	 * Releases the loaded tables, lists and editors before the base disposal; the lists are null
	 * afterwards, so this editor instance cannot be shown again.
	 */
	protected void disposeDialog() {
		data = (Object[][]) null;
		conditionList = null;
		resultList = null;
		decisionTables = null;
		udaEditorList = null;
		udas = null;
		super.disposeDialog();
	}

	/**
	 * Grid that ignores writes to rows past the end, gives column 2 its per-row editor, and
	 * commits an active edit when a column is resized.
	 */
	private final class DTMTable extends JTable {
		private static final long serialVersionUID = 1L;

		public DTMTable(TableModel tableModel) {
			super(tableModel);
		}

		/**
		 * Selection-based writes can name a row that was just removed; these are dropped silently.
		 */
		public void setValueAt(Object aValue, int row, int column) {
			if (getModel().getRowCount() <= row) {
				return;
			}
			super.setValueAt(aValue, row, column);
		}

		/**
		 * Uses the per-row editor only once setUpUDAColumn has filled the list; before that, the
		 * default editor applies.
		 */
		public TableCellEditor getCellEditor(int row, int column) {
			if (isUDAColumn(column)) {
				return udaEditorList.get(row);
			}
			return super.getCellEditor(row, column);
		}

		private boolean isUDAColumn(int column) {
			return !udaEditorList.isEmpty() && (column == 2);
		}

		/**
		 * Commits the edit before resizing so the value is not lost. When auto-resize is off, it
		 * copies the dragged column's width into its preferred width so the size persists.
		 */
		public void columnMarginChanged(ChangeEvent e) {
			if (isEditing()) {
				TableCellEditor editor = getCellEditor();
				if ((editor != null) && (getModel().getRowCount() > editingRow)) {
					setValueAt(editor.getCellEditorValue(), editingRow,
							editingColumn);
					editor.stopCellEditing();
				}
			}
			TableColumn resizingColumn = getResizingColumn();
			if (isResizingColumn(resizingColumn)) {
				resizingColumn.setPreferredWidth(resizingColumn.getWidth());
			}
			resizeAndRepaint();
		}

		private boolean isResizingColumn(TableColumn column) {
			return (column != null) && (autoResizeMode == AUTO_RESIZE_OFF);
		}

		private TableColumn getResizingColumn() {
			return (tableHeader == null) ? null : tableHeader
					.getResizingColumn();
		}
	}
	
	private String[] getUDANames(DataItemRef[] udas) {
		String[] items = new String[udas.length];
		for (int i = 0; i < udas.length; i++) {
			items[i] = udas[i].getName();
		}
		return items;
	}
	
	/**
	 * Falls back to an empty title when the display-name lookup fails.
	 */
	private String createDialogTitle() {
		String actionDisplayName = ""; 
		try {
			actionDisplayName = msgCat.getMsg(getActionDisplayName());
		} catch (Exception e) {
			Log.println(0, "DTMRulesActionEditor.createDialogTitle(): " + e);
		}
		return actionDisplayName;
	}
	
}
