package com.zallador.xbridge.webservices.wsdl;

import com.ibm.wsdl.BindingFaultImpl;
import com.ibm.wsdl.extensions.schema.SchemaImpl;
import com.ibm.wsdl.extensions.soap.SOAPAddressImpl;
import com.ibm.wsdl.extensions.soap.SOAPBindingImpl;
import com.ibm.wsdl.extensions.soap.SOAPBodyImpl;
import com.ibm.wsdl.extensions.soap.SOAPFaultImpl;
import com.ibm.wsdl.extensions.soap.SOAPOperationImpl;
import com.zallador.xbridge.schema.DTDParseException;
import com.zallador.xbridge.schema.SchemaDefinition;
import com.zallador.xbridge.schema.SchemaUtil;
import com.zallador.xbridge.webservices.WSException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds and edits the WSDL definition held in the inherited _wsdlDef. Message, port type, binding
 * and service names are made with createQName, and the rpc style drives the namespace of SOAP
 * bodies and faults.
 */
public class WSDLGenerator extends WSDLBrowser {
	/**
	 * Constructor.
	 * 
	 * @param namespace
	 *            The namespace of the WSDL.
	 * @exception WSException
	 */
	public WSDLGenerator(String namespace) throws WSException {
		super(namespace);

	}

	/**
	 * Constructor.
	 * 
	 * @param namespace
	 *            The namespace of the WSDL.
	 * @param schema
	 *            The Schema.
	 * @exception WSException
	 */
	public WSDLGenerator(String namespace, Document schema)
			throws WSException {
		super(namespace, schema);
	}

	/**
	 * Constructor.
	 * 
	 * @exception WSException
	 */
	public WSDLGenerator() throws WSException {
	}

	/**
	 * Copy source Message's content onto target message.
	 * 
	 * @param source
	 *            The source Message.
	 * @param target
	 *            The target Message.
	 */
	private void cloneMessage(Message source, Message target) {
		// Only the documentation, QName and undefined flag are copied. Parts are not carried over,
		// so callers add parts to the target afterwards.
		target.setDocumentationElement(source.getDocumentationElement());
		target.setQName(source.getQName());
		target.setUndefined(source.isUndefined());
	}

	private void updateNSInSOAPBody(SOAPBody soapBody, String ns) {
		soapBody.setNamespaceURI(ns);
	}

	/**
	 * Updates namespace attributes for the soapBody.
	 */
	private void updateNSInSOAPBody(List listExtElement, String ns) {
		// Only SOAPBody entries are changed; other extensibility elements in the list stay as they
		// are. A null ns, which callers pass for non-rpc styles, sets the namespace to null.
		int size1 = listExtElement.size();

		for (int j = 0; j < size1; j++) {
			Object obj1 = listExtElement.get(j);

			if (obj1 instanceof SOAPBody) {
				updateNSInSOAPBody((SOAPBody) obj1, ns);
			}
		}
	}

	private void updateNSInSOAPFault(SOAPFault soapFlt, String ns) {
		soapFlt.setNamespaceURI(ns);
	}

	/**
	 * Updates namespace attributes for the soapFault List
	 */
	private void updateNSInSOAPFault(List listExtElement, String ns) {
		// Only SOAPFault entries are changed. A null ns, passed for non-rpc styles, sets the
		// namespace to null.
		int size1 = listExtElement.size();

		for (int j = 0; j < size1; j++) {
			Object obj1 = listExtElement.get(j);

			if (obj1 instanceof SOAPFault) {
				updateNSInSOAPFault((SOAPFault) obj1, ns);
			}
		}
	}

