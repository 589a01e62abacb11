package com.zallador.xbridge.webservices.wsdl;

import javax.wsdl.Part;
import javax.xml.namespace.QName;

/**
 *<br><br><b>Constructor(s) of Class PartInfo</b>
 *<li> public PartInfo(int pMessageType, Part pPart): Constructs a new PartInfo object for the given part.
 *<li> public PartInfo(int pMessageType, String pName, int pType, QName pQName): Constructs a new PartInfo with the specified parameters.
 *<li> public PartInfo(int pMessageType, String pName, int pType, QName pQName, String pDocumentation): Constructs a new PartInfo with the specified parameters.
 *
 *<br><br><b>Method(s) of Class PartInfo</b>
 *<li> public boolean equals(Object pObject): Returns the boolean value by comparing Parts.
 *<li> public int hashCode(): Returns a hash code value for the object.
 *<li> public boolean isElement(): Determines if the part type is an element or not.
 *<li> public boolean isFaultMessage(): Determines if the part belongs to a fault message.
 *<li> public boolean isInputMessage(): Determines if the part belongs to an input message.
 *<li> public boolean isOutputMessage(): Determines if the part belongs to an output message.
 *<li> public boolean isType(): Determines if the part type is a type or not.
 *<li> public String getDocumentation(): Returns the documentation for the part.
 *<li> public String getName(): returns the name of the part.
 *<li> public int getPartType(): Returns the part type.
 *<li> public QName getQName(): Returns the QName of the part.
 *<li> public String getXpath(): Returns the XPath of the part.
 *<li> public String print(): Returns the details as a String for the part.
 *<li> public void setDocumentation(String pDocumentation): Sets the documentation for the part.
 *<li> public void    setXpath(String pXPath): Sets the XPath for the part.
 *
 */
public class PartInfo 
{

	/**
	 * Message type 1 is input, 2 is output and 3 is fault, as read by the is*Message methods. Any
	 * other value matches none of them.
	 */
	private int _messageType;
	private String _name;
	/**
	 * Part type 1 is element and 2 is type. Any other value makes isElement and isType both false.
	 */
	private int _partType;
	private QName _qName;
	private String _documentation;
	private String _xpath;

	/**
	 * Fields that are unset print as "null". Any part type other than 1 prints as " Type ".
	 */
	public String print()
	{

		StringBuffer	sb = new StringBuffer("Part Name : " + _name);
		sb.append(" Documentation : ").append(_documentation);
		sb.append(" XPath : ").append(_xpath);
		sb.append(isElement() ? " Element " : " Type ");
		sb.append(" QName : ").append(_qName);			
		String str = sb.toString();

		return str;
	}
	
	/**
	 * Construts a new PartInfo object from the part.
	 * 
	 * @param pMessageType        Message type
	 * @param pPart               Part
	 */
	public PartInfo(int pMessageType, Part pPart)
	{
		_messageType = pMessageType;
		_name = pPart.getName();

		// part type: 1 = element, 2 = type
		if(pPart.getElementName() != null)
		{
			_partType = 1;
			_qName = pPart.getElementName();	
		}
		else
		{
			_partType = 2;		
			_qName = pPart.getTypeName();	
		}

		_documentation = WSDLHelper.getText(pPart.getDocumentationElement());
	}

	/**
	 * Constructs a new PartInfo with the specified parameters.
	 * 
	 * @param pMessageType        Message type
	 * @param pName               Name
	 * @param pType               Type
	 * @param pQName              Qname of the part
	 */
	public PartInfo(int pMessageType, String pName, int pType, QName pQName)
	{
		_messageType = pMessageType;
		_name = pName;
		_partType = pType;
		_qName = pQName;
	}

	/**
	 * Constructs a new PartInfo with the specified parameters.
	 * 
	 * @param pMessageType        Message type
	 * @param pName               Name
	 * @param pType               Type
	 * @param pQName              Qname of the part
	 * @param pDocumentation      Part documentation
	 */	
	public PartInfo(int pMessageType, String pName, int pType, QName pQName, String pDocumentation)
	{
		this(pMessageType, pName, pType, pQName);
		// Set after delegation, so only documentation differs from the four-argument form; XPath
		// stays null.
		_documentation = pDocumentation;
	}

	/**
	 * Determines if the part belongs to an input message.
	 * 
	 * @return        True if the message type is input, else false
	 */
	public boolean isInputMessage()
	{
		return _messageType == 1; 
	}

	/**
	 * Determines if the part belongs to an output message.
	 * 
	 * @return        True if the message type is output, else false
	 */
	public boolean isOutputMessage()
	{
		return _messageType == 2;
	}
	
	/**
	 * Determines if the part belongs to a fault message.
	 * 
	 * @return        True if the message type is fault, else false
	 */	
	public boolean isFaultMessage()
	{
		return _messageType == 3;
	}
	
	/**
	 * Returns the name of the part.
	 * 
	 * @return        Name of the part
	 */	
	public String getName()
	{
		return _name;
	}

	/**
	 * Returns the QName of the part
	 * 
	 * @return        QName of the part
	 */	
	public QName getQName()
	{
		return _qName;
	}

	/**
	 * Determines if the part type is an element or not.
	 * 
	 * @return        True if the part type is an element, else false.
	 */	
	public boolean isElement()
	{
		return _partType == 1;
	}
	
	/**
	 * Determines if the part type is a type or not.
	 * 
	 * @return        True if the part type is a type, else false.
	 */	
	public boolean isType()
	{
		return _partType == 2;
	}
	
	/**
	 * Returns the part type.
	 * 
	 * @return        Part type
	 */	
	public int getPartType()
	{
		return _partType;
	}

	/**
	 * Returns the documentation for the part.
	 * 
	 * @return        Documentation string
	 */	
	public String getDocumentation()
	{
		return _documentation;
	}

	/**
	 * Sets the documentation for the part.
	 * 
	 * @param pDocumentation        Documentation string
	 */	
	public void setDocumentation(String pDocumentation)
	{
		_documentation = pDocumentation;
	}

	/**
	 * Returns the hash code of the part.
	 * 
	 * @return        Hashcode of the part
	 */	
	public int hashCode()
	{
		// Uses the name only, to match equals. Message type, part type and QName do not affect it.
		return _name.hashCode();
	}
		
	/**
	 * Returns the XPath of the part.
	 * 
	 * @return        XPath of the part.
	 */	
	public String getXpath() 
	{
		return _xpath;
	}

	/**
	 * Sets the XPath for the part.
	 * 
	 * @param pXPath        XPath of the part
	 */	
	public void    setXpath(String pXPath) 
	{
		_xpath = pXPath;
	}
	
	/**
	 * Returns the boolean value by comparing Parts.
	 * 
	 * @param pObject        Object to be compared
	 * @return               True if both the objects are same, else false
	 */	
	public boolean equals(Object pObject)
	{
		// Only names are compared. An input part and an output part with the same name are equal.
		if(pObject != null && pObject instanceof PartInfo)
		{
			PartInfo part = (PartInfo)pObject;
			return part.getName().equals(_name);
		}
		else if (pObject != null && pObject instanceof String)

		{
			String str = (String) pObject;
			return str.equals(_name); 
		}
		else
		{
			return false;
		}
	}

}
