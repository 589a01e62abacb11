package com.belnonex.iflow.common;

import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.model.util.ModelException;

import java.io.StringWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class contains utility functions for inter-conversions between String, String [], and String array
 *
 */

public class Utils
{
	/**
	 * These element and attribute names are shared by the reader and the writer, so changing one
	 * changes both formats.
	 */
	private static final String PROPERTIES_LIST      = "PropertiesList" ;
	private static final String PROPERTIES           = "Properties" ;
	private static final String NAME                 = "name" ;
	private static final String UDA_NAME             = "udaName" ;
	private static final String XPATH                = "xpath" ;


	private static DebugLog dLog = new DebugLog("Utils");

	/**
	 * This function is the default constructor for Utils.
	 */
	private Utils(){
		dLog.prn(2,"Utils(): Inside Constructor");
	}

	/**
	 * This method splits a string with commas as separators.
	 * @param commaList
	 * @return String []
	 */
	public static String [] splitString(String commaList)
	{
	   // String.split drops trailing empty strings, so "a,b," gives two items while ",a" gives ""
	   // and "a".
	   if (commaList == null || commaList.length() == 0) return new String[0] ;
	   return commaList.split(",") ;
	}

	/**
	 * This function combines a list of strings with commas as separators
	 * @param stringArray list of strings to be combined
	 * @return String comma separated list of strings
	 */
	public static String joinString(String [] stringArray)
	{
	   // A null array gives an empty string; a null element is appended as "null" by StringBuffer.
	   if (stringArray == null) return new String() ;
	   StringBuffer res = new StringBuffer() ;
	   for (int i = 0; i < stringArray.length; i++)
	   {
	      res.append(stringArray[i]) ;
	      if (i < stringArray.length - 1) res.append(",") ;
	   }
	   return res.toString() ;
	}

	/**
     * This method is used to get the XML representation of a TE Parameter
     * @param str String
     * @param makeItLiteral boolean
     * @return String
     */
    public static String makeETags(String str, boolean makeItLiteral)
    {
		dLog.prn(2,
			"makeETags(" + str + ", " + makeItLiteral + "): Started");
    	// A null value is written as an empty E element. Any failure while writing returns null
    	// instead of throwing.
    	if (str == null) str = "";
		if (makeItLiteral) str = JSConversions.quote4JS(str);
		StringWriter out = new StringWriter();

		try {
			out.write("<E>");
			XMLValidator.writeXML(out,str);
			out.write("</E>");
		    dLog.prn(2, "makeETags(): Completed");
			return out.toString();
		} catch (Exception e) { /* ignore */ }

		return null;
	}

	/**
	 * This function is used to get conver a list of strings to a XML representation
	 * @param params list of strings
	 * @return String XML representation of a list of strings
	 * @throws Exception
	 */
	public static String combineParametersToXML(String [] params) throws Exception
	{
		dLog.prn(2, "combineParametersToXML(): Started");
		// A null array, or a null element, fails with 19508 and output already written is
		// discarded. An empty array gives "".
		if (params == null)
		{
		   ModelException sof = new ModelException(19508);
		   dLog.prnEx(sof, "combineParametersToXML(): ");
		   throw sof;
		}
		StringWriter out = new StringWriter();
		for(int i = 0; i < params.length; i++){

			if (params[i] == null) {
			   ModelException sof = new ModelException(19508);
			   dLog.prnEx(sof, "combineParametersToXML(): ");
			   throw sof;
			}
			out.write("<E>");
			XMLValidator.writeXML(out,params[i]);
			out.write("</E>");
		}
		dLog.prn(2, "combineParametersToXML(): Completed");
		return out.toString();
	}

