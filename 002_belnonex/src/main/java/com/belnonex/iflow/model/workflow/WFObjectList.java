package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.event.NtfxEvent;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

/**
 * <p>
 * This interface defines methods and constant values for the collection object  
 * used by the iFlow server to represent various plan components. 
 * It is derived from the NtfxListener class and provides event notification (NtfxEvent) methods.<br>
 * </p>
 * <p>
 * For example: <br>
 * PlanCollection implements WFObjectList and is used to obtain Plan objects that satisfy particular conditions.<br>
 * ProcessInstanceCollection implements WFObjectList and is used to obtain ProcessInstance objects that satisfy particular conditions.<br>
 * WorkItemCollection implements WFObjectList and is used to obtain WorkItem objects that satisfy particular conditions.<br>
 * </p>
 * <p>Note: All NtfxEvent objects associated with iFlow Server operations are fired by the iFlow Server.
 *  Any objects instantiated off this interface must subclass it to handle the incoming NtfxEvent objects.
 * </p>
 * 
 *
 */
public interface WFObjectList extends NtfxListener {
	/**Plan Id*/
	public final static int LISTFIELD_PLAN_ID=0;
	/**Plan State*/
	public final static int LISTFIELD_PLAN_STATE=1;
	/**Plan Name*/
	public final static int LISTFIELD_PLAN_NAME=2;

	
	/**Plan Identifier**/
	public final static int LISTFIELD_PLAN_IDENTIFIER=3;

	/**
	 * Has the same value, 3, as LISTFIELD_PLAN_IDENTIFIER. addFilter, addSortOrder and
	 * setFetchFields cannot tell the two constants apart.
	 */
	public final static int LISTFIELD_APPLICATION_IDENTIFIER=3;
	/**Plan Owner*/
	public final static int LISTFIELD_PLAN_OWNER=4;
	/**Process Instance Id*/
	public final static int LISTFIELD_PROCESSINSTANCE_ID=5;
	/**Process Instance State*/
	public final static int LISTFIELD_PROCESSINSTANCE_STATE=6;
	/**Process Instance Initiator*/
	public final static int LISTFIELD_PROCESSINSTANCE_INITIATOR=7;
	/**Process Instance Priority*/
	public final static int LISTFIELD_PROCESSINSTANCE_PRIORITY=8;
	/**Process Instance Creation Time*/
	public final static int LISTFIELD_PROCESSINSTANCE_CREATEDTIME=9;
	/**Process Instance Closed Time*/
	public final static int LISTFIELD_PROCESSINSTANCE_CLOSEDTIME=10;
	/**Process Instance Name*/
	public final static int LISTFIELD_PROCESSINSTANCE_NAME=11;	
	/**Process Instance Title*/
	public final static int LISTFIELD_PROCESSINSTANCE_TITLE=12;
	/**Process Insance Parent id*/	
	public final static int LISTFIELD_PROCESSINSTANCE_PARENTID=13;
	/**Process Instance Due Date**/
	public final static int LISTFIELD_PROCESSINSTANCE_DUEDATE=39;
	/**Process Instance Description**/
	public final static int LISTFIELD_PROCESSINSTANCE_DESCRIPTION = 35;
	/**Work Item Id*/
	public final static int LISTFIELD_WORKITEM_ID=14;
	/**Work Item Assignee*/
	public final static int LISTFIELD_WORKITEM_ASSIGNEE=15;
	/**Work Item State*/
	public final static int LISTFIELD_WORKITEM_STATE=16;
	/**Work Item Created Time*/
	public final static int LISTFIELD_WORKITEM_CREATEDTIME=17;
	/**Priority*/
	public final static int LISTFIELD_WORKITEM_PRIORITY=18;
	/**Work Item Name*/
	public final static int LISTFIELD_WORKITEM_NAME=19;
	/**Activity Instance Id*/
	public final static int LISTFIELD_WORKITEM_ACTIVITYINSTANCEID=20;
	/**Work Item Responsible User*/
	public final static int LISTFIELD_WORKITEM_RESPONSIBLEUSER=36;
	/**Process Instance Owner**/
	public final static int LISTFIELD_PROCESSINSTANCE_OWNER=31;
	/**Work Item Due Date**/
	public final static int LISTFIELD_WORKITEM_DUEDATE=34;
	/**Process Instance Type**/
	public final static int LISTFIELD_PROCESSINSTANCE_TYPE=41;
	/**Plan Version**/
	public final static int LISTFIELD_PLAN_VERSION=42;
	
