package com.belnonex.iflow.common;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.wfcore.JmsNtfxAdapterEE;
import com.belnonex.iflow.model.wfcore.UserAgentServiceProxy;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSH;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSR;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Defines common methods that perform functions related to connecting to iFlowWF
 * Server regardless of the actual transport used server connections.
 */
public class ServerConnection {

	/**
	 * Every member is static; the private constructor keeps the class from being instantiated
	 * elsewhere.
	 */
	private ServerConnection()
	{
		Log.println(2, "ServerConnection(): Inside Constructor");
	}

	/**
	 * Test method to check whether connection to iFlowWF server can be established
	 * 
	 * @param props
	 *            Properties - Properties for setting up server connection
	 * @return ModelException[] -
	 * @throws Exception -
	 */
	public static ModelException[] testConnection(Properties props) throws Exception {
		Log.println(2, "ServerConnection.testConnection(): Started");
		// The transport type is compared ignoring case. A missing property is null and falls
		// through to the exception branch.
		String transportType = props.getProperty("TWFTransportType");
		if ("EE".equalsIgnoreCase(transportType)) {
			Log.println(2, "ServerConnection.testConnection(): Completed");
			return testEEConnection(props);
		}
		else if ("LE".equalsIgnoreCase(transportType)) {
			Log.println(2, "ServerConnection.testConnection(): Completed");
			// The LE transport needs no remote check here, so it always reports success as an
			// empty array.
			return new ModelException[0];
		}
		else {
			// Unknown transport types are thrown as 18801 wrapping 23040, which carries the
			// offending value as its parameter.
			WFInternalException innerWFie = new WFInternalException(23040);
			innerWFie.setParam(0, transportType);
			WFInternalException wfie = new WFInternalException(18801,
					innerWFie);
			Log.println(0, "ServerConnection.testConnection: " + wfie);
			throw wfie;
		}

	}

