/*
 * Shows a modal, read-only dialog about one Java action picked from a combo box: its class name,
 * class path, a method signature built from its argument UDA names, its return-value UDA, and a
 * table that pairs each argument UDA with a parameter label and a Java type. The constructor
 * stores its inputs and loads the plan's data item refs into udaList. buildUI then lays out the
 * components at fixed positions, fills the combo from the mapping table and calls printClass,
 * which runs printMethods and then populateTable. populateTable replaces the static data array,
 * and the table model reads that array directly. Choosing another combo entry looks up that action
 * and runs printClass again. Both OK and closing the window set _mapping.updated to false and
 * dispose the dialog.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

public class ActionPropertyInfoDlg extends JDialog implements ActionListener, WindowListener, ItemListener
{
 
   /**
    * Rows of the mapping table, three cells per row. populateTable replaces the whole array and
    * MyTableModel reads it directly. Because the field is static, every instance of this dialog
    * shares it.
    */
   static Object[][] data;

	/**
	 * Overrides the DefaultTableModel getters so they read data and names instead of the model's
	 * own vector.
	 */
	MyTableModel dataModel = new MyTableModel();
	ActionUDAMapping _mapping;
	/**
	 * Maps action names to JavaAction objects. It fills the combo and resolves each combo
	 * selection.
	 */
	Hashtable _mappingTable;
	JavaAction _action;
	Plan _plan;
	DocRepository _docRepos;
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	/**
	 * Three column headers, which also fix the column count that MyTableModel reports.
	 */
	private String[] names = {msgCat.getMsg("table.actionProperties.uda.col"), msgCat.getMsg("table.actionProperties.parameter.col"), msgCat.getMsg("table.actionProperties.type.col")};
	
	/**
	 * Stops addNotify from growing the window by its insets more than once.
	 */
	boolean frameSizeAdjusted = false;
	JComboBox actionValueCombo = new JComboBox();
	JLabel classValueText = new JLabel();
	JLabel classPathValueText = new JLabel();
	JLabel methodValueText = new JLabel();
	JLabel actionNameText = new JLabel();
	JLabel classNameText = new JLabel();
	JLabel classPathText = new JLabel();
	JLabel methodNameText = new JLabel();
	JLabel returnValueValueText = new JLabel();
	JLabel returnValueText = new JLabel();
	JLabel UDAMappingText = new JLabel();
	JTable UDAMappingTable = new MyTable();
	JButton OKButton = new JButton();
	
	/**
	 * Set from the plan in the constructor. createMethodSignature and populateTable search it by
	 * name to find each argument's type.
	 */
	static DataItemRef[] udaList;   // DataItemRef of type UDA

	/** Handle the window event
	 * @param e WindowEvent
	 **/
	public void windowClosing(WindowEvent e)
   {
		Log.println(2, "ActionPropertyInfoDlg: windowClosing(WindowEvent)");
		// Takes the same steps as the OK button, so closing the window and pressing OK leave the
		// mapping in the same state.
		_mapping.updated = false;
		dispose();
   }

	public void windowOpened(WindowEvent e){};
	public void windowClosed(WindowEvent e){};
	public void windowIconified(WindowEvent e){};
	public void windowDeiconified(WindowEvent e){};
	public void windowActivated(WindowEvent e){};
	public void windowDeactivated(WindowEvent e){};

	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent _event) 
	  {
			Log.println(2, "ActionPropertyInfoDlg: itemStateChanged(ItemEvent _event)");
			if (_event.getSource() == actionValueCombo)
			{	
				try
				{
					// Looks up the action by the name shown in the combo. The combo holds
					// getActionName of each table value, so this lookup relies on the table being
					// keyed by action name.
					_action = (JavaAction) _mappingTable.get((String) actionValueCombo.getSelectedItem() );
					repaint();
					// Refreshes the class labels, the signature, the return value and the table
					// for the newly chosen action.
					printClass();
				}
				catch(Exception e)
				{
					Log.println(0, "ActionPropertyInfoDlg.itemStateChanged: " + e);
					WindowUtil.errDlg(18119, e);
			 	}
			}	
		}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		Log.println(2, "ActionPropertyInfoDlg: actionPerformed(ActionEvent e)");
		// OKButton is the only component given the "OK" command.
		if(e.getActionCommand().equals("OK"))
	 	{
		   _mapping.updated = false;
		   dispose();
	  	}
	}
	
 	/** Shows the properties of the given JavaAction
 	 * @param parent Java Frame
 	 * @param plan Plan
 	 * @param mapping ActionUDAMapping
 	 * @param action JavaAction
 	 * @param mappingTable JavaActions by action name
 	 * @param docRepos DocRepository
 	 */   
	public ActionPropertyInfoDlg(Frame parent, Plan plan, ActionUDAMapping mapping, JavaAction  action, Hashtable mappingTable, DocRepository docRepos) 
	{
		// true makes the dialog modal, so setVisible(true) blocks the caller until the dialog is
		// disposed.
		super(parent, true);
		_mapping = mapping;
		_action= action;
		_plan = plan;
		_mappingTable = mappingTable;
		_docRepos = docRepos;
		// Has to come before buildUI, because populateTable and createMethodSignature loop over
		// udaList while the UI is being built.
		udaList = _plan.getDataItemRefs(); //DataITemRef of type UDA
		Log.println(2, "ActionPropertyInfoDlg: ActionPropertyInfoDlg(Frame parent, ActionUDAMapping mapping, JavaAction action)");
		buildUI();
		setResizable(false);
	   
		// The listeners are added after buildUI, so the setSelectedItem call inside
		// populateActionList does not trigger itemStateChanged.
		OKButton.addActionListener(this);
		actionValueCombo.addItemListener(this);
		addWindowListener(this);
	}
	
	public ActionPropertyInfoDlg() 
	{
	this(null, null, null, null, null, null);
	}
	
	//Constructor
	public ActionPropertyInfoDlg(String title) 
	{
		this();
		setTitle(title);
	}
	
	/**Default main function */
	public static void main(String[] args) 
	{
		(new ActionPropertyInfoDlg()).setVisible(true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.Container#addNotify()
	 */	
	public void addNotify() 
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();
		// The size is read before super.addNotify because the native peer, and with it real
		// insets, exist only afterwards. The frame is then enlarged so the content area keeps the
		// 485x413 set in buildUI. For example, insets of 4, 4, 30 and 4 give a window of 493x447.
		super.addNotify();
		if (frameSizeAdjusted)
		{
			return;
		}
		frameSizeAdjusted = true;
		Insets insets = getInsets();
		// Adds the horizontal insets to the width and the vertical insets to the height.
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
	}
	
	/** Builds the Action Properties Dialog
	 */	
	private void buildUI() {
		// Shifts every row from the class path down by 30 pixels. For example, the class path row
		// sits at y = 70 + 30 = 100.
		int adjustHeight = 30;
		// A null layout means every component is placed with absolute setBounds coordinates.
		getContentPane().setLayout(null);
		setSize(485,(383 + adjustHeight) );
		setVisible(false);

		getContentPane().add(actionValueCombo);
		actionValueCombo.setBounds(204,34,182,30); 

		getContentPane().add(classValueText);
		classValueText.setBounds(204,65,205,24);  

		getContentPane().add(classPathValueText);
		classPathValueText.setBounds(204,70+adjustHeight,205,24);  

		getContentPane().add(methodValueText);
		methodValueText.setBounds(204,106+adjustHeight,204,24);  

		actionNameText.setText(msgCat.getMsg("label.actionProperties.actionName.text"));
		getContentPane().add(actionNameText);
		actionNameText.setBackground(new java.awt.Color(204,204,204));
		actionNameText.setBounds(60,34,109, 22);

		classNameText.setText(msgCat.getMsg("label.actionProperties.className.text"));
		getContentPane().add(classNameText);
		classNameText.setBackground(new java.awt.Color(204,204,204));
		classNameText.setBounds(60,65,108, 24);

		classPathText.setText(msgCat.getMsg("label.actionProperties.classPath.text"));
		getContentPane().add(classPathText);
		classPathText.setBackground(new java.awt.Color(204,204,204));
		classPathText.setBounds(60,70+adjustHeight,108, 24);

		methodNameText.setText(msgCat.getMsg("label.actionProperties.methodName.text"));
		getContentPane().add(methodNameText);
		methodNameText.setBackground(new java.awt.Color(204,204,204));
		methodNameText.setBounds(60,106+adjustHeight,109, 22);

		getContentPane().add(returnValueValueText);
		returnValueValueText.setBounds(204,142+adjustHeight,136, 22);

		returnValueText.setText(msgCat.getMsg("label.actionProperties.returnValue.text"));
		getContentPane().add(returnValueText);
		returnValueText.setBackground(new java.awt.Color(204,204,204));
		returnValueText.setBounds(60,142+adjustHeight,109, 22);

		UDAMappingText.setText(msgCat.getMsg("label.actionProperties.udaMapping.text"));
		getContentPane().add(UDAMappingText);
		UDAMappingText.setBackground(new java.awt.Color(204,204,204));
		UDAMappingText.setBounds(60,178+adjustHeight,112, 23);

		// Failures while filling the combo or the table are logged and shown in an error dialog.
		// The rest of the dialog is still built.
		try
		{
			populateActionList();
			printClass();
		}
		catch(Exception e)
		{
			Log.println(0, "ActionPropertyInfoDlg.buildUI: " + e);
			WindowUtil.errDlg(19004, e);
		}
		// The model's overridden getters read the static data and names directly, so the table
		// shows whatever populateTable last stored.
		dataModel.setDataVector(data, names);
		UDAMappingTable.setModel(dataModel);
		
		JScrollPane scroller = new JScrollPane(UDAMappingTable);
		getContentPane().add(scroller);
		scroller.setBounds(60,214+adjustHeight,354,109);

		OKButton.setText(msgCat.getMsg("button.ok.text"));
		OKButton.setActionCommand("OK");
		getContentPane().add(OKButton);
		OKButton.setBounds(202,346+adjustHeight,71,32);

		this.setTitle(msgCat.getMsg("dialog.actionProperties.title"));
	}
	
	/**
	 * Adds every action name in the table's enumeration order and selects the entry matching
	 * _action's name. If no name matches, the combo keeps its first added entry selected, but
	 * _action stays as it was passed in.
	 */
	private void populateActionList() 
	{
		JavaAction _tempAction;
		Enumeration ae1 = _mappingTable.elements();
		while (ae1.hasMoreElements())
		{
		    _tempAction = (JavaAction) ae1.nextElement();
			actionValueCombo.addItem(_tempAction.getActionName());

			if (_tempAction.getActionName().equals(_action.getActionName())) {
				actionValueCombo.setSelectedItem( _tempAction.getActionName());
			}
		} 
	}
	/**
	 * Builds "name(type, type)" from comma-separated UDA names. For example, run with
	 * "__IEC,count", where count is INTEGER, gives
	 * "run(com.belnonex.iflow.server.intf.IflowEnactmentContextIntf, int)". A null argument string
	 * gives "run()". Tokens are not trimmed, so " count" would not match "count". A name missing
	 * from udaList adds an empty type between its commas.
	 */
	String createMethodSignature(String methodName, String arguments)
	{
		boolean firstDone = false;
		String methodSignature = "";
		int i=0;
		methodSignature += methodName;
		methodSignature += "(";         

		StringTokenizer arg;

			if (arguments == null)
				arg = new StringTokenizer("", ",");
			else
				arg = new StringTokenizer(arguments, ",");

			while(arg.hasMoreTokens())
			{
				String argument = arg.nextToken();
				String argumentType = "";
				String measure = "";
				for(int j=0; j<udaList.length; j++)
				{
					if (udaList[j].getName().equals(argument))
					{
					 	argumentType = convToJavaType(argument, udaList[j].getType());
						break;
					}
				}

				if (firstDone == true)
					methodSignature = methodSignature + ", ";

				methodSignature = methodSignature + argumentType;

				i++;
				firstDone = true;
			}

		methodSignature += ")";      

		return methodSignature;
	}
	
	/**
	 * Matching is exact and case-sensitive. "__IEC" maps to the enactment context interface only
	 * when its type is STRING. Any type not listed, such as "XML", is returned unchanged.
	 */
	public String convToJavaType(String argument, String argumentType) 
	{
		if (argument.equals("__IEC") && argumentType.equals("STRING"))
		{
			return "com.belnonex.iflow.server.intf.IflowEnactmentContextIntf";
		}
		else if (argumentType.equals("STRING"))
		{
			return "String";
		}
		else if (argumentType.equals("BOOLEAN"))
		{
			return "boolean";
		}
		else if (argumentType.equals("FLOAT"))
		{
			return "float";
		}
		else if (argumentType.equals("LONG"))
		{
			return "long";
		}
		else if (argumentType.equals("INTEGER"))
		{
			return "int";
		}
		else if (argumentType.equals("BIGDECIMAL"))
		{
			return "BigDecimal";
		}
		else if (argumentType.equals("DATE"))
		{
			return "Date";
		}
		else
			return argumentType;
	}
	
	private void printClass() throws ClassNotFoundException 
	{
			Log.println(2, "ActionPropertyInfoDlg: printClass()");
			// Both labels come straight from the current _action, which the constructor or
			// itemStateChanged has set.
			classValueText.setText(_action.getClassName());
			classPathValueText.setText(_action.getClassPath());

			printMethods();
		}
	
	
  private void printMethods()
  {
  	int i = 0;
        int j = 0;
	String argument = "";

	Log.println(2, "ActionPropertyInfoDlg: printMethods()");
	// Uses the same comma-separated argument UDA names as populateTable, so the signature and the
	// table list the same parameters in the same order.
	String methodSignature = createMethodSignature(_action.getMethodName(), _action.getArgumentsUDANames());
        
        methodValueText.setText(methodSignature);
        returnValueValueText.setText(_action.getReturnValueUDAName());

	populateTable();
  }
  /**
   * Makes one row per comma-separated UDA name. Each row holds the name, the parameter prefix
   * followed by the index counted from 0, and the converted type. For example, "a,b" gives rows
   * (a, prefix0, type) and (b, prefix1, type). A null or blank argument string gives a single
   * blank row.
   */
  private void populateTable() 
  {
	String uda;
	String measure;
	String udaType = "";
        int i = 0, j;
	
	Log.println(2, "ActionPropertyInfoDlg: populateTable()");
	if (_action.getArgumentsUDANames() != null && _action.getArgumentsUDANames().trim().length() > 0)
	{
		StringTokenizer arg;
		if (_action.getArgumentsUDANames() == null)
			arg = new StringTokenizer("", ",");
		else
			arg = new StringTokenizer(_action.getArgumentsUDANames(), ",");
		// StringTokenizer skips empty tokens, so "a,,b" counts as two rows.
		int numOfTokens = arg.countTokens();
		data = new Object[numOfTokens][3];
		for(i=0; i<numOfTokens; i++)
		{
			uda = "";
			measure = "";
			udaType = "";

			if (arg.hasMoreTokens())
				uda = arg.nextToken();
			if (uda.length() > 0) {
				data[i][0] = uda;
				data[i][1] = msgCat.getMsg("actionProperties.parameter.prefix") + new Integer(i);
				//do search in the udaList to find the correct type
				for(j=0; j<udaList.length; j++)
				{
					if (udaList[j].getName().equals(uda))
					{
					 	udaType = convToJavaType(uda, udaList[j].getType());
						break;
					}
				}
				// Stays an empty string when the UDA name is not in udaList.
				data[i][2] = udaType;
			} 
			else
			{
				data[i][0] = "";
				data[i][1] = "";
				data[i][2] = "";
			}            
		}
	}
	else
	{         
		// Keeps row 0 present, which getColumnClass reads.
		data = new Object[1][3];
		data[0][0] = "";
		data[0][1] = "";
		data[0][2] = "";
	}
	// Tells the table to re-read the row count and cells from the replaced data array.
	dataModel.fireTableDataChanged();
} 

	/**
	 * Turns a Class array into a parameter list. For example, {int.class, String.class} gives
	 * "(int, String)". Any class name that contains java.lang.String becomes String, including the
	 * array name "[Ljava.lang.String;". Other names are kept as Class.getName returns them.
	 */
	public static String getParameters(Class   params [] )
   {
   	String memberSignature = "";
   	String paramName = "";

   	Log.println(2, "ActionPropertyInfoDlg: getParameters(Class params[])");
   	memberSignature += "(";

   	for(int k = 0; k < params.length; k++)
   	{
   		if(k != 0)
   	    {
   	    	memberSignature += ", ";
   	    }

   		paramName = params[k].getName();
	        if (paramName.indexOf("java.lang.String") >= 0)
		{
			paramName = "String";
		}

   	    memberSignature += paramName;
   	}

   	memberSignature += ")";

   	return memberSignature;

    }
 
   /**
	 * Inner class extends DefaultTableModel, the model that takes care of table.
	 */
	  class MyTableModel extends DefaultTableModel 
	{
		
		public int getColumnCount() 
		{
		// Reads the outer dialog's names array, not the model's own column identifiers.
		return names == null ? 0 : names.length;	 
		}
		
		public int getRowCount() 
		{
			return data == null ? 0 : data.length;
		}
		
		public Object getValueAt(int row, int col) 
		{
			return data[row][col];
		}
		
		public String getColumnName(int column) 
		{
			return names[column].toString();
		}
		public Class getColumnClass(int column)
		{
			// Takes each column's class from row 0, which populateTable always fills.
			return getValueAt(0, column).getClass();	
		}
		/**
		 * All cells non-editable
		 */
		public boolean isCellEditable(int row, int col) 
		{
			return false;
		}
		
		public void setValueAt(Object aValue, int row, int column) 
		{
			// Writes into the static data array shared by every dialog instance.
			data[row][column] = aValue;
		}

		/**
		 * Both fire overrides only delegate to DefaultTableModel.
		 */
		public void fireTableRowsInserted(int firstRow, int lastRow)
		{
			super.fireTableRowsInserted(firstRow, lastRow);
		}

		public void fireTableRowsDeleted(int firstRow, int lastRow)
		{
			super.fireTableRowsDeleted(firstRow,lastRow);
		}
	}
	
	/**
	 * Inner class extends JTable
	 */
	class MyTable extends JTable 
	
	{
		/* (non-Javadoc)
		 * @see javax.swing.JTable#getCellEditor(int, int)
		 */
		public TableCellEditor getCellEditor( int row, int col) 
		{
			// Only delegates, so cells use JTable's default editor lookup. isCellEditable blocks
			// editing anyway.
			return super.getCellEditor(row, col);
		}	
	}
}
