/*
 * Carries an error as a message key plus template parameters, and turns it into localized text by
 * looking the key up through ErrorMessage and filling the `<$n>` and `<$e>` placeholders.
 * Constructors build the key from the error-code prefix and a number. Any cause that is not a
 * ModelException is wrapped into a chain of ForeignException objects, so every cause link can be
 * printed and serialized the same way. convertToXMLDom writes a SOAP Envelope/Body/Fault whose
 * detail element is filled by appendExceptionXml, recursing into causes. convertFromXML reads that
 * layout back, rebuilding ModelException subclasses by reflection and falling back to
 * ForeignException for everything else. Tag prefixes are used only when the document's Envelope
 * declares the namespace attributes, and stack traces travel as strings so they survive the round
 * trip.
 */
package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.common.exceptions.ForeignException;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class can be used by extending it to create specific exceptions but may also be instantiated as is.
 * This exception encapsulates a key that is used by the ErrorMessage class to look up the text describing the
 * error.
 */

public class ModelException extends Exception implements Translatable {
    private static final long serialVersionUID = -1478014892012951013L;
    /**
     * Used by getFormattedDate when writing date parameters and by getTagValue when parsing them
     * back. Writing passes a null locale, so both sides use the default locale and the text stays
     * parseable.
     */
    private static final String DEFAULT_DATE_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";
    
    /**
     * useNameSpace only checks that these attribute names are present on the Envelope; the URI
     * values themselves are never compared when reading.
     */
    private static final String SOAP_URI = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SOAP_PREFIX = "env:";
    private static final String SOAP_NS_ATTR = "xmlns:env";
    /**
     * Also prefixed to the class name in the faultcode text written by convertToXMLDom.
     */
    private static final String IBPM_PREFIX = "ibpm:";
    private static final String IBPM_URI = "http://interstage-bpm.com/";
    private static final String IBPM_NS_ATTR = "xmlns:ibpm";
    
    /**
     * Envelope and Body always carry the SOAP prefix. Only the Fault tag and the detail children
     * change with getXMLTag.
     */
    private static final String XMLTAG_ENVELOPE = SOAP_PREFIX + "Envelope";
    private static final String XMLTAG_BODY = SOAP_PREFIX + "Body";
    /**
     * With namespaces on, Fault gets the SOAP prefix and the detail children get the second
     * prefix. faultcode, faultstring and detail are never prefixed.
     */
    private static final String XMLTAG_FAULT = "Fault";
    private static final String XMLTAG_FAULTCODE = "faultcode";
    private static final String XMLTAG_FAULTSTRING = "faultstring";
    private static final String XMLTAG_DETAIL = "detail";
    private static final String XMLTAG_CLASS = "class";
    private static final String XMLTAG_ERROR_CODE = "errorCode";
    private static final String XMLTAG_TEMPLATE = "template";
    private static final String XMLTAG_PARAMS = "params";
    private static final String XMLTAG_PARAM = "p";
    /**
     * Each written `<p>` gets this attribute. Only the value "date" changes how getTagValue reads
     * it back (into a Date). Every other parameter, numbers included, comes back as a String.
     */
    private static final String ATTR_PARAM_TYPE = "type";
    private static final String XMLTAG_STACKTRACE = "stacktrace";
    private static final String XMLTAG_STACKTRACE_ELEMENT = "s";
    private static final String XMLTAG_CAUSE = "cause";
    
    private static final String PARAM_TYPE_DATE = "date";
    private static final String PARAM_TYPE_TEXT = "text";
    
    // error codes are prefixed by this string to form the property key.
    private static final String ERROR_CODE_PREFIX = "ibpm";
    
    /////////////////////////////////////////////////////////////////////////////
    // Object's vars
    /////////////////////////////////////////////////////////////////////////////
    protected String propertyKey;
    /**
     * May hold null gaps and trailing slack slots after setParamObj grows it. Index n is what
     * `<$n>` in the template refers to.
     */
    protected Object[] params;
    /**
     * When non-empty, this replaces the live stack trace in output and in XML. It is set on
     * exceptions rebuilt from XML and on converted foreign causes.
     */
    protected String[] stackTraceStringArray = null;

    
    /////////////////////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////////////////////
    public ModelException(String key, Throwable e, Object[] params) {
    	// The cause must be converted inside the super call because super has to come first.
    	// Wrapping foreign causes here means getCause is either null or a ModelException.
    	super( convertToForeignException(e) );
        propertyKey = key;
        // Stores the caller's array reference itself, so later setParamObj writes within its
        // length land in that array.
        setParamObjs(params);
    }

    public ModelException(String key) {
        this(key, null, (Object[])null);
    }
    
    public ModelException(int errorCode) {
        // An int code becomes a key such as ERROR_CODE_PREFIX followed by "42"; getErrorCode
        // reverses this.
        this(ERROR_CODE_PREFIX + errorCode, (Throwable)null, (Object[])null);
    }
    
    public ModelException(int errorCode, Throwable e) {
        this(ERROR_CODE_PREFIX + errorCode, e, (Object[])null);
    }
    
    public ModelException(int errorCode, Object[] params) {
        this(ERROR_CODE_PREFIX + errorCode, (Throwable)null, params);
    }
    
    public ModelException(int errorCode, Throwable e, Object[] params) {
        this(ERROR_CODE_PREFIX + errorCode, e,  params);
    }

    /**
     * The single string becomes parameter 0, the target of `<$0>`.
     */
    public ModelException(Throwable e, long errorCode, String param) {
        this(ERROR_CODE_PREFIX + errorCode, e, new Object[] {param});
    }

    public ModelException(long errorCode, String param) {
        this(ERROR_CODE_PREFIX + errorCode, (Throwable)null,  new Object[] {param});
    }

    public ModelException(Throwable e) {
        // Code 0 is used whenever only a cause is known; convertFrom relies on this constructor.
        this(ERROR_CODE_PREFIX + "0", e, (Object[])null);
    }

   
    // this ctor will construct modelException from errorCode. 
    public ModelException(int errorCode, boolean dontusethisconstructor) {
        // Builds the same key as ModelException(int); the boolean is not read.
        this(ERROR_CODE_PREFIX + errorCode, (Throwable)null, (Object[])null);
    }
    
   
    /////////////////////////////////////////////////////////////////////////////
    // XML conversion
    /////////////////////////////////////////////////////////////////////////////
    /**
     * This method creates Exception object from xml
     * @param doc
     * @return Exception
     */
    public static Exception convertFromXML(Document doc) {
		// The namespace mode comes from the Envelope's attributes, then the first Fault tag in
		// that form is searched for. If none is found, the element overload receives null and
		// returns null.
		boolean useNameSpace = useNameSpace(doc);
		Node exceptionElement = DOMUtils.getFirstNodeByTagName(doc, getXMLTag(XMLTAG_FAULT, useNameSpace) , true);
    	return convertFromXML((Element)exceptionElement);
    }



