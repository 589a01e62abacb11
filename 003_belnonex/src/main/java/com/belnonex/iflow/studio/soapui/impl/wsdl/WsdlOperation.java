/*
 * Turns one binding operation into sample SOAP requests and request holders. createRequest reads
 * the input message's parts in order and takes rpc or document style from the soap:operation, else
 * from the soap:binding. For rpc it wraps the parts in an element named after the operation. Each
 * part is sampled by sample(), which runs the XMLBeans sample generator over the schemas the
 * importer compiled. strip() and namespaces() then unpack the xml-fragment wrapper the generator
 * returns. addNewRequest creates WsdlRequests that carry the port's endpoint.
 */
package com.belnonex.iflow.studio.soapui.impl.wsdl;

import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Part;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.impl.xsd2inst.SampleXmlUtil;

/**
 * An operation of a SOAP binding. It makes a sample request: the SOAP envelope with a sample of
 * each input part, generated from the WSDL's schemas ("?" where a value goes).
 */
public class WsdlOperation {
	private Binding binding;
	private BindingOperation op;
	private String endpoint;
	private String soapNs;
	private SchemaTypeSystem types;
	private List<WsdlRequest> requests = new ArrayList<WsdlRequest>();

	WsdlOperation(Binding binding, BindingOperation op, String endpoint, String soapNs, SchemaTypeSystem types) {
		this.binding = binding;
		this.op = op;
		this.endpoint = endpoint;
		this.soapNs = soapNs;
		this.types = types;
	}

	public String getName() {
		return op.getName();
	}

	/** @return the SOAPAction of the operation, or "" */
	public String getAction() {
		// SOAP 1.1 and 1.2 elements are checked in one loop, so the first element in document
		// order with a non-null action gives the result.
		for (Object o : op.getExtensibilityElements()) {
			if (o instanceof SOAPOperation && ((SOAPOperation) o).getSoapActionURI() != null) {
				return ((SOAPOperation) o).getSoapActionURI();
			}
			if (o instanceof SOAP12Operation && ((SOAP12Operation) o).getSoapActionURI() != null) {
				return ((SOAP12Operation) o).getSoapActionURI();
			}
		}
		return "";
	}

	public WsdlRequest addNewRequest(String name) {
		WsdlRequest r = new WsdlRequest(name, endpoint);
		requests.add(r);
		return r;
	}

	/**
	 * A style on the operation overrides the binding's; when neither states one, the WSDL default
	 * of document applies.
	 */
	private String style() {
		for (Object o : op.getExtensibilityElements()) {
			if (o instanceof SOAPOperation && ((SOAPOperation) o).getStyle() != null) {
				return ((SOAPOperation) o).getStyle();
			}
			if (o instanceof SOAP12Operation && ((SOAP12Operation) o).getStyle() != null) {
				return ((SOAP12Operation) o).getStyle();
			}
		}
		for (Object o : binding.getExtensibilityElements()) {
			if (o instanceof SOAPBinding && ((SOAPBinding) o).getStyle() != null) {
				return ((SOAPBinding) o).getStyle();
			}
			if (o instanceof SOAP12Binding && ((SOAP12Binding) o).getStyle() != null) {
				return ((SOAP12Binding) o).getStyle();
			}
		}
		return "document";
	}

	/** @return the namespace of an rpc body, from the soap:body of the input */
	private String bodyNamespace() {
		// When the input has no soap:body namespace, the binding's own namespace is used, so the
		// rpc wrapper always gets a namespace.
		if (op.getBindingInput() != null) {
			for (Object o : op.getBindingInput().getExtensibilityElements()) {
				if (o instanceof SOAPBody && ((SOAPBody) o).getNamespaceURI() != null) {
					return ((SOAPBody) o).getNamespaceURI();
				}
				if (o instanceof SOAP12Body && ((SOAP12Body) o).getNamespaceURI() != null) {
					return ((SOAP12Body) o).getNamespaceURI();
				}
			}
		}
		return binding.getQName().getNamespaceURI();
	}

