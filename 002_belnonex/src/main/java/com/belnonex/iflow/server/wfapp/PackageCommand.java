package com.belnonex.iflow.server.wfapp;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppManifest;

/**
 * This is the command class to import, export, probe and check all the components associated with an iFlow package 
 */
public interface PackageCommand
{
    /** The method which executes the package, import, export or check command
     */
    public void execute() throws ServerOperationFailed;
    
    /** This method is responsible for giving the current manifest file for the iFlow 
     * @return The manifest file which would have been modified by the package command
     */
    public WFAppManifest getManifest();
}
