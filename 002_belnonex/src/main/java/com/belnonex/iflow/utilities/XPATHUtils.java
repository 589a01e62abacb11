package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.QuickForm;
import com.belnonex.iflow.model.util.QuickFormOperation;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeIterator;

/**
 * XPath helper utilities.
 */
public class XPATHUtils
{
	private static final String VALUE = "value";
	private static final String UDA_XPATH = "udaXPath";
	private static DebugLog dLog = new DebugLog ("XPATHUtils");


	/**
	 * Given an XML Document and XPath expression return the value associated with the XPath.
	 * @param doc XML Document to be processed.
	 * @param xpath is a Xpath expression
	 * @return String containing result
	 * @throws Exception
	 */
	public static String  getXpathValue (Document doc, String xpath) throws Exception
	{
		return getXpathValue (doc, xpath, null, null);
	}

	/**
	 * Given an XML Document and XPath expression return the value associated with the XPath.
	 * @param doc XML Document to be processed.
	 * @param xpath is a Xpath expression
	 * @param udaBeUpdated is a String representing the UDA
	 * @param sec context used to set the UDA
	 * @return String containing result
	 * @throws Exception
	 */
	public static String  getXpathValue (Document doc, String xpath, String udaBeUpdated, ServerEnactmentContext sec) throws Exception
	{
		dLog.prn (2,"getXpathValue("+xpath+", "+udaBeUpdated+"): Started");
		Transformer transformer = TransformerFactory.newInstance().newTransformer();

		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		XObject resObj = XPathAPI.eval(doc, xpath);
        int type = resObj.getType();
        String resultValue = "";
        if (type == XObject.CLASS_NODESET) // Expect a node into to be returned
        {
			NodeIterator nl = resObj.nodeset();
			Node n;
            StringWriter data = new StringWriter();
			while ((n = nl.nextNode()) != null) {
				if (isTextNode(n)) { // If it is a text node
	                data.write(n.getNodeValue()); // get the value of the node
					for (Node nn = n.getNextSibling(); isTextNode(nn); nn = nn.getNextSibling()) { // get the value of all the following sibling nodes (if text nodes)
		                data.write(nn.getNodeValue());
					}
                } else { // if it is another node type
                	transformer.transform (new DOMSource(n), new StreamResult(data));
                }
			}
			resultValue = data.toString();
        } else if (type == XObject.CLASS_BOOLEAN) {
            resultValue = (new Boolean(resObj.bool())).toString();
            dLog.prn (2, "Result Object Type : XObject.CLASS_BOOLEAN : " + resultValue);
        } else if (type == XObject.CLASS_NUMBER) {
            resultValue = (new Double(resObj.num())).toString();
            dLog.prn (2, "Result Object Type : XObject.CLASS_NUMBER : " + resultValue);
        } else if (type == XObject.CLASS_STRING) {
            resultValue = resObj.str();
            dLog.prn (2, "Result Object Type : XObject.CLASS_STRING : " + resultValue);
        }  else { // CLASS_UNKNOWN
            resultValue = resObj.toString();
            dLog.prn (2, "Result Object Type : XObject.CLASS_UNKNOWN  : " + resultValue);
        }

        dLog.prn (2, "getXpathValue: Evaluated Xapth  : " + xpath + "  for UDA : " + udaBeUpdated + " and UDA will be updated  Result value : " + resultValue);

        if ( udaBeUpdated!=null && udaBeUpdated.trim().length() > 0 && resultValue!=null && resultValue.trim().length() > 0 ) {

            String udaType = sec.getProcessAttributeStringType(udaBeUpdated);

            if (udaType.equalsIgnoreCase("INTEGER") || udaType.equalsIgnoreCase("LONG")) {
                double dobValue = new Double(resultValue).doubleValue();
                long l = (long)dobValue;
                resultValue = new Long(l).toString();

                }

            }

        if (sec != null && udaBeUpdated!=null && udaBeUpdated.length() > 0 ) {
            sec.setProcessAttribute(udaBeUpdated,resultValue);
                }


        dLog.prn (2, "getXpathValue(): Completed");
        return resultValue;
	}


