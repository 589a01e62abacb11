package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.view.TCExplorer;

import java.awt.event.ActionEvent;

/**
 * The TCExpandAllAction expands all nodes
 * in the tree in the explorer panel.
 */
public class TCExpandAllAction 
								extends TCAbstractAction {

	/**
	 * Class constructor 
	 */
	public TCExpandAllAction() {
		super();
	}
	
	/**
	 * Action to be applied when fired.
	 */
	public void actionPerformed(ActionEvent e) {
		TCExplorer explorer;
		
		explorer = TCApp.getApp().getFrame().getExplorer();
		// The explorer may be absent; then firing does nothing.
		if (explorer != null) {
			explorer.expandAll();
		}
	}
}
