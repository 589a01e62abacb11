/*
 * Starts a sub-process on a remote engine and returns the key the remote side gives back, using
 * one of two exchanges: an ASAP request inside a SOAP skeleton, or a plain <swap> XML document
 * written to an HTTP connection. Both paths read the data mapping from the activity definition's
 * private data and resolve each mapping's source to a data-set element id of the calling process
 * definition. They then fetch those values from the process instance, rename them to the mapping's
 * target identifier and write them as children of a context-data element. The ASAP path first asks
 * the remote engine for its context-data schema, and getContextDataNamespace stores
 * elementFormDefault and contextDataOrder in instance fields that the create request then reads.
 * Exceptions raised inside either method's try block, including its own lookup failure, leave as
 * ServerOperationFailed carrying the sub-process URI and the linkage user.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.WfxmlAddressUtil;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.internal.XMLConversions;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.intf.BaseProcessDefinitionIntf;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract class from which all other ActivityType classes descend.
 */
public abstract class BaseActivityType {
	/** The name of this activity type */
	protected String name;
	
	/** The type of this activity type */
	protected int type;
	
	/** the description of this activity type */
	protected String description;
	
	/** whether this activity type has a work item */
	protected boolean hasWorkItem;
	
	/** whether this activity type has a body script */
	protected boolean hasBodyScript;
	
	/** whether this activity type has an epilogue script */
	protected boolean hasEpilogScript;
	
	// Debugging
	private DebugLog dLog = new DebugLog("BaseActivityType");
	/**
	 * Namespace URIs, element prefixes and xmlns attribute names for the SOAP envelope, ASAP and
	 * the pd context-data namespace.
	 */
	String soapUri = "http://schemas.xmlsoap.org/soap/envelope/";
	String soapPrefix = "env:";
	String soapNSattr = "xmlns:env";
	String asapUri = "http://www.oasis-open.org/asap/0.9/asap.xsd";
	String asapPrefix = "as:";
	String asapNSattr = "xmlns:as";
	String iflowNSPrefix = "pd:";
	String iflowNSattr = "xmlns:pd";
	/**
	 * Copied from the remote schema by getContextDataNamespace and null until that runs; the value
	 * "qualified" makes data items get the pd: prefix and makes ContextData declare xmlns:pd.
	 */
	private String elementFormDefault = null;
	/**
	 * Names of the ContextDataType sequence elements in schema order, rebuilt on every
	 * GetProperties call; it fixes both which mapped items are sent in the ASAP request and their
	 * order.
	 */
	private Vector contextDataOrder;
	
	/**
	 * Constructor
	 * 
	 * @param name of this activity type
	 * @param type of this activity type
	 * @param description of this activity type
	 * @param hasWorkItem
	 * @param hasBodyScript
	 * @param hasEpilogScript 
	 */
	public BaseActivityType(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript) {
		this.name = name;
		this.type = type;
		this.description = description;
		this.hasWorkItem = hasWorkItem;
		this.hasBodyScript = hasBodyScript;
		this.hasEpilogScript = hasEpilogScript;
	}
	
	/**
	 * Each concrete subclass reports which ActivityTypeValues kind it represents.
	 */
	public abstract ActivityTypeValues getActivityType();
	