	public static String resolveJsSpecialTags(String xmlString, ServerEnactmentContext sec)
			throws Exception{

		dLog.prn (2, "resolveJsSpecialTags(" + xmlString + "): Started");

		StringReader sr = new StringReader (xmlString);
		QuickForm qfo = new QuickForm ( (Long.toString(sec.getCurrentProcessId()))
				+ "_" + (Long.toString(sec.getCurrentActivityId())), sr);

		int size = qfo.opList.length;

		QuickFormOperation op;
		StringWriter sw = new StringWriter ();
		String message;

		for (int i = 0; i < size; i++)
		{
			op = qfo.opList [i];
			switch (op.opCode)
			{
				case 2:
					try {
						QuickForm.writeHtml (sw, sec.getProcessAttribute (op.paramValue.trim()));
					} catch (Exception e)	{
						dLog.prn (1, "XMLAction:constructXMLWithUDAValues:" + e.getMessage());
						throw new Exception ("Unable to handle token {{Field " + op.paramValue +"}} because: " + e.getMessage());
					}
					break;

				case 3:
					message = "XMLAction:constructXMLWithUDAValues: Not a valid for Token";
					dLog.prn (1, message);
					throw new Exception ("This is not a valid Token - Unable to handle token {{Input " + op.paramValue +"}} because: " + message);

				case 4:
					message = "XMLAction:constructXMLWithUDAValues: Not a valid for Token";
					dLog.prn (1, message);
					throw new Exception ("This is not a valid Token - Unable to handle token {{ " + op.paramValue +"}} because: " + message);

				case 5:
					message = "XMLAction:constructXMLWithUDAValues: Not a valid for Token";
					dLog.prn (1, message);
					throw new Exception ("This is not a valid Token - Unable to handle token {{" + op.paramValue +"}} because: " + message);

				case 6:
					message = "XMLAction:constructXMLWithUDAValues: Not a valid for Token";
					dLog.prn (1, message);
					throw new Exception ("This is not a valid Token - Unable to handle token {{ " + op.paramValue +"}} because: " + message);

				case 7:
					message = "XMLAction:constructXMLWithUDAValues: Not a valid for Token";
					dLog.prn (1, message);
					throw new Exception ("This is not a valid Token - Unable to handle token {{Hidden " + op.paramValue +"}} because: " + message);

				case 10:
					try {
						sw.write (sec.getProcessAttribute (op.paramValue.trim()));
					} catch (Exception e)	{
						dLog.prn (1, "XMLAction:constructXMLWithUDAValues:" + e.getMessage());
						throw new Exception ("Unable to handle token {{Xml " + op.paramValue +"}} because: " + e.getMessage());
					}
					break;

				case 11:
					try {
						QuickForm.writeHtml (sw, sec.evaluateScript (op.paramValue.trim(), "XPathUtils-Script"));
					} catch (Exception e)	{
						dLog.prn (1, "XMLAction:constructXMLWithUDAValues:" + e.getMessage());
						throw new Exception ("Unable to handle token {{Js " + op.paramValue +"}} because: " + e.getMessage());
					}
					break;

				case 12:
					try {
						sw.write (sec.evaluateScript (op.paramValue.trim(), "XPathUtils-Script"));
					} catch (Exception e)	{
						dLog.prn (1, "XMLAction:constructXMLWithUDAValues:" + e.getMessage());
						throw new Exception ("Unable to handle token {{JsXml " + op.paramValue +"}} because: " + e.getMessage());
					}
					break;

				default:
						sw.write (op.paramValue);
					break;
				}
		}

		dLog.prn (2, "resolveJsSpecialTags(): Completed");

		return sw.toString();
	}

