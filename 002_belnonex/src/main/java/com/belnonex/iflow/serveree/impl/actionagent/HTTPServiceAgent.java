/*
 * Runs one HTTP call for a workflow step from an XML configuration. invokeService fills the
 * configuration template with process attribute values and parses it into the static doc. Every
 * later lookup reads that doc with XPath: base URL, headers, query parameters, and the request,
 * response and status attribute names. postHTTPRequest opens the connection, sends the request
 * attribute's value for POST or only reads for GET, and the response text is stored in the
 * response attribute. Since doc and conn are static and replaced on each call, invokeService holds
 * the class lock for the whole sequence and clears conn at the end.
 */
package com.belnonex.iflow.serveree.impl.actionagent;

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

public class HTTPServiceAgent implements ActionAgentIntf {

	private static DebugLog dLog = new DebugLog("HTTPServiceAgent");

	// Top level element
	public static final String HTTPAgent = "HTTPAgent";

	// Elements under top level element
	public static final String HTTPBaseURL = "HTTPBaseURL";
	public static final String HTTPHeaderParams = "HTTPHeaderParams";
	public static final String HTTPQueryParams = "QueryParams";
	/**
	 * These single-value elements are read back with get(elementName), which only works while they
	 * carry no attributes, because constructParams replaces the element-name key with an attribute
	 * value.
	 */
	public static final String HTTPRequestUDA = "HTTPRequestUDA";
	public static final String HTTPAgentStatusUDA = "HTTPAgentStatusUDA";
	public static final String HTTPResponseUDA = "HTTPResponseUDA";
	public static final String XPathForTextNode = "/child::text()";

	// Status of agent
	public static final String Success = "Done";
	public static final String Failure = "Failed";

	public Map headerParams;
	public Map queryParams;

	/**
	 * Holds the document from the latest parse call and is shared by every instance; every XPath
	 * lookup reads it.
	 */
	public static Document doc = null;
	/**
	 * Holds the connection of the call in progress; invokeService reads its response code after a
	 * failure and disconnects and nulls it in finally.
	 */
	private static HttpURLConnection conn = null;

	public String invokeService(IflowEnactmentContextIntf serverIface,
			String configFileName) throws Exception {

		dLog.prn(2, "invokeService(" + configFileName + "): Started");
		// The lock is on the class rather than the instance because doc and conn are static, so
		// two agents running at once would otherwise overwrite each other's document and
		// connection mid-call.
		synchronized (HTTPServiceAgent.class) {
		String agentStatusUDAName = null;
		String responseUDAName = null;
		String httpResponseData = null;
		try {

			// This call must come first because it sets doc, which every constructParams call
			// below reads.
			parse(configFileName, serverIface);
			// The response and status attribute names are resolved before the request, so the
			// catch block can still write the status when the request fails.
			Map httpResponse = constructParams("//" + HTTPResponseUDA);
			responseUDAName = (String) httpResponse.get(HTTPResponseUDA);

			Map httpAgentStatus = constructParams("//" + HTTPAgentStatusUDA);
			agentStatusUDAName = (String) httpAgentStatus.get(HTTPAgentStatusUDA);

			httpResponseData = postHTTPRequest(serverIface);
			if (DebugLog.TRACE_INF) dLog.prn("ResponseUDA:" + responseUDAName + " receieved following response:" +  httpResponseData);
			// Set the response into the Response UDA
			serverIface.setProcessAttribute(responseUDAName, "STRING",
					httpResponseData);
		} catch (Exception e) {
			dLog.prnEx(e, "invokeService(): ");
			// The error text goes into the status attribute; if the failure came before the status
			// name was read, the name passed here is still null.
			serverIface.setProcessAttribute(agentStatusUDAName, "STRING", e.getMessage());
			try {
				// Only an IOException with HTTP 500 as the response code leaves the switch and
				// returns null. Any other code, any other exception type, or an error while asking
				// for the code (for example, no connection opened) returns Failure.
				if (e instanceof IOException) {
					switch (conn.getResponseCode()) {
					case HttpURLConnection.HTTP_INTERNAL_ERROR:
						break;
					default:
						return Failure;
					}
				} else {
					return Failure;
				}
			} catch (Exception ex) {
				dLog.prnEx(ex, "invokeService(): ");
				return Failure; 
			}
			// Internal server error from the remote service: no status is returned
			return null;
		} finally {
			// Runs on every exit, including the returns in the catch block, so the next call never
			// sees this call's connection.
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}	

		dLog.prn(2, "invokeService(): Completed");
		return Success;
		}
	}

