/*
 * Static helpers that parse XML text into DOM documents, locate one node with an XPath expression
 * through XPathAPI.selectSingleNode, and read, overwrite, replace, append or delete that node.
 * They can also validate a document against a schema held as a DOM, and serialize a node back to
 * text. Each String overload parses its input and delegates to the matching Document or Node
 * overload, so all the editing logic lives in those. The edits change the passed document in place
 * and return that same instance, except when the whole document is replaced. Failures surface as
 * ModelException with numeric codes, and 30308 is used whenever an XPath selects nothing, except
 * in getNodeFromDocument, which returns null.
 */
package com.belnonex.iflow.common.internal;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class normally contains the utility methods for helping various XML specific tasks when handling
 * our Datastructures
 */
public class XMLConversions {


  /**
   * Shared by every method here; each entry and exit is logged at level 2, and the String
   * overloads log the full document text.
   */
  private static DebugLog dLog = new DebugLog("XMLConversions");

    /**
     * Returns the first node matching xPath in a freshly parsed document, or null when nothing
     * matches; parse errors propagate unwrapped as Exception.
     */
    public static Node getNodeFromDocument(String document, String xPath) throws Exception {
        dLog.prn(2,"getNodeFromDocument("+document+", "+xPath+"): Started");
        Document doc = null;
        doc = DOMUtils.convertStringToDocument(document, false, true);
        //Evaluate the xpath on the Document
        Node node = XPathAPI.selectSingleNode(doc, xPath);
        dLog.prn(2,"getNodeFromDocument(): Completed");
        return (node);
    }
    
    /**
     * A parse failure is wrapped as 30317 with its cause; the "Completed" trace is written before
     * the delegated call does the actual edit.
     */
    public static Document setElementValue(String doc, String xPath, String valueToBeSet) throws ModelException, TransformerException {
    	dLog.prn(2,"setElementValue("+doc+", "+xPath+", "+valueToBeSet+"): Started");
    	Document document = null;
    	//Convert doc to a DOM document
    	try {
    		document = DOMUtils.convertStringToDocument(doc, false, true);
    	} catch (Exception e) {
    		ModelException me = new ModelException(30317, e);
        	throw me;
        }
    	dLog.prn(2,"setElementValue(): Completed");
        return(setElementValue(document, xPath, valueToBeSet));
    }
    
    /**
     * Only the first match is changed; an attribute or text node gets the value directly, while
     * for an element the value goes to its first child.
     */
    public static Document setElementValue(Document doc, String xPath, String valueToBeSet) throws TransformerException, ModelException {
      	dLog.prn(2,"setElementValue("+xPath+", "+valueToBeSet+"): Started");
        //Evaluate the xpath on the Document
        Node child = XPathAPI.selectSingleNode(doc, xPath);
        if (child == null) {
        	ModelException me = new ModelException(30308);
            throw me;
        }
        Node childNode = child.getFirstChild();
        int nodeType = child.getNodeType();
        // Example: on <a>x</a>, "/a/@id" sets the attribute, and "/a" reaches this branch's else
        // path and replaces the text x, because x is the element's first child.
        if (nodeType == Node.TEXT_NODE || nodeType == Node.ATTRIBUTE_NODE) {
            child.setNodeValue(valueToBeSet);
        } else {
        	// An empty element such as <a/> has no child to hold the value, so it is reported like
        	// a failed match.
        	if (childNode == null) {
            	ModelException me = new ModelException(30308);
                throw me;
        	}
            childNode.setNodeValue(valueToBeSet);
        }
        dLog.prn(2,"setElementValue(): Completed");
        return(doc);

    }

    /**
     * The order of checks fixes which code a caller sees: a null xPath gives 30303 before any
     * parsing, a parse failure gives 30306, and no match gives 30308.
     */
    public static String getElementValue(String document, String xPath) throws ModelException,TransformerException {
      	dLog.prn(2,"getElementValue("+document+", "+xPath+"): Started");
        Document doc = null;
      	//Check xPath
      	if (xPath == null) {
    		throw (new ModelException(30303));
    	}
    	//Convert Parameter to a DOM document
    	try {
    		doc = DOMUtils.convertStringToDocument(document, false, true);
    	} catch (Exception e) {
			ModelException me = new ModelException(30306, e);
        	throw me;
        }
        //Evaluate the xpath on the Document
        if (doc == null) {
    		ModelException me = new ModelException(30308);
    		throw me;
    	}
        Node tempNode = XPathAPI.selectSingleNode(doc, xPath);
    	if (tempNode == null) {
    		ModelException me = new ModelException(30308);
    		throw me;
    	}
        // Only attribute and text nodes carry a value here, so "/a/text()" on <a>x</a> returns
        // "x", while "/a" raises 30318.
        if ((tempNode.getNodeType() != Node.ATTRIBUTE_NODE) && (tempNode.getNodeType() != Node.TEXT_NODE)) {
    		ModelException me = new ModelException(30318);
    		throw me;
        }
        dLog.prn(2,"getElementValue(): Completed");
        return (tempNode.getNodeValue());
    }
    
