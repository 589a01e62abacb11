package com.zallador.xbridge.webservices.wsdl;

import javax.xml.namespace.QName;

/**
 *<br><br><b>Constructor(s) of Class OperationInfo</b>
 *<li> public OperationInfo(String pOperationName, String pInMsg, String pOutMsg, QName pPortType): Construts a new OperationInfo with given parameters.
 *<li> protected OperationInfo(String pOperationName): Constructs a new OperationInfo with the given name.
 *
 *<br><br><b>Method(s) of Class OperationInfo</b>
 *<li> public boolean equals(Object pOp): Determines if another object is same or equivalent as the the existing one.
 *<li> public int hashCode(): Returns a hash code value for the object. This method is supported for the benefit of hashtables such as
 <I>java.util.HashMap</I>, <I>java.util.HashSet</I>and so on.
 *<li> public String getInputMessage(): Returns the input message of the operation.
 *<li> public String getOperationName(): Returns the operation name.
 *<li> public String getOutputMessage(): Returns the output message of the operation. 
 *<li> public QName getPortType(): Returns the <I>QName</I> object of the portType this operation belongs to.
 *<li> public void setOperationName(String pOperationName): Sets the operation name.
 *<li> public void setPortType(QName pPortType): Sets the port type.
 *<li> public String toString(): Returns the string representation of the OperationInfo object.
 *
 */
public class OperationInfo 
{
	private String _operationName;
	private String _inMsg;
	private String _outMsg;
	private QName _portType;

	/**
	 * Constructs a new OperationInfo with the given name.
	 * 
	 * @param pOperationName   Name of the operation
	 */
	protected OperationInfo(String pOperationName)
	{
		// Messages and port type stay null; equals is false for such an instance until setPortType
		// is called.
		_operationName = pOperationName;
	}

	/**
	 * Constructs a new OperationInfo with the given parameters.
	 * 
	 * @param pOperationName   Name of the operation
	 * @param pInMsg           Name of the input message
	 * @param pOutMsg          Name of the output message
	 * @param pPortType        Qname of the port type
	 */
	public OperationInfo(String pOperationName, String pInMsg, String pOutMsg, QName pPortType)
	{
		_operationName = pOperationName;
		_inMsg = pInMsg;
		_outMsg = pOutMsg;
		_portType = pPortType;
	}

	/**
	 * Returns the operation name.
	 * 
	 * @return        Name of the operation
	 */
	public String getOperationName()
	{
		return _operationName;
	}
	
	/**
	 * Sets the operation name.
	 * 
	 * @param pOperationName        Name of the operation
	 */	
	public void setOperationName(String pOperationName)
	{
		_operationName = pOperationName;
	}

	/**
	 * Returns the input message of the operation
	 * 
	 * @return        Input message
	 */
	public String getInputMessage()
	{
		return _inMsg;
	}

	/**
	 * Returns the output message of the operation
	 * 
	 * @return        Output message
	 */
	public String getOutputMessage()
	{
		return _outMsg;
	}

	/**
	 * Returns the QName of the port type object it belongs to.
	 * 
	 * @return        QName of the port type object 
	 */
	public QName getPortType()
	{
		return _portType;
	}
	
	/**
	 * Sets the port type
	 * @param pPortType        QName of the port type object
	 * 
	 */
	public void setPortType(QName pPortType)
	{
		_portType = pPortType;
	}

	/**
	 * Returns a hash code value for the object. This method is supported for the benefit 
	 * of hashtables such as java.util.HashMap, java.util.HashSet and so on.
	 * 
	 * @return        HashCode of the object
	 */
	public int hashCode()
	{
		// Builds its hash from the name, local part and namespace URI, the same fields equals
		// compares. For example, name "op" with port type {urn:x}Svc hashes "opSvcurn:x". A null
		// port type adds nothing, and a null name adds the text "null".
		String hc = new StringBuffer().append(_operationName).append(_portType != null ? (_portType.getLocalPart() + _portType.getNamespaceURI()) : "").toString();
		int code = hc.hashCode();
		return code;
	}

	/**
	 * Determines if another object is same or equivalent as the the existing one
	 * 
	 * @param pOp      Object to be compared
	 * @return         True if both the objects are same, else False
	 */
	public boolean equals(Object pOp)
	{
		if(!(pOp instanceof OperationInfo))
			return false;
		OperationInfo op = (OperationInfo)pOp;		
		// Both port types must be set. Name, local part and namespace URI must all match. The
		// QName prefix plays no part.
		return op != null && _operationName.equals(op.getOperationName()) && _portType != null && op.getPortType() != null && _portType.getLocalPart().equals(op.getPortType().getLocalPart()) && _portType.getNamespaceURI().equals(op.getPortType().getNamespaceURI());
	}

	/**
	 * Returns the string representation of the OperationInfo object.
	 * 
	 * @return         String representation of the OperationInfo object
	 */
	public String toString()
	{
		// Only the name is returned, so operations of different port types print alike.
		return _operationName;
	}

}
