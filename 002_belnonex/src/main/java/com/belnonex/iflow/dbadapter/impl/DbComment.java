package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

/**
 * This class encapsulates the database Accessing of Comments table
 */
public class DbComment {
    /**
     * Debugging data
     */
    private DebugLog  dLog = new DebugLog("DbComment");

   /**
    * SQL statement
    */
    private static final String SQL_CREATE =
        "INSERT INTO Comments" +
            " (commentId, addedTimeStamp, userId, type, commentMsg, processInstanceId, consumerId, deletedTimeStamp)" +
            " VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";

     /**
      * Ordered by addedTimeStamp, so comments come back oldest first.
      */
     private static final String SQL_GET_COMMENT =
        "SELECT commentId,addedTimeStamp, userId, type, commentMsg, processInstanceId, consumerId, deletedTimeStamp" +
            " FROM Comments" +
            " WHERE consumerId=?" +
            " ORDER BY addedTimeStamp";

    private static final String SQL_GET_ALL_COMMENT =
        "SELECT commentId,addedTimeStamp, userId, type, commentMsg, processInstanceId, consumerId, deletedTimeStamp" +
            " FROM Comments" +
            " WHERE processInstanceId=?" +
            " ORDER BY addedTimeStamp";

    /**
     * A comment is deleted only logically by setting deletedTimeStamp, and the row remains.
     * deleteForProcessInstance is what removes rows.
     */
    private static final String SQL_UPDATE_DELETE_COMMENT_TIME =
        "UPDATE comments" +
            " SET deletedTimeStamp=?" +
            " WHERE commentId = ? ";

    private static final String SQL_DELETE_FOR_PI =
        "DELETE FROM Comments" +
            " WHERE processInstanceId = ?";

   /**
    * provides access to the database via the interface StatementHandler
    */
    private StatementHandler _stmtHandler = null;

    /**
     * Constructor
     * @param stmtHandler  an object implementing StatementHandler interface providing the jdbc statement
     *
     */
    public DbComment(StatementHandler stmtHandler)
    {
       _stmtHandler = stmtHandler;
    }

    /**
     * Method to create a comment entry in the database
     *
     * @returns  void
     * @param    comment
     * @exception java.sql.SQLException
     */
    public void createComment(CommentStruct comment) throws SQLException
    {
        dLog.prn(2, "createComment(comment, " + comment + ")");

        _stmtHandler.setStatement(SQL_CREATE);

        try
        {
            // convert timestamps
            Timestamp createdTime = new Timestamp(comment.getAddedTimestamp());
            // The column order matches SQL_CREATE. getAddedTimestamp is taken as epoch
            // milliseconds and wrapped in a Timestamp.
            _stmtHandler.setLong  (1, comment.getCommentId());
            _stmtHandler.setTimestamp(2, createdTime);
            _stmtHandler.setString(3, comment.getUserId());
            _stmtHandler.setInt   (4, comment.getType());
            _stmtHandler.setString(5, comment.getComment());
            _stmtHandler.setLong  (6, comment.getProcessInstanceId());
            _stmtHandler.setLong  (7, comment.getConsumerId());
            // A new comment always starts with a null deletedTimeStamp, whatever the struct holds.
            // fillComment reads that null back as -1.
            _stmtHandler.setNull  (8, Types.TIMESTAMP);

            _stmtHandler.executeUpdate();
        }
        finally
        {
            _stmtHandler.closeStatement();
        }

    }//createComment()

    /**
     * Method to get the comments from the database based on the consumerId
     *
     * @returns  CommentStruct[]
     * @param    consumerId
     * @exception java.sql.SQLException
     */
    public CommentStruct[] getComments(long consumerId) throws SQLException
    {
        dLog.prn(2, "getComments(consumerId " + consumerId + ")");

        ResultSet rs= null;
        CommentStruct[] commentStructArray = null;
        _stmtHandler.setStatement(SQL_GET_COMMENT);

        try
        {
            _stmtHandler.setLong(1, consumerId);
            rs= _stmtHandler.executeQuery();
            // fillComment reads the result set to the end while the statement is still open. The
            // statement is closed only afterwards.
            commentStructArray = fillComment(rs);
        }
        finally
        {
            _stmtHandler.closeStatement();
        }
        return commentStructArray;

    }//getComments()