	/*
	 * Private method that performs transport agnostic connection testing for the EE transport type.
	 * In addition to checks for connection to the application server, the method also verifies that
	 * the servers vJmsProperties can be used to establish a connection to the JMS server.
	 */
	private static ModelException[] testEEConnection(Properties props) throws Exception {

		ModelException[] meList = null;
		String serverName;
		Context ctxt = null;
		UserAgentServiceSR lclUasr = null;

		try {
			// Execute the common part of creating the Local UserAgent
			if (props.getProperty("java.naming.factory.initial") == null) {
				String naming = getRequiredProperty(props, "NamingProvider");
				props.put("java.naming.factory.initial", naming);
			}
			if (props.getProperty("java.naming.provider.url") == null) {
				String urls = getRequiredProperty(props, "NamingProviderURL");
				props.put("java.naming.provider.url", urls);
			}

			serverName = props.getProperty("UserAgentServiceName");
			// Authentication properties for the naming context
			String authenticationType = props.getProperty("AutheticationType");
			String principal = props.getProperty("AuthenticationUser");
			String credential = props.getProperty("AuthentictionPassword");
			// The three security keys are only copied when all three source properties are
			// present. Otherwise the context is created without them.
			if (authenticationType != null && principal != null && credential != null) {
				props.put("java.naming.security.authentication", authenticationType);
				props.put("java.naming.security.principal", principal);
				props.put("java.naming.security.credentials", credential);
			}
			// Set up the initial context
			ctxt = new InitialContext(props);

			// Look up the iFlowWF Server
			Object obj = ctxt.lookup(serverName);

			// Narrow the reference to UserAgentServiceSH if required
			UserAgentServiceSH uaServiceSH = (UserAgentServiceSH) PortableRemoteObject.narrow(obj,
					userAgentServiceSHClass == null ? userAgentServiceSHClass = ServerConnection
							.loadClass("com.belnonex.iflow.serveree.intf.UserAgentServiceSH")
							: userAgentServiceSHClass);

			// creates the uaservice instance
			lclUasr = uaServiceSH.create();

			boolean isMDBListener = false;
			boolean isNtfxDisabled = false;

			// DeployMessageDrivenBeans equal to "yes" in any case enables the MDB path. Any other
			// value, or none, leaves it false.
			try {
				String isDeploy = props.getProperty("DeployMessageDrivenBeans");
				isMDBListener = "yes".equalsIgnoreCase(isDeploy);
			} catch (Exception e) {
				// ignore
				isMDBListener = false;
			}

			try {
				// Boolean parsing is case-insensitive and yields false for null or any text other
				// than "true".
				Boolean bObj = new Boolean(props.getProperty("DisableNotification"));
				isNtfxDisabled = bObj.booleanValue();
			} catch (Exception e) {
				// ignore
				isNtfxDisabled = false;
			}
			// With notification disabled or MDBs deployed, the JMS topics are not probed and the
			// test reports success.
			if (isNtfxDisabled || isMDBListener) {
				return new com.belnonex.iflow.model.util.ModelException[0];
			} else {
				Properties serverProps = lclUasr.getServerProperty("vJmsProperties");
				Vector exceptionList = testJmsConnection(props, serverProps);

				if (!exceptionList.isEmpty()) {
					meList = new com.belnonex.iflow.model.util.ModelException[exceptionList.size()];
					exceptionList.copyInto(meList);
				}
				// When every JMS check passes, meList is still null, so callers must treat null as
				// success just like an empty array.
				return meList;
			}
		} catch (Exception e) {
			// Any failure in this method is rethrown as 18351 wrapping 23032, including a missing
			// required property. The parameters are the provider URL and the original exception
			// text.
			ModelException innerMe = new ModelException(23032);
			innerMe.setParam(0, props.getProperty("java.naming.provider.url"));
			innerMe.setParam(1, e.toString());
			Log.println(0, "ServerConnection.testEEConnection: " + innerMe);
			throw new ModelException(18351, innerMe);
		} finally {
			if (lclUasr != null) {
				try {
					lclUasr.remove();
				} catch (Exception e) {
				}
			}
			if (ctxt != null) {
				try {
					ctxt.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/*
	 * Utility method for extracting required properties across transport types
	 */
	private static String getRequiredProperty(Properties prop, String name) throws ModelException {
		String res = prop.getProperty(name);
		// Only a null value counts as missing; an empty string is returned as is.
		if (res == null) {
			ModelException me = new ModelException(10228);
			me.setParam(0, name);
			throw me;
		}
		return res;
	}

	/*
	 * Private method that performs connection testing with the notification topics defined
	 * on the JMS server and also verifies that they are available to receive messages.
	 */
	private static Vector testJmsConnection(Properties lclProps, Properties serverProps) {

		Vector exceptionList = new Vector();
		JmsNtfxAdapterEE ntfxListener = null;
		JmsNtfxAdapterEE sqfxListener = null;
		String ntfxTopic;
		String sqNtfxTopic;
		try {
			// Accumulate the JMS properties
			Properties jmsProps = new Properties();
			// Client properties are copied first. A server value is used only for keys starting
			// with "Jms" or "JMS" that the client leaves unset or blank.
			jmsProps.putAll(lclProps);
			Enumeration names = serverProps.propertyNames();
			while (names.hasMoreElements()) {
				String propName = (String) names.nextElement();
				// check if JMS related properties is available in client props
				if (propName.indexOf("Jms") == 0 || propName.indexOf("JMS") == 0) // $JL-NLS$
				{
					// if yes and value is blank then use server props
					if (jmsProps.getProperty(propName) == null || jmsProps.getProperty(propName).trim().equals("")) // $JL-NLS$
					{
						jmsProps.setProperty(propName, serverProps.getProperty(propName));

					} else {
						// ok use the client property value
						// so do nothing
					}
				} else {
					// This property doesnt belong to JMS
					// so ignore
				}
			}
			// varify the notifcation topic
			ntfxTopic = jmsProps.getProperty("JMSNotificationTopic"); // $JL-NLS$
			// Either topic can be null if neither side defines it. The adapter failure is then
			// recorded below for that topic.
			sqNtfxTopic = jmsProps.getProperty("JMSSQNotificationTopic"); // $JL-NLS$
			// create new notification adapter
			try {
				ntfxListener = new JmsNtfxAdapterEE(jmsProps, ntfxTopic, new Queue());
				ntfxListener.sendTestMessage();
			} catch (Exception e) {
				exceptionList.add(new com.belnonex.iflow.model.util.ModelException(e, 30062L,
						ntfxTopic));
			}

			// verify the subsequeue notification topic
			try {
				sqfxListener = new JmsNtfxAdapterEE(jmsProps, sqNtfxTopic, new Queue());
				sqfxListener.sendTestMessage();
			} catch (Exception e) {
				exceptionList.add(new com.belnonex.iflow.model.util.ModelException(e, 30062L,
						sqNtfxTopic));
			}
			// The wait loop below dereferences both listeners, so it must not run when either one
			// failed to be created.
			if (!exceptionList.isEmpty()) {
				return exceptionList;
			}

			// Each pass checks both flags and then sleeps 500 ms. cnt runs 0 to 6, giving 7 checks
			// and 7 sleeps, about 3.5 s, before the final checks below.
			int cnt = 0;
			do {
				if (ntfxListener.receivedTestMsg && sqfxListener.receivedTestMsg) {
					break;
				}
				cnt++;
				try {
					Thread.sleep(500);
				} catch (Exception ignore) {
				}
			} while (cnt <= 6);

			if (!ntfxListener.receivedTestMsg) {
				exceptionList.add(new com.belnonex.iflow.model.util.ModelException(30062L,
						ntfxTopic));
		}

			if (!sqfxListener.receivedTestMsg) {
				exceptionList.add(new com.belnonex.iflow.model.util.ModelException(30062L,
						sqNtfxTopic));
			}

		} catch (Exception e) {
			// Unexpected errors are reported as a single 30062 with no topic name.
			exceptionList.add(new com.belnonex.iflow.model.util.ModelException(30062));
		} finally {
			// Each close has its own try block, so a failing close cannot skip the other. Close
			// errors are dropped.
			try {
				if (ntfxListener != null) {
					ntfxListener.closeConnection();
					ntfxListener = null;
				}
			} catch (Exception e) {
			}
			try {
				if (sqfxListener != null) {
					sqfxListener.closeConnection();
					sqfxListener = null;
				}
			} catch (Exception e) {
			}
		}
		return exceptionList;

	}

	/**
	 * Using the login @param params Returns the selftest result (SelfTestStatus object)
	 * iFlowWF server
	 * 
	 * @param props
	 *            Login parameters of type Properties
	 * @return SelfTestStatus -
	 * @throws com.belnonex.iflow.model.util.ModelException -
	 */
	public static SelfTestStatus getSelfTestStatus(Properties props) throws ModelException {
		Log.println(2, "ServerConnection.getSelfTestStatus(): Started");
		try {
			String transportType = props.getProperty("TWFTransportType");
			if ("EE".equalsIgnoreCase(transportType)) { // $JL-STR_COM$
				// The EE implementation is loaded by name through reflection rather than
				// referenced directly.
				Class userAgentProxyExeClass = Class.forName("com.belnonex.iflow.model.wfcore.ee.UserAgentServiceProxyImpl"); // $JL-LANG_REFLECT$
				UserAgentServiceProxy uaProxy = (UserAgentServiceProxy) userAgentProxyExeClass.newInstance();
				Log.println(2, "ServerConnection.getSelfTestStatus(): Completed");
				return uaProxy.getSelfTestStatus(props);
			} else {
				// For any non-EE type, including a missing one, a session is initialised and then
				// 30066 is always thrown.
				WFSession wfs = WFObjectFactory.getWFSession();
				wfs.initForApplication(null, props);
				Log.println(2, "ServerConnection.getSelfTestStatus(): Completed");
				throw new com.belnonex.iflow.model.util.ModelException(30066);
			}
		} catch (Exception e) {
			// ModelExceptions pass through unchanged; anything else is wrapped.
			if (e instanceof ModelException) {
				throw (ModelException) e;
			}
			throw new com.belnonex.iflow.model.util.ModelException(e);
		}
	}

	/*
	 * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class surfaces as an Error, so callers are not forced to catch a checked
			// exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Cached class object for UserAgentServiceSH
	static Class userAgentServiceSHClass;
}
