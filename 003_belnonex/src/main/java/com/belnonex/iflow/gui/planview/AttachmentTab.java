package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.dmsview.AssociationDlg;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
	This class defines the Attachment Tab and its associated components.
*/
public class AttachmentTab extends JPanel implements ActionListener, ListSelectionListener
{
	
	/**
	 * This must stay a field initializer: the names initializer below runs before the constructor
	 * body and already reads msgCat.
	 */
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	/**	Names for the columns (attribute names). */
	final String names[] = {msgCat.getMsg("Attachment Title"), msgCat.getMsg("Attachment Path") };
	
	/** The two dimensional array used for the table data. */
	Object data[][] = null;
	
    /** The table of the process instance's attachments. */
	private JTable attachmentTable;
    
    /** The table model. */
    private MyTableModel dataModel;
    
	/** Is used to contain the attachment table. */
	private JScrollPane scrollPane;
    
	/** Represents the process instance whose attachments are shown. */
	private ProcessInstance process;
    
	/** Holds the scroll pane. This is added to the Attachment tab using BorderLayout. */
	private JPanel centerPanel;
    
	/** Is used to hold the action buttons. This is added to the Attachment tab using the East constraint. */
	private JPanel buttonPanel;
    
	/** Holds a description of the attachment table contents. */
	private JLabel listLabel;

    /**
     * Opens the document association dialog; it stays enabled even when there is no repository.
     */
    private JButton associationsButton;
	/** Clicking this button invokes a choose file from directory dialog. */
	private JButton browseButton;
    
    /**
     * Picks a local file and checks it in as a new repository document before listing it.
     */
    private JButton newButton;
    
	/** Removes a selected attachment from the list. */
	private JButton removeButton;
	
	/** View the selected attachment. */
	private JButton viewButton;
    
    
	/** Edit the selected attachment. */
	private JButton editButton;
	
	/** Object used to listen for row selection events. */
	private ListSelectionModel lsm = null;
	
	/**	Used to record the process attachments and their locations. */
	private Hashtable attachments;
	
	/**	A reference to the parent frame, which is used for the JFileChooser. */
	private Frame parentFrame;
	
	/**	The DMS. */
	private DMS dms;
	
	/**
	 * May be null; the constructor then disables browse, new, view and edit, and dms stays unset.
	 */
	private DocRepository docRepos;
	
	/**
	 * Path and title last returned by DirectoryDialog; checkInNew reads selPath.
	 */
	private String selPath = null;
	
	private String selTitle = null;
	
	/**	The selected file from the local file tree. */
	private File localFilePath = null;
	
	private File localFileDirectory = null;
	
	/**
	 * Null when the file chooser returned no file, which ends newAction early.
	 */
	private String localFileName = null;
	
	/**	The absolute path of the selected file from the local file tree. */
	private String absoluteFilePath = null;
	
	private static int attCount = 0;
    
	/**
	 * applyChanges writes to the process only if one of these flags is set. Nothing in this class
	 * clears them.
	 */
	boolean addAttachment = false;
	boolean removeAttachment = false;
    boolean modifyAttachment = false;

