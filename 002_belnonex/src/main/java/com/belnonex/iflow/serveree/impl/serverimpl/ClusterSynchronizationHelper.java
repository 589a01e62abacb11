/*
 * Keeps application and tenant state consistent across the nodes of a server cluster by
 * broadcasting small text commands over UDP multicast and acting on them on each node. Lifecycle
 * methods such as startApplication update the application's error state in the database through
 * DbAccessHelper, broadcast CLEAR_CACHE when that call returns true, and then clear this node's
 * own caches. sendMultiCast either sends a datagram made of action, sender URL and data separated
 * by newlines, or, when the server is not clustered, calls handleRequest directly. Received
 * datagrams are read by a chain of SocketTask threads over one shared static socket and dispatched
 * by handleRequest, which runs some actions inline and hands others to JmsMessagePoster as
 * timer-task messages. Node identity throughout is this server's JMS provider URL.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.actions.IBPMClassFactory;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.logging.IBPMLoggerFactory;
import com.belnonex.iflow.common.logging.ThreadMonitor;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.commonee.TenantCommon;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.dmsadapter.impl.DmsSessionHelper;
import com.belnonex.iflow.filelistener.DirectoryHandlerTimerTaskEE;
import com.belnonex.iflow.server.impl.JavaScriptUtil;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.server.impl.timerfactoryimpl.BusinessCalendar;
import com.belnonex.iflow.serveree.impl.actionagent.AgentManager;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.cache.ApplicationTimerDefCache;
import com.belnonex.iflow.serveree.impl.cache.ObjectCache;
import com.belnonex.iflow.serveree.impl.cache.TenantStateCache;
import com.belnonex.iflow.serveree.impl.common.DbAccessHelper;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;
import com.belnonex.iflow.serveree.impl.common.TenantUtils;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.IflowTimerTaskHandler;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.naming.Context;

/**
 * All members are static, and sendMultiCast, sendMultiCastForUpdateTriggerCache and handleRequest
 * synchronize on the class, so on one node sending and the handling of received requests never
 * overlap.
 */
public class ClusterSynchronizationHelper
{
	private static DebugLog dLog = new DebugLog("ClusterSynchronizationHelper");
	/**
	 * Separates the three fields of a datagram on both the sending and the receiving side; the
	 * data field must not itself contain a newline, because the receiver only uses the data when
	 * splitting yields exactly three parts.
	 */
	private static final String DELIMITER = "\n";

	//Actions
	public final static String CREATE             = "CREATE";
	/**
	 * Action names travel as the first field of each datagram and are matched with equals in
	 * handleRequest; the wire value of UPDATE_SYSTEM_PROPERTIES is UPDATE_PROPERTIES, so both ends
	 * must refer to the constant rather than its name.
	 */
	public final static String UPDATE             = "UPDATE";
	public final static String INSTALL            = "INSTALL";
	public final static String UNINSTALL          = "UNINSTALL";
	public final static String START              = "START";
	public final static String STOP               = "STOP";
	public final static String UPDATE_SYSTEM_PROPERTIES = "UPDATE_PROPERTIES";
	public final static String UPDATE_TENANT_PROPERTIES = "UPDATE_TENANT_PROPERTIES";
	public final static String CLEAR_CACHE              = "CLEAR_CACHE";
	public final static String UPDATE_TRIGGER_CACHE     = "UPDATE_TRIGGER_CACHE";
	public final static String CREATE_TENANT            = "CREATE_TENANT";
	public final static String ACTIVATE                 = "ACTIVATE";
	public final static String DEACTIVATE               = "DEACTIVATE";
	public final static String DELETE                   = "DELETE";

	/**
	 * If updateErrorState reports true for this node, other nodes are told to drop their cached
	 * state for the container; this node's ApplicationStateCache entry is cleared in every case,
	 * and unlike the other lifecycle methods only that one cache is cleared.
	 */
	public static void createApplication(long applicationContainerId, boolean inAppTransaction) throws ServerOperationFailed {
		dLog.prn(2, "createApplication(" + applicationContainerId + ", " +
				inAppTransaction + "): Started");
		String thisNode = BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL);
		if(DbAccessHelper.updateErrorState(applicationContainerId, thisNode, inAppTransaction))
			sendMultiCast(CLEAR_CACHE, String.valueOf(applicationContainerId));

		ApplicationStateCache.getInstance().clearCache(applicationContainerId);
		
