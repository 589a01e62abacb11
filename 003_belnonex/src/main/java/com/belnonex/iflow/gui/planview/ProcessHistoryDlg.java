package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.ComponentManager;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Modal dialog that shows a process instance's history in a read-only table. The Errors button is
 * enabled only when populateTable leaves text in sb.
 */
public class ProcessHistoryDlg extends JDialog implements ActionListener
{
	// History field ids requested from the server
	private int [] _processHistoryFields = new int[] {
			ProcessInstance.HISTORY_ID, ProcessInstance.HISTORY_TIME_STAMP, ProcessInstance.HISTORY_EVENT_TYPE,
			ProcessInstance.HISTORY_RESPONSIBLE, ProcessInstance.HISTORY_PRODUCER_TYPE, ProcessInstance.HISTORY_PRODUCER_ID,
			ProcessInstance.HISTORY_CONSUMER_TYPE, ProcessInstance.HISTORY_CONSUMER_ID,
			ProcessInstance.HISTORY_PROCESSINSTANCE_ID, ProcessInstance.HISTORY_EVENTDATA
	};

	//Define the columns that will be available
	private final int ARROW = 0; 				//String, containing >
	private final int ACTIVITY = 3;				//String, name of the activity
	private final int PROCESS = 7;				//long, id of the process

	private MyTableModel _processHistory;		//Data structure of history
	private MessageCatalog msgCat;
	private JButton _okButton;					//ok button - click to dismiss.
	private JButton _messageButton;				//Errors button - click to view.
	private Frame	_parentFrame;
	private Plan _plan;
	private ProcessInstance _process;
	private Vector _columnHeader;				//The column titles

	private JTable _historyTable;

	//Cumulative list of error messages
	private StringBuffer sb;

	// High Value to set the view at the latest entry in the history
	private long highValue = Long.MAX_VALUE;

	/** 
	* Listener for the OK button and the Errors button.
	*/
	public void actionPerformed(ActionEvent event) {
	
		// Both checks run on every event, and only the button that fired matches.
		Object target = event.getSource();
		
		if(target == _okButton ) {
			dispose();
		}
		
		if( target == _messageButton ) {
			// Shows the messages gathered by the last populateTable call. The Errors button is
			// enabled only when that text is non-empty.
			ProcessErrorDlg pedlg = new ProcessErrorDlg(_parentFrame,sb.toString());
			if (pedlg != null) {
				WindowUtil.center(pedlg);
				ComponentManager mComponentManager = new ComponentManager();
				mComponentManager.displayModal(pedlg);		
				pedlg.dispose();
			}
		}
	}


	/**
	 * Returns the name of the activity.
	 *
	 * @param processID - id of the process instance
	 * @param nodeID - id of the node
	 * @return String - the name of the activity
	 */
	public String getName(long processID, long nodeID) throws ModelException {
		Log.println(2, "ProcessHistoryDlg: getName("+processID+", "+nodeID+")");

		Node ni;
		String name = "";

		// A failed lookup shows error 18105 and returns null, just as an unknown node does.
		// Callers get null in both cases.
		try {
			ni = _process.getNodeInstance(nodeID);
		}
		catch(ModelException me) {
			Log.println (0, "ProcessHistoryDlg.getName: " + me);
			WindowUtil.errDlg(18105, me);
			return null;
		}

		if(ni == null){
			return null;
		}
		
		Node node = ni;

		// Nodes of type 0 are labelled "START" instead of by their own name.
		if (node.getType () == Node.TYPE_START) {
			name = "START";
		}
		else {
			name = node.getName ();
		}

		return name;
	}


