package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.WorkStatusStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ProcessInstancesUDASet;
import com.belnonex.iflow.model.workflow.WFDetailsList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkStatus;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class fetches bulk details (process instance UDAs, work item
 * choices, team work status) through the session's user agent.
 *
 */

public class WFDetailsListImpl  implements WFDetailsList
{
	/**
	 * Workflow.WFSession
	 */
	private WFSession session;

	/**
	 * Arrays of up to 500 ids are accepted. Larger ones fail before any server call.
	 */
	private static final int MAX_NO_OF_ELEMENTS_FOR_BULKAPIS = 500 ;
	/**
	 * Constructor.
	 * Sets the session onto the member variable.
	 *
	 *               @see com.belnonex.iflow.model.workflow.WFDetailsList
	 */
	public WFDetailsListImpl( WFSession session ) 
	{
		this.session = session;

		Log.println(2, "WFDetailsListImpl(): Inside Constructor");


	}



	/**
	 * Gets the UDAs of the given process instances.
	 * An empty set is returned when no ids are given.
	 */
	public ProcessInstancesUDASet getUDAsForProcessInstances(long[] processInstanceIds)
		throws ModelException
		{
		
		Log.println(2, "WFDetailsListImpl.getUDAsForProcessInstances(): Started");

		// A null array passes this check and then yields an empty result.
		checkInputForLengthRestriction(processInstanceIds,"processInstanceIds");
		
		ProcessInstancesUDASet result =  new ProcessInstancesUDASet();

		// Null or empty input returns the empty set without contacting the user agent.
		if (processInstanceIds != null && processInstanceIds.length > 0)
		{
			// The session must be a WFSessionImpl, otherwise this cast throws ClassCastException.
			UserAgentProxy userAgent = ((WFSessionImpl)session).getUserAgent();
			try{
				result = userAgent.getUDAsForProcessInstances(processInstanceIds);
			}catch (RemoteException e){
				// All three bulk calls map RemoteException to 18351 and ServerOperationFailed to
				// 10626.
				throw new ModelException( 18351, e);
			}catch (ServerOperationFailed sofe){
				throw new ModelException( 10626, sofe);
			}
		}
		Log.println(2, "WFDetailsListImpl.getUDAsForProcessInstances(): Completed");
		return result;
	}

	/**
	 * Gets the choices of the given work items.
	 * An empty map is returned when no ids are given.
	 */
	public Map getChoicesForWorkItems(long[] workItemIds)
	throws ModelException
	{
		
		Log.println(2, "WFDetailsListImpl.getChoicesForWorkItems(): Started");
		
		checkInputForLengthRestriction(workItemIds,"workItemIds");
		Map result=new HashMap();
		
		// Null or empty input returns an empty HashMap without a server call.
		if (workItemIds != null && workItemIds.length > 0)
		{
			UserAgentProxy userAgent = ((WFSessionImpl)session).getUserAgent();
			try{
				result = userAgent.getChoicesForWorkItems(workItemIds);
			}catch (RemoteException e){
				throw new ModelException( 18351, e);
				
			}catch (ServerOperationFailed sofe){
				throw new ModelException( 10626, sofe);
			}
		}
		Log.println(2, "WFDetailsListImpl.getChoicesForWorkItems(): Completed");
		return result;
	}
	
	/**
	* Rejects input arrays with more elements than the bulk APIs allow.
	* 
	* @param inputData
	* @param argumentName
	* @throws ModelException
	*/
	private void checkInputForLengthRestriction(long[] inputData,String argumentName)
	  throws ModelException {

		// Error 23017 is given the argument name so the caller can tell which array was too long.
		if(inputData!=null &&(inputData.length > MAX_NO_OF_ELEMENTS_FOR_BULKAPIS)) {
			throw new ModelException(23017L,argumentName);
		}
	}
	
	/**
	 * Gets the work status of the team of the given manager.
	 */
	public WorkStatus[] getTeamWorkStatus(
		String manager, 
		String[] userAttributes, 
		long startTime) throws ModelException
	{
		Log.println(2, "WFDetailsListImpl.getTeamWorkStatus(): Started");

		// A blank manager (whitespace only) is treated like a missing one, with error 32151.
		if (manager == null || manager.trim().length() == 0)
		{
			ModelException me = new ModelException(32151);
			me.setParam(0, 	"manager");
			throw me;
		}
		
		// userAttributes has no 500-element limit. It only has to be non-empty, with no null or
		// blank entries.
		if (userAttributes == null || userAttributes.length == 0)
		{
			ModelException me = new ModelException(32151);
			me.setParam(0, 	"userAttributes");
			throw me;
		}
		else
		{
			for (int i = 0; i < userAttributes.length ; i++)
			{
				if (userAttributes[i] == null || userAttributes[i].trim().length() == 0)
				{
					// Error 32159 means one entry is blank, as opposed to 32151 for a missing
					// array.
					ModelException me = new ModelException(32159);
					me.setParam(0, 	"userAttributes");
					throw me;
				}
			}
		}
		
		WorkStatus[] results ;
		UserAgentProxy userAgent = ((WFSessionImpl)session).getUserAgent();		
		try
		{
			WorkStatusStruct[] wsStruct = userAgent.getTeamWorkStatus(manager,userAttributes, startTime);
			// One WorkStatusImpl per returned struct, in the same order.
			results = new WorkStatusImpl[wsStruct.length];
			
			for(int i=0; i<wsStruct.length; i++)
			{
				results[i] = new WorkStatusImpl(wsStruct[i]);		
			}
		}
		catch (RemoteException e)
		{
			throw new ModelException( 18351, e);
		}
		catch (ServerOperationFailed sofe)
		{
			throw new ModelException( 10626, sofe);
		}
			
			
		Log.println(2, "WFDetailsListImpl.getTeamWorkStatus(): Completed");
		return results;

	}

	

}
