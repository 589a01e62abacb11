package com.belnonex.iflow.dbadapter.intf;

import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>This pluggable interface class provides methods to handle LOB 
 * object operations. </p>
*/

public interface LobHandler {

    /**
     * This function is used by the calling application. This sets the blob
     * value to the database.
     * 
     * @param pstmt - PreparedStatement object.
     * @param index - the index of the parameter in the SQL statement
     * @param dataTransferObject - the data transfer object.
     * @throws SQLException - SQL exception related to the database operation.
     */
    public abstract void setBlobValue(PreparedStatement pstmt, int index,
            DataTransferObject dataTransferObject) throws SQLException;

    /**
     * This retrieves blob value from database based on the passed parameters.
     * 
     * @param resultSet - ResultSet object.
     * @param columnName - the name of the column to be retrieved from the query.
     * @return  A byte array corresponding to the value from the db.
     * @throws SQLException - SQL exception related to the database operation.
     */
    public abstract byte[] getBlobValue(ResultSet resultSet, String columnName)
            throws SQLException;


    /**
     * Get the Clob object from the result set for the particular column name
     * 
     * @param resultSet - ResultSet object.
     * @param columnName - the name of the column to be retrieved from the query.
     * @return String type is returned with the value corresponding to the value from database.
     * @throws SQLException - SQL exception related to the database operation.
     */
    public abstract String getClobValue(ResultSet resultSet, String columnName)
            throws SQLException;

    /**
     * This function is used to set the clob value to the database against the 
     * index parameter.
     * 
     * @param pstmt - PreparedStatement object.
     * @param index - The index of the parameter in the SQL statement.
     * @param dataTransferObject - the data transfer object.
     * @throws SQLException - SQL exception related to the database operation.
     */
    public abstract void setClobValue(PreparedStatement pstmt, int index,
            DataTransferObject dataTransferObject) throws SQLException;

    /**
     * This method performs Large object operation. In some RDBM, DMBS does not
     * support streaming of large object in & out of the blob/clob type. In
     * such cases after persisting with dummy values(nulls), LOB values should
     * be directly streamed to the database.
     * 
     * @param conn - A java.sql.Connection.
     * @param dataTransferObject - the data transfer object.
     * @throws SQLException - the exception thrown by the calling application.
     */

    public abstract void performLOBOperations(Connection conn,
            DataTransferObject dataTransferObject) throws SQLException;
}
