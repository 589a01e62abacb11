/*
 * Stores process definitions in the ProcessDefinition table and carries each create, update or
 * delete through to the related definition tables, all through one shared StatementHandler. create
 * and update bind a single row whose scripts, Java action sets, form path and extended attributes
 * are packed into one serialized BLOB. They then write the child activity, arrow, timer, dataset
 * and trigger definitions, passing whole arrays when the database supports batch updates and
 * single items otherwise. delete reads the label and application container first, removes
 * dependent rows, the cached access entry and the process instances, then deletes the row. It
 * removes the version entry only when no definition with that label and container remains. Each
 * method closes its own statement in a finally block before the handler is passed on to the next
 * helper.
 */
package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.impl.DbActivityDefinition;
import com.belnonex.iflow.dbadapter.impl.DbArrowDefinition;
import com.belnonex.iflow.dbadapter.impl.DbDataSetDefinitionValues;
import com.belnonex.iflow.dbadapter.impl.DbProcessDataSetDefinition;
import com.belnonex.iflow.dbadapter.impl.DbProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.DbProcessDefinitionVersion;
import com.belnonex.iflow.dbadapter.impl.DbProcessTimerDefinition;
import com.belnonex.iflow.dbadapter.impl.DbTriggerDefinition;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;

public class SYMFOProcessDefinition extends DbProcessDefinition
{
	/**
	 * Debug logger; every entry point here logs its call at level 2.
	 */
	public DebugLog dLog = new DebugLog("SYMFOProcessDefinition");
	/**
	 * Twenty-three placeholders whose order matches the setter positions in create: the id comes
	 * first and the serialized BLOB is at position 11.
	 */
	private static final String SQL_CREATE = "INSERT INTO ProcessDefinition  (processDefinitionId, label, labelLower, processTypeId,  templateIdentifier, templateIdentifierLower,  owner, ownerLower, title, description, longRaw, state, processOwnerRole, majorVersion,  minorVersion, parentVersion, versionComment, creationTime,  organization,  flags, sequenceId, priority, applicationContainerId ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Binding order differs from SQL_CREATE: templateIdentifier moves to positions 8 and 9, the
	 * BLOB is at 10, and the id is the last parameter (23) because it belongs to the WHERE clause.
	 */
	private static final String SQL_UPDATE = "UPDATE ProcessDefinition SET  label = ?, labelLower = ?, processTypeId = ?, owner = ?, ownerLower = ?, title = ?, description = ?,  templateIdentifier = ?, templateIdentifierLower =?, longRaw = ?, state = ?,  processOwnerRole = ? , majorVersion = ?, minorVersion = ?,  parentVersion = ?, versionComment = ?, creationTime = ?,  organization = ?, flags = ?, sequenceId = ?, priority = ?, applicationContainerId = ?  WHERE processDefinitionId = ? ";

	/**
	 * Hands the handler to the superclass; every method here works through the inherited
	 * _stmtHandler.
	 */
	public SYMFOProcessDefinition(StatementHandler stmtHandler)
	{
		super(stmtHandler);
	}

