package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.view.TCExplorer;

import java.awt.event.ActionEvent;

/**
 * Collapse-all action. This action collapses all nodes of the explorer of the application
 * frame, if an explorer is present.
 *
 */
public class TCCollapseAllAction extends TCAbstractAction {

    public void actionPerformed(ActionEvent e)  {
        // The frame must exist. Only the explorer may be absent, in which case nothing happens.
        TCExplorer explorer = TCApp.getApp().getFrame().getExplorer();
        if (explorer != null) {
            explorer.collapseAll();
        }
    }
}
