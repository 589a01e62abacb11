/*
 * Stores and loads arrow definitions of a process definition in the ArrowDefinition table, moving
 * data between ArrowDefinitionStruct objects and table rows through one shared StatementHandler.
 * Plain fields map to their own columns. graphicDescription, viewerScript, serverScript, timerSpec
 * and extendedAttributes are put into a Hashtable, turned into bytes by DbUtilities and stored in
 * the longRaw LOB column; reading reverses this. Each public method sets a statement on the
 * handler, binds its parameters, executes it and closes the statement in a finally block, so calls
 * on one instance must not overlap. Reads turn missing text values into empty strings, and writes
 * replace null scripts in the caller's struct the same way.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class encapsulates database activities on ArrowDefinition table.
 *
 */
public final class DbArrowDefinition {

    /**
     * Each public operation calls prn on this log with 2 and its method name plus arguments on
     * entry.
     */
    public DebugLog dLog = new DebugLog("DBArrowDefinition");
    // local members
    private StatementHandler _stmtHandler;
    // SQL for database activities
    private static final String SQL_CREATE = "INSERT INTO ArrowDefinition   ( arrowDefinitionId, arrowTypeId, processDefinitionId, label, " +
                                             " longRaw, description, " +
                                             "srcActivityDefinitionId, targetActivityDefinitionId, event, posX1, posY1, posX2, posY2) " +
                                             " VALUES (?, ?, ? ,? , ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Removes every arrow of one process definition in a single statement rather than one row at a
     * time.
     */
    private static final String SQL_DELETE_FOR_PD = "DELETE FROM ArrowDefinition" +
                                                    " WHERE processDefinitionId = ?";
    /**
     * The selected column names are the same ones prepareArrowDefStruct reads by name, so a
     * renamed column must change in both places.
     */
    private static final String SQL_GET_FOR_PD = "SELECT arrowDefinitionId, " +
                                                 "arrowTypeId, processDefinitionId, label, longRaw, description, " +
                                                 "srcActivityDefinitionId, targetActivityDefinitionId, event, " +
                                                 "posX1, posY1, posX2, posY2 FROM ArrowDefinition" +
                                                 " WHERE processDefinitionId = ?";

    /**
     * Parameters 1 to 12 set the data columns in this order and parameter 13 is the key in the
     * WHERE clause, unlike SQL_CREATE where the id is parameter 1.
     */
    private static final String SQL_UPDATE = "UPDATE ArrowDefinition SET " +
                                             " arrowTypeId = ?, " +
                                             "processDefinitionId = ?, " +
                                             "label = ?, " +
                                             " longRaw = ?, " +
                                             "description = ?, " +
                                             "srcActivityDefinitionId = ?, " +
                                             " targetActivityDefinitionId = ?, " +
                                             "event = ?, " +
                                             "posX1 = ?, " +
                                             " posY1 = ?, posX2 = ?, posY2 = ? WHERE arrowDefinitionId = ?";
  /**
   * These three names are looked up once, when the class loads, and describe the table, key column
   * and LOB column to the DataTransferObject passed to setBlob.
   */
  private static final String tableName =  DbObjectNameEnum.getTableName(DbObjectTypeEnum.ArrowDefinition);
  private static final String idColumnName = DbObjectNameEnum.getIdFieldForObjectType(DbObjectTypeEnum.ArrowDefinition);
  private static final String lobColumnName =  DbObjectNameEnum.getLOBFieldForObjectType(DbObjectTypeEnum.ArrowDefinition);
    /**
     * Constructor is called to pass the statment handler
     */
    public DbArrowDefinition(StatementHandler stmtHandler) {
        // Every method reuses this one handler, setting and closing its current statement in turn.
        this._stmtHandler = stmtHandler;
    } // DbArrowDefinition()

