package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;

/**
 * This interface represents the data item on the workflow server (i.e. an 
 * object that holds workflow data and that can be associated to containers or
 * groups). The methods defined in this interface provide access to all internal 
 * properties of a data item on a workflow server.
 * 
 * A data item reference allows to access the internal data and content 
 * attributes of a data item. 
 * 
 * A data item reference can be obtained from a group or data container. It can
 * be used to query and update the internal attributes of a data item. 
 *  
 * The data item reference supports the comparable interface which enables the
 * data item references of a container or a group to be sorted.
 */ 
public interface DataItemRef extends Comparable {
	
  //iFlow data types
  
  public final static String TYPE_BOOLEAN = "BOOLEAN";

  /**
   * Type names are plain strings, not an enum, so setType accepts any text. Callers should pass
   * these constants so the exact uppercase spelling, such as "INTEGER", is kept.
   */
  public final static String TYPE_INTEGER = "INTEGER";

  public final static String TYPE_FLOAT = "FLOAT";

  public final static String TYPE_STRING = "STRING";

  public final static String TYPE_LONG = "LONG";
  
  public final static String TYPE_BIGDECIMAL = "BIGDECIMAL";

  public final static String TYPE_DATE = "DATE";

  /**
   * Per validateContent, XML validation applies to items of this type. The Document, sub-tree and
   * element-path methods below work on the value as an XML tree.
   */
  public final static String TYPE_XML = "XML";

  /**
   * Constant (64) identifies the maximum string length for a data item reference 
   * name. The name of a data reference is limited to the length of a single part
   * name (i.e. <part-name> component of data reference name) <p/>e.g 
   * <code>data.contract.customer</code> - <code>customer</code> is a part name.
   */
  public final static int MAX_DATA_REF_NAME_LENGTH = 64; 
  
  /**
   * Constant (32) identifies the maximum string length for the data item 
   * reference id. 
   */
  public final static int MAX_DATA_REF_ID_LENGTH = 32; 
  
  /**
   * Constant (256) identifies the maximum string length for the cube name.
   */
  public final static int MAX_CUBE_NAME_LENGTH = 256;
  
  /**
   * Constant (256) identifies the maximum string length for the query names. 
   */
  public final static int MAX_AGGREGATES_NAME_LENGTH = 256;
  
  /**
   * Constant (256) identifies the maximum string length for a tagged worklist if.
   */
  public final static int MAX_WORKLISTUDA_STRING_LENGTH = 256;
  
  /**
   * Returns the name of the data item reference.
   * @return  name of the data item reference
   */
  String getName();
  
  /**
   * sets data reference name.
   * @param name 
   * @throws ModelInternalException
   */
  void setName(String name) throws ModelInternalException;

  /**
   * returns the identifier of a data reference. 
   */
  String getIdentifier();
  
  /** 
   * sets the (string) identifier as a reference to a data container's element
   * name.
   */
  void setIdentifier(String stringIdentifier) throws ModelException;
  
  /** 
  * sets the data type of the data item.
  */
  void setType(String type);
  
  /**
  * Returns the data type e.g (TYPE_STRING, TYPE_INTEGER) of this data 
  * reference.
   */
  String getType();
  
  /**
  * sets the data item char value.  
  */
  void setValue(String value);
  
  /** 
   * Returns the char string representing the value of this data item reference.
   */
  String getValue();

  /**
   * Indicates whether this data item is defined as a OLAP dimension 
   */
  boolean getDimension() throws ModelException;
  
  /**
   * Counterpart of getDimension: true marks this item as an OLAP dimension, false removes the
   * mark.
   */
  void setDimension(boolean bDimension) throws ModelException;	  

	/**
	 * Indicates whether this data item is defined as a OLAP measure 
	 */
	boolean getMeasure() throws ModelException;
	
	/**
	 * Counterpart of getMeasure: true marks this item as an OLAP measure, false removes the mark.
	 */
	void setMeasure(boolean bMeasure) throws ModelException;

	/**
	* Gets the cube names of this data item as a formatted string
	* e.g. "cube1, cube2"
	* @return a string represents the cube names.
	*/
	String getCubeNames() throws ModelException;
	
	/**
	* Sets the cube names of this data item as a formatted string
	* e.g. "cube1, cube2"
	* @param strList - a formatted string containing a comma seperated cube names 
	*/	
	void setCubeNames(String strList) throws ModelException;
	
	/**
	* Gets the query names for this data item (e.g. aggregates) as a formatted string
	* e.g. "querie1, query2"
	* @return a string represents comma seprated query names.
	*/
	String getAggregates() throws ModelException;
	