		dLog.prn(2, "createApplication(): Completed");
	}

	public static void startApplication(long applicationContainerId, boolean inAppTransaction) throws ServerOperationFailed
	{
		dLog.prn(2, "startApplication(" + applicationContainerId + ", " +
				inAppTransaction + "): Started");
		String thisNode = BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL);
		// Tenant id and application id are read from the cache before clearApplicationCaches
		// clears it, and are reused for event recovery and the trigger start afterwards.
		long tenantId = ApplicationStateCache.getInstance().getTenantIdForApplicationContainer(applicationContainerId);
		String applicationId =  ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(applicationContainerId);
		String tenantName = TenantCommon.getTenantNameForTenantId(tenantId);
        // Only when the error state update returns true are work items re-posted, other nodes told
        // to clear their caches, and timers left in state 8 rescheduled; passing a null vector
        // makes recoverApplicationStoppedAppTimers schedule them on this node at once.
        boolean errorState = DbAccessHelper.updateErrorState(applicationContainerId, thisNode, inAppTransaction);
		if(errorState)
		{
			//Re - post all the unprocessed work items of the application, if any.

            AgentManager agentManager = AgentManager.getInstance(tenantId);
            // AgentManager.getInstance may return null for the tenant, in which case re-posting
            // work items is skipped.
            if(agentManager != null)
                agentManager.postAllApplicationWorkItems(applicationContainerId, tenantId);
            //Cleaning up the cache in all other nodes
            sendMultiCast(CLEAR_CACHE,String.valueOf(applicationContainerId));
            recoverApplicationStoppedAppTimers(applicationContainerId, null); // recover the timers stopped with the application
	    }
        // Local caches are cleared on every start, whatever the error state result, so this node
        // rebuilds its own state as well.
        clearApplicationCaches(applicationContainerId);
				
		//Below code need to happen every time to make the un - processed enactment events(due to the application was stopped) are
		//re - processed.

		recoverApplicationStoppedEvents(tenantId);
		// Triggers are started last, after the caches were cleared and the stopped enactment
		// events were re-posted.
		TenantUtils.startTrigger(tenantId, tenantName, applicationId, applicationContainerId);

		dLog.prn(2, "startApplication(): Completed");
	}

	public static void stopApplication(long applicationContainerId, boolean inAppTransaction) throws ServerOperationFailed {
		dLog.prn(2, "stopApplication(" + applicationContainerId + ", " +
				inAppTransaction + "): Started");
		// The application classloader is dropped before anything else, and clearApplicationCaches
		// removes it once more together with the other per-application caches.
		IBPMClassFactory.removeAppClassloaderFromCache(applicationContainerId);

		String thisNode = BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL);
		if(DbAccessHelper.updateErrorState(applicationContainerId, thisNode, inAppTransaction))
			sendMultiCast(CLEAR_CACHE, String.valueOf(applicationContainerId));
		clearApplicationCaches(applicationContainerId);

		dLog.prn(2, "stopApplication(): Completed");
	}

	/**
	 * Timer instances of the container are deleted from the database only when updateErrorState
	 * returns true; a failure there is logged as error 35011 with the application id and not
	 * rethrown, so the local caches are still cleared.
	 */
	public static void uninstallApplication(long applicationContainerId, boolean inAppTransaction) throws ServerOperationFailed {
		dLog.prn(2, "uninstallApplication(" + applicationContainerId + ", " +
				inAppTransaction + "): Started");
		String thisNode = BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL);
		if(DbAccessHelper.updateErrorState(applicationContainerId, thisNode, inAppTransaction)) {
			sendMultiCast(CLEAR_CACHE, String.valueOf(applicationContainerId));
			DbService dbs = null;
			try {
				dbs = LookupService.getDbService();
				dbs.deleteAppTimerInstancesForApp(applicationContainerId);
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(35011, e);
				sof.setParam(0, ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(applicationContainerId));
				dLog.prnEx(e, sof.getMessage());
			} finally {
				// The connection is released in finally whether or not the delete succeeded.
				LookupService.releaseConnectionLogErrors(dbs);
				dbs = null;
			}
		}
		clearApplicationCaches(applicationContainerId);
		dLog.prn(2, "uninstallApplication(): Completed");
	}

	/**
	 * Follows the stopApplication sequence without the early classloader removal: a conditional
	 * CLEAR_CACHE broadcast, then all local per-application caches cleared.
	 */
	public static void updateApplication(long applicationContainerId, boolean inAppTransaction) throws ServerOperationFailed {
		dLog.prn(2, "updateApplication(" + applicationContainerId + ", " +
				inAppTransaction + "): Started");
		String thisNode = BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL);
		if(DbAccessHelper.updateErrorState(applicationContainerId, thisNode, inAppTransaction))
			sendMultiCast(CLEAR_CACHE, String.valueOf(applicationContainerId));
		clearApplicationCaches(applicationContainerId);

		dLog.prn(2, "updateApplication(): Completed");
	}

	/**
	 * Re-initializes the system environment with the given load flag and only logs a false result;
	 * handleRequest calls it with 1 on nodes other than the one named in the data.
	 */
	public static void updateSystem(int loadFlag)
	{
		dLog.prn(2, "updateSystem(): Started");
		if ( ! SystemEnvironment.initialize(loadFlag) )
		{
			//issue a warning
			dLog.prn("!!! IBPM environment is not avaliable !!!");
		}
		dLog.prn(2, "updateSystem(): Completed");
	}
	
	/**
	 * Parses data of the form tenantId&node, so 7&nodeA gives tenant 7 and node nodeA, and reloads
	 * tenant 7 on every node except nodeA; data without an ampersand is logged and ignored.
	 */
	private static void updateTenant(String data)
	{
		long tenantId = -1;
		String nodeName = "";
		int idx = data.indexOf("&");
		if(idx != -1)
		{
			tenantId = Long.parseLong(data.substring(0,idx));
			nodeName = data.substring(idx+1);			
		
			String thisNode = BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL);
			if(!thisNode.equals(nodeName)) //Exclude the execution for the updated node
				updateTenant(tenantId);
		}
		else //malformed message, no node part
			dLog.prn(0, "Could not handle update tenant event : " + data);
	}
	/**
	 * Re - load all the tenant related properties if the tenant is active,
	 * and clear the tenant loggers.
	 * @param tenantId
	 */
	public static void updateTenant(long tenantId)
	{
		// Properties are reloaded only when the tenant's state is 1, while tenant loggers are
		// cleared whatever the state.
		dLog.prn(2, "updateTenant(): Started");
		try
		{
			TenantStruct tenantStruct = DbAccessHelper.getTenant(tenantId);
			if(tenantStruct.getState() == 1)
			{
				String tenantName = TenantCommon.getTenantNameForTenantId(tenantId);
				IBPMPropStruct[] ibpmPropStruct =  DbAccessHelper.getIBPMProperties(tenantId);
				if ( ! TenantEnvironment.reLoadProperties(tenantId, tenantName, ibpmPropStruct))
				{
					//issue a warning
					dLog.prn("!!! IBPM environment is not avaliable !!!");
				}
			}
			
			// Logger clearing has its own try, so its failure is logged with a stack trace while
			// the outer catch covers the database reads; neither exception reaches the caller.
			try
			{
				IBPMLoggerFactory.clearTenantLoggers(tenantId);
			}
			catch(Exception e)
			{
				dLog.prnEx(e, "updateTenant() ");
				dLog.prn(0, "updateTenant: Failed to updfate the tenant. " + e);
			}			
		}
		catch(Exception e)
		{
			dLog.prn(0, "updateTenant() " + e);
		}
		dLog.prn(2, "updateTenant(): Completed");
	}

	/**
	 * One multicast socket per JVM, created lazily by initSocket and shared by the sender and
	 * every SocketTask listener; it stays null when the server is not clustered.
	 */
	private static MulticastSocket socket = null;

	/**
	 * Broadcasts an action that needs no data, sending 0 as the data field.
	 */
	public static synchronized void sendMultiCast(final String action)
	{
		sendMultiCast(action,"0");
	}
	/**
	 * In a cluster the message goes out as one datagram to the configured group address and port;
	 * outside a cluster handleRequest runs at once on this thread with isFromMessage true, whereas
	 * datagrams received from the group are handled with false. Send failures are logged and not
	 * thrown.
	 */
	public static synchronized void sendMultiCast(final String action, String data)
	{
		dLog.prn(2, "sendMultiCast(" + action + ", " + data + ")");
		String serviceProviderUrl = BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL);
		// Null data becomes empty so the datagram still carries three fields.
		if(data == null)
			data = "";
		if(!BaseSystemEnvironment.vServerInCluster)
			handleRequest(action, serviceProviderUrl, data, true);
		else
		{
			// The first send also creates the socket and starts the listener, so a node is
			// receiving broadcasts no later than its first send.
			initSocket();

			String dataToSent = 
				action + DELIMITER + 
				serviceProviderUrl + DELIMITER +				
				data;
			// getBytes uses the platform default charset and the receiver reads at most 256 bytes,
			// so action, URL and data together have to fit in that many bytes of that encoding.
			byte[] buffer = dataToSent.getBytes();
			try
			{
				socket.send(new DatagramPacket(buffer, buffer.length,
						InetAddress.getByName(BaseSystemEnvironment.vClusterMulticastTopic),
						BaseSystemEnvironment.vClusterMulticastPort));
			}
			catch (UnknownHostException e)
			{
				dLog.prnEx(e, "ClusterSynchronizationHelper.sendMultiCast(" + action + ", " + data + ")");
			}
			catch (IOException e)
			{
				dLog.prnEx(e, "ClusterSynchronizationHelper.sendMultiCast(" + action + ", " + data + ")");
			}
		}
	}

