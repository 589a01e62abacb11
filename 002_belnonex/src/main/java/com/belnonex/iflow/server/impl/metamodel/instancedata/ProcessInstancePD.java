/*
 * Holds a process instance's private data: a Hashtable of ActivityInfo keyed by Long activity
 * instance id, plus a NameValueSet of attachments. It can be stored as Java serialization bytes or
 * as UTF-8 XML. The XML has a ProcessInstancePD root, an ActivityInstanceInformation child holding
 * ActivityInfo elements, and an optional NameValueSet. convertProcessInstancePDToByteArray and
 * convertProcessInstancePDFromByteArray choose the format by whether
 * BaseSystemEnvironment.vServerType starts with "EE". The binary reader falls back to XML parsing
 * when deserialization fails.
 */
package com.belnonex.iflow.server.impl.metamodel.instancedata;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.server.impl.common.NameValueSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProcessInstancePD implements PrivateData, Serializable {

	private static final long serialVersionUID = 1;

	// Activity information keyed by activity instance id.
	public Hashtable processInfo;
	private static DebugLog dLog = new DebugLog("ProcessInstancePD");
	/**
	 * Can be null when built with the second constructor; convertToDom then writes no NameValueSet
	 * element.
	 */
	public NameValueSet attachments;

	// Constructor
	public ProcessInstancePD() {
		processInfo = new Hashtable();
		this.attachments = new NameValueSet();
	}
	
	public ProcessInstancePD(Hashtable processInfo, NameValueSet attach) {
		this.processInfo = processInfo;
		this.attachments = attach;
	}
	
	public static byte[] convertToByteArray(ProcessInstancePD obj) throws IOException {
	
	  ByteArrayOutputStream baos= new ByteArrayOutputStream();

		ObjectOutputStream oos = new ObjectOutputStream( baos );
		try {
		  // The whole object graph is written, so any non-serializable object in it makes this
		  // throw, and it is rethrown as IOException.
		  oos.writeObject( obj );
		}
		catch (Exception ex) {
		  IOException sof = new IOException(ErrorMessage.getInstance().getString(10068) + ex);
		  dLog.prnEx(sof,"convertToByteArray: " + sof);
		  throw sof;
		}
		baos.close();
		// Closing the object stream flushes its buffered data into baos, so it must happen before
		// toByteArray or the bytes come out short.
		oos.close();
		return baos.toByteArray();
	}
	
	public static ProcessInstancePD convertFromByteArray(byte[] byteArray)
		throws IOException, ClassNotFoundException {
		ProcessInstancePD obj = new ProcessInstancePD();
		// An empty array yields a new empty instance without any reading.
		if (byteArray.length > 0) {
			ByteArrayInputStream bais = null;
			ObjectInputStream ois = null;
			try {
				ois = new CompatibleObjectInputStream(new ByteArrayInputStream(byteArray));
				Object tobj = ois.readObject();
				// A deserialized object of another type is logged, and the empty default is
				// returned.
				if (tobj instanceof ProcessInstancePD)
				obj = (ProcessInstancePD) tobj;
				else dLog.prn(0,"convertFromByteArray: Failed to Convert ProcessInstancePD ");
			} catch (Exception e) {
				try {
					// Any deserialization failure, such as bytes that hold XML text, leads to a
					// retry as UTF-8 XML; if that also fails, the error is logged and the empty
					// default is returned.
					obj = (ProcessInstancePD)ProcessInstancePD.convertFromXML(new String(byteArray, "UTF-8"));
				} catch (PrivateDataException e1) {
					dLog.prnEx(e1,"convertFromByteArray: Failed to Convert ProcessInstancePD "+e1);
				}
			} finally {
				 try {
					 if (bais != null) bais.close();
					 if (ois != null) ois.close();
				 } catch (Exception e) {}
			}
		}
		return obj;
	}

	public static String convertToXML(PrivateData obj) throws PrivateDataException {
		try {
		    Document doc = DOMUtils.createDocument();
            doc.appendChild(convertToDom(doc, obj));
			return DOMUtils.convertDomToString(doc);
		}

		catch (Exception e) {
			// A PrivateDataException from convertToDom is passed on as is so it is not wrapped
			// twice.
			if (e instanceof PrivateDataException)
				throw (PrivateDataException) e;
			PrivateDataException sof =
				new PrivateDataException(10431, e);
			dLog.prnEx(sof,"convertToXML: " + sof.getMessage());
			throw sof;
		}
	}

	public static Element convertToDom(Document doc, PrivateData obj) throws PrivateDataException {
				try {
					// A PrivateData of another type fails this cast, and the catch below rethrows
					// it as PrivateDataException.
					ProcessInstancePD pipd = (ProcessInstancePD) obj;
		
					Element elem = doc.createElement("ProcessInstancePD");
                    
					Element elem1 = doc.createElement("ActivityInstanceInformation");
					// Activities are written in Hashtable enumeration order, not in id order.
					Enumeration sElements = pipd.processInfo.elements();
					
					while(sElements.hasMoreElements()) {
					    Element elem2 = ActivityInfo.convertToDom(doc,(ActivityInfo)sElements.nextElement()); // call the conversion
					    elem1.appendChild(elem2);
					}
					elem.appendChild(elem1);
					if ( pipd.attachments != null ) {
					    elem.appendChild(NameValueSet.convertToDom(doc, pipd.attachments));
					}
					return elem;
				}
				catch (Exception e) {
					PrivateDataException sof =new PrivateDataException(10431, e);
					dLog.prnEx(sof,"convertToDom: " + sof.getMessage());
					throw sof;
				}
			}

	public static PrivateData convertFromXML(String xmlString)
		throws PrivateDataException {
		try {
		    Element root = DOMUtils.convertStringToDom(xmlString);
		    return ProcessInstancePD.convertFromDomXML(root);
		}
		catch (Exception e) {
			if (e instanceof PrivateDataException)
				throw (PrivateDataException) e;
			PrivateDataException sof = new PrivateDataException(10218, e);
			dLog.prnEx(sof,"convertFromXML: " + sof);
			throw sof;
		}
	}

    public static PrivateData convertFromDomXML(Element root) throws PrivateDataException {
        // Unlike ActivityInfo, tags here are matched case-insensitively.
        if (!root.getTagName().equalsIgnoreCase("ProcessInstancePD")) {
            PrivateDataException sof =
                new PrivateDataException(10218, root.getTagName());
            dLog.prnEx(sof,"convertFromDomXML: " + sof);
            throw sof;
        }

        try {
            ProcessInstancePD pipd = new ProcessInstancePD();
            Enumeration sElements = DOMUtils.getChildElements(root);
            while (sElements.hasMoreElements()) {
                Element e = (Element) sElements.nextElement();
                //skip elements without a tag name.
                if (e.getTagName() == null)
                continue;
                // Child elements with any other tag are ignored.
                if (e.getTagName().equalsIgnoreCase("ActivityInstanceInformation")) {
                    Enumeration enum2 = DOMUtils.getChildElements(e);
                    while (enum2.hasMoreElements()) {
                        Element e2 = (Element) enum2.nextElement();
                        //skip elements without a tag name.
                        if (e2.getTagName() == null)
                        	continue;
                        // A child that is not a proper ActivityInfo comes back empty with id 0 and
                        // is stored under key 0; a later entry with the same id replaces an
                        // earlier one.
                        ActivityInfo ai = ActivityInfo.convertFromDomXML(e2);
                        pipd.processInfo.put(new Long(ai.activityInstanceId), ai);
                    }
                }
                else if ( e.getTagName().toString().equalsIgnoreCase("NameValueSet")) {
                    // Without this element the empty attachment set from the constructor is kept.
                    pipd.attachments = (NameValueSet)NameValueSet.convertFromDomXML(e);
                }
            }
            return pipd;
        }

        catch (Exception e) {
            PrivateDataException sof = new PrivateDataException(10218, e);
            dLog.prnEx(sof,"convertFromDomXML: " + sof);
            throw sof;
        }
    }

	/**
	 * Conversion method which calls either convertToXML or convertToByteArray, based on the server type.
	 */
	public static byte[] convertProcessInstancePDToByteArray(ProcessInstancePD pipd) throws Exception  {
		// A server type such as "EE..." gets serialized bytes; any other type gets the XML string
		// encoded as UTF-8.
		if (BaseSystemEnvironment.vServerType.startsWith("EE"))
			return convertToByteArray(pipd);
		else
			return convertToXML(pipd).getBytes("UTF-8");
	}

	/**
	 * Conversion method which call either convertFromByteArray or convertFromXML, based on the server type.
	 */
	public static ProcessInstancePD convertProcessInstancePDFromByteArray(byte[] ba) throws Exception {
		// On "EE" servers XML-stored data still loads through the fallback in
		// convertFromByteArray, while on other servers serialized bytes fail XML parsing and throw
		// PrivateDataException.
		if (BaseSystemEnvironment.vServerType.startsWith("EE"))
			return convertFromByteArray(ba);
		else
			return (ProcessInstancePD)convertFromXML(new String(ba, "UTF-8"));
	}

}