	/**
	 * List field ids are not contiguous: 0 to 20, then 31, 34 to 36, 39, 41 to 43, 48 and 49. They
	 * cannot be used as array indexes or checked against a simple 0..n range.
	 */
	public final static int LISTFIELD_WORKLISTUDAS=43;

	/**Work Item UDA**/
	public final static int LISTFIELD_UDA=48;
	/**Process Instance Comment**/
	public final static int LISTFIELD_PROCESS_COMMENT=49;


	//Identifiers for standard SQL conditional operations

	/**'equal to' operation */
	public final static String SQLOP_EQUALTO= "=";
	/**'greater than' operation*/
    public final static String SQLOP_GREATERTHAN= ">"; 
    /**'less than' operation*/
    public final static String SQLOP_LESSTHAN = "<";
    /**'greater than or equal to' operation*/
    public final static String SQLOP_GREATERTHANOREQUALTO= ">=";
	/**'less than or equal to' operation*/
    public final static String SQLOP_LESSTHANOREQUALTO = "<=";
    /**'not equal to' operation*/
	public final static String SQLOP_NOTEQUALTO = "!=";	
	/**'like' operation*/
	public final static String SQLOP_LIKE = "LIKE";	
	/**'not like' operation*/
	public final static String SQLOP_NOTLIKE = "NOT LIKE";	
	/**
	 * In SQL, IN compares against a list of values. The value given with this operator is
	 * therefore a list, not a single comparison point as with the operators above.
	 */
	public final static String SQLOP_IN = "IN";
	/**Ascending order*/
	public final static boolean SORTORDER_ASCENDING = true;
	/**Descending order*/
	public final static boolean SORTORDER_DESCENDING = false;
	
	
	/**
	 * Returns the WFObject associated with the given Id.  Returns null if any exception takes place.
	 * @param id the id of the object to find.
	 * @return Object.
	 */
	public Object getObject(long id);
	/**
	 * Closes this WFObjectList on the server.  After closing the WFObjectList, the data in the batch may be invalidated.  
	 * @throws WFInternalException If the object might not have been closed correctly.
	 * @throws WFServerException If the server could not remove the plan object from the internal list.  This could mean, that the data could not be removed from the iFlow Database. It should probably not be fatal and the application can continue running.
	 */
	public void closeList() throws com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException;
	
