/*
 * Gathers the Java action classes and rule files that workflow plan definitions refer to and
 * records them as server components of a package manifest, or hands that manifest to shared
 * utilities to import, export or check those components. Probing reads every action set XML of
 * each plan and merges the actions into one table keyed by action name. For each action it adds
 * any rule files as CONFIG_FILE components and the action's class file as a JAVA_ACTION component,
 * rewriting real paths through the manifest's real-to-virtual mapping. The manifest given to the
 * constructor is changed in place, and getManifest returns that same object.
 */
package com.belnonex.iflow.server.wfapp;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppComponent;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.common.wfapp.WFAppUtil;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.wfcore.JavaActionSetImpl;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is used to plug in the logic for probing java action components mentioned in the
 * WF plan
 * <p><b><u>Design Elements:</u></b><br>
 * WFAppHandler is the master Handler -<br>
 * &nbsp;&nbsp;&nbsp;&nbsp; PackageFormCommand : Handles Form artifacts OOB <br>
 * &nbsp;&nbsp;&nbsp;&nbsp; PackageJavaActionCommand : Handles Java Action artifacts OOB <br>
 * &nbsp;&nbsp;&nbsp;&nbsp; PackageActionAgentCommand : Handles actionagent artifacts OOB <br>
 * @see PackageFormCommand
 * @see PackageJavaActionCommand
 * @see PackageActionAgentCommand
 */
public class PackageJavaActionCommand implements PackageCommand
{
	/**
	 * Each action's class name is compared with these two names to decide whether its first
	 * argument names a rule file; only the Blaze one also pulls in the rule file's whole folder.
	 */
	private static final String BLAZE_RULES_ENGINE_IMPL = "com.belnonex.iflow.rules.BlazeRulesEngineImpl";
	private static final String RULES_ENGINE_IMPL = "com.belnonex.iflow.rules.RulesEngineImpl";
	/**
	 * HTML entity that wraps the rule file path inside the argument list; its length is skipped to
	 * reach the first character of the path.
	 */
	private static final String QUOT = "&quot;";

	/**
	 * Elements are cast to ProcessDefinitionStruct, and only probing reads this, so import, export
	 * and check may be built with null here.
	 */
	private Vector plans =  null; //Process definitions of the WF plans
    private WFAppManifest manifest = null;
    private int commandType = 0; //General Command - Note there can only be one command at a time handled for a single instance of the Handler
    private DebugLog dLog = new DebugLog("PackageJavaActionCommand");

    public PackageJavaActionCommand(Vector plans,WFAppManifest manifest,int commandType)
    {
        this.plans = plans;
        this.manifest = manifest;
        this.commandType = commandType;
    }

    /**
     * A command type other than 0 to 3 makes this return without doing anything.
     */
    public void execute()throws ServerOperationFailed
    {
        if(DebugLog.TRACE_INF)dLog.prn("PackageJavaActionCommand.execute: commandType is "+commandType+": package name is "+manifest.getPackageName());
        // 0: get manifest, 2: import, 3: export, 1: check
        if(commandType == 0)
        {
            probeJavaAction();
        }else if(commandType == 2)
        {
            importJavaAction();
        }else if (commandType == 3)
        {
            exportJavaAction();
        }else if (commandType == 1)
        {
            checkJavaAction();
        }
    } 

