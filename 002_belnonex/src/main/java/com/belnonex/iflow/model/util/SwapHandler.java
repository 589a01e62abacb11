/*
 * Serves workflow requests over HTTP in two XML dialects: SOAP envelopes whose body names an ASAP
 * or Wf-XML operation, and a simpler root element named swap that carries a method name.
 * processRequest is the single entry point; it stores the servlet objects in fields, opens a
 * per-request log, gets a workflow session through ensureLoggedIn, dispatches on the request
 * target or the parsed request root, and writes the returned DOM document to the JSP writer. Any
 * failure is turned into a SOAP fault or a swap exception document before being rethrown. Static
 * helpers build WSDL documents from template files under the servlet install path and schema
 * documents from a plan's data items. They rely on two static values: init sets the install path,
 * and ensureLoggedIn sets the base URL.
 */
package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.dataobjects.ProcessDefinitionStateValues;
import com.belnonex.iflow.model.wfcore.NodeInstanceImpl;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


/**
 * Instances carry per-request state in mutable fields, so one instance serves one processRequest
 * call; the static fields are shared by every instance.
 */
public class SwapHandler
{
  /**
   * These servlet objects are assigned at the start of processRequest; the handlers read query
   * parameters such as pid, aid, planName and ver from request.
   */
  HttpServletRequest request = null;
  HttpServletResponse response = null;
  HttpSession session; 
  /**
   * This is the raw request body; only the SOAP and SWAP branches parse it as XML.
   */
  InputStream in = null;
  /**
   * This is assigned only by sendResponse(Document), which serves the error path; normal responses
   * go to the JspWriter passed into processRequest.
   */
  PrintWriter out = null;
  /**
   * This is set only when ensureLoggedIn logs in itself. sendResponse then logs that session out,
   * while a session taken from the HttpSession is left logged in.
   */
  boolean sessionCreated = false;
  Document inputDoc = null;
  Document outputDoc = null;
  /**
   * ensureLoggedIn sets this, either from the HttpSession attribute or from a fresh login. Every
   * handler that reads plans or instances needs it.
   */
  WFSession wfs = null;
  /**
   * These three are overwritten from request parameters by getPlanId*, doComplete and
   * getProcessInstance; none of them survives into a later request.
   */
  String planName = null;
  String procId = null;
  String actInstId = null;
  /**
   * This holds the key=value pairs read from console.conf. It is filled only when no session is
   * found in the HttpSession, and the same properties are handed to initForApplication.
   */
  Properties props = null; 
  /**
   * userName and passwd come from Basic auth, from the u and p parameters, or from the
   * DefaultASAP* entries in the config file, depending on protocol and ASAPAuthEnabled.
   */
  String hostName = null;
  String userName = null;
  String passwd = null;
  /**
   * Append-mode log file opened per request in processRequest and closed in its finally block;
   * logXml and exception traces write here.
   */
  protected PrintWriter log;

  /**
   * ensureLoggedIn sets this when credentials are missing or malformed; sendExceptionResponse then
   * adds a Basic challenge and a 401 status to the error reply.
   */
  boolean includeChallenge = false;
  /**
   * This chooses the error format: true yields a swap exception document, false a SOAP fault. It
   * is set before ensureLoggedIn, so login failures already get the right format.
   */
  boolean swapRequest = false;
  
  /**
   * The prefixes end in a colon so that concatenation gives a qualified name, for example
   * asapPrefix + "Key" gives "as:Key". The matching NSattr values declare those prefixes on the
   * envelope or schema element.
   */
  static String soapUri = "http://schemas.xmlsoap.org/soap/envelope/"; 
  static String soapPrefix = "env:"; 
  static String soapNSattr = "xmlns:env"; 
  static String asapUri = "http://www.oasis-open.org/asap/0.9/asap.xsd"; 
  static String asapPrefix = "as:"; 
  static String asapNSattr = "xmlns:as"; 
  static String schemaDefUri = "http://www.w3.org/2001/XMLSchema"; 
  static String schemaDefPrefix = "xsd:"; 
  static String schemaDefNSattr = "xmlns:xsd"; 
  /**
   * Data-item elements are named with this prefix plus the item identifier, and iflowNSattr binds
   * it to the context or result schema URI of the plan.
   */
  static String iflowNSPrefix = "pd:"; 
  static String iflowNSattr = "xmlns:pd"; 
  /**
   * This holds the same URI as asapUri, so elements under wfx: and as: resolve to one namespace in
   * the generated documents.
   */
  static String wfxmlUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
  static String wfxmlPrefix = "wfx:";
  static String wfxmlNSattr = "xmlns:wfx";
  // Template to create procdef wsdl file
  static String PROCDEF_WSDL_TEMPLATE = "procdef_wsdl_template";
  static String REGISTRY_WSDL_TEMPLATE = "registry_wsdl_template";
  
  /**
   * Static and shared across requests. ensureLoggedIn sets it from a server option, and the static
   * generators and schema-URI builders throw if it is still null.
   */
  private static String baseURL = null;
  /**
   * handleFactoryGet and handleServRegGet set this from the ServerType server option; when true,
   * the raw query string is also checked for a wsdl marker.
   */
  private static boolean isWAS = false;
  /**
   * Set by init with forward slashes and a trailing slash. Template paths and log/config paths are
   * built by plain string concatenation onto it.
   */
  private static String servletInstallPath = null;
  
  /**
   * processRequest calls this on every request, so the path is recomputed each time. The static
   * WSDL generators need it to have run at least once first.
   */
  public static void init(ServletContext servletContext)
  {
    Log.println(2,"SwapHandler.init(): Started");
    String path = servletContext.getRealPath("/").trim();
    // replace "\\" by "/"
    if (path.indexOf('\\') >= 0) {
      path = path.replace('\\', '/');
    }
    // A trailing slash is ensured so that servletInstallPath + REGISTRY_WSDL_TEMPLATE forms a path
    // inside the directory rather than a sibling name.
    if ( !path.endsWith("/") ) {
      path += "/";
    }
    servletInstallPath = path;
    Log.println(2,"SwapHandler.init(): Completed");
  }
  
  public SwapHandler()
  {
	Log.println(2,"SwapHandler(): Inside Constructor");
  }
  
  /**
   * The registry WSDL needs both the install path and baseURL. A caller must therefore run init
   * and ensureLoggedIn first, or this throws before reading the template.
   */
  public static Document genServiceRegistryWsdl() throws Exception{
    Log.println(2,"SwapHandler.genServiceRegistryWsdl(): Started");
	if (servletInstallPath == null || baseURL == null)
     throw new Exception("SwapHandler is not yet initialized");
    // read wsdl file template for service registry
    File filePath = new File(servletInstallPath + REGISTRY_WSDL_TEMPLATE);
    // The template is read fresh on every call, so edits to the file on disk take effect without a
    // restart.
    StringBuffer wsdlString =  readFile(filePath);
    // The registry endpoint is derived from baseURL. With baseURL "<base>/", the endpoint is
    // "<base>/ServReg.jsp" and the WSDL location is that plus "?wsdl".
    String servRegUrl = baseURL+"ServReg.jsp";
	String wsdlUrl = servRegUrl +"?wsdl";
    // replace wsdl url
    replaceAll(wsdlString, "--wsdl_url--", wsdlUrl);
    // replace sevice registry uri
	replaceAll(wsdlString, "--servreg_url--", servRegUrl);
	
	Log.println(2,"SwapHandler.genServiceRegistryWsdl(): Completed");
	// The filled template must be well-formed XML, because it is parsed back into a DOM here; a
	// template placeholder left inside an attribute or text node keeps whatever literal text it
	// had.
	return DOMUtils.convertStringToDocument(wsdlString.toString(), true, true);
  }
  
  /**
   * This builds the factory WSDL for one plan. It substitutes escaped URLs and the name into the
   * template, then inserts an xsd:sequence that describes the plan's data items as raw XML.
   */
  public static Document genFactoryWsdl(Plan plan) throws Exception
  {
    Log.println(2,"SwapHandler.genFactoryWsdl(): Started");
    if (servletInstallPath == null)
     throw new Exception("SwapHandler is not yet initialized");
    
    String planUri = plan.getPlanURI();
    // The suffix is joined with '&', which presumes the plan URI already carries a query string;
    // the WSDL location is the plan URI with an extra wsdl parameter.
    String planWsdlUri = planUri + "&wsdl";
    // read wsdl file template for plan
    File filePath = new File(servletInstallPath + PROCDEF_WSDL_TEMPLATE);
    StringBuffer wsdlString =  readFile(filePath);
    // replace wsdl url
    replaceAll(wsdlString, "--wsdl_url--", DOMUtils.xmlEscape(planWsdlUri));
    // replace plan url
    replaceAll(wsdlString, "--plan_url--", DOMUtils.xmlEscape(planUri));
    // replace plan name
    replaceAll(wsdlString, "--plan_name--", DOMUtils.xmlEscape(plan.getName()));
    // replace plan data
    Document doc = DOMUtils.createDocument();
    // The sequence element is made the root of a scratch document only so it can be serialized;
    // getDataItemsInSequenceTag declares xmlns:xsd on it so the fragment stays self-contained.
    Element dataSequenceTag = getDataItemsInSequenceTag(doc, plan.getDataItemRefs());
    doc.appendChild(dataSequenceTag);
    String dataXml = DOMUtils.convertDomToString(doc);
    // Serialization may put an XML declaration in front. Cutting at the first "<xsd:sequence"
    // keeps only the element, so "<?xml ...?><xsd:sequence ...>" becomes "<xsd:sequence ...>".
    int index = dataXml.indexOf("<"+schemaDefPrefix+"sequence");
    dataXml = dataXml.substring(index);
    // The fragment is inserted unescaped because it is already markup and must stay element
    // content after the reparse below.
    replaceAll(wsdlString, "--plan_data--", dataXml);
    Log.println(2,"SwapHandler.genFactoryWsdl(): Completed");
    return DOMUtils.convertStringToDocument(wsdlString.toString(), true, true);
  }
  
   /**
    * This uses the instance_wsdl_template and fills in only the WSDL URL, which is derived from
    * the plan's URI rather than from anything specific to the instance.
    */
   public static Document genInstanceWsdl(ProcessInstance pi) throws Exception
  {
    Log.println(2,"SwapHandler.genInstanceWsdl(): Started");
    if (servletInstallPath == null)
     throw new Exception("SwapHandler is not yet initialized");
    
    Plan plan = pi.getPlan();
    String planUri = plan.getPlanURI();
    String planWsdlUri = planUri + "&wsdl";
    //read wsdl file template for instance
    File filePath = new File(servletInstallPath + "instance_wsdl_template");
    StringBuffer wsdlString =  readFile(filePath);
    // replace wsdl url
    replaceAll(wsdlString, "--wsdl_url--", DOMUtils.xmlEscape(planWsdlUri));
    Log.println(2,"SwapHandler.genInstanceWsdl(): Completed");
    return DOMUtils.convertStringToDocument(wsdlString.toString(), true, true);
  }
  
  /**
   * This works like genInstanceWsdl but reads observer_wsdl_template. Its single placeholder also
   * receives the plan's WSDL URL.
   */
  public static Document genObserverWsdl(ProcessInstance pi) throws Exception
  {
    Log.println(2,"SwapHandler.genObserverWsdl(): Started");
    if (servletInstallPath == null)
     throw new Exception("SwapHandler is not yet initialized");
    
    Plan plan = pi.getPlan();
    String planUri = plan.getPlanURI();
    String planWsdlUri = planUri + "&wsdl";
    //read wsdl file template for observer
    File filePath = new File(servletInstallPath + "observer_wsdl_template");
    StringBuffer wsdlString =  readFile(filePath);
    // replace wsdl url
    replaceAll(wsdlString, "--wsdl_url--", DOMUtils.xmlEscape(planWsdlUri));
    Log.println(2,"SwapHandler.genObserverWsdl(): Completed");
    return DOMUtils.convertStringToDocument(wsdlString.toString(), true, true);
  }
  
