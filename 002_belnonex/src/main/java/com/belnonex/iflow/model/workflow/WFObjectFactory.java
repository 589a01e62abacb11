package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadaptercore.DocRepositoryImpl;
import com.belnonex.iflow.model.wfcore.AttachmentRefImpl;
import com.belnonex.iflow.model.wfcore.DMSImpl;
import com.belnonex.iflow.model.wfcore.DataItemImpl;
import com.belnonex.iflow.model.wfcore.DirectoryServicesImpl;
import com.belnonex.iflow.model.wfcore.FormRefImpl;
import com.belnonex.iflow.model.wfcore.GroupImpl;
import com.belnonex.iflow.model.wfcore.JavaActionImpl;
import com.belnonex.iflow.model.wfcore.JavaActionSetImpl;
import com.belnonex.iflow.model.wfcore.PlanImpl;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxyCache;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionStructCache;
import com.belnonex.iflow.model.wfcore.ProcessInstanceImpl;
import com.belnonex.iflow.model.wfcore.ProcessInstanceProxyFactory;
import com.belnonex.iflow.model.wfcore.ProcessInstanceStructCache;
import com.belnonex.iflow.model.wfcore.ProcessInstantiatorImpl;
import com.belnonex.iflow.model.wfcore.ProfilePropImpl;
import com.belnonex.iflow.model.wfcore.TenantImpl;
import com.belnonex.iflow.model.wfcore.TimerActionImpl;
import com.belnonex.iflow.model.wfcore.TimerDefImpl;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.wfcore.UserImpl;
import com.belnonex.iflow.model.wfcore.WFAdminSessionImpl;
import com.belnonex.iflow.model.wfcore.WFDetailsListImpl;
import com.belnonex.iflow.model.wfcore.WFObjectListImpl;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.model.wfcore.WFSuperSessionImpl;
import com.belnonex.iflow.model.wfcore.WorkItemImpl;

import java.applet.Applet;
import java.util.Properties;

/*
 * WFObjectFactory class models a factory which provides instances of some key objects
 *
 * The main operations of the model include:
 *
 *   getWFSession: allocate a new WFSession
 *   getWFObjectList: get a WFObjectList instance
 *   getProcessInstantiator: get a ProcessInstantiator instance
 *   getPlan: get a Plan instance
 *   getTimerDef: get a TimerDef instance
 *   getTimerAction: get a TimerAction instance
 *   getDMS: get a DMS instance
 *   getDocRepository: get a DocRepository instance
 *   
 */
public class WFObjectFactory {


    public static final String CLIENT_PROPERTIES_FILES = "iFlowClient";        //$NON-NLS-1$
    public static final String NAMING_PROVIDER = "NamingProvider";        //$NON-NLS-1$
    public static final String NAMING_PROVIDER_URL = "NamingProviderURL";        //$NON-NLS-1$
    public static final String JMS_NAMING_PROVIDER = "JMSNamingProvider";        //$NON-NLS-1$
    public static final String JMS_NAMING_PROVIDER_URL = "JMSNamingProviderURL";        //$NON-NLS-1$
    public static final String JMS_FACTORY = "JMSFactory";        //$NON-NLS-1$
    public static final String JMS_NTFX_TOPIC = "JMSNotificationTopic";        //$NON-NLS-1$
    public static final String JMS_SQNTFX_TOPIC = "JMSSQNotificationTopic";        //$NON-NLS-1$
    public static final String JMS_SPECIFICATIONS = "JMSSpecifications";        //$NON-NLS-1$
    public static final String USER_AGENT_SERVICE_NAME = "UserAgentServiceName";        //$NON-NLS-1$
    public static final String SECURITY_AUTHENTICATION = "AutheticationType";        //$NON-NLS-1$
    public static final String SECURITY_PRINCIPAL = "AuthenticationUser";        //$NON-NLS-1$
    public static final String SECURITY_CREDENTIALS = "AuthentictionPassword";        //$NON-NLS-1$
    public static final String NTFX_DISPATCHER_THREADS = "NumberOfDispatcherThread";        //$NON-NLS-1$
    public static final String DEPLOY_MESSAGE_DRIVEN_BEANS = "DeployMessageDrivenBeans";        //$NON-NLS-1$
    public static final String IAS_LOAD_BALANCER_ENABLED = "IASLoadBalancingEnabled"; //$NON-NLS-1$
    public static int TRANSPORT_TYPE = -1;

    public static Properties envProp = null;

    /**
     * Every factory method is static, so creating an instance only writes the log line.
     */
    public WFObjectFactory() 
    {
        Log.println(2,"WFObjectFactory(): Inside Constructor" ); //$NON-NLS-1$
    }


    /*
     * getWFSession instantiates WFSession.
     *
     * @return WFSession is instance of WFSession.
     */
    public static WFSession getWFSession() throws ModelInternalException {

        Log.println(2,"WFObjectFactory.getWFSession(): Started" ); //$NON-NLS-1$

        WFSession _wfs;
        try {
            _wfs = new WFSessionImpl();
            // The new session is kept in the static wfSession field because getFormRef reads its
            // server options. Each successful call replaces it, and a failed construction leaves
            // the previous session in place.
            wfSession = _wfs;
        } catch (Exception e) {
            Log.println(0,"workflow.WFObjectFactory.getWFSession()" + "failed"); //$NON-NLS-1$ //$NON-NLS-2$
            Log.printStack(0,e);
            throw new ModelInternalException(18827,e);
        }

        Log.println(2,"WFObjectFactory.getWFSession(): Completed" ); //$NON-NLS-1$

        return _wfs;
    }
    
