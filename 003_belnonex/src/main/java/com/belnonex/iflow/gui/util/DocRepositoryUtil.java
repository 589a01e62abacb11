/*
 * Reads a stored document by id from a DocRepository into memory and returns it as bytes, a string
 * or a stream. All three go through one helper that copies the document's contents into a
 * ByteArrayOutputStream.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A util class to get the data of Document which is already saved at the server
 */
public class DocRepositoryUtil {
	
	private DocRepository docRepository;
	
	public DocRepositoryUtil(DocRepository docRepository){
		this.docRepository = docRepository;
	}
	
	public byte[] getByteArrayFrom(String documentId) throws ModelException{
		return getByteArrayOutputStream(documentId).toByteArray();
	}
	
	public String getStringFrom(String documentId) throws ModelException{
		// Bytes are decoded with the platform default charset, so non-ASCII text can read
		// differently on other machines.
		return getByteArrayOutputStream(documentId).toString();
	}
	
	public InputStream getInputStreamFrom(String documentId) throws ModelException{
		// The whole document is loaded before the stream is returned, and the stream reads from
		// that in-memory copy.
		return new ByteArrayInputStream(getByteArrayFrom(documentId));
	}

	private ByteArrayOutputStream getByteArrayOutputStream(String documentId) throws ModelException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		docRepository.getDocument(documentId).getContents(byteArrayOutputStream);
		return byteArrayOutputStream;
	}
}
