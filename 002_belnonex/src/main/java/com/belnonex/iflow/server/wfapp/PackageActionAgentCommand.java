/*
 * Runs one of four action-agent package operations, chosen by a numeric command type, against a
 * shared manifest. Probing reads the server's agent configuration file into a table of agents
 * keyed by name. It then walks every activity of every process definition in the plans and, for
 * each activity whose role marks it as agent-driven, adds that agent's class file and
 * configuration file to the manifest as server components. Import, export and check hand the
 * manifest to WFAppUtil with the component type "ACTION_AGENT". The manifest is changed in place,
 * and callers read the result back through getManifest.
 */
package com.belnonex.iflow.server.wfapp;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppComponent;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.common.wfapp.WFAppUtil;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.serveree.impl.actionagent.ActionAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * This is a command class to export, import, probe and check the action agent files
 * associated with process definitions
 * The action agent elements in the process definition has the @ identifier as the first
 * character in its role tag. From the action agent configuration, the action agent config file 
 * and class file (*.class) are got
 */
public class PackageActionAgentCommand implements PackageCommand
{
    private static final String ACTION_AGENT = "ActionAgent";
    private static final String ACTION_AGENT_LIST = "ActionAgentList";
    /**
     * A role that starts with this prefix marks an agent-driven activity. The whole role string,
     * prefix included, is the key used to look up the agent, so an agent's Name in the config file
     * must carry the prefix too.
     */
    private static final String AGENT_IDENTIFIER = "@";
    private static final String AGENT_DIR = "agents"; //$NON-NLS-1$
    private static final String AGENT_CONFIG_FILE_NAME = "agentsConfig.xml"; //$NON-NLS-1$

    /**
     * Holds ProcessDefinitionStruct objects and is read only by probeActionAgent.
     */
    private Vector plans = null;
    private WFAppManifest manifest = null;

    /**
     * 0 selects probe, 1 check, 2 import and 3 export. Any other value makes execute log its start
     * and end and do nothing else.
     */
    private int commandType = 0;

    private DebugLog dLog = null;

    /** Constructor for PackageActionAgentCommand
     *  @param plans The process definition objects for which the action agent has to be considered
     *  @param manifest The manifest into which the various component have to be added
     */
    public PackageActionAgentCommand(Vector plans, WFAppManifest manifest, int commandType)
    {
        dLog = new DebugLog("PackageActionAgentCommand");
        this.plans = plans;
        this.manifest = manifest;
        this.commandType = commandType;
    }

    /** The method which executes the package, import, export or check command
     */
    public void execute() throws ServerOperationFailed
    {
        dLog.prn(2, "execute(): Started");
        if(DebugLog.TRACE_INF) dLog.prn ("PackageActionAgentCommand.execute: commandType is " + commandType + ": package name is " +  manifest.getPackageName());
        if (commandType == 0)
        {
            probeActionAgent();
        }
        else if (commandType == 2)
        {
            importActionAgent();
        }
        else if (commandType == 3)
        {
            exportActionAgent();
        }
        else if (commandType == 1)
        {
            checkActionAgent();
        }
        dLog.prn(2, "execute(): Completed");
    }

    /** This method is responsible for giving the current manifest file for the iFlow 
     * @return The manifest file which would have been modified by the package command
     */
    public WFAppManifest getManifest()
    {
        return manifest;
    }

    /** This method probes the agent component values and adds them to the manifest file
     * The action agent is noted from the process definition
     */
    public void probeActionAgent() throws ServerOperationFailed
    {
        dLog.prn(2, "probeActionAgent()");
        try
        {
            // The agent table is loaded once, before the loops. When the config file is absent the
            // table is empty, so no activity adds any component.
            Hashtable actionAgents = getAllActionAgents();

            for (int ii=0; ii < plans.size(); ii++)
            {
                ProcessDefinitionStruct pds = (ProcessDefinitionStruct) plans.elementAt(ii);        
                ActivityDefinitionStruct[] actDefArray = pds.activityDefinitions;
                for(int i=0; i < actDefArray.length; i++)
                {
                    ActivityDefinitionStruct actDef = actDefArray[i];
                    handleActionagent(actionAgents, actDef);
                }
            }
        }
        catch (Exception e) 
        {
            // Every failure is wrapped under code 22034, including a ServerOperationFailed already
            // raised by getAllActionAgents. A null role also ends up here, because startsWith
            // throws NullPointerException.
            ServerOperationFailed me = new ServerOperationFailed(22034, e);
            dLog.prnEx(me, "probeActionAgent: ");
            throw me;
        }
    }

