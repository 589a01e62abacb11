/*
 * Writes WorkItem rows for the SYMFOWARE adapter through the statement handler inherited from
 * DbWorkItem: one row, one row per responsible, an update by workItemId, and a relabel of every
 * row of an activity instance. Each method sets one statement on the handler, binds parameters by
 * position, executes, and closes the statement in a finally block. Next to responsible, label and
 * responsibleUser it stores a lower-cased copy, which is an empty string when the source is null.
 * The multi-responsible insert either adds rows to a batch with SQL_CREATE or calls the
 * CreateWorkItems procedure; SystemEnvironment.vDBUseDBProcedures decides which.
 */
package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.impl.DbWorkItem;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * DbWorkitem class implementation for SYMFOWARE.
 * 
 */
public class SYMFOWorkItem extends DbWorkItem {
	
	private static DebugLog dLog = new DebugLog("SYMFOWorkItem");
	
    /**
     * Fourteen placeholders in column order; both create methods bind by these positions, so
     * adding a column means shifting indexes in each of them.
     */
    private static final String SQL_CREATE = 
		"INSERT INTO WorkItem "
		+" (workItemId, activityInstanceId, responsible, responsibleLower, state, "
		+" createdTime, priority, label, labelLower, processInstanceId, choice, responsibleUser, responsibleUserLower, applicationContainerId) "
		+" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
    
    /**
     * Takes the same fourteen parameters as SQL_CREATE, but positions 1 and 3 carry
     * comma-separated lists of ids and responsibles instead of single values.
     */
    private static final String SQL_CREATE_CALL = "{call CreateWorkItems(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )}";
    
    /**
     * workItemId is placeholder 14 because it is in the WHERE clause, after the thirteen SET
     * values that update binds first.
     */
    private static final String SQL_UPDATE =
		"UPDATE WorkItem SET state = ?, createdTime = ?, priority = ?, label = ?, labelLower = ?, activityInstanceId = ?, "
		+" processInstanceId = ?, choice = ? , responsible = ?, responsibleLower = ?,"
		+" responsibleUser = ?, responsibleUserLower = ?, applicationContainerId= ? WHERE workItemId = ? ";

    /**
     * Matches on activityInstanceId, so one execution can relabel many rows.
     */
    private static final String SQL_UPDATE_WI_NAME_FOR_ACTIVITY = 
    	   			" UPDATE WorkItem "
    	   			+" SET label = ?, labelLower = ? WHERE activityInstanceId = ?";
    

	/**
	 * WorkItem db implementation constructor for SYMFOWARE
	 * @param stmtHandler A SQL Statement handler for using in updates, selects
	 */
	public SYMFOWorkItem(StatementHandler stmtHandler) {
		super(stmtHandler); 
		dLog.prn(2, "SYMFOWorkItem(): Inside Constructor");
	}

