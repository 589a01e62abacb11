/*
 * EJB session bean that mirrors a process definition's state change into a UDDI registry and a
 * metadata store, each only when publishing to it is enabled for the tenant.
 * setProcDefStateExternal takes the tenant from the previously published definition or else the
 * current one, then unpublishes what must leave before publishing what must enter. publishProcDef
 * and unPublishProcDef ask the registry first, so a call that would change nothing only logs; on
 * failure they report the definition's WSDL URL with its password parameter removed. Any failure
 * reaches the caller as a ServerOperationFailed.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.TenantCommon;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.intf.BaseUserAgent;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.common.PDPublishInfo;
import com.belnonex.iflow.utilities.MetaDataPublisher;
import com.belnonex.iflow.utilities.UDDIPublisher;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class ProcessStateHelperImpl implements SessionBean {
    /**
     * logging class
     */
    protected transient DebugLog  dLog = new DebugLog(" cid=0 user=null UA:"); 
    /**
     * Stored by the container through setSessionContext; the other lifecycle methods below do
     * nothing.
     */
    SessionContext context = null;

    public ProcessStateHelperImpl()
    {
        super();
    }

    /**
     * handling lifecycle
     */

    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
        context = sessionContext;
    }

    public void ejbCreate() throws CreateException {
    }

    public void ejbRemove() throws EJBException, RemoteException {
    }

    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    public void setProcDefStateExternal(PDPublishInfo pdPublishInfo,
            String userName, String password, BaseUserAgent ua)
            throws ServerOperationFailed {

        dLog.prn(2, "setProcDefStateExternal(" + userName + ")");

        UDDIPublisher uddip = null;
        // Stay -1 when neither definition struct is present, and the enabled checks below then
        // receive -1 as the tenant.
        long tenantId = -1L;
        long applicationContainerId = -1L;

        // The previously published version takes precedence, so a new version is handled under the
        // tenant of the version it replaces.
        if (pdPublishInfo.prevPublishedPDS != null) {
            tenantId = pdPublishInfo.prevPublishedPDS.tenantId;
            applicationContainerId = pdPublishInfo.prevPublishedPDS.applicationContainerId;
        } else if (pdPublishInfo.procDefStruct != null) {
            tenantId = pdPublishInfo.procDefStruct.tenantId;
            applicationContainerId = pdPublishInfo.procDefStruct.applicationContainerId;
        }

        try {
            // UDDI Publish
            if (UDDIPublisher.isUDDIPublishingEnabled(tenantId)) {
                String tenantName = TenantCommon
                        .getTenantNameForTenantId(tenantId);

                uddip = new UDDIPublisher(userName, password, tenantId,
                        tenantName);

                // If it is a new version then need to unpublish the old version
                if (pdPublishInfo.prevPublishedPDS != null) {
                    unPublishProcDef(pdPublishInfo.prevPublishedPDS, uddip, tenantId);
                }
                // leaving the published state
                if ((pdPublishInfo.newState == 4 || pdPublishInfo.newState == 3)
                        && pdPublishInfo.prevState == 1) {
                    unPublishProcDef(pdPublishInfo.procDefStruct, uddip, tenantId);
                }
                // entering the published state
                if (pdPublishInfo.newState == 1) {
                    publishProcDef(pdPublishInfo.procDefStruct, uddip, tenantId);
                }
            }
            // MetaData Publish
            if ( MetaDataPublisher.isMetaDataPublishingEnabled(tenantId) ){
                MetaDataPublisher mdp = new MetaDataPublisher(ua, userName,
                        password, tenantId);

                // Metadata is removed under the folder name built from the current definition,
                // both when leaving state 1 for 3 or 4 and whenever an older published version
                // exists, then published again if the new state is 1.
                if (((pdPublishInfo.newState == 4 || pdPublishInfo.newState == 3) 
                        && pdPublishInfo.prevState == 1)
                        ||  ( pdPublishInfo.prevPublishedPDS != null)){
                    mdp.unPublishMetaData(mdp.getPlanMetaDataFolderName(pdPublishInfo.procDefStruct));
                }
                if (pdPublishInfo.newState == 1) {
                    mdp.publishMetaData(pdPublishInfo.procDefStruct);
                }
            }
        } catch (Exception ex) {
          // Every failure, including a ServerOperationFailed thrown by the helpers, is wrapped
          // again under code 10612.
          ServerOperationFailed sof = new ServerOperationFailed(
                    10612, ex);
            dLog.prnEx(sof, "setProcDefStateExternal(): ");
            throw sof;
        }
    }

    private void unPublishProcDef(ProcessDefinitionStruct pds,
            UDDIPublisher up, long tenantId) throws RemoteException, ServerOperationFailed {
        // Checks the enabled flag and a null struct again, so passing an absent previous version
        // does nothing.
        if (pds != null && UDDIPublisher.isUDDIPublishingEnabled(tenantId)) {
            String appId = ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(pds.applicationContainerId);
            try {
                // Only an entry the registry reports as published is removed; otherwise the call
                // is logged and returns normally.
                if (up.isProcDefPublished(pds, appId))
                    up.unPublishProcDef(pds, appId);
                else
                    dLog.prn(2, "ProcessDefinition '"
                            + pds.processDefinitionId
                            + "' is not published so it can't be unpublished");
            } catch (Exception e) {
               ServerOperationFailed sof = new ServerOperationFailed(
                        22104, e);
                String wsdlURL = "";
                // A failure to get the URL leaves it empty, so the error is still thrown with the
                // original cause and an empty first parameter.
                try {
                    wsdlURL = up.getPdWsdlURL(pds, appId);
                } catch (Exception ex) {
                    // There was a error inside uddi library, so ignore it. Exception is handled above.
                }
                // strip the password parameter before it is logged
                int start = wsdlURL.indexOf("&p=");
                if (start != -1) {
                    int end = wsdlURL.indexOf("&", start + 1);
                    if (end == -1) {
                        end = wsdlURL.length();
                    }
                    String pwd = wsdlURL.substring(start, end);
                    wsdlURL = wsdlURL.replace(pwd, "");
                }
                sof.setParam(0, wsdlURL);
                sof.setParam(1, pds.label);
                sof.setParam(2, up.getUDDIUserName());
                dLog.prnEx(sof, "unPublishProcDef(): ");
                throw sof;
            }
        }
    }

    private void publishProcDef(ProcessDefinitionStruct pds, UDDIPublisher up,
            long tenantId) throws RemoteException, ServerOperationFailed {
        if (pds != null && UDDIPublisher.isUDDIPublishingEnabled(tenantId)) {
            String appId = ApplicationStateCache.getInstance()
                    .getApplicationIDForApplicationContainer(pds.applicationContainerId);
            try {
                // Mirrors unPublishProcDef: publishes only if the registry does not already list
                // the definition, and reports failures under code 22103 with the same URL, label
                // and UDDI user name parameters.
                if (!up.isProcDefPublished(pds, appId))
                    up.publishProcDef(pds, appId);
                else
                    dLog.prn(2, "ProcessDefinition '"
                            + pds.processDefinitionId
                            + "' was already published so it can't be published again");
            } catch (Exception e) {
               ServerOperationFailed sof = new ServerOperationFailed(
                        22103, e);
                String wsdlURL = "";
                try {
                    wsdlURL = up.getPdWsdlURL(pds, appId);
                } catch (Exception ex) {
                    // There was a error inside uddi library, so ignore it. Exception is handled above.
                }             
                // strip the password parameter before it is logged
                int start = wsdlURL.indexOf("&p=");
                if (start != -1) {
                    int end = wsdlURL.indexOf("&", start + 1);
                    if( end == -1 ) {
                        end = wsdlURL.length();
                    }
                    String pwd = wsdlURL.substring(start, end);
                    wsdlURL = wsdlURL.replace(pwd, "");
                }
               sof.setParam(0, wsdlURL);
                sof.setParam(1, pds.label);
                sof.setParam(2, up.getUDDIUserName());
                dLog.prnEx(sof, "publishProcDef(): ");
                throw sof;
            }
        }
    }

}
