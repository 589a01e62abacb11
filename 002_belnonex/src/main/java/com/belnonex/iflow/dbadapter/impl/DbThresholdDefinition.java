/*
 * Stores threshold definitions in the Thresholds table and reads, updates and deletes them, keyed
 * by threshold or by KPI. Every method runs its SQL through the one StatementHandler passed to the
 * constructor. That same handler is handed to a DbResponseDefinition, which creates, reads,
 * updates or deletes each threshold's responses alongside the threshold row. Each public method
 * sets a statement, binds parameters by position, executes, and closes the statement in a finally
 * block.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class DbThresholdDefinition {
	/**
	 * The eight placeholders follow the column list, so binding index 1 is THRESHOLDID and index 8
	 * is ALARMTIME; create() must keep this order.
	 */
	private static final String SQL_CREATE = "INSERT INTO Thresholds (THRESHOLDID, THRESHOLDTYPE, DESCRIPTION, KPIID, THRESHOLDVALUE, PROCESSDEFINITIONID, ALARMFREQUENCY, ALARMTIME) VALUES (?,?,?,?,?,?,?,?)";
	private static final String SQL_GET_FOR_KPI = "SELECT thresholdId, thresholdType, description, kpiId, thresholdValue, processDefinitionId, alarmFrequency, alarmTime FROM Thresholds WHERE kpiId = ?";
	private static final String SQL_DELETE = "DELETE FROM Thresholds WHERE thresholdId = ?";
	private static final String SQL_UPDATE = "UPDATE Thresholds SET thresholdType=?, description=?, kpiId=?, thresholdValue=?, processDefinitionId=?, alarmFrequency=?, alarmTime=? WHERE thresholdId=?";
	
	/**
	 * Shared static logger; every public method writes its entry message at level 2.
	 */
	public static final DebugLog dLog = new DebugLog("DBThresholdDefinition");
	
	private StatementHandler _stmtHandler = null;
	
	public DbThresholdDefinition(StatementHandler stmtHandler) {
		_stmtHandler = stmtHandler;
	}
	
	/**
	 * Copies one result row into the struct by column name, then loads that threshold's responses
	 * through the same handler, so the thresholdId must be read before the lookup.
	 */
	private void populate(ResultSet rs, ThresholdDefinitionStruct thresholdDef) throws SQLException {
		thresholdDef.thresholdId = rs.getLong("thresholdId");
		thresholdDef.kpiId = rs.getLong("kpiId");
		thresholdDef.processDefinitionId = rs.getLong("processDefinitionId");
		thresholdDef.thresholdType = rs.getInt("thresholdType");
		thresholdDef.thresholdValue = rs.getLong("thresholdValue");
		thresholdDef.alarmFrequency = rs.getLong("alarmFrequency");
		thresholdDef.description = rs.getString("description");
		thresholdDef.alarmTime = rs.getLong("alarmTime");
		
		// Populate nested objects
		DbResponseDefinition dbResponseDef = new DbResponseDefinition(_stmtHandler);
		thresholdDef.responses = dbResponseDef.getForThreshold(thresholdDef.thresholdId);	
	}
	
	/**
	 * Inserts one row per struct, in array order, and after each insert passes that struct's
	 * responses to DbResponseDefinition.create().
	 */
	public void create(ThresholdDefinitionStruct[] thresholdDefs) throws SQLException {
		dLog.prn(2, "create()");
		_stmtHandler.setStatement(SQL_CREATE);
		try {
			for (int i = 0; i < thresholdDefs.length; i++) {
				ThresholdDefinitionStruct thresholdDef = thresholdDefs[i];
				_stmtHandler.setLong(1, thresholdDef.thresholdId);
				_stmtHandler.setInt(2, thresholdDef.thresholdType);
				_stmtHandler.setString(3, thresholdDef.description);
				_stmtHandler.setLong(4, thresholdDef.kpiId);
				_stmtHandler.setLong(5, thresholdDef.thresholdValue);
				_stmtHandler.setLong(6, thresholdDef.processDefinitionId);
				_stmtHandler.setLong(7, thresholdDef.alarmFrequency);
				_stmtHandler.setLong(8, thresholdDef.alarmTime);
				
				_stmtHandler.executeUpdate();
				
				// create responses
				DbResponseDefinition dbResponseDef = new DbResponseDefinition(_stmtHandler);
				dbResponseDef.create(thresholdDef.responses);
			}
		} finally {
			// Runs even when an insert throws, so rows already inserted stay and the statement is
			// still closed.
			_stmtHandler.closeStatement();
		}
	}
	
	/**
	 * Collects every threshold whose kpiId matches, each with its responses, into an array in the
	 * order the query returns them.
	 */
	public ThresholdDefinitionStruct[] getForKPI(long kpiId) throws SQLException {
		dLog.prn(2, "getForKPI(" + kpiId + ")");
		ResultSet rs = null;
		Vector thresholds = new Vector();
		
		_stmtHandler.setStatement(SQL_GET_FOR_KPI);
		try {
			_stmtHandler.setLong(1, kpiId);
			rs = _stmtHandler.executeQuery();
			while (rs.next()) {
				ThresholdDefinitionStruct tds = new ThresholdDefinitionStruct();
				populate(rs, tds);
				thresholds.addElement(tds);
			}
		} finally {
			// The result set is closed before the statement; rs stays null if the query itself
			// failed.
			DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}
		
		// No matching rows gives a zero-length array, not null.
		ThresholdDefinitionStruct[] thresholdDefArray = new ThresholdDefinitionStruct[thresholds.size()];
		thresholds.copyInto(thresholdDefArray);
		return thresholdDefArray;
	}
	
	/**
	 * Responses are deleted before the threshold row itself, so both the row and its dependants go
	 * for this id.
	 */
	private void delete(long thresholdDefId) throws SQLException {
		//delete nested objects
		DbResponseDefinition dbResponseDef = new DbResponseDefinition(_stmtHandler);
		dbResponseDef.deleteForThreshold(thresholdDefId);
		
		_stmtHandler.setStatement(SQL_DELETE);
		try {
			_stmtHandler.setLong(1, thresholdDefId);
			_stmtHandler.executeUpdate();
		} finally {
			_stmtHandler.closeStatement();
		}
	}

	
	/**
	 * Looks up the KPI's thresholds first and then deletes each one by id, so each delete also
	 * removes that threshold's responses.
	 */
	public void deleteForKPI(long kpiId) throws SQLException{
		dLog.prn(2, "deleteForKPI(" + kpiId + ")");
		
		ThresholdDefinitionStruct[] thresholds = getForKPI(kpiId);
		if(thresholds != null){
			for (int i = 0; i < thresholds.length; i++){
				ThresholdDefinitionStruct threshold = thresholds[i];
				delete(threshold.thresholdId);
			}
		}
	}
	
	/**
	 * Wraps the single struct in a one-element array so it takes the same path as the batch
	 * update.
	 */
	public void update(ThresholdDefinitionStruct thresholdDef) throws SQLException {
		dLog.prn(2, "update()");
		ThresholdDefinitionStruct[] thresholdDefs = new ThresholdDefinitionStruct[1];
		thresholdDefs[0] = thresholdDef;
		update(thresholdDefs);
	}
	
	/**
	 * Updates each row matched by thresholdId, then passes that struct's responses to
	 * DbResponseDefinition.update().
	 */
	private void update(ThresholdDefinitionStruct[] thresholdDefs) throws SQLException {
		_stmtHandler.setStatement(SQL_UPDATE);
		try {
			for (int i = 0; i < thresholdDefs.length; i++) {
				ThresholdDefinitionStruct thresholdDef = thresholdDefs[i];
				_stmtHandler.setInt(1, thresholdDef.thresholdType);
				_stmtHandler.setString(2, thresholdDef.description);
				_stmtHandler.setLong(3, thresholdDef.kpiId);
				_stmtHandler.setLong(4, thresholdDef.thresholdValue);
				_stmtHandler.setLong(5, thresholdDef.processDefinitionId);
				_stmtHandler.setLong(6, thresholdDef.alarmFrequency);
				_stmtHandler.setLong(7, thresholdDef.alarmTime);
				// The id is bound last because it fills the WHERE placeholder, the eighth in
				// SQL_UPDATE.
				_stmtHandler.setLong(8, thresholdDef.thresholdId);
				_stmtHandler.executeUpdate();
				
				// update responses
				DbResponseDefinition dbResponseDef = new DbResponseDefinition(_stmtHandler);
				dbResponseDef.update(thresholdDef.responses);
			}
		} finally {
			_stmtHandler.closeStatement();
		}
	}
	
}