    /**
     * private method prepareArrowDefStruct(ResultSet)
     * This construct ArrowDefinitionStruct object from the ResultSet passed
     */
    private ArrowDefinitionStruct prepareArrowDefStruct(ResultSet rs) throws
                                                                          Exception {
        // Reads the row rs currently points to, so the caller must already have called rs.next().
        ArrowDefinitionStruct arrowDef = new ArrowDefinitionStruct();

        // JDBC getLong returns 0 for an SQL NULL, so a null id or type reads back as 0.
        arrowDef.arrowDefinitionId = rs.getLong("arrowDefinitionId");
        arrowDef.arrowTypeId = rs.getLong("arrowTypeId");
        arrowDef.processDefinitionId = rs.getLong("processDefinitionId");
        arrowDef.label = rs.getString("label");
        // A null label is returned as an empty string, so callers never see null here.
        if (arrowDef.label == null) {
            arrowDef.label = "";
        }

        Hashtable hashtableOut = new Hashtable();
        // The LOB is read through the handler rather than directly from rs, then decoded into the
        // Hashtable that create and update serialized.
        byte[] ba = _stmtHandler.getBlob(rs,"longRaw");
        hashtableOut = DbUtilities.bytesToHashtable(ba); 
        
        // A key missing from the Hashtable yields null, which is then replaced by an empty value;
        // a stored value of another type would fail on the cast.
        arrowDef.graphicDescription = (byte[]) hashtableOut.get("graphicDescription"); 
        if (arrowDef.graphicDescription == null) {
            arrowDef.graphicDescription = new byte[0];
        }
        arrowDef.viewerScript = (String) hashtableOut.get("viewerScript");
        if (arrowDef.viewerScript == null) {
            arrowDef.viewerScript = "";
        }
        arrowDef.serverScript = (String) hashtableOut.get("serverScript");
        if (arrowDef.serverScript == null) {
            arrowDef.serverScript = "";
        }
        arrowDef.timerSpec = (String) hashtableOut.get("timerSpec");
        if (arrowDef.timerSpec == null) {
            arrowDef.timerSpec = "";
        }
        arrowDef.extendedAttributes = (String) hashtableOut.get("extendedAttributes");
        if (arrowDef.extendedAttributes == null) {
            arrowDef.extendedAttributes = "";
        }
        // Null description becomes an empty string, like the label.
        arrowDef.description = rs.getString("description");
        if (arrowDef.description == null) {
            arrowDef.description = "";
        }

        // Source and target activity ids read as 0 when the column is NULL.
        arrowDef.srcActivityDefinitionId = rs.getLong(
                "srcActivityDefinitionId");
        arrowDef.targetActivityDefinitionId = rs.getLong(
                "targetActivityDefinitionId");

        // Null event becomes an empty string.
        arrowDef.event = rs.getString("event");
        if (arrowDef.event == null) {
            arrowDef.event = "";
        }

        // JDBC getShort also returns 0 for NULL, so missing coordinates read back as 0.
        arrowDef.posX1 = rs.getShort("posX1");
        arrowDef.posY1 = rs.getShort("posY1");
        arrowDef.posX2 = rs.getShort("posX2");
        arrowDef.posY2 = rs.getShort("posY2");

        return arrowDef;
    } // prepareArrowDefStruct()

    /**
     * Delete atrow definitions for a process definition id
     *
     * @param processDefId - process definition id
     */
    public void deleteForProcessDefinition(long processDefId) throws
            SQLException {
        dLog.
                prn(2,
                    "deleteForProcessDefinition(" + processDefId + ")");

        // setStatement is outside the try, so if it throws, closeStatement in the finally block is
        // not reached.
        _stmtHandler.setStatement(SQL_DELETE_FOR_PD);
        try {
            _stmtHandler.setLong(1, processDefId);
        	_stmtHandler.executeUpdate();
        } finally {
        	// The statement is closed whether the delete succeeds or throws.
        	_stmtHandler.closeStatement();
        }
    } // deleteForProcessDefinition()

    /**
     *  create arrow definition
     */
    public void create(ArrowDefinitionStruct arrowDef) throws SQLException {
        // Wraps the single struct in a one-element array so single and bulk inserts share one code
        // path.
        ArrowDefinitionStruct[] arrowDefs = new ArrowDefinitionStruct[1];
        arrowDefs[0] = arrowDef;
        create(arrowDefs);
    } // create(ArrowDefinitionStruct)

