package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.JoinElement;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.QueryConditions;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.intf.TWFElementIterator;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Iterator over database rows handed out in batches. Without groups it pages by id: each call
 * starts after the last id returned. With groups it cuts the result at value boundaries of the
 * first order field. Two conditions whose value is "temporaryValue" serve as placeholders for the
 * lower and upper bound.
 */
public class ElementIteratorImpl implements TWFElementIterator {
	/**
	 * Ctor
	 * @param objects
	 * @param selectConditions
	 * @param projectionFieldNames
	 * @param orderByFields
	 * @param filter
	 * @throws ServerOperationFailed 
	 */
	public ElementIteratorImpl(String objects, 
			CriteriaStruct[] selectConditions, 
			String[] projectionFieldNames, 
			OrderByStruct[] orderByFields,
			TWFFilter filter) 
			throws ServerOperationFailed {
		
		dbObjects = objects;
		this.selectConditions = selectConditions;
		this.projectionFieldNames = projectionFieldNames;
		this.orderByFields = orderByFields;
		// The first getNextN call starts at id 0.
		startId = 0;
		
		this.filter = filter;
		
	}
	
	public ElementIteratorImpl(String objects, 
			QueryConditions udaConditions, 
			String[] projectionFieldNames, 
			OrderByStruct[] orderByFields,
			TWFFilter filter) 
			throws ServerOperationFailed {
		
		dbObjects = objects;
		// udaConditions must not be null. The other constructor leaves join null.
		selectConditions = udaConditions.getCriteriaStructs();
		join = udaConditions.getJoinElement();
		this.projectionFieldNames = projectionFieldNames;
		this.orderByFields = orderByFields;
		startId = 0;
		
		this.filter = filter;
	}
	
	public void useGroups(boolean useGroups) {
		this.useGroupsWithBatching = useGroups;
		// Rows cached by earlier calls are discarded here, but groupCounts is kept.
		rowCache = new Vector();
	}
	
	/**
	 * @param objectId objectId
	 * @exception ServerOperationFailed operation failed
	 * @j2ee.interface method-name="setObjectId" view-type="remote"
	 */
	public void setObjectId(long objectId) throws ServerOperationFailed {
		if(DebugLog.TRACE_INF) dLog.prn("setObjectId(" + objectId + ")");
		this.objectId = objectId;
	}

	/**
	 * @return Filter
	 * @exception ServerOperationFailed operation failed
	 * @j2ee.interface method-name="filter" view-type="remote"
	 */
	public TWFFilter filter() throws ServerOperationFailed {		
		return filter;	
	}
	
	/**
	 * @return objectId
	 * @exception ServerOperationFailed operation failed
	 * @j2ee.interface method-name="getObjectId" view-type="remote"
	 */
	public long getObjectId() throws ServerOperationFailed {		
		return objectId;
	}
	
	/**
	 * @param howMany <code>long</code> desired number of element
	 * @return <code>IteratorElement[]</code> array of element
	 * @throws ServerOperationFailed
	 * @j2ee.interface method-name="getNextN" view-type="remote"
	 */
	public IteratorElement[] getNextN(long howMany) throws ServerOperationFailed {
		dLog.prn(2, "getNextN(" + howMany + ")");

		IteratorSet iterSet = null;
		DbService dbService = null;

		/**
		 * With groups, rows are fetched group by group: the group counts of the first order field are read, the
		 * "temporaryValue" conditions are replaced with the first and last group value of the next batch, and the
		 * fetched rows are cached in rowCache until they are returned.
		 */
		if(useGroupsWithBatching) {
			// retrieve the next n using the optimization
			return getNextNUsingGroups((int)howMany, -1);
		}
		
		try {		
			dbService = LookupService.getDbService();
			try {
				// howMany is cast to int, so values above Integer.MAX_VALUE wrap.
				iterSet = dbService.getIteratorValues(dbObjects, projectionFieldNames, startId, (int)howMany, orderByFields,
					selectConditions, join);
			} catch (DbOperationFailed db) {
				dLog.prnEx(db, "getNextN(): ");
				throw new ServerOperationFailed(db.getErrorCode(), db);
			}
					
			// An empty result leaves startId unchanged, so further calls keep returning empty
			// arrays. Otherwise the first column of the last row must be a numeric id. For
			// example, a last id of 41 makes the next call start at 42. A non-numeric value throws
			// NumberFormatException.
			if (iterSet.rows.length <= 0)
				return new IteratorElement[0];
	
			// Update startId to next in line
			startId = Long.parseLong(iterSet.rows[iterSet.rows.length - 1][0].value) + 1;
	
			IteratorElement[] elems = new IteratorElement[iterSet.rows.length];
			for (int i = 0; i < iterSet.rows.length; i++) {
				elems[i] = new IteratorElement(iterSet.rows[i]);
			}		
			return elems;
		} finally {
			// Runs on every path, including when dbService is still null because getDbService
			// threw.
			LookupService.releaseConnectionLogErrors(dbService);
			dbService = null;
		}
	}
	
