/*
 * Builds a workflow application package. The session first creates a package on the server from
 * the manifest. The packager checks it out to a local file, deletes the server copy, and adds
 * client files with real paths turned into placeholders. It also exports each listed template to
 * XPDL in a temporary folder, adds those files, writes the manifest back into the archive and
 * deletes the temporary files. getManifest collects plan ids transitively through sub-process and
 * chained-process nodes, using the plans field as the set of ids already seen. The archive format
 * comes from the ArchiveStrategy field, which is JAR by default.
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
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Class to handle the packaging of workflow application packages
 * 
 */
public class WFAppPackager {
   
    private ArchiveStrategy archiveStrategy = new JarArchiveStrategy();
    /**
     * Maps each collected plan id to itself. It is reset in getManifest and shared across the
     * recursive includeSubPlans calls, so it stops repeat visits.
     */
    private Hashtable plans = new Hashtable();
    
    /**
     * Constructor for WFAppPackager - this class assumes the use of the 
     * default JarArchiveStrategy.  
     */
	public WFAppPackager() {
	
	}
	
	/**
	 * @return the current archive strategy being used
	 */
	public ArchiveStrategy getArchiveStrategy() {
		return archiveStrategy;
	}
	
	/**
	 * Set the archive strategy to be used (assumes default JarArchiveStrategy)
	 * 
	 * @param archiveStrategy new strategy
	 */
	public void setArchiveStrategy(ArchiveStrategy archiveStrategy) {
		this.archiveStrategy = archiveStrategy;
	}

