/*
 * Represents one client of one tenant and resolves its directory and DMS sessions through the
 * tenant's authentication service, which DdFrameworkFactory caches per tenant. Both lookups turn
 * ServerOperationFailed and RemoteException into DdfOperationFailed.
 */
package com.belnonex.iflow.ddframework;

import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.ddframework.intf.AdapterHost;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.rmi.RemoteException;

public class AdapterHostImpl implements AdapterHost
{
	private long id = -1;
	private long tenantId = -1;

    /**
     * Package-private; FrameworkAdapterHostImpl.createAdapterHost creates instances and caches
     * them per client id.
     */
    AdapterHostImpl(long clientId, long tenantId)
    {
        this.id = clientId;
        this.tenantId = tenantId;
    }

    public long getClientId()
	{
		return this.id;
	}

	public DirSession getDirSession() throws DdfOperationFailed
	{
        try
        {
            // The tenant is looked up on every call, so a later setTenantId changes which tenant's
            // service answers.
            return DdFrameworkFactory.getAuthenticationService(tenantId).getDirSession(id);
        }
        catch (ServerOperationFailed e)
        {
            throw new DdfOperationFailed(e);
        }
        catch (RemoteException e)
        {
            throw new DdfOperationFailed(e);
        }
	}

	public DmsSession getDmsSession() throws DdfOperationFailed
	{
        try
        {
            return DdFrameworkFactory.getAuthenticationService(tenantId).getDmsSession(id);
        }
        catch (ServerOperationFailed e)
        {
            throw new DdfOperationFailed(e);
        }
        catch (RemoteException e)
        {
            throw new DdfOperationFailed(e);
        }
	}

	public String getProperty(String propertyName)
	{
		// Returns null for every property name.
		return null;
	}

    public long getTenantId()
    {
        return tenantId;
    }

    public void setTenantId(long tenantId)
    {
        this.tenantId = tenantId;

    }
}
