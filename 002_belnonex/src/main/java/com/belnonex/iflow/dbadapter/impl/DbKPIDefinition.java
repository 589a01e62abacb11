/*
 * Stores KPI definitions in the KeyPerfIndicators table and keeps each definition's thresholds in
 * step through DbThresholdDefinition, which is built on the same StatementHandler. Reads map each
 * row to a KPIDefinitionStruct through populate, which also loads that KPI's thresholds. create
 * and update write the KPI row and then its thresholds, and delete removes the thresholds before
 * the KPI row. Each public method sets one statement on the handler and closes it in a finally
 * block.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ThresholdDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class DbKPIDefinition
{
	/**
	 * The ten placeholders bind in column order with kpiId first, while SQL_UPDATE puts kpiId
	 * last.
	 */
	private final static String SQL_CREATE =
			"INSERT INTO KeyPerfIndicators (KPIID, KPINAME, DESCRIPTION, TARGETVALUE, DISPLAYTYPE, KPIDISPLAY, KPISCOPE, PROCESSDEFINITIONID, ACTIVITYDEFINITIONID, KPIMEASURE) " +
			"VALUES (?,?, ?,?, ?,?,?,?,?,?)";

	private final static String SQL_GET =
			"SELECT kpiId, kpiName, description, targetValue, displayType, kpiDisplay, kpiScope, processDefinitionId, activityDefinitionId, kpiMeasure FROM KeyPerfIndicators "
					+ "WHERE kpiId = ?";

	private final static String SQL_GET_ALL =
						"SELECT kpiId, kpiName, description, targetValue, displayType, kpiDisplay, kpiScope, processDefinitionId, activityDefinitionId, kpiMeasure FROM KeyPerfIndicators ";

	private final static String SQL_DELETE =
							"DELETE FROM KeyPerfIndicators " +	"WHERE kpiId = ?";

	/**
	 * Placeholders one to nine are the new column values, and the tenth is the kpiId in the WHERE
	 * clause.
	 */
	private final static String SQL_UPDATE =
			"UPDATE KeyPerfIndicators SET kpiName=?, description=?, targetValue=?, displayType=?, kpiDisplay=?, kpiScope=?, processDefinitionId=?, activityDefinitionId=?, kpiMeasure=?" +
                    "WHERE kpiId=?";

    public static final DebugLog dLog = new DebugLog("DBKPIDefinition");
	
	private StatementHandler _stmtHandler = null;
	
	public DbKPIDefinition(StatementHandler stmtHandler)
	{
		_stmtHandler = stmtHandler;
	}
	
	/**
	 * Copies the ten columns by name, then loads the thresholds by kpiId, so kpiId must be read
	 * before the threshold lookup.
	 */
	private void populate(ResultSet rs, KPIDefinitionStruct kpiDef) throws SQLException
	{
		kpiDef.kpiId = rs.getLong("kpiId");   
		kpiDef.kpiName = rs.getString("kpiName");
		kpiDef.description = rs.getString("description");
		kpiDef.targetValue = rs.getLong("targetValue");
		kpiDef.displayType = rs.getInt("displayType");
		kpiDef.kpiDisplay = rs.getInt("kpiDisplay"); 
		kpiDef.kpiScope = rs.getInt("kpiScope");
		kpiDef.processDefinitionId = rs.getLong("processDefinitionId"); 
		kpiDef.activityDefinitionId = rs.getLong("activityDefinitionId"); 
		kpiDef.kpiMeasure = rs.getInt("kpiMeasure");
		DbThresholdDefinition dbThresholdDef = new DbThresholdDefinition(_stmtHandler);
		// The threshold query runs on the shared handler while the caller's result set is still
		// being iterated.
		kpiDef.thresholds = dbThresholdDef.getForKPI(kpiDef.kpiId); 
	}
  	
	/**
	 * Wraps the single definition in a one-element array so the array helper does the work.
	 */
	public void create(KPIDefinitionStruct kpiDef) throws SQLException
	{
		dLog.prn(2,"create()");
		KPIDefinitionStruct[] kpiDefs = new KPIDefinitionStruct[1];
		kpiDefs[0] = kpiDef;
		create(kpiDefs);
	}
	
	/**
	 * The insert statement is set once, and each definition rebinds all ten parameters and
	 * executes before its thresholds are written through the same handler.
	 */
	private void create(KPIDefinitionStruct[] kpiDefs) throws SQLException
	{
		_stmtHandler.setStatement(SQL_CREATE);
		try
		{
			for (int i = 0; i < kpiDefs.length; i++)
			{
				KPIDefinitionStruct kpiDef = kpiDefs[i];
				_stmtHandler.setLong(1, kpiDef.kpiId);
				_stmtHandler.setString(2, kpiDef.kpiName);
				_stmtHandler.setString(3, kpiDef.description); 
				_stmtHandler.setLong(4, kpiDef.targetValue);
				_stmtHandler.setInt(5, kpiDef.displayType);
				_stmtHandler.setInt(6, kpiDef.kpiDisplay); 
				_stmtHandler.setInt(7, kpiDef.kpiScope);
				_stmtHandler.setLong(8, kpiDef.processDefinitionId); 
				_stmtHandler.setLong(9, kpiDef.activityDefinitionId); 
				_stmtHandler.setInt(10, kpiDef.kpiMeasure);
				_stmtHandler.executeUpdate();
				
				DbThresholdDefinition dbThresholdDef = new DbThresholdDefinition(_stmtHandler);
				dbThresholdDef.create(kpiDef.thresholds); 
			}
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}

	/**
	 * Never returns null. If no row matches, the fresh, unpopulated struct comes back, and if
	 * several rows match, the last row's values remain.
	 */
	public KPIDefinitionStruct get(long kpiDefId) throws SQLException
	{
		dLog.prn(2,"get(" + kpiDefId + ")");
		KPIDefinitionStruct kpiDef = new KPIDefinitionStruct();
		ResultSet rs = null;
		_stmtHandler.setStatement(SQL_GET);
		try
		{
			_stmtHandler.setLong(1, kpiDefId);
			for (rs = _stmtHandler.executeQuery(); rs.next();)
			{
				populate(rs, kpiDef);
			} 
		}
		finally
		{
			DbUtilities.callCloseOnResource(rs);
			_stmtHandler.closeStatement();
		}
		return kpiDef;
	}
	
	/**
	 * Reads every KPI with no filter, and an empty table gives a zero-length array.
	 */
	public KPIDefinitionStruct[] getAll() throws SQLException
	{
		dLog.prn(2,"getAll()");
        ResultSet rs = null;
        Vector kpis = new Vector();
        _stmtHandler.setStatement(SQL_GET_ALL);

		try {
            for (rs = _stmtHandler.executeQuery(); rs.next();) {
                KPIDefinitionStruct kds = new KPIDefinitionStruct();
                populate(rs, kds);
                kpis.addElement(kds);
            }
        } finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        KPIDefinitionStruct[] kpiDefArray = new KPIDefinitionStruct[kpis.size()];
        kpis.copyInto(kpiDefArray);

        return kpiDefArray;
	}

	/**
	 * Thresholds are deleted before the KPI row. If that delete throws, the method exits before
	 * the KPI row is touched.
	 */
	public void delete(long kpiDefId) throws SQLException
	{
		dLog.prn(2,"delete(" + kpiDefId + ")");
        DbThresholdDefinition dbThresholdDef = new DbThresholdDefinition(_stmtHandler);
        dbThresholdDef.deleteForKPI(kpiDefId);
		_stmtHandler.setStatement(SQL_DELETE);
		try
		{
			_stmtHandler.setLong(1, kpiDefId);
			_stmtHandler.executeUpdate();
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}
	
	public void update(KPIDefinitionStruct kpiDef) throws SQLException
	{
		dLog.prn(2,"update()");
		KPIDefinitionStruct[] kpiDefs = new KPIDefinitionStruct[1];
		kpiDefs[0] = kpiDef;
		update(kpiDefs);
	}
	
	/**
	 * Updates each KPI row, then calls update for each of its thresholds. A null thresholds array
	 * skips the threshold writes, and since only update is called, no threshold is added or
	 * removed here.
	 */
	private void update(KPIDefinitionStruct[] kpiDefs) throws SQLException
	{
		_stmtHandler.setStatement(SQL_UPDATE);
		try
		{
			for (int i = 0; i < kpiDefs.length; i++)
			{
				KPIDefinitionStruct kpiDef = kpiDefs[i];
			
				_stmtHandler.setString(1, kpiDef.kpiName);
				_stmtHandler.setString(2, kpiDef.description); 
				_stmtHandler.setLong(3, kpiDef.targetValue);
				_stmtHandler.setInt(4, kpiDef.displayType);
				_stmtHandler.setInt(5, kpiDef.kpiDisplay); 
				_stmtHandler.setInt(6, kpiDef.kpiScope);
				_stmtHandler.setLong(7, kpiDef.processDefinitionId); 
				_stmtHandler.setLong(8, kpiDef.activityDefinitionId); 
				_stmtHandler.setInt(9, kpiDef.kpiMeasure);
				_stmtHandler.setLong(10, kpiDef.kpiId);
				_stmtHandler.executeUpdate();
				
				DbThresholdDefinition dbThresholdDef = new DbThresholdDefinition(_stmtHandler);
                if (kpiDef.thresholds != null)
                {
                    for (int k = 0; k < kpiDef.thresholds.length; k++)
                    {
                        ThresholdDefinitionStruct threshold = kpiDef.thresholds[k];
                        dbThresholdDef.update(threshold);
                    } 
                }
			}
		}
		finally
		{
			_stmtHandler.closeStatement();
		}
	}
}