	/**
     * Method to handle the packaging of workflow application.
     * 
     * @param session workflow session
     * @param dms document management system
     * @param packagePath package path
     * @param manifest manifest
     * @return String new package name
     */
 	public String packageWFApp(WFSession session, DMS dms, String packagePath, WFAppManifest manifest) throws ModelException {
    	
    	Log.println(2, "WFAppPackager.packageWFApp(" + packagePath + "): Started");
    	
 	    try {
 	        Log.println(2, "WFAppPackager.package: package path is " + packagePath);
 
 	        String packagePathOnServer = null;
 	        DocRepository docRepository = null;
 	        File appPackageFile = null;
 	        String packageFolderPath = null;
 	        Hashtable pathMapping = null;
 	        
 	        // Retrieve the manifest mapping table
 	        Hashtable realToVirtualMapping = manifest.getClientRealToVirtualMapping();
 	        Hashtable virtualToRealMapping = manifest.getClientVirtualToRealMapping();
 	        
 	        // Create server application package
 	        packagePathOnServer = session.packageWFApp(manifest);
 	
 	        // Get package folder path on server		       	
 	        if (packagePath != null && packagePath.lastIndexOf(File.separatorChar) > 0){
 	            // The repository is opened on the folder of the target path, or on "." when there
 	            // is no path or no separator after the first character.
 	            packageFolderPath = packagePath.substring(0, packagePath.lastIndexOf(File.separatorChar));
 	        } else {
 	            packageFolderPath = ".";
 	        }
 	        docRepository = WFObjectFactory.getDocRepository(dms,packageFolderPath);
 	        
 	        // Checkout server application package
	        if (packagePath == null || packagePath.trim().equals("")) {
	            // Construct temporary file path
		        appPackageFile = docRepository.checkOut(packagePathOnServer, false);
	        } else {
		        // With a target path, the package is checked out into that file; with a null or
		        // blank path, the repository supplies a temporary file instead.
		        docRepository.checkOut(packagePathOnServer, new File(packagePath), false);
		        appPackageFile = new File(packagePath);
	        }
	       
	        // TODO: check whether checkout is successfully (then delete or not?)
	        
	        // Delete server application package
	        docRepository.deleteDocument(packagePathOnServer);
	        
	        // Replace real client paths by virtual paths
	        WFAppComponent[] clientComponents = manifest.getClientComponents();
	        
	        if (clientComponents != null && clientComponents.length > 0) {
	        
		        String[] clientFiles = new String[clientComponents.length];
		        
		        for (int i=0; i < clientComponents.length; i++){
		            // Stored locations hold placeholders, so they are expanded to real paths for
		            // reading. importFiles then uses the real-to-virtual table to name entries
		            // with placeholders, which the installer maps back on export.
		            clientFiles[i] =  WFAppUtil.rewritePattern(clientComponents[i].getLocation(), virtualToRealMapping);
		        }
		        
		   	    // Add client component files into package
		        pathMapping = archiveStrategy.importFiles(appPackageFile, clientFiles, realToVirtualMapping);
		        Log.println(2, "WFAppPackager.package: file(s) imported is " + pathMapping.size());
		        
	  	    }   
	        
	        packagePath = appPackageFile.getAbsolutePath();
	
	 	    // Add templates into package
	        int index = packagePath.lastIndexOf(File.separator);
	        // Uses the same %IBPM_TEMPLATE_ROOT% folder name next to the package that the
	        // installer expects, e.g. "/tmp/app.jar" gives "/tmp/%IBPM_TEMPLATE_ROOT%".
	        String templateDir = packagePath.substring(0, index+1);
	        templateDir = templateDir + "%IBPM_TEMPLATE_ROOT%";
	        Long[] templateIds = manifest.getTemplateIds();
	        
	        String[] templateFiles = null;
	        Vector templateVector = new Vector();
	        
	        // One XPDL file is written per manifest template id, in manifest order.
	        for (int i=0; i < templateIds.length; i++) {            
	            templateVector.addElement(saveTemplateToXPDL(session, templateIds[i].longValue(), manifest, templateDir));
	        }
	        
	        templateFiles = new String[templateVector.size()];
	        for (int i=0; i < templateVector.size(); i++) {            
	            templateFiles[i] = (String) templateVector.elementAt(i);
	        }	
	        
	        // Adding the template folder with the placeholder as its value makes importFiles store
	        // the template entries under %IBPM_TEMPLATE_ROOT%.
	        virtualToRealMapping.put(templateDir, "%IBPM_TEMPLATE_ROOT%");
	        Hashtable templatePathMapping = archiveStrategy.importFiles(appPackageFile, templateFiles, virtualToRealMapping);
	        String[] templatePaths = new String[templatePathMapping.size()];
	        int k=0;
	        for(Enumeration e=templatePathMapping.elements(); e.hasMoreElements(); ) {
	        	templatePaths[k] = (String)e.nextElement();
	        	k++;
	        }
	        // The values of the returned mapping are treated as local paths, and each that is an
	        // existing regular file is deleted.
	        for (int i=0; i < templatePaths.length; i++) {            
	            File tempFile = new File(templatePaths[i]);
	            if(tempFile.exists() && !tempFile.isDirectory()) {
	                tempFile.delete();
	            }
	        }
	
	    	// Save manifest
	    	InputStream inputStream = WFAppManifest.convertToXML (manifest);
	    	// Replaces the manifest entry in the local archive with the caller's manifest.
	    	archiveStrategy.updateFile (new File (packagePath), inputStream, "%MANIFEST%/manifest.xml");
	        
	        // Clean up unused files
	        String parentDir = appPackageFile.getParent();
	        // Scans the package's folder and recursively deletes only the temporary template
	        // folder; other files there are kept.
	        File[] files = new File (parentDir).listFiles();
	        if (files != null) {
		        for(int i=0; i < files.length; i++) {
		            if(files[i].getAbsolutePath().equals(new File(templateDir).getAbsolutePath())) {
		  	            WFAppUtil.deleteDir(files[i]);
		            }
		        }
	        }
	
	        Log.println(2, "WFAppPackager.packageWFApp(): Completed");
	        // Returns the absolute path of the local package, which is either the caller's path or
	        // the temporary checkout file.
	        return appPackageFile.getAbsolutePath();
       
        } catch (Exception e) {
            Log.println(0, "WFAppPackager.packageWFApp: " + e);
            
            ModelException me = new ModelException(22005, e);
            throw me;
        }
    }
    
