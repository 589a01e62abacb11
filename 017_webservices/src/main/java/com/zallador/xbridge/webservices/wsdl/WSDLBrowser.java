package com.zallador.xbridge.webservices.wsdl;

import com.zallador.xbridge.schema.DTDParseException;
import com.zallador.xbridge.schema.SchemaDefinition;
import com.zallador.xbridge.webservices.WSException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A utility class to read the hierarchy structure and information from the WSDL definitions.
 */
public class WSDLBrowser implements WSDLConstants {

  /**
   * Shared by every instance and created lazily by whichever constructor runs first; later
   * constructions reuse it.
   */
  protected static WSDLFactory _factory;
  protected String             _targetNS;
  protected Definition         _wsdlDef;
  protected String             _wsdlUrl;
  protected OperationInfo      _currentOperationInfo;

  protected WSDLBrowser() throws WSException {
    try {
      if (_factory == null) {
        _factory = WSDLFactory.newInstance();
      }
      // This constructor leaves the definition empty and leaves _targetNS and _wsdlUrl null, so
      // names built by createQName(String) carry no target namespace until a subclass sets one.
      _wsdlDef = _factory.newDefinition();
    } catch (WSDLException e) {
      throw new WSException(e);
    }
    return;
  }

  /**
   * Create an instance of the WSDLBrowser.
   * 
   * @param wsdlUrl The URL of the WSDL document that needs to be parsed and made available via
   *        this class.
   * @throws WSException Thrown if there's any error during creation.
   */
  public WSDLBrowser(String wsdlUrl) throws WSException {
    try {
      if (_factory == null) {
        _factory = WSDLFactory.newInstance();
      }
      // The null context URI means wsdlUrl is resolved on its own and then becomes the base for
      // any relative imports inside the WSDL.
      _wsdlDef = _factory.newWSDLReader().readWSDL(null, wsdlUrl);
      _targetNS = _wsdlDef.getTargetNamespace();
      _wsdlUrl = wsdlUrl;
    } catch (WSDLException e) {
      throw new WSException(e);
    }
    return;
  }

  /**
   * Create an instance of the WSDLBrowser.
   * 
   * @param wsdlUrl The URL of the WSDL document that needs to be parsed and made available via
   *        this class.
   * @param wsdlDoc The DOM Document representation of the WSDL in a DOM document.
   * @throws WSException Thrown if there's any error during creation.
   */
  public WSDLBrowser(String wsdlUrl, Document wsdlDoc) throws WSException {
    try {
      if (_factory == null) {
        _factory = WSDLFactory.newInstance();
      }
      // wsdlUrl serves only as the base URI for resolving relative imports; the definition itself
      // is read from the given DOM document, not fetched from the URL.
      _wsdlDef = _factory.newWSDLReader().readWSDL(wsdlUrl, wsdlDoc);
      _targetNS = _wsdlDef.getTargetNamespace();
      _wsdlUrl = wsdlUrl;
    } catch (WSDLException e) {
      throw new WSException(e);
    }
    return;
  }

  protected Port getPort(Service service) throws WSException {
    Port port = null;
    Map ports = service.getPorts();
    if (!ports.values().isEmpty()) {
      // With several ports, which one is used depends on the iteration order of the definition's
      // port map.
      port = (Port) ports.values().iterator().next();
    }
    // Reached only when the service has no ports at all.
    if (port == null) {
      throw new WSException("Unable to find port for service "
          + service.getQName().getLocalPart());
    }
    return port;
  }

  protected Port getPort() throws WSException {
    return getPort(getService());
  }

  protected Port getPort(String serviceName) throws WSException {
    return getPort(getService(serviceName));
  }

  protected SOAPAddress getSOAPAddress(Port port) {
    SOAPAddress add = null;
    // The first SOAP address wins; null is returned when the port has none.
    List extensibleElements = port.getExtensibilityElements();
    int size = extensibleElements.size();
    for (int i = 0; i < size; i++) {
      Object obj = extensibleElements.get(i);
      if (obj instanceof SOAPAddress) {
        add = (SOAPAddress) obj;
        break;
      }
    }
    return add;
  }

