package com.belnonex.iflow.serveree.impl.actionagent;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantCommon;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandlerIntf;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCacheIntf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A class which actually implements the AgentProviderIntf interface.
 * It is responsible for providing the ActionAgent[] containing the properties
 * of all the agents known to the system.
 * The sole responsibility of this class is to read the agent information from
 * the persistent store (e.g. Config file) and return it in an array.
 * It does not keep any references to the returned information after returning
 * it in the array.
 */
public class ActionAgentParser implements AgentProviderIntf {

    private DebugLog dLog = new DebugLog("ActionAgentParser");

    /**
     * An object for performing the file operations
     */
    private ApplicationResourceHandlerIntf resourceHandler;

    private ApplicationStateCacheIntf applicationStateCache;

    /**
     * An identifier for the current tenant on which this handler is running
     */
    private long tenantId;

  /**
   * Constructor of the ActionAgentParser class.
   *
   * @param tenantId an identifier for the tenant to which this parser belongs
   * @exception com.belnonex.iflow.common.exceptions.ServerOperationFailed thrown in case of other server errors
   */
  public ActionAgentParser(long tenantId) throws ServerOperationFailed {
	  // Only this constructor sets tenantId. An instance built with the two-argument constructor
	  // keeps tenantId 0 for the tenant query and the DMS session.
	  this(com.belnonex.iflow.server.wfapp.ApplicationResourceHandler.getInstance(tenantId), com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache.getInstance());
	  this.tenantId = tenantId;
  }

  /**
   * Constructor taking the resource handler and the application state cache to use.
   */
  ActionAgentParser(ApplicationResourceHandlerIntf rsHandler, ApplicationStateCacheIntf appStateCache) {
    dLog.prn(2, "ActionAgentParser(): Inside Constructor");

    this.resourceHandler = rsHandler;
    this.applicationStateCache = appStateCache;
  }

  /**
   * The method will return all the ActionAgents currently known to the system.
   *
   * @return all the currently available ActionAgents
   * @exception com.belnonex.iflow.common.exceptions.ServerOperationFailed if the information about the agents
   * is not known to this module.
   */
  public ActionAgent[] getAllActionAgents() throws ServerOperationFailed {
    dLog.prn(2, "getAllActionAgents(): Started");

    ActionAgent[] result = null;

    //Convert to array and pass the control to ActionAgentManager.

    List temp = new ArrayList();
    // Agents from all applications are flattened into one array, so the same agent name can appear
    // once per application. Their order follows HashMap iteration and is not defined.
    Map applicationAgents = getAllApplicationAgents();
    Map.Entry entry = null;
    Map agents = null;
    Map.Entry ent = null;
    for (Iterator iterator = applicationAgents.entrySet().iterator();
       iterator.hasNext(); ) {
       entry = (Map.Entry)iterator.next();
       agents = (Map)entry.getValue();
       for (Iterator iter = agents.entrySet().iterator();
            iter.hasNext(); ) {
           ent = (Map.Entry)iter.next();
           temp.add(ent.getValue());
       }
    }

    result = new ActionAgent[temp.size()];
    result = (ActionAgent[]) temp.toArray(result);

    dLog.prn(2, "getAllActionAgents(): Completed");
    return result;

  }