	/**
	 * Sends a GetPropertiesRq to the sub-process definition URI, returns the schema's
	 * targetNamespace, and, as a side effect, sets elementFormDefault and contextDataOrder. For
	 * example, a ContextDataType whose sequence holds elements a then b leaves contextDataOrder as
	 * [a, b].
	 */
	private String getContextDataNamespace( String subProcDefUri, long pid, long aid, String observerURI, String tenantSwapLinkageUser, String tenantSwapLinkagePassword ) throws Exception {
		// Form a GetProperties Request and send it to the sub-process engine.
		Document doc = DOMUtils.createDocument();
		Element i_bodyTag = AsapUtils.makeRequestSkeleton( doc, observerURI, subProcDefUri );
		Element GetPropertiesTag = doc.createElementNS( asapUri, asapPrefix+"GetPropertiesRq" );
		i_bodyTag.appendChild( GetPropertiesTag );
		// The request is sent with the tenant linkage credentials, and the reply is then walked by
		// child name: GetPropertiesRs, ContextDataSchema, schema.
		Element outerGetPropertiesRsTag = AsapUtils.sendRequestGetResponse(doc, subProcDefUri, tenantSwapLinkageUser, tenantSwapLinkagePassword );
		Element GetPropertiesRsTag = AsapUtils.getNamedChildElement( outerGetPropertiesRsTag, "GetPropertiesRs" );
		Element ContextDataSchemaTag = AsapUtils.getNamedChildElement( GetPropertiesRsTag, "ContextDataSchema" );
		Element schemaTag = AsapUtils.getNamedChildElement( ContextDataSchemaTag, "schema" );
		// DOM getAttribute returns an empty string, not null, when the attribute is absent.
		String contextDataNamespace = schemaTag.getAttribute("targetNamespace");
		// Get the elementFormDefault setting.
		elementFormDefault = schemaTag.getAttribute("elementFormDefault");
		// Record the order of the data items in ContextDataType, matching elements by local name.
		contextDataOrder = new Vector();
		Element schemaSubElements[] = AsapUtils.getAllChildElements(schemaTag);
		for (int i=0; i<schemaSubElements.length; i++) {
			Element e = schemaSubElements[i];
			// Only the complexType named ContextDataType is read; within its sequence, only
			// children whose local name is element are recorded.
			if (e.getLocalName().equals("complexType")) {
				if (e.getAttribute("name").equals("ContextDataType")) {
					Element sequenceTag = AsapUtils.getNamedChildElement( e, "sequence" );
					Element sequenceSubElements[] = AsapUtils.getAllChildElements(sequenceTag);
					for (int j=0; j<sequenceSubElements.length; j++) {
						Element dataItemTag = sequenceSubElements[j];
						if (dataItemTag.getLocalName().equals("element")) {
							String dataItemName = dataItemTag.getAttribute("name");
							contextDataOrder.add(dataItemName);
						}
					}
				}
			}
		}
		return contextDataNamespace;
	}
	
