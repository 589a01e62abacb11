package com.zallador.xbridge.util;

import java.io.Serializable;

/** 
 * 
 * A statistics class which is a container for holding the statistical data 
 * for a factory instance. The statistical data captured is - Factory Name, Host Name
 * Last Update Date + Time, Messages Received, Messages Completed, Steps Started,
 * Steps Completed, Statements Executed, Message Objects Created, No. of Threads.
 * The class provides methods for both inserting and retrieving these stats.
 */
public class InstrumentationStatistics implements Serializable{
	
    /** 
     * Denotes to the status of the factory that it is up.
     */
    public static final String UP = "Up";
    
    /** 
     * Denotes to the status of the factory that it is down.
     */  
    public static final String DOWN = "Down";
    
    /** 
     * Denotes to the status of the factory that it is disabled.
     */  
    public static final String DISABLED = "Disabled";
    
    /**
     * Denotes to the status of monitoring flag
     */
    private static transient boolean on =false;
    /**
     * A singleton instance.
     */
    private static transient InstrumentationStatistics singleton;
    /** 
     * Factory Name
     */
    private String factoryName;
    /** 
     * Factory Host Name
     */
    private String hostName;
    /** 
     * Last statistics update time
     */
    private long lastUpdateTime;
    /** 
     * No. of messages received by this factory
     */
    private long msgsReceived;
    /** 
     * No. of messages this factory has completed
     */
    private long msgsCompleted;
    /** 
     * No. of steps this factory has started so far
     */
    private long stepsStarted;
    /** 
     * No. of steps this factory has completed so far
     */
    private long stepsCompleted;
    /** 
     * No. of statements this factory has executed so far
     */
    private long stmtsExecuted;
    /** 
     * No. of message objects this factory has created so far
     */
    private long msgObjectsCreated;
    /** 
     * No. of message objects this factory has deleted so far
     */
    private long msgObjectsDeleted;
    /** 
     * No. of sequencer threads
     */
    private long sequencerThreads;
    /** 
     * No. of sequencer threads this factory has created
     */
    private long sequencerThreadsCreated;
    /** 
     * No. of sequencer threads this factory has destroyed
     */
    private long sequencerThreadsDestroyed;
    /**
     * No. of OnError occurrences
     */
    private long onErrorCount;
  /**
 	 * No. of unhandled OnError occurrences
 	 */
    private long onErrorUnhandledCount;
    /**
     * Total Memory available 
     */
    private long totalMemory;
    /**
     * Free Memory available
     */
    private long freeMemory;
    /**
     * No. of heart beats this factory instance has sent so far
     */
    private long totalHeartBeats;
    /**
     * Status of the factory
     */
    private String status;
    /**
     * Start up time
     */
    private static final long startupTime=System.currentTimeMillis();

    /**
     * The up time, initialized to the start up time
     */
    private long upTime = 0;
    
    /**
     * The statistics interval
     */
	public static final int INTERVAL = 5;
	
    /**
     * No. of messages finished as DISABLED
     */
	
	private long disabledCount = 0;
	
	/**
	 * The response time.
	 */
	private long responseTime;
	/**
	 * Empty constructor
	 */
	private InstrumentationStatistics() {		
	}    
	
	/**
	 * This constructor initializes values of a singleton object
	 * to an object being created.
	 * @param stats a singleton object
	 */
	private InstrumentationStatistics(InstrumentationStatistics stats) {			
		 // Copies every field, counters and gauges alike, so the new object reads as the source
		 // did at this moment. A field added to the class has to be added here too, or snapshots
		 // and deltas will show its default value.
		 factoryName =stats.factoryName;		 
		 hostName =stats.hostName;
		 lastUpdateTime =stats.lastUpdateTime;
		 msgObjectsCreated =stats.msgObjectsCreated;
		 msgObjectsDeleted =stats.msgObjectsDeleted;
		 msgsCompleted =stats.msgsCompleted;
		 msgsReceived =stats.msgsReceived;
		 sequencerThreads =stats.sequencerThreads;
		 stepsCompleted =stats.stepsCompleted;
		 stepsStarted =stats.stepsStarted;
		 stmtsExecuted =stats.stmtsExecuted;
		 totalHeartBeats =stats.totalHeartBeats;	
		 onErrorCount = stats.onErrorCount;	
		 status= stats.status;	
		 upTime=stats.upTime;
		 disabledCount = stats.disabledCount;
		 responseTime= stats.responseTime;
		 totalMemory = stats.totalMemory;
		 freeMemory = stats.freeMemory;
		 onErrorUnhandledCount = stats.onErrorUnhandledCount;
		 sequencerThreadsCreated = stats.sequencerThreadsCreated;
		 sequencerThreadsDestroyed=stats.sequencerThreadsDestroyed;
	 }