	/**
	 * Closes this WFObjectList on the server.  After closing the WFObjectList, the data in the batch may be invalidated.  
	 * Note: This method sends a registration request to the ntfxWFOList each time a new listener is added. The connection with the server is thus open regardless of whether the clinent 
	 * calls the closeList() method. The catch here is that if closeList is not called, the listener should still remain's removable as long as the closeList call is made

	 * @param listener the WFObjectListListener which wants to be notified when this WFObjectList is closed
	 * @throws WFInternalException If the object might not have been closed correctly.
	 * @throws WFServerException If the server could not remove the plan object from the internal list.  This could mean, that the data could not be removed from the iFlow Database. It should probably not be fatal and the application can continue running.
	 */
	public void closeListWithNotification(WFObjectListListener listener) 
		throws com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException;
	/**
	 * Attach an WFObjectListListener to this WFObjectList, so that when the DeleteObjectEvent is fired and its that objecttype 
	 * then the NtfxListener will be notified.
	 * @param lstr -an WFObjectListListener object that listens for this WFObjectList
	 */
	public void addWFObjectListListener(com.belnonex.iflow.model.event.WFObjectListListener lstr);
	/**
	 * Detach an WFObjectListListener attached to this WFObjectList.
	 * @param lstr - an WFObjectListListener which requires the WFObjectListListener to be removed from it
	 */
	public void removeWFObjectListListener(com.belnonex.iflow.model.event.WFObjectListListener lstr);
	/**
	 * Tells this object that an NtfxEvent has occured.  This method is public, because it is a method of the 
	 * implemented NtfxListener Interface.
	 * @param e NtfxEvent object.
	 */
	public void receivedNtfx(NtfxEvent e);
	/**
	 * Opens a list with batched objects.  The objects in the list are not fetched from the server, they are only declared.  The only parameter which is used is the "batchSize".
	 * @param batchSize the max number of objects in a fetched array.  If a small number is used, the list is update more often.  If a large number is used, the message size becomes large.  (When too many objects are in the list, performance goes down.)
	 * @throws WFInternalException If a general workflow exception occurs.
	 * @throws ModelInternalException If a general workflow exception occurs.
	 * @throws WFServerException If the server had a problem during creation of this list.
	 */
	public void openBatchedList(int batchSize) 
	throws ModelInternalException, com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException;
	/**
	 * Opens a list with batched objects.  The objects in the list are not fetched from the server, they are only declared.  The only parameter which is used is the "batchSize".
	 * Note: This method sends a registration request to the ntfxWFOList each time a new listener is added. The connection with the server is thus open regardless of whether the clinent 
	 * calls the closeList() method. The catch here is that if closeList is not called, the listener should still remain's removable as long as the closeList call is made
	 * @param batchSize the max number of objects in a fetched array.  If a small number is used, the list is update more often.  If a large number is used, the message size becomes large.  (When too many objects are in the list, performance goes down.)
	 * @param listener the WFObjectListListener which wants to be notified when this WFObjectList is closed
	 * @throws WFInternalException If a general workflow exception occurs.
	 * @throws ModelInternalException If a general workflow exception occurs.
	 * @throws WFServerException If the server had a problem during creation of this list.
	 */
	public void openBatchedListWithNotification(int batchSize, WFObjectListListener listener) 
	throws ModelInternalException, com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException;
	/**
	 * Gets the next batch of data held by this collection class. The offset is used to jump into the list.  
	 * This is necessary if the "bookmark" gets corrupted. Note: you cannot get a backwards batch after using this method.
	 * @param offset: the number of items in the list you want to obtain.  Just use the "first" to begin a list.
	 * @param batchSize: the max number of items you want to get in the array.
	 * @return an Object Array, containing up to the listSize number of items. (The array will always be smaller than the listSize). 
	 * On a long list, you can run out of the list, or it can fail.
	 * @throws ModelInternalException If no list was defined on the server.
	 * @throws WFServerException An error occured on the server side.
	 * @throws WFInternalException A general error occured on the client side.
	 */	
	public Object[] getNextBatch(long offset, int batchSize)
	throws ModelInternalException, com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException;
	/**
	 * Gets the previous batch of data held by this collection class. The offset is used to jump into the list.  
	 * This is necessary if the "bookmark" gets corrupted.  You should pass in a valid "Bookmark" otherwise the operation will not succeed
	 * Note: this method CANNOT be done, if you have used the getNextBatch(batchSize) method for this list.
	 * @param offset the number of items in the list you want to obtain.  Just use the "first" to begin a list.
	 * @param batchSize the max number of items you want to get in the array.
	 * @return an Object Array, containing up to the listSize number of items (the array will always be smaller than the listSize)
	 * @throws ModelInternalException If no list was defined on the server.
	 * @throws WFServerException An error occured on the server side.
	 * @throws WFInternalException A general error occured on the client side.
	 */	
	public Object[] getPreviousBatch(long offset, int batchSize)
	throws ModelInternalException, com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException;
	/**
	 * Adds a filter to this list.  Filters should be set before retrieving the list from the server.  
	 * Note that filters should be added between brackets.  This means, put "myFilters" between parenthesis.
	 * One could simply just use two calls to the filter method making these values and's like:
	 * field >= fromValue
	 * field <= toValue
	 * However a better way would be to use a call like:
	 * "(field >= fromValue) and (field <= toValue)"
	 * this approach may give better results for other types of filters.
	 * @param field - int, the field used to filter with
	 * @param operator - String, one of the constants belonging to this object.
	 * @param value - String, the value used as a comparison point.  
	 * @throws ModelInternalException If the filters could not be set correctly.
	 */
	public void addFilter(int field, String operator, String value) 
	throws ModelInternalException;
	/**
	 * Adds a filter to this list.  Filters should be set before retrieving the list from the server.  
	 * This function is meant to support other kinds of compound expressions and therefore the field in a single condition can be specified in it."
	 * Note that filters should be added between brackets.  This means, put "myFilters" between parenthesis.
	 * One could simply just use two calls to the filter method making these values and's like:
	 * field >= fromValue
	 * field <= toValue
	 * However a better way would be to use a call like:
	 * "(field >= fromValue) and (field <= toValue)" (or)
	 * "(field1 >= fromValue) and (field2 <= toValue)" (depending upon fields are same/different)
	 * This is better since now supports joins and 'OR' filters
	 * @param fieldTableName - String, the table name of the field used to filter with (If this is given a null vaue, the object's basetable will be used to prefix the field)
	 * @param field - String, the field used to filter with
	 * @param operator - String, one of the constants belonging to this object.
	 * @param value - String, the value used as a comparison point.  
	 * @throws ModelInternalException If the filters could not be set correctly.
	 */
	public void addFilter(String fieldTableName, String field, String operator, String value)
	throws ModelInternalException;
	/**
	 * Adds a filter to this list.  Filters should be set before retrieving the list from the server.  
	 * Note that filters should be added between brackets.  This means, put "myFilters" between parenthesis.
	 * One could simply just use two calls to the filter method making these values and's like:
	 * field >= fromValue
	 * field <= toValue
	 * However a better way would be to use a call like:
	 * "(field >= fromValue) and (field <= toValue)"
	 * this approach may give better results for other types of filters.
	 * @param field - String, the field used to filter with
	 * @param operator - String, one of the constants belonging to this object.
	 * @param value - String, the value used as a comparison point.  
	 * @param xPath - String, the xPath used to filter with
	 * @throws ModelException If the filters could not be set correctly.
	 */
	public void addFilterWithXPath(String field, String operator, String value, String xPath)
	throws ModelException;
	/**
	 * Adds a sort order. It is important to note that the sortorder should be added or "set" before any other operations are executed
	 * on the list as its value does not propagate to the underlying query previously established by the other operations.
	 * @param field - int, the field used to order by.
	 * @param order - boolean, 'true' means order by ascending 'false' means order by descending 	
	 * @throws ModelInternalException If the sort order could not be set correctly.
	 */	
	public void addSortOrder(int field, boolean order) throws ModelInternalException;	
	/**
	 * Adds a sort order. It is important to note that the sortorder should be added or "set" before any other operations are executed
	 * on the list as its value does not propagate to the underlying query previously established by the other operations.
	 * @param tableName - String, the name of the table to which the sort field belongs (if not specified, iflow is taken as the default tablename)
	 * @param field - String, the field used to order by.
	 * @param order - boolean, 'true' means order by ascending' 'false' means order by descending' 	
	 * @throws ModelInternalException If the sort order could not be set correctly.
	 */	
	public void addSortOrder(String tableName, String field, boolean order) throws ModelInternalException;	
	/**
	 * Gets the next batch of data held by this collection class. 
	 * Note this method cannot be called if you have used any offsets(using {@link #getNextBatch(long, int)} method) on
	 * this collection object.
	 * @param listSize the max number of items you want to get in the array.
	 * @return an Object Array, containing up to the listSize number of items. (The array will always be smaller than the listSize). 
	 * On a long list, you can run out of the list, or it can fail.
	 * @throws ModelInternalException If an internal error occured in the model.
	 * @throws WFInternalException If an internal error occured.
	 * @throws WFServerException If an error occured during the call to the server.
	 */	
	public Object[] getNextBatch(int listSize)
	throws ModelInternalException, com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException;
	/**
	 * Returns the specified approximate count of objects in the resulting set given the filter conditions and other 
	 * selection performed on the collection object.
	 * Note: 1. The value doesn't stop incrementing when the 'size' of data items/records fetched by actually calling {@link #getNextBatch(int)}/{@link #getPreviousBatch(long, int)} is reached.
	 * Meaning, if there are 42 records. The estimate count would not stop at 42, if there are subsequent calls to next set of records(or the previous set). It would keep incrementing.
	 * This is to ensure that the client knows the number of records not yet fetched 
	 * Note: 2. The returned count may not correspond to the actual count. It is approximate, as the count is returned before fetching the actual records, which means that the complete
	 * knowledge of the members in the "current batch"(specified by batch size in {@link #openBatchedList(int)} or {@link #getNextBatch(int)} is not available.
	 * @throws ModelInternalException If the ListType is not a legal value.
	 */
	public int estimateCount() throws ModelInternalException;

        /**
         * Sets the fields to fetch from WFObjectList. This method should be called before fetching the record and we
         * have to pass the required field list but not all. This is used to improve the performance of the list retrieving
         * @param fields of the particular objects to retrieve
         * @throws ModelException
         */
    public void setFetchFields(int[] fields) throws ModelException;
}