    /**
     * Retrieve the workflow application manifest
     * 
     * @param session workflow session
     * @param planIDs template IDs
     * @return WFAppManifest XML definition file of workflow application
     */
    public WFAppManifest getManifest(WFSession session, long[] planIDs) throws ModelException {
    	
    	Log.println(2, "WFAppPackager.getManifest(): Started");
    	
        try {
	        Log.println(2, "WFAppPackager.getManifest");
	        
	        plans = new Hashtable ();
	        // Replaces the caller's ids with the full set, which also holds every referenced
	        // sub-process and chained-process template, before the session builds the manifest.
	        planIDs = includeSubPlans (session, planIDs);
	        
	        Log.println(2, "WFAppPackager.getManifest(): Completed");
            return session.getWFAppManifest (planIDs);
            
        } catch (Exception e) {
            Log.println(0, "WFAppPackager.getManifest: " + e);
            
            ModelException me = new ModelException(22006, e);
            throw me;
        }
        
    }
    
    /**
     * Adds each given id to plans and walks its nodes. For each sub-process or chained-process
     * node, it searches all plans by name. A found template not already in plans is added and then
     * visited recursively. Adding before recursing stops cycles: if A refers to B and B refers to
     * A, the visit of B skips A. The result is everything in plans, in Hashtable order, not only
     * the descendants of the given ids.
     */
    private long[] includeSubPlans(WFSession session, long[] planIDs) throws ModelException {
        
        try {	   
	 	    long[] mplanIds = null;
	     
        	Log.println(2, "WFAppPackager.includeSubPlans");
        	
 	        for (int i=0; i < planIDs.length; i++) {
	        	plans.put(new Long(planIDs[i]), new Long(planIDs[i]));
	            
	            Plan plan = WFObjectFactory.getPlan(planIDs[i], session);
	            Node[] nodes = plan.getNodes();
	            
	            for (int j=0; j < nodes.length; j++) {
	                Node node = nodes[j];
	                int nodeType = node.getType();
	                
	                // 7: sub-process node, 9: chained process node
	                if (nodeType == Node.TYPE_SUB_PROCESS || nodeType == Node.TYPE_CHAINED_PROCESS) {
	                    String subTemplateName = null;
	                    if (nodeType == Node.TYPE_SUB_PROCESS) {
	                        subTemplateName = node.getSubPlanName();
	                    } else if (nodeType == Node.TYPE_CHAINED_PROCESS) {
	                        subTemplateName = node.getChainedPlanName();
	                    }
	                    
	                	Log.println(0, "WFAppPackager.includeSubPlans - found sub-process template: " + subTemplateName);

                        WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(session);
                        wfObjectList.openBatchedList(8); 
                        // Plans are read in batches of up to 10 until an empty or null batch ends
                        // the list.
                        Object[] rslt = wfObjectList.getNextBatch(10);
                        boolean found = false;
                        Plan preferred = null;
                        while (rslt != null && rslt.length > 0) {
            		        for (int p=0; p < rslt.length; p++) {
            		        	Log.println(0, "WFAppPackager.includeSubPlans - check it with " + ((Plan) rslt[p]).getName());
            		        	// The name match ignores case. preferred keeps the first published
            		        	// match, or, when none is published, the last match seen. For
            		        	// example, a draft "Sub" followed by a published "SUB" yields
            		        	// "SUB".
            		        	if (subTemplateName.equalsIgnoreCase(((Plan) rslt[p]).getName())) {
            		        		preferred = (Plan) rslt[p];
            		        		if (((Plan) rslt[p]).getState() == Plan.STATE_PUBLISHED) {
            		        			found = true;
            		        			break;
            		        		}
            		        	}
            		        }
            		        // Stops reading further batches once a published match is found.
            		        if (found) {
            		        	break;
            		        }
		                    rslt = wfObjectList.getNextBatch(10);
                        }
                        
            		    if (preferred != null) {
            		    	Log.println(0, "WFAppPackager.includeSubPlans - found sub-process template id: " + preferred.getId());
	            		    if (plans.get(new Long(preferred.getId())) == null) {
	            		    	plans.put(new Long(preferred.getId()), new Long(preferred.getId()));
			                    mplanIds = new long[1];
			                    mplanIds[0] = preferred.getId();
	            		    	// The recursive call returns the whole accumulated set; putting
	            		    	// those ids again changes nothing, because keys equal values.
	            		    	mplanIds = includeSubPlans(session, mplanIds);
	            		    	if (mplanIds != null) {
			                        for (int p=0; p < mplanIds.length; p++) {
					            		plans.put(new Long(mplanIds[p]), new Long(mplanIds[p]));
			                        }
	            		    	}
	                            
	            		    }
            		    }
	                }
	            }
	        }

        	long[] planids = new long[plans.size()];
        	int k=0; 
        	for(Enumeration e=plans.elements(); e.hasMoreElements(); ) {
        		planids[k] = ((Long)e.nextElement()).longValue();
        		k++;
        	}
	        return planids;
	        	        
        } catch (Exception e) {
            Log.println(0, "WFAppPackager.includeSubPlans: " + e);
            
            ModelException me = new ModelException(22006, e);
            throw me;
        }
        
    }
    
