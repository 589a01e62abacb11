/*
 * Routes document-management operations for one tenant to one of several back-end sessions, chosen
 * by the path each operation names. On construction it reads the tenant's DMS configuration XML
 * and maps each configured local path to an implementation class name. It then builds one session
 * per entry: the built-in file-system and WebDAV sessions directly, and any other class through a
 * tenant class loader, wrapped together with that loader. Each public operation picks the session
 * whose key occurs in the path, or a fallback, and otherwise throws an error naming the matched
 * root or the path itself. Instances are cached per tenant in a static table until clearCache
 * removes them, and handle-based calls rely on an earlier open to register the handle.
 */
package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.commonee.AdapterClassFactory;
import com.belnonex.iflow.ddframework.intf.AdapterHost;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * This class manages multiple dms
 * implementors.
 *
 */
public class DmsSessionImpl implements DmsSession {
	
    private static DebugLog dLog 		= new DebugLog("DmsSessionImpl");
    /**
     * Extra keys under which the built-in WebDAV and file-system sessions are also stored in
     * dmsImpls, so getAppDmsSessionImpl can fall back to them when no configured path matches.
     */
    private static final String WEBDAV	= "WEBDAV";
    private static final String FILESYSTEM	= "FILESYSTEM";
    //	implementation class for webdav based dms 
    private static final String WEBDAVBASED_NAME	= getWebDavDmsSessionImplClass().getName();
	//	implementation class for file based dms 
    private static final String FILEBASED_NAME	= getFileSystemDmsSessionImplClass().getName();
    
	/**
	 * Keys are configured local paths in forward-slash form and values are implementation class
	 * names; getDmsCollections rebuilds this table whenever it or universalRoots is null.
	 */
	private Hashtable dmsCollections;		// base collection in each repository
	/**
	 * Keyed by a Long tenant id; it is static, so every caller in the JVM for the same tenant
	 * shares one session until clearCache removes the entry.
	 */
	private static Hashtable tenantToDmsSession = new Hashtable();
	// tenant id is the key and value is the DMS session for that tenant
	
	private Hashtable dmsImpls;
	private String userName = null;
	private String password = null;
	private long clientId = -1;
	private String universalRoots[];
	
   	private AdapterHost adapterHost = null;
	private long tenantId;

	// One instance of this class per tenant.

	public static final synchronized DmsSession getInstance(
			AdapterHost host, long clId, String userId,
			String pwd) throws  RemoteException, DmsOperationFailed {
		DmsSession instance = null;

		// Only the host's tenant id selects the instance, so clId, userId and pwd take effect only
		// on the first call for a tenant; later calls get the cached session even with other
		// credentials.
		instance = (DmsSession) tenantToDmsSession.get(new Long(host
				.getTenantId()));
		if (instance == null) {
			instance = new DmsSessionImpl(host, clId, userId, pwd);
			tenantToDmsSession.put(new Long(host.getTenantId()), instance);
		}
		return instance;
	}

	/**
	 * creates the DmsImpl objects and associates them with the name space
	 * 
	 * @param host adapter host of the tenant
	 * @param clId client id
	 * @param userId user name
	 * @param pwd password
	 */
	
	private DmsSessionImpl(AdapterHost host, long clId, String userId, String pwd) throws RemoteException, DmsOperationFailed 
	{
		// Any failure, including a missing or malformed configuration file, is wrapped in a single
		// DmsOperationFailed, logged and rethrown, so callers see only that exception type.
		try
		{
			adapterHost = host;

			userName = userId;
			password = pwd;

			clientId = clId;
			tenantId = host.getTenantId();

			// Must come after the fields above are set, because building the delegate sessions
			// passes adapterHost, clientId, userName and password to their constructors and uses
			// tenantId to find the configuration.
			initDMSSessionObjectEnv();
		}
		catch(Exception e)
		{
			DmsOperationFailed sof = new DmsOperationFailed(10451,e);
			dLog.prnEx(sof, "DmsSessionImpl: ");
			throw sof;
		}   
	}

