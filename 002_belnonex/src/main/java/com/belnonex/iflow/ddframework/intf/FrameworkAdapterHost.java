package com.belnonex.iflow.ddframework.intf;

import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

/**
 * What the server offers a DdFramework implementation of a tenant: adapter hosts and the
 * tenant's default directory and DMS sessions.
 */
public interface FrameworkAdapterHost
{
    public AdapterHost createAdapterHost(long clientId, long tenantId);

    public DirSession getDefaultDirSession(long clientId) throws DdfOperationFailed;

    public DmsSession getDefaultDmsSession(long clientId, String user, String pwd) throws DdfOperationFailed;

    public long getTenantId();

    public void setTenantId(long tenantId);
}
