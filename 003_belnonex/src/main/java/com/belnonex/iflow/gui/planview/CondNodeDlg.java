/*
 * Properties dialog of a condition node. On a plan node it uses a CondNodeModel and adds a
 * Condition tab; on a node instance it uses a plain NodeModel and has no Condition tab. The tab
 * copies the model's branches into a table, one row per branch in list order. On apply it writes
 * the edited cells back into those same BranchInfo objects, then sets the attribute and prologue
 * and saves the model.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Properties dialog of a condition node: besides the tabs of every node, the Condition tab
 * chooses the UDA tested and, for each outgoing arrow, the value that selects it and whether it
 * is the default branch.
 */
public class CondNodeDlg extends NodesDlg {

	public CondNodeDlg(Frame f, Node n, int startTab, WFApp app) {
		super(f, n, startTab, app);
		CondNodeModel m = new CondNodeModel(n, app);
		setModel(m);
		// The Condition tab is editable only while the plan is in edit mode.
		addTab(new ConditionTab(m, n.getPlan().isInEditMode()));
		setTitle(msgCat.getMsg("Condition Node Properties"));
	}

	public CondNodeDlg(Frame f, NodeInstance ni, int startTab, WFApp app) {
		super(f, ni, startTab, app);
		setModel(new NodeModel(NodeModel.CONDITION_NODE, ni));
		setTitle(msgCat.getMsg("Condition Node Properties"));
	}

	public CondNodeDlg(Frame f, Node n, WFApp app) {
		this(f, n, 0, app);
	}

	/** The Condition tab. Rows are {arrow label, value, default}. */
	private class ConditionTab extends BasePropertyTabPane {
		private CondNodeModel m;
		private JComboBox udaCombo = new JComboBox();
		/**
		 * Column 2 reports Boolean so JTable draws check boxes. The arrow label column is never
		 * editable, and no cell is editable when the tab is read-only.
		 */
		private DefaultTableModel rows = new DefaultTableModel(new Object[] {
			msgCat.getMsg("Arrow"), msgCat.getMsg("Value"), msgCat.getMsg("Default") }, 0) {
			public Class getColumnClass(int c) {
				return c == 2 ? Boolean.class : String.class;
			}

			public boolean isCellEditable(int r, int c) {
				return editable && c > 0;
			}
		};
		private boolean editable;

		ConditionTab(CondNodeModel m, boolean editable) {
			this.m = m;
			this.editable = editable;
			setLayout(new BorderLayout());
			try {
				DataItemRef[] udas = m.getPlan().getDataItemRefs();
				for (int i = 0; i < udas.length; i++) {
					udaCombo.addItem(udas[i].getName());
				}
			} catch (Exception e) {
				// A failure reading the UDAs leaves the combo empty; the stored attribute is still
				// tried as the selection below.
				Log.println(0, "CondNodeDlg: " + e);
			}
			udaCombo.setSelectedItem(m.getAttribute());
			udaCombo.setEnabled(editable);
			Vector branches = m.getBranchInfo();
			for (int i = 0; i < branches.size(); i++) {
				BranchInfo bi = (BranchInfo) branches.elementAt(i);
				// Row i stands for branch i of the model's list, which applyChanges relies on.
				rows.addRow(new Object[] { bi.getArrowLabel(), bi.getValue(), Boolean.valueOf(bi.isDefault()) });
			}
			JPanel top = new JPanel();
			top.add(new JLabel(msgCat.getMsg("Condition UDA")));
			top.add(udaCombo);
			add(top, BorderLayout.NORTH);
			add(new JScrollPane(new JTable(rows)), BorderLayout.CENTER);
		}

		public String getTabTitle() {
			return msgCat.getMsg("Condition");
		}

		public void applyChanges() {
			Vector branches = new Vector();
			for (int i = 0; i < rows.getRowCount(); i++) {
				// Rows were built from this list in order, so row i updates branch i in place
				// rather than creating a new BranchInfo.
				BranchInfo bi = (BranchInfo) m.getBranchInfo().elementAt(i);
				bi.setArrowLabel((String) rows.getValueAt(i, 0));
				bi.setValue((String) rows.getValueAt(i, 1));
				// Boolean.TRUE.equals treats a null cell as not default.
				bi.setDefault(Boolean.TRUE.equals(rows.getValueAt(i, 2)));
				branches.addElement(bi);
			}
			m.setBranchInfo(branches);
			m.setAttribute((String) udaCombo.getSelectedItem());
			try {
				// the Script tab, applied before, may have changed the prologue
				m.setProlog(m.getNode().getPrologueScript());
			} catch (Exception e) {
				Log.println(0, "CondNodeDlg: " + e);
			}
			// Runs last, so the branches, attribute and prologue set above are all saved together.
			m.saveModelData();
		}
	}
}
