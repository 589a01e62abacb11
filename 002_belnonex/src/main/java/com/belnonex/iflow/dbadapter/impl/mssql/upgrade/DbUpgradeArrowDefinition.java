package com.belnonex.iflow.dbadapter.impl.mssql.upgrade;

import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Migrates ArrowDefinition to the layout where graphicDescription, viewerScript, serverScript and
 * timerSpec are packed into one longRaw column. Callers normally use upgrade(), which runs the
 * steps in the order they depend on.
 */
public class DbUpgradeArrowDefinition
{
    /**
     * Creates <code>ArrowDefinition_tmp</code>, temporary table .
	 * 	
	 * @exception SQLException			Throws this exception to the caller,
	 *									if an error occurs.
	 */
	public void createTempTable()
		throws SQLException
	{
		dLog.prn(2,
			"createTempTable(): Started");
		
		// 	Construct sql statement.		
		StringBuffer sql = new StringBuffer(512);

		// The columns here are the ones backupOldData copies and getData_OldFormat reads. Adding a
		// column to one place means adding it to the others.
		sql.append("CREATE TABLE ");
		sql.append(tempTable);
		sql.append("  ( ");
		sql.append("    [arrowDefinitionId]             [udId] NOT NULL , ");
		sql.append("    [arrowTypeId]                   [udId] NOT NULL , ");
		sql.append("    [processDefinitionId]           [udId] NOT NULL , ");
		sql.append("    [label]                         [udnLabelOld] NOT NULL , ");
		sql.append("    [graphicDescription]            [udObject] NULL , ");
		sql.append("    [viewerScript]                  [udnScript] NULL , ");
		sql.append("    [serverScript]                  [udnScript] NULL , ");
		sql.append("    [timerSpec]                     [udnScript] NULL , ");
		sql.append("    [description]                   [udnLongDescriptionOld] NULL , ");
		sql.append("    [srcActivityDefinitionId]       [udId] NOT NULL , ");
		sql.append("    [targetActivityDefinitionId]    [udId] NOT NULL , ");
		sql.append("    [event]                         [udnLabelOld] NULL , ");
		sql.append("    [posX1]                         [udPosition] NOT NULL , ");
		sql.append("    [posY1]                         [udPosition] NOT NULL , ");
		sql.append("    [posX2]                         [udPosition] NOT NULL , ");
		sql.append("    [posY2]                         [udPosition] NOT NULL , ");
		sql.append("    PRIMARY KEY  CLUSTERED  ");
		sql.append("    ( ");
		sql.append("    [arrowDefinitionId] ");
		sql.append("    ) ");
		sql.append("  ) ");
		
		// Local variable definitions.
		Statement stmt = null;
		
		try
		{
			// Create statement.
			stmt = connection.createStatement();
			
			// Execute the query.
			stmt.execute(sql.toString());
		}
		finally
		{
			// Close statement
			if (stmt != null)	stmt.close();
		}
		
		dLog.prn(2,
			"createTempTable(): Completed");
	}
    
    /**
     * Backup all data in <code>ArrowDefinition</code> table to the
     * end of <code>ArrowDefinition_tmp</code> table.
	 * 	
	 * @exception SQLException			Throws this exception to the caller,
	 *									if an error occurs.
	 */
	public void backupOldData()
		throws SQLException
	{
		dLog.prn(2,
			"backupOldData(): Started");
		
		// 	Construct sql statement.
		StringBuffer sql = new StringBuffer(512);

		// Both sides name their columns, so the temp table's column order does not have to match
		// ArrowDefinition.
		sql.append("INSERT INTO ");
		sql.append(tempTable);
		sql.append("  ( ");
		sql.append("    arrowDefinitionId, arrowTypeId, processDefinitionId, label, ");
		sql.append("    graphicDescription, viewerScript, serverScript, timerSpec, ");
		sql.append("    description, srcActivityDefinitionId, targetActivityDefinitionId, ");
	    sql.append("    event, posX1, posY1, posX2, posY2 ");
		sql.append("  ) ");

		sql.append(" SELECT ");
		sql.append("    arrowDefinitionId, arrowTypeId, processDefinitionId, label, ");
		sql.append("    graphicDescription, viewerScript, serverScript, timerSpec, ");
		sql.append("    description, srcActivityDefinitionId, targetActivityDefinitionId, ");
	    sql.append("    event, posX1, posY1, posX2, posY2 ");
		sql.append(" FROM  ");
		sql.append("    ArrowDefinition");
		
		// Local variable definitions.
		Statement stmt = null;
		
		try
		{
			// Create statement.
			stmt = connection.createStatement();
			
			// Execute the query.
			stmt.execute(sql.toString());
		}
		finally
		{
			// Close statement
			if (stmt != null)	stmt.close();
		}
		
		dLog.prn(2,
			"backupOldData(): Completed");
	}
    
