/*
 * Writes process instances to the ProcessInstance table and, through the shared statement handler
 * inherited from DbProcessInstance, writes their child rows as well. create inserts the main row
 * and then adds arrows, activities, the data set and owners, in that order. update rewrites the
 * main row and then picks which arrows and activities to rewrite from consumerType and
 * modifiedIdTable. After that it always rewrites the data set and any timers. Every method binds
 * one statement on _stmtHandler and closes it in a finally block before the child writers reuse
 * the same handler. The initiator, label, title and owner values are each stored twice, once as
 * given and once lowercased in a matching Lower column, with an empty string used when the value
 * is null.
 */
package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.impl.DbActivityInstance;
import com.belnonex.iflow.dbadapter.impl.DbArrowInstance;
import com.belnonex.iflow.dbadapter.impl.DbObjectFactory;
import com.belnonex.iflow.dbadapter.impl.DbProcessDataSet;
import com.belnonex.iflow.dbadapter.impl.DbProcessInstance;
import com.belnonex.iflow.dbadapter.impl.DbTimerInstance;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.utilities.Util;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

public class SYMFOProcessInstance extends DbProcessInstance
{
  /**
   * Each instance has its own logger, and every method here logs its start and end at level 2.
   */
  public DebugLog dLog = new DebugLog("SYMFOProcessInstance"); 


  public SYMFOProcessInstance(StatementHandler stmtHandler)
  {
    super(stmtHandler);
    
    dLog.prn(2, "SYMFOProcessInstance(): Inside Constructor");
  }
  /**
   * delete all associated process instances for the specified process definition.
   *
   * @param processDefId the id of the process definition.
   */
  public void deleteForProcessDefinition(long processDefId)
      throws SQLException
  {
    dLog.prn(2, "deleteForProcessDefinition("+processDefId+"): Started");
    // getForProcessDefinition and delete come from the base class, and instances are deleted one
    // at a time. An exception stops the loop, so instances later in the array are not touched.
    ProcessInstanceStruct[] procInstStruct = getForProcessDefinition( processDefId);     
    for (int i = 0; i < procInstStruct.length; i++)
    {
      delete(procInstStruct[i].processInstanceId);
    }
    dLog.prn(2, "deleteForProcessDefinition(): Completed");
  }

  /**
   * Takes three parameters: the instance id, the owner as given, and its lowercased copy for the
   * ownerLower column.
   */
  private static final String SQL_ADD_PROC_OWNER =
          "INSERT INTO ProcessInstanceOwner (processInstanceId, owner, ownerLower) VALUES (?, ?, ?)";
  
