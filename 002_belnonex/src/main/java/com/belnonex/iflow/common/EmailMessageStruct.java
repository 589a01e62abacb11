package com.belnonex.iflow.common;

import java.io.Serializable;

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
		throw new UnsupportedOperationException();
	}


	/**
	 * Getter for to addresses
	 */
	public String[] getTo() {
		throw new UnsupportedOperationException();
	}


	/**
	 * Setter for to Addresses
	 */
	public void setTo(String[] to) {
		throw new UnsupportedOperationException();
	}


	/**
	 * Getter for cc addresses
	 */
	public String[] getCc() {
		throw new UnsupportedOperationException();
	}


	/**
	 * Setter for cc addresses
	 */
	public void setCc(String[] cc) {
		throw new UnsupportedOperationException();
	}


	/**
	 * Getter for Bcc addresses
	 */
	public String[] getBcc() {
		throw new UnsupportedOperationException();
	}


	/**
	 * Setter for Bcc addresses
	 */
	public void setBcc(String[] bcc) {
		throw new UnsupportedOperationException();
	}


	/**
	 * Getter for from address
	 */
	public String getFrom() {
		throw new UnsupportedOperationException();
	}


	/**
	 * Setter for from address
	 */
	public void setFrom(String from) {
		throw new UnsupportedOperationException();
	}


	/**
	 * Getter for subject
	 */
	public String getSubject() {
		throw new UnsupportedOperationException();
	}


	/**
	 * Setter for subject
	 */
	public void setSubject(String subject) {
		throw new UnsupportedOperationException();
	}


	/**
	 * Getter for message text
	 */
	public String getBody() {
		throw new UnsupportedOperationException();
	}


	/**
	 * Setter for message body
	 */
	public void setBody(String body) {
		throw new UnsupportedOperationException();
	}


	/**
	 * Getter for MIME type of message body text
	 */
	public String getMimeType() {
		throw new UnsupportedOperationException();
	}


	/**
	 * Setter for MIME type of message body text
	 */
	public void setMimeType(String mimeType) {
		throw new UnsupportedOperationException();
	}


	/**
	 * Getter for Files and DMS locations for attachments
	 */
	public String[] getFileAttachments() {
		// File attachments are kept apart from process attachments. Process attachments can be
		// given by name or by absolute path, and hasAttachments is described as looking at all of
		// them.
		throw new UnsupportedOperationException();
	}


	/**
	 * Setter for Files and DMS locations for attachments
	 */
	public void setFileAttachments(String[] fileAttachments) {
		throw new UnsupportedOperationException();
	}


	/**
	 * Getter for names of Process Attachments to add as attachments to the email
	 */
	public String[] getProcessAttachmentsByName() {
		throw new UnsupportedOperationException();
	}


	/**
	 * Setter for names of Process Attachments to add as attachments to the email
	 */
	public void setProcessAttachmentsByName(String[] processAttachmentsByName) {
		throw new UnsupportedOperationException();
	}


	/**
	 * Getter for absolute path of Process Attachments to add as attachments to the email
	 * e.g. /Process Name 1/Process Subfolder 1/Process Attachment Name
	 */
	public String[] getProcessAttachmentsByPath() {
		throw new UnsupportedOperationException();
	}


	/**
	 * Setter for absolute path of Process Attachments to add as attachments to the email
	 */
	public void setProcessAttachmentsByPath(String[] processAttachmentsByPath) {
		throw new UnsupportedOperationException();
	}


	/**
	 * Returns true if either file path or process attachment attachments present
	 */
	public boolean hasAttachments() {
		throw new UnsupportedOperationException();
	}


	/**
	 * Returns a new EmailMessageStruct, which has been initialised from the supplied XML string.
	 * @param xmlString A String containing Serialized data that was generated from the method convertToXML.
	 * @throws Exception
	 */
	public static EmailMessageStruct convertFromXML(String xmlString) throws Exception {
		// Only input produced by convertToXML is described as accepted. A field added to this
		// struct must be handled in both methods, or a round trip through XML drops it.
		throw new UnsupportedOperationException();
	}


	/**
	 * Returns an XML String representation of this EmailMessageStruct.
	 * @throws Exception
	 */
	public String convertToXML() throws Exception {
		// The XML form is separate from Java serialization, so a change to the fields affects both
		// representations.
		throw new UnsupportedOperationException();
	}


}