	/**
	 * This method returns  list of input parameters parsed from XML representation
	 * @param xmlString XML representation of a list of strings
	 * @return String list of properties parsed from XML representation
	 */
	public static String[] getParametersList(String xmlString)
	{
		dLog.prn(2, "getParametersList("+xmlString+"): Started");
        if (xmlString == null || xmlString.length() == 0){
            dLog.prn(2, "getParametersList(): Completed");
            return new String[0];
        }
        Vector vect = new Vector() ;
       	String[] pList;
		// XML is assumed only when both an opening and a closing E tag occur; otherwise the value
		// is read as a comma list.
		if (xmlString.indexOf("<E>") != -1 && xmlString.indexOf("</E>") != -1) {

		    try {
		        // The E elements are siblings with no common parent, so they are wrapped to form a
		        // single document.
		        xmlString = "<Es>" + xmlString + "</Es>" ;
		        Element root = DOMUtils.convertStringToDom(xmlString);
		        Enumeration sElements = DOMUtils.getChildElements(root);
		        Element e;
		        String value;
		        while(sElements.hasMoreElements()){
					e = (Element)sElements.nextElement();
					if(e.getTagName() == null || !e.getTagName().toString().equals("E"))
					    continue;

					value = DOMUtils.textValueOf(e,false);
					// A null text value still yields an entry, so entries keep the positions of
					// their E elements.
					if(value == null){
						vect.addElement("");
						continue;
					}
                    vect.addElement(value);
		        }
		    }
		    catch(Exception e) {
		        // Any parse failure gives an empty array, never a partial list.
		        return new String[0];
		    }
		} else {
			int start=0, commaPos;
			// A trailing comma adds no empty entry ("a," gives one item), but a leading one does
			// (",a" gives "" and "a").
			while (start < xmlString.length()){
				commaPos = findCommaPos(xmlString,start);
				String tmpString = xmlString.substring(start, commaPos).trim();

				// Only items wrapped in double quotes lose them, and only those are passed through
				// quote4JS; unquoted items are just trimmed.
				if(tmpString.length() > 1 && tmpString.charAt(0)=='\"' && tmpString.charAt(tmpString.length()-1) == '\"'){
					tmpString = tmpString.substring(1, tmpString.length()-1);

					tmpString = JSConversions.quote4JS(tmpString);
				}
				vect.addElement(tmpString.trim());
				start = commaPos + 1;
			}
		}
		pList = new String[vect.size()];
		vect.copyInto(pList);
	    dLog.prn(2, "getParametersList(): Completed");
		return pList;
	}

	/**
	 * Finds the position of the comma ending the item that begins at start. A quoted item
	 * is skipped up to its closing quote, stepping over backslash escapes.
	 * @param str comma separated list
	 * @param start start position of the item
	 * @return position of the comma, or the length of str if there is none
	 */
	private static int findCommaPos(String str, int start){
		// A quoted item ends at the first quote not preceded by a backslash. For "a\"b",c the
		// escaped quote at 3 is stepped over, the closing quote is at 5 and 6 is returned.
		int subStart = start;
		if(str.charAt(subStart)=='\"'){
			subStart++;
			int endQuotePos;
			while(true){
				endQuotePos = str.indexOf("\"",subStart);
				int slashPos = str.indexOf("\\",subStart);
				// With no backslash left (slashPos is -1), or the next quote before the next
				// backslash, that quote closes the item.
				if(slashPos < subStart || endQuotePos < slashPos){
					break;
				}
				else{
					// Skip the backslash and the character it escapes.
					subStart = slashPos + 2;
					continue;
				}
			}

			// An unterminated quote runs the item to the end of the string.
			if(endQuotePos < subStart){
				return str.length();
			}
			subStart = endQuotePos;
		}

		int commaPos= str.indexOf(",",subStart);

		if(commaPos < subStart){
			return str.length();
		}
		return commaPos;
	}