	/**
	 * Deletes children first and the definition row after them, then cleans up the version entry
	 * if this was the last definition sharing its label and container.
	 */
	public void delete ( long processDefId ) throws SQLException
	{
	   dLog.prn(2,"delete("+processDefId+")");
	   ResultSet rs=  null;
	   // If the id has no row, procDefName stays null and appContId stays 0, and those are the
	   // values the later count query and version delete receive.
	   String procDefName = null;
	   long appContId = 0;
	   int tCount = 0;

	   // The label and container are read before anything is deleted, because the version cleanup
	   // at the end needs them and the row will be gone by then.
	   _stmtHandler.setStatement("SELECT label, applicationContainerId FROM ProcessDefinition WHERE processDefinitionId = ?");
	   try
	   {
		   _stmtHandler.setLong(1,processDefId);
		   rs = _stmtHandler.executeQuery();

		   if (rs.next())
		   {
			  procDefName = rs.getString("label");
			  appContId = rs.getLong("applicationContainerId");
		   }
	   }
	   finally
	   {
		   // The result set and statement are closed here so the same handler can be given a new
		   // statement by the helpers below.
		   if (rs != null)
			   rs.close();
		   rs = null;
		   _stmtHandler.closeStatement();
	   }

	   // Dependent arrow, timer, dataset, dataset value, activity and trigger rows for this id are
	   // removed before the definition row itself.
	   DbArrowDefinition dbArrowDef = new DbArrowDefinition(_stmtHandler);
	   dbArrowDef.deleteForProcessDefinition(processDefId);

	   DbProcessTimerDefinition dbProcTimerDef = new DbProcessTimerDefinition(_stmtHandler);
	   dbProcTimerDef.deleteForProcessDefinition(processDefId);

	   DbProcessDataSetDefinition dbProcDataSetDef = new DbProcessDataSetDefinition(_stmtHandler);
	   dbProcDataSetDef.deleteForProcessDefinition(processDefId);

	   DbDataSetDefinitionValues dbDataSetDefinitionValues = new DbDataSetDefinitionValues(_stmtHandler);
	   dbDataSetDefinitionValues.deleteForProcessDefinition(processDefId);

	   DbActivityDefinition dbActivityDef = new DbActivityDefinition(_stmtHandler);
	   dbActivityDef.deleteForProcessDefinition(processDefId);

	   DbTriggerDefinition dbTriggerDef = new DbTriggerDefinition(_stmtHandler);
	   dbTriggerDef.deleteForProcessDefinition(processDefId);

		DbUtilities dbUtilities = new DbUtilities(_stmtHandler);
		// Drops the cached "ProcDefAccess" value keyed by this id, so later lookups do not see the
		// deleted definition.
		dbUtilities.removeCachedValue("ProcDefAccess", processDefId);

	   // Process instances are removed before the definition row itself is deleted.
	   SYMFOProcessInstance dbProcInst = new SYMFOProcessInstance(_stmtHandler);
	   dbProcInst.deleteForProcessDefinition(processDefId);

	   // Once we've deleted all the relationships we can delete the Process Definition

	   _stmtHandler.setStatement("DELETE FROM  ProcessDefinition WHERE processDefinitionId = ?");

	   // The statement is closed in finally even if the delete throws, leaving the handler
	   // reusable.
	   try
	   {
		   _stmtHandler.setLong(1,processDefId);
		   _stmtHandler.executeUpdate();
	   }
	   finally
	   {
		   _stmtHandler.closeStatement();
	   }

	   // Now check to see if we have any other references to the definitions in the version table,
	   // if not we can delete it

	   _stmtHandler.setStatement("SELECT  count(*) FROM ProcessDefinition WHERE label = ? AND applicationContainerId = ?");

	   // Counts the definitions that still share the label and container. For example, with two
	   // versions labelled "Order" in container 5, deleting one leaves a count of 1 and the
	   // version entry is kept; deleting the other gives 0.
	   try
	   {
		   _stmtHandler.setString(1,procDefName);
		   _stmtHandler.setLong(2,appContId);

		   rs = _stmtHandler.executeQuery();

		   if (rs.next())
			   tCount = rs.getInt(1);
	   }
	   finally
	   {
		   if (rs != null)
			   rs.close();
		   _stmtHandler.closeStatement();
	   }
	   
	   if (tCount == 0)
	   {
		   DbProcessDefinitionVersion dbProcDefVer = new DbProcessDefinitionVersion(_stmtHandler);
		   // The version entry is deleted by label and container, not by id, because it is shared
		   // across all definitions with that pair.
		   dbProcDefVer.delete(procDefName,appContId);
	   }

	}

