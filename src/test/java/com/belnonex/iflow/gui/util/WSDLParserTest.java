/*
 * Exercises the designer's WSDL and schema readers on small inputs. WSDLParser.parseWSDL turns a
 * WSDL URL into ServiceInfo objects, whose ports and operations are walked through iterators.
 * XPathBuilder lists element paths of a schema document, and SchemasAnalyzer follows includes from
 * a starting schema. Two tests write their files into a JUnit temporary directory so that relative
 * and absolute schema locations resolve against real files; the first test reads a classpath
 * resource instead.
 */
package com.belnonex.iflow.gui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.gui.util.schema.SchemasAnalyzer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * WSDLParser reads a local WSDL into services, ports and operations with a sample request.
 */
public class WSDLParserTest {

	@Test
	public void parsesOperationWithSampleRequest() throws Exception {
		// calc.wsdl must describe exactly one service; only the first port and the first operation
		// of that service are inspected.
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
		// The sample request is checked only for the envelope, the operation name and elements a
		// and b. Matching ":a>" and ":b>" accepts them under whatever prefix the generator picks.
		assertTrue(msg.contains("Envelope") && msg.contains("Add") && msg.contains(":a>") && msg.contains(":b>"), msg);
	}

	/** The designer's paths of a recursive schema without a target namespace: the recursion is cut, later siblings stay. */
	@Test
	public void xpathsOfRecursiveSchema() throws Exception {
		// folder refers to itself, and a, b and c refer to one another in a cycle (a to b to c to
		// a). Because the schema has no targetNamespace, the expected paths carry no prefix.
		String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<xs:element name=\"folder\"><xs:complexType><xs:sequence>"
			+ "<xs:element ref=\"folder\" minOccurs=\"0\"/><xs:element name=\"name\" type=\"xs:string\"/>"
			+ "</xs:sequence></xs:complexType></xs:element>"
			+ "<xs:element name=\"a\"><xs:complexType><xs:sequence><xs:element ref=\"b\" minOccurs=\"0\"/></xs:sequence></xs:complexType></xs:element>"
			+ "<xs:element name=\"b\"><xs:complexType><xs:sequence><xs:element ref=\"c\" minOccurs=\"0\"/></xs:sequence></xs:complexType></xs:element>"
			+ "<xs:element name=\"c\"><xs:complexType><xs:sequence><xs:element ref=\"a\" minOccurs=\"0\"/></xs:sequence></xs:complexType></xs:element>"
			+ "</xs:schema>";
		List<String> paths = Arrays.asList(XPathBuilder.getXPaths(DOMUtils.convertStringToDocument(xsd, true, true), null));
		// The paths must contain /folder/name/text(), which shows that the sibling declared after
		// the recursive folder ref is still listed. They must also contain /a/b/c, which shows the
		// cycle is followed until it comes back to a.
		assertTrue(paths.contains("/folder/name/text()") && paths.contains("/a/b/c"), paths.toString());
	}

	/** An rpc part of a named type with qualified children: the sample request binds their prefix. */
	@Test
	public void rpcPartWithQualifiedChildren(@TempDir Path dir) throws Exception {
		File wsdl = dir.resolve("shop.wsdl").toFile();
		// The part names the complex type Order through its type attribute under rpc style. With
		// elementFormDefault="qualified", the children item and qty belong to urn:shop, so the
		// generated request must declare a prefix for them.
		Files.writeString(wsdl.toPath(), "<definitions targetNamespace=\"urn:shop\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
			+ " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:tns=\"urn:shop\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<types><xsd:schema targetNamespace=\"urn:shop\" elementFormDefault=\"qualified\"><xsd:complexType name=\"Order\"><xsd:sequence>"
			+ "<xsd:element name=\"item\" type=\"xsd:string\"/><xsd:element name=\"qty\" type=\"xsd:int\"/></xsd:sequence></xsd:complexType></xsd:schema></types>"
			+ "<message name=\"PlaceIn\"><part name=\"order\" type=\"tns:Order\"/></message>"
			+ "<portType name=\"ShopPort\"><operation name=\"Place\"><input message=\"tns:PlaceIn\"/></operation></portType>"
			+ "<binding name=\"ShopBinding\" type=\"tns:ShopPort\"><soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
			+ "<operation name=\"Place\"><soap:operation soapAction=\"urn:shop#Place\"/><input><soap:body use=\"literal\" namespace=\"urn:shop\"/></input></operation></binding>"
			+ "<service name=\"ShopService\"><port name=\"ShopPort\" binding=\"tns:ShopBinding\"><soap:address location=\"http://127.0.0.1:8089/shop\"/></port></service>"
			+ "</definitions>");
		OperationInfo op = new WSDLParser().parseWSDL(wsdl.toURI().toString()).get(0).getPorts().next().getOperations().next();
		String msg = op.getRequestSoapMessage();
		Document doc = DOMUtils.convertStringToDocument(msg, true, true);
		// The wildcard namespace finds qty under any prefix; the assertion then requires that the
		// prefix resolves to urn:shop.
		assertEquals("urn:shop", doc.getElementsByTagNameNS("*", "qty").item(0).getNamespaceURI(), msg);
	}

	/** Schemas that include each other, one by a root-relative location, are each read once. */
	@Test
	public void schemasThatIncludeEachOther(@TempDir Path dir) throws Exception {
		String head = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:s\">";
		File c = dir.resolve("c.xsd").toFile();
		Files.writeString(dir.resolve("a.xsd"), head + "<xs:include schemaLocation=\"b.xsd\"/><xs:element name=\"a\" type=\"xs:string\"/></xs:schema>");
		// b.xsd includes a.xsd back, which closes a cycle. It includes c.xsd by the path part of
		// its file URI, for example /tmp/.../c.xsd, which is root-relative rather than relative to
		// b.xsd.
		Files.writeString(dir.resolve("b.xsd"), head + "<xs:include schemaLocation=\"a.xsd\"/><xs:include schemaLocation=\""
			+ c.toURI().getPath() + "\"/><xs:element name=\"b\" type=\"xs:string\"/></xs:schema>");
		Files.writeString(c.toPath(), head + "<xs:element name=\"c\" type=\"xs:string\"/></xs:schema>");
		Map schemas = SchemasAnalyzer.getSchemasPossibility(dir.resolve("a.xsd").toFile().toURI().toString());
		// Three entries means a.xsd, b.xsd and c.xsd were each recorded once, even though a and b
		// include each other.
		assertEquals(3, schemas.size(), schemas.keySet().toString());
	}
}