	/**
	 * @return <code>int</code> the number of elements
	 * @throws ServerOperationFailed
	 * @j2ee.interface method-name="estimateCount" view-type="remote"
	 */
	public int estimateCount() throws ServerOperationFailed { 		
		if (DebugLog.TRACE_INF) {
			dLog.prn("estimateCount(): selectConditions.length=" + selectConditions.length);
			for (int i = 0; i < selectConditions.length; i++) {
				dLog.prn(2, "selectConditions[" + i + "]="+ selectConditions[i].toString());
			}
		}
		CriteriaStruct[] tmpSelectConditions;
		if (useGroupsWithBatching) {
			// Conditions that still hold the literal "temporaryValue" are dropped so the count
			// covers the whole query rather than one batch. Once batches have been prepared, the
			// conditions as they were before the first batch are used.
			CriteriaStruct[] sourceConditions = (unbatchedConditions != null) ? unbatchedConditions : selectConditions;
			ArrayList condList = new ArrayList();
			for (int i = 0; i < sourceConditions.length; i++) {
				if (!sourceConditions[i].getValue(0).equals("temporaryValue"))
					condList.add(sourceConditions[i]);
			}
			tmpSelectConditions = (CriteriaStruct[]) condList.toArray(new CriteriaStruct[condList.size()]);
		} else {
			tmpSelectConditions = selectConditions;
		}
		
		DbService dbService = null;
		try {		
			dbService = LookupService.getDbService();
			return dbService.estimateCount(dbObjects, tmpSelectConditions, join);
		} catch (DbOperationFailed db) {
			ServerOperationFailed sof = new ServerOperationFailed(19514, db); //Could not estimate number of rows.
			dLog.prnEx(sof, "estimateCount(): ");
			throw sof;
		} finally {
			LookupService.releaseConnectionLogErrors(dbService);
			dbService = null;
		}
	}
	
	/**
	 * Returns the batch of rows ending at the given id.
	 * 
	 * @param batchEndId <code>long</code> end of previous batch
	 * @param howMany <code>int</code> desired size of previous batch
	 * @return <code>IteratorElement[]</code> array of element
	 * @throws ServerOperationFailed
	 * @j2ee.interface method-name="getPreviousBatch" view-type="remote"
	 */
	public IteratorElement[] getPreviousBatch(long batchEndId, int howMany) throws ServerOperationFailed {
		// The grouping window is rebuilt here even when useGroups was never set. Only groups whose
		// first projected field is at most batchEndId are used. Rows come back descending from
		// batchEndId and are put back in display order below.
		dLog.prn(2, "getPreviousBatch(" + batchEndId + ", " + howMany + ")");
		
		DbService dbService = null;
		IteratorSet iterSet = null;
		
		try {
			dbService = LookupService.getDbService();
			try {
				// get field name for the group counting condition
				String fieldName = getFieldNameFromProjectionName(projectionFieldNames[0]);
				
				// add a new batchConstraint to the selectConditions set
				CriteriaStruct batchConstraint = new CriteriaStruct(fieldName, "<=", String.valueOf(batchEndId));
				
				// update grouping information using the orderings and conditions of this TWFElementIterator
				presetGroupingInformation(dbService, batchConstraint, null);
				
				// modifyConditionStructs ensures that the number of selected rows is matching the batch size
				modifySelectConditionsForBatch(howMany, false);
				
				iterSet = dbService.getIteratorValuesDescending(dbObjects, projectionFieldNames, batchEndId, howMany, orderByFields,
						selectConditions, join);
			} catch (DbOperationFailed db) {
				dLog.prnEx(db, "getPreviousBatch(): ");
				throw new ServerOperationFailed(db.getErrorCode(), db);
			}
			
			// if no rows have been selected, return the empty array
			if (iterSet.rows.length <= 0) 
				return new IteratorElement[0]; 
			
			// since the objectIds/names have been retrieved in a descending order, put them in the right order before returning the array
			IteratorElement[] elems = new IteratorElement[iterSet.rows.length];
			
			boolean isDescendingOrderRequested = false;
			for (int i = 0; i < orderByFields.length; i++) {
				// Descending display is detected when the first projection contains,
				// case-insensitively, the name of a descending order field. The match is a
				// substring match, so field "id" matches "objectId AS id".
				if (projectionFieldNames[0].toLowerCase().indexOf(orderByFields[i].field.toLowerCase()) >= 0 && !orderByFields[i].ascending)
					isDescendingOrderRequested = true;
			}
			
			/**
			 *  The elements of the array won't be inserted in the order they are selected if descending order is requested as 
			 *  table items are sorted descending and the order shouldn't be reversed again.
			 */
			if (!isDescendingOrderRequested) {
				int descendingIndex = 0;
				for (int i = 0; i < iterSet.rows.length; i++) {
					// Reverses the descending fetch: rows 9, 8, 7 are returned as 7, 8, 9.
					descendingIndex = iterSet.rows.length - 1 - i;
					elems[i] = new IteratorElement(iterSet.rows[descendingIndex]);
				}
			} else {
				for (int i = 0; i < iterSet.rows.length; i++) {
					elems[i] = new IteratorElement(iterSet.rows[i]);
				}
			}
			
			return elems;
		} finally {
			LookupService.releaseConnectionLogErrors(dbService);
			dbService = null;
		}
	}

