package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.gui.tc.TCApp;

/**
 * This Exception is thrown if the tool class has already been
 * added to the tool collection and an attempt is made to add it
 * again.
 */
public class TCDuplicateToolException extends Exception {
	/**
	 * The default message is read from the resource key "TCDuplicateToolException" through TCApp's
	 * resource manager.
	 */
	public TCDuplicateToolException() {
		super(TCApp.getResourceManager().getString( "TCDuplicateToolException" ));
	}
	public TCDuplicateToolException(String message) {
		super(message);
	}
}
