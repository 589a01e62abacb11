/*
 * Shows a dialog of the tools held by the application's tool manager whenever the action fires;
 * actionPerformed hands off to a private helper that builds the dialog from the running
 * application, its frame and a localized title.
 */
package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCTool;
import com.zallador.fresno.base.gui.tc.model.TCToolManager;
import com.zallador.fresno.base.gui.tc.view.TCActiveToolsDialog;

import java.awt.event.ActionEvent;

/**
 * An action class for launching <code>TCActiveToolsDialog</code>s.
 *
 */
public class TCActiveToolsDialogAction extends TCAbstractAction {

    /**
     * Launch a <code>TCActiveToolsDialog</code> and present it to the user.
     */
    private void launchActiveToolsDialog() {

        TCToolManager toolManager = TCApp.getApp().getToolManager();
        // The application itself is the TCTool here; it supplies the title string and is passed to
        // the dialog along with the tool manager.
        TCTool tool = TCApp.getApp();
        TCActiveToolsDialog dialog = new TCActiveToolsDialog(TCApp.getApp().getFrame(),
                                                             tool.getString("TCActiveToolsDialog.Title"),
                                                             true,
                                                             toolManager,
                                                             tool);
        dialog.setVisible(true);
    }

    /**
     * Overrides <code>TCAbstractAction.actionPerformed</code>.
     */
    public void actionPerformed(ActionEvent event) {
        launchActiveToolsDialog();
    }
}
