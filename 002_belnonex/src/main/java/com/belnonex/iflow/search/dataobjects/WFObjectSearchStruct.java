package com.belnonex.iflow.search.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the search input parameters class
 * searchText - search text to be searched. search text can be escaped string or single tokens.
 * ex: "Approvals are Success" or "Approvals" "are" "success" etc.
 * startIndex - start of the paged object results 
 * batchSize - number of objects to be returned in the paged results 
 * searchFields - specific search fields if any specific searches.
 * allSearchFields - an indicator used when the search wants to search all search fields.
 */
public class WFObjectSearchStruct implements Serializable
{
	private static final long serialVersionUID = -3634052846962445242L;
	
	public String searchText = null;
	/**
	 * Paging: startIndex 0 with batchSize 10 asks for the first ten results, and startIndex 10 for
	 * the next ten.
	 */
	public int startIndex = 0;
	public int batchSize = 10; // default batch size will be 10 if not supplied.
	public List<Integer> searchFields = new ArrayList<Integer>();
	public boolean allSearchFields = true;
	/**
	 * Container id and selectedFilter stay -1, and searchText and wfObjectType stay null, until a
	 * caller sets them.
	 */
	public long applicationContainerId = -1;
	public String wfObjectType = null;
	public int selectedFilter = -1;
	
	public void WFObjectSearchResultStruct()
	{
		searchText = new String();
		wfObjectType = new String();		
	}
}