	/**
	 * Get the documents in a physical directory <br>
	 * (delegates to the DMS responsible for that directory)
	 *
	 * @param dirPath of the physical path to get documents.
	 * @return Entity[] with document details
	 * @throws DmsOperationFailed
	 */
	public Entity[] getDocuments(String dirPath) throws RemoteException, DmsOperationFailed
	{
		// Every path-based operation below follows this pattern: route by path, delegate when a
		// session is found, otherwise throw the same error with the root or path as its first
		// parameter.
		DmsSession dms = getAppDmsSessionImpl(dirPath);
		if(dms != null)return dms.getDocuments(dirPath);

		// Reached when the path is null, when no sessions were built, or when nothing matched and
		// no built-in session of the fallback kind was configured.
		DmsOperationFailed dof = new DmsOperationFailed(18447);
		dof.setParam(0,getDmsPath(dirPath));
		throw dof;
	}

	/**
	 * Get the physical directories as array of String.
	 * @return String[] with physical directories.
	 * @throws DmsOperationFailed
	 */
	public String[] getRootDirectories() throws RemoteException,DmsOperationFailed {
		// A server type of "LE" reads the global root list; any other type reads the list
		// configured for this tenant.
		if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE"))
				return SystemEnvironment.getDmsRootDirectories();
		else
			return com.belnonex.iflow.commonee.SystemEnvironment
			.getDmsRootDirectories(tenantId);

	}

	/**
	 * Get the universal directories as array of String.
	 * @return String[] with universal directories.
	 * @throws DmsOperationFailed
	 */
	public String[] getUniversalRootDirectories() throws RemoteException,DmsOperationFailed
	{
		// A null field triggers getDmsCollections, which reparses the configuration and fills
		// universalRoots again.
		if (universalRoots == null)
			getDmsCollections();

		return universalRoots;
	}

	// -- Methods for File Operations, delegated to the DMS responsible for the path.-------------
	
	public void deleteFile(String filePath) throws RemoteException,DmsOperationFailed
	{
		DmsSession dms = getAppDmsSessionImpl(filePath);
		if(dms != null)
		{
			dms.deleteFile(filePath);
			return;
		}
		DmsOperationFailed dof = new DmsOperationFailed(18447);
		dof.setParam(0,getDmsPath(filePath));
		throw dof;	
	}
	
	
	public int openForReading(String file,int sizeInK) throws RemoteException,DmsOperationFailed
	{
		int fileId = -1;
		
		DmsSession dms = getAppDmsSessionImpl(file);
		// The returned id is the delegate's file handle; readFile, writeToFile and closeFile later
		// recover the path from it through the helper's handle registry.
		if(dms != null)return dms.openForReading(file,sizeInK);
		
		DmsOperationFailed dof = new DmsOperationFailed(18447);
		dof.setParam(0,getDmsPath(file));
		throw dof;	
	}
	
	public int openForWritting(String file,int sizeInK,boolean overWrite) throws RemoteException,DmsOperationFailed{
		int fileId = -1;
		
		DmsSession dms = getAppDmsSessionImpl(file);
		if(dms != null){
			return dms.openForWritting(file,sizeInK, overWrite);
		}
		
		DmsOperationFailed dof = new DmsOperationFailed(18447);
		dof.setParam(0,getDmsPath(file));
		throw dof;	
	}
	
	public byte[] readFile(int fileId) throws RemoteException,DmsOperationFailed{
		// Handle-based calls cannot route by the id alone, so the destination file name is looked
		// up first; an unregistered id gives an empty path and routing then depends on the
		// fallback rules.
		String path = getFileNameFromFileHandler(fileId);
		DmsSession dms = getAppDmsSessionImpl(path);
		if(dms != null)return dms.readFile(fileId);
		
		DmsOperationFailed dof = new DmsOperationFailed(18447);
		dof.setParam(0,getDmsPath(path));
		throw dof;	
	}
		
