/*
 * Runs one configured HTTP call for a workflow action and stores the result in process attributes.
 * invokeService expands UDA tokens in the configuration XML from process attributes, parses it
 * into the static doc, and reads the response and status attribute names from it. postHTTPRequest
 * then reads the base URL element, query and header parameters and the request body attribute from
 * the same doc, sends a GET or POST, and writes "code,message" into the status attribute. Because
 * doc and conn are static and read by several methods in turn, invokeService holds the class lock
 * for the whole sequence and clears conn and the QuickForm cache afterwards.
 */
package com.belnonex.iflow.serveree.impl.actionagent.httpservice;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.QuickForm;
import com.belnonex.iflow.model.util.QuickFormOperation;
import com.belnonex.iflow.server.intf.ActionAgentIntf;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;

/**
 * HTTP Service Agent Implementation
 */
public class HTTPServiceAgent implements ActionAgentIntf {

	/** Debug log */
	private static DebugLog dLog = new DebugLog("HTTPServiceAgent");

	/** Type name */
	public static final String HTTPAgent = "HTTPAgent";

	/** Configurable Action parameter name */
	public static final String HTTPBaseURL = "HTTPBaseURL";

	public static final String HTTPHeaderParams = "HTTPHeaderParams";
	public static final String HTTPQueryParams = "QueryParams";
	public static final String HTTPRequestUDA = "HTTPRequestUDA";
	public static final String HTTPAgentStatusUDA = "HTTPAgentStatusUDA";
	public static final String HTTPResponseUDA = "HTTPResponseUDA";

	/** XPath Expressions */
	public static final String XPathForTextNode = "/child::text()";

	public static final String Success = "Done";
	public static final String Failure = "Failed";

	public Map headerParams;
	public Map queryParams;
	/**
	 * Set by parse and read by constructParams, httpServiceInfo and postHTTPRequest; it stays set
	 * between calls until the next parse overwrites it.
	 */
	public static Document doc = null;
	

	/**
	 * Opened by postHTTPRequest and kept here so invokeService can read the last response code in
	 * its error path; invokeService disconnects and resets it in finally.
	 */
	private static HttpURLConnection conn = null;

	/**
	 * Invokes HTTP request that is configured on the Actionagent
	 *
	 * @param iec
	 *            IflowEnactmentContextIntf
	 * @param configXML
	 *            String
	 * @return HTTP Request Status
	 * @throws Exception
	 *             Failed to parse configuration XML.
	 */
	public String invokeService(IflowEnactmentContextIntf iec, String configXML)
			throws Exception {
		dLog.prn(2, "invokeService(" + configXML + "): Started");
		// Locks on the class rather than the instance because doc and conn are static, so two
		// agents running at once would otherwise overwrite each other's document and connection.
		synchronized (HTTPServiceAgent.class) {
		
		String agentStatusUDA = null;
		String responseUDA = null;
		String status = null;

		// parse the XML to extract url, message body etc.

		try {
			parse(configXML, iec);

			// Attribute names are read before the request so the catch block below can report
			// errors into the status attribute; if parse throws, agentStatusUDA is still null
			// there. If the element carries an attribute, that attribute's value becomes the map
			// key and this lookup gets null.
			Map responseUDAList = constructParams("//" + HTTPResponseUDA);
			responseUDA = (String) responseUDAList.get(HTTPResponseUDA);

			Map agentStatusUDAList = constructParams("//" + HTTPAgentStatusUDA);
			agentStatusUDA = (String) agentStatusUDAList.get(HTTPAgentStatusUDA);

			String response = postHTTPRequest(iec);
			if (DebugLog.TRACE_INF) {
				dLog.prn("ResponseUDA:" + responseUDA
						+ " receieved following response:" + response);
			}
			// On success postHTTPRequest has already written "code,message" into the status
			// attribute, e.g. "200,OK"; only the body is stored here.
			iec.setProcessAttribute(responseUDA, "STRING", response);
			status = Success;
		} catch (Exception e) {
			dLog.prnEx(e, "invokeService(): ");
			// Replaces any status written earlier with the exception's message.
			iec.setProcessAttribute(agentStatusUDA, "STRING", e.getMessage());
			try{
				// conn still refers to the last connection here because finally has not yet run.
				// If the failure came before a connection was opened, conn is null and the
				// resulting exception falls to the inner catch, which returns Failure.
				if ( e instanceof IOException ){
					//If IOException, then report the last HTTP status pointed to by conn, should it be still around.
					int httpStatus = conn.getResponseCode();
					// A 500 response returns null as the status; any other code, e.g. 404, returns
					// "Failed".
					switch( httpStatus ){
					case 500:
						//Status 500 reports no status string
						status = null;
						break;
					default:
						//For all other statuses, just report a simple Failed
						status = Failure;
						break;
					}
					// Returning from inside catch still runs finally, so the connection and
					// QuickForm cache are cleared on every path; the log line after finally is
					// reached only on success.
					return status;
				}else{
					//For all other exceptions report a Failed message
					status = Failure;
					return status;
				}
			}catch(Exception ex){
				status = Failure;
				return status;
			}
		} finally{
			//Ensure connection is properly closed if current status pointed at by conn
			if ( conn != null ){
				conn.disconnect();
				// Reset so a later failure in another call cannot read this finished connection's
				// response code.
				conn = null;
			}
			//Ensure clean up of any QuickForm objects created and cached in relation to configXML
			QuickForm.flush(configXML);
		}

		dLog.prn(2, "invokeService(): Completed");
		return status;
		}
	}