    /**
     * This method creates Exception object from xml node
     * @param exceptionElement - Fault node
     * @return Exception
     */
    public static Exception convertFromXML(Element exceptionElement) {
		// Accepts either the plain or the prefixed Fault name; any other node name gives null. The
		// mode found here is then used for every child lookup below.
		boolean useNameSpace = false;
		String xmlFaultTag = XMLTAG_FAULT;
		if (exceptionElement==null) {
			return null;
		}
    	if (exceptionElement!=null && !xmlFaultTag.equals(exceptionElement.getNodeName())) {
      		useNameSpace = true;
    		xmlFaultTag = getXMLTag(XMLTAG_FAULT, useNameSpace);
        	if (!xmlFaultTag.equals(exceptionElement.getNodeName())) {
        		return null;
        	}
    	}
		Exception e = null;
		// A detail element containing a class child means the structured layout written by
		// appendExceptionXml. Without it, only faultcode and faultstring are read.
		Element detailElement = getNamedChildElement(exceptionElement, getXMLTag(XMLTAG_DETAIL, useNameSpace));
    	if (detailElement==null) {
    		e = makeFromForeignException(exceptionElement, useNameSpace); 
    	} else {
    		Element classElement = getNamedChildElement(detailElement, getXMLTag(XMLTAG_CLASS, useNameSpace));
    		if (classElement==null) {
        		e = makeFromForeignException(exceptionElement, useNameSpace); 
        	} else {
            	e = makeFromModelException(detailElement, useNameSpace);	
        	}
    	}
        return e;
    }
    
    /**
     * Tries the plain Fault name first, then the prefixed one, matching either the root itself or
     * its first descendant. The loop runs at most twice and returns null if both tries fail.
     */
    public static Element getExceptionElement(Element rootElement) {
    	Element exceptionElement = null;
		String xmlTagFault = "";
		boolean useNameSpace = false;
    	while (true) {
    		xmlTagFault = getXMLTag(XMLTAG_FAULT, useNameSpace);
    		if (xmlTagFault.equals(rootElement.getNodeName())) {
    			exceptionElement = rootElement;
    		} else {
    			exceptionElement = (Element)DOMUtils.getFirstNodeByTagName(rootElement, xmlTagFault, true);
    		}
    		if (exceptionElement!=null) {
    			break;
    		}
    		if (useNameSpace) {
    			break;
    		}
    		useNameSpace = true;
    	}
    	return exceptionElement;
    }


    /**
     * returns first child element of parentElement with name childTagName
     * other child nodes are ignored
     * @param parentElement
     * @param childTagName
     * @return org.w3c.dom.Element   - first child element is found, else null
     */
    private static Element getNamedChildElement(Node parentElement, String childTagName) {
    	// Looks only at direct children, not deeper descendants, and returns the first match in
    	// document order. Whitespace text nodes are skipped.
    	if (parentElement==null) {
    		return null;
    	}
    	NodeList childNodes = parentElement.getChildNodes();
    	Node child = null;
    	
    	if (childNodes==null) {
    		return null;
    	}
    	for (int i=0; i<childNodes.getLength(); i++) {
    		child = childNodes.item(i);
    		if (child.getNodeType()==Node.ELEMENT_NODE) {
        		if (childTagName.equals(child.getNodeName())) {
        			return (Element)child;
        		}	
    		}
    	}
    	return null;
    }

    
    /**
     * creates ForeignException from XML node
     * get the value of faultCode and faultString tags
     * @param exceptionElement - Fault node
     * @return Exception
     */
    private static Exception makeFromForeignException(Node exceptionElement, boolean useNameSpace) {
    	// Missing elements read as empty strings. faultcode goes to parameter 0 and faultstring to
    	// parameter 1 of a ForeignException built with code 10240.
    	Element faultCodeElem = getNamedChildElement(exceptionElement, getXMLTag(XMLTAG_FAULTCODE, useNameSpace));
    	Element faultStringElem = getNamedChildElement(exceptionElement, getXMLTag(XMLTAG_FAULTSTRING, useNameSpace));
        ForeignException fe = new ForeignException(10240);
        fe.setParamObj(0, getTagValue(faultCodeElem));
        fe.setParamObj(1, getTagValue(faultStringElem));
        return fe;
    }



    /**
     * Reads the trimmed text of the node's text children; when there are several, the last one
     * wins because the loop keeps going. If the node has type="date", the text is parsed into a
     * Date, and a parse failure leaves the trimmed string in place.
     */
    private static Object getTagValue(Node node) {
    	// Empty string default, so callers can call toString without a null check when the node or
    	// its text is missing.
    	Object value = new String("");
    	Node child=null;
    	Node attr=null;
    	NamedNodeMap nnm = null;
    	
    	if(node==null) return value;
        NodeList childNodes = node.getChildNodes();
        if (childNodes==null) {
        	return value;
        }
        for (int m=0; m<childNodes.getLength(); m++) {
            child = childNodes.item(m);
        	if (child.getNodeType()==Node.TEXT_NODE && child.getNodeValue()!=null){
        		value = child.getNodeValue().trim();
        		nnm = node.getAttributes();
        		if (nnm!=null) {
                	for(int i=0; i<nnm.getLength(); i++) {
                		attr = nnm.item(i);
                		if (ATTR_PARAM_TYPE.equals(attr.getNodeName()) && PARAM_TYPE_DATE.equals(attr.getNodeValue())) {
    				        SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
    						try {
    							value = format.parse(child.getNodeValue().trim());
    						} catch (Exception ex) {
    							//NOP
    						}
            			}
                	}
            	}
        	}
    	}
    	return value;
    }
    

