package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.server.dataobjects.TimerTimeSpecEnum;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds the time field, timer type and timer time expression of a timer and
 * converts them to and from their XML representation.
 *
 */
public class TimerTimeSpec implements PrivateData, Serializable
{
	/**
	 * Kept fixed so that serialized instances stay readable while the field set is unchanged; the
	 * static dLog is never serialized.
	 */
	private static final long serialVersionUID = 1L;
	// DebugLog
	private static DebugLog dLog = new DebugLog("TimerTimeSpec");
	public String timeField;
	public int timerType;
	
	public String timerTimeExpression = "";
	
	public TimerTimeSpec(String timeField, int timerType, String timerTimeExp)
	{
		this.timeField = timeField;
		this.timerType = timerType;
		this.timerTimeExpression = timerTimeExp;
	}

	/**
	 * This method returns the time interval.
	 *
	 * @return String - the time interval.
	 */
	public String getTimeInterval()
	{
		// Returns timeField, the value written as the type-specific time attribute.
		return timeField;
	}

	/**
	 * This method sets the time interval.
	 *
	 * @param relTimeFieldInMillis  - the relative time field for the timer
	 */
	public void setTimeInterval(String relTimeFieldInMillis)
	{
		timeField = relTimeFieldInMillis;
	}
	
	/**
	 * This method sets the timer type.
	 *  
	 * 	This can take the following types :-
	 * 	Relative Timer
	 * 	Absolute Timer
	 * 	Periodic Timer
	 * 	Business Relative Timer
	 * 	Business Periodic Timer
	 *
	 * @param timerType
	 */
	public void setTimerType(int timerType)
	{
		this.timerType = timerType;
	}
	
	/**
	 * This method returns the type that the TimerTimespec is.
	 *  
	 * 	This can take the following types :-
	 * 	Relative Timer
	 * 	Absolute Timer
	 * 	Periodic Timer
	 * 	Business Relative Timer
	 * 	Business Periodic Timer
	 *  
	 * @return the timer type
	 */
	public int getTimerType()
	{
		return timerType;
	}
	
	/**
	 * This method returns the timer time expression.
	 * 
	 * @return the timer time expression
	 */
	public String getTimerTimeExpression() {
		return timerTimeExpression;
	}
	
	/**
	 * This method sets the timer time expression.
	 * 
	 * @param timerTimeExpression
	 */
	public void setTimerTimeExpression(String timerTimeExpression) {
		this.timerTimeExpression = timerTimeExpression;
	}
	 
	/**
	 * Thie method converts the Timer settings to a serialized xml string representation.
	 *
	 * 
	 * @param obj - The Timer Time Spec object
	 *
	 * @return String representation of the Timer Time Spec.
	 */
	public static String convertToXML(TimerTimeSpec obj)
		throws PrivateDataException
	{
		try
		{
			Document doc = DOMUtils.createDocument();
			// The root element comes from convertToDom, so the timer type decides the tag name.
			doc.appendChild(convertToDom(doc, obj));
			return (DOMUtils.convertDomToString(doc));
		}
		catch (Exception e)
		{
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertToXML: " + sof.getMessage());
			throw sof;
		}
	}
	
	/**
	 * This method returns the element for the Time Interval Spec contained in the TimerTimeSpec object.
	 * 
	 * The element is created according to the timer type, which is one of:
	 * a) Relative Timer
	 * b) Periodic Timer
	 * c) Absolute Timer
	 * d) Business Periodic Timer
	 * e) Business Relative Timer
	 * For any other timer type null is returned.
	 * 
	 * @param doc
	 * @param rttSpec
	 * @return the created element, or null
	 * @throws PrivateDataException
	 */
	public static Element convertToDom(Document doc, TimerTimeSpec rttSpec)
			throws PrivateDataException {
		try
		{
			Element elem = null;
			// The attribute name depends on the type: relTimeField, perTimeField and absTimeField
			// for the plain timers, and timeField for both business timers, so only the tag name
			// tells those two apart. convertFromDomXML reads the same names and must change
			// together with this method.
			if (rttSpec.getTimerType() == TimerTimeSpecEnum.RelativeTimer.value()) {
				elem = doc.createElement("RelativeTimerTimeSpec");
				elem.setAttribute("relTimeField", rttSpec.timeField);
			}
			else if (rttSpec.getTimerType() == TimerTimeSpecEnum.PeriodicTimer.value()) {
				elem = doc.createElement("PeriodicTimerTimeSpec");
				elem.setAttribute("perTimeField", rttSpec.timeField);
			}
			else if (rttSpec.getTimerType() == TimerTimeSpecEnum.AbsoluteTimer.value()) {
				elem = doc.createElement("AbsoluteTimerTimeSpec");
				elem.setAttribute("absTimeField", rttSpec.timeField);
			}
			else if (rttSpec.getTimerType() == TimerTimeSpecEnum.BusinessPeriodicTimer.value()) {
				elem = doc.createElement("BusinessPeriodicTimerTimeSpec");
				elem.setAttribute("timeField", rttSpec.timeField);
			}
			else if (rttSpec.getTimerType() == TimerTimeSpecEnum.BusinessRelativeTimer.value()) {
				elem = doc.createElement("BusinessRelativeTimerTimeSpec");
				elem.setAttribute("timeField", rttSpec.timeField);
			}
			
			// A null expression is left out, and convertFromDomXML then reads it back as "", so
			// null does not survive a round trip. An unknown timer type leaves elem null, and null
			// is returned.
			if (elem != null && rttSpec.getTimerTimeExpression() != null) {
				elem.setAttribute("timerTimeExpression", rttSpec.getTimerTimeExpression());
			}
			
			return elem;
		}
		catch (Exception e)
		{
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertToDom: " + sof.getMessage());
			throw sof;
		}
	}
	
