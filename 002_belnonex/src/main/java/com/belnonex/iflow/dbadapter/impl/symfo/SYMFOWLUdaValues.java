/*
 * Inserts and updates a process instance's user-defined attribute values in WLUdaValues, where
 * each row has one column per value type plus a lower-cased copy of string values. create binds
 * the process id, name, lower-cased name, id and type, then setUdaValueInStatement fills the seven
 * typed value columns starting at position 6. update fills them starting at position 1 and matches
 * on process id and exact udaName. Each row is passed to executeBatchSQL(false),
 * clearBatchSQL(false) runs once after the loop, and the statement is closed in finally.
 */
package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.impl.DbWLUdaValues;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.SQLException;

public class SYMFOWLUdaValues extends DbWLUdaValues {
    private DebugLog dLog = new DebugLog("SYMFOWLUdaValues");
    private final static String SQL_CREATE = "INSERT INTO WLUdaValues (processInstanceId, udaName, udaNameLower, udaId, udaType, bigdecimalValue, stringValue, intValue, longValue, dateValue, booleanValue, floatValue, stringValueLower) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private final static String SQL_UPDATE = "UPDATE WLUdaValues SET bigdecimalValue = ?, stringValue = ?, intValue = ?, longValue = ?, dateValue = ?, booleanValue = ?, floatValue = ?, stringValueLower = ? WHERE processInstanceId = ? AND udaName = ?";

    public SYMFOWLUdaValues(StatementHandler stmtHandler) {
        super(stmtHandler);
        dLog.prn(2, "SYMFOWLUdaValues(): Inside Constructor");
    }

    /**
     * {@inheritDoc}
     */
    public void create(long processInstanceId, NameValueStruct[] nvs) throws
        SQLException, DbOperationFailed {
        dLog.prn(2, "create(" + processInstanceId + ")");
        try {
            String query = SQL_CREATE;

            _stmtHandler.setStatement(query);
            // An empty array binds nothing and only runs clearBatchSQL. A failure partway through
            // skips clearBatchSQL but still closes the statement.
            for (int i = 0; i < nvs.length; i++) {
                NameValueStruct nv = nvs[i];
                _stmtHandler.setLong(1, processInstanceId);
                _stmtHandler.setString(2, nv.name);
                if (nv.name == null) {
                    _stmtHandler.setString(3, "");
                } else {
                    _stmtHandler.setString(3, nv.name.toLowerCase());
                }
                _stmtHandler.setString(4, nv.id);
                _stmtHandler.setInt(5, nv.ve.type);

                // Position 6 is bigdecimalValue, so the seven typed columns sit at 6 to 12 and
                // stringValueLower at 13.
                setUdaValueInStatement(_stmtHandler, nv, 6);

                _stmtHandler.executeBatchSQL(false);
            }
            _stmtHandler.clearBatchSQL(false);
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void update(long processInstanceId, NameValueStruct[] nvs) throws
        SQLException, DbOperationFailed {
        dLog.prn(2, "update(" + processInstanceId + ")");
        _stmtHandler.setStatement(SQL_UPDATE);
        int i = 0;
        try {
            for (; i < nvs.length; i++) {
                // Starting at position 1, the typed columns are 1 to 7 and stringValueLower is 8,
                // which leaves 9 and 10 for the WHERE clause.
                setUdaValueInStatement(_stmtHandler, nvs[i], 1);
                _stmtHandler.setLong(9, processInstanceId);
                // The WHERE clause uses udaName as given, not the udaNameLower column written by
                // create, so the name must match in case.
                _stmtHandler.setString(10, nvs[i].name);
                _stmtHandler.executeBatchSQL(false);
            }
            _stmtHandler.clearBatchSQL(false);
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
     * Set the correct UDA values in the Statement depending upon the column position. The UDA values can be set
     * in statement by starting from column position from "startIndexInQuery".
     * @param handler the <code>StatementHandler</code> which should be used to set values
     * @param nv the UDA value
     * @param startIndexInQuery the index from where the insertion should begin
     * @throws DbOperationFailed throws when the operation fails 
     * @throws SQLException throws when a database error occurs
     */
    private void setUdaValueInStatement(StatementHandler handler,
                                        NameValueStruct nv,
                                        int startIndexInQuery) throws
        DbOperationFailed, SQLException {
        dLog.prn(2, "setUdaValueInStatement()");
        // Seven typed value columns follow the start position, from startIndexInQuery through
        // startIndexInQuery + 6 inclusive.
        int endIndex = startIndexInQuery + 6;
        boolean validType = false;
        for (int i = startIndexInQuery; i <= endIndex; i++) {
            int type = nv.ve.type;
            // The offset from the start gives that column's declared type. Only the column whose
            // type equals the value's type receives the value; every other column is set to SQL
            // NULL.
            int columnType = getTypeForUdaColumnPosition(i -
                startIndexInQuery);
            if (columnType == type) {
                validType = true;
                switch (type) {
                // The text is parsed according to its type. A malformed number makes Integer,
                // Float or Long.valueOf throw NumberFormatException, which is not wrapped, and
                // Boolean.valueOf gives false for any text other than "true" in any case.
                case 0:
                    handler.setBoolean(i, Boolean.valueOf(nv.ve.value));
                    break;
                case 1:
                    // string value plus its lower-case copy six columns later
                    handler.setString(i, nv.ve.value);
                    // stringValue and stringValueLower sit six apart in both statements (7 and 13
                    // in create, 2 and 8 in update), and i + 6 depends on that spacing.
                    handler.setString(i + 6, nv.ve.value.toLowerCase());
                    break;
                case 2:
                    handler.setInt(i, Integer.valueOf(nv.ve.value));
                    break;
                case 3:
                    handler.setFloat(i, Float.valueOf(nv.ve.value));
                    break;
                case 4:
                    handler.setLong(i, Long.valueOf(nv.ve.value));
                    break;
                case 8:
                    handler.setString(i, nv.ve.value);
                    break;
                case 9:
                    handler.setLong(i, Long.valueOf(nv.ve.value));
                    break;
                default:
                    // A value type with no case here fails with DbOperationFailed(19508), even
                    // when its column matched.
                    throw new DbOperationFailed(19508);
                } 
            } else {
                try {
                    handler.setNull(i,
                                    DataTypeEnum.getMappingToSQLDataType(columnType));
                    // A string column left empty also nulls its lower-case partner, so neither of
                    // them keeps a value.
                    if (columnType == 1) {
                        handler.setNull(i + 6,
                                        DataTypeEnum.getMappingToSQLDataType(columnType));
                    }
                } catch (ServerOperationFailed e) {
                    // A column type that cannot be mapped to an SQL type is reported as
                    // DbOperationFailed(19508), with the original exception kept as its cause.
                    throw new DbOperationFailed(19508,
                                                e);
                }
            }
        }
        // If no column's type matched the value's type, nothing was bound for it, so the call
        // fails with 19508 instead of writing an all-null row.
        if (!validType) {
            throw new DbOperationFailed(19508);
        }
    }
}