	public void writeToFile(int fileId,byte[] data,int sizeInk) throws RemoteException,DmsOperationFailed{
		String path = getFileNameFromFileHandler(fileId);

		DmsSession dms = getAppDmsSessionImpl(path);
		if(dms != null){
			dms.writeToFile(fileId,data,sizeInk); 
			return;
		}
		
		DmsOperationFailed dof = new DmsOperationFailed(18447);
		dof.setParam(0,getDmsPath(path));
		throw dof;	
	}
	
	public void closeFile(int fileId,boolean save, boolean overWrite) throws RemoteException,DmsOperationFailed
	{
		String path = getFileNameFromFileHandler(fileId);
		
		DmsSession dms = getAppDmsSessionImpl(path);
		if(dms != null)
		{
			dms.closeFile(fileId,save, overWrite);
			return;
		}
		DmsOperationFailed dof = new DmsOperationFailed(18447);
		dof.setParam(0,getDmsPath(path));
		throw dof;	
	}

	public void lock(String filePath) throws RemoteException,DmsOperationFailed
	{
		DmsSession dms = getAppDmsSessionImpl(filePath);
		if (dms != null) {
			dms.lock(filePath);
			return;
		}

		DmsOperationFailed dof = new DmsOperationFailed(18447);
		dof.setParam(0, getDmsPath(filePath));
		throw dof;

	}

	public void unLock(String filePath) throws RemoteException,DmsOperationFailed
	{
		DmsSession dms = getAppDmsSessionImpl(filePath);
		if (dms != null) {
			dms.unLock(filePath);
			return;
		}

		DmsOperationFailed dof = new DmsOperationFailed(18447);
		dof.setParam(0, getDmsPath(filePath));
		throw dof;

	}
	