	/**
	 * Creates workitem for all "responsibles".
	 * 
	 * @param workitem base workitem which will be used for all responsibles
	 * @param wiIdArray a list of the frontends created id's
	 * @param responsiblesArray a list of the responsibles for which workitems must be created
	 */
	public void create(WorkItemStruct workitem, String[] wiIdArray, String[] responsiblesArray) throws SQLException {
		dLog.prn(2, "create()");
		
		// The flag is read on every call, so the path taken can differ between calls in the same
		// run.
		if (!SystemEnvironment.vDBUseDBProcedures) {
			// Base wi, always the same
			WorkItemStruct newwi = workitem;
			
			// Nothing to do in case no responsibles are passed in
			if (responsiblesArray.length <= 0) {
				// An empty responsibles array returns before any statement is set, so there is
				// nothing to close.
				dLog.prn(2, "create(): Completed");
				return;
			}
			
			// Start preparing statement
			_stmtHandler.setStatement(SQL_CREATE);
			
			// For each responsible, fill the base workitem and add it to the batch
			int i = 0;
			// wiIdArray is read at the same index, so it needs at least as many entries as
			// responsiblesArray; a shorter array throws ArrayIndexOutOfBoundsException and a
			// non-numeric id throws NumberFormatException, each after the finally closes the
			// statement.
			try {
				for (; i < responsiblesArray.length; i++) {
					// newwi is the caller's struct, not a copy, so workItemId and responsible are
					// overwritten on each pass and keep the last responsible's values when the
					// method returns.
					newwi.workItemId = Long.parseLong(wiIdArray[i]);
					newwi.responsible = responsiblesArray[i];
					_stmtHandler.setLong(1, newwi.workItemId);
					_stmtHandler.setLong(2, newwi.activityInstanceId);
					_stmtHandler.setString(3, newwi.responsible);
					if(newwi.responsible==null) {
						_stmtHandler.setString(4, "");
					}
					else {
						_stmtHandler.setString(4, newwi.responsible.toLowerCase());
					}
					_stmtHandler.setInt(5, newwi.state);
					// Timestamp reads createdTime as milliseconds since the epoch.
					Timestamp createdTime = new Timestamp(newwi.createdTime);
					_stmtHandler.setTimestamp(6, createdTime);
					_stmtHandler.setLong(7, newwi.priority);
					_stmtHandler.setString(8, newwi.label);
					if(newwi.label==null) {
						_stmtHandler.setString(9, "");
					}
					else {
						_stmtHandler.setString(9, newwi.label.toLowerCase());
					}
					_stmtHandler.setLong(10, newwi.processInstanceId);
					_stmtHandler.setString(11, newwi.choice);
					_stmtHandler.setString(12, newwi.responsibleUser);
					if(newwi.responsibleUser == null){
						_stmtHandler.setString(13, "");
					}
					else {
						_stmtHandler.setString(13, newwi.responsibleUser.toLowerCase());
					}
					_stmtHandler.setLong(14, newwi.applicationContainerId);
					_stmtHandler.executeBatchSQL(false);
				}
				
				_stmtHandler.clearBatchSQL(false);
				
			} finally {
				// Runs whether or not a bind or execute throws, so the handler is not left holding
				// this statement.
				_stmtHandler.closeStatement();
			}
		} else {
			/*
			 * CreateWorkItems(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )
			 * 1. wiids
			 * 2. activityInstanceId
			 * 3. responsibles
			 * 4. responsiblesLower
			 * 5. state
			 * 6. createdTime
			 * 7. priority
			 * 8. label
			 * 9. labelLower
			 * 10. processInstanceId
			 * 11. choice
			 * 12. responsibleUser
			 * 13. responsibleUserLower
			 * 14. applicationContainerId
			 */
			// Join wiids and responsibles into comma separated strings, each entry prefixed with "w"
			StringBuffer wiIdsBuffer = new StringBuffer();
			StringBuffer wiRespBuffer = new StringBuffer();
			int i = 0;
			// Example: ids {"12","13"} with responsibles {"r1","r2"} give "w12,w13" and "wr1,wr2",
			// with no comma after the last entry; empty arrays give two empty strings.
			for (i = 0; i < responsiblesArray.length; i++) {
				wiIdsBuffer.append("w");
				wiRespBuffer.append("w");
				wiIdsBuffer.append(wiIdArray[i]);
				wiRespBuffer.append(responsiblesArray[i]);
				if (i < responsiblesArray.length - 1) {
					wiIdsBuffer.append(",");
					wiRespBuffer.append(",");
				}
			}
			// Call procedure...
			// Done in several rounds, each passing at most 'length' characters
			_stmtHandler.setCallableStatement(SQL_CREATE_CALL);
			try {
				boolean bDone = false;
				String wiIds = wiIdsBuffer.toString();
				String responsibles = wiRespBuffer.toString();
				String wiIdsNext = wiIds;
				String respsNext = responsibles;
				// Each round, as long as either list is over 1000 characters, only a leading part
				// of both lists is sent; every round repeats the same base workitem fields.
				int length = 1000;
				while (!bDone) {
					wiIds = wiIdsNext;
					responsibles = respsNext;
					// Both remainders fit, so this is the last round and they are sent whole; with
					// empty arrays this holds at once and a single call is made with empty lists.
					if (wiIds.length() <= length &&  responsibles.length() <= length) {
						bDone = true;
					} else {
						String[] shortStrs = new String[2];
						// getSubstring supplies the leading parts of the two lists that are sent
						// in this round.
						shortStrs = getSubstring(wiIds, responsibles, length);
						wiIds = shortStrs[0];
						responsibles = shortStrs[1];
						// The +1 steps one character past the part sent, which is the comma
						// between entries when the cut falls on an entry boundary.
						wiIdsNext = wiIdsNext.substring(wiIds.length() + 1);
						respsNext = respsNext.substring(responsibles.length() + 1);
					}
					_stmtHandler.setString(1, wiIds);
					_stmtHandler.setLong(2, workitem.activityInstanceId);
					_stmtHandler.setString(3, responsibles);
					if(responsibles == null) {
						_stmtHandler.setString(4, "");
					}
					else {
						_stmtHandler.setString(4, responsibles.toLowerCase());
					}
					_stmtHandler.setInt(5, workitem.state);
					Timestamp createdTime = new Timestamp(workitem.createdTime);
					_stmtHandler.setTimestamp(6, createdTime);
					_stmtHandler.setLong(7, workitem.priority);
					_stmtHandler.setString(8, workitem.label);
					if(workitem.label==null) {
						_stmtHandler.setString(9, "");
					}
					else {
						_stmtHandler.setString(9, workitem.label.toLowerCase());
					}
					_stmtHandler.setLong(10, workitem.processInstanceId);
					_stmtHandler.setString(11, workitem.choice);
					_stmtHandler.setString(12, workitem.responsibleUser);
					if(workitem.responsibleUser==null) {
						_stmtHandler.setString(13, "");
					}
					else {
						_stmtHandler.setString(13, workitem.responsibleUser.toLowerCase());
					}
					_stmtHandler.setLong(14, workitem.applicationContainerId);
					// One procedure call per round, so a long list leads to several calls for the
					// same activity instance.
					_stmtHandler.executeUpdate();
				}
			} finally {
				_stmtHandler.closeStatement();
			}
		}
	}