    /**
     * Adds up to two manifest components for one activity: the agent's class file and its config
     * file. It returns early when the role lacks the agent prefix or when no agent is registered
     * under that role.
     */
    private void handleActionagent(Hashtable actionAgents, ActivityDefinitionStruct actDef) throws IflowException
    {
        String role = actDef.role;
        if((!role.startsWith(AGENT_IDENTIFIER)))
            return;

        ActionAgent actionAgent = (ActionAgent)actionAgents.get(role);
        if(actionAgent == null)
            return;
        WFAppComponent component = null;
        // The class path may name a directory or a single file such as a jar. For a directory, the
        // class file path is built from the class name: a class path of /opt/agents and a class
        // com.x.MyAgent give /opt/agents/com/x/MyAgent.class.
        File classPath = new File(actionAgent.getClassPath());
        if(classPath.exists())
        {
            String classLocation = null;
		    if (classPath.isDirectory()) 
            {
                classLocation = new StringBuffer().append(classPath.getAbsolutePath()).append(File.separatorChar).append((actionAgent.getClassName()).replace('.', File.separatorChar)).toString();
                classLocation = new StringBuffer().append(classLocation).append(".class").toString();
            }
            else
            {
                classLocation = classPath.getAbsolutePath();
            }

            if(DebugLog.TRACE_INF) dLog.prn("PackageActionAgentCommand.probeActionAgent: found action agent class " + classLocation);
            File classLocationPath = new File(classLocation);
            // The class component is added only when the computed file exists. The config file is
            // still handled below even when the class file was not found.
            if(classLocationPath.exists())
            {
                // The absolute path is rewritten with the manifest's real-to-virtual mapping
                // before it is stored in the component.
                classLocation = WFAppUtil.rewritePattern(classLocation, manifest.getRealToVirtualMapping());
                component = new WFAppComponent(classLocation, 0);
                component.setType("ACTION_AGENT");
                manifest.addServerComponent(component);
            }
        }
        // The config file is optional: a null or blank entry, a path that does not exist, or a
        // path that is a directory adds nothing.
        if((actionAgent.getConfigFile() == null) || (actionAgent.getConfigFile().trim().equals("")))
            return; 
        File configFilePath = new File(actionAgent.getConfigFile());
        if(!configFilePath.exists() || (configFilePath.isDirectory()))
            return;
        String configFileLocation = configFilePath.getAbsolutePath();
        if(DebugLog.TRACE_INF) dLog.prn("PackageActionAgentCommand.probeActionAgent: found action agent config file " + configFileLocation);
        configFileLocation = WFAppUtil.rewritePattern(configFileLocation, manifest.getRealToVirtualMapping());
        component = new WFAppComponent(configFileLocation, 0);
        component.setType("CONFIG_FILE");
        // Unlike the class component, the config component has pattern rewriting enabled.
        component.enablePatternRewriting();
        manifest.addServerComponent(component);
    }

    /** This method is responsible for importing the action agent components into the Business Process Server.
     */
    private void importActionAgent() throws ServerOperationFailed
    {
        try
        {
            // Only components typed "ACTION_AGENT" are named here. Export and check below pass the
            // same type.
            WFAppUtil.importFilesIntoBPM(manifest, "ACTION_AGENT");
        }
        catch (Exception e) 
        {
            ServerOperationFailed me = new ServerOperationFailed(22040, e);
            dLog.prnEx(me, "importActionAgent: ");
            throw me;
        }
    }

    /** This method is responsible for exporting the action agent components from the BP Server.
     */
    private void exportActionAgent() throws ServerOperationFailed
    {
        try
        {
            WFAppUtil.exportFilesFromBPM(manifest, "ACTION_AGENT");
        }
        catch (Exception e) 
        {
            ServerOperationFailed me = new ServerOperationFailed(22041, e);
            dLog.prnEx(me, "exportActionAgent: ");
            throw me;
        }
    }

    /** This method is responsible for checking the action agent files with the BP Server.
     */
    private void checkActionAgent() throws ServerOperationFailed
    {
        try
        {
             WFAppUtil.checkFilesWithBPM(manifest, "ACTION_AGENT");
        }
        catch (Exception e) 
        {
            ServerOperationFailed me = new ServerOperationFailed(22039, e);
            dLog.prnEx(me, "checkActionAgent: ");
            throw me;
        }
    }