    public WFAppManifest getManifest()
    {
        return this.manifest;
    }
    /**
     * Adds nothing for a null or empty string, and any parse or cast failure is wrapped with code
     * 22036.
     */
    private void loadJavaAction(String actionSetStr, Hashtable actionHashTable) throws ServerOperationFailed
    {
		try 
		{
            if(DebugLog.TRACE_INF)dLog.prn("PackageJavaActionCommand.loadJavaAction: java action set is "+actionSetStr);
            JavaActionSet actionSet = null;
            JavaAction[] actions = null;
            if(actionSetStr!=null && actionSetStr.length()>0)
            {
                actionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(actionSetStr));
                actions = actionSet.getJavaActions();
                for(int index =0;index<actions.length;index++)
                {
                    // Keyed by action name, so an action loaded later replaces an earlier one with
                    // the same name, even if it comes from another plan.
                    actionHashTable.put(actions[index].getActionName(),actions[index]);
                }
            }
		} catch (Exception e) {
			ServerOperationFailed me = new ServerOperationFailed(
					22036, e);
			dLog.prnEx(me, "loadJavaAction: ");
			throw me;
		}
		
	}
	
    /**
     * The rule file path is taken from the first comma-separated token of the action's argument
     * names; if no entity-quoted path is found there, nothing is added.
     */
    private void addRuleFiles(JavaAction action) throws ServerOperationFailed
    {
		try 
		{
			if (DebugLog.TRACE_INF)
				dLog.prn("PackageJavaActionCommand.addRuleFiles: java action is "
						+ action.getActionName());
			String inputUDAList = action.getArgumentsUDANames();
			String ruleFilePath = null;
			StringTokenizer st = new StringTokenizer(inputUDAList, ",");
			if (st.hasMoreTokens())
				ruleFilePath = st.nextToken();
			if (ruleFilePath != null) 
			{
				int openQuote = ruleFilePath.indexOf(QUOT);
				int quotLength = QUOT.length();
				// Both entities must be found. For example, "&quot;/rules/a.xml&quot;,x" gives the
				// path "/rules/a.xml".
				int closeQuote = ruleFilePath.indexOf(QUOT, openQuote+ quotLength);
				// closeQuote is searched from past the opening entity, so a single entity gives -1
				// and the path is skipped.
				if (openQuote >= 0 && closeQuote > 0) 
				{
					ruleFilePath = ruleFilePath.substring(openQuote + quotLength,closeQuote);
					File ruleFile = new File(ruleFilePath); 
                    // Only an existing regular file becomes a component; a missing path is passed
                    // over without error.
                    if (ruleFile.exists() && !ruleFile.isDirectory()) 
					{
						if (DebugLog.TRACE_INF)
							dLog.prn("PackageJavaActionCommand.addRuleFiles: rule file is "
									+ ruleFile.getAbsolutePath());

						String vRulePath = WFAppUtil.rewritePattern(ruleFile.getAbsolutePath(),manifest.getRealToVirtualMapping());
						WFAppComponent component = new WFAppComponent(vRulePath,0);
						component.setType("CONFIG_FILE");
						manifest.addServerComponent(component);
					}
						
					// Runs even when the rule file was not found. The Blaze class is loaded once
					// and cached; if it cannot be loaded, classForName throws an Error, which the
					// Exception handler below does not catch.
					if (action
							.getClassName()
							.equals(((blazeRulesEngineImplClass == null) ? (blazeRulesEngineImplClass = classForName(BLAZE_RULES_ENGINE_IMPL))
									: blazeRulesEngineImplClass).getName()))
					{
						handleBlazeRuleFiles(ruleFilePath);
					}
			    }	
		    }			
		}catch (Exception e) 
		{
			ServerOperationFailed me = new ServerOperationFailed(
					22037, e);
			dLog.prnEx(me, "addRuleFiles: ");
			throw me;
		}			
	}

	private void handleBlazeRuleFiles(String ruleFilePath) throws IflowException
	{
		// Adds every file in the folder of the Blaze rule file as a config component
		int lastSeparator = ruleFilePath.lastIndexOf(File.separator);
		// A path with no separator, or whose only separator is the first character, has no folder
		// to scan; for "/rules/blaze/a.xml" the folder is "/rules/blaze".
		if(lastSeparator>0)
		{
			String blazeRulePath = ruleFilePath.substring(0,lastSeparator);
			File blazeRuleDir = new File(blazeRulePath);
			if(!blazeRuleDir.isDirectory()) // return if path does not represent a folder
			{
				return;
			}				
			File[] blazeRuleFiles = blazeRuleDir.listFiles();
			if(blazeRuleFiles==null) // return if the folder could not be listed
			{
				return;
			}
			for (int index = 0; index < blazeRuleFiles.length; index++)
			{
				// Subfolders are skipped and not searched, so only files directly in the rule
				// file's folder are added.
				if(!blazeRuleFiles[index].isDirectory())
				{
					String absolutePath = blazeRuleFiles[index]
							.getAbsolutePath();
					if (DebugLog.TRACE_INF)
						dLog.prn("PackageJavaActionCommand.addRuleFiles: rule file is "
								+ absolutePath);

					String vRulePath = WFAppUtil.rewritePattern(absolutePath,
							manifest.getRealToVirtualMapping());
					WFAppComponent component = new WFAppComponent(vRulePath,
							0);
					component.setType("CONFIG_FILE");
					manifest.addServerComponent(component);
				}
			}
		}
	}
	
    /**
     * Failures inside the loop, including ServerOperationFailed from addRuleFiles, are wrapped
     * again with code 22038.
     */
    private void probeJavaAction() throws ServerOperationFailed
    {
		try 
		{
            Hashtable  javaActions = getJavaActions(); 
             // Add to manifest
            Enumeration sElements = javaActions.elements();
            while(sElements.hasMoreElements())
            {
                JavaAction javaAction = (JavaAction)sElements.nextElement();
                String classPath = javaAction.getClassPath();
                String className = javaAction.getClassName();
                String classLocation = null;
                if(DebugLog.TRACE_INF)dLog.prn("PackageJavaActionCommand.probeJavaAction: action class path "+classPath);
				// Check for RulesEngineImpl and if found add the rule(s) as
				// component of Java Action
				if (className != null && 
						!className.trim().equals("")&& 
						(className.equals(RULES_ENGINE_IMPL) || className.equals(BLAZE_RULES_ENGINE_IMPL))) 
				{
					// Rule files are handled before the class path, so an action without a class
					// path can still add its rule files.
					addRuleFiles(javaAction);
				}
                if(classPath != null && !classPath.trim().equals(""))
                {
                    File classFile = new File(classPath);
                    if(DebugLog.TRACE_INF)dLog.prn("PackageJavaActionCommand.probeJavaAction: check action class path "+classPath);
                    // A class path that is an existing file, such as an archive, is used as is;
                    // otherwise it is treated as a root folder for the class.
                    if(classFile.exists() && !classFile.isDirectory())
                    {
                        classLocation = classFile.getAbsolutePath();
                   }else
                   {
                       // if Dir then look for className and check again
                       classLocation = classFile.getAbsolutePath()+File.separator+javaAction.getClassName().replace('.',File.separatorChar);
                       classLocation = classLocation + ".class";
                   }
                    if(DebugLog.TRACE_INF)dLog.prn("PackageJavaActionCommand.probeJavaAction: check action class location "+classLocation);
                    // A derived location that does not exist is skipped without error, so a
                    // missing class adds no component.
                    if(classLocation != null && new File(classLocation).exists())
                    {
                        if(DebugLog.TRACE_INF)dLog.prn("PackageJavaActionCommand.probeJavaAction: found java action class "+classLocation);
                        classLocation = WFAppUtil.rewritePattern(classLocation,manifest.getRealToVirtualMapping());
                        WFAppComponent component = new WFAppComponent(classLocation,0);
                        component.setType("JAVA_ACTION");
                        manifest.addServerComponent(component);
                    }  
                }
            }
			Hashtable virtualToReal = manifest.getVirtualToRealMapping();

			String wwwRoot = (String) virtualToReal
					.get("%IBPM_WWW_ROOT%");
			File configFolder = new File(wwwRoot + File.separator
					+ "Config");
			if (configFolder.exists()) {
				File[] files = configFolder.listFiles();
				dLog.prn(2,
						"PackageJavaActionCommand.configFolder.exists: "+files);

			}
		} catch (Exception e) 
		{
			ServerOperationFailed me = new ServerOperationFailed(22038,e);
			dLog.prnEx(me, "probeJavaAction: ");
			throw me;
		}
	}
	
    /**
     * Order is, per plan, each activity's epilogue, body and role sets, then the plan's init,
     * commit and process owner sets; because later entries replace earlier ones with the same
     * name, the last one loaded wins.
     */
    private Hashtable getJavaActions() throws ServerOperationFailed {
		Hashtable javaActions = new Hashtable();
		for (int index = 0; index < this.plans.size(); index++) {
			ProcessDefinitionStruct pds = (ProcessDefinitionStruct) this.plans
					.elementAt(index);
			// Each plan's activity array is read without a null check.
			ActivityDefinitionStruct[] actDefArray = pds.activityDefinitions;
			for (int i = 0; i < actDefArray.length; i++) {
				ActivityDefinitionStruct actDef = actDefArray[i];
				if (actDef.epilogueJavaActionSet != null
						&& actDef.epilogueJavaActionSet.length() > 0) {
					loadJavaAction(actDef.epilogueJavaActionSet, javaActions);
				}
				if (actDef.bodyJavaActionSet != null
						&& actDef.bodyJavaActionSet.length() > 0) {
					loadJavaAction(actDef.bodyJavaActionSet, javaActions);
				}
				if (actDef.roleJavaActionSet != null
						&& actDef.roleJavaActionSet.length() > 0) {
					loadJavaAction(actDef.roleJavaActionSet, javaActions);
				}
			}
			if (pds.initJavaActionSet != null
					&& pds.initJavaActionSet.length() > 0) {
				loadJavaAction(pds.initJavaActionSet, javaActions);
			}
			if (pds.commitJavaActionSet != null
					&& pds.commitJavaActionSet.length() > 0) {
				loadJavaAction(pds.commitJavaActionSet, javaActions);
			}
			if (pds.processOwnerJavaActionSet != null
					&& pds.processOwnerJavaActionSet.length() > 0) {
				loadJavaAction(pds.processOwnerJavaActionSet,
						javaActions);
			}
		}
		return javaActions;
	}
	
    private void importJavaAction() throws ServerOperationFailed
    {
		try 
		{
            // "JAVA_ACTION" is the type probing gives to class-file components; the import itself
            // is done by the shared utility, and failures are wrapped with 22045.
            WFAppUtil.importFilesIntoBPM(manifest,"JAVA_ACTION");
		}catch (Exception e)
		{
			ServerOperationFailed me = new ServerOperationFailed(22045,e);
			dLog.prnEx(me, "importJavaAction: ");
			throw me;
		}
	}

    private void exportJavaAction() throws ServerOperationFailed
    {
		try 
		{
            // Uses the same type string as probing; failures are wrapped with 22046.
            WFAppUtil.exportFilesFromBPM(manifest,"JAVA_ACTION");
		}catch (Exception e)
		{
			ServerOperationFailed me = new ServerOperationFailed(22046,e);
			dLog.prnEx(me, "exportJavaAction: ");
			throw me;
		}
	}

    private void checkJavaAction() throws ServerOperationFailed
    {
		try 
		{
           // Uses the same type string as probing; failures are wrapped with 22047.
           WFAppUtil.checkFilesWithBPM(manifest,"JAVA_ACTION");
		}catch (Exception e)
		{
			ServerOperationFailed me = new ServerOperationFailed(22047,e);
			dLog.prnEx(me, "checkJavaAction: ");
			throw me;
		}
	}

	/**
	 * Filled on first use by addRuleFiles and then reused by all instances.
	 */
	static Class blazeRulesEngineImplClass;

	/**
	 * Class.forName
	 */
	static Class classForName(String className)
	{
		// Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same
		// message, so the call can sit inside the expression in addRuleFiles.
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
