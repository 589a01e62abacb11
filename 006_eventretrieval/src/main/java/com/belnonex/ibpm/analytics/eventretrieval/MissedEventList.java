package com.belnonex.ibpm.analytics.eventretrieval;

import com.belnonex.ibpm.analytics.events.CommonEvent;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Client wrapper that finds the missed event provider home through JNDI, creates a provider, and
 * turns remote failures into ModelException codes.
 */
public class 
MissedEventList{

	private static final 
	String MISSED_EVENT_PROVIDER_LOOKUP_NAME =
	"ibpm.analytics.MissedEventProvider";

	public static final 
	String MISSED_EVENT_PROVIDER_LOOKUP_KEY  =
	"AnalyticMissedEventProvider";

	public static final
	String NAMING_PROVIDER = "NamingProvider";

	public static final
	String NAMING_PROVIDER_URL = "NamingProviderURL";

 private static DebugLog 	dLog = new DebugLog("MissedEventList");
 private 	MissedEventProviderR		provider;

public 
MissedEventList(Properties ctxProperties)throws ModelException { 

	dLog.prn(2, "MissedEventList(): Inside Constructor"); 

	//Save the naming provider, and url provided by the client.
	init(ctxProperties);

}

private void 
init(Properties ctxProperties) throws ModelException {

	MissedEventProviderRH  providerHome	= null;
	InitialContext  ctx             = null;

	try{
		Properties      prop            = new Properties();

	    //Naming provider factory and the server url
		prop.put (	Context.INITIAL_CONTEXT_FACTORY, 
					ctxProperties.get(NAMING_PROVIDER));

		prop.put (	Context.PROVIDER_URL, 
					ctxProperties.get(NAMING_PROVIDER_URL));

		/*	Credentials are only passed on when both user name and
			password are non-empty. */
		String securityPrincipal = (String)
				ctxProperties.get("java.naming.security.principal");
		String securityCredentials = (String)
				ctxProperties.get("java.naming.security.credentials");

		// Credentials are set only as a pair; if either is null or empty, neither is passed and
		// the context is created without them.
		if( (securityPrincipal != null && securityPrincipal.length() != 0) &&
			(securityCredentials != null && securityCredentials.length() != 0)	)
		{
			prop.put (	"java.naming.security.principal", 
						securityPrincipal);

			prop.put (	"java.naming.security.credentials", 
						securityCredentials);
		}

		String jndiName = (String) 
			ctxProperties.get(MISSED_EVENT_PROVIDER_LOOKUP_KEY);

		ctx             = new InitialContext (prop);

		if (jndiName != null) {
			try {
				Object	obj = ctx.lookup (jndiName);

				// The home Class is resolved once and kept in providerHomeClass for later
				// instances.
				providerHome = (MissedEventProviderRH)
								PortableRemoteObject.narrow(
										obj,
										providerHomeClass == null ? (providerHomeClass = classForName("com.belnonex.ibpm.analytics.eventretrieval.MissedEventProviderRH")) :
											providerHomeClass);
			} catch (Exception ex) {
				// Any failure of the configured name, including a failed narrow, only logs the
				// stack and falls through to the default name.
				Log.printStack(0, ex);	// ignore, use default lookup name
			}
		}
		if (providerHome == null) {
			// A failure here is not caught locally and surfaces as ModelException 30206.
			providerHome = (MissedEventProviderRH)
				PortableRemoteObject.narrow(
						ctx.lookup (MISSED_EVENT_PROVIDER_LOOKUP_NAME),
						MissedEventProviderRH.class);
		}

		// Each MissedEventList creates its own provider instance from the home.
		provider			= providerHome.create();
	}catch (NamingException e) {
			// Naming, remote and create failures during setup all map to the same code 30206.
			ModelException me = new ModelException (30206, e);
			throw me;
	} catch (RemoteException re) { 
			ModelException me = new ModelException (30206, re);
			throw me;
	} catch (CreateException ce) { 
			ModelException me = new ModelException (30206, ce);
			throw me;
	} finally {
		if (ctx != null) {
			try {
				ctx.close();
			} catch (NamingException ne) {
				Log.printStack(0, ne);
			}
		}
	}

}


	/**
	* This method is used to set the time range for which batches of
	* events are retrieved.
	*
	*@param startTime - The start time.
	*@param endTime - The end time. 
	*/
	public void
	setTimeRange(long startTime, long endTime)throws ModelException{
		dLog.prn(2,"setTimeRange("+startTime+" : "+endTime+"): Started"); 
		try{
			provider.setTimeRange(startTime, endTime);
		}catch(RemoteException re){
			ModelException me = new ModelException(30203, re);
			throw me;
		}

		dLog.prn(2,"setTimeRange(): Completed"); 
	}

	/**
	* This method is used to set the start time from when the
	* batch is needed.
	*
	*@param startTime - The start time
	*/
	public void
	setStartTime(long startTime)throws ModelException{
		dLog.prn(2,"setStartTime("+startTime+"): Started"); 
		try{
			provider.setStartTime(startTime);
		}catch(RemoteException re){
			ModelException me = new ModelException(30204, re);
			throw me;
		}

		dLog.prn(2,"setStartTime(): Completed"); 
	}

	/**
	* This method is used to set the end time to which the
	* batch is needed.
	*
	*@param endTime - The end time.
	*/
	public void
	setEndTime(long endTime)throws ModelException{
		dLog.prn(2,"setEndTime("+endTime+"): Started"); 
		try{
			provider.setEndTime(endTime);
		}catch(RemoteException re){
			ModelException me = new ModelException(30205, re);
			throw me;
		}

		dLog.prn(2,"setEndTime(): Completed"); 
	}

	/**
	* This method is used to retrieve the batch
	* of events for the time range set through
	* the setTimeRange method.
	*/
	public CommonEvent[]
	retrieveEventBatch()throws ModelException{
		dLog.prn(2,"retrieveEventBatch(): Started"); 
		try{
			dLog.prn(2,"retrieveEventBatch(): Completed"); 
			return provider.retrieveEventBatch();
		}catch(ServerOperationFailed sofe){
			ModelException me = new ModelException(30202, sofe);
			dLog.prn(2,"retrieveEventBatch(): Completed"); 
			throw me;
		}catch(RemoteException re){
			ModelException me = new ModelException(30202, re);
			dLog.prnEx(me,"retrieveEventBatch()");
			throw me;
		}

	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so callers need not
	 * declare it.
	 */
	static java.lang.Class classForName(String rhsClassName)
    {
		try {
			return Class.forName(rhsClassName);
		}
		catch (ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
    }
	static Class	providerHomeClass;
}
