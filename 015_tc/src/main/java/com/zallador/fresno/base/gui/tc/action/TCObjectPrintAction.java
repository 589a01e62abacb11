package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCState;
import com.zallador.fresno.base.gui.tc.report.TCPrintManager;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;

/**
 * Prints the selected object.
 * For the printing of a tree view other than that showing
 * detailed blocks of nested data, use TCExplorerPrintAction.
 */

public class TCObjectPrintAction extends TCAbstractAction {

    public void actionPerformed(ActionEvent e) {
        // No page format is given here; the null is passed to TCPrintManager as is.
        printSelectedObject(false, null);
    }
    
    /**
     * Shared with TCObjectPrintPreviewAction. Does nothing when there is no tool state or no
     * selected element.
     */
    public static void printSelectedObject(boolean isPreview, PageFormat fmt) {
       TCState state = TCApp.getToolState();
        if(state!= null) {
            ElementKey key = state.getSelectedElementKey();
            if (key != null) {
            	TCPrintManager.print(key, isPreview, fmt);
            }
        }
	}
}