	/**
	 * Builds the XML text with attribute values substituted, then replaces doc with the parse
	 * result; a failure in either step is logged and rethrown, leaving doc unchanged.
	 */
	public static void parse(String fileName,
			IflowEnactmentContextIntf serverIface) throws Exception {

		dLog.prn(2, "parse(" + fileName + "): Started");

		try {
			String xmlWithUDAValues = constructXMLWithUDAValues(fileName,
					serverIface);
			if (DebugLog.TRACE_INF) dLog
				.prn("HTTPServiceAgent:parse - Actual XMl Input: "
						+ xmlWithUDAValues);
			StringReader sr = new StringReader(xmlWithUDAValues);
			InputSource in = new InputSource(sr);
			DocumentBuilderFactory dfactory = DocumentBuilderFactory
					.newInstance();
			dfactory.setNamespaceAware(true);
			// Do not resolve external entities
			dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dfactory.newDocumentBuilder();
			doc = dBuilder.parse(in);

		} catch (Exception e) {
			dLog.prnEx(e, "parse(): ");
			throw e;
		}

		dLog.prn(2, "parse(): Completed");
	}

	/**
	 * Walks the QuickForm operations for fileName in order and appends each one's text. opCode 2
	 * inserts the value of the process attribute named by paramValue through QuickForm.writeHtml.
	 * opCodes 3 to 7 abort with an exception naming the token. Any other opCode is copied
	 * verbatim.
	 */
	private static String constructXMLWithUDAValues(String fileName,
			IflowEnactmentContextIntf serverIface) throws Exception {
		QuickForm qfo = QuickForm.getQuickForm("HTTPAgent", fileName);
		int size = qfo.opList.length;
		StringWriter sw = new StringWriter();

		for (int i = 0; i < size; i++) {

			QuickFormOperation op = qfo.opList[i];

			switch (op.opCode) {
			// Simple tokens
			case 2:
				try {
					// Look up the token, the case of the field is significant
					String tokenValue = serverIface
					.getProcessAttribute(op.paramValue);
					QuickForm.writeHtml(sw, tokenValue);

				} catch (Exception e) {
					dLog.prnEx(e, "constructXMLWithUDAValues(): ");
					throw new Exception("Unable to handle token {{Field "+ op.paramValue + "}} because: "+ e.getMessage());
				}
				break;

				// Inputs operations and tokens
			case 3:
				String message = "HTTPServiceAgent:constructXMLWithUDAValues:: Not a valid for Token";
				dLog.prn(1, message);
				throw new Exception( "This is not a valid Token - "+ "Unable to handle token {{Input " + op.paramValue+ "}} because: " + message);

			case 4:
				message = "HTTPServiceAgent:constructXMLWithUDAValues:: Not a valid for Token";
				dLog.prn(1, message);
				throw new Exception( "This is not a valid Token - "+ "Unable to handle token {{ " + op.paramValue+ "}} because: " + message);

			case 5:
				message = "HTTPServiceAgent:constructXMLWithUDAValues:: Not a valid for Token";
				dLog.prn(1, message);
				throw new Exception( "This is not a valid Token - "+ "Unable to handle token {{" + op.paramValue+ "}} because: " + message);

			case 6:
				message = "HTTPServiceAgent:constructXMLWithUDAValues:: Not a valid for Token";
				dLog.prn(1, message);
				throw new Exception( "This is not a valid Token - "+ "Unable to handle token {{ " + op.paramValue+ "}} because: " + message);

			case 7:
				message = "HTTPServiceAgent:constructXMLWithUDAValues:: Not a valid for Token";
				dLog.prn(1, message);
				throw new Exception( "This is not a valid Token - "+ "Unable to handle token {{Hidden " + op.paramValue+ "}} because: " + message);
			default:
				sw.write(op.paramValue);
			}
		}

		return sw.toString();
	}

