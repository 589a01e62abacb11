package com.belnonex.iflow.utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Object input stream that also looks for the classes of the stream in the class loader of
 * the current thread (application and adapter classes), where the default resolution fails.
 */
public class CustomObjectInputStream extends ObjectInputStream {

	public CustomObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		try {
			return super.resolveClass(desc);
		} catch (ClassNotFoundException e) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				throw e;
			}
			return Class.forName(desc.getName(), false, loader);
		}
	}

	/**
	 * Reads the one object the bytes hold.
	 */
	public static Object convertFromByteArray(byte[] bytes) throws IOException, ClassNotFoundException {
		CustomObjectInputStream in = new CustomObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
