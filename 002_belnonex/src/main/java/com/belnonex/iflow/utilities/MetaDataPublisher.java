/*
 * Publishes a process definition's metadata to a WebDAV repository: an XPDL export, an SVG diagram
 * and an XML summary, all stored in one collection per plan under a BusinessProcessMetaData
 * folder. The repository URL comes from tenant settings when a tenant id is given and from system
 * settings otherwise. The constructors choose credentials and then run init, which makes sure the
 * base folder exists and records its URL in a static set, so this happens once per URL per JVM.
 * Plan collections are named by joining server name, tenant name, application id and plan label
 * with "@", and the same pattern is used to find, check, list and delete them. isMetaDataPublished
 * deletes a plan collection that is incomplete or holds an outdated version, and syncUpMetaData
 * removes collections whose plan is no longer in a given list.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.TenantCommon;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.server.intf.BaseUserAgent;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;

import java.io.StringWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

public class MetaDataPublisher {
	private static DebugLog dLog = new DebugLog("MetaDataPublisher");
	
	/**
	 * Separator for the four parts of a plan collection name; for example server srv, tenant t1,
	 * application app1 and label Order give "srv@t1@app1@Order".
	 */
	public static final String FILE_DELIMITER     = "@";
	public static final String FORWARDSLASH       = "/";
	public static final String DOT_XPDL  		  = ".xpdl";
	public static final String DOT_SVG  		  = ".svg";
	public static final String DOT_XML            = ".xml";
	public static final String MD_FOLDER_NAME     = "BusinessProcessMetaData"; 
	/**
	 * Static and shared by all instances. Set true once a repository folder has been found or
	 * created; each repository URL is checked for or created once per JVM.
	 */
	public static boolean      MD_FOLDER_NAME_EXISTS = false;
	/**
	 * Repository base URLs whose BusinessProcessMetaData folder was found or created. The set is
	 * static and synchronized, so every instance and thread shares it, and the shown code only
	 * ever adds to it.
	 */
	private static final Set<String> mdFolderUrls = Collections.synchronizedSet(new HashSet<String>());

	private String planName;
	private String userName;
	private String password;
	private BaseUserAgent userAgent;
	/**
	 * -1 means no tenant, and getMDRepositoryURL then reads the system-wide URL; only the
	 * four-argument constructor sets a real id.
	 */
	private long tenantId = -1;
	
	/**
	 * When the tenant has a non-empty repository user name, the tenant's user name and password
	 * replace the caller's. userName, password and tenantId must be set before init, because the
	 * folder probe connects with them and builds the URL from tenantId.
	 */
	public MetaDataPublisher(BaseUserAgent ua, String userId, String pwd, long tenantId) throws Exception {
		dLog.prn(2, "MetaDataPublisher(" + userId + ", pwd" + "): Inside Constructor");
		this.tenantId = tenantId;
		if(TenantEnvironment.getMetaDataRepositoryUserName(tenantId).length() > 0)
		{
			this.userName = TenantEnvironment.getMetaDataRepositoryUserName(tenantId);	
			this.password = TenantEnvironment.getMetadataRepositoryPassword(tenantId);
		}
		else
		{
			this.userName = userId;
			this.password = pwd;
		}
		this.userAgent = ua;
		init();
	}
	
	/**
	 * System-wide variant: tenantId stays -1, and the repository credentials from
	 * SystemEnvironment replace the caller's when their user name is non-empty.
	 */
	public MetaDataPublisher(BaseUserAgent ua, String userId, String pwd) throws Exception {
		dLog.prn(2, "MetaDataPublisher(" + userId + ", pwd" + "): Inside Constructor");
		if(SystemEnvironment.vMetaDataRepositoryUserName.length() > 0)
		{
			this.userName = SystemEnvironment.vMetaDataRepositoryUserName;	
			this.password = SystemEnvironment.vMetaDataRepositoryPassword;
		}
		else
		{
			this.userName = userId;
			this.password = pwd;
		}
		this.userAgent = ua;
		init();
	}
	
	/**
	 * Skips all network work when this repository URL was already recorded;
	 * createMDFolderIfRequired repeats the check, since it can also be reached after another
	 * instance has recorded the URL.
	 */
	private void init() throws Exception
	{
		if(mdFolderUrls.contains(getMDRepositoryURL()))
			return;
		
		createMDFolderIfRequired(); 
	}
	

	/**
	 * Embeds the chosen credentials in the URL before building the resource. Any failure is
	 * wrapped in ServerOperationFailed with the path and user name as parameters, and
	 * createMDFolderIfRequired treats a successful build as proof that the folder exists.
	 */
	private WebdavResource getWebdavResource(String path) throws ServerOperationFailed {
		dLog.prn(2, "getWebdavResource() " + path);
		try {
			HttpURL url = new HttpURL(path);
			url.setUserinfo(this.userName, this.password);
			return new WebdavResource(url);
		} catch(Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(21901, e);
			sof.setParam(0, path);
			sof.setParam(1, this.userName);
			dLog.prnEx(sof, "getWebdavResource(): ");
			throw sof;
		}
	}
	
	/**
	 * Publishes all the MetaData about the Plan into the MetaData Repositories
	 * @param pdId
	 * @throws ServerOperationFailed
	 */
	public void publishMetaData(long pdId) throws ServerOperationFailed
	{
		dLog.prn(2, "publishMetaData(" + pdId + "): Started");
		
		ProcessDefinitionStruct pds = null;
		try {
			pds = userAgent.getProcessDefinition(pdId, "notUsed");
		} catch(Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10002, e, Long.toString(pdId));
			dLog.prnEx(sof, "publishMetaData(): ");
			throw sof;
		}
		publishMetaData(pds);
		
		dLog.prn(2, "publishMetaData(): Completed");
	}
	
	/**
	 * Steps run in a fixed order: resolve tenant and application, list the repository root, find
	 * or create the plan collection, build all three contents, then PUT the XPDL, SVG and summary
	 * files. Any exception becomes a ServerOperationFailed carrying the plan label and user name,
	 * and the root resource is closed in every case.
	 */
	public void publishMetaData(ProcessDefinitionStruct pds) throws ServerOperationFailed
	{
			dLog.prn(2, "publishMetaData(): Started");
			
			if(pds == null)
			{
				dLog.prn(2, "publishMetaData(): Completed");
				return;
			}
			
			String xpdlFileName = null;
			String svgFileName  = null;
			String metaDataFileName = null;
			String parentPath = null;
			WebdavResource root = null;
			WebdavResource planMetaDataFolder = null;
			
			try {
				// Create WebDAV Collection ("folder")
				String planName = pds.label;
				xpdlFileName = planName + DOT_XPDL;
				svgFileName  = planName + DOT_SVG;
				metaDataFileName = planName + DOT_XML;
				
				// Unlike getPlanMetaDataFolderName, a failed tenant or application lookup here
				// aborts publishing instead of leaving an empty part in the name.
				String tenantName = TenantCommon.getTenantNameForTenantId(pds.tenantId);				
				String appId = ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(pds.applicationContainerId);
				String metaDataFolderName = null;
				
				root = getWebdavResource(getMDRepositoryURL());
				WebdavResource[] list = root.listWebdavResources();
				metaDataFolderName = BaseSystemEnvironment.vServerName + FILE_DELIMITER + 
				  				     tenantName + FILE_DELIMITER + 
				  				     appId + FILE_DELIMITER + 
				  				     planName;
				// Only collections are considered, and names are compared ignoring case, matching
				// the lookups in unPublishMetaData and isMetaDataPublished.
				for(int i=0;i<list.length;i++)
				{
					if(list[i].isCollection())
					{
						String dirName = list[i].getName();
						if(dirName.equalsIgnoreCase(metaDataFolderName))
						{
							planMetaDataFolder = list[i];
							dLog.prn(2, "Yes found the metadata folder for the plan " + metaDataFolderName);
							break;
						}
					}
				}
						
				// The boolean returned by mkcolMethod is not checked. If the collection is still
				// missing, the PUTs below return false and the method throws.
				if(planMetaDataFolder == null) {
					String path = root.getPath() + metaDataFolderName;
					root.mkcolMethod(path);
					dLog.prn(2, "Unable to find the metadata folder for the plan so created : " + path);
				}
				
				String xpdlContent = getXPDL(userAgent, pds);
				parentPath = root.getPath() + metaDataFolderName + FORWARDSLASH;	
				String svgContent = getSVG(pds);
				//Publication time and location for the metadata summary
				Properties prop = new Properties();
				prop.put("DatePublished", new Long(System.currentTimeMillis()).toString());
				prop.put("Location", "BusinessProcessMetaData" + FORWARDSLASH + metaDataFolderName);
				String metaDataContent = MetaDataGenerator.convertToXML(MetaDataGenerator.getMetaData(pds, prop));
				boolean resultOfPut = false;
				
				// The content type is state on the root resource that the next putMethod uses, so
				// it is reset before each PUT.
				root.setContentType("text/xml; charset=utf-8");
				resultOfPut = root.putMethod(parentPath + xpdlFileName, xpdlContent);
				dLog.prn(2, "Result of PUT : " + resultOfPut + " : " + parentPath + xpdlFileName);
				// Each PUT runs only if the previous one succeeded. For example, if the SVG PUT
				// fails, the summary is skipped and the exception below names the summary path
				// even though the SVG failed.
				if(resultOfPut)
				{
					root.setContentType("image/svg+xml; charset=utf-8");	
					resultOfPut = root.putMethod(parentPath + svgFileName, svgContent);
				}
				dLog.prn(2, "Result of PUT : " + resultOfPut + " : " + parentPath + svgFileName);
				if(resultOfPut)
				{
					root.setContentType("text/xml; charset=utf-8");
					resultOfPut = root.putMethod(parentPath + metaDataFileName, metaDataContent);
				}
				dLog.prn(2, "Result of PUT : " + resultOfPut + " : " + parentPath + metaDataFileName);
				
				if(resultOfPut) {
					dLog.prn(2, "WebDAV publishing for Plan : " + " " + planName + "  was successfull");
				} else
					throw new Exception("Unable to PUT meta data files into the folder " + parentPath + metaDataFileName);
					
				
			} catch(Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(22101, e);
				sof.setParam(0, pds.label);
				sof.setParam(1, this.userName);
				dLog.prnEx(sof, "publishMetaData(): ");
				throw sof;
			} finally {
				closeWebdavResource(root);
			}
			
			dLog.prn(2, "publishMetaData(): Completed");
	}

	/**
	 * Deletes all the information corresponding to the 1 given Plan from the
	 * MetaData Repositories
	 * 
	 * @param mdFolder (Folder Name)
	 * @throws ServerOperationFailed
	 * 
	 */
	public void unPublishMetaData(String mdFolder) throws ServerOperationFailed
	{
		dLog.prn(2, "unPublishMetaData(" + planName + "): Started");
		if(mdFolder == null || mdFolder.length() == 0)
		{
			dLog.prn(2, "unPublishMetaData(): Completed");
			return;
		}
		
		WebdavResource root =null;
		WebdavResource planMetaDataFolder = null;
		try {
			root = getWebdavResource(getMDRepositoryURL());
			WebdavResource[] list = root.listWebdavResources();
			for(int i=0;i<list.length;i++)
			{
				if(list[i].isCollection())
				{
					String dirName = list[i].getName();
					dLog.prn(2, "found name : " + dirName);
					if(dirName.equalsIgnoreCase(mdFolder))
					{
						planMetaDataFolder = list[i];
						dLog.prn(2, "Yes found the metadata folder for the plan " + mdFolder);
						break;
					}
				}
			}
			
			if(planMetaDataFolder != null) {
				String path = root.getPath() + mdFolder;
				// The delete uses the name as the caller gave it, not the case of the matched
				// entry, and its result is only logged.
				boolean result = root.deleteMethod(path);
				dLog.prn(2, "Deleted the plan metadata folder " + result + " : " + path);
			} else
				dLog.prn(2, "Unable to find the plan metadata folder for plan : " + planName);
				
		} catch(Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(22102, e);
			sof.setParam(0, planName);
			sof.setParam(1, this.userName);
			dLog.prnEx(sof, "unPublishMetaData(): ");
			throw sof;
		} finally {
			closeWebdavResource(root);
		}
		
		dLog.prn(2, "unPublishMetaData(): Completed");
		
	}
	
	/**
	 * Returns true only when the plan collection holds label.xpdl, label.svg and label.xml,
	 * compared ignoring case, and the summary's version matches the definition. In every other
	 * checked case it deletes the whole collection and returns false. An exception, such as a
	 * failed connection, also returns false, but without deleting anything.
	 */
	public boolean isMetaDataPublished(ProcessDefinitionStruct pds) throws ServerOperationFailed
	{
		dLog.prn(2, "isMetaDataPublished(): Started");
		boolean result = true;
		WebdavResource wRes = null;
		boolean xpdlPublished = false;;
		boolean metaDataPublished = false;
		String metaDataContents = "";;
		boolean svgPublished = false;
		
		try {
			// The URL uses getPlanMetaDataFolderName, which puts empty parts in the name when a
			// tenant or application lookup fails.
			wRes = getWebdavResource(getPlanMDFoldeURL(pds));
			if(wRes == null)
			{
				dLog.prn(2, "isMetaDataPublished(): Completed");
				return false;
			}
			
			WebdavResource[] wResList = wRes.listWebdavResources();
			// A null listing is treated as an empty collection: the collection is deleted and
			// false is returned.
			if(wResList == null)
			{
				wRes.deleteMethod();//Delete the folder 
				dLog.prn(2, "isMetaDataPublished(): Completed");
				return false;
			}	
			for(int i=0;i<wResList.length;i++)
			{
		    	if(wResList[i].getName().equalsIgnoreCase(pds.label + DOT_XPDL))
		    		xpdlPublished = true;
		    	if(wResList[i].getName().equalsIgnoreCase(pds.label + DOT_SVG))
		    		svgPublished = true;
		    	
		    	if(wResList[i].getName().equalsIgnoreCase(pds.label + DOT_XML)) {
		    		// The summary body is fetched by GET so that its version can be compared
		    		// below.
		    		metaDataContents = wResList[i].getMethodDataAsString();
		    		metaDataPublished = true;
		    	}
		    }
			
			//Now check for the Version
			String versionInServer = "" + pds.majorVersion + "." + pds.minorVersion;
			String versionInMDR = "";
			// If the summary file exists but its body is empty, the version check is skipped and
			// the file still counts as published.
			if(metaDataContents != null && metaDataContents.length() > 0)
			{
				Document doc = DOMUtils.convertStringToDocument(metaDataContents, true, true);
				versionInMDR = XPATHUtils.getXpathValue(doc, "/BpmSummary/Version/text()");
				dLog.prn(2, "Plan '" + pds.label + "' Version in server is " +  versionInServer + " and in MDR is " + versionInMDR);
				if(!versionInServer.equals(versionInMDR.trim()))
					metaDataPublished = false;
			}
			
			if(!metaDataPublished || !xpdlPublished || !svgPublished) {
		    	wRes.deleteMethod();//Delete the folder
		    	dLog.prn(2, "isMetaDataPublished(ProcessDefinitionStruct pds): Completed");
		    	return false;
		    }
		} catch(Exception e) {
			dLog.prnEx(e, "Error occured while checking if the Plan is publised in the Meta Data Repository : ");
			dLog.prn(2, "isMetaDataPublished(): Completed");
			return false;
		} finally {
			closeWebdavResource(wRes);
		}
		dLog.prn(2, "isMetaDataPublished(): Completed");
		return result;
	}
	
	/**
	 * Tolerates null and swallows errors from close, so it can run in finally blocks without
	 * replacing the exception being thrown.
	 */
	private void closeWebdavResource(WebdavResource wRes)
	{
		try {
			if(wRes != null) {
				wRes.close();
				wRes = null;
			}
		} catch(Exception ee) {
			
		}
	}
	
	/**
	 * Picks the tenant URL when tenantId is not -1 and the system URL otherwise, then normalizes
	 * it to end in "/BusinessProcessMetaData/". A configured path ending in /dav becomes
	 * /dav/BusinessProcessMetaData/, while one ending in /BusinessProcessMetaData only gains the
	 * trailing slash.
	 */
	private String getMDRepositoryURL()
	{
		String url = "";
		if(tenantId != -1)
			url = TenantEnvironment.getMetaDataRepositoryURL(tenantId);
		else
			url = SystemEnvironment.vMetaDataRepositoryURL;
		if(!url.endsWith(FORWARDSLASH))
			url += FORWARDSLASH;
		if(!url.endsWith(FORWARDSLASH + MD_FOLDER_NAME + FORWARDSLASH))
			url += MD_FOLDER_NAME + FORWARDSLASH;
		dLog.prn(2, "getMDRepositoryURL : " + url);
		return url;
	}
	
	/**
	 * Returns the names of root collections that belong to this server and the given tenant, or an
	 * empty array when the listing is null. Any failure is wrapped as ServerOperationFailed.
	 * syncUpMetaData compares these names with the names of live plans.
	 */
	public  String[] getAllPublishedPlanFolders(String tenantName) throws Exception {
		dLog.prn(2, "getAllPublishedPlanFolders(): Started");
		WebdavResource wRes = null;
		String[] planMdFolderNames = new String[0];
		try {
			wRes = getWebdavResource(getMDRepositoryURL());
			Vector v = new Vector();
		    WebdavResource[] wResList = wRes.listWebdavResources();
		    
		    if(wResList != null) {
				for(int i=0;i<wResList.length;i++)
				{
					String resName = wResList[i].getName();
			    	// Keeps only collections that start with this server's name, an "@",
			    	// tenantName and another "@".
			    	if(wResList[i].isCollection() && resName.startsWith(BaseSystemEnvironment.vServerName + FILE_DELIMITER + tenantName + FILE_DELIMITER)) {
			    		v.add(resName);
			    	}
			    }
				planMdFolderNames = new String[v.size()];
				v.copyInto(planMdFolderNames);
		    }	
			dLog.prn(2, "getAllPublishedPlanFolders : found plans#: " + planMdFolderNames.length);
		} catch(Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(21902, e);
			dLog.prnEx(sof, "getAllPublishedPlanFolders()");
			throw sof;
		} finally {
			closeWebdavResource(wRes);
		}
		dLog.prn(2, "getAllPublishedPlanFolders(): Completed");
		return planMdFolderNames;
	}
	
	/**
	 * The repository URL plus the plan collection name, without a trailing slash.
	 */
	private String getPlanMDFoldeURL(ProcessDefinitionStruct pdStruct) {
		return getMDRepositoryURL() + getPlanMetaDataFolderName(pdStruct);
	}
	
	/**
	 * Publishing counts as enabled for a tenant when its repository URL is non-null and non-empty;
	 * no connection is attempted.
	 */
	public static boolean isMetaDataPublishingEnabled(long tenantId) {
		dLog.prn(2, "isMetaDataPublishingEnabled(): Started");
		boolean result = false;
		String url = null;
		url = TenantEnvironment.getMetaDataRepositoryURL(tenantId);
		result = (url != null && url.length() > 0);
		dLog.prn(2, "isMetaDataPublishingEnabled(): Completed");
		return result;
	}
	
	/**
	 * Same test, applied to the system-wide repository URL.
	 */
	public static boolean isMetaDataPublishingEnabled() {
		dLog.prn(2, "isMetaDataPublishingEnabled(): Started");
		boolean result = false;
		String url = null;
		url = SystemEnvironment.vMetaDataRepositoryURL;
		result = (url != null && url.length() > 0);
		dLog.prn(2, "isMetaDataPublishingEnabled(): Completed");
		return result;
	}
	
	/**
	 * Runs at most once per repository URL per JVM while it succeeds, because the recorded URLs
	 * short-circuit later calls. The probe counts the folder as present when a WebdavResource can
	 * be built on its URL without an exception.
	 */
	private void createMDFolderIfRequired() throws Exception
	{

		String url = getMDRepositoryURL();
		if(mdFolderUrls.contains(url))
			return;
		
		if(url == null || url.length() == 0)
			return;
		
		WebdavResource wRes = null;
		String resPath = url;
		boolean useConfigPath = true;
		// When the URL lacks the folder segment, the probe targets the URL plus the folder name
		// and the URL itself serves as the parent for creation.
		if(!url.endsWith(FORWARDSLASH + MD_FOLDER_NAME + FORWARDSLASH +  ""))
		{
			dLog.prn(2, "Repository URL doesn't end with  " + FORWARDSLASH + MD_FOLDER_NAME + FORWARDSLASH + " ");
			resPath += MD_FOLDER_NAME + FORWARDSLASH;
			useConfigPath = false;
		}
		// If the resource can be built, the folder is taken as present and the URL is recorded; a
		// failure is only logged, and the code falls through to creation.
		try {
			dLog.prn(2, "Checking for the folder ..." + FORWARDSLASH +  MD_FOLDER_NAME + " ");
			wRes = getWebdavResource(resPath);
			MD_FOLDER_NAME_EXISTS = true;
			mdFolderUrls.add(url);
			dLog.prn(2, "Yes found the folder ..." + FORWARDSLASH + MD_FOLDER_NAME + " ");
		} catch(Exception e) {
			dLog.prn(1, "Unable to find folder ..." + FORWARDSLASH + MD_FOLDER_NAME);
			dLog.prnEx(e, "createMDFolderIfRequired(): ");
		} finally {
			closeWebdavResource(wRes);
		}
		
		if(mdFolderUrls.contains(url))
			return;
		
		// With the configured path, the trailing slash and then the last segment are stripped. For
		// example, .../dav/BusinessProcessMetaData/ becomes .../dav/BusinessProcessMetaData and
		// then .../dav/, under which the folder is created.
		String parentUrl = url;
		if(useConfigPath) {
			parentUrl = url.substring(0, url.lastIndexOf(FORWARDSLASH));
			parentUrl = parentUrl.substring(0, parentUrl.lastIndexOf(FORWARDSLASH) + 1);
		} 
		
		try {
			wRes = getWebdavResource(parentUrl);
			// The static flag takes the MKCOL result, and only success records the URL. Exceptions
			// here are not caught, so they propagate through init to the constructors.
			MD_FOLDER_NAME_EXISTS = wRes.mkcolMethod(wRes.getPath() + MD_FOLDER_NAME);
			if(MD_FOLDER_NAME_EXISTS)
				mdFolderUrls.add(url);
		} finally {
			closeWebdavResource(wRes);
		}
		dLog.prn(2, "Created the folder ..." + FORWARDSLASH + MD_FOLDER_NAME + " : " + MD_FOLDER_NAME_EXISTS);
		
	}	
	
	public String getPlanMetaDataFolderName(ProcessDefinitionStruct pdStruct)
	{
		String tenantName = "";
		String appId = "";
		try
		{
			tenantName = TenantCommon.getTenantNameForTenantId(pdStruct.tenantId) ;
			appId = ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(pdStruct.applicationContainerId);
		}
		catch (ServerOperationFailed sof)
		{
		}
		String planMetaDataFolderName = BaseSystemEnvironment.vServerName + FILE_DELIMITER + 
		                                tenantName + FILE_DELIMITER + 
		                                appId + FILE_DELIMITER + 
		                                pdStruct.label;
		return planMetaDataFolderName;
	}
	
	/**
	 * Collects the distinct sub plans of the definition, builds an XPDL 2.0 DOM using the server
	 * name and the DMS path mappings, and serializes it as indented UTF-8 text. Any failure is
	 * wrapped as ServerOperationFailed.
	 */
	private String getXPDL(BaseUserAgent userAgent, ProcessDefinitionStruct pds) throws ServerOperationFailed
	{
		if(pds == null)
		{
			return "";
		}
		try {
			//Get the subplans
			Vector subPlanPDS = new Vector();
			getAllSubPlansProcDefStruct(userAgent, pds, subPlanPDS);
			
			Properties props = new Properties();
			props.setProperty("version", "XPDL2.0");
			Document xpdlDoc = XPDLConverter.convertToXpdlDom(pds, props, BaseSystemEnvironment.vServerName, subPlanPDS, getDmsPathMappings(userAgent));
			
			OutputFormat format = new OutputFormat(xpdlDoc, "UTF-8", true);
			StringWriter stringOut = new StringWriter();
			XMLSerializer serial = new XMLSerializer(stringOut, format);
			serial.serialize(xpdlDoc);
			return stringOut.toString();
		}
		catch(Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed(19615, e);
			dLog.prnEx(sof, "getXPDL(): ");
			throw sof;
		}
	}
	
	/**
	 * Pairs the i-th local DMS root with the i-th universal root and keeps only pairs that differ,
	 * as rows of {local, universal}. A repeated local path keeps its last universal value. Row
	 * order follows the Properties key enumeration, not the order of the roots.
	 */
	private String[][] getDmsPathMappings(BaseUserAgent userAgent) throws ModelException
	{
		String[][]            dmsPathMappings = (String[][])null;
		String[]        sourceDmsPathsLocal = null;
		String[]        sourceDmsPathsGlobal = null;
		Properties      mappings = new Properties();
		
		try
		{	
			sourceDmsPathsLocal = userAgent.dmsGetRootDirectories();
			sourceDmsPathsGlobal = userAgent.dmsGetUniversalRootDirectories();
		}
		catch(Exception e)
		{
			Log.println(0, "PlanImpl.getDmsPathMappings: " + e);
			throw new ModelException(18404, e);
		}	
		
		for(int i=0; i<sourceDmsPathsLocal.length; i++)
			if(!sourceDmsPathsLocal[i].equals(sourceDmsPathsGlobal[i]))
				mappings.setProperty(sourceDmsPathsLocal[i], sourceDmsPathsGlobal[i]);
		
		dmsPathMappings = new String[mappings.size()][2];
		Enumeration<?> keys = mappings.keys();
		int i = 0;
		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			String value = mappings.getProperty(key);
			dmsPathMappings[i][0] = key;
			dmsPathMappings[i][1] = value;
			i++;
		}	
		return dmsPathMappings;
	}
	
	/**
	 * Builds the diagram with SVGGenerator and wraps any failure with the same error code as
	 * getXPDL.
	 */
	private String getSVG(ProcessDefinitionStruct pds) throws ServerOperationFailed 
	{
		if(pds == null)
		{
			return "";
		}
		try {
			SVGGenerator svgG = new SVGGenerator(pds);
			return svgG.getSVG();
		} catch(Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(19615, e);
			dLog.prnEx(sof, "getSVG(ProcessDefinitionStruct pds): ");
			throw sof;
		}
	}
	
	/**
	 * Recursive function to store all the subplan objects in the parent pds.
	 */
	private static Vector getAllSubPlansProcDefStruct(BaseUserAgent userAgent, ProcessDefinitionStruct parentPds, Vector pdsList)
	{
		if(parentPds == null)
			return pdsList;
			
		ActivityDefinitionStruct act = null;
		ActivityDefinitionStruct[] adsArray = parentPds.activityDefinitions;
		
		if(adsArray != null && adsArray.length > 0)
		{
			for(int i=0;i<adsArray.length;i++)
			{
				act = adsArray[i];
				// activity types 7 and 9 reference a sub process definition
				if(act.activityTypeId == 7L || 
				   act.activityTypeId == 9L)	
				{
					long id = act.subProcessDefinitionId;
					ProcessDefinitionStruct subPlanStruct = null;
					if(id != -1)
					{
						try {
							subPlanStruct = userAgent.getProcessDefinition(id, "notUsed");
						} catch(Exception ex) {
							dLog.prn(0, "getAllSubPlansProcDefStruct() : Unable to get the plan with ID " + id);
						}
					}
					if(subPlanStruct != null)
					{
						//A block can be used in a plan more than once but we need to store this 
						//Object only once in the Vector.
						boolean found = false;
						Enumeration e = pdsList.elements();
						while(e.hasMoreElements())
						{
							long pid = ((ProcessDefinitionStruct)e.nextElement()).processDefinitionId;
							if(subPlanStruct.processDefinitionId == pid)
							{
								found = true;
								break;
							}
						}
						if(!found) {
							pdsList.addElement(subPlanStruct);
							getAllSubPlansProcDefStruct(userAgent, subPlanStruct, pdsList);
						}
					} 
				}
			}
		}
		return pdsList;
	}
	
	/**
	 * Standalone listing tool: it loads settings from the working directory and prints the names
	 * of entries directly under the configured URL, without adding the BusinessProcessMetaData
	 * segment.
	 */
	public static void main(String[] args)
	{
		dLog.prn(2, "main(): Started");
		
		WebdavResource wRes = null;
		try {
		
			// the repository settings are those of the ibpm.properties in the working directory
			SystemEnvironment.initializeSettings(".");
			String urlPath =  SystemEnvironment.vMetaDataRepositoryURL;
			HttpURL url = new HttpURL(urlPath);
			url.setUserinfo(SystemEnvironment.vMetaDataRepositoryUserName, SystemEnvironment.vMetaDataRepositoryPassword);
			wRes = new WebdavResource(url);
		    WebdavResource[] wResList = wRes.listWebdavResources();
			for(int i=0;i<wResList.length;i++)
			{
		    	System.out.println(wResList[i].getName());
		    }
		} catch(Exception e) {
			e.printStackTrace();
			dLog.prnEx(e, "main(): ");
		}
		dLog.prn(2, "main(): Completed");
	}
	
	/**
	 * This methods ensures that the MetaData is kept in synch with the plan names.
	 * It gets all the plan folders from MetaData Repository. Then, for every folder
	 * that does not belong to any plan of the given list, it calls the delete
	 * method for that folder. 
	 *
	 */
	public void syncUpMetaData(ProcessDefinitionStruct[] pdsList, String tenantName) throws Exception
	{
		String[] mdPlans = getAllPublishedPlanFolders(tenantName);
		for(int i=0; i< mdPlans.length; i++)
		{
			boolean unPublishPlan = true;
			for(int j=0; j< pdsList.length; j++)
			{
				String planMdFolder = getPlanMetaDataFolderName(pdsList[j]);
				if(mdPlans[i].equalsIgnoreCase(planMdFolder))
				{
					unPublishPlan = false;
					break;
				}
			}
			if(unPublishPlan)
			{
				unPublishMetaData(mdPlans[i]);
			}
		}
	}	
}