  /**
   * The existence check gives a readable configuration error naming the missing template instead
   * of a bare FileNotFoundException.
   */
  private static StringBuffer readFile(File filePath) throws Exception
  {
     if(!filePath.exists())
     {
       throw (new Exception("Configuration error:" + "WSDL template file does not exist: " +
          filePath.toString()));
     }
     // FileReader uses the platform default charset, so template files must be encoded compatibly
     // with the server's default.
     BufferedReader in = new BufferedReader(new FileReader(filePath));
     String line = null;
     StringBuffer sb = new StringBuffer();
     try
     {
       line = in.readLine();
       // Lines are appended without separators, so line breaks disappear. A placeholder split
       // across two lines will never match, and markup must not depend on newlines between tokens.
       while (line != null)
       {
          sb.append(line);
          line = in.readLine();
       }
     }
     finally
     {
       in.close();
     }
    return sb;
  }
    
  /**
   * Every occurrence of st is replaced, but the search restarts at position 0 after each
   * replacement. The replacement text must therefore not contain st itself, or the loop keeps
   * finding it.
   */
  private static void replaceAll(StringBuffer sb, String st, String rt)
  {
     int pos = sb.indexOf(st);
     while (pos >= 0) 
     {
        sb.replace(pos, pos+st.length(), rt);
        pos = sb.indexOf(st);
     }
  }
  
  /**
   * The request target chooses the branch. The six GET targets are answered without reading the
   * body; every other target is parsed as XML and dispatched on its root element and the first
   * child of its SOAP Body.
   */
  public void processRequest(HttpServletRequest req, HttpServletResponse resp,HttpSession sess, ServletContext servletContext
      , String requestTarget, JspWriter out) throws Exception
  {
    Log.println(2,"SwapHandler.processRequest(" +requestTarget +"): Started");
	try
	{
	  request = req;
	  response = resp;
	  session = sess;
	  in = req.getInputStream();
      // init must run before the log is opened, since getFilePath builds the log path from
      // servletInstallPath.
      init(servletContext);
	  // The log is opened in append mode with auto-flush, so each request's entries are added to
	  // asap.log and survive an exception thrown mid-request.
	  log = new PrintWriter(new FileOutputStream(getFilePath("asap.log"), true), true);
      // Each GET target logs in as protocol 1 before building its document, so authentication
      // follows the ASAPAuthEnabled setting.
      if (requestTarget.equals("FactoryGet")) //Note: swap specific URL has only GET and no POST operation
      {
    	log.println("Received a GET request on Factory");
        ensureLoggedIn(1);
        outputDoc = handleFactoryGet();
      }
      else if (requestTarget.equals("ContextData")) //Note: swap specific URL.
      {
    	log.println("Received a request to get the Context Data Schema");
        ensureLoggedIn(1);
        outputDoc = handleGetContextDataSchema();
      }
      else if (requestTarget.equals("ResultData")) //Note: swap specific URL.
      {
    	log.println("Received a request to get the Result Data Schema");
        ensureLoggedIn(1);
        outputDoc = handleGetResultDataSchema();
      }
      else if (requestTarget.equals("ServiceRegistryGet")) //Note: swap specific URL has only GET and no POST operation
      {
    	log.println("Received a GET request on Service Registry");
        ensureLoggedIn(1);
        outputDoc =  handleServRegGet();
      }
      else if (requestTarget.equals("InstanceGet")) //Note: swap specific URL has only GET and no POST operation
      {
    	log.println("Received a GET request on Instance");
        ensureLoggedIn(1);
        outputDoc =  handleInstanceGet();
      }
      else if (requestTarget.equals("ObserverGet")) //Note: swap specific URL has only GET and no POST operation
      {
    	log.println("Received a GET request on Observer");
        ensureLoggedIn(1);
        // Passing null makes the observer handler build its own header from the request URL, since
        // a GET has no SOAP request to copy keys from.
        outputDoc =  handleAsapGetObsProps(null);
      }
      else // must be from one of the ASAP URLs
      {
        // A body that is not well-formed XML throws here and is reported through the catch block
        // below as a SOAP fault, because swapRequest is still false.
        Document reqDoc = DOMUtils.parseXMLInputStream(in); // Ensure that the request is an XML doc
        logXml(log, "Request received", reqDoc);
        Element requestRoot = reqDoc.getDocumentElement();
        
        // Determine if it is a SWAP or ASAP request
    	
    	if(requestRoot.getLocalName().equals("swap")) //Proprietary SWAP protocol
    	{
    	  // This is set before login, so a failed SWAP login is reported in swap format rather
    	  // than as a SOAP fault.
    	  swapRequest = true;
          ensureLoggedIn(2);
          String method = AsapUtils.getChildTagValue(requestRoot, "method");
          // The method name is compared case-insensitively; only CREATEPROCESSINSTANCE and
          // COMPLETE have handlers in this branch.
          if(method.equalsIgnoreCase("CREATEPROCESSINSTANCE"))
            outputDoc = handleSwapCreateProcInst(requestRoot);
          else if(method.equalsIgnoreCase("COMPLETE"))
            outputDoc = handleSwapComplete(requestRoot);    		
    	}
    	else if(requestRoot.getLocalName().equals("Envelope")) //SOAP/ASAP request
    	{
    	  // swaprequest is used for error handling, to help decide the error doc to return
          swapRequest = false;
          // SOAP requests log in as protocol 1, so credentials are required only when
          // ASAPAuthEnabled is not set to something other than "true".
          ensureLoggedIn(1);
		  String methodName;
	      Element methodElement;
          Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
		  methodElement = AsapUtils.getFirstChildElement(bodyElement);
          // A Body with no child element is answered like a factory GetPropertiesRq and needs the
          // planName query parameter.
          if(methodElement == null)
          {
            //Empty Body tag is treated as a request for GetPropertiesRq
            outputDoc = handleAsapGetFactProps(requestRoot);
          }
          else
          {
            methodName = methodElement.getLocalName();
            // CreateInstanceRq is matched case-sensitively; every other operation name below is
            // compared ignoring case.
            if (methodName.equals("CreateInstanceRq"))
              outputDoc = handleAsapCreateProcInst(requestRoot);
            else if (methodName.equalsIgnoreCase("CompletedRq"))
              outputDoc = handleAsapComplete(requestRoot);
            else if (methodName.equalsIgnoreCase("ListInstancesRq")) //Note: Listinstance request has only Plan URL param
              outputDoc = handleAsapListInstances(requestRoot);
            else if (methodName.equalsIgnoreCase("GetPropertiesRq"))
            {
              // The same GetPropertiesRq means different things per endpoint, so the request
              // target picks the handler; an unlisted target leaves outputDoc unchanged.
              if (requestTarget.equals("Factory"))
                outputDoc = handleAsapGetFactProps(requestRoot);
              if (requestTarget.equals("Instance"))
                outputDoc = handleAsapGetInstProps(requestRoot);
              if (requestTarget.equals("Observer"))
                outputDoc = handleAsapGetObsProps(requestRoot);
              if (requestTarget.equals("ServiceRegistry"))
                outputDoc = handleAsapGetServRegProps(requestRoot);
            }
            else if (methodName.equalsIgnoreCase("SubscribeRq"))
              outputDoc = handleAsapSubscribe(requestRoot);
            else if (methodName.equalsIgnoreCase("UnsubscribeRq"))
              outputDoc = handleAsapUnsubscribe(requestRoot);
            else if (methodName.equalsIgnoreCase("StateChangedRq"))
              outputDoc = handleAsapStateChanged(requestRoot);
            else if (methodName.equalsIgnoreCase("ChangeStateRq"))
              outputDoc = handleAsapChangeState(requestRoot);
            else if (methodName.equalsIgnoreCase("SetPropertiesRq"))
              outputDoc = handleAsapSetInstProps(requestRoot);
            else if (methodName.equalsIgnoreCase("GetDefinitionRq"))
              outputDoc = handleGetDefinition(requestRoot);
            else if (methodName.equalsIgnoreCase("SetDefinitionRq"))
              outputDoc = handleSetDefinition(requestRoot);
            else if (methodName.equalsIgnoreCase("NewDefinitionRq"))
              outputDoc = handleNewDefinition(requestRoot);
            else if (methodName.equalsIgnoreCase("ListDefinitionsRq"))
              outputDoc = handleListDefinitions(requestRoot);
          }
        }
      }
    // The response is written only after the handler returns a complete document, so a handler
    // exception never leaves a partial reply on the JSP writer.
    sendResponse(outputDoc, out); // Send the response
	}
	catch (Exception e)
	{
	  // The trace goes to asap.log first. The error document is then written to the servlet
	  // response, and the exception is rethrown so the caller still sees the failure.
	  e.printStackTrace(log);
 	  sendExceptionResponse(e);
      throw (e);
	}
	finally
	{
	  // The log is closed in finally so the append stream is released on success and on failure
	  // alike.
	  if (log != null)
	    log.close();
	}
    Log.println(2,"SwapHandler.processRequest(): Completed");
  }
  
  /**
   * Used only by the error path; it writes through response.getWriter() rather than the JspWriter,
   * then logs out any session this request created.
   */
  private void sendResponse(Document responseDoc) throws Exception
  {
    out = response.getWriter();
    DOMUtils.writeDom( responseDoc, out );
    if (sessionCreated)
    {
      wfs.logOut();
    }
  }
  
  /**
   * The normal path writes to the JSP's writer. A session created by ensureLoggedIn is logged out
   * only after the document has been written.
   */
  private void sendResponse(Document responseDoc, JspWriter out) throws Exception
  {
    DOMUtils.writeDom( responseDoc, out );
    if (sessionCreated)
    {
      wfs.logOut();
    }
  }
  
  /**
   * Produces <swap><exception><code/><msg>text</msg></exception></swap>; the code element is
   * always left empty and the message is the exception's getMessage().
   */
  private Document getSwapExceptionDoc(Exception generalException) throws Exception
  {
    Document exceptionDoc = DOMUtils.createDocument();
    Element swapTag = exceptionDoc.createElement("swap");
    exceptionDoc.appendChild(swapTag);
    Element exceptionTag = exceptionDoc.createElement("exception");
    swapTag.appendChild(exceptionTag);
    Element codeTag =  exceptionDoc.createElement("code");
    exceptionTag.appendChild(codeTag);
    Element msgTag = exceptionDoc.createElement("msg");
    msgTag.appendChild(exceptionDoc.createTextNode(generalException.getMessage()));
    exceptionTag.appendChild(msgTag);
    return exceptionDoc;
  }

  /**
   * Header and status must be set before sendResponse obtains the writer and writes the body, or
   * the servlet container may have committed the response already.
   */
  private void sendExceptionResponse(Exception generalException) throws Exception
  {
    try
    {
      if (includeChallenge)
      {
        // A Basic challenge with status 401 asks HTTP clients to retry with credentials; it is
        // sent only when ensureLoggedIn found them missing or malformed.
        response.setHeader("WWW-Authenticate", "Basic");
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      }
      Document exceptionDoc = null;
      if (swapRequest) {	// if it is a swap request then send a swap exception
        exceptionDoc = getSwapExceptionDoc(generalException);
      }
      else {
    	// if it is an ASAP request then send a SOAP fault exception
        exceptionDoc = AsapUtils.getSoapFaultDoc(generalException, log);
      }
      sendResponse(exceptionDoc);
    }
    catch(Exception e)
    {
      // A failure while reporting an error is printed to standard output, since the original
      // response path may be unusable, and is then rethrown.
      System.out.println("Exception caught in sendSwapExceptionResult: "+e);
      e.printStackTrace();
      throw e;
    }
  }
  
  /**
   * The instance is chosen by the pid query parameter; the SOAP header is echoed from the request
   * and the body holds the instance properties.
   */
  private Document handleAsapGetInstProps(Element requestRoot) throws Exception
  {
    Document doc = DOMUtils.createDocument();
    ProcessInstance pi = getProcessInstance();
    Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    Element getPropertiesRsTag = doc.createElementNS(asapUri,asapPrefix+"GetPropertiesRs");
    bodyTag.appendChild(getPropertiesRsTag); 
    doGetInstProps(pi, getPropertiesRsTag, doc);
    return doc;
  }
  
  /**
   * The GET form of instance properties delegates to the public builder, so GET and external
   * callers produce identical documents.
   */
  private Document handleInstanceGet() throws Exception
  {
    ProcessInstance pi = getProcessInstance();
    return createInstanceDocument(pi);
  }
  