    /**
     * Drops <code>ArrowDefinition</code> table.
	 * 	
	 * @exception SQLException			Throws this exception to the caller,
	 *									if an error occurs.
	 */
	public void dropOldTable()
		throws SQLException
	{
		dLog.prn(2,
			"dropOldTable(): Started");
		
		// 	Construct sql statement.
		StringBuffer sql = new StringBuffer(512);

		// After this, the old rows exist only in the temp table, which backupOldData must already
		// have filled.
		sql.append("DROP TABLE ArrowDefinition");
		
		// Local variable definitions.
		Statement stmt = null;
		
		try
		{
			// Create statement.
			stmt = connection.createStatement();
			
			// Execute the query.
			stmt.execute(sql.toString());
		}
		finally
		{
			// Close statement
			if (stmt != null)	stmt.close();
		}
		
		dLog.prn(2,
			"dropOldTable(): Completed");
	}
    
    /**
     * Creates new <code>ArrowDefinition</code> table.
	 * 	
	 * @exception SQLException			Throws this exception to the caller,
	 *									if an error occurs.
	 */
	public void createNewTable()
		throws SQLException
	{
		dLog.prn(2,
			"createNewTable(): Started");
		
		// 	Construct sql statement.		
		StringBuffer sql = new StringBuffer(512);

		// The [dbo] schema is named explicitly, while the old table and the temp table are
		// referred to by bare name.
		sql.append("CREATE TABLE [dbo].[ArrowDefinition] ");
		sql.append("  ( ");
		sql.append("    [arrowDefinitionId]             [udId]              NOT NULL , ");
		sql.append("    [arrowTypeId]                   [udId]              NOT NULL , ");
		sql.append("    [processDefinitionId]           [udId]              NOT NULL , ");
		sql.append("    [label]                         [udnLabel]          NOT NULL , ");
		// This column replaces the old graphicDescription, viewerScript, serverScript and
		// timerSpec columns. createData_NewFormat fills it with the packed hashtable bytes.
		sql.append("    [longRaw]                       [udObject]          NULL , ");
		sql.append("    [description]                   [udnDescription]    NULL , ");
		sql.append("    [srcActivityDefinitionId]       [udId]              NOT NULL , ");
		sql.append("    [targetActivityDefinitionId]    [udId]              NOT NULL , ");
		sql.append("    [event]                         [udnLabel]          NULL , ");
		sql.append("    [posX1]                         [udPosition]        NOT NULL , ");
		sql.append("    [posY1]                         [udPosition]        NOT NULL , ");
		sql.append("    [posX2]                         [udPosition]        NOT NULL , ");
		sql.append("    [posY2]                         [udPosition]        NOT NULL ,");
		sql.append("    PRIMARY KEY  CLUSTERED ");
		sql.append("    ( ");
		sql.append("        [arrowDefinitionId] ");
		sql.append("    ) ");
		sql.append("  )");
		
		// Local variable definitions.
		Statement stmt = null;
		
		try
		{
			// Create statement.
			stmt = connection.createStatement();
			
			// Execute the query.
			stmt.execute(sql.toString());
		}
		finally
		{
			// Close statement
			if (stmt != null)	stmt.close();
		}
		
		dLog.prn(2,
			"createNewTable(): Completed");
	}
    
