/*
 * Edits an action that maps values from XPath expressions over a source UDA into target UDAs and
 * their XPaths. show() runs populateValues, which fills the combos and, for an action that already
 * has arguments, builds the three-column mapping table from the stored XML; it then runs buildUI,
 * setEnables and the dialog. Add and Remove never edit rows in place: reconstructJTable copies the
 * cell values into a new array and buildJTable creates a fresh JTable, so mapUDATable and
 * sourceXPathColumn always refer to the latest table. OK validates, then writes the source UDA,
 * the mapping XML and a fixed third entry back into the action's arguments string.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.planview.WidePopupMenuListener;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.UDAUtil;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.xmluda.FilteringCombo;
import com.belnonex.iflow.gui.xmluda.MapUdaTableModel;
import com.belnonex.iflow.gui.xmluda.UDACellEditor;
import com.belnonex.iflow.gui.xmluda.UDAXPathCellEditor;
import com.belnonex.iflow.gui.xmluda.XPathCellRenderer;
import com.belnonex.iflow.gui.xmluda.XPathSourceCellRenderer;
import com.belnonex.iflow.gui.xmluda.XPathTableRowInfo;
import com.belnonex.iflow.gui.xmluda.XPathTableUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.traversal.NodeIterator;

public class EvaluateXPathToUDA extends GraphicalActionEditorImpl
/* ************************************************************************* *
 * constants
 * ************************************************************************* */
{
	/**
	 * Operation codes that handleAdd and handleRemove pass to reconstructJTable, which branches on
	 * them.
	 */
	private static final int REMOVE_ROW = 1;
	private static final int ADD_ROW = 0;
	/**
	 * The target UDA column index
	 */
	private static final int TARGET_UDA_COL_IDX = 0;
	/**
	 * The target XPath column index
	 */
	private static final int TARGET_XPATH_COL_IDX = 1;
	/**
	 * The source XPath column index
	 */
	private static final int SOURCE_XPATH_COL_IDX = 2;
	/**
	 * Number of table columns; matches the three index constants above and sizes every row array
	 * built in reconstructJTable and populateValues.
	 */
	private static final int COL_NUM = 3;
	/**
	 * Passed to DOMUtils.convertStringToDocument when populateValues parses the stored mapping
	 * XML.
	 */
	private static final boolean isSuppressNamespace = true;
	// Tab and its components
	private final JLabel sourceUDAjLabel = new JLabel();
    /**
     * Lists only UDAs of type TYPE_STRING_XML_COMPLEX; its selection is the source UDA written
     * first into the action arguments and decides the editor and renderer of the source XPath
     * column.
     */
    private final JComboBox udaSourceComboBox = createComboBox();
	/**
	 * Lists UDAs of every type and is the editor of the target UDA column; each rebuilt table
	 * reuses this same instance.
	 */
	private final JComboBox udaComboBox = createComboBox();

	private final JLabel xpathLabel = new JLabel();
	private final JButton addRowButton = new JButton();
	private final JButton removeButton = new JButton();
	private final JScrollPane jScrollPaneForJTable = new JScrollPane();
	/**
	 * Receives the same XML-complex UDA names as the source combo in populateUDA.
	 */
	private final JComboBox tempCombo = createXPathsComboBox();
	/**
	 * Placeholder only: createMapUdaTable replaces it on every buildJTable call, so listeners and
	 * column settings must be applied to the current instance after each rebuild.
	 */
	private JTable mapUDATable = new JTable(new MapUdaTableModel());
	/**
	 * Source XPath column of the current table, set by createSourceXpathColumn; handleSourceCombo
	 * swaps its editor and renderer when the source UDA changes.
	 */
	private TableColumn sourceXPathColumn= null;
	/**
	 * Set by populateValues when the action already has arguments, telling buildUI the table was
	 * built from stored rows; distinct from inEditMode, which setEnables uses.
	 */
	private boolean isEditMode = false;

/* ************************************************************************* *
 * public methods/constructors
 * ************************************************************************* */

	public EvaluateXPathToUDA()
	{
		setDefaultNamePrefix(msgCat.getMsg("xpath_to_uda_"));
	}
	private void buildUI()
	{
		createDialog(msgCat.getMsg("Assign UDA from Xpath expression"), 730, 550);
		JPanel tab = new JPanel();
		tab.setLayout(new GridBagLayout());
		lblName.setText(msgCat.getMsg("Action Name:"));
		lblName.setPreferredSize(new Dimension(100, 20));

		sourceUDAjLabel.setText(msgCat.getMsg("Source UDA:"));

		xpathLabel.setText(msgCat.getMsg("Map UDA to XPath Expression:"));

		// Grid rows: 0 name, 1 description, 2 source UDA, 3 this label and 4 the table panel; the
		// last two span both columns.
		GridBagConstraints gbc =  ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 3);
		gbc.gridwidth = 2;

		JScrollPane sp = new JScrollPane();
		lblDescription.setText(msgCat.getMsg("label.actionEditor.notes.text"));
		tab.add(xpathLabel, gbc);
		tab.add(txtName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));
		tab.add(lblName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
		tab.add(lblDescription, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));
		tab.add(sp,  ConstraintsGenerator.getInstance().getHorizontalFillingVerticalPaddingConstraints(1, 1));
		sp.getViewport().setView(txtDescription);

		tab.add(sourceUDAjLabel, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 2));
		tab.add(udaSourceComboBox, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 2));

		JPanel jp = new JPanel();

		jp.setLayout(new GridBagLayout());

        addRowButton.setText(msgCat.getMsg("button.add.text"));
		addRowButton.setSize(new Dimension(85, 25));

		removeButton.setText(msgCat.getMsg("button.remove.text"));
        removeButton.setSize(new Dimension(85, 25));

		// Buttons sit in column 1 of the inner panel; the table scroll pane at (0,0) spans three
		// rows, so both buttons line up to its right.
		jp.add(addRowButton, getXpathCommandButtonCoinstraints(0));
		jp.add(removeButton, getXpathCommandButtonCoinstraints(1));
		GridBagConstraints gbConstraints =  ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(0, 0);
		gbConstraints.gridheight = 3;
		jp.add(jScrollPaneForJTable, gbConstraints);
		GridBagConstraints gbcnew =  ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(0, 4);
		gbcnew.gridwidth = 2;
		tab.add(jp, gbcnew);

		// add tab
		addTab(tab);

		// The editor itself listens; processActionEvent tells these sources apart by comparing the
		// event source.
		addRowButton.addActionListener(this);
		removeButton.addActionListener(this);
		udaSourceComboBox.addActionListener(this);
		// In edit mode populateValues has already built the table from stored rows; a new action
		// starts with one row of three null cells.
		if(!isEditMode)
		{
			buildJTable(new Object[1][3], udaComboBox);
		}
	}

	/**
	 * Button constraints: column 1 of the inner panel at row y, stretched horizontally, made 6
	 * pixels taller through ipady, with insets of 8 top, 7 left and 12 right.
	 */
	private GridBagConstraints getXpathCommandButtonCoinstraints(int y) {
		GridBagConstraints gbOjectConstraints=new GridBagConstraints();
		gbOjectConstraints.gridx=1;
		gbOjectConstraints.gridy=y;
		gbOjectConstraints.ipady = 6;
		gbOjectConstraints.fill=GridBagConstraints.HORIZONTAL;
		gbOjectConstraints.anchor=GridBagConstraints.NORTHWEST;
		Insets commandButtonsInsets = new Insets(8, 7, 0, 12);
		gbOjectConstraints.insets=commandButtonsInsets;
		return gbOjectConstraints;
	}

