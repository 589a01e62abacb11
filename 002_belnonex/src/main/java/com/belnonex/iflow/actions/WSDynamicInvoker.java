/*
 * Sends SOAP requests for a workflow process and returns the response text, using one of two
 * transports. invokeWebService takes the request from reqMsg or from a process attribute and
 * resolves its script tags. It then posts the text through a shared commons-httpclient client when
 * the additional params give a ServiceEndPointURL; otherwise it builds an Axis Call from the
 * parsed WSDL. Finally it hands the response to the XPath expressions that write values back into
 * the process. The wsdlParser field is replaced by each getAxisCall and then read by selectService
 * and getSymTabEntry, so those helpers only work after a parse on the same instance. The
 * HttpClient is a static, lazily built pooled singleton, and the constructor changes JVM-wide
 * proxy properties.
 */
package com.belnonex.iflow.actions;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.utilities.XPATHUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.ElementDeserializerFactory;
import org.apache.axis.encoding.ser.ElementSerializerFactory;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.wsdl.gen.Parser;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.ServiceEntry;
import org.apache.axis.wsdl.symbolTable.SymTabEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.CredentialsNotAvailableException;
import org.apache.commons.httpclient.auth.CredentialsProvider;
import org.apache.commons.httpclient.auth.NTLMScheme;
import org.apache.commons.httpclient.auth.RFC2617Scheme;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Web Service dynamic client
 *
 */
public class WSDynamicInvoker {
    /**
     * Assigned afresh in every getAxisCall; selectService and getSymTabEntry read whichever WSDL
     * this instance parsed last, so they must run after that parse.
     */
    private Parser wsdlParser = null;
    /**
     * Level 2 is used for trace messages and level 0 for failures that are logged and then
     * swallowed.
     */
    private static DebugLog dLog = new DebugLog ("WSDynamicInvoker");
    /**
     * Created once by getHttpClient and shared by every instance of this class, so its connection
     * pool is process-wide.
     */
    private static HttpClient instance = null;

    /**
     *Constructor
     * 
     * @throws Exception
     */
    public WSDynamicInvoker () throws Exception {
        // System.setProperty is JVM-wide, so these proxy values reach all HTTP traffic in the
        // process that honours them; a null or empty setting leaves any existing property
        // untouched.
        dLog.prn(2, "WSDynamicInvoker(): Inside Constructor");
        //set the proxy settings if necessary
        if ( (BaseSystemEnvironment.vWSHttpProxyHost != null) && (BaseSystemEnvironment.vWSHttpProxyHost.length() != 0) ) {
            System.setProperty("http.proxyHost", BaseSystemEnvironment.vWSHttpProxyHost);
        }
        if ( (BaseSystemEnvironment.vWSHttpProxyPort != null) && (BaseSystemEnvironment.vWSHttpProxyPort.length() != 0) ) {
            System.setProperty("http.proxyPort", BaseSystemEnvironment.vWSHttpProxyPort);
        }
    }

