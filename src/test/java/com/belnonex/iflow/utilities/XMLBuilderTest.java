/*
 * Checks XMLBuilder's output by parsing it with the JDK DOM parser. Main's printed document is
 * captured by swapping System.out, and a builder used directly wraps, in element v, a value
 * holding &, ", > and '.
 */
package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * XMLBuilder's main prints an action handler document; it parses, and the escaped value reads
 * back as written ("1&lt;2"), as do the other characters the builder escapes.
 */
class XMLBuilderTest {
    @Test
    void mainPrintsWellFormedEscapedXml() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is restored in finally, so later output goes to the console even if main
        // throws.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            XMLBuilder.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("1<2", parse(buf.toByteArray()).getElementsByTagName("actionhandlerid").item(0).getTextContent().trim());

        XMLBuilder xml = new XMLBuilder();
        xml.start();
        // start is called before the first element, and the parsed text must equal the raw string,
        // so each escaped character reads back as written.
        xml.startElement("v", "a&b\"c>d'e");
        xml.endElement("v");
        assertEquals("a&b\"c>d'e", parse(xml.toString().getBytes("UTF-8")).getDocumentElement().getTextContent().trim());
    }

    private static Document parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }
}
