/*
 * Holds the self-test state of this server and of its cluster peers in static fields that all
 * callers share. startTest runs four prerequisite checks in a retry loop until none of them
 * reports an exception. It then marks the server running and broadcasts an init event.
 * validateState lets operations through only in that running state. Peer events arrive through
 * updateClusterInfo, which records the peer's state and answers init events so both nodes learn of
 * each other. With self test disabled, startTest marks the server running at once and
 * validateState passes without testing.
 */
package com.belnonex.ibpm.selftest;

import com.belnonex.ibpm.selftest.client.SelfTestEvent;
import com.belnonex.ibpm.selftest.database.DbSchemaChecker;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.ObjectCloner;
import com.belnonex.iflow.common.SelfTestStatus;
import com.belnonex.iflow.common.SelfTestStatusImpl;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.ModelException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Vector;

public class MandatoryServiceCheck
{
	private static DebugLog dLog = new DebugLog("MandatoryServiceCheck");

	// server states: 1 = unavailable, 2 = uninitialized, 3 = running
	private static  int serverState = 2;
	/**
	 * Set when the class loads; startTest reads it again before use, so a value set later is
	 * picked up.
	 */
	private static String serverName = BaseSystemEnvironment.vServerName;
	private static final long retryIntervalSec = 60;
	/**
	 * Failure details are logged on every fifth failed round, starting with the first.
	 */
	private static final int prntIn = 5;
	/**
	 * Collects the exceptions of one round of checks; resetExceptionList empties it after each
	 * failed round.
	 */
	private static Vector exceptionList = new Vector();
	/**
	 * Per-server states and exceptions keyed by server name, covering this node and every peer
	 * heard from.
	 */
	private static SelfTestStatusImpl serverStatus = new SelfTestStatusImpl();
	private static boolean autoRecovery = true;

	///////////////////////////////////////////////////////////////////////////////////
	public MandatoryServiceCheck()
	{
		dLog.prn(2, "MandatoryServiceCheck(): Inside Constructor");
	}	

