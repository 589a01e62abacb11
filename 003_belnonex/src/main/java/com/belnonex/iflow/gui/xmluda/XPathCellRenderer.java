/*
 * Renders a cell normally only when the UDA named in the same row, under the column udaColumnName,
 * has a suitable type in the plan. Any other row gets a darkened blank panel from XPathTableUtil.
 * With the flag set, only types accepted by UDAUtil.isCustomUDAType qualify; without it, those
 * accepted by isXMLTypeOrComplexDataType do.
 */
package com.belnonex.iflow.gui.xmluda;

import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class XPathCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private String udaColumnName;
	private Plan plan;

	/**
	 * Defaults to false, so the two-argument constructor uses the wider XML-or-complex check.
	 */
	private boolean isSelectableOnlyComplexUDA = false;

	public XPathCellRenderer(String udaColumnName, Plan plan){
		this.udaColumnName = udaColumnName;
		this.plan = plan;
	}

	public XPathCellRenderer(String udaColumnName, Plan plan, boolean isSelectableOnlyComplexUDA){
		this(udaColumnName, plan);
		this.isSelectableOnlyComplexUDA = isSelectableOnlyComplexUDA;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,  
			boolean isSelected, boolean hasFocus, int row, int col) {  

		//a. If the cell is valid, it is rendered as by DefaultTableCellRenderer.
		//b. If it is invalid, a darkened non-editable cell is returned.
		if(isSelectableOnlyComplexUDA){
			// The UDA name is read from the row by column identifier, so the result can differ
			// from row to row even though col is not used.
			if(XPathTableUtil.isNameComplexDataTypeUDA(table, udaColumnName, row, plan))
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		}else{
			if(XPathTableUtil.isNameXMLOrComplexDataTypeUDA(table, udaColumnName, row, plan))
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		}

		return XPathTableUtil.createNonEditableCell(table, isSelected);
	}  

}
