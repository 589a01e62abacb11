/*
 * Methods the login flow uses on its context: get and set the gatekeeper and user session, and set
 * the remote client context.
 */
package com.zallador.fresno.base.gui.tc;

import com.zallador.fresno.base.uis.login.UISGateKeeper;
import com.zallador.fresno.base.uis.login.UISRemoteClientContext;
import com.zallador.fresno.base.uis.login.UISUserSession;

public interface TCLoginContext {
	public UISGateKeeper getGateKeeper();

	public void setGateKeeper(UISGateKeeper gateKeeper);

	public UISUserSession getUserSession();

	public void setUISRemoteClientContext(UISRemoteClientContext client);
	
	public void setUserSession(UISUserSession session);	
}