	///////////////////////////////////////////////////////////////////////////////////
	public static void startTest()
	{
		dLog.prn(2, "startTest() " + "EnableSelfTest: " + BaseSystemEnvironment.vEnableSelfTest + " : Started");

		//Allow the self test to passthru
		if (!BaseSystemEnvironment.vEnableSelfTest)
		{
			// No checks are run and no init event is posted, so peers are not told about this
			// node.
			serverState = 3;
			dLog.prn(2, "startTest(): Completed");
			return;
		}

		serverName = BaseSystemEnvironment.vServerName;		

		serverStatus.setCurrentServer(serverName); 
		// Publishes the current state, 2 on first start, before any check runs.
		serverStatus.setServerStates(serverName, serverState);

		int cnt = 0;
		// Blocks the calling thread until every check passes; each failed round is followed by a
		// wait of retryIntervalSec, which is 60 seconds.
		while(true)
		{
			// Exceptions from all four checkers are merged into exceptionList, so one round
			// gathers every failure.
			updateExceptionList(EjbJMSSelfTest.getSelfTestStatus());
			updateExceptionList(DbSchemaChecker.getSelfTestStatus());
			updateExceptionList(SMTPConfigChecker.getSelfTestStatus());
			updateExceptionList(AgentsSelfTest.getSelfTestStatus());

			//Proceed only when no exceptions found
			if(exceptionList.isEmpty())
			{	
				serverState = 3;
				serverStatus.setServerStates(serverName, serverState);				
				// Clears the exceptions stored by earlier failed rounds.
				serverStatus.setSeverExceptions(serverName, new ModelException[0]);

				//send self test passed message to cluster
				SelfTestEvent initEvent = 
					new SelfTestEvent(serverName, serverState, serverStatus.getSeverExceptions(serverName), SelfTestEvent.SERVER_INIT_EVENT);
				// The init event lets peers record this node and reply with their own state.
				JmsTestUtil.postSelfTestEvent(initEvent);
				dLog.prn(2, "startTest(): Completed");
				return;
			}

			//Not yet done with preqrequistie, hence update exception list
			resetExceptionList(cnt++);

			//Sleep for retry interval before running self test again
			try {Thread.sleep(retryIntervalSec * 1000);}catch(InterruptedException ie) {Thread.currentThread().interrupt(); return;}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	public static void validateState() throws ServerOperationFailed
	{
		dLog.prn(2, "validateState(): Started");
		if (!BaseSystemEnvironment.vEnableSelfTest) 
		{
			dLog.prn(2, "validateState(): Completed");
			return;
		}

		// Any state but 3 fails, including while startTest is still retrying.
		if (3 != serverState)
		{
			StringBuffer sb = new StringBuffer();
			ModelException[] meList = serverStatus.getSeverExceptions(serverName);
			// Lists the exceptions from the last failed round, one per line, or the startup
			// exception if setStarupException stored it.
			for (int i=0; i<meList.length; i++)
				sb.append(meList[i] + "\n"); //NLS not required

			// The message carries the state text from getStateAsString, for example the
			// uninitialized text followed by "(2)".
			ServerOperationFailed sof = new ServerOperationFailed(30063, getStateAsString());
			sof.setParam(1, sb.toString());
			dLog.prnEx(sof, "validateState(): ");
			throw sof;
		}

		dLog.prn(2, "validateState(): Completed");
	}

	///////////////////////////////////////////////////////////////////////////////////
	// public APIs to obain current self test status
	///////////////////////////////////////////////////////////////////////////////////
	public static SelfTestStatus getSelfTestStatus() throws ModelException
	{		
		if(DebugLog.TRACE_INF) dLog.prn("getSelfTestStatus()");		
		if (!BaseSystemEnvironment.vEnableSelfTest) 
		{
			//SelfTest Disabled
			throw new ModelException(30064);
		}

		try 
		{
			// A deep copy is returned so callers cannot change the shared status; any failure of
			// the copy is wrapped in a ModelException.
			return (SelfTestStatus)ObjectCloner.deepCopy(serverStatus);
		}
		catch(Exception e)
		{
			dLog.prnEx(e, "getSelfTestStatus(): ");
			throw new ModelException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// update server status when a new server info is published by a cluster node
	///////////////////////////////////////////////////////////////////////////////////
	public static void updateClusterInfo(SelfTestEvent infoEvent)
	{
		dLog.prn(2, "updateClusterInfo(" + infoEvent + "): Started");
		// Events carrying this node's own name are skipped, so a peer event never overwrites this
		// node's own record.
		if(serverName.equals(infoEvent.serverName))
		{
			//update skipped event from self
			dLog.prn(2, "updateClusterInfo(): Completed");
			return;
		}

		//Ignore test events
		if (SelfTestEvent.TEST_EVENT == infoEvent.eventType) 
		{
			dLog.prn(2, "updateClusterInfo(): Completed");
			return;
		}

		//update the server status
		serverStatus.setServerStates(infoEvent.serverName, infoEvent.serverState);
		serverStatus.setSeverExceptions(infoEvent.serverName, infoEvent.serverExceptions);

		// Only init events get a reply; if responses were answered too, two nodes would keep
		// replying to each other.
		if(SelfTestEvent.SERVER_INIT_EVENT == infoEvent.eventType)
		{
			//update the response
			SelfTestEvent rsponseEvent = 
				new SelfTestEvent(serverName, serverState, serverStatus.getSeverExceptions(serverName), SelfTestEvent.SERVER_RESPONS_EVENT);
			JmsTestUtil.postSelfTestEvent(rsponseEvent);
		}

		dLog.prn(2, "updateClusterInfo(): Completed");
	}

	///////////////////////////////////////////////////////////////////////////////////
	// reads the cluster server name to id map
	///////////////////////////////////////////////////////////////////////////////////
	public static Hashtable getClusterSeverMap() throws Exception
	{
		dLog.prn(2, "getClusterSeverMap(): Started");
		Hashtable serverMap = new Hashtable();
		// If the file is missing, FileReader throws before the try block, so there is no reader to
		// close.
		String fname = BaseSystemEnvironment.vServerRoot + "/bin/ClusterServerMap.txt";
		BufferedReader in = new BufferedReader(new FileReader(fname));
		try {

		String line = null;
		for (line = in.readLine(); line != null; line = in.readLine())
		{
			line = line.trim();
			int pos = line.indexOf("=");
			// Lines without '=' are skipped, blank lines included, so the line is non-empty when
			// charAt(0) is checked.
			if(pos == -1) continue;
			//ignore commented entries
			if(line.charAt(0) == '#') continue;

			// The line is split at the first '='. For example, " node1 = 7 " gives the key "NODE1"
			// and the id 7. A non-numeric value throws NumberFormatException out of the method
			// after the reader is closed.
			String name = line.substring(0, pos);
			String value = line.substring(pos+1);
			Long id = Long.valueOf(value.trim());
			// Keys are upper-cased, so lookups must upper-case too; a repeated name keeps the last
			// id read.
			serverMap.put(name.trim().toUpperCase(), id );

			if(DebugLog.TRACE_INF) dLog.prn("getClusterSeverMap -- name: " + name.trim() + " id : " + id);             
		}

		} finally {
		in.close();
		}
		dLog.prn(2, "getClusterSeverMap(): Completed");
		return serverMap;

	}

	///////////////////////////////////////////////////////////////////////////////////
	// auto recovery flag, enabled by default.
	///////////////////////////////////////////////////////////////////////////////////
	public static void setAutoRecovery(boolean recovery)
	{
		autoRecovery = recovery;
	}
	
	/////////////////////////////////////////////////////////////////////////////////// 
	public static boolean isAutoRecoveryEnabled()
	{
		return autoRecovery;
	}

	public static void setStarupException(){
		
		dLog.prn(2, "setStarupException(): Started");
		//only set when app server failed to start up
		final ModelException startupException = new ModelException(30069);
		ModelException[] serverExceptions  = new ModelException[1];
		serverExceptions[0] = startupException;
		
		// Exceptions are stored only when the app server has not started; the server state itself
		// is not changed.
		if(!BaseSystemEnvironment.vAppServerStarted){
			serverStatus.setSeverExceptions(serverName, serverExceptions);
		}
		dLog.prn(2, "setStarupException(): Completed");

	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// private utilities used for self test
	///////////////////////////////////////////////////////////////////////////////////
	private static void updateExceptionList(Vector newList)
	{
		for (int i=0; i<newList.size(); i++)
		  exceptionList.add(newList.get(i));
	}

	///////////////////////////////////////////////////////////////////////////////////
	private static void resetExceptionList(int cnt)
	{
		// The round's exceptions are stored before the list is cleared, so the next round starts
		// empty while the status still shows the last failures.
		ModelException[] serverExceptions = new ModelException[exceptionList.size()];
		exceptionList.copyInto(serverExceptions);
		serverStatus.setSeverExceptions(serverName, serverExceptions);
		exceptionList.clear();

		//print exceptions
		if((cnt % prntIn) == 0)
		{
			String params[] = {String.valueOf(serverExceptions.length), String.valueOf(cnt), String.valueOf(retryIntervalSec)};
			ModelException me = new ModelException(30065, params);
			dLog.prnEx(me, "SelfTest: ");
			for (int i=0; i<serverExceptions.length; i++)
				dLog.prn(0, "SelfTest: " + serverExceptions[i]);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	private static String getStateAsString()
	{
		String sState = "";
		String propKey = "ibpm.sever.state.unavailable";
		switch(serverState)
		{
		case 1 : 
			propKey = "ibpm.sever.state.unavailable";
			break;
		case 2 : 
			propKey = "ibpm.sever.state.uninitialized";
			break;
		case 3 : 
			propKey = "ibpm.sever.state.running";
			break;
		}
		sState = ErrorMessage.getInstance().getString(propKey);
		sState += "(" + serverState +")"; //NLS not required
		return sState;		
	}
}
