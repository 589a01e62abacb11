/*
 * Maps rows of the ArrowInstance table to and from ArrowInstanceStruct objects through one shared
 * StatementHandler. Each database method follows the same order: setStatement, bind parameters by
 * position, execute, then closeStatement in a finally block, so the handler's statement is closed
 * even when a bind or execute throws. The single-struct create and update wrap their argument in a
 * one-element array and delegate to the array forms. Reads build fresh structs from result rows,
 * and getChoicesForActInst runs a second query against ArrowDefinition to fill in typeId. Empty or
 * null labels are written as Label_Default, while a null label read back becomes "".
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class encapsulates the database access / data fetch of ArrowInstance table
 *
 */

public final class DbArrowInstance {

    /**
     * Internal Debugging data
     */
    public DebugLog dLog = new DebugLog("DbArrowInstance");

    /**
     * interface to get jdbc resources
     */
    private StatementHandler _stmtHandler;

    /**
     * Label value used in arrow creation if label is "" or null in arrowInstance
     */
    public static final String Label_Default = "_dummy";

    /**
     * SQL Statement
     */
    private static final String SQL_CREATE =
        "INSERT INTO ArrowInstance" +
            "( arrowInstanceId, processInstanceId, arrowDefinitionId, " +
            " srcActivityInstanceId, targetActivityInstanceId, label, state)" +
            " VALUES(?, ?, ?, ?, ?, ?, ?)";

    private static final String SQL_DELETE =
        "DELETE FROM ArrowInstance WHERE arrowInstanceId = ?";

    private static final String SQL_DELETE_FOR_PI =
        "DELETE FROM ArrowInstance WHERE processInstanceId = ?";

    /**
     * Selects neither processInstanceId nor state, so getForProcessInstance fills those from its
     * argument and a constant.
     */
    private static final String SQL_GET_FOR_PI =
        "SELECT " +
            " arrowInstanceId, arrowDefinitionId, " +
            " srcActivityInstanceId, targetActivityInstanceId, label " +
            " FROM ArrowInstance" +
            " WHERE processInstanceId = ?";

    /**
     * Leaves the state column untouched, so an update never changes an arrow's stored state.
     */
    private static final String SQL_UPDATE =
        "UPDATE ArrowInstance SET " +
            " processInstanceId = ?, arrowDefinitionId = ?, " +
            " srcActivityInstanceId = ?, targetActivityInstanceId = ?, label = ? " +
            " WHERE arrowInstanceId = ? ";

    /**
     * Matches on the source activity, returning every arrow leaving that activity instance.
     */
    private static final String SQL_GET_CHOICES =
        "SELECT " +
            " arrowInstanceId, arrowDefinitionId, processInstanceId, srcActivityInstanceId, targetActivityInstanceId, label" +
            " FROM ArrowInstance" +
            " WHERE srcActivityInstanceId = ?";

    /**
     * Looks up by arrowInstanceId; only the presence of a row matters, not the label value.
     */
    private static final String SQL_IS_ARROW_EXISTS = "SELECT label FROM ArrowInstance" +
    " WHERE arrowInstanceId = ?";

    /**
    * Constructor
    * @param stmtHandler the interface to get jdbc resources
    *
    */
    public DbArrowInstance (StatementHandler stmtHandler) {
       _stmtHandler = stmtHandler;
    }

