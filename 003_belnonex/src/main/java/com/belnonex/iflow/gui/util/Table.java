package com.belnonex.iflow.gui.util;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

/**
 * A table that tells TableSelectionListeners which row has been selected, whatever selection
 * model it is given.
 */
public class Table extends JTable {

	private Vector listeners = new Vector();

	public Table(TableModel model) {
		super(model);
	}

	public void addSelectionListener(TableSelectionListener l) {
		listeners.addElement(l);
	}

	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		// listeners is null while JTable's constructor installs the selection model
		int row = getSelectedRow();
		if (listeners == null || e.getValueIsAdjusting() || row < 0) {
			return;
		}
		TableSelectionEvent ev = new TableSelectionEvent(this, row);
		for (int i = 0; i < listeners.size(); i++) {
			((TableSelectionListener) listeners.elementAt(i)).selectionChanged(ev);
		}
	}
}
