package com.belnonex.iflow.gui.xmluda;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.w3c.dom.Document;

/**
 * Creates the button panel and handles click events.  
 * This class also serves as the renderer.
 * It displays a panel with buttons for an XML type UDA, and a JLabel otherwise.
 * 
 * The panel consists of two buttons: one for XML and the other for Schema.
 * 
 * Obtains parameter value and calls methods in WindowUtil to display 
 * the XMLValueEditorDialog.
 */
public class UDAValueCellEditorRenderer extends DefaultCellEditor implements ActionListener, TableCellRenderer {
    private static final long serialVersionUID = 1L;
    private static final int GAP = 2;
    private static final double HEIGHT_RATIO = 0.7;
    private static final String SCHEMA_ACTION_COMMAND = "Schema";
    private static final String XML_ACTION_COMMAND = "XML";
    
    private static final int COL_IDX_VALUE = 3;
    
    private static final int XML_INDEX = 0;
    private static final int SCHEMA_INDEX = 1;
    
    private static final int MODE_XML = 0;
    private static final int MODE_SCHEMA = 1;
	    
    private final String typeColumnName;
	
    private final JTable table;
    private final MessageCatalog msgCat;
		
    /**
     * The column's minimum width and every row's height are sized from the button panel, so XML
     * rows fit it. Non-XML rows get the same height.
     */
    public UDAValueCellEditorRenderer(JTextField textField, String typeColumnName, TableColumn column, JTable table) {
        super(textField);
        this.typeColumnName = typeColumnName;
        this.table = table;
        
        this.msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
        
        JPanel buttonPanel = createButtonPanel();
        column.setMinWidth(buttonPanel.getPreferredSize().width);
        // Panel preferred height plus GAP above and below; for example, a 20-pixel panel gives
        // 24-pixel rows.
        final int rowHeight = buttonPanel.getPreferredSize().height + (2 * GAP);
        this.table.setRowHeight(rowHeight);
    }

    private JPanel createButtonPanel() {
        // The Insets override keeps a GAP-pixel margin on every side of the two buttons.
        JPanel buttonPanel = new JPanel() {
            private static final long serialVersionUID = 1L;
            
			public Insets getInsets() {
				return new Insets(GAP,GAP,GAP,GAP);
			}
        };

        JButton xmlButton = new JButton(msgCat.getMsg("XML"));
        xmlButton.setActionCommand(XML_ACTION_COMMAND);
        xmlButton.addActionListener(this);
        JButton schemaButton = new JButton(msgCat.getMsg("XML Schema"));
        schemaButton.setActionCommand(SCHEMA_ACTION_COMMAND); 
        schemaButton.addActionListener(this);

		Dimension buttonSize = xmlButton.getMinimumSize();
		// The buttons are cut to 70% of their minimum height, truncated by the cast (25 becomes
		// 17). Minimum, maximum and preferred are all set so that nothing stretches them back.
		buttonSize.height = (int) (buttonSize.height * HEIGHT_RATIO);
		xmlButton.setMinimumSize(buttonSize);
		xmlButton.setMaximumSize(buttonSize);
		xmlButton.setPreferredSize(buttonSize);
		
		buttonSize = schemaButton.getMinimumSize();
		buttonSize.height = (int) (buttonSize.height * HEIGHT_RATIO);
		schemaButton.setMinimumSize(buttonSize);
		schemaButton.setMaximumSize(buttonSize);
		schemaButton.setPreferredSize(buttonSize);

        // One row, two equal columns, with GAP pixels between the buttons.
        GridLayout buttonLayout = new GridLayout(1, 2);
        buttonLayout.setHgap(GAP);
        buttonPanel.setLayout(buttonLayout);
        buttonPanel.add(xmlButton);
        buttonPanel.add(schemaButton);

        return buttonPanel;
    }

    /**
     * Creates JPanel that consists of buttons if the selected UDA is an XML type.
     * Otherwise, calls super method, which returns a JTextField for non-XML type.
     */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Each call builds a new panel whose buttons report back to this listener.
		if (XPathTableUtil.isTypeXML(table, typeColumnName, row)) {
			return createButtonPanel();
		} 
			
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
	
	/**
	 * Returns true if the mouse event is on the cell of an XML type UDA.
	 * Otherwise, returns the result of the super method. 
	 */
	public boolean isCellEditable(EventObject anEvent) {
		// A mouse event on an XML row makes the cell editable at once, without the click-count
		// check of the super method.
		if (anEvent instanceof MouseEvent) {
			MouseEvent event = (MouseEvent)anEvent;
            Point point = new Point(event.getX(), event.getY());
            int col = table.columnAtPoint(point);
            int row = table.rowAtPoint(point);
			if (getTableCellEditorComponent(
					table, 
					table.getModel().getValueAt(row, col), 
					true, 
					row, 
					col) instanceof JPanel) {
				
				return true;
			} 
		}
		
		return super.isCellEditable(anEvent);
	}
	
	/**
	 * Opens the XMLEditorDialog and assigns its return value to the table.
	 * Preserves the Document in the array that is not modified.
	 * @param e represents the source of the event being handled.
	 */
    public void actionPerformed(ActionEvent e) {    	
    	// The row comes from the table selection, not from the button, so the clicked row must
    	// already be selected. The value is always read from model column 3.
    	final int selectedRow = table.getSelectedRow();
    	
    	final Object oValue = table.getModel().getValueAt(selectedRow, COL_IDX_VALUE);
    	
    	// Any value that is not a Document array is ignored.
    	if ( !(oValue instanceof Document[]) ) {
    		return;
    	}
    	    
    	final Document[] value = (Document[])oValue;
    	
    	if (e.getActionCommand().equals(XML_ACTION_COMMAND)) {	
    		openXMLEditorAndSetValue(XML_INDEX, value, selectedRow, MODE_XML);    		
    	} else if (e.getActionCommand().equals(SCHEMA_ACTION_COMMAND)) {
    		openXMLEditorAndSetValue(SCHEMA_INDEX, value, selectedRow, MODE_SCHEMA);   
    	}
    }
    
	private void openXMLEditorAndSetValue(final int elementIndex, final Document[] documentArray, final int selectedRow, final int mode) {		
		Document result = WindowUtil.showXMLValueEditor(
				documentArray[elementIndex], 
				mode);
		
		// A null result leaves the array and the model unchanged. Otherwise the array is changed
		// in place, so the other element is kept.
		if (result != null) {
			documentArray[elementIndex] = result;			
			table.getModel().setValueAt(documentArray, selectedRow, COL_IDX_VALUE);
		}
	}
	
	/**
	 * @return JPanel for an XML type UDA.  JLabel otherwise. 
	 */
	public Component getTableCellRendererComponent(
			JTable table, 
			Object value, 
			boolean isSelected, 
			boolean hasFocus, 
			int row, 
			int column) {
		
        // The button panel is reused for rendering. Text from a non-XML row is copied to a new
        // JLabel, which is opaque only when the row is selected.
        Component theComponent = XPathTableUtil.isTypeXML(table, typeColumnName, row)
                ? createButtonPanel() : new JTextField((value != null) ? value.toString() : "");
        if (theComponent instanceof JTextField) {
        	JTextField textField = (JTextField)theComponent;
        	String text = textField.getText();
        	JLabel label= new JLabel(text);
        	if (isSelected)	{
				label.setOpaque(true);
				label.setForeground(table.getSelectionForeground());
				label.setBackground(table.getSelectionBackground());
        	}
            return label;
        } 

        return theComponent;
	}
	
}
