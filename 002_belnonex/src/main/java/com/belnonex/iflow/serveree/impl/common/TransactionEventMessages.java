package com.belnonex.iflow.serveree.impl.common;

/**
 * Holds transaction event messages per thread.
 *
 */
public class TransactionEventMessages
{	
	/**
	 * Transaction event messages of the current thread,
	 * inherited by threads it starts.
	 */
	
	public static ThreadLocal messages = new InheritableThreadLocal();
	 
}