    /**
     * create arrow definition/arrow definitions
     */
    public void create(ArrowDefinitionStruct[] arrowDefs) throws SQLException {
        this.dLog.prn(2, "create(arrowDefs)");

        // A null or empty array returns before any statement is set on the handler.
        if (arrowDefs == null || arrowDefs.length <= 0) {
            return;
        }
        _stmtHandler.setStatement(SQL_CREATE);
        // One DataTransferObject serves the whole call; each element adds its key and LOB details
        // and a row to it before it is bound to parameter 5.
        DataTransferObject _data = new DataTransferObject(tableName);    
        try {

            for(int i=0;i<arrowDefs.length;i++) {
                ArrowDefinitionStruct arrowDef = arrowDefs[i];
                // Null elements are skipped without error.
                if (arrowDef == null)  continue;
         
                Hashtable hashtableIn = new Hashtable();
                
                // A null or zero-length graphicDescription is stored as an empty byte array, so it
                // reads back as empty too.
                if (arrowDef.graphicDescription != null && arrowDef.graphicDescription.length > 0) {
                    hashtableIn.put("graphicDescription", (Object) arrowDef.graphicDescription);
                }
                else {
                    hashtableIn.put("graphicDescription", (Object) new byte[0]);
                }
                
                // Null script and text fields are replaced in the caller's struct itself, not only
                // in the stored data.
                if (arrowDef.viewerScript == null) {
                    arrowDef.viewerScript = "";
                }
                hashtableIn.put("viewerScript", (Object) arrowDef.viewerScript);
                if (arrowDef.serverScript == null) {
                    arrowDef.serverScript = "";
                }
                hashtableIn.put("serverScript", (Object) arrowDef.serverScript);
                if (arrowDef.timerSpec == null) {
                    arrowDef.timerSpec = "";
                }
                hashtableIn.put("timerSpec", (Object) arrowDef.timerSpec);
                if (arrowDef.extendedAttributes == null) {
                    arrowDef.extendedAttributes = "";
                }
                hashtableIn.put("extendedAttributes", (Object) arrowDef.extendedAttributes);

                // Parameter indexes follow the SQL_CREATE column order: 1 id, 2 type, 3 process
                // definition, 4 label, 5 longRaw, then description through posY2 at 13.
                _stmtHandler.setLong(1, arrowDef.arrowDefinitionId);
                _stmtHandler.setLong(2, arrowDef.arrowTypeId);
                _stmtHandler.setLong(3, arrowDef.processDefinitionId);
                // The label is bound as given; a null label is stored as null and comes back as an
                // empty string on read.
                _stmtHandler.setString(4, arrowDef.label);
                
                byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);
                // The key is passed as text, so for example id 42 becomes "42".
                _data.setColumnDetails(idColumnName,Types.NUMERIC,"" + arrowDef.arrowDefinitionId);
                _data.setLOBDetails(lobColumnName, Types.BLOB, ba);
                _data.addRow();
                _stmtHandler.setBlob(5,_data);
              
                _stmtHandler.setString(6, arrowDef.description);
                _stmtHandler.setLong(7, arrowDef.srcActivityDefinitionId);
                _stmtHandler.setLong(8, arrowDef.targetActivityDefinitionId);
                _stmtHandler.setString(9, arrowDef.event);
                _stmtHandler.setShort(10, arrowDef.posX1);
                _stmtHandler.setShort(11, arrowDef.posY1);
                _stmtHandler.setShort(12, arrowDef.posX2);
                _stmtHandler.setShort(13, arrowDef.posY2);

        	    // executeBatchSQL(true) runs once per element, inside the loop.
        	    _stmtHandler.executeBatchSQL(true);
        	}
        	// clearBatchSQL is reached only if every element was processed without an exception.
        	_stmtHandler.clearBatchSQL(true);
        } catch (Exception e) {
            // Any exception, checked or not, is passed to catchAndThrowAsSQLException with the
            // name "create", matching the method's declared SQLException.
            DbUtilities.catchAndThrowAsSQLException(e, "create");
        } finally {
        	// The statement is closed on both success and failure.
        	_stmtHandler.closeStatement();
        	_data = null;
        }

    } // end of create(arrowDefs)



     
    /**
     * update arrow definition
     */
    public void update(ArrowDefinitionStruct arrowDef) throws SQLException {
        // Same one-element wrapper as the single-struct create.
        ArrowDefinitionStruct[] arrowDefs = new ArrowDefinitionStruct[1];
        arrowDefs[0] = arrowDef;
        update(arrowDefs);
    } // update(ArrowDefinitionStruct)

    /**
     * update arrow definition/arrow definitions
     */
    public void update(ArrowDefinitionStruct[] arrowDefs) throws SQLException {
        this.dLog.prn(2, "update(arrowDefs)");

        if (arrowDefs == null || arrowDefs.length <= 0) {
            return;
        }
        // Follows the same steps as create(ArrowDefinitionStruct[]), but with the parameter order
        // of SQL_UPDATE.
        _stmtHandler.setStatement(SQL_UPDATE);
        DataTransferObject _data = new DataTransferObject(tableName);
        try {
            for(int i=0;i<arrowDefs.length;i++) {
                ArrowDefinitionStruct arrowDef = arrowDefs[i];
                if (arrowDef == null)  continue;
         
                Hashtable hashtableIn = new Hashtable();
                
                if (arrowDef.graphicDescription != null && arrowDef.graphicDescription.length > 0) {
                    hashtableIn.put("graphicDescription", (Object) arrowDef.graphicDescription);
                }
                else {
                    hashtableIn.put("graphicDescription", (Object) new byte[0]);
                }
                
                if (arrowDef.viewerScript == null) {
                    arrowDef.viewerScript = "";
                }
                hashtableIn.put("viewerScript", (Object) arrowDef.viewerScript);
                if (arrowDef.serverScript == null) {
                    arrowDef.serverScript = "";
                }
                hashtableIn.put("serverScript", (Object) arrowDef.serverScript);
                if (arrowDef.timerSpec == null) {
                    arrowDef.timerSpec = "";
                }
                hashtableIn.put("timerSpec", (Object) arrowDef.timerSpec);
                if (arrowDef.extendedAttributes == null) {
                    arrowDef.extendedAttributes = "";
                }
                hashtableIn.put("extendedAttributes", (Object) arrowDef.extendedAttributes);

                // Compared with create, the id is not the first parameter: the columns start at
                // index 1 here.
                _stmtHandler.setLong(1, arrowDef.arrowTypeId);
                _stmtHandler.setLong(2, arrowDef.processDefinitionId);
                _stmtHandler.setString(3, arrowDef.label);
                byte[] ba = DbUtilities.hashtableToBytes(hashtableIn);
                _data.setColumnDetails(idColumnName,Types.NUMERIC,"" + arrowDef.arrowDefinitionId);
                _data.setLOBDetails(lobColumnName, Types.BLOB, ba);
                _data.addRow();
                // The LOB is parameter 4 here, one lower than in the insert because the id moved
                // to the end.
                _stmtHandler.setBlob(4,_data);
              
                _stmtHandler.setString(5, arrowDef.description);
                _stmtHandler.setLong(6, arrowDef.srcActivityDefinitionId);
                _stmtHandler.setLong(7, arrowDef.targetActivityDefinitionId);
                _stmtHandler.setString(8, arrowDef.event);
                _stmtHandler.setShort(9, arrowDef.posX1);
                _stmtHandler.setShort(10, arrowDef.posY1);
                _stmtHandler.setShort(11, arrowDef.posX2);
                _stmtHandler.setShort(12, arrowDef.posY2);
                // The id binds to the WHERE clause; an id with no row in the table matches
                // nothing.
                _stmtHandler.setLong(13, arrowDef.arrowDefinitionId);

        	    _stmtHandler.executeBatchSQL(true);
        	}
        	_stmtHandler.clearBatchSQL(true);
        } catch (Exception e) {
            // The operation name passed here is "upadte", as written.
            DbUtilities.catchAndThrowAsSQLException(e, "upadte");
        } finally {
        	// The statement is closed whether the updates succeed or throw.
        	_stmtHandler.closeStatement();
        	_data = null;
        }
        
    } // end of update(arrowDefs)

    /**
     * Get all ArrowDefinitions for the process definition specified
     *
     * @param processDefId
     */
    public ArrowDefinitionStruct[] getForProcessDefinition(
            long processDefId) throws SQLException {
        dLog.prn(2,
                 "getForProcessDefinition(" + processDefId + ")");

        // rs starts as null and stays null if executeQuery throws, and the finally block passes
        // whatever value it holds.
        ResultSet rs = null;
        Vector arrowDefVec = new Vector();
        Enumeration elements = null;

        // Like the delete, setStatement runs before the try block.
        _stmtHandler.setStatement(SQL_GET_FOR_PD);
        ArrowDefinitionStruct[] arrowDefArray = null;
        try {
            _stmtHandler.setLong(1, processDefId);
            rs = _stmtHandler.executeQuery();
            // Each row becomes one struct through prepareArrowDefStruct, in the order the query
            // returns rows.
            while (rs.next()) {
                arrowDefVec.addElement(prepareArrowDefStruct(rs));
            }
            // The array is sized from the Vector, so a process definition with no arrows gives a
            // zero-length array rather than null.
            arrowDefArray = new ArrowDefinitionStruct[arrowDefVec.size()];
            int i = 0;
            elements = arrowDefVec.elements();
            while (elements.hasMoreElements()) {
                arrowDefArray[i++] = (ArrowDefinitionStruct) elements.
                                     nextElement();
            }
        } catch (Exception e) {
        	// catch exception, create an SQLException, and throw it
        	DbUtilities.catchAndThrowAsSQLException(e, "getForProcessDefinition");
        } finally {
            // The result set is closed before the statement, and both are closed even when reading
            // fails.
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return arrowDefArray;
    } // end of getForProcessDefinition()

} // DbArrowDefinition
