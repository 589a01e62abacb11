package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.workflow.DataItemRef;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo model over UDA names. The selection is kept apart from the list, so it survives filtering
 * and need not be in it. Setting it fires no change event.
 */
public class UdaComboBoxModel extends DefaultComboBoxModel {

	private ArrayList displayList;
	private DataItemRef[] myUdas;
	private String selectedUda = null;
	
	public UdaComboBoxModel(DataItemRef[] udas) {
		myUdas = udas;
		// udas must not be null. The initial list keeps array order; only filterByDataTypes and
		// displayAll sort it.
		this.displayList = new ArrayList(this.myUdas.length);
		this.setDisplayAll();
	}
	
	public int getSize() {
		return displayList.size();
	}

	public Object getElementAt(int index) {
		return displayList.get(index);
	}
	
	public void setSelectedItem(Object anItem) {
		// Items that are not Strings throw ClassCastException.
		selectedUda = (String) anItem;
	}
	
	public Object getSelectedItem() {
		return selectedUda;
	}

	public void filterByDataTypes(String[] dataTypes) {
		displayList.clear();
		// loop through items
		for (int i = 0; i < myUdas.length; i++) {
			// test against each data type
			for (int t = 0; t < dataTypes.length; t++) {
				// if match found, break and add to display list
				if (myUdas[i].getType().equals(dataTypes[t])) {
					// The break adds each UDA once, even if several types match.
					displayList.add(myUdas[i].getName());
					break;
				}
			}
		}
		// sort list
		Collections.sort(displayList, String.CASE_INSENSITIVE_ORDER);
		// notify contents changed
		this.fireContentsChanged(this, 0, displayList.size() - 1);
	}
	
	// display contents of all UDAs
	private void setDisplayAll() {
		displayList.clear();
		for (int i = 0; i < myUdas.length; i++) {
			displayList.add(myUdas[i].getName());
		}
	}
	
	// rebuilds and sorts the displayList.  Use after adding/removing UDAs from the array.
	public void displayAll() {
		this.setDisplayAll();
		Collections.sort(this.displayList, String.CASE_INSENSITIVE_ORDER);
		this.fireContentsChanged(this, 0, this.displayList.size() - 1);		
	}

}
