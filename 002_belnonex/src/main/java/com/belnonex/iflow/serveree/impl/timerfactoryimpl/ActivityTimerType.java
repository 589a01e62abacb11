/*
 * Turns an activity timer definition, stored as XML in timerData, and the process's resolved
 * name/value attributes into TimedEvent schedules, and runs the timer's tasks when it fires.
 * resolveTimerTime computes the first fire time from the time spec's kind and the attribute named
 * by its timeField, optionally through a script expression or a business calendar.
 * resolveTimerTask later runs each task in order (script, voting choice, Java action set,
 * escalation that replaces the activity's work items, mail) and queues notifications into the
 * given EventSet. It then returns the next event for periodic kinds 2 and 3, or null for any other
 * kind. Exceptions reach callers as ServerOperationFailed.
 */
package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.CompleteTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.EscalateTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.dataobjects.TimerTimeSpecEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.ServerEnactmentContextInternal;
import com.belnonex.iflow.server.impl.common.StringWrapper;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.TimerNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.impl.timerfactoryimpl.BusinessCalendar;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandler;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ActivityTimerType extends TimerType implements Serializable
{
   /**
    * Logger tagged with the class name; both resolve methods trace their start and end through it
    * at level 2.
    */
   private DebugLog dLog=new DebugLog( "ActivityTimerType");

   public ActivityTimerType()
   {
      dLog.prn(2, "ActivityTimerType(): Inside Constructor");
   }

   /**
    * Node types accepted by resolveTimerTime; any other value makes it return null. Only ACTIVITY
    * may carry an escalation task in resolveTimerTask.
    */
   static final private String DELAY_NODE = "DelayNode";
   static final private String ACTIVITY = "Activity";
   static final private String EVENT_ACTIVITY = "EventActivity";

	private static final long serialVersionUID = 1L;

    /**
     * Shared by all instances. It starts true so group members are fetched with the process
     * instance id. It is switched off for good the first time the directory service raises
     * IncompatibleClassChangeError for that call, and after that the one-argument getUserList is
     * used.
     */
    private static boolean supportDirUserListWithProcId = true;

	public ActivityTimerDefinitionStruct timerDefStruct;
	/**
	 * Convenience form that treats the timer as belonging to an ordinary activity node.
	 */
	public TimedEvent resolveTimerTime( ActivityTimerDefinitionStruct timerDef,
					    NameValueStruct [] avl, ServerEnactmentContext sec)
	    throws ServerOperationFailed
    {
	return resolveTimerTime( timerDef, avl, ACTIVITY, sec);
    }

	/* This method computes the timer time of an Activity
	 * based on this the Timer task will be kicked off.
	 */
	public TimedEvent resolveTimerTime( ActivityTimerDefinitionStruct timerDef,
					    NameValueStruct [] avl,
					    String nodeType,
                        ServerEnactmentContext sec)
	    throws ServerOperationFailed
	{
        dLog.prn(2, new StringBuffer().append("resolveTimerTime(").append(nodeType).append("): Started").toString());

		// time ends up as the absolute fire time in epoch milliseconds and is copied to
		// realTimeInMillis. An exprResult of -1 means the time expression gave no usable number.
		long time = 0;
		String timerUDA = "";
		int timerType = -1;
		String timerTimeExp = "";
		long exprResult = -1;
		TimedEvent te = new TimedEvent();
			try
			{
			    // Unsupported node types yield null rather than an error, so callers get no
			    // schedule for them.
			    if( !nodeType.equals(ACTIVITY) && !nodeType.equals( DELAY_NODE) && !nodeType.equals( EVENT_ACTIVITY)){
			        dLog.prn(2, "resolveTimerTime(): Completed");
				return null;
			}
			// The cast requires the internal context type; any other context fails here and
			// surfaces through the catch below as error 20004.
			long tenantId = ((ServerEnactmentContextInternal) sec).getTenantId();
		    String appId = sec.getApplicationId();
		    // The time spec supplies three inputs: the attribute name holding the time, the timer
		    // kind that picks a case below, and an optional script expression.
		    ActivityTimer at = ActivityTimer.convertATFromXML(timerDef.timerData);
		    timerUDA = at.timeSpec.timeField;
		    timerType = at.timeSpec.timerType;
		    timerTimeExp = at.timeSpec.timerTimeExpression;
		    long timerTime = -1;
			boolean relativeTimeAvailable = false;
			// Read once so that every delta below is measured against the same instant.
			long now  = new Date().getTime();
				switch( timerType)
				{
				// Absolute timer: a numeric expression result wins; otherwise the first attribute
				// whose name equals timerUDA is parsed as epoch milliseconds. If neither exists,
				// time stays 0 and the delta is -now. Example: time = now + 60000 gives a delta of
				// 60000. A non-numeric attribute value throws NumberFormatException, which becomes
				// error 20004.
				case 1:
					exprResult = evaluateTimerTimeExpression( timerTimeExp, sec);
					if( -1 == exprResult){
					for( int i=0; i<avl.length; i++){
							if( avl[i].name.equals( timerUDA)){
					            time = Long.parseLong( avl[i].ve.value);
							    break;
							}
						}
				}else{
						time = exprResult;
					}

					te.timerTypeId = TimerTimeSpecEnum.AbsoluteTimer.value();
					te.deltaTimeInMillis = time - now;
					break;
			    // Relative timer: the base is now, or the expression result when there is one, and
			    // the first matching attribute is added as an offset in milliseconds. Example: no
			    // expression and an attribute of 300000 give time = now + 300000 and a delta of
			    // 300000. An expression result E and an attribute of 5000 give time = E + 5000.
			    case 0:
					// The time must be the current time plus the delta time
					time = now;
					exprResult = evaluateTimerTimeExpression(timerTimeExp, sec);
					if( -1 != exprResult){
						time = exprResult;
					}
					for( int i=0; i<avl.length; i++){
							if(( avl[i].name.equals( timerUDA)) ){
					        timerTime = Long.parseLong( avl[i].ve.value);
					        relativeTimeAvailable = true;
							break;
							}
						}
					if( relativeTimeAvailable)
						time += timerTime;
					te.timerTypeId = TimerTimeSpecEnum.RelativeTimer.value();
					te.deltaTimeInMillis = time - now;
					break;

				// Periodic timer: the attribute value is the period itself. The loop has no break,
				// so the last matching attribute wins. With no match, time stays 0 and timerTypeId
				// and the delta keep whatever TimedEvent's constructor set. Example: a period of
				// 3600000 gives time = now + 3600000 and a delta of 3600000.
				case 2:
	                long perTime = -1;
					for( int i=0; i<avl.length; i++){
							if( avl[i].name.equals( timerUDA)){
					            perTime = Long.parseLong( avl[i].ve.value);
					            time = perTime + now;
						te.timerTypeId = TimerTimeSpecEnum.PeriodicTimer.value();
					    te.deltaTimeInMillis = perTime;
					}
					}
					break;
				// Business periodic timer: the attribute holds a calendar expression that
				// BusinessCalendar turns into an absolute time from now. It uses the calendar
				// named by the __businessCalendar attribute and the application's resource path
				// and container id. A result before now is rejected with error 20011, and the last
				// matching attribute wins.
				case 3:
                    for( int i=0; i<avl.length; i++){
							if( avl[i].name.equals( timerUDA)){
					            String expression = avl[i].ve.value;
					            String calUDA = "__businessCalendar";
					            String calName = getCalendarName( avl, calUDA );
							    long appContId = ApplicationStateCache.getInstance().getAppContainerIdForAppId(appId, tenantId );
								time = BusinessCalendar.computeTimerTime( now, expression, calName, ApplicationResourceHandler.getInstance(tenantId).getApplicationResource("",appId).getCanonicalPath(), appContId );
                                te.timerTypeId = TimerTimeSpecEnum.BusinessPeriodicTimer.value();
                                if( time < now){
                                    ServerOperationFailed sof = new ServerOperationFailed( 20011);
								    dLog.prnEx(sof,"resolveTimerTime(): ");
								    throw sof;
								}
							    te.deltaTimeInMillis = time - now;
							    }
					}
                    break;
				// Business relative timer: computed the same way as case 3, but a result before
				// now is not rejected, so the delta can be negative.
				case 4:
                    for( int i=0; i<avl.length; i++){
							if( avl[i].name.equals( timerUDA)){
                                String calUDA = "__businessCalendar";
								String expression = avl[i].ve.value;
					            String calName = getCalendarName( avl, calUDA );
							    long appContId = ApplicationStateCache.getInstance().getAppContainerIdForAppId(appId, tenantId );
								time = BusinessCalendar.computeTimerTime( now, expression, calName, ApplicationResourceHandler.getInstance(tenantId).getApplicationResource("",appId).getCanonicalPath(), appContId );
                                te.timerTypeId = TimerTimeSpecEnum.BusinessRelativeTimer.value();
							    te.deltaTimeInMillis = time - now;
							    }
					}
				    break;
				// Any other kind is reported as error 18602 carrying the kind number.
				default:
					ServerOperationFailed sof = new ServerOperationFailed( 18602);
					sof.setParam(0,timerType);
					dLog.prnEx(sof,"resolveTimerTime(): ");
					throw sof;
				} // switch
			} catch (Exception e){
				// Every exception is logged as error 20004 naming the timer attribute. A
				// ServerOperationFailed, including 20011 and 18602 from above, is then rethrown
				// unchanged, and anything else is thrown as the wrapped 20004.
				ServerOperationFailed sof = new ServerOperationFailed( 20004, e);
				sof.setParam(0,timerUDA);
				dLog.prnEx(sof,"resolveTimerTime(): ");
			    if(e instanceof ServerOperationFailed) throw (ServerOperationFailed)e;
				throw sof;
			}
	        // Reached only when a case completed, so time is the value that case left; for the
	        // periodic case that is one period ahead.
	        te.realTimeInMillis = time;
	        te.eventCode =  TimerTypeEnum.ActivityTimer.value();
		    dLog.prn(2, "resolveTimerTime(): Completed");
			return te;
	    }

	/**
	 * Convenience form for ordinary activity nodes, with no voting choice collected.
	 */
	public TimedEvent resolveTimerTask(ActivityTimerDefinitionStruct timerDef, NameValueStruct[] avl, TWFEvent event, EventSet enactmentResult)
	throws ServerOperationFailed
    {
        return resolveTimerTask( timerDef, avl, event, ACTIVITY, enactmentResult, null);
	}

	/* This method decides the semantics of the Timer to be applied.
	 * It already assumes that the UDAs are resolved now and the timer
	 * definition is available here.
	 */
	public TimedEvent resolveTimerTask(ActivityTimerDefinitionStruct timerDef,
					   NameValueStruct[] avl,
					   TWFEvent event,
					   String nodeType,
					   EventSet enactmentResult,
					   StringWrapper votingChoiceWrapper)
	    throws ServerOperationFailed
	{
        dLog.prn(2, new StringBuffer().append("resolveTimerTask(").append(nodeType).append("): Started").toString());

		ProcessInstanceER procInst = null;
		procInst = event.getProcInst();

		// actDef is a new empty struct; it is only handed to the e-mail notification for escalated
		// work items.
		ActivityDefinitionStruct actDef = new ActivityDefinitionStruct();
		ActivityInstanceStruct actInst = null;


		ActivityTimer at = null;
		DbService dbConnection = null;

			try {
			// The activity instance is the one whose id the event carries as its consumer id.
			actInst  = procInst.getActivityInstance(event.getConsumerId());

			at = ActivityTimer.convertATFromXML(timerDef.timerData);
			if( at == null)  throw new ServerOperationFailed( 10436, "Not found");
			// One context, bound to the process and activity instance, serves every script and
			// Java action set run below. It also supplies the tenant and application ids used for
			// business calendars.
			ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.getActivityInstanceId());
			long tenantId = sec.getTenantId();
		    String appId = sec.getApplicationId();

			// Depending upon the task do the following steps
			for( int i=0; i<at.tasks.length; i++)
			     {
				     // Tasks run in array order. Each task is tested against every spec type with
				     // separate ifs, and a failure in one stops the rest. Script task: the last
				     // attribute named by scriptField supplies the script, and a missing or blank
				     // one is skipped.
				     if( at.tasks[i] instanceof ScriptTimerTaskSpec)
				     {
					     String script = null;
					 for( int j=0; j<avl.length; j++)
						 if( avl[j].name.equals(((ScriptTimerTaskSpec)at.tasks[i]).scriptField))
						     script = avl[j].ve.value;
						if(script != null)
						{
							if(!script.trim().equals(""))
						{
							sec.evaluateScript(script,ScriptTypesEnum.from_int(6).toString());
					}
					}
					}
					// The wrapper is how the chosen value gets back to the caller. If no attribute
					// matches votingChoiceField, the wrapper is left untouched.
					if( at.tasks[i] instanceof CompleteTimerTaskSpec && votingChoiceWrapper != null)
					{
						String _votingChoice = null;
						// Without a votingChoiceWrapper no choice is recorded. The
						// first match decides, and a null or empty value is recorded as "(none)".
						for( int j=0; j<avl.length; j++)
						{
							if( avl[j].name.equals(((CompleteTimerTaskSpec)at.tasks[i]).votingChoiceField))
						{
								_votingChoice = avl[j].ve.value;
								if( _votingChoice != null && _votingChoice.length() > 0){
								votingChoiceWrapper.setString( _votingChoice);
								break;
								}
							else{
								votingChoiceWrapper.setString( "(none)");
								break;
						}
					}
					}
				}

				// Java action set task: the last matching attribute names the set. A blank value
				// runs nothing; otherwise the set runs in the shared context with the process
				// definition's error action set.
				if( at.tasks[i] instanceof ExecuteJavaActionSetTimerTaskSpec)
		        {
			        String javaActionSet = null;
			        for( int j=0; j<avl.length; j++)
					{
				        if( avl[j].name.equals(((ExecuteJavaActionSetTimerTaskSpec)at.tasks[i]).javaActionSetField))
						{
					        javaActionSet = avl[j].ve.value;
					    }
					}
					if(( javaActionSet != null) && ( javaActionSet.trim().length()>0)
					   ){
						JavaActionEngine.executeJavaActionSet( javaActionSet,
							procInst.getProcessDefinition().getErrorActionSet(),
														   sec);
					}
				}  // ExecuteJavaActionSetTaskSpec
			   // Escalation task: gathers user names and group members from the task's name-list
			   // and group-list attributes and deletes the activity's current work items. It then
			   // creates new ones for the collected names, aborts any sub process and records the
			   // names as the activity's assignees. Node types other than ACTIVITY are refused
			   // with error 10079.
			   if( at.tasks[i] instanceof EscalateTimerTaskSpec)
	           {
				boolean canbeEscalatAsGroup=false;
				boolean isGroupWI=false;
				// escalationUserList keeps names from the user list in input order, duplicates
				// included, and escalationGroupList keeps the non-blank group names. Further down,
				// both only decide whether the escalation stays a single group work item.
				Vector escalationUserList=new Vector();
				Vector escalationGroupList=new Vector();
				if( !( nodeType.equals( ACTIVITY) ) ){
					ServerOperationFailed sof = new ServerOperationFailed( 10079, new StringBuffer().append("Wrong task specified on the Node of Type: ").append(nodeType).toString());
					dLog.prnEx(sof,"resolveTimerTask(): ");
					throw sof;

					}

					Hashtable usersList = new Hashtable(); // This List will not contain any duplicates
					String tempStr = "";
					int comaIndex = 0;

					for( int j=0; j<avl.length; j++)
					{
						// User list: split on commas with no trimming, so each segment, even an
						// empty one between two commas, is taken as written. Example: "amy,bob"
						// finds a comma at 3, takes "amy" and moves k to 4. It then finds no
						// comma, takes "bob" and sets k to 7, which ends the loop.
						if( avl[j].name.equals(((EscalateTimerTaskSpec)at.tasks[i]).nameListField))
					{
							if( (avl[j].ve.value != null) && !avl[j].ve.value.trim().equals("") )
					{
					            for(int k = 0; k <avl[j].ve.value.length(); )
								{
								comaIndex = avl[j].ve.value.indexOf(',', k);
								if(comaIndex == -1)
					        {

					            tempStr = avl[j].ve.value.substring(k, (avl[j].ve.value).length());
                                usersList.put(tempStr, tempStr); //put the user in the list
                                escalationUserList.add(tempStr);
                                k = (avl[j].ve.value).length();
					            }

								else {

					            tempStr = avl[j].ve.value.substring(k, comaIndex);
                                usersList.put(tempStr, tempStr); //put the user in the list
                                escalationUserList.add(tempStr);
								k = comaIndex+1;

								} // else
				        }
				}
				}
						else if( avl[j].name.equals(((EscalateTimerTaskSpec)at.tasks[i]).groupListField))
					{
							// Group list: only considered when the attribute is not the user list
							// field. Segments are split the same way, blank ones are skipped, and
							// each group is expanded into its members through the tenant's
							// directory service.
							if( (avl[j].ve.value != null) && !avl[j].ve.value.trim().equals("") )
					{
					            for(int k = 0; k <avl[j].ve.value.length(); ){

								tempStr = "";
								comaIndex = avl[j].ve.value.indexOf(',', k);
								if(comaIndex==-1){

									tempStr = avl[j].ve.value.substring(k, (avl[j].ve.value).length());
									k = (avl[j].ve.value).length();
					            }
								else{

									tempStr = avl[j].ve.value.substring(k, comaIndex);
									k = comaIndex+1;
                                }

								if( !tempStr.trim().equals("") ){
                                    //if group
									DirSession sessionObj=DdFrameworkFactory.getDirectoryService( procInst.getTenantId());
							String[] userArr =  null;
                          // The two-argument lookup is tried first. An
                          // IncompatibleClassChangeError from it clears the shared flag, and this
                          // and every later lookup fall back to the name-only call.
                          if (supportDirUserListWithProcId) {
                            try {
                              userArr  = sessionObj.getUserList( tempStr, event.getProcessInstanceId());
                            }
                            catch (IncompatibleClassChangeError e) {
                              supportDirUserListWithProcId = false;
                            }
                          }
                          if (supportDirUserListWithProcId == false) {
                            userArr  = sessionObj.getUserList( tempStr);
                          }

									// The group name is kept for the single-group check, and its
									// members are merged into usersList, where a user already
									// named directly collapses into one entry. Example: user list
									// "amy" and group "ops" with members amy and cal leave two
									// keys, amy and cal.
									escalationGroupList.add(tempStr);
									for( int m=0; m<userArr.length; m++ )
									usersList.put(userArr[m],userArr[m]);	//put the user in the list
								} // else if Group
				        }
				} // avl[j].ve.value != null

				}

					} // for j

					// An escalation that resolves to nobody fails before any work item is touched.
					if( usersList.size() == 0){
							throw new ServerOperationFailed( 10079, "EscalateTimerTaskSpec- Escalation Users/Group list is empty ");
				}
					// All the Exceptions should be handled onto the parents with ServerOperationFailed
				dbConnection = LookupService.getDbService();
					WorkItemStruct[] wis = dbConnection.getActivityWorkItems(actInst.getActivityInstanceId());
					// Read before deletion because the old items decide whether the escalation may
					// stay a group work item.
					if(wis.length == 1 && "_GROUP_".equals( wis[0].choice) && actInst.getTypeId()==2L){
                      // a single group work item counts as a group work item to escalate
						isGroupWI = true;
				}
				// step 1 : delete the existing WI for this Activity Instance
				for( int m=0;m<wis.length;m++){
					dbConnection.deleteWorkItemWIId(wis[m].workItemId);
				}
				// step 1.1 : to inform the workItemManager...that these work items must be deleted
				for(int n = 0; n < wis.length; n++  ){
					// Each delete notification carries the old item's responsible, template
					// identifier and container id, taken from the structs read before deletion.
					WINotificationData nd = new WINotificationData();
					nd.eventType      = NotificationTypeEnum.Delete.value();
					nd.eventClass     = NotificationClassEnum.WorkItem.value();
					nd.activityInstanceId   = actInst.getActivityInstanceId();
					nd.processInstanceId    = actInst.getProcessInstanceId();
					nd.workItemId           = wis[n].workItemId;
                    nd.activityLabel		= actInst.getActivityLabel();
					nd.processInstanceLabel = procInst.getLabel();
					nd.processInstanceTitle=procInst.getTitle();
					nd.timeStamp			= System.currentTimeMillis();
					nd.responsible=wis[n].responsible;//adding this just to inform the WIM
					nd.priority=procInst.getPriority();
					nd.processDefinitionLabel = wis[n].processDefinitionLabel;
					nd.templateIdentifier=wis[n].templateIdentifier;
					nd.applicationcontainerId = wis[n].applicationContainerId;
					nd.tenantId = procInst.getTenantId();
					nd.processTypeId = (int)procInst.getTypeId();

					enactmentResult.addNotificationEvent(nd);
				}

				 String[] arrayOfNames  = null;
				// The escalation stays a single group work item only when group work items are
				// enabled, the deleted work was one group item, no user names were given and
				// exactly one group was. Otherwise one work item goes to each distinct user.
				// Hashtable key order is unspecified, so the new items need not follow the input
				// order.
				if(BaseSystemEnvironment.vSupportGroupWorkItem && isGroupWI && escalationUserList.isEmpty() && escalationGroupList.size()==1){
					canbeEscalatAsGroup=true;
					arrayOfNames=new String[1];
					arrayOfNames[0]=(String)escalationGroupList.firstElement();
					}
				else{
					arrayOfNames =  new String[usersList.size()];	// an array of Strings which will contain the names takenfrom usersList
					Enumeration sElements = usersList.keys();
					int num = 0;
					while(sElements.hasMoreElements()){
						arrayOfNames[num++] = (String)sElements.nextElement();
					}
				}

				WorkItemStruct[] wiStruct = new WorkItemStruct[arrayOfNames.length]; // new workItemStruct

					for(int loop = 0; loop < arrayOfNames.length; loop++){

                    String responsible =  arrayOfNames[loop];
					long workItemCreateTime = 0;
						workItemCreateTime = System.currentTimeMillis();

						// Each new work item gets its own id, state 3 and the process priority.
						// Labels, title, definition label and template identifier stay empty, and
						// choice is "_GROUP_" only in the group case.
						WorkItemStruct wi = new WorkItemStruct();
							wi.workItemId	= LookupService.getDbObjectId(DbObjectTypeEnum.WorkItem);
							wi.activityInstanceId	= actInst.getActivityInstanceId();
							wi.responsible			= responsible;
						wi.state				= 3;
						wi.createdTime			= workItemCreateTime;
						wi.priority				= procInst.getPriority();
						wi.label				= actInst.getActivityLabel();

						wi.processInstanceId   = procInst.getTWFElementId();
							// labels and titles are left blank
							wi.processInstanceLabel="";
							wi.processInstanceTitle="";

						wi.processDefinitionLabel = "";
						wi.templateIdentifier = "";

						if(canbeEscalatAsGroup){
							wi.choice ="_GROUP_";
					}

						// Written to the database before its create notification is queued.
						dbConnection.createWorkItem(wi);
						wiStruct[loop]	= wi;

						// The create notification takes its labels and title from the process
						// instance rather than from the blank work item fields.
						WINotificationData nd = new WINotificationData();
						nd.eventType         = NotificationTypeEnum.Create.value();
						nd.eventClass        = NotificationClassEnum.WorkItem.value();
						nd.activityInstanceId   = actInst.getActivityInstanceId();
						nd.processInstanceId    = actInst.getProcessInstanceId();
						nd.workItemId           = wiStruct[loop].workItemId;
						nd.workItemState        = 3L;
						nd.activityLabel		= actInst.getActivityLabel();
						nd.processInstanceLabel = procInst.getLabel();
						nd.processInstanceTitle=procInst.getTitle();
						nd.timeStamp			= workItemCreateTime;
							nd.responsible=responsible;
							nd.priority=wi.priority;
						nd.templateIdentifier=wiStruct[loop].templateIdentifier; // for the WIM table update by WorkItemManager
						nd.processDefinitionLabel = wiStruct[loop].processDefinitionLabel;
						nd.applicationcontainerId = procInst.getApplicationContainerId();
						nd.tenantId = procInst.getTenantId();
						nd.processTypeId = (int)procInst.getTypeId();

						enactmentResult.addNotificationEvent(nd);


						// e-mail notification for the new work item
							if(TenantEnvironment.isEmailNotificationEnabled(event.getProcInst().getTenantId())){
								// Sent once per new work item, with the empty activity definition
								// created at the start.
								WorkItemStruct [] wisarray = {wi};
							procInst.addNotificationForEmail( wisarray, actDef, actInst, false, enactmentResult);
						}

					} //for size


					// we have to abort if the activity instance is a sub workflow
					if( actInst.getSubProcessInstanceId() >= 0){
						// A sub process started by this activity is looked up and aborted, and the
						// activity instance row is set to state 3. A sub process id that no longer
						// resolves fails with error 10409.
						ProcessInstanceER subProcInst = null;
						if((subProcInst = LookupService.getProcessInstance(actInst.getSubProcessInstanceId())) == null){
								throw new ServerOperationFailed( 10409, "null");
						}
						subProcInst.abort();
						dbConnection.updatePFState(DbObjectTypeEnum.ActivityInstance, actInst.getActivityInstanceId(), 3);
					}

					// mark the activity instance as escalated
					if( actInst.getSubProcessInstanceId() >= 0){
							// Guarded by the same sub process test as above, so only activities
							// with a sub process get this state change and its notification.
							procInst.setActivityState( event.getConsumerId(), 3 );
                            AINotificationData aind = new AINotificationData();
							aind.eventType = NotificationTypeEnum.StateChange.value();
							aind.eventClass = NotificationClassEnum.ActivityInstance.value();
							aind.activityInstanceId = actInst.getActivityInstanceId();
							aind.processInstanceId = actInst.getProcessInstanceId();
							aind.activityInstanceState = 3L;
							aind.tenantId = procInst.getTenantId();
							enactmentResult.addNotificationEvent( aind);
						}
					 // mark the activity status on the responsibles here
					procInst.setActivityAssignees( actInst.getActivityInstanceId(), arrayOfNames);
		   } // EscalateTimerTaskSpec
		   // Mail task: from, to, cc and bcc attributes are matched ignoring case, body and
		   // subject exactly, and a later match overwrites an earlier one. Without a subject
		   // attribute the default subject is used. An empty sender or recipient fails with error
		   // 11100, and the mail itself leaves as a TimerNotificationData in the event set.
		   if( at.tasks[i] instanceof SendMailTimerTaskSpec)
		   {
			String mailFrom = new String("");
			String mailTo = new String("");
			String ccTo = new String("");
			String bccTo = new String("");
			String body = new String("");
			String subject = new String("From IFLOW: ");
			for( int j=0; j<avl.length; j++)
			{
			  if( avl[j].name.equalsIgnoreCase( ((SendMailTimerTaskSpec)at.tasks[i]).mailFromField ))
			 	  mailFrom = avl[j].ve.value;
			  if( avl[j].name.equalsIgnoreCase( ((SendMailTimerTaskSpec)at.tasks[i]).mailToField ))
			 	  mailTo = avl[j].ve.value;
			  if( avl[j].name.equalsIgnoreCase( ((SendMailTimerTaskSpec)at.tasks[i]).ccToField ))
			 	  ccTo = avl[j].ve.value;
			  if( avl[j].name.equalsIgnoreCase( ((SendMailTimerTaskSpec)at.tasks[i]).bccToField ))
			 	  bccTo = avl[j].ve.value;
			  if( avl[j].name.equals(((SendMailTimerTaskSpec)at.tasks[i]).mailBodyField))
			 	   body = avl[j].ve.value;
			  if( avl[j].name.equals( ((SendMailTimerTaskSpec)at.tasks[i]).mailSubjectField))
				   subject = avl[j].ve.value;
		  }
		  	if( mailFrom.equals(""))
			    throw new ServerOperationFailed( 11100,
											 "Not found");
		 	 if( mailTo.equals(""))
			    throw new ServerOperationFailed( 11100,
											 "Not found");

		    TimerNotificationData tini = new TimerNotificationData();
		    tini.eventType = 5;
		    tini.eventType = 6;
	 	    tini.mailFrom  = mailFrom;
		    tini.mailTo    = mailTo;
		    tini.ccTo      = ccTo;
		    tini.bccTo     = bccTo;
		    tini.body      = body;
	 	    tini.subject   = subject;
		    enactmentResult.addNotificationEvent( tini);

		   }// if  SendMailTimerTaskSpec end
		  } //for tasks

		  // Only periodic kinds 2 and 3 produce a follow-up event here; every other kind returns
		  // null.
		  TimedEvent te = null;
		  String timerUDA = "";
		  int timerType = -1;

		  timerUDA = at.timeSpec.timeField;
		    timerType = at.timeSpec.timerType;
			switch( timerType)
			{
						// Periodic: the next fire time is now plus the period from the first
						// matching attribute. Example: a period of 900000 gives realTimeInMillis =
						// now + 900000 and a delta of 900000. With no matching attribute they
						// become now and 0.
						case 2:
						{
                            te = new TimedEvent();
							long time = 0;
							long timerTime = -1;
							boolean relativeTimeAvailable = false;
				  			long now  = new Date().getTime();
							time = now;

							for( int i=0; i<avl.length; i++){
								if( avl[i].name.equals( timerUDA)){
							        timerTime = Long.parseLong( avl[i].ve.value);
									relativeTimeAvailable = true;
									break;
						}
							}
							if(relativeTimeAvailable)
								time += timerTime;
							te.realTimeInMillis     = time;
							te.deltaTimeInMillis    = time - now;
							te.timerTypeId          = TimerTimeSpecEnum.PeriodicTimer.value();
							te.eventCode            = TimerTypeEnum.ActivityTimer.value();
								break;
						}
							// Business periodic: the next time comes from the business calendar as
							// in resolveTimerTime, and a time before now fails with error 20011.
							// The last matching attribute wins; with none, an event with
							// constructor defaults is returned.
							case 3:
                            te = new TimedEvent();
							for( int i=0; i<avl.length; i++){
								if( avl[i].name.equals( timerUDA)){
									String expression = avl[i].ve.value;
					                 String calUDA = "__businessCalendar";
					                 String calName = getCalendarName( avl, calUDA );
									 long now  = new Date().getTime();
                                    long appContId = ApplicationStateCache.getInstance().getAppContainerIdForAppId(appId, tenantId );
                                     long perTime = BusinessCalendar.computeTimerTime( now, expression, calName, ApplicationResourceHandler.getInstance(tenantId).getApplicationResource("",appId).getCanonicalPath(), appContId );
								   if( perTime < now){
	                                   ServerOperationFailed sof = new ServerOperationFailed( 20011);
								       dLog.prnEx(sof,"resolveTimerTask(): ");
								       throw sof;
								       }
						    te.realTimeInMillis     = perTime;
						    te.timerTypeId          = TimerTimeSpecEnum.BusinessPeriodicTimer.value();
						    te.eventCode            = TimerTypeEnum.ActivityTimer.value();
						    te.deltaTimeInMillis    = perTime - now;
								}
							}
									break;
						}

			dLog.prn(2, "resolveTimerTask(): Completed");
		    return te;

		 }catch( Exception e){
				// Exceptions other than ServerOperationFailed are wrapped as error 10454 and
				// logged. A ServerOperationFailed is logged in wrapped form but rethrown as it
				// was.
				ServerOperationFailed sof = new ServerOperationFailed( 10454, e);
				dLog.prnEx(sof,"resolveTimerTask(): ");
			    if(e instanceof ServerOperationFailed) throw (ServerOperationFailed)e;
				throw sof;
			 }
  		finally {
  			 // Release failures are only logged at level 0, so they never replace the method's
  			 // result or its exception.
  			 try{
				if( dbConnection != null)
				LookupService.releaseConnection( dbConnection);
				dbConnection = null;
	 		 } catch(Exception db){
				ServerOperationFailed sof = new ServerOperationFailed( 10434, db);
				dLog.prn(0,new StringBuffer().append("resolveTimerTask").append(": ").append(sof).toString());
			}

			// Logged on every exit, so a successful call logs Completed twice.
			dLog.prn( 2,"resolveTimerTask(): Completed");
			}

	}

    /**
     * Evaluates the optional time expression as a script in the given context and parses its
     * result as milliseconds. It returns -1 for a null or blank expression, a null context, or a
     * blank or non-numeric result, so an expression that really yields -1 reads as no expression.
     * Exceptions from the script evaluation itself propagate.
     */
    protected long evaluateTimerTimeExpression(String timerTimeExp, ServerEnactmentContext sec) throws Exception
    {
        long exprResult = -1;
		if(null != timerTimeExp && timerTimeExp.trim().length() > 0 && null != sec)
		{
			String evalResut = sec.evaluateScript( timerTimeExp, "Process Timer Time Expression");
			if(null!= evalResut && evalResut.trim().length() > 0){
				//Timer time will be in milliseconds.
				try{
				exprResult = Long.parseLong(evalResut);
				}
				catch(NumberFormatException nfe){}
			}
		}
        return exprResult;
    }

}
