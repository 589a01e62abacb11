package com.zallador.xbridge.util;

/**
 * Creates instances of classes named at run time.
 */
public final class ObjectFactory {
	private ObjectFactory() {
	}

	/**
	 * @return the context class loader of the current thread, else the loader of this class
	 */
	public static ClassLoader findClassLoader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl != null ? cl : ObjectFactory.class.getClassLoader();
	}

	/**
	 * Loads the class through the given loader (with doFallback, through this class's loader when
	 * the given one does not know it) and calls its no-argument constructor.
	 */
	public static Object newInstance(String className, ClassLoader cl, boolean doFallback) {
		try {
			Class c;
			try {
				c = Class.forName(className, true, cl);
			} catch (ClassNotFoundException e) {
				if (!doFallback) {
					throw e;
				}
				c = Class.forName(className);
			}
			return c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + className + ": " + e, e);
		}
	}
}