    /**
     * Upgrade <code>ArrowDefinition</code> table data to new format.
	 * 	
	 * @exception SQLException			Throws this exception to the caller,
	 *									if an error occurs.
	 */
	public void upgradeData()
		throws SQLException
	{
		//	Local variable definitions.
		ArrowDefinitionStruct ads;
		Long[] dataIds;
		
		// Each ID is read from the temp table and written through createArrowDefinition one at a
		// time, so the number of round trips grows with the number of rows.
		dLog.prn(2,
			"upgradeData(): Started");
		
		//	Get Data IDs.
		dataIds = getOldDataIds();
		
		//	For each data ID ...
		for (int i = 0; i < dataIds.length; i++)
		{
			//	Get data.
			ads = getData_OldFormat(dataIds[i].longValue());
			
			//	Create new format data.
			createData_NewFormat(ads);
		}
		
		dLog.prn(2,
			"upgradeData(): Completed");
	}
	
	/**
	 * Gets the IDs of the old format data.
	 * 
	 * @return								Returns the IDs of the old format data.
	 * @exception SQLException				Throws this exception to the caller,
	 * 										if an error occurs.
	 */
	private Long[] getOldDataIds()
		throws SQLException
	{
		//	Local variable definitions.
		StringBuffer sqlString;
		Vector vids;
		Long id;
		Statement stmt;
        ResultSet rs;
        Long[] arrowIds;
		
		dLog.prn(2,
			"getOldDataIds(): Started");
		
		//	Construct SQL statement.
		sqlString = new StringBuffer(512);

		// All IDs are collected before any insert runs. This keeps no result set open on the temp
		// table while createArrowDefinition writes rows.
		sqlString.append("SELECT arrowDefinitionId FROM ");
		sqlString.append(tempTable);
		// Ascending order makes rows be recreated from the lowest ID upward. An empty temp table
		// yields an empty array, and upgradeData then inserts nothing.
		sqlString.append(" ORDER BY arrowDefinitionId ASC");
		
		stmt = null;
		rs = null;
		vids = new Vector();
		
		try
		{
			//	Create statement.
			stmt = connection.createStatement();
			
			//	Execute the query.
			rs = stmt.executeQuery(sqlString.toString());

			//	For each row returned ...
			while (rs.next())
			{
				//	Construct Long object of arrow definition ID.
				id = new Long(rs.getLong("arrowDefinitionId"));
				
				//	Add ID to the vector.
				vids.add(id);
			}
        }
        finally
        {
        	//	Close the result set.
        	if (rs != null)		rs.close();

			//	Close the statement.
        	if (stmt != null)	stmt.close();
        }
        
        //	Copy vector elements to array.
        arrowIds = new Long[vids.size()];
        // Returns an array, so upgradeData can index it with Long values.
        vids.copyInto(arrowIds);
        
		dLog.prn(2,
			"getOldDataIds(): Completed");
		
        return arrowIds;
	}
	
