package com.belnonex.iflow.serveree.impl.common;

import com.belnonex.ibpm.selftest.MandatoryServiceCheck;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.logging.IBPMLoggerFactory;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.kpilistener.KPIListenerEE;
import com.belnonex.iflow.model.util.EngineVersion;
import com.belnonex.iflow.server.impl.JavaScriptUtil;
import com.belnonex.iflow.serveree.impl.actionagent.AgentManager;
import com.belnonex.iflow.serveree.impl.analytics.AnalyticsTimerTaskHandler;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.cache.ObjectCache;
import com.belnonex.iflow.serveree.impl.cache.UserProfileCache;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.serveree.impl.serverimpl.ClusterSynchronizationHelper;
import com.belnonex.iflow.serveree.impl.serverimpl.KPIProcessor;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.EnactmentTimerTask;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.IflowTimerTaskHandler;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSR;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.Context;

/**
 * This class has the start routine for IBPM. The routines should be started in a very specific order to make sure of the
 * correct working of ibpm. So please do not change anything in routine execution unless you are modifying IBPM framework.
 *
 */
public class IflowStartup extends TimerTask implements Serializable {
	private static final long serialVersionUID = 1349874532866556138L;
	private DebugLog dLog = new DebugLog("IflowStartup");
  private String eePlatForm;
	private Timer timer;

	public static final long delayTime = 2000; //In milli seconds.
	public static final long idleTime = 1000; //In milli seconds.
	private int timerMsgCount = 0;

	/**
	 * Start the Timer to continue the Startup routine, Timer will be called every 2 seconds, and tries to start routine.
	 *
	 * Careful, the timer task runs more than once, so routines that must run only once should be started
	 * from the init() method.
	 *
	 */
	public void startTimer() {
		dLog.prn(2, "startTimer(): Started");

		// Initialize the system with default settings
		if(!SystemEnvironment.initialize(0)) {
			dLog.prn("!!! IBPM environment is not avaliable !!!");
			dLog.prn(2, "startTimer(): Completed");
			return;
		}

		// Re-load the system loggers
		try {
			IBPMLoggerFactory.reLoadSystemLoggers();
		} catch(Exception ex) {
			dLog.prnEx(ex, "startTimer: ");
		}

		LookupService.initalize();  // Initialize LookupService before accessing Database

		// Startup ClusterSynchronizationHelper
		ClusterSynchronizationHelper.initSocket();

		// Start the Analytics Timer Task
		if(BaseSystemEnvironment.vAnalyticsServerName != null) {
			AnalyticsTimerTaskHandler.getInstance().startTimer();
		}

	    timer = new Timer();
		// A TimerTask can be scheduled only once, so startTimer() must be called once per
		// instance. This task is the one repeated until startup completes.
		timer.scheduleAtFixedRate(this, idleTime, delayTime);
		dLog.prn(2, "startTimer(): Completed");
	}

	/**
	 * Start routine for the timer,
	 * Once the application server has started the timer is canceled.
	 */
	public void run() {
		dLog.prn(2, "run(): Started");

		timerMsgCount++;
		if(DebugLog.TRACE_INF) dLog.prn("startTimer("+ timerMsgCount +")");

		// Every exception is caught so the run cannot end abnormally; an exception escaping a
		// TimerTask would stop the java.util.Timer thread and end the polling.
		try {
			// Until init() sets vAppServerStarted, each run posts another startup message. The
			// first run comes 1 second after scheduling and then every 2 seconds, so the 101st
			// run, about 201 seconds in, begins flagging a startup exception on every further run.
			if(!BaseSystemEnvironment.vAppServerStarted) {
				if(timerMsgCount>100) MandatoryServiceCheck.setStarupException();
	            JmsMessagePoster.sendTimerTaskMessage(new Object[]{}, "MSG_TYPE", 1);
			} else {
				timer.cancel();
				if(DebugLog.TRACE_INF) dLog.prn("Timer Cancelled Successfully");
			}
		} catch(Exception e) {
			dLog.prnEx(e, " Failed to execute the IBPM startup routine task");
		}
		dLog.prn(2, "run(): Completed");
	}

