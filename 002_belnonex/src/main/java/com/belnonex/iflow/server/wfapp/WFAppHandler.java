package com.belnonex.iflow.server.wfapp;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.ArchiveStrategy;
import com.belnonex.iflow.common.wfapp.JarArchiveStrategy;
import com.belnonex.iflow.common.wfapp.WFAppComponent;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.common.wfapp.WFAppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * This class is used as the wrapper class for handling multiple artifacts that is referred to by a workflow plan
 * <p><b><u>Design Elements:</u></b><br>
 * WFAppHandler is the master Handler -<br>
 * &nbsp;&nbsp;&nbsp;&nbsp; PackageFormCommand : Handles Form artifacts OOB <br>
 * &nbsp;&nbsp;&nbsp;&nbsp; PackageJavaActionCommand : Handles Java Action artifacts OOB <br>
 * &nbsp;&nbsp;&nbsp;&nbsp; PackageActionAgentCommand : Handles actionagent artifacts OOB <br>
 * @see PackageFormCommand
 * @see PackageJavaActionCommand
 * @see PackageActionAgentCommand
 */

public class WFAppHandler
{
    /**
     * Jar by default. setArchiveStrategy can replace it, which changes both the package file
     * suffix and the archive format used by export and import.
     */
    private ArchiveStrategy archiveStrategy = null; //The strategy defaults to Jar
    private DebugLog dLog = new DebugLog("WFAppHandler");
    public WFAppHandler()throws ServerOperationFailed
    {
    	archiveStrategy = new JarArchiveStrategy();
    }
	public ArchiveStrategy getArchiveStrategy() {
		return archiveStrategy;
	}
	public void setArchiveStrategy(ArchiveStrategy archiveStrategy) {
		this.archiveStrategy = archiveStrategy;
	}

	/**
	 * Probe only: the plans are scanned, and components are added to the given manifest, which is
	 * then returned. Any failure becomes 22027.
	 */
	public WFAppManifest getManifest(Vector plans,WFAppManifest manifest) throws ServerOperationFailed
	{
		dLog.prn(2,"getManifest()");
		try {
			handleCommands(plans,manifest,0);
		} catch (Exception e) {
			ServerOperationFailed ex = new ServerOperationFailed(22027,e);
			dLog.prnEx(ex, "getManifest: ");
			throw ex;
		}
		return manifest;
	}
	public WFAppManifest checkManifest(WFAppManifest manifest) throws ServerOperationFailed
	{
		dLog.prn(2,"checkManifest(): Package Name is: "+manifest.getPackageName());
		try 
		{
			// The artifact commands run first. CONFIG_FILE and OTHER components, including the
			// rule files added by PackageJavaActionCommand, are checked afterwards here.
			handleCommands(null,manifest,1);
			/*
			 * Below are for config files and other files
			 */
			manifest = WFAppUtil.checkFilesWithBPM(manifest, "CONFIG_FILE");
			manifest = WFAppUtil.checkFilesWithBPM(manifest, "OTHER");
		} catch (Exception e) 
		{
			ServerOperationFailed ex = new ServerOperationFailed(22028,e);
			dLog.prnEx(ex, "checkManifest: ");
			throw ex;
		}
		return manifest;
	}
	public String exportPackage(WFAppManifest manifest)throws ServerOperationFailed
	{
		dLog.prn(2,"exportPackage() Package Name is: "+manifest.getPackageName());
		try 
		{
			// Compute the package file path
			String packageDMSPath = (String)manifest.getVirtualToRealMapping().get("%IBPM_DMS_ROOT0%");
			// "%IBPM_DMS_ROOT0%" must be present in the virtual-to-real mapping. mkdir creates
			// only the last folder level, so its parent must already exist.
			File packageDMSFolder = new File(packageDMSPath);
			if (!packageDMSFolder.exists()) 
			{
				packageDMSFolder.mkdir();
			}
	        // For example, folder "/dms", package "Orders" and suffix ".jar" give
	        // "/dms/Orders.jar".
	        packageDMSPath = packageDMSFolder.getAbsolutePath() + File.separator +manifest.getPackageName()+archiveStrategy.getFileSuffix();
			//Now export all files that are marked for export
			handleCommands(null,manifest,3);
			// Export Config and non artifact other files
	        WFAppUtil.exportFilesFromBPM(manifest,"CONFIG_FILE");
	        WFAppUtil.exportFilesFromBPM(manifest,"OTHER");
	        InputStream inputStream = WFAppManifest.convertToXML(manifest);
	        // The manifest is written to "%MANIFEST%/manifest.xml" under the working directory so
	        // that it ends up in the archive. importPackage reads that exact entry name, so the
	        // two must stay in step.
	        File manifestFolder = new File(	manifest.getWorkingDir()+ File.separator + "%MANIFEST%");
			if (!manifestFolder.exists()) 
			{
				manifestFolder.mkdirs();
			}

	        FileOutputStream fout = null;
	        try {
	        fout = new FileOutputStream(new File(manifestFolder.getAbsolutePath()+File.separator+"manifest.xml"));
	        byte[] buf = new byte[512];
	        int read = 0;
	        while ((read = inputStream.read(buf)) != -1)
	        {
	        	fout.write(buf,0,read);
	        }
	        } finally {
	        try {
	        inputStream.close();
	        } finally {
	        if (fout != null) fout.close();
	        }
	        }
	        
			// Keep the older file by renaming it
	        File packageFile =  new File(packageDMSPath);
	        // An existing package is kept by renaming it with the current time in milliseconds
	        // appended, so every export writes a fresh file.
	        if (packageFile.exists())
	        {
	        	packageFile.renameTo(new File(packageDMSPath+"_"+System.currentTimeMillis()));            
	        }
	        // Package all the files now
	        archiveStrategy.packageIntoArchive(manifest.getWorkingDir(),new File(packageDMSPath));
			// Delete the package export temp directory
	        File workingDir = new File(manifest.getWorkingDir());
	        // Reached only when every earlier step succeeded. On an exception the working
	        // directory is left in place.
	        if(DebugLog.TRACE_INF)dLog.prn("WFAppHandler.export: delete temp directory "+workingDir.getAbsolutePath());
            WFAppUtil.deleteDir(workingDir);
            return packageDMSPath;
		} catch (Exception e) 
		{
			ServerOperationFailed ex = new ServerOperationFailed(22029,e);
			dLog.prnEx(ex, "export: ");
			throw ex;
		}
	}