    /**
     * Writes one plan to "<dir>/<name>_V<version>.xpdl" and returns that path. The version loses
     * its last two characters, e.g. "3.0" gives "3", and null or short versions become "0".
     * Characters not allowed in file names become '_', e.g. "Order/Flow?" gives "Order_Flow_".
     */
    private String saveTemplateToXPDL(WFSession session, long planID, WFAppManifest manifest, String templateDir) throws ModelException {
        
        try {
	        Log.println(2, "WFAppPackager.saveTemplateToXPDL: planID is " + planID);
	        Log.println(2, "WFAppPackager.saveTemplateToXPDL: template directory is " + templateDir);
	        
	        Plan plan = WFObjectFactory.getPlan(planID, session);
	        
	        String version = plan.getVersion();
	        String planName = plan.getName();
	        
	        if (version != null && version.length() > 2) {
	            version = version.substring(0,version.length()-2);
	        } else {
	            version = "0";
	        }
	        
	        File templateFolder = new File (templateDir);
	        if(!templateFolder.exists()) {
	            // Creates the template folder, and any missing parents, on the first template
	            // written.
	            templateFolder.mkdirs();
	        }
	        
	        char[] invalidChars = {'\\',  '/', ':', '*', '\"', '?', '<', '>','|'};
	        for (int k=0; k < invalidChars.length; k++) {  
	        	planName = planName.replace(invalidChars[k], '_');
	        }

	
	        String xpdlFileName = templateDir + File.separator + planName + "_V" + version + ".xpdl";
	        File xpdlFile = new File (xpdlFileName);
	          
	        FileOutputStream fout = new FileOutputStream (xpdlFile);
	        try {
	            Properties convertProps = new Properties();
	            convertProps.setProperty("noUniversalPaths","true");
	            plan.convertToXPDL(fout,convertProps);
	        } finally {
	            // The stream is closed even when conversion fails, before the file is rewritten
	            // below.
	            fout.close();
	        }
	        
	        // Real paths inside the XPDL are turned into placeholders, the reverse of the rewrite
	        // the installer applies before import.
	        WFAppUtil.rewritePattern(xpdlFile, manifest.getRealToVirtualMapping());
	        
	        return xpdlFileName;  
	        	        
        } catch (Exception e) {
            Log.println(0, "WFAppPackager.saveTemplateToXPDL: " + e);
            
            ModelException me = new ModelException(22007, e);
            throw me;
        }
        
    }

}