    /**
     * @param wsdlLocation
     * @param service
     * @param port
     * @param operation
     * @param reqUda
     * @param reqMsg
     * @param xpathExpsXml
     * @param attachmentsNotUsed
     * @param userName
     * @param password
     * @param sec
     * @param addParams
     * @return
     * @throws Exception
     */
    public String invokeWebService(String wsdlLocation, String service, String port, String operation, String reqUda, String reqMsg, 
            String xpathExpsXml, String attachmentsNotUsed, String userName, String password, ServerEnactmentContext sec, String addParams) throws Exception {
        // The password is logged only as the literal word "password", not its value.
        dLog.prn(2, "invokeWebService(" + wsdlLocation +", "+ service + ", "+ port + ", "+ operation + 
                ", "+ reqUda + ", " + reqMsg + ", " + xpathExpsXml + ", " + attachmentsNotUsed + ", " + userName + ", password, "+
                addParams + ") : Started" );

        // Get either UDA name or the whole SOAP request. 
        if ( ( reqMsg == null ) || ( reqMsg.trim().length() == 0) ) { 
            dLog.prn(2, "Using uda for request SOAP msg  : " + reqUda );
            // A reqMsg of only whitespace also counts as empty; for example "  " falls back to the
            // attribute named by reqUda.
            reqMsg = sec.getProcessAttribute( reqUda);
        }
        // Replace all the JS expressions, xml like tags with  resolved values. 
        reqMsg = XPATHUtils.resolveJsSpecialTags(reqMsg, sec);
        // Resolution happens before the transport is chosen, so both paths send the same resolved
        // text.
        dLog.prn(2, "SOAP Request Msg : after resloving JS tags : " + reqMsg);
        // Do the Webservice call.
        
        String returnValue = "";
        // look for additonal params written as system parameters 
        Properties prop = getAdditionalParams(addParams);
        //check for the additional param ServiceEndPointURL and SoapAction, if available use HttpClient to make the call.
        String endPointUrl = prop.getProperty("ServiceEndPointURL");
        // Only a non-empty ServiceEndPointURL decides the transport; SoapAction may be absent, and
        // it is ignored on the Axis path.
        String soapAction = prop.getProperty("SoapAction");
        if ((endPointUrl != null) && (endPointUrl.length() != 0) ) {
            dLog.prn(2, "Using HttpClient to make the Webservice call ");
            // The domain is fixed to "localhost" for any NTLM credentials; the result is the raw
            // HTTP response body, whatever its status.
            returnValue = invokeService(soapAction, endPointUrl, reqMsg, userName, password, "localhost"); 
        } else {
            // if either of these params not present, then go ahead with AXIS call. 
            dLog.prn(2, "Using AXIS to make the Webservice call ");
            // Each call fetches and parses the WSDL again; nothing is cached between invocations.
            Call call = getAxisCall(wsdlLocation, service, port, operation, userName, password);
            // construct the msg and make the call
            SOAPEnvelope env = new SOAPEnvelope(new ByteArrayInputStream(reqMsg.getBytes("UTF-8")));
            javax.xml.soap.SOAPEnvelope respEnv = makeAxisCall(call, env);
            // The whole response envelope, not only its body, becomes the string the XPaths are
            // applied to.
            returnValue = respEnv.toString();
        }
        
        // resolve the xpaths required
        if ( (xpathExpsXml != null ) && (xpathExpsXml.length () > 0) ) {
            // Runs after either transport, so the same response string feeds the expressions; the
            // expressions document is searched with //UDAName.
            Document xpathsDoc = DOMUtils.convertStringToDocument(xpathExpsXml, true, true);
            XPATHUtils.resolveAllXpathExpressions(xpathsDoc,"//UDAName", returnValue, sec);
        }

        dLog.prn(2, "invokeWebService() Result of Webservice call- " + returnValue + " : Completed");
        // and return the response message too. 
        return returnValue;
    }
    
    /**
     * @param wsdlLocation
     * @param operationName
     * @param portName
     * @param reqUdaName
     * @param respUdaName
     * @param sec
     * @return
     * @throws Exception
     */
    public String invokeService(String wsdlLocation, String operationName, String portName, String reqUdaName, String respUdaName, ServerEnactmentContext sec)
    throws Exception
    {
        // This variant always goes through Axis. It reads the request from the reqUdaName
        // attribute, evaluates its leaf values as scripts and stores the response body in
        // respUdaName. With no service name, the first ServiceEntry found is used.
        dLog.prn(2, "invokeWebService(" + wsdlLocation +", "+ operationName + ", "+ portName + ", "+ reqUdaName + ", " + respUdaName + "): Started" );
        // construct the axis call
        Call call = getAxisCall(wsdlLocation, null, portName, operationName, null, null);

        //construct the msg to be send.
        String reqMessage = sec.getProcessAttribute(reqUdaName);
        // The cast holds only when the SAAJ MessageFactory in use creates Axis envelopes;
        // otherwise it throws ClassCastException.
        SOAPEnvelope env = (SOAPEnvelope ) constructSoapRequestMessage ( reqMessage, sec);
        // do the axis call, and get the response
        javax.xml.soap.SOAPEnvelope outEnv = makeAxisCall(call, env);

        // result of call
        dLog.prn( 2, "Result of WS call  " + outEnv.getBody ().toString() );
        // and return the response message too. 
        String respMessage = outEnv.getBody ().toString() ;
        // Only the body is stored and returned here, whereas invokeWebService returns the full
        // envelope text.
        sec.setProcessAttribute(respUdaName, respMessage);
        dLog.prn( 2,  "invokeWebService(): Completed" );
        return respMessage;
    }

