package com.zallador.xbridge.webservices.wsdd;

import com.zallador.xbridge.security.util.DOMHelper;
import com.zallador.xbridge.util.DOMWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WSDDGenerator
	implements WSDDConstants
{
	private WSDDInfo _wsddInfo;
	private Document _wsddDoc;
	private Document _unDeployDoc;

	/**
	 * Reads the mediatorundeploy.wsdd file
	 */
	private void initUnDeploy() throws IOException,SAXException
	{
		// getResourceAsStream returns null when the resource is not on the classpath.
		InputStream is = WSDDGenerator.class.getResourceAsStream("/com/zallador/xbridge/webservices/wsdd/mediatorundeploy.wsdd");

		_unDeployDoc = DOMHelper.getDocument(is);
	}

	/**
	* Reads the mediatordeploy.wsdd file associated with the deployment descritor
	*/
	private void initDeploy() throws IOException,SAXException
	{
		InputStream is = WSDDGenerator.class.getResourceAsStream("/com/zallador/xbridge/webservices/wsdd/mediatordeploy.wsdd");

		_wsddDoc = DOMHelper.getDocument(is);

	}

	/**
	 * New Deployment Descriptor
	 *
	 * @param	deploymentName of the new Deployment Descriptor
	 * @param	serviceName of the new Deployment Descriptor
	 * @param	portalName place where the deployment took place
	 * @param	wsdlURL url that contains the WSDLDocument
	 * @param	style is the style
	 *
	 */
	public WSDDGenerator(String deploymentName, String serviceName, String portalName, String wsdlURL, String style) throws WSDDException
	{
		try
		{
			//   Initializing resource files.
			initDeploy();
			// The template must already be loaded into _wsddDoc here, because WSDDInfo reads its
			// defaults from it. The names passed in then replace the ones read from the template.
			_wsddInfo = new WSDDInfo(_wsddDoc, deploymentName, serviceName, portalName, wsdlURL, style);
			initUnDeploy();

		}
		catch (java.io.IOException e)
		{
			// Both I/O and parse failures reach callers as WSDDException.
			throw new WSDDException(e);
		}
		catch (org.xml.sax.SAXException e)
		{
			throw new WSDDException(e);
		}
	} // WSDDGenerator

	/**
	* This constructor is used when I want to load an specific WSDDDocument
	*
	* @param	wsddDocURL specifies the WSDD Document, if it's null reads the default WSDD Document
	* @param unDeployDocURL specifies the unDeploy document, if it's null reads the default unDeploy document
	*
	*/
	public WSDDGenerator(String wsddDocURL, String unDeployDocURL) throws WSDDException
	{
		try
		{
			// A null argument falls back to the packaged default template.
			if (wsddDocURL != null)
				_wsddDoc = DOMHelper.getDocument(wsddDocURL);
			else
				initDeploy();

			_wsddInfo = new WSDDInfo(_wsddDoc);

			if (unDeployDocURL != null)
				_unDeployDoc = DOMHelper.getDocument(unDeployDocURL);
			else
				initUnDeploy();
		}
		catch (java.io.IOException e)
		{
			throw new WSDDException(e);
		}
		catch (org.xml.sax.SAXException e)
		{
			throw new WSDDException(e);
		}
	} // WSDDGenerator

	public WSDDInfo getWSDDInfo()
	{
		return _wsddInfo;
	}

	/**
	 * Creates the parameter element
	 */
	private Element createParameter(Document doc, ParamInfo param)
	{
		Element paramElmt = doc.createElement("parameter");

		paramElmt.setAttribute("name", param.getName());
		paramElmt.setAttribute("value", param.getValue());
		return paramElmt;
	}

	/**
	 * Create the handler elemet
	 */
	private Element createHandler(Document doc, HandlerInfo handler)
	{
		Element handlerElmt = doc.createElement("handler");

		handlerElmt.setAttribute("name", handler.getName());
		// The handler class is written with a "java:" prefix in the type attribute.
		handlerElmt.setAttribute("type", "java:" + handler.getClassName());

		List paramList = handler.getParameters();
		int size = paramList.size();

		for (int i = 0; i < size; i++)
			handlerElmt.appendChild(createParameter(doc, (ParamInfo) paramList.get(i)));

		return handlerElmt;
	}

	/**
	 * This method allows me to create the handlers to be included in the service node.
	 */
	private Element createFlowHandler(Document doc, String handlerName)
	{
		Element handlerElmt = doc.createElement("handler");

		// A flow entry refers to a deployed handler by putting that handler's name in its type
		// attribute.
		handlerElmt.setAttribute("type", handlerName);
		return handlerElmt;
	}

	/**
	 * Creates the element service
	 */
	private Element createService(Document doc, WSDDInfo wsdd)
	{
		Element service = doc.createElement("service");

		service.setAttribute("name", wsdd.getServiceName());
		// The style attribute is always "message"; the style given to the constructor does not go
		// here.
		service.setAttribute("style", "message");

		List handlerNameList = wsdd.getRequestHandlers();
		int size = handlerNameList.size();

		// The requestFlow element is only written when at least one handler is listed. An empty
		// list leaves it out entirely.
		if (size > 0)
		{
			Element handlerListElmt = doc.createElement("requestFlow");

			for (int i = 0; i < size; i++)
				handlerListElmt.appendChild(createFlowHandler(doc, (String) handlerNameList.get(i)));

			service.appendChild(handlerListElmt);
		}

		// Children are written in a fixed order: requestFlow, wsdlFile, plain parameters, custom
		// parameters, responseFlow.
		Element wsdlFile = doc.createElement("wsdlFile");

		wsdlFile.appendChild(doc.createTextNode(wsdd.getWsdlURL()));
		service.appendChild(wsdlFile);

		List paramList = wsdd.getParameters();
		size = paramList.size();

		for (int i = 0; i < size; i++)
			service.appendChild(createParameter(doc, (ParamInfo) paramList.get(i)));

		paramList = wsdd.getCustomParameters();
		size = paramList.size();

		for (int i = 0; i < size; i++)
		{
			CustomParamInfo xpath = (CustomParamInfo) paramList.get(i);

			service.appendChild(createParameter(doc, xpath));

			ParamInfo otherXpath = null;

			// For element or type parts, a second parameter records the part's QName in
			// "{namespace}local" form, e.g. "{urn:x}Order". Other custom parameters produce only
			// one parameter element.
			if (xpath.isElement())
				otherXpath = new ParamInfo(ParamHolder.formElementParamName(xpath), xpath.getPartQName().toString());
			else if (xpath.isType())
				otherXpath = new ParamInfo(ParamHolder.formTypeParamName(xpath), xpath.getPartQName().toString());

			if (otherXpath != null)
				service.appendChild(createParameter(doc, otherXpath));
		}

		handlerNameList = wsdd.getResponseHandlers();
		size = handlerNameList.size();

		if (size > 0)
		{
			Element handlerListElmt = doc.createElement("responseFlow");

			for (int i = 0; i < size; i++)
				handlerListElmt.appendChild(createFlowHandler(doc, (String) handlerNameList.get(i)));

			service.appendChild(handlerListElmt);
		}

		return service;
	} // createService

	/**
	 * Creates the Undeploy Descriptor
	 */
	public String getUnDeployAsString() throws WSDDException
	{
		String doc = "";

		// I have to find the service element with in the descriptor
		NodeList childs = _unDeployDoc.getElementsByTagName("service");
		int size = childs.getLength();
		boolean created = false;

		// Only the first service element in the undeploy template gets renamed. If there is none,
		// the template is printed unchanged.
		for (int i = 0; i < size && !created; i++)
		{
			Node child = childs.item(i);

			if (child.getNodeType() == Node.ELEMENT_NODE && "service".equals(child.getNodeName()))
			{
				// Sets the name of the service
				((Element) child).setAttribute("name", _wsddInfo.getServiceName());
				created = true;
			}
		}

		try
		{
			DOMWriter writer = new DOMWriter(null, true);

			writer.setShowXMLDecl(true);

			doc = writer.print(_unDeployDoc, "");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new WSDDException(e);
		}
		return doc;
	}

	/**
	 * Converts the new WSDD Document to String
	 */
	public String getWSDDAsString() throws WSDDException
	{
		// A fresh document is built on every call and the template is never modified, so repeated
		// calls always reflect the current state of _wsddInfo.
		String doc = "";
		DocumentBuilderFactory factory = null;
		Document tmpDoc = null;

		try
		{
			factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();

			tmpDoc = builder.newDocument();
		}
		catch (ParserConfigurationException e)
		{
			throw new WSDDException(e);
		}

		// A shallow import copies only the deployment element and its attributes. Handlers and the
		// service are rebuilt from _wsddInfo below, so the template's own children are never
		// duplicated.
		tmpDoc.appendChild(tmpDoc.importNode(_wsddDoc.getDocumentElement(), false)); // Creates the deployment element.

		Collection handlersInfo = _wsddInfo.getHandlers().values();
		Iterator iHandlerInfo = handlersInfo.iterator();
		Element docElmt = tmpDoc.getDocumentElement();

		// Sets the name of the deployment
		docElmt.setAttribute("name", _wsddInfo.getDeploymentName());

		// Creates all the handlers elements
		while (iHandlerInfo.hasNext())
			docElmt.appendChild(createHandler(tmpDoc, (HandlerInfo) iHandlerInfo.next()));

		// Creates the service
		docElmt.appendChild(createService(tmpDoc, _wsddInfo));

		try
		{
			DOMWriter writer = new DOMWriter(null, true);

			writer.setShowXMLDecl(true);
			doc = writer.print(tmpDoc, "");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new WSDDException(e);
		}
		return doc;
	}
}
