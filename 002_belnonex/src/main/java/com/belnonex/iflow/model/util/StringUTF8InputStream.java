package com.belnonex.iflow.model.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

/**
 * Custom input stream from String to UTF8 without locale encoding. Supports full UTF range.
 */
public class StringUTF8InputStream extends InputStream {

	private Reader in;
	private int[] partial = new int[4];
	private int partialLeft = 0;
	/**
	 * Construct stream. No buffering is done since StringReader is used.
	 * @param source
	 */
	public StringUTF8InputStream(String source) {
		this.in = new StringReader(source);
	}
	/**
	 * Construct stream. No buffering is done.
	 * @param source
	 */
	public StringUTF8InputStream(Reader source) {
		this.in = source;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int read() throws IOException {
		// Continuation bytes are kept in partial in reverse order, so counting partialLeft down
		// returns them in order.
		if (partialLeft > 0) {
			partialLeft--;
			return partial[partialLeft];
		}
		int ch = in.read();
		// End of input (-1) is passed straight through.
		if (ch < (0x80)) {
			return ch;
		}
		if (ch < (0x800)) {
			// 'é' (0xE9) is returned as 0xC3, then 0xA9 on the next call.
			partialLeft = 1;
			partial[0] = (0x80+ch%0x40);
			return (0xc0+((ch>>6)%0x20));
		}
		if (ch >= 0xd800 && ch <= 0xdfff) {
			//surrogate pair
			ch = 0x10000+((ch%(0x400))<<10)+(in.read()%0x400);
			partialLeft = 3;
			partial[0] = (0x80+ch%0x40);
			partial[1] = (0x80+((ch>>6)%0x40));
			partial[2] = (0x80+((ch>>12)%0x40));
			return (0xf0+ ((ch>>18)%0x08));
		}
		partialLeft = 2;
		partial[0] = (0x80+ch%0x40);
		partial[1] = (0x80+((ch>>6)%0x40));
		return (0xe0+ ((ch>>12)%0x10));
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() throws IOException {
		in.close();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void mark(int limit) {
		throw new UnsupportedOperationException();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void reset() throws IOException {
		in.reset();
		// Pending continuation bytes are dropped.
		this.partialLeft = 0;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean markSupported() {
		return false;
	}

}