	/**
	 * Gets the old format arrow definition data.
	 * 
	 * @param arrowDefId	Arrow definition ID to query.
	 * @return				Returns the arrow definition data.
	 * @exception SQLException	Throws this exception if an error occurs.
	 */
	private ArrowDefinitionStruct getData_OldFormat(long arrowDefId)
		throws SQLException
	{
		//	Local variable definitions.
		ArrowDefinitionStruct arrowDef;
		Statement stmt;
		ResultSet rs;
		StringBuffer sqlString;

		dLog.prn(2,
			"getData_OldFormat("+arrowDefId+"): Started");

		//	Instantiate objects. 
		arrowDef = new ArrowDefinitionStruct();
		stmt = null;
		rs = null;

		try
		{
			//	Create statement.
			stmt = connection.createStatement();

			//	Construct sql string.
			sqlString = new StringBuffer("SELECT * FROM ");
			sqlString.append(tempTable);
			sqlString.append(" WHERE arrowDefinitionId = ");
			// arrowDefId is a long, so it is appended as a bare numeric literal.
			sqlString.append(arrowDefId);

			//	Execute the query.
			rs = stmt.executeQuery(sqlString.toString());

			//	For each row returned ...
			while (rs.next())
			{
				// The ID is taken from the argument, not read from the row. If no row matches, the
				// returned struct keeps only its default field values.
				arrowDef.arrowDefinitionId = arrowDefId;
				arrowDef.arrowTypeId = rs.getLong("arrowTypeId");
				arrowDef.processDefinitionId = rs.getLong("processDefinitionId");
				arrowDef.label = rs.getString("label");
				// Nulls become "" or an empty array here. Hashtable.put rejects null values, so
				// the packing step in createData_NewFormat would fail on a null.
				if (arrowDef.label == null)		arrowDef.label = "";
				arrowDef.graphicDescription = rs.getBytes("graphicDescription");
				if (arrowDef.graphicDescription == null)	
					arrowDef.graphicDescription = new byte[0];
				arrowDef.viewerScript = rs.getString("viewerScript");
				if (arrowDef.viewerScript == null)	arrowDef.viewerScript = "";	
				arrowDef.serverScript = rs.getString("serverScript");
				if (arrowDef.serverScript == null)	arrowDef.serverScript = "";
				arrowDef.timerSpec = rs.getString("timerSpec");
				if (arrowDef.timerSpec == null)		arrowDef.timerSpec = "";
				arrowDef.description = rs.getString("description");
				if (arrowDef.description == null)	arrowDef.description = "";
				arrowDef.srcActivityDefinitionId = rs.getLong("srcActivityDefinitionId");
				arrowDef.targetActivityDefinitionId = rs.getLong("targetActivityDefinitionId");
				arrowDef.event = rs.getString("event");
				if (arrowDef.event == null)			arrowDef.event = "";
				// Positions are read as short, matching setShort in createData_NewFormat.
				arrowDef.posX1 = rs.getShort("posX1");
				arrowDef.posY1 = rs.getShort("posY1");
				arrowDef.posX2 = rs.getShort("posX2");
				arrowDef.posY2 = rs.getShort("posY2");
			}
		}
		finally
		{
			//	Close the result set.
			if (rs != null)		rs.close();

			//	Close the statement.
			if (stmt != null)	stmt.close();
		}

		dLog.prn(2,
			"getData_OldFormat(): Completed");

		return arrowDef;
	}
	
	/**
	 * Creates the new format arrow definition data.
	 * 
	 * @param arrowDef		Arrow definition data.
	 * @exception SQLException		Throws this exception if an error occurs.
	 */
	private void createData_NewFormat(ArrowDefinitionStruct arrowDef)
		throws SQLException
	{
		//	Local variable definitions.
		CallableStatement stmt;
		Hashtable hashtableIn;
		
		dLog.prn(2,
			"createData_NewFormat("+arrowDef.arrowDefinitionId+"): Started");

		//	Instantiate objects. 
		stmt = null;

		try
		{
			//	Create callable statement.
			stmt = connection.prepareCall(
				"{call createArrowDefinition(?, ?, ?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?)}");
				
			//	Create longRaw for the insert.
			hashtableIn = new Hashtable();
			// Both branches store a non-null array, so the packed hashtable always has a
			// graphicDescription entry, possibly an empty one.
			if (arrowDef.graphicDescription.length > 0)
				hashtableIn.put("graphicDescription", arrowDef.graphicDescription);
			else
				hashtableIn.put("graphicDescription", new byte[0]);
			hashtableIn.put("viewerScript", arrowDef.viewerScript);
			hashtableIn.put("serverScript", arrowDef.serverScript);
			hashtableIn.put("timerSpec", arrowDef.timerSpec);
			// Parameter 5 is @longRaw. It is set first, so that an IOException while packing is
			// raised before the other parameters are bound.
			stmt.setBytes(5, DbUtilities.hashtableToBytes(hashtableIn));
				
			//	Set the parameters to insert the data.
			stmt.setLong(1, arrowDef.arrowDefinitionId);
			// The indexes follow the parameter order of createArrowDefinition: id, type, process,
			// label, longRaw, description, source, target, event, then the four positions.
			stmt.setLong(2, arrowDef.arrowTypeId);
			stmt.setLong(3, arrowDef.processDefinitionId);
			stmt.setString(4, arrowDef.label);
			stmt.setString(6, arrowDef.description);
			stmt.setLong(7, arrowDef.srcActivityDefinitionId);
			stmt.setLong(8, arrowDef.targetActivityDefinitionId);
			stmt.setString(9, arrowDef.event);
			stmt.setShort(10, arrowDef.posX1);
			stmt.setShort(11, arrowDef.posY1);
			stmt.setShort(12, arrowDef.posX2);
			stmt.setShort(13, arrowDef.posY2);

			//	Execute the update.
			stmt.executeUpdate();
		}
		catch (IOException e)
		{
			// The IOException from packing the hashtable is logged and rethrown as an SQLException
			// carrying only the message. This keeps the method's throws clause limited to
			// SQLException.
			dLog.prnEx(e, "createData_NewFormat: ");
			throw new SQLException(e.getMessage());
		}
		finally
		{
			//	Close the statement.
			if (stmt != null)	stmt.close();
		}

		dLog.prn(2,
			"createData_NewFormat(): Completed");
	}
    