    /**
     * creates ModelException from XML node
     * @param exceptionElement    
     * @return Exception
     */
    private static Exception makeFromModelException(Element exceptionElement, boolean useNameSpace) {
    	// Causes are rebuilt first, recursively, so each level can pass its finished cause to the
    	// constructor. A cause element uses the same class/errorCode/template layout as detail.
    	Element causeElem = getNamedChildElement(exceptionElement, getXMLTag(XMLTAG_CAUSE, useNameSpace));
    	Exception causeException = null;
    	if (causeElem!=null) {
    		causeException = makeFromModelException(causeElem, useNameSpace);
    	}
    	
    	// class
    	String classStr = getChildTagValue(exceptionElement, getXMLTag(XMLTAG_CLASS, useNameSpace)).toString();
    	// error_code
    	Element errorCodeElem = getNamedChildElement(exceptionElement, getXMLTag(XMLTAG_ERROR_CODE, useNameSpace));
    	// Stays -1 when no errorCode element exists, which is what appendExceptionXml produces for
    	// foreign exceptions. Non-numeric text throws NumberFormatException out of this method.
    	int errorCodeInt = -1;
    	if (errorCodeElem!=null) {
        	String errorCodeStr = getTagValue(errorCodeElem).toString();
        	errorCodeInt = (new Integer(errorCodeStr)).intValue();
    	}
    	// template
    	Element templateElem = getNamedChildElement(exceptionElement, getXMLTag(XMLTAG_TEMPLATE, useNameSpace));
    	String templateStr = getTagValue(templateElem).toString();

    	// params
        Element paramsElem = getNamedChildElement(exceptionElement, getXMLTag(XMLTAG_PARAMS, useNameSpace));
    	// Absent or empty params both give a zero-length array. Empty `<p/>` elements, written for
    	// null gaps, come back as "" rather than null.
    	Object[] exceptionParams = new Object[0];
    	if (paramsElem!=null) {
        	Element[] pElems = getAllChildElements(paramsElem);
        	int size = pElems.length;
        	exceptionParams = new Object[size];
        	for (int i=0; i<size; i++) {
        		exceptionParams[i] = getTagValue(pElems[i]);
        	}
    	}
    	
    	// stackTrace
    	String[] stArray = new String[0];
        Element stackTraceElem = getNamedChildElement(exceptionElement, getXMLTag(XMLTAG_STACKTRACE, useNameSpace));
    	if (stackTraceElem!=null) {
        	Element[] sElems = getAllChildElements(stackTraceElem);
        	int size = sElems.length;
        	stArray = new String[size];
        	for (int i=0; i<size; i++) {
        		stArray[i] = getTagValue(sElems[i]).toString();
        	}
    	}
    	
    	// make exception
    	Exception e = null;
		Object exceptionInstance = null;
		try {
			// Loads the class without running its static initializers. An unknown name throws, is
			// caught below, and leads to the ForeignException path.
			Class exceptionClass = Class.forName(classStr, false, ModelException.class.getClassLoader());
			if (!ModelException.class.isAssignableFrom(exceptionClass)
					|| ForeignException.class.isAssignableFrom(exceptionClass)) {
				// only ModelException subclasses are rebuilt from their class, others become ForeignException
				exceptionClass = null;
			}

			// Prefers an (int, Throwable) constructor so the subclass receives the code and the
			// rebuilt cause in one step.
			if (exceptionClass != null) try {
				Class[] paramTypes = {int.class, Throwable.class};
				Object[] paramValues = {new Integer(errorCodeInt), causeException};
				Constructor constr = exceptionClass.getConstructor(paramTypes);
				exceptionInstance = constr.newInstance(paramValues);
			} catch (NoSuchMethodException e1) {
				// not found, try to using default ctor, then try to set cause via initCause()
				exceptionInstance = exceptionClass.newInstance();
				((Exception)exceptionInstance).initCause(causeException);
			}
		} catch(Exception ee){
		}

		// set contents
		if (exceptionInstance!=null && exceptionInstance instanceof ModelException 
				&& !(exceptionInstance instanceof ForeignException)) {
			// instance of ModelException subclass
			ModelException me = (ModelException)exceptionInstance;
			// These setters run after construction, so the values read from XML override anything
			// the constructor set, including the stack trace.
			me.setErrorCode(errorCodeInt);
			me.setParamObjs(exceptionParams);
			me.setStackTraceStringArray(stArray);
			e = me;
		} else {
			// instance of other exceptions or convertFrom ModelException
			if (classStr.equalsIgnoreCase(ForeignException.class.getName())) {
				// ForeignException : extract exceptionName and detailMessage from template
				int idx1 = templateStr.indexOf(": "); //check for min length of prefix
				if (idx1>0) {
					classStr = templateStr.substring(0, idx1);
					String prefix = classStr + ": ";
					if (templateStr.length() > prefix.length())
						templateStr = templateStr.substring((classStr + ": ").length());
					else templateStr = "";
				}
			}
			
			//check if message contains exceptionName or not...
			
			if (classStr.equalsIgnoreCase(templateStr)) templateStr = "";
			
			// Foreign exceptions rebuilt here keep the error code read from XML (-1 if none)
			// together with the parameters and the string stack trace.
			ForeignException fe = new ForeignException(classStr, errorCodeInt, templateStr, causeException);
		    fe.setParamObjs(exceptionParams);
		    fe.setStackTraceStringArray(stArray);
			e = fe;
		}	    
		return e;
    }


    
    /**
     * return the value of the element's child Text node
     * @param parentElement
     * @param childElementName
     * @return Object
     */
    private static Object getChildTagValue(Element parentElement, String childElementName) {
    	Element childElement = getNamedChildElement(parentElement, childElementName);
    	return getTagValue(childElement);
	}


    
    /**
     * Returns every element child in document order and skips text and comments. Callers must pass
     * a non-null element; both call sites check this first.
     */
    private static Element[] getAllChildElements(Element parentElement) {
    	Vector childElementVector = new Vector();
    	Node child;
    	NodeList childNodes = parentElement.getChildNodes();
    	for (int i=0; i<childNodes.getLength(); i++) {
    		child = childNodes.item(i);
    		if (child.getNodeType()==Node.ELEMENT_NODE) {
    			// add
    			childElementVector.add(child);
    		}
    	}
    	Element[] childElements = new Element[childElementVector.size()];
    	childElements = (Element[])childElementVector.toArray(childElements);
    	return childElements;
	}
    
    
    /**
     * Writes a whole Envelope document, so the output always uses the prefixed tag form.
     */
    public void convertToXML(OutputStream out) throws Exception {
    	Document doc = convertToXMLDom();
    	DOMUtils.writeDom(doc, out);
    }
    

    /**
     * appends an xml representation of this exception to parentElement
     */
    public void convertToXMLDom(Document doc, Element parentElement) throws Exception {
    	convertToXMLDom(doc, parentElement, this);
    }
    
