package com.belnonex.iflow.studio.soapui.support;

import java.io.IOException;
import java.io.Writer;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * XML helpers of the WSDL tools.
 */
public class XmlUtils {

	/** Writes the XML indented, one element a line. */
	public static void serializePretty(XmlObject xml, Writer writer) throws IOException {
		xml.save(writer, new XmlOptions().setSavePrettyPrint().setSavePrettyPrintIndent(3));
	}
}