    /**
     * Drops <code>ArrowDefinition_tmp</code>, temporary table.
	 * 	
	 * @exception SQLException			Throws this exception to the caller,
	 *									if an error occurs.
	 */
	public void dropTempTable()
		throws SQLException
	{
		dLog.prn(2,
			"dropTempTable(): Started");
		
		// 	Construct sql statement.
		StringBuffer sql = new StringBuffer(512);

		// The same tempTable name is used by every step, so create, backup, read and drop all
		// refer to one table.
		sql.append("DROP TABLE ");
		sql.append(tempTable);
		
		// Local variable definitions.
		Statement stmt = null;
		
		try
		{
			// Create statement.
			stmt = connection.createStatement();
			
			// Execute the query.
			stmt.execute(sql.toString());
		}
		finally
		{
			// Close statement
			if (stmt != null)	stmt.close();
		}
		
		dLog.prn(2,
			"dropTempTable(): Completed");
	}
	
	/**
	 * Upgrades the stored procedures.
	 * 	
	 * @exception SQLException			Throws this exception to the caller,
	 *									if an error occurs.
	 */
	public void upgradeProcedures()
		throws SQLException
	{
		//	Local variable definitions.
		StringBuffer sql;
		Statement stmt;
		
		dLog.prn(2,
			"upgradeProcedures(): Started");

		//	Instantiate resources.
		stmt = null;

		try
		{
			// 	Construct sql statement.
			sql = new StringBuffer(512);

			//	Remove procedures left from the old layout.
			stmt = connection.createStatement();
			stmt.execute("IF OBJECT_ID('createArrowDefinition') IS NOT NULL DROP PROCEDURE createArrowDefinition");
			stmt.execute("IF OBJECT_ID('updateArrowDefinition') IS NOT NULL DROP PROCEDURE updateArrowDefinition");
			stmt.close();
			stmt = null;

			// Both procedures use the new udnLabel and udnDescription types and the single
			// @longRaw parameter, not the old separate script columns.
			sql.append("CREATE procedure createArrowDefinition( ");
			sql.append("    @arrowDefinitionId udId, @arrowTypeId udId, ");
			sql.append("    @processDefinitionId udId, @label udnLabel, ");
			sql.append("    @longRaw udObject, @description udnDescription, ");
			sql.append("    @srcActivityDefinitionId udId, ");
			sql.append("    @targetActivityDefinitionId udId, @event udnLabel, ");
			sql.append("    @posX1 udPosition, @posY1 udPosition, ");
			sql.append("    @posX2 udPosition, @posY2 udPosition) ");
			sql.append(" As  ");
			// The INSERT has no column list, so the values must follow the column order of
			// createNewTable. For example, @longRaw is fifth because longRaw is the fifth column.
			sql.append("    INSERT into ArrowDefinition values ( ");
			sql.append("    @arrowDefinitionId, @arrowTypeId, @processDefinitionId, ");
			sql.append("    @label, @longRaw, @description, @srcActivityDefinitionId, ");
			sql.append("    @targetActivityDefinitionId, @event, @posX1, @posY1, ");
			sql.append("    @posX2, @posY2)");

			//	Create statement.
			stmt = connection.createStatement();
			
			//	Execute the query.
			stmt.execute(sql.toString());
			
			// 	Construct sql statement.
			sql = new StringBuffer(512);

			// The same Statement object runs both CREATE procedure statements one after the other.
			sql.append("CREATE procedure updateArrowDefinition( ");
			sql.append("    @arrowTypeId udId, @processDefinitionId udId, ");
			sql.append("    @label udnLabel, @longRaw udObject,@description udnDescription, ");
			sql.append("    @srcActivityDefinitionId udId, @targetActivityDefinitionId udId, ");
			sql.append("    @event udnLabel, @posX1 udPosition, @posY1 udPosition, ");
			// arrowDefinitionId comes last here, unlike in createArrowDefinition, because it is
			// only used in the WHERE clause.
			sql.append("    @posX2 udPosition, @posY2 udPosition, @arrowDefinitionId udId) ");
			sql.append(" As  ");
			sql.append("    update ArrowDefinition set ");
			sql.append("        arrowTypeId = @arrowTypeId, ");
			sql.append("        processDefinitionId = @processDefinitionId, ");
			sql.append("        label = @label, ");
			sql.append("        longRaw = @longRaw, ");
			sql.append("        description = @description, ");
			sql.append("        srcActivityDefinitionId = @srcActivityDefinitionId, ");
			sql.append("        targetActivityDefinitionId = @targetActivityDefinitionId, ");
			sql.append("        event = @event, ");
			sql.append("        posX1 = @posX1, ");
			sql.append("        posY1 = @posY1, ");
			sql.append("        posX2 = @posX2, ");
			sql.append("        posY2 = @posY2  ");
			sql.append("    where arrowDefinitionId = @arrowDefinitionId");

			//	Execute the query.
			stmt.execute(sql.toString());
		}
		finally
		{
			//	Close statement.
			if (stmt != null)	stmt.close();
		}

		dLog.prn(2,
			"upgradeProcedures(): Completed");
	}
    