	/**
	 * Returns the batch of rows starting at the given id.
	 * 
	 * @param batchStartId <code>long</code> beginning of next batch
	 * @param howMany <code>int</code> desired size of next batch
	 * @return <code>IteratorElement[]</code> array of element
	 * @throws ServerOperationFailed
	 * @j2ee.interface method-name="getNextBatch" view-type="remote"
	 */
	public IteratorElement[] getNextBatch(long batchStartId, int howMany) throws ServerOperationFailed {
		dLog.prn(2, "getNextBatch(" + batchStartId + ", " + howMany + ")");
		
		DbService dbService = null;
		IteratorSet iterSet = null;
		
		try {
			dbService = LookupService.getDbService();
			
			try {
				// Batch bounds are set only in group mode; otherwise batchStartId alone selects
				// the rows. Groups are read ascending whatever the requested order, which is why
				// true is passed as changedSortOrder.
				if (useGroupsWithBatching) {
					// get field name for the group counting condition
					String fieldName = getFieldNameFromProjectionName(projectionFieldNames[0]);
					
					// add a new batchConstraint to the selectConditions set
					CriteriaStruct batchConstraint = new CriteriaStruct(fieldName, ">=", String.valueOf(batchStartId));
					
					// update grouping information with an ascending ordering on the first order field
					presetGroupingInformation(dbService, batchConstraint, new OrderByStruct(orderByFields[0].field, true));
					
					// modifyConditionStructs ensures that the number of selected rows is matching the batch size
					modifySelectConditionsForBatch(howMany, true);
				}
				
				iterSet = dbService.getIteratorValues(dbObjects, projectionFieldNames, batchStartId, howMany, orderByFields, selectConditions, join);
			} catch (DbOperationFailed db) {
				dLog.prnEx(db, "getNextBatch(): ");
				throw new ServerOperationFailed(db.getErrorCode(), db);
			}
			
			// if no rows have been selected, return the empty array
			if (iterSet.rows.length <= 0) return new IteratorElement[0]; 
			
			IteratorElement[] elems = new IteratorElement[iterSet.rows.length];
			for (int i = 0; i < iterSet.rows.length; i++) {
				elems[i] = new IteratorElement(iterSet.rows[i]);
			}
			
			return elems;
		} finally {
			LookupService.releaseConnectionLogErrors(dbService);
			dbService = null;
		}
	}
	
