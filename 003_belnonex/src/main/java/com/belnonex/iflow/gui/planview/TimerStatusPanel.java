package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerStatus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table to display information about outstanding activity timers 
 * and gives the user the ability to remove them.
 */
public class TimerStatusPanel extends BasePropertyTabPane implements ActionListener{

	/**the owner frame*/
	private Frame					m_frame;
	/**the message catalog for localised strings*/
	private MessageCatalog        m_msgCat = new MessageCatalog(
			"com.belnonex.iflow.common.locale.DevMgrStrings");
	
	/**the application object to get the wf session*/
	private WFApp                 m_wfApp;
	
	/** the process instance */
	private ProcessInstance		m_procInst;

	/** the node instance */
	private NodeInstance		m_nodeInst;


	/**the timer status table*/
	private JTable				m_tblStatus;
	/**The text area to hold the timer description*/
	private JTextArea			m_taDesc;
	
	private JButton				m_btnRemove;
	/** A vector to keep track of the objects to remove when 'apply' is selected.*/
	private Vector				m_vRemove;

	private TimerStatusTableModel 	m_tsModel;
	// flags
	private boolean             m_bEditMode = false;

	/**a vector to hold the data*/
	private Vector				m_vData = new Vector();
	
	/**constants for columns*/
	public static final int		COL_STAT = 0;
	/**
	 * These indices are shared by the column model setup and the switch in getValueAt. NUM_COLS
	 * must equal the number of indices.
	 */
	public static final int		COL_NAME = 1;
	public static final int		COL_ID = 2;
	public static final int		COL_EXPIRATION = 3;
	public static final int		NUM_COLS = 4;
	
	/**
	 *The constructor for the panel.
	 *@param frame			The owner frame.
	 *@param app			The wfapplication object.
	 *@param inst			The process instance.
	 */	
	public TimerStatusPanel(Frame frame, WFApp app, ProcessInstance inst){
		// intialise constructor
		super();

		Log.println(2, "TimerStatusPanel(PI).constr");
       
		// Edit mode decides whether the remove button can be enabled.
		m_bEditMode = inst.isInStructuralEditMode();
		init(frame, app, inst, null);

	}
	
	/**
	 *The constructor for the panel.
	 *@param frame			The owner frame.
	 *@param app			The wfapplication object.
	 *@param inst			The process instance.
	 */
	public TimerStatusPanel(JFrame frame, WFApp app, ProcessInstance inst){
		// The cast selects the Frame overload. Without it the call would resolve to this same
		// JFrame constructor and recurse.
		this((Frame) frame, app, inst);
	}

	/**
	 *The constructor for the panel.
	 *@param frame			The owner frame.
	 *@param app			The wfapplication object.
	 *@param inst			The node instance.
	 */	
	public TimerStatusPanel(Frame frame, WFApp app, NodeInstance inst) {
		// intialise constructor
		super();

		Log.println(2, "TimerStatusPanel(NI).constr");

		try {
			// obtain the process instance
			m_procInst = inst.getProcessInstance();
			
			m_bEditMode = m_procInst.isInStructuralEditMode();
		}
		catch(ModelException e) {
			Log.println(0, "TimerStatusPanel.<constructor>: " + e);
			WindowUtil.errDlg(18812, e);
		}

		// If getProcessInstance failed above, m_procInst is still null here and m_bEditMode stays
		// false. getStatusData then falls back to the node instance, and the remove button stays
		// disabled.
		init(frame, app, m_procInst, inst);

	}
	
	/**
	 *The constructor for the panel.
	 *@param frame			The owner frame.
	 *@param app			The wfapplication object.
	 *@param inst			The node instance.
	 */
	public TimerStatusPanel(JFrame frame, WFApp app, NodeInstance inst){
		// The cast selects the Frame overload. Without it the call would resolve to this same
		// JFrame constructor and recurse.
		this((Frame) frame, app, inst);
	}

	private void init(Frame frame, WFApp app, ProcessInstance procInst, NodeInstance nodeInst) {
		Log.println(2, "TimerStatusPanel.init");

				
		if(app!=null) {
			m_wfApp = app;
		}
		else {
			m_wfApp = null;
		}
		
		// initialise members
		m_frame = frame;

		// initialise members
		m_procInst = procInst;
		m_nodeInst = nodeInst;

		// Created before any button press, since actionPerformed and applyChanges both use it
		// without a null check.
		m_vRemove = new Vector();

		// get the timer status data
		getStatusData();

		//construct the ui
		constructUI();
	
	}

