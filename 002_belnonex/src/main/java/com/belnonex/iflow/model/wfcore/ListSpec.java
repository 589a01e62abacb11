package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;

/**
 *
 * Class to specify a list of fields and the sort order. For use in get list methods.
 *
 */
public class ListSpec
{

	/**
	 * Default constructor
	 */
	public ListSpec()
	{}

	/**
	 * Constructor with field list and sort order
	 * @param fields Fields to return
	 * @param sortOrder Order to sort list (optional)
	 */
	public ListSpec(int[] fields, int[] sortOrder)
	{
		_fields = fields;
		_sortOrder = sortOrder;
	}

	/**
	 * Orders a list by a list of fields
	 * Notes:
	 *	order of fields determines the priority of sorting.
	 *	for example setting the order to {FIELD_OWNER, FIELD_ASSIGNEE} causes
	 *   the list to be sorted by the owner field, followed by the assignee field
	 */
	public synchronized void orderBy(int[] fields)
	{
		_sortOrder = fields;
		Log.println(2, "ListSpec.orderBy " + _sortOrder);
	}

	/**
	 *	get field ids specified
	 */
	public int[] getFields(){
		return _fields;
	}

	/**
	 *	set the fields to be returned in list
	 */
	public synchronized void setFields(int[] fields)
	{
		_fields = fields;
	}

	private int[] _fields = new int[0];
	private int[] _sortOrder = new int[0];

	// Fields
	public static final int FIELD_ID = 1;
	public static final int FIELD_NAME = 2;
	public static final int FIELD_TITLE = 3;
	public static final int FIELD_DESC = 4;
	public static final int FIELD_OWNER = 5;
	public static final int FIELD_INITIATOR = 6;
	public static final int FIELD_STATE = 7;
	public static final int FIELD_PRIORITY = 8;
	public static final int FIELD_CREATIONTIME = 9;
	public static final int FIELD_ASSIGNEE = 10;
	public static final int FIELD_ACTIVITYID = 11;
	public static final int FIELD_PROCESSID = 12;
	public static final int FIELD_COMPLETIONTIME = 13;
	public static final int FIELD_PLANID = 14;
	public static final int FIELD_MAJORVERSION = 15;
	public static final int FIELD_MINORVERSION = 16;
	public static final int FIELD_PROCESSNAME = 17;
	public static final int FIELD_PLANNAME = 18;
	public static final int FIELD_PLANIDENTIFIER = 19;
	public static final int FIELD_PROCESSTITLE = 20;
	public static final int FIELD_PARENTID=21;

	// Type codes
	public static final int TYPE_PROCESSDEF = 1;
	public static final int TYPE_PROCESSINST = 2;
	public static final int TYPE_WORKITEM = 3;

	public static final int PROCESSHISTORY_HISTORYID = 30;
	public static final int PROCESSHISTORY_TIMESTAMP = 31;
	public static final int PROCESSHISTORY_EVENTTYPE = 32;
	public static final int PROCESSHISTORY_RESPONSIBLE = 33;
	public static final int PROCESSHISTORY_PRODUCERTYPE = 34;
	public static final int PROCESSHISTORY_PRODUCERID = 35;
	public static final int PROCESSHISTORY_CONSUMERTYPE = 36;
	public static final int PROCESSHISTORY_CONSUMERID = 37;
	public static final int PROCESSHISTORY_PROCESSINSTANCEID = 38;
	public static final int PROCESSHISTORY_ISHANDLED = 39;
	public static final int PROCESSHISTORY_EVENTDATA = 40;
	public static final int PROCESSHISTORY_SKIP_FIELD = 41;
    public static final int PROCESS_UDAS = 42;
    public static final int HISTORY_ERROR_MESSAGE = 43;
    public static final int HISTORY_MODIFIED_TRACKEDUDAS = 44;
    public static final int PROCESSHISTORY_EVENT_CODE = 45;
    public static final int PROCESSHISTORY_ISHANDLED_CODE = 46;

    public static final int FIELD_WIRESPONSIBLEUSER = 47;
	public static final int FIELD_WIOPERATOR = 48;
	public static final int FIELD_WIOPERATION = 49;
	public static final int FIELD_WIDUEDATE = 50;
	public static final int FIELD_PIDUEDATE = 51;
	
	public static final int FIELD_AI_PRIORITY = 52;
	public static final int FIELD_PI_PRIORITY = 53;

	public static final int FIELD_PITYPE = 54;	

}
