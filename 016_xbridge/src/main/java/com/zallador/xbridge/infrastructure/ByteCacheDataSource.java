package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * JavaMail mechanism is too restrictive regarding any mutable streams. The
 * stream can be accessed only once and as the content could not be known in
 * advance (especially for outputs produced by transformations), there was no
 * solution other than writing own DataSource wrapper around the Document or
 * ByteCache object.
 * 
 */

public class ByteCacheDataSource implements DataSource {

	private String contentType;
	private String filename;
	private ByteCache byteCache;

	/**
	 * Fields are fixed at construction; the content type and filename may be null.
	 */
	public ByteCacheDataSource(String contentType, String filename, ByteCache byteCache) {
		this.contentType = contentType;
		this.filename = filename;
		this.byteCache = byteCache;
	}

	public InputStream getInputStream() throws IOException {
		// Returns null rather than throwing when there is no cache, so callers must check for null;
		// an XException from the cache is rethrown as an IOException.
		if (byteCache != null)
			try {
				return byteCache.getInputStream();
			} catch (XException e) {
				throw new IOException(e.getMessage(), e);
			}
		return null;
	}

	public OutputStream getOutputStream() throws IOException {
		// Null when no cache was given; no exception is thrown.
		if (byteCache != null)
			return byteCache.getOutputStream();
		return null;
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return filename;
	}

}