  protected List getBindingPortTypes() throws WSException {
    Map bindings = _wsdlDef.getBindings();
    List ports = new ArrayList();
    if (!bindings.isEmpty()) {
      Binding binding = null;
      for (Iterator iter = bindings.values().iterator(); iter.hasNext();) {
        binding = (Binding) iter.next();
        // One entry per binding, so a port type bound more than once appears more than once;
        // getOperationInfo only tests membership.
        ports.add(binding.getPortType().getQName());
      }
    }
    return ports;
  }

  protected List getBindingOperation(OperationInfo opInfo) throws WSException {
    Map bindings = _wsdlDef.getBindings();
    List bindingOps = new ArrayList();
    if (!bindings.isEmpty()) {
      Binding binding = null;
      for (Iterator iter = bindings.values().iterator(); iter.hasNext();) {
        binding = (Binding) iter.next();
        QName portTypeName = binding.getPortType().getQName();
        // QName equality compares namespace and local part, so the port type in opInfo must be
        // namespace-qualified to match any binding.
        if (portTypeName != null && portTypeName.equals(opInfo.getPortType())) {
          BindingOperation operation = binding.getBindingOperation(opInfo.getOperationName(), opInfo
              .getInputMessage(), opInfo.getOutputMessage());
          if (operation != null) {
            bindingOps.add(operation);
          }
        }
      }
    }
    // Throws rather than returning an empty list, so callers may always read index 0.
    if (bindingOps.size() == 0) {
      throw new WSException("Unble to find binding operation information"); //$NON-NLS-1$
    }
    return bindingOps;
  }

  /**
   * Uses the same matching as getBindingOperation but collects the bindings themselves.
   */
  protected List getBinding(OperationInfo opInfo) throws WSException {
    Map bindings = _wsdlDef.getBindings();
    List binds = new ArrayList();
    if (!bindings.isEmpty()) {
      Binding binding = null;
      for (Iterator iter = bindings.values().iterator(); iter.hasNext();) {
        binding = (Binding) iter.next();
        QName portTypeName = binding.getPortType().getQName();
        if (portTypeName != null && portTypeName.equals(opInfo.getPortType())) {
          BindingOperation operation = binding.getBindingOperation(opInfo.getOperationName(), opInfo
              .getInputMessage(), opInfo.getOutputMessage());
          if (operation != null) {
            binds.add(binding);
          }
        }
      }
    }
    if (binds.size() == 0) {
      throw new WSException("Unble to find binding information"); //$NON-NLS-1$
    }
    return binds;
  }

  protected Binding getFirstBinding(OperationInfo opInfo) throws WSException {
    List bindings = getBinding(opInfo);
    // getBinding throws instead of returning an empty list, so index 0 always exists here.
    return (Binding) bindings.get(0);
  }

  protected Binding getBinding() throws WSException {
    Map bindings = _wsdlDef.getBindings();
    Binding binding = null;
    if (!bindings.isEmpty()) {
      // The first binding by map iteration order, with no regard to any operation.
      binding = (Binding) bindings.values().iterator().next();
    }
    if (binding == null) {
      throw new WSException("Unble to find binding information"); //$NON-NLS-1$
    }
    return binding;
  }

  protected SOAPBinding getSOAPBinding() throws WSException {
    return getSOAPBinding(getBinding());
  }

  protected SOAPBinding getSOAPBinding(Binding binding) throws WSException {
    SOAPBinding sop = null;
    List extensibleElements = binding.getExtensibilityElements();
    if (!extensibleElements.isEmpty()) {
      for (int i = 0, size = extensibleElements.size(); i < size; i++) {
        Object obj = extensibleElements.get(i);
        if (obj instanceof SOAPBinding) {
          sop = (SOAPBinding) obj;
          break;
        }
      }
    }
    if (sop == null) {
      throw new WSException("Unable to find SOAPBinding element");
    }
    return sop;
  }

  protected SOAPBinding getSOAPBinding(OperationInfo opInfo) throws WSException {
    List binds = getBinding(opInfo);
    // Only the first matching binding is checked; if it has no SOAP binding element this throws,
    // even when a later matching binding has one.
    return getSOAPBinding((Binding) binds.get(0));
  }