	/**
	 * This function converts a string representing time in various date formats to
	 * time in milliseconds
	 * @param value
	 * @return time in milliseconds, or the current time if value is null
	 * @throws Exception
	 */
	public static String getTimeForDateType(String value) throws Exception
	{
	   dLog.prn(2, "getTimeForDateType("+value+"): Started");
	   Date d = null;
	   // A null value leaves d null, which later yields the current time. Each parse that succeeds
	   // gives a non-null Date.
	   if (value == null) {
		  d = null;
	   } else {
		try {
		   // Formats are tried in order: locale medium date-time, then epoch milliseconds, then
		   // SimpleDateFormat's default pattern. Only when all three fail is 23013 thrown.
		   DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
				Locale.getDefault());
		   d = df.parse(value);
		} catch (ParseException pe1) {
		   try {
			  long l = Long.parseLong(value);
			  d = new Date(l);
		   } catch (Exception ne2) {
			  try {
			 	 d = new SimpleDateFormat().parse(value);
			  } catch (Exception ne) {
				 throw new ModelException(23013,ne);
			  }
		   }
		}
	   }
	   if(d != null){
	   	   dLog.prn(2, "getTimeForDateType(): Completed");
		   return(String.valueOf(d.getTime()));
	   }
	   else{
	   	   dLog.prn(2, "getTimeForDateType(): Completed");
		   return(String.valueOf(System.currentTimeMillis()));
	   }
	}

	/**
	 * This function is used to add the new warnings reported by the validate method
	 * to the already existing list of warnings.
	 * @param listOfTransltables list of existing validation warnings
	 * @param newTranslatables    newly reported warnings from the validate method
	 */
	public static void addToListOfTranslatables(Vector listOfTransltables, Translatable[] newTranslatables) {
		dLog.prn(2, "addToListOfTranslatables(): Started");
		// Check if No existing list of Validation Messages
		if (listOfTransltables == null) {
			listOfTransltables = new Vector();
		}
		// Add the new Validation Messages, if any
		if (newTranslatables != null && newTranslatables.length > 0) {
			listOfTransltables.addAll(Arrays.asList(newTranslatables));
		}
		dLog.prn(2, "addToListOfTranslatables(): Completed");
	}

	/**
	 * This function is used to convert a list of Transltables to an array of Transltables
	 * @param listOfTranslatables list of Transltables
	 * @return Transltables []array of Transltables
	 */
	public static Translatable[] convertToArrayOfTranslatables(Vector listOfTranslatables) {
		dLog.prn(2, "convertToArrayOfTranslatables(): Started");
		Translatable[] trans = null;
		// A null or empty vector yields null, not an empty array.
		if (listOfTranslatables != null && !listOfTranslatables.isEmpty()) {
			trans = new Translatable[listOfTranslatables.size()];
			trans = (Translatable[]) listOfTranslatables.toArray(trans);
		}
	    dLog.prn(2, "convertToArrayOfTranslatables(): Completed");
		return trans;
	}

	/**
	 * This function is used to combine a list of Translatable Message and create a String
	 * with proper Validation heading and separation characters.
	 * @param translatables list of Translatable Warnings
	 * @return String combined Validation string
	 */
	public static String convertToString(Translatable[] translatables) {
		dLog.prn(2, "convertToString(): Started");
		StringBuffer sb = new StringBuffer();
		// Null or empty input gives "". The prefix is added only when it is not blank, and
		// messages are separated by one space.
		if (translatables != null && translatables.length > 0) {
			String validationPrefix = ErrorMessage.getInstance().getString("validation.prefix");
			if (validationPrefix != null && validationPrefix.trim().length() > 0) {
				sb.append(validationPrefix);
				sb.append(" ");
			}
			String messageSeparator = " ";
			for (int i = 0; i < translatables.length; i++) {
				if (i > 0) sb.append(messageSeparator);
				sb.append(translatables[i].toString());
			}
		}
	    dLog.prn(2, "convertToString(): Completed");
		return sb.toString();
	}

	/**
	 * Truncates the string to a length specified. Upon truncation, no characters are added to indicate
	 * that the truncation has occurred. If the string is already less than the provided limit, it is
	 * returned unaffected. No checks are done for the string already being truncated.
	 *
	 * @param text The string. May be null, in which case null is returned.
	 * @param maxLength The length to which the string must be truncated. If not positive, an empty string is returned.
	 *
	 * @return the truncated string
	 */
	public static String truncateToMaxLength(String text, int maxLength) {

		if (text == null)
			return null;

		final int currentLength = 0;
		// currentLength is always 0, so any maxLength of zero or less returns "", which also keeps
		// substring from getting a negative end. For "abcdef" and 3 the result is "abc".
		if (currentLength >= maxLength)
			return "";

		if (text.length() > maxLength)
			return text.substring(0, maxLength);

		return text;
	}

	/**
	 * Checks whether the UDA Value String may be converted to its corresponding object type.
	 *
	 * <LI>Boolean values are accepted as "true" or "false". Any other value is rejected.</LI>
	 * <LI>Integer and Long values are accepted as any string that is a valid integer number in the locale.</LI>
	 * <LI>Float and BigDecimal values are accepted as any string that is a valid number in the locale.</LI>
	 * <LI>Date Values, the DateFormat locale is considered.</LI> <LI>Date Values, long value is accepted.</LI>
	 * <LI>Values of any other type can be anything</LI>
	 *
	 * @param udaType The UDAType as returned by Attribute.getUDAType() String. May not be null.
	 * @param udaValue The UDA value String. May be null for Boolean and String types.
	 * @param locale The Locale, for the valid representation of Decimal and Date values. May not be null.
	 *
	 * @return true iff udaValue is a valid UDA value, for the given UDAType and Locale.
	 */
	public static boolean isValidUDAValue(String udaType, String udaValue, Locale locale) {
		dLog.prn(2, "isValidUDAValue("+udaType+", "+udaValue+"): Started");
		// udaType must be non-null. Boolean values are matched case-insensitively, so "TRUE" is
		// accepted.
		if (udaType.equals("BOOLEAN")){
			if (udaValue == null) {
				dLog.prn(2, "isValidUDAValue(): Completed");
				return false;
			}
			else if(!udaValue.toLowerCase().equals("true") && !udaValue.toLowerCase().equals("false")){
				dLog.prn(2, "isValidUDAValue(): Completed");
				return false;
			}

			dLog.prn(2, "isValidUDAValue(): Completed");
			return true;

		} else if (udaType.equals("INTEGER") || (udaType.equals("LONG"))){
			NumberFormat nf = NumberFormat.getInstance(locale);
			ParsePosition pos = new ParsePosition(0);
			// udaValue must be non-null here. The whole string has to be consumed: with an English
			// locale "12.5" stops at index 2 and is rejected, while "1,000" is accepted because
			// grouping is allowed.
			nf.setParseIntegerOnly(true);
			Number num = nf.parse(udaValue, pos);

			if (num == null || pos.getIndex() != udaValue.length()) {
				dLog.prn(2, "isValidUDAValue(): Completed");
				return false;
			}

			dLog.prn(2, "isValidUDAValue(): Completed");
			return true;

		} else if (udaType.equals("FLOAT") || (udaType.equals("BIGDECIMAL"))) {
			NumberFormat nf = DecimalFormat.getInstance(locale);
			ParsePosition pos = new ParsePosition(0);
			// As above, a number followed by any other character, such as "1.5x", fails the index
			// check.
			Number num = nf.parse(udaValue, pos);

			if (num == null || pos.getIndex() != udaValue.length()) {
				dLog.prn(2, "isValidUDAValue(): Completed");
				return false;
			}

			dLog.prn(2, "isValidUDAValue(): Completed");
			return true;

		} else if (udaType.equals("DATE")) {

			// First check if a known format of date exists
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
				locale);
			ParsePosition pos = new ParsePosition(0);
			Date d = df.parse(udaValue, pos);

			// A partly matching date, or no match at all, falls back to epoch milliseconds. The
			// Date built there serves only as the parse check.
			if (d == null || pos.getIndex() != udaValue.length()) {
				// Check if its long value
				try{
					long l = Long.parseLong(udaValue);
					d = new Date(l);
				} catch (NumberFormatException e1) {
					dLog.prn(2, "isValidUDAValue(): Completed");
					return false;
				}
			}
			dLog.prn(2, "isValidUDAValue(): Completed");
			return true;

		} else
		{
			dLog.prn(2, "isValidUDAValue(): Completed");
			return true;	// Assuming string
		}
	}

	/**
	 * This method converts list of input parameters parsed from XML representation
	 * to a List object.
	 * @param javaActionXml
	 * @return List objects containing Java Action parameters
	 */
	public static List convertFromJavaActionParameter (String javaActionXml) throws Exception
	{
		dLog.prn(2,	"convertFromJavaActionParameter("+javaActionXml+"): Started");
		List list = new ArrayList();
		Element rootElement;
		String name, udaName, xPath;
		if (javaActionXml == null || javaActionXml.length() == 0){
			ModelException sof = new ModelException(19508);
			dLog.prnEx(sof, "convertFromJavaActionParameter(): ");
			throw sof;
		}
		// The root must be PropertiesList, compared case-insensitively, and every child must be
		// Properties. Any other child fails the whole call with 19508.
		rootElement = DOMUtils.convertStringToDom(javaActionXml, false, false);

		if(rootElement==null || !DOMUtils.getLocalName(rootElement).equalsIgnoreCase(PROPERTIES_LIST)) {
		   ModelException me = new ModelException(19508);
	       dLog.prnEx(me, "convertFromJavaActionParameter(): ");
		   throw me;
		}
		Element element;
        // A PropertiesList with no children gives an empty list.
        for (Enumeration en = DOMUtils.getChildElements(rootElement); en.hasMoreElements();) {
            element = (Element)en.nextElement();
			String childNodeName = DOMUtils.getLocalName(element);
			if (childNodeName.equalsIgnoreCase(PROPERTIES))	{
				// DOM getAttribute returns "" for a missing attribute, so the length checks are
				// what reject an absent name or udaName.
				name 	  = element.getAttribute(NAME);
				udaName   = element.getAttribute(UDA_NAME);
				xPath 	  = element.getAttribute(XPATH);

				if(name==null || udaName ==null || name.length()==0  || udaName.length()==0) {
					ModelException sof = new ModelException(19508);
					dLog.prnEx(sof, "convertFromJavaActionParameter(): ");
					throw sof;
				}
				Properties properties = new Properties();
				properties.put(NAME,name);
				properties.put(UDA_NAME,udaName);
				// An empty xpath is left out of the map, so readers see it as absent.
				if (xPath != null && xPath.length() != 0)
					properties.put(XPATH,xPath);
				list.add(properties);
			}
			else {
			   ModelException me = new ModelException(19508);
			   dLog.prnEx(me, "convertFromJavaActionParameter(): ");
			   throw me;
			}
		}
		dLog.prn(2, "convertFromJavaActionParameter(): Completed");
		return (list);
	}

	/**
	 * This converts List containing java action parameters to an XML representation
	 * @param propertiesList containing java action parameters
	 * @return String XML representation of list containing java action parameters
	 * @throws Exception
	 */
	public static String convertToJavaActionParameter (List propertiesList) throws Exception	{
		dLog.prn(2, "convertToJavaActionParameter(): Started");
		Element 		rootElement;
		String 			attrName, attrUdaName, attrXPath, xmlString = "";
        Document doc;

		// An empty list is rejected here, so the empty result from convertFromJavaActionParameter
		// cannot be written back.
		if (propertiesList == null || propertiesList.size() == 0) {
			ModelException me = new ModelException(19508);
			dLog.prnEx(me, "convertToJavaActionParameter(): ");
			throw me;
		}
		doc = DOMUtils.createDocument();
		rootElement = doc.createElement(PROPERTIES_LIST);
		doc.appendChild(rootElement);
		for (Iterator listIterator = propertiesList.iterator(); listIterator.hasNext();)
		{
			Element propertiesElem;
			// Every entry must be a Properties, or the cast throws ClassCastException.
			Properties xmlNodeProp = (Properties)listIterator.next();
			attrName 	= (String)xmlNodeProp.get(NAME);
			attrUdaName = (String)xmlNodeProp.get(UDA_NAME);
			attrXPath 	= (String)xmlNodeProp.get(XPATH);
			if(attrName==null || attrUdaName==null || attrUdaName.length()==0 || attrName.length()==0) {
				ModelException mof = new ModelException(19508);
				dLog.prnEx(mof, "convertToJavaActionParameter(): ");
				throw mof;
			}

			propertiesElem = doc.createElement(PROPERTIES);
			propertiesElem.setAttribute(NAME,attrName);
			propertiesElem.setAttribute(UDA_NAME,attrUdaName);
			// Only a null xpath is omitted; an empty one is written as an empty attribute and
			// dropped again on reading.
			if (attrXPath != null)
				propertiesElem.setAttribute(XPATH,attrXPath);

            rootElement.appendChild(propertiesElem);
		}
		xmlString = DOMUtils.convertDomToString(doc);
		dLog.prn(2, "convertToJavaActionParameter(): Completed");
		return (xmlString);
	}

}
