package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;

import java.rmi.RemoteException;

/**
 * Server side of a process definition that is being edited. The add methods for activities,
 * arrows, datasets, process timers and activity timers each return a long id, and later modify and
 * delete calls must pass that id back. A dataset is attached to an activity by its id, so the
 * activity has to be added first. Deleting an activity timer needs both the activity id and the
 * timer id. endProcessDefinition changes the version and creates a new revision id, and
 * createProcess, createProcessWithData and startProcess all create instances for that revision. Of
 * these three, only startProcess also creates the start activity. createProcessWithData has two
 * overloads, and only one of them takes a user name. Every remote call here can fail either with
 * RemoteException, from the transport, or with ServerOperationFailed, from the server. Callers
 * must handle both.
 */
public interface TWFProcessDefinition extends BaseProcessDefinitionIntf
{

	/**
	 * Add a new activity to this process definition. The returned id should
	 * be used to refer to the activity in all further calls to the
	 * process definition.
	 *
	 * @param activity The data for the activity you are adding.
	 * @param user The name of the current user.
	 * 
	 * @return a long - This is the id that is used to refer to the
	 * activity in all other method calls on this object. It is the
	 * id in process both the activity object in the server, and in
	 * the database.
	 *
	 * @exception RemoteException Remote Exception.
	 * @exception ServerOperationFailed If it fails, a ServerOperationFailed error is raised.
	 */
	public long addActivityDefinition(ActivityDefinitionStruct activity,
									  String user
		)throws RemoteException, ServerOperationFailed;



	/**
	 * Modifies the data in a existing activity definition.
	 *
	 * @param activity the changed activity definition
	 * @param user the username of the current user
	 *
	 * @exception RemoteException Remote Exception
	 * @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	 */
	public void modifyActivityDefinition(ActivityDefinitionStruct activity,
										 String user
		)
		throws RemoteException, ServerOperationFailed;




	/**
	 *Delete an existing activity
	 *
	 * @param activityId the activity which should be deleted
	 * @param user the currently logged on Client
	 *
	 * @exception RemoteException Remote Exception.
	 * @exception ServerOperationFailed If the activity is the start acitvity, or the arrow is part of more that
	 * one arrow, or the arrow has not been created, a ServerOperationFailed error is raised.
	 */
	public void deleteActivityDefinition(long activityId,
										 String user)
		throws RemoteException, ServerOperationFailed;




	/**
	 *Delete an existing arrow.
	 *
	 * @param arrowId the arrow which should be deleted
	 * @param user the currently logged on Client
	 *
	 * @exception RemoteException Remote Exception.
	 * @exception ServerOperationFailed If the arrow is part of more one activity,
	 * or the arrow has not been created, a ServerOperationFailed error is raised.
	 */
	public void deleteArrowDefinition(long arrowId,
									  String user)
		throws RemoteException, ServerOperationFailed;



	/**
	 * Add a new arrow to the process definition. The returned id should
	 * be used to refer to the arrow in all further calls to the
	 * process definition.
	 *
	 * @param arrow The data for the arrow you are adding.
	 * @param user The name of the current user.
	 * 
	 * @return a long - This is the id that is used to refer to the
	 * arrow in all other method calls on this object. It is  the
	 * id in process both the arrow object in the server, and in
	 * the database.
	 *
	 * @exception RemoteException Remote Exception.
	 * @exception ServerOperationFailed If anything goes wrong a ServerOperationFailed error is raised.
	 */
	public long addArrowDefinition(ArrowDefinitionStruct arrow,
								   String user
		)
		throws RemoteException, ServerOperationFailed;



	/**
	 * Modifies the data in a existing arrow definition.
	 *
	 * @param arrow the changed activity definition
	 * @param user the username of the current user
	 *
	 * @exception RemoteException Remote Exception
	 * @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	 */
	public void modifyArrowDefinition(ArrowDefinitionStruct arrow,
									  String user
		)
		throws RemoteException, ServerOperationFailed;




