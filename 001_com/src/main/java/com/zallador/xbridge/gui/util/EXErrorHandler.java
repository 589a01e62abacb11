package com.zallador.xbridge.gui.util;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.uis.login.UISPermissionException;
import com.zallador.fresno.base.util.LocalizableString;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * EXErrorHandler
 * This class handles the standard errors such as username and password.
 */
public class EXErrorHandler {
	
    /**
     * Resolved once, when the class loads, from the running application.
     */
    private static ResourceManager _rm = TCApp.getApp() != null ? TCApp.getApp().getResourceManager() : null;
    
    private static String BUNDLE_NAME = "com.zallador.xbridge.gui.exc.resources.exc"; //$NON-NLS-1$
    
    /**
     * Indicates that the modification is to be saved.
     * @see #saveModification(ElementKey)
     */
    public static int YES_OPTION = 0;

    /**
     * Indicates that the modification is not to be saved.
     * @see #saveModification(ElementKey)
     */
    public static int NO_OPTION = 1;

    /** 
     * Indicates that the editor or the quit opertation is to be 
     * canceled.
     * @see #saveModification(ElementKey)
     */
    public static int CANCEL_OPTION = 2;

    /**
     * Indicates that the modification of all elements is to be saved.
     * @see #saveModificationAll(ElementKey)
     */
    public static int YES_TO_ALL_OPTION = 1001;

    /**
     * Indicates that the modification of all elements is not to be saved.
     * @see #saveModificationAll(ElementKey)
     */
    public static int NO_TO_ALL_OPTION = 1002;

	/**
	 * Returns true only when the root cause is a permission error and the user gives any answer
	 * other than No. Any other error is shown as a message and returns false.
	 */
	public static boolean handleReadOnly(TCException exception) {

		boolean retVal = false;
        
        if ( exception.getRootCause() instanceof UISPermissionException )
		{
			String message = exception.getLocalizedMessage() + "\n" +  //$NON-NLS-1$
                _rm.getString("TCEditorDialog.ReadOnly.Question"); //$NON-NLS-1$
			
			 int rc = TCApp.getApp().getFrame().showConfirmDialog(
					message, _rm.getString("TCEditorDialog.ReadOnly.Title"), //$NON-NLS-1$
					JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE );
							
			
			if ( rc == JOptionPane.NO_OPTION )
				
				retVal = false;
				
			else
				retVal = true;
			
		}
		
		else
		{
            // Non-permission failures put the generic retrieval text first, followed by the
            // exception's own message.
            String errorMessage = _rm.getString("TCEditorDialog.RetrievingBean.Message") //$NON-NLS-1$
                + "\n" + exception.getLocalizedMessage(); //$NON-NLS-1$
            showErrorMessage( _rm.getString( "TCEditorDialog.RetrievingBean.Error" ), //$NON-NLS-1$
                errorMessage );

			retVal = false;
			
		}
		
		return retVal;
	}

	public static void showErrorMessage(String title, String errorMessage) {

		// Without a running application there is no frame to parent the dialog, so the standalone
		// frame method is used instead.
		if (TCApp.getApp() != null)
			TCApp.getApp().getFrame().showErrorMessage(title, errorMessage);

		else
			TCFrame.showOnlyErrorMessage(title, errorMessage, null);

	}
	
    /**
     * Shows a message dialog.
     * @param title    the dialog title
     * @param message  the message text
     */
    public static void showMessage( String title, String message ) {
                
        TCFrame.showMessage(title, message, null );
    }

    
    /**
     * Shows a message dialog over the given component.
     * @param title    the dialog title
     * @param message  the message text
     * @param comp     the parent component
     */
    public static void showErrorMessage( String title, String message, Component comp ) 
    {
        TCFrame.showMessage(title, message, comp);
    }
    
    
    /**
     * Asks the user whether the modification of the given element is to be
     * saved.
     * @return the option chosen in the yes/no/cancel dialog
     */
    public static int saveModification(ElementKey key) {
        
        String message = LocalizableString.createInstance("EXErrorHandler.SaveChanges.Message", 
            BUNDLE_NAME, new Object[] { key }).toString();

        // The frame's answer is returned unchanged. YES_OPTION, NO_OPTION and CANCEL_OPTION share
        // JOptionPane's values 0, 1 and 2, so it compares directly with them.
        int rc = TCApp.getApp().getFrame().showConfirmDialog(
                    message,_rm.getString("EXErrorHandler.SaveChanges.Title"), 
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
        
        return rc;
    }
    
    /**
     * Prompts the user to ignore or save the modification. If the user 
     * clicks 
     * <code>YES_TO_ALL_OPTION</code>, all the remaining element modifications
     * are ignored or saved automatically. The caller must save or ignore the 
     * current modification.
     * @return <code>YES_OPTION</code>, <code>NO_OPTION</code>, <code>YES_TO_ALL_OPTION</code>, <code>NO_TO_ALL_OPTION</code>, <code>CANCEL_OPTION</code>, or -1 if nothing was chosen.
     */
    public static int saveModificationAll(ElementKey key) {
        
        String message = LocalizableString.createInstance("EXErrorHandler.SaveModificationAll.Message", 
            BUNDLE_NAME, new Object[] { key }).toString();
        
        String title = _rm.getString( "EXErrorHandler.SaveModificationAll.Title" ); //$NON-NLS-1$
        String yes = _rm.getString( "EXErrorHandler.SaveModificationAll.Yes" ); //$NON-NLS-1$
        String no =_rm.getString( "EXErrorHandler.SaveModificationAll.No" ); //$NON-NLS-1$
        String yesToAll = _rm.getString( "EXErrorHandler.SaveModificationAll.YesToAll" ); //$NON-NLS-1$
        String noToAll = _rm.getString( "EXErrorHandler.SaveModificationAll.NoToAll" ); //$NON-NLS-1$
        String cancel = _rm.getString( "EXErrorHandler.SaveModificationAll.Cancel" ); //$NON-NLS-1$
        
        // Custom options, since the standard ones only cover
        // yes, no and cancel
        JOptionPane pane = new JOptionPane( message, JOptionPane.PLAIN_MESSAGE, 
                JOptionPane.YES_NO_CANCEL_OPTION,
                null, new Object[] { yes, no, yesToAll, noToAll, cancel } );
        
        // The dialog made by createDialog is modal, so show() blocks until the user picks a button
        // or closes the window.
        JDialog dialog = pane.createDialog( TCApp.getApp().getFrame(), title );
        dialog.show();
        dialog.dispose();
       
        // The pane's value is the chosen label string itself, so the answer is found by comparing
        // texts. If two labels resolve to the same text, the earlier check wins.
        String selectedValue = (String) pane.getValue();
        
        // dialog closed without a choice
        if ( selectedValue == null )
            return -1;
        
        if ( selectedValue.equals( yes ) )
            return YES_OPTION;
        
        if ( selectedValue.equals( no ) )
            return NO_OPTION;
        
        if ( selectedValue.equals( yesToAll ) )
            return YES_TO_ALL_OPTION;
        
        if ( selectedValue.equals( noToAll ) )
            return NO_TO_ALL_OPTION;
        
        if ( selectedValue.equals( cancel ) )
            return CANCEL_OPTION;
        
        // Reached only when the value matches none of the five labels.
        return -1;
    }
    
    
    /**
     * Unlike saveModificationAll, this returns whatever the frame's confirm dialog returns, with
     * no mapping.
     */
    public static int displayYesNoCancel( String message, String title ) {
        
        int rc = TCApp.getApp().getFrame().showConfirmDialog(
            message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
    
        return rc;
    }
}