    /**
     * This is the entry point for import functionality 
     * @param packageDMSPath
     * @return the java class path of the package components
     * @throws ServerOperationFailed
     */
	public String importPackage(String packageDMSPath)throws ServerOperationFailed
	{
		// Returns the comma list built by getJavaClassPath. Any failure becomes 22030.
		dLog.prn(2,"importPackage("+packageDMSPath+")");
		try {
	        // The manifest is read from the archive before unpacking because it supplies the
	        // working directory to unpack into.
	        InputStream in = archiveStrategy.getInputStream(new File(packageDMSPath),"%MANIFEST%/manifest.xml");
	        WFAppManifest manifest;
	        try {
	        manifest = WFAppManifest.convertFromXML(in);
	        } finally {
	        in.close();
	        }
	        // Extract the package file into temp location for working
	        archiveStrategy.unpackage(new File(packageDMSPath),manifest.getWorkingDir());  
	        
	        //Now import all files that are marked for import
	        handleCommands(null,manifest,2);

	        // Import Config and non artifact other files
	        WFAppUtil.importFilesIntoBPM(manifest,"CONFIG_FILE");
	        WFAppUtil.importFilesIntoBPM(manifest,"OTHER");
            //Delete the temp file
            WFAppUtil.deleteDir(new File(manifest.getWorkingDir()));
            // The class path is built from the manifest in memory, so deleting the working
            // directory first does not affect it.
            return getJavaClassPath(manifest);
		} catch (Exception e) 
		{
			ServerOperationFailed ex = new ServerOperationFailed(22030,e);
			dLog.prnEx(ex, "import: ");
			throw ex;
		}
	}
	/**
	 * Collects the file names of server components whose location contains ".jar" or ".zip" after
	 * index 0, each prefixed by a comma: "v/a.jar" and "w/b.zip" give ",a.jar,b.zip". No match
	 * gives "". A location without '/' is used whole, and a null location becomes error 22031.
	 */
	private String getJavaClassPath(WFAppManifest manifest) throws ServerOperationFailed
	{
        try {
            if(DebugLog.TRACE_INF)dLog.prn("WFAppHandler.getJavaClassPath: package name is "+manifest.getPackageName());
            String classPath = "";
            //get the server components of the manifest
            WFAppComponent[] serverComponents = manifest.getServerComponents();
            if(serverComponents!=null)
            {
                for(int i = 0;i<serverComponents.length;i++)
                {
                    WFAppComponent serverComponent = serverComponents[i];
                    String location = serverComponent.getLocation();
                    if(location.indexOf(".jar")>0 || location.indexOf(".zip")>0)
                    {
                    	location = location.trim();
                        int idx = location.lastIndexOf((int)'/');
                        classPath = classPath +","+ location.substring(idx+1);
                    }
                }
            }
            return classPath;

        }catch (Exception e)
        {
            ServerOperationFailed ex = new ServerOperationFailed(22031,e);
            dLog.prnEx(ex, "getJavaClassPath: ");
            throw ex;
        }


}
    /**
     * The commands run in the order form, Java action, action agent, and an exception stops the
     * rest. Callers keep using the manifest they passed in, so results reach them only because
     * each command changes that object. The reassigned local value is not used afterwards.
     */
    private void handleCommands(Vector plans,WFAppManifest manifest,int commandType)throws ServerOperationFailed
    {
        //Each of the below specific commands handle the respective artifact types OOB
    	manifest = handleForm(plans,manifest,commandType);
    	manifest = handleJavaAction(plans,manifest,commandType);
    	manifest = handleActionAgent(plans,manifest,commandType);
    }
	private WFAppManifest handleForm(Vector plans,WFAppManifest manifest,int commandType)throws ServerOperationFailed
	{
		PackageFormCommand command = new PackageFormCommand(plans,manifest,commandType);
		command.execute();
		return command.getManifest();
	}
	private WFAppManifest handleJavaAction(Vector plans,WFAppManifest manifest,int commandType)throws ServerOperationFailed
    {
        PackageJavaActionCommand command = new PackageJavaActionCommand(plans,manifest,commandType);
        command.execute();
        return command.getManifest();
    }
	private WFAppManifest handleActionAgent(Vector plans,WFAppManifest manifest,int commandType)throws ServerOperationFailed
    {
        PackageActionAgentCommand command = new PackageActionAgentCommand(plans,manifest,commandType);
        command.execute();
        return command.getManifest();
    }
}
