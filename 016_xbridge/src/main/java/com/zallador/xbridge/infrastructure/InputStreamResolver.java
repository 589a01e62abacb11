package com.zallador.xbridge.infrastructure;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for an object that can provide an input stream.
 */
public interface InputStreamResolver {
	/**
	 * @return The input stream
	 * @throws IOException if an I/O error occurs
	 */
	InputStream getInputStream() throws IOException;
}
