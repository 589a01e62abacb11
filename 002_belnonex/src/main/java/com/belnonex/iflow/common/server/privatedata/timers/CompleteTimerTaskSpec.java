/*
 * Carries one string, a voting-choice field name, for a timer task and converts it to and from a
 * one-attribute XML element. The string-level convertToXML and convertFromXML only build or parse
 * the DOM and delegate to convertToDom and convertFromDomXML, which do the actual mapping; errors
 * are logged and rethrown as PrivateDataException.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CompleteTimerTaskSpec extends TimerTaskSpec
{
	//* CompleteTimerTaskSpec constants ****************************************************************************

	public static final String TIMER_CHOICE_NONE = "(none)";

	public String getVotingChoiceField()
	{
		return votingChoiceField;
	}

	public void setVotingChoiceField(String votingChoiceField)
	{
		this.votingChoiceField = votingChoiceField;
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
			CompleteTimerTaskSpec spec = (CompleteTimerTaskSpec)obj;
			Element elem = doc.createElement("CompleteTimerTaskSpec");
			// Example: a votingChoiceField of Approve gives a CompleteTimerTaskSpec element with
			// VotingChoiceField="Approve".
			elem.setAttribute("VotingChoiceField", spec.votingChoiceField);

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
			// Exceptions from the inner call are caught here as well and re-wrapped under code
			// 10103.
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
		if (!(root.getTagName().equalsIgnoreCase("CompleteTimerTaskSpec")))
		{
			PrivateDataException sof = new PrivateDataException(10103, root.getTagName());
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}

		// Exactly one attribute is allowed, so an element with any extra attribute is rejected
		// even when VotingChoiceField is present.
		if (root.getAttributes().getLength() != 1)
		{
			PrivateDataException sof = new PrivateDataException(10104, "" + root.getAttributes().getLength());
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}

		try
		{
			CompleteTimerTaskSpec spec = new CompleteTimerTaskSpec();
			// Attribute lookup is case-sensitive even though the tag check is not; if the single
			// attribute has another name, DOM getAttribute returns an empty string and that
			// becomes the field value.
			spec.votingChoiceField = root.getAttribute("VotingChoiceField");

			return spec;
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

	public String votingChoiceField; // timer votingChoice field name
	private static DebugLog dLog = new DebugLog("CompleteTimerTaskSpec");
}