  public void addProcessOwners(long processInstanceId, String[] owners) throws SQLException
  {
    dLog.prn(2, "addProcessOwners("+processInstanceId+", array of Owners): Started");
    
    // An empty array returns before any statement is prepared. A null array throws
    // NullPointerException here because length is read directly.
    if(owners.length <= 0)
    {
        dLog.prn(2, "addProcessOwners(): Completed");
        return;
    }
    
    // The global flag chooses the path. Either each owner row is inserted by a batched INSERT, or
    // all owners go as packed text to the CreateProcessOwners procedure.
    if(!SystemEnvironment.vDBUseDBProcedures)            
    {    
        _stmtHandler.setStatement(SQL_ADD_PROC_OWNER);

        try
        {
           for(int i=0; i< owners.length; i++)
           {
                  _stmtHandler.setLong(1, processInstanceId);
                  _stmtHandler.setString(2, owners[i]);
                  // A null owner is bound as null in the owner column but as an empty string in
                  // ownerLower.
                  if ( owners[i] == null ){
                       _stmtHandler.setString(3, "");
                  }
                  else {
                       _stmtHandler.setString(3, (owners[i]).toLowerCase());
                  }
                  // Called once for each owner after its three parameters are bound.
                  // clearBatchSQL(false) runs once the loop ends.
                  _stmtHandler.executeBatchSQL(false);		
           }
           _stmtHandler.clearBatchSQL(false);
        } 
        finally 
        {
           // Closing in finally frees the handler even when an insert fails. This matters because
           // create goes on to use the same handler after calling this method.
           _stmtHandler.closeStatement();
        }              
     }
     else
     {       
        // Builds one comma-separated string in which each owner is trimmed and prefixed with 'p',
        // and a null owner becomes a bare 'p'. For example, {"Ann ", null, "bob"} becomes
        // "pAnn,p,pbob".
        StringBuffer tmpStr = new StringBuffer();
        String comma = ",";

        for (int i = 0; i< owners.length-1; i++)
        {
            tmpStr.append('p').append(owners[i] == null ? "" : owners[i].trim()).append(comma);

        }
        // The last owner is appended outside the loop so that the string has no trailing comma.
        tmpStr.append('p').append(owners[owners.length-1] == null ? "" : owners[owners.length-1].trim());
        _stmtHandler.setCallableStatement("{call CreateProcessOwners(?,?,?)}");

        try
        {
           boolean bDone = false;
           String powners = null;
           String respsNext = tmpStr.toString();
           // Chunk size, in characters, for each procedure call. A packed string longer than this
           // is sent in several calls.
           int length = 1000;

            while (!bDone) {
              powners = respsNext;
              // getSubstring is inherited and picks a piece no longer than length. The remainder
              // starts one character after that piece, so the character at the cut is dropped,
              // which keeps entries whole only if that character is the separating comma.
              if (powners.length() > length) { // if string is longer then length
                // get the substring upto length
                powners = getSubstring(respsNext, length);
                respsNext = respsNext.substring(powners.length() + 1);
              } else {
                bDone = true;
              }

              _stmtHandler.setLong(1, processInstanceId);
              _stmtHandler.setString(2, powners);

              if ( powners == null ){
                   _stmtHandler.setString(3, "");
              }
              else {
                   // The whole chunk is lowercased as a single string, so every owner in it lands
                   // lowercased in the third parameter.
                   _stmtHandler.setString(3, powners.toLowerCase());
              }
              _stmtHandler.executeBatchSQL(false);
            }
            _stmtHandler.clearBatchSQL(false);
        }
        finally
        {
           _stmtHandler.closeStatement();
        }
     }
     dLog.prn(2, "addProcessOwners(): Completed");
  }

