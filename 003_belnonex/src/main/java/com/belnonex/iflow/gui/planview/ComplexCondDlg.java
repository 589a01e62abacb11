/*
 * Shows and edits the routing settings of a complex condition node, either in a plan or in a
 * running process instance, in a modal dialog with three tabs: decisions, action sets and
 * exception handling. The constructors record the node and its owning plan or process instance,
 * then buildUI calls initPanelData, which fills rowData (one row per outgoing arrow) and arrowList
 * from a CondNodeModel and the parsed prolog. The table model, the up/down buttons and the
 * expression builder all read and write that shared rowData array. On OK, saveChanges turns
 * rowData back into branch info and a generated condition script, saves the model, and then
 * applies the other two tabs.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.javascript.JScriptScanner;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.ExprBuilderDataStoreImpl;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ComplexConditionHelper;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class ComplexCondDlg extends JDialog implements ActionListener,ItemListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Name of the STRING data item that saveChanges creates on the plan or process instance if it
	 * is missing, and sets as the condition attribute of the model.
	 */
	private static final String CONDATTRIBUTE = "__condition";
	private static final String UP_ARROW   = "uparrow.gif";
	private static final String DOWN_ARROW = "downarrow.gif";

	// Resource bundle for language resources
	private final MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	private final String CHOICE     = msgCat.getMsg("Choice");
	private final String EXPRESSION = msgCat.getMsg("Conditional Expression");
	private final String columns[]  = { CHOICE, EXPRESSION };

	/**
	 * Backs the default-branch combo box; initPanelData puts the branch marked default at index 0,
	 * so it is the item the combo box shows first.
	 */
	private final java.util.Vector<String>  arrowList = new Vector<String>();
	
	// top level tabbed panel to contain decisions, action set and exception handling
    private JTabbedPane tabPane;
	
	/**
	 *  Panel0 items 
	 */
	
	private JButton upBtn;
	private JButton downBtn;
	private JButton exprBtn;
	private JTable table;
	private JComboBox defaultList;
	
	private ActivityActionSetPanel  actionPanel;
	private ActivityExceptionPanel  exceptionPanel;

	// bottom panel
    private JButton help;
    private JButton cancel;
    private JButton ok;
    private Frame m_Frame;
    private Node   _node;
    private WFApp  wfApp;
    private Plan _plan;
    private ProcessInstance _pi;
    private int tabIndex = 0;
    private Resources resources;

    /**
     * Shared by the table model and the dialog: column 0 holds the arrow label and column 1 its
     * condition expression, one row per branch in the order they will be saved.
     */
    private Object rowData[][];
    private CondNodeModel cnModel;
    private MyTableModel tableModel;
    
    private JCheckBox    chkTxnBox;
    /**
     * True when the node stays inside the current transaction; the "Commit Transaction" box shows
     * the opposite of this flag.
     */
    private boolean inLineTxn = false;

    /**
     * Set only after saveChanges succeeds, so callers can tell OK from Cancel or closing the
     * window.
     */
    private boolean performOk;
    
	public ComplexCondDlg()
	{
		setTitle(msgCat.getMsg("Complex Condition Node Properties"));
		buildUI();
	}
	
	/**
	 * Plan-definition variant: controls are disabled unless the owning plan is in edit mode. Any
	 * failure while building is logged and reported in an error dialog instead of being thrown.
	 */
	public ComplexCondDlg(Frame frame,Node node, WFApp app, int ti)
	{
		super(frame,true);
		try
		{
			m_Frame = frame;
			_node = node;
			wfApp = app;
			_plan = node.getPlan();
			tabIndex = ti;
			resources = new Resources(this);

			setTitle(msgCat.getMsg("Complex Condition Node Properties"));
			
			inLineTxn = node.getNodeTxnStatus();
			buildUI();
			if (_plan != null && !_plan.isInEditMode())
				disableControls();
		}
		catch (Exception e)
		{
			Log.println(0, "ComplexCondDlg.<constructor>: " + e);
			WindowUtil.errDlg(19213, e);
		}
	}
	
	public ComplexCondDlg(JFrame frame,Node node, WFApp app, int ti)
	{
		this((Frame)frame, node, app, ti);
	}
	
	/**
	 * Process-instance variant: _plan stays null, so saving works on the instance's data items,
	 * and controls are disabled unless the instance is in structural edit mode.
	 */
	public ComplexCondDlg(Frame frame,NodeInstance node, WFApp app, int ti)
	{
		super(frame,true);
		try
		{
			m_Frame = frame;
			_node = node;
			wfApp = app;
			tabIndex = ti;
			_pi = node.getProcessInstance();
			resources = new Resources(this);
			
			setTitle(msgCat.getMsg("Complex Condition NodeInstance Properties"));
			
			inLineTxn = node.getNodeTxnStatus();
			buildUI();
			if (_pi != null && !_pi.isInStructuralEditMode())
				disableControls();
		}
		catch (Exception e)
		{
			Log.println(0, "ComplexCondDlg.<constructor>: " + e);
			WindowUtil.errDlg(19213, e);
		}
	}

	public ComplexCondDlg(JFrame frame,NodeInstance node, WFApp app, int ti)
	{
		this((Frame)frame, node, app, ti);
	}
	
    /**
     * Lays out every component with absolute bounds (null layouts) in a fixed-size dialog.
     * initPanelData must run first because the combo box and the table model are built from
     * arrowList and rowData.
     */
    public void buildUI()
    {
		initPanelData();
		
        JPanel dlgPane = new JPanel();
        tabPane = new JTabbedPane();
        /**
         *  Panel0  Stuff
         */
        JPanel panel0 = new JPanel(); 
        upBtn   = new JButton(new ImageIcon(resources.getImage(UP_ARROW)));
		downBtn = new JButton(new ImageIcon(resources.getImage(DOWN_ARROW)));
		exprBtn = new JButton();
		JLabel  defaultListLabel = new JLabel();
		defaultList = new JComboBox(arrowList);
		JScrollPane scrollPaneP0;
		// Action panel stuff
		actionPanel = new ActivityActionSetPanel(m_Frame, wfApp, _node.getPlan(), _node);		
		// Exception panel stuff
		exceptionPanel = new ActivityExceptionPanel(m_Frame, wfApp, _node.getPlan(), _node);
        // bottom panel stuff
		JPanel bottomPanel                 = new JPanel();
		help                   = new JButton();
		cancel                 = new JButton();
		ok                     = new JButton();

        getContentPane().setLayout(new BorderLayout());
        // dlgPane has no layout manager, so every child needs explicit bounds or it will not be
        // visible.
        dlgPane.setLayout(null);
        dlgPane.setBounds(24,24,576,336);
        getContentPane().add(dlgPane, BorderLayout.CENTER);
        setSize(565,360);
        setResizable(false);
        
        
        /**
         * Setup Panel0
         */
		dlgPane.add(tabPane);
		tabPane.setBounds(3,3,552,276);
		panel0.setLayout(null);
		tabPane.add(panel0);
		panel0.setBounds(2,24,547,249);
		panel0.setVisible(false);
		panel0.add(upBtn);
		upBtn.setBounds(10,48,30,30);
		panel0.add(downBtn);
		downBtn.setBounds(10,96,30,30);
		exprBtn.setText(msgCat.getMsg("button.aPlusB.text"));
		panel0.add(exprBtn);
		exprBtn.setBounds(466,24,72,24);
		tableModel = new MyTableModel();
		table = new JTable(tableModel);
		scrollPaneP0= new JScrollPane(table);
		scrollPaneP0.setBounds(58,24,396,132);
		panel0.add(scrollPaneP0);
		defaultListLabel.setText(msgCat.getMsg("If no expression is true, then: "));
		panel0.add(defaultListLabel);
		defaultListLabel.setBounds(58,180,180,24);
		panel0.add(defaultList);
		defaultList.setBounds(238,180,144,24);
		
		chkTxnBox          = new JCheckBox();
        chkTxnBox.setBounds(58, 220, 20, 30);
        chkTxnBox.addItemListener(this);
        // The item listener is already attached here, so selecting the box fires SELECTED and
        // itemStateChanged sets inLineTxn to false again. Leaving it unselected fires nothing.
        if (inLineTxn == true)
            chkTxnBox.setSelected(false);
        else
            chkTxnBox.setSelected(true);
        panel0.add(chkTxnBox);
        JLabel  chkLabel   = new JLabel();
        chkLabel.setText(msgCat.getMsg("Commit Transaction"));
        chkLabel.setBounds(80, 220, 300, 30);
        panel0.add(chkLabel);
		
		/**
		 * Setup the Action Set Panel
		 */
		tabPane.add(actionPanel);
		actionPanel.setBounds(2,24,547,249);
        actionPanel.setVisible(false);

        /**
         * Exception Panel
         */
        tabPane.add(exceptionPanel);
        exceptionPanel.setBounds(2, 24, 547, 249);
        exceptionPanel.setVisible(false);

		tabPane.setSelectedIndex(0);

		tabPane.setSelectedComponent(panel0);

		tabPane.setTitleAt(0,msgCat.getMsg("Decisions"));
		tabPane.setTitleAt(1,msgCat.getMsg("Action Set"));
        tabPane.setTitleAt(2,msgCat.getMsg("Exception Handling"));		
		// A requested tab index of 2 is reduced to 1, so the exception tab is never preselected
		// through that value.
		if(tabIndex == 2)
		  tabIndex --;
		tabPane.setSelectedIndex(tabIndex);
		
		/**
		 *  Setup Buttons
		 */
		bottomPanel.setLayout(null);
        dlgPane.add(bottomPanel);
        bottomPanel.setBounds(144,300,316,24);
        help.setText(msgCat.getMsg("button.help.text"));
        help.setVisible(!OperationModeProp.getBooleanProperty("HIDE_HELP_BUTTON"));
        bottomPanel.add(help);
        help.setBounds(192,0,100,24);
        cancel.setText(msgCat.getMsg("button.cancel.text"));
        bottomPanel.add(cancel);
        cancel.setBounds(76,0,100,24);
        ok.setText(msgCat.getMsg("button.ok.text"));
        bottomPanel.add(ok);
        ok.setBounds(0,0,60,24);
        
        
		// Single row selection
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Listeners
		ok.addActionListener(this);	
		cancel.addActionListener(this);	
		help.addActionListener(this);
		exprBtn.addActionListener(this);	
		upBtn.addActionListener(this);	
		downBtn.addActionListener(this);
		
		/**
		 * Create a custom focus model for the table and expression button to ensure any change is reponded
		 * for the correct column if edits are in progress on either table or expression button
		 */
		FocusAdapter fa = new FocusAdapter()
		{
			// Commits an open expression edit when its text field loses focus, so the typed text
			// is in rowData before another control such as OK reads it.
			public void focusLost(FocusEvent fe)
			{
				int currRow = table.getEditingRow();
				int currCol = table.getEditingColumn();
				if(currRow != -1 && currCol != -1)
				    table.getCellEditor(table.getEditingRow(),table.getEditingColumn()).stopCellEditing();	
			}		
		};
		
		
		// Only the expression column gets this focus-aware editor; the choice column is not
		// editable in MyTableModel.
		JTextField tf = new JTextField();
		tf.addFocusListener(fa);
		table.getColumn(EXPRESSION).setCellEditor(new DefaultCellEditor(tf));
		
		// When the expression builder button gains focus, any open cell edit is committed first,
		// so the builder starts from the current text.
		FocusAdapter fa2 = new FocusAdapter()
		{
			public void focusGained(FocusEvent fe)
			{
				int currRow = table.getEditingRow();
				int currCol = table.getEditingColumn();
				if(currRow != -1 && currCol != -1)
				   table.getCellEditor(table.getEditingRow(),
						 table.getEditingColumn()
						 ).stopCellEditing();
			}
		};
		exprBtn.addFocusListener(fa2);

    }

    /**
     * Keeps inLineTxn in step with the checkbox: deselected means the node stays in the
     * transaction (true), selected means it commits (false).
     */
    public void itemStateChanged(ItemEvent ie)
	{
		Log.println(2, "ComplexCondNodeDlg.itemStateChanged(ItemEvent ie");
		if(ie.getItemSelectable() == chkTxnBox)
		{
			// "Commit Transaction" unchecked means the node stays in the transaction
			if(ie.getStateChange() == ItemEvent.DESELECTED) 
				inLineTxn = true;

			if(ie.getStateChange() == ItemEvent.SELECTED) 
				inLineTxn = false;
		}
	}
    
	/**
	 * Makes the decision tab read-only and disables OK; the action set and exception panels are
	 * not touched here.
	 */
	private void disableControls()
	{
		upBtn.setEnabled(false);
		downBtn.setEnabled(false);
		defaultList.setEnabled(false);
		exprBtn.setEnabled(false);		
		ok.setEnabled(false);
		table.setEnabled(false);
		chkTxnBox.setEnabled(false);
	}

	private void initPanelData()
	{
		// Builds one rowData row per branch from the model's branch info, then fills the
		// expression column from the parsed prolog.
		cnModel = new CondNodeModel(_node, wfApp);
		Vector vBranchInfo = cnModel.getBranchInfo();
		int numBranches = vBranchInfo.size();

		// One row per branch
		rowData = new Object[numBranches][columns.length];

		Enumeration e = vBranchInfo.elements();
		int count = 0;
		while(e.hasMoreElements())
		{
			BranchInfo branchInfo = (BranchInfo)e.nextElement();

			// Column 0
			String label = branchInfo.getArrowLabel();
			rowData[count][0] = label;
			
			// The default branch goes to the front of arrowList so the combo box starts on it;
			// other labels keep branch order.
			if (branchInfo.isDefault())
				arrowList.insertElementAt(label, 0);
			else
				arrowList.addElement(label);

			count++;			
		}

		// Setup the expression data from prolog
		String prolog = cnModel.getProlog();

		try
		{
			// A null parse result leaves every expression cell null; element 1 of the result is
			// taken as the list of expressions in branch order.
			Vector[] vec = ComplexConditionHelper.getParseTree(prolog);
			if(vec == null)
				return;

			Vector expressionTree = vec[1];
			int exprTreeSize = expressionTree.size();

			// If the expression tree is empty, then that means no expressions are defined.
			// As a result, simply set the expression to "false" for each arrow.
			if(exprTreeSize == 0)
			{
				// With no parsed expressions, every branch gets the literal "false".
				for(int i = 0; i < numBranches; i++)
					rowData[i][1] = "false";
			}
			else if(numBranches == exprTreeSize)
			{
				for(int i = 0; i < exprTreeSize; i++)
				{
					// "dummy" entries leave the cell unset (null) instead of copying the marker
					// into the table.
					if (!expressionTree.elementAt(i).equals("dummy"))
						rowData[i][1] = expressionTree.elementAt(i);
				}
			}
			else if(numBranches < exprTreeSize)
			{
				// Extra expressions beyond the number of branches are ignored.
				for(int i = 0; i < numBranches; i++)
				{
					if (!expressionTree.elementAt(i).equals("dummy"))
						rowData[i][1] = expressionTree.elementAt(i);
				}
			}
			else
			{
            	// Fewer expressions than branches: e.g. 4 branches and 2 expressions fill rows 0
            	// and 1 from the tree, then the loop continues at i = 2 and sets rows 2 and 3 to
            	// "false".
            	int i = 0;
				for(; i < exprTreeSize; i++)
				{
					if (!expressionTree.elementAt(i).equals("dummy"))
						rowData[i][1] = expressionTree.elementAt(i);
				}
				for(; i < numBranches; i++)
					rowData[i][1] = "false";
			}

		}
		catch(Exception ex)
		{
			Log.println(0, "ComplexCondDlg.initPanelData");
			WindowUtil.errDlg(new ModelException(21202, ex));
		}
	}

    /**
     * Dispatches on the event source; Cancel closes the dialog without saving, and OK closes it
     * only when saveChanges returns true.
     */
    public void actionPerformed(ActionEvent ae)
    {
    	Object eventSrc = ae.getSource();
    	
    	if (eventSrc.equals(ok))
    	{
    		if (saveChanges() == true)
    		{
    		  performOk = true;
   		      this.dispose();
    		}
    	}
    		
    	if (eventSrc.equals(cancel))
    	{
    		this.dispose();
    	}
    	
    	if (eventSrc.equals(help))
		{

    		// display help:

    		GVApplet applet = (GVApplet) AppletList.getApplet("GPUI");
			// The help page follows the selected tab: 0 decisions, 1 action sets, 2 error
			// handling. Nothing is shown when no applet is registered under "GPUI".
			if (applet != null)
			{
				int tab = tabPane.getSelectedIndex();

				if (tab == 0)
					applet.showHelpSection("ComplexDecisions.html");
				else if (tab == 1)
					applet.showHelpSection("AttachActionSets.html");
				else if (tab == 2)
					applet.showHelpSection("ErrorHandling.html");
			}

		}
    	
    	if (eventSrc.equals(exprBtn))
    	{
    		invokeExprBuilder();
    	}
    	if (eventSrc.equals(upBtn))
    	{
    		moveUpAction();
    	}
    	if (eventSrc.equals(downBtn))
    	{
    		moveDownAction();
    	}
    }
    
    /**
     * Opens the expression builder for the selected row's expression, seeded with its current
     * text. A row must be selected, otherwise an error dialog is shown and nothing happens.
     */
    private void invokeExprBuilder()
    {
    	int selectedRow = table.getSelectedRow();
    	
    	if (selectedRow < 0)
    	{
			ModelException ex = new ModelException(21308);
			ex.setParam(0, msgCat.getMsg("dialog.selectExpressionField.param"));		
			WindowUtil.errDlg(ex);
			return;
    	}
    	
    	// A null expression becomes an empty buffer instead of the text "null".
    	Object outputObj = rowData[selectedRow][1];
    	StringBuffer output = new StringBuffer();
    	
		if (outputObj != null)
			output.append(outputObj);
		
    	// Invoke Expression Builder Dialog
    	ExprBuilderDataStore dStore = new ExprBuilderDataStoreImpl();
    	// The builder gets the plan or the process instance (one of them is null), plus the
    	// repository and session, presumably for looking up data items.
    	dStore.setPlan(_plan);
    	dStore.setProcessInstance(_pi);
    	dStore.setDocRepos(wfApp.getDocRepository());
    	dStore.setSession(wfApp.getWFSession());
    	ExpressionBuilderDlg exprBuilderDlg = new ExpressionBuilderDlg(msgCat.getMsg("expressionBuilder.title"), dStore, output, wfApp.getWFSession().getLocale());
    	WindowUtil.center(exprBuilderDlg);
    	exprBuilderDlg.show();
		
		// After show returns, the buffer holds the builder's result, which is converted by
		// JScriptScanner and stored directly into rowData.
		rowData[selectedRow][1] = JScriptScanner.getRepresentation(output.toString(), ""); 

    }

    /**
     * Swaps the selected row with the row above it in rowData, so both label and expression move
     * together and the saved branch order changes.
     */
    private void moveUpAction()
	{
		int row = table.getSelectedRow();
		int numRows = tableModel.getRowCount();

		// Row 0 cannot move up, and -1 (no selection) fails the row > 0 test.
		if(row > 0 && row <= numRows-1)
		{
			Object tempRow1[] = rowData[row];
			Object tempRow2[] = rowData[row-1];
			rowData[row-1] = tempRow1;
			rowData[row]   = tempRow2;
			
			table.setRowSelectionInterval(row, row-1);
		}
	}

	/**
	 * Swaps the selected row with the row below it; the last row and an empty selection are
	 * rejected by the bounds check.
	 */
	private void moveDownAction()
	{
		int row = table.getSelectedRow();
		int numRows = tableModel.getRowCount();

		if(row >= 0 && row < numRows-1)
		{
			Object tempRow1[] = rowData[row];
			Object tempRow2[] = rowData[row+1];
			rowData[row+1] = tempRow1;
			rowData[row]   = tempRow2;
			
			table.setRowSelectionInterval(row, row+1);
		}
	}

	
 	/**
 	 * Adds a data item of the given name, type and value only when none with that name exists. The
 	 * plan is used when present, otherwise the process instance.
 	 */
 	private void setDataItem(String diName, 
							 String diType,
							 String value)
    {
		// An existing item is left as it is; its type and value are not updated.
		boolean diAlreadyExists = false;
		try
		{
			if (_plan != null)
			{
				DataItemRef diArray[] = _plan.getDataItemRefs();
			
				for(int i = 0; i < diArray.length; i++)
				{
					DataItemRef dataItemRef = diArray[i];
					if (dataItemRef.getName().equals(diName))
					  {
						diAlreadyExists = true;
						break;
					  }
				}
				if(!diAlreadyExists)
				    {
					   _plan.addDataItemRef(diName, diType, value);
				    }

			}
			else if (_pi != null)
			{
				DataItem diArray[] = _pi.getDataItems();
			
				for(int i = 0; i < diArray.length; i++)
				{
					DataItem dataItem = diArray[i];
					if (dataItem.getName().equals(diName))
					{
						diAlreadyExists = true;
						break;
					}
				}
				if(!diAlreadyExists)
					{
						_pi.addDataItem(diName, diType, value);
					}
			}
		}
		catch (ModelException ex)
		{
			Log.println(0, "ComplexCondDlg.setDataItem: " + ex);
			WindowUtil.errDlg(18239, ex);
		}
    }

    /**
     * Rebuilds branch info and the condition script from rowData, saves the model, then updates
     * the transaction flag and the other tabs. Returns false when saving fails or throws, which
     * keeps the dialog open.
     */
    private boolean saveChanges()
	{
		/* Need to do something with the case of inst/def to show it is default*/

		try
			{
				// Use prolog as a "magical" string for storing information that will be persisted

				// Set Work item variable which holds complex condition information
				setDataItem(CONDATTRIBUTE, "STRING", "");
				// The condition data item is created before the model refers to it as its
				// attribute.
				cnModel.setAttribute(CONDATTRIBUTE);

				// Prepare branch info for persistence
				Vector newData = new Vector();
				for(int i = 0; i < rowData.length; i++)
				{
					BranchInfo bi = new BranchInfo();
					bi.setValue((String)rowData[i][0]);
					final String arrow = (String)rowData[i][0];
					bi.setArrowLabel(arrow);
					bi.setComparisonOperator(0);

					// Exactly the branch whose label matches the combo box selection is marked
					// default; if labels repeat, every matching branch is marked.
					if(((String)defaultList.getSelectedItem()).equals(arrow))
						bi.setDefault(true);
					else
						bi.setDefault(false);

					newData.addElement(bi);
				}
				// Save branch info
				cnModel.setBranchInfo(newData);

				// Prepare complex condition data for persistence
				Vector eData = new Vector();
				Vector arrows = new Vector();
				// arrows and eData are built in the same row order, so expression i belongs to
				// arrow i.
				for(int i = 0; i < rowData.length; i++)
				{
					Object arrow = rowData[i][0];
					Object predicate = rowData[i][1];
					arrows.addElement(arrow);
					eData.addElement(predicate);
				}
				// Add default arrow as last arrow in arrow vector
				arrows.addElement((String)defaultList.getSelectedItem());
				// arrows has one more element than eData. With 3 rows, arrows holds 4 labels (the
				// last is the default branch) and eData holds 3 expressions.
				String condPrologClause = ComplexConditionHelper.generateComplexConditionScripts(arrows, eData);
				cnModel.setProlog(condPrologClause);

				// Save all
				int res = cnModel.saveModelData();

                // A failure to set the transaction flag is reported separately and does not stop
                // the save.
                try
                {
                    _node.setNodeInTxn(inLineTxn);
                }
                catch (Exception ex1)
                {
                    Log.println(0, "ComplexCondDlg.saveChanges: " + ex1);
                    WindowUtil.errDlg(19214, ex1);
                }
				// apply changes for action set and exception handling
				if (_plan != null && _plan.isInEditMode())
					{
						actionPanel.applyChanges();
						exceptionPanel.applyChanges();
					}
				else if (_pi != null && _pi.isInStructuralEditMode())
					{
						actionPanel.applyChanges();
						exceptionPanel.applyChanges();
					}		
				// A negative result from saveModelData counts as success here; any other value
				// reports an error and returns false. The do/while(false) only provides a block
				// that break can leave.
				do
				{
					if(res < 0)
						// SUCCESS
						break;
					Log.println(0, "ComplexCondDlg.saveChanges: ");
					WindowUtil.errDlg(new ModelException(18086));
					return false;
				}
				while(false);
			}
		catch(Exception ex)
			{
				Log.println(0, 21201);
				WindowUtil.errDlg(21201, ex);
				return false;
			}
    	
		return true;
    }
    
    /**
     * True only when the dialog was closed by a successful OK.
     */
    public boolean performOk(){
        return performOk;
    }
    
	/**
	 * Reads and writes rowData directly, so swaps and builder results appear once the table
	 * repaints. The columns come from the columns array.
	 */
	class MyTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		public int getColumnCount()
		{
			return columns.length;
		}

		public int getRowCount()
		{
			return rowData.length;
		}

		public Object getValueAt(int row, int col)
		{
			return rowData[row][col];
		}

		public String getColumnName(int column)
		{
			return columns[column];
		}

		/**
		 * Only the expression column is editable; arrow labels can be reordered but not renamed.
		 */
		public boolean isCellEditable(int row, int col)
		{
			if(col == 1)
				return true;
			return false;
		}

		/**
		 * Cell editor commits land here, which is how typed expressions reach rowData.
		 */
		public void setValueAt(Object value, int row, int col)
		{
			rowData[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}

}