	/**
	 * Inserts the definition row with its serialized BLOB, then inserts the child definitions.
	 * Children are written only after the parent row succeeds, because any exception in the insert
	 * is rethrown before they are reached.
	 */
	public void create ( ProcessDefinitionStruct processDef ) throws SQLException
	{
		dLog.prn(2,"create()");
	   _stmtHandler.setStatement(SQL_CREATE);
	   // Carries the id and the BLOB bytes to setBlob. tableName, idColumnName and lobColumnName
	   // come from the superclass.
	   DataTransferObject _data = new DataTransferObject(tableName);

	   try
	   {
		   // Hashtable rejects null values. Each Java action set is therefore replaced by ""
		   // before it is stored, and because this is done on the caller's struct, the caller sees
		   // "" afterwards.
		   Hashtable hashtableIn = new Hashtable();
		   hashtableIn.put("initScript", processDef.initScript);
		   hashtableIn.put("commitScript", processDef.commitScript);
		   hashtableIn.put("processOwnerScript", processDef.processOwnerScript);

		   if (processDef.initJavaActionSet == null)
			   processDef.initJavaActionSet = "";
		   hashtableIn.put("initJavaActionSet", processDef.initJavaActionSet);
		   if (processDef.commitJavaActionSet == null)
			   processDef.commitJavaActionSet = "";
		   hashtableIn.put("commitJavaActionSet", processDef.commitJavaActionSet);
		   if (processDef.processOwnerJavaActionSet == null)
			   processDef.processOwnerJavaActionSet = "";
		   hashtableIn.put("processOwnerJavaActionSet", processDef.processOwnerJavaActionSet);
		   if (processDef.onAbortJavaActionSet == null)
			   processDef.onAbortJavaActionSet = "";
		   // The stored keys differ from the field names (onAbortJavaActionSet is stored under
		   // "abortJavaActionSet", and likewise for resume and suspend). Code that reads the BLOB
		   // back must use these keys.
		   hashtableIn.put("abortJavaActionSet", processDef.onAbortJavaActionSet);
		   if (processDef.onResumeJavaActionSet == null)
			   processDef.onResumeJavaActionSet = "";
		   hashtableIn.put("resumeJavaActionSet", processDef.onResumeJavaActionSet);
		   if (processDef.onSuspendJavaActionSet == null)
			   processDef.onSuspendJavaActionSet = "";
		   hashtableIn.put("suspendJavaActionSet", processDef.onSuspendJavaActionSet);
		   if (processDef.errorJavaActionSet == null)
			   processDef.errorJavaActionSet = "";
		   hashtableIn.put("errorJavaActionSet", processDef.errorJavaActionSet);
		   hashtableIn.put("description", processDef.description);

		   // formPath is dereferenced, so it must be non-null. An empty array is stored as a fresh
		   // empty array.
		   if (processDef.formPath.length > 0)
			   hashtableIn.put("formPath",processDef.formPath);
		   else
			   hashtableIn.put("formPath",new byte[0]);

           // When extendedAttributes is null the key is left out of the table entirely rather than
           // stored as empty.
           if (processDef.extendedAttributes != null)
               hashtableIn.put("extendedAttributes",processDef.extendedAttributes);

		   _stmtHandler.setLong(1, processDef.processDefinitionId);
		   _stmtHandler.setString(2, processDef.label);
		   // The original column receives the value as given, even if it is null. The matching
		   // *Lower column receives the lower-cased copy ("OrderFlow" becomes "orderflow"), or ""
		   // when the value is null; the same pattern applies to templateIdentifier and owner.
		   if (processDef.label == null)
			   _stmtHandler.setString(3, "");
		   else
			   _stmtHandler.setString(3, processDef.label.toLowerCase());
		   _stmtHandler.setLong(4, processDef.processTypeId);
		   _stmtHandler.setString(5, processDef.templateIdentifier);
		   if (processDef.templateIdentifier == null)
			   _stmtHandler.setString(6, "");
		   else
			   _stmtHandler.setString(6, processDef.templateIdentifier.toLowerCase());
		   _stmtHandler.setString(7, processDef.owner);
		   if (processDef.owner == null)
			   _stmtHandler.setString(8, "");
		   else
			   _stmtHandler.setString(8, processDef.owner.toLowerCase());
		   _stmtHandler.setString(9, processDef.title);
		   _stmtHandler.setString(10, processDef.description);

		   // All gathered values go into one byte array, which becomes the longRaw column.
		   byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);

	       // The id is passed as its decimal string together with the NUMERIC type, identifying
	       // which row the LOB belongs to.
	       _data.setColumnDetails(idColumnName,Types.NUMERIC,""+processDef.processDefinitionId+"");

	       _data.setLOBDetails(lobColumnName,Types.BLOB,ba);

	       _data.addRow();

		   // Position 11 is filled from the transfer object rather than from the raw bytes, so the
		   // handler receives both the id and the LOB details.
		   _stmtHandler.setBlob(11,_data);

		   _stmtHandler.setInt(12, processDef.state);
		   _stmtHandler.setString(13, processDef.processOwnerRole);
		   _stmtHandler.setInt(14, processDef.majorVersion);
		   _stmtHandler.setInt(15, processDef.minorVersion);
		   _stmtHandler.setString(16, processDef.parentVersion);
		   _stmtHandler.setString(17, processDef.versionComment);
		   // creationTime is treated as milliseconds since the epoch, which is what the
		   // Timestamp(long) constructor expects.
		   Timestamp timeCreated = new Timestamp(processDef.creationTime);
		   _stmtHandler.setTimestamp(18, timeCreated);
		   _stmtHandler.setString(19, processDef.organization);
		   // generateFlags runs before position 20 is bound, so if it changes processDef.flags,
		   // the new value is the one stored.
		   if(_stmtHandler.getUsageContext().isEnterpriseEdition())
		   {
			   generateFlags(processDef);
		   }
		   _stmtHandler.setLong(20, processDef.flags);
		   // create stores sequenceId as given, whereas update stores it increased by one.
		   _stmtHandler.setInt(21, processDef.sequenceId);
		   _stmtHandler.setInt(22, processDef.priority);
		   _stmtHandler.setLong(23, processDef.applicationContainerId);
		   _stmtHandler.executeUpdate();
	   }
	   catch (Exception e)
	   {
			// Any exception, including runtime ones such as a null formPath, is rethrown as an
			// SQLException. The finally block still closes the statement.
			DbUtilities.catchAndThrowAsSQLException(e, "create");
	   }
	   finally
	   {
		   _stmtHandler.closeStatement();

		   _data = null;
	   }