	/**
	 * Initialize method to initialize all the routines which are needed for IBPM.
	 *
	 * Be very careful while modifying the routine.
	 */
	public void init() {
		dLog.prn(2, "init(): Starting Execution of startup routine.");

		try {
			EnactmentTimerTask.getInstance().startTimer();
			// Setting this flag makes the polling timer cancel itself on its next run.
			BaseSystemEnvironment.vAppServerStarted = true;
			BaseSystemEnvironment.vAppServerShutdownStarted = false;

			// The shutdown hook only raises the shutdown flag; it runs when the JVM begins to
			// exit.
			Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                	BaseSystemEnvironment.vAppServerShutdownStarted = true;
                }
            });
		} catch(Exception e) {
			dLog.prnEx(e, " FAILED to Initialize the IBPM startup routine");
		}
		dLog.prn(2, "init(): Finished Execution of startup routine, Completed");
	}

	/**
	 * This routine should perform all the necessary operations and changes in the database .
	 * These operations are need for successful operation of ibpm.
	 */
	public void performDbOperationsForStartup() {
		dLog.prn(2, "performDbOperationsForStartup(): Started");
		try {
			// Create the heartbeat record of this cluster node.
			createHeartbeatRecord();
			
			// Reset the error state of this cluster node.
			updateNodeState();
			
			// if tenant present , activate tenants
			startAllTenants();

			// Start the listening to KPIs if the application is running is "Relax" mode.
			if(BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("relax")) {
				startKPIMonitoring();
			}

			//Reload the unhandled Events.
			if(BaseSystemEnvironment.vServerRecovery) {
				loadUnhandledEvents();
			}
			
			// This message is only logged as a startup banner; the exception is never thrown. For
			// an unmatched server type, eePlatForm keeps whatever value it already holds.
			ServerOperationFailed operationFailed = new ServerOperationFailed (10150);
			operationFailed.setParam(0, "\n\n"+ System.getProperty("os.name") );
			operationFailed.setParam(1, "ibpm10150.param.1");
			operationFailed.setParam(2, EngineVersion.CURRENT.getVersion());
			operationFailed.setParam(3, EngineVersion.CURRENT.getBuildId());
		    if (BaseSystemEnvironment.vServerType.equals("EE-IS"))
		    	eePlatForm = "Interstage Application Server";
		    else if (BaseSystemEnvironment.vServerType.equals("EE-WS"))
		    	eePlatForm = "WebSphere";
		    else if (BaseSystemEnvironment.vServerType.equals("EE-JB"))
		    	eePlatForm = "JBoss";
		    else if (BaseSystemEnvironment.vServerType.equals("EE-WL"))
		    	eePlatForm = "WebLogic";

		    operationFailed.setParam(4, eePlatForm);
			operationFailed.setParam(5, new Date());
			dLog.prn(-1, operationFailed.getMessage());
		} catch(Exception e) {
			dLog.prnEx(e, " FAILED to perform database operations for IBPM startup");
		}
		dLog.prn(2, "performDbOperationsForStartup(): Completed");
	}

	/**
	 * make empty the last updated state of the cluster node along with error code
	 */
	private void updateNodeState () {
		dLog.prn(2, "updateNodeState()");
		try {
			// This cluster node is identified by its naming provider URL from the JMS properties.
			String thisNode = BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL);
			DbAccessHelperSR dbah = LookupService.getDbAccessHelper();
			dbah.updateClusterNodeErrorState(thisNode);
		} catch (ServerOperationFailed e) {
			dLog.prnEx(e, "updateNodeState(): ");
		}
	}

	/**
	 * Insert the heartbeat record here, this is just going to be one record for this cluster node.
	 */
	private void createHeartbeatRecord() {
		dLog.prn(2, "createHeartbeatRecord()");
		// Only a clustered node with cluster recovery enabled gets a heartbeat record. If creating
		// it fails, auto recovery is switched off.
		if(BaseSystemEnvironment.vEnableClusterRecovery && BaseSystemEnvironment.vServerInCluster) {
			try {
				DbAccessHelperSR dbah = LookupService.getDbAccessHelper();
				dbah.creatServerHeartBeatRecord();
			} catch(Exception e) {
				MandatoryServiceCheck.setAutoRecovery(false);
				dLog.prnEx(e, ErrorMessage.getErrorString(30068));
			}
		}
	}

	/**
	 * This method deletes user objects in database not assigned to any work item.
	 * @throws ServerOperationFailed
	 */
	public void deleteOldUsers() throws ServerOperationFailed {
		dLog.prn(2, "deleteOldUsers()");
		// A failure to get the helper propagates to the caller; failures while removing are only
		// logged.
		DbAccessHelperSR dbah = LookupService.getDbAccessHelper();

		try {
			dbah.removeOldUsers();
		} catch(Exception e) {
			dLog.prnEx(e, "Failed to remove old User References from Databsae.");
		}
	}

	/**
	 * Load all the unhandled Enactment Events to the Queue to finish by the Message Driven Bean.
	 *
	 * @throws ServerOperationFailed
	 */
	public void loadUnhandledEvents() throws ServerOperationFailed {
		dLog.prn(2, "loadUnhandledEvents()");
		try {
			DbAccessHelperSR dbah = LookupService.getDbAccessHelper();

			HistoryStruct[] his = null;
			TWFEvent[] events = null;

			/* Handle the Enactment Event */
			try {
				his = dbah.getAllUnhandledEnactmentEvent();
				events = convertToEvents(his);
				postEvents(events);
			} catch(Exception e) {
				dLog.prnEx(e, "loadUnhandledEvents() -- Failed to load Enactment Events: ");
			}

			/* Handle any Enactment Event for stopped Applications. */
			try {
				his = dbah.getAllApplicationStoppedEvents();
				events = convertToEvents(his);
				postEvents(events);
			} catch(Exception e) {
				dLog.prnEx(e, "loadUnhandledEvents() -- Failed to load Enactment Events for stopped application: ");
			}

			/* Handle the Timer Instance */
			try {
				TimerInstanceStruct[] tis = dbah.getAllUnhandledTimerInstance();
				IflowTimerTaskHandler.getInstance().updateExceutionTime(tis);
			} catch(Exception e) {
				dLog.prnEx(e, "loadUnhandledEvents() -- Failed to load Timer Events: ");
			}
		} catch(Exception e) {
			dLog.prnEx(e, "Failed to load loadUnhandledEvents()  ");
		}
	}

	/**
	 * Convert the Array of HistoryStruct to Array of Events
	 * @param hist the history records
	 * @return the events, or null if there are no records
	 */
	private TWFEvent[] convertToEvents(HistoryStruct[] hist) {
		TWFEvent[] events = null;
		// A null or empty input gives null, which postEvents treats as nothing to send.
		if(hist!=null && hist.length > 0 ) {
			int numEvents = hist.length;
			events = new TWFEvent[numEvents];
			HistoryStruct hs = null;
			for(int i=0; i<numEvents; i++) {
				hs = hist[i];
				events[i] = new TWFEvent(hs);
				// A record whose isHandled is 6 gets one more try on its rebuilt event.
				if(hs.isHandled == 6)
					events[i].setTryCount(events[i].getTryCount()+1);
			}
		}
		return events;
	}

	/**
	 * Send all the Enactment Events in batches
	 * @param events the events to send
	 * @throws ServerOperationFailed
	 */
	private void postEvents(TWFEvent[] events) throws ServerOperationFailed {
		dLog.prn(2, "postEvents()");
		int batchSize = 20;
		if(events==null) return;
		// Batches hold at most 20 events. With fewer than 20 the whole array goes as one message;
		// otherwise full batches go first and the remainder last, e.g. 45 events are sent as 20,
		// 20 and 5.
		if(events.length < batchSize) {
	        JmsMessagePoster.sendObjectMessage(events);
		} else {
			int noOfbatch = events.length/batchSize;
			int lastBatchSize = events.length%batchSize;
			for(int i=0; i<noOfbatch; i++) {
				TWFEvent[] tmpEvents = new TWFEvent[batchSize];
				for(int j=0; j<batchSize; j++) {
					tmpEvents[j] = events[(i*batchSize)+j];
				}
				JmsMessagePoster.sendObjectMessage(tmpEvents);
			}
			TWFEvent[] tmpEvents = new TWFEvent[lastBatchSize];
			for(int i=0; i<lastBatchSize; i++) {
				tmpEvents[i] = events[(noOfbatch*batchSize)+i];
			}
			if(lastBatchSize > 0)
				JmsMessagePoster.sendObjectMessage(tmpEvents);
		}
	}

	/**
	 * Start the routine which listens to KPIs as per the configuration file, if one is configured.
	 */
	public void startKPIMonitoring() {
		dLog.prn(2, "startKPIMonitoring()");
		try {
			// Add a new internal session for KPI evaluation.
			ActiveUsers.addServerInternalContext("iflowTrigger");

			if(BaseSystemEnvironment.vKPIListenerConfigFile != null && !BaseSystemEnvironment.vKPIListenerConfigFile.equals("")) {
				KPIListenerEE kpiListener = new KPIListenerEE();
				kpiListener.listenToKPIs(BaseSystemEnvironment.vKPIListenerConfigFile, new KPIProcessor());
			}
		} catch (Exception exception) {
			dLog.prnEx(exception, "startKPIMonitoring(): ");
			dLog.prn(0, "startKPIMonitoring: Failed to initialize for KPI Handling. "+ exception);
		}
	}

	// Return true, if the node starting is the first node.
	private boolean isFirstNode() throws Exception {
		boolean ret = true;
		// Outside a cluster this node always counts as first. In a cluster the first node is the
		// one whose provider URL sorts lowest among the registered URLs.
		if(BaseSystemEnvironment.vServerInCluster) {
			DbService dbServiceSR = null;
			try {
				dbServiceSR = LookupService.getDbService();
				String[] urls = dbServiceSR.getNamingProviderUrls("");
				Arrays.sort(urls);
				String thisNode = BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL);
				if(!thisNode.equals(urls[0])) ret = false;
			} finally {
				// The DbService connection is released even when the lookup or sort throws.
				LookupService.releaseConnectionLogErrors(dbServiceSR);
			}
		}
		return ret;
	}

	// refresh the User Profile Cache
	private void updateUserProfileCache(long tenantId) {
		try {
			// Only the first node refreshes the cache.
			if( isFirstNode() ) {
				UserProfileCache.refreshIfNecessary(tenantId);
			}
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(31201, e);
			dLog.prnEx(sof, "updateUserProfileCache(): ");
		}
	}

	/**
	 * Start all the tenants which are in running state.
	 */
	public void startAllTenants() {
		dLog.prn(2, "startAllTenants(): Started");
		try {
			DbAccessHelperSR dbah = LookupService.getDbAccessHelper();
			TenantStruct[] tenantStruct = dbah.getAllTenants();
			// In Relax mode there must be exactly one tenant and it must be named Default (any
			// case); otherwise the whole JVM exits.
			if(BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Relax") &&
							(tenantStruct.length  != 1 || !tenantStruct[0].getName().equalsIgnoreCase("Default"))) {
				dLog.prn(0, "startAllTenants: Failed to Start up the Server. Default tenant  not present.");
				System.exit(0);  // Terminate the server forcefully.
			}

			// Clear the Object Hash
			ObjectCache.initalize();

			// Clear the DdFrameworkFactory cache
			DdFrameworkFactory.clearCache();

			// Clear the Application State Cache
			ApplicationStateCache.getInstance().clearCache();
			
			//reset the global scope for javascript
			JavaScriptUtil.resetScope();

			// Do all the check before the Application goes on
			// 1. Test/Reset the IBPM Server to run or automatically recover threads.
			MandatoryServiceCheck.startTest();

			for(int i=0; i<tenantStruct.length; i++) {
				long tenantId = tenantStruct[i].getTenantId();
				// Only tenants in state 1 are started. A failure at any step deactivates that
				// tenant on this node and moves on to the next; the tenant is marked ready only
				// after activation and the profile cache refresh.
				if(tenantStruct[i].getState() == 1) {
					try {
						TenantUtils.activateTenantOfThisClusterNode(tenantId);
						updateUserProfileCache(tenantId);
						TenantUtils.setTenantReady(tenantId, true);
						// Start the pending agent requests if any.
						AgentManager manager = AgentManager.getInstance(tenantId);
						if (manager != null) manager.postAllTenantWorkItems(tenantId);						
					} catch (Exception e) {
						TenantUtils.deactivateTenantOfThisClusterNode(tenantId);
					}
				}
			}
		} catch (Exception exception) {
			dLog.prnEx(exception, "startAllTenants(): ");
			dLog.prn(0, "startAllTenants: Failed to start Tenant. "+ exception);
		}
		dLog.prn(2, "startAllTenants(): Completed");
	}
}
