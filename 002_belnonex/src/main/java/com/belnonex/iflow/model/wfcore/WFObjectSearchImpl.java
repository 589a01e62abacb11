package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectSearch;
import com.belnonex.iflow.search.dataobjects.WFObjectSearchResultStruct;
import com.belnonex.iflow.search.dataobjects.WFObjectSearchResultWrapper;
import com.belnonex.iflow.search.dataobjects.WFObjectSearchStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Internal implementation class of WFObjectSearch Interface
 */
public class WFObjectSearchImpl implements WFObjectSearch
{	
	
	/**
	 * Stays -1 only until the constructor stores the caller's filter; only 0 and 3 pass
	 * isFilterSupported.
	 */
	private int selectedFilter = -1;	
	
	/**
	 * WFSessionImpl.
 	 */
	private WFSessionImpl session = null;
	
	/**
	 * Total Number Of Objects Searched. Initialized to -1.
 	 */
	private int totalNumberOfObjectsSearched = -1;
	
	/**
	 * List<Integer> object for Search Fields.
 	 */
	private List<Integer> searchFields = new ArrayList<Integer>();
	
	/**
	 * WFObjectSearchStruct object
 	 */
	private WFObjectSearchStruct wfObjectSearchStruct = null;
	
	/**
	 * Work Flow Object Type, "PI" for supported filters.
 	 */
	private String wfObjectType = null; 
	
	/**
	 * Flag indicating Whether all Search Fields
	 * or not.
 	 */
	private boolean allSearchFields = true;
	
	/**
	 * Maximum number of records per batch = 100.
 	 */
	private static final int MAX_BATCH_SIZE = 100;
	
	
	/**
	 * List of All supported Search Fields.
 	 */
	private static final List<Integer> ALL_SUPPORTED_SEARCH_FIELDS  =
		new ArrayList<Integer>(Arrays.asList(
			49,
			11, 
			35, 
			48
		));

		
	
	
	/**
	 * Constructor.
	 * @param wfSession WFSessionImpl.
	 * @param filter int.
 	 * @throws ModelException, if Passed filter is not supported.
 	 */
	public WFObjectSearchImpl(
		WFSessionImpl wfSession,
		int filter
	) 
	throws ModelException
	{
		Log.println(2, "WFObjectSearchImpl(): Inside Constructor");
		// Dereferences the session before the filter check, so a null session fails here rather
		// than with 45201.
		session = wfSession;		
		selectedFilter = filter;
		session.getUserName();
		if(!isFilterSupported()){
			ModelException me = new ModelException(45201);
			Log.println(0, "WFObjectSearch(): " + me);
			throw me;
		}
	}
	
	/**
	 * To check whether the selected filter is supported or not
	 * @return boolean, true if filter is  supported
	 */
	private boolean isFilterSupported(){
		boolean supported = false;

		// Both accepted filters search process instances, and this is the only place wfObjectType
		// is set.
		if ((selectedFilter == 0) || (selectedFilter == 3)) {
			supported = true;
			wfObjectType = "PI";
		}
		return supported;
	}

	//******************************************************
	//  "setSearchFields" Method Starts here.............
	//******************************************************
	
	/**
	 * To Set User Specified List of Search Fields.
	 * Null selects all supported fields.
	 * 
	 * @param fields int[]
	 * @throws ModelException, if fields is empty or contains unsupported fields.
	 */
	public void setSearchFields(int[] fields)
	throws ModelException
	{
		// Locks on the session's synchronizer, so this search object shares one lock with
		// everything else holding that synchronizer.
		synchronized(session.getSynchronizer()){
			Log.println(2, "WFObjectSearch.setSearchFields(): Started");
			
			if(fields == null){
				allSearchFields = true;
				searchFields.clear();
			}
			else{
				if(fields.length == 0){
					ModelException me = new ModelException(45202);
					Log.println(0, "WFObjectSearch.setSearchFields(): " + me);
					throw me;
				}
				
				// All checks run before searchFields is cleared, so a rejected call leaves the
				// previous selection in place.
				if(!validSearchFields(fields)){
					
					ModelException me = new ModelException(45203);
					Log.println(0, "WFObjectSearch.setSearchFields(): " + me);
					throw me;
				}
				
				allSearchFields = false;
				
				searchFields.clear();
				
				// Duplicates are dropped in input order, e.g. {11, 11, 35} becomes [11, 35].
				for(int field : fields){
					if(!searchFields.contains(field)){
						searchFields.add(field);
					}
				}
				
				// Naming every supported field in any order, e.g. {48, 49, 35, 11}, is stored as
				// the "all fields" form: flag true and an empty list.
				if(checkAllFieldsSpecified(searchFields)){
					allSearchFields = true;
					searchFields.clear();
				}
			}	
				
			Log.println(2, "WFObjectSearch.setSearchFields(): Completed");
		}
	}
	
