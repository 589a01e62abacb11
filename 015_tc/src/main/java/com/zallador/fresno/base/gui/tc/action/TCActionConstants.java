package com.zallador.fresno.base.gui.tc.action;

/**
 * This class defines some useful constants to be used in conjunction
 * with the <code>putValue()</code> method of an <code>TCAbstractAction</code>.
 *
 */
public interface TCActionConstants {

	/**
	 * The <code>StateMask</code> constant.
	 */
	public static final String STATE_MASK = "StateMask";
	
	/**
	 * The <code>RequiredState</code> constant.
	 */
	public static final String REQUIRED_STATE = "RequiredState";
	
	/**
	 * Like the two keys above, intended for use with putValue on a TCAbstractAction.
	 */
	public static final String ABSTRACT_BUTTON = "AbstractButton";
	
}