	/**
	 * Perform an ASAP interaction with a sub-process engine.  Send details of
	 * the new process to instantiate, and get back the process instance key.
	 */
	protected String sendAsapCreateRemoteSubProcess( String subProcDefUri, BaseProcessInstanceIntf procInst, BaseProcessDefinitionIntf procDef, ActivityInstanceStruct actInst, ActivityDefinitionStruct actDef, long pid, String tenantName, String applicationId, String tenantSwapLinkageUser, String tenantSwapLinkagePassword ) throws ServerOperationFailed {
		// Queries the schema first, then builds the CreateInstanceRq with descriptive fields and
		// the mapped context data, sends it, and returns the InstanceKey text from the reply.
		dLog.prn( 2, "sendAsapCreateRemoteSubProcess(" + subProcDefUri + ", " + pid + "): Started" );
		try {
			long aid = actInst.getActivityInstanceId();
		
			// Work out the observer URI that will be sent in the observerKey field.
			String serverUrl = BaseSystemEnvironment.vServerBaseURL;
			// The observer address encodes the server base URL, tenant, application, activity
			// instance id and process instance id, so the remote engine can report back to this
			// activity.
			String observerURI = WfxmlAddressUtil.getActivityObserverAddress( serverUrl, tenantName, applicationId, aid, pid );
			
			// This must run before elementFormDefault and contextDataOrder are read below; the
			// GetProperties skeleton uses the observer address without the extra query parameters.
			String contextDataNamespace = getContextDataNamespace( subProcDefUri, pid, aid, observerURI, tenantSwapLinkageUser, tenantSwapLinkagePassword );
						
			Document doc = DOMUtils.createDocument();

			// Add info identifying the calling process instance to the observer URI.
			observerURI = observerURI + "&piname=" + URLEncoder.encode(procInst.getLabel(), "UTF-8") + 
									"&pdid=" + procDef.getTWFElementId() +
									"&pdname=" + URLEncoder.encode(procDef.getAllDetails().label, "UTF-8") +
									"&actdefid=" + actInst.getActivityDefinitionId() +
									"&actdefname=" + URLEncoder.encode(actInst.getActivityLabel(), "UTF-8");
			
			Element i_bodyTag = AsapUtils.makeRequestSkeleton( doc, observerURI, subProcDefUri );

			//
			// Send a CreateInstanceRq.
			//
			
			Element CreateInstanceRqTag = doc.createElementNS( asapUri, asapPrefix+"CreateInstanceRq" );
			i_bodyTag.appendChild( CreateInstanceRqTag );
			
			// The child elements get the as: prefix through createElement with a qualified name;
			// only CreateInstanceRq is created with the ASAP namespace URI.
			Element StartImmediatelyTag = doc.createElement( asapPrefix+"StartImmediately" );
			StartImmediatelyTag.appendChild( doc.createTextNode("true") );
			CreateInstanceRqTag.appendChild(StartImmediatelyTag);
			
			Element ObserverKeyTag = doc.createElement( asapPrefix+"ObserverKey" );
			ObserverKeyTag.appendChild( doc.createTextNode(observerURI) );
			CreateInstanceRqTag.appendChild(ObserverKeyTag);
			
			Element NameTag = doc.createElement( asapPrefix+"Name" );
			NameTag.appendChild( doc.createTextNode(procInst.getLabel()) );
			CreateInstanceRqTag.appendChild(NameTag);
			
			Element SubjectTag = doc.createElement( asapPrefix+"Subject" );
			SubjectTag.appendChild( doc.createTextNode(procInst.getTitle()) );
			CreateInstanceRqTag.appendChild(SubjectTag);
			
			Element DescriptionTag = doc.createElement( asapPrefix+"Description" );
			DescriptionTag.appendChild( doc.createTextNode(procInst.getDescription()) );
			CreateInstanceRqTag.appendChild(DescriptionTag);
			
			// Make the ContextData tag, and add all other relevant names below it.
			Element ContextDataTag = doc.createElement( asapPrefix+"ContextData" );
			// With qualified element form, ContextData declares xmlns:pd as the schema's namespace
			// so that the pd:-prefixed data items below resolve to it.
			if ( elementFormDefault.equals("qualified") ) {
				// ContextData element needs the namespace prefix.
				ContextDataTag.setAttribute( iflowNSattr, contextDataNamespace );
			}
			CreateInstanceRqTag.appendChild(ContextDataTag);
			
			// First of all, read in the mapping data.
			// This is retrieved from the private data of the specified activity
			// definition.
			SubProcessPD privateData = null;
			DataMapping dataMap = null;
			Vector dataMapElemList;
			// Private data is UTF-8 XML; an empty array leaves the mapping list empty, so no data
			// items are sent.
			if (actDef.privateData.length > 0) {
				privateData = SubProcessPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
				dataMap = privateData.getDataMapping();
			}
			dataMapElemList = (dataMap != null) ? dataMap.getDataMappingElements() : new Vector();
			DataSetDefinitionStruct sourceDataSet = procDef.getProcessDataSetDefinition();
			DataSetDefinitionElementStruct[] sourceDataSetElems = sourceDataSet.elements;
			
			// Indexed in step with dataMapElemList. A mapping source matches a data-set element by
			// either its id or its name, and the element's id is stored; for example, source
			// "Amount" matching an element named Amount with id "7" stores "7".
			String[] sourceIdentifiers = new String[dataMapElemList.size()];
			for(int i = 0; i<dataMapElemList.size(); i++){
				int j;

				for(j = 0; j < sourceDataSetElems.length; j++){
					String sourceDataSetElement = ((DataMappingElement) dataMapElemList.elementAt(i)).sourceDataSetElementIdentifier;			
					if(sourceDataSetElement.equals(sourceDataSetElems[j].id) || sourceDataSetElement.equals(sourceDataSetElems[j].name)){
						sourceIdentifiers[i] = sourceDataSetElems[j].id;
						break;
					}
				}
				// The inner loop ran to the end without a break, so no element matched; the error
				// carries the unresolved identifier and is wrapped again by the catch below.
				if(j == sourceDataSetElems.length){
					ServerOperationFailed sof = new ServerOperationFailed(10438, ((DataMappingElement) dataMapElemList.elementAt(i)).sourceDataSetElementIdentifier);
					dLog.prnEx(sof, "sendAsapCreateRemoteSubProcess: ");
					throw sof;
				}
			}
			// Parallel to the mapping list; either entry may be null when the mapping has no
			// XPath.
			String xPathTargetSettingsForMapping[] = new String[dataMapElemList.size()];
			String xPathSourceSettingsForMapping[] = new String[dataMapElemList.size()];
			for (int i=0; i<dataMapElemList.size(); i++) {
				xPathTargetSettingsForMapping[i] = ((DataMappingElement)dataMapElemList.elementAt(i)).getXPathForTargetDataSetElement();
				xPathSourceSettingsForMapping[i] = ((DataMappingElement)dataMapElemList.elementAt(i)).getXPathForSourceDataSetElement();
			}
			// Values for all resolved ids are fetched in a single call.
			NameValueStruct[] piDataItems = procInst.getProcessDataSetElementsById( sourceIdentifiers );
			
			// Now put the final data to be passed across into a Vector, in the correct order.
			Vector finalDataMap = new Vector();
			Vector finalMappingIndex = new Vector();
			String contextDataElementName;
			// The outer loop walks the schema order, so items are emitted in ContextDataType
			// sequence order, and mappings whose target is not in the schema are dropped. For
			// example, order [b, a] with mappings 0→a and 1→b gives finalDataMap [b item, a item]
			// and finalMappingIndex [1, 0].
			for (int i=0; i<contextDataOrder.size(); i++) {
				contextDataElementName = (String)contextDataOrder.elementAt(i);
				for (int j=0; j<dataMapElemList.size(); j++) {
					DataMappingElement dme = (DataMappingElement)dataMapElemList.elementAt(j);
					String targetId = dme.targetDataSetElementIdentifier;
					boolean input = dme.fromSource;
					if ( targetId.equals(contextDataElementName) ) {
						if ( input ) {
							String sourceId = sourceIdentifiers[j];
							for (int k=0; k<piDataItems.length; k++) {
								if( piDataItems[k].id.equals(sourceId) ){
									// The returned struct's id is overwritten in place with the
									// target name, which later becomes the element name.
									piDataItems[k].id =  targetId;
									finalDataMap.addElement( piDataItems[k] );
									// The mapping index is kept so that each item's XPath settings
									// can be found later.
									finalMappingIndex.addElement( Integer.valueOf(j) );
									break;
								}
							}
						}
						// Stops at the first mapping with this target whether or not it is an
						// input, so a later mapping to the same target is never used.
						break;
					}
				}
			}
			
			NameValueStruct nvs = null;
			String elementName;
			for (int i=0; i<finalDataMap.size(); i++) {
				
				nvs = (NameValueStruct)finalDataMap.elementAt(i);
				// m indexes the XPath arrays for the mapping that produced this item.
				int m = ((Integer)finalMappingIndex.elementAt(i)).intValue();
				elementName = null;
				// With qualified form, an item with id amount becomes element pd:amount; otherwise
				// it becomes plain amount.
				if ( elementFormDefault.equals("qualified") ) {
					// Element name needs to be prefixed with a namespace prefix.
					elementName = iflowNSPrefix + nvs.id;
				} else {
					elementName = nvs.id;
				}
				Element dataItemNameTag = doc.createElement( elementName );
				
				
				String dataItemValue = nvs.ve.value;
				// Type 9: timestamp value
				if (nvs.ve.type == 9){
					dataItemValue = AsapUtils.convIflowDateToXsdDate(dataItemValue);
				}
				// Type 11: XML string value
				if (nvs.ve.type == 11 ){
					// When a source XPath is set, only the selected node, serialised back to text,
					// replaces the whole XML value; otherwise the full XML string is sent.
					if (xPathSourceSettingsForMapping[m] != null) {
						dataItemValue = XMLConversions.convertDomToString( XMLConversions.getNodeFromDocument( dataItemValue, xPathSourceSettingsForMapping[m] ), false );
					}
				}
				
				// The value goes in as a text node, so any XML markup in it is escaped when the
				// document is serialised.
				dataItemNameTag.appendChild( doc.createTextNode(dataItemValue) );
				// The target XPath travels as an attribute of the item only when the mapping
				// defines one.
				if ( xPathTargetSettingsForMapping[m] != null ) {
					dataItemNameTag.setAttribute("TargetXpath", xPathTargetSettingsForMapping[m]);
				}
				
				ContextDataTag.appendChild(dataItemNameTag);
			}
			
			Element outerCreateInstanceRsTag = AsapUtils.sendRequestGetResponse(doc, subProcDefUri, tenantSwapLinkageUser, tenantSwapLinkagePassword );
			Element CreateInstanceRsTag = AsapUtils.getNamedChildElement( outerCreateInstanceRsTag, "CreateInstanceRs" );
			
			dLog.prn( 2, "sendAsapCreateRemoteSubProcess(): Completed");
			return AsapUtils.getChildTagValue( CreateInstanceRsTag, "InstanceKey" );
		} catch( Exception ex ) {
			// The first message parameter is actDef.subProcessDefinitionURI, not the subProcDefUri
			// argument.
			ServerOperationFailed sof = new ServerOperationFailed(10098,ex);
			sof.setParam(0, actDef.subProcessDefinitionURI);
			sof.setParam(1, tenantSwapLinkageUser);
			dLog.prnEx(sof, "sendAsapCreateRemoteSubProcess(): ");
			throw sof;
		}
	}
	
