package com.belnonex.iflow.kpilistener;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.server.intf.KPIProcessorIntf;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

/**This is a class responsible for setting up the KPI processing in a non EE environment.
 */
public class KPIListener {

    /**
     * This logger is redirected by setOutput in the private listenToKPIs.
     */
    DebugLog dLog ;

    /**
     * Keys read from the properties file named by args[0]. KPIListenerEE uses the same names.
     */
    static final String LOG_FILE_KEY = "KPIListenerLogFile";

    static final String LOG_LEVEL_KEY = "KPILogLevel";

    static final String CONFIG_FILE_KEY = "KPIListenerConfigFile";

    /**
     * Initializes a KPIListener.
     */
    public KPIListener() {
        dLog = new DebugLog("KPIListener");
    }

    /**
     * <p>Sets up the log output and level, then starts listening to the KPIs
     * configured in the given configuration file.</p>
     *  
     *  @param logFileName the name of the KPIListener log file, including the path
     *         within the file system.
     *  @param logLevel A numeric code signifying the type of logging to be done by the KPIListener.
     *     
     *  @param confFileName the name of the KPIListener configuration file, including the path
     *     	   within the file system.
     */
    private void listenToKPIs(String logFileName, int logLevel, String confFileName , KPIProcessorIntf processor) throws Exception {
        // Logging is redirected before parsing, so parse messages go to the configured file.
        dLog.setOutput(logFileName, false);
        dLog.setOutputLevel(logLevel);

        listenToKPIs(confFileName,processor);
    }

    /**
     * Initializes the KPIListener with a file containing configuration data.
     * The KPIListener log file name is read from LOG_FILE_KEY in this file. Similarly
     * so are the log level from LOG_LEVEL_KEY, and the KPIListener configuration file
     * from CONFIG_FILE_KEY. Observe that although the file contents are read using
     * Properties.load(), the file should be a simple text file.
     * 
     * @param args lets you specify the first argument as a properties file,
     *        whose contents should provide the values that would execute this
     *        program. Several keys in this file are required as below.
     *        LOG_FILE_KEY is the KPIListener log file name,
     *        LOG_LEVEL_KEY is the logging level, CONFIG_FILE_KEY is the name
     *        of the configuration file for the KPIListener to start with.
     */
    public void listenToKPIs(String[] args , KPIProcessorIntf processor) throws Exception {
    	dLog.prn(2, "listenToKPIs(): Started");

        Properties iniProps = new Properties();
        // args[0] must name a properties file. An empty array throws
        // ArrayIndexOutOfBoundsException.
        FileInputStream iniIn = new FileInputStream(args[0]);
        try {
            iniProps.load(iniIn);
        } finally {
            iniIn.close();
        }

        String logFile = iniProps.getProperty(LOG_FILE_KEY);

        // A missing KPILogLevel key makes parseInt(null) throw NumberFormatException, before any
        // logging setting is changed.
        int logLevel = Integer.parseInt(iniProps.getProperty(LOG_LEVEL_KEY));

        String confFile = iniProps.getProperty(CONFIG_FILE_KEY);

        // get to the main logic
        listenToKPIs(logFile, logLevel, confFile, processor);

        dLog.prn(2, "listenToKPIs(): Completed");
    }

    /**<p>
     * This method establishes a listener for the KPIs. For each KPI scan
     * configured in input configuration file, it starts a timer task.
     * </p>
     * @param configFileName Fully qualified name of the configuration file.
     * @param processor      User supplied KPIProcessorIntf implementation object
     */
    public void listenToKPIs(String configFileName, KPIProcessorIntf processor) {
        dLog.prn(2, "listenToKPIs(" + configFileName + "): Started");

        ConfigParser cp = new ConfigParser();

        // An unreadable or invalid file gives an empty or partial vector, so no tasks or only some
        // of them start.
        Vector kpiConfs = cp.parse(configFileName);

        for (int i = 0; i < kpiConfs.size(); i++) {
            KPIConf kpiConf = (KPIConf) kpiConfs.elementAt(i);

            // Each KPIConf gets its own task, handler and Timer. Nothing is put in kpiHandleTable
            // on this path.
            KPIHandlerTimerTask kpiTask = new KPIHandlerTimerTask(kpiConf, processor);

            // Initiate timer task for the kpi handler
            kpiTask.startTimer();
        }
        dLog.prn(2, "listenToKPIs(): Completed");
    }

}
