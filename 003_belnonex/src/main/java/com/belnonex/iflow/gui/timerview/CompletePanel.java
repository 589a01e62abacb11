/*
 * Shows a single timer-choice combo box and its caption in a fixed-position panel sized 470 by
 * 300. The chosen value comes from getChoice, which reads the combo box only when the panel was
 * built in edit mode and otherwise returns whatever setChoice last stored. The plan and node set
 * by the constructor or setters are held but not read here, and the listener methods do nothing.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Panel which presents all the Timer choices as a combo box.
* <p>
*/

public class CompletePanel extends PanelEx implements ActionListener, ListSelectionListener, ItemListener
{
	boolean frameSizeAdjusted = false;

	JComboBox timerChoiceCb = new JComboBox();
	JLabel    timerChoiceLbl = new JLabel(); // panel title

    private Frame m_frame;

    //MessageCatalog
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    private Plan _plan = WFObjectFactory.getPlan();
    private Node _node;
    private String _choice = "";
    /**
     * Fixed at construction; decides whether getChoice reads the combo box or only the stored
     * _choice.
     */
    private boolean _editMode;

    public void setPlan(Plan plan)
    {
        this._plan = plan;
    }
    
    public void setNode(Node node)
    {
        this._node = node;        
    }

    public void actionPerformed(ActionEvent e)
    {        
    }
      
    public void itemStateChanged(ItemEvent e)
    {        
    }
     
    public void valueChanged(ListSelectionEvent e)
    {
    }

    public CompletePanel(Frame m_frame, Node connector, boolean editMode)
    {
        this.m_frame = m_frame;
        this._node = connector;
        this._editMode = editMode;
        buildUI();
    }

    public String getChoice()
    {
    	// Outside edit mode, or with nothing selected, the stored _choice is returned unchanged,
    	// initially the empty string.
    	if(_editMode && timerChoiceCb.getSelectedItem() != null)
    		_choice = timerChoiceCb.getSelectedItem().toString();
    	return _choice;
    }
    
    public void setChoice(String aChoice)
    {
    	_choice = aChoice;
    }
    
    /**
     * Clears the timer choices.
     */
    public void populateChoices()
    {
    	// Only removes items, leaving the combo box empty.
    	timerChoiceCb.removeAllItems();
    }
    
    public CompletePanel()
	{
		// No frame, no node and not in edit mode, so getChoice returns only values given to
		// setChoice.
		this(null, null, false);
	}

	@Override
	public void addNotify()
	{
		// Size is taken before super.addNotify so insets are added once to the preset size; for
		// example 470 by 300 with 2-pixel insets on every side becomes 474 by 304, and the flag
		// stops re-adding the panel from growing it again.
		Dimension size = getSize();
		super.addNotify();

		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;

		// Adjust size according to the insets
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width,
		insets.top + insets.bottom + size.height);
	}

	private void buildUI()
	{
		// With no layout manager the bounds below fix the positions; the label ends at y 52 and
		// the combo box starts at y 60.
		setLayout(null);
		setSize(470,300);
		setVisible(true);
		timerChoiceLbl.setText(msgCat.getMsg("Select Timer Choice:"));
		timerChoiceLbl.setForeground(Color.black);
		timerChoiceLbl.setBounds(36,24,153,28);
		add(timerChoiceLbl);
		timerChoiceCb.setBounds(36,60,243,24);
		add(timerChoiceCb);
	}

	public static void main(String args[])
	{
	}
};
