/*
 * Lets the user pick a workflow plan. The browse button loads every Plan from the session in
 * batches and fills a name/id/owner table. Selecting a row writes the chosen id into a read-only
 * field. _plans holds the loaded plans in table-row order, so getSelectedPlanId maps the selected
 * row straight to a plan, while data holds the row values that selectionChanged reads.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.Table;
import com.belnonex.iflow.gui.util.TableSelectionEvent;
import com.belnonex.iflow.gui.util.TableSelectionListener;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class TemplatePanel extends PanelEx implements ActionListener, TableSelectionListener
{

	// constants
	private static final int W0 = 10;
	private static final int W1 = 420;
	private static final int W2 = 120;

	private static final int H0 = 10;
	private static final int H1 = 24;
	private static final int H2 = 28;
	private static final int H3 = 28;

	private static final int X1 = W0;
	private static final int X2 = W1+2*W0;

	private static final int Y1 = H0;
	private static final int Y2 = H0+H1;
	private static final int Y3 = H0+H1;

	//
	// member definitions
	//

	// UI elements
	private JLabel
	_lblTemplate;

	private JTextField
	_txtTemplate;
	
	private JLabel _lblTemplateList;

	private JList _templateList;

	private JButton
	_btnBrowse;

	private Plan[] _plans;

	private WFApp
	_wfapp; // bound at construction

	private boolean
	_editMode; // bound at construction


	// message catalog
	private static final MessageCatalog msgCat = new MessageCatalog ( "com.belnonex.iflow.common.locale.DevMgrStrings");

	// Plan table
	private static final String PLAN_NAME = msgCat.getMsg ("TEMPLATE_NAME_KEY");
	private static final String PLAN_ID = msgCat.getMsg ("TEMPLATE_ID_KEY");
	private static final String PLAN_OWNER = msgCat.getMsg ("TEMPLATE_OWNER_KEY");
	/**
	 * The column headers are looked up once, when the class loads. data starts empty, so the table
	 * has no rows until the first successful browse.
	 */
	String[] names = {PLAN_NAME, PLAN_ID, PLAN_OWNER};

	Object [][] data = new Object[0][0];
	private DefaultTableModel dataModel = new DefaultTableModel (data, names);
	private Table planTable = new Table (dataModel);

	private JScrollPane tableScrollPane = new JScrollPane (planTable);

	/**
	 * The constructor installs this as the table's selection model, so setSelectedPlanId can clear
	 * the table selection through it.
	 */
	private DefaultListSelectionModel _listSelectionModel = new DefaultListSelectionModel();
	//*************************************************
	// public methods
	//*************************************************

	//
	// method definitions
	//

	public TemplatePanel (WFApp wfapp, boolean editMode)
	{
		//bind external parameters to members
		_wfapp = wfapp;
		_editMode = editMode;

		// initialize panel
		setLayout ( null);
		// 90 + 254 + 10 = 354 leaves a 10-pixel margin under the table, which starts at y 90 and
		// is 254 high. The width is 10+420+10+120+10 = 570.
		int totalHeight = 90 + 254 + H0;
		setSize ( W0 + W1 + W0 + W2 + W0, totalHeight);

		// template text field
		_lblTemplate = new JLabel ( msgCat.getMsg("TEMPLATE_KEY"));
		_lblTemplate.setBounds ( X1, Y1, W1, H1);
		add ( _lblTemplate);

		_txtTemplate = new JTextField ();
		_txtTemplate.setBounds ( X1, Y2, W1, H2);
		_txtTemplate.setEditable ( false);
		add ( _txtTemplate);

		// browse button
		_btnBrowse = new JButton ( msgCat.getMsg ("GET_TEMPLATE_KEY"));
		_btnBrowse.addActionListener ( this);
		_btnBrowse.setBounds ( X2, Y2, W2, H3);
		add ( _btnBrowse);

		// Without a session there is nothing to load, so browsing is disabled. A false editMode
		// also disables it below, whatever the session.
		if ( wfapp.getWFSession () == null)
		{
			_btnBrowse.setEnabled ( false);
		}
		
		tableScrollPane.setBounds (10, 90, 420, 254);
		add (tableScrollPane);
		planTable.addSelectionListener (this);
        planTable.setSelectionModel (_listSelectionModel);
		if ( editMode == false )
		{
			_txtTemplate.setEnabled ( false);
			_btnBrowse.setEnabled (false);
		}
	}

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed (ActionEvent e) {

		if (e.getSource () == _btnBrowse) {
			// _plans is kept when the load fails, so it still matches the rows the table shows.
			Plan[] plans = retrievePlans ();
			// retrievePlans has already reported the error
			if (plans != null) {
				_plans = plans;
				populatePlanTable(_plans);
			}
		}
	}

	private Plan[] retrievePlans ()
	{
		// Batches of 100 are read until getNextBatch returns null, and only entries that are Plan
		// instances are kept.
		WFObjectList _wfObjectList = WFObjectFactory.getWFObjectList ( _wfapp.getWFSession ());
		List objects = new ArrayList ();

		try {
			// get all plans
			_wfObjectList.openBatchedList ( 8);
			Object plans[] = null;

			final int num = 100;
			while ((plans = _wfObjectList.getNextBatch (num)) != null) {
				for (int i = 0, len = plans.length; i < len; i++) {
					if (plans[i] instanceof Plan)
						objects.add (plans[i]);
				}
			}
			_wfObjectList.closeList ();
		} catch (ModelException e) {
			// On failure the list is still closed, with any close error ignored, and the error is
			// shown. Returning null tells actionPerformed to leave the table unchanged.
			Log.println (0, "TemplatePanel.retrievePlans: " + e);
			try {
				_wfObjectList.closeList ();
			} catch (ModelException ignored) {
			}
			WindowUtil.errDlg ( 10428, e);
			return null;
		}

		Plan[] retPlans = new Plan[objects.size ()];
		Iterator modIt = objects.iterator ();
		int planCount = 0;
		while (modIt.hasNext ()) {
			Plan wfobj = (Plan) modIt.next ();
			//fill the return array
			retPlans[planCount] = wfobj;
			planCount++;
		}
		return retPlans;
	}

	private void populatePlanTable (Plan[] plans)
	{
		int rowCount = planTable.getRowCount ();
		// Old rows are removed first; data is then rebuilt with one three-column row per plan, in
		// _plans order.
		while (dataModel.getRowCount () > 0) {
			dataModel.removeRow (0);
		}
		data = new Object[plans.length][names.length];

		for (int i = 0; i < plans.length; i++) {
			data[i][0] = plans[i].getName ();
			data[i][1] = String.valueOf (plans[i].getId ());
			// If an owner lookup fails, the error is shown and filling stops, so the table keeps
			// only the rows added before that plan.
			try {
				data[i][2] = plans[i].getOwner ();
			} catch (ModelException e) {
				Log.println (0, "TemplatePanel.populatePlanTable: " + e);
				WindowUtil.errDlg ( 10521, e);
				return;
			}
			dataModel.addRow (data[i]);
		}
	}

	public void selectionChanged (TableSelectionEvent event)
	{
		int index = event.getIndex ();
		// The event index is used as a row index into data.
		String name = (String) data[index][0];
		String id = (String) data[index][1];
		String owner = (String) data[index][2];

		_txtTemplate.setText (msgCat.getMsg("PLAN_ID_KEY") + id);

	}

	public long getSelectedPlanId ()
	{
		// Returns -1 when no row is selected or nothing has been loaded; otherwise the row index
		// picks the plan from _plans.
		int selectedRow = planTable.getSelectedRow ();
		if ( selectedRow < 0 )
			return -1;
		if ( _plans == null )
			return -1;
		return _plans[selectedRow].getId ();
	}
	
	public void setSelectedPlanId (long planId)
	{
		_listSelectionModel.clearSelection ();
		
		// -1 stands for no plan and empties the field. Any other id is only displayed, and no
		// table row gets selected for it.
		if ( planId == -1 )
		{
			_txtTemplate.setText ( "" );
			return;
		}
		_txtTemplate.setText (msgCat.getMsg ("PLAN_ID_KEY") + planId);
	}
}