  /**
   * This method is used to read the agent information from the configuration
   * content passed to it. It is called by the getApplicationAgents method
   * while processing the agents configuration file of an application.
   * It will read the configuration and return the information it has about
   * all agents in an array. In case of any malformed information, exceptions are generated
   * and passed through this method.
   *
   * @param content an InputStream containing the agents information
   * @param applicationContainerId the id of the application for which the initialization is done
   * @return the list of agents found in the config file
   * @exception com.belnonex.iflow.common.exceptions.ServerOperationFailed if an error has occurred
   */
  private ActionAgent[] loadAgents(InputStream content, long applicationContainerId)
      throws ServerOperationFailed {

    try {
      // set up the parser
      DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
      dfactory.setIgnoringElementContentWhitespace(true);
      // do not resolve external entities or DTDs
      dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder bldr = dfactory.newDocumentBuilder();

      // read config file and convert to XML document, leaving whitespace where relevant
      InputSource is = new InputSource(content);
      Document doc = bldr.parse(is);
      Element root = doc.getDocumentElement();

      // parse the document
      return convertFromXML(root, applicationContainerId);

    } catch (ParserConfigurationException e) {
      dLog.prnEx(e, "loadAgents(): ");
      throw new ServerOperationFailed(e);
    } catch (SAXException e) {
      dLog.prnEx(e, "loadAgents(): ");
      throw new ServerOperationFailed(e);
    } catch (IOException e) {
      dLog.prnEx(e, "loadAgents(): ");
      throw new ServerOperationFailed(e);
    } catch (IflowException e) {
      dLog.prnEx(e, "loadAgents(): ");
      throw new ServerOperationFailed(e);
    }

  }

  /**
   * The root tag must be "ActionAgentList", matched ignoring case, and every child must be exactly
   * "ActionAgent". Unknown tags inside an agent are ignored. A non-numeric RetryInterval or
   * EscalationInterval makes new Long throw NumberFormatException.
   */
  private ActionAgent[] convertFromXML(Element root, long applicationContainerId) throws IflowException {

    ActionAgent agent = null;
    Map agentHash = new HashMap();
    String tagName;
    String tagValue;

    //check we can handle this XML format
    if (!root.getTagName().toString().equalsIgnoreCase("ActionAgentList"))
      throw new IflowException(23012L, "ActionAgentList");

    // convert the sub-elements
    List list = getChildElements(root);
    for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
      agent = new ActionAgent();
      Element e = (Element)iterator.next();
      if (e != null && !e.getTagName().toString().equals("ActionAgent"))
          throw new IflowException(23014L, "ActionAgent");

      List elements = getChildElements(e);
      for (Iterator iter = elements.iterator(); iter.hasNext(); ) {
        Element ee = (Element)iter.next();
        tagName = ee.getTagName().toString();
        tagValue = DOMUtils.textValueOf(ee, true);

        if (tagName.equals("Name"))
          agent.setName(tagValue);
        else if (tagName.equals("Description"))
          agent.setDescription(tagValue);
        else if (tagName.equals("RetryInterval"))
          agent.setRetryInterval(new Long(tagValue));
        else if (tagName.equals("EscalationInterval"))
          agent.setEscalationInterval(new Long(tagValue));
        else if (tagName.equals("ClassName"))
          agent.setClassName(tagValue);
        else if (tagName.equals("ClassPath"))
          agent.setClassPath(tagValue);
        else if (tagName.equals("ConfigFile")) //determine if the file is defined as an absolute, application, or DMS file:
        {
            String configFile;
            try
            {
                // If resolving the path fails for any reason, the raw tag value is stored instead
                // and the error is only logged.
                configFile = determineConfigFile(applicationContainerId, tagValue);
            }
            catch (Exception ex) { //we'll store the file name as specified
                dLog.prnEx(ex, "convertFromXML(): ");
                configFile = tagValue;
            }
            agent.setConfigFile(configFile);
        }
      }

      // Agents are keyed by name, so a later agent with the same name replaces an earlier one. An
      // agent without a Name tag is stored under the null key.
      agentHash.put(agent.getName(), agent);
    }

