/*
 * Interface with no methods; it only exposes one shared string constant.
 */
package com.belnonex.iflow.server.impl.serverimpl;

public interface AuthenticatorIntf 
{
	
	public static final String SERVER_INTERNAL_OBJECT_TRIGGER_HANDLER = "iflowTrigger";
}
