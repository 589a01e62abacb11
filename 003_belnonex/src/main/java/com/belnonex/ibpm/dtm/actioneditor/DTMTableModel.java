/*
 * Decides which cells of the table can be edited, using a project flag and the data items of a
 * plan. Column 2 is editable only in app projects. Column 3 is editable only in app projects and
 * only when the name in column 2 matches a plan data item of XML or complex type.
 */
package com.belnonex.ibpm.dtm.actioneditor;

import com.belnonex.iflow.gui.util.UDAUtil;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import javax.swing.table.DefaultTableModel;

public class DTMTableModel extends DefaultTableModel {

	Object[][] data;

	private Plan plan;

	private static final long serialVersionUID = 1L;
	
	private boolean isAppProj;

	public DTMTableModel(Object[][] data, String[] headers, Plan plan, boolean isAppProj){
		super(data, headers);
		this.plan = plan;
		this.isAppProj = isAppProj;
	}

	public boolean isCellEditable(int row, int column) {

		if(column == 2 && isAppProj){
			return true;
		}

		// column 3 is editable only when the data item named in column 2 is of XML or complex type
		if(column == 3){

			// The plan lookup runs even when isAppProj is false, and its result is then ignored.
			boolean isSameTypeXOR = checkIfXMLOrComplexTypeUDA((String) getValueAt(row, 2)); 

			if(isSameTypeXOR && isAppProj){
				return true;
			}
			else{
				return false;
			}
		}
		return false;
	}

	/**
	 * Scans the plan's data items in order and returns true at the first one whose name matches
	 * and whose type qualifies. A null name never matches, so it yields false.
	 */
	private boolean checkIfXMLOrComplexTypeUDA(String udaName) {
		DataItemRef[] dataItemRefArray = plan.getDataItemRefs();
		for (int i = 0; i < dataItemRefArray.length; i++) {
			if (dataItemRefArray[i].getName().equals(udaName)) {
				if (UDAUtil.isXMLTypeOrComplexDataType(dataItemRefArray[i].getType())) {
					return true;
				}
			}
		}
		return false;		
	}
}