    /**
     * appends an xml Fault representation of the exception to parentElement
     */
    private static void convertToXMLDom(Document doc, Element parentElement, Exception exception) throws Exception {
    	// Prefixes depend on the target document's Envelope. Appending into a document without
    	// those attributes writes plain tag names, which convertFromXML also accepts.
    	boolean useNameSpace = useNameSpace(doc);
    	Element faultTag = doc.createElement(getXMLTag(XMLTAG_FAULT, useNameSpace));
    	parentElement.appendChild(faultTag);

    	Element faultcodeTag = doc.createElement(getXMLTag(XMLTAG_FAULTCODE, useNameSpace));
    	faultTag.appendChild(faultcodeTag);
    	// For a ModelException with code 42 this is IBPM_PREFIX, the class name, then "(42)".
    	// Other exceptions get no code suffix.
    	String faultCode  = IBPM_PREFIX + exception.getClass().getName();
    	if (exception instanceof ModelException) {
    		faultCode = faultCode + "(" + ((ModelException)exception).getErrorCode() + ")";
    	}
    	faultcodeTag.appendChild(doc.createTextNode( faultCode ));

    	Element faultstringTag = doc.createElement(getXMLTag(XMLTAG_FAULTSTRING, useNameSpace));
    	// For a ModelException this is the filled template in the default locale, not the raw
    	// template written into detail.
    	faultstringTag.appendChild(doc.createTextNode(exception.getMessage( )));
    	faultTag.appendChild(faultstringTag);

    	Element detailTag = doc.createElement(getXMLTag(XMLTAG_DETAIL, useNameSpace));
    	faultTag.appendChild(detailTag);

    	appendExceptionXml(doc, detailTag, exception);
    }
    
    /**
     * Searches for the prefixed Envelope name only, so an Envelope written under another prefix is
     * not found and plain tags result. Either attribute alone is enough to switch namespaces on.
     */
    private static boolean useNameSpace(Document doc) {
    	//for environment that does not support NS we will take advantage of
    	//the faultcode field. we will append the class name to the end of
    	//the text node. we need to be able to determine in that case if we
    	//should use name space for detail element. we can play around with
    	//the namespace by looking at the root element.
		// determin if need to use namespace
		Node envelopeNode = DOMUtils.getFirstNodeByTagName(doc,  XMLTAG_ENVELOPE , true);
		boolean useNameSpace = false;
		if (envelopeNode!=null) {
			NamedNodeMap attributes = envelopeNode.getAttributes();
	    	for (int i=0; i<attributes.getLength(); i++) {
	    		Node attribute = attributes.item(i);
				String name = attribute.getNodeName();

	    		if (SOAP_NS_ATTR.equals(name) || IBPM_NS_ATTR.equals(name)) {
	    			useNameSpace = true;
	    			break;
	    		}
	    	}
		}
		return useNameSpace;
    }
    
	/**
	 * Null is returned unchanged, as are faultcode, faultstring, detail and any tag not listed.
	 */
	private static String getXMLTag(String tag, boolean useNameSpace) {
		String xmlTag = tag;
		if (tag!=null) {
			if (useNameSpace==true) {
				if (tag.equals(XMLTAG_FAULT)) {
					xmlTag = SOAP_PREFIX + tag;
				} else if (
						tag.equals(XMLTAG_CLASS) ||
						tag.equals(XMLTAG_ERROR_CODE) ||
						tag.equals(XMLTAG_TEMPLATE) ||
						tag.equals(XMLTAG_PARAMS) ||
						tag.equals(XMLTAG_PARAM) ||
						tag.equals(XMLTAG_STACKTRACE) ||
						tag.equals(XMLTAG_STACKTRACE_ELEMENT) ||
						tag.equals(XMLTAG_CAUSE)) {
					xmlTag = IBPM_PREFIX + tag;
				}
			}
		}
		return xmlTag;
	}

    public Document convertToXMLDom() throws Exception {
    	return convertToXMLDom(this);
    }
    
    /**
     * Both namespace attributes are always declared, so documents built here always read back in
     * prefixed mode.
     */
    public static Document convertToXMLDom(Exception exception) throws Exception {
    	Document doc = DOMUtils.createDocument();

    	// The element is created namespace-aware, and the xmlns attribute is also set explicitly
    	// so the attribute scan in useNameSpace finds it after the document is rebuilt or parsed.
    	Element envelopeTag = doc.createElementNS(SOAP_URI, XMLTAG_ENVELOPE);
    	envelopeTag.setAttribute(SOAP_NS_ATTR, SOAP_URI);
    	envelopeTag.setAttribute(IBPM_NS_ATTR, IBPM_URI);
    	doc.appendChild(envelopeTag);

    	Element bodyTag = doc.createElement(XMLTAG_BODY);
    	envelopeTag.appendChild(bodyTag);

    	convertToXMLDom(doc, bodyTag, exception);
    	
    	return doc;
    }