	/**
	 * Inserts one row with the struct's own workItemId and responsible, then returns what get
	 * finds for the same activity instance and responsible; the statement is closed only after
	 * that read.
	 */
	@Override
	public WorkItemStruct create(WorkItemStruct workItem) throws SQLException,
			DbOperationFailed {
		dLog.prn(2, "create()");
		 _stmtHandler.setStatement(SQL_CREATE);
	    WorkItemStruct wis = null;
		try {
			_stmtHandler.setLong(1, workItem.workItemId);
			_stmtHandler.setLong(2, workItem.activityInstanceId);
			_stmtHandler.setString(3, workItem.responsible);
			if(workItem.responsible==null) {
				_stmtHandler.setString(4, "");
			}
			else {
				_stmtHandler.setString(4, workItem.responsible.toLowerCase());
			}
			_stmtHandler.setInt(5, workItem.state);
			Timestamp createdTime = new Timestamp(workItem.createdTime);
			_stmtHandler.setTimestamp(6, createdTime);
			_stmtHandler.setLong(7, workItem.priority);
			_stmtHandler.setString(8, workItem.label);
			if(workItem.label==null) {
				_stmtHandler.setString(9, "");
			}
			else {
				_stmtHandler.setString(9, workItem.label.toLowerCase());
			}
			_stmtHandler.setLong(10, workItem.processInstanceId);
			_stmtHandler.setString(11, workItem.choice);
			_stmtHandler.setString(12, workItem.responsibleUser);
			if(workItem.responsibleUser==null) {
				_stmtHandler.setString(13, "");
			}
			else {
				_stmtHandler.setString(13, workItem.responsibleUser.toLowerCase());
			}
			_stmtHandler.setLong(14, workItem.applicationContainerId);
			_stmtHandler.executeUpdate();
			wis = get(workItem.activityInstanceId, workItem.responsible);
		} finally {
			_stmtHandler.closeStatement();
		}
		return wis;
	}

	/**
	 * Rewrites every column except workItemId, which picks the row, so a field left at its default
	 * in the struct overwrites the stored value too.
	 */
	@Override
	public void update(WorkItemStruct workItem) throws SQLException {
		dLog.prn(2, new StringBuffer().append("update(id = ").append(workItem.workItemId).append(")").toString());
		 _stmtHandler.setStatement(SQL_UPDATE);
		try {
			// Binding order follows SQL_UPDATE, not SQL_CREATE: state comes first and workItemId
			// last.
			_stmtHandler.setInt(1, workItem.state);
			Timestamp createdTime = new Timestamp(workItem.createdTime);
			_stmtHandler.setTimestamp(2, createdTime);
			_stmtHandler.setLong(3, workItem.priority);
			_stmtHandler.setString(4, workItem.label);
			if(workItem.label==null) {
				_stmtHandler.setString(5, "");
			}
			else {
				_stmtHandler.setString(5, workItem.label.toLowerCase());
			}
			_stmtHandler.setLong(6, workItem.activityInstanceId);
			_stmtHandler.setLong(7, workItem.processInstanceId);
			_stmtHandler.setString(8, workItem.choice);
			_stmtHandler.setString(9, workItem.responsible);
			if(workItem.responsible==null) {
				_stmtHandler.setString(10, "");
			}
			else {
				_stmtHandler.setString(10, workItem.responsible.toLowerCase());
			}
			_stmtHandler.setString(11, workItem.responsibleUser);
			if(workItem.responsibleUser==null) {
				_stmtHandler.setString(12, "");
			}
			else {
				_stmtHandler.setString(12, workItem.responsibleUser.toLowerCase());
			}
			_stmtHandler.setLong(13, workItem.applicationContainerId);
			_stmtHandler.setLong(14, workItem.workItemId);
			 _stmtHandler.executeUpdate();
		} finally {
			_stmtHandler.closeStatement();
		}
	}
	/**
	 * Updates the label of all workitems of the given activity instance.
	 * @param activityInstanceId the activity instance id
	 * @param label label of workitem
	 */
	public void updateWorkitemNameForActivity(long activityInstanceId, String label) throws SQLException {
		dLog.prn(2, new StringBuffer().append("updateWorkitemNameForActivity(activityInstanceId = ").append(activityInstanceId).
				append(" priority label ").append(label).append(")").toString());
		// Every row of this activity instance gets the same label, as the multi-responsible create
		// gives all its rows one label.
		_stmtHandler.setStatement(SQL_UPDATE_WI_NAME_FOR_ACTIVITY);
		try {
			_stmtHandler.setString(1, label);
            // A null label puts null into label but an empty string into labelLower, as in the
            // other methods.
            if ( label == null)
                _stmtHandler.setString(2, ""); 
            else
                _stmtHandler.setString(2, label.toLowerCase());
            _stmtHandler.setLong(3, activityInstanceId);
			 _stmtHandler.executeUpdate();
		} finally {
			_stmtHandler.closeStatement();
		}
	}

}
