package com.belnonex.iflow.server.wfapp;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation to access the application IaR resources
 **/
public class ApplicationResourceHandler implements ApplicationResourceHandlerIntf
{
    private DmsSession dmsSession = null;
    private long tenantId = 0;
    /**
     * One handler per tenant, keyed by Long tenant id. Every access goes through the static
     * synchronized methods, so the class lock guards this map.
     */
    private static HashMap tenantToAppResourceHandler = new HashMap();

    private DebugLog dLog = new DebugLog("ApplicationResourceHandler");
    private String barDir = null;
    
    /**
     * Obtains an instance of a ApplicationResourceHandler tailored for the application related to the tenant specified
     * @param tenantId The tenant in which the application is running
     * @return Instance of a {@link ApplicationResourceHandler} which can access application resources for the tenant specified
     */
    public static final synchronized ApplicationResourceHandlerIntf getInstance (long tenantId) throws ServerOperationFailed {
        ApplicationResourceHandlerIntf instance = null; 
        // The lookup and the insert happen under the same lock, so concurrent callers for one
        // tenant share a single instance and the DMS session is opened once until clearCache.
        instance = (ApplicationResourceHandlerIntf)tenantToAppResourceHandler.get(new Long(tenantId));
        if(instance==null) {
            instance = new ApplicationResourceHandler(tenantId);
            tenantToAppResourceHandler.put(new Long(tenantId), instance);
        }
        return instance;
    }
    
    private ApplicationResourceHandler(long tenantId) throws ServerOperationFailed {
    	this.tenantId=tenantId;
    	// If opening the session fails, the exception propagates and nothing is cached for the
    	// tenant.
    	dmsSession = DdFrameworkFactory.getDmsService(TenantEnvironment.getServerUserName(tenantId), TenantEnvironment.getServerPassword(tenantId), tenantId);
    }
    
    /**
     * This instance keeps tenantId 0 and is never put in the tenant cache.
     */
    protected ApplicationResourceHandler(DmsSession dmsSession){
    	this.dmsSession=dmsSession;
    }
    
    /**
     * Gets access to file resources supported by the application that is part of an iFlow that is running in the tenant represented by this class
     * @param resourceName It is either a directory or a file name, pass null if expected to return the root path
     * @param applicationID The application in which the resources reside
     * @return Full path to the file as a File object representation
     * @throws ServerOperationFailed
     */
    public File getApplicationResource(String resourceName, String applicationID) throws ServerOperationFailed {
        dLog.prn(2, new StringBuffer().append("getApplicationResource(").append(resourceName).append(", ").append(applicationID).append(")").toString() );

        // A null or whitespace-only ID is rejected before DMS is touched.
        if(applicationID==null || applicationID.trim().length()==0)
            throw new ServerOperationFailed(30409);
        
        String appDir = null;
        try
        {
            appDir = getAppsDir();
        }
        catch(Exception e)
        {
            dLog.prnEx(e,  "getApplicationResource(): ");
            throw new ServerOperationFailed(22004, e);
        }

        if(appDir == null)
            throw new ServerOperationFailed(22004);
            
        // appDir already ends in "/". Example: root "/srv/dms", app "a1", resource "engine_lib"
        // gives "/srv/dms/apps/a1/engine_lib".
        StringBuffer resourcePathBuffer = new StringBuffer(appDir);
        resourcePathBuffer.append(applicationID);
        if(resourceName != null)
        {
            resourcePathBuffer.append("/");
            resourcePathBuffer.append(resourceName);
        }
        // Existence is not checked here; callers test exists() themselves.
        return new File(resourcePathBuffer.toString());
    }

	public List getApplicationClasspath(String applicationID) throws IOException, ServerOperationFailed{
        // URL order is kept: engine_classes, then engine_js, then the archives under engine_lib.
        ArrayList<URL> urlList=new ArrayList<URL>();
        File engineClasses = getApplicationResource("engine_classes", applicationID);
        //add the engine classes dir if it exists
        if(engineClasses.exists()){
            urlList.add(   engineClasses.toURI().toURL());
        }
        File engine_js = getApplicationResource("engine_js", applicationID);
        //add the engine_js dir if it exists
        if(engine_js.exists()){
            urlList.add(   engine_js.toURI().toURL());
        }
        File engineLibs = getApplicationResource("engine_lib", applicationID);
        //add the lib dir if it exists
        if(engineLibs.exists() && engineLibs.isDirectory()){
            addLibs(engineLibs.listFiles(), urlList);
        }
        return urlList;
    }

    /**
     * Walks subdirectories recursively. Names are matched by case-sensitive suffix "jar" or "zip".
     */
    private static void addLibs(File[] libDir,ArrayList urlList) throws MalformedURLException {
        for (int i=0;i<libDir.length; i++){
            if(libDir[i].isFile()){
                String fileName=libDir[i].getName();
                if(fileName.endsWith("jar")||fileName.endsWith("zip")){
                   urlList.add(libDir[i].toURI().toURL());
                }
            }else {
                File[] subFiles = libDir[i].listFiles();
                // listFiles returns null on an I/O error, and such entries are skipped.
                if(subFiles != null){
                    addLibs(subFiles,urlList);
                }
            }
        }
    }

    /**
     * The first directory found is cached in barDir. While none is found, barDir stays null and
     * every call queries DMS again.
     */
    private synchronized String getAppsDir() throws DmsOperationFailed, RemoteException
    {
        if(barDir == null)
        {
            String[] dmsRootsDirs = dmsSession.getRootDirectories();
            for(int i = 0; i < dmsRootsDirs.length; i++ )
            {
                StringBuffer buff = new StringBuffer();
                buff.append(dmsRootsDirs[i]);
                buff.append("/");
                buff.append("apps");
                buff.append("/");

                String dir = buff.toString();

                File applicationDir = new File(dir);

                // The first root, in the order DMS returns them, with an existing apps directory
                // wins.
                if(applicationDir.exists())
                {
                    barDir = dir;
                    break;
                }
            }
        }
        return barDir;
    }
    
    /**
     * Get the tenant ID in which this application handler is working
     * @return Id of the tenant
     */
    public long getTenantId(){
    	return tenantId;
    }
    
    /**
     * Remove the cached application ResourceHandler
     * @param tenantId Clears the cached application ResourceHandler for the given tenant
     */
    public static synchronized void clearCache(long tenantId){
    	tenantToAppResourceHandler.remove(new Long(tenantId));
    }

    /**
     * Get the application server root directory path for the tenant specified
     * @return the root iBPM path
     */
    public String getApplicationRoot() throws DmsOperationFailed, RemoteException
    {
        String appsDir = getAppsDir();
        // Cuts at "/apps". Example: "/srv/dms/apps/" becomes "/srv/dms".
        int index = appsDir.lastIndexOf("/apps");
        appsDir = appsDir.substring(0, index);

        // File(...).toString() normalizes the path for the current filesystem.
        return new File(appsDir).toString();
    }
}
