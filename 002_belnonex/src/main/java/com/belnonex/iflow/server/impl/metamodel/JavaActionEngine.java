package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.actions.IBPMClassFactory;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.server.impl.LegacyIEC;
import com.belnonex.iflow.server.impl.ServerEnactmentContextInternal;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Engine for executing Java Actions. This does not have state information and
 * all methods are static.
 */
public class JavaActionEngine {

	private static DebugLog dLog = new DebugLog("JavaActionEngine");
	/**
	 * These caches are filled lazily on first use. Two threads arriving together only resolve the
	 * same class twice.
	 */
	static Class stringClass;
	static Class bigDecimalClass;
	static Class dateClass;
	static Class iflowEnactmentContextIntfClass;
	static Class serverEnactmentContextClass;
	
	/**
	 * Executes the JavaActionSet. The actions in the ActionSet are
	 * executed in the sequence defined in the set. All the input parameters
	 * are extracted for the action and then passed to actions. If any of the
	 * actions in the Set fails then execution of ActionSet is aborted, unless
	 * the error actions catch the exception.
	 *
	 * @param	xmlString			The xml representation of javaactionset object.
	 *
	 * @param	processLevelEJAS	The process level Error Java action set.
	 *
	 * @param	sec				The processcontext for the process instance.
	 *
	 * @exception ServerOperationFailed Exception occurred during execution of set.
	 */
	public static void executeJavaActionSet(String xmlString, String processLevelEJAS, ServerEnactmentContextInternal sec)
			throws ServerOperationFailed {
	    dLog.prn(2, "executeJavaActionSet(" + xmlString + ", " + processLevelEJAS + ")");
		JavaAction ja = null;
		JavaActionSet errJAS = null;
		com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet actionSet = null;
		JavaAction[] actions;
		try {
			// A null or empty set is a no-op rather than an error.
			if(xmlString == null || xmlString.length() <= 0) {
				dLog.prn("executeJavaActionSet() ActionSet is NULL");
				return;
			}
			xmlString = xmlString.trim();
			// The error set name is only trimmed here. An empty or null value is passed on
			// unchanged, and executeProcessLevelErrorJavaActionSet treats it as nothing to run.
			if ( processLevelEJAS != null && processLevelEJAS.length() > 0 ) {
				processLevelEJAS = processLevelEJAS.trim();
			}
			actionSet = (com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet.convertFromXML(xmlString);
			actions = actionSet.getJavaActionsArray();
	    }	catch (PrivateDataException e) {
 			ServerOperationFailed sof = new ServerOperationFailed(18117, e);
   			dLog.prnEx(sof, "executeJavaActionSet(): ");
 			throw sof;
	    }
		for (int i=0;i<actions.length;i++) {
			try {
				ja = actions[i];
				// -1: catch state not yet determined
				sec.setCatchException(-1);
			    // The set read with 1025 is this action's error set. It is kept outside the try so
			    // the catch block can still reach it.
			    errJAS = ja.getJavaActionSet(1025);
			    JavaActionSet compensateJA = ja.getJavaActionSet(1026);
			    String compensateXmlString= null;
			    if(compensateJA != null){
			    	// The compensation set is serialized before the action runs but registered
			    	// only after it succeeds. An action that throws is never queued for
			    	// compensation.
			    	compensateXmlString = com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet.convertToXML((PrivateData)compensateJA);
			    }
				executeJavaAction(actionSet.getActionSetName(),actions[i], sec);
				if(compensateXmlString != null){
					CompensateJavaActions cja = CompensateJavaActions.getInstance();
					cja.addCompensateAction(compensateXmlString, sec);
				}
			} catch (Exception ex) {
				 // To execute Error JavaActionSet on detecting the exception in
				 // executing Actions

				 try {
					if ( errJAS != null ) {
					   String xmlErrorSet = com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet.convertToXML((PrivateData)errJAS);
				  	   executeErrorJavaActionSet( xmlErrorSet, processLevelEJAS, sec);
					}
					// Only a catch state of 1 lets the loop go on to the next action. The state
					// stays -1 when no error action matched, and becomes 0 when a matching action
					// does not catch. In both cases the original exception is rethrown.
					if((sec.getCatchException() == 0) ||
				  	   (sec.getCatchException() == -1)) {
				  	   throw ex;
					}
				 } catch (Exception e) {
			 		ServerOperationFailed sof = new ServerOperationFailed(18117, e);
				     if(e instanceof ServerOperationFailed) {
				 		throw (ServerOperationFailed) e;
				   	}
						dLog.prnEx(sof, "executeJavaActionSet(): ");
						throw sof;
				 } catch (Error er) {
			 		ServerOperationFailed sof = new ServerOperationFailed(18117, er);
				    dLog.prnEx(sof, "executeJavaActionSet(): ");
				 	throw sof;
				 }
			}
		}
	}

	/**
	 * Executes the JavaAction based on bean/Java method.
	 *
	 * @param	action	The Java Action to be executed.
	 *
	 * @throws	Exception	Exception occurred during the execution of Action.
	 */
	private static void executeJavaAction( String setName, JavaAction action, ServerEnactmentContext sec )
			throws Exception {

		String beanName = action.getBeanName();

		// A bean name that is null or only whitespace selects the plain Java method path. Any
		// other bean name goes to the bean path, which always fails.
		if( beanName == null || beanName.trim().length() <=0 ) {
			executeJavaMethod( setName, action, sec);
		} else {
			executeBeanMethod( setName, action, sec);
		}
	}

	/**
	 * Executes the given action based on the java method details supplied
	 * in the Action. Java Class is instantiated and the method is executed
	 * with input parameters bound from the action.
	 *
	 * @param	action	The action to be executed.
	 *
	 * @throws	ServerOperationFailed	Exception occurred during the execution of Action.
	 */
	private static void executeJavaMethod( String setName, JavaAction action, ServerEnactmentContext sec )
	    throws ServerOperationFailed {

		if(dLog.TRACE_INF) {
			dLog.prn("executeJavaMethod(action) " + action);
		}

		if(action == null) {
			dLog.prn("executeJavaMethod(action) Action is NULL in ActionSet : " + setName);
			return;
		}
		Object returnValue = null;
		long procId = -1L;
		String className = null;
		String methodName= null;
		long tenantId = 0;
		ClassLoader prevLoader = null;
		try {
		   String classPath = action.getClassPath();
		   // Backslashes become forward slashes, so "lib\\a.jar" is passed on as "lib/a.jar".
		   classPath = classPath.replace('\\','/');

		   className = action.getClassName();

		   methodName = action.getMethodName();

		   String inputUDAList = action.getArgumentsUDANames();

		   String returnUDA = action.getReturnValueUDAName();

		   procId = sec.getCurrentProcessId();
		   tenantId = ((ServerEnactmentContextInternal)sec).getTenantId();

		   Class[] parameterType = getParameterTypes(methodName, inputUDAList, sec);

		   Object[] inputValue = getInputValues(inputUDAList, parameterType, sec, methodName);
		   Class exeClass = null;

			// On the "LE" server type, the class is resolved from this class's own loader.
			// Otherwise a tenant-specific loader is built from classPath.
			if(BaseSystemEnvironment.vServerType.equals("LE")){
				exeClass =Class.forName(className);
			}
			else{
	// pass the class loader of this instance as the parent of the tenant class loader
			   ClassLoader loader = IBPMClassFactory.getInstance( ApplicationResourceHandler.getInstance(tenantId)).getClassLoader(BaseSystemEnvironment.vServerRoot,classPath, sec, sec.getClass().getClassLoader());
			   // The context loader is swapped only on this path, so prevLoader stays null for
			   // "LE" and the finally block leaves the thread alone.
			   prevLoader = Thread.currentThread().getContextClassLoader();
			   Thread.currentThread().setContextClassLoader(loader);
			   // Passing true runs the class's static initializers inside the tenant loader.
			   exeClass = Class.forName(className,true,loader);
		}

		   	if(methodName.equals("fireIFlowRules")) { //FireIFlowRules requires SEC
		   			if (sec == null) {
						ServerOperationFailed sof = new ServerOperationFailed(19702);
  						dLog.prnEx(sof, "executeJavaMethod(): ");
  						throw sof;
		   			}
		   	}

		    if(dLog.TRACE_INF) {
		        dLog.prn(2, "Printing inputValues: ");
		        if(inputValue != null) {
		        	for (int i=0;i<inputValue.length;i++) {
		           		dLog.prn(2, "inputValue = "+ inputValue[i]);
		        	}
		        }
		    }
		        if(dLog.TRACE_INF) {
		        dLog.prn(2, "Printing parameterType: ");
		        if(parameterType != null) {
		        	for (int i=0;i<parameterType.length;i++) {
		           		dLog.prn(2, "parameterType = "+ parameterType[i]);
		        	}
		        }
		    }
		   String justMethodName = null;
		   // The signature is cut off before the method lookup, so "calc(INT,STRING)" looks up
		   // "calc". A name starting with '(' is kept whole.
		   if (methodName.indexOf("(")>0) {
	       	justMethodName = methodName.substring(0, methodName.indexOf("("));
	       } else {
	       	justMethodName = methodName;
	       }
		   Method exeMethod = exeClass.getMethod(justMethodName, parameterType);
		   if(returnUDA != null && returnUDA.length() > 0) {
			   // A return UDA paired with a void method fails before anything is invoked.
			   if(exeMethod.getReturnType().getName().equals("void")) {
				int errorCode = 18141;
				ServerOperationFailed sof = new ServerOperationFailed(errorCode);
				sof.setParam(0,returnUDA);
				sof.setParam(1, exeMethod.getName());
				dLog.prnEx(sof, "executeJavaMethod(): ");
				throw sof;
			   }
		   }
		   // A fresh instance is created for every call. The class therefore needs a public
		   // no-argument constructor.
		   returnValue = exeMethod.invoke(exeClass.newInstance(), inputValue);

		   //set the return value into the process attribute
		   if(returnUDA != null && returnUDA.length() > 0) {
		   		String name = returnUDA.trim();

		   		// A null return value is stored as an empty string.
		   		String value = "";
		   		if(returnValue != null){
		   			value = returnValue.toString();
		   		}

		   		// A Date is stored as epoch milliseconds rather than through toString. For
		   		// example, a Date 1000 ms after the epoch is stored as "1000", which
		   		// getInputValues can read back.
		   		if(returnValue instanceof Date)
		   		{
		   			long time = ((Date)returnValue).getTime();
		   			value = String.valueOf(time);
		   		}
				sec.setProcessAttribute(name, value);
		   }
		} catch (Throwable e) {
			// Only Exceptions are recorded for error-action matching. After an Error, the last
			// recorded exception stays whatever it was before.
			if(e instanceof Exception){
				((ServerEnactmentContextInternal)sec).setLastException((Exception)e);
			}
			ServerOperationFailed sof = null;
			// The user method's own exception becomes the cause, not the reflection wrapper.
			if(e instanceof InvocationTargetException) {
			 	sof = new	ServerOperationFailed(18117,
					((InvocationTargetException)e).getTargetException() );
			}else{
				 sof = new	ServerOperationFailed(18117,
				e);
			}
		    sof.setParam(0,
				action.getActionName() +
				", ClassName : " + action.getClassName() +
				", MethodName : " + action.getMethodName());
			sof.setParam(1,setName);
			sof.setParam(2,Long.toString(procId));
			sof.setParam(3,e.toString());
			dLog.prn(0, "executeJavaMethod: " + sof);
			dLog.prn(0, "Method:"+action.getClassName()+","+action.getMethodName()+","+action.getArgumentsUDANames()+","+action.getReturnValueUDAName());
			dLog.prnEx(sof, "executeJavaMethod(): ");
			throw sof;
		} finally {
			if(prevLoader != null){
				Thread.currentThread().setContextClassLoader(prevLoader);
			}
			dLog.prn (2, "executeJavaMethod(): Completed");
		}
	}
	/**
	 * Bean method execution is deprecated; this always fails.
	 *
	 * @param	action	The Java Action to be executed.
	 *
	 * @throws	Exception	Always thrown, as the method has been deprecated.
	 */

	private static void executeBeanMethod( String setName, JavaAction action, ServerEnactmentContext sec )
		throws Exception {
		    if(dLog.TRACE_INF) {
			    dLog.prn ("executeBeanMethod(action) ");
			}
			Exception e= new Exception(" This method has been deprecated ");
			ServerOperationFailed sof = new	ServerOperationFailed(18117, e);
			sof.setParam(0,action.getActionName());
			sof.setParam(1,setName);
      		sof.setParam(2,Long.toString(sec.getCurrentProcessId()));
      		sof.setParam(3,e.toString());
		    dLog.prnEx(e, "executeBeanMethod");
      throw sof;
	}

	/**
	 * Returns the Class[] for the list of input parameters for
	 * the given method name.
	 *
	 * @param	methodName	The method name.
	 *
	 * @param	inputUDAList	The list of input parameters/UDAs separated by commas.
	 *
	 * @return	Class[]	Class objects for the input parameters.
	 *
	 * @throws	Exception	Exception occurred during the execution.
	 */
	private static Class[] getParameterTypes(String methodName, String inputUDAList, ServerEnactmentContext sec)
		throws Exception {

		Class parameterType[]= null;

		methodName = methodName.trim();
 	  // Two modes are supported. With a signature in the method name, types come from the
 	  // signature; otherwise they come from each attribute's declared type.
 	  if ( methodName.indexOf("(")!=-1 && methodName.indexOf(")")!=-1) {
		   // Everything up to the last character is taken as the parameter list, so the signature
		   // must end with ')'. For "calc(INT, STRING)" this yields "INT, STRING".
		   String commaSepStr = methodName.substring(methodName.indexOf("(")+1, methodName.length()-1);
		   StringTokenizer st = new StringTokenizer( commaSepStr,"," );

		   // The array length equals the number of comma-separated names, so "calc()" gives an
		   // empty array and a no-argument lookup.
		   parameterType = new Class[st.countTokens()];
		   int i=0;

		    // obtain the type of parameter from the type names in the method signature
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				token = token.trim();
				   if ( token.equalsIgnoreCase("STRING") || token.equalsIgnoreCase("java.lang.String") ) {
			            parameterType[i] = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
			       } else if ( token.equalsIgnoreCase("INT") ) {
			            parameterType[i] = Integer.TYPE;
			       } else if ( token.equalsIgnoreCase("FLOAT") ) {
			            parameterType[i] = Float.TYPE;
			       } else if ( token.equalsIgnoreCase("BOOLEAN") ) {
			            parameterType[i] = Boolean.TYPE;
			       } else if ( token.equalsIgnoreCase("LONG") ) {
			            parameterType[i] = Long.TYPE;
			       } else if ( token.equalsIgnoreCase("BIGDECIMAL") || token.equalsIgnoreCase("java.math.BigDecimal")) {
			            parameterType[i] = bigDecimalClass == null ? (bigDecimalClass = classForName("java.math.BigDecimal")) : bigDecimalClass;
			       } else if ( token.equalsIgnoreCase("DATE") || token.equalsIgnoreCase("java.util.Date")) {
			            parameterType[i] = dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass;
			       } else if (token.equalsIgnoreCase("IflowEnactmentContextIntf") || token.equalsIgnoreCase("com.belnonex.iflow.server.intf.IflowEnactmentContextIntf")){
					parameterType[i] = iflowEnactmentContextIntfClass == null ? (iflowEnactmentContextIntfClass = classForName("com.belnonex.iflow.server.intf.IflowEnactmentContextIntf")) : iflowEnactmentContextIntfClass;
	       	    } else if (token.equalsIgnoreCase("ServerEnactmentContext") || token.equalsIgnoreCase("com.belnonex.iflow.server.intf.ServerEnactmentContext")){
					parameterType[i] = serverEnactmentContextClass == null ? (serverEnactmentContextClass = classForName("com.belnonex.iflow.server.intf.ServerEnactmentContext")) : serverEnactmentContextClass;
	   	    	} else {
	     	     	if(dLog.TRACE_INF) {
				        dLog.prn("Input Type is Invalid");
				    }
					}
				i++;
 			}
		} else if ( inputUDAList != null && inputUDAList.length() > 0 ) {
			String[] list = Utils.getParametersList( inputUDAList );
	    parameterType = new Class[list.length];
			for (int i=0; i < list.length; i++) {
				String token = list[i].trim();
				if(token.equalsIgnoreCase("sec") ){ // Reserved word to access pre-assigned SEC
					parameterType[i] = serverEnactmentContextClass == null ? (serverEnactmentContextClass = classForName("com.belnonex.iflow.server.intf.ServerEnactmentContext")) : serverEnactmentContextClass;

				}else if(token.equalsIgnoreCase("__IEC") ){ // Reserved word to get IFlowEC
					parameterType[i] = iflowEnactmentContextIntfClass == null ? (iflowEnactmentContextIntfClass = classForName("com.belnonex.iflow.server.intf.IflowEnactmentContextIntf")) : iflowEnactmentContextIntfClass;

				} else {
	// a quoted token is a string literal, anything else is a UDA
					String ptype = "";
				if((inputUDAList.indexOf("<E>") != -1)||(inputUDAList.indexOf("</E>") != -1)){
					ptype = sec.getProcessAttributeStringType(token);
				} else	if(token.startsWith("\"") && token.endsWith("\"") && (token.length()>1)){
						token = token.substring(1,token.length()-1);
		            	parameterType[i] = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
				} else	ptype = sec.getProcessAttributeStringType(token);

				if(ptype=="STRING"){
		            parameterType[i] = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
	   	       } else if(ptype=="INTEGER"){
			            parameterType[i] = Integer.TYPE;
			       } else if(ptype=="FLOAT"){
			            parameterType[i] = Float.TYPE;
			       } else if(ptype=="BOOLEAN"){
			            parameterType[i] = Boolean.TYPE;
			       } else if(ptype=="LONG"){
			            parameterType[i] = Long.TYPE;
			       } else if(ptype=="BIGDECIMAL"){
			            parameterType[i] = bigDecimalClass == null ? (bigDecimalClass = classForName("java.math.BigDecimal")) : bigDecimalClass;
			       } else if(ptype=="DATE"){
			            parameterType[i] = dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass;
			       } else {
		     	     	if(dLog.TRACE_INF) {
					        dLog.prn("Input Type is Invalid");
					    }
			        }
			    }
        }
     }
     return parameterType;
	}