	/**
	 * Rebuilds dmsImpls from scratch on each call while reusing already parsed configuration, so
	 * calling it again replaces every delegate session.
	 */
	public void initDMSSessionObjectEnv() throws DmsOperationFailed{
		ClassLoader prevLoader = null;
		
		try{
			dLog.prn(2, "initDMSSessionObjectEnv() : dmsCollections = " + dmsCollections);
			getDmsCollections();
			
			// Intializing DMSImplemetor Class variable
			dmsImpls = new Hashtable();
			
			String key = null;
			String value = null;
			Enumeration sElements = dmsCollections.keys();
			while(sElements.hasMoreElements()) {
				key = (String)sElements.nextElement();
				value = (String)dmsCollections.get(key);
				
				// Class names are compared with the names of the built-in implementations, so a
				// configuration naming either one gets a direct instance without the tenant class
				// loader.
				if(value.equals(FILEBASED_NAME)){
					DmsSession dmsSessionIntf = new FileSystemDmsSessionImpl(adapterHost, clientId, userName, password);
					dmsImpls.put(key, dmsSessionIntf);
					// The same session is also stored as the file-system fallback; when several
					// entries name this class, the one enumerated last owns the fallback key, and
					// Hashtable enumeration order is not defined.
					dmsImpls.put(FILESYSTEM, dmsSessionIntf);
				}
				else if(value.equals(WEBDAVBASED_NAME)){
					DmsSession dmsSessionIntf = new WebDAVDmsSessionImpl(adapterHost, clientId, userName, password);
					dmsImpls.put(key, dmsSessionIntf);
					dmsImpls.put(WEBDAV, dmsSessionIntf);
				}
				else{
					DmsSession dmsSessionIntf = null;
					DmsSession dms = null;
					
					// Custom implementations load through a tenant-specific loader derived from
					// this class's loader, so each tenant can ship its own classes.
					ClassLoader loader = AdapterClassFactory.getAdapterClassLoader(getClass().getClassLoader(),tenantId);
					
					try
					{
						// The context loader is switched while the class is loaded and
						// constructed, so code inside it that uses the context loader sees tenant
						// classes; the finally block puts back the previous one.
						prevLoader = Thread.currentThread().getContextClassLoader();
						Thread.currentThread().setContextClassLoader(loader);
						
						// Passing true runs the class's static initializers now, under the
						// switched context loader.
						Class dmsImplClass = Class.forName(value, true, loader);
					
						// Supports both old and new DmsDMSSession constructors.
						try
						{
							// We assume that the constructor is 'public DmsDMSSession(AdapterHost host, long cliendId,String userName,String password)'
							Constructor constructor = dmsImplClass.getConstructor(getAdapterHostClss(), Long.TYPE, getStringClss(), getStringClss());
							// Three constructor shapes are tried in turn: (AdapterHost, long,
							// String, String), then (long, String, String), then the no-argument
							// constructor.
							dms = (DmsSession)constructor.newInstance(adapterHost, new Long(clientId),userName, password);
						}
						catch(NoSuchMethodException e)
						{
							try
							{
								// We assume that the constructor is 'public DmsDMSSession(long cliendId,String userName,String password)'
								Constructor constructor = dmsImplClass.getConstructor(new Class[]{Long.TYPE, getStringClss(), getStringClss()});
								dms = (DmsSession) constructor.newInstance(new Object[]{new Long(clientId),userName, password});
							}
							catch (NoSuchMethodException nsme)
							{
								//If we are still get NoSuchMethod then it must be the default one.
								dms = (DmsSession)dmsImplClass.newInstance();
							}
						}
						
						// Custom sessions are stored only under their own path key, never under
						// WEBDAV or FILESYSTEM, so they are never chosen as a fallback.
						dmsSessionIntf =  new DmsSessionWrapper(dms, loader); 
						
						dmsImpls.put(key,dmsSessionIntf);
					}
					finally 
					{
						if ( prevLoader != null )
							Thread.currentThread().setContextClassLoader(prevLoader);
					}
				}
			}
			
			dLog.prn(2, "initDMSSessionObjectEnv() : end, dmsImpls.size() = " + dmsImpls.size());
		}
		catch(Exception e){
			// Reflection, class-loading and configuration failures all surface as one
			// DmsOperationFailed with the original exception attached.
			DmsOperationFailed dof = new DmsOperationFailed(10124,e);
			dLog.prnEx(dof, "initDMSSessionObjectEnv: ");
			throw dof;
		}
	}
	
	
	/**
	 * Compares the passed name with the key present in dmsImpls and
	 * returns the DMs represented by the directory.
	 * @param dirPath - physical dir path of the document
	 * @return DmsSession responsible for the path, or null.
	 */
	private DmsSession getAppDmsSessionImpl(String dirPath) {
		dirPath = DmsSessionHelper.changeBkSlashToFwd(dirPath);

		DmsSession impl = null;
		
		if(dirPath == null || dmsImpls == null) return impl;
		
		// The trailing slash lets a key that ends in "/" match its own directory: "C:/docs"
		// becomes "C:/docs/" and matches the key "C:/docs/".
		if(!dirPath.endsWith("/")) dirPath = dirPath + "/";
		
		Enumeration sElements = dmsImpls.keys();
		while(sElements.hasMoreElements()) {
			String key = (String)sElements.nextElement();
			key = DmsSessionHelper.changeBkSlashToFwd(key);

			// This is a substring test, not a prefix test, and keys are visited in undefined
			// order; with nested roots such as "/a/" and "/a/b/" either may win. The WEBDAV and
			// FILESYSTEM keys are tested too, so a path containing either word matches that
			// session directly.
			if(dirPath.indexOf(key)!=-1){
				impl = (DmsSession) dmsImpls.get(key);
				break;
			}
		}
		if(impl ==null){
				if(dirPath.toUpperCase().startsWith("HTTP://") || dirPath.toUpperCase().startsWith("HTTPS://"))
					impl =(DmsSession)dmsImpls.get(WEBDAV);
				else 
					impl =(DmsSession)dmsImpls.get(FILESYSTEM);
		}
		return impl;
	}
	