    /**
     * @param call
     * @param env
     * @return
     * @throws Exception
     */
    private javax.xml.soap.SOAPEnvelope makeAxisCall(Call call, SOAPEnvelope env)  throws Exception {
        dLog.prn(2, "makeAxisCall()");
        // The envelope is passed to Axis as built; Axis serializes it to the endpoint chosen from
        // the WSDL port.
        return call.invoke( env);
    }
    
    
    /**
     * @param wsdlLocation
     * @param serviceName
     * @param portName
     * @param operationName
     * @param userName
     * @param password
     * @return
     * @throws Exception
     */
    private Call getAxisCall( String wsdlLocation, String serviceName, String portName, String operationName, String userName, String password )  throws Exception {
        dLog.prn(2, "getAxisCall()");

        // A new parser replaces the field, so any symbol table from an earlier call on this
        // instance is discarded.
        wsdlParser = new Parser();
        // if this call is related to process request reply activity or 
        // if the backend is to ibpm, then we need to authentication first. 
        // add the user name and password to the url
        if ( ( wsdlLocation.indexOf ("ProcDef.jsp?planName=")!= -1 ) || 
                (wsdlLocation.indexOf("ServReg.jsp?wsdl") != -1 ) ||
                (wsdlLocation.indexOf("/_wfxml/") != -1 ) && 
                ( (wsdlLocation.indexOf ("/service/d") != -1 ) || (wsdlLocation.indexOf ("/service/registry" ) != -1 ) ) ) {
            // note - using "&" as this is a second parameter to an Http GET
            wsdlLocation = wsdlLocation + "&u=" + URLEncoder.encode(userName == null ? "" : userName, "UTF-8" ) +
            "&p=" + URLEncoder.encode(password == null ? "" : password, "UTF-8") ;
        }

        // Fetches and parses the WSDL synchronously; fetch or parse failures propagate to the
        // caller.
        wsdlParser.run (wsdlLocation); 
        //get the service namespace name and an instance of the service; without a service name the first service is used
        String serviceNameNS = (serviceName == null || serviceName.length() == 0) ? null : wsdlParser.getCurrentDefinition().getTargetNamespace();
        // selectService dereferences the found entry, so a service name with no matching entry
        // ends in a NullPointerException rather than ServerOperationFailed.
        Service service = selectService( serviceNameNS, serviceName);
        Operation operation = null;

        // Built from the already-run parser, so Axis reuses its parsed definition instead of
        // fetching the WSDL again.
        org.apache.axis.client.Service dpf = new org.apache.axis.client.Service(wsdlParser, service.getQName());
        // get the port list and see if we can invoke the port 
        Port port = selectPort( service.getPorts(), portName );
        // Only null is replaced; an empty portName stays empty and is passed on as it is.
        if ( portName == null) {
            portName = port.getName();
        }

        // get the binding to create the operation. 
        Binding binding = port.getBinding();
        // get a service call. 
        Call call = (Call) dpf.createCall( QName.valueOf(portName), QName.valueOf(operationName));
        // set timeout in the axis call. 
        if ( BaseSystemEnvironment.vWSCallTimeout > 0 )
            call.setTimeout( new Integer ( BaseSystemEnvironment.vWSCallTimeout * 1000 ) );
        call.setProperty("DeserializeCurrentElement", Boolean.TRUE);
        
        //set authentication if provided
        if ((userName != null) && (userName.length() > 0)) {
            // Credentials are set only when a user name is given; the password may still be null.
            call.setUsername(userName);
            call.setPassword(password);
        }

        // get the list of input and output parameters. 
        Vector outNames = new Vector();
        Vector inNames = new Vector();
        Vector inTypes = new Vector();

        SymbolTable symbolTable = wsdlParser.getSymbolTable();
        // The binding entry maps each Operation of this binding to its Parameters.
        BindingEntry bEntry = symbolTable.getBindingEntry( binding.getQName() );
        Parameters parameters = null;

        // Iteration order comes from the map, so if several operations share a local name,
        // whichever is met first wins.
        Iterator i = bEntry.getParameters().keySet().iterator();
        while (i.hasNext()) {
            Operation o = (Operation) i.next();
            // only local names are compared; equal local names in different namespaces are not told apart
            if ( o.getName().equals( operationName) ) {
                operation = o;
                parameters = (Parameters) bEntry.getParameters().get( o );
                break;
            }
        }

        // No operation of that name in the binding ends the call with ServerOperationFailed,
        // carrying the operation name as parameter 0.
        if ( ( operation == null ) || ( parameters == null ) ) {
            ServerOperationFailed e = new ServerOperationFailed (  23009 );
            e.setParam( 0 , operationName );
            dLog.prnEx( e, "getAxisCall(): ");
            throw ( e );
        }

        //get the input and output parameters - assumes that return type is always xml
        for ( int j = 0; j < parameters.list.size(); j++) {
            Parameter p = (Parameter) parameters.list.get( j  );

            // Modes 1, 2 and 3 match the Axis Parameter constants IN, OUT and INOUT; an INOUT
            // parameter lands in both name lists.
            if ( p.getMode() == 1 ) {
                inNames.add(  p.getQName().getLocalPart ());
                inTypes.add ( p);
            }else if ( p.getMode() == 2 ) {
                outNames.add(  p.getQName().getLocalPart ());
            }else if( p.getMode() == 3){
                inNames.add(  p.getQName().getLocalPart ());
                inTypes.add ( p);
                outNames.add(  p.getQName().getLocalPart ());
            }
        }
        
        // register the xml types.
        if ( (parameters.returnParam != null) && !parameters.returnParam.getType().isBaseType() ){
            call.registerTypeMapping( elementClass == null ? ( elementClass = loadClass("org.w3c.dom.Element") ) : elementClass , parameters.returnParam.getType().getQName(), new ElementSerializerFactory(), new ElementDeserializerFactory() );
        }

        // This registration runs for every non-null return parameter, base types included, with
        // the same Element mapping as above.
        if ( parameters.returnParam != null )
            call.registerTypeMapping( elementClass == null ? ( elementClass = loadClass("org.w3c.dom.Element") ) : elementClass , parameters.returnParam.getType().getQName(), new ElementSerializerFactory(), new ElementDeserializerFactory() );
        return call;
    }

