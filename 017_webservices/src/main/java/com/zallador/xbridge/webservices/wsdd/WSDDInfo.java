/*
 * WSDDInfo holds a deployment descriptor in memory, parsed from a DOM whose root must be named
 * deployment. The parse collects handler definitions into a map keyed by name, along with the
 * service name, the WSDL URL, the request and response flow lists, and the service parameters,
 * which live in a ParamHolder. Callers then change it through setters, add and remove handlers,
 * and use the security helpers, whose handler names are the current service name plus a fixed
 * suffix. The update methods move part xpaths between WSDL messages and custom parameters, and
 * cleanUp drops custom parameters that no longer match a WSDL.
 */
package com.zallador.xbridge.webservices.wsdd;

import com.zallador.xbridge.security.util.DOMHelper;
import com.zallador.xbridge.webservices.WSException;
import com.zallador.xbridge.webservices.wsdl.OperationInfo;
import com.zallador.xbridge.webservices.wsdl.PartInfo;
import com.zallador.xbridge.webservices.wsdl.WSDLBrowser;
import com.zallador.xbridge.webservices.wsdl.WSDLMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Message;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSDDInfo
	implements WSDDConstants
{
	/**
	 * Read from the root element's name attribute; setDeploymentName can replace it afterwards.
	 */
	private String _deploymentName;
	private String _serviceName;
	/**
	 * Stays empty unless a wsdlFile element is parsed or setWsdlURL is called.
	 */
	private String _wsdlURL = "";
	/**
	 * Maps handler name to HandlerInfo; it is a HashMap, so the order of values() is unspecified.
	 */
	private Map _handlers;
	/**
	 * Both flow lists hold handler strings in flow order; initService replaces them with the
	 * parsed lists when requestFlow or responseFlow elements exist.
	 */
	private List _requestHandlers = new ArrayList();
	private List _responseHandlers = new ArrayList();

	/**
	 * Portal name, style and the WSDL-exported flag are stored here, not in fields of this class;
	 * initService swaps in a new holder built from the parsed parameters.
	 */
	private ParamHolder _paramHolder = new ParamHolder();

	public void update(String deploymentName, String serviceName, String portalName, String wsdlURL, String style)
	{
		setDeploymentName(deploymentName);
		setServiceName(serviceName);
		setStyle(style);
		setPortalName(portalName);
		setWsdlURL(wsdlURL);
	}

	/**
	 * Copies each stored custom parameter's xpath onto its matching PartInfo; the key joins the
	 * endpoint-qualified operation name, message type, message QName and part name.
	 */
	public void updateInMessage(String endpoint, OperationInfo opInfo, WSDLMessage message)
	{
		List infoParts = message.getParts();
		QName msgName = message.getQName();
		QName opName = new QName(endpoint, opInfo.getOperationName());
		int msgType = message.getType();

		for (int i = 0, max = infoParts.size(); i < max; i++)
		{
			PartInfo info = (PartInfo) infoParts.get(i);
			// Built the same way as in updateFromMessage, so an xpath written there is found here.
			String xpathParamName = ParamHolder.formXpathParamName(opName, msgType, msgName, info.getName());

			try
			{
				info.setXpath(_paramHolder.getCustomParameter(xpathParamName).getXpath());
			}
			catch (WSDDException nonExistingParameterException)
			{
				// no xpath parameter defined for this part, the part is left unchanged
			}
		}
	}

	public void updateInMessage(String endpoint, OperationInfo opInfo, WSDLMessage[] messages)
	{
		for (int j = 0; j < messages.length; j++)
			updateInMessage(endpoint, opInfo, messages[j]);
	}

	/**
	 * Delegates unchanged to updateFromMessage.
	 */
	public void updatFromMessage(String endpoint, OperationInfo opInfo, WSDLMessage message)
	{
		updateFromMessage(endpoint, opInfo, message);
	}

	/**
	 * The reverse of updateInMessage. An existing parameter with a non-blank part xpath gets the
	 * new value; an existing one with a null or blank xpath is removed; a missing one with a
	 * non-blank xpath is created; a missing one with a blank xpath is left absent.
	 */
	public void updateFromMessage(String endpoint, OperationInfo opInfo, WSDLMessage message)
	{
		List infoParts = message.getParts();
		QName msgName = message.getQName();
		QName opName = new QName(endpoint, opInfo.getOperationName());
		int msgType = message.getType();

		for (int i = 0, max = infoParts.size(); i < max; i++)
		{
			PartInfo info = (PartInfo) infoParts.get(i);
			String xpathParamName = ParamHolder.formXpathParamName(opName, msgType, msgName, info.getName());
			CustomParamInfo param = null;
			boolean notFound = false;

			try
			{
				param = _paramHolder.getCustomParameter(xpathParamName);
				// The value is set before the blank check, so a parameter removed below first
				// receives the null or blank value.
				param.setValue(info.getXpath());
			}
			catch (WSDDException nonExistingParameterException)
			{
				notFound = true;
			}

			String xpath = info.getXpath();

			// Whitespace counts as empty, e.g. an xpath of "  " trims to length 0.
			if (xpath == null || xpath.trim().length() <= 0)
			{
				if (!notFound)
					_paramHolder.removeParameter(param);
			}
			else if (notFound)
			{
				// Records the part's name, type and QName; WSDDGenerator uses isElement, isType
				// and getPartQName to emit the companion parameter.
				param =
					new CustomParamInfo(
						xpathParamName,
						info.getXpath(),
						opName,
						msgType,
						msgName,
						info.getXpath(),
						info.getName(),
						info.getPartType(),
						info.getQName());
				_paramHolder.addParameter(param);
			}
		}
	}

	/**
	 * Collects invalid custom parameters into toRemove and removes them in one call after the
	 * indexed loop, not during it.
	 */
	public void cleanUp(WSDLBrowser wsdlBrowser) throws WSException
	{
		List params = _paramHolder.getCustomParameters();
		List toRemove = new ArrayList();
		int size = params.size();
		String targetNS = wsdlBrowser.getTargetNS();
		List operations = wsdlBrowser.getOperations();

		for (int i = 0; i < size; i++)
		{
			boolean isInvalid = false;
			CustomParamInfo paramInfo = (CustomParamInfo) params.get(i);
			QName opName = paramInfo.getOperationName();
			QName msgName = paramInfo.getMessageName();
			String partName = paramInfo.getPartName();

			/*   1. tests if the operation does not exist in the wsdl document
			* 		2. tests if the message associated with param info does not exist in the wsdl document
			* 		3. test if the part name associated with param info is not the one declared in the message
			*/
			if (!opName.getNamespaceURI().equals(targetNS)
				|| !wsdlBrowser.hasOperation(operations, opName.getLocalPart()))
				isInvalid = true;

			// A null result, a message under a different QName, or a message lacking the part each
			// mark the parameter invalid.
			Message msg = wsdlBrowser.getMessage(msgName);

			if (msg == null)
				isInvalid = true;
			else if (!msg.getQName().equals(msgName))
				isInvalid = true;
			else if (msg.getPart(partName) == null)
				isInvalid = true;

			if (isInvalid)
				toRemove.add(paramInfo);

		}

		// now I remove the parameters that no longer match the wsdl document
		_paramHolder.removeParameter(toRemove);
	}

	/**
	 * Array form; delegates to updateFromMessage.
	 */
	public void updatFromMessage(String endpoint, OperationInfo opName, WSDLMessage[] messages)
	{
		updateFromMessage(endpoint, opName, messages);
	}

	/**
	 * Calls updatFromMessage for each message, which delegates to the single-message
	 * updateFromMessage; an empty array does nothing.
	 */
	public void updateFromMessage(String endpoint, OperationInfo opName, WSDLMessage[] messages)
	{
		for (int j = 0; j < messages.length; j++)
			updatFromMessage(endpoint, opName, messages[j]);
	}

	/**
	 * Keeps the type attribute of each direct handler child in document order and ignores other
	 * children; WSDDGenerator writes each entry back as a type attribute.
	 */
	private List createHandlers(NodeList nodeList)
	{
		List handlers = new ArrayList();

		for (int i = 0, size1 = nodeList.getLength(); i < size1; i++)
		{
			Node child = nodeList.item(i);

			if (child.getNodeType() == Node.ELEMENT_NODE && "handler".equals(child.getNodeName()))
			{
				Element elmt = (Element) child;

				handlers.add(elmt.getAttribute("type"));
			}
		}
		return handlers;
	}

	/**
	 * Creates the request handlers elements
	 */
	private void createRequestHandlers(Element elmt)
	{
		// Replaces the whole list, so with several requestFlow elements the last one wins.
		_requestHandlers = createHandlers(elmt.getChildNodes());
	}

	/**
	 * Creates the Response Handlers
	 */
	private void createResponseHandlers(Element elmt)
	{
		_responseHandlers = createHandlers(elmt.getChildNodes());
	}

	/**
	 * Reads the information about the service
	 */
	private void initService(Element service) throws WSDDException
	{

		// Parameter names go into a HashMap, so a duplicate name keeps the last value read.
		Node child;
		NodeList nodeList = service.getChildNodes();
		Map params = new HashMap();

		for (int i = 0, size = nodeList.getLength(); i < size; i++)
		{
			child = nodeList.item(i);

			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				Element elmt = (Element) child;
				String tagName = child.getNodeName();

				if ("wsdlFile".equals(tagName))
				{
					_wsdlURL = DOMHelper.findNodeValue(child, "wsdlFile");
				}
				else if ("parameter".equals(tagName))
				{
					String name = elmt.getAttribute("name");
					String value = elmt.getAttribute("value");

					params.put(name, value);
				}
				else if ("requestFlow".equals(tagName))
					createRequestHandlers(elmt);
				else if ("responseFlow".equals(tagName))
					createResponseHandlers(elmt);
			}
		}

		// Values set on the previous holder are lost here, so style and portal must be set after
		// parsing, as the six-argument constructor does.
		_paramHolder = new ParamHolder(params);
	}

	/**
	 * Reads the parameter and adds the handler to the handler map.
	 */
	private void createHandler(Element elmt)
	{
		// A second handler with the same name replaces the first in the map.
		HandlerInfo handler = new HandlerInfo(elmt);

		_handlers.put(handler.getName(), handler);
	}

	/**
	 * New Deployment Descriptor
	 *
	 * @param	wsddDoc The WSDD document to be processed
	 * @param	deploymentName The name of the new Deployment Descriptor
	 * @param	serviceName The name of the service
	 * @param	portalName The name of the portal
	 * @param	wsdlURL The url that contains the WSDLDocument
	 * @param	style The style of the service
	 *
	 */
	public WSDDInfo(Document wsddDoc, String deploymentName, String serviceName, String portalName, String wsdlURL, String style)
		throws WSDDException
	{
		// Parses first; the arguments then override the document's deployment name, service name,
		// style, portal name and WSDL URL.
		this(wsddDoc);

		setDeploymentName(deploymentName);
		setServiceName(serviceName);
		setStyle(style);
		setPortalName(portalName);
		setWsdlURL(wsdlURL);
	}

	protected WSDDInfo(Document wsddDoc) throws WSDDException
	{
		this();

		Element deployElmt = wsddDoc.getDocumentElement();

		// Compares the qualified node name, so the root must be named exactly deployment.
		if (!"deployment".equals(deployElmt.getNodeName()))
			throw new WSDDException("Invalid WSDD document received");

		// Gets the deployment name
		_deploymentName = deployElmt.getAttribute("name");

		Node child;
		NodeList nodeList = deployElmt.getChildNodes();

		for (int i = 0, size = nodeList.getLength(); i < size; i++)
		{
			child = nodeList.item(i);

			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				Element elmt = (Element) child;
				String tagName = child.getNodeName();

				if ("handler".equals(tagName))
				{
					// Handling the deployment informaitor.
					createHandler(elmt);
				}
				else if ("service".equals(tagName))
				{
					// Gets initial parameters required by the service.
					_serviceName = elmt.getAttribute("name");
					// A later service element overwrites the service name and the parsed
					// parameters.
					initService(elmt);
				}
			}
		}
	}

	/**
	 * Only the handler map needs setup; the other fields have initializers.
	 */
	private WSDDInfo()
	{
		_handlers = new HashMap();
	}

	public String getServiceName()
	{
		return _serviceName;
	}

	public void setServiceName(String serviceName)
	{
		_serviceName = serviceName;
	}

	public String getDeploymentName()
	{
		return _deploymentName;
	}

	public void setDeploymentName(String deploymentName)
	{
		_deploymentName = deploymentName;
	}

	public String getWsdlURL()
	{
		return _wsdlURL;
	}

	public void setWsdlURL(String url)
	{
		_wsdlURL = url;
	}

	public String getPortalName()
	{
		return _paramHolder.getPortalName();
	}

	public void setPortalName(String portalName)
	{
		_paramHolder.setPortalName(portalName);
	}

	public String getStyle()
	{
		return _paramHolder.getStyle();
	}

	public void setStyle(String style)
	{
		_paramHolder.setStyle(style);
	}

	/**
	 * Method addHandler.
	 * @param hnl
	 */
	public void addHandler(HandlerInfo hnl)
	{
		_handlers.put(hnl.getName(), hnl);
	}

	public boolean isWSDLExported()
	{
		return _paramHolder.isWSDLExported();
	}

	public void setWSDLExported(boolean wsdlExported)
	{
		_paramHolder.setWSDLExported(wsdlExported);
	}

	/**
	 * Method addHandler.
	 * @param hnl
	 * @param flow 1 request flow, 2 response flow, 3 both flows
	 */
	public void addHandler(HandlerInfo hnl, int flow)
	{
		// flow 1 adds the name to the request flow, 2 to the response flow, 3 to both. Any other
		// value only registers the handler in the map, and repeated calls append the name again.
		String handlerName = hnl.getName();

		_handlers.put(handlerName, hnl);

		switch (flow)
		{
			case 1 :
				addRequestHandler(handlerName);
				break;

			case 2 :
				addResponseHandler(handlerName);
				break;

			case 3 :
				addRequestHandler(handlerName);

				addResponseHandler(handlerName);
				break;
		}
	}

	/**
	 * Method removeHandler.
	 * @param handlerName
	 */
	public HandlerInfo removeHandler(String handlerName)
	{
		// Flow entries are removed only when the name was registered in the map, and
		// List.remove(Object) removes only the first occurrence.
		HandlerInfo handler = (HandlerInfo) _handlers.remove(handlerName);

		if (handler != null)
		{
			_requestHandlers.remove(handlerName);
			_responseHandlers.remove(handlerName);
		}
		return handler;
	}

	/**
	 * Method getSecurityHandlerName.
	 * @param handlerName
	 * @return String
	 */
	private String getSecurityHandlerName(String handlerName)
	{
		// e.g. service "Orders" with "EncryptorHandler" gives "OrdersEncryptorHandler"; a null
		// service name gives the prefix "null".
		return new StringBuffer().append(_serviceName).append(handlerName).toString();
	}

	/**
	 * Method addRequestHandler.
	 * @param handlerName
	 */
	public void addRequestHandler(String handlerName)
	{
		_requestHandlers.add(handlerName);
	}

	/**
	 * Method removeRequestHandler.
	 * @param pos
	 * @return String
	 */
	public String removeRequestHandler(int pos)
	{
		// Throws IndexOutOfBoundsException for a position outside the list.
		return (String) _requestHandlers.remove(pos);
	}

	/**
	 * Method removeRequestHandler.
	 * @param handlerName
	 * @return String
	 */
	public String removeRequestHandler(String handlerName)
	{
		// Returns the name when an occurrence was removed, otherwise null.
		return (_requestHandlers.remove(handlerName)) ? handlerName : null;
	}

	/**
	 * Method addResponseHandler.
	 * @param handlerName
	 */
	public void addResponseHandler(String handlerName)
	{
		_responseHandlers.add(handlerName);
	}

	/**
	 * Method removeResponseHandler.
	 * @param pos
	 * @return String
	 */
	public String removeResponseHandler(int pos)
	{
		return (String) _responseHandlers.remove(pos);
	}

	/**
	 * Method removeResponseHandler.
	 * @param handlerName
	 * @return String
	 */
	public String removeResponseHandler(String handlerName)
	{
		return (_responseHandlers.remove(handlerName)) ? handlerName : null;
	}

	public List getRequestHandlers()
	{
		return _requestHandlers;
	}

	public List getResponseHandlers()
	{
		return _responseHandlers;
	}

	public Map getHandlers()
	{
		return _handlers;
	}

	/**
	 * Returns the empty string when the handler is absent or has no templateUrl parameter, because
	 * getParameter throws WSDDException.
	 */
	private String getTemplateURL(HandlerInfo hnl)
	{
		String url;

		try
		{
			if (hnl == null)
				url = "";
			else
				url = hnl.getParameter("templateUrl").getValue();
		}
		catch (WSDDException exception)
		{
			url = "";
		}
		return url;
	}

	public HandlerInfo getHandler(String handlerName)
	{
		return (HandlerInfo) _handlers.get(handlerName);
	}

	public List getParameters()
	{
		return _paramHolder.getParameters();
	}

	public List getCustomParameters()
	{
		return _paramHolder.getCustomParameters();
	}

	public void setParameters(List params)
	{
		_paramHolder.setParameters(params);
	}

	public void addParameter(String name, String value)
	{
		_paramHolder.addParameter(name, value);
	}

	public void addParameter(ParamInfo param)
	{
		_paramHolder.addParameter(param);
	}

	public boolean removeParameter(ParamInfo param)
	{
		return _paramHolder.removeParameter(param);
	}

	public boolean removeParameter(String paramName)
	{
		return _paramHolder.removeParameter(paramName);
	}

	public ParamInfo getParameter(String paramName) throws WSDDException
	{
		return _paramHolder.getParameter(paramName);
	}

	public boolean isVerify()
	{
		// Checks only the request flow list; a handler present in the map but not in the flow
		// gives false.
		return _requestHandlers.contains(getSecurityHandlerName("SignatureVerifierHandler"));
	}

	public boolean isDecrypt()
	{
		return _requestHandlers.contains(getSecurityHandlerName("DecryptorHandler"));
	}

	public boolean isSign()
	{
		return _responseHandlers.contains(getSecurityHandlerName("SignatureSignerHandler"));
	}

	public boolean isEncrypt()
	{
		return _responseHandlers.contains(getSecurityHandlerName("EncryptorHandler"));
	}

	/*
	 * Signer
	 */
	public void setSigner(String url)
	{
		// The old signer is first taken out of the response flow so the flow holds one entry; the
		// map entry is replaced by addHandler when the name is unchanged.
		if (isSign())
			removeSigner();

		HandlerInfo signerHnl = HandlerInfoFactory.createSigner(url);

		// The prefixed name must equal the one isSign builds for the replacement check to find
		// this handler later.
		signerHnl.setName(getSecurityHandlerName(signerHnl.getName()));
		addHandler(signerHnl, 2);
	}

	public void removeSigner()
	{
		// Removes the name only from the response flow; the HandlerInfo stays in the map, so
		// getSigner still returns its template URL.
		removeResponseHandler(getSecurityHandlerName("SignatureSignerHandler"));
	}

	public String getSigner()
	{
		return getTemplateURL(getHandler(getSecurityHandlerName("SignatureSignerHandler")));
	}

	/*
	 * Verifier
	 */
	public void setVerifier(String url)
	{
		if (isVerify())
			removeVerifier();

		HandlerInfo verifierHnl = HandlerInfoFactory.createVerifier(url);

		verifierHnl.setName(getSecurityHandlerName(verifierHnl.getName()));
		// flow 1 puts the verifier into the request flow, where isVerify looks for it.
		addHandler(verifierHnl, 1);
	}

	/**
	 * Method removeVerifier.
	 */
	public void removeVerifier()
	{
		removeRequestHandler(getSecurityHandlerName("SignatureVerifierHandler"));
	}

	/**
	 * Method getVerifier.
	 * @return String
	 */
	public String getVerifier()
	{
		return getTemplateURL(getHandler(getSecurityHandlerName("SignatureVerifierHandler")));
	}

	/*
	 * Encryptor
	 */

	/**
	 * Method setEncryptor.
	 * @param url
	 */
	public void setEncryptor(String url)
	{
		if (isEncrypt())
			removeEncryptor();

		HandlerInfo encryptorHnl = HandlerInfoFactory.createEncryptor(url);

		encryptorHnl.setName(getSecurityHandlerName(encryptorHnl.getName()));
		// flow 2 puts the encryptor into the response flow, where isEncrypt looks for it.
		addHandler(encryptorHnl, 2);
	}

	/**
	 * Method removeEncryptor.
	 */
	public void removeEncryptor()
	{
		removeResponseHandler(getSecurityHandlerName("EncryptorHandler"));
	}

	/**
	 * Method getEncryptor.
	 * @return String
	 */
	public String getEncryptor()
	{
		return getTemplateURL(getHandler(getSecurityHandlerName("EncryptorHandler")));
	}

	/*
	 * Decryptor
	 */

	/**
	 * Method setDecryptor.
	 * @param url
	 */
	public void setDecryptor(String url)
	{
		if (isDecrypt())
			removeDecryptor();

		HandlerInfo decryptorHnl = HandlerInfoFactory.createDecryptor(url);
		decryptorHnl.setName(getSecurityHandlerName(decryptorHnl.getName()));
		// flow 1 puts the decryptor into the request flow, where isDecrypt looks for it.
		addHandler(decryptorHnl, 1);
	}

	/**
	 * Method removeDecryptor.
	 */
	public void removeDecryptor()
	{
		// Like removeSigner, this leaves the HandlerInfo in the map, so getDecryptor can still
		// return its template URL.
		removeRequestHandler(getSecurityHandlerName("DecryptorHandler"));
	}

	/**
	 * Method getDecryptor.
	 * @return String
	 */
	public String getDecryptor()
	{
		return getTemplateURL(getHandler(getSecurityHandlerName("DecryptorHandler")));
	}
}