	//******************************************************
	//  "setSearchFields" Method Ends here.............
	//******************************************************
	
	//******************************************************************
	//  "search" Method Starts here.............
	//******************************************************************
		
	/**
	 * To Search Work Flow Objects. Returns an empty array
	 * if the text holds nothing searchable.
	 * 
	 * @param searchText String 
	 * @param startIndex int
	 * @param batchSize int
	 * @return Object[], Array of Work Flow Objects;
	 * @throws ModelException, if no application is chosen, the arguments are
	 * invalid or the backend search fails.
	 */
	public Object[] search(String searchText,int startIndex,int batchSize)
	throws ModelException
	{
		synchronized(session.getSynchronizer()){
		try
		{
			Log.println(2, "WFObjectSearch.search(): Started");
			
			// The application check runs before any argument check, so its error wins when both
			// apply.
			if (session.getChoosenApplcation() == -1){
				ModelException me = new ModelException(32157);
				Log.println(0, "WFObjectSearch.search(): " + me);
				throw me;
			}
			
			if(searchText == null || searchText.length() == 0){
				ModelException me = new ModelException(45204);
				Log.println(0, "WFObjectSearch.search(): " + me);
				throw me;
			}
			
			if(startIndex < 0){
				ModelException me = new ModelException(45205);
				Log.println(0, "WFObjectSearch.search(): " + me);
				throw me;
			}
			
			if(batchSize <= 0 || batchSize > MAX_BATCH_SIZE){
				ModelException me = new ModelException(45206);
				// The limit is passed as a message parameter so the error can state it.
				me.setParam(0, MAX_BATCH_SIZE);
				Log.println(0, "WFObjectSearch.search(): " + me);
				throw me;
			}
			// strip punctuation except the characters _ * ?
			searchText=searchText.replaceAll("[\\p{Punct}&&[^_*?]]+","");
			// Text that was only punctuation or blanks sets the count to 0 and returns without
			// calling the backend.
			if(searchText.trim().length()==0){
				totalNumberOfObjectsSearched = 0;
				return new Object[0];
			}
			
			createSearchQueryObject(searchText,startIndex,batchSize);
	
			WFObjectSearchResultWrapper wfObjectSearchResultWrapper = null;
			
			try
			{
				wfObjectSearchResultWrapper = session.getUserAgent().search(wfObjectSearchStruct);
				
				totalNumberOfObjectsSearched = wfObjectSearchResultWrapper.getTotalObjectsFound();
				
				Log.println(2, "WFObjectSearch.search(): Completed");
				
				return returnSearchResultWorkFlowObjects(wfObjectSearchResultWrapper);
				}
			catch(Exception ex)
				{
					// Any backend failure, runtime ones included, is wrapped as 10300 and then
					// handled by the outer catch.
					ModelException me = new ModelException(10300,ex);
					Log.println(0, "WFObjectSearch.search(): " + me);
					throw me;
				}
			}
		catch(ModelException me){
			// Every failure, validation included, sets the count to 0, so getCount returns 0 after
			// a failed search instead of throwing.
			totalNumberOfObjectsSearched = 0;
			throw me;
			}
		}
	}
		
	
	/**
	 * To create a WFObjectSearchStruct objects
	 * 
	 * @param searchText String 
	 * @param startIndex int
	 * @param batchSize int
	 */
	private void createSearchQueryObject(String searchText,int startIndex,int batchSize){
		// One struct is reused and overwritten on each search.
		if(wfObjectSearchStruct == null){
			wfObjectSearchStruct = new WFObjectSearchStruct();
		}	
		
		wfObjectSearchStruct.searchText = searchText;
		wfObjectSearchStruct.startIndex = startIndex;
		wfObjectSearchStruct.batchSize = batchSize;
		// Assigns the same list object, so a later setSearchFields call changes the list this
		// struct refers to.
		wfObjectSearchStruct.searchFields = searchFields;
		wfObjectSearchStruct.allSearchFields = allSearchFields;
		wfObjectSearchStruct.applicationContainerId = session.getChoosenApplcation();
		wfObjectSearchStruct.wfObjectType = wfObjectType;
		wfObjectSearchStruct.selectedFilter = selectedFilter;
	}

