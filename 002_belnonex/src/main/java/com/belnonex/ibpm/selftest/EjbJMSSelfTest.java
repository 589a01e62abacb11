/*
 * Reports whether the server's remote interfaces and JMS topics are reachable, collecting every
 * failure instead of stopping at the first. getSelfTestStatus runs testEjbAvailability, which
 * looks up seven JNDI names and narrows each result to its interface class, and then
 * tsetJMSTopicConnection, which posts a self-test event through JmsTestUtil. Both append
 * ModelExceptions to the instance's exceptionList, which getExceptions returns. Interface classes
 * are loaded by name on first use and cached in static fields.
 */
package com.belnonex.ibpm.selftest;

import com.belnonex.ibpm.selftest.client.SelfTestEvent;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;

import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class EjbJMSSelfTest {

     private static DebugLog dLog = new DebugLog("EjbJMSSelfTest");

	/**
	 * Accumulates failures from both tests in call order; it belongs to the instance, so each
	 * getSelfTestStatus call starts with an empty list.
	 */
	private Vector exceptionList = new Vector();

	
	public EjbJMSSelfTest() {
		dLog.prn(2, "EjbJMSSelfTest(): Inside Constructor");
	}


	/**
	 * Returns the failures recorded by testEjbAvailability and tsetJMSTopicConnection; an empty
	 * Vector means every lookup, narrow and topic post succeeded.
	 */
	public static Vector getSelfTestStatus() {
		dLog.prn(2, "getSelfTestStatus(): Started");
		EjbJMSSelfTest ejbSt = new EjbJMSSelfTest();
		ejbSt.testEjbAvailability();
		ejbSt.tsetJMSTopicConnection();
		dLog.prn(2, "getSelfTestStatus(): Completed");
		return ejbSt.getExceptions();
	}


	/**
	 * Returns the live list rather than a copy, so later test calls on the same instance keep
	 * adding to what the caller holds.
	 */
	public Vector getExceptions() {
		return exceptionList;
	}

	
	public void testEjbAvailability() {
		
		dLog.prn(2, "testEjbAvailability(): Started");
			// get object reference of initial context
		Context initialContext = null;
		try {
			// If this fails, initialContext stays null, so each of the seven lookups below throws
			// a NullPointerException that its own catch records too, giving eight entries with
			// code 30061.
			initialContext = new InitialContext();
		} catch (Exception e) {
			ModelException me = new ModelException(e,30061L,"initialContext");
			exceptionList.add(me);
			dLog.prnEx(me, "testAvailability(): ");
		}
		
		// Each block is independent: a failed lookup, or a ClassCastException from narrow when the
		// bound object does not implement the interface, is recorded under code 30061 with the
		// JNDI name, and checking moves on.
		try { // UserAgentService
			Object obj = initialContext.lookup(BaseSystemEnvironment.vUserAgentServiceName);
			// The ternary loads the class only while the static field is null and stores it, so
			// later calls reuse the cached Class.
			PortableRemoteObject.narrow(obj, userAgentServiceSHClass != null ? userAgentServiceSHClass : (userAgentServiceSHClass = loadClass("com.belnonex.iflow.serveree.intf.UserAgentServiceSH")));
		} catch (Exception e) {
			ModelException me = new ModelException(e,30061L,BaseSystemEnvironment.vUserAgentServiceName);
			exceptionList.add(me);			
			dLog.prnEx(me, "testAvailability(): ");
		}

		try { // ProcessInstanceEH
			Object obj = initialContext.lookup(BaseSystemEnvironment.vProcInstName);
			PortableRemoteObject.narrow(obj, 
						processInstanceEHClass != null ? processInstanceEHClass : (processInstanceEHClass = loadClass("com.belnonex.iflow.serveree.intf.ProcessInstanceEH")));
		} catch (Exception e) {
			ModelException me = new ModelException(e,30061L,BaseSystemEnvironment.vProcInstName);
			exceptionList.add(me);
			dLog.prnEx(me, "testAvailability(): ");
		}

		try { // ProcessDefinitionEH
			Object obj = initialContext.lookup(BaseSystemEnvironment.vProcDefName);
			PortableRemoteObject.narrow(obj,
						processDefinitionEHClass != null ? processDefinitionEHClass : (processDefinitionEHClass = loadClass("com.belnonex.iflow.serveree.intf.ProcessDefinitionEH")));
		} catch (Exception e) {
			ModelException me = new ModelException(e,30061L,BaseSystemEnvironment.vProcDefName);
			exceptionList.add(me);
			dLog.prnEx(me, "testAvailability(): ");
		}

		try { // UserAgent
			Object obj = initialContext.lookup(BaseSystemEnvironment.vUserAgentName);
			PortableRemoteObject.narrow(obj,
						userAgentSHClass != null ? userAgentSHClass : (userAgentSHClass = loadClass("com.belnonex.iflow.serveree.intf.UserAgentSH")));
		} catch (Exception e) {
			ModelException me = new ModelException(e,30061L,BaseSystemEnvironment.vUserAgentName);
			exceptionList.add(me);
			dLog.prnEx(me, "testAvailability(): ");
		}
		try { // TriggerHandler
			Object obj = initialContext.lookup(BaseSystemEnvironment.vTriggerHandlerName);
			PortableRemoteObject.narrow(obj,
						triggerHandlerSHClass != null ? triggerHandlerSHClass : (triggerHandlerSHClass = loadClass("com.belnonex.iflow.serveree.intf.TriggerHandlerSH")));
		} catch (Exception e) {
			ModelException me = new ModelException(e,30061L,BaseSystemEnvironment.vTriggerHandlerName);
			exceptionList.add(me);
			dLog.prnEx(me, "testAvailability(): ");
		}
		
		try { // EmailMsgHandler
			Object obj = initialContext.lookup(BaseSystemEnvironment.vEmailMsgHandlerName);
			PortableRemoteObject.narrow(obj, 
						emailMsgHandlerSHClass != null ? emailMsgHandlerSHClass : (emailMsgHandlerSHClass = loadClass("com.belnonex.iflow.serveree.intf.EmailMsgHandlerSH")));
		} catch (Exception e) {
			ModelException me = new ModelException(e,30061L,BaseSystemEnvironment.vEmailMsgHandlerName);
			exceptionList.add(me);
			dLog.prnEx(me, "testAvailability(): ");
		}

		try { // DbAccessHelper
			Object obj = initialContext.lookup(BaseSystemEnvironment.vDbAccessHelperName);
			PortableRemoteObject.narrow(obj,
						dbAccessHelperSHClass != null ? dbAccessHelperSHClass : (dbAccessHelperSHClass = loadClass("com.belnonex.iflow.serveree.intf.DbAccessHelperSH")));
		} catch (Exception e) {
			ModelException me = new ModelException(e,30061L,BaseSystemEnvironment.vDbAccessHelperName);
			exceptionList.add(me);
			dLog.prnEx(me, "testAvailability(): ");
		}
		
		dLog.prn(2, "testEjbAvailability(): Completed");
	}
		
		
	public void tsetJMSTopicConnection(){
		dLog.prn(2, "tsetJMSTopicConnection(): Started");
		// 3 - ALL Topics
		SelfTestEvent testEvent = new SelfTestEvent(BaseSystemEnvironment.vServerName, 2,new ModelException [0],3);
		// Each topic that fails to accept the event comes back as one array element; an empty
		// array adds nothing to exceptionList.
		ModelException[] jmsExceptions = JmsTestUtil.postSelfTestEvent(testEvent);
		for (int i=0; i<jmsExceptions.length; i++)
			exceptionList.add(jmsExceptions[i]);
		dLog.prn(2, "tsetJMSTopicConnection(): Completed");
		}
		
	
	/**
	 * Filled lazily from testEjbAvailability, only once the matching lookup has succeeded and
	 * narrow is reached; being static, the cached classes are shared by all instances.
	 */
	static Class userAgentServiceSHClass;
	static Class processInstanceEHClass;
	static Class processDefinitionEHClass;
	static Class userAgentSHClass;
	static Class triggerHandlerSHClass;
	static Class emailMsgHandlerSHClass;
	static Class dbAccessHelperSHClass;

	/**
	 * A missing class becomes NoClassDefFoundError, an Error rather than an Exception, so it
	 * escapes the catch blocks in testEjbAvailability and ends getSelfTestStatus instead of being
	 * recorded.
	 */
	static Class loadClass(String className) {
		// resolves an interface class by its name
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