    public static void appendExceptionXml(Document doc, Element parent, Throwable exception) throws Exception {
    	boolean useNameSpace = useNameSpace(doc);
		String exceptionClassName = exception.getClass().getName();
		// ForeignException and non-ModelException exceptions get only class and template, with no
		// errorCode or params. Reading them back gives code -1 and a ForeignException.
		if (exception instanceof ForeignException || !(exception instanceof ModelException)) {
    		String exceptionMsg = null;
    		if (exception instanceof ForeignException) {
    			ForeignException fe = (ForeignException)exception;
    			exceptionClassName = fe.getExceptionClassName();
    			exceptionMsg = fe.getTemplate();
    		}
    		int count = 0;
    		// Tries localized message, message, toString, class name, then the literal "no
    		// message", stopping at the first non-blank one. For example, an IOException with a
    		// null message ends at toString. The default case is never blank, so the loop runs at
    		// most five times.
    		while ((exceptionMsg==null || exceptionMsg.trim().length()==0)) {
    			switch (count) {
    			case 0: exceptionMsg = exception.getLocalizedMessage(); break;
    			case 1: exceptionMsg = exception.getMessage(); break;
    			case 2: exceptionMsg = exception.toString(); break;
    			case 3: exceptionMsg = exceptionClassName; break;
    			default: exceptionMsg = "no message"; break; //this is default message added in case all options fail...
    			}
    			count++;
    		}

        	Element classTag = doc.createElement(getXMLTag(XMLTAG_CLASS, useNameSpace));
        	classTag.appendChild(doc.createTextNode(exceptionClassName));
        	parent.appendChild(classTag);

        	Element templateTag = doc.createElement(getXMLTag(XMLTAG_TEMPLATE, useNameSpace));
        	templateTag.appendChild(doc.createTextNode(exceptionMsg));
        	parent.appendChild(templateTag);
		} else {
	    	ModelException ibpmException = (ModelException)exception;

	    	Element classTag = doc.createElement(getXMLTag(XMLTAG_CLASS, useNameSpace));
	    	classTag.appendChild(doc.createTextNode(exceptionClassName));
	    	parent.appendChild(classTag);
	
	    	Element errorCodeTag = doc.createElement(getXMLTag(XMLTAG_ERROR_CODE, useNameSpace));
	    	errorCodeTag.appendChild(doc.createTextNode(String.valueOf(ibpmException.getErrorCode())));
	    	parent.appendChild(errorCodeTag);
	
	    	// Writes the raw template with its placeholders. makeFromModelException does not use
	    	// it for ModelException subclasses; they look the template up again by key.
	    	String template = (ibpmException.getTemplate()!=null)?ibpmException.getTemplate():"";
	    	Element templateTag = doc.createElement(getXMLTag(XMLTAG_TEMPLATE, useNameSpace));
	    	templateTag.appendChild(doc.createTextNode(template));
	    	parent.appendChild(templateTag);
	
	    	Element paramsTag = doc.createElement(getXMLTag(XMLTAG_PARAMS, useNameSpace));
	    	parent.appendChild(paramsTag);
	
	    	// Trailing nulls are dropped. Interior nulls are written as empty `<p>` elements
	    	// without a type attribute, so later parameters keep their positions.
	    	Object[] params = ibpmException.getParamObjs();
	    	if (params!=null) {
		    	int size = params.length;
		    	// For params [a, null, b, null, null] this finds index 2, so three `<p>` elements
		    	// are written and the middle one is empty.
		    	int lastNonNullItemIndex = -1;
		    	for (int x=size-1; x>=0; x--) {
		    		if (params[x]!=null) {
		    			lastNonNullItemIndex = x;
		    			break;
		    		}
		    	}
		    	
		    	String tagParam = getXMLTag(XMLTAG_PARAM, useNameSpace);
		    	for (int i=0; i<=lastNonNullItemIndex; i++) {
		    		Element pTag = doc.createElement(tagParam);
		    		if (params[i]!=null) {
			    		// Uses the formatted text, not the raw object. Numbers are written with
			    		// grouping (12345 becomes "12,345" in an English default locale), and
			    		// strings starting with the prefix are written as their looked-up text, so
			    		// they come back as plain strings.
			    		Text paramNode = doc.createTextNode(ibpmException.getParamText(i,null));
			    		if (params[i] instanceof Date) {
			    			pTag.setAttribute(ATTR_PARAM_TYPE, PARAM_TYPE_DATE);
			    		} else {
			    			pTag.setAttribute(ATTR_PARAM_TYPE, PARAM_TYPE_TEXT);
			    		}
		    			pTag.appendChild(paramNode);
		    		}
			    	paramsTag.appendChild(pTag);
		    	}
	    	}
		}
		
    	Element stacktraceTag = doc.createElement(getXMLTag(XMLTAG_STACKTRACE, useNameSpace));
    	parent.appendChild(stacktraceTag);
    	
    	// ModelException supplies its string array, which may be a trace carried from XML; others
    	// supply live frames. Both are written through toString.
    	Object[] st = null;
    	if (exception instanceof ModelException) {
    		st = ((ModelException)exception).getStackTraceStringArray();
    	} else {
    		st = exception.getStackTrace();
    	}

    	if (st!=null) {
        	int size = st.length;
        	for (int i=0; i<size; i++) {
            	Element sTag = doc.createElement(getXMLTag(XMLTAG_STACKTRACE_ELEMENT, useNameSpace));
            	sTag.appendChild(doc.createTextNode(st[i].toString()));
            	stacktraceTag.appendChild(sTag);
        	}
    	}
    	

		// cause
    	Throwable cause = exception.getCause();
    	if (cause!=null) {
        	Element causeTag = doc.createElement(getXMLTag(XMLTAG_CAUSE, useNameSpace));
        	parent.appendChild(causeTag);
        	appendExceptionXml(doc, causeTag, cause);
    	}

    }

////////////////////////////////////////////////////////////////////////////////

    /**
     * Set the error code for this exception.
     *
     * @param errorCode - error code.
     */
    public void setErrorCode(int errorCode) {
    	// Always uses the constant prefix and replaces whatever key was set before, including a
    	// non-numeric custom key.
    	propertyKey = ERROR_CODE_PREFIX + errorCode;
    }

    /**
     * Get the error code.
     *
     * @return errorCode
     */
    public int getErrorCode() {
		// Strips getErrorCodePrefix, which subclasses may override, then parses. A key of the
		// prefix followed by "42" gives 42. A key shorter than the prefix, non-numeric text, or a
		// null key all end up as 0.
		String prefix = getErrorCodePrefix();
		String val = propertyKey;
    	int errorCode = 0;
    	try {
    		if (prefix!=null) {
    			val = val.substring(prefix.length());
    		}
    		errorCode = Integer.parseInt(val);
    	}
    	catch(Exception e) {
    		//ignore
    	}
    	return errorCode;
    }

    /**
     * Get the property key that maps to an Error Message template.
     *
     * @return propertyKey
     */
    public String getPropertyKey() {
        return propertyKey;
    }

	/**
	 * ModelException instances are returned as they are, with their own causes untouched. Any
	 * other throwable becomes a ForeignException with code -1, its class name and message, its
	 * cause chain converted recursively, and its frames captured as strings.
	 */
	private static ModelException convertToForeignException(Throwable t) {
		if (t==null) {
			return null;
		}
		if (t instanceof ModelException) {
			return (ModelException) t;
		}
		Throwable cause = t.getCause();
		Exception convertedCause = null;
		if (cause != null) {
			convertedCause = convertToForeignException(cause);
		}
    	ForeignException fe = new ForeignException(t.getClass().getName(), -1, t.getMessage(), convertedCause);
    	// An empty trace leaves the array null, so getStackTraceStringArray falls back to the
    	// ForeignException's own live frames.
    	StackTraceElement[] stElements = t.getStackTrace();
		String[] trace = null;
    	if (stElements!=null && stElements.length>0) {
        	int count = stElements.length;
        	trace = new String[count];
        	for (int i=0; i<count; i++) {
        		trace[i] = stElements[i].toString();
        	}
    	}
    	fe.setStackTraceStringArray(trace);
		return fe;
	}

	public void setParam(int index, String data) {
		// data will be interpreted as a key when display
		setParamObj(index, data);
	}