    /**
     * Builds the config path from the real server root held in the manifest's virtual-to-real
     * mapping. A root of /srv/ibpm gives /srv/ibpm/agents/agentsConfig.xml, and a root that
     * already ends with the separator is not given a second one.
     */
    private Hashtable getAllActionAgents() throws ServerOperationFailed
    {
        StringBuffer configFilePath = new StringBuffer();
        Hashtable virtualToReal = manifest.getVirtualToRealMapping();
        String serverRoot = (String) virtualToReal.get("%IBPM_SERVER_ROOT%");
        configFilePath.append(serverRoot);
        if(!serverRoot.endsWith(File.separator))
            configFilePath.append(File.separator);
        configFilePath.append(AGENT_DIR);
        configFilePath.append(File.separator);
        configFilePath.append(AGENT_CONFIG_FILE_NAME);

        try
        {
            // A missing config file is not an error. It yields an empty table.
            if (new File(configFilePath.toString()).exists()) 
            {
                InputStream in = new FileInputStream(new File(configFilePath.toString()));
                try
                {

                DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
                dfactory.setIgnoringElementContentWhitespace(true);
                // do not resolve external entities or DTDs
                dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dfactory.setExpandEntityReferences(false);

                DocumentBuilder bldr = dfactory.newDocumentBuilder();
                Document doc = bldr.parse(new InputSource(in));
                Element root = doc.getDocumentElement();
                return convertFromXML(root);
                }
                finally
                {
                    // The stream is closed in finally, so it is released even when parsing or
                    // conversion throws.
                    in.close();
                }
            }
            else
            {
                return new Hashtable();
            }
        }
        catch (Exception e) 
        {
            // I/O, parser and conversion errors, including the IflowException from convertFromXML,
            // are all reported under code 22035.
            ServerOperationFailed sof = new ServerOperationFailed(22035, e);
            dLog.prnEx(sof, "getAllActionAgents: ");
            throw sof;
        }
    }

    /**
     * Expects a root element named ActionAgentList, compared without regard to case. Each child
     * element must be named exactly ActionAgent, compared case-sensitively. Either mismatch throws
     * an IflowException that names the expected tag.
     */
    private Hashtable convertFromXML(Element root) throws Exception
    {
        Hashtable agentHash = new Hashtable();

        if (!root.getTagName().toString().equalsIgnoreCase(PackageActionAgentCommand.ACTION_AGENT_LIST)) 
        {
            IflowException e = new IflowException(23012);
            e.setParam(0, ACTION_AGENT_LIST);
            dLog.prnEx(e, "convertFromXML:");
            throw e;
        }
        Enumeration sElements = WFAppUtil.getChildElements(root);
        
        while (sElements.hasMoreElements()) 
        {
            // A new ActionAgent is created for every child element, so fields never leak from one
            // entry into the next.
            ActionAgent agent = new ActionAgent();
            Element element = (Element) sElements.nextElement();

            if (element != null) 
            {
                if (!element.getTagName().toString().equals(PackageActionAgentCommand.ACTION_AGENT)) 
                {
                    IflowException e = new IflowException(23014);
                    e.setParam(0, ACTION_AGENT);
                    dLog.prnEx(e, "convertFromXML:");
                    throw e;
                }
            }               
                
            Enumeration en = WFAppUtil.getChildElements(element);
            while (en.hasMoreElements()) 
            {
                Element ee = (Element) en.nextElement();
                String tagName = ee.getTagName().toString();
                String tagValue = DOMUtils.textValueOf(ee, true);

                // Only Name, ClassName, ClassPath and ConfigFile are read, and other child tags
                // are ignored. If a tag repeats, the last value wins.
                if (tagName.equals("Name")) 
                {
                    agent.setName(tagValue);
                } 
                else if (tagName.equals("ClassName")) 
                {
                    agent.setClassName(tagValue);
                }
                else if (tagName.equals("ClassPath")) 
                {
                    agent.setClassPath(tagValue);
                } 
                else if (tagName.equals("ConfigFile")) 
                {
                    agent.setConfigFile(tagValue);
                } 
            } 
            // Agents are keyed by their Name value. A later entry with the same name replaces an
            // earlier one.
            agentHash.put(agent.getName(), agent);
        }
        return agentHash;
    }
}