    /**
     * Method to get all the comments from the database based on the processInstanceId
     *
     * @returns  CommentStruct[]
     * @param    piId ProcessInstanceId
     * @exception java.sql.SQLException
     */
    public CommentStruct[] getAllComments(long piId) throws SQLException
    {
        dLog.prn(2, "getAllComments(piId " + piId + ")");

        ResultSet rs= null;
        CommentStruct[] commentStructArray = null;
        _stmtHandler.setStatement(SQL_GET_ALL_COMMENT);

        try
        {
            _stmtHandler.setLong(1, piId);
            rs= _stmtHandler.executeQuery();
            // Returns every comment of the process instance, including those with a
            // deletedTimeStamp set. Callers must filter on the deleted time themselves.
            commentStructArray = fillComment(rs);
        }
        finally
        {
            _stmtHandler.closeStatement();
        }
        return commentStructArray;

    }//getAllComments()

    /**
     * Method to fill CommentStruct[] from ResultSet
     *
     * @returns  CommentStruct[]
     * @param    resultset
     * @exception java.sql.SQLException
     */
    private CommentStruct[] fillComment(ResultSet resultset) throws SQLException
    {
        Vector comments = new Vector();
        CommentStruct[] commentStructArray = null;

        while(resultset.next())
        {
            // convert timestamps
            long deleteTime = -1;
            // addedTimeStamp is converted with getTime(), so it is expected to be non-null for
            // every row.
            Timestamp createdTime = resultset.getTimestamp("addedTimeStamp");
            Timestamp deletedTime = resultset.getTimestamp("deletedTimeStamp");
            // -1 marks a comment that was never deleted. Otherwise the deleted time is given in
            // epoch milliseconds.
            if (deletedTime != null)
                deleteTime = deletedTime.getTime();

            CommentStruct temCommentStruct = new CommentStruct(
                resultset.getLong("commentId"),
                resultset.getLong("processInstanceId"),
                resultset.getLong("consumerId"),
                resultset.getString("commentMsg"),
                resultset.getInt("type"),
                resultset.getString("userId"),
                createdTime.getTime(),
                deleteTime
                );
            comments.addElement(temCommentStruct);
        }
        // An empty result set gives a zero-length array, never null.
        commentStructArray = new CommentStruct[comments.size() ];
        comments.copyInto(commentStructArray);

        return commentStructArray;

    }//fillComment()

    /**
     * Method to delete a comment in the database
     *
     * @returns  void
     * @param    comment
     * @exception java.sql.SQLException
     */
    public void deleteComment(CommentStruct comment) throws SQLException
    {
        dLog.prn(2, "deleteComment(comment" + comment + ")");

        _stmtHandler.setStatement(SQL_UPDATE_DELETE_COMMENT_TIME);

        try
        {
            // The caller must set the deleted time on the struct first. It is taken as epoch
            // milliseconds, and only the row with this commentId is changed.
            Timestamp deletedTimeStamp = new Timestamp(comment.getDeletedTimestamp());
            _stmtHandler.setTimestamp(1, deletedTimeStamp);
            _stmtHandler.setLong(2, comment.getCommentId());

            _stmtHandler.executeUpdate();
        }
        finally
        {
            _stmtHandler.closeStatement();
        }
    } // deleteComment()


    /**
     * Method to delete all comment of one Process Instance from the db
     *
     * @param  piId The unique processinstance ID
     * @exception  java.sql.SQLException
     */
     public void deleteForProcessInstance(long piId) throws SQLException
    {
        dLog.prn(2, "deleteForProcessInstance(piId " + piId + ")");

        _stmtHandler.setStatement(SQL_DELETE_FOR_PI);

        try
        {
            // Physically removes every comment row of the process instance, soft-deleted ones
            // included.
            _stmtHandler.setLong(1, piId);
            _stmtHandler.executeUpdate();
        }
        finally
        {
            _stmtHandler.closeStatement();
        }
    }//deleteForProcessInstance()

}