	/**
	 * Retrieves the latest batch of the process instance's history.
	 */
	public void populateTable () {

		Log.println(2, "ProcessHistoryDlg: populateTable()");

		// A fresh buffer on each call, so Errors lists only messages from the latest fetch.
		sb = new StringBuffer();

		try {
		
			// Asks for at most 25 entries before highValue. With Long.MAX_VALUE that is the newest
			// 25.
			Hashtable [] rows = _process.getHistory(_processHistoryFields).getPreviousBatch(highValue, 25);
		
            if (rows == null || rows.length == 0) {
                return;
            }
			// One row per event, oldest first: the activity it concerns (consumer, else producer),
			// the event and who caused it; an event with an error message is marked "error" and
			// its message goes to the Errors list.
			for (int i = 0; i < rows.length; i++) {
				Hashtable row = rows[i];
				long activityId = -1;
				if (((Long) row.get(new Integer(ProcessInstance.HISTORY_CONSUMER_TYPE))).intValue() == ACTIVITY) {
					activityId = ((Long) row.get(new Integer(ProcessInstance.HISTORY_CONSUMER_ID))).longValue();
				} else if (((Long) row.get(new Integer(ProcessInstance.HISTORY_PRODUCER_TYPE))).intValue() == ACTIVITY) {
					activityId = ((Long) row.get(new Integer(ProcessInstance.HISTORY_PRODUCER_ID))).longValue();
				}
				String name = activityId < 0 ? null : getName(((Long) row.get(new Integer(ProcessInstance.HISTORY_PROCESSINSTANCE_ID))).longValue(), activityId);
				String error = (String) row.get(new Integer(ProcessInstance.HISTORY_ERROR_MESSAGE));
				String status = "";
				if (error != null && error.trim().length() > 0) {
					status = "error";
					sb.append(error).append('\n');
				}
				Object responsible = row.get(new Integer(ProcessInstance.HISTORY_RESPONSIBLE));
				_processHistory.addRow(new Object[] {
						new Date(((Long) row.get(new Integer(ProcessInstance.HISTORY_TIME_STAMP))).longValue()),
						activityId < 0 ? "" : Long.toString(activityId),
						name == null ? "" : name,
						row.get(new Integer(ProcessInstance.HISTORY_EVENT_TYPE)),
						responsible == null ? "" : responsible,
						status });
			}
		}
		catch(Exception me) {
			// Any failure, including a null _process, is logged and reported as error 18627
			// instead of propagating. The constructor then still builds the dialog.
			Log.println (0, "ProcessHistoryDlg.populateTable: " + me);
			WindowUtil.errDlg(18627, me);
		}
		return;
	}
	