  /**
   * Builds a standalone GetPropertiesRs envelope whose response SenderKey is the process URI. No
   * ReceiverKey or RequestId is added because there is no request to echo.
   */
  public static Document createInstanceDocument(ProcessInstance pi) throws Exception
  {
    Log.println(2,"SwapHandler.createInstanceDocument(): Started");
    Document doc = DOMUtils.createDocument();
    Element bodyTag = makeHeader(doc, pi.getProcessURI(), null, null);
    Element getPropertiesRsTag = doc.createElementNS(asapUri,asapPrefix+"GetPropertiesRs");
    bodyTag.appendChild(getPropertiesRsTag); 
    doGetInstProps(pi, getPropertiesRsTag, doc);
    Log.println(2,"SwapHandler.createInstanceDocument(): Completed");
    return doc;
  }

  /**
   * Fills propsElement with key, state, name, subject, description, factory key, observers,
   * context/result data and history, in that order. getContextDataSchemaUri throws unless baseURL
   * is already set.
   */
  private static void  doGetInstProps(ProcessInstance pi, Element propsElement, Document doc) throws Exception
  {
    Element keyTag = doc.createElement(asapPrefix+"Key");
    keyTag.appendChild(doc.createTextNode(pi.getProcessURI()));
    propsElement.appendChild(keyTag);
    Element stateTag = doc.createElement(asapPrefix+"State");
    stateTag.appendChild(doc.createTextNode(convertToAsapState(pi.getState())));
    propsElement.appendChild(stateTag);
    Element nameTag = doc.createElement(asapPrefix+"Name");
    nameTag.appendChild(doc.createTextNode(pi.getName()));
    propsElement.appendChild(nameTag);
    Element subjectTag = doc.createElement(asapPrefix+"Subject");
    subjectTag.appendChild(doc.createTextNode(pi.getTitle()));
    propsElement.appendChild(subjectTag);
    Element descriptionTag = doc.createElement(asapPrefix+"Description");
    descriptionTag.appendChild(doc.createTextNode(pi.getDescription()));
    propsElement.appendChild(descriptionTag);
    Plan plan = pi.getPlan();
    Element factoryKeyTag = doc.createElement(asapPrefix+"FactoryKey");
    factoryKeyTag.appendChild(doc.createTextNode(plan.getPlanURI()));
    propsElement.appendChild(factoryKeyTag);
    Element observersTag = doc.createElement(asapPrefix+"Observers");
    propsElement.appendChild(observersTag);
    // Parent URIs are stored comma-separated with a protocol prefix. For
    // "swap:x,asap:http-endpoint", only the second token yields an ObserverKey, "http-endpoint",
    // after the five-character "asap:" is removed.
    StringTokenizer st = new StringTokenizer(pi.getParentProcessURI(), ",");
    while (st.hasMoreTokens())
    {
      String uri = st.nextToken();
      if (uri.startsWith("asap:"))
      {
        Element observerKeyTag = doc.createElement(asapPrefix+"ObserverKey");
        observerKeyTag.appendChild(doc.createTextNode(uri.substring(5)));
        observersTag.appendChild(observerKeyTag);
      }
    }

    // The context and result data elements bind the pd: prefix to schema URIs built from the plan
    // id, so each data-item element below resolves against that schema.
    String cdsUri = getContextDataSchemaUri(plan.getId());
    Element contextDataTag = doc.createElement(asapPrefix+"ContextData");
    contextDataTag.setAttribute(iflowNSattr, cdsUri);
    propsElement.appendChild(contextDataTag);

    String rdsUri = getResultDataSchemaUri(plan.getId());
    Element resultDataTag = doc.createElement(asapPrefix+"ResultData");
    resultDataTag.setAttribute(iflowNSattr, rdsUri);
    propsElement.appendChild(resultDataTag);   
    // The loop walks the plan's data items rather than the instance's, and writes each value
    // twice, once under ResultData and once under ContextData, with DATE values turned into XSD
    // date form.
    DataItemRef planDataItems[] = plan.getDataItemRefs();
    for (int i=0;i<planDataItems.length;i++)
    {
      String dataItemId = planDataItems[i].getIdentifier();
      DataItem di = pi.getDataItemById(dataItemId);
      String dataItemValue = di.getValue();
      if ( di.getType().equals("DATE") )
        dataItemValue = AsapUtils.convIflowDateToXsdDate(dataItemValue); 
      Element diTag = doc.createElement(iflowNSPrefix + dataItemId);        
      diTag.appendChild(doc.createTextNode(dataItemValue));
      resultDataTag.appendChild(diTag);
      Element diTag2 = doc.createElement(iflowNSPrefix + dataItemId);        
      diTag2.appendChild(doc.createTextNode(dataItemValue));
      contextDataTag.appendChild(diTag2);
    }

    Element historyTag = doc.createElement(asapPrefix+"History");
    propsElement.appendChild(historyTag);
    // History field 31 is read below as the timestamp and field 32 as the event type; all three
    // numbers are passed to getHistory to choose the columns returned.
    int[] processHistoryFields = new int [] {30, 31, 32};
    IflowEnumeration sElements = pi.getHistory(processHistoryFields);
    long highValue = Long.MAX_VALUE;
    // get 25 elements at a time
    Hashtable[] historyElements = sElements.getPreviousBatch(highValue,25);
    if (historyElements == null || historyElements.length == 0)
    {
      // With no history the empty History element stays in the document and the method returns
      // early.
      return;
    }
    for (int i=0; i<historyElements.length; i++)
    {
      Hashtable historyData = historyElements[i];
      // Each history row is a Hashtable keyed by the Integer field numbers requested above; a row
      // whose field 31 holds no Long fails at the cast.
      Integer timeStampKey = new Integer(31);
      Long timeRepresentationInLong = (Long)historyData.get(timeStampKey);
      String xsdTimestamp = AsapUtils.convIflowTimeStampToXsd(timeRepresentationInLong);
      Integer eventTypeKey = new Integer(32);
      String eventType = (String)historyData.get(eventTypeKey);
      boolean record = false;
      String oldState = "";
      String newState = "";
      String asapEventType = "";
      String sourceKey = "";
      // Only two kinds of event are reported: process creation, sourced from the plan URI, and any
      // event whose type starts with "__Close", sourced from the instance URI. Every other row is
      // skipped.
      if (eventType.equals("__ProcessCreated"))
      {
        oldState = "open.notrunning";
        newState = "open.running";
        asapEventType = "InstanceCreated";
        sourceKey = plan.getPlanURI();
        record = true;
      }
      if (eventType.startsWith("__Close"))
      {
        oldState = "open.running";
        newState = "closed.completed";
        asapEventType = "StateChanged";
        sourceKey = pi.getProcessURI();
        record = true;
      }
      // The Event element receives Time, EventType, SourceKey, an empty Details, then OldState and
      // NewState as siblings of Details.
      if (record)
      {
        Element eventTag = doc.createElement(asapPrefix+"Event");
        historyTag.appendChild(eventTag);
        Element timeTag =  doc.createElement(asapPrefix+"Time");
        timeTag.appendChild(doc.createTextNode(xsdTimestamp));
        eventTag.appendChild(timeTag);
        Element eventTypeTag =  doc.createElement(asapPrefix+"EventType");
        eventTypeTag.appendChild(doc.createTextNode(asapEventType));
        eventTag.appendChild(eventTypeTag);
        Element sourceKeyTag =  doc.createElement(asapPrefix+"SourceKey");
        sourceKeyTag.appendChild(doc.createTextNode(sourceKey));
        eventTag.appendChild(sourceKeyTag);
        Element detailsTag =  doc.createElement(asapPrefix+"Details");
        eventTag.appendChild(detailsTag);
        Element oldStateTag =  doc.createElement(asapPrefix+"OldState");
        oldStateTag.appendChild(doc.createTextNode(oldState));
        eventTag.appendChild(oldStateTag);
        Element newStateTag =  doc.createElement(asapPrefix+"NewState");
        newStateTag.appendChild(doc.createTextNode(newState));
        eventTag.appendChild(newStateTag);
      }      
    }
  }
  
  /**
   * The observer key is the full request URL including its query string, so a URL ending in
   * ".jsp?id=7" is echoed as the Key exactly as received.
   */
  private Document handleAsapGetObsProps(Element requestRoot) throws Exception
  {
    Document doc = DOMUtils.createDocument();
    StringBuffer requestUri = request.getRequestURL();
    if (request.getQueryString() != null)
    {
      requestUri.append("?");
      requestUri.append(request.getQueryString());
    }
    String uri = requestUri.toString();
    Element bodyTag = null;
    // A SOAP call copies its header keys from the request. The GET form, called with null, uses
    // the observer URL itself as the response sender key.
    if (requestRoot != null)
    {
      bodyTag = makeResponseSkeleton(doc, requestRoot);
    }
    else //For physical observers
    {
      bodyTag = makeHeader(doc, uri, null, null);
    }
    Element getPropertiesRsTag = doc.createElementNS(asapUri,asapPrefix+"GetPropertiesRs");
    bodyTag.appendChild(getPropertiesRsTag); 
    Element keyTag = doc.createElement(asapPrefix+"Key");
    keyTag.appendChild(doc.createTextNode(uri));
    getPropertiesRsTag.appendChild(keyTag);
    return doc;
  }
  
  /**
   * The notification is only acknowledged with an empty StateChangedRs; nothing in the request
   * body is read or stored.
   */
  private Document handleAsapStateChanged(Element requestRoot) throws Exception
  {
    Document doc = DOMUtils.createDocument();
    Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    Element stateChangedRsTag = doc.createElementNS(asapUri,asapPrefix+"StateChangedRs");
    bodyTag.appendChild(stateChangedRsTag);
    return doc;
  }
  
