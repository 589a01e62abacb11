package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCAbstractTool;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCTool;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.event.ActionEvent;

/**
 * For use with usecases that have not yet been implemented.
 */
public class TCNotImplementedAction
								extends TCAbstractAction {


	/**
	 * Class constructor.
	 */
	public TCNotImplementedAction(TCTool tool) {
		super(tool);
	}

	/**
	 * Action to be applied when fired.
	 */
	public void actionPerformed(ActionEvent e) {
		// The tool given to the constructor must be a TCAbstractTool; any other TCTool fails this
		// cast.
		TCAbstractTool aTool = (TCAbstractTool)getTool();
		TCFrame frame = aTool.getFrame();
		// Without a frame the message is skipped.
		if(frame != null) {
			ResourceManager rm = TCApp.getResourceManager();
			String msg = rm.getString("TCNotImplementedAction.OptionPane.Error");
			frame.showMessage(msg);
		}
	}
}