	 /**
	  * Sets the monitoring flag.
	  * @param onFlag sets to monitoring flag ON
	  */
	 public static void setMonitoring(boolean onFlag){
		 // Static, so one switch covers every instance. While it is off, each increment method
		 // returns without counting, but the setters and addResponseTime still write. Being
		 // static, neither this flag nor the singleton is ever part of a serialized snapshot.
		 on=onFlag;
	 }
	 
	 /**
	  * Gets the monitoring flag.
	  * @return monitoring flag.
	  */
	 public static boolean getMonitoring(){
		 return on;
	 }
	 
    /**
     * Gets the singleton instance of this class
     * @return instance of this class
     */
    public static synchronized InstrumentationStatistics getInstrumentationStatistics() {    
        // Creates the shared instance on first use and zeroes its counters through init.
        if (singleton == null) {
            singleton = new InstrumentationStatistics();
            singleton.init();
        }
        return singleton;
    }
    
    /**
     * Resets every counter to zero, sets status to UP and takes a fresh memory reading. Factory
     * name and host name are kept. upTime becomes the time this class was loaded, not the time of
     * this call.
     */
    public void init() {                 
        this.lastUpdateTime         = 0; 
        this.msgsReceived           = 0;
        this.msgsCompleted          = 0;
        this.stepsStarted           = 0;
        this.stepsCompleted         = 0;
        this.stmtsExecuted          = 0;          
        this.msgObjectsCreated      = 0;
        this.msgObjectsDeleted      = 0;
        this.sequencerThreads       = 0;
        this.totalHeartBeats        = 0;
        this.onErrorCount 	= 0;
        this.disabledCount			= 0;
        this.responseTime			= 0;
        this.sequencerThreadsCreated			= 0;
        this.sequencerThreadsDestroyed			= 0;
        this.onErrorUnhandledCount			= 0;
        this.upTime=startupTime;
        this.status = UP;
        this.updateMemoryStats();
    }  
    
    /**
     * Gets factory name
     * @return String factory name
     */
    public String getFactoryName() {
        return factoryName;
    }
    
    /**
     * Sets factory name
     * @param factoryName 
     */
    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    /**
     * Gets host name
     * @return String host name
     */
    public String getHostName() {
        return hostName;
    }
    
