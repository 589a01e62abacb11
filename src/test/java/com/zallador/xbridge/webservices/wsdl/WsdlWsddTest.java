/*
 * Reads the test orders.wsdl with WSDLBrowser and checks its operations, style, address and
 * embedded schema. It then builds a new WSDL that reuses those schemas and reads it back. It also
 * writes deploy and undeploy WSDD with signer and verifier handlers and reads them back. The last
 * test checks how ParamHolder forms parameter names and values for parts that have no namespace.
 */
package com.zallador.xbridge.webservices.wsdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.xbridge.webservices.WSException;
import com.zallador.xbridge.webservices.wsdd.CustomParamInfo;
import com.zallador.xbridge.webservices.wsdd.HandlerInfoFactory;
import com.zallador.xbridge.webservices.wsdd.ParamHolder;
import com.zallador.xbridge.webservices.wsdd.WSDDGenerator;
import com.zallador.xbridge.webservices.wsdd.WSDDInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Browse a WSDL with embedded schema types, generate a WSDL from it, and generate WSDD. */
class WsdlWsddTest {
	private static final String ORDERS = WsdlWsddTest.class.getResource("/xbridge/orders.wsdl").toString();

	@TempDir
	Path dir;

	@Test
	void browsesOperationsAndSchemaTypes() throws Exception {
		WSDLBrowser b = new WSDLBrowser(ORDERS);
		// The list is raw and holds one operation per WSDL operation. The test uses the first one.
		OperationInfo op = (OperationInfo) b.getOperationInfo().get(0);
		assertEquals("PlaceOrder", op.getOperationName());
		assertEquals("document", b.getStyle(op));
		assertEquals("http://127.0.0.1:8080/orders", b.getAddressLocation("OrdersService"));
		// getTypes returns only the named schema types and getElements only the global elements,
		// so OrderType is in the first list and not in the second.
		assertEquals(List.of(new QName("urn:orders", "OrderType")), b.getTypes());
		assertEquals(List.of(new QName("urn:orders", "Order"), new QName("urn:orders", "Receipt")), b.getElements());
		// The input part refers to the element Order, not to a type, as the document style
		// requires.
		PartInfo part = (PartInfo) b.getWSDLInputMessage(op).getParts().get(0);
		assertEquals(new QName("urn:orders", "Order"), part.getQName());
		// getSchemaDataTypes is static and lists the built-in XML Schema types, so it needs no
		// WSDL.
		assertTrue(WSDLBrowser.getSchemaDataTypes().contains(new QName("http://www.w3.org/2001/XMLSchema", "dateTime")));
		// An unknown service name throws WSException rather than returning null.
		assertThrows(WSException.class, () -> b.getAddressLocation("NoSuchService"));
	}

	@Test
	void generatedWsdlReadsBack() throws Exception {
		WSDLGenerator g = new WSDLGenerator();
		g.createService("urn:gen", "GenService", "http://127.0.0.1:8080/gen", "submit", "document");
		// The schemas of orders.wsdl are copied in so that the part added below can refer to
		// urn:orders Order.
		g.addSchema(new WSDLBrowser(ORDERS).getSchemas(), false);
		OperationInfo op = (OperationInfo) g.getOperationInfo().get(0);
		// The input message is fetched, changed and then written back with setWSDLInputMessage
		// before the WSDL is serialized.
		WSDLMessage in = g.getWSDLInputMessage(op);
		in.addPart(new PartInfo(1, "order", 1, new QName("urn:orders", "Order")));
		g.setWSDLInputMessage(in, op);
		Path file = Files.writeString(dir.resolve("gen.wsdl"), g.getWSDLAsString());

		// The generated WSDL is read back from a file URI, the same way orders.wsdl is read.
		WSDLBrowser back = new WSDLBrowser(file.toUri().toString());
		assertEquals("GenService", back.getServiceName());
		assertTrue(back.getElements().contains(new QName("urn:orders", "Order")));
		OperationInfo backOp = (OperationInfo) back.getOperationInfo().get(0);
		assertEquals("order", ((PartInfo) back.getWSDLInputMessage(backOp).getParts().get(0)).getName());
	}

	@Test
	void wsddCarriesHandlerChains() throws Exception {
		// The arguments are the deployment name, service name, portal name, WSDL URL and style.
		WSDDGenerator gen = new WSDDGenerator("OrdersDeployment", "OrdersService", "SOAP Portal", ORDERS, "document");
		WSDDInfo info = gen.getWSDDInfo();
		// The template URL needs no existing file here, because the WSDD only records it as a
		// handler parameter.
		info.addHandler(HandlerInfoFactory.createSigner("file:/sign.templ"), 1);
		// Position 2 puts this handler in the response chain and position 1 puts the signer in the
		// request chain, as the assertions on the read-back lists show.
		info.addHandler(HandlerInfoFactory.createVerifier("file:/sign.templ"), 2);
		Path deploy = Files.writeString(dir.resolve("deploy.wsdd"), gen.getWSDDAsString());
		Path undeploy = Files.writeString(dir.resolve("undeploy.wsdd"), gen.getUnDeployAsString());
		// The undeploy document names the service it removes.
		assertTrue(Files.readString(undeploy).contains("<service name=\"OrdersService\""));

		// This constructor parses the deploy and undeploy files that were just written, rather
		// than building new WSDD.
		WSDDInfo back = new WSDDGenerator(deploy.toUri().toString(), undeploy.toUri().toString()).getWSDDInfo();
		assertEquals("OrdersService", back.getServiceName());
		assertEquals(ORDERS, back.getWsdlURL());
		assertEquals("SOAP Portal", back.getPortalName());
		assertEquals(List.of(HandlerInfoFactory.SIGNER_HANDLER_NAME), back.getRequestHandlers());
		assertEquals(List.of(HandlerInfoFactory.VERIFIER_HANDLER_NAME), back.getResponseHandlers());
		// The signer keeps its template URL as the parameter templateUrl.
		assertEquals("file:/sign.templ", back.getHandler(HandlerInfoFactory.SIGNER_HANDLER_NAME).getParameter("templateUrl").getValue());
	}

	@Test
	void xpathParamOfUnqualifiedNamesSurvivesACopy() throws Exception {
		// The operation and message names have no namespace, which is the unqualified case the
		// test name refers to.
		QName op = new QName("submit");
		Map params = new HashMap();
		// Both keys are built from the same operation, index, message and part, so ParamHolder
		// groups them into one custom parameter.
		params.put(ParamHolder.formXpathParamName(op, 1, new QName("submitIn"), "order"), "/order/id");
		// The element is given as {namespace}local, the form that QName.toString produces.
		params.put(ParamHolder.formElementParamName(op, 1, new QName("submitIn"), "order"), "{urn:orders}Order");
		CustomParamInfo param = (CustomParamInfo) new ParamHolder(params).getCustomParameters().get(0);
		assertEquals(op, param.getOperationName());
		CustomParamInfo copy = (CustomParamInfo) param.clone();
		assertEquals("/order/id", copy.getXpath());
		// The {urn:orders}Order string is parsed back into a namespaced QName, and the copy keeps
		// it.
		assertEquals(new QName("urn:orders", "Order"), copy.getPartQName());
	}
}
