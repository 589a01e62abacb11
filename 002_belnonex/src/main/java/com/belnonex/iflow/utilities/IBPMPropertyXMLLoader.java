package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.validator.impl.IBPMPropValidatorStruct;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/***************************************************************************
 * 
 * This is a Utility class to read the properties from an XML file
 * and return the validators for each property in IBPMPropValidatorStruct
 * object.
 * 
 * 
 * This class uses IBPMProperties.xml file for reading the properties.
 * 
 * <code>
 * <?xml version="1.0" encoding="UTF-8"?>
 * <properties>
 *   <property_group name=”SystemGeneratedEvents.0.93”>
 *     <property name=”HeartbeatDuration” type=”integer unit in minutes” >
 *       <validationRules>
 *         <validator type=”EnumValidator” value=”5,10,15,20,25,30” />
 *         <validator type=”StringValidator” regexp=”(abc)|(xyz)”/>
 *       </validationRules>
 *     </property>
 *   </property_group>
 * </properties>
 * </code>
 * 
 * loadIBPMProperties() method returns a Map of Property Name
 * vs IBPMPropValidatorStruct object. IBPMPropValidatorStruct object has
 * Property name, property type and an array of (HashMap). Each element in the
 * array is a HashMap and has following key value pairs.
 * 
 * <code>
 * HashMap.put("type", "EnumValidator");
 * HashMap.put("type", "StringValidator");
 * etc....
 * HashMap.put("value", "5,10,15,20,25,30");
 * HashMap.put("regexp", "(abc)|(xyz)");
 * </code>
 * 
 */

public class IBPMPropertyXMLLoader {
	
	// Logging module handler
	private static DebugLog dLog = new DebugLog("IBPMPropertyXMLLoader");
	
	/**
	 * The XML is read from the class loader root. Every failure, including the
	 * ServerOperationFailed codes thrown inside this try, reaches the caller wrapped as 40816 with
	 * the original as its cause.
	 */
	public static Map loadIBPMProperties() throws ServerOperationFailed{
		dLog.prn(5, "IBPMPropertyXMLLoader.loadIBPMProperties(): started");

		final String IBPM_PROPERTIES_XML = "IBPMProperties.xml";
		final String ELE_PROPERTIES = "properties";
		final String ELE_VALIDATION_RULES = "validationRules";
		final String ELE_NAME = "name";
		final String ELE_TYPE = "type";
		try {
			InputStream in = com.belnonex.iflow.utilities.IBPMPropertyXMLLoader.class.getClassLoader().getResourceAsStream(IBPM_PROPERTIES_XML);  
			if (in==null) {
				ServerOperationFailed sof =  new ServerOperationFailed(40846);
				sof.setParam(0, IBPM_PROPERTIES_XML);
				throw sof;
			}
			Document doc = DOMUtils.parseXMLInputStream(in);
			doc.getDocumentElement().normalize();
			Element root = doc.getDocumentElement() ;
			
			//This is the return object.
			// key:     property name
			// value:   IBPMPropValidatorStruct object
			Map properties = new HashMap() ;
			
			// Both a missing root and a root other than <properties> give 23012.
			if (root==null) {
				ServerOperationFailed sof =  new ServerOperationFailed(23012);
				sof.setParam(0, ELE_PROPERTIES);
				throw sof;
			} else if (!root.getTagName().equals(ELE_PROPERTIES)) {
				ServerOperationFailed sof =  new ServerOperationFailed(23012);
				sof.setParam(0, ELE_PROPERTIES);
				throw sof;
			}
			
			// Every child of the root is treated as a group whatever its tag, and the group name
			// is not kept. Property names therefore share one namespace across groups.
			List groupElements = DOMUtils.getChildElementsList(root);
			Iterator groupElementsItr = groupElements.iterator();
			while (groupElementsItr.hasNext()) {
				// This for Property Groups
				Element groupEle = (Element)groupElementsItr.next();
				List propertyElements = DOMUtils.getChildElementsList(groupEle);
				
			 	Iterator propertyElementsItr = propertyElements.iterator();
			 	
				while (propertyElementsItr.hasNext()) {
					// This for Properties under each group
					Element propertyEle = (Element)propertyElementsItr.next();
				    List details = DOMUtils.getChildElementsList(propertyEle);
				    Iterator detailsItr = details.iterator();
				    
				    // array of HashMap, which has the Property Validators fetched/loaded from XML.
				    HashMap[] validators = null;
				    
				    while (detailsItr.hasNext()) {
				    	// This is either 'validationRules' element or other element descriptive element.
				    	// 'validationRules' is handled and others are not handled. 
				    	int validatorIndex = 0;
						Element detailsEle = (Element)detailsItr.next();
						String tagName = detailsEle.getTagName();
						if (tagName.equals(ELE_VALIDATION_RULES)){
							
							// Get the validator elements and store in validators variable/array.
							List validatorList = DOMUtils.getChildElementsList(detailsEle);
							// Sized to the child element count, so every slot is filled by the
							// loop below.
							validators = new HashMap[validatorList.size()];
							Iterator validatorListItr = validatorList.iterator();
							while(validatorListItr.hasNext()){
								
								// Store the validator attributes in HashMap's '_validatorAttributes' 
								// and set this HashMap in the Array of validators at validatorIndex.
								HashMap _validatorAttributes = new HashMap();
								Element validatorEle = (Element)validatorListItr.next();	
								NamedNodeMap attributes = validatorEle.getAttributes();
								// Every attribute is copied under its own name. For example,
								// type="EnumValidator" value="5,10" gives {type=EnumValidator,
								// value=5,10}.
								for(int j=0;j<attributes.getLength();j++){
									Node attr = attributes.item(j);
									_validatorAttributes.put(attr.getNodeName(),attr.getNodeValue());
								}
								validators[validatorIndex] = _validatorAttributes;	
								validatorIndex++;
							}
						}
					}
				    // Build the IBPMPropValidatorStruct object from the property values fetched.
				    // Name attribute of <property> element represent property name.
					String propName = propertyEle.getAttribute(ELE_NAME);
					
					// A name repeated anywhere in the file, even in another group, is rejected
					// with 40807.
					if (properties.containsKey(propName)) {
						ServerOperationFailed sof =  new ServerOperationFailed (40807);
						sof.setParam(0, propName);
						throw sof ;
					}
					
					// type attribute of <property> element represents property type.
					IBPMPropValidatorStruct propVal = new IBPMPropValidatorStruct(propName,propertyEle.getAttribute(ELE_TYPE), validators) ;
					properties.put(propName,propVal) ;
					dLog.prn(5, "IBPMPropertyXMLLoader.loadIBPMProperties(): completed");
				}
			}   
			return properties;
		} 
		catch (Exception e) 
		{
            ServerOperationFailed sof =  new ServerOperationFailed(40816, e);
			sof.setParam(0, e.getMessage());
			throw sof;
		}
	}
	
}
