package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.LocalDMSFile;
import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.gui.dmsview.LocalFileChooser;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Dialog allowing the user to define Forms for a Task.
 */
public class FormTab extends BasePropertyTabPane 
	implements ActionListener, ListSelectionListener {

	private static final long serialVersionUID = 1L;
	
	public final static String DEFAULT_APPLICATION_QUICK_FORM_SUFFIX = ".qf"; //$NON-NLS-1$

	/** The name of the form selected */
	public String selFormPath = null;
	/** The title of the form selected */
	public String selFormTitle = null;
	/** The display constant for the column displaying  the form title. */
	private static final int COLUMN_TITLE = 0;
	/** The display constant for the column displaying the form path. */
	private static final int COLUMN_PATH = 1;
	/** The reference to the parent applet(Studio). */
	private WFApp parentApplet = null;
	private Plan plan = null;
	/** The reference to the parent frame. */
	private Frame parentFrame = null;

	private MessageCatalog msgCat = 
		new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings"); //$NON-NLS-1$

	/** The reference to the Task. */
	private Node node = null;

	// Make the local process instance available for this dialog.
	private ProcessInstance process = null;
	private NodeInstance nodeInstance = null;

	/** Flag to identify whether we are in Design mode or not. */
	private boolean editMode = false;

	/** <code>true</code> if the Plan has data, <code>false</code> otherwise. */
	private boolean hasData = false;

	/** The panel which contains all of the dialog content. */
	private JPanel centerPanel = null;

	/** The panel which contains all of the buttons. */
	private JPanel buttonPanel = null;

	/** The browse button. */
	private JButton browseButton = null;

	/** The new button. */
	private JButton newButton = null;

	/** The remove button. */
	private JButton removeButton = null;

	/** The list label contents. */
	private JLabel listLabel = null;

	/** The scroll pane for the form table. */
	private JScrollPane scrollPane = null;

	/** The table containing the data. */
	private JTable formTable = null;

	private DocRepository docRepos = null;

	/** The create/update Form properties dialog. */
	private FormPropertiesDlg createForm = null;

	/** Manages row selections. */
	private ListSelectionModel lsm = null;

	/** The update button. */
	private JButton updateButton = null;

	/** The add button. */
	private JButton addButton = null;

	/** The selected form title from the formTable. */
	private String formTitle = null;

	/** The selected form path from the formTable. */
	private String formPath = null;

	/** The form text from the form properties dialog. */
	private String formText = null;

	/** The action chosen, "New" or "Update". */
	private String actionChosen = null;

	/** The row selected in the formTable. */
	private int sel_row = -1;
	
	/** Whether direct edit of forms is enabled. */
	private boolean directEditEnabled;

	/**
	 * Constructor.
	 * @param f	the reference to the parent frame.
	 * @param parentApplet the reference to the Studio.
	 * @param n the reference to the Task.
	 */
	public FormTab(Frame f, WFApp parentApplet, Node n) {
		super();
		this.parentFrame = f;
		
		this.parentApplet = parentApplet;
		this.node = n;
		plan = n.getPlan();
		editMode = plan.isInEditMode();
		if (plan.getDataItemRefs().length>0) {
			// Plan has data.
			hasData = true;
		}
		checkForDirectEdit();
		buildUI();
	}
	
	public FormTab(JFrame f, WFApp parentApp, Node n)
	{
		this((Frame)f, parentApp, n);
	}

	/**
	 * Constructor.
	 * @param f the reference to the parent frame.
	 * @param parentApplet the reference to the Studio.
	 * @param nI the reference to the Task instance.
	 */
	public FormTab(Frame f, WFApp parentApplet, NodeInstance nI) {
		super();
		this.parentFrame = f;
		this.parentApplet = parentApplet;
		nodeInstance = nI;
		node = nodeInstance;
		try {
			process = nI.getProcessInstance();
		}
		catch (ModelException e) {
			Log.println(2, "FormTab.<constructor>: " + e); //$NON-NLS-1$
			WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), //$NON-NLS-1$
					18812, e.toString()); // system error
			// On failure the tab is left without any UI, and editMode and hasData stay false.
			return;
		}
		editMode = process.isInStructuralEditMode();		
		if (process.getDataItems().length>0) {
			// have data
			hasData = true;
		}
		checkForDirectEdit();
		buildUI();
	}
	
	public FormTab(JFrame f, WFApp parentApp, NodeInstance nI)
	{
		this((Frame)f, parentApp, nI);
	}
	
	/**
	 * Read config parameters and applet parameter to see if direct edit is enabled for
	 * forms.
	 */
	private void checkForDirectEdit()
	{
		directEditEnabled = OperationModeProp.getBooleanProperty("USE_FORMS_DIRECT_EDIT"); //$NON-NLS-1$
		
		// Check whether overridden by applet parameter
		if (parentApplet != null && parentApplet.getApplet() != null)
		{
			String s = parentApplet.getApplet().getParameter("FormsDirectEditEnabled");  //$NON-NLS-1$
			// The applet parameter can only turn direct edit on; any other value leaves the config
			// setting in place.
			if (s != null && s.equalsIgnoreCase("YES")) //$NON-NLS-1$
			{
				directEditEnabled = true;
			}
		}
	}

	/**
	 * Build and position the components within the dialog.
	 */
	private void buildUI() {
		this.setToolTipText(msgCat.getMsg("Displays available forms")); //$NON-NLS-1$
		this.setHelpFileName("DefineForms.html"); //$NON-NLS-1$
		this.setLayout(new BorderLayout(0,15));

		centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		this.add("Center",centerPanel); //$NON-NLS-1$ // BorderLayout.CENTER

		JPanel northPanel = new JPanel();
		northPanel.setLayout(new GridLayout(2,1,0,0)); // one column
		northPanel.add(new JLabel(" ")); //$NON-NLS-1$
		listLabel = new JLabel();
		listLabel.setText(msgCat.getMsg("Current Forms")); //$NON-NLS-1$
		northPanel.add(listLabel);
		centerPanel.add("North",northPanel); //$NON-NLS-1$ // BorderLayout.NORTH
		JLabel eastLabel = new JLabel(" "); //$NON-NLS-1$
		centerPanel.add("East",eastLabel); //$NON-NLS-1$ // BorderLayout.EAST

		FormTableModel model = new FormTableModel(0, 2);
		formTable = new JTable(model);
		formTable.setCellSelectionEnabled(true);
		formTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		TableColumnModel columnModel = formTable.getColumnModel();

		TableColumn column = columnModel.getColumn(COLUMN_TITLE);
		column.setHeaderValue(msgCat.getMsg("Form Title")); //$NON-NLS-1$
		column.setPreferredWidth(200);
	
		column = columnModel.getColumn(COLUMN_PATH);
		column.setHeaderValue(msgCat.getMsg("Form Path")); //$NON-NLS-1$
		column.setPreferredWidth(600);

		// Filled before the selection listener is attached, so loading rows fires no button
		// updates.
		initFormList();

		lsm = formTable.getSelectionModel();
		lsm.addListSelectionListener(this);
		// Start with no selection so Remove and Update stay disabled until the user picks a row.
		lsm.clearSelection();

		formTable.setPreferredScrollableViewportSize(new Dimension(300, 200));

		//Create the scroll pane and add the table to it.
		scrollPane = new JScrollPane(formTable);
		scrollPane.setSize(300,200);
		centerPanel.add("Center",scrollPane); //$NON-NLS-1$ // BorderLayout.CENTER
	
		buttonPanel = getButtonPanel();
		if (!editMode) {
			// run mode
			addButton.setEnabled(false);
			browseButton.setEnabled(false);
			newButton.setEnabled(false);
			removeButton.setEnabled(false);
			formTable.setEnabled(false);
		}
		else {
			// Design mode
			addButton.setEnabled(true);
			browseButton.setEnabled(true);
			formTable.setEnabled(true);
		}
		// Runs after the mode branch, so a plan without data items disables Create New even in
		// design mode.
		if (!hasData) {
			// Plan has no data items
			newButton.setEnabled(false);
		}
		// browseAction and validateSelectedFile call docRepos.getDMS(), so Browse and Create New
		// must stay disabled without a repository.
		docRepos = parentApplet.getDocRepository();
		if (docRepos==null) {
			browseButton.setEnabled(false);
			newButton.setEnabled(false);
		}
		
		// Set up listeners to force end of any current edit i.e. when the buttons are clicked
		FocusAdapter focusListener = new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				ensureTableEditsComplete();
			}
		};
		
		((DefaultCellEditor)formTable.getCellEditor(0,1)).getComponent().addFocusListener(focusListener);
		((DefaultCellEditor)formTable.getCellEditor(0,0)).getComponent().addFocusListener(focusListener);
	}

	/**
	 * Responds to requests to perform some action based on an event.
	 */
	public void actionPerformed(ActionEvent e) {
		final String command = e.getActionCommand();

		if (command.equals("browse")) { //$NON-NLS-1$
			browseAction();
		}
		else if (command.equals("remove")) { //$NON-NLS-1$
			removeAction();
		}
		else if (command.equals("new")) { //$NON-NLS-1$
			newAction();
		}
		else if (command.equals("update")) { //$NON-NLS-1$
			updateAction();
		}
		else if (command.equals("add")) { //$NON-NLS-1$
			addAction();
		}
	}

	/**
	 * Handle the Add request.
	 */
	private void addAction()
	{
		addRow("",""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Brings up a "Local File Chooser" to allow a user to select a form file
	 * from the local filesystem.
	 */
	private void browseAction()
	{
		try
		{
			String selectedFilePath = null;
			String selectedFileTitle = null;

			// Initialise common properties for all file choosers
			DMS dms = docRepos.getDMS();
			// For example, with two rows and DMS user "u" the suggested title is "u Form 3".
			String defaultTitle = dms.getUser() + " Form " + (formTable.getRowCount() + 1); //$NON-NLS-1$

			// Get directories from LocalDMSInfo
			List directories = LocalDMSInfo.getDirectories(LocalDMSInfo.WEB_TYPE, dms);
			
			// Open the file chooser until it is cancelled or a valid file is selected.
			
			LocalFileChooser chooser = null;
			boolean foundValidFile = false;
			
			chooser = LocalFileChooser.createCenteredModalDialogWithTitleArea(parentFrame, directories, defaultTitle);
			
			// Get the user selection and validate the input
			while (!foundValidFile)
			{
				chooser.setVisible(true);
				if (chooser.isCancelled()) break;
				selectedFilePath = chooser.getFilePath();
				selectedFileTitle = truncate(chooser.getFileTitle());
				foundValidFile = validateSelectedFile(selectedFilePath, selectedFileTitle);
			}
			if (!foundValidFile)
			{
				// User cancelled
				return;
			}
			
			addRow(selectedFilePath, selectedFileTitle);
			
			scrollPane.revalidate();
			this.revalidate();
			this.repaint();
		}
		catch (ModelException e) {
			WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Truncate the title to at most 64 characters.
	 * 
	 * @param title
	 * @return
	 */
	private String truncate(String title)
	{
		// Null or empty titles pass through unchanged. Longer titles show an error and keep the
		// first 64 characters.
		if (title!=null && title.length()!=0)
		{
			if (title.length() > 64)
			{
				WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"),  //$NON-NLS-1$
						23509);
				title = title.substring(0, 64);
			}
		}
		return title;
	}
	
	/**
	 * Ensure that the file selected in the file chooser is valid.
	 * @param filePath
	 * @param fileTitle
	 * @return
	 */
	private boolean validateSelectedFile(String filePath, String fileTitle)
	{
		String formPath;
		String formTitle;
		
		// Check form path is valid
		formPath = filePath;
		DMS dms = docRepos.getDMS();
		// Checks run in order of path validity, then title uniqueness against every row (ignoreRow
		// -1), then file existence. The first failure shows its error and returns false.
		if (!FormPropertiesDlg.isValidFormPath(formPath, dms))
		{
			WindowUtil.errDlg(
					msgCat.getMsg("dialog.error.title"),  //$NON-NLS-1$
					18417, formPath);
			return false;
		}

		// Check form title is valid and unique
		formTitle = fileTitle;
		if (!isNewTitle(formTitle, -1))
		{
			WindowUtil.errDlg(
					msgCat.getMsg("dialog.error.title"),  //$NON-NLS-1$
					18310, formTitle);
			return false;
		}

		// Check the file already exists
		File f = new File(filePath);
		if (!f.exists())
		{
			WindowUtil.errDlg(
					msgCat.getMsg("dialog.error.title"),  //$NON-NLS-1$
					14604, filePath);
			return false;
		}
		return true;
	}

	/**
	 * Accepts any changes that have been made to the form table's contents.
	 */
	public void applyChanges() {
		if (!editMode) {
			// no changes are made in run mode.
			return;
		}

		// First ensure the table contents are up-to-date (i.e. if a title edit has
		// just occurred, formTable is not aware of it until focus is lost)
		ensureTableEditsComplete();

		FormRef[] forms = new FormRef[formTable.getRowCount()]; 
		for (int i=0; i<formTable.getRowCount(); i++) {
			// Rows map in table order to FormRef(title, path). Paths are read through
			// FormTableModel.getValueAt, so a web DMS path has its first directory stripped.
			forms[i] = WFObjectFactory.getFormRef((String)formTable.getValueAt(i, COLUMN_TITLE),
					(String)formTable.getValueAt(i, COLUMN_PATH));
		}
		try {
			node.setForms(forms);
		}
		catch (ModelException e) {
			WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), //$NON-NLS-1$
					18227, e.toString());
		}
	}

	/**
	 * Removes the selected file name from the list.
	 */
	private void removeAction() {
		final int noSelected = formTable.getSelectedRowCount();
		if (noSelected>0) {
			// delete the selected row
			DefaultTableModel model = (DefaultTableModel)formTable.getModel();
			// SINGLE_SELECTION means only this one row is removed.
			int row = formTable.getSelectedRow();
			model.removeRow(row);
			model.fireTableRowsDeleted(row, row);
			if (formTable.getRowCount()==0) {
				// all rows removed.
				removeButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Ensure that any edits on the form table make it to the model by stopping
	 * any current cell editing.
	 */
	private void ensureTableEditsComplete()
	{
		try
		{
			// Only the selected row can be under edit, and with no selection there is nothing to
			// stop.
			int r = formTable.getSelectedRow();
			if (r != -1)
			{
				TableCellEditor editor = formTable.getCellEditor(r, COLUMN_TITLE);
				if (editor != null) editor.stopCellEditing();
				editor = formTable.getCellEditor(r, COLUMN_PATH);
				if (editor != null) editor.stopCellEditing();
			}
		}
		catch (Exception e) {
			// Ignore - e.g. may get IllegalArgumentException if removeRow() called
			// - no need for alternative handling so none needed here.
		}
	}

	/**
	 * Creates a new form file from the current(initial) or a customized form document.
	 */
	private void newAction() {
		boolean overwrite = false;
		String action = "New"; //$NON-NLS-1$
		actionChosen = action;

		// Next form number is one past the current row count, for example 3 when two forms exist.
		createFormPropertiesDlg(formTable.getRowCount() + 1, 0);
			
		// Create a new form content file.
		boolean done = false;
		while (!done) {		
			WindowUtil.center(createForm);
			createForm.show();

			// Get the contents of the new or updated form.
			formText = createForm.getQuickFormText();
			// A null text or path from the dialog means the user cancelled.
			if (formText == null) {
				// user cancelled
				return;
			}
			formTitle = createForm.getFormTitle();
			formPath = createForm.getQuickFormPath();
			if (formPath == null) {
				// user cancelled
				return;
			}

			if (!isNewTitle(formTitle, -1)) {
				// form title is not unique for the plan.
				WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), //$NON-NLS-1$
						18310, formTitle);
				// A duplicate title reopens the same dialog with the user's input.
				continue;
			}

			// Check in the new form
			done = checkInNew(overwrite, action);
		}
	}

	/**
	 * Updates a selected form file.
	 */
	private void updateAction() {
		boolean overwrite = false;
		String action = "Update"; //$NON-NLS-1$
		actionChosen = action;

		// Update an existing form content file.
		sel_row = formTable.getSelectedRow();
		FormTableModel model = (FormTableModel)formTable.getModel();
		selFormTitle = (String)model.getValueAt(sel_row, COLUMN_TITLE);
		// The dialog needs the full path, including the first web directory hidden in the table.
		selFormPath = (String)model.getFullValueAt(sel_row, COLUMN_PATH);

		createFormPropertiesDlg(-1, 1);

		boolean done = false;
		while (!done) {
			WindowUtil.center(createForm);
			createForm.show();

			// Get the contents of the new or updated form.
			formText = createForm.getQuickFormText();
			formTable.clearSelection();
			if (formText == null) {
				// user cancelled
				return;
			}
			formTitle = createForm.getFormTitle();
			formPath = createForm.getQuickFormPath();
			if (formPath == null) {
				// user cancelled
				return;
			}

			// The row being updated is excluded, so keeping its own title is allowed.
			if (!isNewTitle(formTitle, sel_row)) {
				// form title is not unique for the plan.
				WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), //$NON-NLS-1$
						18310, formTitle);
				continue;
			}
			// Check in the form
			done = checkInNew(overwrite, action);
		}
	}
	
	/**
	 * Builds the properties dialog into createForm; dlgMode is 0 from newAction and 1 from
	 * updateAction. plan is set only by the Node constructor and process only by the NodeInstance
	 * constructor, so this picks the matching dialog variant. The ".qf" postfix is passed only
	 * when the traditional DMS is not in use.
	 */
	private void createFormPropertiesDlg(int nextFormNumber, int dlgMode)
	{
		if (plan != null)
		{
			String postfix = LocalDMSInfo.isTraditionalDmsUsed() ? null : DEFAULT_APPLICATION_QUICK_FORM_SUFFIX;
			createForm = new FormPropertiesDlg(parentFrame, plan, this.parentApplet, 
					nextFormNumber, dlgMode, selFormTitle, selFormPath, postfix, ""); //$NON-NLS-1$
		}
		else if (process != null) {
			createForm = new FormPropertiesDlg(parentFrame, process, this.parentApplet, 
					nextFormNumber, dlgMode, selFormTitle, selFormPath);
		}
	}
	
	/**
	 * Add a row to the table
	 * @param path
	 * @param title
	 */
	private void addRow(String path, String title)
	{
		final DefaultTableModel model = (DefaultTableModel)formTable.getModel();
		// Column order must match COLUMN_TITLE and COLUMN_PATH, and the parameters arrive as
		// (path, title).
		model.addRow(new String[] {title, path});
		final int r = formTable.getRowCount() - 1;
		model.fireTableRowsInserted(r, r);
	}
	
	private void updateRow(String newValue, int row, int col)
	{
		final DefaultTableModel model = (DefaultTableModel)formTable.getModel();
		model.setValueAt(newValue, row, col);
	}

	/**
	 * @param overwrite true is user confirmed overwritting existing file.
	 * @param action "New" or "Update"
	 * @return true if the action succeeded; false otherwise.
	 */
	private boolean checkInNew(boolean overwrite, String action) {
		// Recursive check-in. An existing file with overwrite false asks for confirmation, and a
		// yes recurses with overwrite true to save. A no under "New" reopens the dialog and
		// retries, while a no under "Update" ends without saving. A true return, including on
		// cancel, stops the caller's loop. A false return after an IOException or a duplicate
		// title makes the caller show the dialog again.
		LocalDMSFile file = new LocalDMSFile(formPath);
		 
		if (file.exists() && !overwrite) {
			// file exists
			if (isOverwriteConfirmed()) {
				// clicked OK.
				return checkInNew(true, action);
			}
			else {
				if (action.equals("New")) { //$NON-NLS-1$
					// show new form properties dialog only when action is New
					WindowUtil.center(createForm);
					createForm.show();

					// Get the contents of the new or updated form.
					formText = createForm.getQuickFormText();
					formTable.clearSelection();
					if (formText == null) {
						// user cancelled
						return true;
					}
					formTitle = createForm.getFormTitle();
					formPath = createForm.getQuickFormPath();
					if (formPath == null) {
						// user cancelled
						return true;
					}
					if (!isNewTitle(formTitle, -1)) {
						// form title is not unique for the plan.
						WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), //$NON-NLS-1$
								18310, formTitle);
						return false;
					}
					return checkInNew(false, action);
				}
				return true;
			}
		}
		else {
			try {
				file.save(formText);
				if (action.equalsIgnoreCase("New")) { //$NON-NLS-1$
					// a new form file successfully created
					// Add it to the formTable
					addRow(formPath, formTitle);
				} else if (action.equalsIgnoreCase("Update")) { //$NON-NLS-1$
					// an existing form file succesfully updated
					// Update current row of formTable
					updateRow(formTitle, sel_row, COLUMN_TITLE);
				}
			}
			catch (IOException e) {
				WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), //$NON-NLS-1$
						18402, e.toString() + formPath); // Cannot save file
				return false;
			}
			return true;
		}
	}

	/**
	 * Prompt the user to confirm a file overwrite operation.
	 * 
	 * @return <code>true</code> if the user confirmed the action, <code>false</code> otherwise.
	 */
	private boolean isOverwriteConfirmed()
	{
		Frame f = WindowUtil.getStudioFrame();
		if (f == null) {
			// can't get studio main frame, e.g. PlanView tests run in standalone mode.
			// just get the frame of this dialog
			f = WindowUtil.getFrame(this);
		}

		int rc = WindowUtil.showMsgDlg(f,
				ErrorMessage.getErrorString(18400), 
				ErrorMessage.getErrorString(18082), 
				4, 4);

		// Only a return code of 1 counts as confirmation.
		boolean overwrite = (rc == 1);
		
		return overwrite;
	}

	/**
	 * Initialize the Task form list (SortArray order).
	 */
	private void initFormList() {
		FormRef[] forms = null;
		try {
			forms = node.getForms();
		}
		catch (ModelException e) {
			WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), //$NON-NLS-1$
					18103, e.toString());
			// If the forms cannot be read, the table stays empty.
			return;
		}
		SortArray tmp[] = new SortArray[forms.length];
		for (int i=0; i<forms.length; i++) {
			tmp[i] = new SortArray();
			tmp[i].setName(forms[i].getName());
			tmp[i].setValue(forms[i].getPath());
		}
		// sort SortArray.
		try {
			// Sorts by name only. If sorting fails, rows are still added in whatever order tmp
			// then holds.
			Arrays.sort(tmp);
		}
		catch (Exception ex) {
			WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), //$NON-NLS-1$
					18103, ex.toString());
		}
		for (int i=0; i<tmp.length; i++) {
			DefaultTableModel model = (DefaultTableModel)formTable.getModel();
			model.addRow(new String[] {tmp[i].getName(), tmp[i].getValue()});
		}
	}

	/**
	 * Verify that a new title for a form is not already used in the list.
	 * 
	 * @param FormName the title for the form to compare.
	 * @param ignoreRow this row won't be compared (ignored)
	 * @return true if it is a new form name.
	 */
	private boolean isNewTitle(String FormName, int ignoreRow) {
		// ignoreRow -1 compares against every row.
		for (int i=0; i < formTable.getRowCount(); i++) {
			if (ignoreRow == i) continue;
			String title = (String)formTable.getValueAt(i, COLUMN_TITLE);
			if (FormName.equals(title)) {
				// conflict name is found.
				return false;
			}
		}
		return true;
	}

	/** Construct the panel containing the edit buttons. */
	private JPanel getButtonPanel() {
		buttonPanel = new JPanel();
		// Nine grid rows, always filled exactly. Direct edit uses 3 spacers, Add, Remove, 2
		// spacers and 2 spacers. Otherwise it uses 3 spacers, Browse, Create New, Remove, Update
		// and 2 spacers.
		buttonPanel.setLayout(new GridLayout(9,1,0,5)); // one column

		this.add("East",buttonPanel); //$NON-NLS-1$ //BorderLayout.EAST

		final JLabel label1 = new JLabel(" "); //$NON-NLS-1$
		buttonPanel.add(label1);
		final JLabel label2 = new JLabel(" "); //$NON-NLS-1$
		buttonPanel.add(label2);
		final JLabel label3 = new JLabel(" "); //$NON-NLS-1$
		buttonPanel.add(label3);
		
		// All five buttons are created in both modes because buildUI enables or disables them
		// whether or not they are added to the panel.
		addButton = new JButton(msgCat.getMsg("Add")); //$NON-NLS-1$
		addButton.setActionCommand("add"); //$NON-NLS-1$
		addButton.addActionListener(this);
		
		browseButton = new JButton(msgCat.getMsg("Browse...")); //$NON-NLS-1$
		browseButton.setActionCommand("browse"); //$NON-NLS-1$
		browseButton.addActionListener(this);

		newButton = new JButton(msgCat.getMsg("Create New")); //$NON-NLS-1$
		newButton.setActionCommand("new"); //$NON-NLS-1$
		newButton.addActionListener(this);

		removeButton = new JButton(msgCat.getMsg("Remove")); //$NON-NLS-1$
		removeButton.setActionCommand("remove"); //$NON-NLS-1$
		removeButton.addActionListener(this);

		updateButton = new JButton(msgCat.getMsg("Update")); //$NON-NLS-1$
		updateButton.setActionCommand("update"); //$NON-NLS-1$
		updateButton.addActionListener(this);
		
		if (directEditEnabled)
		{
			buttonPanel.add(addButton);
			buttonPanel.add(removeButton);
			
			final JLabel label7 = new JLabel(" "); //$NON-NLS-1$
			buttonPanel.add(label7);
			final JLabel label8 = new JLabel(" "); //$NON-NLS-1$
			buttonPanel.add(label8);

		}
		else
		{
			buttonPanel.add(browseButton);
			buttonPanel.add(newButton);
			buttonPanel.add(removeButton);
			buttonPanel.add(updateButton);

			browseButton.setSize(newButton.getSize());
			removeButton.setSize(newButton.getSize());
			updateButton.setSize(newButton.getSize());
		}

		final JLabel label7 = new JLabel(" "); //$NON-NLS-1$
		buttonPanel.add(label7);
		final JLabel label8 = new JLabel(" "); //$NON-NLS-1$
		buttonPanel.add(label8);

		// Remove and Update depend on a selection; valueChanged enables them.
		removeButton.setEnabled(false);
		updateButton.setEnabled(false);

		return buttonPanel;
	}

	/**
	 * Called whenever the value of the selection changes.
	 * @param  e  the event that characterizes the change.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Ignore intermediate events while a selection gesture is still in progress.
		if (e.getValueIsAdjusting()) {
			return;
		}

		lsm = (ListSelectionModel)e.getSource();
		if (lsm.isSelectionEmpty()) {
			removeButton.setEnabled(false);
			updateButton.setEnabled(false);
		} else {
			removeButton.setEnabled(true);
			updateButton.setEnabled(true);
		}
	}

	// inner class for sorting name order only.
	class SortArray implements Comparable {
		String name = null;
		String value = null;

		public void setName(String str) {
			name = str;
		}

		public void setValue(String str) {
			value = str;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
		/**
		 * A null or foreign object compares as equal.
		 */
		public int compareTo(Object obj){
			if (obj == null || !(obj instanceof SortArray)) {
				return 0;
			}
			SortArray sa = (SortArray)obj;
			return this.getName().compareTo(sa.getName());
		}
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.gui.planview.BasePropertyTabPane#getTabTitle()
	 */
	public String getTabTitle() {
		return msgCat.getMsg("Forms"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.gui.planview.BasePropertyTabPane#validateChanges()
	 */
	public boolean validateChanges() {
		for (int i=0; i<formTable.getRowCount(); i++)
		{
			// Blank rows come from Add; a blank title or path blocks applying changes.
			if (((String)formTable.getValueAt(i, COLUMN_TITLE)).trim().length() == 0)
			{
				ModelException me = new ModelException(21101);
				me.setParam(0, "ibpm21101.param.5"); //$NON-NLS-1$
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), me);
				return false;
			}
			
			if (((String)formTable.getValueAt(i, COLUMN_PATH)).trim().length() == 0)
			{
				ModelException me = new ModelException(21101);
				me.setParam(0, "ibpm21101.param.6"); //$NON-NLS-1$
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), me);
				return false;
			}
		}
		return true;
	}
	
	class FormTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;

		private boolean errDlgInvoked = false;
		
		public FormTableModel(int rows, int col)
		{
			super(rows,col);
		}
		
		/* Only editable if direct edit of forms is enabled
		 * (non-Javadoc)
		 * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int row, int col)
		{
			// Both columns are editable only under direct edit; run mode also disables the whole
			// table.
			return directEditEnabled;
		}
		
		/**
		 * For a non-traditional DMS, the path column hides the first web directory. For example,
		 * with firstDir "forms", the stored "forms/a.qf" is shown as "a.qf". JTable.getValueAt
		 * goes through here, so applyChanges and isNewTitle also see the stripped form.
		 */
		public Object getValueAt(int row, int column)
		{
			// If in web env, don't show first directory name in the form path displayed
			String value = (String)super.getValueAt(row, column);
			
			// If in traditional environment, don't do anything with path
			if (LocalDMSInfo.isTraditionalDmsUsed()) return value;
			
			String firstDir = LocalDMSInfo.getFirstWebDirectory();
			if (column == COLUMN_PATH && firstDir != null && firstDir.length() > 0)
			{
				// replaceFirst treats firstDir + "/" as a regular expression and removes only the
				// first match.
				value = value.replaceFirst(firstDir + "/",""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return value;
		}
		
		/**
		 * Get the full form path - i.e. as it is stored in the model - including
		 * the first directory name specified in the dms propeties. Neeed to use this
		 * variant when interfacing to the file chooser which expects the full path.
		 * @param row
		 * @param column
		 * @return Full form path
		 */
		public Object getFullValueAt(int row, int column)
		{
			String value = (String)getValueAt(row, column);
			
			// If in traditional environment, the full path is that which is stored in model
			if (LocalDMSInfo.isTraditionalDmsUsed()) return value;
			
			File f = new File(value);
			String firstDir = LocalDMSInfo.getFirstWebDirectory();
			if (!f.isAbsolute() && firstDir!=null) value = firstDir + "/" + value; //$NON-NLS-1$
				
			return value;
		}
		
		/**
		 * All edits, including those committed by stopCellEditing, are validated here before
		 * reaching DefaultTableModel.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			// Ignore edits while an error dialog is being shown
			if (errDlgInvoked) return;
			
			String newVal = ((String)value).trim();
			
			// Assess whether there is change to value
			if (newVal.equals((String)getValueAt(row, column))) return;
			
			// Verify contents
			if (column == COLUMN_TITLE)
			{
				if (newVal.length() == 0)
				{
					ModelException me = new ModelException(21101);
					me.setParam(0, "ibpm21101.param.5"); //$NON-NLS-1$
					errDlgInvoked = true;
					WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), me); //$NON-NLS-1$
					errDlgInvoked = false;
					return;
				}
				
				if (newVal.length() > 64)
				{
					ModelException me = new ModelException(18040);
					me.setParam(0, "ibpm18043.param.10"); //$NON-NLS-1$
					me.setParam(1, newVal);
					me.setParam(2, Integer.toString(64));
					
					errDlgInvoked = true;
					WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), me); //$NON-NLS-1$
					errDlgInvoked = false;
					// Re-enters with the first 64 characters so the truncated title still goes
					// through the uniqueness check below.
					setValueAt(newVal.substring(0, 64), row, column);
					return;
				}
				
				// Check that no other title is the same
				for (int r=0, nr=getRowCount(); r<nr; r++)
				{
					if (r == row) continue;
					// Exact, case-sensitive match against the displayed titles of every other row.
					if (getValueAt(r, COLUMN_TITLE).equals(newVal))
					{
						ModelException me = new ModelException(18151);
						errDlgInvoked = true;
						WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), me); //$NON-NLS-1$
						errDlgInvoked = false;
						return;
					}
				}
			}
			else if (column == COLUMN_PATH)
			{
				if (newVal.length() == 0)
				{
					ModelException me = new ModelException(21101);
					me.setParam(0, "ibpm21101.param.6"); //$NON-NLS-1$
					errDlgInvoked = true;
					WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), me); //$NON-NLS-1$
					errDlgInvoked = false;
					return;
				}
				
				if (newVal.length() > 256)
				{
					ModelException me = new ModelException(18040);
					me.setParam(0, "ibpm18043.param.7"); //$NON-NLS-1$
					me.setParam(1, newVal);
					me.setParam(2, Integer.toString(256));
					
					errDlgInvoked = true;
					WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), me); //$NON-NLS-1$
					errDlgInvoked = false;
					// Same as the title case, with a 256-character limit for paths.
					setValueAt(newVal.substring(0, 256), row, column);
					return;
				}
			}
			super.setValueAt(newVal, row, column);
		}
	}
}
