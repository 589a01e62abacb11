/*
 * Stand-in for the IBM XML Security Suite (XSS4J) type of the same name, which no public
 * repository serves. Only what the project's code uses.
 */
package com.ibm.xml.enc;

/**
 * Resolves the key a KeyInfo names.
 */
public interface KeyInfoResolver {
}
