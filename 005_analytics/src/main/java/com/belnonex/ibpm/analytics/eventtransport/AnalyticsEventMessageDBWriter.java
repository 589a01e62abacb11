package com.belnonex.ibpm.analytics.eventtransport;

import com.belnonex.ibpm.analytics.events.CommonEvent;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.AnalyticEventMessageStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
 * AnalyticsEventMessageDBWriter is an implementation of AnalyticEventMessageSender which write an Analytics Event message which represent an audit trail 
 * of the process execution into analytics_event_message table.      
 */

public class AnalyticsEventMessageDBWriter implements AnalyticEventMessageSender
{ 
    /**
     * Shared by all writer instances. It starts true and is recomputed before every send, so a
     * suspension lifts once the old messages are gone.
     */
    private static boolean isAnalyticsIntegrationActive = true;
    /**
     * Holds the time in milliseconds of the oldest stored message, refreshed on each status check;
     * 0 is treated as no stored message.
     */
    private static long oldestEventMessageStoredDate = 0L;
    private DebugLog dLog = new DebugLog("AnalyticsEventMessageDBWriter", 1);

    public AnalyticsEventMessageDBWriter() 
    {}  
  

  /** getOldestEventMessageStoredDate gets the oldest analytic event stored date and time from database
   *  @param dbService is used for database operation handler
   *  @return long date stamp.
   *  @exception ServerOperationFailed is thrown if any other exception occur
   */  
  private long getOldestEventMessageStoredDate(DbService dbService) throws ServerOperationFailed {
      long dt = 0;
      
      try
      {
          dt = dbService.getOldestAnalyticEventMessageStoredDate();      
      }        
      catch(Exception e)
      {
          // Any failure, including a runtime exception, is wrapped as code 21024, so callers see a
          // single checked type.
          throw new ServerOperationFailed(21024, e);
      }      
      
      return dt;      
  }  
  
  
  /** writeEventDMessageToDB write an event message to Analytic Event message table
   *  @param dbService is used for database operation handler
   *  @param eventData is the event to be serialized into the event message structure.
   *  @exception ServerOperationFailed is thrown if any other exception occur
   */
  private void writeEventDMessageToDB(DbService dbService, CommonEvent eventData) throws ServerOperationFailed {
      dLog.prn(2, "writeEventDMessageToDB(): Started: " +  eventData.getHistoryId());      
      try{
          AnalyticEventMessageStruct eventMessage = new AnalyticEventMessageStruct();
          eventMessage.storedTime = System.currentTimeMillis();
          
          // to write and convert an IBPM Analytics Event into byte array
          ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
          // Java serialization: eventData and everything it references must be Serializable.
          // Otherwise writeObject throws and the failure is reported as code 21025.
          ObjectOutputStream out = new ObjectOutputStream(byteArray);
          out.writeObject(eventData);
          out.close();
          
          // The bytes are taken only after close, which flushes the object stream's internal
          // buffer; taking them earlier could give a truncated array.
          eventMessage.eventData = byteArray.toByteArray();          
          dbService.createAnalyticEventMessage(eventMessage);
      }     
      catch (Exception e){
          throw new ServerOperationFailed (21025,e);
      }      
      
      dLog.prn(2, "writeEventDMessageToDB(): Completed: ");
  }
    
  /** isAnalyticsCollectEventData returns true if Analytics is still
   *  collecting event data
   *  @param dbService is used for database operation handler.
   *  @return true if analytics is still collecting Analytics Event message.
   *  @exception ServerOperationFailed is thrown if any other exception occur
   */
  private boolean isAnalyticsCollectEventData(DbService dbService) throws ServerOperationFailed {
      boolean ret = true;  

      dLog.prn(2,"isAnalyticsCollectEventData(): Started: " + oldestEventMessageStoredDate );      
      
      long currentTime;
      long t;
      
      // get the update oldest message time stored in the database
      long oldest = getOldestEventMessageStoredDate(dbService);
      oldestEventMessageStoredDate = oldest;
      // With no stored message there is nothing to age out, so collection continues.
      if (oldest != 0) {
          currentTime = System.currentTimeMillis();  
          
          // to convert hours time in millisecond
          t = BaseSystemEnvironment.vAnalyticIntegrationSuspendHours * 60L * 60L * 1000L; 
          
          // check if oldestEventMessageStoredDate is older than update time less than analyticIntegrationSuspendHours hours            
          if (oldest < (currentTime - t)) {
              // With 24 hours, a message stored 25 hours ago stops collection. One stored exactly
              // 24 hours ago does not, because the comparison is strict.
              ret = false;
          }
      } 
      
      dLog.prn(2,"isAnalyticsCollectEventData(): Completed: " + ret);
      return ret;
  }


  /** setAnalyticsIntegrationActive sets the global flag for Analyics integration.
   *  @param val true if Analytics integration are executed.
   */
   private void setAnalyticsIntegrationActive(boolean val) {     
       // Logs only on a change of state, so 21022 or 21023 is written once per transition rather
       // than once per event.
       synchronized (AnalyticsEventMessageDBWriter.class) {
       if (isAnalyticsIntegrationActive != val) {
           isAnalyticsIntegrationActive = val;
           if (isAnalyticsIntegrationActive) {
               dLog.prn(-1, 21022);
           } else {
               dLog.prn(-1, 21023);
           }
       }
       }
   }

   
  /** updateAnalyticsIntegrationStatus updates the status of integration based on the
   *  stored date of the oldest analytic event message
   *  @param dbService is used for database operation handler
   *  @return the status computed by this call.
   *  @exception ServerOperationFailed is thrown if any other exception occur
   */
  private boolean updateAnalyticsIntegrationStatus(DbService dbService) throws ServerOperationFailed {     
      // A value of 0 disables the age check and skips the database query altogether.
      boolean active = true;
      if (BaseSystemEnvironment.vAnalyticIntegrationSuspendHours == 0) {
          // Analytics work as normal.. Always set to true
          setAnalyticsIntegrationActive(true);
      } else {
          // Analytics Integration continue as long as the oldest event in the table has stored date less than analyticIntegrationSuspendHours hours
          active = isAnalyticsCollectEventData(dbService);
          setAnalyticsIntegrationActive(active);
      }      
      return active;
  }
  
  
  /** sendMessage sends an Analytics Event message which represent an audit trail of
   *  the process execution.
   *  @param dbService is used for database operation handler
   *  @param eventMessage as an event message is to be sent.
   *  @exception ServerOperationFailed is thrown if any other exception occur
   */
  public void sendMessage(DbService dbService, CommonEvent eventMessage) throws ServerOperationFailed {
      dLog.prn(2, "sendMessage(): Started");    
      
      // Checked before the status update, which needs the database.
      if (dbService == null) {
          throw new ServerOperationFailed(21025);          
      }

      // Status is refreshed on every call, which costs one query per event when a suspend window
      // is set. If that query fails, the exception propagates and the event is not written.
      // Each thread acts on the status it computed; only the shared flag is updated under the lock.
      if (updateAnalyticsIntegrationStatus(dbService)) {
          // write the message to the database
          writeEventDMessageToDB(dbService, eventMessage);    
      }
      
      dLog.prn(2, "sendMessage(): Completed");      
  }
  
}
