/*
 * Runs the services listed in a configuration file one after another, choosing a handler by each
 * service's type compared case-insensitively: TAVIZ and FTP each get a new handler built from the
 * context and that service. A null or empty result from a handler stops the loop at once and
 * returns an empty string, so later services are skipped. An unknown type throws
 * ServerOperationFailed. If every service returns non-empty text, or the list is null or empty,
 * "Done" is returned.
 */
package com.belnonex.iflow.serveree.impl.actionagent;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.intf.ActionAgentIntf;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.serveree.impl.actionagent.config.Service;
import com.belnonex.iflow.serveree.impl.actionagent.config.Services;
import com.belnonex.iflow.serveree.impl.actionagent.config.ServicesImpl;
import com.belnonex.iflow.serveree.impl.actionagent.ftpservice.AgentFTPService;
import com.belnonex.iflow.serveree.impl.actionagent.tavizservice.AgentTavizService;

import java.util.Vector;

/**
 * This agent handles two types of services, Taviz and FTP
 */

public class ServiceAgent implements ActionAgentIntf,
		AgentServiceConstants {

	private DebugLog dLog = new DebugLog("ServiceAgent");

	/**
	 * Replaced by the list read on each invokeService call.
	 */
	private Vector serviceObjects = new Vector();

	public ServiceAgent() {

		dLog.prn(2, "ServiceAgent(): Inside Constructor");

	}

	public String invokeService(IflowEnactmentContextIntf serverIface,
			String configFile) throws Exception {
		dLog.prn(2, "invokeService(" + configFile + "): Started");
		Services myServices = new ServicesImpl(configFile);
		serviceObjects = myServices.getServices();
		Service service = null;
		if (serviceObjects != null && serviceObjects.size() >= 1) {
			for (int i = 0; i < serviceObjects.size(); i++) {
				service = (Service) serviceObjects.elementAt(i);
				if (service.getType().equalsIgnoreCase("TAVIZ")) {
					AgentTavizService tavizService = new AgentTavizService(
							serverIface, service);
					String result = tavizService.invokeService();
					if ((result == null) || "".equalsIgnoreCase(result)) {
						dLog.prn(2, "invokeService(): Completed");
						return "";
					}
				} 
				else if (service.getType().equalsIgnoreCase("FTP")) {
					AgentFTPService ftpService = new AgentFTPService(
							serverIface, service);
					String result = ftpService.invokeService();
					if ((result == null) || "".equalsIgnoreCase(result)) {
						dLog.prn(2, "invokeService(): Completed");
						return "";
					} 
				} 
			
				else {
						// handle exception - invalid service type
						ServerOperationFailed sof = new ServerOperationFailed(19706);
						// The file name is the error's first parameter, so the message points at
						// the configuration holding the bad type.
						sof.setParam(0, configFile);
						dLog.prnEx(sof, "invokeService(): ");
						throw sof;					
				}
			}
		}
		dLog.prn(2, "invokeService(): Completed");
		return "Done";

	}
}