	/**
	 * Expands tokens before parsing, so values substituted into the XML become part of the
	 * document seen by every later XPath lookup. Any failure, including a parser that rejects one
	 * of the features set below, is logged and rethrown unchanged.
	 */
	public static void parse(String configXML, IflowEnactmentContextIntf iec)
			throws Exception {
		dLog.prn(2, "parse(" + configXML + "): Started");

		try {
			String configXMLWithActualUDAValues = constructXMLWithUDAValues(
					configXML, iec);
			if (DebugLog.TRACE_INF) {
				dLog.prn("HTTPServiceAgent:parse - Actual XMl Input: "
						+ configXMLWithActualUDAValues);
			}
			StringReader sr = new StringReader(configXMLWithActualUDAValues);
			InputSource in = new InputSource(sr);
			DocumentBuilderFactory dfactory = DocumentBuilderFactory
					.newInstance();
			dfactory.setNamespaceAware(true);
			// Do not resolve external entities or DTDs
			dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dfactory.setExpandEntityReferences(false);
			DocumentBuilder builder = dfactory.newDocumentBuilder();
			// Nothing is returned; callers must run parse before any of the lookup methods that
			// read doc.
			doc = builder.parse(in);
		} catch (Exception e) {
			dLog.prnEx(e, "parse(): ");
			throw e;
		}
		dLog.prn(2, "parse(): Completed");
	}

