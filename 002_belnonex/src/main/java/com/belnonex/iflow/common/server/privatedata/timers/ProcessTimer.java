/*
 * Holds a process timer as one time specification plus an ordered array of task specifications,
 * and converts it to and from an XML element named ProcessTimer. Writing runs convertPTToXML, then
 * convertToDom, which emits the time spec element first and then one child per task, choosing the
 * writer by runtime class. Only script, send-mail and Java-action-set tasks are accepted. Reading
 * runs convertPTFromXML, then convertFromDomXML, which dispatches each child element by tag name;
 * every failure is logged and rethrown as PrivateDataException.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProcessTimer extends Timer {
    private static DebugLog dLog = new DebugLog("ProcessTimer");

    // Strukturfelder
    public TimerTimeSpec timeSpec;
    /**
     * The default constructor and parsing always leave an array here; the two-argument constructor
     * and the setter store whatever they are given.
     */
    public TimerTaskSpec[] tasks;
    
    // Konstruktoren
    public ProcessTimer() {
        // Standard-Konstruktor für Struktur
        tasks = new TimerTaskSpec[0];
    }

    /**
     * Stores both references as given, so later changes to the caller's array are visible through
     * this timer.
     */
    public ProcessTimer(TimerTimeSpec timeSpec, TimerTaskSpec[] tasks){
        this.timeSpec        = timeSpec;
        this.tasks           = tasks;
    }

    // Getter / Setter
    public TimerTimeSpec getTimeSpec() {
        return timeSpec;
    }

    public void setTimeSpec(TimerTimeSpec timeSpec) {
        this.timeSpec = timeSpec;
    }
    
    public TimerTaskSpec[] getTaskSpecs() {
        return tasks;
    }
    
    public void setTaskSpecs(TimerTaskSpec[] tasks) {
        this.tasks = tasks;
    }


    // Umwandlungs-Methoden
    public static String convertPTToXML(ProcessTimer obj) throws PrivateDataException {
    	// Any exception, including a PrivateDataException already raised by convertToDom, is
    	// wrapped again under code 10431.
    	try {
	    	Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc,obj));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertPTToXML: " + sof.getMessage());
    		throw sof;
		}
    }
    
	public static Element convertToDom(Document doc, ProcessTimer pt) throws PrivateDataException 
	{
    	// The time spec is written before the tasks, but the parser does not rely on that order
    	// because it dispatches each child by tag.
    	try {
	        Element elem = doc.createElement("ProcessTimer");

	        // XML-Repräsentation der TimerTimeSpec-Struktur
			elem.appendChild(TimerTimeSpec.convertToDom(doc,pt.timeSpec));
	        
			// XML-Repräsentation der TimerTaskSpec-Struktur
	        for (int i=0; i<pt.tasks.length; i++) 
	        {
	        	Element elem1 = null;
	        	// A null slot fails every instanceof test and reaches the else branch, where
	        	// toString throws, so it surfaces as 10431 from the catch below.
	        	if (pt.tasks[i] instanceof ScriptTimerTaskSpec)
	        		elem1 = ScriptTimerTaskSpec.convertToDom(doc,pt.tasks[i]);
	        	else if (pt.tasks[i] instanceof SendMailTimerTaskSpec)
	        		elem1 = SendMailTimerTaskSpec.convertToDom(doc,pt.tasks[i]);
	        	else if (pt.tasks[i] instanceof ExecuteJavaActionSetTimerTaskSpec)
	        		elem1 = ExecuteJavaActionSetTimerTaskSpec.convertToDom(doc,pt.tasks[i]);
	        	else {
	    			// An unsupported task type is rejected with 10103, but the enclosing catch
	    			// wraps it again, so callers see code 10431.
	    			PrivateDataException sof = new PrivateDataException(10103, pt.tasks[i].toString());
					dLog.prnEx(sof,  "convertToDom: " + sof.getMessage());
		    		throw sof;		    		
	        	}
				elem.appendChild(elem1);	        	
	        }
	        
			// XML-Element zurückgeben
	        return elem;
    	}
    	catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertToDom: " + sof.getMessage());
    		throw sof;
    	}
	}
	
    public static ProcessTimer convertPTFromXML(String xmlString) throws PrivateDataException
    {
    	try {
	    	Element root = DOMUtils.convertStringToDom(xmlString);
			return convertFromDomXML(root);   
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertPTFromXML: " + sof.getMessage());
    		throw sof;
		}
    }
    
	public static ProcessTimer convertFromDomXML(Element root) throws PrivateDataException
	{
		// The root tag is matched case-insensitively; a mismatch is thrown before the try and is
		// not rewrapped by this method.
		if (!root.getTagName().equalsIgnoreCase("ProcessTimer")) {
			PrivateDataException sof = new PrivateDataException(10103, root.getTagName());
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
    		throw sof;
		}
    	try {    		
            ProcessTimer pt = new ProcessTimer();
            
            Enumeration sElements = DOMUtils.getChildElements(root);
            Vector vec = new Vector();
            while (sElements.hasMoreElements()) 
            {
                Element e = (Element)sElements.nextElement();
                if (e.getTagName()==null)
                    continue;
                // Each child needs at least one attribute before its tag is even looked at; a
                // child without one fails with 10104, which the catch below rewraps as 10103.
                if (e.getAttributes().getLength() < 1) {
                	PrivateDataException sof = new PrivateDataException(10104, ""+e.getAttributes().getLength());
        			dLog.prnEx(sof,  "convertFromDomXML: " + sof.getMessage());
    	    		throw sof;
                }                
                String tagName = e.getTagName();
                // All five time spec tags go to the same parser; a later one overwrites an earlier
                // one, and if none is present timeSpec stays null.
                if (tagName.equalsIgnoreCase("RelativeTimerTimeSpec") || tagName.equalsIgnoreCase("PeriodicTimerTimeSpec") || tagName.equalsIgnoreCase("AbsoluteTimerTimeSpec") || tagName.equalsIgnoreCase("BusinessPeriodicTimerTimeSpec") || tagName.equalsIgnoreCase("BusinessRelativeTimerTimeSpec"))
                	pt.timeSpec = TimerTimeSpec.convertFromDomXML(e);
                else if (tagName.equalsIgnoreCase("ScriptTimerTaskSpec"))
                	vec.addElement(ScriptTimerTaskSpec.convertFromDomXML(e));
                else if (tagName.equalsIgnoreCase("SendMailTimerTaskSpec"))
                	vec.addElement(SendMailTimerTaskSpec.convertFromDomXML(e));
                else if (tagName.equalsIgnoreCase("ExecuteJavaActionSetTimerTaskSpec"))
                	vec.addElement(ExecuteJavaActionSetTimerTaskSpec.convertFromDomXML(e));
                else {
        			// Reached by unknown tags and by CreateProcTimerTaskSpec, which only
        			// ServerTimer accepts.
        			PrivateDataException sof = new PrivateDataException(10103, tagName);
        			dLog.prnEx(sof,  "convertFromDomXML: " + sof.getMessage());
        			throw sof;       			
                }
            }
            
            // Tasks übernehmen
            if (vec.size() > 0 ) {
            	// Tasks keep their document order: for the children Script, RelativeTimerTimeSpec
            	// and SendMail, the array is [script task, send-mail task].
            	pt.tasks = new TimerTaskSpec[vec.size()];
                for (int i=0; i < vec.size(); i++)
                	pt.tasks[i] = (TimerTaskSpec)vec.elementAt(i);            	
            } else
            	pt.tasks = new TimerTaskSpec[0];
            	
            return pt;            
    	}
    	catch (Exception e) {
    		// Every error raised inside the walk leaves here under code 10103.
    		PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
    		throw sof;
    	}
	}
    
}