	/**
	 * Perform a SWAP interaction with a remote client.  This should create a process
	 * at the specified URI with the specified data set elements, and return the
	 * process key to identify the process instantiation.
	 */
	protected String sendSwapCreateRemoteSubProcess( String subProcDefUri, BaseProcessInstanceIntf procInst, BaseProcessDefinitionIntf procDef, ActivityInstanceStruct actInst, ActivityDefinitionStruct actDef, long pid, String tenantName, String applicationId, String tenantSwapLinkageUser, String tenantSwapLinkagePassword ) throws ServerOperationFailed {
		// Opens the connection and builds a <swap> CREATEPROCESSINSTANCE document with request id,
		// observer, descriptive fields, mapped context data, custom attributes, global key and
		// startImmediately. It then writes the document, parses the reply and returns its key.
		dLog.prn( 2, "sendSwapCreateRemoteSubProcess(" + subProcDefUri + ", " + pid + "): Started" );
		try {
			// The same connection is written through getOutputStream and then read through
			// getInputStream further down.
			HttpURLConnection conn = AsapUtils.createConnection( subProcDefUri, tenantSwapLinkageUser, tenantSwapLinkagePassword );
			Document doc = DOMUtils.createDocument();
			
			// Form a CreateProcess SWAP XML document and send it.
			// Form the XML <swap> element.
			Element swapTag = doc.createElement( "swap" );
			doc.appendChild( swapTag );
			
			// <method> and </method>.
			Element methodTag = doc.createElement( "method" );
			methodTag.appendChild( doc.createTextNode("CREATEPROCESSINSTANCE") );
			swapTag.appendChild( methodTag );
			
			// Add a <requestId> element
			String serverName = BaseSystemEnvironment.vServerName;
			Random rand = new Random();
			// The request id is the server name followed by a random long in decimal, for example
			// "srv1" and -42 giving "srv1-42"; nothing checks it for uniqueness.
			String randomRequestId = serverName + Long.toString( rand.nextLong() );
			Element requestIdTag = doc.createElement( "requestId" );
			requestIdTag.appendChild( doc.createTextNode(randomRequestId) );
			swapTag.appendChild( requestIdTag );
			
			// Work out the observer URI that will be sent in the <observer> element,
			// including info about the calling process instance.
			String serverUrl = BaseSystemEnvironment.vServerBaseURL;
			String observerURI = WfxmlAddressUtil.getActivityObserverAddress( serverUrl, tenantName, applicationId, actInst.getActivityInstanceId(), pid );
			// Same calling-process query parameters as in the ASAP path, with labels URL-encoded.
			observerURI = observerURI + "&piname=" + URLEncoder.encode(procInst.getLabel(), "UTF-8") + 
							"&pdid=" + procDef.getTWFElementId() +
							"&pdname=" + URLEncoder.encode(procDef.getAllDetails().label, "UTF-8") +
							"&actdefid=" + actInst.getActivityDefinitionId() +
							"&actdefname=" + URLEncoder.encode(actInst.getActivityLabel(), "UTF-8");

			// <observer> element.
			Element observerTag = doc.createElement( "observer" );
			observerTag.appendChild( doc.createTextNode(observerURI) );
			swapTag.appendChild( observerTag );
			
			// <subject> element.
			Element subjectTag = doc.createElement( "subject" );
			subjectTag.appendChild( doc.createTextNode(procInst.getLabel()) );
			swapTag.appendChild( subjectTag );
			
			// <description> element.
			Element descriptionTag = doc.createElement( "description" );
			descriptionTag.appendChild( doc.createTextNode(procInst.getDescription()) );
			swapTag.appendChild( descriptionTag );
			
			//<contextData> element.
			// First of all, read in the mapping data.
			// This is retrieved from the private data of the specified activity
			// definition.
			SubProcessPD privateData = null;
			Vector dataMapElemList;
			DataMapping dataMap = null;
			if (actDef.privateData.length > 0) {
				privateData = SubProcessPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
				dataMap = privateData.getDataMapping();
			}
			dataMapElemList = (dataMap != null) ? dataMap.getDataMappingElements() : new Vector();
			
			String[] sourceIdentifiers = new String[dataMapElemList.size()];
			// targetIdentifiers is filled only for mappings whose source resolved, in step with
			// sourceIdentifiers.
			String[] targetIdentifiers = new String[dataMapElemList.size()];
			
			NameValueStruct[] sourceAVL = null;
			DataSetDefinitionElementStruct[] sourceDataSetElems = null;
			
			DataSetDefinitionStruct sourceDataSet = procDef.getProcessDataSetDefinition();
			sourceDataSetElems = sourceDataSet.elements;
			
			
			for(int i = 0; i<dataMapElemList.size(); i++){
				int j;

				for(j = 0; j < sourceDataSetElems.length; j++){
					String sourceDataSetElementID = ((DataMappingElement) dataMapElemList.elementAt(i)).sourceDataSetElementIdentifier;			
					if(sourceDataSetElementID.equals(sourceDataSetElems[j].id) || sourceDataSetElementID.equals(sourceDataSetElems[j].name)){
						sourceIdentifiers[i] = sourceDataSetElems[j].id;
						targetIdentifiers[i] = ((DataMappingElement) dataMapElemList.elementAt(i)).targetDataSetElementIdentifier;
						break;
					}
				}
				if(j == sourceDataSetElems.length){
					ServerOperationFailed sof = new ServerOperationFailed(10438, ((DataMappingElement) dataMapElemList.elementAt(i)).sourceDataSetElementIdentifier);
					dLog.prnEx(sof, "sendSwapCreateRemoteSubProcess: ");
					throw sof;
				}
			}
			
			sourceAVL = procInst.getProcessDataSetElementsById(sourceIdentifiers);
			Vector finalDataMap = new Vector();
			
			// Unlike the ASAP path, items follow the mapping list order with no schema; each
			// fromSource mapping whose value came back adds one item, renamed in place to its
			// target.
			for(int j = 0; j < sourceIdentifiers.length; j++){
				if(((DataMappingElement) dataMapElemList.elementAt(j)).fromSource){
					for(int k = 0; k < sourceAVL.length; k++){
						if(sourceAVL[k].id.equals(sourceIdentifiers[j])){
							sourceAVL[k].id =  targetIdentifiers[j];
							finalDataMap.addElement(sourceAVL[k]);
							break;
						}
					}
				}
			}
			
			
			Element contextDataTag = doc.createElement( "contextData" );
			swapTag.appendChild( contextDataTag );
			
			NameValueStruct nvs = null;
			for (int k=0; k<finalDataMap.size(); k++) {
				nvs = (NameValueStruct)finalDataMap.elementAt(k);
				
				// The element is named after the target id with no namespace, and the value is
				// sent unchanged, with no date conversion or XPath selection.
				Element dataItemNameTag = doc.createElement( nvs.id );
				dataItemNameTag.appendChild( doc.createTextNode(nvs.ve.value) );
				
				contextDataTag.appendChild(dataItemNameTag);
			}
			
			// Add custom attributes and the global key.
			boolean globalKeyTagAdded = false;
			// Every data-set element is scanned: names starting with _custom become top-level
			// elements without the leading underscore (for example, _customPriority becomes
			// customPriority), and _globalKey becomes globalKey.
			AVLElement[] customNvs = procInst.getAllProcessDataSetElements(null);
			for ( int i=0; i<customNvs.length; i++ ) {
				if ( customNvs[i].name.startsWith("_custom") ) {
					Element customAttributeTag = doc.createElement( customNvs[i].name.substring(1) );
					customAttributeTag.appendChild( doc.createTextNode(customNvs[i].ve.value) );
					swapTag.appendChild( customAttributeTag );
				} else if ( customNvs[i].name.equals("_globalKey") ) {
					Element globalKeyTag = doc.createElement( customNvs[i].name.substring(1) );
					globalKeyTag.appendChild( doc.createTextNode(customNvs[i].ve.value) );
					swapTag.appendChild( globalKeyTag );
					globalKeyTagAdded = true;
				}
			}
			// Ensures that a globalKey element is always present, left empty when the instance has
			// no _globalKey.
			if ( !globalKeyTagAdded ) {
				Element globalKeyTag = doc.createElement( "globalKey" );
				swapTag.appendChild( globalKeyTag );
			}
			Element startImmediatelyTag = doc.createElement( "startImmediately" );
			startImmediatelyTag.appendChild( doc.createTextNode("true") );
			swapTag.appendChild( startImmediatelyTag );
			
			// Send the request.
			DOMUtils.writeDom( doc, conn.getOutputStream() );
			
			Document result = DOMUtils.parseXMLInputStream( conn.getInputStream() );
			Element resultRoot = result.getDocumentElement();
			
			// Throw an exception if we got one back.
			Element exception = AsapUtils.getNamedChildElement( resultRoot, "exception" );
			// An exception child in the reply is turned into a thrown exception, which the catch
			// below then wraps.
			if ( exception != null ) {
				AsapUtils.throwExceptionFromSwap( exception, actDef.subProcessDefinitionURI, tenantSwapLinkageUser );
			}
			
			// Return the process key passed back from the remote server.
			dLog.prn( 2, "sendSwapCreateRemoteSubProcess(): Completed");
			// The remote process key is the text of the reply root's key child.
			return AsapUtils.getChildTagValue( resultRoot, "key" );
		} catch( Exception ex ) {
			ServerOperationFailed sof = new ServerOperationFailed(10092,ex);
			sof.setParam(0, actDef.subProcessDefinitionURI);
			sof.setParam(1, tenantSwapLinkageUser);
			dLog.prnEx(sof, "sendSwapCreateRemoteSubProcess(): ");
			throw sof;
		}
	}
	

}
