/*
 * Adapts a ServerEnactmentContext to the IflowEnactmentContextIntf by forwarding each call to the
 * wrapped context held in sec. Multi-valued data is turned into single strings with
 * Utils.joinString on the way out and split back into arrays with Utils.splitString on the way in,
 * and numeric ids are rendered as decimal strings. The methods fail in one of two ways: the
 * parameterless id and name getters without a throws clause swallow any exception and return null,
 * while every other delegating method wraps any exception, RemoteException included, in
 * ServerOperationFailed with code 0. The context must be supplied through the constructor (or the
 * public field) before any call, because every method reads sec afresh.
 */
package com.belnonex.iflow.server.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

import java.rmi.RemoteException;

/**
 * Holds no state of its own beyond the logger and the wrapped context, so behaviour changes
 * whenever the public sec field is reassigned.
 */
public class LegacyIEC implements IflowEnactmentContextIntf {

	/**
	 * Each method writes an entry trace at level 2, and for most methods the trace includes the
	 * argument values.
	 */
	private DebugLog dLog = new DebugLog("LegacyIEC");
	
	
	/**
	 * Read on every call without a null check; if it is null, the swallowing getters return null
	 * and the wrapping methods throw ServerOperationFailed, because the resulting
	 * NullPointerException is caught as an Exception.
	 */
	public ServerEnactmentContext sec = null;
	/**
	 * Only stores the reference; no calls are made on the context here, so an unusable context
	 * only shows up on the first method call.
	 */
	public LegacyIEC(ServerEnactmentContext nsec) {
		dLog.prn(2, "LegacyIEC(): Inside Constructor");
		sec = nsec;
		

	}
	
	/**
	 * Converts the long id with Long.toString, so 42 becomes "42"; a null return therefore means
	 * only that the call on sec threw, since a successful conversion never yields null.
	 */
	public String getCurrentProcessId() {
		dLog.prn(2, "Inside getCurrentProcessId()");
		String ret = null;
		try {
			ret = Long.toString(sec.getCurrentProcessId());
		} catch(Exception e) {
		}
		return ret;
	}
	
	/**
	 * Same conversion and null-on-failure rule as getCurrentProcessId, applied to the current
	 * activity id.
	 */
	public String getCurrentActivityId() {
		dLog.prn(2, "Inside getCurrentActivityId()");
		String ret = null;
		try {
			ret = Long.toString(sec.getCurrentActivityId());
		} catch(Exception e) {
		}
		return ret;
	}	
	
	/**
	 * Unlike the id getters, a null here can come either from a failure or from sec itself
	 * returning null.
	 */
	public String getCurrentActivityName() {
		dLog.prn(2, "Inside getCurrentActivityName()");
		String ret = null;
		try {
			ret = sec.getActivityName();
		} catch(Exception e) {
		}
		return ret;
	}
	
	/**
	 * Returns the constant -1 without consulting the wrapped context.
	 */
	public int getCurrentActionType()
	{
		return -1;
	}
	

	
	/**
	 * Swallows failures and returns null, whereas the similar getters with a throws clause report
	 * them as ServerOperationFailed.
	 */
	public String getProcessDefinitionName() {
		dLog.prn(2, "Inside getProcessDefinitionName()");
		String ret = null;
		try {
			ret = sec.getProcessDefinitionName();
		} catch(Exception e) {
		}
		return ret;
	}	
	
	/**
	 * Calls the same sec.getProcessDefinitionId as getProcessDefinitionId below, but returns null
	 * on failure instead of throwing.
	 */
	public String getProcessDefinitionIdentifier() {
		dLog.prn(2, "Inside getProcessDefinitionIdentifier()");
		String ret = null;
		try {
			ret = sec.getProcessDefinitionId();
		} catch(Exception e) {
		}
		return ret;
	}
	

	/**
	 * Reads the same owner array as getProcessOwners and joins it into one string with
	 * Utils.joinString.
	 */
	public String getOwners()
        throws RemoteException, ServerOperationFailed{
        String ret = null;

		dLog.prn(2, "Inside getOwners()");	
		try {
				String[] owners = sec.getProcessOwners();
				ret = Utils.joinString(owners);
			} catch(Exception e) {
				throw new ServerOperationFailed(0, e);
			}
	   return ret;
    }
	