//	Joins the multicast group and starts listening for cluster events.
	public static void initSocket()
	{
		// Does nothing outside a cluster. The socket is created only once; if construction throws,
		// socket stays null and the next call tries again.
		if(!BaseSystemEnvironment.vServerInCluster)
			return;
		if(socket == null)
		{
			try
			{
				socket = new MulticastSocket(BaseSystemEnvironment.vClusterMulticastPort);
				socket.joinGroup(InetAddress.getByName(BaseSystemEnvironment.vClusterMulticastTopic));
				// The first listener is run by a Timer with no delay; from then on each listener
				// starts its successor itself.
				SocketTask socketTask = new SocketTask();
				Timer timer = new Timer();
				timer.schedule(socketTask,0);
			}
			catch (IOException e)
			{
				dLog.prnEx(e, "initSocket():");
			}
		}
	}

	/**
	 * Handles one datagram per run: it blocks on the shared socket, starts a new SocketTask on a
	 * fresh thread as soon as a packet arrives, and only then dispatches the packet, so one thread
	 * keeps waiting on receive while earlier packets are processed.
	 */
	private static class SocketTask extends TimerTask
	{
		private static DebugLog dLog = new DebugLog("SocketTask");	

		public void run()
		{
			try
			{
				// A packet longer than 256 bytes is cut to the size of this buffer.
				byte[] buffer = new byte[256];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

				// Note: receive() call blocks until something is delivered 
				socket.receive(packet);
				// re - schedule the task immediately so that any other request can be handled in another thread while
				// the current request is handled in this one.

				SocketTask socketTask = new SocketTask();
				new Thread(socketTask).start();

				// The string covers the whole buffer, so its unused tail is zero bytes; trim on
				// the data field strips them.
				String data = new String(packet.getData());
				String[] dataParts = data.split(DELIMITER);
				//The message contains action, sender node and data.
				String datain = "";

				// With exactly three parts the third is the data, so CLEAR_CACHE, nodeA and 55 on
				// three lines give data 55; any other count leaves data empty, for example a data
				// field holding a newline yields four parts.
				if(dataParts.length == 3)	 // if the data part exists
					datain = dataParts[2].trim();
				handleRequest(dataParts[0],dataParts[1],datain,false);
			}
			catch (IOException e)
			{
				dLog.prnEx(e, "SocketTask.run()");
			}
		}
	}

	/**
	 * Method to handle received requests. It's called by: Received socket requests,
	 *	requests sent while not in a cluster
	 * @param action
	 * @param serviceProviderUrl
	 * @param data
	 * @param isFromMessage
	 */
	private static synchronized void handleRequest(final String action, String serviceProviderUrl, String data, boolean isFromMessage)
	{
		// Dispatches on the action string, passing isFromMessage on as the inAppTransaction flag
		// of the lifecycle methods; an unknown action falls through with no effect, and
		// ServerOperationFailed from any branch is logged rather than thrown.
		try
		{
			// Compared with the data field for property updates and with the sender URL for
			// activate and deactivate, so the originating node skips work it already did.
			String thisNode = BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL);
			if(action.equals(ClusterSynchronizationHelper.UPDATE))
				updateApplication(Long.parseLong(data), isFromMessage);
			else if(action.equals(ClusterSynchronizationHelper.CREATE))
			{
				createApplication(Long.parseLong(data), isFromMessage);
			}
			else if(action.equals(ClusterSynchronizationHelper.INSTALL))
				installApplication(Long.parseLong(data), isFromMessage);
			else if(action.equals(ClusterSynchronizationHelper.UNINSTALL))
				uninstallApplication(Long.parseLong(data), isFromMessage);
			else if(action.equals(ClusterSynchronizationHelper.START))
			{
				// The id and the flag are not acted on here; they are handed to JmsMessagePoster
				// as a timer-task message of type 13 and handled wherever that message is
				// processed.
				long tenantId = Long.parseLong(data);
				Object[] obj = new Object[2];
				obj[0] = new Long(tenantId);
				obj[1] = new Boolean(isFromMessage);
				//schedule a task to start the application on this node.
				JmsMessagePoster.sendTimerTaskMessage(obj,"MSG_TYPE",13);
			}
			else if(action.equals(ClusterSynchronizationHelper.STOP))
				stopApplication(Long.parseLong(data), isFromMessage);
			else if(action.equals(ClusterSynchronizationHelper.UPDATE_SYSTEM_PROPERTIES))
			{
				// For this action the data field carries the node that changed the properties, so
				// that node does not reload them a second time.
				if(!thisNode.equals(data))//Exclude the execution for the updated node
					updateSystem(1);
			}
			else if(action.equals(ClusterSynchronizationHelper.UPDATE_TENANT_PROPERTIES))					
				updateTenant(data);
			else if(action.equals(ClusterSynchronizationHelper.CLEAR_CACHE))
			{
				// Only the state cache and the classloader are dropped here, not the full set that
				// clearApplicationCaches clears.
				ApplicationStateCache.getInstance().clearCache(Long.parseLong(data));
				IBPMClassFactory.removeAppClassloaderFromCache(Long.parseLong(data));
			}
			else if(action.equals(ClusterSynchronizationHelper.UPDATE_TRIGGER_CACHE))
			{
				//schedule a task to update the trigger cache in this node
				Object[] obj = new Object[1];
				// The raw string, in the format built by createUpdateTriggerCacheMessage, is
				// passed on unparsed as a type 14 timer-task message.
				obj[0] = data;
				JmsMessagePoster.sendTimerTaskMessage(obj,"MSG_TYPE",14);
			}
			else if(action.equals(ClusterSynchronizationHelper.ACTIVATE))
			{
				// activate request is sent through multicast not through message so this additional check validates that its received by others and not by the requested node
				if(!serviceProviderUrl.equals(thisNode))
				{
					// Only receivers other than the sender post the type 10 task; DEACTIVATE below
					// does the same with type 12.
					long tenantId = Long.parseLong(data);
					Object[] obj = new Object[1];
					obj[0] = new Long(tenantId);
					//schedule a task to activate the tenant on this node.
					JmsMessagePoster.sendTimerTaskMessage(obj,"MSG_TYPE",10);
				}
			}
			else if(action.equals(ClusterSynchronizationHelper.DEACTIVATE))
			{
				if(!serviceProviderUrl.equals(thisNode))
				{
					long tenantId = Long.parseLong(data);
					Object[] obj = new Object[1];
					obj[0] = new Long(tenantId);
					//schedule a task to deactivate the tenant on this node.
					JmsMessagePoster.sendTimerTaskMessage(obj,"MSG_TYPE",12);
				}
			}
			else if(action.equals(ClusterSynchronizationHelper.DELETE))
			{
				// DELETE data carries tenantId&tenantName&node and is parsed by
				// deleteTenant(String).
				deleteTenant(data);
			}
			else if(action.equals(ClusterSynchronizationHelper.CREATE_TENANT))
			{
				// No sender check is made for CREATE_TENANT, unlike ACTIVATE and DEACTIVATE.
				createTenant(Long.parseLong(data));
			}
		}
		catch (ServerOperationFailed sof)
		{
			dLog.prnEx(sof, "ClusterSynchronizationHelper.handleRequest(" + action + ", " + data + ")");
		}
	}

	/* ================= Bulk event delivery ================= */
	public static void recoverApplicationStoppedEvents(long tenantId)
	{
		// Loads the tenant's history entries in state 8, wraps each in a TWFEvent in the same
		// order and re-posts them through postEventBatches. No entries means nothing is posted,
		// any failure is only logged, and the connection is released in finally on every path, the
		// early return included.
		DbService dbService = null;
		try
		{
			dbService = LookupService.getDbService();
			int[] states = new int[1];
			states[0] = 8;
			HistoryStruct[] hist = dbService.getHistoryByStateForTenant(states, tenantId, -1);
			if(hist == null || hist.length == 0)
				return;
			TWFEvent[] inEvents = new TWFEvent[hist.length];
			TWFEvent inEvent = null;
			for(int i=0; i<hist.length; i++)
			{
				inEvent = new TWFEvent(hist[i]);
				inEvents[i] = inEvent;
			}
			postEventBatches(inEvents);
		}
		catch (Exception e)
		{
			dLog.prn(0, "recoverApplicationStoppedEvents() -- Failed to load Enactment Events for stopped application: " + e);
		}
		finally
		{
			LookupService.releaseConnectionLogErrors(dbService);
		}
	}

	/**
	 * Finds the container's timer instances in state 8, sets their handled flag to 0 and writes
	 * them back, then either reschedules them on this node or, when the caller passes a vector,
	 * appends them for the caller to schedule. Failures are logged as error 35021 with the
	 * application id and not thrown, and the trace started for the tenant is ended in finally.
	 */
	public static void recoverApplicationStoppedAppTimers(long applicationContainerId, Vector appTimers)
	{
		dLog.prn(2, "recoverApplicationStoppedAppTimers(" + applicationContainerId + "): started");
		DbService dbService = null;
		ServerOperationFailed sof = null;
		String appId = "";
		try
		{
			long tenantId = ApplicationStateCache.getInstance().getTenantIdForApplicationContainer(applicationContainerId);
			appId = ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(applicationContainerId);
			ThreadMonitor.startTrace(tenantId);

			dbService = LookupService.getDbService();
			int[] states = new int[1];
			states[0] = 8;
			TimerInstanceStruct[] timerInstancesToDelete = dbService.getAppTimerInstanceByStateForApp(states, applicationContainerId);
			if (timerInstancesToDelete != null)
			{   //reset the status of secheduled timer from 8 to 0 for re-executed immedietly
				for (int i = 0; i < timerInstancesToDelete.length; i++)
					timerInstancesToDelete[i].setIsHandled(0);
				dbService.updateApplicationTimerInstances(timerInstancesToDelete);
				if (appTimers == null)
				{
					//No vector given: the timers are scheduled immedietly by this node
					IflowTimerTaskHandler.getInstance().updateExceutionTime(timerInstancesToDelete);
				}
				else
				{
					//This updated timers are added to the vector to be scheduled by the caller
					for (int i = 0; i < timerInstancesToDelete.length; i++)
						appTimers.add(timerInstancesToDelete[i]);
				}
				// Error 35022 with the application id is logged whenever the query returned an
				// array, even an empty one.
				sof = new ServerOperationFailed(35022);
				sof.setParam(0, appId);
				dLog.prn(-1, sof.getMessage());
			}
		}
		catch (Exception e)
		{
			sof = new ServerOperationFailed(35021, e);
			sof.setParam(0, appId);
			dLog.prnEx(e, sof.getMessage());
		}
		finally
		{
			dLog.prn(2, "recoverApplicationStoppedAppTimers(" + applicationContainerId + "): completed");
			LookupService.releaseConnectionLogErrors(dbService);
			dbService = null;
			ThreadMonitor.endTrace();
		}
	}

	/**
	 * Sends the events in messages of at most 20 each, keeping their order; fewer than 20 events
	 * go out as a single message.
	 */
	private static void postEventBatches(TWFEvent[] events)throws ServerOperationFailed
	{
		if(events == null || events.length == 0)
			return;
		int batchSize = 20;
		int eventCount = events.length;
		//Regulating the batch size
		if(eventCount<batchSize)
		{
			JmsMessagePoster.sendObjectMessage(events);
			return;
		}
		// For 45 events batchCount is 2 and extra is 5, so indexes 0 to 19 and 20 to 39 are sent
		// as full batches and 40 to 44 as the remainder; 40 events send two batches and return
		// because extra is 0.
		int batchCount = eventCount/batchSize;
		int extra = eventCount%batchSize;
		TWFEvent[] postEvents = null;
		for(int i=0; i<batchCount; i++)
		{
			postEvents = new TWFEvent[batchSize];
			System.arraycopy(events, i*batchSize, postEvents, 0, batchSize);
			JmsMessagePoster.sendObjectMessage(postEvents);
		}
		if(extra == 0)
			return;
		postEvents = new TWFEvent[extra];
		System.arraycopy(events, batchCount*batchSize, postEvents, 0, extra);
		JmsMessagePoster.sendObjectMessage(postEvents);
	}

	/* ================= Cluster Synchronization ================= */

	/**
	 * Create an broad cast message as string.
	 * @param nd
	 * @return String representation of the PDNotificationData
	 * @see com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData
	 */
	private static String createUpdateTriggerCacheMessage(PDNotificationData nd)
	{
		// Joins the four fields with commas in a fixed order, so eventType 3, procDefId 101,
		// tenantId 7 and container 55 give 3,101,7,55, which MessageToPDNotificationData splits
		// back in the same order.
		dLog.prn(2, "createUpdateTriggerCacheMessage(): " + nd.eventType + " " + nd.procDefId);
		return new String(nd.eventType+","+nd.procDefId+","+nd.tenantId+","+nd.applicationContainerId);
	}

	/**
	 * Class specific inverse representation of method createUpdateTriggerCacheMessage(PDNotificationData)
	 * @param msg
	 * @return Reconstructed PDNotificationData object from message.
	 * @see #createUpdateTriggerCacheMessage(PDNotificationData nd)
	 */
	private static PDNotificationData MessageToPDNotificationData(String msg)
	{
		// Returns null unless all four tokens are present; StringTokenizer skips empty tokens, so
		// 3,,7,55 yields only three and gives null. A non-numeric token throws
		// NumberFormatException from the wrapper constructors.
		dLog.prn(2, "MessageToPDNotificationData(): " + msg);
		String type = null;
		String id = null;
		String tenantId = null;
		String applicationContainerId = null;
		PDNotificationData pnd = null;
		StringTokenizer t = new StringTokenizer(msg,",");
		if (t.hasMoreTokens())
			type = t.nextToken();
		if (t.hasMoreTokens())
			id = t.nextToken();
		if (t.hasMoreTokens())
			tenantId = t.nextToken();
		if (t.hasMoreTokens())
			applicationContainerId = t.nextToken();
		if(type != null && id != null && tenantId != null && applicationContainerId != null)
		{
			pnd = new PDNotificationData();
			pnd.eventType = new Integer(type);
			pnd.procDefId = new Long(id);
			pnd.tenantId = new Long(tenantId);
			pnd.applicationContainerId = new Long(applicationContainerId);
		}
		return pnd;
	}

	/**
	 * Used to send the trigger update cache broadcast.
	 * @param nd PDNotificationData
	 * @see com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData
	 */
	public static synchronized void sendMultiCastForUpdateTriggerCache(PDNotificationData nd)
	{
		// The encoded string travels as the data field, so it is bound by the same 256-byte limit
		// and must not contain a newline.
		sendMultiCast(UPDATE_TRIGGER_CACHE, createUpdateTriggerCacheMessage(nd));
	}

	/**
	 * Handling a trigger cache update broadcast.
	 * @param msg message received
	 */
	public static void updateTriggerCache(String msg) throws ServerOperationFailed
	{
		// A message that does not parse returns without touching the cache, and parse or cache
		// errors are logged rather than thrown.
		dLog.prn(2, "updateTriggerCache(): " + msg);
		try
		{
			PDNotificationData nd = MessageToPDNotificationData(msg);
			if(nd == null)
				return;
			ObjectCache.updateTdCache(nd);
		}
		catch(Exception e)
		{
			dLog.prnEx(e, "updateTriggerCache");
		}
		finally
		{
			dLog.prn(2, "updateTriggerCache(): Completed");
		}
		
	}

	/**
	 * clear the cache in the node which resides only within the node.
	 * @param applicationContainerId
	 */
	public static void clearApplicationCaches(long applicationContainerId)
	{
		// Clears only this node; the callers send the CLEAR_CACHE broadcast for other nodes
		// separately.
		JavaScriptUtil.clearCache(applicationContainerId);
        ApplicationStateCache.getInstance().clearCache(applicationContainerId);
        IBPMClassFactory.removeAppClassloaderFromCache(applicationContainerId);
        BusinessCalendar.clearCache(applicationContainerId);
        AgentManager.clearCache(applicationContainerId);
		ObjectCache.clearCache(applicationContainerId);
        // Besides the caches, this cancels the timer DirectoryHandlerTimerTaskEE keeps for the
        // application.
        DirectoryHandlerTimerTaskEE.cancelTimerForApplication(applicationContainerId);
		ApplicationTimerDefCache.clearCache(applicationContainerId);
	}
	/**
	 * Handles a tenant delete event of the form tenantId&tenantName&node.
	 * The tenant is deleted only on nodes other than the sending one.
	 * @param data
	 */

	private static void deleteTenant(String data)throws ServerOperationFailed
	{
		// Splits at the first and the last ampersand, so 7&sales&nodeA gives tenant 7, name sales
		// and node nodeA, and a tenant name may itself contain an ampersand.
		dLog.prn(2, "delete(data: "+data+"): Started");
		int idx = data.indexOf("&");
		int idxLast = data.lastIndexOf("&");
		long tenantId = -1;
		String tenantName = null;
		String nodeName = "";
		if(idx != -1)
		{
			tenantId = Long.parseLong(data.substring(0,idx));
			tenantName = data.substring(idx+1,idxLast);
			nodeName = data.substring(idxLast+1);			
		
			String thisNode = BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL);
			// The name has to be one plain path element before it is used to locate the directory
			// to delete; otherwise the event is logged and dropped.
			if(!isSingleFolderName(tenantName))
				dLog.prn(0, "Could not handle deleteTenant tenant event : " + data);
			else if(!thisNode.equals(nodeName)) //Exclude the execution for the updated node
				deleteTenant(tenantId,tenantName);
		}
		else   // malformed message
		{
			dLog.prn(0, "Could not handle deleteTenant tenant event : " + data);
		}
		
		dLog.prn(2, "delete(data: "+data+"): Completed");
	}

	private static boolean isSingleFolderName(String name)
	{
		// Rejects null, empty, . and .., any name with a slash or backslash, and any name that
		// File does not return unchanged as its last element, so sales passes while ../sales or
		// a/b fail.
		return name != null && name.length() > 0
				&& !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') == -1 && name.indexOf('\\') == -1
				&& new File(name).getName().equals(name);
	}
	/**
	 * called when the tenant is deleted in that particular node.
	 * Removes the tenant home directory, the tenant loggers and the cached tenant state.
	 * @param tenantId
	 * @param tenantName
	 */

	public static void deleteTenant(long tenantId, String tenantName)throws ServerOperationFailed
	{
		// Loggers are cleared before the home directory is removed and the tenant state cache is
		// cleared last; the first failure skips the remaining steps and is only logged.
		dLog.prn(2, "delete(tenantId: "+tenantId +", tenantName" + tenantName + "): Started");

		File tenantHome = null;
		String retVal = null;
		try 
		{	
			retVal = TenantCommon.getTenantHome(tenantName, false).toString();
			tenantHome = new File(retVal);
			IBPMLoggerFactory.clearTenantLoggers(tenantId);
			TenantUtils.deleteDirectory(tenantHome);
			TenantStateCache.clearCache(tenantId);	
			dLog.prn(2, "delete(tenantId: "+tenantId +", tenantName" + tenantName + "): Completed");
		}
		catch(Exception e)
		{
			dLog.prnEx(e, "delete");
		}
	}


		/**
			* Create Tenant Folders and initialize the DMS session for the tenant.
			* @param tenantId
			*/

		private static void createTenant(long tenantId)throws ServerOperationFailed
	{
		// Looks up the tenant name, creates the tenant's folders and then initializes its DMS
		// session; a failure skips the later steps and is logged, not thrown.
		dLog.prn(2, "activate(tenantId: "+tenantId +"): Started");
		try
		{
			
			String tenantName = TenantCommon.getTenantNameForTenantId(tenantId);
			TenantUtils.createTenantFolders(tenantName,tenantId);
			
			DmsSessionHelper.initalize(tenantId, tenantName); // Initializing the DmsSession for that particular tenant
			dLog.prn(2, "activate(): Completed");
		}
		catch(Exception e)
		{
			dLog.prnEx(e, "activate");
		}
	}


	/**
	 * Reads the tenant id before clearing the state cache, broadcasts CLEAR_CACHE when
	 * updateErrorState returns true, then has the tenant's AgentManager, if there is one, update
	 * the container's agents. Unlike the other lifecycle methods an agent failure is rethrown, as
	 * error 22035, and only the state cache is cleared here.
	 */
	public static void installApplication(long applicationContainerId, boolean inAppTransaction) throws ServerOperationFailed {
		dLog.prn(2, "installApplication(" + applicationContainerId + ", " +
				inAppTransaction + "): Started");
		String thisNode = BaseSystemEnvironment.vJmsProperties.getProperty(Context.PROVIDER_URL);
		long tenantId = ApplicationStateCache.getInstance().getTenantIdForApplicationContainer(applicationContainerId);
		if(DbAccessHelper.updateErrorState(applicationContainerId, thisNode, inAppTransaction))
			sendMultiCast(CLEAR_CACHE, String.valueOf(applicationContainerId));
        ApplicationStateCache.getInstance().clearCache(applicationContainerId);

		try
		{// update the application agents of the tenant
			AgentManager agentManager = AgentManager.getInstance(tenantId);
            if(agentManager != null)
                agentManager.updateApplicationAgents(applicationContainerId);
		}
		catch (Exception e)
		{
			dLog.prnEx(e, "installApp() - " +
					"AgentManager.addApplicationAgents(" + applicationContainerId + ")");
			throw new ServerOperationFailed(22035, e);
		}

		dLog.prn(2, "installApplication(): Completed");
	}
}