	/**
	 *Lays out the panel's ui.
	 **/	
	private void constructUI() {
		Log.println(2, "TimerStatusPanel.constructUI");

		//High level Description of table
		setToolTipText(m_msgCat.getMsg("Displays activity timer status"));
		
		//Help file name
		setHelpFileName("ViewTimerStat.html");
		
		//Set the layout of the panel
		setLayout(new BorderLayout());
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		
		//Create our model and our table from the model
		m_tsModel = new TimerStatusTableModel();
		m_tblStatus = new JTable(m_tsModel);
		
		//No cell selection, just row selection
		m_tblStatus.setCellSelectionEnabled(false);
		m_tblStatus.setRowSelectionAllowed(true);
		
		//Put the values of the selected object into the description
		//whenever the selection changes.
		ListSelectionModel select = new DefaultListSelectionModel();
		// Single selection, because the description area shows one timer at a time.
		select.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		select.addListSelectionListener(new ListSelectionListener(){

			public void valueChanged(ListSelectionEvent e) {
				// Ignores intermediate events while a drag selection is in progress.
				if (e.getValueIsAdjusting()) {
					return;
				}
				
				//Get the row selected
				int index = m_tblStatus.getSelectedRow();
				// Guards against a stale index after rows were removed from m_vData.
				if ((index >= 0) && (index < m_vData.size())) {
					//update the description
					TimerStatusObj obj = (TimerStatusObj) m_vData.get(index);
					m_taDesc.setText(obj.getDescription());
				}//end if
			}//end method
		});//end listener
		// The listener is attached to this model, so replacing the selection model later would
		// drop it.
		m_tblStatus.setSelectionModel(select);
		m_tblStatus.setColumnSelectionAllowed(false);

		//Set column headers and sizes.
		TableColumnModel cmodel = m_tblStatus.getColumnModel();
		
		//First column is the status.
		TableColumn col = cmodel.getColumn(COL_STAT);
		col.setHeaderValue(m_msgCat.getMsg("Status"));
		col.setPreferredWidth(50);
		
		StatusRenderer renderer = new StatusRenderer();
		// Set explicitly on the column because getColumnClass reports String for every column,
		// while this column holds Boolean values.
		col.setCellRenderer(renderer);
		
		//Second column is the name.
		col = cmodel.getColumn(COL_NAME);
		col.setHeaderValue(m_msgCat.getMsg("Name"));
		col.setPreferredWidth(280);
		
		//Third column is the ID.
		m_tblStatus.setRowHeight(renderer.getRequiredRowHeight());
		col = cmodel.getColumn(COL_ID);
		col.setHeaderValue(m_msgCat.getMsg("ID"));
		col.setPreferredWidth(90);
		
		//Fourth column is the expiration time.
		col = cmodel.getColumn(COL_EXPIRATION);
		col.setHeaderValue(m_msgCat.getMsg("Expiration"));
		col.setPreferredWidth(280);
		
		//All these columns go into the tablePanel
		tablePanel.add(new JScrollPane(m_tblStatus), BorderLayout.CENTER);
		
		//Make a description area
		m_taDesc = new JTextArea();
		m_taDesc.setRows(4);
		// Read-only; the text is filled from the selected timer.
		m_taDesc.setEditable(false);
		JScrollPane sp = new JScrollPane(m_taDesc);
		JLabel lb = new JLabel(m_msgCat.getMsg("Description:"));
		JPanel descPanel = new JPanel();
		descPanel.setLayout(new BorderLayout());
		descPanel.add(lb, BorderLayout.NORTH);
		descPanel.add(sp, BorderLayout.CENTER);
		tablePanel.add(descPanel, BorderLayout.SOUTH);
		
		//Make a delete button
		m_btnRemove = new JButton(m_msgCat.getMsg("Remove All Outstanding Timer Instances"));
		JPanel buttonPanel = new JPanel();
		m_btnRemove.addActionListener(this);
		// Removal is offered only when the process is in structural edit mode and there is at
		// least one timer. This is why getStatusData must run before constructUI.
		if (m_bEditMode && (m_tsModel.getRowCount() > 0)) {
			m_btnRemove.setEnabled(true);
		}
		else {
			m_btnRemove.setEnabled(false);
		}
		buttonPanel.add(m_btnRemove);
		
		//Add the button panel to the south.
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		//Add the table panel to the middle of the main panel.
		mainPanel.add(tablePanel, BorderLayout.CENTER);
	
		//Add the main panel to this tab pane.
		add(mainPanel, BorderLayout.CENTER);
		
	}//end method

