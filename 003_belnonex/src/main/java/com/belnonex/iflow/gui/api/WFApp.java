package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.WFSession;

import javax.swing.JApplet;
import javax.swing.JDialog;

/**
 * The application that hosts the views and dialogs: it owns the session, the document repository
 * and the role manager, and shows modal dialogs on their behalf.
 */
public interface WFApp {

	/**
	 * @return the session of the logged in user, or null
	 */
	public WFSession getWFSession();

	/**
	 * @return the role manager of the session
	 */
	public TWFRoleManager getRoleManager();

	/**
	 * @return the document repository of the session, or null
	 */
	public DocRepository getDocRepository();

	/**
	 * @return the applet that hosts the application, or null outside a page
	 */
	public JApplet getApplet();

	/**
	 * Shows a dialog modally for the application.
	 * @param dialog the dialog
	 */
	public void displayModal(JDialog dialog);

	/**
	 * @return true once a user has logged in
	 */
	public boolean isLoggedIn();
}
