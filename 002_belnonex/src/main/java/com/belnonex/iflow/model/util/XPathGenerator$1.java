/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.belnonex.iflow.model.util;

class XPathGenerator$1 {}