	/**
	 * Rebuilds the XML by walking the QuickForm operation list in order. Operation code 2 becomes
	 * the current value of the named process attribute, written through QuickForm.writeHtml; codes
	 * 3 to 7 stop the expansion with an exception naming the token; every other code copies its
	 * paramValue text as it stands. The QuickForm is cached under the XML text, which
	 * invokeService flushes afterwards.
	 */
	private static String constructXMLWithUDAValues(String xmlPlainString,
			IflowEnactmentContextIntf iec) throws Exception {
		QuickForm qfo = QuickForm.getQuickForm(HTTPAgent, xmlPlainString);
		int size = qfo.opList.length;
		StringWriter sw = new StringWriter();
		String value = null;
		for (int i = 0; i < size; i++) {
			QuickFormOperation op = qfo.opList[i];
			switch (op.opCode) {
			case 2: {
				// In case the parameter references a UDA , replace the UDA name
				// with the value of UDA
				try {
					// A failure reading or writing the value is rethrown as a plain Exception
					// naming the attribute, so the caller's status attribute gets a readable
					// message.
					value = iec.getProcessAttribute(op.paramValue);
					QuickForm.writeHtml(sw, value);
				} catch (Exception e) {
					dLog.prnEx(e,
							"HTTPServiceAgent:constructXMLWithUDAValues:");
					throw new Exception("Unable to handle token {{Field "
							+ op.paramValue + "}} because: " + e.getMessage());
				}
				break;
			}
			case 3: {
				String message = "HTTPServiceAgent:constructXMLWithUDAValues:: Not a valid for Token";
				dLog.prn(1, message);
				throw new Exception(
						"This is not a valid Token - Unable to handle token {{Input "
								+ op.paramValue + "}} because: " + message);
			}
			case 4: {
				String message = "HTTPServiceAgent:constructXMLWithUDAValues:: Not a valid for Token";
				dLog.prn(1, message);
				throw new Exception(
						"This is not a valid Token - Unable to handle token {{ "
								+ op.paramValue + "}} because: " + message);
			}
			case 5: {
				String message = "HTTPServiceAgent:constructXMLWithUDAValues:: Not a valid for Token";
				dLog.prn(1, message);
				throw new Exception(
						"This is not a valid Token - Unable to handle token {{"
								+ op.paramValue + "}} because: " + message);
			}

			case 6: {
				String message = "HTTPServiceAgent:constructXMLWithUDAValues:: Not a valid for Token";
				dLog.prn(1, message);
				throw new Exception(
						"This is not a valid Token - Unable to handle token {{ "
								+ op.paramValue + "}} because: " + message);
			}
			case 7: {
				String message = "HTTPServiceAgent:constructXMLWithUDAValues:: Not a valid for Token";
				dLog.prn(1, message);
				throw new Exception(
						"This is not a valid Token - Unable to handle token {{Hidden "
								+ op.paramValue + "}} because: " + message);
			}
			default: {
				sw.write(op.paramValue);
				break;
			}
			}
		}
		return sw.toString();
	}

	/**
	 * Builds a key-value map from every element the XPath matches. The default key is the XPath
	 * without its leading "//", but each attribute on the element replaces it, so the last
	 * attribute's value wins; the value is the element's first child node value. For example
	 * <QueryParams name="q">abc</QueryParams> gives q -> abc, and
	 * <HTTPResponseUDA>resp</HTTPResponseUDA> gives HTTPResponseUDA -> resp. Repeated keys keep
	 * the last element's value.
	 */
	private static Map constructParams(String paramXPath) {
		NodeIterator nl = getNodes(doc, paramXPath);
		Map paramList = new Hashtable();
		Node curNode;
		while ((curNode = nl.nextNode()) != null) {
			NamedNodeMap attributes = curNode.getAttributes();

			String paramName = new String(paramXPath.substring(2));
			String paramValue = new String();
			int noOfAttributes = attributes.getLength();

			for (int i = 0; i < noOfAttributes; i++) {
				Node attributeNode = attributes.item(i);
				paramName = attributeNode.getNodeValue();
			}
			// Get Child Node (text section/query params)
			paramValue = curNode.getFirstChild().getNodeValue();
			if (DebugLog.TRACE_INF) {
				dLog.prn("HTTPServiceAgent:constructParams - XPath:"
						+ paramXPath + " ,paramName is " + paramName
						+ " ,paramValue is  " + paramValue);
			}
			paramList.put(paramName, paramValue);
		}
		return paramList;
	}

	/*
	 * Constructs Full URL from Query Parameters
	 */