	/**
	 *Gets the timer information for the associated node or process.
	 *
	 */
	private void getStatusData() {
		Log.println(2, "TimerStatusPanel:getStatusData");
		
		TimerStatus[] status = null;
		
		// With neither instance set, the table is left empty after the error dialog.
		if ((m_procInst == null) && (m_nodeInst == null)) {
			// can't find information!
			Log.println(0, "TimerStatusPanel.getStatusData: not found");
			WindowUtil.errDlg(10114, "ibpm10114.param.1");
			return;
		}//end if
		
		// A failure fetching the timers leaves the table empty rather than partly filled.
		try {
			// use the node instance if there is one, otherwise the process instance
			if (m_nodeInst == null) {
				status = m_procInst.getStatusOfTimers();
			}//end if
			else {
				status = m_nodeInst.getStatusOfTimers();
			}//end else
			
		}//end try
		catch(ModelException e) {
			Log.println(0, "TimerStatusPanel.getStatusData: " + e);
			WindowUtil.errDlg(18003, e);
			return;
		}//end catch

		//Add all the timers to a vector.
		if(status != null) {
			for (int i=0; i<status.length; i++) {
				TimerStatusObj tso = new TimerStatusObj();
				try {
					//Set the attributes
					tso.setName(status[i].getTimerName());
					tso.setInstanceID(status[i].getTimerInstanceID());
					tso.setExpirationTime(status[i].getTimerExpirationTime());
					tso.setDescription(status[i].getTimerDescription());
				}//end try
				catch (ModelException e) {
					Log.println(0, "TimerStatusPanel.getStatusData: " + e);
					WindowUtil.errDlg(18003, e);
				}
				// The object is added even if a getter above threw. Unset fields stay at 0 or
				// null, so such a row sorts first and shows as expired.
				m_vData.addElement(tso);
			}//end for
			//All the data has been added, sort by expiration time
			sortByTime(m_vData);
		}
	}//end method
	
	
	/**
	 *Sorts the TimerStatusObj's by expiration time.  Sort goes from 
	 *least to greatest (sooner in the future to later in the future).
	 *
	 *@param timers The Vector of TimerStatusObj's to sort.
	 */
	private void sortByTime(Vector timers)  {
		Log.println(2, "TimerStatusPanel.sortByTime");
		
		
		//Bubble sort over successive pairs of elements
		boolean continueLooking = true;
		// Each pass bubbles the latest expiration to the end, so the inner range shrinks by one
		// per pass. For example, times 30,10,20 become 10,20,30 after pass one, and pass two sees
		// no swap and stops. Equal times are never swapped, so their relative order is kept.
		int length = timers.size() - 1;
		
		while (continueLooking && length >= 1) {
			//Assume no swaps until we actually see one
			continueLooking = false;
			//Check all pairs of successive elements to see if swaps are needed
			for (int i=0; i<=length-1; i++) {
				TimerStatusObj one = (TimerStatusObj)timers.elementAt(i);
				TimerStatusObj two = (TimerStatusObj)timers.elementAt(i+1);
				//If the first element's expiration time is greater than the 
				//one following it, swap them.
				if (one.getExpirationTime() > two.getExpirationTime()){
					timers.setElementAt(two, i);
					timers.setElementAt(one, i+1);
					//We saw a swap, keep looking
					continueLooking = true; 
				}//end if
			}//end for
			//We are one element closer to being sorted, try again.
			length--;
		}//end while
		
	}//end sortByTime


	/**
	 *Handles the remove button: marks all timers that have not yet
	 *expired for removal.
	 */
	public void actionPerformed(ActionEvent e) {
		Log.println(2, "TimerStatusPanel:actionPerformed:"+e);
		
		if (e.getSource() == m_btnRemove) {
			//We clean out all of those timers that have not gone off yet.
			long now = System.currentTimeMillis();
			//Go through the vector of timers and find the ones that are
			//still outstanding
			for (int i=m_vData.size()-1; i>=0; i--) {
				//Get the object.
				TimerStatusObj obj = (TimerStatusObj) m_vData.elementAt(i);
				//If it is in the future, we need to delete it.
				if (obj.getExpirationTime() > now) {
					//Put in the remove vector, we'll do this when apply is selected.
					//Store the ID, which is what we'll need later.
					m_vRemove.addElement(obj.getInstanceIdString()); 
					//Remove it from the table data.
					m_vData.remove(i);
				}//end if the object is due for removal
			}//end for i
			// Clears the selection so the description no longer refers to a removed row. The table
			// is redrawn from m_vData, which was just shortened.
			m_tsModel.fireTableDataChanged();
			m_tblStatus.clearSelection();
			m_tblStatus.repaint();
			// After one press every pending timer is already queued, so a second press would find
			// nothing new.
			m_btnRemove.setEnabled(false);
			//Clear out the description.
			m_taDesc.setText("");
		}//end if the remove all button is pressed.
	}//end actionPerformed