	/**
	 * This method modifies selectConditions for use with batch methods. For normal getNextN() calls, the normal selectConditions are to 
	 * be used and this method should not be called.
	 * 
	 * @param batchSize
	 * @param changedSortOrder
	 * @return false if the last page has been reached and no further rows need to be queried
	 * @throws ServerOperationFailed
	 */
	private boolean modifySelectConditionsForBatch(int batchSize, boolean changedSortOrder) throws ServerOperationFailed {
		// Moves the window on to the next run of groups and writes its first and last group value
		// into the two placeholders. Returns false only when the last group has already been used
		// and no null rows remain.
		if(DebugLog.TRACE_INF) dLog.prn("modifySelectConditionsForBatch(batchSize = " + batchSize + " )");
		
		if (unbatchedConditions == null)
			unbatchedConditions = selectConditions.clone();
		
		// clean up previous select conditions when there are no groups
		if(groupCounts != null && maxGroups == 0) {
			// maxGroups 0 means every row has a null first order value. In that case the
			// placeholders are dropped and an IS NULL condition is added once.
			CriteriaStruct[] tmpSelectConditions = null;
			ArrayList condList = new ArrayList();
			
			for(int i = 0; i < selectConditions.length; i++) {
				if(!(selectConditions[i].getValue(0).equals("temporaryValue")))
					condList.add(selectConditions[i]);
			}
			
			if(numOfNullData != -1) {
				// add 'IS NULL' condition if it was found before
				condList.add(new CriteriaStruct(orderByFields[0].field, "IS", "NULL"));
				numOfNullData = -1;
			}
			
			tmpSelectConditions = (CriteriaStruct[])condList.toArray(new CriteriaStruct[condList.size()]);
			
			// set selectConditions to be used in the subsequent query method
			selectConditions = tmpSelectConditions;
		}
		
		// last page is going to be processed, so clean up unused select conditions and don't execute any following code
		if(groupCounts != null && groupIndex >= (maxGroups - 1)) {
			// A groupIndex of maxGroups - 1 or more means every non-null group has been fetched.
			// Only rows with a null first order value can be left.
			if(numOfNullData != -1) {
				CriteriaStruct[] tmpSelectConditions = null;
				ArrayList condList = new ArrayList();
				if (startTempIndex >= 0) {
					for(int i = 0; i < selectConditions.length; i++) {
						// The remembered index is used because earlier passes overwrote the
						// placeholder values with real bounds, so they no longer read
						// "temporaryValue".
						if(!(i == startTempIndex || i == startTempIndex+1))
							condList.add(selectConditions[i]);
					}
				} else {
					for(int i = 0; i < selectConditions.length; i++) {
						if(!(selectConditions[i].getValue(0).equals("temporaryValue")))
							condList.add(selectConditions[i]);
					}
				}
				
				// add 'IS NULL' condition if it was found before
				condList.add(new CriteriaStruct(orderByFields[0].field, "IS", "NULL"));
				
				tmpSelectConditions = (CriteriaStruct[])condList.toArray(new CriteriaStruct[condList.size()]);
				
				// set selectConditions to be used in the subsequent query method
				selectConditions = tmpSelectConditions;
				
				numOfNullData = -1;
				
				return true;
			} else {
				return false;
			}
			
			
		}
		
		// Cached rows and groups are counted alike, one per group regardless of how many rows the
		// group holds. Example: batchSize 10, 3 cached rows and groupIndex -1 take groups 0 to 6,
		// since 3 + 7 = 10. A batch can therefore fetch more rows than batchSize; the surplus
		// stays in rowCache.
		int elementCount = 0;
		elementCount += rowCache.size();
		String beginVal = null;
		String endVal = null;

		groupIndex++;
		int initialGroupIndex = groupIndex;
		
		// count the first group of this batch
		elementCount++;  
		
		while(elementCount < batchSize && groupIndex < maxGroups - 1) {
			groupIndex++;
			
			elementCount++;
		}
		
		// Swap begin and end values when the sort order has been changed
		if (changedSortOrder) {
			beginVal = groupCounts.rows[groupIndex][0].value;
			endVal = groupCounts.rows[initialGroupIndex][0].value;
		} else {
			beginVal = groupCounts.rows[initialGroupIndex][0].value;
			endVal = groupCounts.rows[groupIndex][0].value;
		}
		
		int temporaryValueIndex = 0;
		// Only the first placeholder is searched for, so the upper bound must be the condition
		// right after it. If none is found and startTempIndex is still -1, the conditions stay
		// unchanged.
		for(temporaryValueIndex = 0; temporaryValueIndex < selectConditions.length; temporaryValueIndex++) {
			if(selectConditions[temporaryValueIndex].getValue(0).equals("temporaryValue")) {
				// Kept in a field because the placeholder values are overwritten below, so later
				// passes cannot find them by value.
				startTempIndex = temporaryValueIndex;
				break;
			}
		}
		
		if (startTempIndex >= 0) {
			selectConditions[startTempIndex] = new CriteriaStruct(selectConditions[startTempIndex].getColumnName(0), selectConditions[startTempIndex].getSQLOperator(0), beginVal);
			selectConditions[startTempIndex + 1] = new CriteriaStruct(selectConditions[startTempIndex + 1].getColumnName(0), selectConditions[startTempIndex + 1].getSQLOperator(0), endVal);
			
			if(numOfNullData != -1) {
				// in case the last group has been reached, or the sort order is descending
				if(elementCount < batchSize || !orderByFields[0].ascending) {
					selectConditions[startTempIndex].addOrClause(orderByFields[0].field, "IS", "NULL");
					selectConditions[startTempIndex + 1].addOrClause(orderByFields[0].field, "IS", "NULL");
					// Cleared so the null rows are attached to one batch only.
					numOfNullData = -1;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Returns up to batchSize elements from the rowCache and removes them from it.
	 */
	private IteratorElement[] getIteratorElementsFromRowCache(int batchSize) {
		if(DebugLog.TRACE_INF) dLog.prn("getIteratorElementsFromRowCache(batchSize = " + batchSize + " )");
		
		// Takes the smaller of batchSize and the cache size from the front, keeping fetch order.
		// An empty cache yields an empty array.
		int numElemsToReturn = (batchSize < rowCache.size()) ? batchSize : rowCache.size();
		IteratorElement[] elems = new IteratorElement[numElemsToReturn];
		
		for (int i = 0; i < numElemsToReturn; i++) {
			elems[i] = (IteratorElement) rowCache.elementAt(0);
			rowCache.removeElementAt(0);
		}		
		return elems;
	}

	/**
	 * 
	 * @param batchSize
	 * @param startId
	 * @return the next elements, taken from the rowCache
	 * @throws ServerOperationFailed
	 */
	protected IteratorElement[] getNextNUsingGroups(int batchSize, long startId) throws ServerOperationFailed {
		// Serves from rowCache when it holds enough rows. Otherwise it advances the group window
		// and fetches that window's rows into the cache. When no groups remain, whatever is cached
		// is returned, possibly nothing. groupCounts is null only before the first grouped fetch.
		dLog.prn(2, "getNextNUsingGroups(" + batchSize + ", " + startId + ")");
		
		DbService dbService = null;
		try {
			// check if there are still enough entries in the rowCache to return to client
			if(groupCounts != null && rowCache.size() >= batchSize) {
				return getIteratorElementsFromRowCache(batchSize);
			}
			
			/* conditions appropriate to return the rows correctly must be set */
			if(groupCounts != null && !modifySelectConditionsForBatch(batchSize, false))
				return getIteratorElementsFromRowCache(batchSize);
		
			IteratorSet iterSet = null;
		
			try {
				dbService = LookupService.getDbService();
			} catch (ServerOperationFailed sof) {
				dLog.prnEx(sof, "getNextNUsingGroups(): ");
				throw sof;
			}
			
			try {
				// groupCounts need to be read on the first call
				if(groupCounts == null) {
					presetGroupingInformation(dbService, null, null);
					modifySelectConditionsForBatch(batchSize, false);
				}
				iterSet = dbService.getIteratorValues(dbObjects, projectionFieldNames, startId, -1, orderByFields, selectConditions, join);
			} catch (DbOperationFailed db) {
				dLog.prnEx(db, "getNextNUsingGroups(): ");
				throw new ServerOperationFailed(db.getErrorCode(), db);
			}
			
			for (int i = 0; i < iterSet.rows.length; i++) 
				rowCache.addElement(new IteratorElement(iterSet.rows[i]));		
			
			return getIteratorElementsFromRowCache(batchSize);
		} finally {
			LookupService.releaseConnectionLogErrors(dbService);
			dbService = null;
		}
	}
	
	/**
	 * This method checks if the groupCounts contain a group whose first column value is null. If so, that group is
	 * removed from the groupCounts and its count is returned.
	 * 
	 * @return the count of the null group, or -1 if there is none
	 */
	private int checkGroupCountsForNullData() {
		// Only the first null group is looked for, and its count must parse as an int.
		int nullDataNumber = -1;
		
		if(groupCounts == null)
			return nullDataNumber;
			
		int len = groupCounts.rows.length;
		if(len == 0)
			return nullDataNumber;
		
		for(int i = 0; i < len; i++) {
			if(groupCounts.rows[i][0].value == null) {
				// Example: groups ("A",5), (null,3), ("B",2) return 3 and leave ("A",5), ("B",2).
				nullDataNumber = Integer.parseInt(groupCounts.rows[i][1].value);
				break;
			}
		}
		
		if(nullDataNumber != -1) {
			IteratorSet newGroupCounts = new IteratorSet();
			newGroupCounts.names = groupCounts.names;
			newGroupCounts.rows = new ValueElement[len - 1][];
			
			int newIndex = 0;
			for(int i = 0; i < len; i++) {
				if(groupCounts.rows[i][0].value != null)
					newGroupCounts.rows[newIndex++] = groupCounts.rows[i]; 
			}
			
			groupCounts = newGroupCounts;
		}
		
		return nullDataNumber;
	}
	
	/**
	 * Reads the group counts; if the condition and order parameters are left empty, the orderByFields[0] ordering is used with the
	 * selectConditions as given by the original query.
	 * 
	 * This does not include the additional temporaryValue conditions.
	 * 
	 * @param dbConnection
	 * @param cond
	 * @param ord
	 * @throws DbOperationFailed
	 */
	private void presetGroupingInformation(DbService dbConnection, CriteriaStruct cond, OrderByStruct ord) throws DbOperationFailed {
		ArrayList groupConditionsList = new ArrayList();
		CriteriaStruct[] groupCountCriteria = null;
		
		if(cond != null) groupConditionsList.add(cond);
		
		// Placeholders are left out so the groups cover the whole query. cond narrows it to one
		// side of a batch boundary.
		for(int i = 0; i < selectConditions.length; i++) {
			if(!selectConditions[i].getValue(0).equals("temporaryValue")) 
				groupConditionsList.add(selectConditions[i]);
		}
		
		groupCountCriteria = (CriteriaStruct[]) groupConditionsList.toArray(new CriteriaStruct[groupConditionsList.size()]);
		
		OrderByStruct ordering;
		if(ord != null) 
			ordering = ord;
		else 
			ordering = orderByFields[0]; // NOTE: only the first order field is used
		
		groupCounts = dbConnection.getGroupCounts(dbObjects, groupCountCriteria, ordering, join);
		
		// remove the null group from the groupCounts and remember its count
		numOfNullData = checkGroupCountsForNullData();
		
		// -1 makes the next modifySelectConditionsForBatch call start at group 0. maxGroups
		// excludes the removed null group.
		groupIndex = -1;
		maxGroups = groupCounts.rows.length; 
	}
	
	/**
	 * This method returns all tokens found in front of the keyword 'AS'. If this keyword it not found, the input String is returned,
	 * assuming that's the plain database field name.
	 * 
	 * @param projection
	 * @return
	 */
	private String getFieldNameFromProjectionName(String projection) {
		String fieldName = null;
		
		// Case-sensitive search for the first " AS ". The text before it keeps its trailing blank,
		// so "OBJECTID AS ID" gives "OBJECTID ".
		int posOfAs = projection.indexOf(" AS ");
		if(posOfAs >= 0) {
			fieldName = projection.substring(0, posOfAs + 1);
		} else {
			fieldName = projection;
		}
		
		return fieldName;
	}
	
	
	/**
	 * Ends the iteration: the rows and group counts held for further batches are dropped.
	 */
	public void closeList(String listName) throws ServerOperationFailed {
		if (DebugLog.TRACE_INF) dLog.prn("closeList(" + listName + ")");
		rowCache = new Vector();
		groupCounts = null;
	}

	// iterative data members
	protected int startTempIndex = -1;
	private CriteriaStruct[] unbatchedConditions = null;
	protected long startId = -1;
	protected String[] projectionFieldNames = null;
	protected OrderByStruct[] orderByFields = null;
	protected CriteriaStruct[] selectConditions = null;
	protected JoinElement join = null;
	//end iterative
	protected DebugLog dLog = new DebugLog("ElementIteratorImpl");
	protected String dbObjects = null;
	protected TWFFilter filter = null;
	protected long objectId = -1;
	
	protected boolean useGroupsWithBatching = false;
	
	// data members used for grouping all rows to batches	
	protected IteratorSet groupCounts = null;
	/**
	 * Index of the last group in the current window.
	 */
	protected int groupIndex = 0;
	protected int maxGroups = 0;
	protected Vector rowCache = new Vector(); // cache of rows fetched but not yet returned
	/**
	 * -1 when no rows with a null first order value are pending.
	 */
	protected int numOfNullData = -1;
}