    /*
     * getWFObjectList instantiates WFObjectList.
     *
     * @param wfs is instance of WFSession.
     * @return is instance of WFObjectList.
     */
    public static WFObjectList getWFObjectList(WFSession wfs ) 
    {

        Log.println(2,"WFObjectFactory.getWFObjectList(): Started" ); //$NON-NLS-1$

        // if invalid parameter, return silently
        // no need to throw exception
        if (wfs == null)
        {
            Log.println(2,"WFObjectFactory.getWFObjectList(): Completed" ); //$NON-NLS-1$
            return null;
        }

        Log.println(2,"WFObjectFactory.getWFObjectList(): Completed" ); //$NON-NLS-1$

        // The session is cast to WFSessionImpl with no try block, so a session of another
        // implementation throws ClassCastException to the caller. A null session returns null
        // instead of throwing.
        return new WFObjectListImpl((WFSessionImpl) wfs);
    }

    /*
     * getProcessInstantiator instantiates ProcessInstantiator.
     *
     * @param planId is the plan Id.
     * @param wfs is the instance of WFSession.
     * @return is the instance of ProcessInstantiator.
     * @exception throws ModelInternalException
     */
    public static ProcessInstantiator getProcessInstantiator(long planId, WFSession wfs ) throws ModelInternalException {

        Log.println(2,"WFObjectFactory.getProcessInstantiator(" + planId + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$

        // Plan ids of zero or less are rejected with the invalid-parameter code 19508. getPlan and
        // createProcessInstance do not check the id themselves.
        if ((wfs == null) || (planId <= 0))
        {
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println( 0, "WFObjectFactory.getProcessInstantiator(): " + sof );   //$NON-NLS-1$
            throw sof;     //  will throw an invalid parameter exception
        }

        Log.println(2,"WFObjectFactory.getProcessInstantiator(): Completed" ); //$NON-NLS-1$
        return new ProcessInstantiatorImpl(planId, wfs);
    }

    /*
     * getPlan instantiates a plan object.
     * 
     * @param planId is the plan Id
     * @param wfs is the instance of WFSession
     * @throws ModelInternalExeption
     * @throws WFInternalException
     * @throws WFServerException
     */
    public static Plan getPlan(long planId, WFSession wfs) 
    throws ModelInternalException, WFInternalException, WFServerException {

        Log.println( 2, "WFObjectFactory.getPlan(" + planId + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$

        if (wfs == null) {
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println( 0, "WFObjectFactory.getPlan(): " + sof );   //$NON-NLS-1$
            throw sof;
        }

        // Every exception from the PlanImpl constructor is wrapped in 10078, with the plan id as
        // param 0 so the message can name it.
        try {
            Log.println( 2, "WFObjectFactory.getPlan(): Completed" ); //$NON-NLS-1$
            return (new PlanImpl(planId, wfs));
        } catch (Exception e) {
            Log.println( 0, "WFObjectFactory.getPlan(long, WFSession) " + e );                             //$NON-NLS-1$
            ModelInternalException mie =  new ModelInternalException(10078, e);
            mie.setParam(0, Long.toString(planId));
            throw mie;
        }
    }

    /**
     * Unlike getPlan(long, WFSession), this overload takes no session or id and does no
     * validation.
     */
    public static Plan getPlan() {
        return (new PlanImpl());
    }
    
    /*
     * createProcessInstance instantiates a Process Instance object of the given plan
     * 
     * @param processDefinitionID is the plan Id
     * @param wfs is the instance of WFSession
     * @throws WFInternalException
     * @throws WFServerException
     */
    public static ProcessInstance createProcessInstance( long processDefinitionID, WFSession wfs )
    throws WFInternalException, WFServerException, ModelInternalException {

        Log.println( 2, "WFObjectFactory.createProcessInstance(" + processDefinitionID + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$
        String userName;
        // The user name is read before the null check only so it can be logged; a null session
        // logs a null user instead of failing here.
        userName = (wfs == null)? null : wfs.getUserName();

        Log.println( 2, "WFObjectFactory.createProcessInstance(): planId = " + processDefinitionID + "userName = " + userName);        //$NON-NLS-1$ //$NON-NLS-2$

        if (wfs == null) {
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println( 0, "WFObjectFactory.createProcessInstance: " + sof );   //$NON-NLS-1$
            throw sof;
        }

        // The plan is built outside any try block, so constructor and createProcessInstance
        // failures propagate with their declared types unwrapped.
        Plan plan = new PlanImpl(processDefinitionID, wfs);
        Log.println( 2, "WFObjectFactory.createProcessInstance(): Completed" ); //$NON-NLS-1$
        return (plan.createProcessInstance()); 
    }

    /*
     * getProcessInstance instantiates a ProcessInstance object
     * 
     * @param processId is the process Id
     * @param wfs is an instance of WFSession
     * @return an instance of ProcessInstance
     * @throws ModelInternalException, WFServerException, WFInternalException
     */
    public static ProcessInstance getProcessInstance(long processId, WFSession wfs ) throws ModelInternalException, WFServerException, WFInternalException {

        Log.println( 2, "WFObjectFactory.getProcessInstance(" + processId + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$

        if (wfs == null)
        {
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println( 0, "WFObjectFactory.getProcessInstance: " + sof );  //$NON-NLS-1$
            throw sof; // will throw an invalid parameter exception
        }

        Log.println( 2, "WFObjectFactory.getProcessInstance(): Completed" ); //$NON-NLS-1$
        // processId is passed through unchecked; only the session is validated.
        return (new ProcessInstanceImpl(processId, wfs));
    }

    /*
     * getWorkItem instantiates a WorkItem object.
     *
     * @param assignee is the assignee of the work item.
     * @param niId is the node instance Id.
     * @param wfs is an instance of WFSession
     *
     * @return is an instance of WorkItem
     *
     */
    public static WorkItem getWorkItem(String assignee, long niId, WFSession wfs) 
    throws ModelInternalException, WFServerException, WFInternalException {

        Log.println( 2, "WFObjectFactory.getWorkItem(" + assignee + ", " + niId + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // assignee must be non-null and at most 200 characters; an empty assignee is accepted.
        // niId is not range-checked here.
        if ((wfs == null) || (assignee == null) || (assignee.length() > 200) ){
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println( 0, "WFObjectFactory.getWorkItem(assignee, niId, WFSession: " + sof ); //$NON-NLS-1$
            throw sof;
        }

        try {
            Log.println( 2, "WFObjectFactory.getWorkItem(): Completed" ); //$NON-NLS-1$
            // The cast and the constructor are both inside the try block, so a ClassCastException
            // is also reported as ModelInternalException 18302.
            return (new WorkItemImpl(assignee, niId, (WFSessionImpl) wfs));
        } catch(Exception e){
            Log.println(0,	"wfcore.WFObjectFactory.getWorkItem(assignee, niId, WFSession)"		//$NON-NLS-1$
                    +                       "failed");						 //$NON-NLS-1$
            Log.printStack(0,	e);
            throw new ModelInternalException(18302,	e);
        }
    }

    /*
     * getWorkItem instantiates a WorkItem object.
     *
     * @param workItemId is the work item Id.
     * @param wfs is an instance of WFSession
     *
     * @return is an instance of WorkItem
     *
     */
    public static WorkItem getWorkItem(long workItemId, WFSession wfs) 
    throws ModelException {

        Log.println( 2, "WFObjectFactory.getWorkItem(" + workItemId + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$

        if ( wfs == null ){
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println( 0, "WFObjectFactory.getWorkItem(workItemId, WFSession): " + sof ); //$NON-NLS-1$
            throw sof;
        }

        try {
            Log.println( 2, "WFObjectFactory.getWorkItem(): Completed" ); //$NON-NLS-1$
            // This overload wraps failures in ModelException with the same code 18302, not in
            // ModelInternalException like the assignee overload.
            return (new WorkItemImpl(workItemId, (WFSessionImpl) wfs));
        } catch(Exception e){
            Log.println( 0, "wfcore.WFObjectFactory.getWorkItem(assignee, niId, WFSession)"			//$NON-NLS-1$
                    +   "failed" );						 //$NON-NLS-1$
            Log.printStack( 0, e  );
            throw new ModelException ( 18302,	e );
        }
    }


    /*
     * getAttachmentRef instantiates AttachmentRef object.
     * 
     *
     * @param name is the attachment name.
     * @param path is the attachment path.
     * Truncates the name and path to 64 chars and 256 chars respectively.
     */
    public static AttachmentRef getAttachmentRef(String name, String path) {

        Log.println( 2, "WFObjectFactory.getAttachmentRef(" + name + ", " + path + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // if invalid parameter, return silently
        // no need to throw exception
        if ((name == null) || (path == null))
        {
            Log.println( 2, "WFObjectFactory.getAttachmentRef(): Completed" ); //$NON-NLS-1$
            return null;
        }
        // Null name or path returns null rather than throwing. Longer values are cut, not
        // rejected: a 70-character name keeps its first 64 characters.
        if(name.length() > 64){
            name = name.substring(0, 64);
        }
        if(path.length() > 256){
            path = path.substring(0, 256);
        }

        Log.println( 2, "WFObjectFactory.getAttachmentRef(): Completed" ); //$NON-NLS-1$
        return new AttachmentRefImpl(name, path);
    }

    /*
     * getFormRef instantiates a FormRef object.
     * 
     * @param name is a file name.
     * @param path is a file path.
     * @returns an instance of FormRef
     */
    public static FormRef getFormRef(String name, String path) {

        Log.println( 2, "WFObjectFactory.getFormRef(" + name + ", " + path + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // if invalid parameter, return silently
        // no need to throw exception
        if ((name == null) || (path == null))
        {
            Log.println( 2, "WFObjectFactory.getFormRef(): Completed" ); //$NON-NLS-1$
            return null;
        }
        if(name.length() > 64){
            name = name.substring(0, 64);
        }
        // Path truncation is the default. It is turned off only when the server option
        // "ValidateFormPathLength" is present and is not "true" in any letter case. A missing
        // session, a null option or any other failure while reading it leaves truncation on.
        boolean bvalidateFormPathLen = true;
        try{
            if(!(wfSession.getServerOption("ValidateFormPathLength").equalsIgnoreCase("true"))){  //$NON-NLS-1$ //$NON-NLS-2$
                bvalidateFormPathLen = false;
            }
        }
        catch (Exception ex){
            // Any exception while reading the option, including a null wfSession before
            // getWFSession was ever called, falls back to truncating.
            bvalidateFormPathLen = true;
        }

        // the path is truncated only when the server option asks for it
        if(path.length() > 256 && bvalidateFormPathLen){
            path = path.substring(0, 256);
        }

        Log.println( 2, "WFObjectFactory.getFormRef(): Completed" ); //$NON-NLS-1$
        return new FormRefImpl(name, path);
    }
    
    /**
     * getDataItem instantiates DataItem object.
     *
     * @param name is the name of data item
     * @param type is the type of data item
     * @returns instance of DataItem
     */
    public static DataItem getDataItem(String name, String type) throws ModelInternalException {

        Log.println( 2, "WFObjectFactory.getDataItem(" + name + ", " + type + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // The name needs at least one non-space character. An empty type passes this check but
        // then fails the type list below with 18080.
        if ((name == null) || (type == null) || name.trim().length() == 0 ){
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println( 0, "WFObjectFactory.getDataItem: " + sof );  //$NON-NLS-1$
            throw sof; // will throw an invalid parameter exception
        }else if (name.length() > 64){
            ModelInternalException sof = new ModelInternalException(18043);
            sof.setParam(0, "ibpm18043.param.4"); //$NON-NLS-1$
            sof.setParam(1, name);
            sof.setParam(2, Integer.toString(64));
            Log.println( 0, "WFObjectFactory.getDataItem: " + sof );  //$NON-NLS-1$
            throw sof; 
        }
        // The match is exact and case-sensitive, so "string" or "Integer" is rejected with 18080.
        // Only these eight type names are accepted.
        if(type.equals("BOOLEAN")||type.equals("FLOAT")||type.equals("INTEGER") ||type.equals("LONG")||type.equals("STRING")||type.equals("BIGDECIMAL")||type.equals("DATE")||type.equals("XML")){  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
          }else{
              throw (new ModelInternalException(18080));
          }

        Log.println(2,"WFObjectFactory.getDataItem(): Completed" ); //$NON-NLS-1$
        return (new DataItemImpl(name, type));
    }

    /**
     * getDataItem instantiates DataItem object.
     *
     * @param name is the name of data item
     * @param type is the type of data item
     * @param value is the value of data item
     *
     * returns instance of DataItem
     */
    public static DataItem getDataItem(String name, String type, String value) throws ModelInternalException {

        Log.println( 2, "WFObjectFactory.getDataItem(" + name + ", " + type +", " +value + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // Name and type are validated by the two-argument overload before the value is set. The
        // value itself is passed on unchecked, so null is accepted here.
        DataItem dataItem = getDataItem(name, type);
        dataItem.setValue(value);    
        Log.println( 2, "WFObjectFactory.getDataItem(): Completed" ); //$NON-NLS-1$
        return dataItem;
    }

    /**
     * getTimerDef instantiates a TimerDef object.
     *     
     * @return is an instance of TimerDef
     */
    public static TimerDef getTimerDef() {
        return (new TimerDefImpl());
    }

    /**
     * getTimerDef instantiates a TimerDef object
     * 
     * @param timerType the type of the timer
     * 
     * @return an instance of TimerDef
     * 
     * @throws ModelException on failure
     */
    public static TimerDef getTimerDef(int timerType) throws ModelException {
        // timerType is not range-checked here; any rejection comes from the TimerDefImpl
        // constructor as ModelException.
        return (new TimerDefImpl(timerType));
    }

    /**
     * getTimerAction instantiates a TimerAction object
     *  
     * @return is an instance of TimerAction
     */
    public static TimerAction getTimerAction() {
        return (new TimerActionImpl());
    }

    /*
     * getDocRepository instantiates a DocRepository object.
     *
     * @param dms is the instance of DMS
     *
     * @return is an instance of DocRepository.
     *
     * @throws ModelInternalException
     */
    public static DocRepository getDocRepository(DMS dms) throws ModelInternalException {

        Log.println( 2, "WFObjectFactory.getDocRepositoryImpl(): Started" ); //$NON-NLS-1$

        // Only a null dms is rejected here. The two-argument overload also refuses a null or empty
        // localRoot.
        if (dms == null){
            Log .println(0,"WFObjectFactory.getDocRepositoryImpl: invalid parameter dms");//$NON-NLS-1$
            throw new ModelInternalException(19508);
        }

        Log.println( 2, "WFObjectFactory.getDocRepositoryImpl(): Completed" ); //$NON-NLS-1$

        return (new DocRepositoryImpl(dms));
    }

    /*
     * getDocRepository instantiates a DocRepository object.
     *
     * @param dms is the instance of DMS.
     * @param localRoot is the local root
     *
     * @return is an instance of DocRepository.
     *
     * @throws ModelInternalException
     */
    public static
    DocRepository getDocRepository(DMS dms, String localRoot)
    throws ModelInternalException {

        Log.println( 2, "WFObjectFactory.getDocRepositoryImpl(" + localRoot + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$

        if ((dms == null) || (localRoot == null) || localRoot.length() == 0){
            Log.println(0,"WFObjectFactory.getDocRepositoryImpl: invalid parameter dms or localRoot"); //$NON-NLS-1$
            throw new ModelInternalException(19508);
        }

        Log.println( 2, "WFObjectFactory.getDocRepositoryImpl(): Completed" ); //$NON-NLS-1$

        return (new DocRepositoryImpl(dms, localRoot));
    }

    /*
     * getDMS instantiates a DMS object.
     *
     * @param user is user name
     * @param password is user password
     *
     * @return is instance of DMS
     *
     * @throws ModelInternalException on failure due to invalid parameter
     */
    public static DMS getDMS(WFSession _proxy, String user, String password)
    throws ModelInternalException {

        Log.println( 2, "WFObjectFactory.getDMS(" + user + ", password" + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // The DMS user must be 1 to 200 characters. The password may be empty but not null.
        if ((_proxy == null) || (user == null) || (user.length() > 200) || (user.length() == 0)|| (password == null)){
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println( 0, "WFObjectFactory.getDMS: " + sof ); //$NON-NLS-1$
            throw sof; // will throw an invalid parameter exception
        }

        DMS dms = null;
        try {
            dms = new DMSImpl(_proxy, user, password);
        } catch(DMSException e){
            Log.println( 0, "WFObjectFactory.getDMS: DMSImpl object creation failed" ); //$NON-NLS-1$
            Log.printStack( 0, e  );
            // The cause's own error code is carried over rather than replaced, so callers see the
            // same code that DMSImpl raised.
            throw new ModelInternalException (e.getErrorCode(), e);
        }catch(ModelException e){
            Log.println( 0, "WFObjectFactory.getDMS: DMSImpl object creation failed" ); //$NON-NLS-1$
            Log.printStack( 0, e  );
            throw new ModelInternalException (e.getErrorCode(), e);
        }

        Log.println( 2, "WFObjectFactory.getDMS(): Completed" ); //$NON-NLS-1$

        return dms;
    }

    /**
     * getDirectoryServices instantiates a directoryServices object.
     *
     * @param user is user name
     * @param password is user password
     *
     * @return an instance of DirectoryServices
     *
     * @throws ModelInternalException on failure due to invalid parameter
     */
    public static DirectoryServices getDirectoryServices(
        WFSession _proxy,
        String user,
        String password)
    throws ModelInternalException {

        Log.println( 2, "WFObjectFactory.getDirectoryServices(" + user + ", password" + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Unlike getDMS, an empty user is accepted here and a null password is not rejected.
        if ((_proxy == null) || (user == null) || (user.length() > 200)){
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println( 0, "WFObjectFactory.getDirectoryServices: " + sof ); //$NON-NLS-1$
            throw sof; // will throw an invalid parameter exception
        }

        DirectoryServices directoryServices = null;
        try {
            directoryServices = new DirectoryServicesImpl(_proxy, user, password);
        } catch(ModelException e){
            Log.println( 0, "WFObjectFactory.getDirectoryServicesImpl: DirectoryServicesImpl object creation failed" ); //$NON-NLS-1$
            Log.printStack( 0, e  );
            // As in getDMS, the cause's error code is kept in the wrapping exception.
            throw new ModelInternalException (e.getErrorCode(), e);
        }

        Log.println( 2, "WFObjectFactory.getDirectoryServices(): Completed" ); //$NON-NLS-1$

        return directoryServices;
    }

    /**
     * Creates and returns a new instance of WFAdminSession.
     * 
     */
    public static WFAdminSession getWFAdminSession(Applet applet, Properties props ) throws ModelInternalException {
        Log.println(2,"workflow:wfObjectFactory.getWFAdminSession(): Started" ); //$NON-NLS-1$
    
        WFAdminSession _wfas;
        try {
            _wfas = new WFAdminSessionImpl(applet, props);
        } catch (Exception e) {
            Log.println(0,"workflow.WFObjectFactory.getWFAdminSession(Applet, Properties)"  + "failed"); //$NON-NLS-1$ //$NON-NLS-2$
            Log.printStack(0,e);
            // Every construction failure, checked or unchecked, is reported as 19001.
            throw new ModelInternalException(19001,e);
        }

        Log.println(2,"workflow:wfObjectFactory.getWFAdminSession(): Completed" ); //$NON-NLS-1$
        return _wfas;
    }

    /**
     * Creates and returns a new instance of WFAdminSession.
     */
    public static WFAdminSession getWFAdminSession () throws ModelInternalException {
        Log.println(2,"workflow:WFObjectFactory.getWFAdminSession(): Started" ); //$NON-NLS-1$

        WFAdminSession _wfas;
        try {
            _wfas = new WFAdminSessionImpl();
        } catch (Exception e) {
            Log.println(0,"workflow.WFObjectFactory.getWFAdminSession()"  + "failed"); //$NON-NLS-1$ //$NON-NLS-2$
            Log.printStack(0,e);
            throw new ModelInternalException(19001,e);
        }

        Log.println(2,"workflow:WFObjectFactory.getWFAdminSession(): Completed" ); //$NON-NLS-1$
        return _wfas;
    }
    
    public static ProfileProp getProfileProp() throws ModelInternalException {

        Log.println(2,"workflow:WFObjectFactory.getProfileProp(): Started" ); //$NON-NLS-1$  
        ProfileProp _userAttrib = new ProfilePropImpl();
        Log.println(2,"workflow:WFObjectFactory.getProfileProp(): Completed" ); //$NON-NLS-1$ 
        return _userAttrib;
    }
    
    public static ProfileProp getProfileProp(String name, String type, String[] vals) throws ModelInternalException {

        Log.println( 2, "workflow:WFObjectFactory.getProfileProp(" + name + ", " + type + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // An empty vals array is accepted. A null array, or any null element, fails with 19508
        // before the property is built.
        if ((name == null) || (type == null) || (vals == null)){
            Log.println( 0, "WFObjectFactory.getProfileProp: invalid parameter name, type, or vals" ); //$NON-NLS-1$
            throw new ModelInternalException(19508); // throw invalid parameter exception
        }

        for (int i = 0; i < vals.length; i++)
        {
            if ( vals[i] == null )
            {
                Log.println( 0, "WFObjectFactory.getProfileProp: invalid parameter vals at index " + i ); //$NON-NLS-1$
                throw new ModelInternalException(19508);
            }
        } // for
        Log.println( 2,"workflow:WFObjectFactory.getProfileProp(name, type, vals)"); //$NON-NLS-1$
        // The property is filled only after every argument has been validated, so a failed call
        // never returns a half-set object.
        ProfileProp _userAttrib = new ProfilePropImpl();
        _userAttrib.setName(name);
        _userAttrib.setType(type);
        _userAttrib.setValues(vals);

        Log.println( 2,"workflow:WFObjectFactory.getProfileProp(): Completed" ); //$NON-NLS-1$
        return _userAttrib;
    }

    public static Group getGroup() throws ModelException {
        Log.println( 2,"workflow:WFObjectFactory.getGroup(): Started" ); //$NON-NLS-1$
        Group group = new GroupImpl();
        Log.println( 2,"workflow:WFObjectFactory.getGroup(): Completed" ); //$NON-NLS-1$
        return group;
    }

    public static Group getGroup(String name, String description) throws ModelException {
        Log.println( 2, "workflow:WFObjectFactory.getGroup(" + name + ", " + description + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Only the name is required; description may be null.
        if (name == null)
        {
            Log.println( 0, "WFObjectFactory.getGroup: invalid parameter name" ); //$NON-NLS-1$
            throw new ModelException(19508); // throw invalid parameter exception
        }
        Group group = new GroupImpl(name, description);
        Log.println( 2,"workflow:WFObjectFactory.getGroup(): Completed" ); //$NON-NLS-1$
        return group;
    }
    public static User getUser() throws ModelException {
        Log.println( 2,"workflow:WFObjectFactory.getUser(): Started" ); //$NON-NLS-1$
        User user = new UserImpl();
        Log.println( 2,"workflow:WFObjectFactory.getUser(): Completed" ); //$NON-NLS-1$
        return user;
    }

    public static User getUser(String userId) throws ModelException {
        Log.println( 2, "workflow:WFObjectFactory.getUser(" + userId + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$
        if (userId == null)
        {
            Log.println( 0, "WFObjectFactory.getUser: invalid parameter userId" ); //$NON-NLS-1$
            throw new ModelException(19508); // throw invalid parameter exception
        }
        User user = new UserImpl(userId);
        Log.println( 2,"workflow:WFObjectFactory.getUser(): Completed" ); //$NON-NLS-1$
        return user;
    }    

    public static JavaActionSet getJavaActionSet() {
        return new JavaActionSetImpl();
    }   

    public static JavaActionSet getJavaActionSet(String xml) throws ModelException {
        Log.println( 2, "workflow:WFObjectFactory.getJavaActionSet(" + xml + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$
        // The result of convertFromXML is cast to the server-side JavaActionSet type. A result of
        // any other type throws ClassCastException, which is not a ModelException.
        JavaActionSetImpl jas = new JavaActionSetImpl(
            (com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML( xml ));
        Log.println( 2, "workflow:WFObjectFactory.getJavaActionSet(): Completed" ); //$NON-NLS-1$
        return jas;
    }          
    
    public static JavaAction getJavaAction() {
        return new JavaActionImpl();
    }   

    public static JavaAction getJavaAction(String xml) throws ModelException {
        Log.println( 2, "workflow:WFObjectFactory.getJavaAction(" + xml + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$
        // As with getJavaActionSet, a parsed object of another type fails the cast with
        // ClassCastException rather than ModelException.
        JavaAction ja = new JavaActionImpl( 
            (com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction)com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction.getJavaAction().convertFromXML(xml) );
        Log.println( 2, "workflow:WFObjectFactory.getJavaAction(): Completed" ); //$NON-NLS-1$
        return ja;
    }       
    
    /**
     * Clears the process definition and process instance caches.
     * @param wfs the current workflow session
     * @throws ModelException if wfs is null
     */
    public static void refresh(WFSession wfs) throws ModelException
    {
        Log.println( 3, "WFObjectFactory.refresh(): Started" ); //$NON-NLS-1$
        
        // The session is only checked for null; the caches are cleared the same way whichever
        // session is passed.
        if ( wfs == null )
        {
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println( 0, "WFObjectFactory.refresh: " + sof );  //$NON-NLS-1$
            throw sof; // will throw an invalid parameter exception
        }
        
        // Each proxy cache is cleared before its matching struct cache, process definitions before
        // process instances.
        pdProxyCache().clearAllCachedPdProxiesPdStructs(null);
        pdStructCache().clear();    
        piProxyFactory().clearAllCachedPiProxiesPiStructs(null);
        piStructCache().clear();    
        
        Log.println( 3, "WFObjectFactory.refresh(): Completed" ); //$NON-NLS-1$
    }

    /**
     * Processes a trigger event XML
     * 
     * @param eventXml the trigger event XML
     * @param wfs the current workflow session
     * 
     * @return the trigger result object
     * 
     * @throws ModelException on failure to process the trigger event
     */
    public static TriggerResult processTriggerEvent(String eventXml, WFSession wfs) throws ModelException
    {
        Log.println( 3, "WFObjectFactory.processTriggerEvent(" + eventXml + "): Started" ); //$NON-NLS-1$ //$NON-NLS-2$
        
        // Both arguments are required. An empty eventXml is not rejected here.
        if ( eventXml == null || wfs == null)
        {
            ModelInternalException mie = new ModelInternalException(19508);
            Log.println( 0, "WFObjectFactory.processTriggerEvent: " + mie );  //$NON-NLS-1$
            throw mie; // will throw an invalid parameter exception
        }
        
        Log.println( 3, "WFObjectFactory.processTriggerEvent(): Completed" ); //$NON-NLS-1$
        // The cast to WFSessionImpl is outside any try block, so another session implementation
        // throws ClassCastException.
        return ((WFSessionImpl) wfs).processTriggerEvent(eventXml);
    }


    
    private static ProcessInstanceProxyFactory piProxyFactory()
    {
        return ProcessInstanceProxyFactory.instance();
    }

    private static ProcessInstanceStructCache piStructCache()
    {
        return ProcessInstanceStructCache.instance();
    }


    private static ProcessDefinitionStructCache pdStructCache()
    {
        return ProcessDefinitionStructCache.instance();
    }
    
    private static ProcessDefinitionProxyCache pdProxyCache()
    {
        return ProcessDefinitionProxyCache.instance();
    }
    
    /**
     * 
     * @param session
     * @return the instantiated WFDetailsList class
     * @throws ModelException
     */
    public static WFDetailsList getWFDetailsList(WFSession session) throws ModelException {

    	Log.println(3, "WFObjectFactory.getWFDetailsList(): Started"); //$NON-NLS-1$

        // Only null is rejected. The session is passed on as a WFSession without a cast.
        if ((session == null)) {
        	ModelException sof = new ModelException(19508);
            Log.println(0, "WFObjectFactory.getWFDetailsList(WFSession): " + sof); //$NON-NLS-1$
            throw sof;  // will throw an invalid parameter exception
        }
        Log.println(3, "WFObjectFactory.getWFDetailsList(): Completed"); //$NON-NLS-1$

        return (new WFDetailsListImpl(session));
    }


    /**
     * Creates and returns a new instance of WFSuperSession.
     * 
     */
    public static WFSuperSession getWFSuperSession() throws ModelException {
        Log.println(2,"WFObjectFactory.getWFSuperSession(): Started" ); //$NON-NLS-1$                                                                                             
        WFSuperSession _wfSupersession;
        try {
            // The failure code 18827 is the same one getWFSession uses, but it is thrown as
            // ModelException instead of ModelInternalException.
            _wfSupersession = new WFSuperSessionImpl();
        } catch (Exception e) {
            Log.println(0,"WFObjectFactory.getWFSuperSession()"  + "failed"); //$NON-NLS-1$ //$NON-NLS-2$
            Log.printStack(0,e);
            throw new ModelException(18827,e);
        }
        Log.println(2,"WFObjectFactory.getWFSuperSession(): Completed" ); //$NON-NLS-1$   
        return _wfSupersession;
    }

    /**
     * Creates and returns a tenant object.
     */
    public static Tenant getTenant(String name) throws ModelException {
        Log.println(2,"WFObjectFactory.getTenant(): Started" ); //$NON-NLS-1$                                                                                             
        Tenant _tenant;
        try {
            // The tenant name is passed on unchecked. Any exception from the constructor,
            // including one caused by a null name, becomes 32206.
            _tenant = new TenantImpl(name);
        } catch (Exception e) {
            Log.println(0,"WFObjectFactory.getTenant() failed"  ); //$NON-NLS-1$
            Log.printStack(0,e);
            throw new ModelException(32206,e);
        }
        Log.println(2,"WFObjectFactory.getTenant(): Completed" ); //$NON-NLS-1$   
        return _tenant;
    }
    
    /**
     * Creates a dynamic node instance by starting a process from the system
     * process definition and returning its node instance of the given name.
     * 
     * @param wfs the current workflow session
     * @param name the name of the node instance
     * @return node instance representing this instance, or null if none matches
     * @throws ModelException on error
     */
    public static NodeInstance createDynamicNodeInstance(WFSession wfs, String name)
    throws ModelException
    {
        Log.println(2,"WFObjectFactory.createDynamicNodeInstance(): Started" ); //$NON-NLS-1$
        if (wfs == null) {
            ModelException sof = new ModelException(19508);
            Log.println(0,"WFObjectFactory.createDynamicNodeInstance(WFSession, name): " + sof ); //$NON-NLS-1$
            throw sof;  // will throw an invalid parameter exception
        }
        // ensure a valid user name is set
        if (wfs.getUserName() == null)
        {
        	ModelException sof = new ModelException(18807);
        	Log.println(0,"WFObjectFactory.createDynamicNodeInstance(WFSession, name): " + sof ); //$NON-NLS-1$
            throw sof;
        }
        
        // validateName runs first, so name is known to be non-null and non-blank before its length
        // is read. It throws 19511 for a null or blank name and 19510 for a forbidden character.
        validateName(name, false /* do not accept empty string */);
        // The limit counts the untrimmed name, so 60 characters plus 5 trailing spaces (65) is
        // rejected. Param 0 is the message key, param 1 the name and param 2 the limit.
        if (name.length() > 64){
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.29"); //$NON-NLS-1$
            sof.setParam(1, name);
            sof.setParam(2, Integer.toString(64));
            Log.println( 0, "WFObjectFactory.createDynamicNodeInstance(WFSession, name): " + sof );  //$NON-NLS-1$
            throw sof; 
        }
        
        // The cast to WFSessionImpl sits outside the try block. A session of another
        // implementation fails with ClassCastException, not with ModelException.
        UserAgentProxy userAgentProxy = ((WFSessionImpl) wfs).getUserAgent();
        long piId = -1;
        NodeInstance ni = null;
        try {
            // The process is started before the node instance is looked up. If no member node
            // instance has this exact name, the method returns null, but the started process is
            // not undone.
            piId = userAgentProxy.pdStartProcessFromSystemPD(name);
            // read back main NI from PI
            ProcessInstance pi = getProcessInstance(piId, wfs);
            NodeInstance[] niList = pi.getMemberNodeInstances();
            for (int i = 0; i < niList.length; i++) {
                if (niList[i].getName().equals(name)){
                    ni = niList[i];
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure here is wrapped in 31506, including a failed lookup of the new process
            // instance or a member node instance whose getName() returns null.
            ModelException sof = new ModelException(31506,e);
            Log.println(0,"WFObjectFactory.createDynamicNodeInstance(WFSession, name): " + sof ); //$NON-NLS-1$
            throw sof;
        }
        
        Log.println(2,"WFObjectFactory.createDynamicNodeInstance(): Completed" ); //$NON-NLS-1$
        return ni;
    }
    
    /**
     * Checks for validity of Name property.  
     * @param name name to check
     * @param bAllowEmpty whether or not to allow empty string
     * @throws ModelException if the name is null, is empty while empty is not
     * allowed, or contains an invalid character
     */
    static void validateName(String name, boolean bAllowEmpty)
            throws ModelException {
        Log.println(2,"WFObjectFactory: validateName(" + name + ", " + bAllowEmpty + "): Started");  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
                    
        // Null is rejected even when bAllowEmpty is true; that flag only permits empty or
        // all-space names.
        if (name == null) {
            ModelException sof = new ModelException(
            		19511);
            throw sof;
        }
        // ensure name has at least one non-space character in it
        if (!bAllowEmpty && (name.trim().length() == 0)) {
            ModelException sof = new ModelException(
            		19511);
            throw sof;
        }
        // check for presence of invalid characters
        if ((name.indexOf('\\') != -1)
            || (name.indexOf('/') != -1)
            || (name.indexOf(':') != -1)
            || (name.indexOf('*') != -1)
            || (name.indexOf('?') != -1)
            || (name.indexOf('"') != -1)
            || (name.indexOf('<') != -1)
            || (name.indexOf('>') != -1)
            || (name.indexOf('|') != -1)) {
            ModelException sof = new ModelException(
                19510);
            throw sof;
        }

        Log.println( 2, "WFObjectFactory: validateName(): Completed" );  //$NON-NLS-1$ 
                    
    }

    /**
     * wfSession holds the session most recently created by getWFSession.
     */
    private static WFSession wfSession = null;
    
    public static final int PROTOCOL_SWAP = 1;
    public static final int PROTOCOL_ASAP = 2;
    public static final String SERVER_RECONNECT_COUNTER = "ServerReconnectCounter";        //$NON-NLS-1$
    public static final String DISABLE_NOTIFICATION = "DisableNotification";        //$NON-NLS-1$
    public static final String URL_SEPERATOR = "UrlSeparator";        //$NON-NLS-1$
    public static final String TENANT_NAME = "TenantName";        //$NON-NLS-1$
    
}
