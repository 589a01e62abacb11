/*
 * Hands out one class factory per tenant and uses it to build and cache URL class loaders for Java
 * actions. A caller gets the factory through getInstance with a resource handler, then asks for a
 * class or a loader; these requests end in the container-id overload of getClassLoader. That
 * overload checks a static cache keyed by application container id and action class path before
 * building a loader from the action path, the application's class path and the tenant's class
 * path. The static remove methods evict cached loaders per container or per tenant.
 */
package com.belnonex.iflow.actions;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.AdapterClassFactory;
import com.belnonex.iflow.commonee.IBPMRestrictedClassLoader;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.commonee.TenantCommon;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.dmsadapter.impl.DmsSessionHelper;
import com.belnonex.iflow.server.impl.ServerEnactmentContextInternal;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandlerIntf;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSR;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class IBPMClassFactory implements IBPMClassFactoryIF{

	private static DebugLog dLog = new DebugLog("IBPMClassFactory");
	/**
	 * Shared monitor for every read and write of classloaderCache; the Long value itself carries
	 * no meaning.
	 */
	private static Long lockObject = new java.lang.Long(java.lang.Long.MAX_VALUE);
	/**
	 * Maps tenant id, as a Long, to that tenant's factory; filled by getInstance and emptied per
	 * tenant by removeTenantClassLoaderFromCache.
	 */
	private static Hashtable tenantToIBPMClassFactory = new Hashtable();
	/**
	 * Supplies the tenant id and the application class paths used by every loader this instance
	 * builds.
	 */
	ApplicationResourceHandlerIntf applicationResourceHandler = null;

	public static IBPMClassFactoryIF getInstance(ApplicationResourceHandlerIntf applicationResourceHandler){
		dLog.prn(2,"getInstance(): Started");
		if (applicationResourceHandler == null) {
			throw new IllegalArgumentException("applicationResourceHandler cannot be null or empty");
		}
		long tenantId = applicationResourceHandler.getTenantId();
		// A factory is created once per tenant id and then reused, so a later call for the same
		// tenant with a different handler gets the factory holding the first handler.
		IBPMClassFactoryIF iBPMClassFactory =  (IBPMClassFactoryIF)tenantToIBPMClassFactory.get(new java.lang.Long(tenantId));
		if (iBPMClassFactory==null){
			iBPMClassFactory = new IBPMClassFactory(applicationResourceHandler);
			tenantToIBPMClassFactory.put(new java.lang.Long(tenantId),iBPMClassFactory);
		}
		dLog.prn(2,"getInstance(): Completed");
		return iBPMClassFactory;
	}

	private IBPMClassFactory(ApplicationResourceHandlerIntf applicationResourceHandler) {
		dLog.prn(2,"IBPMClassFactory() : Inside Constructor");
		this.applicationResourceHandler =applicationResourceHandler ;
		dLog.prn(2,"IBPMClassFactory() : Object Created");
	}

	/**
	 * Maps application container id, as a Long, to a map from action class path to URLClassLoader;
	 * it is static, so all tenant factories share it and it is keyed by container id alone.
	 */
	private static Map classloaderCache = new HashMap();

	/**
	 * Loads and initializes the named class through the class loader obtained for
	 * the given action class path and enactment context.
	 *
	 * @param className The fully qualified name of the class to load.
	 *
	 * @return The loaded class.
	 */
	@Override
	public Class getClass(String iflowServerRoot, String actionClassPath, ServerEnactmentContext sec, String className) throws Exception{
		ClassLoader loader = getClassLoader(iflowServerRoot,actionClassPath,sec,null);
		// Passing true initializes the class, so its static initializers run as soon as it is
		// loaded through the action loader.
		return Class.forName(className, true, loader);

	}


	@Override
	public ClassLoader getClassLoader(String iflowServerRoot, String actionClassPath, ServerEnactmentContext sec,ClassLoader parentClassloader) throws Exception{
		dLog.prn(2,"getClassLoader("+iflowServerRoot+", "+actionClassPath+")  : Started");
		// -1 stands for no container, in which case the loader is neither looked up in nor stored
		// into the cache.
		long appicationContainerId = -1;
		if (sec != null) {
			appicationContainerId = ((ServerEnactmentContextInternal)sec).getApplicationContainerId();
		}
		// iflowServerRoot is only logged here; the URLs are built from
		// BaseSystemEnvironment.vServerRoot.
		return getClassLoader(parentClassloader,appicationContainerId,actionClassPath);

	}

	@Override
	public ClassLoader getClassLoader(ClassLoader parentClassloader,long applicationContainerId,String actionClassPath) throws Exception
	{
		dLog.prn (2, "getClassLoader("+parentClassloader+", "+applicationContainerId+actionClassPath+")  : Started");
		//check if classloader object is created already if so return classloader
		if(applicationContainerId != -1)
		{
			// The lookup key is container id plus action class path; the parent loader passed in
			// is not part of the key, so a hit returns whatever loader was stored first for that
			// pair.
			synchronized (lockObject) {
				Map map = (Map) classloaderCache.get(new java.lang.Long(applicationContainerId));
				if(map != null)
				{
					URLClassLoader classLoader  = (URLClassLoader)map.get(actionClassPath);
					if(classLoader != null)
					{
						dLog.prn (2, "getClass()  : Completed");
						return classLoader;
					}
				}
			}
		}

		//create classloader object
		URL[] urlList = buildJavaActionClassPathUrls(BaseSystemEnvironment.vServerRoot,actionClassPath,applicationContainerId);
		// With no URLs at all, this class's own loader is returned and nothing is cached.
		if (urlList != null && urlList.length > 0 )
		{
			URLClassLoader classLoader = null;
			// The mode is compared case-insensitively; in Secure mode the restricted loader also
			// receives the tenant id, unless Java security is disabled.
			if (BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Secure")&& !BaseSystemEnvironment.vDisableJavaSecurity) {
				classLoader =  IBPMRestrictedClassLoader.getRestrictedClassLoader(urlList,parentClassloader,applicationResourceHandler.getTenantId(),false);
			}
			else
			{
				// A URLClassLoader built without a parent delegates to the system class loader.
				if(parentClassloader == null)
					classLoader = new URLClassLoader(urlList);
				else
					classLoader = new URLClassLoader(urlList,parentClassloader);
			}
			// The loader is built outside the lock; storing creates the per-container map on first
			// use and replaces any loader already stored under the same class path.
			synchronized (lockObject) {
				if(applicationContainerId != -1)
				{
					Map map = null;
					if(classloaderCache.containsKey(new java.lang.Long(applicationContainerId)))
						map = (Map)classloaderCache.get(new java.lang.Long(applicationContainerId));
					else
					{
						map = new HashMap();
						classloaderCache.put(new java.lang.Long(applicationContainerId), map);
					}

					map.put(actionClassPath, classLoader);
				}
			}
			dLog.prn(2,"getClassLoader("+parentClassloader+", "+applicationContainerId+actionClassPath+")  : Completed");
			return classLoader;
		}
		else
		{
			return getClass().getClassLoader();
		}
	}


	@Override
	public URL[] buildJavaActionClassPathUrls(String iflowServerRoot, String actionClassPath, ServerEnactmentContext sec) throws Exception {
		dLog.prn(2,"buildJavaActionClassPathUrls("+iflowServerRoot+", "+actionClassPath+"): Started");
		// A null context gives -1, so only the tenant class path is added, plus the action path in
		// relax mode.
		long appicationContainerId = -1;
		if (sec != null) {
			appicationContainerId = ((ServerEnactmentContextInternal)sec).getApplicationContainerId();
		}

		dLog.prn(2,"buildJavaActionClassPathUrls(): Completed");
		return buildJavaActionClassPathUrls(iflowServerRoot,actionClassPath,appicationContainerId);
	}

	/**
	 * Builds the class loader URL list from the action class path (only in relax
	 * security mode), the class path of the application belonging to the given
	 * application container and the tenant class path.
	 *
	 * @param applicationContainerId The application container id, or -1 if none.
	 *
	 * @return An array of URL objects giving the class loader class path.
	 */
	public URL[] buildJavaActionClassPathUrls(String iflowServerRoot, String actionClassPath,long applicationContainerId) throws Exception{
		dLog.prn(2,"buildJavaActionClassPathUrls("+iflowServerRoot+", "+actionClassPath+applicationContainerId+"): Started");

		List urls = new ArrayList();
		if (actionClassPath != null && actionClassPath.length() > 0) {
			// The action class path becomes a URL only in relax mode; in other modes it still
			// serves as a cache key but contributes nothing to the class path.
			if(BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("relax"))
			{
				urls.add(new File(actionClassPath).toURI().toURL());
			}
		}
		//add application specific paths
		if(applicationContainerId != -1)
		{
			// Entries are gathered in a fixed order; for example, in relax mode with path lib/x
			// and container 7 the list holds lib/x, then the class path of container 7's
			// application, then the tenant class path.
			String applicationId=ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(applicationContainerId);
			urls.addAll(applicationResourceHandler.getApplicationClasspath(applicationId));
		}
		//add tenant classpath
		urls.addAll(TenantCommon.getTenantClasspath(applicationResourceHandler.getTenantId()));

		// The collected entries and the server root are handed to AdapterClassFactory, which
		// returns the final URL array.
		URL[] urlList = AdapterClassFactory.buildClassPathUrls(iflowServerRoot,urls);
		dLog.prn(2,"buildJavaActionClassPathUrls(): Completed");
		return urlList;
	}

	/**
	 * Drops every cached loader of one container, whatever its class path, so the next
	 * getClassLoader call for it builds new loaders.
	 */
	public static synchronized void removeAppClassloaderFromCache(long applicationContainerId)
	{
		dLog.prn(2,"removeAppClassloaderFromCache("+applicationContainerId+"): Started");
		// lockObject is taken in addition to the class monitor because getClassLoader guards the
		// cache with lockObject only.
		synchronized (lockObject) {
			classloaderCache.remove(new java.lang.Long(applicationContainerId));
		}
		dLog.prn(2,"removeAppClassloaderFromCache(): Completed");
	}

	public static synchronized void removeTenantClassLoaderFromCache(long tenantId)
	{
		dLog.prn(2,"removeTenantClassLoaderFromCache("+tenantId+"): Started");

		WorkflowApplicationStruct[] workflowapplicaiton = null;
		try{
			DbAccessHelperSR dbah=LookupService.getDbAccessHelper();
			workflowapplicaiton=dbah.getAllApplicationForTenant(tenantId);
		}catch(Exception e) {
			// If the application lookup fails, the error is logged and the method goes on, so no
			// container loaders are evicted but the tenant caches below are still cleared.
			ServerOperationFailed sof = new ServerOperationFailed(22057);
			dLog.prnEx(sof,"ApplicationStateCache.clearTenantCache failure");
		}

		//Remove AppClassLoaders belonging to Tenant From Cache
		if (workflowapplicaiton != null) {
			for(int i=0;i<workflowapplicaiton.length;i++){
				removeAppClassloaderFromCache(workflowapplicaiton[i].getApplicationContainerId());
			}
		}

		//removed all the classes from cache which are associated with this Tenant
		DmsSessionHelper.clearCache(tenantId);
		DdFrameworkFactory.clearCache(tenantId);
		SystemEnvironment.clearCache(tenantId);
		AdapterClassFactory.clearCache(tenantId);

		//For Classloader
		tenantToIBPMClassFactory.remove(new java.lang.Long(tenantId));
		dLog.prn(2,"removeTenantClassLoaderFromCache("+tenantId+"): Completed");
	}
}