	/**
	 * Creates a WSDL Service.
	 * 
	 * @param tns
	 *            The target namespace of the service.
	 * @param serviceName
	 *            The name of the service.
	 * @param servLoc
	 *            The location of the service.
	 * @param opName
	 *            The name of the first operation in the service.
	 * @param opStyle
	 *            The style of the first operation(rpc/document).
	 * @exception WSException.
	 */
	public void createService(String tns, String serviceName, String servLoc,
			String opName, String opStyle) throws WSException {
		_wsdlDef.setTargetNamespace(tns);
		_wsdlDef.addNamespace("tns", tns); //$NON-NLS-1$

		// _targetNS is assigned before any createQName call in this method.
		_targetNS = tns;
		_wsdlDef.setQName(createQName("WSDLDef")); //$NON-NLS-1$

		// Initialize few other namespace
		initNamespaces();

		// Add new PortType to definition and operation and Intput and Ouput for
		// the operation
		PortType portType = _wsdlDef.createPortType();
		portType.setQName(createQName(WSDLHelper.getPortTypeName(serviceName)));
		portType.setUndefined(false);

		Operation operation = _wsdlDef.createOperation();
		operation.setName(opName);
		operation.setUndefined(false);

		portType.addOperation(operation);

		// Added binding information
		Binding binding = _wsdlDef.createBinding();
		binding.setQName(createQName(WSDLHelper.getBindingName(serviceName)));
		binding.setUndefined(false);

		SOAPBinding soapBinding = new SOAPBindingImpl();
		soapBinding.setStyle(opStyle);
		soapBinding.setTransportURI("http://schemas.xmlsoap.org/soap/http"); //$NON-NLS-1$

		// Create BindingOperation to the binding and added SOAPOperation to the
		// BindingOperation
		BindingOperation bindOperation = _wsdlDef.createBindingOperation();
		bindOperation.setName(opName);
		bindOperation.setOperation(operation);

		SOAPOperation soapOperation = new SOAPOperationImpl();
		// The SOAP action is the operation name; setOperationName keeps the two in step.
		soapOperation.setSoapActionURI(operation.getName());
		bindOperation.addExtensibilityElement(soapOperation);

		// Added binding input with SOAPBody
		BindingInput bindInput = _wsdlDef.createBindingInput();

		SOAPBody soapBody = new SOAPBodyImpl();
		soapBody.setUse("literal"); //$NON-NLS-1$

		bindInput.addExtensibilityElement(soapBody);
		bindOperation.setBindingInput(bindInput);

		// Added binding ouput with SOAPBody
		BindingOutput bindOutput = _wsdlDef.createBindingOutput();

		SOAPBody outSoapBody = new SOAPBodyImpl();
		outSoapBody.setUse("literal"); //$NON-NLS-1$

		bindOutput.addExtensibilityElement(outSoapBody);
		bindOperation.setBindingOutput(bindOutput);

		// If RPC style update namespace of the input and output SOAP bodies
		// to tns
		if ("rpc".equalsIgnoreCase(opStyle)) {
			updateNSInSOAPBody(soapBody, getTargetNS());
			updateNSInSOAPBody(outSoapBody, getTargetNS());
		}

		// Added PortType and BindingOperation to the binding
		binding.addExtensibilityElement(soapBinding);
		binding.addBindingOperation(bindOperation);
		binding.setPortType(portType);

		// Create a new Service and port
		Service service = _wsdlDef.createService();
		service.setQName(createQName(serviceName));

		Port port = _wsdlDef.createPort();
		port.setName(WSDLHelper.getPortName(serviceName));

		SOAPAddress soapAddress = new SOAPAddressImpl();
		soapAddress.setLocationURI(servLoc);
		port.addExtensibilityElement(soapAddress);

		service.addPort(port);
		port.setBinding(binding);

		// Add binding into the Definition
		_wsdlDef.addBinding(binding);

		// Added portType into defintion
		_wsdlDef.addPortType(portType);
		_wsdlDef.addService(service);
	}

