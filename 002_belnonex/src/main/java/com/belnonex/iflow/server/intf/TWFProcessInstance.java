package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;

import java.rmi.RemoteException;

/**
* TWFProcessInstance is a remote interface class to manage a process instance
* residing on the server within a remote stateful bean.
* @ejb.bean name="TWFProcessInstance"
*           type="Stateful"
*           transaction-type="Container"
*           jndi-name="ejb/iflow/server/TWFProcessInstance"
*           view-type="remote"
* @jboss.container-configuration name="Stateful iFlow Instance"
* @jboss.clustering partition-name="DefaultPartition"
*                   bean-load-balance-policy="com.belnonex.iflow.common.server.RoundRobinBeanHTTPLoadBalancePolicy"
*/
public interface TWFProcessInstance extends BaseProcessInstanceIntf
{
    /**
     * @ejb.interface-method
     *      view-type="remote"
     * @ejb.permission unchecked="true"
     */
    public TWFProcessDefinition getProcessDefinition(String persName)
        throws java.rmi.RemoteException, ServerOperationFailed;
    
    /**
     * This method gets the execution history of the process. The List of Activity objects
     * in TWFElementIterator can be used to get the execution history of the process. This method
     * also provides filter mechanism to restrict the Activities returned in history list. The filter mechanism
     * provides "ProcessStartTime" and "ProcessEndTime"  filter categories. The filter expression is
     * composed using field name (ProcessStartTime or ProcessEndTime) following a (<,>,=) sign and timestamp given in milliseconds.
     * Timestamp can be entered as value of java method System.currentTimeMillis()
     * or generated using set timezone as in the following example. For ex: Current timestamp in date format is "02/15/2006 20:22:59", session time zone
     * is GMT then use following code. GregorianCalendar has been used as it has implicit consideration of day light saving.
     * \code
     *           Calendar cal = new GregorianCalendar( TimeZone.getTimeZone("GMT"));
     *           cal.set(2006,2,15,20,22,59);
     *           long timeStamp = cal.getTimeInMillis();
     * \endcode
     * iFlow uses session specific time zone for filtering process history.
     * @param filter activities to be retrieved for history list. filter expression must be separated by comma in case of multiple filters.
     * TWFElementIterator contains in-memory data of all matching activities.
     * @throws ServerOperationFailed if could not get process history.
     * @return returns list of Activity objects.
     * \par Filter Expression example
     * <ul>
     * <li>ProcessStartTime=1141056982000</li>
     * <li>ProcessEndTime=1141140600000</li>
     * <li>ProcessEndTime%3D1141140600000,ProcessStartTime%3D%3D1141140600000</li>
     * </ul>
     * @ejb.interface-method
     *      view-type="remote"
     * @jboss.method-attributes
     *      read-only="true"
     * @ejb.permission unchecked="true"
     */
    public TWFElementIterator getHistory(String filter)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Add or update an Attachment entry of the process instance.
     * @ejb.interface-method
     *      view-type="remote"
     * @param attachmentname name to be set for this attachment entry
     * @param type type to be set for the attachment
     * @param attachmentlocation location of the attachment
     * @exception ServerOperationFailed in case of error
     * @ejb.method-attributes transaction-attr="required"
     * @jboss.method-attributes transaction-timeout="360"
     * @ejb.permission unchecked="true"
     */
    public void modifyAttachment(String attachmentname, String type, String attachmentlocation)
        throws java.rmi.RemoteException, ServerOperationFailed;
    
    /**
     * Delete all the asynchronous event names from the data structure, the specified user activity waits.
     * @ejb.interface-method
     *      view-type="remote"
     * @return void
     * @exception ServerOperationFailed in case of error
     * @param activityId id used to reference the object
     * @param eventName
     * @ejb.method-attributes transaction-attr="required"
     * @ejb.permission unchecked="true"
     */
    public void deleteOutStandingEvent(long activityId, String eventName) throws java.rmi.RemoteException,com.belnonex.iflow.common.exceptions.ServerOperationFailed;
    
    /**
     * Delete the timer information of the process instance from both dynamic time manager and timer table
     * @ejb.interface-method
     *      view-type="remote"
     * @param processId
     * @param timerName
     * @throws ServerOperationFailed
     * @ejb.method-attributes transaction-attr="required"
     * @ejb.permission unchecked="true"
     */
    public void deleteProcessTimer(long processId,String timerName)
        throws java.rmi.RemoteException, ServerOperationFailed;
    
