package com.belnonex.iflow.gui.xmluda;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.UDAUtil;
import com.belnonex.iflow.gui.util.XPathBuilder;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Produces cell editor component for UDA's xpath column.
 *
 * If
 * <code>udaColumnName</code> is not null, populate the combo box component on a table
 * with a list of xpath candidates of the given UDA.
 *
 * If <code>udaColumnName</code> is null, but <code>sourceUDAName</code>
 * is not null, populate the combo box component on a table with a list of
 * xpath candidates of the given UDA.
 *
 * If <code>udaColumnName</code> and <code>sourceUDAName</code> are null,
 * return a non-editing text field cell.
 *
 * If the UDA type is STRING and <code>sourceUDAName</code> is not null,
 * return a text field editor with a value set.
 */
public class UDAXPathCellEditor extends XPathCellEditor implements TableCellEditor {
    private static final long serialVersionUID = 1L;
    private String udaColumnName;
    private String sourceUDAName;
    private Plan plan;
    private boolean isSuppressNamespace = false;
    
    private JTextField textField = null;
    private JPanel panelForStringType = null;
	
    private boolean isOnlyLeaf = false;
    private boolean isXPathCreationSuccess = true;

	public UDAXPathCellEditor(Frame frame, String udaColumnName, Plan plan, String sourceUDAName, boolean isSuppressNamespace) {
		this(frame, udaColumnName, plan, sourceUDAName);
		this.isSuppressNamespace = isSuppressNamespace;
	}
	
	public UDAXPathCellEditor(Frame frame, String udaColumnName, Plan plan, String sourceUDAName) {
		super(frame);		
		this.udaColumnName = udaColumnName;
		this.plan = plan;
		this.sourceUDAName = sourceUDAName;
		
		// The text-field panel exists only for a STRING-type source UDA. Otherwise textField stays
		// null, and getCellEditorValue reads it only under the same check.
		if (isSourceUDAStringType(sourceUDAName, plan))
		   createPanelForStringType(plan, sourceUDAName);
	}

	/**
	 * isOnlyLeaf is set after chaining, so the value passed in decides which XPaths are offered.
	 */
	public UDAXPathCellEditor(Frame frame, String udaColumnName, Plan newPlan, String droppedUDA, boolean isSuppressNamespace, boolean isOnlyLeaf) {
		this(frame, udaColumnName, newPlan, droppedUDA, isSuppressNamespace);
		this.isOnlyLeaf = isOnlyLeaf;
    }

    // Create a textfield for source UDA whose type is string.
    private void createPanelForStringType(Plan plan, String sUdaName) {
    	panelForStringType = new JPanel();
    	
		GridBagLayout gridbag = new GridBagLayout();
		panelForStringType.setLayout(gridbag);	
		
		textField = new JTextField();

		GridBagConstraints c = new GridBagConstraints();
		// The weight and horizontal fill let the text field stretch across the cell width.
		c.weightx = 1.0;
		c.gridx = 13;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		textField = new JTextField();
		panelForStringType.add(textField, c);						
    }

    // Return true if the source UDA type is STRING
    private boolean isSourceUDAStringType(String sUdaName, Plan plan) { 
        
        return sUdaName != null ? XPathTableUtil.isNameStringUDA(sUdaName, plan) : false;
    }

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.gui.xmluda.XPathCellEditor#getAlternateComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	Component getAlternateComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // When an XPath lookup applies, the combo candidates are refilled and null is returned.
        // Otherwise the string-type component is returned.
        if (isToFindPath(table, row)) {
        	populateXPaths(getUDANameByTable(table, row, column));        	
        } else {
        	return getStringTypeComponent(table, value, isSelected);
        }        
        
        return null;
	}
	
	/* (non-Javadoc)
	 * @see com.belnonex.iflow.gui.xmluda.XPathCellEditor#getCellEditorValue()
	 */
	public Object getCellEditorValue() {
		// STRING-type sources yield the typed text; all others yield the base editor's value.
		return isSourceUDAStringType(sourceUDAName, plan) ? (Object)(textField.getText()) : super.getCellEditorValue();		
	}

    // If udaColumnName is null and the type of the source UDA is STRING,
    // display a cell editor containing text field.
	private Component getStringTypeComponent(JTable table, Object value, boolean isSelected) {
		// If a UDA column is given, or there is no source UDA, the cell cannot be edited.
		if (udaColumnName != null || sourceUDAName == null) {
			return XPathTableUtil.createNonEditableCell(table, isSelected); // Create a non-editing cell
		} else {
			String sSourceUDAType = UDAUtil.getUDAType(sourceUDAName, plan);		

			if (!sSourceUDAType.equals("STRING")) {	
				return XPathTableUtil.createNonEditableCell(table, isSelected); // Create a non-editing cell
			} else {	
				// The panel and field are shared by all rows, so a null value leaves the previous
				// row's text in place.
				if (value != null)
					textField.setText((String)value);
					
				return panelForStringType;
			}				
		}		
	}

 	// Return true if the UDA corresponding to drop is a complex data type or xml
	private boolean isToFindPath(JTable table, int row) {
		String sUDAType = null;

        // The UDA named in the row is checked first; the source UDA's type is the fallback.
        if (udaColumnName != null && XPathTableUtil.isNameXMLOrComplexDataTypeUDA(table, udaColumnName, row, plan)) {
            return true;
        } else if (sourceUDAName == null) {
            return false;
        } else {
            sUDAType = UDAUtil.getUDAType(sourceUDAName, plan);
            return UDAUtil.isXMLTypeOrComplexDataType(sUDAType);
        }                        			
	}
	
	// Populate candidate XPaths based on the udaName
    private void populateXPaths(String udaName) {
		// A null or empty name leaves the old candidates and the success flag unchanged.
		if (udaName == null || udaName.length() == 0) {
			return;
		}
				
        // The flag is reset on every attempt. On failure the candidates are cleared, the error is
        // logged and the flag reads false.
        isXPathCreationSuccess = true;
        try {
            setComboCandidates(Arrays.asList(getXpathsFor(udaName)));
        } catch (Exception e) {
        	MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
        	Log.println(0, msgCat.getMsg("xpathcandidate.dont.create") + e);
            setComboCandidates(null);
            isXPathCreationSuccess = false;
		}		
				
	}
	
	private String[] getXpathsFor(String udaName) throws Exception {
        if (isOnlyLeaf) {
            return XPathBuilder.getLeafXPaths(udaName, plan, this.isSuppressNamespace);
        } else {
            return XPathBuilder.getXPaths(udaName, plan, this.isSuppressNamespace);
        }
	}

	/**
	 * Without a source UDA, the name is read from the column just left of this one, so the column
	 * order matters.
	 */
	private String getUDANameByTable(JTable table, int row, int column) {
		if (sourceUDAName == null) {
            return (String) table.getValueAt(row, column-1);
        } else {
            return sourceUDAName;
		}
	}

    public boolean isXPathCreationSuccess() {
        return isXPathCreationSuccess;
    }
}