	/**
	 * Add a new dataset to the indicated activity. The returned id should
	 * be used to refer to the activity in all further calls to the
	 * process definition.
	 *
	 * @param dataDef The data for the dataset you are adding.
	 * @param activityId The id for the activity you are adding
	 * the dataset to.
	 * @param user The name of the current user.
	 * 
	 * @return a long - this is the id that is used to refer to the
	 * dataset in all other method calls on this object. It is  the
	 * id in process both the dataset object in the server, and in
	 * the database.
	 *
	 * @exception RemoteException Remote Exception.
	 * @exception ServerOperationFailed If anything goes wrong a ServerOperationFailed error is raised.
	 */
	public long addActivityDataSetDefinition(DataSetDefinitionStruct dataDef,
											 long activityId,
											 String user)
		throws RemoteException, ServerOperationFailed;





	/**
	 * Modifies the data in a existing data set definition defined for a activity
	 *
	 * @param dataDef the changed activity definition
	 * @param activityId the id of the owner of the DataSet
	 * @param user the username of the current user
	 *
	 * @exception RemoteException Remote Exception
	 * @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	 */
	public void modifyActivityDataSetDefinition(DataSetDefinitionStruct dataDef,
												long activityId,
												String user
		)
		throws RemoteException, ServerOperationFailed;




	/**
	 * Removes a DataSet definition identified by there name and it's owner
	 *
	 * @param name the name of the dataSet
	 * @param activity the id of the dataset owner
	 * @param user the username of the current user
	 *
	 * @exception RemoteException Remote Exception
	 * @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	 */
	public void deleteActivityDataSetDefinition(String name,
												long activity,
												String user
		)
		throws RemoteException, ServerOperationFailed;




	/**
	 * Modifies the data in a existing process definition.
	 *
	 * @param process the changed process definition
	 * @param user the username of the current user
	 *
	 * @exception RemoteException Remote Exception
	 * @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	 */
	public long modifyProcessDefinition(ProcessDefinitionStruct process,
										String user
		)
		throws RemoteException, ServerOperationFailed;


	/**
	 * Declares the end of definition, changes the version and creates new process revision id.
	 *
	 * @param user the current user
	 *
	 * @exception RemoteException Remote Exception
	 * @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	 */
	public void endProcessDefinition(String user)
		throws RemoteException, ServerOperationFailed;


  /**
	 * Creates a process instance with the correct process revision number.
	 *
	 * @param user the current user
	 * 
	 * @return TWFProcessInstance
	 * @exception RemoteException Remote Exception
	 * @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	 */
	public TWFProcessInstance createProcess(String user)
		throws RemoteException, ServerOperationFailed;


	/**
	 * Creates a process instance with the correct process revision number.
	 *
	 * @param initialData user data, will be copied to process instance
	 * @param additionalData additional data, will be linked to process instance
	 * @param initialValues values which are part of the initial data or additional data
	 * @param user the current user
	 * 
	 * @return TWFProcessInstance
	 * @exception RemoteException Remote Exception
	 * @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	 */
	public TWFProcessInstance createProcessWithData(ProcessInstanceAVLElement[] initialData,
													NameValueStruct[] additionalData,
													NameValueStruct[] initialValues,
													String user)
		throws RemoteException, ServerOperationFailed;
	
	/**
	 * Starts a process instance, by creating the process instance
	 * with the correct process revision number, and creating
	 * the start activity for it
	 *
	 * @param user the current user
	 * 
	 * @return TWFProcessInstance
	 * @exception RemoteException Remote Exception
	 * @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	 */
	public TWFProcessInstance startProcess(String user)
		throws RemoteException, ServerOperationFailed;


	/**
	* Add a form to an activity
	*
	* @param activity the id of the activity
	* @param formName the name of the form
	* @param formPath the path to the form
	* @param user the current user
	*
	* @exception RemoteException Remote Exception
	* @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	*/
	public void addActivityFormPath(long activity,
									String formName,
									String formPath,
									String user)
		throws RemoteException, ServerOperationFailed;
	