	/**
		Contructor used to intialize the attachment table data and arrange the additional buttons. It uses the
		BorderLayout scheme to arrange the AttachmentTab in the viewPanel (tabbed pane).
		@param parentFrame The ProcessPlanFrame.
		@param process The process instance.
		@param docRepos The document repository.
	*/
	public AttachmentTab(Frame parentFrame, ProcessInstance process, DocRepository docRepos) {
		
        this.process = process;
		this.docRepos = docRepos;
		this.parentFrame = parentFrame;
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		
    	//Set the size of the AttachmentTab panel. This determines the amount of free space available in the viewPanel.
		setBounds(0, 0, 500, 350);
        
		//We want to place the attachment table in the center.
		setLayout(new BorderLayout(0,15));
	
		//Create the main panel to hold the scroll pane and the current attachments label.
		centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		add("Center", centerPanel);
        
		listLabel = new JLabel(msgCat.getMsg("Current Attachments"));
		centerPanel.add("North", listLabel);
				
		JPanel blankzone = new JPanel();
		centerPanel.add("East", blankzone);
		
		// Maps attachment title to document path. Titles are the keys, so existsAttachment rejects
		// a title already present.
		attachments = new Hashtable();
		AttachmentRef[] attachmentRefs = new AttachmentRef[0];
		try {
			attachmentRefs = process.getProcessAttachments();
		} catch (ModelException ex) {
			Log.println(0, "AttachmentTab: " + ex);
			WindowUtil.errDlg(ex);
		}
		
		data = new Object[attachmentRefs.length][names.length];
		
		for (int i = 0; i < attachmentRefs.length; i++) {
			data[i][0] = attachmentRefs[i].getName();
			data[i][1] = attachmentRefs[i].getPath();
			attachments.put(attachmentRefs[i].getName(), attachmentRefs[i].getPath());
		}
		
        dataModel = new MyTableModel();
        attachmentTable = new JTable(dataModel);
		
		//Get the ListSelection model for the table.
		lsm = attachmentTable.getSelectionModel();
		lsm.addListSelectionListener(this);
		lsm.clearSelection();
		
		//Set the selection mode of the table so that only one row can be selected.
		attachmentTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scrollPane = new JScrollPane(attachmentTable);
		
		centerPanel.add("Center", scrollPane);
	
        
		buttonPanel = new JPanel();
		// Nine rows hold two blank labels, five buttons and two blank labels. Adding a component
		// without raising this count makes the grid add a column.
		buttonPanel.setLayout(new GridLayout(9, 1, 0, 5));
		
		add("East", buttonPanel);
		
		JLabel blank = new JLabel(" ");
		buttonPanel.add(blank);
        
		JLabel blank1 = new JLabel(" ");
		buttonPanel.add(blank1);
		
		browseButton = new JButton(msgCat.getMsg("Browse"));
		buttonPanel.add(browseButton);
		browseButton.addActionListener(this);
        
		newButton = new JButton(msgCat.getMsg("Create New"));
		buttonPanel.add(newButton);
		newButton.addActionListener(this);
        
		removeButton = new JButton(msgCat.getMsg("Remove"));
		buttonPanel.add(removeButton);
		removeButton.addActionListener(this);
		// Remove and view stay disabled until valueChanged sees a selected row.
		removeButton.setEnabled(false);
		
		viewButton = new JButton(msgCat.getMsg("View"));
		buttonPanel.add(viewButton);
		viewButton.addActionListener(this);
		viewButton.setEnabled(false);
        
        editButton = new JButton(msgCat.getMsg("Edit"));
        
        associationsButton = new JButton(msgCat.getMsg("Associations"));
		buttonPanel.add(associationsButton);
		associationsButton.addActionListener(this);
        JLabel blank3 = new JLabel(" ");
		buttonPanel.add(blank3);
        JLabel blank2 = new JLabel(" ");
		buttonPanel.add(blank2);
		
		// Without a repository, the actions that need one are disabled.
		if (docRepos == null)
		{
        		browseButton.setEnabled(false);
                newButton.setEnabled(false);
        		viewButton.setEnabled(false);
        		editButton.setEnabled(false);
		}
		else
        {
        	// isValidAttachment reads dms, so browsing depends on this branch.
        	dms = docRepos.getDMS();
        }
    }
	
	/**
		This method is invoked whenever one of buttons are pressed.
		@param ae The event object this is passes to all event handling methods. <br>
			The source of the event tells which button has been pressed.
	*/
	public void actionPerformed(ActionEvent ae) {
		ae.getActionCommand();
		
		if (ae.getSource() == browseButton)
			browseAction();
		else if (ae.getSource() == removeButton)
			removeAction();
        else if (ae.getSource() == newButton)
			newAction();
		else if (ae.getSource() == viewButton)
			viewAction();
		else if (ae.getSource() == editButton)
			editAction();
        else if (ae.getSource() == associationsButton)
			displayDocAssocDlg();
	}
	
