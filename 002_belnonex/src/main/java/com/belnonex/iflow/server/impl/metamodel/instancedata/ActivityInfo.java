/*
 * Holds one activity instance's data (instance id, actor, assignee names and a data mapping) and
 * converts it to and from an XML element named ActivityInfo. That element carries
 * ActivityInstanceId, Actor and comma-joined Assignees attributes, plus an optional DataMapping
 * child element. convertToXML wraps convertToDom in a new document, and convertFromXML parses a
 * string and hands its root element to convertFromDomXML. Conversion failures are logged and
 * rethrown as ModelException, and deepCopy builds an instance that shares no array or mapping
 * vector with the source.
 */
package com.belnonex.iflow.server.impl.metamodel.instancedata;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.model.util.ModelException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ActivityInfo implements Serializable, PrivateData {

	private static final long serialVersionUID = 1;

	private static DebugLog dLog = new DebugLog("ActivityInfo");

	// The assignees of the activity instance.
	public String assignees[];
	public String actor;
	public long activityInstanceId;
	public DataMapping dataMap; //data mapping information of activity

	// Constructor 
	public ActivityInfo(long actInstId, String[] assignees, String actor) 
		throws ServerOperationFailed{
		
		// The assignee array is stored by reference, so later changes to the caller's array show
		// through here.
		this.assignees = assignees;
		this.actor = actor;
		this.activityInstanceId = actInstId;
		this.dataMap = new DataMapping();
	}
	
	// Constructor create an empty version.
	public ActivityInfo() {
		// Non-null defaults let convertFromDomXML fill fields one by one and return a usable
		// instance even when it bails out early.
		this.assignees = new String[0];
		this.actor = "";
		this.activityInstanceId = 0;
		this.dataMap = new DataMapping();
	}

	// Constructor 
	public ActivityInfo(long actInstId, String[] assignees, String actor, DataMapping dataMap) 
		throws ServerOperationFailed{
		
		this.assignees = assignees;
		this.actor = actor;
		this.activityInstanceId = actInstId;
		this.dataMap = dataMap;
	}
	
	/**
	 * Convert input activityinfo object
	 * into xml string representation
	 *
	 * @param obj Input ActivityInfo object to be converted as XML.
	 * @return  XML String containing Activity Info.
	 */
	public static String convertToXML(ActivityInfo obj) throws ModelException {
		try {
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc, obj));
			return DOMUtils.convertDomToString(doc);
		}

		catch (UnsupportedEncodingException encodingEx) {
			// This catch must come before the general one because UnsupportedEncodingException is
			// also an Exception; it gets its own error code.
			ModelException sof = new ModelException(19604, encodingEx);
			dLog.prnEx(sof,"convertToXML: " + sof.getMessage());
			throw sof;
		}

		catch (Exception e) {
			ModelException sof = new ModelException(10431, e);
			dLog.prnEx(sof,"convertToXML: " + sof.getMessage());
			throw sof;
		}

	}

	/**
	 * Convert activity representation into Dom element.
	 * 
	 * @param doc Input Document object to be converted.
	 * @param obj Input ActivityInfo object to be converted as DOM element.
	 * 
	 * @return  XML Element representation of input object.
	 */
	public static Element convertToDom(Document doc, ActivityInfo obj) throws ModelException {
		try {
			ActivityInfo ai = obj;

			Element elem = doc.createElement("ActivityInfo");
			elem.setAttribute("ActivityInstanceId", String.valueOf(ai.activityInstanceId));
			StringBuffer ss = new StringBuffer();
			// A null actor is written as an empty attribute, so a round trip turns null into "".
			if ( ai.actor != null ) {
				ss.append(ai.actor);
			}
			
			elem.setAttribute("Actor", ss.toString());
			
			ss = new StringBuffer();
			
			// Assignees are joined with commas, for example {"a","b","c"} gives "a,b,c"; a null or
			// empty array gives "".
			if ( ai.assignees != null && ai.assignees.length > 0 ) {
				ss.append(ai.assignees[0]);
				for (int index = 1; index < ai.assignees.length; index++) {
					ss.append(",");
					ss.append(ai.assignees[index]);
				}
			}
			elem.setAttribute("Assignees", ss.toString());
			
			// With a null mapping no DataMapping child is written, and the reader then keeps the
			// empty DataMapping made by the no-argument constructor.
			if ( ai.dataMap != null ) {
				Element elem1 = DataMapping.convertToDom(doc, ai.dataMap);
				elem.appendChild(elem1);
			}
			
			return elem;
		}
		catch (Exception e) {
			ModelException sof = new ModelException(10431, e);
			dLog.prnEx(sof,"convertToDom: " + sof.getMessage());
			throw sof;
		}
	}
	
	/**
	 * Converts input XML string into
	 * Activity Information object.
	 *
	 * @param xmlString XML string contains Activity Information details.
	 * @return  ActivityInfo object.
	 */
	public static ActivityInfo convertFromXML(String xmlString) throws ModelException {
		try {
			Document doc = DOMUtils.convertStringToDocument(xmlString, true, true);
			return convertFromDomXML(doc.getDocumentElement());
		}
		catch (Exception e) {
			ModelException sof = new ModelException(10436, e);
			dLog.prnEx(sof,"convertFromXML: " + sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Converts a DOM element into an ActivityInfo object.
	 * 
	 * @param root Input root element to be converted into Activity Info.
	 * @return  Converted ActivityInfo object.
	 */
	public static ActivityInfo convertFromDomXML(Element root) throws ModelException {
		
		// A wrong tag or fewer than three attributes gives an empty instance with id 0 instead of
		// an exception.
		if (!root.getTagName().equals("ActivityInfo")) {
			return new ActivityInfo();
		}
		
		if ( root.getAttributes().getLength() < 3) return new ActivityInfo();
		
		try {
			
			ActivityInfo ai = new ActivityInfo();
			// A missing or non-numeric id makes parseLong throw, and the catch below rethrows it
			// as ModelException.
			ai.activityInstanceId = Long.parseLong(root.getAttribute("ActivityInstanceId"));
			Enumeration sElements = DOMUtils.getChildElements(root);
			// Every DataMapping child is parsed, and the last one replaces any earlier ones.
			while (sElements.hasMoreElements()) {
				Element e = (Element) sElements.nextElement();
				if (e.getTagName() == null || !e.getTagName().equals("DataMapping") ) {
					continue;
				}
				ai.dataMap = DataMapping.convertFromDomXML(e);
			}
			
			ai.actor =  root.getAttribute("Actor");
			String assignees = root.getAttribute("Assignees");
			// StringTokenizer drops empty tokens, so "a,,b" gives {"a","b"} and "" gives an empty
			// array; countTokens sizes the array to match exactly.
			StringTokenizer strTok = new StringTokenizer(assignees, ",");
			int numToks = strTok.countTokens();
			ai.assignees = new String[numToks];
			String tok;
			for (int index = 0; strTok.hasMoreElements(); ) {
				tok = strTok.nextToken();
				ai.assignees[index++] = tok;
			}

			return ai;
		}

		catch (Exception e) {
			ModelException sof = new ModelException(10436, e);
			dLog.prnEx(sof,"convertFromDomXML: " + sof.getMessage());
			throw sof;
		}
	}
	
	public ActivityInfo deepCopy() {
		ActivityInfo ai = new ActivityInfo();
		ai.actor = actor;
		ai.activityInstanceId = activityInstanceId;
		// A null assignee array is copied as an empty array.
		int len = (assignees == null) ? 0 : assignees.length;
		ai.assignees = new String[len];
		for ( int index = 0; index < len; index++ ) ai.assignees[index] = assignees[index];
		if ( dataMap != null) {
			ai.dataMap = new DataMapping();
			Vector v = dataMap.getDataMappingElements ();
			len = v.size();
			Vector newVec = ai.dataMap.getDataMappingElements ();
			DataMappingElement dme;
			for ( int i = 0; i < len; i++ ) {
				dme = (DataMappingElement)v.get(i);
				// Each element is rebuilt from its source and target identifiers and its
				// fromSource/fromTarget values, with null for the other two constructor arguments.
				newVec.add(new DataMappingElement(dme.sourceDataSetElementIdentifier, null, dme.targetDataSetElementIdentifier, null, dme.fromSource, dme.fromTarget));
			}
		}
		return ai;
	}

}
