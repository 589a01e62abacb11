/*
 * Fetches the WorkFlowConfig for the current workflow key of the application's current project.
 * Process takes the project from TCApp as a UISMultiProject and asks it for the detailed data of
 * that key. Execute routes the command through TCCommandManager and casts the result to
 * WorkFlowConfig.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.WorkFlowConfig;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISMultiProject;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCGetWorkflowConfigCommand extends TCCommand {

    protected TCGetWorkflowConfigCommand() {
        super();
    }

    protected Object process() throws TCException {
        try {
			// A current project that is not a UISMultiProject fails this cast with a
			// ClassCastException, which the generic catch wraps in a TCException; null passes the
			// cast and is caught by the check below.
			UISMultiProject project = (UISMultiProject)TCApp.getProject();
			if (project == null) {
                ResourceManager rm = TCApp.getResourceManager();

				throw new TCException(
                    rm.getString("TC.Commands.Open.Project.Exception"));
            }
            System.out.println("----> TCGetWorkflowConfigCommand : currentWFKey = " + project.getCurrentWorkflowKey() );
            // Diagnostic output only; the value returned below comes from its own getDetailedData
            // call.
            if ( project.getCurrentWorkflowKey() != null ) {
            	System.out.println("---> project.getDetailedData(project.getCurrentWorkflowKey() = " + project.getDetailedData(project.getCurrentWorkflowKey()) );
            }
            
			return project.getDetailedData(project.getCurrentWorkflowKey());
        }
        catch (RemoteException e) {
            super.handleRemoteException(e);
            return null;
        }
        catch (Exception e) {
            throw new TCException(e);
        }
    }

    public WorkFlowConfig execute() throws TCException {
        return (WorkFlowConfig) TCCommandManager.instance().execute(this);
    }
}