	/**
	 * Maps every element matched by xPath to the text of its first child. The key starts as the
	 * element name (xPath minus "//") and is replaced by each attribute's value in turn, so the
	 * last attribute wins. For example, <QueryParams name="id">42</QueryParams> gives id=42. Later
	 * elements with the same key overwrite earlier ones. Each element needs a first child with a
	 * non-null value, because Hashtable rejects null values.
	 */
	private static Map constructParams(String xPath) {
		NodeIterator nodeList = getNodes(doc, xPath);
		Map params = new Hashtable();
		// Iterate through all the Nodes for the Parameter, and get its value.
		// The attribute value becomes the parameter name,
		// and its text node represents the value of the parameter.
		Node curNode;
		while ((curNode = nodeList.nextNode()) != null) {
			NamedNodeMap attributes = curNode.getAttributes();
			String paramName = new String(xPath.substring(2));
			String paramValue = new String();
			int noOfAttributes = attributes.getLength();
			for (int i = 0; i < noOfAttributes; i++) {
				Node attributeNode = attributes.item(i);
				paramName = attributeNode.getNodeValue();
			}
			paramValue = curNode.getFirstChild().getNodeValue();
			if (DebugLog.TRACE_INF) dLog.prn("HTTPServiceAgent:constructParams - XPath:"
					+ xPath + " ,paramName is " + paramName
					+ " ,paramValue is  " + paramValue);		
			params.put(paramName, paramValue);
		}
		return params;
	}
	
