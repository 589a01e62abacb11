package com.belnonex.iflow.model.event;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;

/**
 *	An Event class to encapsulate all relevant notification data that can be passed on to a GUI
 *	This is a support class for the ProcessInstanceListener event listening mechanism
 */

public class NtfxEvent
{
	/**
	 * One of the OBJECT_* codes, copied from the notification's event class; it decides which
	 * notification subclass the constructor casts to.
	 */
	private int   		 _objectType;
	private int			 _type;				// TYPE_CREATED, TYPE_DELETED etc
	/**
	 * _objectId is the id of whatever object the event concerns. _piId is filled for process
	 * instance, activity instance and workitem events, _niId only for workitems; unfilled ids stay
	 * 0.
	 */
	private long 	 	 _objectId, 		// Object Id
						 _piId,				// Process Instance Id
						 _niId;				// NodeInstance Id

	private int 	 _objectState;					// State of the object
	private long 	 _objectTime;                   // Time Stamp of the event
	private String 	 
					 _objectName,					// Object Name
					 _objectAssignee,				// Object Assignee
					 _objectInitiator,				// Object Initiator
					 _objectOwner;					// Object Owner

	/**
	 * Versions are filled only for process definitions and priority only for process instances and
	 * workitems; elsewhere they stay 0.
	 */
	private int      _objectMajorVersion,			// Process Definion Major Version
					 _objectMinorVersion,			// Process Definion Minor Version
					 _priority;						// Notification Priority
	
	// Tenant Id for multi-tenancy
	private long 	 _tenantId;


	// These TYPE_* codes are passed on to the GUI listeners through the process instance event listening mechanism
	public static final int
		TYPE_CREATED		= 0;
	
	/**
	 * Codes run 0 to 5 without gaps. A new code also needs a case in toString, or it prints as
	 * TYPE_UNKNOWN.
	 */
	public static final int
		TYPE_DELETED 		= 1;

	public static final int
		TYPE_MODIFIED		= 2;

	public static final int
	    TYPE_LOCKED         = 3;				// Process Instance has been locked

	public static final int
        TYPE_UNLOCKED       = 4;				// Process Instance has been unlocked

	public static final int
	    TYPE_STATECHANGED   = 5;				// State of the object has changed


	// These OBJECT_TYPES are passed on to the GUI listeners through the process instance event listening mechanism
	public static final int
		OBJECT_PROCESSDEF	= 1;				// Process Definition

	/**
	 * Object codes start at 1, so an unset value of 0 matches none of them. The constructor switch
	 * and toString must list the same set.
	 */
	public static final int
		OBJECT_PROCESSINST  = 2;				// Process Instance

	public static final int
		OBJECT_ACTIVITYINST = 3;				// Activity Instance

	public static final int
		OBJECT_WORKITEM 	= 4;				// Workitem
	
	// Observer id
	public long       observerId = -1;  

	//********************** Extended Ntfx Info ************************
	private	String   	_procInstName,		// Process Instance label - if available
						_procInstTitle;		// Process Instance title - if available

	/**
	 * The extended fields are filled only for workitem events and are null for every other object
	 * type.
	 */
	private String 		_planName,			// Plan name - if available
						_planIdentifier;	// Plan identifier - if available

	//********************** ProcessTypeId ****************************
	private int _processTypeId;             // Required for ProcessTypeId-based processDef Filtering
	
	/**
	 * Application container and tenant are the only optional fields set in all four constructor
	 * branches.
	 */
	private long  _applicationContainerId;   // Application container id

	/**
	 * Default constructor.
	 */
	private NtfxEvent ()
	{	
		// Private, and reached only through this(), so every event is built from NotificationData.
		Log.println(2, "NtfxEvent(): Inside Constructor");
	}