	/**
	 * Return the actual physical path <br>
	 * if shared directories are there, returns any one
	 *
	 * @param file is the name of the document.
	 * @return String dmsPath physical path for the file.
	 */
	private String getDmsPath(String file) {
		// Uses the same substring match as getAppDmsSessionImpl but without appending a slash; it
		// only supplies the error parameter and falls back to the path itself.
		file = DmsSessionHelper.changeBkSlashToFwd(file);
		String root = null;
		
		if(file != null && dmsImpls != null) {
			Enumeration sElements = dmsImpls.keys();
			while(sElements.hasMoreElements()) {
				String key = (String)sElements.nextElement();
				key = DmsSessionHelper.changeBkSlashToFwd(key);
				
				if(file.indexOf(key)!=-1){
					root = key;
					break;
				}
			}
		}
		
		if(root==null){
			root =file;
		}
		return root;
	}

	private String getFileNameFromFileHandler(int fileId){
		dLog.prn(2, "getFileNameFromFileHandler("+fileId+")");
		String fileName="";
		// The helper keeps open handles keyed by Integer id; a missing handle leaves the name
		// empty instead of throwing.
		RMIFileHandler fh = DmsSessionHelper.getFileHandler(new Integer(fileId));
		if(fh!=null) fileName = fh.getDestFileName();
		return fileName;
	}

	
	/**
	 * Get the collection information from the DMS configuration file
	 * @throws RemoteException,DmsOperationFailed
	 */
private synchronized void getDmsCollections() throws RemoteException,DmsOperationFailed {
    try {
        // Parsing runs only when either cache is null, so one call fills both the path table and
        // universalRoots.
        if( dmsCollections==null || universalRoots==null ) {
            Properties dmsPathMappings = new Properties();
            // The table is replaced before the file is read, so a failure below leaves it partly
            // filled while universalRoots stays null, and the next call parses again.
            dmsCollections = new Hashtable();
            dLog.prn(2, "getDmsCollections() : dmsCollections initialized");
            String filePath = null;

            if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE"))
                filePath = SystemEnvironment.vDMSConfigFilePath;
            else
                filePath = DmsSessionHelper.getDmsConfigFilePath(tenantId);
            BufferedReader in = new BufferedReader(new FileReader(filePath));
            StringBuffer contents = new StringBuffer();
            String line = "";
            try {
            while ((line = in.readLine()) != null) {
                // readLine drops line terminators, so text that spans lines in the XML is joined
                // with no separator.
                contents.append(line);
            }
            } finally {
            in.close();
            }

            // Now we got the details of the dms in the xml. So convert this
            // into dom form which enables us to process this further.
            Element root = DOMUtils.convertStringToDom(contents.toString());
            // Only top-level elements named "Dms", in any letter case, are used; other top-level
            // elements are skipped.
            Enumeration enum1 = DOMUtils.getChildElements( root );
            while (enum1.hasMoreElements()) 
            {
                Element e1 = (Element) enum1.nextElement();
                if( e1.getTagName() == null ) continue;
                if( e1.getTagName().equalsIgnoreCase("Dms") )
                {
                    // Empty defaults mean an entry without a Path child is stored under the empty
                    // key, and one without ImplementationClass maps to an empty class name.
                    String className = "";
                    String localPath = "";
                    String universalPath = "";
                    Enumeration enum2 = DOMUtils.getChildElements( e1 );
                    while ( enum2.hasMoreElements() )
                    {
                        Element e2 = (Element) enum2.nextElement();
                        if( e2.getTagName() == null ) continue;
						if( e2.getTagName().equalsIgnoreCase("Path")) 
                        {
							localPath = DOMUtils.textValueOf(e2, true);
							
							localPath = DmsSessionHelper.changeBkSlashToFwd(localPath);
                        }
						if( e2.getTagName().equalsIgnoreCase("ImplementationClass")) 
                        {
							className = DOMUtils.textValueOf(e2, true);
                        }
						if( e2.getTagName().equalsIgnoreCase("Name")) 
                        {
							// Name is trimmed and checked before slash conversion, so any slash in
							// it is rejected rather than converted.
							universalPath = DOMUtils.textValueOf(e2, true).trim();
							
							validateName(universalPath);
							
							universalPath = DmsSessionHelper.changeBkSlashToFwd(universalPath);                             
                        }
                    }
                    // A later entry with the same Path overwrites the earlier one in both tables.
                    dmsCollections.put(localPath, className);
                    dmsPathMappings.put(localPath, universalPath);
                } //if
            } //while

            String[] directories = null;
			
			if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE"))
				directories = SystemEnvironment.getDmsRootDirectories();
			else	
				directories = com.belnonex.iflow.commonee.SystemEnvironment.getDmsRootDirectories(tenantId);            
            universalRoots = new String[directories.length];
            
            for (int index=0;index<directories.length;index++)
            {
                String physPath = directories[index];
                // The lookup is an exact string match between the root directory and the
                // forward-slash Path stored from the configuration.
                String univPath = dmsPathMappings.getProperty(physPath);
                
                // With no usable Name, the root is listed under its physical path, for example
                // "/data/docs" unchanged.
                if( univPath==null || "".equals(univPath.trim()) ) 
                	universalRoots[index] = physPath;
                else
                {
                    universalRoots[index] = "dms://" + URLEncoder.encode(univPath,"UTF-8") + "/";
                }
            }
        }
    } catch (Exception e) {
        DmsOperationFailed dof = new DmsOperationFailed(10124,e);
        dLog.prnEx(dof, "getDmsCollections : ");
        throw dof;
    }
}

private static void validateName( String name ) throws DmsOperationFailed
{            
	// The rejected characters are \ / : * ? " < > |; for example "Team:A" fails, while "Team A"
	// passes.
	if( name.indexOf('\\')!=-1 || name.indexOf('/')!=-1 || name.indexOf(':')!=-1 || name.indexOf('*')!=-1 || name.indexOf('?')!=-1 || name.indexOf('"')!=-1 || name.indexOf('<')!=-1
			|| name.indexOf('>')!=-1 || name.indexOf('|')!=-1 )
	{            
		// Unlike the routing errors, this one carries no parameter naming the bad value.
		DmsOperationFailed dof = new DmsOperationFailed(18446);
		throw dof;
	}            
}

/**
 * Gets the local read file directory can be used
 * for link reads from DMS
 * @return
 * @throws RemoteException
 * @throws DmsOperationFailed
 */
public String getReadDirectory() throws RemoteException,
		DmsOperationFailed 
{
	String dmsTempFile = null;
	// It returns the same temporary directory as getWriteDirectory: the global setting when the
	// server type is "LE", otherwise the tenant's setting.
	if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE"))
		dmsTempFile = SystemEnvironment.vDMSTempPath;
	else
		dmsTempFile = DmsSessionHelper.getDmsTempDirPath(tenantId);
	return dmsTempFile;
}

/**
 * Gets the local write directory (where it does check in or check out)
 * @return
 * @throws RemoteException
 * @throws DmsOperationFailed
 */
public String getWriteDirectory() throws RemoteException,
		DmsOperationFailed 
{
	String dmsTempFile = null;
	if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE"))
		dmsTempFile = SystemEnvironment.vDMSTempPath;
	else
		dmsTempFile = DmsSessionHelper.getDmsTempDirPath(tenantId);
	return dmsTempFile;
}

public void checkInNew(String fileName, String destPath, boolean overwrite)
		throws RemoteException, DmsOperationFailed 
{
	// The call is routed by the destination path, not by the local fileName being checked in.
	DmsSession dms = getAppDmsSessionImpl(destPath);
	if (dms != null) 
	{
		dms.checkInNew(fileName, destPath, overwrite);
		return;
	}

	DmsOperationFailed dof = new DmsOperationFailed(18447);
	dof.setParam(0, getDmsPath(destPath));
	throw dof;
}

public String checkOut(String file, String mode) throws RemoteException,
			DmsOperationFailed 
{
	DmsSession dms = getAppDmsSessionImpl(file);
	if (dms != null)
		return dms.checkOut(file, mode);

	DmsOperationFailed dof = new DmsOperationFailed(18447);
	dof.setParam(0, getDmsPath(file));
	throw dof;
}

public void checkIn(String path, int fileId) throws RemoteException,
			DmsOperationFailed 
{
	// The call is routed by the path argument; the fileId is passed through unchanged to the
	// chosen session.
	DmsSession dms = getAppDmsSessionImpl(path);
	if (dms != null) 
	{
		dms.checkIn(path, fileId);
		return;
	}

	DmsOperationFailed dof = new DmsOperationFailed(18447);
	dof.setParam(0, getDmsPath(path));
	throw dof;
}


