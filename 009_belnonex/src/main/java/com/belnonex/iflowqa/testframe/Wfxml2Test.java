/*
 * Runs an end-to-end check of a remote service registry's Wf-XML 2.0 definition operations, driven
 * by a TestRecorder that supplies properties and records each step. runTests logs into a WFSession
 * and deletes plans left over under the fixed plan name. It then builds a small timer-driven plan,
 * converts it to an XPDL DOM, and sends it through NewDefinition, ListDefinitions, GetDefinition
 * and SetDefinition in that order. Each request is a hand-built SOAP envelope with an ASAP Request
 * header, posted over HTTP with Basic credentials taken from server options. The steps share state
 * through fields, and any step failure goes through logException, which always throws, so the run
 * stops at the first failing step.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Point;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.belnonex.iflow.common.BASE64Encoder;

//**********************************************************************
//* Description :
//*
//*    Tests the Wf-XML 2.0 operations NewDefinition, ListDefinitions,
//*    GetDefinition and SetDefinition against a service registry.
//*
//**********************************************************************

public class Wfxml2Test implements TestSet {

    /**
     * Prefix of every message passed to the recorder, so each entry names this test set.
     */
    private String   testName  = "Wf-XML 2.0 Test";
    /**
     * Null until logIn succeeds; cleanup, createTemplate, logOut and the credential lookup in
     * every request method dereference it, so logIn must run first.
     */
    private WFSession  wfSession       = null;
    /**
     * Assigned at the start of runTests; every other method reads properties from it or reports
     * through it, so none of them may be called before runTests sets it.
     */
    private TestRecorder tr;
    /**
     * Filled by logIn from required properties and reused in the login and logout messages; the
     * password never appears in a message, which shows **** instead.
     */
    private String   serverName = null;
    private String   userName   = null;
    private String   passWord   = null;
    /**
     * Holds the plan returned by createTemplate; runTests converts it to the XPDL that
     * NewDefinition sends.
     */
    private Plan testPlan = null;
    /**
     * Name given to the created plan; cleanup deletes existing plans with this name, and
     * ListDefinitions looks for a definition whose Name equals it.
     */
    private String planName    = "Wfxml2Test";
    /**
     * Set only when ListDefinitions finds a matching entry; GetDefinition and SetDefinition open
     * it as their URL, so if it stays null, new URL(null) throws MalformedURLException and those
     * steps fail.
     */
    private String newDefnKey = null;
    
    /**
     * Passed to setPlanIdentifier when the plan is built.
     */
    private static final String PLAN_IDENTIFIER = "System";

    /**
     * Namespace URIs, element-name prefixes and xmlns attribute names used to build the SOAP
     * envelopes; each prefix includes its colon so it joins straight onto a local name, as in
     * "env:" + "Envelope".
     */
    String   soapUri = "http://schemas.xmlsoap.org/soap/envelope/";
    String   soapPrefix = "env:";
    String   soapNSattr = "xmlns:env";
    String    asapUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
    String    asapPrefix = "as:";
    String    asapNSattr = "xmlns:as";
    String    schemaDefUri = "http://www.w3.org/2001/XMLSchema";
    String    schemaDefPrefix = "xsd:";
    String    schemaDefNSattr = "xmlns:xsd";
    String   iflowNSPrefix = "pd:";
    String iflowNSattr = "xmlns:pd";
    /**
     * Same URI as asapUri, so the wfx and as prefixes declared on each envelope resolve to one
     * namespace.
     */
    String   wfxmlUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
    String   wfxmlPrefix = "wfx:";
    String   wfxmlNSattr = "xmlns:wfx";

  
  //--------------------------------------------------------------------
  public void runTests( TestRecorder trec ) throws Exception 
  {
    // The order matters: logIn creates the session every later call uses, and cleanup deletes
    // same-named plans from earlier runs before the new one is listed. ListDefinitions must run
    // before GetDefinition because it sets newDefnKey. A failing step throws out of its
    // logException call, skips the rest including logOut, and is wrapped again by the catch below
    // before leaving runTests.
    try 
    {
      // Stored before anything else because logIn and every later step report through tr.
      tr = trec;

            // login
            logIn();

            // clean up testsets created by previous runs
            cleanup();
            
            // create template
            testPlan = createTemplate();
            // No options are set on the Properties handed to the XPDL conversion.
            Properties convertProps = new Properties();
            Document templateDoc = testPlan.convertToXPDLDom(convertProps);

            // Falls back to the local ServReg.jsp address when the recorder has no ServRegUri
            // property; this one URI is both the POST target and the ReceiverKey of the first two
            // requests.
            String   servRegUri  = tr.getProperty( "ServRegUri", "http://localhost:9004/ibpm/jsp/ServReg.jsp" );
            tr.log("Using ServRegUri = "+servRegUri);
            //test NewDefinition
            sendWfxmlNewDefinition(templateDoc,servRegUri);
            
            //test ListDefinitions
            sendWfxmlListDefinitions(servRegUri);
            
            //test GetDefinition
            Document doc = sendWfxmlGetDefinition(newDefnKey);
            
            //test SetDefinition
            sendWfxmlSetDefinition(doc,newDefnKey);
            
            //log out
            logOut();
    } 
    catch ( Exception e ) {
        // logException throws, so this rewraps the ExceptionWrapper already thrown by a failing
        // step, and the test set ends with an exception.
        logException(testName+" --  Exception caught in main test level", e);
    }
  }  
  
  /**
   * Deletes, through the session, plans whose name equals planName, then marks the step passed
   * even when nothing matched.
   */
  public void cleanup() throws Exception {
        try {
            // get a list of plans
            WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
            // The name is wrapped in single quotes to form the filter value, so planName
            // Wfxml2Test becomes 'Wfxml2Test'.
            wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "=", "'" + planName + "'");
            wfObjectList.openBatchedList(8);
            // get batch wfObjectList
            Object[] wiList = wfObjectList.getNextBatch(100);
            // Only one getNextBatch call is made, so only the plans it returns are deleted; a null
            // or empty result skips the loop and still reaches markPassed.
            if (wiList != null && wiList.length > 0)
                for (int i = 0; i < wiList.length; i++) {
                    // Each element is cast to Plan, so the list must hold only plans; each one is
                    // deleted by its id.
                    Plan pl = (Plan) wiList[i];
                    wfSession.deletePlan(pl.getId());
                }
            tr.markPassed(testName + " --  Clean up passed... templates from previous test run(s) deleted.");
        } catch (Exception e) {
            // Any failure while listing or deleting ends the test set here, before a template is
            // created.
            logException(testName
                    + " --  Clean up failed... could not delete templates from previous test run(s).", e);
        }
    }
  
  /**
   * Builds a Wf-XML NewDefinitionRq whose Definition element carries a deep copy of the XPDL root,
   * posts it to the registry, and passes once the reply has a Body. The envelope, header and
   * Request layout match the three other send methods; only the body element and its children
   * differ.
   */
  public void sendWfxmlNewDefinition(Document templateDoc, String remoteRegistryUri)
        throws Exception {
    HttpURLConnection conn = null;
    try {
        /////////////// First form a connection
        URL url = new URL(remoteRegistryUri);
        // openConnection does not connect yet; every request property and the method must be set
        // before getOutputStream opens the connection.
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("Accept", "text/xml");
        // Encode with basic authentication
        BASE64Encoder encoder = new BASE64Encoder();
        // Credentials come from server options, not test properties, joined as user:password; for
        // options a and b the string a:b encodes to YTpi, sent as Basic YTpi. A null option would
        // be concatenated as the text null.
        String userPass = wfSession.getServerOption("SwapLinkageUserName")
                + ":" + wfSession.getServerOption("SwapLinkagePassword");
        String base64UserPass = encoder.encode(userPass.getBytes("UTF-8"));
        conn.setRequestProperty("Authorization", "Basic " + base64UserPass);

        conn.setRequestProperty("SOAPAction", ""); // mandatory header
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conn.setRequestMethod("POST");
        // setDoOutput(true) is required before getOutputStream below, which otherwise throws a
        // ProtocolException.
        conn.setDoOutput(true);

        /////////////// Next build the XML request document
        DocumentBuilderFactory docFactory = DocumentBuilderFactory
                .newInstance();
        // Namespace awareness lets createElementNS below record real namespace URIs on the
        // elements it creates.
        docFactory.setNamespaceAware(true);
        DocumentBuilder builder = docFactory.newDocumentBuilder();
        Document doc = builder.newDocument();

        ///////// Create the <env:Envelope>
        Element envelopeTag = doc.createElementNS(soapUri, soapPrefix
                + "Envelope");
        // The xmlns declarations are set as ordinary attributes on the root so the serialized text
        // declares the env, as and wfx prefixes that the prefixed element names below rely on.
        envelopeTag.setAttribute(asapNSattr, asapUri);
        envelopeTag.setAttribute(soapNSattr, soapUri);
        envelopeTag.setAttribute(wfxmlNSattr, wfxmlUri);
        doc.appendChild(envelopeTag);

        ///////// Construct the <env:Header>
        Element headerTag = doc.createElement(soapPrefix + "Header");
        // Header and most elements below are made with createElement, so in the DOM they carry
        // only a prefixed name and no namespace URI; a reader of the serialized text resolves
        // their prefixes against the declarations on Envelope.
        envelopeTag.appendChild(headerTag);

        ////// Construct the <as:Request>
        Element requestTag = doc.createElementNS(asapUri, asapPrefix
                + "Request");
        headerTag.appendChild(requestTag);

        ///// Construct the <as:SenderKey>
        Element senderKeyTag = doc.createElement(asapPrefix + "SenderKey");
        // SenderKey is sent with no content.
        requestTag.appendChild(senderKeyTag);

        ///// Construct the <as:ReceiverKey>
        Element receiverKeyTag = doc.createElement(asapPrefix + "ReceiverKey");
        // ReceiverKey carries the same URI the request is posted to.
        receiverKeyTag.appendChild(doc.createTextNode(remoteRegistryUri));
        requestTag.appendChild(receiverKeyTag);

        /////// Construct <as:ResponseRequired>
        Element responseRequiredTag = doc.createElement(asapPrefix
                + "ResponseRequired");
        responseRequiredTag.appendChild(doc.createTextNode("Yes"));
        requestTag.appendChild(responseRequiredTag);

        ///////// Construct the <env:Body>
        Element bodyTag = doc.createElement(soapPrefix + "Body");
        envelopeTag.appendChild(bodyTag);

        // Construct the <wfx:NewDefinitionRq>
        Element newDefinitionRqTag = doc.createElement(wfxmlPrefix
                + "NewDefinitionRq");
        bodyTag.appendChild(newDefinitionRqTag);
        Element processLanguageTag = doc.createElement(wfxmlPrefix
                + "ProcessLanguage");
        // ProcessLanguage XPDL names the format of the definition that follows.
        processLanguageTag.appendChild(doc.createTextNode("XPDL"));
        newDefinitionRqTag.appendChild(processLanguageTag);
        Element definitionTag = doc.createElement(wfxmlPrefix + "Definition");
        newDefinitionRqTag.appendChild(definitionTag);

        // Append the XPDL template definition

        Element templateElement = templateDoc.getDocumentElement();
        // importNode is needed because a node owned by templateDoc cannot be appended into doc;
        // the true flag copies the whole XPDL tree and leaves templateDoc unchanged.
        Node importedNode = doc.importNode(templateElement, true);
        definitionTag.appendChild(importedNode);

        /////////////// Now send the request
        DOMSource docSource = new DOMSource(doc);
        // getOutputStream opens the connection; the envelope must be fully written here before
        // getInputStream, which completes the request and reads the reply.
        OutputStream out = conn.getOutputStream();
        StreamResult outResult = new StreamResult(out);
        // Get the transformer
        TransformerFactory tf = TransformerFactory.newInstance();
        // A Transformer with no stylesheet copies the DOM as it is, serializing the envelope
        // straight into the request body.
        Transformer transformer = tf.newTransformer();
        transformer.transform(docSource, outResult);

        /////////////// Parse the response
        DocumentBuilderFactory docFactory2 = DocumentBuilderFactory
                .newInstance();
        docFactory2.setNamespaceAware(true);
        // reject DTDs so the response cannot pull in external entities
        docFactory2.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder2 = docFactory2.newDocumentBuilder();

        // Get the response
        InputStream is = conn.getInputStream();

        // getInputStream throws an IOException when the server answers with an error status such
        // as 500, so a SOAP fault sent that way lands in the catch, not in the Body check below;
        // parse consumes the reply before the streams are closed.
        Document response = builder2.parse(is);
        out.close();
        is.close();

        Element responseRoot = response.getDocumentElement(); // <env:Envelope>
        Element bodyElement = AsapUtils.getNamedChildElement(responseRoot,
                "Body");
        // A reply with no Body element counts as failure; the text getExceptionFromResponse
        // extracts from the envelope becomes the exception message.
        if (bodyElement == null) {
            // get error from response
            String exception = AsapUtils
                    .getExceptionFromResponse(responseRoot);
            throw new Exception(exception);
        }

        // The returned NewDefinitionRs element is not kept, so once a Body is present the step
        // passes unless this lookup throws.
        AsapUtils.getNamedChildElement(bodyElement,
                "NewDefinitionRs");

        tr.markPassed(testName
                + " --  NewDefinition test passed... a new definition has been created in the remote service registry.");
    }// try
    catch (Exception e) {
        // logException throws, so a failure here skips the remaining steps, with the registry URI
        // in the message.
        logException(testName
                + " --  NewDefinition test failed for Service Registry URI : "
                + remoteRegistryUri, e);
    }
    finally {
        // Runs on both paths, releasing the connection whether the step passed or threw.
        if (conn != null) conn.disconnect();
    }
  }    
    
    /**
     * Posts a ListDefinitionsRq to the registry and scans the reply for the definition
     * NewDefinition created, comparing each DefinitionInfo Name with planName. The first match
     * stores its DefinitionKey in newDefnKey for the next two steps; with no match the step is
     * marked failed and newDefnKey is left unchanged.
     */
    public void sendWfxmlListDefinitions(String servRegUri) throws Exception {
        HttpURLConnection conn = null;
        try {
            /////////////// First form a connection
            URL url = new URL(servRegUri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Accept", "text/xml");
            // Encode with basic authentication
            BASE64Encoder encoder = new BASE64Encoder();
            // Same Basic credential scheme as NewDefinition.
            String userPass = wfSession.getServerOption("SwapLinkageUserName")
                    + ":"
                    + wfSession.getServerOption("SwapLinkagePassword");
            String base64UserPass = encoder.encode(userPass.getBytes("UTF-8"));
            conn.setRequestProperty("Authorization", "Basic " + base64UserPass);
            conn.setRequestProperty("SOAPAction", ""); // mandatory header
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            /////////////// Next build the XML request document
            DocumentBuilderFactory docFactory = DocumentBuilderFactory
                    .newInstance();
            docFactory.setNamespaceAware(true);
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            Document doc = builder.newDocument();

            ///////// Create the <env:Envelope>
            Element envelopeTag = doc.createElementNS(soapUri, soapPrefix
                    + "Envelope");
            envelopeTag.setAttribute(asapNSattr, asapUri);
            envelopeTag.setAttribute(soapNSattr, soapUri);
            envelopeTag.setAttribute(wfxmlNSattr, wfxmlUri);

            doc.appendChild(envelopeTag);

            ///////// Construct the <env:Header>
            Element headerTag = doc.createElement(soapPrefix + "Header");
            envelopeTag.appendChild(headerTag);

            ////// Construct the <as:Request>
            Element requestTag = doc.createElementNS(asapUri, asapPrefix
                    + "Request");
            headerTag.appendChild(requestTag);

            ///// Construct the <as:SenderKey>
            Element senderKeyTag = doc.createElement(asapPrefix + "SenderKey");
            requestTag.appendChild(senderKeyTag);

            ///// Construct the <as:ReceiverKey>
            Element receiverKeyTag = doc.createElement(asapPrefix
                    + "ReceiverKey");
            receiverKeyTag.appendChild(doc.createTextNode(servRegUri));
            requestTag.appendChild(receiverKeyTag);

            /////// Construct <as:ResponseRequired>
            Element responseRequiredTag = doc.createElement(asapPrefix
                    + "ResponseRequired");
            responseRequiredTag.appendChild(doc.createTextNode("Yes"));
            requestTag.appendChild(responseRequiredTag);

            ///////// Construct the <env:Body>
            Element bodyTag = doc.createElement(soapPrefix + "Body");
            envelopeTag.appendChild(bodyTag);

            // Construct the <wfx:ListDefinitionsRq>
            Element newDefinitionRqTag = doc.createElement(wfxmlPrefix
                    + "ListDefinitionsRq");
            // The body holds only this element, with no child elements.
            bodyTag.appendChild(newDefinitionRqTag);

            /////////////// Now send the request
            DOMSource docSource = new DOMSource(doc);
            OutputStream outputStrm = conn.getOutputStream();
            StreamResult outResult = new StreamResult(outputStrm);
            // Get the transformer
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(docSource, outResult);

            /////////////// Parse the response
            DocumentBuilderFactory docFactory2 = DocumentBuilderFactory
                    .newInstance();
            // getLocalName in the loop below depends on this: without namespace awareness a parsed
            // node's local name is null, and calling equals on it would throw.
            docFactory2.setNamespaceAware(true);
            // reject DTDs so the response cannot pull in external entities
            docFactory2.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder2 = docFactory2.newDocumentBuilder();

            // Get the response
            InputStream is = conn.getInputStream();

            Document responseDoc = builder2.parse(is);
            outputStrm.close();
            is.close();

            Element responseRoot = responseDoc.getDocumentElement(); // <env:Envelope>
            Element bodyElement = AsapUtils.getNamedChildElement(responseRoot,
                    "Body");
            // Unlike NewDefinition, this method does not check first for a missing Body; whatever
            // the Body lookup returned is passed on directly.
            Element methodElement = AsapUtils.getNamedChildElement(bodyElement,
                    "ListDefinitionsRs");

            boolean newPlanFound = false;
            // Get the definitionInfo elements
            Element[] definitionInfos = AsapUtils
                    .getAllChildElements(methodElement);
            // Children other than DefinitionInfo are skipped; with children Foo, DefinitionInfo
            // named Other and DefinitionInfo named Wfxml2Test, the first is skipped, the second
            // fails the name test, and the third sets newDefnKey and breaks.
            for (int j = 0; j < definitionInfos.length; j++) {
                Element definitionInfoElement = definitionInfos[j];
                definitionInfoElement.getLocalName();
                if (definitionInfoElement.getLocalName().equals(
                        "DefinitionInfo")) {
                    String nameTag = AsapUtils
                            .getTagValue(AsapUtils
                                    .getNamedChildElement(definitionInfoElement,
                                            "Name"));
                    // Exact, case-sensitive match; the getTagValue result is the receiver of
                    // equals, so a null Name value would throw here.
                    if (nameTag.equals(planName)) {
                        newDefnKey = AsapUtils
                                .getTagValue(AsapUtils
                                        .getNamedChildElement(
                                                definitionInfoElement,
                                                "DefinitionKey"));
                        newPlanFound = true;
                        // Stops at the first match, so if several listed definitions share the
                        // name, the earliest one's key is used.
                        break;
                    }
                }
            }
            if (newPlanFound) {
                tr
                        .markPassed(testName
                                + " --  ListDefinitions test passed... newly created definition found in retrieved list");
            } else {
                // Unlike the catch below, this branch does not go through logException.
                tr.markFailed(testName + " --  ListDefinitions",
                        "Newly created definition not found in the list of definitions");
            }
        }// try
        catch (Exception e) {
            logException(
                    testName
                            + " --  ListDefinitions test failed for Service Registry URI : "
                            + servRegUri, e);
        }
        finally {
            if (conn != null) conn.disconnect();
        }
    }
    
    
    /**
     * Posts a GetDefinitionRq asking for XPDL to the definition key URL and returns a new document
     * holding a deep copy of the first child element of GetDefinitionRs. The parameter is both the
     * POST target and the ReceiverKey.
     */
    public Document sendWfxmlGetDefinition(String remoteTemplateUri) throws Exception {
        Document templateDoc = null;
        HttpURLConnection conn = null;
        try {
            /////////////// First form a connection
            URL url = new URL(remoteTemplateUri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Accept", "text/xml");
            // Encode with basic authentication
            BASE64Encoder encoder = new BASE64Encoder();
            String userPass = wfSession.getServerOption("SwapLinkageUserName")
                    + ":"
                    + wfSession.getServerOption("SwapLinkagePassword");
            String base64UserPass = encoder.encode(userPass.getBytes("UTF-8"));
            conn.setRequestProperty("Authorization", "Basic " + base64UserPass);
            conn.setRequestProperty("SOAPAction", ""); // mandatory header

            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            /////////////// Next build the XML request document
            DocumentBuilderFactory docFactory = DocumentBuilderFactory
                    .newInstance();
            docFactory.setNamespaceAware(true);
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            Document doc = builder.newDocument();

            ///////// Create the <env:Envelope>
            Element envelopeTag = doc.createElementNS(soapUri, soapPrefix
                    + "Envelope");
            envelopeTag.setAttribute(asapNSattr, asapUri);
            envelopeTag.setAttribute(soapNSattr, soapUri);
            envelopeTag.setAttribute(wfxmlNSattr, wfxmlUri);
            doc.appendChild(envelopeTag);

            ///////// Construct the <env:Header>
            Element headerTag = doc.createElement(soapPrefix + "Header");
            envelopeTag.appendChild(headerTag);

            ////// Construct the <as:Request>
            Element requestTag = doc.createElementNS(asapUri, asapPrefix
                    + "Request");
            headerTag.appendChild(requestTag);

            ///// Construct the <as:SenderKey>
            Element senderKeyTag = doc.createElement(asapPrefix + "SenderKey");
            requestTag.appendChild(senderKeyTag);

            ///// Construct the <as:ReceiverKey>
            Element receiverKeyTag = doc.createElement(asapPrefix
                    + "ReceiverKey");
            receiverKeyTag.appendChild(doc.createTextNode(remoteTemplateUri));
            requestTag.appendChild(receiverKeyTag);

            /////// Construct <as:ResponseRequired>
            Element responseRequiredTag = doc.createElement(asapPrefix
                    + "ResponseRequired");
            responseRequiredTag.appendChild(doc.createTextNode("Yes"));
            requestTag.appendChild(responseRequiredTag);

            ///////// Construct the <env:Body>
            Element bodyTag = doc.createElement(soapPrefix + "Body");
            envelopeTag.appendChild(bodyTag);

            // Construct the <wfx:GetDefinitionRq>
            Element getDefinitionRqTag = doc.createElement(wfxmlPrefix
                    + "GetDefinitionRq");
            bodyTag.appendChild(getDefinitionRqTag);
            Element processLanguageTag = doc.createElement(wfxmlPrefix
                    + "ProcessLanguage");
            processLanguageTag.appendChild(doc.createTextNode("XPDL"));
            // Unlike NewDefinition and SetDefinition, no Definition element is sent;
            // ProcessLanguage is the only child.
            getDefinitionRqTag.appendChild(processLanguageTag);

            /////////////// Now send the request
            DOMSource docSource = new DOMSource(doc);
            OutputStream out = conn.getOutputStream();
            StreamResult outResult = new StreamResult(out);
            // Get the transformer
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(docSource, outResult);

            /////////////// Parse the response
            DocumentBuilderFactory docFactory2 = DocumentBuilderFactory
                    .newInstance();
            docFactory2.setNamespaceAware(true);
            // reject DTDs so the response cannot pull in external entities
            docFactory2.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder2 = docFactory2.newDocumentBuilder();

            // Get the response
            InputStream is = conn.getInputStream();

            Document response = builder2.parse(is);

            Element responseRoot = response.getDocumentElement(); // <env:Envelope>
            Element bodyElement = AsapUtils.getNamedChildElement(responseRoot,
                    "Body");
            Element methodElement = AsapUtils.getNamedChildElement(bodyElement,
                    "GetDefinitionRs");
            // The streams are closed after the reply has been parsed and searched; disconnect in
            // finally runs on every path.
            out.close();
            is.close();
            // Takes the first element child as the definition root, so the reply must put the
            // definition first inside GetDefinitionRs.
            Element templateElement = AsapUtils
                    .getFirstChildElement(methodElement);
            // The new document comes from the namespace-aware request builder, and a deep
            // importNode copies the definition out of the reply so the returned document stands on
            // its own.
            templateDoc = builder.newDocument();
            Node importedNode = templateDoc.importNode(templateElement, true);
            templateDoc.appendChild(importedNode);
            tr
                    .markPassed(testName
                            + " --  GetDefinition test passed... XPDL representation of the newly created definition retrieved");
        }// try
        catch (Exception e) {
            // logException throws, so the return below is reached only when the whole try block
            // finished.
            logException(
                    testName
                            + " --  GetDefinition test failed for Remote definition URI : "
                            + remoteTemplateUri, e);
        }
        finally {
            if (conn != null) conn.disconnect();
        }
        return templateDoc;
    }
    
    
    /**
     * Sends the given XPDL document back to the definition key as a SetDefinitionRq, built like
     * NewDefinitionRq except for the body element name. It passes once the reply parses and the
     * lookups do not throw. runTests passes the document from GetDefinition unchanged, so the
     * update writes back the same definition.
     */
    public void sendWfxmlSetDefinition( Document templateDoc, String remoteFactoryUri ) throws Exception 
    {
       HttpURLConnection conn = null;
       try {
            /////////////// First form a connection
            URL url = new URL(remoteFactoryUri);
            conn = (HttpURLConnection) url
                    .openConnection();
            conn.setRequestProperty("Accept", "text/xml");
            // Encode with basic authentication
            BASE64Encoder encoder = new BASE64Encoder();
            String userPass = wfSession.getServerOption(
              "SwapLinkageUserName")
              + ":" + wfSession.getServerOption(
                "SwapLinkagePassword");
            String base64UserPass = encoder
              .encode(userPass.getBytes("UTF-8"));
            conn.setRequestProperty("Authorization", "Basic "
                    + base64UserPass);

            conn.setRequestProperty("SOAPAction", ""); // mandatory
                                                        // header
            conn.setRequestProperty("Content-Type",
                    "text/xml; charset=utf-8");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            /////////////// Next build the XML request document
            DocumentBuilderFactory docFactory = DocumentBuilderFactory
                    .newInstance();
            docFactory.setNamespaceAware(true);
            DocumentBuilder builder = docFactory.newDocumentBuilder();
            Document doc = builder.newDocument();

            ///////// Create the <env:Envelope>
            Element envelopeTag = doc.createElementNS(soapUri, soapPrefix
                    + "Envelope");
            envelopeTag.setAttribute(asapNSattr, asapUri);
            envelopeTag.setAttribute(soapNSattr, soapUri);
            envelopeTag.setAttribute(wfxmlNSattr, wfxmlUri);
            doc.appendChild(envelopeTag);

            ///////// Construct the <env:Header>
            Element headerTag = doc
                    .createElement(soapPrefix + "Header");
            envelopeTag.appendChild(headerTag);

            ////// Construct the <as:Request>
            Element requestTag = doc.createElementNS(asapUri,
                    asapPrefix + "Request");
            headerTag.appendChild(requestTag);

            ///// Construct the <as:SenderKey>
            Element senderKeyTag = doc.createElement(asapPrefix
                    + "SenderKey");
            requestTag.appendChild(senderKeyTag);

            ///// Construct the <as:ReceiverKey>
            Element receiverKeyTag = doc.createElement(asapPrefix
                    + "ReceiverKey");
            receiverKeyTag.appendChild(doc
                    .createTextNode(remoteFactoryUri));
            requestTag.appendChild(receiverKeyTag);

            /////// Construct <as:ResponseRequired>
            Element responseRequiredTag = doc.createElement(asapPrefix + "ResponseRequired");
            responseRequiredTag.appendChild(doc
                    .createTextNode("Yes"));
            requestTag.appendChild(responseRequiredTag);

            ///////// Construct the <env:Body>
            Element bodyTag = doc.createElement(soapPrefix + "Body");
            envelopeTag.appendChild(bodyTag);

            // Construct the <wfx:SetDefinitionRq>
            Element newDefinitionRqTag = doc.createElement(wfxmlPrefix + "SetDefinitionRq");
            bodyTag.appendChild(newDefinitionRqTag);
            Element processLanguageTag = doc.createElement(wfxmlPrefix + "ProcessLanguage");
            processLanguageTag.appendChild(doc.createTextNode("XPDL"));
            newDefinitionRqTag.appendChild(processLanguageTag);
            Element definitionTag = doc.createElement(wfxmlPrefix + "Definition");
            newDefinitionRqTag.appendChild(definitionTag);
                
            // Append the XPDL template definition

            Element templateElement = templateDoc.getDocumentElement();
            // Deep import of the passed document's root, the same copy step NewDefinition uses, so
            // the caller's document is not changed.
            Node importedNode = doc.importNode(templateElement, true);
            definitionTag.appendChild(importedNode);
                
            /////////////// Now send the request
            DOMSource docSource = new DOMSource(doc);
            OutputStream out = conn.getOutputStream();
            StreamResult outResult = new StreamResult(out);
            // Get the transformer
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(docSource, outResult);

            /////////////// Parse the response
            DocumentBuilderFactory docFactory2 = DocumentBuilderFactory.newInstance();
            docFactory2.setNamespaceAware(true);
            // reject DTDs so the response cannot pull in external entities
            docFactory2.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder2 = docFactory2.newDocumentBuilder();

            // Get the response
            InputStream is = conn.getInputStream();

            Document response = builder2.parse(is);

            Element responseRoot = response.getDocumentElement(); // <env:Envelope>
            Element bodyElement = AsapUtils
                    .getNamedChildElement(responseRoot, "Body");
            // The SetDefinitionRs element is looked up but not inspected.
            AsapUtils
              .getNamedChildElement(bodyElement,
                        "SetDefinitionRs");
            out.close();
            is.close();
                
            tr.markPassed(testName + " --  SetDefinition test passed... the definition has been updated");
       }//try
       catch ( Exception e ) 
       {
           // Failure is reported with the definition URI and ends the run before logOut.
           logException(testName + " --  SetDefinition test failed for Remote definition URI : "+remoteFactoryUri, e);
       }
       finally
       {
           if ( conn != null ) conn.disconnect();
       }
    }
    
    

  /**
   * Builds a three-node plan: Start, an activity carrying a timer, and EXIT, joined by START and
   * DONE arrows. The timer fires a Java action stored as a STRING data item, and its fire time is
   * a LONG data item set three seconds after the build. The plan returned by createProcessDef
   * replaces the local one and is what runTests converts to XPDL.
   */
  public Plan createTemplate() throws Exception {
      Plan plan = null;
      try {
          // Initial value of TimerUDA; the Java action below names the same item along with
          // TimerExpired.
          String udaInitValue = "TimerStarted";

          // add the plan
          plan = WFObjectFactory.getPlan();
          plan.setWFSession(wfSession);
          // startEdit is called before any change is made to the plan.
          plan.startEdit();
          plan.addDataItemRef("TimerUDA", "STRING",
                  udaInitValue);
          plan.setName(planName);
          plan.setTitle(planName + " title");
          plan.setDesc(planName + " description");
          plan.setPlanIdentifier(PLAN_IDENTIFIER);

          // Create the timer action
          TimerAction tAction = WFObjectFactory.getTimerAction();
          // Create the java action set
          JavaActionSet jas = WFObjectFactory.getJavaActionSet();
          // Create the java actions
          JavaAction[] javaaction = jas.createJavaActions(1);
          //create the java action and add it to the action set
          javaaction[0].setActionName("Wfxml2TestJA");
          javaaction[0].setClassName("com.belnonex.iflow.actions.IflowActions");
          javaaction[0]
                  .setMethodName("setUDAValue(String,String,ServerEnactmentContext)");
          // Three E entries, matching the three parameters in the method name string; the first
          // two are quoted.
          javaaction[0]
                  .setArgumentsUDANames("<E>\"TimerUDA\"</E><E>\"TimerExpired\"</E><E>sec</E>");
          jas.setJavaActions(javaaction);
          // The action set is stored as text through jas.toString, and the timer action refers to
          // it only by the data item's name, not by the object.
          DataItemRef data = plan.addDataItemRef("timerAction",
                  "STRING", jas.toString());
          tAction.setJavaActionSet(data.getName());

          // Create the timer
          TimerDef td = WFObjectFactory.getTimerDef(1);
          // Current time plus 3000 ms, as text: at 1,000,000 ms the item holds 1003000.
          String currentTime = Long.toString(System
                  .currentTimeMillis() + 3000L);
          DataItemRef data1 = plan.addDataItemRef("time", "LONG",
                  currentTime);
          // As with the action set, the timer's time is given as the data item's name, not its
          // value.
          td.setTime(data1.getName());
          td.setName("Test");
          td.addTimerAction(tAction);

          // Create the start node
          com.belnonex.iflow.model.workflow.Node startNode = plan
                  .addNode("Start",
                          0);
          // Positions: Start at (50,100), the activity 200 to its right at (250,100), and EXIT 200
          // below that at (250,300).
          int startX = 50;
          int startY = 100;
          startNode.setPosition(new Point(startX, startY));

          // Create the first activity timer node.
          com.belnonex.iflow.model.workflow.Node firstActNode = plan.addNode("ACTIVITY-TIMER",
                  2);
          firstActNode.setPosition(new Point(startX + 200, startY));

          firstActNode.setRole("Role");
          firstActNode.setDesc("ACTIVITY-TIMER");
          firstActNode.addTimer(td);

          // Create the start arrow
          plan.addArrow("START", startNode, firstActNode);

          // Create the final node.
          com.belnonex.iflow.model.workflow.Node exitNode = plan.addNode("EXIT", 1);
          exitNode.setPosition(new Point(startX + 200, startY + 200));

          // Create the end arrow
          plan.addArrow("DONE", firstActNode, exitNode);

          // The plan object returned here is the one kept and returned; the reference to the
          // edited plan is replaced.
          plan = plan.createProcessDef();
      } catch (Exception e) {
          // logException throws, so the return below is reached only on success.
          logException(testName + " --  Plan creation failed",
                  e);

      }
      return plan;
  }
    
    
  //--------------------------------------------------------------------
  public void logIn() throws Exception 
  {
    // Creates the session from the recorder's properties and logs in; every other step uses the
    // session made here.
    try 
    {
      //Get a WFSession object
      tr.getRequiredProperty("TWFTransportType");
      wfSession = WFObjectFactory.getWFSession();
      // initForApplication receives the recorder's whole property set.
      wfSession.initForApplication(null, tr.getProps());

      serverName = tr.getRequiredProperty( "servername" );
      userName   = tr.getRequiredProperty( "username" );
      passWord   = tr.getRequiredProperty( "password" );
      // The server name gets Flow appended, so servername sv logs in to svFlow.
      wfSession.logIn(serverName+"Flow", userName, passWord);

      tr.markPassed(testName+" --  Login passed on Server : "+serverName+" with  User Name : "+userName+" and Password : ****");
    } 
    catch ( Exception e ) 
    {
        // If a property lookup threw first, serverName or userName is still null and prints as
        // null in this message.
        logException(testName+" --  Login failed on Server : "+serverName+" with  User Name : "+userName+" and Password : ****", e);
    }
  }

  //--------------------------------------------------------------------
  public void logOut() throws Exception 
  {
    // markPassed below is reached only when logOut returns, because a failure goes to
    // logException, which throws.
    try 
    {      
    	//logout
    	wfSession.logOut();
    } 
    catch ( Exception e ) { logException(testName+" --  Logout failed on Server : "+serverName, e); }
    tr.markPassed(testName+" --  Logout passed on Server : "+serverName);
  }


  //--------------------------------------------------------------------
  public void logException( String message, Exception e ) throws Exception
  {
      // Always throws, wrapping the message and cause, so each call ends the calling step and,
      // through runTests, the whole run; no caller continues after it.
      throw new ExceptionWrapper(message, e);
  }
  
}