	public void setParam(int index, Date data) {
		setParamObj(index, data);
	}

	
	/**
	 * Null data and negative indexes are ignored. Growing copies into a new array of index+10
	 * slots; with length 3 and index 5, the new length is 15 and slots 0..2 are copied. Gaps left
	 * as null print "(!)" if referenced by the template.
	 */
	public void setParamObj(int index, Object data) {
		if (data!=null && index>=0) {
			if (params==null) {
				// +10 is for performance 
				params = new Object[index+10];
			} else if (index>=params.length) {
				Object[] old = params;
				// +10 is for performance 
				params = new Object[index+10];
				for (int i=0; i<old.length; i++) {
					params[i] = old[i];
				}
			}
			params[index] = data;
		}
	}
	
	public void setParam(int index, long data) {
		setParamObj(index, new Long(data));
	}

	public void setParam(int index, int data) {
		setParamObj(index, new Integer(data));
	}
	
	public void setParam(int index, float data) {
		setParamObj(index, new Float(data));
	}
	

	public void setParam(int index, BigDecimal data) {
		setParamObj(index, data);
	}
	
    /**
     * Set the template parameters, they will replace the &lt;$0&gt;, &lt;$1&gt;,... in the template.
     * @param params
     */
	public void setParams(String[] params) {
		setParamObjs(params);
	}

	public void setParamObjs(Object[] params) {
		this.params = params;
	}
	
    /**
     * Get a template parameter.
     * @param index
     * @return String
     */
    public String getParam(int index) {
    	// Returns null for a missing slot, an out-of-range index, or no parameters at all.
    	Object param = getParamObj(index);
		return(param != null) ? param.toString() : null;
    }

    public Object getParamObj(int index) {
    	Object param = null;
    	if (params!=null && index>=0 && index<params.length) {
    		param = params[index];
    	}
		return param;
    }
    
    /**
     * Get the template parameters.
     * @return String array
     */
    public String[] getParams() {
    	// Keeps the full array length, including null slack slots, so the result can end with
    	// nulls.
    	Object[] orgParams = getParamObjs();
    	String[] sParams = null;
    	if (orgParams!=null) {
    		sParams = new String[orgParams.length];
    		for (int i=0; i<orgParams.length; i++) {
    			String s = null;
    			if (orgParams[i]!=null) {
    				s = orgParams[i].toString();
    			}
    			sParams[i] = s;
        	}
    	}
    	return sParams;
    }
    
    public Object[] getParamObjs() {
    	return params;
    }

	
	
	/**
	 * This method checks if the template message for a locale contains cause of exception.
	 * Application may call this method and assign cause message to any of the setParam() methods.
	 * 
	 * @param locale
	 * @return boolean - true if cause is included in template string, else false
	 */
	public boolean isCauseInMsgIncluded(Locale locale) {
		// Checks the unfilled template for the `<$e>` token. When it is present, fillTemplate puts
		// the cause inline instead of appending it in braces.
		String template = getTemplate(locale);
		if (template!=null && template.indexOf("<$e>")>=0) {
			return true;
		} else {
			return false;
		}
	}
	
    /**
     * Returns the message text for the default locale.
     *
     * @return String
     */
    public String getMessage() {
    	// Returns the filled template for the default locale, so the inherited getLocalizedMessage
    	// gives the same text.
    	return toString();
    }
    
    /**
     * Returns the message text for the given locale.
     *
     * @return String
     */
    public String getMessage(Locale locale) {
    	return toString(locale);
    }

    
	
    /**
     * Joins the keys down the cause chain with ':', for example the prefix followed by "42", then
     * ':', then the prefix followed by "7". It stops at the first cause that is not a
     * ModelException.
     */
    private void appendErrorCodeString(StringBuffer sb) {
    	sb.append(propertyKey);
    	Throwable causeExc = this.getCause();
    	if (causeExc!=null) {
    		if (causeExc instanceof ModelException) {
    			sb.append(':');
    			((ModelException)causeExc).appendErrorCodeString(sb);
    		}
    	}
    }
    
    /**
     * Get the error codes along with the cause exception codes.
     * @return String
     */
    public String getErrorCodeString() {
    	StringBuffer sb = new StringBuffer();
    	this.appendErrorCodeString(sb);
    	return sb.toString();
    }
    

    public String toString() {
    	return toString( (Locale)null );
    }

    /**
     * Looks up the message template for the given locale (null means the default locale)
     * and fills in the parameters and the cause.
     * @return String - The message text.
     */
    public String toString(Locale locale) {
    	// The locale is passed through to lookup and formatting; the formatters replace a null
    	// locale with the JVM default.
    	return fillTemplate(getTemplate(locale), locale);
    }



	public String getTemplate() {
		return getTemplate(null);
	}
    
	// for override only
	protected boolean useCustomBundle() {
		return false;
	}
	
    public String getTemplate(Locale locale) {
    	// If the lookup returns null or empty, fillTemplate outputs only the appended parameters
    	// and the cause.
    	return ErrorMessage.getInstance().getString(propertyKey, locale, useCustomBundle());
    }



    public String[] getStackTraceStringArray() {
    	String[] trace = null;
    	// Stored strings take precedence over live frames. If both are empty, null is returned.
    	if(stackTraceStringArray != null && stackTraceStringArray.length > 0) {
    		trace = stackTraceStringArray;
    	} 
    	else {
    		StackTraceElement[] stElements = this.getStackTrace();
        	if (stElements!=null && stElements.length>0) {
            	int count = stElements.length;
            	trace = new String[count];
            	for (int i=0; i<count; i++) {
            		trace[i] = stElements[i].toString();
            	}
        	}
    	}
    	return trace;
    }
    
    public void setStackTraceStringArray(String[] stackTraceStringArray) {
    	this.stackTraceStringArray = stackTraceStringArray;
    }
    
  
    
	public void printStackTrace(PrintWriter s) {
		// Locks the writer, prints this exception's text and frames, then the cause.
		// ModelException causes shorten the frames they share with this trace.
		synchronized(s) {
	        s.println(this);
	        
			String[] trace = getStackTraceStringArray();
	    	for (int i=0; i<trace.length; i++) {
	    		s.println("\tat " + trace[i]);
	    	    s.flush();
	    	}
	
	    	Throwable ourCause = getCause();
	    	if (ourCause != null) {
	    	    if (ourCause instanceof ModelException) {
	    	    	ModelException ourCauseIflowException = (ModelException)ourCause;
	    	    	// Passes this trace as the enclosing one so the cause can count common tail
	    	    	// frames.
	    	    	ourCauseIflowException.printStackTraceAsCause(s, trace);
	    	    } else {
	    	        // Print stack trace for non-ModelException
	    	    	ourCause.printStackTrace(s);
	    	    }
	    	}
		}
    }

    
	public void printStackTrace(PrintStream s) {
		synchronized(s) {
			PrintWriter writer = null;
			if (s!=null) {
				// A new PrintWriter wraps the stream on each call; the writer overload flushes so
				// the text reaches the stream.
				writer = new PrintWriter(s);
			}
			printStackTrace(writer);
		}
    }
	
