package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ApplicationTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.cache.ApplicationTimerDefCache;

import java.util.HashMap;
import java.util.Map;

public class ProcessScheduler{
	
    private static DebugLog dLog = new DebugLog("ProcessScheduler");

	/**
	Brings the stored application timer instances of an application in line
	with its current timer definitions.
	@throws  ServerOperationFailed 
	*/

	public static void syncUpAppTimerXmlWithDb(long tenantId, String appId)
	throws ServerOperationFailed{
		dLog.prn(2, "syncUpAppTimerXmlWithDb(): started");
		long appContId = ApplicationStateCache.getInstance().getAppContainerIdForAppId( appId, tenantId);
		DbService dbService = null;
		Map timerDefsMap = new HashMap();
		try{
			dbService = LookupService.getDbService();
			ApplicationTimerDefinitionStruct[] timerDefStructs = ApplicationTimerDefCache.getInstance().getApplicationTimerDefinitions(appContId);
			TimerInstanceStruct[] dbAppTimers = dbService.getAppTimerInstanceByStateForApp(new int []{}, appContId);

			if(timerDefStructs == null){
				if(dbAppTimers.length>0){
					try{					
						dbService.deleteAppTimerInstancesForApp(appContId);					
					}catch(Exception e){
						ServerOperationFailed sof = new ServerOperationFailed(35011,e);
						sof.setParam(0, appId);
						dLog.prnEx(e, sof.getMessage());	
					}					
				}
				return;			
			}

			for (int i = 0; i < timerDefStructs.length; i++)
				timerDefsMap.put(timerDefStructs[i].getName(),timerDefStructs[i]);
			ApplicationTimerType tt = (ApplicationTimerType) TimerEngine.timerTypes.get(new Long(TimerTypeEnum.ApplicationTimer.value()));
			TimerInstanceStruct tempInst;
			// Each matched label is removed from the map, so only definitions without a stored
			// instance remain after this loop.
			for (int i = 0; i < dbAppTimers.length; i++){
				// if xmistream contains definition entry:
				if(timerDefsMap.containsKey(dbAppTimers[i].getLabel())){
					// Resolving new timer instance time
					tempInst =  tt.resolveTimerTime( (ApplicationTimerDefinitionStruct) timerDefsMap.get(dbAppTimers[i].getLabel()),dbAppTimers[i].getLastExpiryTime(),tenantId, appId);
					
					// calculate if there is expiration date based on xml
					long expirationTime = tt.calculateExpirationTime( (ApplicationTimerDefinitionStruct) timerDefsMap.get(dbAppTimers[i].getLabel()),tenantId, appId, dbAppTimers[i]);
					// The real time is replaced before the checks below, so they compare against
					// the newly resolved time.
					dbAppTimers[i].setRealTimeInMillis(tempInst.getRealTimeInMillis());
					if(dbAppTimers[i].getIsHandled() ==  1){
						// an expired timer gets state 8 again if there is no expiration date
						// or its next running date is before the expiration time
						if(expirationTime == -1 || dbAppTimers[i].getRealTimeInMillis() < expirationTime){
							dbAppTimers[i].setIsHandled(8);					
						}
					}else{
						// if there is an expiration date and next running date is bigger than expiration time
						// then mark timer (instance) as expired
						if(dbAppTimers[i].getRealTimeInMillis() > expirationTime && expirationTime != -1 ){
							dbAppTimers[i].setIsHandled(1);
							dbAppTimers[i].setRealTimeInMillis(-1);
							ServerOperationFailed sof = new ServerOperationFailed(35017);
							sof.setParam(0, dbAppTimers[i].getLabel());
							dLog.prn(-1, sof.getMessage());								
						}else{
							dbAppTimers[i].setIsHandled(8);		
						}						
					}

					// if the next run is less than 1 minute after the last run
					// then disable the timer instance
					if(dbAppTimers[i].getLastExpiryTime() != -1  && dbAppTimers[i].getRealTimeInMillis() != -1 && dbAppTimers[i].getRealTimeInMillis() - dbAppTimers[i].getLastExpiryTime() < 60000L){
						// This check runs after the state was set and overrides it. Example: a
						// last expiry of 100000 and a real time of 130000 differ by 30000 ms,
						// which is under the 60000 limit. An instance just marked expired has real
						// time -1 and is skipped by this check.
						dbAppTimers[i].setIsHandled(3);											
						dbAppTimers[i].setRealTimeInMillis(-1);
						ServerOperationFailed sof = new ServerOperationFailed(35018);
						sof.setParam(0, dbAppTimers[i].getLabel());							
						dLog.prn(0, sof.getMessage());										
					}					
					dbService.updateApplicationTimerInstance(dbAppTimers[i]);
					dLog.prn(-1,"Application Timer: '" +  dbAppTimers[i].getLabel() + "' of aplication: '" + appId + "' is updated");
					// remove entry from hashMap
					timerDefsMap.remove(dbAppTimers[i].getLabel());
				}else{
					// if xmlstream does not contain definition entry:
					dbService.deleteAppTimerInstance(dbAppTimers[i].getTimerInstanceId());									
				}
			}

			// definitions left in the map have no timer instance yet
			timerDefStructs = new ApplicationTimerDefinitionStruct[timerDefsMap.size()]; 
			// toArray fills the sized array, giving one entry per remaining definition.
			timerDefStructs =  (ApplicationTimerDefinitionStruct[]) timerDefsMap.values().toArray(timerDefStructs);

			if(timerDefStructs != null && timerDefStructs.length > 0 ){
				// create timerInstances
				createTimerInstances(timerDefStructs,	tenantId, appId, dbService ); 
			}
		}
		catch (DbOperationFailed dof){
			ServerOperationFailed sof = new ServerOperationFailed(35004,dof);
			dLog.prnEx(sof, "syncUpAppTimerXmlWithDb():");
			throw sof;			
		} 
		finally{
			dLog.prn(2, "syncUpAppTimerXmlWithDb(): completed");
			// Runs on every path, including the early return when no definitions exist, so the
			// connection is always released.
			LookupService.releaseConnectionLogErrors(dbService);						
			dbService = null;
		}
	}