	/** 
	* Basic Constructor.
	*/
	public ProcessHistoryDlg (Frame parentFrame, Plan plan, ProcessInstance process) {
	
	// Make the dialog modal
		super (parentFrame, true);
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

		setTitle(msgCat.getMsg("dialog.processHistory.title"));
		
		_plan = plan;
		_process = process;		
		
	//Myboxpanel arranges stuff vertically, mybuttonpanel arranges the buttons horizontally.		
		JPanel myboxpanel = new JPanel();			//Vertical panel

		myboxpanel.setLayout(new BoxLayout(myboxpanel,BoxLayout.Y_AXIS));

		JPanel mybuttonpanel = new JPanel();		//Button panel
	
		mybuttonpanel.setLayout(new BoxLayout(mybuttonpanel,BoxLayout.X_AXIS));

		// The model must exist and have its headers before populateTable runs and before the
		// JTable is built on it.
		_processHistory = new MyTableModel();

		//Get the column headers and add them to the header vector
		_columnHeader = new Vector();
		_columnHeader.addElement(msgCat.getMsg("Time Stamp"));
		_columnHeader.addElement(msgCat.getMsg("Activity ID"));
		_columnHeader.addElement(msgCat.getMsg("Activity Name"));
		_columnHeader.addElement(msgCat.getMsg("Event"));
		_columnHeader.addElement(msgCat.getMsg("Responsible"));
		_columnHeader.addElement(msgCat.getMsg("Status"));

		//Add the headers to the table
		_processHistory.setColumnIdentifiers(_columnHeader);

		//Retrieve history data from server
		populateTable ();
		
		_historyTable = new JTable(_processHistory);

		// The highlight test reads the last cell of the last row. With no rows or no columns,
		// there is nothing to inspect.
		int rows = _processHistory.getRowCount();
		int columns = _processHistory.getColumnCount();
		if (rows > 0 && columns > 0)
		{

    		Object	lastEvent = _processHistory.getValueAt(rows-1, columns-1);
    		
    		// Highlight the last row when the last event is an error
    		if (lastEvent instanceof String && ((String)lastEvent).equals("error")) {
            	// One renderer is shared by every column and marks only row rows-1, so the whole
            	// last row turns red. The other rows keep the table colours.
            	MyTableCellRenderer ctr = new MyTableCellRenderer(rows-1);
      		
            	for (int i=0; i<columns; i++) {
                    _historyTable.getColumnModel().getColumn(i).setCellRenderer(ctr);
                }
            }
            
        }
		
		myboxpanel.add (new JScrollPane (_historyTable));
		
		JPanel okpanel = new JPanel ();
		_okButton = new JButton(msgCat.getMsg("button.ok.text"));
		_messageButton = new JButton(msgCat.getMsg("Errors"));				

		_okButton.addActionListener(this);
		_messageButton.addActionListener(this);

		okpanel.setLayout(new BoxLayout(okpanel,BoxLayout.X_AXIS));
		okpanel.add(_okButton);
		okpanel.add(new JLabel("   "));
		okpanel.add(_messageButton);
		myboxpanel.add(okpanel);
		getContentPane().add(myboxpanel);

		// Size the dialog
		setSize(new Dimension(850,500));	//Make window big enough for my table.

	// If there are any error messages to be displayed, then enable the button,
	// Otherwise, keep it grayed out.

		if(sb.toString().length() > 0) {
			_messageButton.setEnabled(true);
		}
		else {
			_messageButton.setEnabled(false);
		}
			
	}

	/**
	* Test main
	*/
	public static void main( String args[] )
	   {
		Frame f = new Frame();
		// Plan and process are null here, so populateTable's fetch throws and is reported, and the
		// dialog opens with headers only.
		ProcessHistoryDlg phd = new ProcessHistoryDlg(f,null,null);
		
		WindowUtil.center(phd);
		phd.show();
	   }


	/**
	 * The read-only table model for this dialog.
	 */
	class MyTableModel extends DefaultTableModel
	{
		/**
		 * Returning false for every cell makes the whole table read-only.
		 */
		public boolean isCellEditable(int row, int col) { 
 			return false; //The table is read only!!
		} 
	} 

	/**
	 * A class that manages the colouring of the table
	 */
	class MyTableCellRenderer extends DefaultTableCellRenderer {
	    private int rowNumber =-1;
	    
	    public MyTableCellRenderer(int rn) {
	    	rowNumber = rn;
	    }
	    
	    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)	{
    		
        	setOpaque(true); // MUST do this for background to show up.
    		// Cell values must be non-null, because toString is called on each one.
    		setText(value.toString());
    		setForeground(table.getForeground());

    		// Selection colours take priority over the red error row, so a selected last row shows
    		// as selected.
    		if (isSelected) {
    			setBackground(table.getSelectionBackground());
    			setForeground(table.getSelectionForeground());
    		}
    		else if (row == rowNumber) {
    			setBackground(Color.red);
    			setForeground(Color.white);
    		}
    		else {
    			setBackground(table.getBackground());
    			setForeground(table.getForeground());
    		}
    	
    		if (hasFocus) {
    			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
    		}
    		else {
    			setBorder(noFocusBorder);
    		}

            // Every cell drawn by this renderer is centred.
            setHorizontalAlignment(SwingConstants.CENTER);

	        return this;
	    }
	}
	
}