    /**
     * valueToBeSet must itself be a text or attribute node; its type is checked before the match,
     * so a wrong type raises 30318 even when the XPath matches nothing. Only its string value is
     * copied, and the node itself is never inserted.
     */
    public static Document setElementValue(Document doc, String xPath, Node valueToBeSet) throws TransformerException, ModelException{
      	dLog.prn(2,"setElementValue("+xPath+"): Started");
      	 Node child = XPathAPI.selectSingleNode(doc, xPath);
         if (!(valueToBeSet.getNodeType() == Node.TEXT_NODE ||
        		 valueToBeSet.getNodeType() == Node.ATTRIBUTE_NODE)) {
             ModelException me = new ModelException(30318);
             throw me;
         }
         if (child == null) {
         	ModelException me = new ModelException(30308);
             throw me;
         }
         Node childNode = child.getFirstChild();
         int nodeType = child.getNodeType();
         if (nodeType == Node.TEXT_NODE || nodeType == Node.ATTRIBUTE_NODE) {
             child.setNodeValue(valueToBeSet.getNodeValue());
         } else {
         	if (childNode == null) {
                 ModelException me = new ModelException(30308);
                 throw me;
         	}
             childNode.setNodeValue(valueToBeSet.getNodeValue());
         }
         dLog.prn(2,"setElementValue(): Completed");
         return(doc);
    }

    
    /**
     * Both the target document and the replacement are parsed inside one try, so a failure in
     * either gives the same 30317.
     */
    public static Document setSubstructureInDocument(String sourceDoc, String xPath, String valueToBeSet) throws ModelException, TransformerException {
    	dLog.prn(2,"setSubstructureInDocument("+sourceDoc+", "+xPath+", "+valueToBeSet+"): Started");
    	Document doc = null;
    	Node value = null;
    	//Convert Parameter to a DOM document
    	try {
    		doc = DOMUtils.convertStringToDocument(sourceDoc, false, true);
    		value = DOMUtils.convertStringToDom(valueToBeSet, false, true);
    	} catch (Exception e) {
    		ModelException me = new ModelException(30317, e);
        	throw me;
        }
    	dLog.prn(2,"setSubstructureInDocument(): Completed");
    	return(setSubstructureInDocument(doc, xPath, value));
    }

    /**
     * Replaces the matched node with a deep copy of valueToBeSet. The next sibling and the parent
     * are read before removal so that the copy lands in the same position.
     */
    public static Document setSubstructureInDocument(Document sourceDoc, String xPath, Node valueToBeSet) throws ModelException, TransformerException {
        dLog.prn(2,"setSubstructureInDocument("+xPath+"): Started");
        if (xPath == null) {
    		throw (new ModelException(30303));
    	}
        //Evaluate the xpath on the Document
        Node node = XPathAPI.selectSingleNode(sourceDoc, xPath);
        if (node == null) {
            ModelException me = new ModelException(30308);
            throw me;
        }
        Node sibling = node.getNextSibling();
        Node parentNode = node.getParentNode();
        
        Node newValue = valueToBeSet;
		/*
		 * If the new value is a document instead of a node,
		 * use its document element.
		 */
		if (valueToBeSet.getNodeType()==Node.DOCUMENT_NODE)
			newValue=((Document)valueToBeSet).getDocumentElement();            

        /*
         * If the parent node is null but the node to be replaced is a document
         * The intended operation is to replace the original document with 
         * new structure.
         */
        if ((parentNode==null) && (node.getNodeType()==Node.DOCUMENT_NODE))
        {
        	// Reached for an XPath such as "/", which selects the document itself. The result is a
        	// new document holding a copy of the value, and sourceDoc is left unchanged, so
        	// callers must use the returned object. Any failure here gives 30317 without a cause.
        	try
        	{
        		Document doc=DOMUtils.createDocument();
        		Node newChild=doc.importNode(newValue, true);
        		doc.appendChild(newChild);
        		return doc;
        	}
        	catch (Exception e)
        	{
        		throw new ModelException(30317);        		
        	}
        }
        parentNode.removeChild(node);
        // importNode makes a deep copy owned by sourceDoc; a node from the value's own document
        // could not be inserted directly.
        Node importNode = sourceDoc.importNode(newValue, true); 
        // When the replaced node was the last child, there is no sibling to insert before, so the
        // copy is appended, which yields the same position.
        if(sibling != null) {
	        parentNode.insertBefore(importNode, sibling);
        } else {
	        parentNode.appendChild(importNode);
        }
        dLog.prn(2,"setSubstructureInDocument(): Completed");
        return (sourceDoc);
    }
    
