/*
 * Builds the General tab for a process instance. The superclass is given the frame and the
 * instance, with null as its middle argument. The panel then adds a bordered row holding a
 * disabled text field with the instance's initiator, so the initiator is shown but cannot be
 * edited.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class ProcessPropertiesDefaultPanel extends PropertiesDefaultPanel
{
	JButton _planButton;
	Plan _plan;
	Frame _parentFrame;
	WFApp m_wfApp;
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings"); 
    
    public ProcessPropertiesDefaultPanel(Frame frame, ProcessInstance node, WFApp app)
    {
        super(frame, null, node);

        Log.println(2, "ProcessPropertiesDefaultPanel: ProcessPropertiesDefaultPanel(Frame, ProcessInstance, Plan, WFAapp, TWFRoleManager)");
        
        _parentFrame = frame;
        
        m_wfApp = app;
        
		// Create Initiator Panel
	   	Dimension fieldSize = new Dimension(500,26);
        JPanel initiatorpanel = new JPanel();
        
		initiatorpanel.setLayout(new BoxLayout(initiatorpanel, BoxLayout.X_AXIS));
		
		Border lineBorder = BorderFactory.createLineBorder(Color.black);
		Border inBorder = BorderFactory.createEmptyBorder(0,5,5,5);

		// Minimum, preferred and maximum size are all set to the same 500x26, so the X_AXIS
		// BoxLayout parent can neither stretch nor shrink the field holder.
		JPanel initp = new JPanel();
        initp.setMinimumSize(fieldSize);
        initp.setPreferredSize(fieldSize);
        initp.setMaximumSize(fieldSize);
    
		String userName = node.getInitiator();
		JTextField initiator = new JTextField(userName, 40);
		// Disabled so the initiator name can be seen but not changed; nothing in this class reads
		// the field back.
		initiator.setEnabled(false);
		
		initp.add(initiator);
		initiatorpanel.add(initp);
		// Compound border: an outer titled black line border and an inner empty border with 0 px
		// on top and 5 px on the left, bottom and right. The title is looked up with the key
		// "Initiator ", trailing space included.
		initiatorpanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(lineBorder, msgCat.getMsg("Initiator ")), inBorder));			
		
		add(initiatorpanel);
		
    }
}
