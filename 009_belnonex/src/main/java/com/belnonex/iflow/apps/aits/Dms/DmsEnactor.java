package com.belnonex.iflow.apps.aits.Dms;

import com.belnonex.iflow.apps.aits.DataSetReader;

/**
 * Runs a DMS data set (see DataSetReader) against a DmsPlugInImpl; failed APIs are appended to
 * the error file under the data set's name.
 */
public class DmsEnactor
{
    public static void runTest(String dataSetFile, String serverName, String errorFile,
                               String initFile, String applicationSecurityMode) throws Exception
    {
        DataSetReader.checkSettings(dataSetFile, serverName, errorFile, initFile);
        DmsPlugInImpl plugin = new DmsPlugInImpl();
        plugin.setInitFile(initFile);
        plugin.errorFileFormat(errorFile, dataSetFile);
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
            System.out.println("EXECUTION of DmsEnactor ABORTED");
        }
    }
}