	/**
	 * 
	 * @see com.belnonex.iflow.dmsadapter.intf.DmsSession#destroyUserDirectory(String userid)
	 */
	public void destroyUserDirectory(String userid) throws RemoteException, DmsOperationFailed {
		// The empty path matches no specific root, so routing falls to a fallback session; when
		// none exists the call does nothing and raises no error.
		DmsSession dms = getAppDmsSessionImpl("");
		if(dms != null)dms.destroyUserDirectory(userid);
	}
public static void clearCache(long tenantId) {
		// After removal the next getInstance for this tenant builds a new session and rereads the
		// configuration.
		tenantToDmsSession.remove(new Long(tenantId));
	}
	/**
	 * Get the Local String class object.
	 *
	 * @return Local String class object.
	 */
	static Class getStringClss()
	{
		// Loaded on first use and then reused; the value is the String class seen through this
		// class's own loader.
		if(stringClass==null) 
			stringClass = classForName("java.lang.String");
		return stringClass;
	}

	/**
	 * Get the Local AdapterHost interface class object.
	 *
	 * @return Local AdapterHost interface class object.
	 */
	static Class getAdapterHostClss()
	{
		if(adapterHostClass==null) 
			adapterHostClass = classForName("com.belnonex.iflow.ddframework.intf.AdapterHost");
		return adapterHostClass ;
	}

