/*
 * Carries the name of a field that holds a Java action set for a timer task and maps it to and
 * from an XML element with one javaActionSetField attribute. convertToXML and convertFromXML build
 * or parse the DOM text and hand off to convertToDom and convertFromDomXML; any failure is logged
 * through dLog and rethrown as PrivateDataException.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExecuteJavaActionSetTimerTaskSpec extends TimerTaskSpec
{
	public String getJavaActionSetField()
	{
		return javaActionSetField;
	}

	public void setJavaActionSetField(String javaActionSetField)
	{
		this.javaActionSetField = javaActionSetField;
	}

	public static String convertToXML(PrivateData obj) throws PrivateDataException
	{
		try
		{
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc, obj));
			String asString = DOMUtils.convertDomToString(doc);
			return asString;
		}
		catch (Exception e)
		{
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertToXML: " + sof.getMessage());
			throw sof;
		}
	}

	public static Element convertToDom(Document doc, PrivateData obj) throws PrivateDataException
	{
		try
		{
			ExecuteJavaActionSetTimerTaskSpec spec = (ExecuteJavaActionSetTimerTaskSpec)obj;
			Element elem = doc.createElement("ExecuteJavaActionSetTimerTaskSpec");
			// Example: a field name of actions produces an ExecuteJavaActionSetTimerTaskSpec
			// element with javaActionSetField="actions".
			elem.setAttribute("javaActionSetField", spec.javaActionSetField);

			return elem;
		}
		catch (Exception e)
		{
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertToDom: " + sof.getMessage());
			throw sof;
		}
	}

	public static PrivateData convertFromXML(String xmlString) throws PrivateDataException
	{
		try
		{
			Element root = DOMUtils.convertStringToDom(xmlString);
			return convertFromDomXML(root);
		}
		catch (Exception e)
		{
			PrivateDataException sof =new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertFromXML: " + sof.getMessage());
			throw sof;
		}
	}

	public static PrivateData convertFromDomXML(Element root) throws PrivateDataException
	{
		if (!(root.getTagName().equalsIgnoreCase("ExecuteJavaActionSetTimerTaskSpec")))
		{
			PrivateDataException sof = new PrivateDataException(10103, root.getTagName());
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}

		// Exactly one attribute is allowed; zero or several give code 10104 before any value is
		// read.
		if (root.getAttributes().getLength() != 1)
		{
			PrivateDataException sof = new PrivateDataException(10104, "" + root.getAttributes().getLength());
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}

		try
		{
			ExecuteJavaActionSetTimerTaskSpec spec = new ExecuteJavaActionSetTimerTaskSpec();
			// The attribute name must match this exact case; if the only attribute is named
			// differently, getAttribute returns an empty string.
			spec.javaActionSetField = root.getAttribute("javaActionSetField");

			return spec;
		}
		catch (Exception e)
		{
			PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}
	}

   private static DebugLog dLog = new DebugLog("ExecuteJavaActionSetTimerTaskSpec");


	/**
	 * This field has no initializer, so a newly constructed spec holds null here until it is set
	 * or parsed.
	 */
	public String javaActionSetField;  // a field which contains the actionSet to execute.

}
