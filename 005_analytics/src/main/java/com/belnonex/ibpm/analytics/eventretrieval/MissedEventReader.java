/*
 * Reads event rows from the workflow database, along with the process, activity, tenant and arrow
 * details that go with them, all over one JDBC connection. The constructor looks up a DataSource
 * through JNDI, opens the connection and builds the UsageContext. Every query method checks the
 * database name in that UsageContext, both to decide whether to append a read-only clause and,
 * through setQueryTimeout, to decide whether to set a timeout. Each query method prepares its
 * statement, binds its parameters and copies matching rows into a result array or one of the inner
 * detail structs, then closes its ResultSet and statement in a finally block through
 * callCloseOnResource. SQL failures are logged and rethrown as DbOperationFailed, and the
 * connection stays open until closeConnection is called.
 */
package com.belnonex.ibpm.analytics.eventretrieval;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.instancepd.DynamicActivityIPD;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.impl.Edition;
import com.belnonex.iflow.dbadapter.impl.LobHandlerImpl;
import com.belnonex.iflow.dbadapter.impl.UsageContext;
import com.belnonex.iflow.dbadapter.intf.LobHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Class to read data from History Table
 * 
 * 
 */
public class MissedEventReader {

	/**
	 * Debug logger. It is created first in the constructor because getConnection and every other
	 * method log through it.
	 */
	private DebugLog dLog = null;

	/**
	 * The single connection that every query method prepares its statements on. It is opened by
	 * the constructor and set back to null by closeConnection.
	 */
	private Connection conn = null;

	/**
	 * Reads blob columns: eventData from History and the LONGRAW private data of dynamic
	 * activities.
	 */
	private LobHandler lobHandler = null;

	/**
	 * Built in getConnection around the open connection. Its getDbName result selects the
	 * read-only suffix in each query method and whether setQueryTimeout applies a timeout.
	 */
	private UsageContext usageContext;

	// Query to get MissedEvents from History Table
	private static final String GET_MISSED_EVENTS = "SELECT historyId, eventData, eventCode, eventType, createdTime, responsible, isHandled,"
			+ " producerType, producerId, consumerType, consumerId, processInstanceId ,serverName , applicationContainerId  FROM "
			+ "History WHERE createdTime >= ? AND createdTime <= ? AND historyId > ? ORDER BY createdTime, historyId";

	// Query to get Comment Events from Comments Table
	private static final String GET_COMMENT_EVENTS = "Select * from Comments where "
			+ "((addedTimeStamp  >= ? and addedTimeStamp <= ?) OR (deletedTimeStamp >= ? and deletedTimeStamp <= ?)) "
			+ "ORDER BY addedTimeStamp";


	/**
	 * Joins the process instance to its definition by definition id and binds one parameter, the
	 * process instance id. The column aliases are the names getProcessDetails reads back,
	 * including dueDate, which getDueDate reads.
	 */
	private static final String GET_PROCESS_DETAILS = "SELECT pd.LABEL AS ProcDefName, "
		  + "pd.PROCESSDEFINITIONID AS ProdDefId, pd.TEMPLATEIDENTIFIER AS ApplicationName, pi.LABEL AS ProcInstName, pi.PARENTID AS ParentProcessId, "
          + "pi.PARENTPROCESSURI AS ParentProcessURI, pi.DUEDATEEXPIRETIME AS dueDate, pi.APPLICATIONCONTAINERID AS appContainerId, pd.PROCESSTYPEID AS processInstanceType "
          + "FROM PROCESSDEFINITION pd, PROCESSINSTANCE pi "
		  + "WHERE pi.PROCESSINSTANCEID = ? and pi.PROCESSDEFINITIONID = pd.PROCESSDEFINITIONID";
	

	// Query to get Tenant details 
	
	private static final String GET_TENANT_DETAILS = "select name as TenantName,tenantId as TenantId from Tenant  where tenantId = ( select tenantId from workflowapplication where applicationContainerId = ? ) " ;
			
	/**
	 * Returns a row only when the activity instance has a matching definition. When nothing comes
	 * back, getActivityDetails falls back to GET_DYNAMIC_ACTIVITY_DETAILS.
	 */
	private static final String GET_ACTIVITY_DETAILS = "SELECT inst.DUEDATEEXPIRETIME AS dueDate, "
  		  + "def.ACTIVITYDEFINITIONID AS actDefId, def.LABEL AS actDefName, inst.SUBPROCESSINSTANCEID AS subProcId, "
		  + "inst.SUBPROCESSINSTANCEURI AS subProcURI, def.ACTIVITYTYPEID AS activityType "
		  + "FROM ACTIVITYINSTANCE inst, ACTIVITYDEFINITION def "
	      + "WHERE inst.ACTIVITYINSTANCEID = ? AND inst.ACTIVITYDEFINITIONID = def.ACTIVITYDEFINITIONID";
	
