package com.belnonex.iflow.server.wfapp;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.wfapp.WFAppComponent;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.common.wfapp.WFAppUtil;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;

import java.io.File;
import java.util.Vector;

/**
 * This class is responsible for importing, exporting, probing and checking the form files associated with an
 * iFlow package. The form files would be associated with the process definition as a whole with all
 * its activity definitions.
 */
public class PackageFormCommand implements PackageCommand
{
    private Vector plans = null;
    private WFAppManifest manifest = null;

    private int commandType = 0;

    private DebugLog dLog = null;

    /** Constructor for PackageFormCommand object
     *  @param plans The process definition objects for which the forms have to be considered
     *  @param manifest The manifest file into which the various attributes have to be added
     *  @param commandType The representation for the command to be either import, export, probe or check
     */
    public PackageFormCommand(Vector plans, WFAppManifest manifest, int commandType)
    {
        dLog = new DebugLog("PackageFormCommand");
        this.plans = plans;
        this.manifest = manifest;
        this.commandType = commandType;
    }

    /** This is the method which executes the package, import, export, probe or check operation
     */
    public void execute() throws ServerOperationFailed
    {
        if(DebugLog.TRACE_INF) dLog.prn("PackageFormCommand.execute: commandType is " + commandType + ": package name is " + manifest.getPackageName());
        // Command codes: 0 probe, 1 check, 2 import, 3 export. Any other value does nothing beyond
        // logging.
        if (commandType == 0)
        {
            probeForm();
        }
        else if (commandType == 2)
        {
            importForm();
        }
        else if (commandType == 3)
        {
            exportForm();
        }
        else if (commandType == 1)
        {
            checkForm();
        }
    }

    /** This method is responsible for giving the current manifest file for the iFlow 
     * @return The manifest file which would have been modified by the package command
     */
    public WFAppManifest getManifest()
    {
        return manifest;
    }

    /* This method parses the formInfo information and adds each of the form entry to the manifest file */
    private void addFormInfoToManifest(String formInfo) throws ServerOperationFailed
    {
        try 
        {
            if(DebugLog.TRACE_INF) dLog.prn("PackageFormCommand.addFormInfoToManifest: form info is " + formInfo);

            FileListPD flpd = null;
            // formInfo is the XML text of a file list, and each element carries one form path.
            flpd = (FileListPD) FileListPD.convertFromXML(formInfo);
            FileListElement fileListElement = null;
            for(int l = 0; l < flpd.fileListVec.size(); l++)
            {
                fileListElement = (FileListElement) flpd.fileListVec.elementAt(l);
                String formPath = fileListElement.path;
                File formFile = new File(formPath);
                // Only existing regular files are added. Missing paths and directories are skipped
                // without error.
                if(formFile.exists() && (!formFile.isDirectory()))
                {
                    // The path is made absolute before rewriting, so relative paths can match the
                    // real-to-virtual mapping.
                    formPath = formFile.getAbsolutePath();
                    if(DebugLog.TRACE_INF) dLog.prn("PackageFormCommand.addFormInfoToManifest: from form " + formPath);
                    formPath = WFAppUtil.rewritePattern(formPath, manifest.getRealToVirtualMapping());
                    WFAppComponent component = new WFAppComponent(formPath, 0);
                    component.setType("FORM");
                    // Form files are flagged for pattern rewriting, like agent config files.
                    component.enablePatternRewriting();
                    if(DebugLog.TRACE_INF) dLog.prn("PackageFormCommand.addFormInfoToManifest: to form " + formPath + ", rewriting=" + component.isPatternRewritingEnabled());
                    manifest.addServerComponent(component);
                }
            }
        }
        catch (Exception e) 
        {
            // A failure in any entry aborts the whole list with 22032. When called from probeForm,
            // it is reported again as 22033.
            ServerOperationFailed me = new ServerOperationFailed(22032, e);
            dLog.prnEx(me,  "addFormInfoToManifest: ");
            throw me;
        }
    }

    /* the probeForm operation which extracts the from information from the process and activity definitions and puts them into the manifest file */
    private void probeForm() throws ServerOperationFailed
    {
        try
        {
            for (int ii=0; ii < plans.size(); ii++)
            {
                ProcessDefinitionStruct pds = (ProcessDefinitionStruct) plans.elementAt(ii);        
                ActivityDefinitionStruct[] actDefArray = pds.activityDefinitions;
                for(int i=0; i < actDefArray.length; i++)
                {
                    ActivityDefinitionStruct actDef = actDefArray[i];
                    // formPath is a byte array. Null or empty means the activity has no forms. The
                    // bytes are decoded with the platform default charset.
                    if(actDef.formPath != null && actDef.formPath.length > 0)
                    {
                        String formInfo = new String(actDef.formPath);
                        addFormInfoToManifest(formInfo);
                    }
                }
                
                // The process-level forms are added after those of all its activities, and
                // manifest entries follow this order.
                if(pds.formPath != null && pds.formPath.length > 0)
                {
                    String formInfo = new String(pds.formPath);
                    addFormInfoToManifest(formInfo);
                }
            }
        }
        catch (Exception e) 
        {
            // The first failing plan stops the probe. Components already added to the manifest
            // stay there.
            ServerOperationFailed me = new ServerOperationFailed(22033, e);
            dLog.prnEx(me,  "probeForm: ");
            throw me;
        }
    }    

    /** The importForm operation imports the various forms associated with the iFlow into the server.
     */
    private void importForm() throws ServerOperationFailed
    {
        try
        {
             WFAppUtil.importFilesIntoBPM(manifest, "FORM");
        }
        catch (Exception e) 
        {
            ServerOperationFailed me = new ServerOperationFailed(22042, e);
            dLog.prnEx(me,  "importForm: ");
            throw me;
        }
    }

    /** This method to export the the forms associated with an iFlow
     */
    private void exportForm() throws ServerOperationFailed
    {
        try
        {
            WFAppUtil.exportFilesFromBPM(manifest, "FORM");
        }
        catch (Exception e) 
        {
            ServerOperationFailed me = new ServerOperationFailed(22043, e);
            dLog.prnEx(me,  "exportForm(): ");
            throw me;
        }
    }

    /** This method to check the form files after the import and export operations
     */
    private void checkForm() throws ServerOperationFailed
    {
        try
        {
             WFAppUtil.checkFilesWithBPM(manifest, "FORM");        
        }
        catch (Exception e) 
        {
            ServerOperationFailed me = new ServerOperationFailed(22044, e);
            dLog.prnEx(me,  "checkForm(): ");
            throw me;
        }
    }
}
