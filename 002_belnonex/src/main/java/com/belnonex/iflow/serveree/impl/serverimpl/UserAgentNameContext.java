/*
 * Serializable holder pairing a user agent's EJB Handle with its name, an optional context string
 * and a tenant id; only the tenant id can change after construction.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import java.io.Serializable;

import javax.ejb.Handle;

/**
 * Holds user agent nametag and handle
 */
class UserAgentNameContext implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Handle  uaHandle  = null;
	private String  uaName    = null; 
    private String  uaContext = null;
    private long  tenantId    = 0L;

	/**
	 * Leaves the context null, so getContext returns null for objects built through this
	 * constructor.
	 */
	public UserAgentNameContext( Handle hndl, 
					 String name,
					 long tenantId )
	{
		uaHandle = hndl;
		uaName   = name;
		this.tenantId = tenantId;
	}
	

    public UserAgentNameContext( Handle hndl, 
                                 String name,
                                 String context,
                                 long tenantId )
    {
        uaHandle  = hndl;
        uaName    = name;
        uaContext = context;
        this.tenantId = tenantId;
    }
    
	public Handle getHandle()
	{
		return uaHandle;
	}
	
	public String getName()
	{
		return uaName;
	}
	
	public String getContext()
	{
		return uaContext;
	}
	
	public long getTenantId() {
		return tenantId;
	}

	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}
}
