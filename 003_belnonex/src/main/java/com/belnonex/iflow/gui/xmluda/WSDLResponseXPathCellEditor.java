package com.belnonex.iflow.gui.xmluda;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JTable;

/**
 * XPath cell editor for WSDL responses; it provides no alternate component.
 */
public class WSDLResponseXPathCellEditor extends XPathCellEditor {   

    private static final long serialVersionUID = 1L;

    public WSDLResponseXPathCellEditor(Frame frame) {
		super(frame);
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.gui.xmluda.XPathCellEditor#getAlternateComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	Component getAlternateComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// No alternate component is offered for any cell.
		return null;
	}

}
