package com.belnonex.iflow.apps.aits.PlanConstructor;

import com.belnonex.iflow.apps.aits.DataSetReader;

/**
 * Builds and checks process definitions: runs a plan constructor data set (see DataSetReader)
 * against a PlanPluginImpl.
 */
public class PlanConstructor
{
    public static void runTest(String dataSetFile, String serverName, String errorFile,
                               String initFile, String applicationSecurityMode) throws Exception
    {
        DataSetReader.checkSettings(dataSetFile, serverName, errorFile, initFile);
        PlanPluginImpl plugin = new PlanPluginImpl();
        plugin.setErrFileName(errorFile);
        plugin.setInitFileName(initFile);
        DataSetReader.run(plugin, dataSetFile, DataSetReader.variables(serverName, applicationSecurityMode));
    }

    /**
     * Entry point of the AITS bean: the arguments are /DataSetFile:, /Server:, /ErrorFile: and
     * /InitFile: switches. Errors are printed, not thrown.
     */
    public static void main(String[] args, String applicationSecurityMode)
    {
        try
        {
            String[] v = DataSetReader.switches(args);
            runTest(v[0], v[1], v[2], v[3], applicationSecurityMode);
        }
        catch (Exception e)
        {
            System.out.println("\n\nEXCEPTION caught: " + e.toString());
            System.out.println("EXECUTION of PlanConstructor ABORTED");
        }
    }
}
