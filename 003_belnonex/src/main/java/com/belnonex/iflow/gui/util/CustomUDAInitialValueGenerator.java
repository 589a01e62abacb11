/*
 * Builds a sample XML value for a UDA from a list of absolute XPath strings, or falls back to a
 * type-name prefix or a fixed placeholder. XPaths are grouped by their first step into a static
 * map, each group is built into its own XmlBeans document by walking a cursor down the steps, and
 * the pretty-printed documents are concatenated. Text nodes hold a temporary marker while the tree
 * is built and it is stripped after serialization. The grouping map is static state rebuilt at the
 * start of each XPath generation.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.studio.soapui.support.XmlUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class CustomUDAInitialValueGenerator {
	/**
	 * Marker put into text() nodes so they serialize with content between the tags;
	 * removeTempTextNode deletes it afterwards.
	 */
	private static final String TEMP_TEXT_NODE_VALUE = "TEMP";
	// Value used when neither an XPath nor a usable type name is given.
	private static final String XPATH_NONE_VALUE = "AnyValue";
	/**
	 * Root element name to a list of split XPath arrays, in first-seen order; replaced on every
	 * call to devideRootElementXPath.
	 */
	private static LinkedHashMap rootElementMap;
	private static final String LINE_FEED_CODE = "\r\n";

	public static String getValue(List xpathList) {
		return generateFrom(xpathList, null);
	}

	public static String getValue(List xpathList, String xmlSchemaType) {
		return generateFrom(xpathList, xmlSchemaType);
	}
	
	private static String generateFrom(List xpathList, String xmlSchemaType) {
		// A null or empty list falls back to the type name; with no type, or a type holding
		// neither # nor @, the result is the placeholder.
		if (xpathList == null || xpathList.size() == 0) {
			if (xmlSchemaType != null) {
				return generateFromTypeName(xmlSchemaType);
			} 
			return XPATH_NONE_VALUE;
		}
		StringBuffer sb = generateFromXPath(xpathList);
		// Trimming drops the trailing line feed that format appends after the last document.
		return sb.toString().trim();
	}
	
	private static StringBuffer generateFromXPath(List xpathList) {
		StringBuffer sb = new StringBuffer(1024);
		// Must run first, since the loop below reads the map it fills.
		devideRootElementXPath(xpathList);

		for (Iterator iterator = rootElementMap.keySet().iterator(); iterator.hasNext();) {
			// Each root gets its own fresh empty document, so paths under different roots never
			// merge.
			XmlObject soapEnvelope = XmlObject.Factory.newInstance();
			String rootElementName = (String) iterator.next();
			createRoot(soapEnvelope, rootElementName);
			List xpathPerRoot = (List) rootElementMap.get(rootElementName);
			createHierarchy(xpathPerRoot, soapEnvelope);
			sb.append(format(soapEnvelope));
		}
		return sb;
	}
	
	private static String generateFromTypeName(String xmlSchemaType) {
		// The text before the first # wins, else the text before the first @; e.g. "string#x"
		// gives "string", "int@y" gives "int", and "a@b#c" gives "a@b".
		if (xmlSchemaType.indexOf("#") != -1) {
			return xmlSchemaType.substring(0, xmlSchemaType.indexOf("#"));
		} else if (xmlSchemaType.indexOf("@") != -1) {
			return xmlSchemaType.substring(0, xmlSchemaType.indexOf("@"));
		} 
		return XPATH_NONE_VALUE;
	}

	private static void createHierarchy(List xpathList, XmlObject soapEnvelope) {
		for (Iterator iterator = xpathList.iterator(); iterator.hasNext();) {
			XmlCursor cursor = soapEnvelope.newCursor();
			// Moving one token from the document start lands on the root element created by
			// createRoot, so step 0 is already the current position and createHierarchyNodes
			// starts at index 1.
			cursor.toNextToken();
			String[] xpaths = (String[]) iterator.next();
			createHierarchyNodes(cursor, xpaths);
			cursor.dispose();
		}
	}

	private static void createHierarchyNodes(XmlCursor cursor, String[] xpaths) {
		// Each step is tried as an attribute, then as text(), then as an existing child to descend
		// into, and only otherwise created as a new element. Reusing children lets paths with a
		// shared prefix share nodes: /a/b/@x and /a/b/c both reach the same b. Attribute and text
		// steps leave the cursor on the same element.
		for (int i = 1; i < xpaths.length; i++) {
			if (operateAttribute(cursor, xpaths[i])) {
				continue;
			}
			if (operateTextNode(cursor, xpaths[i])) {
				continue;
			}
			if (cursor.toChild(xpaths[i])) {
				continue;
			}
			addElement(cursor, xpaths[i]);
		}
	}

	private static boolean operateAttribute(XmlCursor cursor, String xpath) {
		if (!isAttribute(xpath)) {
			return false;
		}
		addAttribute(cursor, xpath);
		return true;
	}

	private static boolean isAttribute(String leafXPath) {
		return leafXPath.startsWith("@");
	}

	private static boolean operateTextNode(XmlCursor cursor, String xpath) {
		if (!isTextNode(xpath)) {
			return false;
		}
		addTextNodeValue(cursor);
		return true;
	}

	private static boolean isTextNode(String leafXPath) {
		return leafXPath.equals("text()");
	}

	private static void addElement(XmlCursor cursor, String xpath) {
		cursor.toEndToken();
		// Moving to the end token first appends the element after any existing children, and
		// beginElement leaves the cursor inside it so later steps nest under the new element.
		cursor.beginElement(xpath);
	}
	
	private static void createRoot(XmlObject soapEnvelope, String localName) {
		XmlCursor cursor = soapEnvelope.newCursor();
		// The new document has no child yet, so the cursor stays at the document start and the
		// root element is inserted as its content.
		cursor.toFirstChild();
		cursor.toFirstContentToken();
		cursor.beginElement(localName);
		cursor.dispose();
	}

	private static void devideRootElementXPath(List xpathList) {
		rootElementMap = new LinkedHashMap();
		for (Iterator iterator = xpathList.iterator(); iterator.hasNext();) {
			String xpath = (String) iterator.next();
			if (!isAbsolutePathExpression(xpath)) {
				continue;
			}
			String[] hierarchy = getSplitXPaths(xpath);
			// A path of just "/" splits into a single empty string, and "//a" starts with one, so
			// both are skipped; relative paths were skipped above.
			if (hierarchy[0].length() == 0) {
				continue;
			}
			String rootName = hierarchy[0];
			if (!rootElementMap.containsKey(rootName)) {
				List xpathPerRoot = new ArrayList();
				rootElementMap.put(rootName, xpathPerRoot);
			}
			List xpathArrayTmp = (List) rootElementMap.get(rootName);
			xpathArrayTmp.add(hierarchy);
		}
	}

	private static boolean isAbsolutePathExpression(String xpath) {
		return xpath.startsWith("/");
	}

	static String[] getSplitXPaths(String xpath) {
		// Only the leading slash is removed; e.g. "/root/item/@id" gives ["root", "item", "@id"],
		// and split drops trailing empty pieces.
		String xpathHead = xpath.replaceFirst("^/", "");
		String[] hierarchy = xpathHead.split("/");
		return hierarchy;
	}

	private static void addTextNodeValue(XmlCursor cursor) {
		XmlObject parentObject = cursor.getObject();
		// getObject is null when the cursor sits inside a just-created element rather than on its
		// start token; stepping back one token reaches that start so the element's text can be
		// set.
		if (parentObject == null) {
			cursor.toPrevToken();
			cursor.setTextValue(getInitialContextValue());
		} else {
			XmlCursor parent = parentObject.newCursor();
			parent.setTextValue(getInitialContextValue());
			parent.dispose();
		}
	}

	private static void addAttribute(XmlCursor cursor, String xpath) {
		// The name is the step without its leading @.
		String attributeName = xpath.substring(1);
		XmlObject parentObject = cursor.getObject();
		// As with text, a cursor inside a new element is first moved back to the element start;
		// toFirstContentToken then moves past existing attributes to where the new attribute is
		// inserted.
		if (parentObject == null) {
			cursor.toPrevToken();
			cursor.toFirstContentToken();
			cursor.insertAttribute(attributeName);
		} else {
			XmlCursor parent = parentObject.newCursor();
			parent.toFirstContentToken();
			parent.insertAttribute(attributeName);
			parent.dispose();
		}
	}

	private static String getInitialContextValue() {
		return TEMP_TEXT_NODE_VALUE;
	}
	
	private static String format(XmlObject xmlObject) {
		// Each document ends with CRLF so consecutive roots print on separate lines.
		try {
			StringWriter stringWriter = new StringWriter();
			XmlUtils.serializePretty(xmlObject, stringWriter);
			String str = stringWriter.toString();
			String text = removeTempTextNode(str);
			return text + LINE_FEED_CODE;
		} catch (Exception ignore) {
			return xmlObject.xmlText();
		}
	}

	private static String removeTempTextNode(String xmlTxt) {
		// Only a marker standing alone between tags is removed, e.g. <b>TEMP</b> becomes <b></b>.
		return xmlTxt.replaceAll(">" + TEMP_TEXT_NODE_VALUE + "<", ">" + "<");
	}
}
