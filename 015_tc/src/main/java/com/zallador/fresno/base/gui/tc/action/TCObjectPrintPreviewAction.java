package com.zallador.fresno.base.gui.tc.action;

import java.awt.event.ActionEvent;

/**
 * A print preview of the data of the selected object is shown
 */

public class TCObjectPrintPreviewAction extends TCAbstractAction {

    public void actionPerformed(ActionEvent e) {
         // Uses the same selected element as printing, shown as a preview with no page format.
         TCObjectPrintAction.printSelectedObject(true, null);
    }
}