	private static String constructURL(String baseURLAddr) throws Exception {
		String fullURL = new String();
		String searchPart = new String();
		// query params
		if (baseURLAddr.indexOf("?") != -1) {
			searchPart = baseURLAddr.substring(baseURLAddr.indexOf("?") + 1);
			baseURLAddr = baseURLAddr.substring(0, baseURLAddr.indexOf("?"));
		}
		Map queryParamList = constructParams("//" + HTTPQueryParams);
		Set keys = queryParamList.keySet();
		StringBuffer result = new StringBuffer();
		String name;
		String value;

		// Parameters come from a Hashtable, so their order in the URL is not fixed.
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			name = (String) iter.next();
			value = (String) queryParamList.get(name);
			result.append(URLEncoder.encode(name, "UTF-8") + "="
					+ URLEncoder.encode(value, "UTF-8") + "&");
		}
		if (result.length() == 0)
			fullURL = baseURLAddr + "?" + searchPart;
		else {
			// The substring drops the trailing "&" left by the loop.
			fullURL = baseURLAddr + "?" + searchPart + "&"
					+ result.toString().substring(0, result.length() - 1);
		}
		if (DebugLog.TRACE_INF) {
			dLog.prn("HTTPServiceAgent:constructURL - Fully Qualified URL is: "
					+ fullURL);
		}
		return fullURL;
	}

	/**
	 * Evaluates the XPath with Xalan's XPathAPI. On any failure, such as a malformed expression,
	 * the error is logged and null is returned instead of throwing.
	 */
	public static NodeIterator getNodes(Document doc, String xpath) {
		dLog.prn(2, "getNodes(" + xpath + "): Started");

		NodeIterator nl = null;
		try {
			nl = XPathAPI.selectNodeIterator(doc, xpath);
		} catch (Exception e) {
			dLog.prn(1, "HTTPServiceAgent.NodeIterator: " + e.getMessage());
		}
		dLog.prn(2, "getNodes(): Completed");
		return nl;
	}

	private static Map httpServiceInfo(String paramXPath) {
		NodeIterator nl = getNodes(doc, paramXPath);
		Map paramdetails = new Hashtable();
		Node curNode;
		while ((curNode = nl.nextNode()) != null) {
			NamedNodeMap attributes = curNode.getAttributes();
			String paramName = new String();
			String paramValue = new String();
			int noOfAttributes = attributes.getLength();
			for (int i = 0; i < noOfAttributes; i++) {
				Node attributeNode = attributes.item(i);
				paramName = attributeNode.getNodeName();
				paramValue = attributeNode.getNodeValue();
				if (DebugLog.TRACE_INF) {
					dLog.prn("HTTPServiceAgent.httpServiceInfo: " + paramName
							+ "   " + paramValue);
				}

				paramdetails.put(paramName, paramValue);
			}
			String urlValue = curNode.getFirstChild().getNodeValue();
			if (DebugLog.TRACE_INF) {
				dLog.prn("HTTPServiceAgent.httpServiceInfo: "
						+ paramXPath.substring(2) + "   " + urlValue);
			}
			paramdetails.put(paramXPath.substring(2), urlValue);
		}
		return paramdetails;
	}

	/**
	 * Reads its settings from doc, so parse must have run first, and leaves the opened connection
	 * in conn for invokeService to inspect and close. IOException and ServerOperationFailed are
	 * logged before being rethrown; other exceptions pass through unlogged.
	 */
	public static String postHTTPRequest(IflowEnactmentContextIntf iec)
			throws Exception {
		dLog.prn(2, "postHTTPRequest(): Started");
		BufferedReader destIn = null;
		StringWriter responseString = new StringWriter();
		try {
			Map httpinfo = httpServiceInfo("//HTTPBaseURL");

			URL url = null;
			String urlAddr = (String) httpinfo.get(HTTPBaseURL);
			String fullUrl = constructURL(urlAddr);
			url = new URL(fullUrl);
			conn = (HttpURLConnection) url.openConnection();
			// A missing method attribute makes this throw NullPointerException.
			String method = httpinfo.get("method").toString().trim();
			// Boolean(String) is true only for "true" in any case; a missing or other value gives
			// false.
			Boolean followRedirects = new Boolean(
					(String) httpinfo.get("followRedirects"));
			Map httpHeaderData = constructParams("//" + HTTPHeaderParams);
			Map httpMessageBody = constructParams("//" + HTTPRequestUDA);
			
			String httpMessageBodyUDA = (String) httpMessageBody
					.get(HTTPRequestUDA);
			// The verb is not passed to setRequestMethod; it goes out as a Request-Method header
			// and selects the branch below.
			conn.setRequestProperty("Request-Method", method);
			
			Set keys = httpHeaderData.keySet();
			
			for (Iterator iter = keys.iterator(); iter.hasNext();) {
				String name = (String) iter.next();
				String value = (String) httpHeaderData.get(name);
				conn.setRequestProperty(name, value);
			}
			
			String httpMessageBodyUDAValue = iec
					.getProcessAttribute(httpMessageBodyUDA);
			String outputString = httpMessageBodyUDAValue;
			// Content-Length counts UTF-8 bytes, not characters, and is set for GET as well as
			// POST; a null body value makes getBytes throw NullPointerException.
			byte[] destinationBytes = outputString.getBytes("UTF-8");
			conn.setRequestProperty("Content-Length", String
					.valueOf(destinationBytes.length));
			conn.setDoOutput(true);
			// Applies to conn only, not to other HttpURLConnections in the JVM.
			conn.setInstanceFollowRedirects(followRedirects.booleanValue());
			
			if (method.equalsIgnoreCase("POST")) {
				if (DebugLog.TRACE_INF) {
					dLog
							.prn("HTTPServiceAgent.postHTTPRequest: Request String to web server "
									+ httpMessageBodyUDAValue);
				}
				OutputStream os = conn.getOutputStream();
				try {
					os.write(destinationBytes);
				} finally {
					os.close();
				}

				destIn = new BufferedReader(new InputStreamReader(conn
						.getInputStream(), "UTF-8"));

				// Read character by character so line endings are kept.
				int ch;
				while ((ch = destIn.read()) != -1) {
					responseString.write(ch);
				}
				if (DebugLog.TRACE_INF) {
					dLog
							.prn("HTTPServiceAgent.postHTTPRequest: Response String from web server "
									+ responseString);
				}
				destIn.close();
			} else if (method.equalsIgnoreCase("GET")) {
				// GET Call
				destIn = new BufferedReader(new InputStreamReader(conn
						.getInputStream(), "UTF-8"));
				int ch;
				while ((ch = destIn.read()) != -1) {
					responseString.write(ch);
				}

				if (DebugLog.TRACE_INF) {
					dLog
							.prn("HTTPServiceAgent.postHTTPRequest: Response String from web server "
									+ responseString);
				}
				destIn.close();
			} else {
				// Any method other than POST or GET, compared without case, fails with code 10540
				// before a status is written.
				throw new ServerOperationFailed(10540);
			}
			// The status attribute name is looked up again because this method does not receive
			// invokeService's value; the value written is code and message, e.g. "201,Created".
			Map agentStatusUDAList = constructParams("//" + HTTPAgentStatusUDA);
			String agentStatusUDA = (String) agentStatusUDAList
					.get(HTTPAgentStatusUDA);
			iec.setProcessAttribute(agentStatusUDA, "STRING", conn
					.getResponseCode()
					+ "," + conn.getResponseMessage());

		} catch (java.io.IOException e) {
			dLog.prnEx(e, "postHTTPRequest(): " + e.toString());
			throw e;
		} catch (ServerOperationFailed sof) {
			dLog.prnEx(sof, "postHTTPRequest(): " + sof.toString());
			throw sof;
		} finally {
			// On success destIn is already closed; closing here covers a failure while reading,
			// and a close error is only logged so it cannot replace the original exception.
			if (destIn != null) {
				try {
					destIn.close();
				} catch (IOException e) {
					dLog.prnEx(e, "postHTTPRequest(): ");
				}
			}
		}

		dLog.prn(2, "postHTTPRequest(): Completed");
		return responseString.toString();
	}

}
