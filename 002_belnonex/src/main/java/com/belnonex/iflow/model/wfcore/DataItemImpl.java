/*
 * Represents one data item of a workflow process instance and works in two modes, chosen by
 * whether _pi is null. A standalone item keeps its name, id, type, value and complex type name in
 * fields. A contained item reads most of them from its own entry in the process instance's data
 * set, found by getMyStruct, and writes its value through ProcessInstanceImpl.setDataItemValues.
 * The XML helpers follow a read-modify-write path: they parse the current value into a DOM, change
 * or query it by XPath, then serialize it back through setValue(Document) into setValue(String).
 * Attribute flags live in bitAttribute in both modes.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataAttributes;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.internal.XMLConversions;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.io.IOException;
import java.util.Properties;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DataItemImpl implements DataItem {

	/**
	 * A null value makes the item standalone; any non-null value makes the getters below read from
	 * the process instance's data set instead of the local fields.
	 */
	private ProcessInstance _pi = null;
	private String _name = null;
	private String _id = null;
	private String _type = null;
	/**
	 * Read only while standalone; a contained item's value comes from its data set entry.
	 */
	private String _value = null;
	private String _xsdSchema = null;
	/**
	 * Holds the work list UDA, UDA tracking and read-only flags through DataAttributes, and stays
	 * local even when the item is contained.
	 */
	private long bitAttribute = 0;
	private String _complexDataTypeName = null;
	
	/**
	 * Leaves type and value null; when pi is non-null the item is contained, so those values are
	 * read from the data set instead.
	 */
	DataItemImpl(ProcessInstance pi, String name) throws ModelInternalException {
		Log.println(2,
			"DataItemImpl(pi, " + name + "): Inside Constructor");
		// Check for max size
		DataItemRefImpl.checkForMaxSize(name);
		_pi = pi;
		_name = name;
	}

	/**
	 * Builds a standalone item; a null name or type is logged and rejected with 19508, while a
	 * null value is stored as given and the id stays null.
	 */
	public DataItemImpl(String name, String type, String value) throws ModelInternalException {
		Log.println(2,
				"DataItemImpl(" + name + ", " + type + ", " + value + "): Inside Constructor");

		if (name == null || type == null) {
			ModelInternalException sof = 
				new ModelInternalException(19508);
			Log.println(0, "DataItemImpl<name,type,value>: " + sof);
			throw sof;
		}
		// Check for max size
		DataItemRefImpl.checkForMaxSize(name);
		_name = name;
		_type = type;
		_value = value;
		// This object is currently not part of any process instance
		_pi = null;
	}
	
	/**
	 * Stricter than the other constructors: a blank name or id is also rejected, and it throws
	 * ModelException rather than ModelInternalException.
	 */
	public DataItemImpl(String name, String id, String type, String value) throws ModelException {
		Log.println(2,
				"DataItemImpl(" + name + ", " + id + ", " + type + ", " + value + "): Inside Constructor");

		if (name == null || type == null || id == null || id.trim().length()==0 || name.trim().length()==0) {
			ModelException sof = 
				new ModelException(19508);
			Log.println(0, "DataItemImpl<name,id,type,value>: " + sof);
			throw sof;
		}
		// Check for max size
		DataItemRefImpl.checkForMaxSize(name);
		DataItemRefImpl.checkForIdMaxSize(id);
		// The id is accepted only if removing special characters leaves it equal apart from letter
		// case; otherwise 19515 is thrown.
		if (!id.equalsIgnoreCase(StringSanitizer.removeSpecialCharacters(id))){
			Log.println(0, "DataItemRefImpl<name,id,type,value> :  " + id);
			ModelException me = new ModelException(19515);
			throw me;
		}
		_name = name;
		_id = id;
		_type = type;
		_value = value;
		// This object is currently not part of any process instance
		_pi = null;
	}

	/**
	 * No value is given, so the default is looked up after the model type name has been converted
	 * to its server type.
	 */
	public DataItemImpl(String name, String type) throws ModelInternalException {
		Log.println(2,
				"DataItemImpl(" + name + ", " + type + "): Inside Constructor");

		if (name == null || type == null) {
			ModelInternalException sof = 
				new ModelInternalException(19508);
			Log.println(0, "DataItemImpl<name,type>: " + sof);
			throw sof;
		}
		
		// Check for max size
		DataItemRefImpl.checkForMaxSize(name);
		_name = name;
		_type = type;
		// This Data Item has a "null" value.  Set it to the default value for the type.
		_value = DataItemRefImpl.getDefaultValueForType(DataItemRefImpl.convTypeModelToServer(type));
		// This object is currently not part of any process instance
		_pi = null;
	}

	/**
	 * Fetches the whole data set on every call and scans it for the first entry whose name equals
	 * _name exactly, case included. It throws ModelException 18317 if none matches. If _pi is null
	 * or not a ProcessInstanceImpl, the resulting runtime exception is wrapped as 18350.
	 */
	private NameValueStruct getMyStruct() throws ModelException {
		try {
			// Get the complete process data set.
			NameValueStruct[] dataItems = ((ProcessInstanceImpl)_pi).getProxy().getAllProcessDataSetElements();
			int last = dataItems.length;
			for (int i = 0; i < last; i++)
				if (dataItems[i].name.equals(_name))
					return dataItems[i];

			// Data element does not exist.
			ModelException sof = new ModelException(18317L, _name);
			Log.println(0, "DataItemImpl.getMyStruct: " + sof);
			throw sof;
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		// Never happens.
		return null;
	}

	/**
	 * A standalone item keeps the name locally; a contained one reads and writes it on its
	 * entry of the process data set.
	 */
	public String getComplexDataTypeName() {
		try {
			if (!contained()) {
				return _complexDataTypeName;
			}
			return getMyStruct().getComplexDataTypeName();
		} catch (Exception e) {
			// Any failure, such as a missing data set entry, is only logged, and the method then
			// returns null.
			swallowException(e);
		}
		return null;
	}

	public void setComplexDataTypeName(String typeName) {
		try {
			if (!contained()) {
				_complexDataTypeName = typeName;
			} else {
				getMyStruct().setComplexDataTypeName(typeName);
			}
		} catch (Exception e) {
			// Failures are only logged, so the caller gets no sign that the name was not set.
			swallowException(e);
		}
	}

	private boolean contained() {
		// Contained means exactly that _pi is non-null.
		if (_pi == null)
			return false;
		return true;
	}

	/* package private */void setContainer(ProcessInstance pi) {
		// From here on the getters use the data set. The local fields keep their earlier values
		// and are not copied into it.
		Log.println(2, "DataItemImpl.setContainer");
		// This Data Item has been copied into a new Process Instance. Make a note of the parent.
		_pi = pi;
	}
	
	/**
	 * Always throws. A ModelException passes through as is, ModelInternalException and
	 * IflowException are wrapped by the one-argument constructor, and anything else becomes 18350
	 * with an empty parameter.
	 */
	private static void wrapAndThrow(Exception e) throws ModelException {
		ModelException newEx = null;
		if (e instanceof ModelException) {
			newEx = (ModelException) e;
		} else if (e instanceof ModelInternalException) {
			newEx = new ModelException(e);
		} else if (e instanceof IflowException) {
			newEx = new ModelException(e);
		} else {
			newEx = new ModelException(e, 18350L, "");
		}
		throw newEx;
	}
	
	private void swallowException(Exception e) {
	    // Only logs at level 0 with the item name; callers then fall through to their null or
	    // no-op result.
	    Log.println(0,"DataItemImpl.swallowException: "+_name+"): "+e);
	}
	
	
	public String getName() {
		Log.println(2, "DataItemImpl.getName");
		return _name;
	}

	public void setName(String name) throws ModelInternalException{
		Log.println(2, "DataItemImpl.setName(" + name + "): Started");
		
		// A null or blank name fails with 19508 before the size check runs.
		if (name == null || name.trim().length() == 0) {
			ModelInternalException sof = new ModelInternalException(19508);
			Log.println(0, "DataItemImpl.setName: " + sof);
			throw sof;
		}
		
		// Check for max size
		DataItemRefImpl.checkForMaxSize(name);
		// Allow name change only if not contained
		if (!contained() ){
			_name = name;
		}
		else {
			throw new ModelInternalException(10468);
		}
		Log.println(2, "DataItemImpl.setName(): Completed");
		return;
	}
	
	public void setIdentifier(String identifier) throws ModelException {
		Log.println(2, "DataItemImpl.setIdentifier(" + identifier + "): Started");
		
		// Checks run in this order: null or blank (19508), then length, then special characters
		// (19515), then containment (10468). A valid id on a contained item still fails at the
		// last step.
		if (identifier == null || identifier.trim().length() == 0) {
			ModelException sof = new ModelException(19508);
			Log.println(0, "DataItemImpl.setIdentifier: " + sof);
			throw sof;
		}
		
		// Check for max size
		DataItemRefImpl.checkForIdMaxSize(identifier);
		if (!identifier.equalsIgnoreCase(StringSanitizer.removeSpecialCharacters(identifier))){
			Log.println(0, "DataItemRefImpl.setIdentifier failed :  " + identifier);
			ModelException me = new ModelException(19515);
			throw me;
		}
		// Allow identifier change only if not contained
		if (!contained() ){
			_id = identifier;
		}
		else {
			throw new ModelException(10468);
		}
		Log.println(2, "DataItemImpl.setIdentifier(): Completed");
		return;
	}
	
	public String getIdentifier() {
		Log.println(2, "DataItemImpl.getIdentifier(): Started");
		
		try {
			if ( !contained() ) {
				Log.println(2, "DataItemImpl.getIdentifier(): Completed");
				return _id;
			}
			Log.println(2, "DataItemImpl.getIdentifier(): Completed");
			// For a contained item the id comes from the data set entry; if the lookup fails, null
			// is returned.
			return getMyStruct().id;
		} catch (Exception e) {
			swallowException(e);
		}
		Log.println(2, "DataItemImpl.getIdentifier(): Completed");
		return null;
	}

	public String getType() {
		Log.println(2, "DataItemImpl.getType(): Started");
		
		try {
			if (!contained()) {
				Log.println(2, "DataItemImpl.getType(): Completed");
				return _type;
			}
			Log.println(2, "DataItemImpl.getType(): Completed");
			// The data set stores the server type code, which is converted back to the model type
			// name.
			return DataItemRefImpl.convTypeServerToModel(getMyStruct().ve.type);
		} catch (Exception e) {
			swallowException(e);
		}
		Log.println(2, "DataItemImpl.getType(): Completed");
		return null;
	}
	
	public void setType(String type) {
		Log.println(2, "DataItemImpl.setType(" + type +"): Started");
		try {
			// Both refusals, 10468 for a contained item and 18080 for an invalid type, are caught
			// below and only logged. The method returns normally either way.
			if (contained() )
				throw new ModelException(10468);
			else {		
				if (DataItemRefImpl.validType(type)) {
					_type = type;
				} else {
					ModelException sof = new ModelException(18080);
					sof.setParam(0, type);
					Log.println(0, "DataItemImpl.setType: " + sof);
					throw sof;
				}
			}
		} catch (Exception e) {
			swallowException(e);
		}
		Log.println(2, "DataItemImpl.setType(): Completed");
	}
	
	public String getValue() {
		Log.println(2, "DataItemImpl.getValue(): Started");
		
		try {
			if (!contained()) {
				Log.println(2, "DataItemImpl.getValue(): Completed");
				return _value;
			}
			Log.println(2, "DataItemImpl.getValue(): Completed");
			// Any lookup failure is logged and turns into a null return.
			return getMyStruct().ve.value;
		} catch (Exception e) {
			swallowException(e);
		}
		Log.println(2, "DataItemImpl.getValue(): Completed");
		return null;
	}

	public void setValue(String value) {
		Log.println(2, "DataItemImpl.setValue(" + value + "): Started");
		try {
			// There are three outcomes: a standalone item stores the value locally; a contained
			// item in edit or structural edit mode pushes it to the process instance; any other
			// contained item ignores the call silently.
			if (!contained()) {
				_value = value;
			} else if (_pi.isInEditMode() || _pi.isInStructuralEditMode()) {
				// Write access is refused in BPI edit mode when the Read-Only attribute is set.
				if (_pi.isInEditMode() && (isReadOnly() || DataAttributes.isReadOnly(getMyStruct().attribute))){
					throw new ModelException(10465);
				}else {
					// A Properties object is a Hashtable, so a null value makes put throw
					// NullPointerException, which is caught and logged.
					Properties prop = new Properties();
					prop.put(_name, value);
					((ProcessInstanceImpl)_pi).setDataItemValues(prop, true);
				}
			} else {
				Log.println(2, "DataItemImpl.setValue(): Completed");
				return;
			}
		} catch (Exception e) {
			swallowException(e);
		}
		Log.println(2, "DataItemImpl.setValue(): Completed");
		return;
	}

	public boolean getDimension() throws ModelException {
		// Reads the flag from the data set entry. On a standalone item getMyStruct fails on the
		// null _pi, so this throws ModelException 18350.
		return DataAttributes.isDimension(getMyStruct().attribute);
	}

	public void setDimension(boolean value) throws ModelException {
		Log.println(2, "DataItemImpl.setDimension(" + value + "): Started");
		// Always throws 22601, naming the operation as its parameter.
		ModelException me = new ModelException(22601);
		me.setParam(0, "DataItemRef.setDimension");
		Log.println(2, "DataItemImpl.setDimension(): Completed");
		throw me;
	}

	public boolean getMeasure() throws ModelException {
		return DataAttributes.isMeasure(getMyStruct().attribute);
	}

	public void setMeasure(boolean value) throws ModelException {
		Log.println(2, "DataItemImpl.setMeasure(" + value + "): Started");
		ModelException me = new ModelException(22601);
		me.setParam(0, "DataItemRef.setMeasure");
		Log.println(2, "DataItemImpl.setMeasure(): Completed");
		throw me;
	}

	public String getCubeNames() throws ModelException {
		Log.println(2, "DataItemImpl.getCubeNames(): Started");
		try {
			// The plan's data item reference is looked up by name. Any exception, including the
			// one from a null _pi on a standalone item, is dropped without logging and null is
			// returned.
			ProcessInstanceImpl pii = (ProcessInstanceImpl) _pi;
			Log.println(2, "DataItemImpl.getCubeNames(): Completed");
			return pii.getInternalPlan().getDataItemRef(this._name).getCubeNames();
		} catch (Exception e) {}
		Log.println(2, "DataItemImpl.getCubeNames(): Completed");
		return null;
	}

	public void setCubeNames(String name) throws ModelException {
		// Only logs; the value is discarded.
		Log.println(2, "DataItemImpl.setCubeNames");
		return;
	}

	public String getAggregates() throws ModelException {
		Log.println(2, "DataItemImpl.getAggregates(): Started");
		try {
			// Works like getCubeNames: a standalone item or any lookup failure silently yields
			// null.
			ProcessInstanceImpl pii = (ProcessInstanceImpl) _pi;
			Log.println(2, "DataItemImpl.getAggregates(): Completed");
			return pii.getInternalPlan().getDataItemRef(this._name).getAggregates();
		} catch (Exception e) {}
		Log.println(2, "DataItemImpl.getAggregates(): Completed");
		return null;
	}

	public void setAggregates(String value) throws ModelException {
		// Only logs; the value is discarded.
		Log.println(2, "DataItemImpl.setAggregates");
		return;
	}
 
	public int compareTo(Object obj){
		Log.println(2, "DataItemImpl.compareTo(): Started");
		// A null argument counts as equal and returns 0. A non-DataItem argument throws
		// ClassCastException on the cast below.
		if ( obj == null ) {
			Log.println(2, "DataItemImpl.compareTo(): Completed");
			return 0;
		}
		
		DataItem tmp = (DataItem) obj;
		Log.println(2, "DataItemImpl.compareTo(): Completed");
		// Orders by String.compareTo, which is case-sensitive: "Amount" sorts before "amount"
		// because 'A' is 65 and 'a' is 97.
		return _name.compareTo(tmp.getName());
	}
	
	public void markAsWorkListUDA(boolean mark) throws ModelException {
		Log.println(2, "DataItemImpl.markAsWorkListUDA(" + mark + "): Started");
		// Only XML items are refused, with 30320, and only when marking; unmarking is always
		// allowed. The type may come from the data set when the item is contained.
		if (this.getType().equals("XML") && mark == true)
			throw new ModelException(30320);
		if (mark == true)
			bitAttribute = DataAttributes.setWorkListUDA(bitAttribute);
		else
			bitAttribute = DataAttributes.resetWorkListUDA(bitAttribute);
		Log.println(2, "DataItemImpl.markAsWorkListUDA(): Completed");
	}

	public boolean isWorkListUDA() throws ModelException {
		return (DataAttributes.isWorkListUDA(bitAttribute));
	}
	
	public void markUdaTracking(boolean mark) throws ModelException
	{
		Log.println(2, "DataItemImpl.markUdaTracking(" + mark + "): Started");
		// Changes only the local bit, even on a contained item.
		if (mark == true)
			bitAttribute = DataAttributes.setUdaTracking(bitAttribute);
		else
			bitAttribute = DataAttributes.resetUdaTracking(bitAttribute);
		Log.println(2, "DataItemImpl.markUdaTracking(): Completed");		
	}
	
	public boolean isUdaTracking() throws ModelException
	{
		return (DataAttributes.isUdaTrackable(bitAttribute));
	}
	
	public void markAsReadOnly(boolean mark) throws ModelException {
		Log.println(2, "DataItemImpl.markAsReadOnly(" + mark + "): Started");
		// The local flag set here is one of the two sources setValue checks in edit mode.
		if (mark == true)
			bitAttribute = DataAttributes.setReadOnly(bitAttribute);
		else
			bitAttribute = DataAttributes.resetReadOnly(bitAttribute);
		Log.println(2, "DataItemImpl.markAsReadOnly(): Completed");
	}

	public boolean isReadOnly() throws ModelException {
		return DataAttributes.isReadOnly(bitAttribute);
	}
	/**
	 * Extended attributes for the data element.  For internal use only.
	 * Not implemented; always throws.
	 */
	public Document getExtendedAttributes() throws ModelException {
		throw new ModelException(10468);
	}
	
	/**
	 * Set Extended attributes for the data element.  For internal use only.
	 * Not implemented; always throws.
	 */
	public void setExtendedAttributes(Document attrs) throws ModelException {
		throw new ModelException(10468);
	}

    public void setXSDSchema(Document schema) throws ModelException {
        
        Log.println(2,"DataItemImpl:setXSDSchema(): Started");
        
        // A non-XML item fails with 30305 because handleException always throws; an XML item
        // reaches the unconditional 30314 below, and the schema is never stored.
        if (!isXMLType())
        	handleException( null, 30305,"DataItemImpl.setXSDSchema(Document): ");
      
        Log.println(2,"DataItemImpl:setXSDSchema(): Completed");

        throw new ModelException(30314);
    }

    public Document getXSDSchemaAsDocument() throws ModelException {
        
		Log.println(2,"DataItemImpl:getXSDSchemaAsDocument(): Started");
		
		if (!isXMLType())
			handleException(null, 30305, "DataItemImpl.getXSDSchemaAsDocument(): ");
		// The schema comes from the process instance when contained, otherwise from the local field.
		String xsdSchema = (contained()) ? getMyStruct().getXMLSchema() : _xsdSchema; 
		Document docRes = null;
		try {
			if (xsdSchema != null)
				docRes = DOMUtils.convertStringToDocument(xsdSchema, false, true);
		} catch (Exception e) {
			// Parse failures become 30313.
			handleException(e, 30313, "DataItemImpl.getXSDSchemaAsDocument(): ");
		}
		Log.println(2,"DataItemImpl:getXSDSchemaAsDocument(): Completed");
		return  docRes;
    }

    public void setValue(Document value) throws ModelException {
        Log.println(2,"DataItemImpl:setValue(): Started");
        
		if (!this.isXMLType())
			handleException(null, 30305, "DataItemImpl.setValue(): ");

		try {
			// Delegating to setValue(String) brings its mode rules with it: a refused or ignored
			// write is logged or skipped, not thrown.
			setValue(DOMUtils.convertDomToString(value));
		} catch (Exception e) {
			handleException(e, 30302,
					"DataItemImpl.setValue(Document): ");
		}
		Log.println(2,"DataItemImpl:setValue(): Completed");
    }

    public Document getValueAsDocument() throws ModelException {
        Log.println(2,"DataItemImpl:getValueAsDocument(): Started");
		
		if (!this.isXMLType())
			handleException(null, 30305, "DataItemImpl.getValueAsDocument(): ");

		Document doc = null;
		// The value comes from getValue, so it is the data set value when contained; parse
		// failures become 30302.
		String value = getValue();
		try {
			doc = DOMUtils.convertStringToDocument(value, false, true);
		} catch (Exception e) {
			handleException(e, 30302,
					"DataItemImpl.getValueAsDocument(): ");
		}
		Log.println(2,"DataItemImpl:getValueAsDocument(): Completed");
		//Return the value of dataItem as a document.
		return  doc;  
    }

    public void setSubTreeValue(String XPath, Node value)throws ModelException {
        Log.println(2,"DataItemImpl:setSubTreeValue("+XPath+"): Started");
        
		if (!this.isXMLType())
			handleException(null, 30305, "DataItemImpl.setSubTreeValue(String,Node): ");

		// Each call parses the full value, changes the node at XPath and serializes the whole
		// document back through setValue.
		Document docAll = getValueAsDocument();
		try {
			docAll = XMLConversions.setSubstructureInDocument(docAll, XPath, value);
		} catch (TransformerException e) {
			handleException(e, 30302, 
					"DataItemImpl.setSubTreeValue(String,Node): ");
		}
		setValue(docAll);
		Log.println(2,"DataItemImpl:setSubTreeValue(): Completed");
    }

    public void setSubTreeValue(String XPath, String value) throws ModelException{
        Log.println(2,"DataItemImpl:setSubTreeValue("+XPath+", "+value+"): Started");
        
		if (!this.isXMLType())
			handleException(null, 30305, "DataItemImpl.setSubTreeValue(String,String): ");

		Element newChild = null;
		try {
			// The string must parse as an element; otherwise 30310 is thrown before the document
			// is touched.
			newChild = DOMUtils.convertStringToDom(value);
		} catch (Exception e) {
			handleException(e, 30310,
					"DataItemImpl.setSubTreeValue(String,String): ");
		}
		setSubTreeValue(XPath, (Node) newChild);
		Log.println(2,"DataItemImpl:setSubTreeValue(): Completed");
    }

    public void addSubTreeValue(String XPath, Node value) throws ModelException {
        Log.println(2,"DataItemImpl:addSubTreeValue("+XPath+"): Started");
        
		if (!this.isXMLType())
			handleException(null, 30305, "DataItemImpl.addSubTreeValue(String,Node): ");

        // Same read-modify-write cycle as setSubTreeValue, but the node is added at XPath instead
        // of replacing it.
        Document docAll = getValueAsDocument();
        try {
        	docAll = XMLConversions.addSubstructureToDocument(docAll, XPath, value);
        }catch(TransformerException e){
			handleException(e, 30302, 
					"DataItemImpl.addSubTreeValue(String,Node): ");
        }
        setValue(docAll);
        Log.println(2,"DataItemImpl:addSubTreeValue(): Completed");
    }

    public void addSubTreeValue(String XPath, String value) throws ModelException{
        Log.println(2,"DataItemImpl:addSubTreeValue("+XPath+", "+value+"): Started");
            	
		if (!this.isXMLType())
			handleException(null, 30305, "DataItemImpl.addSubTreeValue(String,String): ");
		
		Element newChild = null;
		try {
			// Parse failures of the new fragment become 30310.
			newChild = DOMUtils.convertStringToDom(value);
		} catch (Exception e) {
			handleException(e, 30310, "DataItemImpl.addSubTreeValue(String,String)");
		}
		addSubTreeValue(XPath, (Node) newChild);
		Log.println(2,"DataItemImpl:addSubTreeValue(): Completed");
    }

    public Node getSubTreeValue(String XPath) throws ModelException {
        Log.println(2,"DataItemImpl:getSubTreeValue("+XPath+"): Started");
        
		if (!this.isXMLType())
			handleException(null, 30305, "DataItemImpl.getSubTreeValue(String)");
		
		Node subtree = null;
		Document docAll;
		try {
			//Get the value of the dataItem.
			String xmlValue = getValue();
			// An empty value yields an empty document.
			if(xmlValue == null || xmlValue.trim().length() == 0){
				//Return an empty document.
				subtree = DOMUtils.createDocument();
			}
			// Otherwise select the node for the given XPath.
			else {
				//Convert the xmlValue to an xml document.
				docAll = DOMUtils.convertStringToDocument(xmlValue, true, true);
				//From the document created extract the nodes from the given XPath query.
				subtree = XPathAPI.selectSingleNode(docAll, XPath);
			}
		} catch (TransformerException tex) {
			// TransformerException is caught first so XPath errors map to 30302; every other
			// failure maps to 30303.
			handleException(tex, 30302, "DataItemImpl.getSubTreeValue(String)");
		} catch (Exception e) {
			handleException(e, 30303, "DataItemImpl.getSubTreeValue(String)");
		}
		// Throw an exception if the node returned is null.
		if (subtree == null) {
			handleException(null, 30308, "DataItemImpl.getSubTreeValue(String)");
		}
		// Throw an exception if the nodeType returned is not Element type.
		else if (subtree.getNodeType() != Node.ELEMENT_NODE) {
			handleException(null, 30319, "DataItemImpl.getSubTreeValue(String)");
		}
		Log.println(2,"DataItemImpl:getSubTreeValue(): Completed");
		return subtree;
    }

	public void deleteSubTreeValue(String XPath) throws ModelException {
		Log.println(2,"DataItemImpl:deleteSubTreeValue("+XPath+"): Started");
		
		if (!this.isXMLType())
			handleException(null, 30305, "DataItemImpl.deleteSubTreeValue(String)");

		Document newDoc = null;
		// The returned node belongs to a freshly parsed document, so detaching it from its parent
		// leaves that document as the new value.
		Node subtree = getSubTreeValue(XPath);
		if (subtree == null) {
			handleException(null, 30308, "DataItemImpl.deleteSubTreeValue(String)");
		}
		Node parent = null;
		try {
			parent = subtree.getParentNode();
		} catch (Exception e) {
			handleException(null, 30312, "DataItemImpl.deleteSubTreeValue(String)");
		}
		// A node with no parent cannot be detached and is reported as 30312.
		if (parent == null)
			handleException(null, 30312, "DataItemImpl.deleteSubTreeValue(String)");
		try {
			// removeChild returns the detached node, which still reports the same owner document,
			// now without that subtree.
			newDoc = parent.removeChild(subtree).getOwnerDocument();
			Log.println(2,"new document: " + DOMUtils.convertDomToString(newDoc)); 
		} catch (Exception e) {
			handleException(e, 30315, "DataItemImpl.deleteSubTreeValue(String)");
		}
		setValue(newDoc);
		Log.println(2,"DataItemImpl:deleteSubTreeValue(): Completed");
	}

	public void setElementValue(String XPath, String value) throws ModelException{
		Log.println(2,"DataItemImpl:setElementValue("+XPath+", "+value+"): Started");

		if (!this.isXMLType())
			handleException(null, 30305, "DataItemImpl.setElementValue(String,String)");
		
		Document docAll = getValueAsDocument();

		try {
			// A null result means the update failed and is reported as 30309. That ModelException
			// is not a TransformerException, so it passes out of the catch below.
			docAll = XMLConversions.setElementValue(docAll, XPath, value);
			if (docAll == null)
				handleException(null, 30309,
							"DataItemImpl:setElementValue(String,String)");
		} catch (TransformerException tex) {
			handleException(tex, 30302,
					"DataItemImpl.setElementValue(String,String)");
		}
		setValue(docAll);
		Log.println(2,"DataItemImpl:setElementValue(): Completed");
	}

	public String getElementValue(String XPath) throws ModelException{
		Log.println(2,"DataItemImpl.getElementValue("+XPath+"): Started");

		if (!this.isXMLType())
			handleException(null, 30305, "DataItemImpl.setElementValue(String,String): ");
		
		String eleValue = null;
        try{
	        // Works on the raw string value rather than a parsed document; XPath errors become
	        // 30303.
	        eleValue = XMLConversions.getElementValue(getValue(), XPath);
        } catch(TransformerException tex){
        	handleException(tex, 30303, "DataItemImpl.setElementValue(String,String): ");
        }
        Log.println(2,"DataItemImpl.getElementValue(): Completed");
        return eleValue ;
    }

    public void validateContent() throws ModelException{
    	Log.println(2, "DataItemImpl.validateContent(): Started");
    	
		if (!this.isXMLType())
			handleException(null, 30305, "DataItemImpl.validateContent(): ");

    	try{
    		// When no schema is found the content is not validated and the method returns
    		// normally.
    		Document schemaDoc = getXSDSchemaAsDocument();
			if(schemaDoc != null)
			{
	    		Document xmlDoc = getValueAsDocument();
				XMLConversions.validateDocument(xmlDoc, getXSDSchemaAsDocument());
			}
			
        } catch(SAXException e){
			handleException(e, 30311, "DataItemImpl.validateContent(): ");
        } catch(IOException e){
			handleException(e, 30311, "DataItemImpl.validateContent(): ");
        }
        Log.println(2,"DataItemImpl.validateContent(): Completed");
    }

	/**
	 * Always throws, so callers use it as a guard that ends the method. With a cause it wraps that
	 * cause; otherwise it carries only the code, and the message is logged with the method prefix
	 * at level 0.
	 */
	private void handleException(Exception causingException, int errorCode,String methodIndicator) throws ModelException {

		ModelException me = null;
		if (causingException != null) {
			me = new ModelException(errorCode, causingException);
		} else {
			me = new ModelException(errorCode);
		}
		Log.println(0, methodIndicator + me);
		throw me;
	}
    
	private boolean isXMLType()
	{
		// An exact, case-sensitive match on getType, which for a contained item is the model name
		// converted from the server type.
		return (this.getType().equals("XML"));
	}
}