	/**
	 * Rebuilds the whole attachment list from the title-to-path map, in Hashtable enumeration
	 * order rather than table order. If the process is not already in structural edit mode, the
	 * write is wrapped in its own startEdit/commitEdit. Otherwise it joins the caller's edit.
	 * Failures are logged and shown, never rethrown.
	 */
	public void applyChanges() {
		Enumeration keys = attachments.keys();
		int numberOfAttachments = attachments.size();
		AttachmentRef[] attRef = new AttachmentRef[numberOfAttachments];
		
		for (int i = 0; i < numberOfAttachments; i++) {
			String key = (String) keys.nextElement();
			attRef[i] = WFObjectFactory.getAttachmentRef(key, (String) attachments.get(key));
		}
		
		if (addAttachment || removeAttachment || modifyAttachment )
		try {
			if (!process.isInStructuralEditMode()) {
				process.startEdit();
				process.setAttachments(attRef);
				process.commitEdit();
			}
			else
				process.setAttachments(attRef);
		} catch (Exception ex) {
			Log.println(0, "AttachmentTab.applyChanges: " + ex);
			WindowUtil.errDlg(18314, ex);
		}
	}
    
    private void newAction()
    {
        attachmentTable.getRowCount();
        
        JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(msgCat.getMsg("Select New Attachment"));
		chooser.setLocation(getLocationOnScreen());
        chooser.showOpenDialog(parentFrame);
		localFileDirectory = chooser.getCurrentDirectory();
		localFilePath = chooser.getSelectedFile();
		// JFileChooser.getName returns null when no file was selected, for example on cancel.
		localFileName = chooser.getName(localFilePath);
		
		if (localFileName == null)
			return;
        
		// The wait cursor covers building and showing the dialog and is restored once show()
		// returns.
		Cursor prevCursor = getCursor();						
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		DirectoryDialog dialog = new DirectoryDialog(parentFrame, true, docRepos, null, "root");
		WindowUtil.center(dialog);
		
		// "report.txt" gives "report" followed by the catalog text for "Attachment". A name with
		// no dot, or only a leading dot (index 0), keeps its full text.
		String defTitle = localFileName +" " + msgCat.getMsg("Attachment");
		int index = localFileName.lastIndexOf(".");
		if ( index > 0)
			defTitle = localFileName.substring(0, index) +" " + msgCat.getMsg("Attachment");
		
		dialog.setTargetFileName(localFileName, defTitle);
       
		dialog.show();
		
		setCursor(prevCursor);
		
		selPath = dialog.getSelectedPath();
		selTitle = dialog.getSelectedTitle();
		
		if (dialog.isCancelled())
			return;
		
		selPath.lastIndexOf(".");
        
		// The duplicate title is checked before anything is checked in, so a rejected title leaves
		// the repository untouched.
		if (existsAttachment(selTitle, selPath))
			return;
		
		try {
			// A row is added only after the check-in succeeds or the user agrees to the second
			// attempt.
			if (checkInNew())
				addAttachment(selTitle, selPath);
		}catch (Exception ex) {
			Log.println(0, "AttachmentTab.newAction: " +ex);
			WindowUtil.errDlg(18215, ex);
		}
    }
    
	/**
	 * Checks the chosen local file in at selPath. A ModelException with code 14611 asks the user
	 * first: answer 3 returns false and nothing is added. Any other answer repeats the check-in
	 * with the last argument true. Every other error propagates.
	 */
	private boolean checkInNew()throws Exception
	{
		absoluteFilePath = localFilePath.getPath();
		boolean rc = true;
		
		try {
			docRepos.checkInNew(selPath, absoluteFilePath, false);
		}catch (ModelException ex)
		{
			if (ex.getErrorCode()!=14611)
				throw ex;
			
			ModelException warning = new ModelException(18400);
			int answer = WindowUtil.showMsgDlg(parentFrame, warning, ErrorMessage.getInstance().getString(18214), 
					4, 4);
			
			if (answer==3)
			{
				rc = false;				
				Log.println(0, "AttachmentTab.checkInNew: " +ex);
			}	
			else
				docRepos.checkInNew(selPath, absoluteFilePath, true);
		}
        
		return rc;
	}
	
