/*
 * Holds the settings of one action agent and runs it. The settings are name, description, two
 * intervals, service class name, class path and config file. invoke loads the configured class,
 * through a loader built for the tenant unless the server runs in "LE" mode, and creates an
 * instance. It then calls invokeService through whichever of the two agent interfaces the instance
 * implements and returns the choice string it gives. A synchronized flag records whether a work
 * item is available.
 */
package com.belnonex.iflow.serveree.impl.actionagent;

import com.belnonex.iflow.actions.IBPMClassFactory;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.LegacyIEC;
import com.belnonex.iflow.server.impl.ServerEnactmentContextInternal;
import com.belnonex.iflow.server.intf.ActionAgentIntf;
import com.belnonex.iflow.server.intf.ActionAgentInvoke;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandler;

import java.io.Serializable;

public class ActionAgent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String description;
	/**
	 * The constructor sets these to 10 and 5. In this class they are only stored and returned.
	 */
	private long retryInterval;
	private long escalationInterval;
	private String className;
	private String classPath;
	private String configFile;
	/**
	 * Read and written only inside the synchronized updateIsWIAvailable.
	 */
	private boolean isWIAvailable;
	private DebugLog dLog = new DebugLog("ActionAgent");

	public ActionAgent()
	{
		dLog.prn(2, "ActionAgent(): Inside Constructor");
		retryInterval = 10;
		escalationInterval = 5;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public long getRetryInterval() {
		return retryInterval;
	}

	public long getEscalationInterval() {
		return escalationInterval;
	}

	public String getClassName() {
		return className;
	}

	public String getClassPath() {
		return classPath;
	}

	public String getConfigFile() {
		return configFile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRetryInterval(long interval) {
		this.retryInterval = interval;
	}

	public void setEscalationInterval(long interval) {
		this.escalationInterval = interval;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}

	public void setConfigFile(String file) {
		this.configFile = file;
	}

	/**
	 * An atomic get-and-set. Starting from false, updateIsWIAvailable(true) returns false, and
	 * calling it again returns true.
	 */
	public synchronized boolean updateIsWIAvailable(boolean value)
	{
		dLog.prn(2,new StringBuffer().append("Inside updateIsWIAvailable(")
			.append(value).append(")").toString());
		boolean previousValue = false;
		if(isWIAvailable)
		{
			previousValue = true;
		}
		isWIAvailable = value;
		return previousValue;
	}

	//load the agent's service class and run it
	public String invoke(ActionAgent ag, ServerEnactmentContext sec) throws Exception
	{
		// All configuration is read from the ag argument, not from this instance's fields.
		dLog.prn(2, new StringBuffer().append("invoke(").append(ag.getName()).append("): Started").toString());
		ServerOperationFailed sof = null;
		String choice = null;
		ClassLoader prevLoader = null;
		try
		{
			// The context must be the internal implementation. A ClassCastException here is caught
			// below and reported as error 19700.
			long tenantId = ((ServerEnactmentContextInternal)sec).getTenantId();
			Class actionAgentIntf = Class.forName("com.belnonex.iflow.server.intf.ActionAgentIntf");
			Class actionAgentInvoke = Class.forName("com.belnonex.iflow.server.intf.ActionAgentInvoke");
			String classPath = ag.getClassPath();
			if (classPath != null)
			{
				// Backslashes in the class path are turned into forward slashes before the loader
				// is built.
				classPath = classPath.replace('\\','/');
			}
			String className = ag.getClassName();
			String configFile = ag.getConfigFile();
			if (dLog.TRACE_INF)
			{
				dLog.prn(new StringBuffer().append("Class name  : ").append(className).toString());
				dLog.prn(new StringBuffer().append("Class path  : ").append(classPath).toString());
				dLog.prn(new StringBuffer().append("Config file : ").append(configFile).toString());
			}
			Class exeClass = null;
			if(BaseSystemEnvironment.vServerType.equals("LE")) //LE Mode
			{
				exeClass =  Class.forName(className); //Loading by Java System class loader
				dLog.prn("Loading Driver using System class LOADER ");
			}
			else
			{
				ClassLoader loader = IBPMClassFactory.getInstance(ApplicationResourceHandler.getInstance(tenantId)).getClassLoader(BaseSystemEnvironment.vServerRoot, classPath, sec, ag.getClass().getClassLoader());
				// The previous context loader is saved before the swap so that the finally block
				// can put it back, even when loading or the service call fails.
				prevLoader = Thread.currentThread().getContextClassLoader();
				Thread.currentThread().setContextClassLoader(loader);
				exeClass =  Class.forName(className, true, loader); //Loading by custom class loader
			}
			// newInstance needs an accessible no-argument constructor. If it is missing, the
			// throwable is caught below.
			Object objInst = exeClass.newInstance();
			// ActionAgentInvoke is checked first, so a class that implements both interfaces is
			// run through the newer one. Legacy services get the context wrapped in LegacyIEC.
			if (actionAgentInvoke.isInstance(objInst))
			{
				choice = ((ActionAgentInvoke)objInst).invokeService(sec,ag.getConfigFile()); //Support new interface
			}
			else if (actionAgentIntf.isInstance(objInst))
			{
				choice = ((ActionAgentIntf)objInst).invokeService(new LegacyIEC(sec),ag.getConfigFile()); //Legacy interface
			}
			else
			{
				// This 19704 error is thrown inside the try, so the catch below wraps it as the
				// cause of a 19700 error.
				sof = new ServerOperationFailed(19704);
				sof.setParam(0, className);
				throw sof;
			}
		}
		catch(Throwable e)
		{
			// Catches every Throwable, including Errors, and reports it as 19700 with the agent
			// name as parameter 0.
			e.printStackTrace();
			sof = new ServerOperationFailed(19700, e);
			sof.setParam(0, ag.getName());
			dLog.prnEx(sof, "invoke(): ");
			throw sof;
		}
		finally
		{
			if (prevLoader != null)
			{
				Thread.currentThread().setContextClassLoader(prevLoader);
			}
		}
		dLog.prn(2, "invoke(): Completed");
		// The choice is returned as the service produced it and can be null.
		return choice;
	}
}
