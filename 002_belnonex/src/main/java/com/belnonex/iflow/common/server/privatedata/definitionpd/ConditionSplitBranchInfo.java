/*
 * Describes one outgoing branch of a condition split: whether it is the default branch, its arrow
 * label, a comparison operand code and a value to compare against. Branches round-trip through a
 * single XML element. convertToDom records the Java class of the comparison value in
 * ComparisionValueType beside its text form, and convertFromDomXML uses that tag to rebuild a
 * value of the same class. Seven classes are recognised: String, Float, Integer, Long, Boolean,
 * BigDecimal and Date. Write errors are coded 10431 and read errors 10404, while a wrong tag gives
 * 10436 and too few attributes gives 11012.
 */
package com.belnonex.iflow.common.server.privatedata.definitionpd;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.OperandValues;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Private data class which represents one branch for a 
 * condition split.
 */
public final class ConditionSplitBranchInfo implements Serializable, PrivateData {
	/**
	 * Flag indicating if this branch represents the default activity for the 
	 * split (that is, should be traversed if all other conditions fail).
	 */
	public boolean isDefault;
	
	/**
	 * Label that is shown on the arrow between the split activity and the 
	 * successor
	 */
	public String arrowLabel;
	
	/**
	 * Operand that defines the way the comparision value is compared to the variable to 
	 * split on.
	 */
	public int comparisionOperandValue;
	
	/**
	 * Value to compare the variable with.
	 */
	public Serializable comparisionValue;
    private static DebugLog dLog = new DebugLog("ConditionSplitBranchInfo");
    
	/**
	 * empty constructor.
	 *
	 */
	public ConditionSplitBranchInfo() {
		// The comparison value starts as an empty String, so a default branch is written with type
		// "String" and reads back unchanged.
		isDefault = false;
		arrowLabel = new String("");
		comparisionOperandValue = OperandValues.getFromInt(0).value();
		comparisionValue = new String("");
	}
	
	/**
	 * Constructor setting all fields
	 * @param isDefault
	 * @param arrowLabel
	 * @param comparisionOperandValue
	 * @param comparisionValue
	 */
	public ConditionSplitBranchInfo(boolean isDefault, 
									String arrowLabel, 
									int comparisionOperandValue, 
									Serializable comparisionValue) {
		this.isDefault = isDefault;
		this.arrowLabel = arrowLabel;
		this.comparisionOperandValue = comparisionOperandValue;
		this.comparisionValue = comparisionValue;
	}
	
	/**
	 * Copy constructor
	 * @param branchInfo an instance of ConditionSplitBranchInfo 
	 * to be copied.
	 */
	public ConditionSplitBranchInfo(ConditionSplitBranchInfo branchInfo) {
		this.isDefault = branchInfo.isDefault;
		this.arrowLabel = branchInfo.arrowLabel;
		this.comparisionOperandValue = branchInfo.comparisionOperandValue;
		// The comparison value is shared, not copied; for a mutable Date, changing it through one
		// object is visible through the other.
		this.comparisionValue = branchInfo.comparisionValue;
	}
	
	/**
	 *  converts PrivateData to xml and returns the xml document
	 */
	