	/**
	 * Callers make sure exactly one row is selected. The table has no sorter, so the view row
	 * indexes data directly.
	 */
	private String getSelectedName()
	{
		int rowIdx = attachmentTable.getSelectedRow();
        
		return (String) data[rowIdx][0];
	}
	
	/**
	 * The type is the text after the last dot, so "plan.v2.pdf" gives "pdf". A name without a dot
	 * is looked up with an empty type. Returns false after showing an error when the type is
	 * unknown or the lookup throws.
	 */
	private boolean isTypeRegistered(String file)
	{
		int index = file.lastIndexOf(".");
		String objectType = "";
		
		if (index!=-1)
			objectType = file.substring(index+1);
		
		try { 
			
			if (docRepos.hasType(objectType))
				return true;
			
			Log.println(0, "AttachmentTab.isTypeRegistered: not found");
			ModelException ex = new ModelException (23080);
			ex.setParam(0, objectType);
			WindowUtil.errDlg(new ModelException(18436, ex)); 
            
			return false;
            
        }catch (Exception ex) {
			Log.println(0, "AttachmentTab.isTypeRegistered: " +ex);
			WindowUtil.errDlg(18436, ex); 
         }
         return false;
    }
    
    /**
	 Edit the selected attachment. 
	*/			
	private void editAction() 
	{	Log.println(2, "AttachmentTab.editAction()");
		String docPath = null;
        
		if (attachmentTable.getSelectedRowCount()!=1)
			return;
		
		docPath = (String)attachments.get(getSelectedName());
        
		boolean rc = isTypeRegistered(docPath);
		// Marks the tab modified even if the type check fails and no document opens.
		modifyAttachment = true;
		
		if (rc)
			try {
				// The only difference from viewAction is true as the second argument.
				docRepos.viewDoc(docPath, true);
			}catch (Exception ex){
				Log.println(0, "AttachmentTab.viewDoc: " + ex);
				WindowUtil.errDlg(18428, ex);
			}
	}
	
	/**
	 View the selected attachment. 
	*/			
	private void viewAction() 
	{
		Log.println(2, "AttachmentTab.viewAction()");
		String docPath = null;
        
		if (attachmentTable.getSelectedRowCount()!=1)
			return;
		
		docPath = (String)attachments.get(getSelectedName());
         
		boolean rc = isTypeRegistered(docPath);
        modifyAttachment = true;
		
		if (rc)
			try {
				docRepos.viewDoc(docPath, false);
			}catch (Exception ex){
				Log.println(0, "AttachmentTab.viewDoc: " + ex);
				WindowUtil.errDlg(18428, ex);
			}
	}
    
	/**
	 * Duplicates are decided by title alone; docPath is not compared.
	 */
	private boolean existsAttachment(String docTitle, String docPath)
	{
		if (attachments.containsKey(docTitle))
		{
			Log.println(0, "AttachmentTab.existsAttachment: " + docTitle);
			
			ModelException ex = new ModelException(18217);
			ex.setParam(0, docTitle);
			
			WindowUtil.errDlg(ex);	
			return true;
		}
		else
			return false;
	}
	
	private void addAttachment(String docTitle, String docPath)
	{
        // The map and the data array are updated together, so a title and its row stay in step.
        if (!existsAttachment(docTitle, docPath)) {
			attachments.put(docTitle, docPath);
			addRow(docTitle, docPath);
		}
	}
	
	
	/**
		This method removes the selected attachments from the list.
	*/
	private void removeAction()   {
	
		Log.println(2, "AttachmentTab.removeAction()");
		// getSelectedRows returns ascending indices, which deleteRows depends on.
		int[] selectedRows = attachmentTable.getSelectedRows();
		
		if (selectedRows.length == 0)  //Nothing to remove.
			return;
	
		deleteRows(selectedRows);

		//Disable buttons of documents has been removed from list.
		removeButton.setEnabled(false);
		viewButton.setEnabled(false);
		editButton.setEnabled(false);
	}
	