  /**
   * Returns null when there is no types element, when it is empty, or when its first element is
   * neither a schema nor an unknown extensibility element.
   */
  protected Node getSchemaNode() {
    Types types = _wsdlDef.getTypes();
    Schema xmlSchema = null;
    Element element = null;
    if (types != null) {
      List extensibleElements = types.getExtensibilityElements();
      // Only the first extensibility element under <types> is considered.
      if (!extensibleElements.isEmpty()) {
        Object obj = extensibleElements.get(0);
        if (obj instanceof UnknownExtensibilityElement) {
          UnknownExtensibilityElement unknownExt = (UnknownExtensibilityElement) obj;
          element = unknownExt.getElement();
        } else if (obj instanceof Schema) {
          xmlSchema = (Schema) obj;
          element = xmlSchema.getElement();
        }
      }
    }
    return element;
  }

  /**
   * Collects every schema element in document order; other extensibility elements are skipped, and
   * the list is empty, never null, when there are no types.
   */
  protected List getSchemaNodes() {
    List xmlSchemas = new ArrayList();
    Types types = _wsdlDef.getTypes();
    Schema xmlSchema = null;
    if (types != null) {
      List extensibleElements = types.getExtensibilityElements();
      for (int i = 0, size = extensibleElements.size(); i < size; i++) {
        Object obj = extensibleElements.get(i);
        if (obj instanceof UnknownExtensibilityElement) {
          UnknownExtensibilityElement unknownExt = (UnknownExtensibilityElement) obj;
          xmlSchemas.add(unknownExt.getElement());
        } else if (obj instanceof Schema) {
          xmlSchema = (Schema) obj;
          xmlSchemas.add(xmlSchema.getElement());
        }
      }
    }
    return xmlSchemas;
  }

  protected List getFaultMessage() throws WSException {
    return getFaults(getOperation());
  }

  /**
   * Returns an empty list for an operation without faults; the order follows the fault map's
   * iteration order.
   */
  protected List getFaults(Operation operation) throws WSException {
    List fs = new ArrayList();
    Map faults = operation.getFaults();
    if (!faults.isEmpty()) {
      Fault fault = null;
      for (Iterator iter = faults.values().iterator(); iter.hasNext();) {
        fault = (Fault) iter.next();
        fs.add(fault);
      }
    }
    return fs;
  }

  /**
   * Returns a list of all messages in the structure.
   * 
   * @return List of messages. One is being returned even if there are no messages (allocated). An
   *         ArrayList is returned with zero elements.
   */
  public List getMessages() {
    // A new list holding the definition's Message objects, so adding to or removing from it leaves
    // the definition unchanged.
    ArrayList messages = new ArrayList();

    final Map map = this._wsdlDef.getMessages();
    for (final Object msg : map.values()) {
      messages.add(msg);
    }

    return messages;
  }

  protected Message getInputMessage(OperationInfo opInfo) throws WSException {
    Operation operation = getOperation(opInfo);
    if (operation.getInput() != null) {
      return operation.getInput().getMessage();
    }
    // When the operation declares no input, a new message named after the operation in the target
    // namespace is returned. It is not added to the definition here.
    return createRequestMessage(opInfo.getOperationName());
  }

  protected Message getInputMessage() throws WSException {
    Operation operation = getOperation();
    if (operation.getInput() != null) {
      return operation.getInput().getMessage();
    }
    return createRequestMessage(operation.getName());
  }

  protected Message getOutputMessage() throws WSException {
    Operation operation = getOperation();
    if (operation.getOutput() != null) {
      return operation.getOutput().getMessage();
    }
    // Same fallback as for input, using the response message name.
    return createResponseMessage(operation.getName());
  }

  protected Message createRequestMessage(String operationName) {
    Message message = _wsdlDef.createMessage();
    message.setQName(createQName(WSDLHelper.getRequestMessageName(operationName)));
    // Marked as defined so that it counts as a real message and not as a reference to a message
    // that is declared nowhere.
    message.setUndefined(false);
    return message;
  }

  protected Message createResponseMessage(String operationName) {
    Message message = _wsdlDef.createMessage();
    message.setQName(createQName(WSDLHelper.getResponseMessageName(operationName)));
    message.setUndefined(false);
    return message;
  }

  protected Message getOutputMessage(OperationInfo opInfo) throws WSException {
    Operation operation = getOperation(opInfo);
    if (operation.getOutput() != null) {
      return operation.getOutput().getMessage();
    }
    return createResponseMessage(opInfo.getOperationName());
  }

  protected Operation getOperation() throws WSException {
    // The first operation of the first port type only; other port types are ignored.
    List operations = getPortType().getOperations();
    if (!operations.isEmpty()) {
      return (Operation) operations.get(0);
    }
    throw new WSException("Unable to find Operation under PortType");
  }

