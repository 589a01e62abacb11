/*
 * Installs a workflow application package from an archive. It reads the manifest from the archive
 * and unpacks client files into real locations while keeping any existing copies. It then imports
 * the packaged XPDL templates as new process definitions, rewrites the manifest with their ids,
 * checks the archive into the document repository and asks the session to install it. The archive
 * format is handled by the ArchiveStrategy field, which is JAR by default, and manifest reads and
 * writes use the "%MANIFEST%/manifest.xml" entry. checkManifest only marks client components and
 * lets the session judge the environment, without unpacking anything. Calling disableTriggers
 * before installWFApp makes the template import also set every plan and node trigger of the new
 * templates to state 2.
 */
package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.wfapp.ArchiveStrategy;
import com.belnonex.iflow.common.wfapp.JarArchiveStrategy;
import com.belnonex.iflow.common.wfapp.WFAppComponent;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.common.wfapp.WFAppUtil;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class to handle the installation of workflow application packages
 * 
 */
public class WFAppInstaller {
	
	/**
	 * Used by getManifest, saveManifest and installWFApp, so a different strategy must be set
	 * before the first of those calls.
	 */
	private ArchiveStrategy archiveStrategy = new JarArchiveStrategy();
    /**
     * Read only in importTemplateFromXPDL; this class offers no way to clear it again once set.
     */
    private boolean disableTriggers = false;

    /**
     * Constructor for WFAppInstaller - this class assumes the use of the 
     * default JarArchiveStrategy.  If a different archive strategy is used
     * then the setArchiveStrategy method needs to be called to set the
     * new strategy.  
     */
    public WFAppInstaller() {

    }

    /**
     * Method to tell the installer to disable triggers when templates are installed
     */
    public void disableTriggers() {
        // Only affects installWFApp calls made after this one.
        disableTriggers = true;
    }

    /**
     * @return the current archive strategy being used
     */
    public ArchiveStrategy getArchiveStrategy() {
    	return archiveStrategy;
    }
    
    /**
     * Set the archive strategy to be used (assumes default JarArchiveStrategy)
     * @param archiveStrategy new strategy
     */
    public void setArchiveStrategy(ArchiveStrategy archiveStrategy) {
        this.archiveStrategy = archiveStrategy;
    }
    
    /**
     * Save the manifest object into the package.
     * 
     * @param packagePath installer package name
     * @param manifest manifest object
     */
    public void saveManifest(String packagePath, WFAppManifest manifest) throws ModelException {
    	
    	Log.println(2, "WFAppInstaller.saveManifest(" + packagePath + "): Started");
    	
        try {
	    	Log.println(2, "WFAppInstaller.saveManifest: package path is " + packagePath);
			
			InputStream inputStream = WFAppManifest.convertToXML (manifest);
			
	    	// Writes the serialized manifest into the archive under the same entry that
	    	// getManifest reads, so later reads see this version; failures surface as
	    	// ModelException 22000.
	    	archiveStrategy.updateFile (new File (packagePath), inputStream, "%MANIFEST%/manifest.xml");
			
        } catch (Exception e) {
            Log.println(0, "WFAppInstaller.saveManifest: " + e);
            ModelException me = new ModelException(22000, e);
            throw me;
        }
        
        Log.println(2, "WFAppInstaller.saveManifest(): Completed");
    }

    /**
     * Method to check the installed environment
     * 
     * @param session workflow session
     * @param packagePath installer package name
     * @param clientPatternMappings pattern mapping table
     * @return WFAppManifest manifest of workflow application
     */
    public WFAppManifest checkManifest (WFSession session, String packagePath, Hashtable clientPatternMappings) throws ModelException {
    	
    	Log.println(2, "WFAppInstaller.checkManifest(" + packagePath + "): Started");
    	
        try {
	    	Log.println(2, "WFAppInstaller.checkManifest: package path is " + packagePath);
	    	
	    	// The manifest is loaded afresh from the archive on every call, so the changes below
	    	// reach only the session check and are not written back.
	    	WFAppManifest manifest = getManifest (packagePath);
	
	        WFAppComponent[] clientComponents = manifest.getClientComponents();
	        
	        if(clientComponents != null) {
	            for(int i=0; i < clientComponents.length; i++) {
	                WFAppComponent clientComponent = clientComponents[i];
	                // Placeholders in the stored location are replaced with real paths from the
	                // caller's table; the resulting File is only logged, and its existence is not
	                // checked.
	                String location = WFAppUtil.rewritePattern(clientComponent.getLocation(), clientPatternMappings);
	                File file = new File (location);
                    Log.println(2, "WFAppInstaller.checkManifest: file path is " + file.getPath());
	                // Every client component is marked with operation 1 before the check.
	                // installWFApp backs up only components with operation 0, but it reloads its
	                // own manifest from the archive.
	                clientComponent.setOperation(1);
	            }
	        }
	        
	        Log.println(2, "WFAppInstaller.checkManifest(): Completed");
	        // The session's answer is returned unchanged to the caller.
	        return session.checkWFAppManifest (manifest);
	        
        } catch (Exception e) {
            Log.println(0, "WFAppInstaller.checkManifest: " + e);
            
            ModelException me = new ModelException(22028, e);
            throw me;
        }
    }
    
