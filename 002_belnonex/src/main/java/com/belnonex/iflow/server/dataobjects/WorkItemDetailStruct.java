package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;

import java.io.Serializable;

/**
 * A work item as the server hands it to a client, with the id of its process instance.
 */
public final class WorkItemDetailStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	public WorkItemStruct wiStruct;
	public long processInstanceId;

	public WorkItemDetailStruct(WorkItemStruct wiStruct) {
		this.wiStruct = wiStruct;
		this.processInstanceId = wiStruct.processInstanceId;
	}
}