/* ******************************************************************* *
 * action performed
 * ******************************************************************* */
	@Override
	protected void processActionEvent(ActionEvent e)
	{
		// Runs on every event before dispatch, ahead of the validation in handleOk and of
		// reconstructJTable, both of which read cell values through the table.
		XPathTableUtil.saveJTablePartialEdits(mapUDATable);
		Object source = e.getSource();
		if (source.equals(btnOk))
		{
			handleOk();
		}
		else if (source.equals(btnCancel))
		{
			handleCancel();
		}
		else if (source.equals(btnHelp))
		{
			handleHelp();
		}
		else if (source.equals(addRowButton))
		{
			handleAdd();
		}
		else if (source.equals(removeButton))
		{
			handleRemove();
		}
		else if (source.equals(udaSourceComboBox)) {
			handleSourceCombo();
		}
	}

	/**
	 * Stops at the first failed check and leaves the dialog open, moving focus to the source combo
	 * or the table; the action is updated, error handling applied and the dialog closed only after
	 * all three checks pass.
	 */
	private void handleOk()
	{
		if (!validateSourceUda())
		{
			udaSourceComboBox.requestFocus();
			return;
		}
		if (!validateMapUdaTable())
		{
			mapUDATable.requestFocus();
			return;
		}
		if (!validateErrorHandling()) {
			return;
		}
		updateAction();
		applyErrorHandling();
		disposeDialog();
	}

	private void handleCancel()
	{
		disposeDialog();
	}

	private void handleHelp()
	{
		// Help needs the applet registered as GPUI; when none is registered the click does
		// nothing.
		GVApplet cr = (GVApplet) AppletList.getApplet("GPUI");
		if (cr != null)
		{
			cr.showHelpSection("EvaluateXPathToUDA.html");
		}
	}

	private void handleAdd()
	{
		reconstructJTable(ADD_ROW);
	}

	private void handleRemove()
	{
		reconstructJTable(REMOVE_ROW);
	}

	private void handleSourceCombo()
	{
		// Fresh editor and renderer bound to the newly selected source UDA; the model is not
		// touched, so existing cell values stay.
		sourceXPathColumn.setCellEditor(new UDAXPathCellEditor(getFrame(), null, plan,(String) udaSourceComboBox.getSelectedItem(), true));
		sourceXPathColumn.setCellRenderer(new XPathSourceCellRenderer((String) udaSourceComboBox.getSelectedItem(), plan));
	}