  /**
   * Has 19 placeholders, bound in create in the same order as the column list. Reordering a column
   * means renumbering every setter after it.
   */
  private static final String SQL_CREATE =
            "INSERT INTO ProcessInstance"
            + " (processInstanceId, "
            + "processDefinitionId, parentId, state, initiator, initiatorLower, priority, createdTime"
            + ", label, labelLower, title, titleLower, description"
            + ", attachments, closedTime, sequenceId, parentProcessURI, applicationContainerId"
            + ", dueDateExpireTime) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            
  /**
   * Inserts the main row first and its children afterwards, so that the ProcessInstance row exists
   * before arrow, activity, data set and owner rows are written for its processInstanceId.
   */
  public void create(ProcessInstanceStruct processInst) throws SQLException
  {
    dLog.prn(2, "create(): Started");
    _stmtHandler.setStatement(SQL_CREATE);

    // tableName, idColumnName and lobColumnName come from the base class. The object carries the
    // row id along with the attachments payload, so that setBlob can write the LOB for this row.
    DataTransferObject _data = new DataTransferObject(tableName);

    try
    {
      _stmtHandler.setLong(1, processInst.processInstanceId);
      
      _stmtHandler.setLong(2, processInst.processDefinitionId);

      _stmtHandler.setLong(3, processInst.parentId);

      _stmtHandler.setInt(4, processInst.state);

      _stmtHandler.setString(5, processInst.initiator);
      if ( processInst.initiator == null ){
           _stmtHandler.setString(6, "");
      }
      else {
           _stmtHandler.setString(6, (processInst.initiator).toLowerCase());
      }

      _stmtHandler.setInt(7, processInst.priority);

      // createdTime is read as milliseconds since the epoch, which is what the Timestamp(long)
      // constructor expects.
      Timestamp createdTime = new Timestamp(processInst.createdTime);
      _stmtHandler.setTimestamp(8, createdTime);
      
      _stmtHandler.setString(9, processInst.label);
      if ( processInst.label == null ){
           _stmtHandler.setString(10, "");
      }
      else {
           _stmtHandler.setString(10, (processInst.label).toLowerCase());
      }   
      _stmtHandler.setString(11, processInst.title);
      if ( processInst.title == null ){
           _stmtHandler.setString(12, "");
      }
      else {
           _stmtHandler.setString(12, (processInst.title).toLowerCase());
      }      
      
      _stmtHandler.setString(13, processInst.description);
                 
       // The id is passed as text with type NUMERIC. The attachments are not bound directly but
       // handed to setBlob through the transfer object.
       _data.setColumnDetails(idColumnName, Types.NUMERIC, ""+processInst.processInstanceId); 
       _data.setLOBDetails(lobColumnName, Types.BLOB, processInst.attachments);
       _data.addRow(); 
       _stmtHandler.setBlob(14, _data);
      
      
      // closed time is not set on creation
      _stmtHandler.setNull(15, Types.TIMESTAMP);
      
      // Parameter 15 above is closedTime, bound as null. sequenceId is parameter 16, and parameter
      // 19 is left to the inherited setDueDate.
      _stmtHandler.setInt(16, processInst.sequenceId);
      _stmtHandler.setString(17, processInst.parentProcessURI);
      
      // store the application container Id
      _stmtHandler.setLong(18, processInst.applicationContainerId);
      
      // Store Due Date Expire Time
      setDueDate(processInst, _stmtHandler, 19);

      // Only one statement is open on the handler at a time. It is closed in finally before the
      // child writers below prepare their own statements.
      _stmtHandler.executeUpdate();
    }
    finally
    {
      _stmtHandler.closeStatement();
      _data = null;
    }

    // Arrows are written only when the array is non-empty. With batch support the whole array goes
    // in one call; without it, each arrow is inserted separately.
    if (processInst.arrows != null && processInst.arrows.length > 0)
    {
      DbArrowInstance dbArrowInst   = new DbArrowInstance(_stmtHandler);
      if ( _stmtHandler.getUsageContext().isBatchUpdateSupported() ){
                  dbArrowInst.create(processInst.arrows);
      }
      else {
           for (int i = 0; i < processInst.arrows.length; i++)
           {  
                  ArrowInstanceStruct arrowInst = processInst.arrows[i];
                  dbArrowInst.create(arrowInst);
           }
      }
    
    }

    // Unlike arrows, activities are checked only for null, so an empty array still reaches the
    // array form of create when batch update is supported.
    if (processInst.activities != null)
    {
      DbActivityInstance dbActivityInst = DbObjectFactory.getDbActivityInstance(_stmtHandler);
      if ( _stmtHandler.getUsageContext().isBatchUpdateSupported() ){
           dbActivityInst.create(processInst.activities);
      }
      else {
           for (int i = 0; i < processInst.activities.length; i++) {
                ActivityInstanceStruct activityInst = processInst.activities[i];
                dbActivityInst.create(activityInst);
           } 
      }
    }
    
    if(processInst.dataSet != null)
    {
        DbProcessDataSet dbProcDataSet = new DbProcessDataSet(_stmtHandler);
        dbProcDataSet.create(processInst.dataSet);
    }
        
    // The owners collection is converted to a String array. If that array is empty,
    // addProcessOwners returns without writing anything.
    if(processInst.owners != null)
    {
        addProcessOwners(processInst.processInstanceId, Util.convertToStringArray(processInst.owners));  
    }
    dLog.prn(2, "create(): Completed");
  }

  /**
   * closedTime is not in the SET list, so an update never changes the stored closed time.
   * processInstanceId is the eighteenth and last parameter, used in the WHERE clause.
   */
  private static final String SQL_UPDATE =
          "UPDATE ProcessInstance SET "
          + "processDefinitionId = ?,parentId = ?, state = ?, initiator = ?, initiatorLower = ?, priority = ?, createdTime = ?"
          + ", label = ?, labelLower = ?, title = ?, titleLower =?, description = ?"
          + ", attachments = ?"
          + ", sequenceId = ?, parentProcessURI = ?, applicationContainerId = ?"
          + ", dueDateExpireTime = ? "
          + "WHERE processInstanceId = ? ";