	/**
	 * Returns true once sec accepts the split list; false is never returned, because any failure
	 * throws instead. This calls sec.setOwners, while setProcessOwners calls sec.setProcessOwners.
	 */
	public boolean setOwners(String users)
        throws RemoteException, ServerOperationFailed{
         boolean ret = false;

		 dLog.prn(2, "Inside setOwners("+users+")");    
		 try {
				sec.setOwners(Utils.splitString(users));
				ret = true;
		   } catch(Exception e) {
				throw new ServerOperationFailed(0, e);
		   }
	   return ret;
       }
       /**
        * Gives the same result as getProcessInitiator; both read sec.getProcessInitiator.
        */
       public String getInitiator() throws RemoteException, ServerOperationFailed{
       String ret = null;
		dLog.prn(2, "Inside getInitiator()");
		try {
			ret = sec.getProcessInitiator();
		} catch(Exception e) {
      		throw new ServerOperationFailed(0, e);
		}
	
	   return ret;
    
    }
	
	
	/**
	 * Treats the role name as a group name, so the result is identical to getGroupMembers for the
	 * same argument.
	 */
	public String getMembers(String roleName)
        throws RemoteException, ServerOperationFailed{
         String  ret = null;
		dLog.prn(2, "Inside getMembers("+roleName+")");
		try {
              String[] members =sec.getGroupMembers(roleName);	
		      ret = Utils.joinString(members);
		} catch(Exception e) {
      		throw new ServerOperationFailed(0, e);
		}

	   return ret;
    }
	