	/* converts the enclosing trace to strings and prints this exception as a cause */
	protected void printStackTraceAsCause(PrintWriter s, StackTraceElement[] causedTrace) {
		// Converts the frames to strings so they can be compared with traces carried as strings.
		String[] trace = null;
    	if (causedTrace!=null) {
        	int count = causedTrace.length;
        	trace = new String[count];
        	for (int i=0; i<count; i++) {
        		trace[i] = causedTrace[i].toString();
        	}
    	}
		printStackTraceAsCause(s, trace);
	}
	
    protected void printStackTraceAsCause(PrintWriter s, String[] causedTrace) {
		String[] trace = getStackTraceStringArray();
	    int traceLength = trace!=null?trace.length:0;
    	int causedTraceLength = causedTrace!=null?causedTrace.length:0; 

	    // Count the frames in common with the enclosing trace
	    int m = traceLength - 1, n = causedTraceLength - 1;
	    	  while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
	    	      m--; n--;
	    	}
	    int framesInCommon = traceLength - 1 - m;

	    s.println("Caused by: " + this);
	    for (int i = 0; i <= m; i++) {
			s.println("\tat " + trace[i]);
	    }
	    if (framesInCommon != 0) {
	        s.println("\t... " + framesInCommon + " more");
	    }

	    // Flush the PrintWriter before it's passed recursively to the
	    // cause's stack throw
	    s.flush();