	private void browseAction()
	{
		attachmentTable.getRowCount();
        
		Cursor prevCursor = getCursor();						
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		DirectoryDialog dialog = new DirectoryDialog(parentFrame, true, docRepos, null, "root");
		WindowUtil.center(dialog);
        
		// The default title ends in the row count plus one: with two rows it ends in " Attachment
		// 3". docRepos is non-null here because browse is disabled otherwise.
		dialog.setTargetFileName(null, docRepos.getDMS().getUser() +" " +msgCat.getMsg("Attachment") +" " + (data.length+1));
       
		dialog.show();
		
		setCursor(prevCursor);
		
		selPath = dialog.getSelectedPath();
		selTitle = dialog.getSelectedTitle();
        
		if (dialog.isCancelled())
			return;
		
		// Titles over 64 characters are reported, then cut to their first 64 characters and still
		// added.
		if (selTitle.length()>64) {
			
			ModelException ex = new ModelException(18040);
			ex.setParam(0, "ibpm18043.param.33");
			ex.setParam(1, selTitle);
			ex.setParam(2, Integer.toString(64));
			WindowUtil.errDlg(msgCat.getMsg("Invalid Name"), ex); 
			
			selTitle = selTitle.substring(0, 64);
		}

		if (isValidAttachment(selPath))
		{
			addAttachment(selTitle, selPath);
		}
            
	}
    
    
	/**
	 * Accepts a path only if it is longer than a root folder name and starts with it, ignoring
	 * case. For example, root "Root" accepts "root/a.doc". A check-out followed by a check-in
	 * confirms the document can be reached. Any exception, or no matching root, shows an error and
	 * returns false.
	 */
	private boolean isValidAttachment(String fileName)
	{
		try {
			String[] roots = dms.getRootFolderNames();
		
			for  (int i=0; i<roots.length; i++) {
				String root = roots[i];
				
				if (fileName.length() >root.length()){
				
					String prefix = fileName.substring(0,root.length());
				
					if (root.equalsIgnoreCase(prefix))  {
						File localFile = docRepos.checkOut(fileName, false);
						docRepos.checkIn(localFile.getAbsolutePath());
						return true;
					}
				}
			}
		
		} catch (Exception ex) {
			Log.println(0, "AttachmentTab.isValidAttachment: "+ex);
			WindowUtil.errDlg(18215, ex);
			return false;
		}
		
		Log.println(0, "AttachmentTab.isValidAttachment: "+fileName);
		ModelException ex = new ModelException(18417);
		ex.setParam(0, fileName);
		WindowUtil.errDlg(ex);
		return false;
	}
	
	/**
	 * Expects distinct, ascending indices within data. It walks the old rows once and advances
	 * nextRowToDelete after each deleted row.
	 */
	private void deleteRows(int[] selectedRows) {
		
		Object[][] newData = new Object[data.length - selectedRows.length][names.length];
		int selectedRowIndex = 0, nextRowToDelete = selectedRows[selectedRowIndex];
		String keyToDelete = null;
	
		for (int oldIndex = 0, newIndex = 0; oldIndex < this.data.length; oldIndex++) 
		{
			//Transfer each row which isn't to be deleted into the new array.
			if (oldIndex != nextRowToDelete)
			{
				for (int j = 0; j < names.length; j++)
					newData[newIndex][j] = this.data[oldIndex][j];
					
				newIndex++;
			}
			else {
			
				// The title is read while data still holds the old rows, so oldIndex is still
				// valid.
				keyToDelete = (String) attachmentTable.getValueAt(oldIndex, 0);
			
				attachments.remove(keyToDelete);
			
				dataModel.fireTableRowsDeleted(oldIndex,oldIndex);
				if (selectedRowIndex < selectedRows.length - 1)
					nextRowToDelete = selectedRows[++selectedRowIndex];
			}
		}
		
		this.data = newData;
        removeAttachment = true;
	}
	
