/*
 * Renders cells normally when the UDA named by udaColumnName is XML, complex or STRING typed in
 * the plan, and as a darkened blank panel otherwise. Unlike XPathCellRenderer, this class passes
 * the name to UDAUtil.getUDAType directly instead of reading it from the row, so every row of the
 * column is treated the same.
 */
package com.belnonex.iflow.gui.xmluda;

import com.belnonex.iflow.gui.util.UDAUtil;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class XPathSourceCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private final String udaColumnName;
	private final Plan plan;

	/**
	 * The columnId argument is stored and later used as the UDA name itself.
	 */
	public XPathSourceCellRenderer(String columnId, Plan plan){
		this.udaColumnName = columnId;
		this.plan = plan;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,  
			boolean isSelected, boolean hasFocus, int row, int column) {  

		//a. If the cell is valid, it is rendered as by DefaultTableCellRenderer.
		//b. If it is invalid, a darkened non-editable cell is returned.
		if(isNameXMLUDA(udaColumnName, plan))
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		else if(isNameStringUDA(udaColumnName, plan))
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		else 	
			return XPathTableUtil.createNonEditableCell(table, isSelected);
	}  

	private boolean isNameXMLUDA(String udaName, Plan plan){
		if(!UDAUtil.isXMLTypeOrComplexDataType(UDAUtil.getUDAType(udaName, plan))){
			return false;
		}
		return true;
	}
	
	private boolean isNameStringUDA(String udaName, Plan plan){
		// Only the exact type string "STRING" counts.
		if(!UDAUtil.getUDAType(udaName, plan).equals("STRING")){
			return false;
		}
		return true;
	}


}