  protected Operation getOperation(OperationInfo opInfo) throws WSException {
    // A null port type in opInfo falls back to the first port type in the definition.
    PortType portType = getPortType(opInfo.getPortType());
    // The input and output names tell apart operations that share a name within the port type.
    Operation operation = portType.getOperation(opInfo.getOperationName(),
        opInfo.getInputMessage(),
        opInfo.getOutputMessage());
    if (operation != null) {
      return operation;
    }
    throw new WSException(" No operation with Name : "
        + opInfo.getOperationName()
        + " found");
  }

  /**
   * Returns a list of all known operations in the WSDL.
   * 
   * @return List of operations. Will be empty if there are no operations.
   * @throws WSException thrown if there are no port types in the WSDL.
   */
  public List getOperations() throws WSException {
    List operations = new ArrayList();
    List pts = getPortTypesAsList();
    for (int count = 0, size = pts.size(); count < size; count++) {
      PortType portType = (PortType) pts.get(count);
      // Operations from every port type are concatenated, including port types that no binding
      // references, unlike getOperationInfo.
      operations.addAll(portType.getOperations());
    }

    return operations;
  }

  /**
   * Looks for a specific operation among the list of known operations in this WSDL Browser.
   * 
   * @param operationName The name of the operation to look for. An exact match on the string will
   *        be done.
   * @return TRUE indicates that the operation was found in the list; FALSE if otherwise. Also
   *         returns true if the operations cannot be determined.
   */
  public boolean hasOperation(final String operationName) {
    try {
      List operations = this.getOperations();
      return this.hasOperation(operations, operationName);
    } catch (final WSException e) {
      return true;
    }

  }

  /**
   * Check for the existence of an operation in the list of operations.
   * 
   * @param operations The list of operation.
   * @param operationName The operation name to look for.
   * @return TRUE is returned if the operation name exists. FALSE otherwise.
   */
  public boolean hasOperation(final List operations, final String operationName) {
    boolean found = false;
    for (int loop = 0, size = operations.size(); loop < size; loop++) {
      final Operation operation = (Operation) operations.get(loop);
      // Exact, case-sensitive match; a null operationName never matches.
      if (operation.getName().equals(operationName)) {
        found = true;
        break;
      }
    }

    return found;
  }

  /**
   * Gets the WSDL message with the given QName.
   * 
   * @param inputMsgQN The QName of the message to look for.
   * @return The WSDL message, or null if there is none.
   */
  public Message getMessage(final QName inputMsgQN) {
    return this._wsdlDef.getMessage(inputMsgQN);
  }

  /**
   * Check to see if a WSDL message is already present in the list of messages.
   * 
   * @param faultMsgs The list of messages to look in. Is a list of WSDL Message objects.
   * @param messageQN The QName of the WSDL Message to compare and see if it's present in the list.
   * @return TRUE is returned if the message QName is item of the list. FALSE otherwise.
   */
  public boolean hasMessage(final List faultMsgs, final QName messageQN) {
    boolean found = false;
    for (int loop = 0, size = faultMsgs.size(); loop < size; loop++) {
      final Message faultMsg = (Message) faultMsgs.get(loop);
      // Matches on namespace and local part together.
      if (faultMsg.getQName().equals(messageQN)) {
        found = true;
        break;
      }
    }

    return found;
  }

  protected PortType getPortType() throws WSException {
    Map portTypes = _wsdlDef.getPortTypes();
    if (!portTypes.isEmpty()) {
      return (PortType) portTypes.values().iterator().next();
    }
    throw new WSException("Unable to find portType Element in WSDL");
  }

  protected PortType getPortType(QName portType) throws WSException {
    PortType pt = null;
    if (portType == null) {
      pt = getPortType();
    } else {
      // An unknown name yields null here, which leads to the exception below naming the requested
      // QName.
      pt = _wsdlDef.getPortType(portType);
    }
    if (pt == null) {
      throw new WSException("Unable to find portType Element in WSDL " + portType);
    }
    return pt;
  }

  protected Service getService() throws WSException {
    Map services = _wsdlDef.getServices();
    if (!services.isEmpty()) {
      return (Service) services.values().iterator().next();
    }
    throw new WSException("Unable to find Service Element in WSDL");
  }