	private void initNamespaces() {
		_wsdlDef.addNamespace("xsd", "http://www.w3.org/2001/XMLSchema"); //$NON-NLS-1$ //$NON-NLS-2$
		_wsdlDef.addNamespace("soap", "http://schemas.xmlsoap.org/wsdl/soap/"); //$NON-NLS-1$ //$NON-NLS-2$
		// A null prefix registers the WSDL namespace as the default namespace of the definition.
		_wsdlDef.addNamespace(null, "http://schemas.xmlsoap.org/wsdl/");		 //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Adds a namespace to WSDL
	 * 
	 * @param prefix
	 *            The main prefix of the namespace.
	 * @param namespace
	 *            The namespace URI.
	 */
	public void addNamespace(String prefix, String namespace) {
		 _wsdlDef.addNamespace(prefix,namespace);
	}

	/**
	 * Adds a namespace to WSDL
	 * 
	 * @param namespace
	 *            The namespace to add.
	 */
	public void addNamespace(String namespace) {
		Map curNamespaces = _wsdlDef.getNamespaces();

		// A namespace already bound under any prefix is not added again. A new one gets the first
		// free "nsN" prefix.
		if (!curNamespaces.containsValue(namespace)) {
			String prefix = WSDLHelper.getUniqueNamespacePrefix(curNamespaces,
					namespace);
			_wsdlDef.addNamespace(prefix, namespace);
		}
	}

	/**
	 * Adds the SchemaDefinition to the Definition.
	 * 
	 * @param schemaList
	 *            the list of SchemaDefinition objects.
	 * @param remove
	 *            If true, remove others.
	 * @return null
	 * @exception WSException
	 */
	public SchemaDefinition addSchema(List schemaList, boolean remove)
			throws WSException {

		// If other schemas are present, then remove them
		// and replace them with the new schema.
		if (remove) {
			Types types = _wsdlDef.getTypes();
			Types newTypes = _wsdlDef.createTypes();

			if (types != null) {
				List extElementList = types.getExtensibilityElements();
				int size = extElementList.size();

				for (int i = 0; i < size; i++) {
					boolean addElem = true;
					ExtensibilityElement obj = (ExtensibilityElement) extElementList
							.get(i);
					if (obj instanceof UnknownExtensibilityElement) {
						Element elem = ((UnknownExtensibilityElement) obj)
								.getElement();
						// The check is on the node name's suffix, so both "schema" and prefixed
						// names such as "xsd:schema" are dropped.
						if (elem != null && elem.getNodeName().endsWith("schema")) //$NON-NLS-1$
							addElem = false;
					} else if (obj instanceof Schema)
						addElem = false;

					if (addElem)
						newTypes.addExtensibilityElement(obj);
				}
			}

			_wsdlDef.setTypes(newTypes);
		}

		// Schemas are appended in list order after any retained elements.
		int size = schemaList.size();

		for (int i = 0; i < size; i++) {
			SchemaDefinition schema = (SchemaDefinition) schemaList.get(i);
			addSchema(schema);
		}

		// Always returns null, whatever was added.
		return null;
	}

	/**
	 * Adds the SchemaDefinition to the Definition.
	 * 
	 * @param schemaDef
	 *            the SchemaDefinition object.
	 * @exception WSException
	 */
	public SchemaDefinition addSchema(SchemaDefinition schemaDef)
			throws WSException {

		String schemaStr = schemaDef.getSchemaText();

		StringReader strRead = new StringReader(schemaStr);
		InputSource source = new InputSource(strRead);

		try {
			// Any parse failure below is rethrown as a WSException, and nothing is added to Types.
			Document doc = XMLUtils.newDocument(source);
			Element rootElem = doc.getDocumentElement();
			addSchemaInTypes(rootElem, schemaDef.getTargetNamespace());
			// Returns the same SchemaDefinition that was passed in.
			return schemaDef;
		} catch (ParserConfigurationException parseExc) {
			throw new WSException(parseExc);
		} catch (SAXException saxExc) {
			throw new WSException(saxExc);
		} catch (IOException ioExc) {
			throw new WSException(ioExc);
		}
	}

	/**
	 * Adds the XSD schema into the Definition.
	 * 
	 * @param schema
	 *            The schema string.
	 * @return The created SchemaDefinition.
	 * @exception WSException
	 */
	private SchemaDefinition addSchema(String schema) throws WSException {
		SchemaDefinition schemaDef = null;

		try {
			Document doc = XMLUtils.newDocument(schema);
			Element rootElem = doc.getDocumentElement();
			schemaDef = addSchema(rootElem, schema);
			return schemaDef;
		} catch (SAXException saxExc) {
			throw new WSException(saxExc);
		} catch (ParserConfigurationException parseExc) {
			throw new WSException(parseExc);
		} catch (IOException ioExc) {
			throw new WSException(ioExc);
		}
	}

	private SchemaDefinition addSchema(Element schemaElem, String schema)
			throws WSException {

		// Create types
		Types types = _wsdlDef.getTypes();

		if (types == null) {
			types = _wsdlDef.createTypes();
			_wsdlDef.setTypes(types);
		}

		SchemaDefinition schemaDef;

		try {
			schemaDef = new SchemaDefinition(schemaElem, schema);
		} catch (DTDParseException dtdParseExc) {
			throw new WSException(dtdParseExc);
		} catch (IOException ioExc) {
			throw new WSException(ioExc);
		}

		addSchemaInTypes(schemaElem, schemaDef.getTargetNamespace());
		return schemaDef;
	}

	private void addSchemaInTypes(Element schemaElem, String targetNS)
			throws WSException {

		Types types = _wsdlDef.getTypes();

		if (types == null) {
			types = _wsdlDef.createTypes();
			_wsdlDef.setTypes(types);
		}

		// A null or blank target namespace falls back to the one SchemaUtil reads from the
		// element. If that is blank too, no prefix is declared, but the schema is still added.
		if (targetNS == null || targetNS.trim().length() == 0) {
			targetNS = SchemaUtil.getImportNamespace(schemaElem);
		}

		if (targetNS != null && targetNS.trim().length() != 0) {
			addNamespace(targetNS);
		}

		SchemaImpl newSchema = new SchemaImpl();
		newSchema.setElement(schemaElem);
		// The element type marks the extensibility element as an XML Schema schema.
		newSchema.setElementType(new QName("http://www.w3.org/2001/XMLSchema", "schema")); //$NON-NLS-1$ //$NON-NLS-2$
		types.addExtensibilityElement(newSchema);
	}

	/**
	 * Adds the parts to the given WSDL message.
	 * 
	 * @param wsdlMessage
	 *            The WSDL message object.
	 * @param parts
	 *            The List of WSDLParts.
	 * @param opInfo
	 *            The OPeration info object.
	 * @exception WSException
	 */
	private void addPart(Message wsdlMessage, List parts, OperationInfo opInfo)
			throws WSException {
		int size = parts.size();

		for (int i = 0; i < size; i++) {
			addPart(wsdlMessage, (PartInfo) parts.get(i), opInfo);
		}
	}

	/**
	 * Adds the WSDL part from the given part info object.
	 * 
	 * @param wsdlMessage
	 *            The WSDL message object.
	 * @param partInfo
	 *            The part information.
	 * @param opInfo
	 *            The OPeration info object.
	 * @exception WSExeception
	 */
	private void addPart(Message wsdlMessage, PartInfo partInfo,
			OperationInfo opInfo) throws WSException {
		addPart(wsdlMessage, partInfo.getName(), partInfo.getPartType(),
				partInfo.getQName(), partInfo.getDocumentation());
	}

	/**
	 * Add Part.
	 * 
	 * @param wsdlMessage
	 *            The Mesage in which the part to be added.
	 * @param partName
	 *            The name of the part.l
	 * @param partType
	 *            The type of the part.
	 * @param partQName
	 *            The QName of the part.
	 * @param partDoc
	 *            The documentation of the part.
	 */
	private void addPart(Message wsdlMessage, String partName, int partType,
			QName partQName, String partDoc) {

		Part part = _wsdlDef.createPart();
		part.setName(partName);

		// Blank or whitespace-only documentation adds no documentation element.
		if (partDoc != null && partDoc.trim().length() > 0) {
			part.setDocumentationElement(WSDLHelper
					.createDocumentationNode(partDoc));
		}

		// 1: part refers to an element, 2: part refers to a type
		switch (partType) {
		// Any other partType leaves both the element name and the type name unset.
		case 1:
			part.setElementName(partQName);
			break;
		case 2:
			part.setTypeName(partQName);
			break;
		}

		wsdlMessage.addPart(part);
	}

	public void setTargetNS(String tns) throws WSException {
		String curTNS = _wsdlDef.getTargetNamespace();

		// Nothing changes when the namespace is the same.
		if (curTNS.equals(tns))
			return;

		_targetNS = tns;

		_wsdlDef.setQName(createQName(_wsdlDef.getQName()));
		_wsdlDef.setTargetNamespace(tns);

		_wsdlDef.addNamespace("tns", tns); //$NON-NLS-1$

		// Get all bindings
		List extElemList = new ArrayList();
		// Bindings are first copied into a list because the loop below removes and re-adds entries
		// in the same map.
		Iterator bindItrtr = _wsdlDef.getBindings().values().iterator();

		while (bindItrtr.hasNext()) {
			Binding binding = (Binding) bindItrtr.next();
			extElemList.add(binding);
		}

		int size = extElemList.size();

		for (int i = 0; i < size; i++) {
			Binding binding = (Binding) extElemList.get(i);
			QName bindingQName = binding.getQName();

			// Only components in the old target namespace are renamed; those in other namespaces
			// keep their QNames. Each is removed and re-added so the map key matches the new
			// QName.
			if (curTNS.equals(bindingQName.getNamespaceURI())) {
				_wsdlDef.removeBinding(bindingQName);
				binding.setQName(createQName(bindingQName));
				_wsdlDef.addBinding(binding);

				SOAPBinding soapBinding = getSOAPBinding(binding);
				String ns = null;

				// For rpc the binding's bodies and faults take the new target namespace; for any
				// other style the namespace is set to null.
				if (soapBinding != null
						&& "rpc".equalsIgnoreCase(soapBinding.getStyle())) //$NON-NLS-1$
				{
					ns = getTargetNS();
				}

				updateNSInBindingOperation(binding.getBindingOperations(), ns);
			}
		}

		// Get all portypes
		extElemList = new ArrayList();
		Iterator portTypeItrtr = _wsdlDef.getPortTypes().values().iterator();

		while (portTypeItrtr.hasNext()) {
			PortType portType = (PortType) portTypeItrtr.next();
			extElemList.add(portType);
		}

		size = extElemList.size();

		for (int i = 0; i < size; i++) {
			PortType portType = (PortType) extElemList.get(i);
			QName bindingQName = portType.getQName();

			if (curTNS.equals(bindingQName.getNamespaceURI())) {
				_wsdlDef.removePortType(bindingQName);
				portType.setQName(createQName(bindingQName));

				_wsdlDef.addPortType(portType);
			}
		}

		// Get all Messages
		extElemList = new ArrayList();
		Iterator msgItrtr = _wsdlDef.getMessages().values().iterator();

		while (msgItrtr.hasNext()) {
			Message msg = (Message) msgItrtr.next();
			extElemList.add(msg);
		}

		size = extElemList.size();

		for (int i = 0; i < size; i++) {
			Message msg = (Message) extElemList.get(i);
			QName msgQName = msg.getQName();

			if (curTNS.equals(msgQName.getNamespaceURI())) {
				_wsdlDef.removeMessage(msgQName);
				msg.setQName(createQName(msgQName));
				_wsdlDef.addMessage(msg);
			}
		}

		// Get all service
		extElemList = new ArrayList();
		Iterator srvcItrtr = _wsdlDef.getServices().values().iterator();

		while (srvcItrtr.hasNext()) {
			Service srvc = (Service) srvcItrtr.next();
			extElemList.add(srvc);
		}

		size = extElemList.size();

		for (int i = 0; i < size; i++) {
			Service srvc = (Service) extElemList.get(i);
			QName qName = srvc.getQName();

			if (curTNS.equals(qName.getNamespaceURI())) {
				_wsdlDef.removeService(qName);
				srvc.setQName(createQName(qName));
				_wsdlDef.addService(srvc);
			}
		}
	}

	/**
	 * Sets the new service name into the WSDL.
	 * 
	 * @param newName
	 *            The new name of the service given by the user.
	 * @exception WSException.
	 */
	public void setServiceName(String newName) throws WSException {
		setServiceName(null, newName);
	}

	public void setServiceName(String svcName, String newName)
			throws WSException {
		Service oldService = null;
		String oldName;

		// With no name given, the definition's default service is renamed.
		if (svcName == null) {
			oldService = getService();
			oldName = oldService.getQName().getLocalPart();
		} else {
			oldService = getService(svcName);
			oldName = svcName;
		}

		// Update Service QName
		QName oldServiceName = oldService.getQName();
		_wsdlDef.removeService(oldServiceName);
		oldService.setQName(createQName(newName));
		_wsdlDef.addService(oldService);

		// Update PortType QName;
		PortType portType = getPortType(createQName(WSDLHelper
				.getPortTypeName(oldName)));

		if (portType != null) {
			QName portQName = portType.getQName();
			_wsdlDef.removePortType(portQName);

			portType
					.setQName(createQName(WSDLHelper.getPortTypeName(newName)));
			_wsdlDef.addPortType(portType);

			// ///Update WSDLOpInfo
			if (_currentOperationInfo != null
					&& portQName.equals(_currentOperationInfo.getPortType()))
				_currentOperationInfo.setPortType(portType.getQName());
		}

		// Update Binding QName
		Binding binding = _wsdlDef.getBinding(createQName(WSDLHelper
				.getBindingName(oldName)));

		if (binding != null) {
			QName bindingQName = binding.getQName();
			_wsdlDef.removeBinding(bindingQName);

			binding
					.setQName(createQName(WSDLHelper.getBindingName(newName)));
			// The binding is relinked to the port type found above, under its new QName.
			binding.setPortType(portType);
			_wsdlDef.addBinding(binding);
		}

		// Update Port Name
		Map oldPorts = oldService.getPorts();
		String oldPortName = WSDLHelper.getPortName(oldName);

		Port oldPort = (Port) oldPorts.get(oldPortName);

		if (oldPort != null) {
			// The port is removed under its old name and added back under the new one, still
			// linked to the binding found above.
			oldPorts.remove(oldPortName);

			oldPort.setBinding(binding);
			oldPort.setName(WSDLHelper.getPortName(newName));

			oldService.addPort(oldPort);
		}
	}

	/**
	 * Sets the new operation name.
	 * 
	 * @param newOpName
	 *            The new operation name.
	 * @param opInfo
	 *            The operation info object whose name to be changed
	 * @return The WSDLOperation info with new operation name.
	 * @exception WSExeception
	 */
	public OperationInfo setOperationName(String newOpName,
			OperationInfo opInfo) throws WSException {
		// Set operation name
		Operation operation = getOperation(opInfo);
		operation.setName(newOpName);

		List bindings = getBinding(opInfo);

		int size = bindings.size();

		for (int i = 0; i < size; i++) {
			Binding binding = (Binding) bindings.get(i);

			// The lookup uses the old name held in opInfo, so opInfo must not be renamed until the
			// end.
			BindingOperation bindOp = binding.getBindingOperation(opInfo
					.getOperationName(), opInfo.getInputMessage(), opInfo
					.getOutputMessage());
			bindOp.setName(newOpName);

			List obj = bindOp.getExtensibilityElements();
			int size1 = obj.size();
			boolean soapOpFound = false;

			for (int j = 0; j < size1; j++) {
				Object obj1 = obj.get(j);

				// Every SOAPOperation on the binding operation gets the new action. If there is
				// none, one is added below.
				if (obj1 instanceof SOAPOperation) {
					SOAPOperation soapOpr = (SOAPOperation) obj1;
					soapOpr.setSoapActionURI(newOpName);
					soapOpFound = true;
				}
			}

			if (!soapOpFound) {
				SOAPOperation soapOp = new SOAPOperationImpl();
				soapOp.setSoapActionURI(newOpName);
				bindOp.addExtensibilityElement(soapOp);
			}
		}

		// Only updated after the bindings are done, since the lookups above need the old name.
		opInfo.setOperationName(newOpName);
		return opInfo;
	}

	/**
	 * Sets the documentation of the WSDL message onto the given message.
	 * 
	 * @param message
	 *            The message to be updated.
	 * @param wsdlMessage
	 *            The message with new information.
	 */
	private void setDocumentation(Message message, WSDLMessage wsdlMessage) {
		String doc = wsdlMessage.getDocumentation();

		if (doc != null && doc.trim().length() > 0) {
			message.setDocumentationElement(WSDLHelper
					.createDocumentationNode(doc));
		}
	}

	/**
	 * Updates existing input message with the information from the WSDL
	 * message.
	 * 
	 * @param wsdlMessage
	 *            The WSDL message from which information to be taken for update
	 *            the existing input Message.
	 * @param opInfo
	 *            The operation information object.
	 * @exception WSExecption
	 */
	public void setWSDLInputMessage(WSDLMessage wsdlMessage, OperationInfo opInfo)
			throws WSException {
		Operation operation = getOperation(opInfo);

		Input input = operation.getInput();
		Message inMsg = _wsdlDef.createMessage();

		// A new Message replaces the old one. It starts with the old QName, documentation and
		// undefined flag, then is renamed and filled only with the given parts. The old message is
		// removed from the definition.
		if (input != null) {
			cloneMessage(input.getMessage(), inMsg);
			QName qName = inMsg.getQName();
			_wsdlDef.removeMessage(qName);
		} else {
			// If the operation has no input yet, one is created for it.
			input = _wsdlDef.createInput();
			operation.setInput(input);
		}
		
		// The new message must be linked before the old one's entry is gone for good, so the input
		// never points to a removed message.
		input.setMessage(inMsg);

		inMsg.setQName(createQName(wsdlMessage.getName()));
		setDocumentation(inMsg, wsdlMessage);

		// Add the parts to the new message
		List wsdlParts = wsdlMessage.getParts();
		addPart(inMsg, wsdlParts, opInfo);
		inMsg.setUndefined(false);

		_wsdlDef.addMessage(inMsg);
	}

	/**
	 * Sets the new WSDL information into the output message.
	 * 
	 * @param wsdlMessage
	 *            The input WSDLMessage.
	 * @param opInfo
	 *            The WSDLOperation info object.
	 * @exception WSException
	 */
	public void setWSDLOutputMessage(WSDLMessage wsdlMessage,
			OperationInfo opInfo) throws WSException {
		Operation operation = getOperation(opInfo);

		Output output = operation.getOutput();
		Message outMsg = _wsdlDef.createMessage();

		// Same replacement as for the input: the old message is dropped and a new one is built
		// from wsdlMessage's name and parts.
		if (output != null) {
			cloneMessage(output.getMessage(), outMsg);
			QName qName = outMsg.getQName();
			_wsdlDef.removeMessage(qName);
		} else {
			output = _wsdlDef.createOutput();
			operation.setOutput(output);
		}

		output.setMessage(outMsg);

		outMsg.setQName(createQName(wsdlMessage.getName()));
		setDocumentation(outMsg, wsdlMessage);

		// Add the parts to the new message
		List wsdlParts = wsdlMessage.getParts();

		addPart(outMsg, wsdlParts, opInfo);
		outMsg.setUndefined(false);

		_wsdlDef.addMessage(outMsg);
	}

	/**
	 * Creates Fault Messages with given list of WSDLMessages.
	 * 
	 * @param faultList
	 *            The list of WSDLMessage objects.
	 * @param opInfo
	 *            The WSDLOperationInfo.
	 * @exception WSExeception
	 */
	public void setWSDLFaultMessage(List faultList, OperationInfo opInfo)
			throws WSException {
		Operation operation = getOperation(opInfo);

		List fltList = getFaults(operation);
		int size = fltList.size();

		// Clean up the existing faults and messages
		for (int i = 0; i < size; i++) {
			Fault fault = (Fault) fltList.get(i);
			_wsdlDef.removeMessage(fault.getMessage().getQName());
		}

		operation.getFaults().clear();

		// Create new Faults and Messages
		size = faultList.size();

		// One fault and one message per WSDLMessage. The fault name and the message local name are
		// both the WSDLMessage name.
		for (int i = 0; i < size; i++) {
			WSDLMessage wsdlMessage = (WSDLMessage) faultList.get(i);

			Message faultMsg = _wsdlDef.createMessage();

			Fault fault = _wsdlDef.createFault();
			fault.setName(wsdlMessage.getName());
			operation.addFault(fault);
			fault.setMessage(faultMsg);

			faultMsg.setQName(createQName(wsdlMessage.getName()));
			setDocumentation(faultMsg, wsdlMessage);

			List wsdlParts = wsdlMessage.getParts();
			addPart(faultMsg, wsdlParts, opInfo);

			faultMsg.setUndefined(false);
			_wsdlDef.addMessage(faultMsg);
		}

		// Get all bindings Ops for this operation
		List bindings = getBindingOperation(opInfo);

		size = bindings.size();

		// Binding faults are rebuilt on every binding operation of this operation to match the new
		// fault list one for one, by name.
		for (int i = 0; i < size; i++) {
			BindingOperation binding = (BindingOperation) bindings.get(i);

			binding.getBindingFaults().clear();

			// create BindingFault for each WSDLMessage
			int size1 = faultList.size();

			for (int j = 0; j < size1; j++) {
				String faultName = ((WSDLMessage) faultList.get(j)).getName();
				BindingFault bindFault = new BindingFaultImpl();
				bindFault.setName(faultName);

				SOAPFault soapFault = new SOAPFaultImpl();
				soapFault.setName(faultName);

				soapFault.setUse("literal"); //$NON-NLS-1$

				// Set the namespace for RPC style
				if (getStyle(opInfo).equalsIgnoreCase("rpc")) //$NON-NLS-1$
				{
					updateNSInSOAPFault(soapFault, getTargetNS());
				}

				bindFault.addExtensibilityElement(soapFault);

				binding.addBindingFault(bindFault);
			}
		}
	}

	/**
	 * Set documentation for this service.
	 * 
	 * @param svcName
	 *            The name of service.
	 * @param doc
	 *            The new documentation for the service.
	 */
	public void setDocumentation(String svcName, String doc)
			throws WSException {
		// Unlike message documentation, this always replaces the element, even for blank text.
		Service service = getService(svcName);
		service.setDocumentationElement(WSDLHelper
				.createDocumentationNode(doc));
	}
	
	/**
	 * Set the location of the address in SOAP address.
	 * 
	 * @param portName The name of the port.
	 * @param location The URL to be set.
	 */
	public void setAddressLocation(String portName, String location) throws WSException {
		Port port = getPort(portName);
		SOAPAddress sAddress = getSOAPAddress(port);
		
		// An existing SOAP address is updated in place. Otherwise a new one is added to the port.
		if(sAddress != null) {
			sAddress.setLocationURI(location);
		} else {
			sAddress = new SOAPAddressImpl();
			sAddress.setLocationURI(location);
			port.addExtensibilityElement(sAddress);
		}
	}

	/**
	 * Method to update the namespace for BindingOperations in case of RPC style
	 * operations.
	 */
	private void updateNSInBindingOperation(List bindOpList, String namespace) {
		// Input bodies, output bodies and every binding fault all get the same namespace. That is
		// the target namespace for rpc, or null otherwise.
		int size = bindOpList.size();

		for (int i = 0; i < size; i++) {
			BindingOperation bindOp = (BindingOperation) bindOpList.get(i);

			BindingInput bindInput = bindOp.getBindingInput();

			if (bindInput != null) {
				List extObjList = bindInput.getExtensibilityElements();
				updateNSInSOAPBody(extObjList, namespace);
			}

			BindingOutput bindOutput = bindOp.getBindingOutput();

			if (bindOutput != null) {
				List extObjList = bindOutput.getExtensibilityElements();
				updateNSInSOAPBody(extObjList, namespace);
			}

			Map bindFaultMap = bindOp.getBindingFaults();

			Iterator iterator = bindFaultMap.values().iterator();

			while (iterator.hasNext()) {
				BindingFault bindFault = (BindingFault) iterator.next();
				List extObjList = bindFault.getExtensibilityElements();
				updateNSInSOAPFault(extObjList, namespace);
			}
		}
	}

	private void updateNSInBindingOperation(OperationInfo opInfo) throws WSException {
		String ns = null;

		// Set the namespace for RPC style
		String style = getStyle(opInfo);

		// The style match ignores case. Any non-rpc style clears the namespace rather than leaving
		// the old one.
		if (style.equalsIgnoreCase("rpc")) //$NON-NLS-1$
		{
			ns = getTargetNS();
		}

		updateNSInBindingOperation(getBindingOperation(opInfo), ns);
	}

	/**
	 * Sets the style for the operation.
	 * 
	 * @param newOpStyle
	 *            The new style.
	 * @param opInfo
	 *            The WSDLOPerationInfo object.
	 * @exception WSExeception
	 */
	public void setStyle(String newOpStyle, OperationInfo opInfo) throws WSException {
		// The style is set first so that the namespace pass below sees the new value. Switching
		// from rpc to document clears the body and fault namespaces; switching to rpc sets them to
		// the target namespace.
		SOAPBinding soapBinding = getSOAPBinding(opInfo);
		soapBinding.setStyle(newOpStyle);
		
		updateNSInBindingOperation(opInfo);
	}
}