	/**
	 * Matches only instances whose definition id is -1 and has no definition join. The LONGRAW
	 * column carries the serialized private data that getDynamicActivityDetails decodes.
	 */
	private static final String GET_DYNAMIC_ACTIVITY_DETAILS = "SELECT inst.DUEDATEEXPIRETIME AS dueDate, "
		  + "inst.SUBPROCESSINSTANCEID AS subProcId, inst.SUBPROCESSINSTANCEURI AS subProcURI, inst.LABEL AS dynamicActivityName, "
		  + "inst.LONGRAW AS dynamicActivityPrivateData, inst.PRIORITY AS activityPriority "
		  + "FROM ACTIVITYINSTANCE inst "
		  + "WHERE inst.ACTIVITYINSTANCEID = ? AND inst.ACTIVITYDEFINITIONID = -1" ;
	
	/**
	 * Arrows whose target is the given activity instance. getArrows reads the label alias.
	 */
	private static final String GET_INCOMING_ARROWS = "SELECT arrow.LABEL AS label "
	      + "FROM ARROWINSTANCE arrow "
		  + "WHERE arrow.TARGETACTIVITYINSTANCEID = ?";
	
	/**
	 * Arrows whose source is the given activity instance. The alias matches GET_INCOMING_ARROWS so
	 * that getArrows can serve both queries.
	 */
	private static final String GET_OUTGOING_ARROWS = "SELECT arrow.LABEL AS label "
	      + "FROM ARROWINSTANCE arrow "
		  + "WHERE arrow.SRCACTIVITYINSTANCEID = ?";
	

	/**
	 * Finds the activity instance whose SUBPROCESSINSTANCEID equals the bound id, joined to its
	 * definition for the label and definition id.
	 */
	private static final String GET_ACTIVITY_DETAILS_USING_SUBPROC = "SELECT def.LABEL AS actDefName," 
	      + "def.ACTIVITYDEFINITIONID AS actDefId, inst.ACTIVITYINSTANCEID  AS actInstId FROM ACTIVITYINSTANCE inst, ACTIVITYDEFINITION def "
		  + "WHERE inst.SUBPROCESSINSTANCEID = ? AND inst.ACTIVITYDEFINITIONID = def.ACTIVITYDEFINITIONID";
	
    /**
     * Default Constructor
     * @throws DbOperationFailed
     */
	public MissedEventReader() throws DbOperationFailed {
		// Must come before getConnection, which logs through dLog as soon as it starts.
		dLog = new DebugLog("MissedEventReader", 1);
		dLog.prn(2, "MissedEventReader(): Inside Constructor");
		// Besides returning the connection, getConnection sets usageContext. Every query method
		// depends on both being set here.
		conn = getConnection();
		lobHandler = new LobHandlerImpl();
	}

	/**
	 * returns the JDBC Connection Object
	 * 
	 * @return JDBC Connection Object
	 */
	private Connection getConnection() throws DbOperationFailed {
		dLog.prn(2, "getConnection(): Started");
		Connection conn = null;
		DataSource ds = null;
		try {
			// The data source name comes from BaseSystemEnvironment. A naming failure and an SQL
			// failure are both wrapped in DbOperationFailed with the same code and the original
			// exception attached.
			InitialContext ctx = new InitialContext();
			ds = (DataSource) ctx.lookup(BaseSystemEnvironment.vDBDataSource);
			conn = ds.getConnection();
			// Ties the context to this connection, the enterprise edition and the cluster flag.
			// Its getDbName is what the query methods compare against.
			usageContext = new UsageContext(Edition.ENTERPRISE_EDITION, conn,
					BaseSystemEnvironment.vServerInCluster);
		} catch (NamingException nme) {
			throw new DbOperationFailed(
					14700, nme);
		} catch (SQLException se) {
			throw new DbOperationFailed(
					14700, se);
		}
		dLog.prn(2, "getConnection(): Completed");
		return conn;
	}

	private void setQueryTimeout(Statement stmt) throws SQLException {
		dLog.prn(2, "setQueryTimeout(): Started");
		// A timeout is applied only when the configured value is above zero, so zero or a negative
		// value leaves the driver default. It is also skipped for the one database whose name is
		// matched below.
		if (BaseSystemEnvironment.vDBSQLQueryTimeOut > 0) {
			// No query timeout is set for SymfoWARE
			if (usageContext.getDbName().indexOf("SymfoWARE") == -1)
				stmt.setQueryTimeout(BaseSystemEnvironment.vDBSQLQueryTimeOut);
		}
		dLog.prn(2, "setQueryTimeout(): Completed");
	}
	
	/**
	 * Closes the JDBC connection Object
	 */
	public void closeConnection() {
		dLog.prn(2, "closeConnection(): Started");
		// The null guard makes repeated calls harmless: after the first call conn is null and
		// nothing further happens.
		if (conn != null) {
			try {
				// Closing is attempted only on a connection that is still open.
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException sqe) {
				DbOperationFailed dbf = new DbOperationFailed(
						14713, sqe);
				dLog.prnEx(dbf, "closeConnection: ");
				// A failure while closing is only logged, not thrown
			}
            // Cleared even when close failed, so a later call does not try again.
            conn = null;
		}
		dLog.prn(2, "closeConnection(): Completed");

	}