    /**
     * Lazily filled by loadClass without locking; concurrent first use only repeats the lookup,
     * because Class.forName returns the same Class for the same loader.
     */
    static Class elementClass;
    
    /**
     * @param serviceNS
     * @param serviceName
     * @return
     * @throws Exception
     */
    private Service selectService ( String serviceNS, String serviceName ) throws Exception  {
        dLog.prn(2, "selectService(): " + serviceName);
        QName serviceQName = null;
        // Both parts are needed; a null QName makes getSymTabEntry accept the first ServiceEntry
        // under any key.
        if ( ( serviceNS != null ) && ( serviceName != null ) )
            serviceQName = new QName( serviceNS, serviceName);
        // find the service and operation.
        ServiceEntry serviceEntry = (ServiceEntry) getSymTabEntry( serviceQName, serviceEntryClass == null ? (serviceEntryClass = loadClass("org.apache.axis.wsdl.symbolTable.ServiceEntry")) : serviceEntryClass); 
        return serviceEntry.getService();
    }

    /**
     * @param qname
     * @param cls
     * @return
     */
    private SymTabEntry getSymTabEntry (QName qname, Class cls) {
        // Scans the whole symbol table linearly; there is no direct lookup by name.
        dLog.prn(2, "SymTabEntry(): " + qname);
        HashMap map = wsdlParser.getSymbolTable().getHashMap();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Vector v = (Vector)entry.getValue();
            // A null qname matches every key; otherwise entries under other keys are skipped. For
            // example, with services A and B and no name, either may be returned, since HashMap
            // order is unspecified.
            if (qname != null && !qname.equals(entry.getKey())) continue;
            for (int i = 0; i < v.size(); ++i) {
                SymTabEntry symTabEntry = (SymTabEntry)v.elementAt(i);
                // Each key may hold entries of several kinds (service, binding, type and so on),
                // so only instances of the requested class count.
                if (!cls.isInstance(symTabEntry)) continue;
                return symTabEntry;
            }
        }
        // Null means no entry of that class under the key; callers receive it unchecked.
        return null;
    }


    /**
     * Find whether the given port is present or not.
     * @param ports
     * @param portName
     * @return
     * @throws Exception
     */
    public Port selectPort ( Map ports, String portName)  throws Exception{
        // A non-blank name needs an exact key match. A blank name takes the first port that has a
        // SOAPAddress extensibility element. Null is returned when nothing matches.
        dLog.prn(2, "selectPort("+portName+") : Started" );
        for (Iterator valueIterator = ports.keySet().iterator(); valueIterator.hasNext();) {
            String name = (String) valueIterator.next();
            // The name test is repeated for every key, so a given name is never mixed with the
            // SOAP-address fallback.
            if ( ( portName != null ) && ( portName.length() != 0 ) ) {
                if ( ( name != null ) && ( name.equals( portName ) ) ){
                    dLog.prn(2, "selectPort() : Completed" );
                    return (Port) ports.get(name); 
                }
            } else {
                Port port = (Port) ports.get(name); 
                // select the port which has the soap address
                List list = port.getExtensibilityElements();
                // A port with no extensibility list is simply passed over.
                for ( int i = 0; ( list != null ) && ( i < list.size() ) ; i++) {
                    Object obj = list.get( i);
                    if ( obj instanceof SOAPAddress ) {
                        // port with soap address. 
                        dLog.prn(2, "selectPort() : Completed" );
                        return  port;
                    }
                }
            }
        }
        dLog.prn(2, "selectPort() : Completed" );
        // getAxisCall calls getBinding on this result without a check, so a null here surfaces
        // there as a NullPointerException.
        return null;
    }
    
    /**
     * @param reqXml
     * @param sec
     * @return
     * @throws Exception
     */
    private javax.xml.soap.SOAPEnvelope constructSoapRequestMessage ( String reqXml, ServerEnactmentContext sec )  throws Exception{
        // Only direct child elements of the root are visited; deeper descendants keep their text
        // as written.
        dLog.prn(2, "constructSoapRequestMessage() " + reqXml );
        try {
            //convert the msg from string to dom
            Document doc = DOMUtils.convertStringToDocument ( reqXml, false, true);
            // go thro each node and try resolving the expression
            Element contextNode = doc.getDocumentElement ();
            NodeList childNdList = contextNode.getChildNodes ();
            for ( int i = 0; i < childNdList.getLength (); i++ ) {
                Node n = childNdList.item ( i );
                // Text, comment and other non-element children of the root are skipped.
                if (n.getNodeType () != Node.ELEMENT_NODE) {
                    continue;
                }
                Node firstChild = ((Element)n).getFirstChild ();
                // Only a leading text child is evaluated; for example, <a><!--c-->x</a> is left
                // unchanged because its first child is a comment.
                if (!(firstChild instanceof Text)) {
                    continue;
                }
                Text txtNode = (Text)firstChild;
                String value = txtNode.getNodeValue ();
                String resOfExp = value;
                try {
                    // evaluate the node value as a script. 
                    resOfExp = sec.evaluateScript ( value, "WebServiceScript" );
                    txtNode.setNodeValue ( resOfExp );
                } catch ( Exception e ) {
                    dLog.prn ( 0, "Unable to evaluate the expression for WS call : " + value);
                }
            }
            // construct a soap request. 
            MessageFactory mf = MessageFactory.newInstance();
            SOAPMessage msg = mf.createMessage();
            SOAPPart sp = msg.getSOAPPart();
            //get the soap env
            javax.xml.soap.SOAPEnvelope env = sp.getEnvelope();
            // Declares SOAP encoding and the envelope, XSD and XSI prefixes on the envelope
            // element.
            env.setEncodingStyle ( "http://schemas.xmlsoap.org/soap/encoding/");
            env.addNamespaceDeclaration ( "SOAP-ENV" , "http://schemas.xmlsoap.org/soap/envelope/");
            env.addNamespaceDeclaration ( "xsd" , "http://www.w3.org/2001/XMLSchema");
            env.addNamespaceDeclaration ( "xsi" , "http://www.w3.org/2001/XMLSchema-instance");

            // get the soap body
            SOAPBody bd = env.getBody();
            // attach the document to the body
            bd.addDocument ( doc );
            // saveChanges commits the edits to the message before its envelope is returned.
            msg.saveChanges();
            return  env;
            
        } catch ( Exception e ){
            // Any failure, from parsing to building the message, is wrapped with the raw request
            // XML as parameter 0, and the cause is kept.
            ServerOperationFailed  ibpmEx = new ServerOperationFailed ( 23004 , e );
            ibpmEx.setParam( 0 , reqXml );
            dLog.prnEx( e, "constructSoapRequestMessage(): ");
            throw ibpmEx;
        }
    }
    
    //
    //**** Methods to access via HttpClient ***
    //
    /**
     * @param soapAction
     * @param serviceEndPointUrl
     * @param request
     * @param userName
     * @param password
     * @param domain
     * @return
     * @throws Exception
     */
    public String invokeService(String soapAction, String serviceEndPointUrl, String request, String userName, String password, String domain)
    throws Exception {
        // Posts the request text as it is to the endpoint; no WSDL is read on this path.
        dLog.prn(2, "invokeService(" + soapAction +", "+ serviceEndPointUrl + ", "+ request + ", "+ userName + 
                ", password, " + domain + "): Started " );
        String response = "";
        PostMethod postMethod = null;
        try {
            postMethod = new PostMethod( serviceEndPointUrl );

            Properties props = new Properties();
            // Null credentials become empty strings, because Properties cannot hold null values.
            props.setProperty("USERNAME", userName == null ? "" : userName);
            props.setProperty("PASSWORD", password == null ? "" : password);
            props.setProperty("DOMAIN", domain);
            // Pass our credentials to HttpClient, they are used for
            // NTLM and RFC2617 authentication
            postMethod.getParams().setParameter("http.authentication.credential-provider", new WSCredentialsProvider(props));
            postMethod.setDoAuthentication(true);

            // The shared pooled client serves every call in the process; per-call state lives in
            // the method, host configuration and HttpState.
            HttpClient httpclient = getHttpClient();
            postMethod.setRequestHeader("Content-Type", "text/xml;charset=UTF-8");
            if ( ( soapAction != null ) && ( soapAction.length() != 0 ) ) {
                // The header value is always quoted; for example, urn:op is sent as "urn:op", and
                // a missing action as "".
                soapAction = "\"" + soapAction + "\"";
            } else {
                //blank value - expecting "" for SOAPAction
                soapAction = "\"\"";
            }
            postMethod.setRequestHeader("SOAPAction", soapAction);
            
            // The bytes are UTF-8 to match the charset in the Content-Type header.
            byte[] content = request.getBytes("UTF-8");
            postMethod.setRequestEntity( new ByteArrayRequestEntity (content) );

            //set socket timeout
            if ( BaseSystemEnvironment.vWSCallTimeout > 0 ) {
                // The socket timeout is set on the method in milliseconds.
                postMethod.getParams().setParameter("http.socket.timeout", new Integer ( BaseSystemEnvironment.vWSCallTimeout * 1000 ) );
                HttpConnectionParams hcp = new HttpConnectionParams();
                hcp.setSoTimeout( BaseSystemEnvironment.vWSCallTimeout * 1000 );
            }

            // A new host configuration is made per call; the target host comes from the method's
            // URL.
            HostConfiguration hostConfiguration = new HostConfiguration();
            String proxyHost = BaseSystemEnvironment.vWSHttpProxyHost;
            String proxyPort = BaseSystemEnvironment.vWSHttpProxyPort;
            // A proxy is set only when both host and port are given; a port that does not parse,
            // such as "80a", is logged and the call goes direct.
            if ( ( proxyHost != null ) && ( proxyHost.length() > 0 ) && ( proxyPort != null ) && ( proxyPort.length() > 0 ) ) {
                try {
                    hostConfiguration.setProxy(proxyHost, Integer.parseInt(proxyPort));
                } catch (Exception e) {
                    dLog.prn(0, "Failed to set proxy for [" + proxyHost + ":" + proxyPort + "]");
                }
            }
            // A fresh HttpState per call keeps cookies and auth state from passing between calls
            // on the shared client.
            httpclient.executeMethod(hostConfiguration, postMethod, new HttpState() );

            //response stream
            byte[] responseBody = postMethod.getResponseBody();
            response = new String(responseBody, "UTF-8");

        } finally {
            if (postMethod != null) {
                // Done in finally, so the connection goes back to the pool even when the call or
                // the read fails.
                postMethod.releaseConnection();
            }
        }
        dLog.prn(2, "invokeService(): Completed" );
        return response;
    }
    
    /**
     * @param xmlStr
     * @return
     * @throws Exception
     */
    private Properties getAdditionalParams (String xmlStr) throws Exception {
        // Only grandchildren of the root become properties; text directly under the root or a
        // group element is ignored. For example, <X><P><SoapAction>op</SoapAction></P></X> yields
        // SoapAction=op. A later duplicate tag overwrites an earlier one.
        if ( (xmlStr != null) && (xmlStr.length() != 0) ) {
            Properties prop = new Properties();
            Element root = DOMUtils.convertStringToDom(xmlStr);
            //additional params: - root element
            for (Enumeration en1 = DOMUtils.getChildElements(root); en1.hasMoreElements();) {
                Element ele1 = (Element)en1.nextElement();
                //params: child of AdditionalParams Element
                if ( ele1.getTagName() == null )
                    continue;
                for (Enumeration en2 = DOMUtils.getChildElements(ele1); en2 .hasMoreElements();) {
                    Element ele2 = (Element)en2.nextElement();
                    //leaf node: which has the parameter value
                    if ( ele2.getTagName() == null )
                        continue;
                    String tagName = ele2.getTagName();
                    String tagValue = DOMUtils.textValueOf ( ele2 , true );
                    dLog.prn(2, "Param = " + tagName + " : Value = " + tagValue );
                    // The leaf's tag name is the key, so lookups such as ServiceEndPointURL are
                    // case-sensitive.
                    prop.put(tagName, tagValue);
                }
            }
            return prop;
        } else {
            // A null or empty input gives empty Properties, so every getProperty returns null and
            // the caller takes the Axis path.
            return new Properties();
        }
    }

    /**
     * An inner class, so each provider holds a reference to the enclosing invoker. It answers at
     * most one challenge that carries a scheme.
     */
    public class WSCredentialsProvider implements CredentialsProvider {

        /**
         * Once set, every later request throws, so a second challenge (for example, after wrong
         * credentials) stops the retry instead of looping.
         */
        private boolean checked;
        private DebugLog dLog = new DebugLog ("WSCredentialsProvider");
        String userName= null;
        String password = null;
        String domain = null;

        /**
         * @param props
         */
        public WSCredentialsProvider (Properties props) {
            dLog.prn(2, "WSCredentialsProvider(): Inside Constructor");
            // Missing keys default to empty strings, so credentials are never built with null
            // names.
            userName = props.getProperty("USERNAME", "");
            password = props.getProperty("PASSWORD", "");
            domain = props.getProperty("DOMAIN", "");
        }
        
        /* (non-Javadoc)
         * @see org.apache.commons.httpclient.auth.CredentialsProvider#getCredentials(org.apache.commons.httpclient.auth.AuthScheme, java.lang.String, int, boolean)
         */
        public Credentials getCredentials(
                AuthScheme authscheme, 
                String host, 
                int port, 
                boolean proxy) throws CredentialsNotAvailableException {
            dLog.prn(2, "getCredentials(" + host + ", " + port + ", " + proxy + "): Started");
            if (checked) {
                throw new CredentialsNotAvailableException("Missing valid credentials");
            }
            // A null scheme returns before the try block, so the one-answer flag stays unset in
            // that case.
            if (authscheme == null) {
                dLog.prn(2, "getCredentials(): Completed");
                return null;
            }
            try { 
                // NTLM gets NTCredentials, with the challenging host used as the host and the
                // configured domain.
                if (authscheme instanceof NTLMScheme) {
                    System.out.println(host + ":" + port + " requires Windows authentication");
                    dLog.prn(2, "getCredentials(): Completed");
                    return new NTCredentials(userName, password, host, domain);
                }else if (authscheme instanceof RFC2617Scheme) {
                    System.out.println(host + ":" + port 
                            + " requires authentication with the realm '"
                            + authscheme.getRealm() + "'");
                    dLog.prn(2, "getCredentials(): Completed");
                    return new UsernamePasswordCredentials(userName, password);
                }else {
                    // Any other scheme is refused; the finally block still marks the provider as
                    // used.
                    throw new CredentialsNotAvailableException("Unsupported authentication scheme: " + authscheme.getSchemeName());
                }
            }catch( IOException e){
                dLog.prnEx(e, "getCredentials(): ");
                throw new CredentialsNotAvailableException(e.getMessage(), e);
            }finally {
                // Runs on return and on throw alike, so after the first scheme-bearing call the
                // provider always refuses.
                checked = true;
            }
        }
    }    
    
    /**
     * Synchronized on the class, so concurrent first calls build only one client; the pool allows
     * 20 connections per host and 100 in total.
     */
    private static synchronized HttpClient getHttpClient() {
        dLog.prn(2, "getHttpClient()");
        if (instance == null) {
            MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
            connectionManager.getParams().setDefaultMaxConnectionsPerHost(20);
            connectionManager.getParams().setMaxTotalConnections(100);
            instance = new HttpClient(connectionManager);
        }
        return instance;
    }

    
    /**
     * Turns the checked ClassNotFoundException into an Error, so it can be used inside the inline
     * lazy-cache expressions without a catch.
     */
    static Class loadClass( String className) {
        try {
            return Class.forName( className );
        } catch ( ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage());
        }
    }
    /**
     * Cache for the ServiceEntry class, filled on first use by selectService, like elementClass.
     */
    static Class serviceEntryClass;
    
}