  protected QName createQName(String localPart) {
    return createQName(this._targetNS, localPart);
  }

  /**
   * Create a QName for this namespace.
   * 
   * @param nsURI The namespace URI.
   * @param localPart The local element name for the QName.
   * @return The properly assembled QName.
   */
  public QName createQName(String nsURI, String localPart) {
    return new QName(nsURI, localPart);
  }

  /**
   * Create a QName for this namespace.
   * 
   * @param localPart The local element name for the QName.
   * @return The properly assembled QName.
   */
  public QName createQName(final QName localPart) {
    // The namespace of the argument is dropped. With target namespace urn:b, {urn:a}Foo becomes
    // {urn:b}Foo.
    return new QName(this._targetNS, localPart.getLocalPart());
  }

  protected Service getService(String serviceName) throws WSException {
    // serviceName is a local name qualified with the target namespace, so a service declared under
    // another namespace is not found.
    QName qname = createQName(serviceName);
    Service service = _wsdlDef.getService(qname);
    if (service == null) {
      throw new WSException("Unable to find service for " + serviceName);
    }
    return service;
  }

  protected List getOperations(QName portTypeName) throws WSException {
    List operations = new ArrayList();
    PortType portType = getPortType(portTypeName);
    operations.addAll(portType.getOperations());

    return operations;
  }

  protected List getFaultMessage(OperationInfo opInfo) throws WSException {
    return getFaults(getOperation(opInfo));
  }

  protected List getPortTypesAsList() throws WSException {
    List fs = new ArrayList();
    Map portTypes = _wsdlDef.getPortTypes();
    PortType pt = null;
    // Unlike the other list getters, this throws when the WSDL has no port types, instead of
    // returning an empty list.
    if (!portTypes.isEmpty()) {
      for (Iterator iter = portTypes.values().iterator(); iter.hasNext();) {
        pt = (PortType) iter.next();
        fs.add(pt);
      }
    } else {
      throw new WSException("Unable to find portType Element in WSDL");
    }
    return fs;
  }

  /**
   * Fetches a list of Global types from a WSDL browser.
   * 
   * @return A List of type names (QName references). null is never returned. The list may be empty
   *         if there are no types defined for the current structure.
   * @exception WSException This is thrown if the schemas cannot be parsed.
   */
  public List getTypes() throws WSException {
    List types = new ArrayList();
    List xsds = getSchemas();
    SchemaDefinition xsd = null;
    for (int loop = 0, size = xsds.size(); loop < size; loop++) {
      xsd = (SchemaDefinition) xsds.get(loop);
      // Names from all schemas are concatenated in order; a name defined in more than one schema
      // appears more than once.
      types.addAll(xsd.getGlobalTypeQNames());
    }
    return types;
  }

  /**
   * Fetches the target namespace for the WSDL.
   * 
   * @return Current Target namespace.
   */
  public String getTargetNS() {
    // Read from the definition on each call, whereas _targetNS is captured once at construction.
    return _wsdlDef.getTargetNamespace();
  }

  /**
   * Fetches the Style for this operation. Either rpc or document. This throws an exception if no
   * SOAP binding can be found for the operation.
   * 
   * @param opInfo The Operation Information for which a style is required.
   * @return The Style of the operation.
   * @throws WSException Thrown if no SOAP binding can be found.
   */
  public String getStyle(OperationInfo opInfo) throws WSException {
    return getSOAPBinding(opInfo).getStyle();
  }

  /**
   * Fetches the address location (end point as specified in the WSDL) for the service.
   * 
   * @param serviceName The name of the service (not QName) in the WSDL.
   * @return The address location for the specified service.
   * @throws WSException Thrown if no address location can be found for the service.
   */
  public String getAddressLocation(String serviceName) throws WSException {
    SOAPAddress add = null;
    Port port = getPort(serviceName);
    add = getSOAPAddress(port);
    if (add != null) {
      return add.getLocationURI();
    }
    throw new WSException("Unable to find address location for the service : " + serviceName);
  }

  /**
   * Gets the documentation portion for the WSDL.
   * 
   * @param serviceName Name of the service for which documentation needs to be extracted.
   * @return The documentation string for the service.
   * @throws WSException Thrown if the service cannot be found.
   */
  public String getDocumentation(String serviceName) throws WSException {
    // getService throws when the service is not found, so the documentation is looked up only for
    // an existing service.
    String result = WSDLHelper.getText(getService(serviceName).getDocumentationElement());
    return result;
  }