    /**
     * Appends a deep copy of value as the last child of the matched node; a Document value
     * contributes its root element, and the value's own tree is not moved.
     */
    public static Document addSubstructureToDocument(Document doc, String xPath, Node value) throws ModelException, TransformerException {
      	dLog.prn(2,"addSubstructureToDocument("+xPath+"): Started");
      	//Evaluate the xpath on the Document
        Node parentNode = XPathAPI.selectSingleNode(doc, xPath);
        if (parentNode == null) {
            ModelException me = new ModelException(30308);
            throw me;
        }
        Node newValue = value;
        /*
		 * If the new value is a document instead of a node,
		 * use its document element.
		 */
		if (value.getNodeType()==Node.DOCUMENT_NODE)
			newValue=((Document) value).getDocumentElement();            
        Node impChild = doc.importNode(newValue, true);
        parentNode.appendChild(impChild);
        dLog.prn(2,"addSubstructureToDocument(): Completed");
        return (doc);
    }

    /**
     * Compiles the schema from its DOM on every call using the W3C XML Schema language; an invalid
     * document is reported as a SAXException, and a normal return means it passed.
     */
    public static void validateDocument(Document doc, Document schema) throws SAXException, IOException {
      	dLog.prn(2,"validateDocument(): Started");
        // Create schema
        SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        Schema schemaForValidation = factory.newSchema(new DOMSource(schema));
        // Create a validator from the schema
        Validator validator = schemaForValidation.newValidator();
        
        // Do the validation
        DOMSource source = new DOMSource(doc);
        validator.validate(source);
        // No errors found, just return;
        dLog.prn(2,"validateDocument(): Completed");        
    }
    
    public static Document deleteSubTreeFromDocument(Document doc, String xPath) throws ModelException, TransformerException {
      	dLog.prn(2,"deleteSubTreeFromDocument("+xPath+"): Started");
        //Evaluate the xpath on the Document
        Node node = XPathAPI.selectSingleNode(doc, xPath);
        if (node == null) {
        	ModelException me = new ModelException(30308);
            throw me;
        }
        Node parentNode = node.getParentNode();
        // Attributes have no parent node in DOM, so they must be removed through their owner
        // element.
        if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            ((Attr) node).getOwnerElement().removeAttributeNode((Attr) node);
        } else if (parentNode == null) {
            // A match without a parent is the document itself; it is emptied child by child so
            // that the same Document object stays in use.
            while (node.getFirstChild() != null) {
                node.removeChild(node.getFirstChild());
            }
        } else {
            parentNode.removeChild(node);
        }
        dLog.prn(2,"deleteSubTreeFromDocument(): Completed");
        return (doc);
    }

   
    
    /**
     * Returns the DOM type constant of the first match, for example Node.ELEMENT_NODE (1) for an
     * element; a parse error propagates unwrapped, and no match gives 30308.
     */
    public static int getNodeType(String document, String xPath) throws Exception {
    	dLog.prn(2,"getNodeType("+document+", "+xPath+"): Started");
    	Node evalNode = XPathAPI.selectSingleNode(DOMUtils.convertStringToDocument(document, false, true), xPath);
        if (evalNode != null) {
        	int nodeType = evalNode.getNodeType();
        	dLog.prn(2,"getNodeType(): Completed");
            return (nodeType);
        }
        dLog.prn(2,"getNodeType(): Completed");
        throw (new ModelException(30308));
    }
    
    /**
     * The XPath is evaluated with the given node as its context, so relative paths resolve from
     * that node rather than from the root.
     */
    public static int getNodeType(Node document, String xPath) throws Exception {
        dLog.prn(2,"getNodeType("+xPath+"): Started");
        Node evalNode = XPathAPI.selectSingleNode(document, xPath);
        if (evalNode != null) {
        	int nodeType = evalNode.getNodeType();
        	dLog.prn(2,"getNodeType(): Completed");
            return (nodeType);
        }
        dLog.prn(2,"getNodeType(): Completed");
        throw (new ModelException(30308));
    }
    
    /**
     * A null node gives 30302. An identity transformer copies the tree into bytes; omitXMLHeader
     * suppresses the XML declaration.
     */
    public static String convertDomToString(Node doc, boolean omitXMLHeader) throws ModelException, TransformerException,
		UnsupportedEncodingException {
	dLog.prn(2,"convertDomToString(): Started");
	if (doc == null) {
	    throw (new ModelException(30302));
	}

	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DOMSource docSource = new DOMSource(doc);

    // Get the transformer factory to get the
    // correct parser to be used.
    TransformerFactory tFactory = TransformerFactory.newInstance();
    Transformer transformer = tFactory.newTransformer();
    if (omitXMLHeader) {
	    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    }
    transformer.transform(docSource, new StreamResult(baos));
    dLog.prn(2,"convertDomToString(): Completed");
	// Decodes as UTF-8, which matches the transformer's default output encoding for XML.
	return (baos.toString("UTF-8"));
    }

}
