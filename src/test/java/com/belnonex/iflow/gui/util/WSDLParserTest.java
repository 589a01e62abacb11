package com.belnonex.iflow.gui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import com.belnonex.iflow.common.DOMUtils;

import org.junit.jupiter.api.Test;

/**
 * J26: WSDLParser reads a local WSDL into services, ports and operations with a sample request.
 */
public class WSDLParserTest {

	@Test
	public void parsesOperationWithSampleRequest() throws Exception {
		String url = getClass().getResource("/gui/calc.wsdl").toString();
		List<ServiceInfo> services = new WSDLParser().parseWSDL(url);
		assertEquals(1, services.size());
		ServiceInfo s = services.get(0);
		assertEquals("CalcService", s.getName());
		PortInfo port = s.getPorts().next();
		assertEquals("CalcPort", port.getName());
		OperationInfo op = port.getOperations().next();
		assertEquals("Add", op.getName());
		assertEquals("urn:calc#Add", op.getSoapActionURI());
		assertEquals("http://127.0.0.1:8089/calc", op.getTargetURL());
		String msg = op.getRequestSoapMessage();
		assertTrue(msg.contains("Envelope") && msg.contains("Add") && msg.contains(":a>") && msg.contains(":b>"), msg);
	}

	/** The designer's paths of a recursive schema without a target namespace: the recursion is cut, later siblings stay. */
	@Test
	public void xpathsOfRecursiveSchema() throws Exception {
		String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<xs:element name=\"folder\"><xs:complexType><xs:sequence>"
			+ "<xs:element ref=\"folder\" minOccurs=\"0\"/><xs:element name=\"name\" type=\"xs:string\"/>"
			+ "</xs:sequence></xs:complexType></xs:element>"
			+ "<xs:element name=\"a\"><xs:complexType><xs:sequence><xs:element ref=\"b\" minOccurs=\"0\"/></xs:sequence></xs:complexType></xs:element>"
			+ "<xs:element name=\"b\"><xs:complexType><xs:sequence><xs:element ref=\"c\" minOccurs=\"0\"/></xs:sequence></xs:complexType></xs:element>"
			+ "<xs:element name=\"c\"><xs:complexType><xs:sequence><xs:element ref=\"a\" minOccurs=\"0\"/></xs:sequence></xs:complexType></xs:element>"
			+ "</xs:schema>";
		List<String> paths = Arrays.asList(XPathBuilder.getXPaths(DOMUtils.convertStringToDocument(xsd, true, true), null));
		assertTrue(paths.contains("/folder/name/text()") && paths.contains("/a/b/c"), paths.toString());
	}
}
