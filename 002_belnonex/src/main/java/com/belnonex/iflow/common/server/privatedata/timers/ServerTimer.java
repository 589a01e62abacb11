/*
 * Holds a server timer as one time specification plus an ordered array of task specifications, and
 * converts it to and from an XML element named ServerTimer. Writing and reading follow the same
 * paths as ProcessTimer but accept a different set of tasks: script, create-process and
 * Java-action-set tasks. Send-mail tasks are rejected both when writing and when reading. Writing
 * emits the time spec first and then one child per task, chosen by runtime class; reading
 * dispatches each child by tag name and collects the tasks in document order. Every failure is
 * logged and rethrown as PrivateDataException.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServerTimer extends Timer {
    private static DebugLog dLog = new DebugLog("ServerTimer");

    // Strukturfelder
    public TimerTimeSpec timeSpec;
    /**
     * Unlike in ProcessTimer, the default constructor leaves this null, so convertToDom on such a
     * timer fails at tasks.length and surfaces as 10431 unless setTaskSpecs was called first;
     * parsing always assigns an array.
     */
    public TimerTaskSpec[] tasks;
	
    // Konstruktoren
    public ServerTimer() {
        // Standard-Konstruktor für Struktur
    }

    /**
     * Stores both references as given; the array is not copied.
     */
    public ServerTimer(TimerTimeSpec timeSpec, TimerTaskSpec[] tasks){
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
    public static String convertSTToXML(ServerTimer obj) throws PrivateDataException {
    	try {
	    	Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc,obj));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			// Any failure, including one already wrapped by convertToDom, is wrapped again under
			// 10431.
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertSTToXML: " + sof.getMessage());
    		throw sof;
		}
    }
    
	public static Element convertToDom(Document doc, ServerTimer st) throws PrivateDataException 
	{
    	try {
	        Element elem = doc.createElement("ServerTimer");

	        // XML-Repräsentation der TimerTimeSpec-Struktur
			elem.appendChild(TimerTimeSpec.convertToDom(doc,st.timeSpec));
	        
			// XML-Repräsentation der TimerTaskSpec-Struktur
	        for (int i=0; i<st.tasks.length; i++) 
	        {
	        	Element elem1 = null;
	        	// Dispatch is by instanceof; an unsupported task, or a null slot whose toString
	        	// throws, reaches the else branch and ends up as 10431 from the catch below.
	        	if (st.tasks[i] instanceof ScriptTimerTaskSpec)
	        		elem1 = ScriptTimerTaskSpec.convertToDom(doc,st.tasks[i]);
	        	else if (st.tasks[i] instanceof CreateProcTimerTaskSpec)
	        		elem1 = CreateProcTimerTaskSpec.convertToDom(doc,st.tasks[i]);
	        	else if (st.tasks[i] instanceof ExecuteJavaActionSetTimerTaskSpec)
	        		elem1 = ExecuteJavaActionSetTimerTaskSpec.convertToDom(doc,st.tasks[i]);
	        	else {
	    			// The 10103 thrown here does not reach the caller as such, because the
	    			// enclosing catch wraps it in a new exception under 10431.
	    			PrivateDataException sof = new PrivateDataException(10103, st.tasks[i].toString());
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
	
    public static ServerTimer convertSTFromXML(String xmlString) throws PrivateDataException
    {
    	try {
	    	Element root = DOMUtils.convertStringToDom(xmlString);
			return convertFromDomXML(root);   
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertSTFromXML: " + sof.getMessage());
    		throw sof;
		}
    }
    
	public static ServerTimer convertFromDomXML(Element root) throws PrivateDataException
	{
		// This check runs before the try, so a wrong root tag is thrown directly with code 10103
		// and the tag name.
		if (!root.getTagName().equalsIgnoreCase("ServerTimer")) {
			PrivateDataException sof = new PrivateDataException(10103, root.getTagName());
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
    		throw sof;
		}
    	try {    		
    		ServerTimer st = new ServerTimer();
                        
            Enumeration sElements = DOMUtils.getChildElements(root);
            Vector vec = new Vector();
            while (sElements.hasMoreElements()) 
            {
                Element e = (Element)sElements.nextElement();
                if (e.getTagName()==null)
                    continue;
                // A child with no attributes is rejected before its tag is examined, even if it is
                // a time spec, failing with 10104 that the catch below rewraps as 10103.
                if (e.getAttributes().getLength() < 1) {
                	PrivateDataException sof = new PrivateDataException(10104, ""+e.getAttributes().getLength());
        			dLog.prnEx(sof,  "convertFromDomXML: " + sof.getMessage());
    	    		throw sof;
                }                
                // All five time spec tags go to the same TimerTimeSpec parser; a later one
                // overwrites an earlier one, and if none is present timeSpec stays null.
                if (e.getTagName().equalsIgnoreCase("RelativeTimerTimeSpec"))
                	st.timeSpec = TimerTimeSpec.convertFromDomXML(e);
                else if (e.getTagName().equalsIgnoreCase("PeriodicTimerTimeSpec"))
                	st.timeSpec = TimerTimeSpec.convertFromDomXML(e);
                else if (e.getTagName().equalsIgnoreCase("AbsoluteTimerTimeSpec"))
                	st.timeSpec = TimerTimeSpec.convertFromDomXML(e);
                else if (e.getTagName().equalsIgnoreCase("BusinessPeriodicTimerTimeSpec"))
                	st.timeSpec = TimerTimeSpec.convertFromDomXML(e);
                else if (e.getTagName().equalsIgnoreCase("BusinessRelativeTimerTimeSpec"))
                	st.timeSpec = TimerTimeSpec.convertFromDomXML(e);
                else if (e.getTagName().equalsIgnoreCase("ScriptTimerTaskSpec"))
                	vec.addElement(ScriptTimerTaskSpec.convertFromDomXML(e));
                else if (e.getTagName().equalsIgnoreCase("CreateProcTimerTaskSpec"))
                	vec.addElement(CreateProcTimerTaskSpec.convertFromDomXML(e));
                else if (e.getTagName().equalsIgnoreCase("ExecuteJavaActionSetTimerTaskSpec"))
                	vec.addElement(ExecuteJavaActionSetTimerTaskSpec.convertFromDomXML(e));
                else {
                 	// Reached by unknown tags and by SendMailTimerTaskSpec, which only
                 	// ProcessTimer accepts.
                 	PrivateDataException sof = new PrivateDataException(10103, e.getTagName());
        			dLog.prnEx(sof,  "convertFromDomXML: " + sof.getMessage());
        			throw sof;
                }
            }

            // Tasks übernehmen
            if (vec.size() > 0 ) {
            	// Copies the collected tasks in document order: three task children give an array
            	// of length three, and none gives an empty array rather than null.
            	st.tasks = new TimerTaskSpec[vec.size()];
                for (int i=0; i < vec.size(); i++)
                	st.tasks[i] = (TimerTaskSpec)vec.elementAt(i);
            } else
                st.tasks = new TimerTaskSpec[0];
            	
            return st;
    	}
    	catch (Exception e) {
    		// Every error inside the walk, including the 10104 and 10103 raised above, leaves here
    		// under 10103.
    		PrivateDataException sof = new PrivateDataException(10103, e);
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
    		throw sof;
    	}
	}
    
}
