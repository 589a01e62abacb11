/*
 * Covers messages and payloads within one JVM: serialization, multipart parsing and rewriting,
 * removal by content ID, read-only properties, the status owner's waiting queue and a queue
 * reader's timeout. It then runs two round trips through RMI components that ComponentHostExample
 * registers on a free loopback port. The static block sets the configuration location when the
 * test class initialises, before any test touches XBridge. The last test looks up "queue" and
 * "dispatcher" in the registry, sends a message through the dispatcher and reads the outcome from
 * the queue; both host tests shut the host down in finally.
 */
package com.zallador.xbridge.infrastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.xbridge.exceptions.ModifierException;
import com.zallador.xbridge.exceptions.XException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.time.Duration;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** Messages with XML and multipart payloads, and the RMI components under the host example. */
class MessageRuntimeTest {
	static {
		// The message state mapping is read from ${xbd.web.protocol}:${xbd.web}/conf when XBridge loads.
		File conf = new File(MessageRuntimeTest.class.getResource("/conf/messageStateMapping.xml").getFile()).getParentFile();
		// With protocol file and xbd.web set to the conf directory's parent,
		// ${xbd.web.protocol}:${xbd.web}/conf names the test-resource directory that holds
		// messageStateMapping.xml.
		System.setProperty("xbd.web.protocol", "file");
		System.setProperty("xbd.web", conf.getParent());
	}