	/**
	 * Grows data by one row by copying. For example, three rows become four, with the new entry at
	 * index 3.
	 */
	private void addRow(String name, String file) 
	{
		attCount++;
        
		int origRowCount = this.data.length;
		int newRowCount = origRowCount + 1;
		
		Object[][] newData = new Object[newRowCount][names.length];
		for (int i = 0; i < origRowCount; i++)
			for (int j = 0; j < names.length; j++)
				newData[i][j] = this.data[i][j];
	
		newData[newRowCount - 1][0] = name;
		newData[newRowCount - 1][1] = file;
				
		this.data = new Object[newRowCount][names.length];
		this.data = newData;
	
		// Fired after data is replaced, so the table reads the new row count.
		dataModel.fireTableRowsInserted(newRowCount-1,newRowCount-1);
        addAttachment = true;
	}
	
	void AttachmentTab_mouseEntered(MouseEvent event) {
	}	

    /**
		Listener for enabling/disabling the remove, view and edit buttons when attachments are selected.
	*/ 
	public void valueChanged(ListSelectionEvent e) 
	{
        // If cell selection is enabled, both row and column change events are fired
        if (e.getValueIsAdjusting())
            return;
    
        lsm = (ListSelectionModel)e.getSource();
		
        // With single selection, the buttons follow whether any row is selected.
        if (lsm.isSelectionEmpty()) {
			//No rows are selected.
			removeButton.setEnabled(false);
   	        viewButton.setEnabled(false);
   	        editButton.setEnabled(false);
		}
        else {
			//Selected rows.
            removeButton.setEnabled(true);
			viewButton.setEnabled(true);
            editButton.setEnabled(true);
		}
    }
    
    private void displayDocAssocDlg()
	{
		Log.println(2, "AttachmentTab.displayDocAssocDlg");		
		
		AssociationDlg dlg = new AssociationDlg(parentFrame, msgCat.getMsg("Document Association"), true, docRepos);	
		WindowUtil.center(dlg);
		dlg.setModal(true);

		// The dialog is modal, so dispose runs only after the user closes it.
		dlg.show();
		dlg.dispose();
	}
    
    /**
     * Every call reads the enclosing data field, so replacing that array changes what the table
     * shows. A fire event must follow each replacement.
     */
    class MyTableModel extends AbstractTableModel {
         /**
		Must have this method as it is part of the TableModel interface.
		@return int the number of columns in the table.
        */
	public int getColumnCount() 
	{
	    return names.length;
	}
	
	/**
		Must have this method as it is part of the TableModel interface.
		@return int Returns the current number of attachment rows.
	*/
	public int getRowCount() 
	{
	    return data.length;
	}
	
	/**
		Must have this method as it is part of the TableModel interface.
		@return the value of a certain cell.
	*/
	public Object getValueAt(int row, int col) 
	{
	    return data[row][col];
	}
	
	/**
		Does nothing; the table cells are not editable.
		@param r The row.
		@param c The column.
	*/
	public void setValueAt(int r, int c) 
	{
	}
	
	/**
		Must have this method as it is part of the TableModel interface.
		@return String the name of a certain column.
	*/
	public String getColumnName(int column) 
	{
		return names[column].toString();
	}
	
	/**
		Tells whether the specified cell is editable. (Must have this method as it is part of the TableModel interface).
		@return boolean always false, no cell is editable.
	*/
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
    }
    
	class SymMouse extends MouseAdapter {
		public void mouseEntered(MouseEvent event) {
            // Only events whose source is this tab itself are forwarded.
            if (event.getSource() == AttachmentTab.this)
                AttachmentTab.this.AttachmentTab_mouseEntered(event);
        }
	}
}
