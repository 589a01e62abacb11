package com.zallador.fresno.base.gui.tc.action;

import java.awt.event.ActionEvent;

/**
 * Shows a print preview of the currently chosen tree/explorer view.
 */

public class TCExplorerPrintPreviewAction extends TCAbstractAction {

	public void actionPerformed(ActionEvent e) {
    	// Uses the same component lookup as printing, but shows a preview.
    	TCExplorerPrintAction.printExplorer(true);
    }
}
