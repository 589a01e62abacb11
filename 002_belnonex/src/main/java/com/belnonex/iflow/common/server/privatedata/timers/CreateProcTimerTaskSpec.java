/*
 * Carries a process-definition id as a long for a timer task and maps it to and from an XML
 * element that holds the id as its single procDefId attribute. The string converters parse or
 * build the DOM and delegate to the element converters, which handle the conversion between text
 * and number.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CreateProcTimerTaskSpec extends TimerTaskSpec
{
	public long getProcessDefinitionId()
	{
		return procDefId;
	}

	public void setProcessDefinitionId(long procDefId)
	{
		this.procDefId = procDefId;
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
			CreateProcTimerTaskSpec cpttSpec = (CreateProcTimerTaskSpec)obj;
			Element elem = doc.createElement("CreateProcTimerTaskSpec");
			// String.valueOf writes the decimal form, so an id of 42 becomes procDefId="42" and
			// reads back as 42.
			elem.setAttribute("procDefId", String.valueOf(cpttSpec.procDefId));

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
			PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertFromXML: " + sof.getMessage());
			throw sof;
		}
	}

	public static PrivateData convertFromDomXML(Element root) throws PrivateDataException
	{
		if (!(root.getTagName().equalsIgnoreCase("CreateProcTimerTaskSpec")))
		{
			PrivateDataException sof = new PrivateDataException(10103, root.getTagName());
			// The exception object itself, not only its message, is appended to the log text here.
			dLog.prnEx(sof, "convertFromDomXML: " + sof);
			throw sof;
		}

		// Exactly one attribute is required; zero attributes, or two or more, are rejected with
		// code 10104.
		if (root.getAttributes().getLength() != 1)
		{
			PrivateDataException sof = new PrivateDataException(10104, "" + root.getAttributes().getLength());
			dLog.prnEx(sof, "convertFromDomXML: " + sof);
			throw sof;
		}

		try
		{
			CreateProcTimerTaskSpec cpttSpec = new CreateProcTimerTaskSpec();
			// Parsing happens inside the try: a missing attribute yields an empty string, which,
			// like any non-numeric or out-of-range text, throws NumberFormatException and is
			// reported as code 10103.
			cpttSpec.procDefId = new Long(root.getAttribute("procDefId")).longValue();

			return cpttSpec;
		}
		catch (Exception e)
		{
			PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}
	}

	//************************************************************************************************************
	//                                           Member declarations
	//************************************************************************************************************	

	public long procDefId;

	private static DebugLog dLog = new DebugLog("CreateProcTimerTaskSpec");
}
