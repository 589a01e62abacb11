/*
 * Runs a validity check on the current project and hands the results to the application's result
 * manager, with a wait cursor on the main frame while it runs. Nothing happens if there is no
 * current project or no frame. A TCException from the check is shown in the frame's error dialog
 * instead.
 */
package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.command.TCCheckValidityCommand;
import com.zallador.fresno.base.gui.tc.command.TCCommandFactory;
import com.zallador.fresno.base.gui.tc.model.TCResultManager;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

/**
 * Action to start the application validity checking process.
 *
 */
public class TCCheckValidityAction extends TCAbstractAction {

    /**
     * Initiates the validity checking process on the current project.
     *
     * Overrides <code>AbstractAction.actionPerformed</code>.
     *
     * @param e the <code>ActionEvent</code> being processed.
     * @see com.zallador.fresno.base.gui.tc.command.TCCheckValidityCommand
     */
    public void actionPerformed(ActionEvent e) {
        /* get a handle on the current project */
        UISProject project = TCApp.getProject();
        if (project != null) {
            TCFrame frame = TCApp.getApp().getFrame();
            if (frame != null) {
                // The old cursor is saved so it can be put back after the check, both when it
                // succeeds and when a TCException is caught.
                Cursor oldCursor = frame.getCursor();
                frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                TCCheckValidityCommand cmd
                        = TCCommandFactory.createCheckValidityCommand(project);
                ResourceManager rm = TCApp.getResourceManager();
                String msg = null;
                try {
                    TCResultManager resultManager = TCApp.getAppModel().getResultManager();
                    msg = rm.getString("TCCheckValidityAction.OptionPane.Start");
                    // The result manager is told a check has started before execute runs, so the
                    // start message comes before any results are shown.
                    resultManager.startValidityCheck(msg);
                    resultManager.showValidationResults(cmd.execute());
                }
                catch (TCException exception) {
                    msg = rm.getString("TCCheckValidityAction.OptionPane.Start");
                    // The exception's localized message becomes the body of the error dialog.
                    String msgBody = exception.getLocalizedMessage();
                    frame.showErrorMessage(msg, msgBody);
                }
                frame.setCursor(oldCursor);
            }
        }
    }

}
