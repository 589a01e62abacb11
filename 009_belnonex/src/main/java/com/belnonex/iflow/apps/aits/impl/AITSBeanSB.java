/*
 * Session bean whose four business methods each pass their input array and security-mode string
 * straight to the static main of one workflow component. Each call runs on the caller's thread and
 * returns nothing. The container lifecycle callbacks do no work; only setSessionContext keeps
 * state, storing the context it is given.
 */
package com.belnonex.iflow.apps.aits.impl;

import com.belnonex.iflow.apps.aits.Dms.DmsEnactor;
import com.belnonex.iflow.apps.aits.Dms.WFAdmin;
import com.belnonex.iflow.apps.aits.PlanConstructor.PlanConstructor;
import com.belnonex.iflow.apps.aits.ProcessEnactor.ProcessEnactorDriver;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class AITSBeanSB implements SessionBean {

    private SessionContext context;

    public void ejbCreate() throws CreateException {

    }

    /** Set the associated session context. The container calls this method
     * after the instance creation.
     */
    public void setSessionContext(SessionContext ctx) {
        context = ctx;
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
    }

    /**
     * Blocks until PlanConstructor.main returns; any unchecked exception it throws reaches the
     * caller, since nothing here catches it.
     */
    public void runPlanConstructor(String[] planInputs,
                                   String applicationSecurityMode) {
		PlanConstructor.main(planInputs, applicationSecurityMode);
	}
	
	public void runProcessEnactor(String[] procInputs,
	                              String applicationSecurityMode) {
		ProcessEnactorDriver.main(procInputs, applicationSecurityMode);
	}
	
	public void runDMSImpl(String[] dmsInputs,
	                       String applicationSecurityMode) {
		DmsEnactor.main(dmsInputs, applicationSecurityMode);
	}
	
	public void runAdmin(String[] adminInputs,
	                     String applicationSecurityMode) {
		WFAdmin.main(adminInputs, applicationSecurityMode);
	}
    
}