/* ******************************************************************* *
* inherited methods
* ******************************************************************* */
	@Override
	public void show()
	{
		// Order matters: populateValues fills the combos and may build the table and set
		// isEditMode, which buildUI reads; setEnables then acts on the table that exists. Any
		// exception is shown as ModelException 18119 in an error dialog.
		try
		{
			populateValues();
			buildUI();
			setEnables();
			showDialog();
		}
		catch (Exception e)
		{
			WindowUtil.errDlg(new ModelException(18119, e));
		}
	}

	/**
	 * Without a plan all combos stay empty. The source and helper combos get only
	 * TYPE_STRING_XML_COMPLEX UDAs; the target combo gets every type.
	 */
	private void populateUDA() {
		if (plan == null) {
			return;
		}
		String[] udaNames = UDAUtil.getUDAList(UDAUtil.TYPE_STRING_XML_COMPLEX,plan);
		for (int i = 0; i < udaNames.length; i++)
		{
			Log.println(1, "Populating UDANames:" + udaNames[i]);
			udaSourceComboBox.addItem(udaNames[i]);
			tempCombo.addItem(udaNames[i]);

		}
		String[] udaNamesForCombo = UDAUtil.getUDAList(UDAUtil.TYPE_ALL,plan);
		for (int i = 0; i < udaNamesForCombo.length; i++) {
			udaComboBox.addItem(udaNamesForCombo[i]);
		}
	}

	/**
	 * Linear search over the plan's data item refs; returns the type of the first ref whose name
	 * equals udaName, or null when the plan, the refs or a match is missing.
	 */
	public String getUDAType(String udaName) {
		if (plan == null) {
			return null;
		}
		DataItemRef dataItemRef[] = plan.getDataItemRefs();
		if (dataItemRef == null) { return null; }
		String[] udaNames = new String[dataItemRef.length];
		for (int i = 0; i < dataItemRef.length; i++) {
			udaNames[i] = dataItemRef[i].getName();
			if (udaNames[i].equals(udaName)) {
				Log.println(1, "Populating UDANames:" + udaNames[i]);
				return dataItemRef[i].getType();
			}
		}
		return null;
	}

	/**
	 * Appends every data item name to the shared target combo without clearing it and selects
	 * oldValue; with no plan or no refs the combo is returned unchanged.
	 */
	public JComboBox populateUDA(Object oldValue)
	{
		String[] udaNames;
		udaNames = new String[0];
		if (plan == null)
		{
			return udaComboBox;
		}
		DataItemRef dataItemRef[] = plan.getDataItemRefs();
		if (dataItemRef == null) { return udaComboBox; }
		udaNames = new String[dataItemRef.length];
		for (int i = 0; i < dataItemRef.length; i++)
		{
			udaNames[i] = dataItemRef[i].getName();
			Log.println(1, "Populating UDANames:" + udaNames[i]);
			udaComboBox.addItem(udaNames[i]);
			udaComboBox.setSelectedItem(oldValue);
		}
		return udaComboBox;
	}

	/**
	 * Each call creates a new JTable, then attaches the mouse listener and column setup to it;
	 * adding it to the viewport replaces the previous view, since a JViewport shows a single
	 * child.
	 */
	private void buildJTable(Object[][] rowData,JComboBox dataColumnCombo) {
		// Building the table from a 2D Object array and placing it in the scroll pane
		createMapUdaTable(rowData);
		addMouseListenerToMapUdaTable();
		prepareMapUdaTable(dataColumnCombo);

		jScrollPaneForJTable.getViewport().add(mapUDATable, null);
	}

	/**
	 * Building the JTable object
	 * 
	 * @param rowData
	 *            data rows
	 */
	private void createMapUdaTable(Object[][] rowData) {
		String l_targetValues =msgCat.getMsg("table.xpath.udaName.col");
		String l_sourceValues=msgCat.getMsg("table.xpath.udaXPath.col");
		String l_xPathColumn = msgCat.getMsg("table.xpath.expression.col");

		String columnValues[] = new String[] { l_targetValues, l_sourceValues, l_xPathColumn };
		mapUDATable = new JTable(new MapUdaTableModel(rowData, columnValues)) {

			private static final long serialVersionUID = 1L;

			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				return super.getCellEditor(row, column);
			}

			// When a column border is dragged during editing, the editor's current value is
			// written into the model before editing stops, so a resize keeps a half-entered cell;
			// the rest matches JTable's usual resize handling.
			@Override
			public void columnMarginChanged(ChangeEvent e) {
				if (isEditing())
				{
					TableCellEditor editor = getCellEditor();
					if (editor != null) {
						setValueAt(editor.getCellEditorValue(), editingRow, editingColumn);
						editor.stopCellEditing();
					}
				}
				TableColumn resizingColumn = getResizingColumn();
				if (resizingColumn != null && autoResizeMode == AUTO_RESIZE_OFF) {
					resizingColumn.setPreferredWidth(resizingColumn.getWidth());
				}
				resizeAndRepaint();

			}

			// Column being dragged in the header, or null when the table has no header.
			private TableColumn getResizingColumn() {
				return (tableHeader == null) ? null : tableHeader.getResizingColumn();
			}
		};
	}

	private void prepareMapUdaTable(JComboBox dataColumnCombo) {
		// Reordering stays off because every column is looked up by fixed index through
		// getColumnModel().getColumn, which follows view order; a moved column would get the wrong
		// editor and renderer.
		mapUDATable.getTableHeader().setReorderingAllowed(false);

		createUdaColumn(dataColumnCombo);
		createTargetXpathColumn();
		createSourceXpathColumn();
		mapUDATable.setRowHeight(23);
		// A press on the header, for example to start a resize, first commits the cell being
		// edited.
		mapUDATable.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (mapUDATable.isEditing())
				{
					mapUDATable.getCellEditor().stopCellEditing();
				}
			}
		});
	}

	private void createUdaColumn(JComboBox dataColumnCombo) {
		TableColumn targetUDAColumn = mapUDATable.getColumnModel().getColumn(TARGET_UDA_COL_IDX);
		targetUDAColumn.setCellEditor(new UDACellEditor(dataColumnCombo, mapUDATable));
		targetUDAColumn.setPreferredWidth(150);
	}

	private void createTargetXpathColumn() {
		TableColumn targetXPathColumn = mapUDATable.getColumnModel().getColumn(TARGET_XPATH_COL_IDX);
		// The target XPath editor and renderer receive the header text of the target UDA column
		// and no source UDA name, unlike the source column, which gets the selected source UDA and
		// null.
		targetXPathColumn.setCellEditor(new UDAXPathCellEditor(getFrame(), mapUDATable.getModel().getColumnName(TARGET_UDA_COL_IDX), plan, null, true));
		targetXPathColumn.setCellRenderer(new XPathCellRenderer(mapUDATable.getModel().getColumnName(TARGET_UDA_COL_IDX), plan));
		targetXPathColumn.setPreferredWidth(500);
	}

	private void createSourceXpathColumn()
	{
		// The initial editor uses the source UDA selected at build time, which in edit mode is the
		// stored one.
		sourceXPathColumn = mapUDATable.getColumnModel().getColumn(SOURCE_XPATH_COL_IDX);
		sourceXPathColumn.setCellEditor(new UDAXPathCellEditor(getFrame(), null, plan, (String) udaSourceComboBox.getSelectedItem(), true));
		sourceXPathColumn.setCellRenderer(new XPathSourceCellRenderer((String) udaSourceComboBox.getSelectedItem(), plan));
		sourceXPathColumn.setPreferredWidth(500);
	}

	private void addMouseListenerToMapUdaTable() {
		// On a press in either XPath column, finds the UDA the cell belongs to and, for custom UDA
		// types only, checks whether its editor built an XPath list; if not, it shows a message
		// naming the UDA and opens the cell for editing.
		MouseAdapter udaTableMouseListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				Point mousePoint = me.getPoint();
				int row = mapUDATable.rowAtPoint(mousePoint);
				int column = mapUDATable.columnAtPoint(mousePoint);
				if (!isXpathColumn(column)) {
					return;
				}
				Object udaName = getUdaName(row, column);
				if (!UDAUtil.isCustomUDAType(UDAUtil.getUDAType((String) udaName, plan))) {
					return;
				}
				// The cast holds because both XPath columns are given UDAXPathCellEditor
				// instances.
				UDAXPathCellEditor editor = (UDAXPathCellEditor) mapUDATable.getCellEditor(row, column);
				if (!editor.isXPathCreationSuccess()) {
					WindowUtil.showMsgDlg(null,
							MessageFormat.format(msgCat.getMsg("err.not.get.xpaths"), new Object[] { udaName }), "",
							3, 1);
					mapUDATable.editCellAt(row, column);
					mapUDATable.repaint();
				}
			}

			private boolean isXpathColumn(int column) {
				return column == TARGET_XPATH_COL_IDX || column == SOURCE_XPATH_COL_IDX;
			}

			// Target XPath cells belong to the UDA chosen in the same row; all source XPath cells
			// belong to the one selected source UDA.
			private Object getUdaName(int row, int column) {
				if (column == TARGET_XPATH_COL_IDX) {
					return mapUDATable.getValueAt(row, TARGET_UDA_COL_IDX);
				}
				return udaSourceComboBox.getSelectedItem();
			}

		};
		mapUDATable.addMouseListener(udaTableMouseListener);
	}

	/**
	 * Rebuilds the whole table from a copy of its values. Add keeps all rows and appends a null
	 * row: 2 rows become 3 with row 2 empty. Remove drops selected rows and compacts the rest:
	 * with 4 rows and rows 1 and 3 selected, the new table holds old rows 0 and 2. Removing every
	 * row leaves one empty row. Selection is not carried over.
	 */
	private void reconstructJTable(int op) {
		int rowCount = mapUDATable.getRowCount();
		Object rowData[][] = null;

		if (op == ADD_ROW) {
			rowData = new Object[rowCount + 1][COL_NUM];
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < COL_NUM; j++) {
					rowData[i][j] = mapUDATable.getValueAt(i, j);
				}
			}
		}
		if (op == REMOVE_ROW) {
			int noOfselectedRows = mapUDATable.getSelectedRowCount();
			if (rowCount - noOfselectedRows == 0) {
				rowData = new Object[1][COL_NUM];
			} else {
				// With nothing selected this copies every row unchanged.
				rowData = new Object[rowCount - noOfselectedRows][COL_NUM];
				int selectedRows[] = mapUDATable.getSelectedRows();
				// k is the next free slot in the compacted array.
				int k = 0;
				for (int i = 0; i < rowCount; i++) {
					if (!containsSelectedRows(i, selectedRows)) {
						for (int j = 0; j < COL_NUM; j++) {
							rowData[k][j] = mapUDATable.getValueAt(i, j);
						}
						k++;
					}
				}
			}
		}

		buildJTable(rowData,udaComboBox);
	}

	/**
	 * Linear membership test; a null array counts as no selection.
	 */
	private boolean containsSelectedRows(int index, int[] selectedRows) {
		if(selectedRows==null){
			return false;
		}
		for (int i = 0; i < selectedRows.length; i++) {
			if (index == selectedRows[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For an existing action, argument 0 is the quoted source UDA and argument 1 the quoted
	 * mapping XML, the order updateAction writes. The source combo is set before buildJTable so
	 * the source column binds to that UDA, and before buildUI registers the combo's listener.
	 */
	private void populateValues() throws Exception
	{
		Log.println(2, "AssignXMLToUDA: populateValues()");
		populateUDA();
		String argumentUDAName = action.getArgumentsUDANames();
		if (argumentUDAName != null && argumentUDAName.length() > 0)
		{
			isEditMode = true;
			String parameters[] = Utils.getParametersList(action.getArgumentsUDANames());

			String sourceUDA = JSConversions.unquote4JS(parameters[0]);

			udaSourceComboBox.setSelectedItem(sourceUDA);

			String xmlText = JSConversions.unquote4JS(parameters[1]);
			Log.println(2, "XMLText:" + xmlText);
			XPathTableRowInfo[] xpTableRowData = new XPathTableRowInfo[0];
			// A parse failure is only logged and leaves zero rows, so the table is built empty,
			// without the blank row a new action gets.
			try {
				Document doc = DOMUtils.convertStringToDocument(xmlText, true, isSuppressNamespace);
				Log.println(2, "Created Do Instance");
				xpTableRowData = XPathTableUtil.constructParams(doc);
				Log.println(2, "created Params");
			} catch (Exception e) {
				Log.println(0, "Error during Populate Values: " + e.getMessage());
			}
			// The array carries only the two XPath columns; setValueAt on the built table then
			// writes all three, including the target UDA.
			Object[][] rowData = new Object[xpTableRowData.length][COL_NUM];
			for (int i = 0; i < xpTableRowData.length; i++) {
				XPathTableRowInfo xPathTableRowInfo = xpTableRowData[i];
				rowData[i][1] = xPathTableRowInfo.getTargetXPath();
				rowData[i][2] = xPathTableRowInfo.getSourceXPath();
			}
			buildJTable(rowData, udaComboBox);
			Object value = null;
			for (int i = 0; i < xpTableRowData.length; i++) {
				XPathTableRowInfo xPathTableRowInfo = xpTableRowData[i];
				mapUDATable.setValueAt(xPathTableRowInfo.getTargetUDAName(), i, TARGET_UDA_COL_IDX);
				mapUDATable.setValueAt(xPathTableRowInfo.getTargetXPath(), i, TARGET_XPATH_COL_IDX);
				mapUDATable.setValueAt(xPathTableRowInfo.getSourceXPath(), i, SOURCE_XPATH_COL_IDX);
			}
		}

		// Name and description are filled for new and existing actions alike.
		txtName.setText(action.getActionName());
		txtDescription.setText(action.getActionDescription());
	}

	/**
	 * Every input control follows the inherited inEditMode flag; Cancel and Help are not touched
	 * here.
	 */
	public void setEnables()
	{
		txtName.setEditable(inEditMode);
		txtDescription.setEnabled(inEditMode);
		btnOk.setEnabled(inEditMode);
		mapUDATable.setEnabled(inEditMode);
		udaSourceComboBox.setEnabled(inEditMode);
		udaComboBox.setEnabled(inEditMode);
		addRowButton.setEnabled(inEditMode);
		removeButton.setEnabled(inEditMode);
	}

/* ******************************************************************* *
 * xpath services
 * ******************************************************************* */
	private void updateAction() {
		// Arguments are written as three entries: the source UDA, the mapping XML built from the
		// table, then the literal sec with flag false; the first two use flag true and
		// populateValues reads them back through unquote4JS.
		try {
			String sourceUDA = (String) udaSourceComboBox.getSelectedItem();
			String dataArgument = XPathTableUtil.constructDataMappingXML(plan, mapUDATable);
			Log.println(0, "In UpdateAction: EvaluateXPathToUDA is" + sourceUDA);
			action.setActionName(txtName.getText());
			action.setActionDescription(txtDescription.getText());

			StringBuffer args = new StringBuffer();
			args.append(Utils.makeETags(sourceUDA, true));
			args.append(Utils.makeETags(dataArgument, true));
			args.append(Utils.makeETags("sec", false));
			action.setArgumentsUDANames(args.toString());

		}catch (Exception ex) {
			Log.printStack(0, ex);
			ModelException ex1 = new ModelException(19703, ex);
			ex1.setParam(0, action.getActionName());
			WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex1);
		}
	}
/**
 * This method accepts Document Object and XPath as inputs and returns a
 * NodeIterator as the output.
 * 
 * @param document
 *            the document object
 * @param xPath
 *            the xPath expression
 * @return {@link NodeIterator}
 */
	public static NodeIterator getNodes(Document document, String xPath)
	{
		// Evaluates xPath against the document with XPathAPI; any exception is logged and null
		// returned, so callers must check for null.
		try
		{
			return XPathAPI.selectNodeIterator(document, xPath);
		}
		catch (Exception e)
		{
			Log.println(0, "XMLAction.NodeIterator: " + e.getMessage());
			return null;
		}
	}

	/**
	 * This method is used to validate source UDA field from GUI
	 */
	private boolean validateSourceUda(){
		// A null or empty selection shows error 21101 naming the Source UDA field.
		final String sourceUDA = (String)udaSourceComboBox.getSelectedItem();
		if (sourceUDA == null || sourceUDA.length() == 0){
			emptyFieldError(msgCat.getMsg("Source UDA"));
			return false;
		}
		return true;
	}

/**
 * Validate the MapUda Table
 */
	private boolean validateMapUdaTable(){
		// The column labels and section label go to XPathTableUtil.validateXPathTable along with
		// the plan; its result decides whether OK proceeds.
		return XPathTableUtil.validateXPathTable(mapUDATable,msgCat.getMsg("table.xpath.udaName.col"),msgCat.getMsg("table.xpath.udaXPath.col"),msgCat.getMsg("table.xpath.expression.col"),plan,false,msgCat.getMsg("Map UDA to XPath Expression:")) ;
	}

	private void emptyFieldError(final String pFieldDescription)
	{
		// Error 21101 takes the field description as parameter 0.
		ModelException ex = new ModelException(21101);
		ex.setParam(0, pFieldDescription);
	        WindowUtil.errDlg(ex);
	}

	/**
	 * Called from field initializers, so these run during construction before the constructor
	 * body; each combo gets a WidePopupMenuListener.
	 */
	private JComboBox createComboBox() {
		return addWidePopupMenuListenerTo(new JComboBox<String>());
	}

	private JComboBox createXPathsComboBox() {
		return addWidePopupMenuListenerTo(new FilteringCombo());
	}

	private JComboBox addWidePopupMenuListenerTo(JComboBox combo)
	{
		combo.addPopupMenuListener(new WidePopupMenuListener());
		return combo;
	}

}
