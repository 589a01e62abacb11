/*
 * Carries two form-field names, a person list and a group list, and maps them to and from two
 * attributes of an XML element. Both start empty, so a freshly built spec writes both attributes.
 * The string converters wrap the element converters. Reading is more lenient than in the sibling
 * specs: extra attributes are tolerated and either field may be absent.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EscalateTimerTaskSpec extends TimerTaskSpec
{
	public EscalateTimerTaskSpec()
	{
		// With these defaults a new spec writes nameListField="" and groupListField="".
		this.nameListField = "";
		this.groupListField = "";
	}

	public String getNameList()
	{
		return nameListField;
	}

	public void setNameList(String nameListField)
	{
		this.nameListField = nameListField;
	}

	public String getGroupList()
	{
		return groupListField;
	}

	public void setGroupList(String groupListField)
	{
		this.groupListField = groupListField;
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
			EscalateTimerTaskSpec ettSpec = (EscalateTimerTaskSpec)obj;
			// Both field values are printed to standard output on every serialization, separately
			// from the dLog debug log.
			System.out.println(ettSpec.nameListField);
			System.out.println(ettSpec.groupListField);
			Element elem = doc.createElement("EscalateTimerTaskSpec");
			elem.setAttribute("nameListField", ettSpec.nameListField);
			elem.setAttribute("groupListField", ettSpec.groupListField);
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
			// Errors from convertFromDomXML are caught here as well and re-wrapped under code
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
		if (!(root.getTagName().equalsIgnoreCase("EscalateTimerTaskSpec")))
		{
			PrivateDataException sof = new PrivateDataException(10103, root.getTagName());
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}

		// At least one attribute is required, unlike the exactly-one check in the sibling specs,
		// so unknown extra attributes pass.
		if (root.getAttributes().getLength() < 1)
		{
			PrivateDataException sof = new PrivateDataException(10104, "" + root.getAttributes().getLength());
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}

		try
		{
			EscalateTimerTaskSpec ettSpec = new EscalateTimerTaskSpec();
			// A missing attribute comes back from DOM getAttribute as an empty string; for
			// example, an element with only groupListField="g" passes the check above and yields a
			// nameListField of "" and a groupListField of "g".
			ettSpec.nameListField = root.getAttribute("nameListField");
			if (root.getAttribute("groupListField") != null)
				ettSpec.groupListField = root.getAttribute("groupListField");
			else
				ettSpec.groupListField = "";
			return ettSpec;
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

	public String nameListField; // form field containing list of persons to escalate to
	public String groupListField; // form field containing list of groups to escalate to

	private static DebugLog dLog = new DebugLog("EscalateTimerTaskSpec");
}
