/*
 * Bundles an archived process instance with its process definition, history entries and comments
 * so they travel as one object; the constructor fills every field and the getters hand the same
 * references back.
 */
package com.belnonex.iflow.common.server.archiving;

import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;

public class ArchivedProcInstStruct {

	HistoryStruct[] historySet = null;
	ProcessInstanceStruct pis = null;
	ProcessDefinitionStruct pds = null;
	CommentStruct[] cs = null;

	/**
	 * Arguments are stored as given, without copying or null checks, so later changes to the
	 * passed arrays show through the getters.
	 */
	public ArchivedProcInstStruct(ProcessInstanceStruct procinststruct,ProcessDefinitionStruct procdefstruct,HistoryStruct[] hs,CommentStruct[] cS) {
		historySet = hs;
		pis = procinststruct;
		pds = procdefstruct;
		cs = cS;
	}

	/**
	 * The getters declare the checked PrivateDataException but never throw it, so callers must
	 * still catch or declare it.
	 */
	public HistoryStruct[] getHistory() throws PrivateDataException {
		return historySet;
	}

	public ProcessInstanceStruct getProcessInstanceStruct() throws PrivateDataException {
		return pis;
	}

	public ProcessDefinitionStruct getProcessDefinitionStruct() throws PrivateDataException {
		return pds;
	}
	
	public CommentStruct[] getCommentStruct() throws PrivateDataException {
		return cs;
	}
	
}
