/*
 * Declares an empty public class with no declared fields or methods.
 */
package com.belnonex.iflow.model.wfcore;

public class SessionSynchronizer
{

}