	/**
	 * Fetches the next set of Undelivered Events from History Table
	 * 
	 * @param startTime
	 *            Time from which the events to be fetched
	 * @param endTime
	 *            Time till which the events to be fetched
	 * @param historyId
	 *            ID from which the events starts
	 * @param batchSize
	 *            batch size of the events to be fetched
	 * @return HistoryStruct[] Array of HistoryStruct
	 * @throws DbOperationFailed
	 */
	public HistoryStruct[] getMissedEventsFromDB(long startTime, long endTime,
			long historyId, int batchSize) throws DbOperationFailed {
		dLog.prn(2, "getMissedEventsFromDB(" + startTime + ", "
				+ endTime + ", " + historyId + ", " + batchSize + "): "
				+ "Started");
		// Query to get missed events from History database
		PreparedStatement stmt = null;
		ResultSet rs = null;
		HistoryStruct[] historyArray = null;
		HistoryStruct history = null;
		// Rows are collected in a Vector because their count is known only after reading.
		// setMaxRows keeps the count at or below batchSize.
		Vector histories = new Vector();

		try {
			// For the matched database the query gets a FOR READ ONLY suffix. Every other query
			// method repeats this same choice.
			if (usageContext.getDbName().indexOf("SymfoWARE") != -1) {
				// Adding ReadOnly lock for SymfoWARE
				stmt = conn
						.prepareStatement(GET_MISSED_EVENTS + " FOR READ ONLY");
			} else {
				stmt = conn.prepareStatement(GET_MISSED_EVENTS);
			}

			// Both time bounds are inclusive, and the third parameter drops rows whose historyId
			// is at or below the given id. Example: startTime 1000, endTime 2000 and historyId 50
			// select rows created from 1000 to 2000 with ids 51 and up, ordered by time and then
			// id.
			stmt.setTimestamp(1, new Timestamp(startTime));
			stmt.setTimestamp(2, new Timestamp(endTime));
			stmt.setLong(3, historyId);
			setQueryTimeout(stmt);
			// Caps the result at batchSize rows taken in the ORDER BY order. Under JDBC a value of
			// zero means no limit. Example: a batchSize of 100 returns at most the first 100 rows.
			stmt.setMaxRows(batchSize);
			rs = stmt.executeQuery();
			while (rs.next()) {
				history = new HistoryStruct();

				// generic blob fetch
				history.eventData = lobHandler.getBlobValue(rs, "eventData");

				history.historyId = rs.getLong("historyId");
				history.eventCode = rs.getInt("eventCode");
				history.eventType = rs.getString("eventType");
				// A null event type becomes an empty string, and responsible below is handled the
				// same way. serverName is stored exactly as returned.
				if (history.eventType == null)
					history.eventType = "";
				Timestamp timestamp = rs.getTimestamp("createdTime");
				// The timestamp is stored as epoch milliseconds.
				history.timestamp = timestamp.getTime();
				history.responsible = rs.getString("responsible");
				if (history.responsible == null)
					history.responsible = "";
				history.isHandled = rs.getInt("isHandled");
				// The stored integer codes are mapped to DbObjectTypeEnum values through from_int.
				history.producerType = DbObjectTypeEnum.from_int(rs
						.getInt("producerType"));
				history.producerId = rs.getLong("producerId");
				history.consumerType = DbObjectTypeEnum.from_int(rs
						.getInt("consumerType"));
				history.consumerId = rs.getLong("consumerId");
				history.processInstanceId = rs.getLong("processInstanceId");
				history.serverName = rs.getString("serverName");
				history.applicationContainerId = rs.getLong("applicationContainerId");				
				
				// Adding values from History Table to History Array
				histories.addElement(history);
			}
		} catch (SQLException sqe) {
			// The SQL failure is logged and rethrown with its cause attached, and the finally
			// block still closes the result set and statement.
			DbOperationFailed dbf = new DbOperationFailed(
					14708, sqe);
			dLog.prnEx(dbf, "getMissedEventsFromDB: ");
			throw dbf;
		} finally {
			// ensures that no resources are tied up
			callCloseOnResource(rs);
			callCloseOnResource(stmt);
		}
		// toArray fills the presized array. An empty result gives a zero-length array, never null.
		historyArray = new HistoryStruct[histories.size()];
		historyArray = (HistoryStruct[]) histories.toArray(historyArray);
		dLog.prn(2, "getMissedEventsFromDB(): Completed");
		return historyArray;
	}

