/*
 * A Swing dialog for editing a SQL-based workflow action. The user picks a data source, types a
 * statement, and maps each statement parameter (and, when subclasses enable it, each result
 * column) to a UDA of the current plan. show() loads data sources and any saved arguments, which
 * sets editMode, then builds the tabs. editMode decides whether the combo box is filled and the
 * mapping tables are derived from the SQL, or kept as they were restored from the saved mappings.
 * On OK the inputs are validated and serialized into the action's argument string, which
 * populateValues parses back by position.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.SQLEditorUtil;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseSQLEditor extends GraphicalActionEditorImpl{
	
	
	/**
	 * Created in show() before populateValues; while it is null, setDataSourcesInComboBox adds
	 * nothing.
	 */
	private DataSourceConfiguration dataSourceConfigration = null;
	/**
	 * Set by populateValues when the action already has arguments, so buildUI keeps the restored
	 * SQL, data source list and mapping tables instead of rebuilding them.
	 */
	private boolean editMode = false;
	private final JPanel ESQPanel = new JPanel();
	private final JComboBox CDSComboBox = new JComboBox();
	private final JTextArea ESQTextArea = new JTextArea();
	private final JPanel detailsPanel = new JPanel();
	private final JPanel DMPanel = new JPanel();
	private final JScrollPane DMIPScrollPane = new JScrollPane();
	private final JScrollPane DMOPScrollPane = new JScrollPane();
	
	/**
	 * Not final: actionPerformed and populateTableUDA replace this and DMOPTable with new tables,
	 * so always read the field rather than holding a reference.
	 */
	private JTable DMIPTable = new JTable();
	private JTable DMOPTable = new JTable();
	private static final String MESSAGE_UDA_NAME = "UDA Name";
	/**
	 * Trimmed statement text captured when the text area gains focus; compared on focus loss to
	 * detect an edit.
	 */
	private String sqlText = "";

	protected abstract String getTypeForActionArguments();	
	
	protected abstract String getDefaultNamePrefix();
	
	
	protected abstract String getInitialQueryStatement();
	
	
	protected abstract String getDialogTitle();
	
	
	protected abstract String getStatementTabName();	
	
	
	protected abstract String getStatementTextAreaName();
	
	
	protected abstract String getTypeStatementForErrorDialog ();
	
	
	/**
	 * When false, the output tab, its validation, its mapping tag and the table swap in
	 * actionPerformed are all skipped, and updateAction appends getTypeForActionArguments instead.
	 */
	protected abstract boolean isOutputTableEnabled();
	
	/**
	 * getDefaultNamePrefix runs during this superclass constructor, so implementations must not
	 * rely on subclass instance fields, which are not yet initialized.
	 */
	public BaseSQLEditor() {
		super();
		this.setDefaultNamePrefix(getDefaultNamePrefix());		
	}
	
	
	/**
	 * Tab order is fixed here: 0 is the statement, 1 the mappings, 2 the details; the selectTab
	 * calls in the validators depend on it. The focus listener is attached last, so the text set
	 * earlier does not trigger a rebuild.
	 */
	public void buildUI() {
		if (!editMode)
			ESQTextArea.setText(getInitialQueryStatement());
		
		ESQTextArea.setLineWrap(true);
		ESQTextArea.setWrapStyleWord(true);
		
		createDialog(getDialogTitle(), 475, 450);
		makeEnterStatementTab();
		makeDataMappingTab();
		makeDetailsTab();
		ESQTextArea.addFocusListener(new SQLFocusListener());
	}
	
	
	private void makeEnterStatementTab() {
		ESQPanel.setLayout(new GridBagLayout());
		addTab(getStatementTabName(),ESQPanel);
		JLabel lblCDS = new JLabel();
		lblCDS.setText(msgCat.getMsg("Choose Data Source:"));
		lblCDS.setPreferredSize(new Dimension(132,22));
		ESQPanel.add(lblCDS, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0,0));
		// The combo box only appends items, so it is filled here for new actions and in
		// populateValues for saved ones, never both.
		if (!editMode) {
			setDataSourcesInComboBox();
		}
		ESQPanel.add(CDSComboBox, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1,0));
				
		JLabel jLabel1 = new JLabel();
		jLabel1.setText(getStatementTextAreaName());
		jLabel1.setPreferredSize(new Dimension(132,22));
		GridBagConstraints gbc_1 = ConstraintsGenerator.getInstance().getFixedFillingConstraints(0,1);
		gbc_1.gridwidth = 2;
		gbc_1.weightx = 1;
		ESQPanel.add(jLabel1, gbc_1);
		
		GridBagConstraints gbc_textarea = ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(0,2);
		gbc_textarea.gridwidth = 2;
		ESQPanel.add(new JScrollPane(ESQTextArea),gbc_textarea);
	}
	
	
	private void makeDataMappingTab() {
		DMPanel.setLayout(new GridBagLayout());
		addTab(msgCat.getMsg("Data Mappings"), DMPanel);
		JLabel lblDMInput = new JLabel();
		lblDMInput.setText(msgCat.getMsg("Map input from UDA:"));
		// For a new action this builds the tables from the initial statement; in edit mode the
		// tables restored from the saved mappings are kept.
		if (!editMode)
			actionPerformed();
		DMPanel.add(lblDMInput,ConstraintsGenerator.getInstance().getFixedFillingConstraints(0,0));
		DMPanel.add(DMIPScrollPane, ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(0, 1));
		DMIPScrollPane.setViewportView(DMIPTable);
		if (!isOutputTableEnabled())
			return;
		
		JLabel lblDMOutput = new JLabel();
		lblDMOutput.setText(msgCat.getMsg("Map output to UDA:"));
		DMPanel.add(lblDMOutput,ConstraintsGenerator.getInstance().getFixedFillingConstraints(0,2));
		DMPanel.add(DMOPScrollPane, ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(0, 3));
		DMOPScrollPane.setViewportView(DMOPTable);
	}
	
	
	private void makeDetailsTab() {
		detailsPanel.setLayout(new GridBagLayout());
		addTab(msgCat.getMsg("Details"), detailsPanel);
		detailsPanel.setVisible(false);
		lblName.setText(msgCat.getMsg("Action name"));
		detailsPanel.add(lblName,ConstraintsGenerator.getInstance().getFixedFillingConstraints(0,0));
		detailsPanel.add(txtName,ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1,0));
		
		lblDescription.setText(msgCat.getMsg("Notes"));
		detailsPanel.add(lblDescription,ConstraintsGenerator.getInstance().getFixedFillingConstraints(0,1));
		
		JScrollPane txtDescriptionScrollPane = new JScrollPane();
		txtDescriptionScrollPane.getViewport().setView(txtDescription);
		
		detailsPanel.add(txtDescriptionScrollPane,ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1,1));
	}
	
	
	/**
	 * Each button is checked independently; Help opens the help page only if the applet registered
	 * as "GPUI" is available.
	 */
	protected void processActionEvent(ActionEvent e) {
		Object source = e.getSource();
		if (source == btnOk)
			processOKButtonActionEvent();
		if(source == btnCancel) 
			disposeDialog();
		if(source == btnHelp){		
			GVApplet gvApplet = (GVApplet)AppletList.getApplet("GPUI");		
			if (gvApplet != null) {
				gvApplet.showHelpSection("SQLActionEditor.html");
			}
		}
	}
	
	
	/**
	 * Checks run in order: statement, data source, input mappings, output mappings, then error
	 * handling. The first failure shows error 21101 with the missing field as parameter, focuses
	 * that field and keeps the dialog open. The action is updated and the dialog closed only when
	 * every check passes.
	 */
	private void processOKButtonActionEvent(){
		ModelException exp;
		if (StringUtils.isBlank(ESQTextArea.getText())) {
			exp = new ModelException(21101);
			exp.setParam(0, getTypeStatementForErrorDialog ());
			WindowUtil.errDlg(exp);
			selectTab(0);
			ESQTextArea.requestFocus();
			return;
		}
		if(CDSComboBox.getSelectedItem() == null  || CDSComboBox.getSelectedItem().equals("")) {

			exp = new ModelException(21101);
			exp.setParam(0, "ibpm21101.param.4"); 
			WindowUtil.errDlg(exp);
			selectTab(0);
			CDSComboBox.requestFocus();
			return;
		}
		if(!validateTableUDAName(DMIPTable)) return;		
		if(isOutputTableEnabled()) {
			if(!validateTableUDAName(DMOPTable)) return;
		}		
		if (!validateErrorHandling()) return;
		updateAction();
		applyErrorHandling();
		disposeDialog();
	}
	
	
	/**
	 * Column 1 holds the UDA name. A null or empty cell in any row fails and switches to the
	 * mappings tab. A table with no rows passes.
	 */
	private boolean validateTableUDAName(JTable table) {
		ModelException exp;
		String str;
		for(int i = 0 ; i < table.getRowCount(); i++) {
			str = (String)table.getValueAt(i,1);
			if(StringUtils.isEmpty(str)) {
				exp = new ModelException(21101);
				exp.setParam(0,msgCat.getMsg(MESSAGE_UDA_NAME) );
				WindowUtil.errDlg(exp);
				selectTab(1);
				table.requestFocus();
				return false;
			}
		}
		return true;
	}
 
	
	/**
	 * Rebuilding the tables discards UDA choices, so they are rebuilt only when the trimmed text
	 * actually changed between focus gained and lost.
	 */
	private class SQLFocusListener implements FocusListener{
		public void focusGained(FocusEvent e) {
			sqlText = ESQTextArea.getText().trim();
		}
	
		public void focusLost(FocusEvent e) {
			if(!sqlText.equals(ESQTextArea.getText().trim())) 
				actionPerformed();
		}
	}
	
	
	/**
	 * The trimmed, lower-cased statement is handed to the subclass parsers. An empty statement
	 * returns early and leaves the current tables and their mappings untouched.
	 */
	public void actionPerformed() {
		  String SQL = ESQTextArea.getText().trim().toLowerCase(Locale.getDefault());
		  if(StringUtils.isEmpty(SQL)) return;
		  DMIPTable = buildTable(getParameter(SQL));
		  DMIPScrollPane.setViewportView(DMIPTable);
		  if (!isOutputTableEnabled())
				return;
		  DMOPTable = buildTable(getColumns(SQL.toLowerCase(Locale.getDefault())));
		  DMOPScrollPane.setViewportView(DMOPTable);
	}
	
	
	/**
	 * Installs a combo-box editor on column 1 listing every data item name of the plan. With no
	 * plan or no data items, no editor is set and the cell keeps the table's default editor. Any
	 * exception is only logged.
	 */
	private void populateUDA(JTable table) {
		
		if (table == null || table.getRowCount() == 0)
			return;
		
				 	
		javax.swing.table.TableColumn tableColumn = table.getColumnModel().getColumn(1);
	    
		JComboBox comboBox = new WidePopupComboBox();
	    String [] UDANames = new String [] {""};
	    try {
	    	DataItemRef[] dataItemRefs;
	    	if ( null != plan){
	    	    dataItemRefs = plan.getDataItemRefs();
	    		if ( null != dataItemRefs){
	    		    UDANames = new String [dataItemRefs.length];
	    		    for(int i = 0 ; i < dataItemRefs.length;i++){
	    		    	UDANames[i] = dataItemRefs[i].getName();
	    		    	Log.println(1,"Populating UDANames:" + UDANames[i]);
	    		    	comboBox.addItem(UDANames[i]);
	    		    }
	    		    tableColumn.setCellEditor(new DefaultCellEditor(comboBox));
	    		}
	    	}
	   	} catch (Exception exp) {
	    	Log.println(0,"No UDAs will be populated.");
	    }  
	}

	
	/**
	 * Linear scan of the plan's data items. If several share the name, the last match wins.
	 * Returns "" when the name is null or unmatched, or when there is no plan.
	 */
	private String getUDAType(String UDAName) {
		String UDAType = "";
		
		String [] UDANames = new String [] {""};
   	
	   	try {
	   		DataItemRef[] dataItemRefs;
	    	if ( null != plan){
	    	    dataItemRefs = plan.getDataItemRefs();
	    		if ( null != dataItemRefs){
	    			UDANames = new String [dataItemRefs.length];
	    		    for(int i = 0 ; i < dataItemRefs.length;i++){
	    		    	UDANames[i] = dataItemRefs[i].getName();
	    		    	if(UDANames[i].equals(UDAName)) {
	    		    		UDAType = dataItemRefs[i].getType();
	    		    	}
	    		   }
	    		}
	    	}
	   	} catch (Exception exp) {
	   		Log.println(0,"No UDAs will be populated.");
	   	} 
		return UDAType;
	}
	
	
	/**
	 * One row per parsed name: column 0 holds the name, column 1 starts null until a UDA is
	 * chosen. For example, ["id","date"] gives two rows with empty UDA cells.
	 */
	private JTable buildTable(List<String> vec) {
		String[] columnNames = new String[]{msgCat.getMsg("Query Parameters"),msgCat.getMsg(MESSAGE_UDA_NAME)};
		Object[][] rowData = new Object[vec.size()][2];
		for(int i = 0 ; i < vec.size(); i++) {
			rowData[i][0] = vec.get(i);
		}
		JTable table = new SQLJTable(rowData, columnNames);
		populateUDA(table);
		return table;
	}
	
	
	/**
	 * Receives the trimmed, lower-cased statement and returns the parameter names, one table row
	 * each.
	 */
	public abstract List<String> getParameter(String msg);
	    
	
	/**
	 * Receives the same lower-cased statement and returns the result column names for the output
	 * table.
	 */
	public abstract List<String> getColumns(String SQL);
	

	
	/**
	 * Uses the inherited inEditMode flag, not the editMode field, and applies to whichever table
	 * objects the fields hold at call time.
	 */
	public void setEnables() {
		btnOk.setEnabled(inEditMode);
		txtName.setEditable(inEditMode);
		txtDescription.setEditable(inEditMode);
		ESQPanel.setEnabled(inEditMode);
		DMPanel.setEnabled(inEditMode);
		CDSComboBox.setEnabled(inEditMode);
		ESQTextArea.setEditable(inEditMode);
		DMIPTable.setEnabled(inEditMode);
		DMOPTable.setEnabled(inEditMode);
	}

	/**
	 * The first table is written as InputQueryParam type 1 and the second as OutputQueryParam type
	 * 2; updateAction passes the input table first.
	 */
	private String setDataMappings(JTable msgCatOutputTable, JTable msgCatInputTable) {
		StringBuilder buffer = new StringBuilder(256);
		buffer.append("<DataMappings>");
		buffer.append(setDataMappingsTag(msgCatOutputTable,"InputQueryParam",1));
		if(isOutputTableEnabled()) {
			buffer.append(setDataMappingsTag(msgCatInputTable,"OutputQueryParam",2));
		}
		buffer.append("</DataMappings>");
		Log.println(1,"XML Mapping to Business Class is:" + buffer.toString());
		return buffer.toString();
	}
	
	
	/**
	 * Positions are 1-based row indices. A row with param "id" mapped to UDA "custId" of type T
	 * yields <Position id="1" name="id" type="T" value="custId"/>; name and value are XML-escaped.
	 */
	private String setDataMappingsTag(JTable table, String tag, int type) {
		int position = 0;
		StringBuilder buffer = new StringBuilder();
		buffer.append("<");
		buffer.append(tag);
		buffer.append(" type=\"" + type + "\">");
		for(int rowCount = 0 ; rowCount < table.getRowCount() ; rowCount++)
		{
			Log.println(2,"In Set Data Mappings: RowCount,rowSize is " + rowCount + " , " + table.getRowCount());
			position = rowCount + 1;
			buffer.append("<Position id=\"");
			buffer.append(position);
			buffer.append("\" name=\"");
			
			String paramName = (String)table.getValueAt(rowCount,0);
			String udaName = (String)table.getValueAt(rowCount,1);
			
			buffer.append(DOMUtils.xmlEscape(paramName));
			buffer.append("\" type=\"");
			buffer.append(getUDAType(udaName));
			buffer.append("\" value=\"");
			buffer.append(DOMUtils.xmlEscape(udaName));
			buffer.append("\"/>");
		}
		buffer.append("</" + tag + ">");
		
		return buffer.toString();

	}
	
	
	/**
	 * Argument order matters: populateValues reads the SQL, the mappings and the data source back
	 * as entries 0, 1 and 2. The type entry appears only when there is no output table, and "sec"
	 * is always last.
	 */
	private void updateAction() {
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());
		StringBuilder buffer = new StringBuilder();	
		buffer.append(Utils.makeETags(ESQTextArea.getText(),true));
		buffer.append(Utils.makeETags(setDataMappings(DMIPTable, DMOPTable),true));
		buffer.append(Utils.makeETags((String)CDSComboBox.getSelectedItem(),true));
		if (!isOutputTableEnabled())
			buffer.append(Utils.makeETags(getTypeForActionArguments(),true));	
		buffer.append(Utils.makeETags("sec",false));
		Log.println(0,"Parameters: " + buffer.toString().trim());
		action.setArgumentsUDANames(buffer.toString().trim());	
	}
	
	
	/**
	 * Errors while loading are reported, but the dialog is still built and shown; in that case it
	 * may lack data sources or restored values.
	 */
	public void show() {
		try{
			dataSourceConfigration = new DataSourceConfiguration(wfs);
			populateValues();
		} catch (ModelException exp) {
			Log.println(0,"BaseSQLEditor.<constructor>: "+exp);
			WindowUtil.errDlg(exp.getErrorCode(), exp);
		}
		catch (Exception exp) {
			Log.println(0,"BaseSQLEditor.<constructor>: "+exp);
			WindowUtil.errDlg(21068, exp);
		}
		buildUI();
		setEnables();
		showDialog();
	}
	
	
	/**
	 * Only a non-empty argument string switches to edit mode. The saved data source is matched
	 * against trimmed combo items; if several match, the last one stays selected.
	 */
	private void populateValues() throws Exception{
		Log.println(2,"BaseSQLEditor: populateValues()");
		txtName.setText(action.getActionName());
		txtDescription.setText(action.getActionDescription());
		String argumentsUDANames = action.getArgumentsUDANames();
		if (StringUtils.isNotEmpty(argumentsUDANames)) {
			editMode = true;
			String[] argumentsUDAList = Utils.getParametersList(argumentsUDANames);
			String sql = JSConversions.unquote4JS(argumentsUDAList[0]);
			String dataMapping = JSConversions.unquote4JS(argumentsUDAList[1]);
			String dataSource = JSConversions.unquote4JS(argumentsUDAList[2]);
			ESQTextArea.setText(sql);
			populateTableUDA(populateTableFromActions(dataMapping));
			setDataSourcesInComboBox();
			int componentCount = CDSComboBox.getItemCount();
			for (int i = 0; i < componentCount; i++) {
				String comboItem = ((String) CDSComboBox.getItemAt(i)).trim(); 
				if (comboItem.equals(dataSource)) {
					CDSComboBox.setSelectedIndex(i);
				}
			}
		}

	}
	
	
	/**
	 * Index 0 is the input table and index 1 the output table, as built by
	 * populateTableFromActions.
	 */
	private void populateTableUDA(JTable[] tables) {
		if (tables == null)
			return;
		DMOPTable = tables[1];
		if (DMOPTable != null)
			populateUDA(DMOPTable);
		DMIPTable = tables[0];
		if (DMIPTable != null)
			populateUDA(DMIPTable);
	}
	
   
	/**
	 * Both tables start empty with localized headers. If the saved mappings cannot be parsed, the
	 * error is logged and both tables stay empty rather than failing the dialog.
	 */
	private JTable[] populateTableFromActions(String data) {
		JTable[] tables = new JTable[2];
		tables[0] = new SQLJTable(0,2);
		setHeaderValues(tables[0]);
		
		tables[1] = new SQLJTable(0,2);
		setHeaderValues(tables[1]);
		
		
		Hashtable<String,List<String[]>> hashRows;
		try {
			hashRows = SQLEditorUtil.getMappings(data);
		} catch (Exception e) {
			Log.println(0, e.toString());
			hashRows = new Hashtable<String, List<String[]>>();
		}
	
		for (Map.Entry<String, List<String[]>> entry: hashRows.entrySet()) {
			populateTableFromEntry(tables, entry);
		}

		return tables;
	}

	
	/**
	 * Rows whose key matches neither prefix are dropped. Tables built with the row and column
	 * count constructor use a DefaultTableModel, which makes the cast safe.
	 */
	private void populateTableFromEntry(JTable[] tables, Map.Entry<String, List<String[]>> entry) {
		int tableNumber = getTableNumber(entry.getKey());
		if (tableNumber <0)
			return;
		for (String row[] : entry.getValue()) {
			((DefaultTableModel)tables[tableNumber].getModel()).addRow(row);
		}
		
	}
	
	
	/**
	 * Matching is by prefix: "INPUT..." maps to 0, "OUTPUT..." to 1, anything else to -1.
	 */
	private int getTableNumber(String key) {
		if (key.startsWith("INPUT") )
			return 0;
		if (key.startsWith("OUTPUT"))
			return 1;
		return -1;
	}
	
		
	/**
	 * Tables built from row and column counts get default lettered headers, so the localized names
	 * are set here.
	 */
	public void setHeaderValues(JTable table) {
		table.getColumnModel().getColumn(0).setHeaderValue(msgCat.getMsg("Query Parameters"));
		table.getColumnModel().getColumn(1).setHeaderValue(msgCat.getMsg(MESSAGE_UDA_NAME));
	}
	

	
	private void setDataSourcesInComboBox() {
		if (dataSourceConfigration == null)
			return;
		List<String> dataSourceList = dataSourceConfigration.getDataSources();
		int arrayLength = dataSourceList.size();
		for (int i=0; i < arrayLength; i++) {
			CDSComboBox.addItem(dataSourceList.get(i));
		}
	}
	
	/**
	 * Column 0 shows the parsed parameter or column name and is read-only; only the UDA mapping in
	 * column 1 is editable.
	 */
	private static final class SQLJTable extends JTable {
		
		private static final long serialVersionUID = 1L;

		
		public SQLJTable(Object[][] rowData, Object[] columnNames) {
			super(rowData, columnNames);
			
		}

		public SQLJTable(int numRows, int numColumns) {
			super(numRows, numColumns);
		}
		
		// Only the UDA name column can be edited
		public boolean isCellEditable(int row, int column)
		{
			return (column !=0 );	
		}
		
	}
}
