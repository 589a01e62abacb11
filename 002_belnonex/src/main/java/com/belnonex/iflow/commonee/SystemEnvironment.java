package com.belnonex.iflow.commonee;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.w3c.dom.Element;

/**
 * Extracts the system environment properties and other related properties
 * using dbadapter methods only.
 */
public class SystemEnvironment {

	protected static DebugLog debugLog = new DebugLog("SystemEnvironment");
	
	// tenantId -> dmsRoot mapping
	private static Hashtable tenantToDmsRootMapping = new Hashtable();

	/**
	 * initialize system environment properties Vinitialization parameters
	 * @param loadFlag	: {0 = startup, 1 = runtime}
	 * @return true if passed
	 */
	public static boolean initialize(int loadFlag) {
		// The logger is rebuilt on every call, replacing the instance created at class load.
		debugLog = new DebugLog("SystemEnvironment");

		debugLog.prn(2, "initialize()");
		IBPMPropStruct[] ibpmPropStructs = null;
		DbService dbService = null;
		try {
			// JVM with dataSource name
			if (BaseSystemEnvironment.vDBDataSource == null) {
				// DB : BootStrap dataModel in a separate logical method.
				boolean dmSetup = resolveBootstrap();
				if (!dmSetup) { // setup
					return false; 
				}
			}
			dbService = LookupService.getDbService();
			// A null result ends initialization with false before any property is loaded.
			ibpmPropStructs = dbService.getIBPMProperties(-1);
			
			if (ibpmPropStructs == null) {
				return false; // failed
			}
			
			// Only 0 and 1 load properties. 2, or any other value, returns true without touching
			// the loaded properties.
			switch(loadFlag) {
			case 0: // Startup
				// On startup, mandatory properties are checked before anything is loaded. If a
				// check throws, nothing is loaded and false is returned.
				try {
					Properties props = BaseSystemEnvironment.convertFromStructToProps(ibpmPropStructs);
					BaseSystemEnvironment.checkMandatoryProperties(props);
					BaseSystemEnvironment.loadBaseProperties(ibpmPropStructs);
					return true;

				} catch (Exception inner) {
					debugLog.prnEx(inner, "initialize: ");
				}
				return false; // failed

			case 1: // Runtime
				try {
					BaseSystemEnvironment.reLoadBaseProperties(ibpmPropStructs);
					return true;
					
				} catch (Exception inner) {
					debugLog.prnEx(inner, "initialize: ");
				}
				return false; // failed

			case 2:
				break;
			}
			return true;
			
		} catch (Exception e) {
			debugLog.prnEx(e, "initialize: ");
			debugLog.prn(0, ErrorMessage.getInstance().getString(10219)+":"+"DB");
			
		} finally {
			// This runs on every return path, including the early ones inside the switch, so the
			// connection is always released.
			LookupService.releaseConnectionLogErrors(dbService);
			dbService = null;
		}
		return false; // failed
	}

