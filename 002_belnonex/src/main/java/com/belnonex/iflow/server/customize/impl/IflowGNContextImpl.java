package com.belnonex.iflow.server.customize.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.server.customize.intf.IflowGNContextInterface;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

/**
 * Context handed to customization code for one activity. Plan, node, server, assignee and the two
 * ids are fixed when it is built; the remaining getters read the ServerEnactmentContext on every
 * call. Every getter reports failure as a ModelException that carries the original exception's
 * text.
 */
public class IflowGNContextImpl implements IflowGNContextInterface {

	private DebugLog dLog = new DebugLog("IflowGNContextImpl");
	private ServerEnactmentContext  context = null;
	private String planName = null ;
	private String actDefName = null ;
	private String serverName = null ;
	private String currentAssignee = null ;
	private String actId = null;
	private String procId = null;
	
	public IflowGNContextImpl(ServerEnactmentContext context0,String planname, String actdefname, String servername, String currentassignee, long actid, long procid) {
		dLog.prn(2, "IflowGNContextImpl("+"context, "+ planname + ", "+actdefname+", "+servername+", "+currentassignee+", "+actid+", "+procid+"): Inside Constructor");
		context = context0 ;
		planName = planname ;
		actDefName = actdefname ;
		serverName = servername ;
		currentAssignee = currentassignee ;
		// The ids are kept as decimal strings and parsed back by getActivityId and getProcessId.
		// For example, 42L is stored as "42" and read back as 42. Any long, including negatives,
		// survives this round trip.
		actId = String.valueOf(actid);
		procId = String.valueOf(procid);
	}

/**
 * this method returns the PLAN name of the executing node plan.
 * @return String
 */
	public String getPlanName() throws ModelException {
		dLog.prn(2, "Inside getPlanName()");
		try {
			return planName;
		 } catch(Exception e) {
			throw new ModelException("Failed in getPlanName: "+e);
		}		
	}
	
/**
 * this method returns the activity definition name of the activity within the executing node plan.
 * @return String
 */
	public String getNodeName() throws ModelException {
		dLog.prn(2, "Inside getNodeName()");
		try {
			return actDefName;
		 } catch(Exception e) {
			throw new ModelException("Failed in getActivityDefinitionName: "+e);
		}				
	}
		
	
	/**
	 * this method returns the Server Name
	 * @return String
	 */
		public String getServerName() throws ModelException {
			dLog.prn(2, "Inside getServerName()");
			try {
				return serverName;
			 } catch(Exception e) {
				throw new ModelException("Failed in getServerName: "+e);
			}
		}
		
	
	/**
	 * this method returns the Server Version
	 * @return String
	 */
		public String getServerVersion() throws ModelException {
			dLog.prn(2, "Inside getServerVersion()");
			try {
				// This is the engine-wide version, so it is the same for every process and
				// activity.
				return com.belnonex.iflow.model.util.EngineVersion.CURRENT.getVersion();
			 } catch(Exception e) {
				throw new ModelException("Failed in getServerVersion: "+e);
			}		
		}
		
/**
 * getCurrentAssignee method enables customers to get assignee to process further in a node.
 * @return String
 */
		public String getCurrentAssignee() throws ModelException {
		dLog.prn(2, "Inside getCurrentAssignee()");
		try {
			return currentAssignee;
		 } catch(Exception e) {
			throw new ModelException("Failed in getCurrentAssignee: "+e);
		}
	}
		
/**
 * getActivityAssignees method enables customers to get assignees for the current Activity.
 * @return String 
 */
	public String getActivityAssignees() throws ModelException {
		dLog.prn(2, "Inside getActivityAssignees()");
		try {
			// The assignee array is returned as one string joined with ", ".
			String[] strArray = context.getActivityAssignees() ;
			return convertFromStringArray(strArray);
			} catch(Exception e) {
				throw new ModelException("Failed in getActivityAssignees :"+e);
		}		
	}
		
/**
 * getProcessAttribute method enables customers to get the value assigned for the attribute name passed.
 * @param attributename, java.lang.String
 * @return value, java.lang.String
 */
	public String getProcessAttribute(String attributename) throws ModelException {
		dLog.prn(2, "Inside getProcessAttribute("+attributename+")");
		try {
			return context.getProcessAttribute(attributename);
			} catch(Exception e) {
				throw new ModelException("Failed in getProcessAttribute :"+e);
		}
	}
		
/**
 * getProcessPriority method enables customers to get the integer value of priority of the current process.
 * @return int
 */
	public int getProcessPriority() throws ModelException {
		dLog.prn(2, "Inside getProcessPriority()");
		try {
			return  context.getProcessPriority() ;
			} catch(Exception e) {
				throw new ModelException("Failed in getProcessPriority :"+e);
		}
	}
		
/**
 * getProcessTitle method enables customers to get the process title.
 * @return String
 */
	public String getProcessTitle() throws ModelException {
		dLog.prn(2, "Inside getProcessTitle()");
		try {
			return context.getProcessTitle() ;
			} catch(Exception e) {
				throw new ModelException("Failed in getProcessTitle :"+e);
		}
	}
		
/**
 * @return String
 * getProcessOwners method enables customers to get the owners of the process, joined into one comma-separated String.
 */
	public String getProcessOwners() throws ModelException {
		dLog.prn(2, "Inside getProcessOwners()");
		try {
			// Owners are joined the same way as assignees, for example "u1, u2".
			String[] strArray = context.getProcessOwners() ;
			return convertFromStringArray(strArray);
			} catch(Exception e) {
				throw new ModelException("Failed in getProcessOwners :"+e);
		}
	}
		
/**
 * @return java.lang.String
 * getProcessInitiator method This enables customers to get the process initiator .
 */
	public String getProcessInitiator() throws ModelException {
		dLog.prn(2, "Inside getProcessInitiator()");
		try {
			return context.getProcessInitiator();
			} catch(Exception e) {
				throw new ModelException("Failed in getProcessInitiator :"+e);
		}
	}
		
/**
 * getGroupMembers method enables customers to get the members of a group.
 * @param groupname
 * @return java.lang.String
 */
	public String getGroupMembers(String groupname) throws ModelException {
		dLog.prn(2, "Inside getGroupMembers("+ groupname +"): Started");
		try {
			String[] strArray = context.getGroupMembers(groupname) ;
			return convertFromStringArray(strArray);
			} catch(Exception e) {
				throw new ModelException("Failed in getGroupMembers :"+e);
		}
	}
	
	
	
/**
 * @return long
 * getProcessId method enables customers to get the Process Id for the plan that is executed.
 */
	public long getProcessId() throws ModelException {
		dLog.prn(2, "Inside getProcessId()");
		try {
			// The parse cannot fail here, because procId always comes from String.valueOf(long).
			return Long.parseLong(procId);
			} catch(Exception e) {
				throw new ModelException("Failed in getProcessId :"+e);
		}
	}
		
/**
 * getActivityId method This method enables the customers to get the Activity Id for the currrent activity that is getExecuted.
 * @return long
 */
	public long getActivityId() throws ModelException {
		dLog.prn(2, "Inside getActivityId()");
		try {
			return  Long.parseLong(actId);
			} catch(Exception e) {
				throw new ModelException("Failed in getActivityId :"+e);
		}
	}
	
 
/**
 * Joins the elements with ", ", for example {"a","b","c"} gives "a, b, c". A one-element array
 * gives that element alone, and an empty array gives "". A null element is written as "null". A
 * null array throws NullPointerException, which the calling getter turns into a ModelException.
 */
private String convertFromStringArray(String[] strArray) {
	StringBuffer sb = new StringBuffer() ;
			for(int i=0 ; i<(strArray.length) ; i++ ) {
				if (i > 0) {
					sb.append(", ");					
				}
				sb.append(strArray[i]) ;
			}  
		return sb.toString();
}

}