	static Class getWebDavDmsSessionImplClass()
	 {
		if(webDavDmsSessionImplClass==null) 
			webDavDmsSessionImplClass = classForName("com.belnonex.iflow.dmsadapter.impl.WebDAVDmsSessionImpl");
		return webDavDmsSessionImplClass;
	 }
	
	static Class getFileSystemDmsSessionImplClass()
	 {
		if(fileSystemDmsSessionImplClass==null) 
			fileSystemDmsSessionImplClass = classForName("com.belnonex.iflow.dmsadapter.impl.FileSystemDmsSessionImpl");
		return fileSystemDmsSessionImplClass;
	 }
	 static Class classForName(String className)
	 {
		 try
		 {
			 // The one-argument forName resolves through this class's own loader, not the tenant
			 // loader.
			 return Class.forName(className);
		 }
		 catch (ClassNotFoundException ex)
		 {
			 // The checked exception becomes an error; because the built-in class names are
			 // resolved during static initialization, a missing one stops this class from
			 // initializing.
			 throw new NoClassDefFoundError(ex.getMessage());
		 }
	 }
	
 /**
  * These cache fields have no initializers, so the values set by the static name constants
  * declared earlier are kept when initialization reaches these lines.
  */
 static Class adapterHostClass;
static Class stringClass;
 static Class webDavDmsSessionImplClass ;
 static Class fileSystemDmsSessionImplClass;
}