	@Test
	void multipartMessageSurvivesSerialization() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream("<order id=\"7\"/>".getBytes()));
		MultipartPayload parts = new MultipartPayload();
		// Two parts of different kinds, a DOM document and raw bytes, each looked up later by its
		// content ID.
		parts.addPayload(new Payload("order", "text/xml", doc));
		parts.addPayload(new Payload("note", "text/plain", new ByteCache("ship fast".getBytes())));
		Message msg = new Message();
		msg.setPayload(parts);
		msg.setProperty("customer", "acme");

		// Java serialization writes the message out and reads it back as new objects, so every
		// payload and property must survive the trip.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(msg);
		Message copy = (Message) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertTrue(copy.isMultipart());
		assertEquals("acme", copy.getProperty("customer"));
		assertEquals("ship fast", copy.getPayloadByContentID("note").getByteCache().toText());
		assertEquals("7", copy.getPayloadByContentID("order").getDocumentContent().getDocumentElement().getAttribute("id"));
	}

	@Test
	void parsedMultipartIsWrittenOutReadably() throws Exception {
		// Two text parts with content IDs a and b between XX boundaries, closed by --XX--, with
		// CRLF line ends as multipart requires.
		String body = "--XX\r\nContent-Type: text/plain\r\nContent-ID: <a>\r\n\r\nfirst\r\n"
			+ "--XX\r\nContent-Type: text/plain\r\nContent-ID: <b>\r\n\r\nsecond\r\n--XX--\r\n";
		Message in = new Message();
		// The boundary comes from the Content-Type header, not from the body.
		in.load(Map.of("Content-Type", "multipart/mixed; boundary=XX"), new ByteCache(body.getBytes()));
		PayloadBase parts = in.getPayloadMember();
		Message copy = new Message();
		// The parsed payload is written back out as a content type plus bytes and parsed into a
		// second message; finding part b there shows the written form can be read again.
		copy.load(Map.of("Content-Type", parts.getContentType()), parts.getContents());
		assertEquals("second", copy.getPayloadByContentID("b").getByteCache().toText());
	}

	@Test
	void singlePayloadIsOnePartAndIsRemovedByItsContentId() throws Exception {
		Payload single = new Payload("note", "text/plain", new ByteCache("ship fast".getBytes()));
		// Whatever the flag, a single payload yields one MIME part.
		assertEquals(1, single.getMimeMultipart(true).getCount());
		assertEquals(1, single.getMimeMultipart(false).getCount());
		// removing it by its content ID empties it
		assertTrue(single.removeContent(new String("note")).isEmpty());
	}

	@Test
	void everyWaitingMessageGetsTheStatusInTurn() throws Exception {
		MessageStatus status = new MessageStatus();
		// A first owner holds the status, so each waiter thread blocks in setStatusOwner.
		status.setStatusOwner(new Message(), false);
		Thread[] waiters = new Thread[2];
		for (int i = 0; i < waiters.length; i++) {
			Message msg = new Message();
			waiters[i] = new Thread(() -> {
				// Once freed, each waiter takes ownership and resets it at once, releasing the
				// next.
				status.setStatusOwner(msg, false);
				status.resetStatusOwner();
			});
			// Daemon threads cannot keep the JVM alive if one stays blocked.
			waiters[i].setDaemon(true);
			waiters[i].start();
			// The next waiter starts only when this one is WAITING, so both are queued before the
			// release below.
			while (waiters[i].getState() != Thread.State.WAITING) {
				Thread.sleep(10);
			}
		}
		// Releasing the first owner must pass ownership on until both waiters finish; each gets up
		// to 5 seconds to end.
		status.resetStatusOwner();
		for (Thread waiter : waiters) {
			waiter.join(5000);
			assertFalse(waiter.isAlive());
		}
	}

	@Test
	void readReturnsNullOnceItsTimeoutHasPassed() throws Exception {
		// The reader is a remote object; it is force-unexported in finally so its export ends with
		// the test.
		QueueReaderImpl reader = new QueueReaderImpl(null);
		try {
			// read(200) must give up after its 200 ms and return null; the 10 second preemptive
			// timeout fails the test rather than hanging.
			assertNull(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> reader.read(200)));
		} finally {
			UnicastRemoteObject.unexportObject(reader, true);
		}
	}

	@Test
	void readOnlyPropertyIsRefused() {
		Message msg = new Message();
		msg.setReadOnlyProperty("owner", "host");
		// A property set as read-only cannot be overwritten, and setProperty throws XException
		// instead.
		assertThrows(XException.class, () -> msg.setProperty("owner", "other"));
	}

	@Test
	void messageRunsThroughRemoteModifiersIntoQueue() throws Exception {
		int port;
		// Bound on loopback with a backlog of 1 only to learn a free port, then closed so the host
		// can bind it.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		ComponentHostExample host = new ComponentHostExample(port);
		try {
			// roundTrip takes the XML text and a count of 3, and the count comes back one less, as
			// 2.
			Message out = host.roundTrip("<order id=\"1\"/>", 3);
			assertEquals("2", out.getProperty("count"));
			Document payload = out.getPayload();
			// The payload comes back wrapped in an XBR_Message root that holds the single order
			// element.
			assertEquals("XBR_Message", payload.getDocumentElement().getTagName());
			assertEquals(1, payload.getElementsByTagName("order").getLength());
		} finally {
			// Shut down in finally so the host does not outlive a failed assertion.
			host.shutdown();
		}
	}

	@Test
	void messageRefusedByAModifierComesBackToItsReader() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		ComponentHostExample host = new ComponentHostExample(port);
		try {
			Registry registry = LocateRegistry.getRegistry("127.0.0.1", port);
			// The remote stubs from the registry are wrapped in their client-side proxies.
			QueueProxy queue = new QueueProxy((QueueRemote) registry.lookup("queue"));
			Message msg = new Message();
			// The payload setter reads the XML from the text property, and the decrementer is
			// pointed at count, whose value "many" is not a number.
			msg.setProperty("text", "<order id=\"1\"/>");
			msg.setProperty("xbd.payloadSetter.inputProperty", "text");
			msg.setProperty("count", "many");
			msg.setProperty("xbd.decrementer.number", "count");
			// Results go to the queue looked up above, so the refusal comes back through it.
			msg.setSendTo(queue);
			new DispatcherProxy((DispatcherRemote) registry.lookup("dispatcher")).send(msg);
			// the refused message comes back well within read's timeout, and the test bounds the wait.
			assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
				// The modifier's refusal surfaces at read as a ModifierException rather than as a
				// message.
				assertThrows(ModifierException.class, () -> queue.read(5000));
				queue.close();
				// After the refusal the host still handles a normal message: a count of 3 comes
				// back as 2.
				assertEquals("2", host.roundTrip("<order id=\"2\"/>", 3).getProperty("count"));
			});
		} finally {
			host.shutdown();
		}
	}
}