	/**
	 * Returns the input values for the UDAs in the given input UDA list.
	 *
	 * @param	inputUDAList	The list of UDAs separated by comma.
	 *
	 * @param	parameterType	The type of parameters for the given UDAs.
	 *
	 * @param	sec	The SEC object for the given process.
	 *
	 * @param	methodName The methodName to be executed.
	 *
	 * @return	Object[] The input values.
	 *
	 * @throws	Exception	Exception occurred during the evaluation of UDAs.
	 */
	private static Object[] getInputValues(String inputUDAList,
		Class[] parameterType, ServerEnactmentContext sec, String methodName)
    	throws Exception {

		Object[] inputValue= null;
	  String[] list = null;

 		if ( inputUDAList != null && inputUDAList.length() > 0 ) {
   			list = Utils.getParametersList( inputUDAList );
       	inputValue = new Object[list.length];
       	for(int i=0;i<list.length;i++) {
				 	String token = list[i].trim();
		       	if(token.equalsIgnoreCase("sec")){ // reserved word to access pre-assigned SEC
					inputValue[i] = sec;
					// The type is set again here for the same reason: the shared array decides
					// which overload getMethod finds.
					parameterType[i] = serverEnactmentContextClass == null ? (serverEnactmentContextClass = classForName("com.belnonex.iflow.server.intf.ServerEnactmentContext")) : serverEnactmentContextClass;

		       	}else if(token.equalsIgnoreCase("__IEC")){ // reserved word to get IFlowEC
					inputValue[i] = new LegacyIEC(sec);
					parameterType[i] = iflowEnactmentContextIntfClass == null ? (iflowEnactmentContextIntfClass = classForName("com.belnonex.iflow.server.intf.IflowEnactmentContextIntf")) : iflowEnactmentContextIntfClass;
		       	} else if (  token.length() == 0 ) {
					// An empty token becomes an empty String whatever the declared parameter type.
					inputValue[i] = new String("");
				} else {
			            // evaluate the expression or read the UDA from the SEC, then convert it to the parameter type
			        if (dLog.TRACE_INF) {
 					dLog.prn("Evaluating expression : " + token );
					}
					StringBuffer jScriptBuff = new StringBuffer();
					jScriptBuff.append(token);
					String valStr = null;
 	       			// With an explicit signature, each token is evaluated as a script rather than
 	       			// read as an attribute name.
 	       			if ( methodName.indexOf("(")!=-1 && methodName.indexOf(")")!=-1) {
 	       				valStr = sec.evaluateScript(jScriptBuff.toString(),"Java Action Script");
 	       			}
 	       			else if((inputUDAList.indexOf("<E>") != -1)||(inputUDAList.indexOf("</E>") != -1)){
							valStr = sec.getProcessAttribute(jScriptBuff.toString());
					} else if(token.startsWith("\"") && token.endsWith("\"")&&(token.length()>1)){
						token = token.substring(1,token.length()-1);
						// This writes into the caller's parameterType array. executeJavaMethod
						// passes the same array to getMethod afterwards, so this method must run
						// before the method lookup.
						parameterType[i] = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
						valStr = token;
					} else valStr = sec.getProcessAttribute(jScriptBuff.toString());
 	       			if(parameterType[i] == (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)) {
						inputValue[i] = new String(valStr);
					} else if(parameterType[i] == Integer.TYPE){
						inputValue[i] = new Integer(valStr);
					} else if(parameterType[i] == Float.TYPE){
						inputValue[i] = new Float(valStr);
					} else if(parameterType[i] == Boolean.TYPE){
						// new Boolean gives false for any text other than "true", ignoring case,
						// so a misspelt value does not fail.
						inputValue[i] = new Boolean(valStr);
					} else if(parameterType[i] == Long.TYPE){
						inputValue[i] = new Long(valStr);
					} else if(parameterType[i] == (bigDecimalClass == null ? (bigDecimalClass = classForName("java.math.BigDecimal")) : bigDecimalClass)){
						inputValue[i] = new BigDecimal(valStr);
					} else if(parameterType[i] == (dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass)) {
						try
						{
		    	       		// DateFormat.getInstance parses the default-locale short date-time
		    	       		// style. Text that does not match falls back to epoch milliseconds,
		    	       		// the same form executeJavaMethod writes for Date return values.
		    	       		DateFormat df = DateFormat.getInstance();
		    	       		inputValue[i] = df.parse(valStr);
		  	   			}
				  		catch(Exception me)
	    			  	{
	    	                dLog.prnEx(me, "getInputValues(): ");
	    			       	inputValue[i] = new Date(Long.parseLong(valStr));
	    			  	}
					}
				}
             }
	     }
	   return inputValue;
	}

