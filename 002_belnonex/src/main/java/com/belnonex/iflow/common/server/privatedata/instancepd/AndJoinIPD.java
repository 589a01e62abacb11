/*
 * Records a set of handled arrow ids for one instance, using a Hashtable with Long keys as a set.
 * Callers record ids with addHandled, then ask isHandled or isAllHandled whether given ids are
 * present. The state can be saved by Java object serialisation to a byte array. It can also be
 * saved as an AndJoinIPD XML element whose single attribute lists the ids joined by commas.
 */
package com.belnonex.iflow.common.server.privatedata.instancepd;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AndJoinIPD 
       implements PrivateData, Serializable 
{
	/**
	 * Each key and its value are the same Long. The lookups check only keys, but convertToDom
	 * writes out the values.
	 */
	public Hashtable arrowsHandled = new Hashtable();
	
	private static DebugLog dLog = new DebugLog("AndJoinIPD");

	public static byte[] convertToByteArray(PrivateData obj)
			throws IOException,PrivateDataException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		try {
			oos.writeObject(obj);
		}
		catch (Exception e) {
			PrivateDataException pde = new PrivateDataException(18088, e);
			dLog.prnEx(pde, "convertToByteArray: " + pde.getMessage());
			throw pde;			
		}

		// Closing the object stream flushes its buffered bytes into baos before toByteArray reads
		// them. Closing a ByteArrayOutputStream itself has no effect.
		baos.close();
		oos.close();
		return baos.toByteArray();
	}	

	public static AndJoinIPD convertFromByteArray (byte[] byteArray) 
						throws IOException,java.lang.ClassNotFoundException {
		ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
		ObjectInputStream ois = new ObjectInputStream(bais);
		AndJoinIPD obj = new AndJoinIPD();
		// Throws ClassCastException if the stream holds an object of some other type.
		obj = (AndJoinIPD)ois.readObject();
		return obj;						
	}

	public void addHandled(long arrowId) {
		Long keyValue = new Long(arrowId);
		arrowsHandled.put(keyValue, keyValue);
	}

	public boolean isHandled(long arrowId) {
		Long key = new Long(arrowId);
		return arrowsHandled.containsKey(key);
	}

	/**
	 * An empty array returns true.
	 */
	public boolean isAllHandled(long[] allArrowIds) {
		for (int i = 0; i < allArrowIds.length; i++) {
			Long key = new Long(allArrowIds[i]);
            if (!arrowsHandled.containsKey(key)) return false;
		}
        return true;
	}

	public static String convertToXML(PrivateData obj)  
		throws PrivateDataException {
		try{
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc, obj));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertToXML: " + sof.getMessage());
			throw sof;
		}
	}

	public static Element convertToDom(Document doc, PrivateData obj)  
			throws PrivateDataException {
		try {
			AndJoinIPD ajipd = (AndJoinIPD)obj;
			Element elem = doc.createElement("AndJoinIPD");
			// Codes for ArrowInstanceIDs seperated by commas
			StringBuffer strBuf = new StringBuffer();
			// Hashtable gives no defined order, so ids 5 and 9 may come out as 5,9 or 9,5. An
			// empty set writes an empty attribute with no stray commas.
			Enumeration sElements = ajipd.arrowsHandled.elements();
            if (sElements.hasMoreElements()) {
                strBuf.append(sElements.nextElement());
			    while (sElements.hasMoreElements()) {
				    strBuf.append(",");
				    strBuf.append(sElements.nextElement());
			    }
            }
			elem.setAttribute("HandledArrowInstances",strBuf.toString());
			return elem;
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertToDom: " + sof.getMessage());
			throw sof;
		}
	}	

	public static PrivateData convertFromXML(String xmlString)  
			throws PrivateDataException {
		try{
			Element root = DOMUtils.convertStringToDom(xmlString);
			return convertFromDomXML(root);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10203, e);
			dLog.prnEx(sof, "convertFromXML: " + sof.getMessage());
			throw sof;
		}
	}

	public static PrivateData convertFromDomXML(Element root)  
			throws PrivateDataException {
		if (! root.getTagName().equalsIgnoreCase("AndJoinIPD")) {
			PrivateDataException sof = new PrivateDataException(10203, root.getTagName());
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}
		if (root.getAttributes().getLength() < 1) { // >=1
			PrivateDataException sof = new PrivateDataException(10414, ""+root.getAttributes().getLength());
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}
		try {
			AndJoinIPD ajipd = new AndJoinIPD();
			// Codes for ArrowInstanceIDs seperated by commas
            String commaSeparatedIds = root.getAttribute("HandledArrowInstances");
            // StringTokenizer skips empty tokens, so an empty or missing attribute yields an empty
            // set, and 5,,9 gives 5 and 9. Because only the attribute count is checked above, any
            // single attribute passes that check.
            StringTokenizer strTok = new StringTokenizer(commaSeparatedIds,",");
            while (strTok.hasMoreElements()) {
				String tok = strTok.nextToken();
                ajipd.addHandled(Long.parseLong(tok));
            }
			return ajipd;
		} catch (Exception e) {
			// A non-numeric id makes parseLong fail here. The original cause is dropped, and only
			// the tag name is reported under code 10203.
			PrivateDataException sof = new PrivateDataException(10203, root.getTagName());
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}
	}	
}