	public static TimerTimeSpec convertFromXML(String xmlString)
		throws PrivateDataException
	{
		try
		{
			Element root = DOMUtils.convertStringToDom(xmlString);
			return (convertFromDomXML (root));
		}
		catch (Exception e)
		{
			// Any parse failure is reported as 10103, the same code used for an unknown tag.
			PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertFromXML: " + sof);
			throw sof;
		}
	}
	
	public static TimerTimeSpec convertFromDomXML(Element root)
		throws PrivateDataException
	{
		// An element with no attributes is rejected with 10104 before its tag name is looked at.
		if (root.getAttributes().getLength() < 1)
		{
			PrivateDataException sof = new PrivateDataException(10104, ""+  root.getAttributes().getLength() );
			dLog.prnEx(sof, "convertFromDomXML: " + sof);
			throw sof;
		}
		
		try
		{
			// Tag names match regardless of case here, while convertToDom writes them in exactly
			// this case. getAttribute returns "" for a missing attribute, so a known tag without
			// its time attribute yields an empty time field.
			String tagName = root.getTagName();
			int timerType = -1;
			String timeField = "";
			String timeTimeExp = "";
			/* If we have a relative timer*/
			if (tagName.equalsIgnoreCase(
			  "RelativeTimerTimeSpec"))
			{
				timerType = TimerTimeSpecEnum.RelativeTimer.value();
				timeField = root.getAttribute("relTimeField");
			}
			else if (tagName.equalsIgnoreCase(
			  "PeriodicTimerTimeSpec"))
			{
				timerType = TimerTimeSpecEnum.PeriodicTimer.value();
				timeField = root.getAttribute("perTimeField");
			}
			else if (tagName.equalsIgnoreCase("AbsoluteTimerTimeSpec")) {
				timeField = root.getAttribute("absTimeField");
				timerType = TimerTimeSpecEnum.AbsoluteTimer.value();
			}
			else if (tagName.equalsIgnoreCase("BusinessRelativeTimerTimeSpec")) {
				timeField = root.getAttribute("timeField");
				timerType = TimerTimeSpecEnum.BusinessRelativeTimer.value();
			}
			else if (tagName.equalsIgnoreCase("BusinessPeriodicTimerTimeSpec")) {
				timeField = root.getAttribute("timeField");
				timerType = TimerTimeSpecEnum.BusinessPeriodicTimer.value();
			}
			
			// -1 marks a tag that matched none of the five names. The exception is caught below
			// and rethrown with the same code 10103 and the tag name.
			if (timerType == -1)
			{
				PrivateDataException sof = new PrivateDataException(10103, root.getTagName());
				dLog.prnEx(sof, "convertFromDomXML: " + sof);
				throw sof;
			}
			
			
			/* 
			 * Read the timer time expression if the element carries one
			 */ 
			if (root.hasAttribute("timerTimeExpression")) {
				timeTimeExp = root.getAttribute("timerTimeExpression");
			}
			return (new TimerTimeSpec(timeField, timerType, timeTimeExp));
		}
		catch (Exception e)
		{
			PrivateDataException sof = new PrivateDataException(10103, root.getTagName());
			dLog.prnEx(sof, "convertFromDomXML: " + sof);
			throw sof;
		}
		
	}
	
}