  /**
   * Subject, description, priority and the Data children are read from the request first, and the
   * instance is changed only after all of them have been collected.
   */
  private Document handleAsapSetInstProps(Element requestRoot) throws Exception
  {
    Document doc = DOMUtils.createDocument();
    Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
    Element methodElement = AsapUtils.getFirstChildElement(bodyElement);
    String subject = AsapUtils.getChildTagValue(methodElement, "Subject");
    String description = AsapUtils.getChildTagValue(methodElement, "Description");
    String priority = AsapUtils.getChildTagValue(methodElement, "Priority");
    Properties dataItemProperties = new Properties();
    Element contextDataElement = AsapUtils.getNamedChildElement(methodElement, "Data");
    NodeList dataItemNodeList = contextDataElement.getChildNodes();
    int numDataItems = dataItemNodeList.getLength();
    for (int i=0; i<numDataItems; i++)
    {
      Node dataItemNode = dataItemNodeList.item(i);
      // Only element children become data items; whitespace text between them is skipped, and each
      // element's local name is the data-item key.
      if ( dataItemNode.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String dataItemName = dataItemNode.getLocalName();
      String dataItemValue = AsapUtils.getTagValue(dataItemNode);
      dataItemProperties.put(dataItemName, dataItemValue);
    }
    ProcessInstance pi = getProcessInstance();
    // All edits sit between startStructuralEdit and commitStructuralEdit, so title, description,
    // priority and data values are committed together.
    pi.startStructuralEdit();
    pi.setTitle(subject);
    pi.setDescription(description);
    // An absent or empty Priority leaves the current priority untouched; a non-numeric one throws
    // NumberFormatException before the commit.
    if (priority != null && !priority.equals(""))
      pi.setPriority(Integer.parseInt(priority));
    pi.setDataItemValues(dataItemProperties);
    pi.commitStructuralEdit();
    Element setPropertiesRsTag = doc.createElementNS(asapUri,asapPrefix+"SetPropertiesRs");
    bodyTag.appendChild(setPropertiesRsTag);
    // The reply repeats the full property set built by doGetInstProps, so the client sees the
    // values as stored after the commit.
    doGetInstProps(pi, setPropertiesRsTag, doc);
    return doc;
  }
  
  /**
   * The requested ASAP state string is turned into a number with convertFromAsapState and matched
   * against the instance's current state. Transitions that do not apply are silently skipped.
   */
  private Document handleAsapChangeState(Element requestRoot) throws Exception
  {
    Document doc = DOMUtils.createDocument();
    Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
    Element methodElement = AsapUtils.getFirstChildElement(bodyElement);
    String asapState = AsapUtils.getChildTagValue(methodElement, "State");
    int requestedState = convertFromAsapState(asapState);

    ProcessInstance pi = getProcessInstance();
    int currentState = pi.getState();
    switch (requestedState)
    {
      // "open.running" converts to 7. A created instance is started and a suspended one is
      // resumed, while any other current state is left alone.
      case 7:  //ASAP statement: should work from both suspended and initiated state
        if(currentState == ProcessInstance.STATE_CREATED)
        {
          pi.start();
        }
        else if (currentState == ProcessInstance.STATE_SUSPENDED)
        {
          pi.resume();
        }
        break;
      // "open.notrunning.suspended" converts to 12, and only a running instance is suspended.
      case 12:
        if(currentState == ProcessInstance.STATE_RUNNING)
        {
          pi.suspend();
        }
        break;
      // Both "closed.abnormalCompleted.aborted" and "...terminated" convert to 11. Created,
      // running and suspended instances are aborted.
      case 11: //ASAP statement: can abort suspended, initiated and running instances
        if(currentState == ProcessInstance.STATE_CREATED || currentState == ProcessInstance.STATE_RUNNING ||
          currentState == ProcessInstance.STATE_SUSPENDED)
        {
          pi.abort();
        }
        break;
    }
    // The reply reports the state read after the transition attempt, so a skipped transition
    // returns the unchanged current state.
    Element changeStateRsTag = doc.createElementNS(asapUri,asapPrefix+"ChangeStateRs");
    bodyTag.appendChild(changeStateRsTag); 
    Element stateTag = doc.createElement(asapPrefix+"State");
    stateTag.appendChild(doc.createTextNode(convertToAsapState(pi.getState())));
    changeStateRsTag.appendChild(stateTag);
    return doc;
  }
  
  /**
   * The ObserverKey string is added to the instance as an observer inside a structural edit. The
   * reply is an empty SubscribeRs.
   */
  private Document handleAsapSubscribe(Element requestRoot) throws Exception
  {
    Document doc = DOMUtils.createDocument();
    Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
    Element methodElement = AsapUtils.getFirstChildElement(bodyElement);
    String observer = AsapUtils.getChildTagValue(methodElement, "ObserverKey");
    ProcessInstance pi = getProcessInstance();
    pi.startStructuralEdit();
    pi.addObserver(observer, 2);
    pi.commitStructuralEdit();
    Element subscribeRsTag = doc.createElementNS(asapUri,asapPrefix+"SubscribeRs");
    bodyTag.appendChild(subscribeRsTag);
    return doc;
  }
  
  /**
   * This mirrors handleAsapSubscribe, removing the given ObserverKey with the same second argument
   * inside a structural edit.
   */
  private Document handleAsapUnsubscribe(Element requestRoot) throws Exception
  {
    Document doc = DOMUtils.createDocument();
    Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
    Element methodElement = AsapUtils.getFirstChildElement(bodyElement);
    String observer = AsapUtils.getChildTagValue(methodElement, "ObserverKey");
    ProcessInstance pi = getProcessInstance();
    pi.startStructuralEdit();
    pi.removeObserver(observer, 2);
    pi.commitStructuralEdit();
    Element unsubscribeRsTag = doc.createElementNS(asapUri,asapPrefix+"UnsubscribeRs");
    bodyTag.appendChild(unsubscribeRsTag);
    return doc;
  }
  
  /**
   * Lists every process instance of the plan chosen by planName and ver, writing key, name,
   * subject and priority for each one.
   */
  private Document handleAsapListInstances(Element requestRoot) throws Exception
  {
    Document doc = DOMUtils.createDocument();
    Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    Element listInstancesRsTag = doc.createElementNS(asapUri,asapPrefix+"ListInstancesRs");
    bodyTag.appendChild(listInstancesRsTag); 
    // getPlanId is used here, so an unmatched version throws instead of falling back to the plan
    // name.
    long planId = getPlanId();
    WFObjectList wfol = WFObjectFactory.getWFObjectList(wfs);
    // The plan id is compared as a quoted literal; a plan id of 42 gives the filter value '42'.
    wfol.addFilter(0, "=", "'"+planId+"'");
    Object[] listElements = null;
    wfol.openBatchedList(0);
    // Batches of up to 1000 are read until getNextBatch returns null, so the whole list ends up in
    // one response; closeList runs only when the loop ends normally.
    while((listElements = wfol.getNextBatch(1000)) != null)
    {
      for (int i = 0; i < listElements.length; i++)
      {
        ProcessInstance pi = (ProcessInstance) listElements[i];
        Element instanceTag = doc.createElement(asapPrefix+"Instance");
        listInstancesRsTag.appendChild(instanceTag);
        Element instanceKeyTag = doc.createElement(asapPrefix+"InstanceKey");
        instanceKeyTag.appendChild(doc.createTextNode(pi.getProcessURI()));
        instanceTag.appendChild(instanceKeyTag);
        Element nameTag = doc.createElement(asapPrefix+"Name");
        nameTag.appendChild(doc.createTextNode(pi.getName()));
        instanceTag.appendChild(nameTag);
        Element subjectTag = doc.createElement(asapPrefix+"Subject");
        subjectTag.appendChild(doc.createTextNode(pi.getTitle()));
        instanceTag.appendChild(subjectTag);
        Element priorityTag = doc.createElement(asapPrefix+"Priority");
        priorityTag.appendChild(doc.createTextNode(String.valueOf(pi.getPriority())));
        instanceTag.appendChild(priorityTag);
      }
    }
    wfol.closeList();
    return doc;
  }

  /**
   * Describes each data item as an optional xsd:element of the mapped XSD type; an unsupported
   * type stops the build with a ModelException from convertTypeIflowToXsd.
   */
  private static Element getDataItemsInSequenceTag(Document doc, DataItemRef dis[])throws Exception
  {
    Element contextSequenceTag = doc.createElement(schemaDefPrefix+"sequence");
    // The xsd prefix is declared on the sequence itself so the fragment stays valid when
    // genFactoryWsdl cuts it out of its scratch document.
    contextSequenceTag.setAttribute("xmlns:xsd",schemaDefUri);
    String diType = "";
    for (int i =0; i<dis.length; i++)
    {
      Element dataItemElemTag =  doc.createElement(schemaDefPrefix+"element");
      String sanitizedUdaName = dis[i].getIdentifier();
      dataItemElemTag.setAttribute("name", sanitizedUdaName);
      // minOccurs 0 makes every data item optional, which matches create requests that send only
      // some items.
      dataItemElemTag.setAttribute("minOccurs", "0");
      diType = convertTypeIflowToXsd(dis[i].getType());
      dataItemElemTag.setAttribute("type", diType);
      contextSequenceTag.appendChild(dataItemElemTag);
    }
    return contextSequenceTag;
  }

  /**
   * Builds the same properties as createFactoryDocument but echoes the SOAP header keys, and picks
   * the plan through the version-fallback lookup.
   */
  private Document handleAsapGetFactProps(Element requestRoot) throws Exception
  {
    Document doc = DOMUtils.createDocument();
    Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    // getPlanIdForCreateInst falls back to the plan-name lookup when the ver parameter does not
    // match a usable version.
    long planId = getPlanIdForCreateInst();
    Plan plan = WFObjectFactory.getPlan(planId, wfs);
    DataItemRef dataItems[] = plan.getDataItemRefs();
    Element getPropertiesRsTag = doc.createElementNS(asapUri,asapPrefix+"GetPropertiesRs");
    bodyTag.appendChild(getPropertiesRsTag); 
    Element keyTag = doc.createElement(asapPrefix+"Key");
    keyTag.appendChild(doc.createTextNode(plan.getPlanURI()));
    getPropertiesRsTag.appendChild(keyTag);
    String planName = plan.getName();
    Element nameTag = doc.createElement(asapPrefix+"Name");
    nameTag.appendChild(doc.createTextNode(planName));
    getPropertiesRsTag.appendChild(nameTag);
    Element subjectTag = doc.createElement(asapPrefix+"Subject");
    subjectTag.appendChild(doc.createTextNode(plan.getTitle()));
    getPropertiesRsTag.appendChild(subjectTag);
    Element descriptionTag = doc.createElement(asapPrefix+"Description");
    descriptionTag.appendChild(doc.createTextNode(plan.getDesc()));
    getPropertiesRsTag.appendChild(descriptionTag);
    Element contextDataSchemaTag = doc.createElement(asapPrefix+"ContextDataSchema");
    getPropertiesRsTag.appendChild(contextDataSchemaTag);
    Element schemaTag = doGetContextSchema(doc, dataItems, plan.getId());
    contextDataSchemaTag.appendChild(schemaTag);
    Element resultDataSchemaTag = doc.createElement(asapPrefix+"ResultDataSchema");
    getPropertiesRsTag.appendChild(resultDataSchemaTag);
    Element schemaTag2 = doGetResultSchema(doc, dataItems, planId);
    resultDataSchemaTag.appendChild(schemaTag2);
    Element expirationTag = doc.createElement(asapPrefix+"Expiration");
    // "P120D" is an XML Schema duration of 120 days and is returned as a fixed value.
    expirationTag.appendChild(doc.createTextNode("P120D"));
    getPropertiesRsTag.appendChild(expirationTag);
    return doc;
  }
  
  /**
   * SWAP create reads children of the swap root; the "subject" element becomes the instance name
   * and no title is passed.
   */
  private Document handleSwapCreateProcInst(Element requestRoot) throws Exception
  {
    String name = AsapUtils.getChildTagValue(requestRoot, "subject");
    String description = AsapUtils.getChildTagValue(requestRoot, "description");
    String parentProcessURI =  AsapUtils.getChildTagValue(requestRoot, "observer");
    // Prefixing "swap:" marks the observer's protocol; doGetInstProps later lists only "asap:"
    // entries as observers.
    if(parentProcessURI != null && !parentProcessURI.equals(""))
      parentProcessURI = "swap:" + parentProcessURI;
    Properties dataItemProperties = new Properties();
    Element contextDataElement = AsapUtils.getNamedChildElement(requestRoot, "contextData");
    NodeList dataItemNodeList = contextDataElement.getChildNodes();
    int numDataItems = dataItemNodeList.getLength();
    for (int i=0; i<numDataItems; i++)
    {
      Node dataItemNode = dataItemNodeList.item(i);
      if ( dataItemNode.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String dataItemName = dataItemNode.getLocalName();
      String dataItemValue = AsapUtils.getTagValue(dataItemNode);
      dataItemProperties.put(dataItemName, dataItemValue);
    }
    // handle custom attributes
    String customAttributeValue = AsapUtils.getChildTagValue(requestRoot, "custom1");
    if(customAttributeValue != null && !customAttributeValue.equals(""))
      dataItemProperties.put("_custom1", customAttributeValue);  
    customAttributeValue = AsapUtils.getChildTagValue(requestRoot, "custom2");
    if(customAttributeValue != null && !customAttributeValue.equals(""))
      dataItemProperties.put("_custom2", customAttributeValue);  
    customAttributeValue = AsapUtils.getChildTagValue(requestRoot, "custom3");
    if(customAttributeValue != null && !customAttributeValue.equals(""))
      dataItemProperties.put("_custom3", customAttributeValue);  
    customAttributeValue = AsapUtils.getChildTagValue(requestRoot, "custom4");
    if(customAttributeValue != null && !customAttributeValue.equals(""))
      dataItemProperties.put("_custom4", customAttributeValue);  
    customAttributeValue = AsapUtils.getChildTagValue(requestRoot, "custom5");
    if(customAttributeValue != null && !customAttributeValue.equals(""))
      dataItemProperties.put("_custom5", customAttributeValue);  
    //Global Key
    String globalKeyValue = AsapUtils.getChildTagValue(requestRoot, "globalKey");
    if(globalKeyValue != null && !globalKeyValue.equals(""))
      dataItemProperties.put("_globalKey", globalKeyValue);  
	
    // Protocol 2 tells doCreateProcInst not to convert DATE values, so SWAP clients send dates in
    // the engine's own format.
    ProcessInstance pi = doCreateProcInst(name, null, description, parentProcessURI, dataItemProperties, 2);
    Document doc = DOMUtils.createDocument();
    Element swapTag = doc.createElement("swap");
    doc.appendChild(swapTag);
    Element keyTag = doc.createElement("key");
    keyTag.appendChild(doc.createTextNode(pi.getProcessURI()));
    swapTag.appendChild(keyTag);
    return doc;
  }
  
  /**
   * ASAP create reads Name, Subject, Description, ObserverKey and ContextData from the first child
   * of the SOAP Body.
   */
  private Document handleAsapCreateProcInst(Element requestRoot) throws Exception
  {
    Document doc = DOMUtils.createDocument();
    Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
    Element methodElement = AsapUtils.getFirstChildElement(bodyElement);
    String name = AsapUtils.getChildTagValue(methodElement, "Name");
    String subject = AsapUtils.getChildTagValue(methodElement, "Subject");
    String description  = AsapUtils.getChildTagValue(methodElement, "Description");
    String parentProcessURI =  AsapUtils.getChildTagValue(methodElement, "ObserverKey");
    if(parentProcessURI != null && !parentProcessURI.equals(""))
      parentProcessURI = "asap:" + parentProcessURI;
    Properties dataItemProperties = new Properties();
    Element contextDataElement = AsapUtils.getNamedChildElement(methodElement, "ContextData");
    NodeList dataItemNodeList = contextDataElement.getChildNodes();

    int numDataItems = dataItemNodeList.getLength();
    for (int i=0; i<numDataItems; i++)
    {
      Node dataItemNode = dataItemNodeList.item(i);
      if ( dataItemNode.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String dataItemName = dataItemNode.getLocalName();
      String dataItemValue = AsapUtils.getTagValue(dataItemNode);
      // Empty context values are dropped, so an empty element leaves the plan's default for that
      // item instead of overwriting it with "".
      if(dataItemValue != null && !dataItemValue.equals(""))
        dataItemProperties.put(dataItemName, dataItemValue);
    }
    // Protocol 1 makes doCreateProcInst convert DATE values from XSD format.
    ProcessInstance pi = doCreateProcInst(name, subject, description, parentProcessURI, dataItemProperties, 1);
    Element createInstanceRsTag = doc.createElementNS(asapUri,asapPrefix+"CreateInstanceRs");
    bodyTag.appendChild(createInstanceRsTag);
    Element instanceKeyTag = doc.createElement(asapPrefix+"InstanceKey");
    instanceKeyTag.appendChild(doc.createTextNode(pi.getProcessURI()));
    createInstanceRsTag.appendChild(instanceKeyTag);
    return doc;
  }

  /**
   * Starts a new instance of the plan chosen by the query parameters. Only non-empty name,
   * subject, description and parent URI are applied, and only data items the plan knows are kept.
   */
  private ProcessInstance doCreateProcInst(String name, String subject, String description, String parentProcessURI
      , Properties dataItems, int protocol) throws Exception
  {
    long planId = getPlanIdForCreateInst();
    ProcessInstantiator piTor = WFObjectFactory.getProcessInstantiator(planId, wfs);
    if (name != null && !name.equals(""))
    {
      piTor.setName(name);
    }	
    if (subject != null && !subject.equals(""))
    { 
      piTor.setTitle(subject);
    }
    if (description != null && !description.equals(""))
    { 
      piTor.setDescription(description);
    }
    if(parentProcessURI != null && !parentProcessURI.equals(""))
      piTor.setParentProcessURI(parentProcessURI);

    Properties piDataItems = new Properties();
    // propertyNames also includes entries of the Properties defaults chain; the Properties built
    // by the callers here have no defaults.
    Enumeration dataItemIds = dataItems.propertyNames();
    while (dataItemIds.hasMoreElements())
    {
      String dataItemId = (String)dataItemIds.nextElement();
      // Keys are looked up by identifier, and a key with no matching data item is dropped without
      // an error.
      DataItem di = piTor.getDataItemById(dataItemId);
      if (di != null)
      { 
        String dataItemValue = (String)dataItems.get(dataItemId);
        // Only protocol 1 converts dates. An ASAP value in XSD date form is rewritten into the
        // engine's date format before it is stored.
        if (protocol == 1 && di.getType().equals("DATE"))
          dataItemValue = AsapUtils.convXsdDateToIflowDate(dataItemValue);
        // Values are passed on under the data item's name, which may differ from the identifier
        // used to find it.
        piDataItems.put(di.getName(), dataItemValue);
      }
    }
    piTor.setDataItemValues(piDataItems);
    ProcessInstance pi = piTor.startNewProcess();
    return pi;
  }

  /**
   * A version that fails to resolve, for example an unknown "3.0", is retried as a plain plan-name
   * lookup instead of failing the request.
   */
  private long getPlanIdForCreateInst() throws Exception
  {
    planName = request.getParameter("planName");
    String version = request.getParameter("ver");
    if(version != null && !version.equals(""))
    {
      try
      {
        Log.println(2,"getPlanIdForCreateInst(): Completed");
        return getPlanIdForNameVersion(planName, version);
      }
      catch(ModelException me)
      {
        Log.println(2,"getPlanIdForCreateInst(): Completed");
        return getPlanIdForPlanName(planName);
      }
    }
    //If we get here, then no version number/label is in query string
    Log.println(2,"getPlanIdForCreateInst(): Completed");
    return getPlanIdForPlanName(planName);
  }

  /**
   * Unlike getPlanIdForCreateInst, this passes a version-lookup failure straight to the caller.
   */
  private long getPlanId() throws Exception
  {
    planName = request.getParameter("planName");
    String version = request.getParameter("ver");
    // If there is a version in the query string, look up the plan with that version
    if (version != null && !version.equals(""))
    {
      Log.println(2,"getPlanId(): Completed");
      return getPlanIdForNameVersion(planName, version);

    }
    // If we get here, then no version number/label is in query string
    Log.println(2,"getPlanId(): Completed");
    return getPlanIdForPlanName(planName);
  }

  /**
   * Among history entries in state 0 or 1, the first whose "major.minor" text equals version wins.
   * State 1 is returned directly, while state 0 is returned only if the caller owns it.
   */
  private long getPlanIdForNameVersion(String planName, String version) throws ModelException
  {
    long planId = -1;

    PlanVersionHistoryElement[] planHistory = wfs.getPlanVersionHistory(planName);
    int i;
    for(i=0; i<planHistory.length; i++)
    {
      int planState = planHistory[i].getState();
      if(planState == 1 || planState == 0)
      {
        // Versions are compared as text, so major 2 and minor 1 give "2.1" and a request for
        // "2.10" does not match it.
        String planVersion =  (planHistory[i].getMajorVersion() + "." + planHistory[i].getMinorVersion());
        if (planVersion.equals(version))
        {
            planId =  planHistory[i].getPlanId();
            break;
        }
      }
    }
    // If no entry matched, ModelException 10242 carries the plan name and the requested version.
    if (planId < 0)
    {
      ModelException me = new ModelException(10242);
      me.setParam(0, planName);
      me.setParam(1, version);
      throw (me);
    }
    else
    {
      // i still points at the matched entry because the loop broke out at that index.
      int planState = planHistory[i].getState();
      if (planState == 1)
      {
        return planId;
      }
      else
      {
        String owner = planHistory[i].getOwner();
        String requestUser = wfs.getUserName();
        // The owner comparison ignores case here, unlike the exact match used in
        // getPlanIdForPlanName.
        if (planState == 0 && owner.equalsIgnoreCase(requestUser))
          return planId;
        else
        {
          ModelException me = new ModelException(10261);
          me.setParam(0, planName);
          me.setParam(1, version);
          me.setParam(2, requestUser);
          me.setParam(3, planId);
          me.setParam(4, ProcessDefinitionStateValues
                                    .getFromInt(planState)
                                    .getPropertyKey());
          me.setParam(5, owner);
          throw (me);
        }
      }
    }
  }

  /**
   * The first history entry in state 1 wins. Failing that, the last entry in state 0 whose owner
   * exactly equals the session user is used, and if neither exists ModelException 10095 is thrown.
   */
  private long getPlanIdForPlanName(String planName) throws Exception
  {
    long planId = -1;

    PlanVersionHistoryElement[] planHistory = wfs.getPlanVersionHistory(planName);

    for (int i=0; i<planHistory.length; i++)
    {
      if (planHistory[i].getState() == 1)
      {
        planId =  planHistory[i].getPlanId();
        break;
      }
    }
    String requestUser = wfs.getUserName();
    if (planId<0)
    {
      for (int i=0; i<planHistory.length; i++)
      {
        // There is no break, so with several state-0 entries owned by the user the last one in
        // history order is chosen.
        if (planHistory[i].getState() == 0 &&
            requestUser.equals(planHistory[i].getOwner() ) )
                planId = planHistory[i].getPlanId();
      }
    }

    if (planId < 0)
    {
      ModelException me = new ModelException(10095);
      me.setParam(0, requestUser);
      me.setParam(1, planName);
      throw (me);
    }
	return planId;
  }
  
  /**
   * Splits the ResultData children into the "_Option" value and ordinary data items, then
   * completes the activity named by pid and aid.
   */
  private Document handleAsapComplete(Element requestRoot) throws Exception
  {
    Document doc = DOMUtils.createDocument();
    Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
    Element methodElement = AsapUtils.getNamedChildElement(bodyElement, "CompletedRq");
    Element resultDataElement = AsapUtils.getNamedChildElement(methodElement, "ResultData");
    Properties dataItemProperties = new Properties();
    // Without ResultData or an "_Option" child the option stays "", and doComplete passes that
    // empty option on.
    String option = "";
    if (resultDataElement != null)
    {
      NodeList dataItemNodeList = resultDataElement.getChildNodes();
      int numDataItems = dataItemNodeList.getLength();
      for (int i=0; i<numDataItems; i++)
      {
        Node dataItemNode = dataItemNodeList.item(i);
        if ( dataItemNode.getNodeType() != Node.ELEMENT_NODE)
          continue;
        String dataItemName = dataItemNode.getLocalName();
        String dataItemValue = AsapUtils.getTagValue(dataItemNode);
        // "_Option" is the extra element that doGetResultSchema appends to the result schema, so
        // it is treated as a routing choice and never stored as a data item.
        if (dataItemName.equals("_Option"))
        {
          option = dataItemValue;
        }
        else
        {
          dataItemProperties.put(dataItemName, dataItemValue);
        }
      }
    }
    doComplete(option, dataItemProperties);
    Element completeRsTag = doc.createElementNS(asapUri,asapPrefix+"CompletedRs");
    bodyTag.appendChild(completeRsTag);
    return doc;
  }
  
  /**
   * SWAP complete takes the option from its own element and the data from the resultData children;
   * the custom values come from processInfo.
   */
  private Document handleSwapComplete(Element requestRoot) throws Exception
  {
    String option = AsapUtils.getChildTagValue(requestRoot, "option");
    Properties dataItemProperties = new Properties();
    Element resultDataElement = AsapUtils.getNamedChildElement(requestRoot, "resultData");
    if (resultDataElement != null)
    {
      // getAllChildElements is used here, while the other handlers walk getChildNodes and skip
      // non-element nodes themselves.
      Element [] dataItemNodeList = AsapUtils.getAllChildElements(resultDataElement);
      int numDataItems = dataItemNodeList.length;
      for (int i=0; i<numDataItems; i++)
      {
        Element dataItemNode = dataItemNodeList[i];
        String dataItemName = dataItemNode.getLocalName();
        String dataItemValue = AsapUtils.getTagValue(dataItemNode);
        dataItemProperties.put(dataItemName, dataItemValue);
      }
    }
    Element processInfoElement = AsapUtils.getNamedChildElement(requestRoot, "processInfo");
    if (processInfoElement != null)
    {
      String customAttributeValue = AsapUtils.getChildTagValue(processInfoElement, "custom1");
      if(customAttributeValue != null && !customAttributeValue.equals(""))
        dataItemProperties.put("_custom1", customAttributeValue);  
      customAttributeValue = AsapUtils.getChildTagValue(processInfoElement, "custom2");
      if(customAttributeValue != null && !customAttributeValue.equals(""))
        dataItemProperties.put("_custom2", customAttributeValue);  
      customAttributeValue = AsapUtils.getChildTagValue(processInfoElement, "custom3");
      if(customAttributeValue != null && !customAttributeValue.equals(""))
        dataItemProperties.put("_custom3", customAttributeValue);  
      customAttributeValue = AsapUtils.getChildTagValue(processInfoElement, "custom4");
      if(customAttributeValue != null && !customAttributeValue.equals(""))
        dataItemProperties.put("_custom4", customAttributeValue);  
      customAttributeValue = AsapUtils.getChildTagValue(processInfoElement, "custom5");
      if(customAttributeValue != null && !customAttributeValue.equals(""))
        dataItemProperties.put("_custom5", customAttributeValue);  
    }
    doComplete(option, dataItemProperties);
    Document doc = DOMUtils.createDocument();
    Element swapTag = doc.createElement("swap");
    doc.appendChild(swapTag);
    return doc;
  }

  /**
   * pid and aid select the process and activity instance; missing or non-numeric values throw
   * NumberFormatException from the Long constructor.
   */
  private void doComplete(String option, Properties dataItemProperties) throws Exception
  {
    procId = request.getParameter("pid");
    actInstId = request.getParameter("aid");
    long processInstanceId = new Long(procId).longValue();
    long activityInstanceId = new Long(actInstId).longValue();
    ProcessInstance procInst = WFObjectFactory.getProcessInstance(processInstanceId, wfs);
    NodeInstance nodeInst = procInst.getNodeInstance(activityInstanceId);
    Properties piDataItems = new Properties();

    // Custom attributes are only passed on if the process instance has them;
    // all other data items are passed on as they are.
    Enumeration dataItemNames = dataItemProperties.propertyNames();
    while(dataItemNames.hasMoreElements())
    {
      String dataItemName = (String)dataItemNames.nextElement();
      // The five custom names are forwarded only when the instance defines a data item by that
      // name, while every other key is passed on unchanged.
      if (   dataItemName.equals("_custom1")
          || dataItemName.equals("_custom2")
          || dataItemName.equals("_custom3")
          || dataItemName.equals("_custom4")
          || dataItemName.equals("_custom5")  )
      {
        if (procInst.hasDataItem(dataItemName))
        {
          piDataItems.put(dataItemName, dataItemProperties.get(dataItemName));
        }
      }
      else
      {
        piDataItems.put(dataItemName, dataItemProperties.get(dataItemName));
      }
	}
    ((NodeInstanceImpl) nodeInst).subProcessCompleted(option, piDataItems);
  }

  /**
   * Reads pid for every instance-level operation, and a missing or non-numeric pid throws before
   * any lookup.
   */
  private ProcessInstance getProcessInstance() throws Exception
  {
    procId = request.getParameter("pid");
    long processInstanceId = new Long(procId).longValue();
    return WFObjectFactory.getProcessInstance(processInstanceId, wfs);
  }

  /**
   * Reuses a WFSession stored in the HttpSession. Otherwise it reads console.conf, picks
   * credentials by protocol and logs into the first configured server. In both cases baseURL is
   * refreshed from the server, and every failure is rethrown as ModelException 18321.
   */
  private void ensureLoggedIn(int protocol) throws Exception
  {
    try {
      // wfs is reset first so a stale session from an earlier call on this instance is never used.
      wfs = null;
      Object obj = session.getAttribute("ModelsessionID");
      // Only an attribute that really is a WFSession is reused; sessionCreated stays false, so
      // that session is not logged out after the response.
      if (obj != null && obj instanceof WFSession)
          wfs =  (WFSession) obj;
      if (wfs == null)
      { 
		String filePath = getFilePath("console.conf");
          
		this.props = new Properties();
        BufferedReader in = new BufferedReader(new FileReader(filePath));
	
        try
        {
          String line=null;
          line = in.readLine();
          while(line != null)
          {
            line = line.trim();
            // Comment lines start with '#'. Other lines are split at the first '=', and lines
            // without '=' are ignored.
            if (!line.startsWith("#"))
            {
              // The split is at the first '=', so "Key = a=b" gives name "Key" and value "a=b"
              // after trimming.
              int pos = line.indexOf("=");
              if (pos != -1)
              { 
                String name = line.substring(0, pos);
                String value = line.substring(pos+1);
                this.props.setProperty(name.trim(), value.trim());
              }
            }
            line = in.readLine();
          }
        }
        finally
        {
          in.close();
        }
        hostName = props.getProperty("HostName");
        // Authentication is switched off only when the entry is present and not exactly "true"; an
        // absent entry means enabled.
        String authEnabled = props.getProperty("ASAPAuthEnabled", "true");

        // if swap request or (asap request with asap authentication), then get username, password 
        // from the http header or from the parameters
        if (protocol == 2 || 
            (protocol == 1 && authEnabled.equals("true")) )
        {
          String auth = request.getHeader("Authorization"); 
          if(auth != null && !auth.equals(""))
          {
            // Everything after the first "Basic " in the header is decoded as Base64 text.
            String encodedUserPass = auth.substring(auth.indexOf("Basic ") + 6);
            String decodedUserPass = new String(java.util.Base64.getMimeDecoder().decode(encodedUserPass));
            int sep = decodedUserPass.indexOf(':');
            // Decoding "u1:pw1" gives sep 2, user "u1" and password "pw1". A missing colon (-1) or
            // an empty user (0) is rejected with a challenge, and colons inside the password are
            // kept because only the first one splits.
            if  (sep <= 0)
            {
              includeChallenge = true;
              throw new ModelException(18323);
            }
            userName = decodedUserPass.substring(0, sep);
            passwd = decodedUserPass.substring(sep + 1);
          }
          else
          {
            // Without an Authorization header the u and p query parameters are used, and both must
            // be non-empty or a challenge is requested.
            userName = request.getParameter("u");
            passwd = request.getParameter("p");
            if (userName == null || userName.equals("")|| passwd == null || passwd.equals("") )
            {
              includeChallenge = true;
              throw new ModelException(18322);
            }
          }
        }
        else // ASAP with no authentication, get user name and password from config file
        {
		  // With authentication off, the default user from the config file is used. The password
		  // may be empty, but the user name may not.
		  userName = props.getProperty("DefaultASAPUser");
	      passwd = props.getProperty("DefaultASAPPassword");
	      if ( userName == null || userName.length() == 0)
  	      {
            throw new ModelException(18324);
  	      }
        }
        // The session is initialized with the same config properties, and the login targets the
        // first entry of the server list.
        wfs = WFObjectFactory.getWFSession(); 
        wfs.initForApplication(null,props);
        String serverName = wfs.getServerList()[0];
        wfs.logIn(serverName, userName, passwd);
        // Marking the session as created here makes sendResponse log it out after the reply is
        // written.
        sessionCreated = true;
      }
      // baseURL is read on every call, including a reused session, because the static URI builders
      // and WSDL generators depend on it.
      baseURL = wfs.getServerOption("TWFServerEMailBaseURL");
    }
    catch (Exception e) {
      // Every failure, including the credential ModelExceptions above, is wrapped in 18321.
      // includeChallenge has already been set when needed, so the 401 still goes out.
      throw new ModelException(18321, e);
    }
  }
    
  /**
   * Maps engine states to ASAP state strings; an unlisted state yields the literal "invalid state"
   * instead of an exception.
   */
  private static String convertToAsapState(int state)
  {
    switch (state)
    {
      case ProcessInstance.STATE_CREATED:
        return "open.notrunning";
      case ProcessInstance.STATE_RUNNING:
        return "open.running";
      case ProcessInstance.STATE_SUSPENDED:
        return "open.notrunning.suspended";
      case ProcessInstance.STATE_CLOSED:
        return "closed.completed";
      case ProcessInstance.STATE_ERROR:
        return "closed.abnormalCompleted";
      case ProcessInstance.STATE_ABORTED:
        return "closed.abnormalCompleted.aborted";
      default:
        return "invalid state";
    }
  }

  /**
   * These numbers are the values handleAsapChangeState switches on. Aborted and terminated both
   * map to 11, and an unknown string gets the same result as "closed.abnormalCompleted".
   */
  private static int convertFromAsapState(String state)
  {
    if(state.equals("open.notrunning"))
      return 3;
    if(state.equals("open.running"))
      return 7;
    if(state.equals("open.notrunning.suspended"))
      return 12;
    if(state.equals("closed.completed"))
      return 8;
    if(state.equals("closed.abnormalCompleted"))
      return 10;
    if(state.equals("closed.abnormalCompleted.aborted"))
      return 11;
    if(state.equals("closed.abnormalCompleted.terminated"))
      return 11;
    return 10;
  }

  private static String getContextDataSchemaUri(long planId) throws Exception
  {
    // The message names the required order of calls: ensureLoggedIn sets baseURL, and this builder
    // cannot run before it.
    if (baseURL == null)
    {
      throw (new Exception("Internal coding error: need to call ensureLogin before getContextDataSchemaUri"));
    }
    // With baseURL "<base>/" and plan id 42 this gives "<base>/contextData.jsp?pdid=42", which is
    // used both as the schema's target namespace and as the pd: prefix binding.
    return (baseURL+"contextData.jsp?pdid="+planId);
  }

  private static String getResultDataSchemaUri(long planId) throws Exception
  {
    if (baseURL == null)
    {
      throw (new Exception("Internal coding error: need to call ensureLogin before getResultDataSchemaUri"));
    }
    // This builds the same form as the context URI on resultData.jsp, so the two schemas of one
    // plan get distinct namespaces.
    return (baseURL+"resultData.jsp?pdid="+planId);

  }

  /**
   * Only seven engine type names are recognized and matching is case-sensitive; any other type,
   * such as "date" in lower case, throws ModelException 18080 naming the type.
   */
  private static String convertTypeIflowToXsd(String iflowType) throws Exception
  {
    if(iflowType.equals("BOOLEAN"))
      return schemaDefPrefix+"boolean";
    if(iflowType.equals("FLOAT"))
      return schemaDefPrefix+"float";
    if(iflowType.equals("INTEGER"))
      return schemaDefPrefix+"int";
    if(iflowType.equals("LONG"))
      return schemaDefPrefix+"long";
    if(iflowType.equals("STRING"))
      return schemaDefPrefix+"string";
    if(iflowType.equals("BIGDECIMAL"))
      return schemaDefPrefix+"decimal";
    if(iflowType.equals("DATE"))
      return schemaDefPrefix+"date";
    ModelException sof = new ModelException(18080L,
                                            "Type = " + iflowType);
    throw (sof);
  }

  // -- SWAP specific URLs request handlers --
  private Document handleFactoryGet() throws Exception
  {
	// Server type  Apache Tomcat  servlet container -- > isWAS = false
    //              WebSphere Application server  -- > isWAS = true 
	isWAS = wfs.getServerOption("ServerType").equalsIgnoreCase("EE-WS");
    
	// A parameter named wsdl, with or without a value, turns the factory GET into a WSDL request.
	// Otherwise the factory properties for the plan chosen by planName and ver are returned.
	Enumeration params = request.getParameterNames(); 
    boolean reqForWsdl = false;
    while (params.hasMoreElements())
    {
      Object obj = params.nextElement();
      String objStr = (String) obj;
      if (objStr.equals("wsdl"))
      {
        reqForWsdl = true;
        break;
      }
    }
    if (reqForWsdl)
      return handleGetPlanWsdl();
	
	// check for only wsdl in query string if it is WebSphere Application server
	if(isWAS)
    { 	
      String query = request.getQueryString();
      // On WebSphere the raw query string is also checked, for example "planName=P&wsdl" or a
      // query starting with "wsdl", in case the bare name does not show up among the parameter
      // names.
      if (query != null && ((query.startsWith("wsdl") || query.indexOf("&wsdl") != -1)))
      {
        return handleGetPlanWsdl();
      }
    }
	
	// Plain factory GETs use the strict lookup, so an unknown ver fails instead of falling back.
	long planId = getPlanId();
    Plan plan = WFObjectFactory.getPlan(planId, wfs);
	return createFactoryDocument(plan);
  }
  
  /**
   * Builds a standalone factory GetPropertiesRs whose response SenderKey is the plan URI. Both
   * schemas are embedded, which requires baseURL to be set.
   */
  public static Document createFactoryDocument(Plan plan) throws Exception
  {
    Log.println(2,"createFactoryDocument(): Started");
    Document doc = DOMUtils.createDocument();
    Element bodyTag = makeHeader(doc, plan.getPlanURI(), null, null);
    Element getPropertiesRsTag = doc.createElementNS(asapUri,asapPrefix+"GetPropertiesRs");
    bodyTag.appendChild(getPropertiesRsTag); 
    Element keyTag = doc.createElement(asapPrefix+"Key");
    keyTag.appendChild(doc.createTextNode(plan.getPlanURI()));
    getPropertiesRsTag.appendChild(keyTag);
    String planName = plan.getName();
    Element nameTag = doc.createElement(asapPrefix+"Name");
    nameTag.appendChild(doc.createTextNode(planName));
    getPropertiesRsTag.appendChild(nameTag);
    Element subjectTag = doc.createElement(asapPrefix+"Subject");
    subjectTag.appendChild(doc.createTextNode(plan.getTitle()));
    getPropertiesRsTag.appendChild(subjectTag);
    Element descriptionTag = doc.createElement(asapPrefix+"Description");
    descriptionTag.appendChild(doc.createTextNode(plan.getDesc()));
    getPropertiesRsTag.appendChild(descriptionTag);
    Element contextDataSchemaTag = doc.createElement(asapPrefix+"ContextDataSchema");
    getPropertiesRsTag.appendChild(contextDataSchemaTag);
    DataItemRef dis[] = plan.getDataItemRefs();
    contextDataSchemaTag.appendChild(doGetContextSchema(doc, dis, plan.getId()));
    Element resultDataSchemaTag = doc.createElement(asapPrefix+"ResultDataSchema");
    getPropertiesRsTag.appendChild(resultDataSchemaTag);
    resultDataSchemaTag.appendChild(doGetResultSchema(doc, dis, plan.getId()));
    Element expirationTag = doc.createElement(asapPrefix+"Expiration");
    expirationTag.appendChild(doc.createTextNode("P120D"));
    getPropertiesRsTag.appendChild(expirationTag);
    Log.println(2,"createFactoryDocument(): Completed");
	return doc;
  }

  /**
   * pdid takes priority over planName. With neither present, ModelException 10467 is logged and
   * thrown.
   */
  private Document handleGetPlanWsdl() throws Exception
  {
    long planId = -1;
    String planName = null;
    Enumeration params = request.getParameterNames();
    while (params.hasMoreElements())
    {
      Object obj = params.nextElement();
      String objStr = (String) obj;
      // check for pdid parameter
      if (objStr.equals("pdid"))
      {
        // A non-numeric pdid throws NumberFormatException rather than falling back to planName.
        planId  = Long.parseLong(request.getParameter("pdid"));
      }
      // check for planName parameter
      if (objStr.equals("planName"))
      {
        planName  = request.getParameter("planName");
      }
    }
    if(planId == -1)
    {
      if (planName != null && !planName.equals(""))
      {
        // A name-only lookup uses the rule of getPlanIdForPlanName and ignores any ver parameter.
        planId = getPlanIdForPlanName(planName);
      }
      else // there is no pdid and planName parameters
      {
        // pdid or planname must have value and must be part of url
        ModelException me = new ModelException(10467);
        log.println("SwapHandler.handleGetPlanWsdl: "+me);
        throw (me);
      }
    }
    Plan plan = WFObjectFactory.getPlan(planId, wfs);
    return SwapHandler.genFactoryWsdl(plan);
  }
  
  /**
   * Answers with the registry WSDL or with the registry properties. WebSphere decides by the raw
   * query string, and other containers by whether a wsdl parameter exists.
   */
  private Document handleServRegGet() throws Exception
  {
    // Server type  Apache Tomcat  servlet container -- > isWAS = false
    //              WebSphere Application server  -- > isWAS = true 
	isWAS = wfs.getServerOption("ServerType").equalsIgnoreCase("EE-WS");
	
	// check for ?wsdl or ?wsdl=&pars
    String wsdlParam = request.getParameter("wsdl");
    String servRegUrl = baseURL + "ServReg.jsp";
    Document doc = DOMUtils.createDocument();
    
	// check for only wsdl in query string if it is WebSphere Application server
    if(isWAS)
    { 	
      String query = request.getQueryString();
	  // The raw query is checked the same way as in handleFactoryGet, so "wsdl" at the start or
	  // "&wsdl" anywhere selects the WSDL.
	  if (query != null && ((query.startsWith("wsdl") || query.indexOf("&wsdl") != -1)))
      {
        // doc is replaced by the generated WSDL document, so the empty document created above is
        // discarded on this path.
        doc = SwapHandler.genServiceRegistryWsdl();
      }
      else // create and return the service registry properties in other cases
      {
        Element bodyTag = makeHeader(doc, servRegUrl, null, null);
        doc = doGetServRegProps(doc, bodyTag);
      }
	}
	// tomcat and all other servlet containers
    else if (wsdlParam != null)  // ?wsdl, ?wsdl=&pars
      doc = SwapHandler.genServiceRegistryWsdl();
	else // no ?wsdl or ?wsdl=&pars
    {
      Element bodyTag = makeHeader(doc, servRegUrl, null, null);
      doc = doGetServRegProps(doc, bodyTag);
    }
    return doc;
  }
  
  /**
   * The registry properties come back inside a SOAP envelope that echoes the request's header
   * keys. Being static, this relies on baseURL having been set by an earlier ensureLoggedIn.
   */
  public static Document handleAsapGetServRegProps(Element requestRoot) throws Exception
  {
    Log.println(2,"handleAsapGetServRegProps(): Started");
    Document doc = DOMUtils.createDocument();
    Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    Log.println(2,"handleAsapGetServRegProps(): Completed");
    return doGetServRegProps(doc, bodyTag);
  }
  
  /**
   * Appends GetPropertiesRs to bodyTag and returns the same doc it was given; the key is the
   * registry endpoint and the description names the WSDL URL.
   */
  private static Document doGetServRegProps(Document doc, Element bodyTag) throws Exception
  {
    Element getPropertiesRsTag = doc.createElementNS(asapUri,asapPrefix+"GetPropertiesRs");
    bodyTag.appendChild(getPropertiesRsTag); 
    String servRegUrl = baseURL + "ServReg.jsp";
    String wsdlUrl = servRegUrl+"?wsdl";
    Element keyTag = doc.createElement(asapPrefix+"Key");
    keyTag.appendChild(doc.createTextNode(servRegUrl));
    getPropertiesRsTag.appendChild(keyTag);
    Element nameTag = doc.createElement(asapPrefix+"Name");
    nameTag.appendChild(doc.createTextNode("Service Registry"));
    getPropertiesRsTag.appendChild(nameTag);
    String servRegDesc = "The Service Registry defined by Wf-XML 2.0 is a container for factories (process definitions). "
                         + "The Service Registry can provide a list of factories it contains. " 
                         + "New factories can be added to the Service Registry. "
                         + "The Service Registry WSDL is located at " + wsdlUrl;
    Element descriptionTag = doc.createElement(asapPrefix+"Description");
    descriptionTag.appendChild(doc.createTextNode(servRegDesc));
    getPropertiesRsTag.appendChild(descriptionTag);
    return doc;
  }
  
  private Document handleGetContextDataSchema() throws Exception
  {
    String planIdStr = request.getParameter("pdid");
    // With no pdid the plan comes from planName and ver through the strict lookup, while a given
    // pdid is parsed directly.
    long planId = planIdStr == null ? getPlanId() : Long.parseLong(planIdStr);
    Plan plan = WFObjectFactory.getPlan(planId, wfs);
    Document doc = DOMUtils.createDocument();
    DataItemRef dis[] = plan.getDataItemRefs();
    doc.appendChild(doGetContextSchema(doc,dis,planId));
    return doc;
  }

  /**
   * The schema's target namespace and its pd: binding are both the context-data URI. Data items go
   * into a complex type named ContextDataType whose elements are qualified by elementFormDefault.
   */
  private static Element doGetContextSchema(Document doc, DataItemRef[] dis, long planId) throws Exception
  {
    String cdsUri = getContextDataSchemaUri(planId);
    Element schemaTag = doc.createElement(schemaDefPrefix+"schema");
    schemaTag.setAttribute(schemaDefNSattr, schemaDefUri);
    schemaTag.setAttribute("targetNamespace", cdsUri);
    schemaTag.setAttribute(iflowNSattr, cdsUri);
    schemaTag.setAttribute("elementFormDefault", "qualified");
    Element contextDataTypeTag = doc.createElement(schemaDefPrefix+"complexType");
    contextDataTypeTag.setAttribute("name", "ContextDataType");
    schemaTag.appendChild(contextDataTypeTag);
    Element contextSequenceTag = getDataItemsInSequenceTag(doc, dis);
    contextDataTypeTag.appendChild(contextSequenceTag);
    return schemaTag;
  }

  private Document handleGetResultDataSchema() throws Exception
  {
    String planIdStr = request.getParameter("pdid");
    // pdid is required here; without it parseLong throws, since there is no planName fallback as
    // in the context-data handler.
    long planId = Long.parseLong(planIdStr);
    Plan plan = WFObjectFactory.getPlan(planId, wfs);
    Document doc = DOMUtils.createDocument();
    DataItemRef[] dis = plan.getDataItemRefs();
    doc.appendChild(doGetResultSchema(doc, dis, planId));
    return doc;
  }
  
  /**
   * Built like the context schema under the result-data URI, plus a trailing optional "_Option"
   * string element.
   */
  private static Element doGetResultSchema(Document doc, DataItemRef[] dis, long planId) throws Exception
  {
    String rdsUri = getResultDataSchemaUri(planId);
    Element schemaTag2 = doc.createElement(schemaDefPrefix+"schema");
    schemaTag2.setAttribute(schemaDefNSattr, schemaDefUri);
    schemaTag2.setAttribute("targetNamespace", rdsUri);
    schemaTag2.setAttribute(iflowNSattr, rdsUri);
    schemaTag2.setAttribute("elementFormDefault", "qualified");
    Element resultDataTypeTag = doc.createElement(schemaDefPrefix+"complexType");
    resultDataTypeTag.setAttribute("name", "ResultDataType");
    schemaTag2.appendChild(resultDataTypeTag);
    Element resultSequenceTag = getDataItemsInSequenceTag(doc, dis);
    resultDataTypeTag.appendChild(resultSequenceTag);
    // "_Option" is what handleAsapComplete pulls out of ResultData as the completion option
    // instead of treating it as a data item.
    Element optionTag = doc.createElement(schemaDefPrefix+"element");
    optionTag.setAttribute("minOccurs", "0");
    optionTag.setAttribute("type", schemaDefPrefix+"string");
    optionTag.setAttribute("name", "_Option");
    resultSequenceTag.appendChild(optionTag);
    return schemaTag2;
  }
  
  // -- XPDL request Handlers --
  
  private Document handleGetDefinition(Element requestRoot) throws Exception
  {
	// Returns the plan chosen by planName and ver as XPDL inside a GetDefinitionRs element.
	Document doc = DOMUtils.createDocument();
	Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    long planId = getPlanId();
    Plan plan = WFObjectFactory.getPlan(planId, wfs);
	Element getDefinitionRsTag = doc.createElementNS(wfxmlUri, wfxmlPrefix+"GetDefinitionRs");
	bodyTag.appendChild(getDefinitionRsTag); 
	// get the definition of a plan in XPDL format
	Properties convertProps = new Properties();
    Document planDocument = plan.convertToXPDLDom(convertProps);
    // plan document is not the part of the current document
    // so lets import the plan document node to the current document
	// and associate it with the Definition element 	
	Node planDocumentNode = planDocument.getDocumentElement();
	// Nodes from another Document cannot be appended directly under DOM rules, so the XPDL root is
	// deep-copied into this document first.
	Node importNode = doc.importNode(planDocumentNode, true);
    getDefinitionRsTag.appendChild(importNode);
    return doc;
  }
  
  /**
   * Takes the first element inside Definition as XPDL. It then either rewrites the chosen plan or
   * creates a new one, depending on that plan's state, and returns the stored result as XPDL.
   */
  private Document handleSetDefinition(Element requestRoot) throws Exception
  {
	Document doc = DOMUtils.createDocument();
	Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
    Element methodElement = AsapUtils.getNamedChildElement(bodyElement, "SetDefinitionRq");
	Element definitionElement = AsapUtils.getNamedChildElement(methodElement, "Definition");
	Element xpdlElem = AsapUtils.getFirstChildElement(definitionElement);
	// Copy the XPDL element into a document of its own
	Document xpdlDoc = DOMUtils.createDocument(); 
	// The XPDL element is deep-copied into its own document because convertFromXPDLDom takes a
	// whole Document.
	Node importedNode = xpdlDoc.importNode(xpdlElem, true);
	xpdlDoc.appendChild(importedNode);
  
	long planId = getPlanId();
	Plan plan = WFObjectFactory.getPlan(planId, wfs);
	// check the state of the plan 
	// if it is in draft state then update the plan
	// if it is not in draft state then create a new plan
	// with draft state and update it with plan information.
	int state = plan.getState();
	Element resposeXpdlElem = null;
	Properties convertProps = new Properties();
    // A plan in state 0 is edited in place between startEdit and commitEdit. Any other state
    // leaves that plan untouched and creates a new definition from the XPDL.
    if (state == 0)
    {
      plan.startEdit();
      plan.convertFromXPDLDom(xpdlDoc);
      plan.commitEdit();
	  Document response = plan.convertToXPDLDom(convertProps);
	  resposeXpdlElem = response.getDocumentElement();
    }
    else 
    {
      // Create a new plan in draft state with plan information
      Plan newPlan = WFObjectFactory.getPlan();
      newPlan.setWFSession(wfs);
      newPlan.startEdit();
      newPlan.convertFromXPDLDom(xpdlDoc);
      // createProcessDef returns the stored plan, so the reply is built from the saved definition
      // rather than from the editing object.
      newPlan = newPlan.createProcessDef();
      Document response = newPlan.convertToXPDLDom(convertProps);
	  resposeXpdlElem = response.getDocumentElement();
    }
	// Create a SetDefinitionRs element and add resposeXpdlElem element as child element
	Element setDefinitionRsTag = doc.createElementNS(wfxmlUri, wfxmlPrefix+"SetDefinitionRs");
	bodyTag.appendChild(setDefinitionRsTag);
	// resposeXpdlElem is not the part of the current document
	// so import it into current document before associate it to setDefinitionRsTag
	Node importedNode2 = doc.importNode(resposeXpdlElem, true);
	setDefinitionRsTag.appendChild(importedNode2);
	return doc;
  }
  
  /**
   * Always creates a new definition from the XPDL in the request. No planName is read, and the
   * reply is the stored plan converted back to XPDL.
   */
  private Document handleNewDefinition(Element requestRoot) throws Exception
  {
	Document doc = DOMUtils.createDocument();
	Element bodyTag = makeResponseSkeleton(doc, requestRoot);
    Element bodyElement = AsapUtils.getNamedChildElement(requestRoot, "Body");
    Element methodElement = AsapUtils.getNamedChildElement(bodyElement, "NewDefinitionRq");
	Element definitionElement = AsapUtils.getNamedChildElement(methodElement, "Definition");
	Element xpdlElem = AsapUtils.getFirstChildElement(definitionElement);
	// Copy the XPDL element into a document of its own
	Document xpdlDoc = DOMUtils.createDocument(); 
	Node importedNode = xpdlDoc.importNode(xpdlElem, true);
	xpdlDoc.appendChild(importedNode);
	// Create a new plan in draft state with plan information and save
	Plan plan = WFObjectFactory.getPlan();
    plan.setWFSession(wfs);
    plan.startEdit();
    plan.convertFromXPDLDom(xpdlDoc);
    plan = plan.createProcessDef();
    Properties convertProps = new Properties();
    Document response = plan.convertToXPDLDom(convertProps);
	Element resposeXpdlElem = response.getDocumentElement();
	// Create a NewDefinitionRs element and add resposeXpdlElem element as child element
	Element newDefinitionRsTag = doc.createElementNS(wfxmlUri, wfxmlPrefix+"NewDefinitionRs");
	bodyTag.appendChild(newDefinitionRsTag);
	// resposeXpdlElem is not the part of the current document
	// so import it into current document before associate it to newDefinitionRsTag
	Node importedNode2 = doc.importNode(resposeXpdlElem, true);
	newDefinitionRsTag.appendChild(importedNode2);
	return doc;
  }

  private Document handleListDefinitions(Element requestRoot) throws Exception
  {
	  Document doc = DOMUtils.createDocument();
	  Element bodyTag = makeResponseSkeleton(doc, requestRoot);
	  // openBatchedList(8) opens the plan list, and the inline comment gives its scope as draft
	  // and published plans.
	  WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfs);
	  //Get all draft and published plans
      wfObjectList.openBatchedList(8);
	  Object[] tempList = null;
	  ArrayList all = new ArrayList();
	  // Every batch of up to 1000 is collected first, and the list is closed before any response
	  // element is built.
	  while((tempList = wfObjectList.getNextBatch(1000)) != null)
	  {
	    for(int i = 0; i < tempList.length; i++) {
		  all.add(tempList[i]);
	    }
	  }
	  Object [] objList = all.toArray();
	  wfObjectList.closeList();
	  Element listDefinitionsRsTag = doc.createElementNS(wfxmlUri, wfxmlPrefix+"ListDefinitionsRs");
	  bodyTag.appendChild(listDefinitionsRsTag);
	  for(int i = 0; i < objList.length; i++)
	  {
        Plan plan = (Plan)objList[i];
		Element definitionInfoTag = doc.createElement(wfxmlPrefix+"DefinitionInfo");
	    listDefinitionsRsTag.appendChild(definitionInfoTag);
		Element defKeyTag = doc.createElement(asapPrefix+"DefinitionKey");
		defKeyTag.appendChild(doc.createTextNode(plan.getPlanURI()));
		definitionInfoTag.appendChild(defKeyTag);
		Element nameTag = doc.createElement(asapPrefix+"Name");
		nameTag.appendChild(doc.createTextNode(plan.getName()));
		definitionInfoTag.appendChild(nameTag);
		Element descTag = doc.createElement(asapPrefix+"Description");
		descTag.appendChild(doc.createTextNode(plan.getDesc()));
		definitionInfoTag.appendChild(descTag);
		Element versionTag = doc.createElement(wfxmlPrefix+"Version");
		versionTag.appendChild(doc.createTextNode(plan.getVersion()));
		definitionInfoTag.appendChild(versionTag);
        // State values: 0 = draft, 1 = published, 2 = private, 3 = obsolete, 4 = deleted
        int state = plan.getState();
		String stateString = "";
		// Each known Plan state constant becomes a readable word; any other value is reported as
		// "Draft".
		switch(state)
		{
          case Plan.STATE_DRAFT:
            stateString = "Draft";
            break;
          case Plan.STATE_PUBLISHED:
            stateString = "Published";
            break;
          case Plan.STATE_PRIVATE:
             stateString = "Private";
            break;
          case Plan.STATE_OBSOLETE:
            stateString = "Obsolete";
            break;
          case Plan.STATE_DELETED:
            stateString = "Deleted";
            break;
		  default:
            stateString = "Draft";
		}
		Element statusTag = doc.createElement(wfxmlPrefix+"Status");
		statusTag.appendChild(doc.createTextNode(stateString));
		definitionInfoTag.appendChild(statusTag);
	  }
	  return doc;
  }
    
  // -- Other helper methods --
  
  private static Element makeResponseSkeleton(Document doc, Element requestRoot)throws Exception
  {
    // The response SenderKey is the request's ReceiverKey and the response ReceiverKey is the
    // request's SenderKey, so keys are swapped; the RequestId is copied unchanged.
    String reqSenderKey = getReqSenderKey(requestRoot);
    String requestId = getRequestId(requestRoot);
    // get the Response sender key from the request message
    Element header = AsapUtils.getNamedChildElement(requestRoot, "Header");
    Element request = AsapUtils.getNamedChildElement(header, "Request");
    Element reqReceiverKeyEle = AsapUtils.getNamedChildElement(request, "ReceiverKey");
    String reqReceiverKey = null;
    // check for ReceiverKey in the request header -- may not be present
    if (reqReceiverKeyEle != null)
      reqReceiverKey = AsapUtils.getTagValue(reqReceiverKeyEle);
    // Any key that was not in the request stays null and makeHeader leaves that element out.
    Element bodyTag = makeHeader(doc, reqReceiverKey, reqSenderKey, requestId);
    return bodyTag;
  }

   /**
    * Walks Header, then Request, then SenderKey, and returns null at the first level that is
    * missing.
    */
   private static String getReqSenderKey(Element requestRoot)
   {
	  Element header = AsapUtils.getNamedChildElement(requestRoot, "Header");
	  if( header == null ) {
	  	return null;
	  }

	  Element request = AsapUtils.getNamedChildElement(header, "Request");
	  if( request == null ) {
	  	return null;
	  }

      Element reqSenderKeyEle = AsapUtils.getNamedChildElement(request, "SenderKey");
	  if( reqSenderKeyEle == null ) {
	  	return null;
	  }

    return AsapUtils.getTagValue(reqSenderKeyEle);
   }

   /**
    * This follows the same null-safe path as getReqSenderKey but ends at RequestId.
    */
   private static String getRequestId(Element requestRoot)
   {
	  Element header = AsapUtils.getNamedChildElement(requestRoot, "Header");
	  if( header == null ) {
	  	return null;
	  }

	  Element request = AsapUtils.getNamedChildElement(header, "Request");
	  if( request == null ) {
	  	return null;
	  }

      Element requestIdEle = AsapUtils.getNamedChildElement(request, "RequestId");
	  if( requestIdEle == null ) {
	  	return null;
	  }

    return AsapUtils.getTagValue(requestIdEle);
   }

  /**
   * Appends a new Envelope to doc, so doc must still be empty. The Header holds an as:Response
   * element and the method returns the empty Body for the caller to fill.
   */
  private static Element makeHeader(Document doc, String resSenderKey, String resReceiverKey, String requestId)throws Exception
  {
    Element envelopeTag = doc.createElementNS(soapUri, soapPrefix+"Envelope");
    envelopeTag.setAttribute(asapNSattr, asapUri);
    envelopeTag.setAttribute(soapNSattr, soapUri);
    envelopeTag.setAttribute(wfxmlNSattr, wfxmlUri);
    doc.appendChild(envelopeTag);
    Element headerTag = doc.createElement(soapPrefix+"Header");
    envelopeTag.appendChild(headerTag);
    Element responseTag = doc.createElementNS(asapUri,asapPrefix+"Response");
    headerTag.appendChild(responseTag);
    // Each optional header element is written only when its value is non-null, so GET responses
    // with null keys get an empty Response element.
    if(resSenderKey != null)
    {
      Element senderKeyTag = doc.createElement(asapPrefix+"SenderKey");
      senderKeyTag.appendChild(doc.createTextNode(resSenderKey));
      responseTag.appendChild(senderKeyTag);
    }
    if(resReceiverKey != null)
    {
      Element receiverKeyTag = doc.createElement(asapPrefix+"ReceiverKey");
      receiverKeyTag.appendChild(doc.createTextNode(resReceiverKey));
      responseTag.appendChild(receiverKeyTag);
    }
    if(requestId != null)
    {
      Element requestIdTag = doc.createElement(asapPrefix+"RequestId");
      requestIdTag.appendChild(doc.createTextNode(requestId));
      responseTag.appendChild(requestIdTag);
    }
	Element bodyTag = doc.createElement(soapPrefix+"Body");
    envelopeTag.appendChild(bodyTag);
    return bodyTag;
  }

  /**
   * The message line is optional; the document is written in full and followed by a blank line to
   * separate entries in asap.log.
   */
  private static void logXml(PrintWriter log, String msg, Document doc) throws Exception
  {
    if(msg != null)
    {
      log.println(msg + ":");
    }
    DOMUtils.writeDom(doc, log);
    log.println();
  }
  
  /**
   * Config and log files sit in the servlet install directory, so init must have run or the path
   * starts with "null".
   */
  private static String getFilePath(String configFileName) throws Exception
  {
     return servletInstallPath + "/" + configFileName;
  }
}
