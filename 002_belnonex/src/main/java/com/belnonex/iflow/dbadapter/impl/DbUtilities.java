package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.JoinElement;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.server.dataobjects.DbObjectNameEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Generic database access used by DbServiceImpl: the queries behind the element iterators
 * (built from CriteriaStruct, OrderByStruct and JoinElement), single column updates of the
 * instance and definition tables, the cached value tables (id, longRaw) and the static helpers
 * the DAOs share.
 */
public class DbUtilities {

    private static DebugLog dLog = new DebugLog("DbUtilities");

    private static final String CACHE_ID_COLUMN = "id";

    private static final String CACHE_LOB_COLUMN = "longRaw";

    /**
     * provides access to the database via the interface StatementHandler
     */
    private StatementHandler _stmtHandler = null;

    public DbUtilities(StatementHandler stmtHandler) {
        _stmtHandler = stmtHandler;
    }

    /*
     * Iterator queries
     */

    /**
     * Counts the rows the conditions select.
     */
    public int estimateCount(String objects, CriteriaStruct[] filter, JoinElement join) throws SQLException {
        dLog.prn(2, "estimateCount(" + objects + ")");
        List params = new ArrayList();
        String sql = "SELECT COUNT(*)" + fromAndWhere(objects, filter, join, params);
        ResultSet rs = null;
        try {
            _stmtHandler.setStatement(sql);
            bind(params);
            rs = _stmtHandler.executeQuery();
            return rs.next() ? rs.getInt(1) : 0;
        } finally {
            callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
    }

    /**
     * Reads at most howMany rows (all if howMany <= 0) whose first field is at least startId
     * (no bound if startId < 0), in the given order.
     */
    public IteratorSet getIteratorValues(String objects, String[] fields, long startId, int howMany,
            OrderByStruct[] orderFields, CriteriaStruct[] filter, JoinElement join) throws SQLException {
        return getIteratorValues(objects, fields, startId, ">=", howMany, orderFields, false, filter, join);
    }

    /**
     * Reads at most howMany rows whose first field is at most endId, in the reverse of the
     * given order, so the rows nearest to endId come first.
     */
    public IteratorSet getIteratorValuesDescending(String objects, String[] fields, long endId, int howMany,
            OrderByStruct[] orderFields, CriteriaStruct[] filter, JoinElement join) throws SQLException {
        return getIteratorValues(objects, fields, endId, "<=", howMany, orderFields, true, filter, join);
    }

    /**
     * Returns one row per value of the grouping field: the value and the number of rows having it.
     */
    public IteratorSet getGroupCounts(String objects, CriteriaStruct[] filter, OrderByStruct orderBy,
            JoinElement join) throws SQLException {
        dLog.prn(2, "getGroupCounts(" + objects + ", " + orderBy + ")");
        List params = new ArrayList();
        String field = fieldName(orderBy.field);
        String sql = "SELECT " + field + ", COUNT(*)" + fromAndWhere(objects, filter, join, params)
            + " GROUP BY " + field + " ORDER BY " + field + (orderBy.ascending ? " ASC" : " DESC");
        return query(sql, params, 0, new String[] {field, "COUNT"});
    }

    private IteratorSet getIteratorValues(String objects, String[] fields, long boundId, String boundOp,
            int howMany, OrderByStruct[] orderFields, boolean reverse, CriteriaStruct[] filter, JoinElement join)
            throws SQLException {
        dLog.prn(2, "getIteratorValues(" + objects + ", " + boundId + ", " + howMany + ")");
        List params = new ArrayList();
        String idField = fieldName(fields[0]);
        StringBuffer sql = new StringBuffer("SELECT ");
        for (int i = 0; i < fields.length; i++) {
            sql.append(i > 0 ? ", " : "").append(fields[i]);
        }
        sql.append(fromAndWhere(objects, filter, join, params));
        if (boundId >= 0) {
            sql.append(sql.indexOf(" WHERE ") < 0 ? " WHERE " : " AND ");
            sql.append(idField).append(' ').append(boundOp).append(" ?");
            params.add(Long.valueOf(boundId));
        }
        sql.append(" ORDER BY ");
        boolean idOrdered = false;
        for (int i = 0; orderFields != null && i < orderFields.length; i++) {
            boolean asc = orderFields[i].ascending != reverse;
            sql.append(orderFields[i].field).append(asc ? " ASC" : " DESC").append(", ");
            idOrdered |= orderFields[i].field.trim().equalsIgnoreCase(idField);
        }
        if (idOrdered) {
            sql.setLength(sql.length() - 2);
        } else {
            sql.append(idField).append(reverse ? " DESC" : " ASC");
        }
        return query(sql.toString(), params, howMany, fields);
    }

    private IteratorSet query(String sql, List params, int maxRows, String[] names) throws SQLException {
        ResultSet rs = null;
        try {
            _stmtHandler.setStatement(sql);
            bind(params);
            if (maxRows > 0) {
                _stmtHandler.setMaxRows(maxRows);
            }
            rs = _stmtHandler.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            int cols = md.getColumnCount();
            List rows = new ArrayList();
            while (rs.next()) {
                ValueElement[] row = new ValueElement[cols];
                for (int i = 0; i < cols; i++) {
                    Timestamp t = md.getColumnType(i + 1) == Types.TIMESTAMP ? rs.getTimestamp(i + 1) : null;
                    // a LOB holding a serialized text (History.eventData: the event data XML) is listed as that text
                    Object lob = md.getColumnType(i + 1) == Types.BLOB ? serializedObject(rs.getBytes(i + 1)) : null;
                    row[i] = new ValueElement(t != null ? Long.toString(t.getTime()) : lob instanceof String ? (String) lob
                            : rs.getString(i + 1), md.getColumnType(i + 1));
                }
                rows.add(row);
            }
            IteratorSet set = new IteratorSet();
            set.names = names;
            set.rows = (ValueElement[][]) rows.toArray(new ValueElement[rows.size()][]);
            return set;
        } finally {
            callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
    }

    /**
     * Builds " FROM objects[, join objects] [WHERE join conditions AND criteria]". The criteria
     * values become parameters, except for IN (a list, "(1,2)" or "1,2") and IS, whose value is
     * part of the SQL text.
     */
    private static String fromAndWhere(String objects, CriteriaStruct[] filter, JoinElement join, List params) {
        StringBuffer sql = new StringBuffer(" FROM ").append(objects);
        List conds = new ArrayList();
        if (join != null) {
            String listed = "," + objects.toLowerCase().replaceAll("\\s*,\\s*", ",") + ",";
            for (int i = 0; i < join.getNumberOfDbObjects(); i++) {
                String obj = join.getDbObjectQueryString(i);
                if (listed.indexOf("," + obj.toLowerCase() + ",") < 0) {
                    sql.append(", ").append(obj);
                }
            }
            for (int i = 0; i < join.getNumberOfConditions(); i++) {
                CriteriaStruct c = join.getCondition(i);
                conds.add(c.getColumnName(0) + " " + c.getSQLOperator(0) + " " + c.getValue(0));
            }
        }
        for (int i = 0; filter != null && i < filter.length; i++) {
            StringBuffer cond = new StringBuffer("(");
            for (int j = 0; j < filter[i].getSize(); j++) {
                String op = filter[i].getSQLOperator(j);
                String value = filter[i].getValue(j);
                cond.append(j > 0 ? " OR " : "").append(filter[i].getColumnName(j)).append(' ').append(op).append(' ');
                String keyword = op.trim().toUpperCase();
                if (keyword.endsWith("IN") && value != null && !value.trim().startsWith("(")) {
                    cond.append('(').append(value).append(')');
                } else if (keyword.endsWith("IN") || keyword.startsWith("IS") || value == null) {
                    cond.append(value);
                } else {
                    cond.append('?');
                    params.add(value);
                }
            }
            conds.add(cond.append(')').toString());
        }
        for (int i = 0; i < conds.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ").append(conds.get(i));
        }
        return sql.toString();
    }

    private void bind(List params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Object p = params.get(i);
            if (p instanceof Long) {
                _stmtHandler.setLong(i + 1, ((Long) p).longValue());
            } else {
                _stmtHandler.setString(i + 1, (String) p);
            }
        }
    }

    /**
     * The column of a projection: "OBJECTID AS ID" gives "OBJECTID".
     */
    private static String fieldName(String projection) {
        int as = projection.toUpperCase().indexOf(" AS ");
        return (as >= 0 ? projection.substring(0, as) : projection).trim();
    }

    /*
     * Single column updates of instance and definition rows
     */

    public int updatePFState(DbObjectTypeEnum objectType, long id, int state) throws SQLException {
        return updateColumn(objectType, id, DbObjectNameEnum.STATE_COLUMN, Integer.valueOf(state));
    }

    public int updatePFisHandled(DbObjectTypeEnum objectType, long id, int isHandled) throws SQLException {
        return updateColumn(objectType, id, DbObjectNameEnum.IS_HANDLED_COLUMN, Integer.valueOf(isHandled));
    }

    public int updatePFClosedTime(DbObjectTypeEnum objectType, long id, long closedTime) throws SQLException {
        return updateColumn(objectType, id, DbObjectNameEnum.CLOSED_TIME_COLUMN, new Timestamp(closedTime));
    }

    public int updatePFSubProcId(DbObjectTypeEnum objectType, long id, long subProcId) throws SQLException {
        return updateColumn(objectType, id, DbObjectNameEnum.SUB_PROC_INS_ID, Long.valueOf(subProcId));
    }

    public int updatePFSubProcURI(DbObjectTypeEnum objectType, long id, String subProcURI) throws SQLException {
        return updateColumn(objectType, id, DbObjectNameEnum.SUB_PROC_INS_URI, subProcURI);
    }

    /**
     * Writes the data set value into the large object column of the type's table.
     */
    public int updateBAFDataSetValue(DbObjectTypeEnum objectType, long id, byte[] value) throws SQLException {
        return updateColumn(objectType, id, DbObjectNameEnum.getLOBFieldForObjectType(objectType), value);
    }

    /**
     * Writes the private data into the large object column of the type's table.
     */
    public int updateBAFPrivateData(DbObjectTypeEnum objectType, long id, byte[] value) throws SQLException {
        return updateColumn(objectType, id, DbObjectNameEnum.getLOBFieldForObjectType(objectType), value);
    }

    /**
     * Process definitions and instances also get a new sequenceId, so that cached copies of
     * the row are known to be out of date.
     */
    private int updateColumn(DbObjectTypeEnum objectType, long id, String column, Object value) throws SQLException {
        String table = DbObjectNameEnum.getTableName(objectType);
        String idColumn = DbObjectNameEnum.getIdFieldForObjectType(objectType);
        dLog.prn(2, "updateColumn(" + table + "." + column + ", " + id + ")");
        boolean sequenced = objectType.equals(DbObjectTypeEnum.ProcessDefinition)
            || objectType.equals(DbObjectTypeEnum.ProcessInstance);
        try {
            _stmtHandler.setStatement("UPDATE " + table + " SET " + column + " = ?"
                + (sequenced ? ", sequenceId = sequenceId + 1" : "") + " WHERE " + idColumn + " = ?");
            if (value instanceof byte[]) {
                DataTransferObject data = new DataTransferObject(table);
                data.setColumnDetails(idColumn, Types.NUMERIC, "" + id);
                data.setLOBDetails(column, Types.BLOB, (byte[]) value);
                data.addRow();
                _stmtHandler.setBlob(1, data);
            } else if (value instanceof Integer) {
                _stmtHandler.setInt(1, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                _stmtHandler.setLong(1, ((Long) value).longValue());
            } else if (value instanceof Timestamp) {
                _stmtHandler.setTimestamp(1, (Timestamp) value);
            } else {
                _stmtHandler.setString(1, (String) value);
            }
            _stmtHandler.setLong(2, id);
            return _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
     * The sequenceId of a process definition or process instance row, -1 if there is none.
     */
    public int getSequence(String tableName, long id) throws SQLException {
        ResultSet rs = null;
        try {
            _stmtHandler.setStatement("SELECT sequenceId FROM " + tableName + " WHERE "
                + DbObjectNameEnum.getIdFieldForTableName(tableName) + " = ?");
            _stmtHandler.setLong(1, id);
            rs = _stmtHandler.executeQuery();
            return rs.next() ? rs.getInt(1) : -1;
        } finally {
            callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
    }

    /*
     * Cached value tables: one row (id, longRaw) per object
     */

    public void addCachedValue(String tableName, long id, byte[] value) throws SQLException {
        writeCachedValue("INSERT INTO " + tableName + " (" + CACHE_LOB_COLUMN + ", " + CACHE_ID_COLUMN
            + ") VALUES (?, ?)", tableName, id, value);
    }

    public void updateCachedValue(String tableName, long id, byte[] value) throws SQLException {
        writeCachedValue("UPDATE " + tableName + " SET " + CACHE_LOB_COLUMN + " = ? WHERE "
            + CACHE_ID_COLUMN + " = ?", tableName, id, value);
    }

    private void writeCachedValue(String sql, String tableName, long id, byte[] value) throws SQLException {
        try {
            _stmtHandler.setStatement(sql);
            DataTransferObject data = new DataTransferObject(tableName);
            data.setColumnDetails(CACHE_ID_COLUMN, Types.NUMERIC, "" + id);
            data.setLOBDetails(CACHE_LOB_COLUMN, Types.BLOB, value);
            data.addRow();
            _stmtHandler.setBlob(1, data);
            _stmtHandler.setLong(2, id);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
     * The cached value, null if the table holds no row with this id.
     */
    public byte[] getCachedValue(String tableName, long id) throws SQLException {
        return readCachedValue("SELECT " + CACHE_LOB_COLUMN + " FROM " + tableName + " WHERE "
            + CACHE_ID_COLUMN + " = ?", id);
    }

    /**
     * Like getCachedValue, and locks the row until the transaction ends.
     */
    public byte[] getObjectWithRowLock(String tableName, long id) throws SQLException {
        return readCachedValue("SELECT " + CACHE_LOB_COLUMN + " FROM " + tableName + " WHERE "
            + CACHE_ID_COLUMN + " = ? FOR UPDATE", id);
    }

    private byte[] readCachedValue(String sql, long id) throws SQLException {
        ResultSet rs = null;
        try {
            _stmtHandler.setStatement(sql);
            _stmtHandler.setLong(1, id);
            rs = _stmtHandler.executeQuery();
            return rs.next() ? _stmtHandler.getBlob(rs, CACHE_LOB_COLUMN) : null;
        } finally {
            callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
    }

    /**
     * All cached values of a tenant, keyed by id (Long).
     */
    public Hashtable getAllCachedValue(String tableName, long tenantId) throws SQLException {
        ResultSet rs = null;
        Hashtable values = new Hashtable();
        try {
            _stmtHandler.setStatement("SELECT " + CACHE_ID_COLUMN + ", " + CACHE_LOB_COLUMN + " FROM "
                + tableName + " WHERE " + DbObjectNameEnum.TENANT_ID + " = ?");
            _stmtHandler.setLong(1, tenantId);
            rs = _stmtHandler.executeQuery();
            while (rs.next()) {
                values.put(Long.valueOf(rs.getLong(CACHE_ID_COLUMN)), _stmtHandler.getBlob(rs, CACHE_LOB_COLUMN));
            }
        } finally {
            callCloseOnResource(rs);
            _stmtHandler.closeStatement();
        }
        return values;
    }

    public void removeCachedValue(String tableName, long id) throws SQLException {
        try {
            _stmtHandler.setStatement("DELETE FROM " + tableName + " WHERE " + CACHE_ID_COLUMN + " = ?");
            _stmtHandler.setLong(1, id);
            _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /**
     * Runs a statement that takes no parameters.
     */
    public int executeSQL(String sql) throws SQLException {
        try {
            _stmtHandler.setStatement(sql);
            return _stmtHandler.executeUpdate();
        } finally {
            _stmtHandler.closeStatement();
        }
    }

    /*
     * Static helpers of the DAOs
     */

    /**
     * Rethrows an SQLException as it is; any other exception becomes an SQLException that
     * names the method and keeps the exception as its cause.
     */
    public static void catchAndThrowAsSQLException(Exception e, String methodName) throws SQLException {
        dLog.prnEx(e, methodName + ": ");
        if (e instanceof SQLException) {
            throw (SQLException) e;
        }
        throw new SQLException(methodName + ": " + e, e);
    }

    /**
     * Closes a ResultSet, Statement or Connection; null is ignored and a failure is only logged.
     */
    public static void callCloseOnResource(Object resource) {
        try {
            if (resource instanceof ResultSet) {
                ((ResultSet) resource).close();
            } else if (resource instanceof Statement) {
                ((Statement) resource).close();
            } else if (resource instanceof Connection) {
                ((Connection) resource).close();
            }
        } catch (SQLException e) {
            dLog.prnEx(e, "callCloseOnResource: ");
        }
    }

    /**
     * Serializes the table for a large object column.
     */
    public static byte[] hashtableToBytes(Hashtable table) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(table);
        oos.close();
        return bos.toByteArray();
    }

    /** The object serialized in the bytes, null if they hold none. */
    private static Object serializedObject(byte[] bytes) {
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return ois.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads back what hashtableToBytes wrote; no bytes give an empty table.
     */
    public static Hashtable bytesToHashtable(byte[] bytes) throws SQLException {
        if (bytes == null || bytes.length == 0) {
            return new Hashtable();
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return (Hashtable) ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            catchAndThrowAsSQLException(e, "bytesToHashtable");
            return null;
        }
    }

    /**
     * Reads the stream to its end; a null stream (SQL NULL) gives an empty array.
     */
    public static byte[] getBytesFromStream(InputStream is) throws IOException {
        if (is == null) {
            return new byte[0];
        }
        return is.readAllBytes();
    }

    /**
     * The WLUdaValues column that holds values of the given UDA type.
     */
    public static String getUdaColumnNameForType(int udaType) {
        return DataTypeEnum.getUdaValueColumn(udaType);
    }

    /**
     * Queues the current parameters of the statement; clearBatchSQL runs the queue. Where the
     * database has no batch updates the statement runs at once.
     */
    public static void executeBatchSQL(PreparedStatementWrapper cps, boolean checkForAnyIssue) throws SQLException {
        if (cps._usageContext.isBatchUpdateSupported()) {
            cps.addBatch();
        } else {
            cps.executeUpdate();
        }
    }

    /**
     * Runs the queued statements and empties the queue. With checkForAnyIssue a statement that
     * the driver reports as failed is an error.
     */
    public static void clearBatchSQL(PreparedStatementWrapper cps, boolean checkForAnyIssue) throws SQLException {
        if (!cps._usageContext.isBatchUpdateSupported()) {
            return;
        }
        int[] counts = cps.executeBatch();
        cps.clearBatch();
        for (int i = 0; checkForAnyIssue && i < counts.length; i++) {
            if (counts[i] == Statement.EXECUTE_FAILED) {
                throw new SQLException("Batch entry " + i + " of " + cps.getId() + " failed");
            }
        }
    }
}