	public static String convertToXML(PrivateData obj) throws PrivateDataException {
		try {
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc,obj));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10431,e);
			dLog.prnEx(sof,"convertToXML: "+sof.getMessage());
			throw sof;
		}
	}
	
	public static Element convertToDom(Document doc, PrivateData obj) throws PrivateDataException {
		try {
			// A PrivateData of another class fails this cast and is reported as 10431.
			ConditionSplitBranchInfo csbi = (ConditionSplitBranchInfo)obj;
			Element elem = doc.createElement("ConditionSplitBranchInfo");
			elem.setAttribute("IsDefault", String.valueOf(csbi.isDefault));
			elem.setAttribute("ArrowLabel", csbi.arrowLabel);
			elem.setAttribute("ComparisionOperandValue", String.valueOf(csbi.comparisionOperandValue));
			// A value of any other class, such as Double, gets no type attribute and leaves only
			// four attributes, which convertFromDomXML rejects with 11012. A null value throws at
			// toString and is reported as 10431.
			if (csbi.comparisionValue instanceof String)
				elem.setAttribute("ComparisionValueType", "String");
			else if (csbi.comparisionValue instanceof Float)
				elem.setAttribute("ComparisionValueType", "Float");
			else if (csbi.comparisionValue instanceof Integer)
				elem.setAttribute("ComparisionValueType", "Integer");
			else if (csbi.comparisionValue instanceof Long)
				elem.setAttribute("ComparisionValueType", "Long");
			else if (csbi.comparisionValue instanceof Boolean)
				elem.setAttribute("ComparisionValueType", "Boolean");
			else if (csbi.comparisionValue instanceof BigDecimal)
				elem.setAttribute("ComparisionValueType", "BigDecimal");
			else if (csbi.comparisionValue instanceof Date)
				elem.setAttribute("ComparisionValueType", "Date");
			// dates are stored as milliseconds so that convertFromDomXML can parse them
			if (csbi.comparisionValue instanceof Date)
				elem.setAttribute("ComparisionValue", String.valueOf(((Date)csbi.comparisionValue).getTime()));
			else
				elem.setAttribute("ComparisionValue", csbi.comparisionValue.toString());
			return elem;
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10431,e);
			dLog.prnEx(sof,"convertToDom: "+sof.getMessage());
			throw sof;
		}
	}
	
	/**
	 * converts an xml document into a PrivateData object
	 */
	
	public static PrivateData convertFromXML (String xmlString) throws PrivateDataException {
		try {
			Element root = DOMUtils.convertStringToDom(xmlString);
			return convertFromDomXML(root);
		} catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(10404,e);
			dLog.prnEx(sof,"convertFromXML: "+sof.getMessage());
			throw sof;
		}
	}
	
	public static PrivateData convertFromDomXML (Element root)  throws PrivateDataException {
		
		// The tag is compared ignoring case, but the type names below are matched exactly, so
		// "string" as a type is not recognised.
		if(!(root.getTagName().equalsIgnoreCase("ConditionSplitBranchInfo"))) {
			IflowException ibpmE = new IflowException (23012);
			ibpmE.setParam(0,root.getTagName());
			PrivateDataException sof  = new PrivateDataException  (10436,ibpmE);
			dLog.prnEx(sof,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
		
		// Five attributes are required because the type attribute is written only for recognised
		// value classes; only the count is checked, not the names.
		if(root.getAttributes().getLength() < 5) {
			PrivateDataException sof = new PrivateDataException(11012,""+root.getAttributes().getLength());
			dLog.prnEx(sof,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}  
		
		try {
			ConditionSplitBranchInfo csbi = new ConditionSplitBranchInfo();
			// Boolean.valueOf yields true only for "true" in any case, so a missing or misspelt
			// IsDefault reads as false rather than failing.
			csbi.isDefault = Boolean.valueOf(root.getAttribute("IsDefault")).booleanValue();
			csbi.arrowLabel = root.getAttribute("ArrowLabel");
			// A missing or non-numeric operand makes parseInt throw NumberFormatException, which
			// is reported as 10404.
			csbi.comparisionOperandValue = Integer.parseInt(root.getAttribute("ComparisionOperandValue"));
			String tmpStr = root.getAttribute("ComparisionValueType");
			// An unrecognised type string leaves the constructor's empty String in place: type
			// "Double" with value "1.5" reads back as "".
			if (tmpStr.equals("String"))
				csbi.comparisionValue = root.getAttribute("ComparisionValue");
			else if (tmpStr.equals("Float"))
				csbi.comparisionValue = Float.valueOf(root.getAttribute("ComparisionValue"));
			else if (tmpStr.equals("Integer"))
				csbi.comparisionValue = Integer.valueOf(root.getAttribute("ComparisionValue"));
			else if (tmpStr.equals("Long"))
				csbi.comparisionValue = Long.valueOf(root.getAttribute("ComparisionValue"));
			else if (tmpStr.equals("Boolean"))
				csbi.comparisionValue = Boolean.valueOf(root.getAttribute("ComparisionValue"));
			else if (tmpStr.equals("BigDecimal"))
				csbi.comparisionValue = new BigDecimal(root.getAttribute("ComparisionValue"));
			else if (tmpStr.equals("Date")) {
				// Milliseconds since the epoch are parsed back into a Date, so "86400000" becomes
				// one day after the epoch; a non-numeric value fails with 10404.
				long longValue = Long.parseLong(root.getAttribute("ComparisionValue"));
				csbi.comparisionValue = new Date(longValue);
			}
			
			return (PrivateData) csbi;
		} catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(10404,e);
			dLog.prnEx(sof,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
	}
}