	/**
	 * Uses the XPath and XML data and populate all the matching or satisfying UDAs
	 * @param xpathsDoc
	 * @param xPath
	 * @param xmlSourceData
	 * @param sec
	 * @throws Exception
	 */
	public static void resolveAllXpathExpressions(Document xpathsDoc, String xPath, String xmlSourceData, ServerEnactmentContext sec) throws Exception {
		dLog.prn (2, "resolveAllXpathExpressions("+xPath+", "+xmlSourceData+"): Started");
		dLog.prn (2, "resolveAllXpathExpressions(): XMLSourceData:- "+xmlSourceData);
		Document xmlSourceDoc = DOMUtils.convertStringToDocument (xmlSourceData, true, true);
		NodeIterator nl = getNodes (xpathsDoc, xPath);

		Node curNode;
		while ((curNode = nl.nextNode ()) != null)
		{
			NamedNodeMap attributes = curNode.getAttributes ();
			Node attributeNode = attributes.item (0);

			String udaName = attributeNode.getNodeValue ();
			String udaType = attributes.item (1).getNodeValue ();

			attributeNode = attributes.getNamedItem (VALUE);
			String xpathExpr = null;
			if (attributeNode != null)
			{
				xpathExpr = attributeNode.getNodeValue ();
			}

			String udaXPath = null;
		    Node udaXPathNode = attributes.getNamedItem (UDA_XPATH);
			if (udaXPathNode != null)
			{
				udaXPath = udaXPathNode.getNodeValue ();
			}
			dLog.prn (2, "resolveAllXpathExpressions(): UDAName:"+udaName+ " UDAType:" +udaType+ " UDAValue:" +xpathExpr);
			if (udaXPath == null) {
                getXpathValue(xmlSourceDoc,xpathExpr, udaName, sec);
			} else {
				String valueToBeSet = getXpathValue(xmlSourceDoc,xpathExpr);
				Document udaDoc=sec.getProcessXMLAttributeDocument(udaName);
				Node targetNode=XPathAPI.selectSingleNode(udaDoc,udaXPath);
				if(targetNode==null)
				{
					ModelException me = new ModelException (30306);
					throw me;
				}
				else if(targetNode.getNodeType()==Node.ATTRIBUTE_NODE || targetNode.getNodeType()==Node.TEXT_NODE)
				{
					sec.setProcessXMLAttributeElementValue(udaName,udaXPath,valueToBeSet);
				}
				else
				{
					sec.setProcessXMLAttributeSubstructure(udaName,udaXPath,valueToBeSet);
				}
			}
		}

		dLog.prn (2, "resolveAllXpathExpressions(): Completed");
	}



	/**
	 * Sets the text of the first element matched by the XPath, if it has one.
	 * @param doc document to update
	 * @param xPath XPath selecting the element
	 * @param valueToUpdate new text value
	 * @return the same document
	 * @throws Exception
	 */
	public static Document updateDomUsingXPath (Document doc, String xPath, String valueToUpdate) throws Exception
	{
		dLog.prn (2, "updateDomUsingXPath("+xPath+", "+valueToUpdate+"): Started");
		NodeIterator nl = XPathAPI.selectNodeIterator (doc, xPath);
		Node n;
		if (((n = nl.nextNode ()) != null) && !isTextNode (n)) {
			try {
			Text tn = (Text) ((Element) n).getFirstChild();
			tn.setNodeValue(valueToUpdate);
			} catch (Exception e) {
			}
		}
		dLog.prn (2, "updateDomUsingXPath(): Completed");
		return doc;
	}

	/**
	 * Tells whether the node is a text or CDATA node.
	 * @param n node to check, may be null
	 * @return true for a text or CDATA node
	 */
	private static boolean isTextNode (Node n)
	{
		if (n == null)
			return false;
		short nodeType = n.getNodeType ();
		return nodeType == Node.CDATA_SECTION_NODE || nodeType == Node.TEXT_NODE;
	}

	/**
	 * Selects the nodes matching the XPath.
	 * @param doc document to search
	 * @param xpath XPath expression
	 * @return iterator over the matching nodes
	 * @throws Exception
	 */
	private static NodeIterator getNodes (Document doc, String xpath) throws Exception
	{
		return XPathAPI.selectNodeIterator (doc, xpath);
	}
}