	/**
	 * Constructor. Creates an NTFX Event from Notification Manager Data 
	 * @param  nd   NotificationData
	 */
	public NtfxEvent (NotificationData nd)
	{
		this(); 
		Log.println(2, "NtfxEvent(): Inside Constructor");
		// A null nd throws NullPointerException here, before the try, and it is not caught.
		_type          	      = nd.eventType;   
		_objectType    	      = nd.eventClass;
		
		// If eventClass names a type whose subclass does not match nd, the cast fails first in its
		// branch. The failure is logged and swallowed, leaving only _type and _objectType set and
		// every other field at 0 or null.
		try
		{
			// An eventClass outside 1 to 4 matches no case, so the event carries only its type
			// codes.
			switch (_objectType)
			{
				case OBJECT_PROCESSDEF :
					PDNotificationData pdnd = (PDNotificationData) nd;
					_objectId             = pdnd.procDefId;
					_objectName           = pdnd.procDefLabel;
					_objectOwner          = pdnd.procDefOwner;
					_objectState          = pdnd.procDefState;
					_objectMajorVersion   = pdnd.procDefMajorVersion;
					_objectMinorVersion   = pdnd.procDefMinorVersion;
					_applicationContainerId = pdnd.applicationContainerId;
					_tenantId			  = pdnd.tenantId;
					break;
					
				case OBJECT_PROCESSINST :
					PINotificationData pind = (PINotificationData) nd;
					// For process instances the object id and the process instance id are the same
					// value.
					_objectId             = _piId = pind.procInstId;
					_objectName           = pind.procInstLabel;
					_objectState          = pind.procInstState;
					_objectInitiator      = pind.procInstInitiator;
					_objectOwner          = pind.procInstOwner;
					_priority             = pind.priority;
					_applicationContainerId = pind.applicationContainerId;
					_tenantId			  = pind.tenantId;
					_processTypeId        = pind.processTypeId;
					break;
					
				// The AI (NodeInstance) Instance Creation Path/////////////////////
				case OBJECT_ACTIVITYINST :
					AINotificationData aind = (AINotificationData) nd;
					_objectId             = aind.activityInstanceId;
					_objectState          = (int) aind.activityInstanceState;
					_piId                 = aind.processInstanceId;
					_applicationContainerId = aind.applicationContainerId;
					_tenantId             = aind.tenantId;
					break;
					
				// Workitem
				case OBJECT_WORKITEM :
					WINotificationData wind = (WINotificationData) nd;
					_objectId             = wind.workItemId;
					_piId                 = wind.processInstanceId;
					_niId                 = wind.activityInstanceId;
					_objectName           = wind.activityLabel;
					_objectAssignee       = wind.responsible;
					// Only workitem events carry a timestamp; for other types getObjectTimeStamp
					// returns 0.
					_objectTime           = wind.timeStamp;		
					_objectState          = (int) wind.workItemState;
					_priority             = (int) wind.priority;
					_procInstName      	  = wind.processInstanceLabel;
  					_procInstTitle        = wind.processInstanceTitle;
					_planName        	  = wind.processDefinitionLabel;
					_planIdentifier 	  = wind.templateIdentifier;
					_applicationContainerId = wind.applicationcontainerId;
					_tenantId             = wind.tenantId;
					_processTypeId        = wind.processTypeId;
					break;
			}
		}
		catch (Exception e)
		{
			Log.println(0, "NtfxEvent.NtfxEvent: Exception caught while trying to create Ntfx event");
			Log.printStack(0, e);
		}
	}
	/*
	* Gets the Process Instance Name
	* @return procInstName
	*/

	public String getProcessInstanceName()
	{
		return _procInstName;
	}

	public String getProcessInstanceTitle()
	{
	    return _procInstTitle;
	}

	public String getPlanName()
	{
	    return _planName;
	}

	public String getPlanIdentifier()
	{
	    return _planIdentifier;
	}
	/**
	 * Gets the Object Type
	 * @return objectType
	 */
	public int getObjectType()
	{
		return _objectType;
	}

	/**
	 * Gets the Object Id
	 * @return objectId
	 */
	public long getObjectId()
	{
		return _objectId;
	}

	/**
	 * Gets the Process Instance Id
	 * @return ProcessInstanceId
	 */
	public long getProcessId ()
	{
		// Returns 0 for process definition events, which never set _piId.
		return _piId;
	}
	/**
	 * Gets the Node Instance Id
	 * @return NodeInstanceId
	 */
	public long getNodeInstanceId ()
	{
		// Nonzero only for workitem events.
		return _niId;
	}

	/**
	 * Gets the Object Name
	 * @return objectName
	 */
	public String getObjectName()
	{
		return _objectName;
	}

	/**
	 * Gets the Object State
	 * @return objectState
	 */
	public int getObjectState()
	{
		return _objectState;
	}

    /**
     * Gets the Object Time Stamp
     * @return timeStamp
     */
    public long getObjectTimeStamp ()
    {
        return _objectTime;
    }
    