	   // The batch capability is checked once and applies to activities, arrows and triggers.
	   // Timers are always inserted one at a time.
	   boolean isSupportBatchUpdate = _stmtHandler.getUsageContext().isBatchUpdateSupported();

	   // Null or empty child arrays are skipped without a database call.
	   if (processDef.activityDefinitions != null)
	   {
		   DbActivityDefinition dbActivityDef = new DbActivityDefinition(_stmtHandler);
		   if (processDef.activityDefinitions.length > 0){
			   if( isSupportBatchUpdate ){
				   dbActivityDef.create(processDef.activityDefinitions);
			   }
			   else{ // For those db does not support batch update.
				   for (int i = 0; i < processDef.activityDefinitions.length; i++){
					   dbActivityDef.create(processDef.activityDefinitions[i]);
				   }
			   }
		   }
	   }

	   if (processDef.arrowDefinitions != null)
	   {
		   DbArrowDefinition dbArrowDef = new DbArrowDefinition(_stmtHandler);
		   if( processDef.arrowDefinitions.length > 0 ) {
			   if( isSupportBatchUpdate ) {
				   dbArrowDef.create(processDef.arrowDefinitions);
			   }
			   else{ // For those db does not support batch update.
				   for (int i = 0; i < processDef.arrowDefinitions.length; i++){
					   dbArrowDef.create(processDef.arrowDefinitions[i]);
				   }
			   }
		   }
	   }

	   if (processDef.timerDefinitions != null)
	   {
		   DbProcessTimerDefinition dbTimerDef = new DbProcessTimerDefinition(_stmtHandler);
		   if( processDef.timerDefinitions.length > 0 ){
			   for (int i = 0; i < processDef.timerDefinitions.length; i++)
				   dbTimerDef.create(processDef.timerDefinitions[i]);
		   }
	   }

	   // The dataset is a single object and is written in one call, not per element.
	   if (processDef.dataset != null)
	   {
		   DbProcessDataSetDefinition dbProcDataSetDef = new DbProcessDataSetDefinition(_stmtHandler);
		   dbProcDataSetDef.create(processDef.dataset);
	   }
	   