	/**
	 * The string is split with Utils.splitString, so its format must match what that helper
	 * expects, the same format getActivityAssignees produces with joinString.
	 */
	public boolean setActivityAssignees(String assignees) 
        throws RemoteException, ServerOperationFailed{
	  boolean ret = false;

	  dLog.prn(2, "Inside setActivityAssignees("+assignees+")");
      try {
			
			sec.setActivityAssignees(Utils.splitString(assignees));
			ret = true;
	      } catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		}
     return ret;
    }
	
	/**
	 * The activityId argument is only logged; the assignees always come from the context's current
	 * activity.
	 */
	public String getActivityAssignees(String activityId) 
        throws RemoteException, ServerOperationFailed{
	  String ret = null;

	  dLog.prn(2, "Inside getActivityAssignees("+activityId+")");
      try {
			String[] assignees= sec.getActivityAssignees();
			ret = Utils.joinString(assignees);
			
	      } catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		}
     return ret;
    
    }
	
	
	/**
	 * The type argument appears only in the log line; sec receives just the name and value.
	 */
	public boolean setProcessAttribute(String name, String type, String value)
        throws RemoteException, ServerOperationFailed{
        boolean ret = false;
		dLog.prn(2, "Inside setProcessAttribute("+name+", "+type+", "+value+")");
      try {
			sec.setProcessAttribute(name ,value);
			ret = true;
		} catch(Exception e) {
      		throw new ServerOperationFailed(0, e);
		}
	   return ret;
    }
	
	public String getProcessAttribute(String name)
        throws RemoteException, ServerOperationFailed{
        String ret = null;
		dLog.prn(2, "Inside getProcessAttribute("+name+")");
     	try {
			ret = sec.getProcessAttribute(name);
		} catch(Exception e) {
      		throw new ServerOperationFailed(0, e);
		}
	   return ret;
    
    }
	
	/**
	 * The initial -1 is never returned, because ret is either assigned from sec or an exception is
	 * thrown.
	 */
	public int getProcessPriority()
        throws RemoteException, ServerOperationFailed {
        int ret = -1;
		dLog.prn(2, "Inside getProcessPriority()");
	   	try {
			ret = sec.getProcessPriority();
		} catch(Exception e) {
      		throw new ServerOperationFailed(0, e);
		}
	  return ret;
    }
	
	/**
	 * Passes the priority through unchanged; no range is enforced here.
	 */
	public boolean setProcessPriority(int priority)
        throws RemoteException, ServerOperationFailed {
        boolean ret = false;
		
		dLog.prn(2, "Inside setProcessPriority("+priority+")");
	   	try {
			sec.setProcessPriority(priority);
			ret = true;
		} catch(Exception e) {
      		throw new ServerOperationFailed(0, e);
		}	
	   return ret;
    }    
  
	public  String getProcessTitle() throws RemoteException, ServerOperationFailed{
        String ret = null;
		dLog.prn(2, "Inside getProcessTitle()");
		
		try {
			ret = sec.getProcessTitle();
		} catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		}

	   return ret;
    
    }
	
	public boolean setProcessTitle(String title)
        throws RemoteException, ServerOperationFailed {
        boolean ret = false;
		dLog.prn(2, "Inside setProcessTitle("+title+")");
		
		try {
			sec.setProcessTitle(title);
			ret = true;
		} catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		}
	  return ret;
    }
	
	/**
	 * Returns true after the delete call completes; a missing attachment is reported only if sec
	 * throws.
	 */
	public boolean deleteAttachment(String attachmentName)
        throws RemoteException, ServerOperationFailed{
        boolean ret = false;
		dLog.prn(2, "Inside deleteAttachment("+attachmentName+")");
		try {
			sec.deleteAttachment(attachmentName);
			ret = true;
		} catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		}

		return ret;

	}
	
	/**
	 * Same data and error handling as getOwners.
	 */
	public String getProcessOwners()
        throws RemoteException, ServerOperationFailed {
        String ret = null;
		dLog.prn(2, "Inside getProcessOwners()");
	   	try {
	   	    String[] process_owners = sec.getProcessOwners();
			ret = Utils.joinString(process_owners);
		} catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		}
		
		return ret;
	}
	
	public String getProcessInitiator() throws RemoteException, ServerOperationFailed{
        String ret = null;
		dLog.prn(2, "Inside getProcessInitiator()");	
		try {
				ret = sec.getProcessInitiator();
			} catch(Exception e) {
				throw new ServerOperationFailed(0, e);
			}
	   return ret;
    }
	
	public String getProcessDescription()
        throws RemoteException, ServerOperationFailed{
        String ret = null;
		dLog.prn(2, "Inside getProcessDescription()");	
		try {
				ret = sec.getProcessDescription() ;
			} catch(Exception e) {
				throw new ServerOperationFailed(0, e);
			}
	   return ret;
    }
	
	public String getProcessName()
        throws RemoteException, ServerOperationFailed{
        String ret = null;
		dLog.prn(2, "Inside getProcessName()");
		try {
				ret = sec.getProcessName();
			} catch(Exception e) {
				throw new ServerOperationFailed(0, e);
			}
	   return ret;
    }
	
	public boolean setProcessName(String name)
        throws RemoteException, ServerOperationFailed{
         boolean ret = false;
		 dLog.prn(2, "Inside setProcessName("+name+")");
		 try {
				sec.setProcessName(name);
				ret = true;
		   } catch(Exception e) {
				throw new ServerOperationFailed(0, e);
		   }
	   return ret;
    }
	
	public boolean setProcessDescription(String description)
        throws RemoteException, ServerOperationFailed{
        boolean ret = false;
		dLog.prn(2, "Inside setProcessDescription("+description+")");
	   try {
			sec.setProcessDescription(description);
			ret = true;
		} catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		}
	   return ret;
    }
	
	/**
	 * Forwards the name and path pair unchanged; the path is not checked here.
	 */
	public boolean addAttachment(String attachmentName,String attachmentPath)
        throws RemoteException, ServerOperationFailed {
        boolean ret = false;
		dLog.prn(2, "Inside addAttachment("+attachmentName+", "+attachmentPath+")");
	try {
			sec.addAttachment(attachmentName, attachmentPath);
			ret = true;
		} catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		}
	   return ret;
    }
	
	/**
	 * Joins the member array with Utils.joinString, as getMembers does.
	 */
	public String getGroupMembers(String groupName)
        throws RemoteException, ServerOperationFailed{
        String ret = null;
		dLog.prn(2, "Inside getGroupMembers("+groupName+")");
	
		try {
		   	String[] process_owners = sec.getGroupMembers(groupName);
			ret = Utils.joinString(process_owners);
		} catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		}
      
		return ret;
    }
	
	/**
	 * Same conversion and null-on-failure behaviour as getCurrentProcessId.
	 */
	public String getProcessId() {
		dLog.prn(2, "Inside getProcessId()");
		String ret = null;
		try {
			ret = Long.toString(sec.getCurrentProcessId());
		} catch(Exception e) {
		}

	    return ret;
    }
	
	/**
	 * The activityId argument is only logged; sec.getActor is asked for the actor of its current
	 * activity.
	 */
	public String getActivityActor(String activityId)
        throws RemoteException, ServerOperationFailed {
        String ret = null;
		dLog.prn(2, "Inside getActivityActor("+activityId+")");
		try {
			ret = sec.getActor();
		} catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		}
	  return ret;
    }
	
	public boolean setProcessOwners(String users)
        throws RemoteException, ServerOperationFailed {
         boolean ret = false;
		dLog.prn(2, "Inside setProcessOwners("+users+")");
		
		try {
			sec.setProcessOwners(Utils.splitString(users));
			ret = true;
		} catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		} 
	  return ret;
    }
	
	/**
	 * Returns the array from sec directly rather than joining it into a string.
	 */
	public String[] getChoices()
        throws RemoteException, ServerOperationFailed{
        String[] ret = null;
		dLog.prn(2, "Inside getChoices()");
		try {
			ret = sec.getChoices();
		} catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		}
	  return ret;
    }
	
	/**
	 * Like getChoices, passes the array through rather than joining it.
	 */
	public String[] getAllAttachmentNames()
        throws RemoteException, ServerOperationFailed {
        String[] ret = null;
		dLog.prn(2, "Inside getAllAttachmentNames()");
		try {
			ret = sec.getAllAttachmentNames();
		} catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		}
	   return ret;
    }
	
	public String getAttachment(String attachmentName)
        throws RemoteException, ServerOperationFailed {
        String ret = null;
		dLog.prn(2, "Inside getAttachment("+attachmentName+")");
		try {
			ret = sec.getAttachment(attachmentName);
		} catch(Exception e) {
			throw new ServerOperationFailed(0, e);
		}
	  return ret;
    }
	
	/**
	 * Unlike the other methods, this one logs the exception with prnEx before wrapping it.
	 */
	public int getProcessAttributeType(String udaName) 
		throws RemoteException, ServerOperationFailed{
		dLog.prn(2, "getProcessAttributeType("+udaName+"): Started");
		try {
			String ptype = "";
			int retType = 1;
			// Maps the type name to a numeric code, for example "INTEGER" gives 2 and "DATE" gives
			// 9; any other name, including null, keeps the default 1, the same code as "STRING".
			// Calling equals on the literal keeps a null ptype from throwing.
			ptype = sec.getProcessAttributeStringType(udaName);
			// maps the type name to its numeric attribute type code
			if ("STRING".equals(ptype)) retType = 1;
			else if ("INTEGER".equals(ptype)) retType = 2;
			else if ("FLOAT".equals(ptype)) retType = 3;
			else if ("BOOLEAN".equals(ptype)) retType = 0;
			else if ("LONG".equals(ptype)) retType = 4;
			else if ("BIGDECIMAL".equals(ptype)) retType = 8;
			else if ("DATE".equals(ptype)) retType = 9;
			
			
					
			dLog.prn(2, "getProcessAttributeType(): Completed");
			return retType;
		}
		catch (Exception e) {
			dLog.prnEx(e, "getProcessAttributeType(): ");
			throw new ServerOperationFailed(0, e);
		}
	}
	
	/**
	 * Same source as getProcessDefinitionIdentifier, but failures surface as
	 * ServerOperationFailed.
	 */
	public String getProcessDefinitionId() 
		throws RemoteException, ServerOperationFailed{
		dLog.prn(2, "Inside getProcessDefinitionId()");
		try {
		return sec.getProcessDefinitionId();
		}
		catch (Exception e) {
			throw new ServerOperationFailed(0, e);
		}
	
	
	}		
	/**
     * Returns all the process attributes of the current (sub)process.
     * @return   An array of 'AVLElement' objects, containing the details of each attribute.
     * @throws   RemoteException
     *           RMI communication error.
     * @throws   ServerOperationFailed
     *           Retrieving the attributes failed.
     * @see com.belnonex.iflow.server.dataobjects.AVLElement
     */
    public AVLElement[] getAllProcessAttributes() throws RemoteException, ServerOperationFailed {
		dLog.prn(2, "Inside getAllProcessAttributes()");
		try {
			// Needs the wrapped context to be a ServerEnactmentContextImpl; any other
			// implementation raises ClassCastException, which the catch reports as
			// ServerOperationFailed.
			AVLElement[] attrDefs = ((ServerEnactmentContextImpl) sec).getAllProcessAttributes();
			
			return attrDefs;
		}
		catch (Exception e) {
			throw new ServerOperationFailed(0, e);
		}    
    }	
	

	/**
	  * Sends an email using additional MIME type specification.
	  * 
	  * @param toAddr
	  *        Comma-delimited String of 'To' addresses.
	  * @param	fromAddr
	  *        The 'From' address.
	  * @param	ccAddr
	  *        Comma-delimited String of 'CC' addresses.
	  * @param	bccAddr
	  *        Comma-delimited String of 'BCC' addresses.
	  * @param	subj
	  *        A String specifying the subject of the mail.
	  * @param	body
	  *        A String specifying the body of the mail.
	  * @param	mimeType
	  *        A String giving extra MIME specification.
	  * @see		#sendEmail(String, String, String, String, String, String)
	  */

	public boolean sendEmail(
			String toAddr,
			String fromAddr, 
			String ccAddr, 
			String bccAddr, 
			String subj, 
			String body,
			String mimeType) 
			throws RemoteException, ServerOperationFailed{
		dLog.prn(2, "Inside sendEmail("+toAddr+", "+fromAddr+", "+ccAddr+", "+bccAddr+", "+subj+", "+body+", "+mimeType+")");
		
		try {
		sec.sendEmail(
				toAddr,
				fromAddr,
				ccAddr,
				bccAddr,
				subj,
				body,
				mimeType);
				// True signals only that sec.sendEmail returned without throwing.
				return true;
		}
		catch (Exception e) {
			throw new ServerOperationFailed(0, e);
		}
	}
	
	/**
	  * Sends an email without a MIME type specification.
	  * 
	  * @param toAddr
	  *        Comma-delimited String of 'To' addresses.
	  * @param	fromAddr
	  *        The 'From' address.
	  * @param	ccAddr
	  *        Comma-delimited String of 'CC' addresses.
	  * @param	bccAddr
	  *        Comma-delimited String of 'BCC' addresses.
	  * @param	subj
	  *        A String specifying the subject of the mail.
	  * @param	body
	  *        A String specifying the body of the mail.
	  * @see		#sendEmail(String, String, String, String, String, String, String)
	  */
	public boolean sendEmail(
			String toAddr,
			String fromAddr, 
			String ccAddr, 
			String bccAddr, 
			String subj, 
			String body)
			throws RemoteException, ServerOperationFailed{
		dLog.prn(2, "Inside sendEmail("+toAddr+", "+fromAddr+", "+ccAddr+", "+bccAddr+", "+subj+", "+body+")");
		try {
			// Calls the seven-argument sec.sendEmail directly with a null MIME type instead of
			// going through the seven-argument overload in this class.
			sec.sendEmail(
				toAddr,
				fromAddr,
				ccAddr,
				bccAddr,
				subj,
				body,
				null);
				return true;
		}
		catch (Exception e) {
			throw new ServerOperationFailed(0, e);
		}
	}
	
  /**
   * Rejects every request with code 0, whatever the parameter name.
   */
  public String getServerOption(String parmName) throws RemoteException, ServerOperationFailed {
  	throw new ServerOperationFailed(0, "getServerOption not supported");
  }
}