	//******************************************************************
	//  "search" Method Ends here.............
	//******************************************************************
	
	//******************************************************************
	//  "getCount" Method Starts here.............
	//******************************************************************
	
	/**
	 * To Get Total Number Of Objects Searched.
	 * @return int
	 * @throws ModelException, if no search has been performed yet.
	 */
	public int getCount()
	throws ModelException
	{
		synchronized(session.getSynchronizer()){
			Log.println(2, "WFObjectSearch.getCount(): Started");
			
			// -1 means search has never run; every search attempt past the lock leaves a count of
			// 0 or more.
			if(totalNumberOfObjectsSearched == -1){
				ModelException me = new ModelException(45200);
				Log.println(0, "WFObjectSearch.getCount(): " + me);
				throw me;
			}
			Log.println(2, "WFObjectSearch.getCount(): Completed");
	
			return totalNumberOfObjectsSearched;
		}
	}
	//******************************************************************
	//  "getCount" Method Ends here.............
	//******************************************************************
	
	
	/**
	 * To validate Passed Search Fields.
	 * @param searchFieldsSpecified Search Fields.
	 * @return boolean
	 */
	private boolean validSearchFields(int[] searchFieldsSpecified)
	{
		boolean valid = true;
		for(int searchField : searchFieldsSpecified){
			if(!ALL_SUPPORTED_SEARCH_FIELDS.contains(searchField)){
				valid = false;
				break;
			}
		}
		return valid;
	}
	
	private Object[] returnSearchResultWorkFlowObjects(WFObjectSearchResultWrapper wfObjectSearchResultWrapper){
		return getPIsFromSearchResult(wfObjectSearchResultWrapper);
	}
	
	/**
	 * To check whether all supported Search Fields
	 * Are specified or not ?
	 * 
	 * @param specifiedSearchFields List of Search Fields.
	 * 
	 * @return boolean
	 */
	private boolean checkAllFieldsSpecified(List<Integer> specifiedSearchFields)
	{
		boolean allSearchFieldsSpecified = true;
		
		// Equal size is enough together with the membership test because the caller has already
		// removed duplicates.
		if(specifiedSearchFields.size() == ALL_SUPPORTED_SEARCH_FIELDS.size()){
			for(int specifiedSearchField : specifiedSearchFields){
				if(!ALL_SUPPORTED_SEARCH_FIELDS.contains(specifiedSearchField)){
					allSearchFieldsSpecified = false;
					break;
				}
			}
		}
		
		else{
			allSearchFieldsSpecified = false;
		}
		return allSearchFieldsSpecified;
	}
	
	/**
	 * To get Process Instances from Search Result Struct's LIst Object.
	 * @param wfObjectSearchResultWrapper Object.
	 * @return Object[]
	 */
	private Object[] getPIsFromSearchResult(WFObjectSearchResultWrapper wfObjectSearchResultWrapper)
	{
		Object[] processInstances = null;
		java.util.List<WFObjectSearchResultStruct> searchResultObjects = wfObjectSearchResultWrapper.getSearchResultObjects();
		if (searchResultObjects.size()==0) {
			return new Object[0];
		}
		int index =0;
		processInstances = new Object[searchResultObjects.size()];
		// One ProcessInstanceImpl per result, in the order the backend returned them.
		for(WFObjectSearchResultStruct searchResultObject : searchResultObjects){
			ProcessInstance processInstance = new ProcessInstanceImpl(searchResultObject, session);
			processInstances[index] = processInstance;
			index++;
		}
		return processInstances;
	}

}