	/**
	 * Upgrades a database using an existing connection.
	 * 	
	 * @param conn						Connection to the database.
	 * @exception SQLException			Throws this exception to the caller,
	 *									if an error occurs.
	 */
	public static synchronized void upgrade(Connection conn)
		throws SQLException
	{
		//	Local variable definitions.
		DbUpgradeArrowDefinition	db;

		// Being static synchronized, two calls in one JVM cannot run these steps on the class at
		// the same time, even with different connections.
		dLog.prn(2, "upgrade(): Started");

		//	Instantiate object.
		db = new DbUpgradeArrowDefinition(conn);

		//	Perform database upgrades.
		db.createTempTable();
		// From the end of dropOldTable until upgradeData finishes, the temp table holds the only
		// copy of the arrow rows.
		db.backupOldData();
		db.dropOldTable();
		db.createNewTable();
		// This must run before upgradeData, because each row is recreated through the
		// createArrowDefinition procedure made here.
		db.upgradeProcedures();
		db.upgradeData();
		// The temp table is dropped only after every ID has been rewritten. An exception in an
		// earlier step skips this, so the temp table and its rows are kept.
		db.dropTempTable();
		
		dLog.prn(2, "upgrade(): Completed");
	}		// 	End of upgrade method.

	/**
	 * Constructor - Assigns a connection to the database.
	 *
	 * @param conn					Connection to access the database.
	 */
	public DbUpgradeArrowDefinition(Connection conn)
	{
		dLog.prn(2,
			"DbUpgradeArrowDefinition(): Inside Constructor");

		// The connection is used as given. Commit and close are left to the caller.
		connection = conn;
	}		//	End of DbUpgradeArrowDefinition constructor.

	// Member variable declarations.
	private final String				tempTable = "ArrowDefinition_tmp";
	/**
	 * Every step runs on this one connection, so all steps see the same database and session.
	 */
	private Connection 					connection = null;
	
	// Log variable declaration.
	private static DebugLog dLog = new DebugLog("DbUpgradeArrowDefinition");
}
