/*
 * Holds a publish's previous and new state codes with the previously published and current process
 * definition structures, all as public mutable fields.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;

import java.io.Serializable;

/**
 * PD Publish information.
 *
 */
public class PDPublishInfo implements Serializable {

    private static final long serialVersionUID = -1L;

    /**
     * These -1 and null defaults never survive, since the only constructor assigns every field.
     */
    public int prevState = -1;
    public int newState = -1;
    public ProcessDefinitionStruct prevPublishedPDS = null;
    public ProcessDefinitionStruct procDefStruct = null;

    public PDPublishInfo(int p_prevState, int p_newState,
			ProcessDefinitionStruct p_prevPublishedPDS,
			ProcessDefinitionStruct p_procDefStruct) {
    	prevState = p_prevState;
    	newState = p_newState;
    	prevPublishedPDS = p_prevPublishedPDS;
    	procDefStruct = p_procDefStruct;
    }

}
