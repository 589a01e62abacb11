/*
 * Shows a caller-built property table and six caller-built buttons in a fixed-size modal dialog.
 * The dialog sets the button captions from the message catalog and places everything on a
 * 13-column by 7-row grid. It attaches listeners only to OK and Cancel, both of which just hide
 * it, and none to the add, delete and move buttons. createCenteredModalDialog builds and centers
 * the dialog, and because it is modal, setVisible(true) blocks the caller until OK or Cancel hides
 * it.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A modal dialog which essentially is used to contain the property table
 * and buttons which are passed in.
 */

public class PropertyDialog extends JDialog implements ActionListener
{
	private JButton okButton;
	private JButton cancelButton;
	private JButton addButton;
	private JButton deleteButton;
	private JButton moveUPButton;
	private JButton moveDownButton;
	private JTable propertyTable ;
	private JScrollPane propertyScrollPane;
	public PropertyDataModel model;
	private MessageCatalog msgCat =  new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	

	public PropertyDialog(Frame parent, String title,
			  JTable table,
			  JButton addButton,
			  JButton delButton,
			  JButton upButton,
			  JButton downButton,
			  JButton okButton,
			  JButton cancelButton)
	{
		// The true argument makes the dialog modal.
		super(parent, title, true);

		// Any exception, such as one from a null table or button, is only logged at level 2, which
		// leaves the dialog partly built.
		try
		{
			propertyTable = table;
			this.addButton = addButton;	  
			this.deleteButton = delButton;	  
			this.moveUPButton = upButton;	  
			this.moveDownButton = downButton;	  
			this.okButton = okButton;	  
			this.cancelButton = cancelButton;	  

			initGUI();

				this.cancelButton.addActionListener(this);	  
				this.okButton.addActionListener(this);

				setSize(502, 192);
				setLocationRelativeTo( parent);
				setResizable(false);
				
		}
		catch (Exception e)
		{
			Log.println(2, "Error in PropertyDialog");
		}
	}
	
  private void initGUI() {
    GridBagLayout gb1 = new GridBagLayout();
    // Seven row heights and thirteen column widths fix the grid; rows 0 and 4 to 6 and columns 2
    // and 12 carry weight 0.1 and take any spare space.
    gb1.rowWeights = new double[] {0.1, 0.0, 0.0, 0.0,0.1,0.1,0.1};
  	gb1.rowHeights = new int[] {7, 26, 28, 26,7,7,7};
  	gb1.columnWeights = new double[] {0.0, 0.0, 0.1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
  	gb1.columnWidths = new int[] {27, 40, 20, 40, 38, 41, 40, 40, 40, 40, 40, 41, 7};
  	getContentPane().setLayout(gb1); 
  	// OK and Cancel sit in column 8, rows 2 and 3, each spanning two columns, to the right of the
  	// table.
  	this.getContentPane().add(okButton, new GridBagConstraints(8, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 41, 5, 22), 0, 0));
  	this.okButton.setText(msgCat.getMsg("button.ok.text"));
  	this.getContentPane().add(cancelButton, new GridBagConstraints(8, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 40, 5, 22), 0, 0));
  	this.cancelButton.setText(msgCat.getMsg("button.cancel.text"));
  	this.addButton.setText(msgCat.getMsg("button.add.text"));
  	this.deleteButton.setText(msgCat.getMsg("button.delete.text"));
  	this.moveDownButton.setText(msgCat.getMsg("button.down.text"));
  	// Add, delete, up and down fill row 1, columns 4 to 7, above the table.
  	this.getContentPane().add(addButton, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
  	this.getContentPane().add(deleteButton, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
  	this.getContentPane().add(moveUPButton, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(10, 10, 10, 10), 0, 0));
    this.moveUPButton.setText(msgCat.getMsg("button.up.text"));
  	this.getContentPane().add(moveDownButton, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

  //table columns cannot be reordered
  	this.propertyTable.getTableHeader().setReorderingAllowed(false);
    this.propertyScrollPane = new JScrollPane(propertyTable);
    // The table's scroll pane starts at column 3, row 2 and spans 5 columns and 4 rows.
    this.getContentPane().add(propertyScrollPane, new GridBagConstraints(3, 2, 5, 4, 0.0, 0.0, 
         GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 30, 0, 0), 0, 0));
  }
  
  public static PropertyDialog createCenteredModalDialog(Frame parent, String title,
		  JTable table,
		  JButton addButton,
		  JButton delButton,
		  JButton upButton,
		  JButton downButton,
		  JButton okButton,
		  JButton cancelButton) 
  {
    // The dialog is returned without being shown; the caller makes it visible.
    PropertyDialog me = new PropertyDialog(parent, title, table,addButton,delButton,upButton,downButton,okButton,cancelButton);
    WindowUtil.center(me);
    return me;
  }
  
  
	public void actionPerformed(ActionEvent evt)
	{
    	Object oc = evt.getSource();
        // Both buttons only hide the dialog, so nothing here records which one was pressed.
        if(oc == okButton || oc == cancelButton) {
			this.setVisible(false);
		}
}
	
	
}