	private static String constructURL(String url) throws Exception {
 
		// Split off any query string already present in the URL
		String qualifiedURL = new String();
		String existingParams = new String();
		
		if (url.indexOf("?") != -1) {
			existingParams = url.substring(url.indexOf("?") + 1);
			url = url.substring(0, url.indexOf("?"));
		}
		
		Map queryParams = constructParams("//" + HTTPQueryParams);
		
		Set keys = queryParams.keySet();
	    StringBuffer query = new StringBuffer();
		Iterator iter = keys.iterator();
		
		while (iter.hasNext())
		{
			String name  = (String) iter.next();
			String value = (String) queryParams.get(name);

			// Each pair is form-encoded in UTF-8 and ends with '&', and the substring below drops
			// the final one.
			query.append(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&");
		}
		
		if (query.length() == 0) {
			qualifiedURL = url + "?" + existingParams;
		} else {
			qualifiedURL = url + "?" + existingParams + "&"
					       + query.toString().substring(0, query.length() - 1);
		}
		if (DebugLog.TRACE_INF) dLog.prn("HTTPServiceAgent:constructURL - Fully Qualified URL is: " + qualifiedURL );
		
		return qualifiedURL;
	}
	
	/**
	 * Returns a live iterator over the matches; an evaluation error is logged at level 1 and null
	 * is returned instead of an exception.
	 */
	public static NodeIterator getNodes(Document doc, String xpath) {

		dLog.prn(2, "getNodes(" + xpath + "): Started");
		NodeIterator nl = null;
		try {
			nl = XPathAPI.selectNodeIterator(doc, xpath);
		} catch (Exception e) {
			dLog.prn(1, "HTTPServiceAgent.NodeIterator: "
					+ e.getMessage());
		}
		dLog.prn(2, "getNodes(): Completed");
		return nl;
	}

	private static Map httpServiceInfo(String xPath) {
		NodeIterator nodeList = getNodes(doc, xPath);
		Map params = new Hashtable();

		Node curNode;
		while ((curNode = nodeList.nextNode()) != null) {

			NamedNodeMap attributes = curNode.getAttributes();

			String paramName = new String();
			String paramValue = new String();

			int noOfAttributes = attributes.getLength();
			for (int i = 0; i < noOfAttributes; i++) {
				Node attributeNode = attributes.item(i);
				paramName = attributeNode.getNodeName();
				paramValue = attributeNode.getNodeValue();
				if (DebugLog.TRACE_INF) dLog.prn("HTTPServiceAgent.httpServiceInfo: "
						+ paramName + "   " + paramValue);
				params.put(paramName, paramValue);
			}

			String urlValue = curNode.getFirstChild().getNodeValue();
			if (DebugLog.TRACE_INF) dLog.prn("HTTPServiceAgent.httpServiceInfo: "
					+ xPath.substring(2) + "   " + urlValue);
			params.put(xPath.substring(2), urlValue);
		}
		return params;
	}

	/**
	 * Sends the request UDA value to the configured URL and returns the
	 * response received from the HTTP server
	 * 
	 * @param serverIface
	 *            enactment context used to read and set process attributes
	 * @return String Returns the response received from the HTTP server
	 * @throws IOException,
	 *             ServerOperationFailed
	 */
	public static String postHTTPRequest(IflowEnactmentContextIntf serverIface)
			throws Exception {

		dLog.prn(2, "postHTTPRequest(): Started");

		BufferedReader destIn = null;
		StringWriter responseString = new StringWriter();

		try {
			// Open connection based on URL constructed
			Map httpinfo = httpServiceInfo("//" + HTTPBaseURL);
			URL url = null;
			String urlAddr = (String) httpinfo.get(HTTPBaseURL);
			url = new URL(constructURL(urlAddr));
			// conn is assigned before anything else can fail, so invokeService can query its
			// response code after an IOException.
			conn = (HttpURLConnection) url.openConnection();
			
			// Read connection details like method and redirection values
			String method = httpinfo.get("method").toString().trim();
			Boolean followRedirects = new Boolean(
					(String) httpinfo.get("followRedirects"));

			Map httpHeaderData = constructParams("//" + HTTPHeaderParams);

			Map httpMessageBody = constructParams("//" + HTTPRequestUDA);
			String httpMessageBodyUDA = (String) httpMessageBody
					.get(HTTPRequestUDA);

			conn.setRequestProperty("Request-Method", method);
			for (Iterator iter = httpHeaderData.keySet().iterator(); iter
					.hasNext();) {
				String name = (String) iter.next();
				String value = (String) httpHeaderData.get(name);
				conn.setRequestProperty(name, value);
			}

			String httpMessageBodyUDAValue = serverIface
					.getProcessAttribute(httpMessageBodyUDA);

			byte[] httpMessageBodyUDAValueUTF8 = httpMessageBodyUDAValue
					.getBytes("UTF-8");

			// Content-Length reports the UTF-8 byte count, not the character count; for example,
			// "é" counts as two bytes.
			conn.setRequestProperty("Content-Length", String
					.valueOf(httpMessageBodyUDAValueUTF8.length));

			// Output must be enabled before getOutputStream is called; for GET it stays off and no
			// body is written.
			conn.setDoOutput(method.equalsIgnoreCase("POST"));

			// Applies to conn only, not to other HttpURLConnections in the JVM.
			conn.setInstanceFollowRedirects(followRedirects.booleanValue());

			if (method.equalsIgnoreCase("POST")) {

				if (DebugLog.TRACE_INF) dLog.prn("HTTPServiceAgent.postHTTPRequest: Request String to web server "
						+ httpMessageBodyUDAValue);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(httpMessageBodyUDAValueUTF8);
				} finally {
					os.close();
				}

				// For error status codes such as 500, getInputStream throws an IOException, which
				// is the case invokeService checks.
				destIn = new BufferedReader(new InputStreamReader(conn
						.getInputStream(), "UTF-8"));
				// Read character by character so line endings are kept.
				int ch;
				while ((ch = destIn.read()) != -1)
					responseString.write(ch);

				if (DebugLog.TRACE_INF) dLog.prn("HTTPServiceAgent.postHTTPRequest: Response String from web server "
						+ responseString);
				// Free input stream
				destIn.close();
			} else if (method.equalsIgnoreCase("GET")) {
				// Read through conn, so the request properties set on it apply to this read.
				destIn = new BufferedReader(new InputStreamReader(conn
						.getInputStream(), "UTF-8"));
				int ch;
				while ((ch = destIn.read()) != -1)
					responseString.write(ch);
				if (DebugLog.TRACE_INF) dLog.prn("HTTPServiceAgent.postHTTPRequest: Response String from web server "
						+ responseString);
				// Free input stream
				destIn.close();
			} else {
				// Any method other than POST or GET, in any case, fails here before a status is
				// written.
				throw new ServerOperationFailed(10540);
			}
			// The status is written only after a full read, as the code and message joined by a
			// comma, for example "200,OK".
			Map httpAgentStatus = constructParams("//" + HTTPAgentStatusUDA);
			String agentStatusUDAName = (String) httpAgentStatus.get(HTTPAgentStatusUDA);
			serverIface.setProcessAttribute(agentStatusUDAName, "STRING", conn.getResponseCode() + "," + conn.getResponseMessage());
		} catch (IOException e) {
			dLog.prnEx(e, "postHTTPRequest(): ");
			throw e;
		} catch (ServerOperationFailed e) {
			dLog.prnEx(e, "postHTTPRequest(): ");
			throw e;
			
		} finally {
			// Closes the reader on every path; closing a BufferedReader that is already closed has
			// no effect.
			if (destIn != null) {
				try {
					destIn.close();
				} catch (IOException e) {
					dLog.prnEx(e, "postHTTPRequest(): ");
				}
			}
		}

		return responseString.toString();

	}
}