	/**
	 * Executes the Java Action Set if Java Action Throws Exception or Error
	 * Executes all the Java Actions in the Set.
	 * Note: After the execution of Java Method, the Return value(if any) will
	 * be set as Value to process Scope UDA as mentioned in ReturnValueUDA.
	 *
	 * @param	xmlString	The ActionSet to be executed.
	 *
	 * @param	sec	ProcessContext for the current process.
	 *
	 * @exception	ServerOperationFailed	Exception during execution.
	 */
	public static void executeProcessLevelErrorJavaActionSet(String xmlString, ServerEnactmentContext sec)
		throws ServerOperationFailed {
		dLog.prn(2, "executeProcessLevelErrorJavaActionSet(" + xmlString + ")");
		try {
			if(xmlString == null || xmlString.length() <= 0) {
				dLog.prn("executeProcessLevelErrorJavaActionSet() ActionSet is NULL");
				return;
			}
			xmlString = xmlString.trim();
			com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet actionSet = (com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet.convertFromXML(xmlString);
			JavaAction[] actions = actionSet.getJavaActionsArray();
			// There is no catch-state handling here. The first failing action aborts the remaining
			// ones.
			for (int i=0;i<actions.length;i++) {
				executeJavaAction(actionSet.getActionSetName(), actions[i], sec );
		  	}
		} catch (Exception ex) {
		 	ServerOperationFailed sof = new ServerOperationFailed(18117, ex);
				if(ex instanceof ServerOperationFailed) {
				 	throw (ServerOperationFailed) ex;
				}
			dLog.prnEx(sof, "executeProcessLevelErrorJavaActionSet():");
			throw sof;
		} catch (Error er) {
				ServerOperationFailed sof = new ServerOperationFailed(18117, er);
			    dLog.prnEx(sof, "executeProcessLevelErrorJavaActionSet():");
		 		throw sof;
		}
	}

 	/**
	 * Executes the Java Action Set if Java Action Throws Exception
	 * Executes all the Error Java Actions in the Set
	 *
	 * Note: After the execution of Java Method, the Return value(if any) will
	 * be set as Value to process Scope UDA as mentioned in ReturnValueUDA
	 *
	 * @param	xmlString	The ActionSet to be executed.
	 *
	 * @param	processLevelEJAS	The process level Error Java ActionSet.
	 *
	 * @param	sec	ProcessContext for the current process.
	 *
	 * @throws	ServerOperationFailed	Exception during execution.
	 */
	public static void executeErrorJavaActionSet(String xmlString, String processLevelEJAS, ServerEnactmentContextInternal sec)
		throws ServerOperationFailed {
		dLog.prn(2, "executeErrorJavaActionSet(" + xmlString + ", " + processLevelEJAS + ")");
		if(xmlString == null || xmlString.length() <= 0) {
			dLog.prn(2, "executeErrorJavaActionSet() ActionSet is NULL");
			return;
		}
		xmlString = xmlString.trim();

		JavaAction[] errorActions = null;

		com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet errorActionSet = null;

		try{
			errorActionSet = (com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet.convertFromXML(xmlString);


			errorActions = errorActionSet.getJavaActionsArray();
		}catch (PrivateDataException e) {
			ServerOperationFailed sof = new ServerOperationFailed(18117, e);
			dLog.prnEx(sof, "executeErrorJavaActionSet():");
			throw sof;
	    }
		Exception ex = sec.getLastException();
		Exception innerEx = null;
		// The stored exception is the raw InvocationTargetException from Method.invoke. Unwrapping
		// it lets qualifiers match the exception the user method actually threw.
		if(ex instanceof InvocationTargetException && ((InvocationTargetException)ex).getTargetException() instanceof Exception)
		{
			innerEx = (Exception)((InvocationTargetException)ex).getTargetException();
		}
		try {
		  for(int i=0;i<errorActions.length;i++) {

			String[] excep = errorActions[i].getExceptionQualifiers();
			if(excep == null || excep.length < 1) {
				excep = new String[1];
				excep[0] = "java.lang.Exception";
		    }
			 // Execute ErrorActions if Error/Exception corresponds to any exceptions from the list
			 //derived from the Base Exception Class / Same Exception

			for(int j=0;j<excep.length;j++) {
		       // An action runs once for each qualifier that matches. With qualifiers
		       // java.lang.Exception and java.io.IOException, an IOException runs the same action
		       // twice.
		       if(Class.forName(excep[j]).isInstance(ex)||(innerEx!=null&& Class.forName(excep[j]).isInstance(innerEx))) {
		    			// 0: not caught, 1: caught, -1: not yet determined
		    			if(!errorActions[i].isCatchException()) {
		    					sec.setCatchException(0);
		    			} else if (sec.getCatchException() == -1) {
    							sec.setCatchException(1);
    		    	}
                executeJavaAction( errorActionSet.getActionSetName(), errorActions[i], sec );
			   }
			}
		  }
		// Now Check the FLAG whether all the exceptions has been handled.
		if(sec.getCatchException() == 1) {
			executeProcessLevelErrorJavaActionSet(processLevelEJAS, sec);
		}
	} catch (Exception e) {
		 	ServerOperationFailed sof = new ServerOperationFailed(18117,e);
	    	// ClassNotFoundException from an unknown qualifier and IllegalAccessException are only
	    	// logged here. The method then returns normally, and the caller decides from the catch
	    	// state alone.
	    	if(e instanceof ClassNotFoundException) {
				ClassNotFoundException cnfe = new ClassNotFoundException("Exception occured while executing error actions",e);
				dLog.prnEx(cnfe, "executeErrorJavaActionSet():");
	    	} else if(e instanceof IllegalAccessException) {
				IllegalAccessException iae = new IllegalAccessException("IllegalAccessException occured");
				dLog.prnEx(iae, "executeErrorJavaActionSet():");
	        } else {
				if(e instanceof ServerOperationFailed) {
						throw (ServerOperationFailed) e;
			   	}
				dLog.prnEx(sof, "executeErrorJavaActionSet():");
				throw sof;
        	  }
	 	  } catch (Error er) {
		  ServerOperationFailed sof = new ServerOperationFailed(18117, er);
      	dLog.prnEx(sof, "executeErrorJavaActionSet():");
		  throw sof;
		  }
	  }

	/**
	 * Executes the Compensation Actions defined by the user.
	 *
	 * @param	xmlString	The ActionSet to be executed.
	 * @param	sec	ProcessContext for the current process.
	 *
	 * @throws	ServerOperationFailed	Exception during execution.
	 */
	public static void executeCompensateJavaActionSet(String xmlString, ServerEnactmentContext sec)
		throws ServerOperationFailed {
			dLog.prn(2, "executeCompensateJavaActionSet(" + xmlString + ")");
			if(xmlString == null || xmlString.length() <= 0) {
				dLog.prn("executeCompensateJavaActionSet() ActionSet is NULL");
			return;
		}
		xmlString = xmlString.trim();

		com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet compensateActionSet = null;
		JavaAction[] compensateActions = null;
		try{
			compensateActionSet = (com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet.convertFromXML(xmlString);
			compensateActions = compensateActionSet.getJavaActionsArray();
		}catch (PrivateDataException e) {
			ServerOperationFailed sof = new ServerOperationFailed(18117, e);
			dLog.prnEx(sof, "executeCompensateJavaActionSet():");
			throw sof;
	    }
        // Each failure is logged with its action name and not rethrown, so the remaining
        // compensation actions still run.
        for(int i=0;i<compensateActions.length;i++) {
         	try {
				executeJavaAction( compensateActionSet.getActionSetName(), compensateActions[i], sec );
         	} catch (Exception ex) {
				ServerOperationFailed sof = new ServerOperationFailed
				 		(18149,
					ex, compensateActions[i].getActionName());
			  dLog.prnEx(sof, "executeCompensateJavaActionSet():");
 		  	}
        }
	}

	 // Loads the class, throwing NoClassDefFoundError instead of ClassNotFoundException
	 static Class classForName(String className) {
	 try {
		  return Class.forName(className);
	 } catch (ClassNotFoundException cnfe) {
		  throw new NoClassDefFoundError(cnfe.getMessage());
	 }
	}
}// end of class