	/**
	 *Remove all of the activity timers marked for removal.
	 */
	@Override
	public void applyChanges() {
		// Timer IDs are only queued here; nothing reaches the model until this runs. The node
		// instance takes precedence, matching the source used in getStatusData.
		for (int i=0; i<m_vRemove.size(); i++) {
			//Get the timer id
			String value = (String)m_vRemove.elementAt(i);
			try {
				//Convert it to a long
				Long l = new Long(value);
				//Remove the timer.
				if (m_nodeInst != null) {
					m_nodeInst.removeTimer(l.longValue());
				}//end if
				else {
					m_procInst.removeTimer(l.longValue());
				}//end else
			}//end try
			catch(ModelException exc) {
				Log.println(0, "TimerStatusPanel.applyChanges: " + exc);
				// A failed removal is reported and the loop goes on with the remaining IDs.
				WindowUtil.errDlg(10453, exc);
				//We will continue to try to remove the timers.  
			}//end catch
		}//end for
	}//end applyChanges

	/**
	 *Get the locale from WFApp, falling back to the component's locale
	 *and then to the default locale.
	 **/
	@Override
	public Locale getLocale() {
		Locale result = null;
		// When a session exists its locale is used, even if it is null; in that case the JVM
		// default applies below.
		if (m_wfApp != null && m_wfApp.getWFSession() != null)
			result = m_wfApp.getWFSession().getLocale();
		else {
			//try and fetch locale for frame used
			result = super.getLocale();
		}
		// if none of those available, use the default locale for JVM
		if (result == null)
			result = Locale.getDefault();

		return result;
	}//end getLocale

	/**
	 *Returns the tab pane title.
	 */
	@Override
	public String getTabTitle() {
		return m_msgCat.getMsg("Timer Status");
	}

	//*************Private Inner Class*******************//

	/**
	 *A renderer for the first column in the table.  It changes
	 *the image based on the status of the timer.
	 *True -> warning
	 *False -> clock
	 */
	class StatusRenderer extends DefaultTableCellRenderer {
		
		/*Two icons, one to be used for each possible value for the status.
		 *******************************************************************/
		private ImageIcon pendingImg; 
		private ImageIcon expiredImg;
		
		/**
		 *The constructor.  Defaults to centre alignment of the icon.
		 */
		public StatusRenderer(){
			//Create our resources for loading the images
			Resources res = new Resources(this);
			pendingImg = new ImageIcon(res.loadImage("clock.jpg"));
			expiredImg = new ImageIcon(res.loadImage("warning.jpg"));
			
			//Center align since there is only an image.
			this.setHorizontalAlignment(CENTER);
		}//end custom constructore	
		
		/**
		 *Returns the renderer component showing an icon.  The image
		 *displayed depends on the boolean value of 'value'.
		 *
		 *@param	table - The table for which we are creating these components
		 *@param	value - True if the timer is expired, False if it is still pending
		 *@param	isSelected - True if this cell is selected.
		 *@param	hasFocus - True if the cell is the current keyboard focus
		 *@param	row - The row index of this cell
		 *@param	column - The column index of this cell
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, 
			Object  value, boolean isSelected, boolean hasFocus, 
			int row, int column) {
				
				//Determine which image should be displayed.
				Boolean img = (Boolean) value;
				// Only the status column uses this renderer, and getValueAt always returns a
				// non-null Boolean for it.
				if (img.booleanValue()) {
					this.setIcon(expiredImg);
				}
				else {
					this.setIcon(pendingImg);
				}
				
				//Return the renderer.
				return this;
			
		}//end method
		
		/**
		 *Calculates the height required to fit the biggest image.
		 *Adds a little padding.
		 *
		 *@return	The required height
		 */
		public int getRequiredRowHeight() {
			// Uses the taller of the two icons so that either fits in a row.
			int h = pendingImg.getIconHeight();
			if (expiredImg.getIconHeight() > h) {
				h= expiredImg.getIconHeight();
			}//end if
			//Add a little padding
			return (h + 4);
		}//end method
	
	}//end inner class StatusRenderer
	
	/**
	 *The table model for the status table.
	 *
	 */
	class TimerStatusTableModel extends AbstractTableModel {
		
		/**
		 *The defualt constructor
		 */
		public TimerStatusTableModel(){
		}//end wrapper constructor

