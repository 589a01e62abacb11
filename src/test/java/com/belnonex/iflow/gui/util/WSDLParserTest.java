package com.belnonex.iflow.gui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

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
}