	/**
	 * Gets the Object Assignee
	 * @return objectAssignee
	 */
	public String getObjectAssignee()
	{
		return _objectAssignee;
	}

	/**
	 * Gets the Object Initiator
	 * @return objectInitiator
	 */
	public String getObjectInitiator()
	{
		return _objectInitiator;
	}

	/**
	 * Gets the Object Owner
	 * @return objectOwner
	 */
	public String getObjectOwner()
	{
		return _objectOwner;
	}
	
	/**
	 * Gets the Type
	 * @return type
	 */
	public int getType()
	{
		return _type;
	}

	/**
	 * Gets the Major Version of the Process Definition
	 * @return objectMajorVersion
	 */
	public int getMajorVersion()
	{
		return _objectMajorVersion;
	}

	/**
	 * Gets the Minor Version of the Process Definition
	 * @return objectMinorVersion
	 */
	public int getMinorVersion()
	{
		return _objectMinorVersion;
	}

	/**
	 * Gets the Priority
	 * @return priority
	 */
	public int getPriority()
	{
		return _priority;
	}

	/**
	 * Gets the ApplicationContainerId
	 * @return ApplicationContainerId
	 */
	public long getApplicationContainerId ()
	{
		return _applicationContainerId;
	}

	public int getProcessTypeId()
	{
	    return _processTypeId;
	}
	/**
	 * Returns a String containing the type, objectType and routing data of the Event
	 * @return String listing 
	 */
	public String toString () 
	{
		StringBuffer buffer = new StringBuffer();
		String type, objectType;
		
		// Determine type of event
		switch (this._type)
		{
			// Unknown codes print as TYPE_UNKNOWN or OBJECT_UNKNOWN rather than failing.
			case TYPE_CREATED :
				type = "TYPE_CREATED";
				break;
			case TYPE_DELETED :
				type = "TYPE_DELETED";
				break;
			case TYPE_MODIFIED :
				type = "TYPE_MODIFIED";
				break;
            case TYPE_LOCKED:
                type = "TYPE_LOCKED";
                break;
            case TYPE_UNLOCKED:
                type = "TYPE_UNLOCKED";
                break;
            case TYPE_STATECHANGED:
                type = "TYPE_STATECHANGED";
                break;
			default:
				type = "TYPE_UNKNOWN";
		}
		
		switch (this._objectType)
		{
			case OBJECT_PROCESSDEF :
				objectType = "OBJECT_PROCESSDEF";
				break;
			case OBJECT_PROCESSINST :
				objectType = "OBJECT_PROCESSINST";
				break;
			case OBJECT_ACTIVITYINST :
				objectType = "OBJECT_ACTIVITYINST";
				break;
			case OBJECT_WORKITEM :
				objectType = "OBJECT_WORKITEM";
				break;
			default:
				objectType = "OBJECT_UNKNOWN";
		}
	
		// Priority, tenant, container, process type and extended info are not printed. Null
		// strings print as "null".
		buffer.append("NtfxEvent: type=")
			  .append(type)		
			  .append(", objectType=")
			  .append(objectType)
			  .append(", objectId=")
			  .append(_objectId)
			  .append(", piId=")
			  .append(_piId)
			  .append(" niId =")
			  .append(_niId)
			  .append(", objectName=")
			  .append(_objectName)
			  .append(", objectTime=")
			  .append(_objectTime)
			  .append(", objectState=")
			  .append(_objectState)
			  .append(", objectAssignee=")
			  .append(_objectAssignee)
			  .append(", objectInitiator=")
			  .append(_objectInitiator)
			  .append(", objectOwner=")
			  .append(_objectOwner)
			  .append(", objectMajorVersion=")
			  .append(_objectMajorVersion )
              .append(", objectMinorVersion=")
			  .append(_objectMinorVersion);
		return buffer.toString();
	}
	
	
	//////////////Multi-Tenancy //////////
	
	/**
	 * Gets the Tenant Id
	 * @return  tenantId
	 */
	public long getTenantId ()
	{
		return _tenantId;
	}
	
	/**
	 * Sets the Tenant Id
	 * @param   id   Tenant Id
	 */
	public void setTenantId (long id)
	{
		// Tenant is the only field that can change after construction.
		_tenantId = id;
	}
}
