package com.belnonex.iflow.filelistener;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;

import java.util.Vector;

public class FileListenerEE {
    static DebugLog dLog;

    static final String LOG_FILE_KEY = "FileListenerLogFile";
    static final String LOG_LEVEL_KEY = "LogLevel";
    static final String CONFIG_FILE_KEY = "FileListenerConfigFile";
    /**
     * Read when each DirectoryHandler is built, so setServerClusterMode must be called before
     * listenToFiles to take effect.
     */
    private boolean isClusterServer = false; 

    static {
        dLog =  new DebugLog("FileListenerEE");
    }

    /**
     * This method establishes listeners on the directories configured in the given
     * configuration file. Actual processing of the files will be done by the supplied
     * FileHandlerIntf object, or by the FileHandler class that a directory's configuration
     * names. In secure mode only the first directory configuration is used.
     *
     * @param configFileName Fully qualified name of the configuration file.
     */
    public void listenToFiles(String configFileName, FileHandlerIntf useHandler, String tenantName, String appId,long applicationContainerId) {
        dLog.prn(2,"listenToFiles(" + configFileName + "): Started");
        
        ConfigParser cp = new ConfigParser(tenantName, appId);

        Vector tempDirConfs = cp.parse(configFileName);
        
        Vector dirConfs = new Vector();
        
        // In Secure mode only the first parsed configuration is used. If parsing yields nothing,
        // no directory handler is started.
        if(BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Secure"))
        {
        	if (!tempDirConfs.isEmpty()) {
        		dirConfs.add(tempDirConfs.get(0));
        	}
        }else
        {
        	dirConfs = tempDirConfs;
        }
        
        

        // go through the dirConfs and start these directory handlers.
        for (int i = 0; i < dirConfs.size(); i++) {
            DirectoryConf dirConf = (DirectoryConf) dirConfs.elementAt(i);

            DirectoryHandler dh = new DirectoryHandler(dirConf, useHandler, isClusterServer);

            // The handler's hash code is the key shared by dirHandleTable and the timer task. The
            // task posts only while this key is in the table.
            Integer iKey = Integer.valueOf(dh.hashCode());

            DirectoryHandler.dirHandleTable.put(iKey, dh);

            // Initiate timer task for the directory handler
            DirectoryHandlerTimerTaskEE dhttsk = DirectoryHandlerTimerTaskEE.getInstance(dirConf, iKey, applicationContainerId);
            // The task is registered under applicationContainerId, so cancelTimerForApplication
            // can stop every task started here.
            dhttsk.startTimer();
        }
        dLog.prn(2,"listenToFiles(): Completed");
    }
    
    public void setServerClusterMode(boolean isClusterServer){
    	this.isClusterServer = isClusterServer;
    }


}