	/** A sample of a part: its element, or for a typed part the part named after it. */
	private String sample(Part part) {
		// For element parts, the WSDL's compiled schemas are searched before the built-in types.
		// If neither knows the element, a placeholder element in its namespace holding ? is
		// written.
		if (part.getElementName() != null) {
			SchemaGlobalElement e = types == null ? null : types.findElement(part.getElementName());
			if (e == null) {
				e = XmlBeans.getBuiltinTypeSystem().findElement(part.getElementName());
			}
			if (e != null) {
				return strip(SampleXmlUtil.createSampleForType(e));
			}
			QName q = part.getElementName();
			return "<ns:" + q.getLocalPart() + " xmlns:ns=\"" + q.getNamespaceURI() + "\">?</ns:" + q.getLocalPart() + ">";
		}
		SchemaType t = null;
		if (part.getTypeName() != null) {
			// For typed parts the built-in types are looked up first, the reverse of the element
			// case.
			t = XmlBeans.getBuiltinTypeSystem().findType(part.getTypeName());
			if (t == null && types != null) {
				t = types.findType(part.getTypeName());
			}
		}
		String content = "?";
		String decls = "";
		// Simple types, types with simple content and unknown types give just ?, so a part count
		// of xsd:int yields <count>?</count>. Only complex content is generated, and its
		// fragment's namespace declarations are moved onto the part element.
		if (t != null && !t.isSimpleType() && t.getContentType() != SchemaType.SIMPLE_CONTENT) {
			String xml = SampleXmlUtil.createSampleForType(t);
			decls = namespaces(xml);
			content = strip(xml);
		}
		return "<" + part.getName() + decls + ">" + content + "</" + part.getName() + ">";
	}

	/** The namespace declarations on the xml-fragment wrapper, or "". */
	private static String namespaces(String xml) {
		String s = xml.trim();
		if (!s.startsWith("<xml-fragment")) {
			return "";
		}
		// For <xml-fragment xmlns:a="urn:x">, this returns ' xmlns:a="urn:x"' with its leading
		// space, so it can follow the part name directly; a self-closed wrapper loses its trailing
		// slash.
		String a = s.substring("<xml-fragment".length(), s.indexOf('>'));
		return a.endsWith("/") ? a.substring(0, a.length() - 1) : a;
	}

	/** Drops the xml-fragment wrapper the sample of a type comes in. */
	private static String strip(String xml) {
		String s = xml.trim();
		if (s.startsWith("<xml-fragment")) {
			// A self-closed wrapper has no closing tag, so end is -1, which is below start, and
			// the sample becomes empty.
			int start = s.indexOf('>') + 1;
			int end = s.lastIndexOf("</xml-fragment>");
			s = end > start ? s.substring(start, end).trim() : "";
		}
		return s;
	}

	/**
	 * @param buildOptional kept for the callers; samples always include optional content
	 * @return a sample request of the operation
	 */
	public String createRequest(boolean buildOptional) {
		StringBuilder body = new StringBuilder();
		// With no input or no input message, the body stays empty; getOrderedParts(null) gives the
		// parts in message order.
		List parts = op.getOperation().getInput() == null || op.getOperation().getInput().getMessage() == null
				? new ArrayList() : op.getOperation().getInput().getMessage().getOrderedParts(null);
		boolean rpc = "rpc".equals(style());
		// For rpc, an operation Add with parts a and b gives <ns:Add xmlns:ns="..."> followed by
		// one sample line per part and then </ns:Add>. In document style the part samples go
		// straight into the Body.
		if (rpc) {
			body.append("<ns:").append(getName()).append(" xmlns:ns=\"").append(bodyNamespace()).append("\">\n");
		}
		for (Object p : parts) {
			body.append(sample((Part) p)).append('\n');
		}
		if (rpc) {
			body.append("</ns:").append(getName()).append(">\n");
		}
		// The Header is always empty; soapNs alone decides whether this is a SOAP 1.1 or 1.2
		// envelope.
		return "<soapenv:Envelope xmlns:soapenv=\"" + soapNs + "\">\n<soapenv:Header/>\n<soapenv:Body>\n" + body
				+ "</soapenv:Body>\n</soapenv:Envelope>";
	}
}