	    // Print cause, if any
	    Throwable ourCause = getCause();
	    if (ourCause != null)
	        if (ourCause instanceof ModelException) {
		    	ModelException ourCauseIflowException = (ModelException)ourCause;
	            ourCauseIflowException.printStackTraceAsCause(s, trace);
	        } else {
	            // Print stack trace for non-ModelException
	        	ourCause.printStackTrace(s);
	        }
	}

	
    protected void printStackTraceAsCause(PrintStream s, StackTraceElement[] causedTrace) {
		PrintWriter writer = null;
		if (s!=null) {
			writer = new PrintWriter(s);
		}
		printStackTraceAsCause(writer, causedTrace);
	}
    
	protected void printStackTraceAsCause(PrintStream s, String[] causedTrace) {
		PrintWriter writer = null;
		if (s!=null) {
			writer = new PrintWriter(s);
		}
		printStackTraceAsCause(writer, causedTrace);
	}

    /**
     * Copies text, replacing `<$e>` with the cause message and `<$n>` with parameter n. For
     * example, "File <$0> missing" with params ["a.txt", "x"] gives "File a.txt missing (x)"; an
     * unplaced cause adds " {cause text}". A missing or null parameter prints "(!)".
     */
    protected String fillTemplate(String template, Locale locale) {
    	StringBuffer res = new StringBuffer();
    	boolean[] used = null;
    	if (params!=null) {
    		used = new boolean[params.length];
    	}
    	// used for cause info;
    	boolean usedCause=false;
    	String errMsg = "";
    	if (template!=null && template.length()>0) {
        	int pos=0;
        	while (pos<template.length()) {
        		int newPos = template.indexOf("<$", pos);
        		// With no further "<$", the remaining text is appended after the loop as errMsg.
        		if (newPos<0) break;
        		res.append(template.substring(pos, newPos));
        		pos=newPos+2;
        		newPos = template.indexOf(">", pos);
        		// An unclosed "<$" stops scanning with pos already past it. The marker is dropped
        		// and the rest is appended as-is, so "a <$0 b" becomes "a 0 b".
        		if (newPos<0) break;
        		String token=template.substring(pos, newPos);
        		pos=newPos+1;
        		if (token.equals("e")) {
        			// <$e> - put cause text
        			res.append(getCauseMessage(locale));
        			usedCause=true;
        		} else {
        			// intValue keeps only digits, so "1a2" means 12 and an empty token means 0.
        			int i = intValue(token);
        			if (params==null || i>=params.length || params[i]==null) {
        				// missing parameter
        				res.append("(!)");
        			} else {
        				res.append(getParamText(i, locale));
        				used[i]=true;
        			}
        		}
        	}
        	// errMsg is the text after the last placeholder. A parameter equal to it is not
        	// appended again below.
        	errMsg = template.substring(pos);
        	res.append(errMsg);
    	}
    	if (params!=null) {
        	int size = params.length;
        	for (int i=0; i<size; i++) {
        		// in case parameter is unused or contained in message already, put it there at the end
        		if (!used[i] && params[i]!=null && !params[i].equals(errMsg)) {
        			res.append(" ("); res.append(getParamText(i, locale)); res.append(")");
        		}
        	}
    	}
    	if (!usedCause&&getCause()!=null) {
    		res.append(" {"); res.append(getCauseMessage(locale)); res.append("}");
    	}
    	return res.toString();
    }
    
    
	// for override only
	// change prefix if you want to see property key on exception...
	// also see useCustomBundle() method and override to return true if you use custom error bundle
	protected String getErrorCodePrefix() {
		return ERROR_CODE_PREFIX;
	}
    
    /**
     * Builds the number from digit characters only, skipping everything else. A token with no
     * digits yields 0.
     */
    protected static int intValue(String token) {
    	int val=0;
    	for (int pos=0; pos<token.length(); pos++) {
    		char ch=token.charAt(pos);
    		if (ch>='0' && ch<='9')
    			val=val*10+ch-'0'; 
    	}
    	return val;
    }
    
    /**
     * A ModelException cause is rendered in the same locale; any other cause uses toString. With
     * no cause the result is an empty string.
     */
    private String getCauseMessage(Locale locale) {
    	String message = null;
    	Throwable causeExc = this.getCause();
    	if (causeExc!=null) {
    		if (causeExc instanceof ModelException) {
    			ModelException me = (ModelException)causeExc;
    			message = me.toString(locale);
    		} else {
    			message = causeExc.toString();
    		}
    	}
    	if (message==null) {
    		message = "";
    	}
    	return message;
    }
    
    /**
     * Returns the text of specified parameter.
     * 
     * @param index - Zero based index
     * 
     * @return Text 
     */
    protected String getParamText(int index, Locale locale) {
    	// Dispatches on the parameter type. Integer and Long get grouped formatting, such as
    	// 1234567 becoming "1,234,567" in a US locale. Float and BigDecimal go through the
    	// locale's NumberFormat, which rounds 2.34567 to "2.346". Strings starting with the prefix
    	// are looked up as keys, falling back to the raw text when the lookup returns null.
    	String text = null;
    	Object o = getParamObj(index);
    	if (o == null) {
    		text = null;
    	}
    	else if (o instanceof Date) {
    		text = getFormattedDate((Date)o, locale);
    	}
    	else if (o instanceof Long) {
    		text = getFormattedNumber((Long)o, locale);
    	}
    	else if (o instanceof Integer) {
    		text = getFormattedNumber((Integer)o, locale);
    	}
    	else if (o instanceof BigDecimal) {
    		text = getFormattedDecimal((BigDecimal)o, locale);
    	}
    	else if (o instanceof Float) {
    		text = getFormattedDecimal((Float)o, locale);
    	}
    	else {
    		// If the string starts with the error code prefix, try to look it up in the
    		// error message table. If it fails then return the
    		// raw string.
    		String param = o.toString();
			if(param.startsWith(getErrorCodePrefix()))
				text = ErrorMessage.getInstance().getString(param, locale, useCustomBundle());
			if(text == null)
				text = param;
    	}
    	return text;
    }
    
    private String getFormattedNumber(Integer number,Locale locale){
    	// Widened to Long so integers and longs share one formatting path.
    	return getFormattedNumber(new Long(number.intValue()),locale);
    }
    private String getFormattedNumber(Long number, Locale locale) {
		String text = null;
		if (number != null) {
			if (locale == null) {
				locale = getLocale();
			}
			// The default number instance applies locale grouping separators and the locale's
			// decimal conventions.
			NumberFormat nf = NumberFormat.getInstance(locale);
			text = nf.format(number.longValue());

		}
		return text;
	}
    
    private String getFormattedDecimal(BigDecimal decimal, Locale locale){
    	
    	String text=null;
		if (decimal != null) {
			if (locale == null) {
				locale = getLocale();
			}
			NumberFormat nf= DecimalFormat.getInstance(locale);
			text = nf.format(decimal);

		}
		return text;
    }
    
    private String getFormattedDecimal(Float decimal, Locale locale){
	
	String text=null;
	if (decimal != null) {
		if (locale == null) {
			locale = getLocale();
		}
		NumberFormat nf= DecimalFormat.getInstance(locale);
		text = nf.format(decimal.floatValue());
	}
	return text;
    }
    
    protected String getFormattedDate(Date date, Locale locale) {
		String text = null;
		if (date != null) {
			if (locale == null) {
				locale = getLocale();
			}
			// A new SimpleDateFormat per call, because instances hold mutable parse state and are
			// not shared between threads.
			DateFormat df = new SimpleDateFormat(DEFAULT_DATE_FORMAT, locale);
			text = df.format(date);
		}
		return text;
	}
    
    private Locale getLocale(){
    	return Locale.getDefault();
    }
    
    /**
     * Equal when the keys match, the leading non-null parameters match by toString, and the causes
     * are equal (recursively for ModelException causes). The exact class is not compared, so an
     * Integer 1 matches the string "1".
     */
    public boolean equals(Object o) {
    	if (o==null) {
    		return false;
    	}
    	if (!(o instanceof ModelException)) {
    		return false;
    	}
    	ModelException me = (ModelException)o;
    	
    	if (this==me) {
    		return true;
    	}
    	
    	String propertyKey = me.getPropertyKey();
    	String myPropertyKey = this.getPropertyKey();
    	if (!(myPropertyKey==null && propertyKey==null) && (
    			(myPropertyKey!=null && propertyKey==null) ||
    			(myPropertyKey==null && propertyKey!=null) ||
    			!myPropertyKey.equals(propertyKey))) {
    		return false;
    	}
    	
    	List myParams = this.getParamList();
    	List params = me.getParamList();
    	
    	if (!(myParams==null && params==null) && (
    			(myParams!=null && params==null) ||
    			(myParams==null && params!=null) ||
    			myParams.size()!=params.size())) {
    		return false;
    	}
    	if (myParams!=null && params!=null) {
    		for (int i=0; i<myParams.size(); i++) {
        		Object myParam = myParams.get(i);
        		Object param = params.get(i);
        		
        		if (!(myParam==null && param==null) && (
        				(myParam!=null && param==null) ||
        				(myParam==null && param!=null) ||
        				!myParam.toString().equals(param.toString()))) {
        			return false;
        		}
        	}
    	}
    	
    	Throwable myCause = this.getCause();
    	Throwable cause = me.getCause();
    	if (!(myCause==null && cause==null) && (
    			(myCause!=null && cause==null) ||
    			(myCause==null && cause!=null) ||
    			!myCause.equals(cause))) {
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Based on the property key only, which equal exceptions always share.
     */
    public int hashCode() {
    	// Equal exceptions always share a key, so hashing only the key stays consistent with
    	// equals.
    	String key = getPropertyKey();
    	return (key==null) ? 0 : key.hashCode();
    }
    
    
    /**
     * helper method returns set params
     * @return List - if null returned, no param is set
     */
    protected List getParamList() {
    	// Collects parameters up to the first null and ignores the rest. [a, null, b] therefore
    	// compares like [a], and a leading null gives null.
    	List paramList = null;
  	    Object[] params = getParamObjs();
    	if (params!=null) {
        	paramList = new ArrayList();
	    	for (int i=0; i<params.length; i++) {
	    		if (params[i]!=null) {
	    			paramList.add(params[i]);
	    		} else {
	    			break;
	    		}
	    	}
	    	if (paramList.isEmpty()) {
	    		paramList = null;
	    	}
    	}
    	return paramList;
    }
    
    /** 
     * returns t itself if it is a ModelException, else wraps it in a new ModelException
     * @param t 
     * @return ModelException 
     */
	public static ModelException convertFrom(Throwable t) {
		// Non-ModelException throwables are wrapped with code 0, and the constructor turns t into
		// a ForeignException cause.
		if (t instanceof ModelException) {
			return (ModelException)t;
		}
		return new ModelException(t);
	}
	    
    /**
     * Returns the cause, which after construction is either null or a ModelException.
     */
    public Throwable getSource() {
    	return this.getCause();
    }
}
