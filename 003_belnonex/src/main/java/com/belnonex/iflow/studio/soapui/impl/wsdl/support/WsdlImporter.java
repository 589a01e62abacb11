/*
 * importWsdl reads the WSDL, compiles the inline schemas of it and of its imported definitions
 * into one XMLBeans type system, then walks every port of every service. Each port takes its
 * soap:address as endpoint and its envelope namespace from the binding's SOAP 1.1 or 1.2 element.
 * Ports whose binding has neither are skipped. A binding used by two ports therefore yields two
 * WsdlInterfaces with different endpoints.
 */
package com.belnonex.iflow.studio.soapui.impl.wsdl.support;

import com.belnonex.iflow.gui.util.WSDLReaderUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.studio.soapui.impl.wsdl.WsdlInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;

import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Reads a WSDL (with its imports) and makes one WsdlInterface for each SOAP binding that a
 * service port uses, with the schemas of its types compiled for sample requests.
 */
public class WsdlImporter {
	private static final String SOAP11_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP12_ENV = "http://www.w3.org/2003/05/soap-envelope";
	private static final WsdlImporter INSTANCE = new WsdlImporter();

	public static WsdlImporter getInstance() {
		return INSTANCE;
	}

	public WsdlInterface[] importWsdl(String url) throws Exception {
		Definition def = WSDLReaderUtil.readWSDL(url);
		SchemaTypeSystem types = compileTypes(def);
		List<WsdlInterface> result = new ArrayList<WsdlInterface>();
		for (Object s : def.getAllServices().values()) {
			for (Object p : ((Service) s).getPorts().values()) {
				Port port = (Port) p;
				Binding b = port.getBinding();
				String address = null;
				String soapNs = null;
				// When a port has several address elements the last one wins; when it has none,
				// the endpoint stays null.
				for (Object e : port.getExtensibilityElements()) {
					if (e instanceof SOAPAddress) {
						address = ((SOAPAddress) e).getLocationURI();
					} else if (e instanceof SOAP12Address) {
						address = ((SOAP12Address) e).getLocationURI();
					}
				}
				for (Object e : b.getExtensibilityElements()) {
					if (e instanceof SOAPBinding) {
						soapNs = SOAP11_ENV;
					} else if (e instanceof SOAP12Binding) {
						soapNs = SOAP12_ENV;
					}
				}
				if (soapNs != null) {
					result.add(new WsdlInterface(b, address, soapNs, types));
				}
			}
		}
		return result.toArray(new WsdlInterface[result.size()]);
	}

	/** Compiles the schemas of the WSDL's types and of its imports; null when there are none. */
	private SchemaTypeSystem compileTypes(Definition def) {
		List<XmlObject> schemas = new ArrayList<XmlObject>();
		collect(def, schemas, new ArrayList<Definition>());
		if (schemas.isEmpty()) {
			return null;
		}
		try {
			// These options skip the unique-particle and particle-restriction checks and
			// validation, and allow schemas named by URL to be downloaded, so schemas that are not
			// strictly valid still compile.
			XmlOptions opts = new XmlOptions().setCompileNoUpaRule().setCompileNoPvrRule().setCompileDownloadUrls().setCompileNoValidation();
			// All schemas are compiled in one call so they can refer to each other, and the
			// built-in type system lets xsd: types resolve.
			return XmlBeans.compileXsd(schemas.toArray(new XmlObject[schemas.size()]), XmlBeans.getBuiltinTypeSystem(), opts);
		} catch (Exception e) {
			Log.println(1, "WsdlImporter: schemas not compiled: " + e);
			return null;
		}
	}

	private void collect(Definition def, List<XmlObject> schemas, List<Definition> seen) {
		// seen keeps a definition that is imported twice, or reached again through an import
		// cycle, from being collected a second time.
		if (seen.contains(def)) {
			return;
		}
		seen.add(def);
		Types t = def.getTypes();
		if (t != null) {
			// An inline schema may use prefixes that are declared only on the definitions element,
			// so those declarations are passed to the parser as additional namespaces.
			Map<String, String> ns = new HashMap<String, String>();
			for (Object k : def.getNamespaces().keySet()) {
				ns.put((String) k, def.getNamespace((String) k));
			}
			for (Object e : t.getExtensibilityElements()) {
				if (e instanceof Schema) {
					try {
						XmlOptions o = new XmlOptions().setLoadAdditionalNamespaces(ns).setDocumentSourceName(def.getDocumentBaseURI());
						schemas.add(XmlObject.Factory.parse(((Schema) e).getElement(), o));
					} catch (Exception ex) {
						Log.println(1, "WsdlImporter: schema skipped: " + ex);
					}
				}
			}
		}
		for (Object list : def.getImports().values()) {
			// Imports come grouped in lists per namespace; an import whose definition was not
			// loaded is passed over.
			for (Object i : (List) list) {
				if (((Import) i).getDefinition() != null) {
					collect(((Import) i).getDefinition(), schemas, seen);
				}
			}
		}
	}
}
