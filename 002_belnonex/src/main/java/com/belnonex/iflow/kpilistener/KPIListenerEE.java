package com.belnonex.iflow.kpilistener;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.server.intf.KPIProcessorIntf;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

/**This is a class responsible for setting up the KPI processing in an EE environment.
 */
public class KPIListenerEE {

    private DebugLog dLog;

    /**
     * Same property keys as KPIListener. They are read from the file named by args[0].
     */
    static final String LOG_FILE_KEY = "KPIListenerLogFile";

    static final String LOG_LEVEL_KEY = "KPILogLevel";

    static final String CONFIG_FILE_KEY = "KPIListenerConfigFile";

    /**
     * Initializes a KPIListenerEE.
     */
    public KPIListenerEE() {
        dLog = new DebugLog("KPIListenerEE");
    }

    /**
     * Sets up the log output and level, then starts listening to the KPIs
     * configured in the given configuration file.
     * 
     * @param logFileName
     *            the name of the KPIListenerEE log file, including the path
     *            within the file system.
     * @param logLevel
     *            A numeric code signifying the type of logging to be done by
     *            the KPIListenerEE.
     * 
     * @param confFileName
     *            the name of the KPIListenerEE configuration file, including
     *            the path within the file system.
     */
    private void listenToKPIs(String logFileName, int logLevel, String confFileName, KPIProcessorIntf processor)
            throws Exception {
        // Logging is redirected before the configuration is parsed, so parse messages reach the
        // configured file.
        dLog.setOutput(logFileName, false);
        dLog.setOutputLevel(logLevel);

        listenToKPIs(confFileName, processor);
    }

    /**
     * Initializes the KPIListenerEE with a file containing configuration data.
     * The KPIListenerEE log file name is read from LOG_FILE_KEY in this file.
     * Similarly so are the log level from LOG_LEVEL_KEY, and the configuration
     * file from CONFIG_FILE_KEY. Observe that although the file contents are
     * read using Properties.load(), the file should be a simple text file.
     * 
     * @param args
     *            lets you specify the first argument as a properties file,
     *            whose contents should provide the values that would execute
     *            this program. Several keys in this file are required as below.
     *            LOG_FILE_KEY is the KPIListenerEE log file name,
     *            LOG_LEVEL_KEY is the logging level, CONFIG_FILE_KEY is the
     *            name of the configuration file for the KPIListenerEE to start
     *            with.
     */
    public void listenToKPIs(String[] args, KPIProcessorIntf processor) throws Exception {
        dLog.prn(2, "listenToKPIs(): Started");

        Properties iniProps = new Properties();
        // args[0] must name a properties file. An empty array throws
        // ArrayIndexOutOfBoundsException.
        FileInputStream iniStream = new FileInputStream(args[0]);
        try {
            iniProps.load(iniStream);
        } finally {
            iniStream.close();
        }

        String logFile = iniProps.getProperty(LOG_FILE_KEY);

        // A missing KPILogLevel key makes parseInt(null) throw NumberFormatException, before
        // logging is changed.
        int logLevel = Integer.parseInt(iniProps.getProperty(LOG_LEVEL_KEY));

        String confFile = iniProps.getProperty(CONFIG_FILE_KEY);

        // get to the main logic
        listenToKPIs(logFile, logLevel, confFile, processor);

        dLog.prn(2, "listenToKPIs(): Completed");
    }

    /**
     * <p>
     * This method establishes a listener for the KPIs. For each KPI scan
     * configured in input configuration file, it registers a KPIHandler and
     * starts the timer task for it.
     * </p>
     * 
     * @param configFileName
     *            Fully qualified name of the configuration file.
     * @param processor
     *            User supplied KPIProcessorIntf implementation object
     */
    public void listenToKPIs(String configFileName, KPIProcessorIntf processor) {
        dLog.prn(2, "listenToKPIs(" + configFileName + "): Started");

        ConfigParser cp = new ConfigParser();

        // If the file fails to parse, this vector is empty or partial, and only the KPIs read
        // before the failure are registered.
        Vector kpiConfs = cp.parse(configFileName);

        for (int i = 0; i < kpiConfs.size(); i++) {
            KPIConf kpiConf = (KPIConf) kpiConfs.elementAt(i);

            // The handler is only stored here. Nothing in this class runs it.
            KPIHandler kpiHandler = new KPIHandler(kpiConf, processor);

            // The handler's hash code keys kpiHandleTable. The timer task posts only while this
            // key is present.
            Integer iKey = Integer.valueOf(kpiHandler.hashCode());

            // Registered before the task starts, so the first tick finds the handler.
            KPIHandler.kpiHandleTable.put(iKey, kpiHandler);

            // getInstance returns a new task for each KPI, with its own config and key.
            KPIHandlerTimerTaskEE kpiTask = KPIHandlerTimerTaskEE.getInstance(kpiConf, iKey);
            // Initiate timer task for the kpi handler
            kpiTask.startTimer();
        }
        dLog.prn(2, "listenToKPIs(): Completed");
    }
}