  /**
   * Rewrites every column of the row except closedTime. It then updates child rows, either all of
   * them or only the ids listed in modifiedIdTable, as chosen by consumerType.
   */
  public void update(ProcessInstanceStruct processInst, DbObjectTypeEnum consumerType, Hashtable modifiedIdTable) throws SQLException
  {
    dLog.prn(2,"update(processInst:"+processInst.processInstanceId+")");
    _stmtHandler.setStatement(SQL_UPDATE);

    DataTransferObject _data = new DataTransferObject(tableName);
    try
    {
        _stmtHandler.setLong(1, processInst.processDefinitionId);

        _stmtHandler.setLong(2, processInst.parentId);

        _stmtHandler.setInt(3, processInst.state);
        
        _stmtHandler.setString(4, processInst.initiator);
        if ( processInst.initiator == null ){
             _stmtHandler.setString(5, "");
        }
        else {
             _stmtHandler.setString(5, (processInst.initiator).toLowerCase());
        }    

        _stmtHandler.setInt(6, processInst.priority);
                
        Timestamp createdTime = new Timestamp(processInst.createdTime);
        _stmtHandler.setTimestamp(7, createdTime);

        _stmtHandler.setString(8, processInst.label);
        if ( processInst.label == null ){
             _stmtHandler.setString(9, "");
        }
        else {
             _stmtHandler.setString(9, (processInst.label).toLowerCase());
        }   
        _stmtHandler.setString(10, processInst.title);
        if ( processInst.title == null ){
             _stmtHandler.setString(11, "");
        }
        else {
             _stmtHandler.setString(11, (processInst.title).toLowerCase());
        } 

        _stmtHandler.setString(12, processInst.description);

        _data.setColumnDetails(idColumnName, Types.NUMERIC, ""+processInst.processInstanceId); 
        _data.setLOBDetails(lobColumnName, Types.BLOB, processInst.attachments);
        _data.addRow(); 
        _stmtHandler.setBlob(13, _data);
        // closed time not handled yet.
        _stmtHandler.setInt(14, processInst.sequenceId);
        
        _stmtHandler.setString(15, processInst.parentProcessURI);
        
        // store the application container Id
        _stmtHandler.setLong(16, processInst.applicationContainerId);
        
        // Store Due Date Expire Time
        setDueDate(processInst, _stmtHandler, 17);
        
        // Binds the key of the row being updated. If no row has this id, executeUpdate changes
        // nothing, and the child updates below still run.
        _stmtHandler.setLong(18, processInst.processInstanceId);

        _stmtHandler.executeUpdate();
    }
    finally
    {
      _stmtHandler.closeStatement();
      _data = null;
    }

    // Batch support is read once and used only in the default branch. The selective branches
    // always call the array form of update.
    boolean isSupportBatchUpdate = _stmtHandler.getUsageContext().isBatchUpdateSupported();
    //update Arrows and Activities
    DbArrowInstance dbArrowInst = new DbArrowInstance(_stmtHandler);
    DbActivityInstance dbActivityInst = DbObjectFactory.getDbActivityInstance(_stmtHandler);
    // If consumerType or modifiedIdTable is null, type stays -1. The switch then takes the default
    // branch and updates every arrow and activity.
    int type = -1;
    if(consumerType != null && modifiedIdTable != null)
    {
        type = consumerType.value();
    }

    // Value 0 updates the listed arrows only, and value 3 updates the listed activities and then
    // the listed arrows. Ids are read from Vectors of Long stored under the keys Long(0) and
    // Long(3), and any other type value falls to default.
    switch(type) {
        case 0:
                //Arrow
                Vector arrIdSet = (Vector)modifiedIdTable.get(new Long(0));
                if(processInst.arrows != null && processInst.arrows.length > 0 && arrIdSet != null)
                {    
                    Vector arrowInstVec = new Vector();

                    // For each modified id, the first arrow with that id is taken. Ids with no
                    // matching arrow are skipped, and a repeated id adds the same arrow twice. For
                    // example, ids [5, 9] with arrows 9, 5, 7 give [arrow 5, arrow 9].
                    for(int k = 0; k < arrIdSet.size(); k++)
                    {                        
                        
                        long id = ((Long)arrIdSet.get(k)).longValue();
                        
                        for(int i=0; i<processInst.arrows.length; i++)
                        {
                            ArrowInstanceStruct arrowInst = processInst.arrows[i];
                            if(arrowInst.arrowInstanceId == id)
                            {
                                arrowInstVec.addElement(arrowInst);
                                break;
                            }
                        }
                    }
                    
                    // When none of the listed ids match an arrow, no update call is made.
                    if( arrowInstVec.size() > 0 )
                    {
                          ArrowInstanceStruct arrowInsts[] = new ArrowInstanceStruct[arrowInstVec.size()];
                          arrowInstVec.copyInto(arrowInsts);
                          dbArrowInst.update(arrowInsts); 
                    }
                }
                break;

        // Activities are matched through getActivityInstanceId, in the same id-by-id order used
        // for arrows. The arrow pass that follows repeats case 0.
        case 3:
                //ACTIVITY
                Vector actIdSet = (Vector)modifiedIdTable.get(new Long(3));
                // An empty or missing activity list skips the activity pass, but the arrow pass
                // below still runs.
                if(processInst.activities != null && processInst.activities.length > 0 && actIdSet != null)
                {    
                    Vector activityInstVec = new Vector();

                    for(int k = 0; k < actIdSet.size(); k++)
                    {
                        long id = ((Long)actIdSet.get(k)).longValue();
                        
                        for(int i=0; i<processInst.activities.length; i++)
                        {
                            ActivityInstanceStruct activityInst = processInst.activities[i];
                            if(activityInst.getActivityInstanceId() == id)
                            {
                                activityInstVec.addElement(activityInst);
                                break;
                            }
                        }
                    }
                    
                    // update is called only when at least one listed id matched an activity.
                    if( activityInstVec.size() > 0 )
                    {
                          ActivityInstanceStruct activityInsts[] = new ActivityInstanceStruct[activityInstVec.size()];
                          activityInstVec.copyInto(activityInsts);
                          dbActivityInst.update(activityInsts);
                    }
                }
                
                //Arrow
                Vector arrIdSet1 = (Vector)modifiedIdTable.get(new Long(0));
                // The same id-to-arrow matching as in case 0, here run after the activities have
                // been updated.
                if(processInst.arrows != null && processInst.arrows.length > 0 && arrIdSet1 != null)
                {    
                    Vector arrowInstVec = new Vector();

                    for(int k = 0; k < arrIdSet1.size(); k++)
                    {                        
                        
                        long id = ((Long)arrIdSet1.get(k)).longValue();
                        
                        for(int i=0; i<processInst.arrows.length; i++)
                        {
                            ArrowInstanceStruct arrowInst = processInst.arrows[i];
                            if(arrowInst.arrowInstanceId == id)
                            {
                                arrowInstVec.addElement(arrowInst);
                                break;
                            }
                        }
                    }
                    
                    if( arrowInstVec.size() > 0 )
                    {
                          ArrowInstanceStruct arrowInsts[] = new ArrowInstanceStruct[arrowInstVec.size()];
                          arrowInstVec.copyInto(arrowInsts);
                          dbArrowInst.update(arrowInsts);
                    }
                }
                break;

        // Also reached for any consumerType value other than 0 or 3. Arrows are updated before
        // activities, and both are skipped when their arrays are null or empty.
        default:
        
                if (processInst.arrows != null && processInst.arrows.length > 0)
                {   
                  if(isSupportBatchUpdate){
                              dbArrowInst.update(processInst.arrows);
                  }
                  else {
                        for (int i = 0; i < processInst.arrows.length; i++)
                        { 
                          ArrowInstanceStruct  arrowInst = processInst.arrows[i];
                          dbArrowInst.update(arrowInst);
                        }                  
                  }
                }

               // Uses the single call when batch update is supported, and otherwise updates each
               // activity on its own.
               if (processInst.activities != null && processInst.activities.length > 0)
               {
                  if( isSupportBatchUpdate ){
                               dbActivityInst.update(processInst.activities);
                  }
                  else {
                        for (int i = 0; i < processInst.activities.length; i++) 
                        {
                          ActivityInstanceStruct activityInst = processInst.activities[i];
                          dbActivityInst.update(activityInst);
                        }                 
                  }
               }
    } //switch
    
    // Runs after every branch of the switch, so a non-null data set is rewritten whichever
    // children were picked.
    if(processInst.dataSet != null)
    {
        DbProcessDataSet dbProcDataSet = new DbProcessDataSet(_stmtHandler);
        dbProcDataSet.update(processInst.dataSet);
    }

    // Timers are written only here. create never writes processInst.timers.
    if(processInst.timers != null && processInst.timers.length > 0)
    {
        DbTimerInstance dbTimerInstance = new DbTimerInstance(_stmtHandler);
        dbTimerInstance.update(processInst.timers);
    }
  }

}
