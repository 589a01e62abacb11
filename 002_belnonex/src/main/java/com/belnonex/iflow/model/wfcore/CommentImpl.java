package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.model.workflow.Comment;

/**
 *	This class represents the Comment implementation.
 *
 */
public class CommentImpl implements Comment {

	/** CommentStruct object that holds the data of this comment  */
	private CommentStruct _commetStruct = null;

	/**
	 * -1 and null mean the comment was created without a node. The one-argument constructor leaves
	 * them that way.
	 */
	long _nodeId = -1;
	String _nodeName = null;

	public CommentImpl(CommentStruct commetStruct) {
		this._commetStruct = commetStruct;
	}

	public CommentImpl(CommentStruct commetStruct, long nodeId, String nodeName) {
		this._commetStruct = commetStruct;
		this._nodeId = nodeId;
		this._nodeName = nodeName;
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.model.workflow.Comment#getId()
	 */
	public long getId() {
		return _commetStruct.getCommentId();
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.model.workflow.Comment#getMessage()
	 */
	public String getMessage() {
		return _commetStruct.getComment();
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.model.workflow.Comment#getTimeStamp()
	 */
	public long getTimeStamp() {
		return _commetStruct.getAddedTimestamp();
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.model.workflow.Comment#getUserId()
	 */
	public String getUserId() {
		return _commetStruct.getUserId();
	}

	public boolean isDeleted(){

		// -1 marks a comment that was never deleted. Any other value, including 0, counts as
		// deleted.
		if(_commetStruct.getDeletedTimestamp()  == -1){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * @return Returns the nodeId.
	 */
	public long getNodeInstanceId() {
		return _nodeId;
	}

	/**
	 * @return Returns the nodeName.
	 */
	public String getNodeName() {
		return _nodeName;
	}
}