  /**
   * Gets the WSDLMessage elements associated with a message.
   * 
   * @param opInfo The operation information for which a list of fault messages is needed.
   * @return List of {@link WSDLMessage} objects. Null is never returned.
   * @exception WSException This is thrown if the operation cannot be found.
   */
  public List getWSDLFaultMessages(OperationInfo opInfo) throws WSException {
    Fault f = null;
    List faultMessages = getFaultMessage(opInfo);
    List list = new ArrayList(faultMessages.size());
    for (int loop = 0, size = faultMessages.size(); loop < size; loop++) {
      f = (Fault) faultMessages.get(loop);
      // One WSDLMessage per fault, each tagged as a fault message.
      list.add(new WSDLMessage(f.getMessage(), WSDLConstants.FAULT_MESSAGE));
    }
    return list;
  }

  /**
   * Gets the list of global elements from an WSDL browser.
   * 
   * @return A List of element names (QName references). null is never returned. The list may be
   *         empty if there are no elements defined for the current structure.
   * @exception WSException This is thrown if the schemas cannot be parsed.
   */
  public List getElements() throws WSException {
    List elements = new ArrayList();
    SchemaDefinition xsd = null;
    List xsds = getSchemas();
    for (int loop = 0, size = xsds.size(); loop < size; loop++) {
      xsd = (SchemaDefinition) xsds.get(loop);
      elements.addAll(xsd.getGlobalElementQNames());
    }
    return elements;
  }

  /**
   * Fetches the list of pre-defined XML data types. This library has a built in list of pre-defined
   * XSD types and those are returned by this method.
   * 
   * @return List of pre-defined XML data type Qnames.
   */
  public static List getSchemaDataTypes() {
    return SchemaDefinition.getBuiltInTypes();
  }

  /**
   * Fetches all the XML Schema definitions that are defined within the <types> element of the
   * WSDL.
   * 
   * @return List of {@link SchemaDefinition} for each schema defined in the WSDL. If there are no
   *         definitions, then a list of zero elements is returned. null is never returned.
   * @throws WSException Thrown if a schema cannot be parsed.
   */
  public List getSchemas() throws WSException {
    List xsds = new ArrayList();
    List schemaNodes = getSchemaNodes();
    for (int loop = 0, size = schemaNodes.size(); loop < size; loop++) {
      Node xml = (Node) schemaNodes.get(loop);

      try {
        // The WSDL URL is passed as the base location for the schemas. It is null after the
        // protected constructor. The first schema that fails aborts the whole call, and schemas
        // already parsed are discarded.
        xsds.addAll(SchemaDefinition.getContainedSchemas(xml, this._wsdlUrl, true));
      } catch (DTDParseException dpe) {
        throw new WSException(dpe);
      } catch (IOException ioe) {
        throw new WSException(ioe);
      }
    }
    return xsds;
  }

  /**
   * Allows the code to set a current operation (Operation Information). This will be used by the
   * code to programmatically select a current operation. There is no code logic that validates if
   * the current operation information exists in the WSDL definition or not.
   * 
   * @param opInfo The operation information structure.
   */
  public void setCurrentOperationInfo(final OperationInfo opInfo) {
    this._currentOperationInfo = opInfo;
  }

  /**
   * Gets the Current Operation information used for operations. This call looks for the current
   * operation information and returns it if it has been set. If it isn't set, it uses the first
   * known operation in the WSDL. If that isn't available either, then an exception is thrown.
   * 
   * @return The operation information that is current. Will not return a null.
   * @throws WSException thrown if no current operation information can be found.
   */
  public OperationInfo getCurrentOperationInfo() throws WSException {
    OperationInfo currentOpInfo = null;
    if (this._currentOperationInfo != null) {
      // Requalify the PortType with the target namespace:
      final QName portTypeQName = this.createQName(this._currentOperationInfo.getPortType().getLocalPart());
      currentOpInfo = new OperationInfo(this._currentOperationInfo.getOperationName(),
          this._currentOperationInfo.getInputMessage(),
          this._currentOperationInfo.getOutputMessage(), portTypeQName);
    } else {
      // Without a selected operation, the first operation of the first bound port type is used.
      final List operations = this.getOperationInfo();
      if (operations.size() > 0) {
        currentOpInfo = (OperationInfo) operations.get(0);
      } else {
        throw new WSException("Unable to find current operation");
      }
    }

    return currentOpInfo;
  }