    /**
     * Method to install a workflow application.
     * 
     * @param session workflow session
     * @param dms document management system
     * @param packagePath installer package name
     * @return String new package name
     */
    public String installWFApp(WFSession session, DMS dms, String packagePath) throws ModelException {
    	
    	Log.println(2, "WFAppInstaller.installWFApp(" + packagePath + "): Started");
    	
        try {
	        Log.println(2, "WFAppInstaller.install: package path is " + packagePath);
	
	        DocRepository docRepository = null;
	        String packageFolderPath=null;
	        String packagePathOnServer=null;
	        
	        // Load manifest file
	        WFAppManifest manifest = getManifest(packagePath);
	        
	        // Retrieve the manifest mapping table
	        Hashtable mappingTable = manifest.getClientVirtualToRealMapping();
	
	        // Assign runtime virtual path to real path in the mapping table
	        String currentFolderPath = new File(".").getAbsolutePath();
	        String rootFolderPath = null;
	        // %CLIENT_ROOT% resolves to the user's home folder. Without user.home, it is the
	        // working-directory prefix up to the first separator, e.g. "C:\apps\." gives "C:".
	        Properties sysprops = System.getProperties();
	        if (sysprops.getProperty("user.home") != null) {
		        rootFolderPath = new File (sysprops.getProperty("user.home")).getAbsolutePath();
	        } else {
		        rootFolderPath = currentFolderPath.substring(0, currentFolderPath.indexOf(File.separator));
	        }
	        String packageName = manifest.getPackageName();
	        
	        // For client components
	        mappingTable.put("%CLIENT_ROOT%", rootFolderPath);
	        
	        // For template
	        int index = packagePath.lastIndexOf(File.separator);
	        // Templates are unpacked into a folder literally named %IBPM_TEMPLATE_ROOT% beside the
	        // package, e.g. "/tmp/app.jar" gives "/tmp/%IBPM_TEMPLATE_ROOT%".
	        // importTemplateFromXPDL later reads the same folder.
	        String templateDir = packagePath.substring(0, index+1);
	        templateDir = templateDir + "%IBPM_TEMPLATE_ROOT%";
	        mappingTable.put("%IBPM_TEMPLATE_ROOT%", templateDir);
	        
	        // Record all files that we need to backup
			WFAppComponent[] components = manifest.getClientComponents();
			Hashtable<String, String> skipFiles = new Hashtable<String, String>();
			if (components != null) {
				for (int k=0; k < components.length; k++) {
					WFAppComponent component = components[k];
					// Only components with operation 0 have their existing files protected from
					// being overwritten.
					if(component.getOperation() == 0) {
						String rloc = WFAppUtil.rewritePattern(component.getLocation(), mappingTable);
						// The backup name is the real path plus "." plus the current millisecond
						// count plus "_orig", so repeated installs do not reuse a name.
						String tloc = rloc + "." + System.currentTimeMillis() + "_orig";
						File rfile = new File(rloc);
						
						// Only existing regular files are moved aside; directories and absent
						// paths are left for exportFiles to write normally.
						if(rfile.exists() && !rfile.isDirectory()) {
							rfile.renameTo(new File(tloc));
                            skipFiles.put(rloc, tloc);
						}
					}
				}
			}
			
			// Unpack files into real locations
	        archiveStrategy.exportFiles (new File (packagePath), mappingTable);

			// Undo back the backup files that are originally there
		    Enumeration sElements = skipFiles.keys();
		    // Each moved-aside file is put back over the freshly unpacked copy, so files already
		    // on the machine win. If the package did not write that path, the backup keeps its
		    // temporary name.
		    while (sElements.hasMoreElements()){
			    String rloc = (String) sElements.nextElement();
			    String tloc = skipFiles.get(rloc);
			    File rfile = new File(rloc);
			    if(rfile.exists() && !rfile.isDirectory()) {
	                rfile.delete();
	                File tfile = new File(tloc);
	                tfile.renameTo(new File(rloc));
			    }
		    }
		    
		    // Import templates
	        Long[] templateIDs = importTemplateFromXPDL(session, manifest, templateDir);
	        // The manifest's old template ids are removed and replaced by the ids of the newly
	        // created definitions, so the saved manifest points at the installed templates.
	        if (templateIDs != null) {
	            Long[] oldIDs = manifest.getTemplateIds();
	            for (int i=0; i < oldIDs.length; i++) {
	                manifest.removeTemplateId(oldIDs[i]);
	            }
	            for (int i=0; i < templateIDs.length; i++) {
	                manifest.addTemplateId(templateIDs[i]);
	            }
	        }
			
	    	// Save manifest
	    	saveManifest(packagePath, manifest);
	    	
	        // Get package folder path on server & build new package name
	        if (packagePath.lastIndexOf(File.separatorChar) > 0){
	            // The local folder of the package is used to open the repository; "." is used when
	            // the path has no separator or starts with one.
	            packageFolderPath = packagePath.substring(0, packagePath.lastIndexOf(File.separatorChar));
	        } else {
	            packageFolderPath = ".";
	        }
	
	        docRepository = WFObjectFactory.getDocRepository(dms,packageFolderPath);
	        // The server path is the first DMSRoot folder, then the package name, then the suffix
	        // supplied by the strategy, e.g. "C:/dms/" + "Orders" + suffix.
	        packagePathOnServer = getAppPackageDMSFolder(session) + packageName + archiveStrategy.getFileSuffix();
	
			String dmsPathOnServer = getAppPackageDMSFolder(session) + packageName + archiveStrategy.getFileSuffix();
	        // Uploads the local archive, which now holds the rewritten manifest, to the server
	        // path that the session installs from next.
	        docRepository.checkInNew(dmsPathOnServer, packagePath, true);
	        
	        Log.println(2, "WFAppInstaller.installWFApp(): Completed");
	        // The session installs from the checked-in copy, and its result is returned as the new
	        // package name.
	        return session.installWFApp(packagePathOnServer);
	        
        } catch (Exception e) {
            Log.println(0, "WFAppInstaller.installWFApp: " + e);
            
            ModelException me = new ModelException(22002, e);
            throw me;
        }    

    }