    /**
     * Sets host name
     * @param hostName 
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
    
    /**
     * Gets last update time
     * @return long the last update time
     */
    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }
    
    /**
     * updates the last update time to the statistics
     */
    public void updateLastUpdateTime() {
       lastUpdateTime=System.currentTimeMillis();
    }
    
    /**
     * Gets Messages Received
     * @return long messages received
     */
    public long getMsgsReceived() {
        return msgsReceived;
    }
    
    /**
     * Sets messages received
     * @param msgsReceived 
     */
    public void setMsgsReceived(long msgsReceived) {
        this.msgsReceived = msgsReceived;
    }
    
    /**
     * Increments messages received 
     */
    public void incrementMsgsReceived() {    	
		// The flag is read before the lock is taken, so events arriving while monitoring is off
		// are dropped, not deferred.
		if (!on) {
			return;
		}
    	synchronized(this){
    		msgsReceived++;
    	}
    }
    
    /**
     * Gets messages completed.
     * @return long messages completed
     */
    public long getMsgsCompleted() {
        return msgsCompleted;
    }
    
    /**
     * Sets messages completed
     * @param msgsCompleted 
     */
    public void setMsgsCompleted(long msgsCompleted) {
        this.msgsCompleted = msgsCompleted;
    }

    /**
     * Increments messages completed
     */
    public void incrementMsgsCompleted() {    
		if (!on) {
			return;
		}
    	synchronized(this){
    		msgsCompleted++;
    	}
    }

    /**
     * Gets steps started
     * @return long the steps started
     */
    public long getStepsStarted() {
        return stepsStarted;
    }
    
    /**
     * Sets steps started
     * @param stepsStarted
     */
    public void setStepsStarted(long stepsStarted) {
        this.stepsStarted = stepsStarted;
    }

    /**
     * Increment steps started
     */
    public void incrementStepsStarted() {    
		if (!on) {
			return;
		}
    	synchronized(this){
    		stepsStarted++;
    	}
    }

    /**
     * Gets steps completed
     * @return long the steps completed
     */
    public long getStepsCompleted() {
        return stepsCompleted;
    }
    
    /**
     * Sets steps completed
     * @param stepsCompleted 
     */
    public void setStepsCompleted(long stepsCompleted) {
        this.stepsCompleted = stepsCompleted;
    }

    /**
     * Increment steps Completed
     */
    public void incrementStepsCompleted() {    
		if (!on) {
			return;
		}
    	synchronized(this){
    		stepsCompleted++;
    	}
    }
    
    /**
     * Gets statements executed
     * @return long the statements executed
     */
    public long getStmtsExecuted() {
        return stmtsExecuted;
    }

    /**
     * Sets statements executed
     * @param stmtsExecuted 
     */
    public void setStmtsExecuted(long stmtsExecuted) {
        this.stmtsExecuted = stmtsExecuted;
    }

    /**
     * Increments statements executed
     */
    public void incrementStmtsExecuted() {    
		if (!on) {
			return;
		}
    	synchronized(this){
    		stmtsExecuted++;
    	}
    }

    /**
     * Gets message objects created
     * @return long the message objects created
     */
    public long getMsgObjectsCreated() {
        return msgObjectsCreated;
    }
    
    /**
     * Sets message objects created
     * @param msgObjectsCreated
     */
    public void setMsgObjectsCreated(long msgObjectsCreated) {
        this.msgObjectsCreated = msgObjectsCreated;
    }
 
    /**
     * Increment objects created
     */
    public void incrementObjectsCreated() {    
		if (!on) {
			return;
		}
    	synchronized(this){
    		msgObjectsCreated++;
    	}
    }
    
    /**
     * Gets message objects deleted
     * @return long the message objects deleted
     */
    public long getMsgObjectsDeleted() {
        return msgObjectsDeleted;
    }
    
    /**
     * Sets message objects deleted
     * @param msgObjectsDeleted 
     */
    public void setMsgObjectsDeleted(long msgObjectsDeleted) {
        this.msgObjectsDeleted = msgObjectsDeleted;
    }

    /**
     * Increment objects deleted
     */
    public synchronized void incrementObjectsDeleted() {    
		if (!on) {
			return;
		}
    	synchronized(this){
    		msgObjectsDeleted++;
    	}
    } 

    /**
     * Gets sequencer threads 
     * @return long the sequencer threads
     */
    public long getSequencerThreads() {
        return sequencerThreads;
    }
    
    /**
     * Sets sequencer threads 
     * @param sequencerThreads 
     */
    public void setSequencerThreads(long sequencerThreads) {
        this.sequencerThreads = sequencerThreads;
    }
    
    /**
     * Gets the no. of sequencer threads created
     * @return the no. of sequencer threads created
     */
    public long getSequencerThreadsCreated() {
        return sequencerThreadsCreated;
    }

    /**
     * Increments no. of sequencer threads created
     */
    public void incrementSequencerThreadsCreated() {
		if (!on) {
			return;
		}
		synchronized (this) {
			sequencerThreadsCreated++;
		}    	
    }
    
    /**
     * Gets the no. of sequencer threads destroyed
     * @return the no. of sequencer threads destroyed
     */
    public long getSequencerThreadsDestroyed() {
        return sequencerThreadsDestroyed;
    }

    /**
     * Increments no. of sequencer threads destroyed
     */
    public void incrementSequencerThreadsDestroyed() {
		if (!on) {
			return;
		}
		synchronized (this) {
			sequencerThreadsDestroyed++;
		}    	
    }

    
    /**
     * Gets total no. of heart beats the factory instance has sent so far
     * @return the total no. of heart beats the factory instance has sent
     */
    public long getTotalHeartBeats() {
        return totalHeartBeats;
    }

    /**
     * Gets the OnError count.
     * @return the OnError count.
     */
    public long getOnErrorCount() {
        return onErrorCount;
    }
    
    /**
     * Sets the OnError Count
     */
    public void setOnErrorCount(long onErrorCount) {
    	this.onErrorCount = onErrorCount;
    }
    
    /**
     * Increments the OnError Count
     */
    public void incrementOnErrorCount() {
		if (!on) {
			return;
		}
		synchronized (this) {
			onErrorCount++;
		}    	
    }


    /**
     * Gets the UnHandledOnError count.
     * @return the UnHandledOnError count.
     */
    public long getUnHandledOnErrorCount() {
        return onErrorUnhandledCount;
    }
    
    /**
     * Sets the UnHandledOnError Count
     */
    public void setUnhandledOnErrorCount(long onErrorUnhandledCount) {
    	this.onErrorUnhandledCount = onErrorUnhandledCount;
    }
    
    /**
     * Increments the UnHandledOnError Count
     */
    public void incrementUnhandledOnErrorCount() {
		if (!on) {
			return;
		}
		synchronized (this) {
			onErrorUnhandledCount++;
		}    	
    }
    
    
    /**
     * Gets total memory available
     * @return the total memory available
     */
    public long getTotalMemory() {
        return this.totalMemory;
    }
    
    /**
     * Gets free memory available
     * @return the free memory available
     */
    public long getFreeMemory() {
        return this.freeMemory;
    }   

    /**
     * Updates the memory related stats
     */    
    private void updateMemoryStats(){    	
    	// Runtime figures become whole megabytes by integer division: 268435456 bytes gives 256,
    	// and 1572864 bytes gives 1, dropping the half megabyte.
    	totalMemory= RuntimeMemory.getTotalMemory()/ (1024 * 1024);
    	freeMemory = RuntimeMemory.getFreeMemory()/ (1024 * 1024);    	
    }

    /**
     * Gets status of factory
     * @return String status of factory
     */
    public String getStatus() {
    	return this.status;
    }
    
    /**
     * Sets status of factory
     * @param status
     */
    public void setStatus(String status) {
    	this.status=status;
    }
    
    /**
     * Clones the singleton instance to a new instance after incrementing total no. of heart beats.
     * @return a cloned object of the singleton instance
     */
    public Object clone() {        
        // Always copies the shared singleton, never the values of the object this is called on,
        // and creates the singleton first if needed.
        getInstrumentationStatistics();
        // The heartbeat count is raised on the singleton before copying, so the first snapshot
        // carries 1, which getDeltaInstrumentationStatistics treats as a first report.
        singleton.totalHeartBeats++;
        InstrumentationStatistics stats= new InstrumentationStatistics(singleton);
        // Memory figures and update time are refreshed on the copy only; the singleton keeps the
        // values from its last init.
        stats.updateMemoryStats();
        stats.lastUpdateTime=System.currentTimeMillis();         
        return stats;    
    }
    
    /**
     * Gets the no. of messages finished as DISABLED
     * @return long the no. of messages finished as DISABLED
     */
    public long getDisabledCount(){
    	return disabledCount;
    }   
    
    /**
     * Set the no. of messages finished as DISABLED
     * @param disabledCount the no. of messages finished as DISABLED
     */
    public void setDisabledCount(long disabledCount){
    	this.disabledCount = disabledCount;
    }
    
    /**
     * Increments messages finished as DISABLED
     */
    public void incrementDisabledCount() {    
		if (!on) {
			return;
		}
    	synchronized(this){
    		disabledCount++;
    	}
    }
    
    /**
     * Gets the response time.
     * @return the response time
     */
    public long getResponseTime(){
    	return responseTime;
    }
    
    /**
     * Sets responseTime.
     * @param responseTime The responseTime to set
     */
    public void setResponseTime (long responseTime){
    	this.responseTime = responseTime;
    }
    
    /**
     * Adds the response time
     * @param responseTime The responseTime to add
     */
    public void addResponseTime (long responseTime) {
    	// Accumulates a running total, not an average, and adds whether or not monitoring is on;
    	// getDeltaInstrumentationStatistics subtracts the older total to get one interval's share.
    	synchronized(this){
    		this.responseTime += responseTime;
    	}
    }
    /**
     * Gets the upTime
     * @return Returns the upTime.
     */
    public long getUpTime() {
        return upTime;
    }
    
    /**
     * @param upTime The upTime to set.
     */
    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }
    
    public boolean isDown() {
    	// A null status counts as not down.
    	return DOWN.equals(status);
    }

	/**
	 * Returns how far the cumulative counters grew since older. Gauges and identity fields
	 * (sequencerThreads, memory, heartbeats, status, upTime, names, lastUpdateTime) keep this
	 * snapshot's values.
	 */
	public InstrumentationStatistics getDeltaInstrumentationStatistics (InstrumentationStatistics older) {
		// On the first heartbeat, or with no earlier snapshot, the totals are themselves the
		// change, and this object is returned as is rather than copied.
		if ((totalHeartBeats == 1) || (older == null)) {
			return this;
		}
		
		InstrumentationStatistics delta = new InstrumentationStatistics(this);
		// Example: msgsReceived of 150 now and 120 in older gives 30 for the interval. A result
		// can be negative if init or a setter reset the counters between the two snapshots.
		delta.msgObjectsCreated -= older.msgObjectsCreated;
		delta.msgObjectsDeleted -= older.msgObjectsDeleted;
		delta.msgsCompleted -= older.msgsCompleted;
		delta.msgsReceived -= older.msgsReceived;
		delta.stepsCompleted -= older.stepsCompleted;
		delta.stepsStarted -= older.stepsStarted;
		delta.stmtsExecuted -= older.stmtsExecuted;
		delta.onErrorCount -= older.onErrorCount;
		delta.disabledCount -= older.disabledCount;
		delta.responseTime -= older.responseTime;
		delta.onErrorUnhandledCount -= older.onErrorUnhandledCount;
		delta.sequencerThreadsCreated -= older.sequencerThreadsCreated;
		delta.sequencerThreadsDestroyed -= older.sequencerThreadsDestroyed;
		return delta;
	}

}
