/*
 * Pairs one page of search hits with a separately set total-hit count. Nothing ties the count to
 * the list size, so the count can exceed the length of the page.
 */
package com.belnonex.iflow.search.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WFObjectSearchResultWrapper implements Serializable
{
	private static final long serialVersionUID = -1993261464997513721L;
	
	private List<WFObjectSearchResultStruct> wfObjectSearchResultStructs = new ArrayList<WFObjectSearchResultStruct>();
	private int totalObjectsFound = 0;
  
	public int getTotalObjectsFound()
	{
		return totalObjectsFound;
	}
	
	public void setTotalObjectsFound(int totalObjectsFound)
	{
		this.totalObjectsFound = totalObjectsFound;
	}
	
	public List<WFObjectSearchResultStruct> getSearchResultObjects ()
	{
		// Returns the held list itself, so adding to it changes this wrapper's contents.
		return wfObjectSearchResultStructs;
	}        

	public void setSearchResultObjects (List<WFObjectSearchResultStruct> wfObjectSearchResultStructs)
	{
		this.wfObjectSearchResultStructs = wfObjectSearchResultStructs;
	}           
}
