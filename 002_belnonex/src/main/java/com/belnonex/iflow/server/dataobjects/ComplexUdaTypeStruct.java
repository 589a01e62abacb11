package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

/**
 * This class contains Complex Uda information like UdaId , ElementName , NameSpaceUri etc 
 *
 */
public class ComplexUdaTypeStruct
{
	private static DebugLog dLog = new DebugLog("ComplexUdaTypeStruct");
	
	private String udaId = null;
	private String nameSpaceUri = null;
	private String elementName = null;
	private String referenceType = null;
	
	/**
	 * constructor of this class
	 * @param udaId
	 * @param elementName
	 * @param nameSpaceUri
	 * @param referenceType
	 */
	public ComplexUdaTypeStruct(String udaId,String elementName,String nameSpaceUri,String referenceType) 
	{
		dLog.prn(5,"In ComplexUdaTypeStruct()");
		this.udaId = udaId;
		this.elementName = elementName;
		this.nameSpaceUri = nameSpaceUri;
		this.referenceType = referenceType;
	}
	
	/**
	 * returns ComplexUdaTypeStruct object for a given UdaId and type,
	 * or null if the type contains neither "#" nor "@"
	 * @param udaId
	 * @param type
	 */
	public static ComplexUdaTypeStruct getComplexUdaStruct(String udaId,String type)
	{
		// '#' is checked before '@', and only the first separator is split on. "order#urn:x" gives
		// element "order", namespace "urn:x" and reference "#". A null type throws
		// NullPointerException.
		dLog.prn(5,"In getComplexUdaStruct()");
		int nameSpaceSeparatorIndex = -1;
		
		if( (nameSpaceSeparatorIndex = type.indexOf("#")) != -1)
		{
			return new ComplexUdaTypeStruct(udaId, type.substring(0, nameSpaceSeparatorIndex), type.substring(nameSpaceSeparatorIndex+1), "#");
		}
		else if( (nameSpaceSeparatorIndex = type.indexOf("@")) != -1)
		{
			return new ComplexUdaTypeStruct(udaId, type.substring(0, nameSpaceSeparatorIndex), type.substring(nameSpaceSeparatorIndex+1), "@");
		}
		else
			return null;
	}

	/**
	 * @return Returns the elementName.
	 */
	public String getElementName() {
		return elementName;
	}
	/**
	 * @param elementName The elementName to set.
	 */
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}
	/**
	 * @return Returns the referenceType.
	 */
	public String getReferenceType() {
		return referenceType;
	}
	/**
	 * @param referenceType The referenceType to set.
	 */
	public void setReferenceType(String referenceType) {
		this.referenceType = referenceType;
	}
	/**
	 * @return elementName, referenceType and nameSpaceUri joined together.
	 */
	public String getType()
	{
		// Rebuilds the split string, e.g. "order" + "#" + "urn:x" gives "order#urn:x". Any null
		// part is appended as "null".
		return new StringBuffer().append(elementName).append(referenceType).append(nameSpaceUri).toString();
	}

	/**
	 * @return Returns the nameSpaceUri.
	 */
	public String getNameSpaceUri() {
		return nameSpaceUri;
	}
	/**
	 * @param nameSpaceUri The nameSpaceUri to set.
	 */
	public void setNameSpaceUri(String nameSpaceUri) {
		this.nameSpaceUri = nameSpaceUri;
	}
	/**
	 * @return Returns the udaId.
	 */
	public String getUdaId() {
		return udaId;
	}
	/**
	 * @param udaId The udaId to set.
	 */
	public void setUdaId(String udaId) {
		this.udaId = udaId;
	}
	

}