	/**
	 * Add a new process timer to the process definition. The returned id should
	 * be used to refer to the timer in all further calls to the
	 * process definition.
	 *
	 * @param timer The data for the timer you are adding
	 * @param user the current user
	 * 
	 * @return a long - This is the id that is used to refer to the
	 * timer in all other method calls on this object. It is  the
	 * id in process both the timer object in the server, and in
	 * the database.
	 *
	 * @exception RemoteException Remote Exception.
	 * @exception ServerOperationFailed If anything goes wrong a ServerOperationFailed error is raised.
	 */
	public long addProcessTimerDefinition(ProcessTimerDefinitionStruct timer,String user) throws RemoteException, ServerOperationFailed;

	/**
	* Modifies the data of an existent process timer.
	* 
	* @param timer the data object containing the new timer data
	* @param user the current user
	* 
	* @exception RemoteException Remote Exception
	* @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	*/
	public void modifyProcessTimerDefinition(ProcessTimerDefinitionStruct timer,String user) throws RemoteException, ServerOperationFailed;

	/**
	* Delete a process timer.
	* 
	* @param timerId the id of the timer which should be deleted
	* @param user the current user
	* 
	* @exception RemoteException Remote Exception
	* @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	*/
	public void deleteProcessTimerDefinition(long timerId,String user) throws RemoteException, ServerOperationFailed;
	
	/**
	 *Add an activity timer to an existent  activity
	 *
	 * @param timer the data of the timer which should be added
	 * @param user the currently logged on Client
	 *
	 * @exception RemoteException Remote Exception.
	 * @exception ServerOperationFailed If anything goes wrong a ServerOperationFailed error is raised.
	 */
	public long addActivityTimerDefinition(ActivityTimerDefinitionStruct timer,String user) throws RemoteException, ServerOperationFailed;
	
	/**
	* Modifies the data of an existent activity timer.
	* 
	* @param timer the data object containing the new timer data
	* @param user the current user
	* 
	* @exception RemoteException Remote Exception
	* @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	*/
	public void modifyActivityTimerDefinition(ActivityTimerDefinitionStruct timer,String user) throws RemoteException, ServerOperationFailed;

	/**
	* Delete a activity timer.
	* 
	* @param activityDefinitionId the id of the activity
	* @param timerId the id of the timer which should be deleted
	* @param user the current user
	* 
	* @exception RemoteException Remote Exception
	* @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	*/
	public void deleteActivityTimerDefinition(long activityDefinitionId, long timerId,String user) throws RemoteException, ServerOperationFailed;
	
	
	/**
	 * Creates a process instance with the correct process revision number.
	 *
	 * @param initialData user data, will be copied to process instance
	 * @param additionalData additional data, will be linked to process instance
	 * @param initialValues values which are part of the initial data or additional data
	 * 
	 * @return TWFProcessInstance
	 * @exception RemoteException Remote Exception
	 * @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	 */
	public TWFProcessInstance createProcessWithData(ProcessInstanceAVLElement[] initialData,
													NameValueStruct[] additionalData,
													NameValueStruct[] initialValues)
		throws RemoteException, ServerOperationFailed;
	
	/**
	 * set the COMMITTED_WORKED_ON timestamp of the process and the activity
	 *
	 * @param user the current user
	 * 
	 * @exception RemoteException Remote Exception
	 * @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	 */
	public void commitEdit(String user) 
		throws RemoteException, ServerOperationFailed;
	
	/**
	 * Sets access controller policy of the machine.
	 *
	 * @param accessControllerType the access controller policy of a connector
	 * 
	 * @exception RemoteException Remote Exception
	 * @exception ServerOperationFailed When anything goes wrong a ServerOperationFailed error is raised.
	 */
	public void switchAccessController( int accessControllerType )
	throws RemoteException, ServerOperationFailed;
}