    /**
     * Delete the timer information of the activity instance from both dynamic time manager and timer table
     * @ejb.interface-method
     *      view-type="remote"
     * @param processId
     * @param activityId
     * @param timerName
     * @throws ServerOperationFailed
     * @ejb.method-attributes transaction-attr="required"
     * @ejb.permission unchecked="true"
     */
    public void deleteActivityTimer(long processId, long activityId, String timerName)
        throws java.rmi.RemoteException, ServerOperationFailed;
    
    /**
     * Delete the instance of the timer object in the dynamic time manager
     * @ejb.interface-method
     *      view-type="remote"
     *      @param timerName name of the timer
     * @exception ServerOperationFailed in case of error
     * @ejb.method-attributes transaction-attr="required"
     * @ejb.permission unchecked="true"
     */
    public void deleteProcessTimerInstance(long processId,String timerName)
        throws java.rmi.RemoteException, ServerOperationFailed;
    
    /**
     * Get the instance of the process defintion which corresponds to this process
     * @ejb.interface-method
     *      view-type="remote"
     *      @return TWFProcessDefinition instance
     * @exception ServerOperationFailed in case of error
     * @ejb.permission unchecked="true"
     */
    public TWFProcessDefinition getProcessDefinition() throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Terminates the execution of the process instance. An audit log event
     * is generated in the instance's log.
     * @ejb.interface-method
     *      view-type="remote"
     * @exception ServerOperationFailed in case of error
     * @ejb.permission unchecked="true"
     */
    public void abort() throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Terminates the execution of the process instance. An audit log event
     * is generated in the instance's log. This version tolerates failure
     * (and is expected to be called from many places without know if
     * the instance was left active).
     * @ejb.interface-method
     *      view-type="local"
     * @exception ServerOperationFailed in case of error
     * @ejb.permission unchecked="true"
     */
    public void abortIfPossible() throws ServerOperationFailed;

    /**
     * This method can be called to acquire the process enactment lock. This
     * is designed to be used by applications or for management functions which
     * are responsible for updating process data in memory while the process
     * is running. If the caller obtains the lock, they can freely update data.
     * Other callers who try to use the lock will fail and throw an exception.
     * @param lockObject an object you create in order to
     * identify yourself. Only an identified caller using the
     * same lock object can use the lock.
     * @return returns true if the lock was acquired, false otherwise.
     * If you get the lock, you should release it using unlockForEnactment().
     * If you don't get the lock, then no action is necessary. You do get
     * an unchecked exception if the process cannot be found.
     * @ejb.interface-method
     *      view-type="remote"
     * @exception ServerOperationFailed in case of error
     * @ejb.permission unchecked="true"
     */
    public boolean lockForEnactment(String lockObject) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Retrieve a list of NameValueStruct pairs from a data mapping instance and execution context,
     * performing all data type conversions required.
     * @ejb.interface-method
     *      view-type="remote"
     * @param mapping DataMapping instance to resolve from
     * @param pi execution process instance
     * @param pd execution process definition for instance, and mapping
     * @param returnIfNull if true, return null properties as well as non-null (name,null)
     * @return the name/value pairs as an array of NameValueStruct
     */
    public NameValueStruct[] resolveDataMapping(DataMapping mapping, TWFProcessInstance pi, TWFProcessDefinition pd, boolean returnIfNull)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * @ejb.interface-method
     *      view-type="remote"
     *      @param userID
     * @return boolean
     * @exception ServerOperationFailed in case of error
     * @ejb.permission unchecked="true"
     */
    public boolean hasAccessPermission(String userID) throws java.rmi.RemoteException,ServerOperationFailed;
    
    /**
     * @ejb.interface-method
     *      view-type="remote"
     *      @param persistentValue
     *      @param value
     * @exception ServerOperationFailed in case of error
     * @ejb.permission unchecked="true"
     */
    public void modifyValues(int persistentValue, String value) throws java.rmi.RemoteException,ServerOperationFailed;

    
    /**
     * @ejb.interface-method
     *      view-type="both"
     */
    public void updateReadWriteTxn() throws java.rmi.RemoteException;

    /**
     * @ejb.interface-method view-type="both"
     * @ejb.permission unchecked="true"
     */
    public void lockForEdit(String userName, String editLockId) throws ServerOperationFailed;

    /**
     * @ejb.interface-method view-type="both"
     * @ejb.permission unchecked="true"
     */
    public void unlockForEdit() throws java.rmi.RemoteException;
}
