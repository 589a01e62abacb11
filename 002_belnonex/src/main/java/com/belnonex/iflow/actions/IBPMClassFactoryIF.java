/*
 * Declares the per-tenant class factory: load a class or get a class loader for a Java action,
 * either from an enactment context or from an application container id, and build the URL class
 * path behind it.
 */
package com.belnonex.iflow.actions;

import com.belnonex.iflow.server.intf.ServerEnactmentContext;

import java.net.URL;

public interface IBPMClassFactoryIF {

	public Class getClass(String iflowServerRoot, String actionClassPath, ServerEnactmentContext sec, String className) throws Exception;

	public ClassLoader getClassLoader(String iflowServerRoot, String actionClassPath, ServerEnactmentContext sec,ClassLoader parentClassloader) throws Exception;

	public URL[] buildJavaActionClassPathUrls(String iflowServerRoot, String actionClassPath, ServerEnactmentContext sec) throws Exception;

	public ClassLoader getClassLoader(ClassLoader parentClassloader,long applicationContainerId,String actionClassPath) throws Exception;

}