	   if (processDef.triggerDefinitions != null)
	   {
		   DbTriggerDefinition dbTriggerDef = new DbTriggerDefinition(_stmtHandler);
		   if( processDef.triggerDefinitions.length > 0 ){
			   if( isSupportBatchUpdate ) {
				   dbTriggerDef.create(processDef.triggerDefinitions);
			   }
			   else{ // For those db does not support batch update.
				   for (int i = 0; i < processDef.triggerDefinitions.length; i++){
					   dbTriggerDef.create(processDef.triggerDefinitions[i]);
				   }
			   }
		   }
	   }
	}

	/**
	 * Rewrites the definition row by id with a rebuilt BLOB, then updates the child definitions.
	 * The BLOB is built exactly as in create, so both methods' key sets must stay in step.
	 */
	public void update(ProcessDefinitionStruct processDef) throws SQLException
	{
		dLog.prn(2,"update()");
	   _stmtHandler.setStatement(SQL_UPDATE);

	   DataTransferObject _data = new DataTransferObject(tableName);

	   try
	   {
		   Hashtable hashtableIn = new Hashtable();
		   hashtableIn.put("initScript", processDef.initScript);
		   hashtableIn.put("commitScript", processDef.commitScript);
		   hashtableIn.put("processOwnerScript", processDef.processOwnerScript);

		   if (processDef.initJavaActionSet == null)
			   processDef.initJavaActionSet = "";
		   hashtableIn.put("initJavaActionSet", processDef.initJavaActionSet);
		   if (processDef.commitJavaActionSet == null)
			   processDef.commitJavaActionSet = "";
		   hashtableIn.put("commitJavaActionSet", processDef.commitJavaActionSet);
		   if (processDef.processOwnerJavaActionSet == null)
			   processDef.processOwnerJavaActionSet = "";
		   hashtableIn.put("processOwnerJavaActionSet", processDef.processOwnerJavaActionSet);
		   if (processDef.onAbortJavaActionSet == null)
			   processDef.onAbortJavaActionSet = "";
		   hashtableIn.put("abortJavaActionSet", processDef.onAbortJavaActionSet);
		   if (processDef.onResumeJavaActionSet == null)
			   processDef.onResumeJavaActionSet = "";
		   hashtableIn.put("resumeJavaActionSet", processDef.onResumeJavaActionSet);
		   if (processDef.onSuspendJavaActionSet == null)
			   processDef.onSuspendJavaActionSet = "";
		   hashtableIn.put("suspendJavaActionSet", processDef.onSuspendJavaActionSet);
		   if (processDef.errorJavaActionSet == null)
			   processDef.errorJavaActionSet = "";
		   hashtableIn.put("errorJavaActionSet", processDef.errorJavaActionSet);
		   hashtableIn.put("description", processDef.description);

		   if (processDef.formPath.length > 0)
			   hashtableIn.put("formPath",processDef.formPath);
		   else
			   hashtableIn.put("formPath", new byte[0]);

           if (processDef.extendedAttributes != null)
               hashtableIn.put("extendedAttributes", processDef.extendedAttributes);

		   _stmtHandler.setString(1, processDef.label);
		   if (processDef.label == null)
			   _stmtHandler.setString(2, "");
		   else
			   _stmtHandler.setString(2, processDef.label.toLowerCase());
		   _stmtHandler.setLong(3, processDef.processTypeId);
		   _stmtHandler.setString(4, processDef.owner);
		   if (processDef.owner == null)
			   _stmtHandler.setString(5, "");
		   else
			   _stmtHandler.setString(5, processDef.owner.toLowerCase());
		   _stmtHandler.setString(6, processDef.title);
		   _stmtHandler.setString(7, processDef.description);
		   _stmtHandler.setString(8, processDef.templateIdentifier);
		   if (processDef.templateIdentifier == null)
			   _stmtHandler.setString(9, "");
		   else
			   _stmtHandler.setString(9, processDef.templateIdentifier.toLowerCase());

		   byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);

	       _data.setColumnDetails(idColumnName,Types.NUMERIC,""+processDef.processDefinitionId+"");

	       _data.setLOBDetails(lobColumnName,Types.BLOB,ba);
	       _data.addRow();

		   _stmtHandler.setBlob(10,_data);

		   _stmtHandler.setInt(11, processDef.state);
		   _stmtHandler.setString(12, processDef.processOwnerRole);
		   _stmtHandler.setInt(13, processDef.majorVersion);
		   _stmtHandler.setInt(14, processDef.minorVersion);
		   _stmtHandler.setString(15, processDef.parentVersion);
		   _stmtHandler.setString(16, processDef.versionComment);
		   Timestamp timestamp = new Timestamp(processDef.creationTime);
		   _stmtHandler.setTimestamp(17, timestamp);
		   _stmtHandler.setString(18, processDef.organization);
		   if(_stmtHandler.getUsageContext().isEnterpriseEdition())
		   {
			   generateFlags(processDef);
		   }
		   _stmtHandler.setLong(19, processDef.flags);

		   // The stored sequenceId is one higher than the struct's: a struct holding 4 writes 5.
		   // The struct itself still holds 4 afterwards.
		   _stmtHandler.setInt(20, processDef.sequenceId+1);// increase by one
		   _stmtHandler.setInt(21, processDef.priority);
		   _stmtHandler.setLong(22, processDef.applicationContainerId);
		   // The id is bound last because it fills the WHERE placeholder.
		   _stmtHandler.setLong(23, processDef.processDefinitionId);

		   _stmtHandler.executeUpdate();

	   }
	   catch (Exception e)
	   {
		   // Failures are converted as in create. Child updates below run only if the row update
		   // did not throw.
		   DbUtilities.catchAndThrowAsSQLException(e, "update");
	   }
	   finally
	   {
		   _stmtHandler.closeStatement();

		   _data = null;
	   }

	   boolean isSupportBatchUpdate = _stmtHandler.getUsageContext().isBatchUpdateSupported();

	   // Unlike create, arrows are updated before activities.
	   if (processDef.arrowDefinitions != null)
	   {
		   DbArrowDefinition dbArrowDef = new DbArrowDefinition(_stmtHandler);
		   if( processDef.arrowDefinitions.length > 0 ) {
			   if( isSupportBatchUpdate ) {
				   dbArrowDef.update(processDef.arrowDefinitions);
			   }
			   else{ // For those db does not support batch update.
				   for (int i = 0; i < processDef.arrowDefinitions.length; i++){
					   dbArrowDef.update(processDef.arrowDefinitions[i]);
				   }
			   }
		   }
	   }

	   if (processDef.activityDefinitions != null)
	   {
		   DbActivityDefinition dbActivityDef = new DbActivityDefinition(_stmtHandler);
		   if( processDef.activityDefinitions.length > 0 ){
			   if( isSupportBatchUpdate ){
				   dbActivityDef.update(processDef.activityDefinitions);
			   }
			   else{ // For those db does not support batch update.
				   for (int i = 0; i < processDef.activityDefinitions.length; i++){
					   dbActivityDef.update(processDef.activityDefinitions[i]);
				   }
			   }
		   }
	   }

	   // Timers have no length check and no batch path. An empty array simply makes the loop run
	   // zero times, and each timer gets its own update call.
	   if (processDef.timerDefinitions != null)
	   {
		   DbProcessTimerDefinition dbTimerDef = new DbProcessTimerDefinition(_stmtHandler);

		   for (int i=0; i<processDef.timerDefinitions.length; i++)
		   {
			  ProcessTimerDefinitionStruct timerDef = processDef.timerDefinitions[i];
			  dbTimerDef.update(timerDef);
		   }
	   }

	   if (processDef.dataset != null)
	   {
		   DbProcessDataSetDefinition dbProcDataSetDef = new DbProcessDataSetDefinition(_stmtHandler);
		   dbProcDataSetDef.update(processDef.dataset);
	   }
	   
	   // Triggers follow the same rules as arrows and activities: null or empty skips, and batch
	   // capability chooses between an array call and single-item calls.
	   if (processDef.triggerDefinitions != null)
	   {
		   DbTriggerDefinition dbTriggerDef = new DbTriggerDefinition(_stmtHandler);
		   if( processDef.triggerDefinitions.length > 0 ) {
			   if( isSupportBatchUpdate ) {
				   dbTriggerDef.update(processDef.triggerDefinitions);
			   }
			   else{ // For those db does not support batch update.
				   for (int i = 0; i < processDef.triggerDefinitions.length; i++){
					   dbTriggerDef.update(processDef.triggerDefinitions[i]);
				   }
			   }
		   }
	   }
	}

}
