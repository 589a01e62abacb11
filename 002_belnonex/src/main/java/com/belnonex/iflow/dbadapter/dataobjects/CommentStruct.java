package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Contains data about an iFlow Comment.
 *
 */
public class CommentStruct implements Serializable, Cloneable, Comparable {

    private static final long serialVersionUID = 1L;

    /**
     * The eight-argument constructor does not set nodeId or nodeName. They stay 0 and null until
     * their setters are called.
     */
    private long commentId, processInstanceId, consumerId;
    private String comment;
    private int type;
    private String userId;
    private long addedTimestamp, deletedTimestamp ;
    //nodeId & nodeName is optional param (Instance)
    private long nodeId ;
    private String nodeName ;

    /**
     * @return String 
     */
    public String toString()
    {
        // The output ends with ",\n}" because a separator is appended after the last field as
        // well.
        StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.CommentStruct {");
        _ret.append("long commentId=");
        _ret.append(commentId);
        _ret.append(",\n");
        _ret.append("long processInstanceId=");
        _ret.append(processInstanceId);
        _ret.append(",\n");
        _ret.append("long consumerId=");
        _ret.append(consumerId);
        _ret.append(",\n");
        _ret.append("java.lang.String comment=");
        _ret.append(comment!=null?'"'+comment+'"': null);
        _ret.append(",\n");
        _ret.append("int type");
        _ret.append(type);
        _ret.append(",\n");
        _ret.append("java.lang.String userId=");
        _ret.append(userId!=null?'"'+userId+'"': null);
        _ret.append(",\n");
        _ret.append("long addedTimestamp=");
        _ret.append(addedTimestamp);
        _ret.append(",\n");
        _ret.append("long deletedTimestamp=");
        _ret.append(deletedTimestamp);
        _ret.append(",\n");
        _ret.append("long nodeId=");
        _ret.append(nodeId);
        _ret.append(",\n");
        _ret.append("java.lang.String nodeName=");
        _ret.append(nodeName!=null?'"'+nodeName+'"': null);
        _ret.append(",\n");
        _ret.append("}");
        return _ret.toString();

    }

    /**
     * Constructs a CommentStruct.
     * @param commentId
     * @param processInstanceId
     * @param consumerId
     * @param comment
     * @param type
     * @param userId
     * @param addedTimestamp
     * @param deletedTimestamp
     */
    public CommentStruct(long commentId, long processInstanceId, long consumerId, String comment, int type, String userId, long addedTimestamp, long deletedTimestamp){
    	// Stores all the values as given, with no checks. Null strings and any timestamp values
    	// are accepted.
    	this.commentId = commentId;
    	this.processInstanceId = processInstanceId;
    	this.consumerId = consumerId;
    	this.comment = comment;
    	this.type = type;
    	this.userId = userId;
    	this.addedTimestamp = addedTimestamp;
    	this.deletedTimestamp = deletedTimestamp;
    }

    /**
     * Constructs a CommentStruct.
     */
    public CommentStruct(){}

    /**
	 * @return Returns the commentId.
	 */
	public long getCommentId() {
		return commentId;
	}

	/**
	 * @param commentId The commentId to set.
	 */
	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	/**
	 * @return Returns the processInstanceId.
	 */
	public long getProcessInstanceId() {
		return processInstanceId;
	}

	/**
	 * @param processInstanceId The processInstanceId to set.
	 */
	public void setProcessInstanceId(long processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	/**
	 * @return Returns the consumerId.
	 */
	public long getConsumerId() {
		return consumerId;
	}

	/**
	 * @param consumerId The consumerId to set.
	 */
	public void setConsumerId(long consumerId) {
		this.consumerId = consumerId;
	}

	/**
	 * @return Returns the comment.
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment The comment to set.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type The type to set.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return Returns the userId.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId The userId to set.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @return Returns the addedTimestamp.
	 */
	public long getAddedTimestamp() {
		return addedTimestamp;
	}

	/**
	 * @param addedTimestamp The addedTimestamp to set.
	 */
	public void setAddedTimestamp(long addedTimestamp) {
		this.addedTimestamp = addedTimestamp;
	}
	/**
	 * @return Returns the deletedTimestamp.
	 */
	public long getDeletedTimestamp() {
		return deletedTimestamp;
	}

	/**
	 * @param deletedTimestamp The deletedTimestamp to set.
	 */
	public void setDeletedTimestamp(long deletedTimestamp) {
		this.deletedTimestamp = deletedTimestamp;
	}

	/**
	 * The accessor is named for a node instance id but reads and writes the nodeId field.
	 */
	public void setNodeInstanceId(long nodeId){
		this.nodeId = nodeId;
	}

	public long getNodeInstanceId(){
		return nodeId;
	}


	public void setNodeName(String nodeName){
		this.nodeName = nodeName;
	}

	public String getNodeName(){
		return nodeName;
	}


	/**
     * Implements compareTo in interface Comparable, ordering by addedTimestamp.
     * @param o object to compare to this
     * @return -1 if this is older than o, 1 if newer, 0 if equal or o is null
    */
	@Override
	public int compareTo(Object o) 
	{
      	// A null argument returns 0 instead of throwing. Any argument that is not a CommentStruct
      	// throws ClassCastException at the cast below.
      	if (o == null) {
        	return 0;
      	}
      	CommentStruct commentStruct = (CommentStruct) o;
    	if(addedTimestamp < commentStruct.addedTimestamp) {
    		return -1;
    	} else if(addedTimestamp > commentStruct.addedTimestamp) {
    		return 1;
    	} else {
    		return 0;
    	}
    }
}