	/**
	 * Fetches the next set of Undelivered Events from Comments Table
	 * 
	 * @param startTime
	 *            Time from which the events to be fetched
	 * @param endTime
	 *            Time till which the events to be fetched
	 * @param batchSize
	 *            batch size of the events to be fetched
	 * @param events
	 *            not used by this method
	 * @return CommentStruct[] Array of CommentStruct
	 * @throws DbOperationFailed
	 */
	public CommentStruct[] getCommentEvents(long startTime, long endTime,
			int batchSize, Vector events) throws DbOperationFailed {
		dLog.prn(2, "getCommentEvents(): Started");
		Vector comments = new Vector();
		CommentStruct[] commentStructArray = null;
		CommentStruct commentStruct = null;
		// Query to get comment events from Comments table
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			if (usageContext.getDbName().indexOf("SymfoWARE") != -1) {
				// Adding ReadOnly lock for SymfoWARE
				stmt = conn.prepareStatement(GET_COMMENT_EVENTS
						+ " FOR READ ONLY");
			} else {
				stmt = conn.prepareStatement(GET_COMMENT_EVENTS);
			}

			// The start and end times are bound twice, once for the added range and once for the
			// deleted range, so a comment matches when either timestamp falls in the window.
			// Example: a comment added before startTime but deleted inside the window is still
			// returned.
			stmt.setTimestamp(1, new Timestamp(startTime));
			stmt.setTimestamp(2, new Timestamp(endTime));
			stmt.setTimestamp(3, new Timestamp(startTime));
			stmt.setTimestamp(4, new Timestamp(endTime));
			setQueryTimeout(stmt);
			// Caps the rows at batchSize. Rows are ordered only by addedTimeStamp.
			stmt.setMaxRows(batchSize);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// -1 stands in for no deletion when the deletedTimeStamp column is null.
				long deletedTimeStamp = -1;
				commentStruct = new CommentStruct();
				commentStruct.setAddedTimestamp(rs
						.getTimestamp("addedTimeStamp").getTime());
				commentStruct.setComment(rs.getString("commentMsg"));
				commentStruct.setCommentId(rs.getLong("commentId"));
				commentStruct.setConsumerId(rs.getInt("consumerId"));
				// The deleted timestamp is converted only when present; otherwise the -1 default
				// is kept.
				if(rs.getTimestamp("deletedTimeStamp") != null)
					deletedTimeStamp = rs.getTimestamp("deletedTimeStamp").getTime();
				commentStruct.setDeletedTimestamp(deletedTimeStamp);
				commentStruct.setProcessInstanceId(rs
						.getLong("processInstanceId"));
				commentStruct.setUserId(rs.getString("userId"));
				commentStruct.setType(rs.getInt("type"));
				comments.add(commentStruct);
			}
		} catch (SQLException sqe) {
			DbOperationFailed dbf = new DbOperationFailed(
					14708, sqe);
			dLog.prnEx(dbf, "getCommentEvents: ");
			throw dbf;
		} finally {
			// ensures that no resources are tied up
			callCloseOnResource(rs);
			callCloseOnResource(stmt);
		}
		commentStructArray = new CommentStruct[comments.size()];
		commentStructArray = (CommentStruct[]) comments
				.toArray(commentStructArray);
		dLog.prn(2, "getCommentEvents(): Completed");
		return commentStructArray;
	}

	/**
	 * Fetch the detailed information about Process Instance
	 * 
	 * @param procInstId
	 *            long Process Instance ID
	 * @return ProcessDetailsStruct reference
	 */
	public ProcessDetailsStruct getProcessDetails(long procInstId)
			throws DbOperationFailed {
		dLog.prn(2,
				"getProcessDetails(" + procInstId + "): Started");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Starts with the constructor defaults, so when no row matches, the caller gets -1 and
		// empty-string fields instead of null.
		ProcessDetailsStruct procStruct = new ProcessDetailsStruct();

		try {
			if (usageContext.getDbName().indexOf("SymfoWARE") != -1) {
				// Adding ReadOnly lock for SymfoWARE
				stmt = conn.prepareStatement(GET_PROCESS_DETAILS
						+ " FOR READ ONLY");
			} else {
				stmt = conn.prepareStatement(GET_PROCESS_DETAILS);
			}

			stmt.setLong(1, procInstId);
			setQueryTimeout(stmt);
			rs = stmt.executeQuery();
			// Only the first row is read. The join gives one row per existing process instance.
			if (rs.next()) {
				procStruct.processInstanceType = rs
						.getInt("processInstanceType");

				// A process type of 1 leaves the definition name empty. Every other type takes the
				// definition label.
				if (procStruct.processInstanceType == 1) {
					procStruct.procDefName = "";
				} else {
					procStruct.procDefName = rs.getString("ProcDefName");
				}

				procStruct.procDefId = rs.getLong("ProdDefId");
				procStruct.procInstName = rs.getString("ProcInstName");
				procStruct.parentProcId = rs.getLong("ParentProcessId");
				// getDueDate reads the dueDate alias and returns -1 when it is null or at or below
				// its threshold.
				procStruct.dueDate = getDueDate(rs);

				String applicationName = rs.getString("ApplicationName");
				String parentProcessURI = rs.getString("ParentProcessURI");
				procStruct.applicationContainerId = rs.getLong("appContainerId");
				// A null or empty application name keeps the constructor default of "", and the
				// parent URI below is handled the same way. tenantId and tenantName are not filled
				// here; getTenantDetails returns them in a separate struct.
				if (applicationName != null && applicationName.length() > 0)
					procStruct.applicationName = applicationName;
				if (parentProcessURI != null && parentProcessURI.length() > 0)
					procStruct.parentProcessURI = parentProcessURI;
			}
		} catch (SQLException sqe) {
			DbOperationFailed dbf = new DbOperationFailed(
					14708, sqe);
			dLog.prnEx(dbf, "getProcessDetails: ");
			throw dbf;
		} finally {
			// ensures that no resources are tied up
			callCloseOnResource(rs);
			callCloseOnResource(stmt);
		}
		dLog.prn(2, "getProcessDetails(): Completed");
		return procStruct;
	}
	
	/**
	 * Resolves the tenant through a subquery on workflowapplication keyed by the application
	 * container id. When no tenant row is found, the struct keeps all of its defaults.
	 */
	public TenantDetailsStruct getTenantDetails(long applicationcontainerId) throws DbOperationFailed {
		
		dLog.prn(2,"getProcessDetails("+applicationcontainerId+"): Started");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		TenantDetailsStruct tenantDetailsStruct = new TenantDetailsStruct();
			
		try {
			if(usageContext.getDbName().indexOf("SymfoWARE") != -1){
				// Adding ReadOnly lock for SymfoWARE
				stmt = conn.prepareStatement(GET_TENANT_DETAILS+" FOR READ ONLY");
			} else {
				stmt = conn.prepareStatement(GET_TENANT_DETAILS);
			}
			
			stmt.setLong(1,applicationcontainerId);
			setQueryTimeout(stmt);
			rs = stmt.executeQuery();
			if(rs.next()){
				
				// The container id is copied only when a tenant row exists, so it stays -1 when
				// the lookup finds nothing.
				tenantDetailsStruct.applicationContainerId = applicationcontainerId;
				tenantDetailsStruct.tenantId = rs.getLong("TenantId");
				tenantDetailsStruct.tenantName = rs.getString("TenantName");
				
			}
		} catch(SQLException sqe){
			DbOperationFailed dbf = new DbOperationFailed(
					14708, sqe);
			dLog.prnEx(dbf, "getProcessDetails: ");
			throw dbf;
		} finally {
			// ensures that no resources are tied up
			callCloseOnResource(rs);
			callCloseOnResource(stmt);
		}
		dLog.prn(2,"getProcessDetails(): Completed");
		return tenantDetailsStruct;
		
	}

	/**
	 * Fetch the detailed information about Activity Instance
	 * 
	 * @param actInstId
	 *            long Activity Instance ID
	 * @return ActivityDetailsStruct reference
	 */
	public ActivityDetailsStruct getActivityDetails(long actInstId)
			throws DbOperationFailed {
		dLog.prn(2, "getActivityDetails(" + actInstId
				+ "): Started");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ActivityDetailsStruct actStruct = new ActivityDetailsStruct();
		// Set before querying so the returned struct carries the requested id even when neither
		// query finds a row.
		actStruct.activityInstanceId = actInstId;

		try {
			if (usageContext.getDbName().indexOf("SymfoWARE") != -1) {
				// Adding ReadOnly lock for SymfoWARE
				stmt = conn.prepareStatement(GET_ACTIVITY_DETAILS
						+ " FOR READ ONLY");
			} else {
				stmt = conn.prepareStatement(GET_ACTIVITY_DETAILS);
			}

			stmt.setLong(1, actInstId);
			setQueryTimeout(stmt);
			rs = stmt.executeQuery();

			// The definition row was found, so the label, definition id and type come from the
			// joined definition.
			if (rs.next()) {
				actStruct.activityDefinitionName = rs.getString("actDefName");
				actStruct.activityDefinitionId = rs.getLong("actDefId");
				actStruct.activityType = rs.getLong("activityType");
				actStruct.dueDate = getDueDate(rs);
				actStruct.subProcessId = rs.getLong("subProcId");
				actStruct.subProcURI = rs.getString("subProcURI");
			} else {
				// No definition found; look it up as a dynamic activity
				callCloseOnResource(rs);
                rs = null;
				callCloseOnResource(stmt);
                stmt = null;

				if (usageContext.getDbName().indexOf("SymfoWARE") != -1) {
					// Adding ReadOnly lock for SymfoWARE
					stmt = conn.prepareStatement(GET_DYNAMIC_ACTIVITY_DETAILS
							+ " FOR READ ONLY");
				} else {
					stmt = conn.prepareStatement(GET_DYNAMIC_ACTIVITY_DETAILS);
				}
				stmt.setLong(1, actInstId);
				setQueryTimeout(stmt);
				rs = stmt.executeQuery();
				// For a dynamic activity the definition name is empty, the id is -1 and the type
				// is set to 14. The instance name and the private data are not read here;
				// getDynamicActivityDetails reads them.
				if (rs.next()) {					
					actStruct.activityDefinitionName = "";
					actStruct.activityDefinitionId = -1;
					actStruct.activityType = 14;
					actStruct.dueDate = getDueDate(rs);
					actStruct.subProcessId = rs.getLong("subProcId");
					actStruct.subProcURI = rs.getString("subProcURI");

				}
			}
		} catch (SQLException sqe) {
			DbOperationFailed dbf = new DbOperationFailed(
					14708, sqe);
			dLog.prnEx(dbf, "getActivityDetails: ");
			throw dbf;
		} finally {
			// ensures that no resources are tied up
			callCloseOnResource(rs);
			callCloseOnResource(stmt);
		}
		dLog.prn(2, "getActivityDetails(): Completed");
		return actStruct;
	}
	
	
	
	
	
	
	/**
	 * Fetch the detailed information about a Dynamic Activity Instance
	 * 
	 * @param actInstId
	 *            long Activity Instance ID
	 * @return ActivityDetailsStruct reference
	 * @throws ServerOperationFailed 
	 */

	
	public ActivityDetailsStruct getDynamicActivityDetails(long actInstId)
			throws DbOperationFailed, ServerOperationFailed{
		dLog.prn(2, "getActivityDetails(" + actInstId
				+ "): Started");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// When no row matches, everything except activityInstanceId stays at the constructor
		// defaults.
		ActivityDetailsStruct actStruct = new ActivityDetailsStruct();
		actStruct.activityInstanceId = actInstId;

		try {


				if (usageContext.getDbName().indexOf("SymfoWARE") != -1) {
					// Adding ReadOnly lock for SymfoWARE
					stmt = conn.prepareStatement(GET_DYNAMIC_ACTIVITY_DETAILS
							+ " FOR READ ONLY");
				} else {
					stmt = conn.prepareStatement(GET_DYNAMIC_ACTIVITY_DETAILS);
				}
				stmt.setLong(1, actInstId);
				setQueryTimeout(stmt);
				rs = stmt.executeQuery();
				// Unlike getActivityDetails, this method has no definition lookup and always uses
				// the dynamic query.
				if (rs.next()) {
					actStruct.dueDate = getDueDate(rs);
					actStruct.subProcessId = rs.getLong("subProcId");
					actStruct.activityType = 14;
					actStruct.subProcURI = rs.getString("subProcURI");
					
					actStruct.activityInstName = rs.getString("dynamicActivityName");
					
					// An empty blob means there is no private data, so the description, order,
					// owner, position and priority fields stay at their defaults.
					byte[] pdFromDb = lobHandler.getBlobValue(rs,
							"dynamicActivityPrivateData");
					
					byte[] privateData = new byte[0];
					long parentActInstanceId = -1;
					DynamicActivityIPD daIpd  = null;
					
					
					// The blob is read back with Java serialization. When the top object is a
					// Hashtable, the method takes the privateData and parentActInstanceId entries
					// from it.
					if (pdFromDb.length> 0) {
						ObjectInputStream ois = new ObjectInputStream (new ByteArrayInputStream (pdFromDb));									
				
						Object longRawObj = ois.readObject();
						ois.close();
						if(longRawObj instanceof Hashtable){
							Hashtable hashtableOut = (Hashtable) longRawObj;
									
							Object obj = hashtableOut.get("privateData");
							if(obj != null){
								// The nested byte array is decoded by
								// DynamicActivityIPD.convertFromByteArray. The priority is read
								// from the row only in this branch, so it stays -1 when there is
								// no private data.
								privateData = (byte []) obj;
								
								if(privateData != null && privateData.length > 0){
									daIpd = DynamicActivityIPD.convertFromByteArray(privateData);
									actStruct.activityInstDesc = daIpd.getDescription();
									actStruct.activityInstOrder = daIpd.getOrder();
									actStruct.activityInstOwner = daIpd.getOwner();
									actStruct.activityPriority = rs.getInt("activityPriority");
									actStruct.posX = daIpd.getPosX();
									actStruct.posY = daIpd.getPosY();
								}
								
							}
							
							// The parent activity id is expected to be stored as a Long. A missing
							// entry leaves parentActivityInstId at -1.
							obj = hashtableOut.get("parentActInstanceId");
							if(obj != null){
								parentActInstanceId = ((Long) obj).longValue();
								actStruct.parentActivityInstId = parentActInstanceId;
							}						
						}
						else{
							privateData = pdFromDb;
						}
					}

				}
			
		} catch (SQLException sqe) {
			DbOperationFailed dbf = new DbOperationFailed(
					14708, sqe);
			dLog.prnEx(dbf, "getActivityDetails: ");
			throw dbf;
		} catch (IOException e) {
			// Deserialization failures from IOException or ClassNotFoundException become
			// ServerOperationFailed with one shared code, while SQL errors remain
			// DbOperationFailed.
			ServerOperationFailed sof = new ServerOperationFailed(31529, e);			                        
			dLog.prnEx(sof, "getActivityDetails: ");
			throw sof;
		} catch (ClassNotFoundException e) {
			ServerOperationFailed sof = new ServerOperationFailed(31529, e);			                        
			dLog.prnEx(sof, "getActivityDetails: ");
			throw sof;
		} finally {
			// ensures that no resources are tied up
			callCloseOnResource(rs);
			callCloseOnResource(stmt);
		}
		dLog.prn(2, "getActivityDetails(): Completed");
		return actStruct;
	}
	

	/**
	 * Returns the ActivityDetailsStruct object of the corresponding activity
	 * instance associated with given SubProcessInstanceId
	 * 
	 * @param subProcessId
	 *            id of the subprocess instance
	 * @return ActivityDetailsStruct
	 * @throws DbOperationFailed
	 */
	public ActivityDetailsStruct getActivityFromSubProc(long subProcessId)
			throws DbOperationFailed {
		dLog.prn(2, "getActivityFromSubProc(" + subProcessId
				+ "): Started");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// With no matching row every field, including activityInstanceId, stays at its default.
		ActivityDetailsStruct actStruct = new ActivityDetailsStruct();
		try {
			if (usageContext.getDbName().indexOf("SymfoWARE") != -1) {
				// Adding ReadOnly lock for SymfoWARE
				stmt = conn.prepareStatement(GET_ACTIVITY_DETAILS_USING_SUBPROC
						+ " FOR READ ONLY");
			} else {
				stmt = conn.prepareStatement(GET_ACTIVITY_DETAILS_USING_SUBPROC);
			}
			stmt.setLong(1, subProcessId);
			setQueryTimeout(stmt);
			rs = stmt.executeQuery();
			// If several activity instances refer to the same subprocess id, only the first row
			// returned is used.
			if (rs.next()) {
				actStruct.activityDefinitionName = rs.getString("actDefName");
				actStruct.activityDefinitionId = rs.getLong("actDefId");
				actStruct.activityInstanceId = rs.getLong("actInstId");
			}
		} catch (SQLException sqe) {
			DbOperationFailed dbf = new DbOperationFailed(
					14708, sqe);
			dLog.prnEx(dbf, "getActivityFromSubProc: ");
			throw dbf;
		} finally {
			// ensures that no resources are tied up
			callCloseOnResource(rs);
			callCloseOnResource(stmt);
		}
		dLog.prn(2, "getActivityFromSubProc(): Completed");
		return actStruct;
	}

	/**
	 * Fetches the Incoming Arrows of an Activity
	 * 
	 * @param actInstId
	 *            long Activity Instance ID
	 * @return String[] incoming arrows for the activity
	 * @throws DbOperationFailed
	 */
	public String[] getIncomingArrows(long actInstId) throws DbOperationFailed {
		dLog.prn(2, "getIncomingArrows(" + actInstId
				+ "): Started");
		// getArrows returns a new Vector or throws, so the result is never null; with no arrows it
		// is a zero-length array.
		String[] incomingArrows = new String[0];
		Vector arrows = getArrows(GET_INCOMING_ARROWS, actInstId);
		if (arrows != null) {
			incomingArrows = new String[arrows.size()];
			incomingArrows = (String[]) arrows.toArray(incomingArrows);
		}
		dLog.prn(2, "getIncomingArrows(): Completed");
		return incomingArrows;

	}

	/**
	 * Fetches the Outgoing Arrows of an Activity
	 * 
	 * @param actInstId
	 *            long Activity Instance ID
	 * @return String[] outgoing arrows for the activity
	 * @throws DbOperationFailed
	 */
	public String[] getOutGoingArrows(long actInstId) throws DbOperationFailed {
		dLog.prn(2, "getOutGoingArrows(" + actInstId
				+ "): Started");
		String outGoingArrows[] = new String[0];
		Vector arrows = getArrows(GET_OUTGOING_ARROWS, actInstId);
		if (arrows != null) {
			outGoingArrows = new String[arrows.size()];
			outGoingArrows = (String[]) arrows.toArray(outGoingArrows);
		}
		dLog.prn(2, "getOutGoingArrows(): Completed");
		return outGoingArrows;
	}

	/**
	 * Fetches the Arrows of an Activity
	 * 
	 * @param sql
	 *            SQL Statement to be executed
	 * @param actInstId
	 *            long Activity Instance ID
	 * @return Vector arrows for the activity
	 * @throws DbOperationFailed
	 */
	private Vector getArrows(String sql, long actInstId)
			throws DbOperationFailed {
		dLog.prn(2, "getArrows(" + sql + ", " + actInstId
				+ "): Started");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector arrows = new Vector();

		try {
			// The SQL comes from the caller and must bind exactly one long parameter and return a
			// label column.
			if (usageContext.getDbName().indexOf("SymfoWARE") != -1) {
				// Adding ReadOnly lock for SymfoWARE
				stmt = conn.prepareStatement(sql + " FOR READ ONLY");
			} else {
				stmt = conn.prepareStatement(sql);
			}
			stmt.setLong(1, actInstId);
			setQueryTimeout(stmt);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A null label is added as it is, so the returned arrays can contain null entries.
				String arrowName = rs.getString("label");
				arrows.addElement(arrowName);
			}
		} catch (SQLException sqe) {
			DbOperationFailed dbf = new DbOperationFailed(
					14708, sqe);
			dLog.prnEx(dbf, "getArrows: ");
			throw dbf;
		} finally {
			// ensures that no resources are tied up
			callCloseOnResource(rs);
			callCloseOnResource(stmt);
		}
		dLog.prn(2, "getArrows(): Completed");
		return arrows;
	}

	/**
	 * Fetches the Due Date of an Activity/Process
	 * 
	 * @param rs
	 *            ResultSet from where the dueDate is fetched
	 * @return long contains due date, or -1 if none is set
	 * @throws SQLException
	 */
	private long getDueDate(ResultSet rs) throws SQLException {
		dLog.prn(2, "getDueDate(): Started");
		// -1 is the marker for no due date and is used by both process and activity details.
		long dueDateExpirationTime = -1;
		Timestamp dd = rs.getTimestamp("dueDate");
		// wasNull refers to the column read just before it, so it must follow getTimestamp
		// directly. A null column returns -1.
		if (rs.wasNull()) {
			return dueDateExpirationTime;
		}
		dueDateExpirationTime = dd.getTime();
		// Values at or below 28800000 milliseconds are treated as unset. Example: a stored value
		// of 0 gives -1, while 28800001 is returned unchanged.
		if (dueDateExpirationTime <= 28800000L) {
			dueDateExpirationTime = -1;
		}
		dLog.prn(2, "getDueDate(): Completed");
		return dueDateExpirationTime;
	}

	/**
	 * Closes the Object resources passed
	 * 
	 * @param resource
	 *            resources to be closed
	 */
	private void callCloseOnResource(Object resource) {
		dLog.prn(2, "callCloseOnResource(): Started");
		// Ignoring null lets the finally blocks pass resources that were never opened, for example
		// when prepareStatement threw.
		if (resource == null) {
			return;
		}

		try {
			// Statements and result sets are closed. Any other type raises IflowException, which
			// is caught below and only logged.
			if (resource instanceof Statement) {
				((Statement) resource).close();
			} else if (resource instanceof ResultSet) {
				((ResultSet) resource).close();
			} else if (resource instanceof CallableStatement) {
				((CallableStatement) resource).close();
			} else if (resource instanceof PreparedStatement) {
				((PreparedStatement) resource).close();
			} else {
				throw new IflowException(
						19508);
			}

		} catch (SQLException e) {
			// Close failures are only logged, so a call from a finally block never replaces the
			// exception already propagating.
			dLog.prnEx(e, "callCloseOnResource: ");
		} catch (IflowException e) {
			dLog.prnEx(e, "callCloseOnResource: ");
		}
		dLog.prn(2, "callCloseOnResource(): Completed");
	}

	/**
	 * Stucture for Process Information
	 * 
	 * 
	 */
	public class ProcessDetailsStruct {
		/**
		 * Default Constructor
		 */
		public ProcessDetailsStruct() {
			// -1 and "" act as the "no value" markers here. Callers see them whenever a lookup
			// finds no row or a column is empty.
			procDefName = "";
			procDefId = -1;
			procInstName = "";
			applicationName = "";
			parentProcId = -1;
			parentProcessURI = "";
			dueDate = -1;
			applicationContainerId=-1;
			processInstanceType = -1;
			tenantId=-1;
			tenantName="";

		}

		public String procDefName;
		public long procDefId;
		public String procInstName;
		public String applicationName;
		public long parentProcId;
		public String parentProcessURI;
		public long dueDate;
		public long applicationContainerId;
		/**
		 * Held as a long although getProcessDetails reads it with getInt.
		 */
		public long processInstanceType;
		/**
		 * Not assigned by getProcessDetails, so it keeps -1; tenant data is returned by
		 * getTenantDetails instead.
		 */
		public long tenantId;
		public String tenantName;

	}
	
	/**
	 * Like the other structs here it is a non-static inner class, so creating one outside this
	 * class needs an enclosing MissedEventReader instance.
	 */
	public class TenantDetailsStruct{
		public long applicationContainerId;
		public long tenantId;
		public String tenantName ;
		
		public TenantDetailsStruct(){
			applicationContainerId = -1;
			tenantId = -1;
			tenantName = "";
		}
		
	}

	/**
	 * Stucture for Activity Information
	 * 
	 * 
	 */
	public class ActivityDetailsStruct {
		/**
		 * Default Constructor
		 */
		public ActivityDetailsStruct() {
			// These defaults survive for any field that the method building the struct does not
			// fill.
			activityDefinitionName = "";
			activityDefinitionId = -1;
			subProcessName = "";
			subProcessId = -1;
			dueDate = -1;
			activityType = -1;
			subProcURI = "";
			activityInstanceId = -1;
			activityInstName = "";
			activityInstDesc  = "";
			activityInstOrder   =   -1;   
			
			activityInstOwner  = "";   
			posX = -1; 
			posY = -1; 
			parentActivityInstId = -1; 
			activityPriority = -1;
		}

		/**
		 * Empty for dynamic activities, which have no definition row.
		 */
		public String activityDefinitionName;
		public long activityDefinitionId;
		public String subProcessName;
		public long subProcessId;
		public long dueDate;
		/**
		 * Taken from the definition's ACTIVITYTYPEID, or set to 14 by both dynamic-activity paths.
		 */
		public long activityType;
		public String subProcURI;
		/**
		 * Set from the argument by getActivityDetails and getDynamicActivityDetails, and from the
		 * query result by getActivityFromSubProc.
		 */
		public long activityInstanceId;
		/**
		 * Filled only by getDynamicActivityDetails, from the instance label.
		 */
		public String activityInstName;
		public String activityInstDesc;
		/**
		 * This field and the position and owner fields are filled only from decoded
		 * DynamicActivityIPD private data.
		 */
		public int activityInstOrder;      
		public String activityInstOwner;   
		public int posX;   
		public int posY;   
		/**
		 * Taken from the parentActInstanceId entry of the deserialized Hashtable when it is
		 * present.
		 */
		public long parentActivityInstId;  
		/**
		 * Read from the PRIORITY column only when non-empty private data was decoded; otherwise it
		 * stays -1.
		 */
		public int activityPriority;
	}

}