	/**
	 * Boot Sequence - Does each bootstrap resolution in dedicated logic<p>
	 */
	private static boolean resolveBootstrap() {
		// Names are tried in a fixed order, and the first one that resolves is stored. If the last
		// lookup also fails, its NamingException goes to the outer catch and the method returns
		// false.
		try { // will encompass all following calls
			InitialContext ic = new InitialContext();
			try {
				ic.lookup("iflow.iFlowDS");
				BaseSystemEnvironment.vDBDataSource = "iflow.iFlowDS";
				return true;
			} catch (NamingException nf) {
				try {
					ic.lookup("iFlow/jdbc/iFlowDS");
					BaseSystemEnvironment.vDBDataSource = "iFlow/jdbc/iFlowDS";
				} catch (NamingException nf2) { // default for other servers
					ic.lookup("jdbc/iFlowDS"); 
					BaseSystemEnvironment.vDBDataSource = "jdbc/iFlowDS";
					return true;
				}
			}
			return true;
		} catch (NamingException e) {
			debugLog.prnEx(e, "resolveBootstrap: ");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the DMS root directories configured for the tenant.
	 */
	public static synchronized String[] getDmsRootDirectories(long tenantId) {
		// The order of the roots follows the Hashtable's enumeration, not the order in the file.
		// An empty mapping gives an empty array.
		String[] roots = new String[0];
		Hashtable rootSet = getDmsRootDirectoriesMapping(tenantId);
		if(rootSet != null) {
			roots = new String[rootSet.size()];
			Enumeration en = rootSet.keys();
			int i = 0;
			while(en.hasMoreElements()) {
				String key = (String)en.nextElement();
				roots[i] = (String)rootSet.get(key);
				i++;
			}
		}
		return roots;
	}

	/**
	 * Returns the DMS name to path mapping of the tenant, reading and caching it on first use.
	 */
	public static synchronized Hashtable getDmsRootDirectoriesMapping(long tenantId) {
		// Only a fully parsed mapping is cached. After a failure, the empty or partial table is
		// returned uncached, so the next call reads the file again.
		Hashtable rootSet = (Hashtable)tenantToDmsRootMapping.get(new Long(tenantId));
		if (rootSet == null) {
			rootSet = new Hashtable();
			
			DbService dbService = null;
			try {
				dbService = LookupService.getDbService();
				TenantStruct[] tenantStructs = dbService.getAllTenants();
				String tenantName = null;
				// If several tenants share the id, the last match wins. If none matches, the name
				// stays null.
				for(int i=0; i<tenantStructs.length; i++) {
					if(tenantStructs[i].getTenantId() == tenantId) {
						tenantName = tenantStructs[i].getName(); 
					}
				}
				
				// Create a buffered reader that facilitates reading lines.
				BufferedReader in = new BufferedReader(new FileReader(getDMSConfigFilePath(tenantName))); 
				StringBuffer bufferForDMSFile = new StringBuffer();
				
				// Read all lines into one buffer.
	            String line = "";
	            try {
	            while((line = in.readLine()) != null) {
	                // Lines are joined without a separator, so text that spans lines is glued
	                // together.
	                bufferForDMSFile.append(line);
	            }
	            
	            } finally {
	            // Close the reader.
	            in.close();
	            }
				Element rootElement = DOMUtils.convertStringToDom(bufferForDMSFile.toString());
				
				Enumeration elements = DOMUtils.getChildElements(rootElement);
				Element element = null;
				String dmsName, dmsPath;
				while(elements.hasMoreElements()) {
					element = (Element)elements.nextElement();
					if(element.getTagName() == null) continue;
					// in case there are other elements defined in the mapping file in the future
					if(!element.getTagName().equalsIgnoreCase("Dms")) continue; 
					
					Enumeration children = DOMUtils.getChildElements(element);

					// A Dms element without Name or Path stores an empty string for it. A second
					// element with the same name replaces the earlier path.
					dmsPath = "";
					dmsName = "";
					while(children.hasMoreElements()) {
						element = (Element)children.nextElement();
						if(element.getTagName() == null) continue;
						if(element.getTagName().equalsIgnoreCase("Name")) {
							dmsName = DOMUtils.textValueOf(element, true);
						} else if(element.getTagName().equalsIgnoreCase("Path")) {
							dmsPath = DOMUtils.textValueOf(element, true);
							
							// For files with an address like C:/ inserted into the XML file with Windows convention
							// e.g.: /client/client/stock2/repair/dmsroot/C:\dms
							// change them to UNIX convention
							// /client/client/stock2/repair/dmsroot/C:/dms
							if(dmsPath != null) {
								// For example, C:\dms becomes C:/dms.
								dmsPath = dmsPath.replace('\\', '/'); 
							}
						}
					}
					
					rootSet.put(dmsName, dmsPath);
				}
				
				tenantToDmsRootMapping.put(new Long(tenantId), rootSet);
				
			} catch (Exception e) {
				debugLog.prnEx(e, "getDmsRootDirectoriesMapping: ");
				e.printStackTrace();
			} finally {
				LookupService.releaseConnectionLogErrors(dbService);
				dbService = null;
			}
		}
		return rootSet;
	}
	
	/**
	 * Get DMS Root property value
	 * if it is not found in TenantEnvironment object's field, 
	 * look for it in DmsCollections.xml where deplyment is
	 * @param tenantId 
	 * @return Dms Root Property for given TenantId
	 *     If more than one DMS root is defined, return them comma separated
	 */
	public static synchronized String getDmsRootProperty(long tenantId, String tenantName) {
		if(TenantEnvironment.getDMSRoot(tenantId) == null) {
			StringBuffer item = new StringBuffer("");
			String[] vDms = getDmsRootDirectories(tenantId);
			// For example, roots "a" and "b" give "a,b". No roots give an empty string, which is
			// stored for the tenant.
			if(vDms.length > 0) {
				item.append(vDms[0]);
				for(int i=1; i<vDms.length; i++) {
					item.append(",");
					item.append(vDms[i]);
				}
			}
			TenantEnvironment.setDMSRoot(tenantId, tenantName, item.toString());
		}
		return TenantEnvironment.getDMSRoot(tenantId);
	}
	
	/**
	 * Get the path of tenant-specific DmsCollections document containing DMS directories.
	 */
	private static String getDMSConfigFilePath(String tenantName) {
		// For example, a server root /srv and tenant t1 give
		// /srv/tenants/t1/resources/DmsCollections.xml, using the platform separator.
		StringBuffer path = new StringBuffer();
		// If this throws, for example because the server root is null, the partial path built so
		// far is returned.
		try {
			path.append(BaseSystemEnvironment.vServerRoot);
			if(!BaseSystemEnvironment.vServerRoot.endsWith(File.separator)) path.append(File.separator);
			path.append("tenants");
			path.append(File.separator);
			path.append(tenantName);
			path.append(File.separator);
			path.append("resources");
			path.append(File.separator);
			path.append("DmsCollections.xml");
		} catch (Exception e) {
			debugLog.prnEx(e, "getDMSConfigFilePath(): ");
			debugLog.prn(0, "getDMSConfigFilePath: "+ "Failed to fix DMS Path. " + e);
			e.printStackTrace();
		}
		return path.toString();
	}
	
	/**
	 * Removes the cached DMS root mapping of the tenant.
	 */
	public static void clearCache(long tenantId) {
		// The next mapping request for this tenant reads the file again.
		tenantToDmsRootMapping.remove(new Long(tenantId));
	}
}