    /**
     * Retrieve the workflow application manifest
     * 
     * @param packagePath installer package name
     * @return WFAppManifest XML definition file of workflow application
     */
    public WFAppManifest getManifest(String packagePath) throws ModelException {
    	
    	Log.println(2, "WFAppInstaller.getManifest(" + packagePath + "): Started");
    	
        try {
			
			// The stream is closed in the finally block even when parsing fails; any failure
			// becomes ModelException 22001.
			InputStream in = archiveStrategy.getInputStream (new File (packagePath), "%MANIFEST%/manifest.xml");
			WFAppManifest manifest;
			try {
				manifest = WFAppManifest.convertFromXML (in);
			} finally {
				in.close ();
			}
	        
	        Log.println(2, "WFAppInstaller.getManifest(): Completed");
	        return manifest;
        } catch (Exception e) {
            Log.println(0, "WFAppInstaller.getManifest: " + e);
            
            ModelException me = new ModelException(22001, e);
            throw me;
        }

    }
    
    /**
     * Returns the first comma-separated DMSRoot entry, trimmed, with backslashes turned into
     * slashes and a trailing slash added. For example, "C:\dms\root , D:\x" gives "C:/dms/root/".
     * If the option is absent, the trim call throws and the method reports ModelException 22004.
     */
    private String getAppPackageDMSFolder(WFSession session) throws ModelException {
        
        try {
            Log.println(2, "WFAppInstaller.getAppPackageDMSFolder");
            
            String dmsRoot = null;
			String folderPath = null;
            
            dmsRoot = session.getServerOption("DMSRoot");
            if (dmsRoot != null){
                // Use the first entry of the comma separated list
                StringTokenizer st = new StringTokenizer(dmsRoot, ",");
                folderPath = st.nextToken();
            }
			folderPath = folderPath.trim();
			folderPath = folderPath.replace('\\', '/');
			if (!folderPath.endsWith("\\") && !folderPath.endsWith("/")) {
				folderPath = folderPath + "/";
			}
            Log.println(2, "WFAppInstaller.getAppPackageDMSFolder: folder path is " + folderPath);
            return folderPath;

        } catch (Exception e) {
            Log.println(0, "WFAppInstaller.getAppPackageDMSFolder: " + e);
            
            ModelException me = new ModelException(22004, e);
            throw me;
        }

    }
    
