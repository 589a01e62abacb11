package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Handle the parsing of the XML coming back from a UDDI query.
 */
public class UDDIWebServiceXmlParser
{
    public UDDIWebServiceXmlParser()
    {
    }

    /**
     * Retrieve the organisation info present in the UDDI reponse.
     * @param xmlString
     * @throws javax.xml.parsers.FactoryConfigurationError
     * @return Vector
     */
    public static Vector getOrgVect(String xmlString)
    throws javax.xml.parsers.FactoryConfigurationError
    {
    	// This overload is not silent, so a parse failure shows an error dialog.
    	return getOrgVect(xmlString, false, null);
    }

    /**
     * Retrieve the organisation info present in the UDDI reponse.
     * @param xmlString
     * @param silentRun no error dialog is shown
     * @param stdErr unused
     * @throws javax.xml.parsers.FactoryConfigurationError
     * @return Vector, or null if the response cannot be parsed
     */
    public static Vector getOrgVect(String xmlString, boolean silentRun, Exception stdErr)
    throws javax.xml.parsers.FactoryConfigurationError
    {
        // The SAX handler fills this with rows whose first element is an XPath string.
        Vector    vOrgValues         = new Vector();

        try
        {
        	ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
        	SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        	// reject DOCTYPE declarations so no external entities are resolved
        	parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        	SAXParser saxParser = parserFactory.newSAXParser();
			XMLReader parser = saxParser.getXMLReader();		  
			UddiWebServiceSaxHandler handler = new UddiWebServiceSaxHandler(vOrgValues);
			parser.setContentHandler(handler);
			InputSource is = new InputSource(bais);
			parser.parse(is);
			bais = null;
        }
        catch (Exception ex)
        {
		    Log.printStack(0, ex);
			ModelException me = new ModelException(19508
				,	ex );
			if(!silentRun)
			{
			    WindowUtil.errDlg(me);
			}
			// Null signals a parse failure. An empty vector means the response parsed but held no
			// rows.
			return null;
        }
        
        // removing the paths that were added to the result vector but
        // should be ignored for this document.
        Document doc;
        try 
        {
            // The same text is parsed again as DOM so that each collected XPath can be evaluated
            // against it. A failure here also returns null.
            doc = DOMUtils.convertStringToDocument(xmlString, true, true);
        } 
        catch (Exception ex) 
        {
            Log.printStack(0, ex);
            ModelException me = new ModelException(19508	, ex );
            if(!silentRun)
            {
                WindowUtil.errDlg(me);
            }
            return null;
        }
        // Kept rows stay in their original order.
        Vector result = new Vector();
        Enumeration elems = vOrgValues.elements();        
        while(elems.hasMoreElements())
        {
            Object[] row = (Object[])elems.nextElement();
            String expathStr = (String)row[0];
            
            if (!ignoreXPath(expathStr, doc))
            {
                result.add(row);
            }
        }
        return result;
    }

    /*
     *  return true if we know we can ignore an xpath.
     */
    private static boolean ignoreXPath(String expathStr, Document doc)
    {
        // if the path is less than three elements deep, ignore it.
        // One is subtracted because the element at index 0 is the empty
        // string before the leading "/".
        int depth = expathStr.split("/").length - 1;
        // "/a/b/c" splits into "", "a", "b", "c", giving depth 3, so it is kept. "/a/b" gives
        // depth 2 and is dropped. Trailing empty parts are discarded, so "/a/b/" is also depth 2.
        if (depth < 3) return true;
        
        // if the xpath cannot be executed, ignore it.
        // If the selected node has element children, ignore it.
        NodeIterator iter = null;
        
        try
        {
            iter = XPathAPI.selectNodeIterator(doc, expathStr);
        }
        catch (TransformerException e)
        {
            return true;
        }
        
        // A path that matches nothing is kept. Only the first match is examined, and it is cast to
        // Element, so the path must select elements.
        if (iter == null) return true;
        
        Element node = (Element) iter.nextNode();
        if (node != null && hasElementInChildNodes(node)) return true;
        
        return false;
    }