  /**
   * Attempts to access all the Operation Information from the WSDL definition.
   * 
   * @return The list of operation information that is extracted from the WSDL Browser object. This
   *         will not be null, but may be empty.
   * @throws WSException Thrown if there are no port types in the WSDL.
   */
  public List getOperationInfo() throws WSException {
    List operations = new ArrayList();
    List pts = getPortTypesAsList();
    int size = pts.size();
    List bindingPorts = getBindingPortTypes();
    PortType portType = null;
    QName qname = null;
    String inputName = null;
    String outputName = null;
    Operation operation = null;
    Input input = null;
    Output output = null;
    List ops = null;
    for (int count = 0; count < size; count++) {
      portType = (PortType) pts.get(count);
      qname = portType.getQName();

      /*
       * Only port types that are referenced by a binding are considered.
       */
      if (bindingPorts.contains(qname)) {
        ops = portType.getOperations();
        int opSize = ops.size();
        for (int countop = 0; countop < opSize; countop++) {
          operation = (Operation) ops.get(countop);
          String opName = operation.getName();
          input = operation.getInput();
          // Input and output names are optional in WSDL. Null is passed on when they are absent,
          // so that operation lookups still work by name alone.
          if (input != null) {
            inputName = input.getName();
          } else {
            inputName = null;
          }
          output = operation.getOutput();
          if (output != null) {
            outputName = output.getName();
          } else {
            outputName = null;
          }
          // The port type QName comes straight from the definition and is therefore already
          // namespace-qualified.
          operations.add(new OperationInfo(opName, inputName, outputName, qname));
        }
      }
    }
    return operations;
  }

  /**
   * Fetches the Input {@link WSDLMessage} for the specified operation information.
   * 
   * @param opInfo The operation information for which the input message is needed.
   * @return The Input WSDL message for the specified operation information; a newly created
   *         request message if the operation has no input.
   * @exception WSException This is thrown if the operation cannot be found.
   */
  public WSDLMessage getWSDLInputMessage(OperationInfo opInfo) throws WSException {
    return new WSDLMessage(getInputMessage(opInfo), WSDLConstants.INPUT_MESSAGE);
  }

  /**
   * Fetches the Output {@link WSDLMessage} for the specified operation information.
   * 
   * @param opInfo The operation information for which the output message is needed.
   * @return The output WSDL message for the specified operation information; a newly created
   *         response message if the operation has no output.
   * @exception WSException This is thrown if the operation cannot be found.
   */
  public WSDLMessage getWSDLOutputMessage(OperationInfo opInfo) throws WSException {
    return new WSDLMessage(getOutputMessage(opInfo), WSDLConstants.OUTPUT_MESSAGE);
  }

  /**
   * Gets the WSDL service name.
   * 
   * @return The service name.
   * @throws WSException This is thrown if there is no service in the WSDL.
   */
  public String getServiceName() throws WSException {
    return getService().getQName().getLocalPart();
  }

  /**
   * This method returns the WSDL as a XML String.
   * 
   * @return WSDL as a String.
   * @throws WSException This is thrown if the WSDL cannot be written.
   */
  public String getWSDLAsString() throws WSException {
    String wsdl = null;
    try {
      // Serializes the in-memory definition, so the output reflects any changes made to it after
      // reading.
      WSDLWriter writer = _factory.newWSDLWriter();
      StringWriter stringWriter = new StringWriter();
      writer.writeWSDL(_wsdlDef, stringWriter);
      wsdl = stringWriter.toString();
    } catch (WSDLException e) {
      throw new WSException(e);
    }
    return wsdl;
  }

  /**
   * Get all the binding information from a WSDL.
   * 
   * @return The map of binding information.
   */
  public Map getBindings() {
    // The definition's map is returned as is, not copied here.
    return this._wsdlDef.getBindings();
  }

  /**
   * Get all the portType information from a WSDL.
   * 
   * @return The map of portType information.
   */
  public Map getPortTypes() {
    return this._wsdlDef.getPortTypes();
  }

  /**
   * Get all the service information from a WSDL.
   * 
   * @return The map of Service information.
   */
  public Map getServices() {
    return this._wsdlDef.getServices();
  }
}
