/*
 * Shows a panel that lists workflow plans from the app's session and lets the user pick one as a
 * template. Pressing the browse button reads every plan in batches, sorts them by id, stores them
 * in _plans and refills a read-only, single-selection table. Selecting a row copies its plan name
 * into a non-editable text field. getSelectedPlan and getSelectedPlanId map the table's selected
 * row straight onto _plans, so the table rows and the array must stay in the same order. The
 * layout is absolute when the OS name starts with "W" and a GridBagLayout otherwise.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class TemplatePanel extends PanelEx implements ActionListener, ListSelectionListener {
    
    /** Pixel size information */
    private static final int W0 = 10;
    private static final int W1 = 420;
    private static final int W2 = 120;
    
    private static final int H0 = 10;
    private static final int H1 = 24;
    private static final int H2 = 28;
    private static final int H3 = 28;
    
    private static final int X1 = W0;
    /**
     * X2 leaves a 10-pixel gap after the text field: X1 10 plus W1 420 ends at 430, so the button
     * spans 440 to 560 inside the 570-pixel-wide panel.
     */
    private static final int X2 = 440;
    
    private static final int Y1 = H0;
    /**
     * The field and button sit directly under the label, at 10 + 24 = 34.
     */
    private static final int Y2 = Y1 + H1;
    private static final int Y3 = 34;
    
    private JLabel _lblTemplate;
    private JTextField _txtTemplate;
    private JLabel _lblTemplateList;
    private JButton _btnBrowse;
    
    private Plan[] _plans;
    private WFApp _wfapp;
    private boolean _editMode;
    
    /** Message catalogue */
    private static final MessageCatalog msgCat =
        new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
  
    /**
     * These are column positions within each row and must match the order of the names array.
     */
    private static final int PLAN_NAME_INDEX = 0;
    private static final int PLAN_OWNER_INDEX = 1;

    private static final String PLAN_NAME = msgCat.getMsg("TEMPLATE_NAME_KEY");
    private static final String PLAN_OWNER = msgCat.getMsg("TEMPLATE_OWNER_KEY");
    
    // Table specific stuff
    String[] names = { PLAN_NAME, PLAN_OWNER };
    /**
     * Starts empty; populatePlanTable replaces it with one row per plan, and valueChanged reads
     * plan names from it by row index.
     */
    Object data[][] = new Object[0][0];
    private DefaultTableModel dataModel =
        new TemplatePanel.SubprocessDefaultTableModel(data, names);
    private JTable planTable = new JTable(dataModel);
    private javax.swing.JScrollPane tableScrollPane = new javax.swing.JScrollPane(planTable);
    private DefaultListSelectionModel _listSelectionModel = new DefaultListSelectionModel();
    private TableModelListener _tableModelListener;
  
    public TemplatePanel(WFApp wfapp, boolean editMode) {
    	_wfapp = wfapp;
    	_editMode = editMode;
        // Both branches attach the same selection model and listener; only the layout differs.
        if (System.getProperty("os.name").startsWith("W")) {
            setLayout(null);
            setSize(570, 354);

            _lblTemplate = new JLabel(msgCat.getMsg("TEMPLATE_KEY"));
            _lblTemplate.setBounds(X1, Y1, W1, H1);
            add(_lblTemplate);

            _txtTemplate = new JTextField();
            _txtTemplate.setBounds(X1, Y2, W1, H2);
            _txtTemplate.setEditable(false);  // cannot edit in the field - must use browse property
            add(_txtTemplate);

            _btnBrowse = new JButton(msgCat.getMsg("GET_TEMPLATE_KEY"));
            _btnBrowse.addActionListener(this);
            _btnBrowse.setBounds(X2, Y2, W2, H2);
            add(_btnBrowse);
            
            // grey out the "Browse" button for the moment - only enable it when we have a WFSession
            if (wfapp.getWFSession() == null) {
            	_btnBrowse.setEnabled(false);
            }
            
            // lay out the Table: 
            tableScrollPane.setBounds(X1, 90, W1, 254);
            add(tableScrollPane);
            dataModel.addTableModelListener(_tableModelListener);
            // The panel's own selection model is installed so that setSelectedPlanId can clear the
            // table's selection through it.
            planTable.setSelectionModel(_listSelectionModel);
            planTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _listSelectionModel.addListSelectionListener(this);
            
            // Without edit mode both controls stay disabled even when a session exists, so the
            // plan list can never be loaded.
            if (!editMode) {
            	_txtTemplate.setEnabled(false);
            	_btnBrowse.setEnabled(false);
            }
        } else {
        	buildUI();
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _btnBrowse){
            Plan[] plans = retrievePlans();
            // retrievePlans returns null after reporting an error; _plans then still matches the rows
            if (plans != null) {
                _plans = plans;
                populatePlanTable(_plans);
            }
        }
    }

    private Plan[] retrievePlans() {
        // Collects all plans visible to the current session, or returns null after logging and
        // showing an error dialog.
        WFObjectList planList = WFObjectFactory.getWFObjectList(_wfapp.getWFSession());
        Hashtable plans = new Hashtable();
        try {
            planList.openBatchedList(8);
            Object[] objs = null;
            int batchSize = 100;
            // Batches of up to 100 are read until getNextBatch returns null. Plans are keyed by
            // name, so a later plan with the same name replaces an earlier one.
            while ((objs = planList.getNextBatch(batchSize)) != null) {
                for (int i = 0; i < objs.length; i++) {
                    plans.put(((Plan)objs[i]).getName(), (Plan)objs[i]);
                }
            }
            planList.closeList();
        } catch (ModelException me) {
            Log.println(0, "TemplatePanel.retrievePlans: " + me);
            // A second close is attempted so the list is released; any failure there is dropped so
            // that the first error is the one reported.
            try {
                planList.closeList();
            } catch (ModelException ignored) {
            }
            WindowUtil.errDlg(10428, me);
            return null;
        }

        // A Hashtable yields its values in no set order; populatePlanTable sorts them afterwards.
        Enumeration names = plans.elements();
        int nt = plans.size();
        Plan[] ls = new Plan[nt];
        for (int t = 0; t < nt; ++t) {
        	ls[t] = (Plan) names.nextElement();
        }
        // return the Plans:
        return ls;
    }
    
    private void populatePlanTable(Plan[] plans) {
        int rDel = planTable.getRowCount(); // num rows of table
        // The sort reorders the caller's array in place, which in actionPerformed is _plans, so
        // table row i and _plans[i] end up holding the same plan.
        sortById(plans);
        // clear the Table:
        while (dataModel.getRowCount() > 0) {
            dataModel.removeRow(0);
        }
        // re-populate the table:
        data = new Object[plans.length][names.length];
        for (int i = 0; i < plans.length; i++) {
            data[i][PLAN_NAME_INDEX] = plans[i].getName();
            try {
                data[i][PLAN_OWNER_INDEX] = plans[i].getOwner();
            } catch (ModelException me) {
                Log.println(0, "TemplatePanel.populatePlanTable: " + me);
                WindowUtil.errDlg(10521, me);
				return;
            }
            dataModel.addRow(data[i]);
        }
    }

    /**
     * Sorts ascending by id, repeating passes until one makes no swap. For example, ids [3,1,2]
     * become [1,3,2] and then [1,2,3] in the first pass, and a second pass with no swaps ends the
     * loop. Equal ids are never swapped.
     */
    private void sortById(Plan plans[]) {
        // implements Bubble Sort
        boolean finished = false;
        while (!finished) {
            finished = true;
            for (int i = 0; i < plans.length; i++) {
                if (i+1 < plans.length) {
                    if (plans[i].getId() > plans[i+1].getId()) {
                        Plan tempPlan = plans[i];
                        plans[i] = plans[i+1];
                        plans[i+1] = tempPlan;
                        finished = false;
                    }
                }
            }
        }
    }

    public void valueChanged(ListSelectionEvent e) {
    	// Ignore extra messages.
    	if (e.getValueIsAdjusting())
    	    return;

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if (!lsm.isSelectionEmpty()) {
            // This finds rows in the visible Table, which must be reconciled with 'plans'
            int selectedRow = lsm.getMinSelectionIndex();
            String selectedPlanName =  (String)data[selectedRow][PLAN_NAME_INDEX];
            _txtTemplate.setText(selectedPlanName);
        }
    }

    public Plan getSelectedPlan() {
    	// return the selected Plan object from the 'plans' list
    	int row = planTable.getSelectedRow();
    	// Returns null when no row is selected or nothing has been loaded yet.
    	if (row < 0)
    	    return null;
    	if (_plans == null)
    	    return null;
        
        // Valid only because populatePlanTable sorted _plans into table row order.
        return _plans[row];
    }

    public long getSelectedPlanId() {
    	// return -1 if none
        int row = planTable.getSelectedRow();
        if (row < 0)
            return -1;
        if (_plans == null)
            return -1;
        return _plans[row].getId();
    }

    public void setSelectedPlanId(long planId) {
    	// set the field to the requested Id, or blank if -1
        _listSelectionModel.clearSelection();
        if (planId == -1) {
        	_txtTemplate.setText("");
        } else {
        	_txtTemplate.setText(msgCat.getMsg("PLAN_ID_KEY")+ planId);
        } 
    }
    
    /**
     * Builds the same controls and listeners as the absolute layout, but positions them with
     * GridBagLayout so they resize with the panel.
     */
    private void buildUI(){
  	  setLayout(new GridBagLayout());
  	  setSize(570,72);
  	  
  	  _lblTemplate = new JLabel(msgCat.getMsg("TEMPLATE_KEY"));
  	  _txtTemplate = new JTextField();
  	  _txtTemplate.setEditable(false);  // cannot edit in the field - must use browse property
      _btnBrowse = new JButton(msgCat.getMsg("GET_TEMPLATE_KEY"));
      _btnBrowse.addActionListener(this);

      // grey out the "Browse" button for the moment - only enable it when we have a WFSession
      if (_wfapp.getWFSession() == null) {
      	_btnBrowse.setEnabled(false);
      }

      // set up the Table: 
      dataModel.addTableModelListener(_tableModelListener);
      planTable.setSelectionModel(_listSelectionModel);
      planTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      _listSelectionModel.addListSelectionListener(this);

      if (!_editMode) {
	  	_txtTemplate.setEnabled(false);
	  	_btnBrowse.setEnabled(false);
      }
  	  
//	  Layout   
      this.add(_lblTemplate, new GridBagConstraints(0,0,1,1,0,0,
												  GridBagConstraints.WEST,
												  GridBagConstraints.NONE,
												  new Insets(3,5,0,3),
												  0,0));

      // The field spans two columns and takes all spare width, so the browse button in column 2
      // stays at its preferred size.
      this.add(_txtTemplate, new GridBagConstraints(0,1,2,1,1,0,
        									  	     GridBagConstraints.WEST,
        									  	     GridBagConstraints.HORIZONTAL,
        									  	     new Insets(0,5,3,3),
								            	  	 20,0));
      this.add(_btnBrowse, new GridBagConstraints(2,1,1,1,0,0,
        									  	     GridBagConstraints.WEST,
        									  	     GridBagConstraints.NONE,
        									  	     new Insets(0,3,3,3),
								            	  	 0,0));
      // The table shares the field's two columns and takes all spare width and height below the
      // field, padded by 20 by 15 pixels.
      this.add(tableScrollPane, new GridBagConstraints(0, 2, 2, 1, 1, 1,
												GridBagConstraints.WEST,
												GridBagConstraints.BOTH,
												new Insets(3, 5, 3, 3),
												20, 15));
    }
    
    // Must use this private class, so that the table is NOT editable
    private class SubprocessDefaultTableModel extends DefaultTableModel {
        public SubprocessDefaultTableModel(Object data[][], Object names[]) {
            super(data, names);
        }
        
        /**
         * Every cell reports itself as not editable, so the user can only select rows.
         */
        public boolean isCellEditable(int row, int cols) {
          return false;
        }
    }
}
