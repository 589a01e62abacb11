package com.belnonex.iflow.commonee;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TenantCommon {
	
    private static DebugLog dLog = new DebugLog("TenantCommon");
    
    /**
     * Tenant home paths always use this separator, whatever the platform separator is.
     */
    public static String fileSeparator = "/";

	/**
	 * Monitor guarding the tenant name cache and its database lookup.
	 */
	private static Long lockObject = new Long(Long.MAX_VALUE);

	public static final String TENANT_FOLDER = "tenants"; // folder where tenant-specific content is deployed

	// tenantId -> tenantName
	private static Map TENANTID_TO_TENANTNAME = new HashMap<Long, String>();

	/**
	 * Get path to the given tenant's home
     * @param tenantName : Tenant Name
     * @param isShared   : isShared flag, 'true' to build the path below the server shared root,
     *                     'false' to build it below the server root
     * @return StringBuffer : [$IBPM_ROOT/][<$shared>/]tenants/<tenant>
	 */
	public static StringBuffer getTenantHome(String tenantName, boolean isShared)
	throws ServerOperationFailed {
		// For example, shared root /opt/ibpm and tenant t1 give /opt/ibpm/tenants/t1/. The result
		// always ends with the separator.
		StringBuffer sb = new StringBuffer();

		try {
			if (isShared) {
				sb.append(BaseSystemEnvironment.vServerSharedRoot);
				if (!BaseSystemEnvironment.vServerSharedRoot.endsWith(fileSeparator)) {
					sb.append(fileSeparator);
				}
			} else {
				sb.append(BaseSystemEnvironment.vServerRoot);
				if (!BaseSystemEnvironment.vServerRoot.endsWith(fileSeparator)) {
					sb.append(fileSeparator);
				}
			}
			sb.append(TENANT_FOLDER);
			sb.append(fileSeparator);
			sb.append(tenantName);
			sb.append(fileSeparator);
		} catch (Exception e) {
			// If building the path fails, for example because the root is null, error 32241 is
			// raised with the partial path as its parameter.
			ServerOperationFailed soe = new ServerOperationFailed(32241);
			soe.setParam(0, sb.toString());
			throw soe;
		}

		return sb;
	}
	
	/**
	 * Get URLs to tenant classes, libraries and others for the tenant class loader
	 * @throws IOException 
	 * @throws ServerOperationFailed 
	 */
	public static List getTenantClasspath(long tenantId) 
	throws IOException, ServerOperationFailed {
		ArrayList urlList = new ArrayList();
		String tenantName = getTenantNameForTenantId(tenantId);
		// Classes and libraries are taken from the shared root, not the server root.
		String tenantHome = getTenantHome(tenantName, true).toString();
		
        // tenants/<tenant_name>/classes
		File engineClasses = new File(tenantHome, "classes");
        // Classes come before jars, so on the class loader path they take precedence over library
        // classes.
        if (engineClasses.exists()) {
        	urlList.add(engineClasses.toURI().toURL());
        }

        // tenants/<tenant_name>/lib/ext/*.jar
        File engineLibs = new File(tenantHome,"lib/ext");
        if (engineLibs.exists() && engineLibs.isDirectory()) {
        	File files[] = engineLibs.listFiles();
        	addLibs(files, urlList);
        }
		
		return urlList;
	}
	
	/**
	 * Get URLs to the tenant resources and dmsroot directories for the tenant class loader
	 */
	public static List getTenantAdditionalClasspath(long tenantId) 
	throws IOException, ServerOperationFailed {
		ArrayList urlList = new ArrayList();
		String tenantName = getTenantNameForTenantId(tenantId);
		String tenantHome = getTenantHome(tenantName, true).toString();

        // tenants/<tenant_name>/resources
		File resources = new File(tenantHome, "resources");
        if (resources.exists()) {
        	urlList.add(resources.toURI().toURL());
        }

        // tenants/<tenant_name>/dmsroot
		File dmsroot = new File(tenantHome, "dmsroot");
        if (dmsroot.exists()) {
        	urlList.add(dmsroot.toURI().toURL());
        }
		
		return urlList;
	}
	
	/**
	 * Help method to collect the jar and zip libraries below the given files.
	 * @param libDir files to look through
	 * @param urlList ordered list with library locations
	 * @throws MalformedURLException 
	 */
	private static void addLibs(File[] libDir, ArrayList urlList) 
	throws MalformedURLException 
	{
    	for (int i=0;i<libDir.length;i++) {
    		// The suffix check has no dot and is case sensitive. For example, "lib.JAR" is
    		// skipped, while a file named "foojar" is added.
    		if(libDir[i].isFile()){
    			String fileName = libDir[i].getName();
    			if(fileName.endsWith("jar") || fileName.endsWith("zip")) {
    				urlList.add(libDir[i].toURI().toURL());
    			}
    		}
    		else { 
    			// Subdirectories are searched recursively. A null listing, such as for an
    			// unreadable directory, is skipped.
    			File[] subFiles = libDir[i].listFiles();
    			if (subFiles != null) {
    				addLibs(subFiles,urlList);
    			}
    		}
    	}
	}
	
	/**
	 * get tenant Name for tenant Id
	 * @param tenantId
	 * @throws ServerOperationFailed 
	 */
	public static String getTenantNameForTenantId(long tenantId) 
	throws ServerOperationFailed {
		TenantStruct tns = null;
		DbService dbService = null;
		String tmpVal = "";
		
		synchronized (lockObject) {
			try {
				// A connection is acquired even when the name is already cached. The finally block
				// releases it in both cases.
				dbService = LookupService.getDbService();
				if (dbService == null)
					throw new IllegalArgumentException("dbService must not be null");
	
				if (TENANTID_TO_TENANTNAME.containsKey(new Long(tenantId)))
					return ((String)TENANTID_TO_TENANTNAME.get(new Long(tenantId)));

				tns = dbService.getTenant(tenantId);
				tmpVal = tns.getName();
				TENANTID_TO_TENANTNAME.put(new Long(tenantId), tmpVal);
			}
			catch(DbOperationFailed dbo) { // log and return the empty name
				dLog.prnEx(dbo, "TenantCommon.getTenantNameForTenantId failure");
			}
			finally {
				LookupService.releaseConnectionLogErrors(dbService);
				dbService = null;
			}
			return tmpVal;
		}
	}
	
	/**
	 * Clear reference in cache
	 */
	public static void clearCache(long tenantId) {
		synchronized (lockObject) {
			TENANTID_TO_TENANTNAME.remove(new Long(tenantId)); 
		}
	}
}