		/**
		 *Get the column class at the 'index' position.
		 *
		 *@param index - The index (starting at 0) of the column class.
		 *@return The class of the column requested. 
		 */
		@Override
		public Class getColumnClass(int index) {
			//All of our table columns are strings right now
			return String.class;
			
		}//end method

		/**@see javax.swing.table.AbstractTableModel
		 * 
		 * @return	- the number of columns
		 */
		public int getColumnCount() {
			// Must match the number of columns configured in constructUI, or getColumn would fail
			// there.
			return NUM_COLS;
		}

		/**@see javax.swing.table.AbstractTableModel
		 * 
		 * @return	- the row count
		 */
		public int getRowCount() {
			// Returns 0 on null so the table can be queried safely.
			if(m_vData == null) {
				return 0;
			}
			
			return m_vData.size();
		}

		/**Returns the value shown in the given cell.*/
		public Object getValueAt(int row, int col) {
			//Get the row object
			TimerStatusObj obj = (TimerStatusObj) m_vData.elementAt(row);
			//What column are we looking for
			Object ret = null;
			
			switch(col) {
				case COL_STAT :
					long expires = obj.getExpirationTime();
					long now = System.currentTimeMillis();
					// Evaluated on every render against the current clock, so a row switches to
					// expired on the next repaint without reloading data.
					ret = new Boolean(expires <= now);
					break;
					
				case COL_NAME :
					ret = obj.getName();
					break;
				case COL_ID :
					ret = obj.getInstanceIdString();
					break;
				case COL_EXPIRATION :
					ret = obj.getExpirationTimeString();
					break;
				default :
					break;
			}//end switch
			return ret;
		}//end getValueAt

		/**@see javax.swing.table.AbstractTableModel
		 * 
		 * @param	firstRow - the first row
		 * @param	lastRow - the last row
		 */
		@Override
		public void fireTableRowsDeleted(int firstRow, int lastRow) {
			super.fireTableRowsDeleted(firstRow, lastRow);
		}//end method
		
		
		/**@see javax.swing.table.AbstractTableModel
		 * Says nothing is editable.
		 * 
		 * @param	row - the row to use
		 * @param	col - the column to use
		 * @return	- always returns false
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			// The table is read-only; removal happens only through the button.
			return false;
		}//end method

	}//end inner class TableModel

	/**
	 *An object to hold timer status information.
	 */
	class TimerStatusObj {
		
		private String 			m_strName;
		private String			m_strDescription;
		private long 			m_lId;
		private long 			m_lTime;
		//Whether the timer is based on a due date.
		private boolean			m_isDueDate;
		  
		/**
		 *Obtain name
		 *@return				The name.
		 */
		public String getName() {
			return m_strName;
		}
		/**
		 *Obtain the long description
		 *@return				The description.
		 */
		public String getDescription() {
			return m_strDescription;
		}
		/**
		 *Obtain ID
		 *@return				The ID.
		 */
		public long getInstanceId() {
			return m_lId;
		}
		/**
		 *Obtain ID as a String instead of a long
		 *@return				The ID.
		 */
		public String getInstanceIdString() {
			Long l = new Long(m_lId);
			// The string form is what gets queued for removal and shown in the ID column.
			return l.toString();
		}
		/**
		 *Obtain expiration time
		 *@return				The expiration.
		 */
		public long getExpirationTime() {
			return m_lTime;
		}
		/**
		 *Obtain expiration time as a formatted string
		 *@return				The expiration.
		 */
		public String getExpirationTimeString() {
			Date date = new Date(m_lTime);
			// Formatted on each call with the panel's current locale, medium date and medium time.
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
				TimerStatusPanel.this.getLocale()).format(date);
		}
		/**
		 *Set name
		 *@param name			The name.
		 */
		public void setName(String name) {
			m_strName = name;
		}
		/**
		 *Set ID
		 *@param id				The ID.
		 */
		public void setInstanceID(long id) {
			m_lId =  id;
		}
		/**
		 *Set time
		 *@param time			The expiration time.
		 */
		public void setExpirationTime(long time) {
			m_lTime = time;
		}
		/**
		 *Set description
		 *@param desc			The description.
		 */
		public void setDescription(String desc) {
			m_strDescription = desc;
		}
		/**
		 * True if the timer is based on a due date.
		 * @return isDueDate
		 */
		public boolean isDueDate() {
			return m_isDueDate;
		}
		/**
		 * Set true if the timer is based on a due date.
		 * @param isDueDate
		 */
		public void setIsDueDate(boolean isDueDate) {
			m_isDueDate = isDueDate;
		}
		
		
	}//end inner class TimerStatusObj
}//end TimerStatusPanel
