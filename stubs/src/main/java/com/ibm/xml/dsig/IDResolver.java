/*
 * Stand-in for the IBM XML Security Suite (XSS4J) type of the same name, which no public
 * repository serves. Only what the project's code uses.
 */
package com.ibm.xml.dsig;

/**
 * Finds the element a same-document reference ("#id") points to.
 */
public interface IDResolver {
}