	/**
	Creates and stores timer instances for the given timer definitions and
	returns them.
	@throws  ServerOperationFailed 
	@throws  DbOperationFailed 
	*/
	private static  TimerInstanceStruct[] createTimerInstances(ApplicationTimerDefinitionStruct[] timerDefStructs,	
			long tenantId,String appId,	DbService dbService )
	throws ServerOperationFailed, DbOperationFailed{
		TimerInstanceStruct[] timerInstances = new TimerInstanceStruct[timerDefStructs.length];
		ApplicationTimerType tt = (ApplicationTimerType) TimerEngine.timerTypes.get(new Long(TimerTypeEnum.ApplicationTimer.value()));
		long appContId = ApplicationStateCache.getInstance().getAppContainerIdForAppId( appId, tenantId);
		for (int i = 0; i < timerDefStructs.length; i++){
			// A null definition leaves a null entry at the same index in the array that is stored
			// and returned.
			if (timerDefStructs[i] != null) {
				// A last expiry time of -1 is passed because a new instance has never run.
				timerInstances[i] = tt.resolveTimerTime(timerDefStructs[i],-1, tenantId,appId);
				timerInstances[i].setTimerInstanceId(LookupService.getDbObjectId(DbObjectTypeEnum.TimerInstance));
				timerInstances[i].setAppContId(appContId);
				// Event code 3 routes this instance to processAppTimerInstance in
				// IflowTimerTaskHandler.getNextExecutionTime.
				timerInstances[i].setEventCode(3);
				timerInstances[i].setTimerTypeId(3L);
				timerInstances[i].setServerName(BaseSystemEnvironment.vServerName);
				timerInstances[i].setLabel(timerDefStructs[i].getName());

				// calculate if there is expiration date based on xml
				// and set  state of timer accordingly
				long expirationTime = tt.calculateExpirationTime( timerDefStructs[i],tenantId, appId, timerInstances[i]);
				// if  nextexecution time bigger than expiration time
				// then mark timer (instance) as expired
				if( timerInstances[i].getRealTimeInMillis() > expirationTime && expirationTime != -1 ){
					timerInstances[i].setIsHandled(1);
					timerInstances[i].setRealTimeInMillis(-1);
					ServerOperationFailed sof = new ServerOperationFailed(35017);
					sof.setParam(0, timerInstances[i].getLabel());										
					dLog.prn(-1, sof.getMessage());											
				}else{
					timerInstances[i].setIsHandled(8);										
				}
				// With a last expiry of -1, a fresh instance is exempt from the one-minute check
				// in syncUpAppTimerXmlWithDb.
				timerInstances[i].setLastExpiryTime(-1);										
			}
		}
		dbService.createApplicationTimerInstances(timerInstances);
		return timerInstances;
	}

}