    /**
     * Each regular file in the template folder gets its placeholders rewritten from the manifest's
     * virtual-to-real table and is parsed as XPDL into a new Plan. It is then stored as a process
     * definition and deleted. The returned ids follow File.listFiles order, which is not defined.
     * The templates table maps each file's base name to the stored plan's name.
     */
    private Long[] importTemplateFromXPDL(WFSession session, WFAppManifest manifest, String templateDir) throws ModelException {
        
        try {
	        Log.println(2, "WFAppInstaller.importTemplateFromXPDL: template directory is " + templateDir);
	        
	        Vector<Long> templateIDs = new Vector<Long>();
	        Hashtable<String, String> templates = new Hashtable<String, String>();
	        
	        // Import template into server
	        File[] files = new File (templateDir).listFiles();
	        if (files != null) {
		        for (int i=0; i < files.length; i++) {
		            if (!files[i].isDirectory()) {
		                WFAppUtil.rewritePattern(files[i], manifest.getVirtualToRealMapping());
		                Plan plan = WFObjectFactory.getPlan();
		                plan.setWFSession(session);
		                FileInputStream fis = new FileInputStream(files[i]);
		                
		                String oldPlanName = files[i].getAbsolutePath();
		                oldPlanName = oldPlanName.substring(oldPlanName.lastIndexOf(File.separator)+1);
		                // The base name is the text before "_V", matching the
		                // "<name>_V<version>.xpdl" names the packager writes. For example,
		                // "Order_Flow_V3.xpdl" gives "Order_Flow".
		                oldPlanName = oldPlanName.substring(0,oldPlanName.indexOf("_V"));
	
		                try {
		                    plan.convertFromXPDL(fis);
		                    // The definition returned by createProcessDef replaces the local Plan,
		                    // so the id and name recorded below are those of the stored template.
		                    plan = plan.createProcessDef();
		                } finally {
		                    fis.close();
		                }
		                // Deleted after import, so the folder holds only files that have not been
		                // imported yet.
		                files[i].delete();
		                
		                templateIDs.addElement(new Long(plan.getId()));
		                templates.put(oldPlanName, plan.getName());
		            }
		        }
	        }
	
	        if (templateIDs == null){
	            return null;
	        }
	        
	        Long[] tids = new Long[templateIDs.size()];
	        for (int k=0; k < templateIDs.size(); k++) {           
	            tids[k] = templateIDs.elementAt(k);
	        }                  
	        
	        // Disable triggers in template if indicated
	        if(disableTriggers) {
	            for (int k=0; k < tids.length; k++) {           
	                disableTriggersInTemplate(session, templates,tids[k].longValue());
	            }
	        }
	        
	        return tids;
        	        
        } catch (Exception e) {
        	e.printStackTrace();
            Log.println(0, "WFAppInstaller.importTemplateFromXPDL: " + e);
            
            ModelException me = new ModelException(22003, e);
            throw me;
        }
       
    }
    
    
    /**
     * Loads the stored plan and opens it for editing. It sets state 2 on each plan-level trigger
     * and on each trigger of every node, then commits. Failures use the same code 22003 as the
     * import.
     */
    private void disableTriggersInTemplate(WFSession session, Hashtable templates, long planID) throws ModelException {
        
        try {
	        Log.println(2, "WFAppInstaller.disableTriggersInTemplate - plan id is " + planID);
	        Plan plan = WFObjectFactory.getPlan(planID, session);
	        plan.startEdit();
	        if(plan.getTriggers() != null && plan.getTriggers().length > 0) {
		        TriggerDef[] triggers = plan.getTriggers();
		        for (int k=0; k < triggers.length; k++) {
		            TriggerDef trigger = triggers[k];
			        trigger.setState(2);
		        }
	        }
		        Node[] nodes = plan.getNodes();
		        for (int k=0; k < nodes.length; k++) {
		            Node node = nodes[k];
		            if(node.getTriggers() != null && node.getTriggers().length > 0) {
			            TriggerDef[] nodeTriggers = node.getTriggers();
			            for (int i=0; i < nodeTriggers.length; i++) {
			                TriggerDef nodeTrigger = nodeTriggers[i];
			    	        nodeTrigger.setState(2);
			            }
		            }
		        }
	        // The trigger changes are stored only by this commit, which is paired with startEdit
	        // above.
	        plan.commitEdit();
        	        
        } catch (Exception e) {
        	e.printStackTrace();
            Log.println(0, "WFAppInstaller.disableTriggersInTemplate: " + e);
            
            ModelException me = new ModelException(22003, e);
            throw me;
        }
       
    }
	
}
