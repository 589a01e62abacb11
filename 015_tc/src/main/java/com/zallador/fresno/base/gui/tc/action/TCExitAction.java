package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCAbstractTool;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.TCTool;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

/** 
 * An action that encapsulates the necessary behavior of the Exit Action.
 * Performing this action stops the associated tool.
 * This action is dependent on a member of type TCTool, which represents
 * the tool to which this action corresponds
 */
public class TCExitAction extends TCAbstractAction {

    
    /**
     * Null when this action is built with the no-argument constructor. exit then only writes a
     * trace.
     */
    private TCTool _toolInstance;
    /**
     * This constructor is used when this action is based on a tool.
     * 
     * @param toolInstance Determines which tool instance to stop.
     */
     public TCExitAction(TCTool toolInstance) {
    	_toolInstance = toolInstance;
    }

    /**
     * Constructor
     */
    public TCExitAction() {
    	// Leaves _toolInstance null, so firing this action stops nothing.
    	super();
    }
    
    /**
     * ActionPerformed method required by the Action interface.  Call's
     * the exit method, which will subsequently distinguish between
     * exiting with a supplied tool or with no tool specified.
     * 
     * @param e Reference to the event object
     * 
     */
	public void actionPerformed(ActionEvent e) {
		exit();
	}

	/**
	 * Do the actual work of exiting.
	 * 
	 */
	public void exit() {
		try {
			// Only run 'stop' if this class has a toolInstance member
			// variable for a specific tool that should be stopped.
			if(_toolInstance != null) {
				_toolInstance.stop();	
			} else {
				// A missing tool is only traced at level 5; the user sees nothing.
				TCApp.getApp().getTracer().traceString(5, 
                    "A toolinstance does not exist in the TCExitAction.  " +
                    "Be sure it is added in resource bundle.");
			}
		} catch (TCException exception) {
			// The error dialog needs a frame, which is read only from a TCAbstractTool. For other
			// TCTool types, or a tool without a frame, a failed stop is dropped without notice.
			if(_toolInstance instanceof TCAbstractTool) {
				TCAbstractTool abstractTool = (TCAbstractTool)_toolInstance;
				TCFrame frame = abstractTool.getFrame();
				if(frame != null) {
					ResourceManager rm = TCApp.getResourceManager();
					String title = rm.getString("TCExitAction.OptionPane.SevereError.Title");

					Object[] obj = new Object[1];
					obj[0] = exception;
					String msg = rm.getString("TCExitAction.OptionPane.SevereError.Error");
					// The exception itself fills argument {0}, so the message shows its string
					// form.
					String err = MessageFormat.format(msg, obj);
					frame.showErrorMessage(title, err);
				}
			}
		}	
	}
}
