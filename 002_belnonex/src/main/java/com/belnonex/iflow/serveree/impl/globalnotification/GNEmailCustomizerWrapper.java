/*
 * Forwards every call of GNEmailCustomizerInterface to a wrapped customizer instance, while the
 * current thread's context class loader is switched to the loader given at construction. Each
 * method follows the same sequence: save the thread's current loader, install the new one,
 * delegate, then restore the saved loader in a finally block. The customizer's code therefore runs
 * with its own loader as context and the caller gets its loader back afterwards.
 */
package com.belnonex.iflow.serveree.impl.globalnotification;

import com.belnonex.iflow.server.customize.intf.GNEmailCustomizerInterface;
import com.belnonex.iflow.server.customize.intf.IflowGNContextInterface;

public class GNEmailCustomizerWrapper implements GNEmailCustomizerInterface{

	/**
	 * Loader installed as the thread's context class loader for the length of each delegated call;
	 * may be null if the constructor was given null.
	 */
	private ClassLoader newLoader = null;
	/**
	 * Loader the thread had before the latest switch, kept so restoreContextClassLoader can put it
	 * back.
	 */
	private ClassLoader prevLoader = null;
	private GNEmailCustomizerInterface customerGNEmail = null;
	
	public GNEmailCustomizerWrapper(GNEmailCustomizerInterface newInstance, ClassLoader loader){
		customerGNEmail = newInstance;
		newLoader = loader;
	}
	
	private void setContextClassLoader(){
		prevLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(newLoader);
	}
	/**
	 * Depends on setContextClassLoader having run first, since it reinstates whatever prevLoader
	 * holds.
	 */
	private void restoreContextClassLoader(){
		Thread.currentThread().setContextClassLoader(prevLoader);
	}
	
	public String[] getBCCList(IflowGNContextInterface iflowGNContext) throws Exception{
		try {
			// The switch happens inside the try, so the finally restores the loader even when the
			// customizer throws. The return value is computed before the finally runs.
			setContextClassLoader();
			return customerGNEmail.getBCCList(iflowGNContext);
		} finally{
			restoreContextClassLoader();
		}
	}
	public String[] getCCList(IflowGNContextInterface iflowGNContext) throws Exception{
		try {
			setContextClassLoader();
			return customerGNEmail.getCCList(iflowGNContext);
		} finally{
			restoreContextClassLoader();
		}
	}
	public String getMessageBody(IflowGNContextInterface iflowGNContext,String defaultMsgBody) throws Exception{
		try {
			setContextClassLoader();
			return customerGNEmail.getMessageBody(iflowGNContext,defaultMsgBody);
		} finally{
			restoreContextClassLoader();
		}
	}
	public String getMimeType(IflowGNContextInterface iflowGNContext,String defaultMimeType) throws Exception{
		try {
			setContextClassLoader();
			return customerGNEmail.getMimeType(iflowGNContext,defaultMimeType);
		} finally{
			restoreContextClassLoader();
		}
	}
	public String getSubject(IflowGNContextInterface iflowGNContext,String defaultSubject) throws Exception{
		try {
			setContextClassLoader();
			return customerGNEmail.getSubject(iflowGNContext,defaultSubject);
		} finally{
			restoreContextClassLoader();
		}
	}
	public String[] getToList(IflowGNContextInterface iflowGNContext,String[] defaultToList) throws Exception{
		try {
			setContextClassLoader();
			return customerGNEmail.getToList(iflowGNContext,defaultToList);
		} finally{
			restoreContextClassLoader();
		}
	}
	public boolean isOkToSendEmail(IflowGNContextInterface iflowGNContext) throws Exception{
		try {
			setContextClassLoader();
			return customerGNEmail.isOkToSendEmail(iflowGNContext);
		} finally{
			restoreContextClassLoader();
		}
	}
	
}