    //convert hash to an array
    ActionAgent[] agentArray = new ActionAgent[agentHash.size()];
    String key;
    int index = 0;
    for (Iterator iterator = agentHash.keySet().iterator(); iterator.hasNext(); ) {
      key = (String)iterator.next();
      agentArray[index++] = (ActionAgent)agentHash.get(key);
    }
    return agentArray;
  }

  /**
   * The method does a lot of file handling stuff. It checks to see if the given
   * file is absolute, application, server root or DMS file and returns the file name based on
   * the finding of the file.
   *
   * @param applicationContainerId the identifier for the current application
   * @param tagValue the value enclosed by the <ConfigFile> tag as given in the agentsConfig.xml
   *           file
   * @return the canonical path of the file if it was found, otherwise the given value
   * @exception com.belnonex.iflow.common.exceptions.ServerOperationFailed thrown when a database operation
   * is required but fails
   * @exception com.belnonex.iflow.common.exceptions.DmsOperationFailed thrown when a DMS search operation
   * fails
   * @exception IOException thrown if a file search operation fails
   */
  private String determineConfigFile(long applicationContainerId, String tagValue) throws ServerOperationFailed, DmsOperationFailed,
          IOException
  {
      //first see if file is absolute
      String vPath = "";

      // A null or blank tag value gives an empty string, not null.
      if (tagValue == null || tagValue.trim().length() == 0) {
          return vPath;
      }

      // The search order is: the path as given (a relative path resolves against the working
      // directory), the application resources when appId is non-null, the server root, then each
      // DMS root. The first existing regular file wins.
      String appId = applicationStateCache.getApplicationIDForApplicationContainer(applicationContainerId);

      StringBuffer tmpBuf;
      File file = new File(tagValue);
      if (file.exists() && file.isFile()) {
          vPath = file.getCanonicalPath();
      }
      else //not an absolute file name, maybe it's an application resource file
      {
          if (appId != null) //agents can be in common area, i.e. non-application specific
          {
              file = resourceHandler.getApplicationResource(tagValue, appId);
              if (file != null && file.exists() && file.isFile()) {
                  vPath = file.getCanonicalPath();
              }
          }

          if (vPath.trim().length() == 0) { //try the file name relative to the server root
              tmpBuf = new StringBuffer();
              // vServerRoot is prefixed with no separator added, unlike the DMS roots below.
              tmpBuf.append(BaseSystemEnvironment.vServerRoot);
              tmpBuf.append(tagValue);
              file = new File(tmpBuf.toString());
              if (file.exists() && file.isFile()) {
                  vPath = file.getCanonicalPath();
              }
              else //file not in server root, see if it's in DMS, if so, store location
              {
                  DmsSession dmsSession = DdFrameworkFactory.getDmsService(TenantEnvironment.getServerUserName(tenantId), TenantEnvironment.getServerPassword(tenantId), tenantId);
                  String[] dmsRootsDirs = dmsSession.getRootDirectories();
                  for (int index = 0; index < dmsRootsDirs.length; index++) {
                      // A separator is appended when missing. For example, root "r" and value
                      // "a.xml" are tried as "r" + separator + "a.xml".
                      if (!dmsRootsDirs[index].endsWith(TenantCommon.fileSeparator)) {
                          dmsRootsDirs[index] = dmsRootsDirs[index] + TenantCommon.fileSeparator;
                      }

                      tmpBuf = new StringBuffer();
                      tmpBuf.append(dmsRootsDirs[index]);
                      tmpBuf.append(tagValue);

                      file = new File(tmpBuf.toString());
                      if (file.exists() && file.isFile()) {
                          vPath = file.getCanonicalPath();
                          break;
                      }
                  }

                  if (vPath.trim().length() == 0) //file isn't in application area or DMS
                  {
                      dLog.prn(new StringBuffer().append("File ").append(tagValue).append(" doesn't exist in the DMS").toString());

                      // When no location has the file, the tag value is returned unchanged and not
                      // as a canonical path.
                      vPath = tagValue;
                  }
              }
          }
      }

      return vPath;

  }

  /**
   * This method returns all the child elements of the Element
   * passed as Parameter. This method will helpful for
   * Parsing a xml node which has same child node names with
   * different values.
   *
   * @param from the element to be parsed
   * @return a List of Child Elements
   */
  private List getChildElements(Element from) {

    List list = new ArrayList();
    // Only element nodes are kept, so whitespace text and comments between tags never reach the
    // callers.
    NodeList childNdList = from.getChildNodes();
    Node node;
    for (int index = 0; index < childNdList.getLength(); index++) {
      node = childNdList.item(index);
      if (node.getNodeType() == Node.ELEMENT_NODE)
        list.add(node);
    }
    return list;
  }

    /**
      * This method shall return all the ApplicationAgents associated with each application of
      *  a given tenant.
      * @return Map keyed on the application container id (Long) and with Value as one more
      * map, which is keyed on the agent name (String) with value being the ActionAgent.
      *
      */
     public Map getAllApplicationAgents() throws ServerOperationFailed
     {
         dLog.prn(2, "getAllApplicationAgents(): Started");
         Map result = null;
         DbService dbService = null;
         try{
            dbService = LookupService.getDbService();
            result = getAllApplicationAgents(dbService);
         }
         catch(DbOperationFailed e){
           dLog.prnEx(e, "getAllApplicationAgents(): ");
           throw new ServerOperationFailed(e);
         }
         finally{
           LookupService.releaseConnectionLogErrors(dbService);
         }
         dLog.prn(2, "getAllApplicationAgents(): Completed");
         return result;
     }

    /**
      * This method shall return all the ApplicationAgents associated with each application of
      *  a given tenant.
      *
      * @param dbService the DbService to use for this operation
      * @return Map keyed on the application container id (Long) and with Value as one more
      * map, which is keyed on the agent name (String) with value being the ActionAgent.
      */
     Map getAllApplicationAgents(DbService dbService) throws DbOperationFailed, ServerOperationFailed
     {
         dLog.prn(2, "getAllApplicationAgents(): Started");
         Map result = new HashMap();
         WorkflowApplicationStruct[] applications = null;

         // tenantId comes from the instance, so this is only meaningful on a parser built with the
         // public constructor.
         applications = dbService.getAllApplicationsForTenant(tenantId);
         for (int index = 0; index < applications.length; index++) {
             int state = applicationStateCache.getApplicationState(applications[index].getApplicationContainerId(), dbService);
             //deleted applications are not included
             if (state != 3) {
                 // An application that fails to load is left out of the map entirely, not mapped
                 // to an empty map. Only ServerOperationFailed is caught here.
                 try { //problems loading one application shouldn't break others
                     Map agents = getApplicationAgents(applications[index].getApplicationContainerId());
                     // Keys are the application container ids as Long, not the application ids.
                     result.put(new Long(applications[index].getApplicationContainerId()), agents);
                 } catch (ServerOperationFailed e) {
                     dLog.prnEx(e, "getAllApplicationAgents(): ");
                 }
             }
         }
         dLog.prn(2, "getAllApplicationAgents(): Completed");

         return result;
     }

     /**
      * The method performs the job of reading agentsConfig.xml and generating the agents
      * out of it. This method is responsible of generating the agent details of an application
      * based on the application container id being passed to it.
      *
      * @param applicationContainerId the identifier for the current application
      *
      * @return a Hash of Agent Objects with the Key being the Agent Name
      * @exception com.belnonex.iflow.common.exceptions.ServerOperationFailed if a required operation fails
      *
      */
     public Map getApplicationAgents(long applicationContainerId) throws ServerOperationFailed
     {
         String applicationId = applicationStateCache.getApplicationIDForApplicationContainer(applicationContainerId);
         dLog.prn(2, "getApplicationAgents(" + applicationId + "): Started");

         Map result = new HashMap();
         FileInputStream fin = null;
         // get the agent list file if it exists
         try
         {
           File file = resourceHandler.getApplicationResource("agentsConfig.xml", applicationId);
           // A missing agentsConfig.xml gives an empty map and is not an error.
           if (  file != null && file.exists() && file.isFile())
           {
              fin = new FileInputStream(file);
              ActionAgent[] agents;
              try{
                  agents = loadAgents(fin,applicationContainerId);
              }finally{
                 try{
                   fin.close();
                }catch(IOException e){
                   dLog.prnEx(e, "getAllApplicationAgents(): ");
                }
              }
              fin = null;

              for ( int index = 0; index < agents.length; index++ )
            {
                result.put(agents[index].getName(), agents[index]);
            }
           }
         }
         catch (FileNotFoundException e)
         {
              dLog.prnEx(e, "getApplicationAgents(): ");
         }

         dLog.prn(2, "getApplicationAgents(): Completed");
         return result;
    }

}
