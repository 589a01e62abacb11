package com.belnonex.iflow.server.impl.common;

/**
 * Simple wrapper to pass a String by reference
 *
 */
public final class StringWrapper {
		/**
		 * Starts as null until setString is called; the callee's value is read back with
		 * getString.
		 */
		private String wrappedString;
		public void setString(String s) {
			this.wrappedString = s;
		}
		public String getString() {
			return this.wrappedString;
		}
	}
