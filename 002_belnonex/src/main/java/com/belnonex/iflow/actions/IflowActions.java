package com.belnonex.iflow.actions;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.LegacyIEC;
import com.belnonex.iflow.server.impl.jsextension.JSProcessInstantiatorObject;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IflowActions
{
	/************************************************************************************
	 *					DEBUG AND TRACE RELATED DECLARATIONS							*
	 ************************************************************************************/
	private static DebugLog dLog = new DebugLog("IflowActions");
	
	/************************************************************************************
	 *						CONSTANTS DECLARATIONS										*
	 ************************************************************************************/
	/**
	 * newline placeholder - denotes line termination for sendEmail.
	 */
	private static final String NEWLINE_PLACEHOLDER		= "\\n";
	/**
	 * newline string
	 */
	private static final String NEWLINE_CHAR			= new String(new char[] { '\n' });
	/**
	 * Format of Calendar Date
	 */
	private static final String CAL_DATE_FORMAT			= "EEE MMM d HH:mm:ss z yyyy";
    /**
     * Constructor of the IflowActions class.
     */
	public IflowActions()
	{
		dLog.prn(2, "IflowActions(): Inside Constructor");
	}
	
	/************************************************************************************
     *								CLASS METHODS										*
     ************************************************************************************/
	/**
	 * This method sets the process "name" of the current process (at run time).
	 * Nothing is done if processName is null.
	 * 
	 * @param  processName(String)	String containing a name.
	 * @param  sec(ServerEnactmentContext) ServerEnactmentContext.
	 * @throws Exception.
	 */
	public static void setProcessName(String processName, ServerEnactmentContext sec) throws Exception
	{
		dLog.prn(2, "setProcessName(" + processName + "): Started");
        
        // Unlike the other setters, which throw 19508, a null name is ignored here.
        if(processName != null)
        	sec.setProcessName(processName);
		
        dLog.prn(2, "setProcessName(): Completed");
	}
	
	/**
	 * This method sets the process "name" of the current process (at run time).
	 * @param  processName(String) String containing a name.
	 * @param  iec IflowEnactmentContextIntf.
	 * @throws Exception.
	 */
	public static void setProcessName(String processName, IflowEnactmentContextIntf iec) throws Exception
	{
		// The cast throws ClassCastException for any other implementation of the interface. Every
		// IflowEnactmentContextIntf overload in this class does the same.
		LegacyIEC liec = (LegacyIEC)iec;
		setProcessName(processName, liec.sec);
	}
	
	/**
	 * This method sets the assignee list for the current activity.
	 * The list must be a comma-separated list of actors; it is split and passed to the
	 * enactment context, overwriting the existing assignee list.
	 *   
	 * @param  nameList(String) Comma separated name(s).
	 * @param  sec(ServerEnactmentContext) ServerEnactmentContext.
	 * @throws Exception if sec or nameList is null.
	 */
	public static void setActivityAssignees(String nameList, ServerEnactmentContext sec) throws Exception
	{
		dLog.prn(2, "setActivityAssignees(" + nameList + "): Started");
        
		if(sec == null || nameList == null)
		{
			// 19508 is the failure code that every argument check in this class throws.
			ServerOperationFailed e = new ServerOperationFailed(19508);
			dLog.prnEx(e, "setActivityAssignees(): ");
			throw e;
		}
		else
		{
			sec.setActivityAssignees(Utils.splitString(nameList));
		
			dLog.prn(2, "setActivityAssignees(): Completed");
		}
	}
	
	/**
	 * This method sets the assignee list for the current activity.
	 * The list must be a comma-separated list of actors.
	 * @param  nameList(String) Comma separated name(s).
	 * @param  iec IflowEnactmentContextIntf.
	 * @throws Exception.
	 */
	public static void setActivityAssignees(String nameList, IflowEnactmentContextIntf iec) throws Exception
	{
		LegacyIEC liec = (LegacyIEC)iec;
		setActivityAssignees(nameList, liec.sec);
	}
	/**
	 * This method escalates the current activity to the given assignee list.
	 * @param  nameList(String) Comma separated name(s).
	 * @param  sec(ServerEnactmentContext) ServerEnactmentContext.
	 * @throws Exception if sec or nameList is null.
	 */
	public static void escalateActivity(String nameList, ServerEnactmentContext sec) throws Exception
	{
		dLog.prn(2, "escalateActivity(" + nameList + "): Started");
    	
		if(sec == null || nameList == null)
    	{
    		ServerOperationFailed e = new ServerOperationFailed(19508);
    		dLog.prnEx(e, "escalateActivity(): ");
    		throw e;
    	}
    	else
    	{
    		// nameList is passed as one unsplit string here, unlike setActivityAssignees.
    		sec.escalateActivity(nameList);
    		
    		dLog.prn(2, "escalateActivity(): Completed");
    	}
	}
	
	/**
	 * This method sends an email to a list of users. 
	 * 
	 * NOTE:
	 * "\\n" (newline place holder) within body is converted to a new line.
	 
	 * @param  to(String) Email list.
	 * @param  from(String) Email from field.
	 * @param  cc(String) Email cc.
	 * @param  bcc(String) Email bcc.
	 * @param  subject(String) Email subject.
	 * @param  body(String) Email body.
	 * @param  mimeType(String) Email mime type.
	 * @param  sec ServerEnactmentContext.
	 * @throws Exception if any argument is null.
	 */
	public static void sendEmail(String to, String from, String cc, String bcc, String subject,	String body, 
			String mimeType, ServerEnactmentContext sec) throws Exception
	{
		dLog.prn(2, "sendEmail(" + to + ", " + from + ", " + cc + ", " + bcc + ", " + "" +
				subject + ", " + body + ", " + mimeType + "): Started");
		
		// Every argument must be non-null, including cc, bcc and mimeType. Any null throws 19508
		// before anything is sent.
		if(to == null || from == null || cc == null || bcc == null || subject == null ||
				body == null || mimeType == null || sec == null)
    	{
    		ServerOperationFailed e = new ServerOperationFailed(19508);
    		dLog.prnEx(e, "sendEmail(): ");
    		throw e;
    	}
    	else
    	{
    		int pos = 0;
    		// The placeholder is the two characters backslash and 'n', not a newline. "Hi\nBye"
    		// typed with a literal backslash becomes "Hi", a line break, "Bye". Each replacement
    		// inserts a real newline, which cannot form a new placeholder, so the loop ends once
    		// every occurrence is gone.
    		while ((pos = body.indexOf(NEWLINE_PLACEHOLDER)) != -1)
    		{
        		body = body.substring(0, pos) + NEWLINE_CHAR + body.substring(pos + NEWLINE_PLACEHOLDER.length());
    		}

    		sec.sendEmail(to, from, cc, bcc, subject, body, mimeType);
		
    		dLog.prn(2, "sendEmail(): Completed");
    	}
    }

	/**
	 * This method sends an email to a list of users, without a mime type. 
	 * @param  to(String) Email list.
	 * @param  from(String) Email from field.
	 * @param  cc(String) Email cc.
	 * @param  bcc(String) Email bcc.
	 * @param  subject(String) Email subject.
	 * @param  body(String) Email body.
	 * @param  iec IflowEnactmentContextIntf.
	 * @throws Exception.
	 */
	public static void sendEmail(String to, String from, String cc, String bcc, String subject, String body, IflowEnactmentContextIntf iec)
	        throws Exception
	{
		LegacyIEC liec = (LegacyIEC)iec;
        sendEmail(to, from, cc, bcc, subject, body, "text/plain", liec.sec);
	}

	/**
	 * This method sends an email to a list of users. 
	 * NOTE:
	 * "\\n" (newline place holder) within body is converted to a new line.
	 * @param  to(String) Email list.
	 * @param  from(String) Email from field.
	 * @param  cc(String) Email cc.
	 * @param  bcc(String) Email bcc.
	 * @param  subject(String) Email subject.
	 * @param  body(String) Email body.
	 * @param  mimeType(String) Email mime type.
	 * @param  iec IflowEnactmentContextIntf.
	 * @throws Exception.
	 */
	public static void sendEmail(String to, String from, String cc, String bcc, String subject,	String body, 
			String mimeType, IflowEnactmentContextIntf iec) throws Exception
	{
		LegacyIEC liec = (LegacyIEC)iec;
        sendEmail(to, from, cc, bcc, subject, body, mimeType, liec.sec);
	}

	/**
	 * This method will set the value of a UDA (user defined attribute), i.e. a process attribute.
	 * Values for UDAs of type "INTEGER", "FLOAT", "LONG", "BIGDECIMAL" and "DATE" are checked or converted first.
	 * The date/time value sent in must match the format: EEE MMM d HH:mm:ss z yyyy e.g. Fri Nov 28 20:06:38 EST 2008.
	 * @param  targetUda(String) Name of the UDA whose value you want to set.
	 * @param  value(String) Value to set into the UDA.
	 * @param  sec ServerEnactmentContext.
	 * @throws Exception.
	 */
	public static void setUDAValue(String targetUda, String value, ServerEnactmentContext sec) throws Exception
	{
		dLog.prn(2, "setUDAValue(" + targetUda + ", " + value + "): Started");
	    
		// A blank attribute name is rejected as well as a null one; an empty value is accepted.
		if(targetUda == null || value == null || sec == null || targetUda.trim().length() == 0)
    	{
    		ServerOperationFailed e = new ServerOperationFailed(19508);
    		dLog.prnEx(e, "setUDAValue(): ");
    		throw e;
    	}
    	else
    	{
    		// The value is checked against the attribute's declared type before it is stored.
    		// Types not listed below are stored as given.
    		String type = sec.getProcessAttributeStringType(targetUda);
    
	    	if(type.equals("INTEGER") == true)
	    	{
	    		// parseInt never throws: "12.7" is stored as "12", and "abc", " 5" or "3000000000"
	    		// are stored as "0".
	    		int iprocpri = parseInt(value);
	    		value = Integer.toString(iprocpri);
	    	}
	    	else if(type.equals("FLOAT") == true)
	    	{
	    		// FLOAT, LONG and BIGDECIMAL values are parsed only to validate them. A
	    		// NumberFormatException propagates, and on success the original text is stored,
	    		// not a normalised form.
	    		float v = Float.parseFloat(value);
	    	}
	    	else if(type.equals("LONG") == true)
	    	{
	    		long v = Long.parseLong(value);
	    	}
	    	else if(type.equals("BIGDECIMAL") == true)
	    	{
	    		BigDecimal v = new BigDecimal(value);
	    	}
	    	else if(type.equals("DATE") == true)
	    	{
	    		// Day and month names are parsed in the JVM default locale, and a mismatch throws
	    		// ParseException. The date is stored as milliseconds since the epoch, so the zone
	    		// in the text decides the stored instant.
	    		SimpleDateFormat df = new SimpleDateFormat(CAL_DATE_FORMAT);
	    		Date d = df.parse(value);
	    		value = String.valueOf(d.getTime());
	    	}
        
        	sec.setProcessAttribute(targetUda, value);

	    	dLog.prn(2, "setUDAValue(): Completed");
    	}
    }

	/**
	 * This method will set the value of a UDA (user defined attribute), i.e. a process attribute.
	 * The date/time value sent in must match the format: EEE MMM d HH:mm:ss z yyyy e.g. Fri Nov 28 20:06:38 EST 2008.
	 * @param  targetUda(String) Name of the UDA whose value you want to set.
	 * @param  value(String) Value to set into the UDA.
	 * @param  iec IflowEnactmentContextIntf.
	 * @throws Exception.
	 */
	public static void setUDAValue(String targetUda, String value, IflowEnactmentContextIntf iec) throws Exception
	{
		LegacyIEC liec = (LegacyIEC)iec;
        setUDAValue(targetUda, value, liec.sec);
	}
	
	/**
	 * This method will set the priority of the iFlow process. 
	 * @param  priority  Indicates the priority value for the iFlow process.
	 * @param  sec ServerEnactmentContext.
	 * @throws Exception.
	 */
	public static void setProcessPriority(int priority, ServerEnactmentContext sec) throws Exception
	{
		dLog.prn(2, "setProcessPriority(" + priority + "): Started");
		
		// priority is passed through without a range check.
		if(sec == null)
    	{
			ServerOperationFailed e = new ServerOperationFailed(19508);
    		dLog.prnEx(e, "setProcessPriority(): ");
    		throw e;
    	}
    	else
    	{
        	sec.setProcessPriority(priority);
		
        	dLog.prn(2, "setProcessPriority(): Completed");
    	}
	}
	
	/**
	 * This method will set the priority of the iFlow process. 
	 * @param  priority Indicates the priority value for the iFlow process.
	 * @param  iec IflowEnactmentContextIntf.
	 * @throws Exception.
	 */
	public static void setProcessPriority(int priority, IflowEnactmentContextIntf iec) throws Exception
	{
		LegacyIEC liec = (LegacyIEC)iec;
		setProcessPriority(priority, liec.sec);
	}

	/**
	 * This method will set the description of the current process.
	 * @param  desc  String to set it as a process level description.
	 * @param  sec ServerEnactmentContext.
	 * @throws Exception.
	 */
	public static void setProcessDescription(String desc, ServerEnactmentContext sec) throws Exception
    {
		dLog.prn(2, "setProcessDescription(" + desc + "): Started");
    	
		if(sec == null || desc == null)
    	{
			ServerOperationFailed e = new ServerOperationFailed(19508);
    		dLog.prnEx(e, "setProcessDescription(): ");
    		throw e;
    	}
    	else
    	{
    		sec.setProcessDescription(desc);
    		
    		dLog.prn(2, "setProcessDescription(): Completed");
    	}
    }
	
	/**
	 * This method will set the description of the current process.
	 * @param  desc  String to set it as a process level description.
	 * @param  iec IflowEnactmentContextIntf.
	 * @throws Exception.
	 */
	public static void setProcessDescription(String desc, IflowEnactmentContextIntf iec) throws Exception
    {
		LegacyIEC liec = (LegacyIEC)iec;
        setProcessDescription(desc, liec.sec);
    }
	
	/**
	 * This method will set the value of a UDA with the actor of the current activity.
	 * @param  targetUda(String) Name of the UDA whose value you want to set.
	 * @param  sec ServerEnactmentContext.
	 * @throws Exception.
	 */
	public static void getActivityActor(String targetUda, ServerEnactmentContext sec) throws Exception
	{
    	dLog.prn(2, "getActivityActor(" + targetUda + "): Started");
    	
    	String value = "";
    	if(targetUda == null || sec == null)
    	{
    		ServerOperationFailed e = new ServerOperationFailed(19508);
    		dLog.prnEx(e, "getActivityActor(): ");
    		throw e;
    	}
    	else
    	{
    		value = sec.getActor();
    		
    		// The actor goes through setUDAValue, so it is checked against the target attribute's
    		// type, and a blank targetUda is rejected there.
    		setUDAValue(targetUda, value, sec);
    		dLog.prn(2, "getActivityActor(): Completed");
    	}
	}
	
	/**
	 * This method will set the value of a UDA with the actor of the current activity.
	 * @param  targetUda(String) Name of the UDA whose value you want to set.
	 * @param  iec IflowEnactmentContextIntf.
	 * @throws Exception.
	 */
	public static void getActivityActor(String targetUda, IflowEnactmentContextIntf iec) throws Exception
	{
		LegacyIEC liec = (LegacyIEC)iec;
        getActivityActor(targetUda, liec.sec);
    }
	
	/**
	 * This method will set the value of a UDA with the iFlow Server Process Initiator.
	 * @param  targetUda(String) Name of the UDA whose value you want to set.
	 * @param  sec ServerEnactmentContext.
	 * @throws Exception.
	 */
	public static void getProcessInitiator(String targetUda, ServerEnactmentContext sec) throws Exception
    {
		dLog.prn(2, "getProcessInitiator(" + targetUda + "): Started");
    	
		String value = "";
		if(targetUda == null || sec == null)
    	{
			ServerOperationFailed e = new ServerOperationFailed(19508);
    		dLog.prnEx(e, "getProcessInitiator(): ");
    		throw e;
    	}
    	else
    	{
    		value = sec.getProcessInitiator();
    		
    		// As with the actor, the initiator is stored through setUDAValue and its type checks.
    		setUDAValue(targetUda, value, sec);
    		dLog.prn(2, "getProcessInitiator(): Completed");
    	}
    }
	
	/**
	 * This method will set the value of a UDA with the iFlow Server Process Initiator.
	 * @param  targetUda(String) Name of the UDA whose value you want to set.
	 * @param  iec IflowEnactmentContextIntf.
	 * @throws Exception.
	 */
	public static void getProcessInitiator(String targetUda, IflowEnactmentContextIntf iec) throws Exception
    {
		LegacyIEC liec = (LegacyIEC)iec;
        getProcessInitiator(targetUda, liec.sec);
    }
        
	/**
	 * This method will evaluate the given script through the enactment context. The script is given
	 * as a string in the <B>scriptStr(String) parameter</B>.
	 * @param  scriptStr  String of js script to be evaluated.
	 * @param  scriptName(String) Name of the script.
	 * @param  sec ServerEnactmentContext.
	 * @throws Exception.
	 */
	public static void evaluateScript(String scriptStr, String scriptName, ServerEnactmentContext sec) throws Exception
    {
		dLog.prn(2, "evaluateScript(" + scriptStr + ", " + scriptName + "): Started");
    	
		if(DebugLog.TRACE_INF)
			dLog.prn("evaluateScript()");
		if(sec == null || scriptStr == null || scriptName == null)
    	{
    		ServerOperationFailed e = new ServerOperationFailed(19508);
    		dLog.prnEx(e, "evaluateScript(): ");
    		throw e;
    	}
    	else
    	{
    		sec.evaluateScript(scriptStr, scriptName);
    		
    		dLog.prn(2, "evaluateScript(): Completed");
    	}
    }
	
	/**
	 * This method makes the given choice for the given activity.
	 * @param  choiceName(String) name of the choice. Cannot be null or blank
	 * @param  actId(long) activity id of the activity from which the choice is made. 
	 * @param  sec ServerEnactmentContext.
	 * @throws Exception.
	 */
	public static void makeChoiceAction(String choiceName, long actId, ServerEnactmentContext sec) throws Exception
    {
		dLog.prn(2, "makeChoiceAction(" + choiceName + ", " + actId + "): Started");
    	
		// Only the choice name is required non-blank; actId is passed through without a check.
		if(sec == null || choiceName == null || choiceName.trim().length() == 0)
    	{
    		ServerOperationFailed e = new ServerOperationFailed(19508);
    		dLog.prnEx(e, "makeChoiceAction(): ");
    		throw e;
    	}
    	else
    	{
    		sec.makeChoiceAction(actId, choiceName);
    		
			dLog.prn(2, "makeChoiceAction(): Completed");
    	}
    }

	/**
	 * This method provides dynamic invocation of a web service.
	 * The request Uda must contain the request xml message to be passed to the service.
	 * @param  wsdlLocation(String) - Location of the WSDL.
	 * @param  operationName(String) - Name of the operation.
	 * @param  portName(String) - Name of the WSDL port.
	 * @param  reqXmlUdaName(String) - Name of the UDA containing the request document.
	 * @param  respXmlUdaName(String) - Name of the UDA to contain the response document.
	 * @param  sec ServerEnactmentContext.
	 * @return responsexml
	 * @throws Exception.
	 */
	public static String invokeWebService (String wsdlLocation, String operationName, String portName, 
		    String reqXmlUdaName, String respXmlUdaName, ServerEnactmentContext sec) throws Exception
    {
		if(DebugLog.TRACE_INF)
		{
			dLog.prn(2, " wsdlLocation : " + wsdlLocation + ", operationName : " + operationName +
					", portName: " + portName + ", Req Uda : " + reqXmlUdaName + ", Resp Uda : " + respXmlUdaName + " : Started");
		}
		WSDynamicInvoker invoker = new WSDynamicInvoker();
		
		String respXml =  invoker.invokeService(wsdlLocation, operationName, portName, reqXmlUdaName, respXmlUdaName, sec);
		
		dLog.prn(2, "invokeWebService(): Completed");
		
	    return respXml;

    }	

	/**
    * Invokes a web service without additional parameters.
    * @param  wsdlLocation(String) - Location of the WSDL.
    * @param  service(String) - Name of the web service.
    * @param  port(String) - Name of the web service port.
    * @param  operation(String) - Name of the operation.
    * @param  reqUda(String) - Name of the UDA containing the request document.
    * @param  reqMsg(String) - Request payload of the WS you want to invoke.
    * @param  xpathExps(String) - XPath of the parameters to be retrieved from the response XML.
    * @param  attachmentsNotUsed(String)   
    * @param  userName(String) - Name of the user to authenticate with.
    * @param  password(String) - Password to authenticate with.
    * @param  sec ServerEnactmentContext.
    * @return String result xml
    * @throws Exception.
    */
   public static String invokeWebService(
       String wsdlLocation, 
       String service, 
       String port, 
       String operation, 
       String reqUda, 
       String reqMsg, 
       String xpathExps, 
       String attachmentsNotUsed, 
       String userName, 
       String password, 
       ServerEnactmentContext sec) throws Exception
   {
           
	   // Delegates with addParams set to null.
	   return invokeWebService(wsdlLocation, service, port, operation, reqUda,
			   reqMsg, xpathExps, attachmentsNotUsed, userName, password, sec, null);
   }
	

   /**
    * Invokes a web service. Either reqUda or reqMsg must be given.
    * @param  wsdlLocation(String) - Location of the WSDL.
    * @param  service(String) - Name of the web service.
    * @param  port(String) - Name of the web service port.
    * @param  operation(String) - Name of the operation.
    * @param  reqUda(String) - Name of the UDA containing the request document.
    * @param  reqMsg(String) - Request payload of the WS you want to invoke.
    * @param  xpathExps(String) - XPath of the parameters to be retrieved from the response XML.
    * @param  attachmentsNotUsed(String)   
    * @param  userName(String) - Name of the user to authenticate with.
    * @param  password(String) - Password to authenticate with.
    * @param  sec ServerEnactmentContext.
    * @param  addParams(String) - Additional parameters.
    * @return result xml
    * @throws Exception.
    */

   public static String invokeWebService(
           String wsdlLocation, 
           String service, 
           String port, 
           String operation, 
           String reqUda, 
           String reqMsg, 
           String xpathExps, 
           String attachmentsNotUsed, 
           String userName, 
           String password, 
           ServerEnactmentContext sec,
           String addParams) throws Exception
   {

	   if(DebugLog.TRACE_INF)
       {
		   // The password value is not included in the trace text; only its label is.
		   String msg = 	
		   " WsdlLocation : " + wsdlLocation + 
		   ", Service : " + service + 
		   ", Port : " + port +
           ", Operation : " + operation +           
           ", Request uda : " + reqUda +
		   ", Request msg : " + reqMsg +
		   ", Xpath expressions : " + xpathExps +
		   ", attachmentNotUsed : " + attachmentsNotUsed +
		   ", User Name : " + userName +
		   ", Password : ," +
		   "Additional Params :  " +  addParams;
           dLog.prn(2, "invokeWebService() : "  + msg + " : Started");
       }
		WSDynamicInvoker invoker = new WSDynamicInvoker();
		String respXml = "";
		// && binds tighter than ||, so the reqUda and reqMsg tests form one clause: at least one
		// of them must be non-blank. xpathExps, attachmentsNotUsed and addParams may be null.
		if (wsdlLocation == null || 
				service == null ||
				port == null ||
				operation == null || operation.trim().length() == 0 ||
				(reqUda == null || reqUda.trim().length() == 0)&&
				(reqMsg == null || reqMsg.trim().length() == 0) ||
				userName == null ||
				password == null ||
				sec == null)
		{
			ServerOperationFailed e = new ServerOperationFailed(19508);
    		dLog.prnEx(e, "invokeWebService(): ");
    		throw e;
		}
		else
		{
			respXml = invoker.invokeWebService(wsdlLocation, service, port, operation,
					reqUda, reqMsg, xpathExps, attachmentsNotUsed, userName, password, sec, addParams);	
			dLog.prn(2, "invokeWebService(): Completed");
			return respXml;					   
		}
			

   }

	
	/**
	 * This method <B>will start a new iFlow process instance</B> by the iFlow definition ID, using the
	 * process instantiator class of the current server type.
	 * @param  planId(long) ID of the target process definition.
	 * @param  sec ServerEnactmentContext.
	 * @throws Exception.
	 */
	public static void startProcess(long planId, ServerEnactmentContext sec) throws Exception
    {
		dLog.prn(2, "startProcess(" + planId + "): Started ");
    	
		String className = null;
		// The instantiator class is chosen by the prefix of the server type and loaded by name, so
		// this class holds no compile-time reference to either server-specific package.
		if (BaseSystemEnvironment.vServerType.startsWith("EE")) {
			className = "com.belnonex.iflow.serveree.impl.jsextension.JSProcessInstantiatorObjectEE";
		} else if (BaseSystemEnvironment.vServerType.startsWith("LE")) {
			className = "com.belnonex.iflow.serverle.impl.jsextension.JSProcessInstantiatorObjectLE";
		}
	    Class cls = Class.forName(className);
	    // getConstructor(null) selects the public no-argument constructor.
	    Constructor defCons = cls.getConstructor(null);
	    JSProcessInstantiatorObject jsPiInstantiator = (JSProcessInstantiatorObject)defCons.newInstance(null);
		// The definition ID is passed as its decimal text.
		jsPiInstantiator.jsFunction_setProcDef(String.valueOf(planId));
		jsPiInstantiator.jsFunction_startNewProcess();

	    dLog.prn(2, "startProcess(): Completed");
	}
	
	/**
	 * parseInt is used internally by the setUDAValue function. This takes a string
	 * as an argument and returns the integer conversion of this string.
	 * Any fractional part is dropped; 0 is returned for invalid input.
	 * @param str(String) string representing an integer.
	 * @return integer value of str.
	 */
	private static int parseInt(String str)
    {
		if(DebugLog.TRACE_INF)
			dLog.prn("parseInt( "+ str +")");

        // Null or blank input yields 0 rather than an exception, as does any text Integer.parseInt
        // rejects, including leading spaces and values beyond the int range.
        if ( str == null || str.trim().length() == 0 )
        	return 0;
        
        try
        {
        	// A leading dot means there is no integer part, so ".5" gives 0. Otherwise the
        	// fraction is cut, not rounded: "12.9" gives 12 and "-3.7" gives -3.
        	if ( str.indexOf(".")==0 )
        		return 0;
        	if ( str.indexOf(".")>0 )
        		str = str.substring(0,str.indexOf("."));
       		return Integer.parseInt(str);
        }
        catch(Exception e)
        {
        	dLog.prn(1, "Trying to convert string : " + str + " to an Integer " + e);
        	return 0;
        }
    }
	
	/**
	 * This action will execute the command given in the command UDA on the remote executable
	 * with the given input.
	 * @param  commandUda(String) name of the UDA which contains the command to be executed on the remote machine,
	 *         or the command itself if no such UDA value exists.
	 * @param  inputToCmd(String) Input to the command.
	 * @param  hostName(String) Host machine where the remote executable is running.
	 * @param  portNumber(String) Port on the host machine where the executable is listening.
	 * @param  returnUda(String) Name of the UDA to get the return message.
	 * @param  sec ServerEnactmentContext.
	 * @throws Exception.
	 */
	public static void callRemoteExecutable(String commandUda, String inputToCmd, String hostName,
			String portNumber, String returnUda, ServerEnactmentContext sec)
		throws Exception
	{
		dLog.prn(2, "callRemoteExecutable(" + commandUda + ", " + inputToCmd + ", " + hostName + ", " +
				portNumber + ", " + returnUda + "): Started ");
		Socket sockClient = null;
		try
		{
			// Output is collected only when returnUda names an attribute. An empty returnUda, or
			// the literal "DO NOT WAIT FOR RETURN", sends the command and input and closes without
			// reading, and no attribute is set.
			boolean shouldWait = false;
			String returnMsg = "DO NOT WAIT FOR RETURN";
			if ( hostName == null || hostName.trim().length() == 0 || portNumber == null || 
					portNumber.trim().length() == 0 || returnUda == null || 
					commandUda == null || sec == null )
					throw new ServerOperationFailed(19508);
			if(returnUda != null && returnUda.length() > 0 && !returnUda.equals(returnMsg))
				shouldWait = true;
			// A null input is sent as a zero-length message, i.e. four zero header bytes, so the
			// peer always receives exactly two messages.
			if(inputToCmd == null)
				inputToCmd = "";
			// A non-numeric port throws NumberFormatException, which is logged and rethrown below
			// like every other failure.
			int port = Integer.parseInt(portNumber);			
			String commandToexecute = commandUda;
			// The value of the attribute named commandUda is sent when it exists; otherwise
			// commandUda itself is sent as the command text.
			commandToexecute = sec.getProcessAttribute(commandUda);
			if(commandToexecute == null)
				commandToexecute = commandUda;

			sockClient = new Socket(hostName ,port);	
			BufferedOutputStream outStream =
		        new BufferedOutputStream(sockClient.getOutputStream());
			BufferedInputStream inStream =
                new BufferedInputStream(sockClient.getInputStream()); 
			// write out on the output stream
			byte[] commandBytes = commandToexecute.getBytes();
			// Wire order is fixed: one length-prefixed message with the command, then one with the
			// input. getBytes() uses the platform default charset, and so does new String(...)
			// when replies are decoded, so the peer must use the same encoding.
			write(outStream, commandBytes, commandBytes.length);
			byte[] inputBytes = inputToCmd.getBytes();
			write(outStream, inputBytes, inputBytes.length);
			StringBuffer sb = new StringBuffer();
			// Replies are appended until the peer sends a zero-length message. If none had
			// content, "DONE" is stored instead.
			while(shouldWait)
			{
				byte[] pOutput = read(inStream);
				if(pOutput.length > 0)
				{
					String outS = new String(pOutput);
					sb.append(outS);
				}
				else
				{
					if (sb.length() <= 0)
					{
						sb.append("DONE");
					}
					// The attribute is written once, after the terminating empty message; a
					// failure mid-stream leaves it unchanged.
					sec.setProcessAttribute(returnUda, sb.toString());
					break;
				}
			}
			inStream.close();			
			outStream.close();	
			sockClient.close();
		}
		catch(Exception e)
		{
			dLog.prnEx(e, "callRemoteExecutable(): ");
			if(sockClient != null)
			{
				try { sockClient.close(); } catch(Exception ce) { }
			}
			throw e;			
		}
		dLog.prn(2, "callRemoteExecutable(): Completed ");
	}

	/**
	 * Client Communication protocol
	 * read() : reads one message. The first 4 bytes are an integer
	 * where int = LeastSignificantByte | Second | Third | MostSignificant, holding
	 * the size of the data that follows on the input stream.
	 * @param inStream BufferedInputStream to read from.
	 * @return byte[] the data read.
	 * @throws ServerOperationFailed if the stream ends early or the size is negative.
	 **/
 	private static byte[] read(BufferedInputStream inStream)
 		throws Exception
	{
	 	// The four header bytes are little-endian: bytes 10 00 00 00 decode to a size of 16, and
	 	// 2C 01 00 00 to 300. The loop keeps reading because one read call may return fewer than
	 	// four bytes.
	 	byte[] pSize = new byte[4];
		// first four bytes contain the size of the data
		int nTotal = 0;
		int nRead  = 0;

		while(nTotal < 4)
		{
		  nRead = inStream.read(pSize, nTotal, 4 - nTotal);
		  // End of stream leaves nRead negative. The size is still decoded from the partial
		  // header, but the check below rejects it before it is used.
		  if(nRead < 0)
		    break;

		  nTotal += nRead;
		}
		// process it
		int nSize = (((int)pSize[0] & 0xff)) |
		            ((((int)pSize[1] & 0xff)) << 8) |
		            ((((int)pSize[2] & 0xff)) << 16) |
		            ((((int)pSize[3] & 0xff)) << 24) ;
		// proceed
		if(nRead < 0 || nSize < 0){
			// Also reached when the last header byte has its top bit set, because shifting it into
			// bit 31 makes the size negative, e.g. 00 00 00 80.
			throw new ServerOperationFailed(23002);
		}
		// A zero-length message is the end-of-output signal that callRemoteExecutable waits for,
		// so it returns an empty array instead of reading further.
		if(nSize == 0)
		    return "".getBytes();

		// get the real data, growing the buffer only as bytes actually arrive
		int nChunk = Math.min(nSize, 8192);
		// The buffer starts at no more than 8192 bytes, so a large declared size is not allocated
		// before its data arrives. A size of 20000 is read in pieces of 8192, 8192 and 3616.
		ByteArrayOutputStream pData = new ByteArrayOutputStream(nChunk);
		byte[] pBuf = new byte[nChunk];
		nTotal = 0;
		nRead  = 0;

		while(nTotal < nSize)
		{
		  // Each read is capped at the bytes still owed, so bytes of the next message stay in the
		  // stream for the following call.
		  nRead = inStream.read(pBuf, 0, Math.min(pBuf.length, nSize - nTotal));
		  if(nRead < 0)
		    break;

		  pData.write(pBuf, 0, nRead);
		  nTotal += nRead;
		}

		// The stream ended before the declared size was reached, so a short message is never
		// returned.
		if(nRead < 0)
			throw new ServerOperationFailed(23002);

		// return
		return pData.toByteArray();
	}


	/**
	 * Client Communication protocol
	 * write() : writes one message. The first 4 bytes are an integer
	 * where int = LeastSignificantByte | Second | Third | MostSignificant, holding
	 * the size of the data that follows on the output stream.
	 * @param outStream BufferedOutputStream to write to.
	 * @param pData data to write.
	 * @param nSize number of bytes of pData to write.
	 * @throws ServerOperationFailed if pData holds fewer than nSize bytes.
	 */
	private static void write(BufferedOutputStream outStream, byte[] pData, int nSize)
      throws Exception
	{
    	// A negative size writes nothing at all, not even the header or a flush. Otherwise each
    	// message is flushed, so the peer receives it before this side starts waiting on a reply.
    	if(nSize >= 0)
    	{
    		// make array
    		byte[] pSize = new byte[4];
    		// Little-endian, matching read(): a size of 300 is sent as 2C 01 00 00.
    		pSize[0] = (byte)(0xff & nSize);
    		pSize[1] = (byte)(0xff & (nSize >> 8));
    		pSize[2] = (byte)(0xff & (nSize >> 16));
    		pSize[3] = (byte)(0xff & (nSize >> 24));
			// write the four bytes
			outStream.write(pSize, 0, 4);
			// write data
			if(nSize > 0)
			{
				// Only the first nSize bytes of pData are sent, so pData may be longer than nSize
				// but not shorter.
				if(pData == null || pData.length < nSize)
					throw new ServerOperationFailed(23003);
				// write
				outStream.write(pData, 0, nSize);
			}
			// indicate
			outStream.flush();
    	}
	}	
	
	/**
	 * This method does nothing.
	 * @throws Exception.
	 */
	public static void noop() throws Exception 
	{
		
	}
		
	/**
	 * This method will set the priority of the current WF Activity. 
	 * @param  priority   Indicates the priority value for the current activity.
	 * @param  sec ServerEnactmentContext.
	 * @throws Exception.
	 */
	public static void setActivityPriority(int priority, ServerEnactmentContext sec) throws Exception 
	{	
		dLog.prn(2, "setActivityPriority(" + priority + "): Started");
		
		if(sec == null)
    	{
			ServerOperationFailed e = new ServerOperationFailed(19508);
    		dLog.prnEx(e, "setActivityPriority(): ");
    		throw e;
    	}
    	else
    	{
    		sec.setActivityPriority(priority);
		
       	 	dLog.prn(2, "setActivityPriority(): Completed");
    	}
	}
}
