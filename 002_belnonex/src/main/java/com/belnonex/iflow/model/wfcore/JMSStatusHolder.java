/*
 * Collects JMS destination verification reports in two static maps, one local and one global, each
 * keyed by a numeric report ID and then by destination name. A caller draws an unused ID from a
 * generateID…TestReport method, and reporters append details under that ID. The matching
 * waitAndGet… method sleeps, then turns that ID's map into a JMSStatusStruct array, and clear…
 * drops the ID. Each map is guarded by locking on the map itself. addMissingStatus and
 * checkIfWaitIsNeeded compare server-side details with model-side ones and mark servers that have
 * no model entry.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.JMSStatusStruct;
import com.belnonex.iflow.server.dataobjects.StatusDetailStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class JMSStatusHolder {
	/**
	 * The outer key is the report ID and the inner key is the destination name. Each list keeps
	 * details in the order they were added, and every access is made while holding this map's
	 * lock.
	 */
	private static HashMap<Long, HashMap<String,ArrayList<StatusDetailStruct>>> localJMSStatus = new HashMap<Long, HashMap<String,ArrayList<StatusDetailStruct>>>();
	private static HashMap<Long, HashMap<String,ArrayList<StatusDetailStruct>>> globalJMSStatus = new HashMap<Long, HashMap<String,ArrayList<StatusDetailStruct>>>();
	/**
	 * Shared generator read by generateID; in the shown code it is only called while a map lock is
	 * held.
	 */
	private static Random id = new Random();
	
	/**
	 * Creates the ID's map and the destination's list on first use, then puts them back, which
	 * does nothing when they already exist. Adding the same struct twice stores it twice; nothing
	 * is merged.
	 */
	public static void addLocalJMSConfigurationVerificationReport(String destinationName, StatusDetailStruct struct, long ID) {
		synchronized (localJMSStatus) {
			HashMap<String,ArrayList<StatusDetailStruct>> status= localJMSStatus.get(ID);
			if (status == null)
				status = new HashMap<String, ArrayList<StatusDetailStruct>>();
			ArrayList<StatusDetailStruct> value=status.get(destinationName);
			if (value == null)
				value = new ArrayList<StatusDetailStruct>();
			value.add(struct);
			status.put(destinationName, value);
			localJMSStatus.put(ID, status);
		}
	}

	/**
	 * Works the same way as the local variant but on the global map under its own lock.
	 */
	public static void addGlobalJMSConfigurationVerificationReport(String destinationName, StatusDetailStruct struct, Long ID) {
		synchronized (globalJMSStatus) {
			HashMap<String,ArrayList<StatusDetailStruct>> status = globalJMSStatus.get(ID);
			if (status == null)
				status = new HashMap<String, ArrayList<StatusDetailStruct>>();
			ArrayList<StatusDetailStruct> value=status.get(destinationName);
			if (value == null)
				value = new ArrayList<StatusDetailStruct>();
			value.add(struct);
			status.put(destinationName, value);
			globalJMSStatus.put(ID, status);
		}
	}

	public static JMSStatusStruct[] waitAndGetLocalJMSConfigurationVerificationReport(Long ID) {
		JMSStatusStruct[] jmsVerificationReport= null;
		try {
			// Waits a fixed 10000 ms outside the lock so reporters can keep adding entries
			// meanwhile. If interrupted, the interrupt flag is restored and an empty array is
			// returned.
			Thread.sleep(10000);
			synchronized (localJMSStatus) {
				HashMap<String,ArrayList<StatusDetailStruct>> status = localJMSStatus.get(ID);
				
				if (status != null){
					// One entry per destination, in HashMap key order rather than the order
					// reports arrived.
					jmsVerificationReport = new JMSStatusStruct[status.size()];
					Iterator iterator = status.keySet().iterator();
					String destinationName;
					StatusDetailStruct [] tempStausDetailStructs;
					// The loop bound and the single iterator both cover status.size() keys, so
					// each destination is read once; holding the lock keeps the map unchanged
					// meanwhile.
					for (int index=0;index<status.size();index++) {
						destinationName=(String) iterator.next(); 
						tempStausDetailStructs=new StatusDetailStruct[status.get(destinationName).size()];
						jmsVerificationReport[index]=new JMSStatusStruct(destinationName, status.get(destinationName).toArray(tempStausDetailStructs));
					}
					
				}
				else
					jmsVerificationReport = new JMSStatusStruct[0];
			}
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			jmsVerificationReport = new JMSStatusStruct[0];
		}
		return jmsVerificationReport;
	}

	
	/**
	 * Mirrors the local wait: a fixed 10000 ms sleep outside the lock, then a snapshot of the
	 * global map.
	 */
	public static JMSStatusStruct[] waitAndGetGlobalJMSConfigurationVerificationReport(Long ID) {
		JMSStatusStruct[] jmsVerificationReport= null;
		try {
			Thread.sleep(10000);
			synchronized (globalJMSStatus) {
				HashMap<String,ArrayList<StatusDetailStruct>> status = globalJMSStatus.get(ID);
				
				if (status != null){
					jmsVerificationReport = new JMSStatusStruct[status.size()];
					Iterator iterator = status.keySet().iterator();
					String destinationName;
					StatusDetailStruct [] tempStausDetailStructs;
					for (int index=0;index<status.size();index++) {
						destinationName=(String) iterator.next(); 
						tempStausDetailStructs=new StatusDetailStruct[status.get(destinationName).size()];
						jmsVerificationReport[index]=new JMSStatusStruct(destinationName, status.get(destinationName).toArray(tempStausDetailStructs));
					}
					
				}
				else
					jmsVerificationReport = new JMSStatusStruct[0];
			}
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			jmsVerificationReport = new JMSStatusStruct[0];
		}
		return jmsVerificationReport;
	}


	/**
	 * Removing an ID that has no reports has no effect.
	 */
	public static void clearLocalConfigurationReport(long ID) {
		synchronized (localJMSStatus) {
			localJMSStatus.remove(ID);
		}
	}

	
	public static void clearGlobalConfigurationReport(long ID) {
		synchronized (globalJMSStatus) {
			globalJMSStatus.remove(ID);
		}
	}

	
	/**
	 * Performs the same conversion as the wait methods but takes no lock, so the caller's map must
	 * not change while it runs.
	 */
	public static JMSStatusStruct[] prepareConfigurationReport(HashMap<String,ArrayList<StatusDetailStruct>> status) {
		JMSStatusStruct[] jmsVerificationReport= new JMSStatusStruct[status.size()];
		Iterator iterator = status.keySet().iterator();
		String destinationName;
		StatusDetailStruct [] tempStausDetailStructs;
		for (int index=0;index<status.size();index++) {
			destinationName=(String) iterator.next(); 
			tempStausDetailStructs=new StatusDetailStruct[status.get(destinationName).size()];
			jmsVerificationReport[index]=new JMSStatusStruct(destinationName, status.get(destinationName).toArray(tempStausDetailStructs));
		}
		return jmsVerificationReport;
	}


	/**
	 * Builds one entry per server-side destination. It checks against the model entry with the
	 * same name, or against an empty array when there is none. Model destinations that the server
	 * does not list are dropped, and if two model entries share a name, the later one wins.
	 */
	public static JMSStatusStruct[] addMissingStatus(JMSStatusStruct[] modelStatus, JMSStatusStruct[] serverStatus, String serverType) {
		HashMap<String,ArrayList<StatusDetailStruct>> tempStatusDetails = new HashMap<String,ArrayList<StatusDetailStruct>>();
		for (JMSStatusStruct jmsServerStatusStruct : serverStatus) {
			String destinationName = jmsServerStatusStruct.getDestinationName();
			StatusDetailStruct[] serverSideDetails = jmsServerStatusStruct.getStatusDetail();
			for (JMSStatusStruct jmsModelStatusStruct : modelStatus) {
				if (destinationName.equals(jmsModelStatusStruct.getDestinationName())) {
					StatusDetailStruct[] modelSideDetails = jmsModelStatusStruct.getStatusDetail();
					tempStatusDetails.put(destinationName, getStatusDetailsIfMessageNotReceived(serverSideDetails, modelSideDetails, destinationName, serverType));
				}
			}
			// Reached only when no model entry matched this destination, so every error-free
			// server detail for it becomes a failure entry.
			if (!tempStatusDetails.containsKey(destinationName)){
				tempStatusDetails.put(destinationName, getStatusDetailsIfMessageNotReceived(serverSideDetails, new StatusDetailStruct[0], destinationName, serverType));
			}
		}
		return prepareConfigurationReport(tempStatusDetails);
	}


	/**
	 * Keeps server details in their order. A detail is replaced only when no model detail has its
	 * server name and it has no error message yet. Example: server details S1 and S2 with no
	 * errors, model has only S1, so S1 is kept and S2 becomes a failure entry for this destination
	 * and server S2.
	 */
	private static ArrayList<StatusDetailStruct> getStatusDetailsIfMessageNotReceived(StatusDetailStruct[] serverSideDetails, StatusDetailStruct[] modelSideDetails, String destinationName, String serverType) {
		ArrayList <StatusDetailStruct> tempDetails = new ArrayList<StatusDetailStruct>();
		for (StatusDetailStruct serverSideDetail : serverSideDetails) {
			boolean isMessageSuccessfullyReceived=false;
			for (StatusDetailStruct modelSideDetail : modelSideDetails) {
				if (serverSideDetail.getServerName().equals(modelSideDetail.getServerName())) {
					isMessageSuccessfullyReceived=true;
					break;
				}
			}
			if (!isMessageSuccessfullyReceived && serverSideDetail.getErrorMessage()==null) {
				ServerOperationFailed sof = null;
				ServerOperationFailed restartServerMessage = null;
				// The server type selects the restart-hint code passed as the second constructor
				// argument.
				if (serverType.equals("EE-IS")) {
					restartServerMessage = new ServerOperationFailed(45109);
					sof = new ServerOperationFailed(45104, restartServerMessage);
				}
				else if (serverType.equals("EE-JB")) {
					restartServerMessage = new ServerOperationFailed(45110);
					sof = new ServerOperationFailed(45104, restartServerMessage);
				}
				else {
					//Other server types get no restart hint attached.
					sof = new ServerOperationFailed(45104);
				}
				// Parameter 0 is the destination and parameter 1 is the server name; both are set
				// before getMessage builds the text.
				sof.setParam(0, destinationName);
				sof.setParam(1, serverSideDetail.getServerName());
				// The replacement keeps the server name and carries the failure text in place of
				// the original detail.
				serverSideDetail=new StatusDetailStruct(serverSideDetail.getServerName(), sof.getMessage());
			}
			tempDetails.add(serverSideDetail);
		}
		return tempDetails;
	}


	/**
	 * Returns a copy made under the lock, so reports added later for this ID do not show up in it.
	 */
	public static HashMap<String, ArrayList<StatusDetailStruct>> getLocalJMSStatusReport(Long ID) {
		synchronized (localJMSStatus) {
			HashMap<String, ArrayList<StatusDetailStruct>> status = localJMSStatus.get(ID);
			if (status == null)
				return null;
			HashMap<String, ArrayList<StatusDetailStruct>> copy = new HashMap<String, ArrayList<StatusDetailStruct>>();
			for (String destinationName : status.keySet())
				copy.put(destinationName, new ArrayList<StatusDetailStruct>(status.get(destinationName)));
			return copy;
		}
	}

	/**
	 * Negative draws have their sign flipped so that generated IDs come out non-negative.
	 */
	private static long generateID() {
		long i = id.nextLong();
		if (i < 0)
			i*=-1;
		return i;
	}

	/**
	 * Draws until the ID is not already a key. Nothing is stored under it until the first report
	 * is added.
	 */
	public static long generateIDForLocalJMSTestReport() {
		synchronized (localJMSStatus) {
			long ID=generateID();
			while(localJMSStatus.containsKey(ID)){
				ID=generateID();
			}
			return ID;
		}
	}

	/**
	 * Same drawing loop as the local variant, against the global map.
	 */
	public static long generateIDForGlobalJMSTestReport() {
		synchronized (globalJMSStatus) {
			long ID=generateID();
			while(globalJMSStatus.containsKey(ID)){
				ID=generateID();
			}
			return ID;
		}
	}
	
	/**
	 * Returns false when the server detail already has an error or a model detail for this
	 * destination has its server name; otherwise true. Only the first model entry with that
	 * destination is examined. Example: no error, model destination D lists [S1], server S2, so
	 * the result is true.
	 */
	public static boolean checkIfWaitIsNeeded(StatusDetailStruct serverSideStruct, JMSStatusStruct[] modelJmsStatusStructArray, String destinationName) {
		if (serverSideStruct.getErrorMessage()==null) {
			if (modelJmsStatusStructArray.length!=0) {
				for(JMSStatusStruct modelSideReport: modelJmsStatusStructArray){
					if(destinationName.equals(modelSideReport.getDestinationName())){
						for (StatusDetailStruct modelSideStruct : modelSideReport.getStatusDetail()) {
							if (serverSideStruct.getServerName().equals(modelSideStruct.getServerName()))
								return false;
						}
						return true;
					}
				}
				return true;
			}
			else
				return true;
		}
		return false;
	}
}