    /**
    * delete an arrow instance
    * @param arrowInstId the arrowInstanceId
    * @exception java.sql.SQLException
    */
    public void delete (long arrowInstId) throws SQLException{

        dLog.prn(2, "delete(" + arrowInstId + ")");

        // Prepared before the try, so the finally block only closes a statement that was actually
        // set.
        _stmtHandler.setStatement(SQL_DELETE);

        try {
            _stmtHandler.setLong(1, arrowInstId);
            _stmtHandler.executeUpdate();
        }
        finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
    * delete all arrow instances of a process (process instance)
    * @param processInstId the processInstanceId
    * @exception java.sql.SQLException
    */
    public void deleteForProcessInstance (long processInstId) throws SQLException{

        dLog.prn(2, "deleteForProcessInstance(" + processInstId + ")");

        _stmtHandler.setStatement(SQL_DELETE_FOR_PI);

        try {
            _stmtHandler.setLong(1, processInstId);
            _stmtHandler.executeUpdate();
        }
        finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
    * create a arrowInstnce in the database
    * @param  arrowInst      an ArrowInstanceStruct object
    * @exception java.sql.SQLException
    */
    public void create(ArrowInstanceStruct arrowInst) throws SQLException{
        ArrowInstanceStruct[] data = new ArrowInstanceStruct[1];

        data[0] = arrowInst;
        create(data);
    }

    /**
    * create an array of arrowInstnces in the database
    * @param  arrowInstArray
    * @exception java.sql.SQLException
    */
    public void create(ArrowInstanceStruct[] arrowInstArray) throws SQLException{
        dLog.prn(2, "create(arrowInstArray)");

        // A null or empty array returns before any statement is prepared, so nothing is executed
        // or closed.
        if(arrowInstArray== null || arrowInstArray.length<= 0)
        {
            return;
        }

        // One prepared INSERT is reused for every element; parameters are rebound per struct
        // before each executeBatchSQL call.
        _stmtHandler.setStatement(SQL_CREATE);
        ArrowInstanceStruct arrowInst;

        try {
            for (int i=0; i< arrowInstArray.length; i++) {
                arrowInst= arrowInstArray[i];
                // Bind arrowInst data
                _stmtHandler.setLong(1, arrowInst.arrowInstanceId);
                _stmtHandler.setLong(2, arrowInst.processInstanceId);
                _stmtHandler.setLong(3, arrowInst.arrowDefinitionId);
                _stmtHandler.setLong(4, arrowInst.srcActivityInstanceId);
                _stmtHandler.setLong(5, arrowInst.targetActivityInstanceId);
                // A null or "" label is stored as Label_Default, so the column never receives an
                // empty value from this method.
                if(arrowInst.label==null || arrowInst.label.length()==0){
                    _stmtHandler.setString(6, Label_Default);
                }else{
                    _stmtHandler.setString(6, arrowInst.label);
                }
                _stmtHandler.setInt(7, arrowInst.state);

                // Each struct is passed to executeBatchSQL(false) right after its seven parameters
                // are bound, so the binding order here must match the placeholders in SQL_CREATE.
                _stmtHandler.executeBatchSQL(false);
            }
            // Runs only after every element was bound without an exception; an exception skips it
            // and goes straight to closeStatement.
            _stmtHandler.clearBatchSQL(false);
        }
        finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
    * update a arrowInstnce in the database
    * @param  arrowInst      an ArrowInstanceStruct object
    * @exception java.sql.SQLException
    */

    public void update(ArrowInstanceStruct arrowInst) throws SQLException{

        dLog.prn(2, "update(arrowInst:" + arrowInst.arrowInstanceId + ")");

        ArrowInstanceStruct[] data = new ArrowInstanceStruct[1];

        data[0] = arrowInst;
        update(data);
    }

    /**
    * update an array of arrowInstnces in the database
    * @param  arrowInstArray
    * @exception java.sql.SQLException
    */
    public void update(ArrowInstanceStruct[] arrowInstArray) throws SQLException{

        dLog.prn(2, "update(arrowInst[])");

        StringBuffer arrInstIds = new StringBuffer();

        for (int i=0; i< arrowInstArray.length; i++){
            if (i != 0){
                arrInstIds.append(", ");
            }
            arrInstIds.append(arrowInstArray[i].arrowInstanceId);
        }

        // When this returns, SQL_UPDATE has not yet been prepared, so no statement is closed.
        if(arrowInstArray== null || arrowInstArray.length<= 0)
        {
            return;
        }

        _stmtHandler.setStatement(SQL_UPDATE);
        ArrowInstanceStruct arrowInst = null;

        try {
            for (int i=0; i< arrowInstArray.length; i++) {
                arrowInst= arrowInstArray[i];
                // Bind arrowInst data
                _stmtHandler.setLong(1, arrowInst.processInstanceId);
                _stmtHandler.setLong(2, arrowInst.arrowDefinitionId);
                _stmtHandler.setLong(3, arrowInst.srcActivityInstanceId);
                _stmtHandler.setLong(4, arrowInst.targetActivityInstanceId);
                // Same label rule as create: a null or "" label is written as Label_Default, so a
                // stored label never reads back as "".
                if(arrowInst.label==null || arrowInst.label.length()==0){
                    _stmtHandler.setString(5, Label_Default);
                }else{
                    _stmtHandler.setString(5, arrowInst.label);
                }
                // The key goes last because it fills the WHERE placeholder; the first five
                // parameters fill the SET list in column order.
                _stmtHandler.setLong(6, arrowInst.arrowInstanceId);

                _stmtHandler.executeBatchSQL(false);
            }
            _stmtHandler.clearBatchSQL(false);
        }
        finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
     * Method to get out all arrowInst belonged to the processinstance
     *
     * @returns ArrowInstanceStruct[]
     * @param  processinstID,  the process instance Id
     * @exception  java.sql.SQLException
     */
    public ArrowInstanceStruct[] getForProcessInstance(long processInstId) throws SQLException{
        dLog.prn(2, "getForProcessInstance(" + processInstId + ")");

        ResultSet rs = null;
        Vector arrows = new Vector();
        _stmtHandler.setStatement(SQL_GET_FOR_PI);

        try {
            _stmtHandler.setLong(1, processInstId);
            rs = _stmtHandler.executeQuery();

            while (rs.next()) {
                ArrowInstanceStruct arrowInst = new ArrowInstanceStruct();
                                // The query does not return processInstanceId, so the argument is
                                // copied in; every returned struct carries the requested id.
                                arrowInst.processInstanceId = processInstId;
                arrowInst.arrowInstanceId = rs.getLong("arrowInstanceId");
                                // State is not selected, so every struct comes back with state 0
                                // whatever the stored value is.
                                arrowInst.state = 0;
                arrowInst.arrowDefinitionId = rs.getLong("arrowDefinitionId");
                arrowInst.srcActivityInstanceId = rs.getLong("srcActivityInstanceId");
                arrowInst.targetActivityInstanceId = rs.getLong("targetActivityInstanceId");
                arrowInst.label = rs.getString("label");
                // Only a database NULL becomes ""; a label saved as Label_Default comes back as
                // "_dummy", not as "".
                if (arrowInst.label == null){
                    arrowInst.label = "";
                }
                arrows.addElement(arrowInst);
            }
        }
        finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        ArrowInstanceStruct[] arrowInstArray = null;
        // The Vector is created above and never set to null, so the else branch runs and an empty
        // result gives a zero-length array rather than null.
        if( arrows== null || arrows.size()< 0)
        {
            //do nothing, here arrowArray==null
        }
        else{
            arrowInstArray= new ArrowInstanceStruct[arrows.size() ];
            int i=0;
            Enumeration elements = arrows.elements();
            while (elements.hasMoreElements()) {
                arrowInstArray[i++] = (ArrowInstanceStruct) elements.nextElement();
            }
        }

        return  arrowInstArray;

    }

    /**
     * Method to get out all choices of an activity
     *
     * @returns ArrowInstanceStruct[]
     * @param  actInstId, the activity ID
     * @exception  java.sql.SQLException
     */
    public ArrowInstanceStruct[] getChoicesForActInst (long actInstId) throws SQLException{
        dLog.prn(2, "getChoicesForActInst(" + actInstId + ")");

        ResultSet rs = null;
        // Keyed by arrowDefinitionId, so two outgoing arrows that share a definition collapse to
        // one entry: for rows (id 5, def 7) and (id 6, def 7), only the later row is kept.
        Hashtable arrowTable = new Hashtable();
        _stmtHandler.setStatement(SQL_GET_CHOICES);

        try {
            _stmtHandler.setLong(1, actInstId);
            rs = _stmtHandler.executeQuery();

            while (rs.next()) {
                ArrowInstanceStruct arrowInst = new ArrowInstanceStruct();
                arrowInst.arrowInstanceId = rs.getLong("arrowInstanceId");
                                arrowInst.state = 0;
                                arrowInst.processInstanceId = rs.getLong("processInstanceId");
                arrowInst.arrowDefinitionId = rs.getLong("arrowDefinitionId");
                arrowInst.srcActivityInstanceId = rs.getLong("srcActivityInstanceId");
                arrowInst.targetActivityInstanceId = rs.getLong("targetActivityInstanceId");
                arrowInst.label = rs.getString("label");
                if (arrowInst.label == null){
                    arrowInst.label = "";
                }
                // Boxed Long keys are required because Hashtable cannot hold primitives, and
                // getAdField unboxes them to build its IN list.
                arrowTable.put(new Long(arrowInst.arrowDefinitionId), arrowInst);
            }
            // Called after the loop has read every row, because getAdField prepares and closes its
            // own statement on the same handler.
            arrowTable=this.getAdField(arrowTable);

            // The array order follows Hashtable enumeration, not the row order of the query.
            ArrowInstanceStruct[] arrowInstArray= new ArrowInstanceStruct[arrowTable.size() ];
            int i=0;
            Enumeration elements = arrowTable.elements();
            while (elements.hasMoreElements()) {
                arrowInstArray[i++] = (ArrowInstanceStruct) elements.nextElement();
            }
            return  arrowInstArray;
        }
        finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
    }

    // fills in the arrow type id of each arrow instance from its arrow definition
    private Hashtable getAdField(Hashtable arrowTable) throws SQLException{
        ResultSet rs = null;
        StringBuffer sqlString = null;

        // An empty table returns early; otherwise the IN list would be "IN ( " with nothing after
        // it.
        if (arrowTable.size() == 0){
            return arrowTable;
        }

        sqlString = new StringBuffer("SELECT arrowDefinitionId, arrowTypeId") ;
        sqlString.append(" FROM ArrowDefinition ");
        sqlString.append(" WHERE arrowDefinitionId IN ( " );


        // The size is taken once and the loop consumes exactly that many keys, closing the list on
        // the last one; for keys 7 and 9 the SQL ends with "IN ( 7, 9)".
        int size=arrowTable.size();
        Enumeration e = arrowTable.keys();// Get keys from hash table
        //append the composite CSV
        for (int i=0; i< size; i++) {
            // The ids are longs, so only digits and a minus sign can enter the SQL text, which is
            // why they are appended directly instead of bound.
            long id = ((Long)e.nextElement()).longValue();
            sqlString.append(id);
            if (i < size-1){
                sqlString.append(", ");
            }else{
                sqlString .append(")");
            }
        }

        // This statement has no placeholders, so executeQuery runs directly with nothing bound.
        _stmtHandler.setStatement(sqlString.toString());

        try {
            rs = _stmtHandler.executeQuery();
            while ( rs.next() ){
                    long arrowDefId = rs.getLong( "arrowDefinitionId" );
                    // Each returned definition id came from the table's own keys, so the lookup
                    // finds the struct built for it; a struct whose definition has no row is left
                    // without typeId being set.
                    ArrowInstanceStruct arrowInst=(ArrowInstanceStruct)arrowTable.get(new Long(arrowDefId));
                    arrowInst.typeId = rs.getLong( "arrowTypeId" );
                    arrowTable.put(new Long(arrowDefId), arrowInst);
            }
            return arrowTable;
        }
        finally {
            DbUtilities.callCloseOnResource (rs);
            _stmtHandler.closeStatement();
        }
    }

    // checks whether an arrow instance with the given id exists
    private boolean isExistArrow(long activityInstanceId) throws SQLException{
        ResultSet rs = null;

        // The same handler statement is reused here, so the caller must not hold another open
        // statement on it.
        _stmtHandler.setStatement(SQL_IS_ARROW_EXISTS);
        try {
            _stmtHandler.setLong(1, activityInstanceId);
            rs = _stmtHandler.executeQuery();
            // Returning from inside try still runs the finally block, so the result set and
            // statement are closed on both outcomes.
            if(rs.next()) return true;
        }
        finally {
            DbUtilities.callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return false;
    }

}
