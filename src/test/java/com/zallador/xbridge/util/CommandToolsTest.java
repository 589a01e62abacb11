/*
 * Checks XBridge's document and message utilities on small inputs built in each test. It covers
 * DOM parsing and its two failure kinds, reading a declared encoding, upgrading rules documents, a
 * multipart message taken through XML and back, a save point taken through XML and back, and
 * ByteCache spilling to a file, appending and resolving. The static initializer must run before
 * any test so that XBridge finds its configuration. Each test writes files only into its own
 * temporary directory.
 */
package com.zallador.xbridge.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.xbridge.exceptions.DocumentNotFoundException;
import com.zallador.xbridge.exceptions.DocumentParseException;
import com.zallador.xbridge.infrastructure.ByteCache;
import com.zallador.xbridge.infrastructure.Message;
import com.zallador.xbridge.infrastructure.MessageDeserializer;
import com.zallador.xbridge.infrastructure.MessageSerializer;
import com.zallador.xbridge.infrastructure.MessageState;
import com.zallador.xbridge.infrastructure.MultipartPayload;
import com.zallador.xbridge.infrastructure.Payload;
import com.zallador.xbridge.infrastructure.SavePoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The 016 command tools on documents made here. */
class CommandToolsTest {
	static {
		// The message state mapping is read from ${xbd.web.protocol}:${xbd.web}/conf when XBridge loads.
		File conf = new File(CommandToolsTest.class.getResource("/conf/messageStateMapping.xml").getFile()).getParentFile();
		// These properties are set in a static initializer so that they are in place before any
		// test method first touches an XBridge class. xbd.web is the parent of the conf folder on
		// the test classpath, so xbd.web plus /conf leads back to messageStateMapping.xml.
		System.setProperty("xbd.web.protocol", "file");
		System.setProperty("xbd.web", conf.getParent());
	}

	/**
	 * JUnit injects a new directory for each test and deletes it afterwards, so files with the
	 * same name in different tests never clash.
	 */
	@TempDir
	Path dir;

