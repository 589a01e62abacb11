package com.belnonex.iflow.serveree.impl.common;

import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;

/**
 * Holds the previous and new state of a process definition being published,
 * together with the previously published and the newly published structs.
 * */

public class PDPublishInfo {

	public int prevState = -1;																		//Previous state
	public int newState = -1;																		//New state
	public ProcessDefinitionStruct prevPublishedPDS    = null;										//Previously published process definition struct
	public ProcessDefinitionStruct procDefStruct       = null;										//New published process definition struct

	/**
	 * Fields start at -1 and null, but this only constructor sets all four. The defaults therefore
	 * never outlive construction, though callers may still change the public fields.
	 */
	public PDPublishInfo(int p_prevState,int p_newState,ProcessDefinitionStruct p_prevPublishedPDS,ProcessDefinitionStruct p_procDefStruct){
	    prevState = p_prevState;
	    newState = p_newState;
	    prevPublishedPDS = p_prevPublishedPDS;
	    procDefStruct = p_procDefStruct;
	}

}
