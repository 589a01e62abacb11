package com.belnonex.iflow.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Makes deep copies of serializable objects.
 */
public class ObjectCloner {

	private ObjectCloner() {
	}

	/**
	 * A copy of the object and of everything it refers to, made by serializing it.
	 */
	public static Object deepCopy(Object obj) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.close();
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
