/*
 * Shows one trigger definition's name, description and enabled flag in a tab. setTrigger copies
 * values from a TriggerDef into the widgets, and applyChanges writes them back to that same
 * object. validateChanges is there to refuse a blank name. The name field is read-only here, and
 * leaving it with a different name reports the new name to the parent panel. Each key release in
 * the description trims it to 256 characters and shows an error dialog.
 */
package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class GeneralTrigTab extends BaseTriggerPropTab{
    private JTextField nameTxtFld = new JTextField();
    private JTextArea descTxtArea = new JTextArea();
    private JCheckBox enabledChkBx = new JCheckBox();
    private MessageCatalog msgCat ;
    private TriggerTabPanel parent;
    /**
     * Stays null until setTrigger is called, and both the focus listener and applyChanges read it.
     */
    private TriggerDef viewingTrg;
    
    GeneralTrigTab(TriggerTabPanel parent){
        this.parent = parent;
        msgCat = parent.getMsgCat();
        buildUI();
    }
    
    private void buildUI(){
        setToolTipText(msgCat.getMsg("General Trigger Information"));
        setLayout(new GridBagLayout());
        JLabel nameLbl = new JLabel(msgCat.getMsg("Name:"));
        JPanel statusPanel = new JPanel();
        statusPanel.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Status")));
        enabledChkBx.setText(msgCat.getMsg("Enabled"));
        statusPanel.add(enabledChkBx);
        nameTxtFld.setName("nameTxtFld");
        nameTxtFld.setEditable(false);
        descTxtArea.setName("descTxtArea");
        enabledChkBx.setName("enabledChkBx");
        descTxtArea.setLineWrap(true);
        descTxtArea.setWrapStyleWord(true);
        descTxtArea.addKeyListener(new KeyAdapter() {
             public void keyReleased(KeyEvent e) {
                 validateActivityDescription(e);
             }			
        });
        JScrollPane areaScrollPane = new JScrollPane();
        areaScrollPane.getViewport().add(descTxtArea);
        JPanel descPanel = new JPanel();
        descPanel.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Description")));
        descPanel.setLayout(new GridBagLayout());
        descPanel.add(areaScrollPane, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        add(statusPanel,new GridBagConstraints(3, 0, 1, 2, 1.0, 1.0
                ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 20, 0, 174), 0, 0));
        add(nameLbl,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 4));
        add(nameTxtFld,new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 0), 40, 0));
        add(descPanel,new GridBagConstraints(0, 3, 5, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 12, 50));
        nameTxtFld.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try    {
                    // The check ignores case and surrounding spaces, so changing "Order" to "order
                    // " does not notify the parent.
                    if(! (viewingTrg.getName()).equalsIgnoreCase(nameTxtFld.getText().trim())) {
                        parent.triggerNameChanged(nameTxtFld.getText().trim());
                    }    
                }catch(ModelException me){}
            }
         });
    }

    public void setTrigger(TriggerDef viewingTrg){
        this.viewingTrg = viewingTrg;
        try{
            nameTxtFld.setText(viewingTrg.getName());
            descTxtArea.setText(viewingTrg.getDescription());
            if (viewingTrg.isActive())
            {
                enabledChkBx.setSelected(true);
            }
            else
            {
                enabledChkBx.setSelected(false);
            }
        }catch(ModelException me){
            // Fields filled before the failing getter keep their new values, so the tab can show a
            // mix of the new and previous trigger.
            Log.println(0, "GeneralTrigTab.setTrigger(): "+me);
            WindowUtil.errDlg(me.getErrorCode(), me);
        }
        return;        
    }
    
    /**
     * Only the widgets are reset, and viewingTrg keeps pointing at the last trigger shown.
     */
    public void clear(){
        nameTxtFld.setText("");
        descTxtArea.setText("");
        enabledChkBx.setSelected(false);
    }
    
    public void close(){}
    
    public void setEditable(boolean editable) {
        nameTxtFld.setEnabled(editable);
        descTxtArea.setEnabled(editable);
        enabledChkBx.setEnabled(editable);
        // Once a trigger has been set, the checkbox is re-enabled even when editable is false, so
        // the enabled state can still be toggled in read-only mode.
        if(viewingTrg != null)
        {
            enabledChkBx.setEnabled(true);
        }
    }

    public void applyChanges(){
        try{
            // Name and description are written back only when the plan is in edit mode, but the
            // state below is written in every case.
            if(parent.getPlan().isInEditMode()){
                viewingTrg.setName(nameTxtFld.getText().trim());
                viewingTrg.setDescription(descTxtArea.getText().trim());
            }
            if(enabledChkBx.isSelected())
            {
                // Checked maps to state 1 and unchecked to state 2, and setTrigger reads the flag
                // back through isActive.
                viewingTrg.setState(1);
            }
            else
            {
                viewingTrg.setState(2);
            }
        }catch(ModelException me){
            Log.println(0, "TriggerTabPanel.applyChanges(): "+me);
            WindowUtil.errDlg(me.getErrorCode(), me);
        }
    }

    public boolean validateChanges(){
        // The text is trimmed, so a name of only spaces counts as empty and returning false stops
        // the caller from applying.
        if(nameTxtFld.getText().trim().length() == 0)
        {
            
            WindowUtil.errDlg(18041);
            return false;
        }
        return true;
    }

    public String getTabTitle(){
        return msgCat.getMsg("General");
    }    
	
    /**
     * Runs on each key release, so text pasted past the limit is also cut as soon as the key comes
     * up.
     */
    private void validateActivityDescription(KeyEvent e)
	{
		// The limit counts the untrimmed text, so trailing spaces also use up characters.
		if(descTxtArea.getText().length() > 256)
		{
			String descString=descTxtArea.getText();
			int caretPosition = descTxtArea.getCaretPosition();
		
			ModelException descException = new ModelException(18040);
			descException.setParam(0, "ibpm18043.param.24");
			// The length is over 256 here, so taking the first 50 characters cannot go out of
			// range.
			descException.setParam(1, descString.substring(0, 50)+"...");
			descException.setParam(2, 256);
            String title = ErrorMessage.getInstance().getString(18246);
			WindowUtil.errDlg(title, descException);
			
			// For example, 300 characters typed with the caret at 290 keep the first 256
			// characters, and the caret moves to 256.
			descString = descString.substring(0, 256);
			descTxtArea.setText(descString);
			descTxtArea.requestFocus();
			// The caret is clamped because a position past the new text length would make
			// setCaretPosition throw.
			if(caretPosition > 256)
			{
				descTxtArea.setCaretPosition(256);
			}
			else
			{
				descTxtArea.setCaretPosition(caretPosition);
			}
			
		}
	}
}
