package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.TCState;
import com.zallador.fresno.base.gui.tc.command.TCCommandFactory;
import com.zallador.fresno.base.gui.tc.command.TCDeleteConfigCommand;
import com.zallador.fresno.base.gui.tc.model.TCNotFoundInProjectException;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * The TCDeleteAction encapsulates the delete object action.
 * Selecting a node in the tree and selecting this option
 * will delete that object and its children if any.
 */
public class TCDeleteAction extends TCAbstractAction {

    /**
     * Constructor calls the parent constructor.
     */
    public TCDeleteAction() {
    	super();
    }
    							
    /**
     * Action to be applied when fired.
     * Displays a confirmation dialog and deletes the currently selected object
     * if the user approves it.
     * @param e Reference the ActionEvent.
     */
	public void actionPerformed(ActionEvent e) {
		TCState		state;
		ElementKey	elementKey;
		UISProject	project;
		
		// The selection is read at firing time and may be null. delete reports a null key to the
		// user instead of failing.
		state			= TCApp.getToolState();
		elementKey		= state.getSelectedElementKey();
		project			= TCApp.getProject();
		
		delete(project, elementKey);
	}	
	
	/**
	 * Asks user for confirmation before deleting the given element.
	 * 
	 * @param project	current UISProject
	 * @param elementKey corresponding to element to be deleted
	 */
	public static void delete(UISProject project, ElementKey elementKey) {
		// This form always asks for confirmation first.
		delete(project, elementKey, true);
	}
	
    /**
     * A static method given a UISProject, and the ElementKey corresponding
     * to the item to be deleted.  This class's actionPerformed method relies
     * on this method heavily.
     * @param project The current project
     * @param elementKey The elementKey of the element to be deleted
     * @param withConfirm Determines whether to ask for user confirmation or
     * just delete the given element.
     */
    public static void delete(UISProject project, ElementKey elementKey, boolean withConfirm) {
        TCFrame frame = TCApp.getApp().getFrame();
        // Without a frame nothing happens at all, not even the delete, because the dialogs and the
        // cursor need it.
        if(frame != null) {
            Cursor oldCursor = frame.getCursor();
            // Every return below restores oldCursor first. A new early return must do the same, or
            // the wait cursor stays.
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ResourceManager rm = TCApp.getResourceManager();

			if (withConfirm) {
				// Confirm the object delete.
				String	objectName;
				try {
					// If the name cannot be found in the project, a default name from the resource
					// bundle is used so the confirmation can still be shown.
					objectName = TCApp.getAppModel().getPresentationModel().getName(elementKey);
				} catch (TCNotFoundInProjectException e) {
					objectName = rm.getString("TCDeleteAction.OptionPane.DeleteWarning.DefaultObjectName");
				}
				Object[] parameters = {objectName};
				// The object name fills argument {0} of the message pattern.
				String message = MessageFormat.format(rm.getString("TCDeleteAction.OptionPane.DeleteWarning.Message"), parameters);
				int rc = frame.showConfirmDialog(
					new Object[] {message}, 
					rm.getString("TCDeleteAction.OptionPane.DeleteWarning.Title"), 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE);
				// Any answer other than Yes cancels the delete, including closing the dialog.
				if(rc != JOptionPane.YES_OPTION) {
					/**
					 * TODO - Encapsulate this status reset code as action is completed
					 * refactor and test.  This may need to be used in
					 * many places
					 */
					frame.setCursor(oldCursor);
					return;
				}
			}

            // These checks run only after the confirmation, so with withConfirm true a null
            // project or key is reported after the user has already answered.
            if (project == null) {
				String title = rm.getString("TCDeleteAction.OptionPane.NullProject.Title");
				String msg = rm.getString("TCDeleteAction.OptionPane.NullProject.Message");
				frame.showErrorMessage(title, msg);
				frame.setCursor(oldCursor);
				return;
			} else if (elementKey == null) {
				String title = rm.getString("TCDeleteAction.OptionPane.NullElementKey.Title");
				String msg = rm.getString("TCDeleteAction.OptionPane.NullElementKey.Message");
				frame.showErrorMessage(title, msg);
				frame.setCursor(oldCursor);
				return;
			}

            TCDeleteConfigCommand cmd =
            TCCommandFactory.createDeleteConfigCommand(project, elementKey);

            try {
                // A failing command is shown to the user, but the selection reset and cursor
                // restore below still run.
                cmd.execute();
            } catch (TCException exception) {
                String title = rm.getString("TCDeleteAction.OptionPane.Exception");
                String msg = exception.getLocalizedMessage();
                frame.showErrorMessage(title, msg);
            }

            // The selection is cleared after every attempt, whether or not the delete succeeded.
            TCState state = TCApp.getToolState();
            if (state != null)
                state.updateSelection(null);
            frame.setCursor(oldCursor);
        }
    }
}
