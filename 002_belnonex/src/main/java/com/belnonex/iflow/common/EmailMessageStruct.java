package com.belnonex.iflow.common;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This struct is for representing email messages.
 */

public class EmailMessageStruct implements Serializable
{
	/**
	 * to, cc and bcc are arrays so one message can address several people, while from is a single
	 * string.
	 */
	public EmailMessageStruct() {
		to = new String[0];
		cc = new String[0];
		bcc = new String[0];
		fileAttachments = new String[0];
		processAttachmentsByName = new String[0];
		processAttachmentsByPath = new String[0];
	}


	/**
	 * Getter for to addresses
	 */
	public String[] getTo() {
		return to;
	}


	/**
	 * Setter for to Addresses
	 */
	public void setTo(String[] to) {
		this.to = to;
	}


	/**
	 * Getter for cc addresses
	 */
	public String[] getCc() {
		return cc;
	}


	/**
	 * Setter for cc addresses
	 */
	public void setCc(String[] cc) {
		this.cc = cc;
	}


	/**
	 * Getter for Bcc addresses
	 */
	public String[] getBcc() {
		return bcc;
	}


	/**
	 * Setter for Bcc addresses
	 */
	public void setBcc(String[] bcc) {
		this.bcc = bcc;
	}


	/**
	 * Getter for from address
	 */
	public String getFrom() {
		return from;
	}


	/**
	 * Setter for from address
	 */
	public void setFrom(String from) {
		this.from = from;
	}


	/**
	 * Getter for subject
	 */
	public String getSubject() {
		return subject;
	}


	/**
	 * Setter for subject
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}


	/**
	 * Getter for message text
	 */
	public String getBody() {
		return body;
	}


	/**
	 * Setter for message body
	 */
	public void setBody(String body) {
		this.body = body;
	}


	/**
	 * Getter for MIME type of message body text
	 */
	public String getMimeType() {
		return mimeType;
	}


	/**
	 * Setter for MIME type of message body text
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}


	/**
	 * Getter for Files and DMS locations for attachments
	 */
	public String[] getFileAttachments() {
		// File attachments are kept apart from process attachments. Process attachments can be
		// given by name or by absolute path, and hasAttachments is described as looking at all of
		// them.
		return fileAttachments;
	}


	/**
	 * Setter for Files and DMS locations for attachments
	 */
	public void setFileAttachments(String[] fileAttachments) {
		this.fileAttachments = fileAttachments;
	}


	/**
	 * Getter for names of Process Attachments to add as attachments to the email
	 */
	public String[] getProcessAttachmentsByName() {
		return processAttachmentsByName;
	}


	/**
	 * Setter for names of Process Attachments to add as attachments to the email
	 */
	public void setProcessAttachmentsByName(String[] processAttachmentsByName) {
		this.processAttachmentsByName = processAttachmentsByName;
	}


	/**
	 * Getter for absolute path of Process Attachments to add as attachments to the email
	 * e.g. /Process Name 1/Process Subfolder 1/Process Attachment Name
	 */
	public String[] getProcessAttachmentsByPath() {
		return processAttachmentsByPath;
	}


	/**
	 * Setter for absolute path of Process Attachments to add as attachments to the email
	 */
	public void setProcessAttachmentsByPath(String[] processAttachmentsByPath) {
		this.processAttachmentsByPath = processAttachmentsByPath;
	}


	/**
	 * Returns true if either file path or process attachment attachments present
	 */
	public boolean hasAttachments() {
		return (fileAttachments != null && fileAttachments.length > 0)
			|| (processAttachmentsByName != null && processAttachmentsByName.length > 0)
			|| (processAttachmentsByPath != null && processAttachmentsByPath.length > 0);
	}


	/**
	 * Returns a new EmailMessageStruct, which has been initialised from the supplied XML string.
	 * @param xmlString A String containing Serialized data that was generated from the method convertToXML.
	 * @throws Exception
	 */
	public static EmailMessageStruct convertFromXML(String xmlString) throws Exception {
		// Only input produced by convertToXML is described as accepted. A field added to this
		// struct must be handled in both methods, or a round trip through XML drops it.
		Element root = DOMUtils.convertStringToDom(xmlString);
		EmailMessageStruct ems = new EmailMessageStruct();
		ems.to = readList(root, "To");
		ems.cc = readList(root, "Cc");
		ems.bcc = readList(root, "Bcc");
		ems.from = DOMUtils.textValueOf(root, "From", false);
		ems.subject = DOMUtils.textValueOf(root, "Subject", false);
		ems.body = DOMUtils.textValueOf(root, "Body", false);
		ems.mimeType = DOMUtils.textValueOf(root, "MimeType", false);
		ems.fileAttachments = readList(root, "FileAttachments");
		ems.processAttachmentsByName = readList(root, "ProcessAttachmentsByName");
		ems.processAttachmentsByPath = readList(root, "ProcessAttachmentsByPath");
		return ems;
	}


	/**
	 * Returns an XML String representation of this EmailMessageStruct.
	 * @throws Exception
	 */
	public String convertToXML() throws Exception {
		// The XML form is separate from Java serialization, so a change to the fields affects both
		// representations.
		Document doc = DOMUtils.createDocument(ROOT);
		Element root = doc.getDocumentElement();
		writeList(doc, root, "To", to);
		writeList(doc, root, "Cc", cc);
		writeList(doc, root, "Bcc", bcc);
		writeValue(doc, root, "From", from);
		writeValue(doc, root, "Subject", subject);
		writeValue(doc, root, "Body", body);
		writeValue(doc, root, "MimeType", mimeType);
		writeList(doc, root, "FileAttachments", fileAttachments);
		writeList(doc, root, "ProcessAttachmentsByName", processAttachmentsByName);
		writeList(doc, root, "ProcessAttachmentsByPath", processAttachmentsByPath);
		return DOMUtils.convertDomToString(doc);
	}


	/**
	 * True if the text matches the pattern, in which '*' stands for any characters and '?' for
	 * one character. E.g. "report*.pdf" matches "report2007.pdf".
	 */
	public boolean wildcardMatch(String text, String pattern) {
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.matches(regex.toString(), text);
	}


	private static void writeValue(Document doc, Element root, String name, String value) {
		if (value != null) {
			DOMUtils.createChildElement(doc, root, name, value);
		}
	}


	private static void writeList(Document doc, Element root, String name, String[] values) {
		Element list = DOMUtils.createChildElement(doc, root, name);
		for (int i = 0; values != null && i < values.length; i++) {
			DOMUtils.createChildElement(doc, list, ITEM, values[i]);
		}
	}


	private static String[] readList(Element root, String name) {
		Element list = DOMUtils.getChild(root, name);
		return list == null ? new String[0] : DOMUtils.textValuesOfAll(list, ITEM, false);
	}


	private static final long serialVersionUID = 1L;
	private static final String ROOT = "EmailMessage";
	private static final String ITEM = "Item";

	private String[] to;
	private String[] cc;
	private String[] bcc;
	private String from;
	private String subject;
	private String body;
	private String mimeType;
	private String[] fileAttachments;
	private String[] processAttachmentsByName;
	private String[] processAttachmentsByPath;


}