    /*
     * if the parent has an element node in its child nodes, return true,
     * otherwise return false.
     */
    private static boolean hasElementInChildNodes(Element parent)
    {   
        NodeList childs = parent.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++)
        {
            // Only element children count, so a node holding just text is treated as a leaf and
            // kept.
            if (childs.item(i).getNodeType() == Node.ELEMENT_NODE) return true;
        }
        
        return false;
    }

    public static Map<String, String> parseAdditionalParams(String originalXML) throws Exception
    {
    	/* The second level child elements of the document are read;
    	 * their tags SoapAction, ServiceEndPointURL and ServiceEndPointURLJS
    	 * are put into the result with their text values.
    	 */
    	if (isBlank(originalXML)) {
    		// Null or whitespace-only input gives an immutable empty map.
    		return Collections.emptyMap();
    	}
    	
    	Map<String,String> resultMap = new HashMap<String,String>();
    	Enumeration<Element> levelOneElementEnumeration = DOMUtils.getChildElements(DOMUtils.convertStringToDom(originalXML));
    	while(levelOneElementEnumeration.hasMoreElements()) {
			Element levelOneElement = levelOneElementEnumeration.nextElement();
			// Only the two levels below the root are searched. If a recognised tag repeats, its
			// last value wins.
			if (levelOneElement.getTagName() == null) {continue;};
			Enumeration<Element> levelTwoElementEnumeration = DOMUtils.getChildElements(levelOneElement);
			while(levelTwoElementEnumeration.hasMoreElements()) {
				Element levelTwoElement = levelTwoElementEnumeration.nextElement();
				if (levelTwoElement.getTagName() == null) {continue;};
				String tagName = levelTwoElement.getTagName();
				String textValue = DOMUtils.textValueOf(levelTwoElement, true);
				if(tagName.equals("SoapAction")) {
	    			resultMap.put("SoapAction", textValue);
	    		}
	    		else if(tagName.equals("ServiceEndPointURL")) {
	    			resultMap.put("ServiceEndPointURL", textValue);
	    		}
	    		else if(tagName.equals("ServiceEndPointURLJS")) {
	    			resultMap.put("ServiceEndPointURLJS", textValue);
	    		}
			}
        }
    	return resultMap;
    	
    }
    private static boolean isBlank( String s ) 
    {
        return s == null || isEmpty(s.trim());
    }

    private static boolean isEmpty(String s) 
    {
        return (s == null || s.length() == 0);
    }
    
	 /**
	  * PREFIX + "x" + SUFFIX yields "x", and APP_VARIABLE_PREFIX + "x" + SUFFIX yields "%x%". Any
	  * other form yields "", and str must not be null.
	  */
	 public static String extractUDANameFrom(String str) 
	 {
		String uda = "";
    	if(str.startsWith(ExprBuilderConstants.UDA_GET_PREFIX) &&
           str.endsWith(ExprBuilderConstants.UDA_GET_SUFFIX)) {
    		final int uda_name_start_index = ExprBuilderConstants.UDA_GET_PREFIX.length(); //property name starts after PREFIX
    		final int uda_name_end_index = str.length() - ExprBuilderConstants.UDA_GET_SUFFIX.length(); //property name ends before SUFFIX
    		uda = str.substring(uda_name_start_index, uda_name_end_index);
			
    	}
    	else if(str.startsWith(ExprBuilderConstants.APP_VARIABLE_PREFIX) &&
                str.endsWith(ExprBuilderConstants.UDA_GET_SUFFIX)) {
			final int uda_name_start_index = ExprBuilderConstants.APP_VARIABLE_PREFIX.length();//property name starts after PREFIX
			final int uda_name_end_index = str.length() - ExprBuilderConstants.UDA_GET_SUFFIX.length(); //property name ends before SUFFIX
			uda = "%" + str.substring(uda_name_start_index, uda_name_end_index) + "%";
    	}
    	return uda;
	}
}
