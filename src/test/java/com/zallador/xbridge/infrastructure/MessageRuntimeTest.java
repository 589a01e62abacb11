package com.zallador.xbridge.infrastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.xbridge.exceptions.XException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** J30: messages with XML and multipart payloads, and the RMI components under the host example. */
class MessageRuntimeTest {

	@Test
	void multipartMessageSurvivesSerialization() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream("<order id=\"7\"/>".getBytes()));
		MultipartPayload parts = new MultipartPayload();
		parts.addPayload(new Payload("order", "text/xml", doc));
		parts.addPayload(new Payload("note", "text/plain", new ByteCache("ship fast".getBytes())));
		Message msg = new Message();
		msg.setPayload(parts);
		msg.setProperty("customer", "acme");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(msg);
		Message copy = (Message) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertTrue(copy.isMultipart());
		assertEquals("acme", copy.getProperty("customer"));
		assertEquals("ship fast", copy.getPayloadByContentID("note").getByteCache().toText());
		assertEquals("7", copy.getPayloadByContentID("order").getDocumentContent().getDocumentElement().getAttribute("id"));
	}

	@Test
	void readOnlyPropertyIsRefused() {
		Message msg = new Message();
		msg.setReadOnlyProperty("owner", "host");
		assertThrows(XException.class, () -> msg.setProperty("owner", "other"));
	}

	@Test
	void messageRunsThroughRemoteModifiersIntoQueue() throws Exception {
		ComponentHostExample host = new ComponentHostExample(21399);
		try {
			Message out = host.roundTrip("<order id=\"1\"/>", 3);
			assertEquals("2", out.getProperty("count"));
			Document payload = out.getPayload();
			assertEquals("XBR_Message", payload.getDocumentElement().getTagName());
			assertEquals(1, payload.getElementsByTagName("order").getLength());
		} finally {
			host.shutdown();
		}
	}
}
