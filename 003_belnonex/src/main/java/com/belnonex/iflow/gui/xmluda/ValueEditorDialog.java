package com.belnonex.iflow.gui.xmluda;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * This is the Edit Value Dialog presented to the user when the user clicks on the edit button for UDA
 * with a type of XML 
 */
public abstract class ValueEditorDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	// UI Controls
    protected JButton okButton;
    protected JButton cancelButton;
    protected JButton browseButton;

	protected MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	
    protected JTextArea valueTextArea;
    protected JScrollPane scrollPane;

    static final int BUTTON_HEIGHT = 25;
    static final int BUTTON_WIDTH = 100;  
    static final int TEXT_Y = 20;    
    
    // Dialog height and width - initial values set here, then updated on layout
    static int DIALOG_HEIGHT=400;
    static int DIALOG_WIDTH=500;    
    
    // Text Area height and width - derived from the dialog size
    static int TEXT_HEIGHT =  getTextHeight();	
    static int TEXT_WIDTH =   getTextWidth();
    
    public static final int MODE_XML = 0;
    public static final int MODE_SCHEMA = 1;
    
    public JPanel valuePanel;
    
    public ValueEditorDialog(Frame frame) {
        super(frame);
    }

    /**
     * The text is filled before showing. If that throws, an error is shown and the dialog never
     * appears. The caret at 0 scrolls the view to the top.
     */
    public void show() {
        try {
			valueTextArea.setText(setValueTextArea());
        }
        catch (Exception ex) {
            WindowUtil.errDlg("", ex);
            return;
        }
        valueTextArea.setCaretPosition(0);
        super.show();
    }
    
    abstract String getSubTitle(int mode);
    
    abstract String getDialogTitle(int mode);

    protected abstract String setValueTextArea() throws Exception;
    
    // Build UI
    protected void buildUI(int mode) {   	
    	// Build middle panel    	
        // Build text area
        valueTextArea = new JTextArea();
        scrollPane = new JScrollPane(valueTextArea);
        scrollPane.setBounds(  10, TEXT_Y, TEXT_WIDTH, TEXT_HEIGHT);
        
        // Build the browse button
        browseButton = new JButton(msgCat.getMsg("button.browse.text"));   
        browseButton.addActionListener(this);
        
        // Build panel (grey area in middle of Edit Value Dialog UI)        
        TitledBorder tb = BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.BLACK), 
                getSubTitle(mode));

        valuePanel = new JPanel();
        valuePanel.setBorder(tb);
        // With null layouts, positions come only from setBounds in buildUI and setControlBounds.
        valuePanel.setLayout(null);
        valuePanel.add(scrollPane);
		valuePanel.add(browseButton);
    	    	
		// Build the button panel, put buttons on
        okButton = new JButton(msgCat.getMsg("button.ok.text"));   
        okButton.addActionListener(this);

        cancelButton = new JButton(msgCat.getMsg("button.cancel.text")); 
        cancelButton.addActionListener(this);
		
        JPanel buttonPanel = new JPanel();
        getContentPane().add(buttonPanel);
        buttonPanel.setLayout(null);
        buttonPanel.add(valuePanel);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        this.setTitle(getDialogTitle(mode));
        this.setSize(DIALOG_WIDTH,DIALOG_HEIGHT);
        this.addNotify();
        this.setResizable(true);
    	// A modal dialog blocks show() until it is disposed, so callers can read the result right
    	// after.
    	this.setModal(true);        
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().addComponentListener(new MyComponentAdapter(this));
        WindowUtil.center(this);
    }
   
    // In case of resizing dialog
    public void doLayout() {
        super.doLayout();
        addNotify();
        // get current size of the dialog
        DIALOG_HEIGHT = getSize().height;
        DIALOG_WIDTH = getSize().width;
        TEXT_HEIGHT = getTextHeight();
        TEXT_WIDTH = getTextWidth();
        
        setControlBounds();
        doOtherLayout(DIALOG_WIDTH, DIALOG_HEIGHT, TEXT_WIDTH, TEXT_HEIGHT);
    }
    
    /**
     * For a 500x400 dialog: Browse at x=380, panel 490x325, OK at x=130 and Cancel at x=270, both
     * at y=335.
     */
    private void setControlBounds() {    	
//      text
    	scrollPane.setBounds(
                10,
                TEXT_Y,
                TEXT_WIDTH,
                TEXT_HEIGHT);
    	
//      Browse button
    	browseButton.setBounds(
                DIALOG_WIDTH  - BUTTON_WIDTH - 20,
                TEXT_Y,
                BUTTON_WIDTH,
                BUTTON_HEIGHT);
    	
//		panel
    	valuePanel.setBounds(
                0,
                0,
                DIALOG_WIDTH  - 10,
                DIALOG_HEIGHT  - (BUTTON_HEIGHT + 50));    	
    	
//      OkButton 	
    	okButton.setBounds(
    	        DIALOG_WIDTH / 2 - 2 * BUTTON_WIDTH / 2 - 20,
                DIALOG_HEIGHT - (BUTTON_HEIGHT + 40),
                BUTTON_WIDTH,
                BUTTON_HEIGHT);
    	
//      CancelButton     	
    	cancelButton.setBounds(
    	        DIALOG_WIDTH / 2 + 20,
                DIALOG_HEIGHT - (BUTTON_HEIGHT + 40),
                BUTTON_WIDTH,
                BUTTON_HEIGHT);        
    }
    
	// Return appropriate size for textbox based on dialog height
    private static int getTextHeight()	{
    	return DIALOG_HEIGHT /* - ok/cancel panel height */ 
			- BUTTON_HEIGHT - 85;  // room for the border and the OK/Cancel buttons
    }
   // Return appropriate size for textbox based on dialog width
    private static int getTextWidth()	{
    	return DIALOG_WIDTH 
			-100 - 40 ; // room for the browse button
    }
    
    // Other layout of subclass at initialization or resizing
    protected abstract void doOtherLayout(int dialogWidth, int dialogHeight, int textWidth, int textHeight);
    
    // Event Handling code
    public void actionPerformed(ActionEvent e) {
    	
    	// Dispatch is by source identity, so only these three buttons trigger actions.
    	if (e.getSource() ==  cancelButton) {
    	    performCancelButtonClick();
    	} else if (e.getSource() == okButton) {
    	    performOkButtonClick();   	            
    	} else if (e.getSource() == browseButton) {
    	    performBrowseButtonClick();    	    
    	}        
    }

	protected abstract void performCancelButtonClick();

    protected abstract void performOkButtonClick();
    
	protected abstract void performBrowseButtonClick();

    private static class MyComponentAdapter extends ComponentAdapter {
        private final ValueEditorDialog dialog;

        public MyComponentAdapter(ValueEditorDialog dialog) {
            this.dialog = dialog;
        }
        public void componentResized(java.awt.event.ComponentEvent ce) {
            dialog.doLayout();
            dialog.repaint();
        }
    }	
}