	/**
	* Set the queries names for this data item (e.g. aggregates) as a formatted string
	* e.g. "querie1, query2"
	* @param strList a formated string representing the list of query names
	*/
	void setAggregates(String strList) throws ModelException;
	
	/**
	 * marks of unmarks a UDA as a WorkListUDA, mark it as true and remove the mark
	 * by sending false. 
	 */
	 void markAsWorkListUDA(boolean bVal) throws ModelException;
	 
	/**
	 * Returns true for a work list UDA otherwise returns false.
	 */
	 boolean isWorkListUDA() throws ModelException;	
	 
	 /**
	 * Marks a UDA as a ReadOnly, marks it as true and remov the mark by sending
	 * false.
	 */
	 void markAsReadOnly(boolean bVal) throws ModelException;
	 
	 /** 
	 * Returns true if a UDA is ReadOnly otherwise false.
	 */
	 boolean isReadOnly() throws ModelException;
	 
	 /**
	 * marks a UDA for auditing, marks it trun and remove the mark by sending 
	 * false. 
	 */
	 void markUdaTracking(boolean bVal) throws ModelException;
	 
	 /**
	 * Returns true if a UDA is marked for being tracked, otherwise false. 
	 */
	 boolean isUdaTracking() throws ModelException;	    
  
  /** 
  * Returns the extended attributes of the data item. Extended attributes of the 
  * data item is any Map structure, which maps key value pairs to a DOM 
  * representation of that Map. 
  * 
  * </br>Examples </br>{Pool=D1,Role=Clerk} : the extended attribute should have 
  * name Pool with value D1 and name Role with value Clerk.
  */
  org.w3c.dom.Document getExtendedAttributes() throws ModelException;

  /** 
  * sets extended attribute for that data item. The input should be a DOM 
  * representation of a Map structure, which maps key value pairs to a DOM 
  * representation of that Map. 
  * 
  * </br> Examples </br>{Pool=D1,Role=Clerk} : if the extended attribute 
  * should have name Pool with value D1 and name Role with value Clerk.
  */
  void setExtendedAttributes(org.w3c.dom.Document extendedAttributes) throws ModelException;
  
	/**
	 * sets the schema for this data item.
	 */
	void setXSDSchema(org.w3c.dom.Document xsdSchema) throws ModelException;

	/**
	 * returns the schema of this data item
	 */
	org.w3c.dom.Document getXSDSchemaAsDocument() throws ModelException;
	
	/**
	 * sets the data item value by using the given xml DOM document
	 */
	void setValue(org.w3c.dom.Document xmlDataDoc) throws ModelException;

	/**
	 * returns the data item value as xml DOM document
	 */
	org.w3c.dom.Document getValueAsDocument() throws ModelException;
	
	/**
	 * Replaces the sub tree at the given path with the given node.
	 */
	void setSubTreeValue(String path, org.w3c.dom.Node xmlNode) throws ModelException;
		
	/**
	 * same as setSubTreeValue(path, Node) except that it defines the node
	 * to be set as a string, which is a single xml element.
	 */
	void setSubTreeValue(String path, String xmlGiven) throws ModelException;
	
	/**
	 * Returns a sub tree at a given path.
	 */
	org.w3c.dom.Node getSubTreeValue(String path) throws ModelException;
	
	/**
	 * Deletes a sub tree e.g. a parameter Pamameter.Person.name at the given
	 * path e.g path = "Parameter"
	 */
	void deleteSubTreeValue(String path) throws ModelException;
	
	/**
	 * If the value is a simple xml element, then there is no need to create a sub
	 * tree as the path will point to the value directly. 
	 * e.g.  <Parameter>
	 * 			<Person>oldName</Person>
	 * 		 </Parameter>
	 * then we can set it as setElementValue(path="Parameter.Person", value="newName")
	 */
	void setElementValue(String path, String elementValue) throws ModelException;
	
	/**
	 * Gets the string value of the given path. 
	 * e.g.  <Parameter>
	 * 			<Person>name</Person>
	 * 		 </Parameter>
	 * then the value would be got by getElementValue(path="Parameter.Person") 
	 * will get the "name"
	 */
	String getElementValue(String path) throws ModelException;

	/**
	 * Validates the value of the data item to make sure that there is no problem
	 * with the xml validation, if the data item is of class XML. 
	 */
	void validateContent() throws ModelException;
	
	/**
	 * adds a node (given as xml text) at the given path.
	 */
	 void addSubTreeValue(String path, String xmlGiven) throws ModelException; 
	 
	 
	 /**
	  * Node overload of addSubTreeValue. Despite its name, stringValue is a DOM node, while the
	  * other overload takes the node as xml text.
	  */
	 void addSubTreeValue(String path, org.w3c.dom.Node stringValue) throws ModelException;
       
}