	/**
	 * Returns the file as a file: URI string, which is the form these tests pass to the parsers
	 * and checkers.
	 */
	private String write(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text).toUri().toString();
	}

	@Test
	void documentParserAcceptsValidAndReportsBadAndMissingDocuments() throws Exception {
		DocumentParser parser = new DocumentParser();
		assertEquals("a", parser.parse(write("ok.xml", "<a><b/></a>")).getDocumentElement().getTagName());
		// The b element is never closed, so the file is present but malformed and must fail as a
		// parse error, not as a missing document.
		assertThrows(DocumentParseException.class, () -> parser.parse(write("bad.xml", "<a><b></a>")));
		// The URI names a file that was never written, which must give the separate not-found
		// exception.
		assertThrows(DocumentNotFoundException.class, () -> parser.parse(dir.resolve("none.xml").toUri().toString()));
	}

	@Test
	void encodingCheckerReadsDeclaredEncoding() throws Exception {
		// The expected value comes from the XML declaration, since the ASCII-only content alone
		// could not show which encoding was declared.
		assertEquals("ISO-8859-1", new XMLEncodingChecker().getEncoding(write("enc.xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a/>")));
	}

	@Test
	void emergerUpgraderMovesNamespaceBindingsToRoot() throws Exception {
		// The eme namespace is bound on the child element rather than on rdf:RDF, and the DOCTYPE
		// names emerger.dtd.
		String doc = "<!DOCTYPE rdf:RDF SYSTEM \"emerger.dtd\"><rdf:RDF><eme:rule xmlns:eme=\"" + EmergerUpgrader.EME_NS + "\" rdf:ID=\"r1\"/></rdf:RDF>";
		EmergerUpgrader upgrader = new EmergerUpgrader();
		assertTrue(upgrader.upgradeRequired(new ByteArrayInputStream(doc.getBytes())));
		// A bare document without that DOCTYPE or binding must not be flagged for upgrade.
		assertFalse(upgrader.upgradeRequired(new ByteArrayInputStream("<a/>".getBytes())));
		String out = upgrader.upgradeDocument(null, new ByteArrayInputStream(doc.getBytes()), "UTF-8");
		// (?s) lets the dot match line breaks. The pattern requires xmlns:eme inside the rdf:RDF
		// start tag and a rule element that now carries only rdf:ID.
		assertTrue(out.matches("(?s).*<rdf:RDF[^>]*xmlns:eme=.*<eme:rule rdf:ID=\"r1\"/>.*"), out);
	}

	@Test
	void emergerUpgraderUpgradesDocumentWithoutRdfElement() throws Exception {
		// The root is rules and there is no rdf:RDF element, so the upgrade has no RDF root to
		// move bindings to and must still return the rules.
		String doc = "<!DOCTYPE rules SYSTEM \"emerger.dtd\"><rules><rule/></rules>";
		String out = new EmergerUpgrader().upgradeDocument(null, new ByteArrayInputStream(doc.getBytes()), "UTF-8");
		assertTrue(out != null && out.contains("<rule/>"), out);
	}

	@Test
	void multipartMessageSurvivesXmlSerialization() throws Exception {
		MultipartPayload parts = new MultipartPayload();
		parts.addPayload(new Payload("a", "text/plain", new ByteCache("first".getBytes())));
		// The bytes 0, 1, 2 include a zero byte, which cannot appear as text in XML, so this part
		// tests binary content in the round trip.
		parts.addPayload(new Payload("b", "application/octet-stream", new ByteCache(new byte[] { 0, 1, 2 })));
		Message msg = new Message();
		msg.setPayload(parts);
		msg.setProperty("customer", "acme");
		ByteCache xml = new ByteCache();
		// The serializer writes into the cache's output stream, and the parse below reads the same
		// bytes back through getInputStream.
		new MessageSerializer(xml.getOutputStream()).toXML(msg);

		MessageDeserializer md = new MessageDeserializer();
		SAXParserFactory f = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX report namespace URIs and local names to the handler.
		f.setNamespaceAware(true);
		XMLReader reader = f.newSAXParser().getXMLReader();
		reader.setContentHandler(md);
		reader.parse(new InputSource(xml.getInputStream()));
		// The deserializer builds the message from the SAX events, so it is read only after parse
		// has returned.
		Message copy = md.getMessage();
		assertEquals("acme", copy.getProperty("customer"));
		assertEquals("first", copy.getPayloadByContentID("a").getByteCache().toText());
		assertArrayEquals(new byte[] { 0, 1, 2 }, copy.getPayloadByContentID("b").getByteCache().toByteArray());
	}

	@Test
	void savePointIsStoredAndRestored() throws Exception {
		Message msg = new Message();
		// This property must become the state's message ID, as the assertion below on m-1 shows.
		msg.setProperty("xbd.original.message.id", "m-1");
		msg.setProperty("stage", "billing");
		ByteCache xml = MessageState.toXML(msg, "before billing");
		MessageState state = MessageState.fromXML(xml);
		assertEquals("m-1", state.getMessageID());
		// The list is raw, so a cast is needed. Only one save point was created, and it sits at
		// index 0.
		SavePoint sp = (SavePoint) state.getSavePointList().get(0);
		assertEquals("before billing", sp.getComment());
		// The save point keeps a copy of the message properties, and each property is read through
		// getValue.
		assertEquals("billing", sp.getProperties().getProperty("stage").getValue());
		assertNotNull(sp.toXML());
	}

	@Test
	void byteCacheSpillsToFileAfterOneMegabyte() throws Exception {
		// 1536 * 1024 = 1,572,864 bytes, half a megabyte over the one-megabyte limit the test name
		// gives.
		byte[] data = new byte[1536 * 1024];
		Arrays.fill(data, (byte) 'x');
		ByteCache cache = new ByteCache();
		cache.getOutputStream().write(data);
		// The stream is closed before the spill file is checked, which finishes the write.
		cache.getOutputStream().close();
		File spill = cache.getCacheFile();
		assertTrue(spill != null && spill.exists());
		// The bytes are read back through the cache even though they now sit in the spill file.
		assertArrayEquals(data, cache.getInputStream().readAllBytes());
		cache.freeAllResources();
		// Freeing the cache must delete its spill file.
		assertFalse(spill.exists());
	}

	@Test
	void byteCacheTakesMoreBytesAfterSpillingOnConstruction() throws Exception {
		// The constructor reads the whole 1.5 MB stream, so the cache has already spilled before
		// the append.
		ByteCache cache = new ByteCache(new ByteArrayInputStream(new byte[1536 * 1024]));
		cache.appendBytesFromStream(new ByteArrayInputStream("end".getBytes()));
		// 1,572,864 + 3 bytes of "end" = 1,572,867.
		assertEquals(1536 * 1024 + 3, cache.getCachedByteCount());
		cache.freeAllResources();
	}

	@Test
	void byteCacheWritesTheContentOfItsResolver() throws Exception {
		// The cache is given only a lambda that opens a stream, and no bytes, so the write below
		// must pull its content from that lambda.
		ByteCache cache = new ByteCache(() -> new ByteArrayInputStream("resolved".getBytes()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		cache.writeContentsToStream(out);
		assertEquals("resolved", out.toString());
	}
}
