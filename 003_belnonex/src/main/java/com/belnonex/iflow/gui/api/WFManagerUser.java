package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.model.workflow.WFSession;

/**
 * A component that works on the session given to it after login.
 */
public interface WFManagerUser {

	public void setWFManager(WFSession session);
}
