/*
 * Holds one timer's time specification and its list of tasks, and converts it to and from XML.
 * Reading goes from string to DOM to object: convertATFromXML parses the text and hands the root
 * to convertFromDomXML, which sends each child element to the matching spec class by tag name.
 * Writing runs the other way: convertATToXML builds a document around convertToDom, which emits
 * the time spec first and then one child per task, choosing each serializer by the task's runtime
 * class. Failures at any step are logged through the shared dLog and rethrown as
 * PrivateDataException.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ActivityTimer extends Timer
{
	/**
	 * Starts with an empty task array so the loop over tasks.length in convertToDom works on a
	 * fresh timer; timeSpec stays null until it is set.
	 */
	public ActivityTimer()
	{
		tasks = new TimerTaskSpec[0];
	}

	/**
	 * Stores the given references as they are, so later changes to the caller's tasks array show
	 * through this timer.
	 */
	public ActivityTimer(TimerTimeSpec timeSpec, TimerTaskSpec[] tasks)
	{
		this.timeSpec = timeSpec;
		this.tasks = tasks;
	}

	public TimerTimeSpec getTimeSpec()
	{
		return timeSpec;
	}

	public void setTimeSpec(TimerTimeSpec timeSpec)
	{
		this.timeSpec = timeSpec;
	}

	public TimerTaskSpec[] getTaskSpecs()
	{
		return tasks;
	}

	public void setTaskSpecs(TimerTaskSpec[] tasks)
	{
		this.tasks = tasks;
	}

	public static ActivityTimer convertATFromXML(String xmlString) throws PrivateDataException
	{
		try
		{
			Element root = DOMUtils.convertStringToDom(xmlString);
			// The cast holds whenever convertFromDomXML returns normally, because its only return
			// value is an ActivityTimer.
			ActivityTimer at = (ActivityTimer)convertFromDomXML(root);
			return at;
		}
		catch (Exception e)
		{
			PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertATFromXML: " + sof.getMessage());
			throw sof;
		}
	}

	public static PrivateData convertFromDomXML(Element root) throws PrivateDataException
	{
		// Tag names are compared ignoring case, so an activitytimer root is accepted as well.
		if (!(root.getTagName().equalsIgnoreCase("ActivityTimer")))
		{
			PrivateDataException sof = new PrivateDataException(10103, root.getTagName());
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}

		try
		{
			ActivityTimer at = new ActivityTimer();
			Enumeration sElements = DOMUtils.getChildElements(root);
			Vector vec = new Vector();

			while (sElements.hasMoreElements())
			{
				Element e = (Element)sElements.nextElement();

				if (e.getTagName() == null)
				{
					continue;
				}

				// Every child must carry at least one attribute; a child with no attributes is
				// rejected before its tag is examined.
				if (e.getAttributes().getLength() < 1)
				{
					PrivateDataException sof = new PrivateDataException(10104, "" + e.getAttributes().getLength());
					dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
					throw sof;
				}

				String tagName = e.getTagName();
				if (tagName.equalsIgnoreCase("RelativeTimerTimeSpec")
					|| tagName.equalsIgnoreCase("PeriodicTimerTimeSpec")
					|| tagName.equalsIgnoreCase("AbsoluteTimerTimeSpec")
					|| tagName.equalsIgnoreCase("BusinessPeriodicTimerTimeSpec")
					|| tagName.equalsIgnoreCase("BusinessRelativeTimerTimeSpec"))
				{
					// If several time-spec children appear, each one overwrites the previous, so
					// the last wins; with none, timeSpec stays null.
					at.timeSpec = TimerTimeSpec.convertFromDomXML(e);
				}
				else if (tagName.equalsIgnoreCase("ScriptTimerTaskSpec"))
				{
					vec.addElement(ScriptTimerTaskSpec.convertFromDomXML(e));
				}
				else if (tagName.equalsIgnoreCase("EscalateTimerTaskSpec"))
				{
					vec.addElement(EscalateTimerTaskSpec.convertFromDomXML(e));
				}
				else if (tagName.equalsIgnoreCase("SendMailTimerTaskSpec"))
				{
					vec.addElement(SendMailTimerTaskSpec.convertFromDomXML(e));
				}
				else if (tagName.equalsIgnoreCase("ExecuteJavaActionSetTimerTaskSpec"))
				{
					vec.addElement(ExecuteJavaActionSetTimerTaskSpec.convertFromDomXML(e));
				}
				else if (e.getTagName().equalsIgnoreCase("CompleteTimerTaskSpec"))
				{
					vec.addElement(CompleteTimerTaskSpec.convertFromDomXML(e));
				}
				else
				{
					// Any other tag, including CreateProcTimerTaskSpec, which has no branch here,
					// aborts the whole parse.
					PrivateDataException sof = new PrivateDataException(10103, tagName);
					dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
					throw sof;
				}

				if (vec.size() > 0)
				{
					// The array is rebuilt from the vector after every child, so when the loop
					// ends it holds all tasks in document order; if the root has no children the
					// loop never runs and the constructor's empty array remains.
					at.tasks = new TimerTaskSpec[vec.size()];
					for (int i = 0; i < vec.size(); i++)
					{
						at.tasks[i] = (TimerTaskSpec)vec.elementAt(i);
					}
				}
				else
				{
					at.tasks = new TimerTaskSpec[0];
				}
			}

			return at;
		}
		catch (Exception e)
		{
			// Every failure inside the try is re-wrapped here under code 10103, including the
			// PrivateDataExceptions thrown above, so the 10104 code for a child without attributes
			// is replaced.
			PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertFromDomXML: ");
			throw sof;
		}
	}

	public static String convertATToXML(ActivityTimer obj) throws PrivateDataException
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
			dLog.prnEx(sof, "convertATToXML: " + sof.getMessage());
			throw sof;
		}
	}

	public static Element convertToDom(Document doc, PrivateData obj) throws PrivateDataException
	{
		try
		{
			ActivityTimer at = (ActivityTimer)obj;
			Element elem = doc.createElement("ActivityTimer");

			// The time spec is always written as the first child, ahead of the tasks, although the
			// reader accepts children in any order.
			elem.appendChild(TimerTimeSpec.convertToDom(doc, at.timeSpec));
			for (int i = 0; i < at.tasks.length; i++)
			{
				Element elem1 = null;
				// Dispatch is by runtime class; a task of any other subclass, such as
				// CreateProcTimerTaskSpec, raises code 10107, which the catch below then re-wraps
				// as 10431.
				if (at.tasks[i] instanceof ScriptTimerTaskSpec)
				{
					elem1 = ScriptTimerTaskSpec.convertToDom(doc, at.tasks[i]);
				}
				else if (at.tasks[i] instanceof EscalateTimerTaskSpec)
				{
					elem1 = EscalateTimerTaskSpec.convertToDom(doc, at.tasks[i]);
				}
				else if (at.tasks[i] instanceof SendMailTimerTaskSpec)
				{
					elem1 = SendMailTimerTaskSpec.convertToDom(doc, at.tasks[i]);
				}
				else if (at.tasks[i] instanceof ExecuteJavaActionSetTimerTaskSpec)
				{
					elem1 = ExecuteJavaActionSetTimerTaskSpec.convertToDom(doc, at.tasks[i]);
				}
				else if (at.tasks[i] instanceof CompleteTimerTaskSpec)
				{
					elem1 = CompleteTimerTaskSpec.convertToDom(doc, at.tasks[i]);
				}
				else
				{
					PrivateDataException sof = new PrivateDataException(10107, at.tasks[i].toString());
					dLog.prnEx(sof, "convertToDom: " + sof.getMessage());
					throw sof;
				}
				elem.appendChild(elem1);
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

	//************************************************************************************************************
	//                                           Member declarations
	//************************************************************************************************************	

	public TimerTimeSpec timeSpec; // time specification
	public TimerTaskSpec[] tasks; // array of tasks to execute

	//* Debugging **************************************************************************************************

	private static DebugLog dLog = new DebugLog("ActivityTimer");
}
