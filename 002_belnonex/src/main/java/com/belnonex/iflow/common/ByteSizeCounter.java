/*
 * Counts bytes written without keeping them: both write overrides only add to writtenSize, so the
 * inherited buffer stays empty.
 */
package com.belnonex.iflow.common;

import java.io.ByteArrayOutputStream;

public class ByteSizeCounter extends ByteArrayOutputStream {
	private int writtenSize	= 0;
	public ByteSizeCounter() {
		super(0);
	}
	public void write(int b) {
		writtenSize ++;
	}
	public void write(byte[] b, int off, int len) {
		writtenSize += len;
	}
	public int getByteSize() {
		return writtenSize;
	}
}
