package com.belnonex.iflow.serveree.impl.common;

import com.belnonex.ibpm.selftest.DirectoryConfigCheck;
import com.belnonex.ibpm.selftest.DmsConfigCheck;
import com.belnonex.iflow.actions.IBPMClassFactory;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.exceptions.TenantStateException;
import com.belnonex.iflow.common.logging.IBPMLoggerFactory;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantCommon;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.dmsadapter.impl.DmsSessionHelper;
import com.belnonex.iflow.dmsadapter.impl.DmsSessionImpl;
import com.belnonex.iflow.filelistener.DirectoryHandlerTimerTaskEE;
import com.belnonex.iflow.filelistener.FileListenerEE;
import com.belnonex.iflow.model.util.EngineVersion;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandler;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.cache.ObjectCache;
import com.belnonex.iflow.serveree.impl.cache.TenantStateCache;
import com.belnonex.iflow.serveree.impl.emaillistner.EmailListener;
import com.belnonex.iflow.serveree.impl.emaillistner.EmailMessageCleaner;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.serveree.impl.serverimpl.ClusterSynchronizationHelper;
import com.belnonex.iflow.serveree.impl.triggerimpl.FileEventProcessor;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSR;
import com.belnonex.iflow.serveree.intf.UserAgentSR;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSR;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TenantUtils {
	private static DebugLog dLog = new DebugLog("TenantUtils");
	private static String fileSeparator = "/";
	/**
	 * Holds the Long ids of tenants activated on this node. Every access synchronizes on the set
	 * itself.
	 */
	private static HashSet readyTenants = new HashSet();
	public final static String FILE_LISTENER_CONF_XML = "fileListenerConf.xml";
	public final static String DMSCOLLECTION_XML = "DmsCollections.xml";
	public final static String DMSCOLLECTION_TEMPLATE_XML = "DmsCollections_Template.xml";
	public final static String RESOURCE_FOLDER = "resources";
	public final static String TENANT_FOLDER = "tenants";
	public final static String LOG_FOLDER = "logs";
	public final static String ATTACHMENTS = "attachments";
	public final static String CLASSES = "classes";
	public final static String DMSROOT = "dmsroot";
	public final static String LOCKFILERECORD = "lockfilerecord.txt";
	public final static String LIB = "lib";
	public final static String EXT = "ext";
	public final static String APPS = "apps";
	public final static String FILELISTENER = "filelistener";
	public final static String SUCCESS = "Success";
	public final static String ERROR = "Error";

	/**
	 * Creates <serverRoot>/tenants/<tenantName> with logs and resources. DmsCollections.xml is
	 * seeded from the system template only when it is missing, so an existing file is kept. On
	 * failure the whole tenant folder is deleted, including content that existed before the call,
	 * and code 32239 is thrown with the folder path.
	 */
	public static void createTenantFolders(String tenantName, long tenantId) throws Exception {
		dLog.prn(2, "createTenantFolders(tenantName=" + tenantName + ")");

		// Tenant folder (this should always be local server root)
		String serverRoot = BaseSystemEnvironment.vServerRoot;

		// Folders
		File rootFolder = new File(serverRoot);
		File systemResourcesFolder = new File(rootFolder, RESOURCE_FOLDER);
		File tenantsFolder = new File(rootFolder, TENANT_FOLDER);

		File tenantFolder = null;
		
		File tenantDMsSFile = null;
		File dmsCollectionFile = null;

		try {
			// Create tenant folder
			tenantFolder = createFolder(tenantsFolder, tenantName);
			// Create Log folder
			createFolder(tenantFolder, LOG_FOLDER);

			// Create resources folder
			File tenantResourceFolder = createFolder(tenantFolder,
					RESOURCE_FOLDER);
			// File to be copied
			tenantDMsSFile = new File(tenantResourceFolder + fileSeparator
					+ DMSCOLLECTION_XML);
			if (!tenantDMsSFile.exists()) {
				// The template is copied under its own name and then renamed. fixDMSRootPath reads
				// DmsCollections.xml, so it has to run after the rename.
				copyFile(tenantResourceFolder, systemResourcesFolder,
						DMSCOLLECTION_TEMPLATE_XML);

				// Changing name of the DmsCollections_Template to
				// DmsCollections.
				dmsCollectionFile = new File(tenantResourceFolder
						+ fileSeparator + DMSCOLLECTION_TEMPLATE_XML);
				dmsCollectionFile.renameTo(tenantDMsSFile);

				// fixing the DMS path
				fixDMSRootPath(tenantName);

			}
		} catch (Exception e) {
			dLog.prnEx(e, "createTenantFolders(): ");
			ServerOperationFailed sof = new ServerOperationFailed(
					32239, e);
			// If creating the tenant folder itself failed, tenantFolder is still null, so the path
			// for the message is rebuilt from the parent folder and the name.
			sof.setParam(0, tenantFolder != null ? tenantFolder.getAbsolutePath()
					: new File(tenantsFolder, tenantName).getAbsolutePath());
			// Delete the tenant root folder, if any error occurred
			// during creation.
			if (tenantFolder != null) {
				TenantUtils.deleteDirectory(tenantFolder);
			}
			throw sof;
		} finally {
			tenantDMsSFile = null;
			dmsCollectionFile = null;
		
		}
	}

	/**
	 * The return value of mkdirs is ignored and existence is checked instead. A folder that
	 * already exists counts as success, and so does an existing plain file of that name. Otherwise
	 * code 14606 is thrown with the absolute path.
	 */
	public static File createFolder(File parent, String name)
			throws ServerOperationFailed {
		File folder = new File(parent, name);
		folder.mkdirs();
		if (!folder.exists()) {
			ServerOperationFailed sof = new ServerOperationFailed(
					14606);
			sof.setParam(0, folder.getAbsolutePath());
			throw sof;
		}
		return folder;
	}

	/**
	 * The destination folder comes first, then the source folder, and both are joined with the
	 * same fileName. The copy goes character by character through FileReader and FileWriter, so
	 * content is decoded and re-encoded with the platform default charset. An existing destination
	 * is truncated.
	 */
	public static void copyFile(File dstFile, File srcFile, String fileName)
			throws Exception {
		dLog.prn(2, "copyFile(destFile=" + dstFile.getAbsolutePath()
				+ " srcFile=" + srcFile.getAbsolutePath() + " fileName"
				+ fileName + ")");
		File inputFile = new File(srcFile, fileName);
		File outputFile = new File(dstFile, fileName);
		FileReader in = null;
		FileWriter out = null;
		int c;
		try {

			if (!outputFile.isFile()) {
				outputFile.createNewFile();
			}
			in = new FileReader(inputFile);
			out = new FileWriter(outputFile);
			while ((c = in.read()) != -1) {
				out.write(c);
			}
		} catch (Exception exception) {
			dLog.prnEx(exception, "copyFile(): ");
			dLog.prn(0, "copyFile: Failed to handle File operation. "
					+ exception);
			throw exception;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Children are deleted before their folder because File.delete fails on a non-empty directory.
	 * Failures on children are ignored and only show as false from the final delete. A path that
	 * does not exist returns false.
	 */
	public static boolean deleteDirectory(File path) {
		// delete the folder
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	/**
	 * This method is fixing the DMS Path agains the given Tenant.
	 * 
	 * @param tenantName
	 */
	public static void fixDMSRootPath(String tenantName) throws Exception {
		dLog.prn(2, "fixDMSRootPath()");
		Element dmsElement;
		try {
			StringBuffer configFile = new StringBuffer();

			StringBuffer newPath = new StringBuffer();

			configFile.append(BaseSystemEnvironment.vServerRoot);
			newPath.append(BaseSystemEnvironment.vServerSharedRoot);

			// A separator is added only when the root lacks a trailing "/", so "/srv/shared/" is
			// not doubled.
			if (!BaseSystemEnvironment.vServerRoot.endsWith(fileSeparator)) {
				configFile.append(fileSeparator);
			}
			if (!BaseSystemEnvironment.vServerSharedRoot.endsWith(fileSeparator)) {
				newPath.append(fileSeparator);
			}
			newPath.append(TENANT_FOLDER);
			newPath.append(fileSeparator);
			newPath.append(tenantName);
			newPath.append(fileSeparator);
			newPath.append(ATTACHMENTS);

			configFile.append(TENANT_FOLDER);
			configFile.append(fileSeparator);
			configFile.append(tenantName);
			configFile.append(fileSeparator);
			configFile.append(RESOURCE_FOLDER);
			configFile.append(fileSeparator);
			configFile.append(DMSCOLLECTION_XML);

			// Read the file
			BufferedReader in = null;
			StringBuffer contents = new StringBuffer();
			try {
				in = new BufferedReader(new FileReader(configFile.toString()));
				String line = "";
				while ((line = in.readLine()) != null) {
					// readLine drops the line terminators and the lines are joined with nothing
					// between them. Text content in the XML therefore loses its line breaks.
					contents.append(line);
				}
			} finally {
				if (in != null)
					in.close();
			}

			// Process Document
			Element root = DOMUtils.convertStringToDom(contents.toString());
			dmsElement = makeChild(root, "Dms");
			makeChildText(dmsElement, "ImplementationClass",
					"com.belnonex.iflow.dmsadapter.impl.FileSystemDmsSessionImpl");
			makeChildText(dmsElement, "Name", "Attachments");
			makeChildText(dmsElement, "Path", newPath.toString());

			// Write back to disk
			FileOutputStream out = new FileOutputStream(configFile.toString());
			try {
				DOMUtils.writeDom(root.getOwnerDocument(), out);
			} finally {
				out.close();
			}
		} catch (Exception exception) {
			dLog.prnEx(exception, "fixDMSRootPath(): ");
			dLog.prn(0, "fixDMSRootPath: Failed to fix DMS Path. " + exception);
			exception.printStackTrace();
			throw exception;
		}
	}

	// Appends a child element holding the given text, unless the text is empty.
	private static void makeChildText(Element parent, String name, String value) {
		if (value != null && value.length() != 0) {
			Element newChild = makeChild(parent, name);
			newChild.appendChild(parent.getOwnerDocument().createTextNode(value));
			return;
		}
	}

	private static Element makeChild(Element parent, String name) {
		Element newChild = parent.getOwnerDocument().createElement(name);
		parent.appendChild(newChild);
		return newChild;
	}

	/**
	 * Defaults are filled only where a value is missing or blank, and the same props object is
	 * changed in place and returned. Order matters. DirectoryService must get its default before
	 * parseInt reads it. IBPMUserStoreActive must be set before it picks the attribute list.
	 * ServerUserName and ServerPassword must be set before they are copied into the SWAP keys. A
	 * non-numeric DirectoryService value throws NumberFormatException.
	 */
	public static Properties populateMissingTenantProps(Properties props)
			throws ServerOperationFailed {
		populateDefaultValue(props, "ServerEmailAddress", "");
		populateDefaultValue(props, "WebDAVKeyStore", "");
		populateDefaultValue(props, "DDFrameWorkImplClass",
				"com.belnonex.iflow.ddframeworkee.impl.AuthenticateHelper");
		populateDefaultValue(props, "DirectoryImplClass",
				"com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl");
		populateDefaultValue(props, "DirectoryService", "0");
		populateDefaultValue(props, "IBPMUserStoreActive", "true");
		populateDefaultValue(props, "LDAPAccessUserID", "");
		populateDefaultValue(props, "LDAPAccessUserPassword", "");
		populateDefaultValue(props, "LDAPContextFactory",
				"com.sun.jndi.ldap.LdapCtxFactory");
		populateDefaultValue(props, "LDAPDBSuffix", "");
		populateDefaultValue(props, "LDAPFilter", "cn=*");
		populateDefaultValue(props, "LDAPGroups", "ou=groups");
		populateDefaultValue(props, "LDAPGroupsDN", "");
		// Falls back to ObjectSuffix when present, otherwise "ou=people".
		populateDefaultValue(props, "LDAPPeople",
				props.getProperty("ObjectSuffix", "ou=people"));
		populateDefaultValue(props, "LDAPServer", "");
		String defaultLdapUid = "";
		// A value of 3 selects "CN" as the LDAPuid default; any other number selects "uid".
		int dirService = Integer.parseInt(props.getProperty("DirectoryService"));
		if (dirService == BaseSystemEnvironment.DIRECTORY_AD)
			defaultLdapUid = "CN";
		else
			defaultLdapUid = "uid";
		populateDefaultValue(props, "LDAPuid", defaultLdapUid);
		populateDefaultValue(props, "LDAPUseDefUsersGroups", "yes");
		populateDefaultValue(props, "LDAPUsersDN", "");
		populateDefaultValue(props, "ServerUserName", "");
		populateDefaultValue(props, "ServerPassword", "");
		// Boolean.valueOf is true only for "true", ignoring case. Any other value picks the second
		// list, where manager, cn and title come from cache instead of local.
		boolean localStoreActive = Boolean.valueOf(props
				.getProperty("IBPMUserStoreActive")).booleanValue();
		populateDefaultValue(props, "RequiredUserAttribute",
				localStoreActive ? "uid:local,iflownotification:local,email:local,"
						+ "dmsdir:local,manager:local:cache,favorites:local,dashboard:local,cn:local:cache,title:local:cache"
						: "uid:local,iflownotification:local,email:local,"
								+ "dmsdir:local,manager:cache:dn,favorites:local,dashboard:local,cn:cache,title:cache");
		populateDefaultValue(props, "ManagerAttribute", "manager");
		populateDefaultValue(props, "TeamAttribute", "");
		populateDefaultValue(props, "LDAPGroupCacheAgeSec", "3600");
		populateDefaultValue(props, "AdminRole", "AdminRole");
		populateDefaultValue(props, "DMSFileSeparator", "/");
		populateDefaultValue(props, "UDDIInquiryURL", "");
		populateDefaultValue(props, "UDDIPublishURL", "");
		populateDefaultValue(props, "UDDIBusinessName", "");
		populateDefaultValue(props, "UDDIPublisherUserName", "");
		populateDefaultValue(props, "UDDIPublisherPassword", "");
		populateDefaultValue(props, "MetadataRepositoryPassword", "");
		populateDefaultValue(props, "MetadataRepositoryURL", "");
		populateDefaultValue(props, "MetadataRepositoryUserName", "");
		populateDefaultValue(props, "SendAnalyticEvents", "false");
		populateDefaultValue(props, "EmailListenerEnabled", "false");
		populateDefaultValue(props, "EmailListenerPropertiesFile", "");
		populateDefaultValue(props, "EmailListenerPollingInterval", "900");
		populateDefaultValue(props, "EmailListenerServerHost", "");
		populateDefaultValue(props, "EmailListenerPOPPort", "110");
		populateDefaultValue(props, "EmailListenerEmailAddress", "");
		populateDefaultValue(props, "EmailListenerUserName", "");
		populateDefaultValue(props, "EmailListenerPassword", "");
		populateDefaultValue(props, "EmailStyleSheetFile", "");
		populateDefaultValue(props, "EmailListenerAutoReplyEnabled", "true");
		populateDefaultValue(props, "EmailListenerDeleteInvalidMessages",
				"true");
		populateDefaultValue(props, "DebugLevel", "1");
		populateDefaultValue(props, "LogFileRecycleNumber", "100");
		populateDefaultValue(props, "LogFileRecycleSize", "10000");
		populateDefaultValue(props, "ServerLogFile", "logs/IBPMServer.log");
		populateDefaultValue(props, "AnalyticsLogFile",
				"logs/AnalyticsError.log");
		populateDefaultValue(props, "ServerLogFileRecycle", "true");
		populateDefaultValue(props, "ServerNotificationUserProfileField",
				"iflownotification");
		populateDefaultValue(props, "SecuritySwitch", "false");
		populateDefaultValue(props, "ServerReassignMode", "regular");
		populateDefaultValue(props, "WIResponsible", "User");
		populateDefaultValue(props, "TemplatePublishers", "IFlowPublishers");
		populateDefaultValue(props, "EmailNotificationEnabled", "true");
		// prepopulate SWAP Linkage username/password as configured at the ServerUserName/
		// ServerPassword props.
		populateDefaultValue(props, "SWAPLinkageUserName",
				props.getProperty("ServerUserName"));
		populateDefaultValue(props, "SWAPLinkagePassword",
				props.getProperty("ServerPassword"));
		populateDefaultValue(props, "ServerEmailClientPage", "");

		BaseSystemEnvironment.encyptPasswords(props);
		return props;
	}

	/**
	 * Appends ".<host name up to the first dot>" to the key, and ".<ibpm.nodename>" when that
	 * system property is set. For example, key "K", host "alpha.beta" and node name "n2" give
	 * "K.alpha.n2". If the host name cannot be resolved, the key is returned unchanged.
	 */
	protected static String getProperty(String key) {
		try {
			String hostname = InetAddress.getLocalHost().getHostName();
			int index = hostname.indexOf(".");
			if (index != -1)
				hostname = hostname.substring(0, index);
			key += ("." + hostname);

			Properties p = System.getProperties();
			String nodeName = p.getProperty("ibpm.nodename");
			if (nodeName != null)
				key += ("." + nodeName);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * This method create/ generate the appinfo.xml for given application.
	 * 
	 * @param appId
	 * @param ownerGroup
	 * @throws ServerOperationFailed
	 */
	public static void createAppInfoXml(String appId, String ownerGroup,
			long tenantId) throws ServerOperationFailed {
		try {
			dLog.prn(2, "createAppInfoXml(appId," + appId + " ownerGroup"
					+ ownerGroup + ")");
			Document doc = DOMUtils.createDocument();
			Element appinfoTag = doc.createElement("appinfo");
			doc.appendChild(appinfoTag);
			Element displaynameTag = doc.createElement("displayname");
			displaynameTag.appendChild(doc.createTextNode(appId));
			appinfoTag.appendChild(displaynameTag);
			Element descriptionTag = doc.createElement("description");
			descriptionTag.appendChild(doc.createTextNode("This is " + appId
					+ " application"));
			appinfoTag.appendChild(descriptionTag);
			Element ownerTag = doc.createElement("owner");
			ownerTag.appendChild(doc.createTextNode(ownerGroup));
			appinfoTag.appendChild(ownerTag);
			Element editorsTag = doc.createElement("editors");
			editorsTag.appendChild(doc.createTextNode("Fujitsu"));
			appinfoTag.appendChild(editorsTag);
			Element guidTag = doc.createElement("guid");
			guidTag.appendChild(doc.createTextNode("1"));
			appinfoTag.appendChild(guidTag);
			Element paramsTag = doc.createElement("params");
			paramsTag.appendChild(doc.createTextNode(""));
			appinfoTag.appendChild(paramsTag);
			File appinfo = ApplicationResourceHandler.getInstance(tenantId)
					.getApplicationResource("appinfo.xml", appId);
			FileOutputStream outstream = new FileOutputStream(appinfo);
			DOMUtils.writeDom(doc, outstream);
			outstream.close();
		}

		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(
					10092, e);
			dLog.prnEx(sof, "createAppInfoXml(): ");
			throw sof;
		}
	}

	/**
	 * @param appId
	 * @param tagName
	 * @param tenantId
	 * @return
	 * @throws Exception
	 */
	public static String getTagValueFromAppInfo(String appId, String tagName,
			long tenantId) throws Exception {
		dLog.prn(2, "getTagValueFromAppInfo(appId," + appId + " tagName"
				+ tagName + " tenantId" + tenantId + ")");
		String value = null;
		try {
			File appInfo = 	ApplicationResourceHandler.getInstance(tenantId)
			.getApplicationResource("appinfo.xml", appId);
			FileInputStream in = new FileInputStream(appInfo);
			Document doc;
			try {
				doc = DOMUtils.parseXMLInputStream(in);
			} finally {
				in.close();
			}

			int i;
			Node node;
			Element root = doc.getDocumentElement();
			if (!root.getTagName().toString().equalsIgnoreCase("appinfo")) {
				ServerOperationFailed sof = new ServerOperationFailed(
						23012);
				sof.setParam(0, "appinfo.xml");
				dLog.prnEx(sof, "getTagValueFromAppInfo(): ");
				throw sof;
			}

			NodeList nodeList = root.getElementsByTagName(tagName);
			for (i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Node child = node.getFirstChild();
					if (child != null && child.getNodeType() == Node.TEXT_NODE) {
						String nodeValue = child.getNodeValue();
						if (nodeValue != null && nodeValue.length() != 0)
							value = nodeValue;
					}
				}
			}
		} catch (FileNotFoundException e) {
			ServerOperationFailed sof = new ServerOperationFailed(
					14604, e);
			dLog.prnEx(sof, "getTagValueFromAppInfo(): ");
			throw sof;
		}
		return value;
	}

	/**
	 * Reads the appinfo file of an application and replaces the value of
	 * the specified tag.
	 * 
	 * @param appId
	 * @param tagName
	 * @param newValue
	 * @throws Exception
	 */
	public static void replaceTagValue(String appId, String tagName,
			String newValue, long tenantId) throws Exception {
		dLog.prn(2, "replaceTagValue(appId," + appId + " tagName" + tagName
				+ "newValue" + newValue + "tenantId" + tenantId + ")");
		try {
			File appinfo = 	ApplicationResourceHandler.getInstance(tenantId)
				.getApplicationResource("appinfo.xml", appId);
			FileInputStream in = new FileInputStream(appinfo);
			Document doc;
			try {
				doc = DOMUtils.parseXMLInputStream(in);
			} finally {
				in.close();
			}
			Element rootElement = doc.getDocumentElement();
			Enumeration enumeration = DOMUtils.getChildElements(rootElement);
			while (enumeration.hasMoreElements()) {
				Element element = (Element) enumeration.nextElement();

				String nodeName = DOMUtils.getLocalName(element);
				if (nodeName.equals(tagName)) {
					Node node = element.getFirstChild();
					if (node == null)
						node = element.appendChild(doc.createTextNode(""));
					node.setNodeValue(newValue);
				}
			}
			FileOutputStream out = new FileOutputStream(appinfo);
			try {
				DOMUtils.writeDom(doc, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			dLog.prnEx(e, "replaceTagValue(): ");
			dLog.prn(0, "Failed to replace value. " + e);
			throw e;
		}
	}

	/**
	 * Loads the container's triggers, then starts a file listener only if fileListenerConf.xml
	 * exists for the application. All exceptions are logged and swallowed, so the activation loop
	 * continues with the next application.
	 */
	public static void startTrigger(long tenantId, String tenantName,
			String appId, long applicationContainerId) {
		dLog.prn(2, "startTrigger()");
		try {
			// Load all triggers in the system context
			// Start FileListener
			DbAccessHelperSR dbah = LookupService.getDbAccessHelper();
			// register the internal trigger context before loading triggers
			ActiveUsers.addServerInternalContext("iflowTrigger");
			dbah.loadAllTriggers(applicationContainerId);

			File filePath = ApplicationResourceHandler.getInstance(tenantId).getApplicationResource(FILE_LISTENER_CONF_XML,appId);

			if (filePath.exists()) {

				String fileListenerConfigFile = filePath.getPath();

				if (fileListenerConfigFile != null
						&& !fileListenerConfigFile.equals("")) {
					FileEventProcessor fileeventprocessor = new FileEventProcessor(
							true);
					FileListenerEE filelistener = new FileListenerEE();
					filelistener.setServerClusterMode(BaseSystemEnvironment.vServerInCluster);
					filelistener.listenToFiles(fileListenerConfigFile,
							fileeventprocessor, tenantName, appId,
							applicationContainerId);
				}
			}
		} catch (Exception exception) {
			dLog.prnEx(exception, "startTrigger(): ");
			dLog.prn(0,
					"startTrigger: Failed to initialize for Trigger Handling. "
							+ exception);
		}
	}

	/**
	 * The lookup uses the key returned by adaptNodeLocalKey, but the default is written under the
	 * plain key. When the two keys differ, a value stored only under the plain key counts as
	 * missing and is overwritten. A value made only of whitespace also counts as missing.
	 */
	protected static void populateDefaultValue(Properties props, String key,
			String defaultValue) {

		// If nodelocal, get the local adapted property value.
		String nodeLocalKey = (String) BaseSystemEnvironment
				.adaptNodeLocalKey(key);

		// Get the value
		String value = props.getProperty(nodeLocalKey);

		// if value is invalid, populate the default value.
		if (value == null || value.trim().length() < 1)
			props.setProperty(key, defaultValue);
	}

	/**
	 * Check if the tenant owning the application is offline.
	 * 
	 * If the tenant is offline an exception is thrown.
	 */
	public static void checkTenantStateForApplication(
			long applicationContainerId) throws ServerOperationFailed {

		DbService dbService = null;

		try {
			dbService = LookupService.getDbService();

			// tenantId for the application container
			long tenantId = ApplicationStateCache.getInstance()
					.getTenantIdForApplicationContainer(applicationContainerId);

			String tenantName = TenantCommon
					.getTenantNameForTenantId(tenantId);

			// tenant state
			int tenantState = TenantStateCache.getTenantState(tenantId,
					dbService);

			if (tenantState == 2)
				throw new TenantStateException(
						tenantName);
		} catch (ServerOperationFailed ex) {
			// Rethrown as is so its code and parameters are kept.
			throw ex;

		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(
					0, ex);
			throw sof;
		} finally {

			LookupService.releaseConnectionLogErrors(dbService);
			dbService = null;
		}
	}

	/**
	 * This method creates the Shared Folder for the tenant
	 */

	public static void createTenantSharedFolders(String tenantName,
			long tenantId) throws Exception {
		// prepare the folder structure for shared content

		// Local server root
		String serverRoot = BaseSystemEnvironment.vServerRoot;
		
		// Shared root for the server
		String serverSharedRoot = BaseSystemEnvironment.vServerSharedRoot;

		File tenantFolder = null;
		
		File dmsrootFolder = null;

		try {
			// Folders
			File rootFolder = new File(serverRoot);
			File systemResourcesFolder = new File(rootFolder, RESOURCE_FOLDER);
			File sharedTenantsFolder = new File(serverSharedRoot, TENANT_FOLDER);

			// Create tenant folder
			tenantFolder = createFolder(sharedTenantsFolder, tenantName);
			// Create attachments  folder
			createFolder(tenantFolder, ATTACHMENTS);
			// Create classes  folder
			createFolder(tenantFolder, CLASSES);
			// Create dmsroot  folder			
			dmsrootFolder = createFolder(tenantFolder, DMSROOT);
			copyFile(dmsrootFolder, systemResourcesFolder, LOCKFILERECORD);			
			// Create lib folder
			File tennatLib = createFolder(tenantFolder, LIB);
			// created ext folder under lib
			createFolder(tennatLib, EXT);
			// Created apps folder for Templates
			createFolder(tenantFolder, APPS);		
			tenantFolder = null;
			dmsrootFolder = null;
		} catch (Exception exception) {
			dLog.prnEx(exception, "createTenantFolders(): ");
			dLog.prn(0, "createTenantFolders: Failed to create Tenant Folder. "
					+ exception);
			// Delete the tenant root folder, if any error occurred
			// during creation.
			if (tenantFolder != null) {
				TenantUtils.deleteDirectory(tenantFolder);
			}
			throw exception;
		}

		finally {
			tenantFolder = null;
			dmsrootFolder = null;		
		}

	}

	/**
	 * "apps" is appended directly to the tenant home, so getTenantHome must return a path ending
	 * in a separator. Creates apps/<appId>/filelistener with Success and Error folders beneath it.
	 */
	public static void createFileListenerFolders(long tenantId, String appId)
			throws Exception {
		dLog.prn(2, "createFileListenerFolders()");
		String tenantName = TenantCommon.getTenantNameForTenantId(tenantId);
		StringBuffer tenantHome = TenantCommon.getTenantHome(tenantName, true);
		tenantHome.append(APPS);
		File appIdFolder = new File(tenantHome.toString(), appId);
		File fileListenerFolder = createFolder(appIdFolder, FILELISTENER);
		// Add top level folders
		createFolder(fileListenerFolder, SUCCESS);
		createFolder(fileListenerFolder, ERROR);
	}

	/**
	 * This method will activate the given tenant on this cluster node.
	 */
	public static void activateTenantOfThisClusterNode(long tenantId)
			throws ServerOperationFailed, DbOperationFailed {
		// Deactivate tenant first, this includes clearing of all existing
		// in-memory cache for the tenant and also all loggers are clear .
		// If any of the method throws exception, the tenant cannot be activated
		// and will be still offline for the cluster node.
		deactivateTenantOfThisClusterNode(tenantId);
		// Application caches, resource handlers and the tenant class loader are cleared before
		// reloading, so stale entries are not reused.
		clearTenantOfThisClusterNode(tenantId);

		DbService dbService = null;

		try {
			Vector testResult = null;
			dbService = LookupService.getDbService();

			// Get tenantName
			String tenantName = TenantCommon
					.getTenantNameForTenantId(tenantId);

			// 1) Load and cache the properties
			IBPMPropStruct[] ibpmPropsStruct = dbService
					.getIBPMProperties(tenantId);
			TenantEnvironment.loadProperties(tenantId, tenantName,
					ibpmPropsStruct);
			// Check that all necessary properties are available.
			TenantEnvironment.checkMandatoryProperties(tenantId);

			// 2) Create or validate folders
			// this method needs the properties setup up above, so it cannot
			// be moved to an earlier position in the process.
			createTenantFolders(tenantName, tenantId);

			// 3) Do iFlow admin login
			// Login to the system with the server user and log out again.
			UserAgentServiceSR useragentservicesr = LookupService
					.getUserAgentService();
			UserAgentSR useragentsr = null;
			// The admin login only proves that the configured server credentials work. The finally
			// block always removes the service, and logs out only if login returned a user agent.
			try {
				useragentsr = useragentservicesr.adminLogin(
						TenantEnvironment.getServerUserName(tenantId),
						TenantEnvironment.getServerPassword(tenantId),
						tenantName, EngineVersion.CURRENT, false);
			} finally {

				if (useragentsr != null) {
					useragentsr.logout();
				}

				useragentservicesr.remove();
				useragentsr = null;
				useragentservicesr = null;
			}

			// 4) DMS Session Initialization
			DmsSessionHelper.initalize(tenantId, tenantName);

			// 5) Start diagnostic routines if enabled
			// Directory and DMS Configuration check.
			// If any exception occured then those exceptions will be thrown.
			if (BaseSystemEnvironment.vEnableSelfTest) {
				// Only the first failure of each check becomes the cause: 32255 for the directory
				// check, 32256 for the DMS check.
				testResult = DirectoryConfigCheck
						.getSelfTestStatus(tenantId);

				if (!(testResult.isEmpty()))
					throw new ServerOperationFailed(
							32255,
							(Exception) testResult.get(0));

				testResult = DmsConfigCheck
						.getSelfTestStatus(tenantId);

				if (!testResult.isEmpty())
					throw new ServerOperationFailed(
							32256,
							(Exception) testResult.get(0));

			}

			// 6)Start Email Listener(For Make Choice & Trigger)
			if (TenantEnvironment.isEmailListenerEnabled(tenantId))
				startEmailListener(tenantId);

			// 7) Get all applications and put in to application status cache
			WorkflowApplicationStruct[] workflowApplicationStruct = dbService
					.getAllApplicationsForTenant(tenantId);
			ApplicationStateCache.getInstance().putApplications(tenantId,
					workflowApplicationStruct);

			// 8) Start the triggers now its safe to do so
			for (int i = 0; i < workflowApplicationStruct.length; i++) {
				long applicationContainerId = workflowApplicationStruct[i]
						.getApplicationContainerId();
				// Start trigger only if the application is online
				if (workflowApplicationStruct[i].getApplicationState() == 2) {
					String applicationId = workflowApplicationStruct[i]
							.getApplicationId();

					// Start Trigger Framework
					if (BaseSystemEnvironment.vTriggerHandleEnabled)
						startTrigger(tenantId, tenantName, applicationId,
								applicationContainerId);
				}
			}

			// Recover the application stopped events of this tenant for
			// this cluster node.
			ClusterSynchronizationHelper
					.recoverApplicationStoppedEvents(tenantId);

		} catch (Exception e) {
			// tenant should stay offline when an exception occurs in the
			// activation code, undo the loading and caching of the
			// applications
			deactivateTenantOfThisClusterNode(tenantId);
			throw new ServerOperationFailed(
					32252, e);
		} finally {
			// release the db connection
			LookupService.releaseConnectionLogErrors(dbService);
		}

	}

	/**
	 * This method will deactivate the given tenant on this cluster node.
	 */
	public static void deactivateTenantOfThisClusterNode(long tenantId)
			throws ServerOperationFailed {

		// 0) Set check variable - tenant is no longer ready for business
		setTenantReady(tenantId, false);

		// 1) Stop the email listener
		EmailListener el = new EmailListener(tenantId);
		// cancel is called on a new instance built from tenantId, not on the instance started in
		// startEmailListener.
		el.cancel();

		WorkflowApplicationStruct[] workflowapplicaiton = null;
		try {
			DbAccessHelperSR dbah = LookupService.getDbAccessHelper();
			workflowapplicaiton = dbah.getAllApplicationForTenant(tenantId);
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(
					22057);
			dLog.prnEx(sof,
					"ApplicationStateCache.clearTenantCache failure");
		}
		// 2) Clear the object cache for this tenant and all timers
		if (workflowapplicaiton != null) {
			for (int i = 0; i < workflowapplicaiton.length; i++) {
				// Object cache is cleared for all applications.
				ObjectCache.clearCache(workflowapplicaiton[i]
						.getApplicationContainerId());
				// Cancel timers for all applications.
				DirectoryHandlerTimerTaskEE
						.cancelTimerForApplication(workflowapplicaiton[i]
								.getApplicationContainerId());
			}
		}

		// 3) Remove tenant Loggers.
		IBPMLoggerFactory.clearTenantLoggers(tenantId);

		// 4) clear all DmsSession
		DmsSessionHelper.clearCache(tenantId);

		// 5) clear the tenant state cache
		TenantStateCache.clearCache(tenantId);

		// 6) clear the DMS session implementation cache
		DmsSessionImpl.clearCache(tenantId);
	}

	/**
	 * Repeated adds, or removing an absent id, have no effect. The ids are compared by Long value.
	 */
	public static void setTenantReady(long tenantId, boolean ready) {
		synchronized (readyTenants) {

			if (ready) {
				readyTenants.add(new Long(tenantId));
			} else {
				readyTenants.remove(new Long(tenantId));
			}
		}

	}

	/**
	 * This method will clear all the cache of the given tenant for a Cluster
	 * Node.
	 */
	public static void clearTenantOfThisClusterNode(long tenantId)
			throws ServerOperationFailed, DbOperationFailed {

		// 1) Find all applications for the tenant
		DbService dbService = null;
		try {
			dbService = LookupService.getDbService();
			WorkflowApplicationStruct[] workflowApplicationStruct = dbService
					.getAllApplicationsForTenant(tenantId);
			for (int i = 0; i < workflowApplicationStruct.length; i++) {
				long applicationContainerId = workflowApplicationStruct[i]
						.getApplicationContainerId();
				ClusterSynchronizationHelper
						.clearApplicationCaches(applicationContainerId);
			}

		} finally {
			LookupService.releaseConnectionLogErrors(dbService);
		}

		// 2) Cache clearing
		ApplicationStateCache.getInstance().clearTenantCache(tenantId);
		ApplicationResourceHandler.clearCache(tenantId);

		IBPMClassFactory.removeTenantClassLoaderFromCache(tenantId);

		// 3) remove the loggers
		IBPMLoggerFactory.clearTenantLoggers(tenantId);

	}

	/**
	 * This method starts the EmailListener and the email message cleaner for a tenant.
	 */
	public static void startEmailListener(long tenantId) {
		dLog.prn(2, "startEmaiListner()");
		try {
			EmailListener el = new EmailListener(tenantId);
			el.start();
			EmailMessageCleaner emc = new EmailMessageCleaner(tenantId);
			emc.start();
		} catch (Exception exception) {
			dLog
					.prn(
							0,
							"startEmaiListner: Failed to start email listener (For Makechoice & Trigger)."
									+ exception);
			dLog.prnEx(exception, "startEmaiListner(): ");
		}

	}

	/**
	 * Throws 32253 with the tenant id when the tenant is not in the ready set.
	 */
	public static void checkTenantReady(long tenantId)
			throws ServerOperationFailed {
		synchronized (readyTenants) {
			if (!readyTenants.contains(new Long(tenantId))) {
				// tenant not activated
				ServerOperationFailed sof = new ServerOperationFailed(
						32253);
				sof.setParam(0, tenantId);
				throw sof;
			}
		}
	}

	/**
	 * The input parameter ruleFileName could be either absolute path or
	 * relative. A relative path is resolved by the Application Resource
	 * Handler; an absolute path is rejected in Secure Mode.
	 */

	public static String getRuleFilePath(long tenantId, String appId,
			String ruleFileName) throws Exception {
		dLog.prn(2, "getRuleFilePath()");
		String ruleFilepath = ruleFileName;

		File file = new File(ruleFilepath);
		if (!file.isAbsolute()) {
			File appRulePath = ApplicationResourceHandler.getInstance(tenantId)
					.getApplicationResource("/dms/Attachments/" + ruleFileName,
							appId);
			ruleFilepath = appRulePath.getCanonicalPath();
		} else {
			if (BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Secure")) {
				ServerOperationFailed sof = new ServerOperationFailed(
						32261);
				throw sof;
			}
		}

		return ruleFilepath;
	}

	/**
	 * This method gets all applications of the given tenant for which the
	 * state is online, and then recovers the application timers of such
	 * applications.
	 * 
	 * @param tenantId
	 * @param appTimers
	 */
	public static void recoverAppTimersForOnlineApps(long tenantId,
			Vector appTimers) {
		dLog.prn(2, "recoverAppTimersForOnlineApps(): started");
		WorkflowApplicationStruct[] workflowApplicationStructs = null;

		// Get all applications of this tenant
		try {
			DbAccessHelperSR dbah = LookupService.getDbAccessHelper();
			workflowApplicationStructs = dbah
					.getAllApplicationForTenant(tenantId);
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(
					35010);
			sof.setParam(0, tenantId);
			dLog.prnEx(sof, "TenantUtils.recoverAppTimersForOnlineApps failure");
		}

		if (workflowApplicationStructs == null) {
			dLog.prn(-1, "No application found for tenant: '"
					+ tenantId + "'. Hence no "
					+ "Application Timer will be recovered.");
			dLog.prn(2, "recoverAppTimersForOnlineApps(): completed");
			return;
		}

		// Get the online applications .
		for (int i = 0; i < workflowApplicationStructs.length; i++) {
			long appContainerId = workflowApplicationStructs[i]
					.getApplicationContainerId();
			if (workflowApplicationStructs[i].getApplicationState() == 2)
				ClusterSynchronizationHelper.recoverApplicationStoppedAppTimers(
						appContainerId, appTimers);
		}
		dLog.prn(2, "recoverAppTimersForOnlineApps(): completed");
		return;
	}

	/**
	 * Check if tenant name is valid or not. In Relax mode the Default tenant
	 * must also have the System application container.
	 * 
	 * @throws ServerOperationFailed
	 * 
	 */
	public static TenantStruct tenantValidation(String tenantName,
			boolean checkState) throws ServerOperationFailed {
		// Check if tenantName entry present in the database or not
		DbService dbService = null;
		TenantStruct tenantStruct = null;
		try {
			dbService = LookupService.getDbService();

			try {
				tenantStruct = dbService.getTenant(tenantName);
			} catch (DbOperationFailed db) {
				ServerOperationFailed sof = new ServerOperationFailed(
						14708,
						db);
				dLog.prnEx(sof, "getTenantStruct(): ");
				throw sof;
			}

			// if tenant name entry does not exist
			if (tenantStruct == null) {
				ServerOperationFailed sof = new ServerOperationFailed(
						32204);
				sof.setParam(0, tenantName);
				dLog.prnEx(sof, "tenantValidation(): ");
				throw sof;
			}

			// If tenant state is not ONLINE
			if (checkState) {
				// check if the tenant is really ready for work
				TenantUtils.checkTenantReady(tenantStruct.getTenantId());
				if (tenantStruct.getState() != 1) {
					ServerOperationFailed sof = new ServerOperationFailed(
							32203);
					sof.setParam(0, tenantName);
					dLog.prnEx(sof, "tenantValidation(): ");
					throw sof;
				}
			}

			// Support the system application on the default tenant
			if (BaseSystemEnvironment.vApplicationSecurityMode
					.equalsIgnoreCase("Relax")
					&& tenantName.equalsIgnoreCase("Default")) {
				try {
					dbService.getApplicationContainerId("System",
							tenantStruct.getTenantId());
				} catch (DbOperationFailed dbo) {
					ServerOperationFailed sof = new ServerOperationFailed(
							32243,
							dbo);
					dLog.prnEx(sof, "tenantValidation(): ");
					throw sof;
				}
			}
		} finally {
			if (dbService != null) {
				try {
					LookupService.releaseConnection(dbService);
				} catch (Exception ex) {
					dLog.prnEx(ex, "login: ");
				}
				dbService = null;
			}

		}

		return tenantStruct;
	}
}
