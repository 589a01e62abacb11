/*
 * Runs each SOAP security handler alone in an Axis engine that is built from generated WSDD, and
 * feeds its output to the matching reverse handler. The pairs are signer then verifier, and
 * encryptor then decryptor. A fresh engine and message context are built for each run call, so no
 * Axis state carries over between steps.
 */
package com.zallador.xbridge.webservices.handlers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.xbridge.webservices.wsdd.HandlerInfo;
import com.zallador.xbridge.webservices.wsdd.HandlerInfoFactory;
import com.zallador.xbridge.webservices.wsdd.WSDDGenerator;

import java.io.ByteArrayInputStream;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;
import org.junit.jupiter.api.Test;

/** The four SOAP security handlers in an Axis engine, with the keys of the test keystore. */
class SecurityHandlersTest {
	/**
	 * Classpath resources are passed as URL strings to HandlerInfoFactory as the template
	 * location.
	 */
	private static final String SIGN = SecurityHandlersTest.class.getResource("/com/zallador/xbridge/security/signEnveloped.templ").toString();
	private static final String ENCRYPT = SecurityHandlersTest.class.getResource("/com/zallador/xbridge/security/encrypt.templ").toString();
	/**
	 * The id value 42 is the marker for the later checks: the tampering test edits it, and the
	 * encryption test expects it to vanish and come back.
	 */
	private static final String REQUEST = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soapenv:Body><order><id>42</id></order></soapenv:Body></soapenv:Envelope>";

	/** Deploys the handler in an engine from generated WSDD, lets it handle the request, returns the request it leaves. */
	private static String run(HandlerInfo handler, String request) throws Exception {
		// An empty string is passed where WsdlWsddTest passes a WSDL URL.
		WSDDGenerator gen = new WSDDGenerator("SecurityTest", "secured", "SOAP Portal", "", "document");
		// Position 1 is the slot that WsdlWsddTest reads back as a request handler.
		gen.getWSDDInfo().addHandler(handler, 1);
		// The engine is configured from the WSDD string in memory, with no deploy file on disk.
		AxisServer engine = new AxisServer(new FileProvider(new ByteArrayInputStream(gen.getWSDDAsString().getBytes("UTF-8"))));
		MessageContext mc = new MessageContext(engine);
		mc.setRequestMessage(new Message(request));
		// The handler is looked up by its name and invoked directly on the context, not through a
		// service chain.
		engine.getHandler(handler.getName()).invoke(mc);
		// Signing and encrypting rewrite the request message, so the result is taken from the
		// context after the handler has run.
		return mc.getRequestMessage().getSOAPPartAsString();
	}

	@Test
	void signedRequestVerifiesAndTamperingIsDetected() throws Exception {
		String signed = run(HandlerInfoFactory.createSigner(SIGN), REQUEST);
		assertTrue(signed.contains("SignatureValue"));
		run(HandlerInfoFactory.createVerifier(SIGN), signed);
		run(HandlerInfoFactory.createVerifier(), signed); // trust store of the security configuration
		// Changing 42 to 43 after signing must break the signature check.
		assertThrows(AxisFault.class, () -> run(HandlerInfoFactory.createVerifier(SIGN), signed.replace(">42<", ">43<")));
		// An unsigned request must also be rejected, so the verifier requires a signature.
		assertThrows(AxisFault.class, () -> run(HandlerInfoFactory.createVerifier(SIGN), REQUEST));
	}

	@Test
	void encryptedRequestDecrypts() throws Exception {
		String encrypted = run(HandlerInfoFactory.createEncryptor(ENCRYPT), REQUEST);
		assertTrue(encrypted.contains("EncryptedData"));
		// The plain id value must no longer appear once the body is encrypted.
		assertFalse(encrypted.contains(">42<"));
		assertTrue(run(HandlerInfoFactory.createDecryptor(ENCRYPT), encrypted).contains("<id>42</id>"));
	}
}
