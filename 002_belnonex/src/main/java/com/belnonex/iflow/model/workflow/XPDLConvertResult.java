package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.common.dataobjects.Translatable;

import java.io.Serializable;

/**
 * This interface represents the result of a conversion from XPDL to iFlow.
 * The result can be a Plan model object {@link com.belnonex.iflow.model.workflow.Plan Plan} or
 * an array of problems or a exception raised due to an unexpected error in the converter
 * 
 */
public interface XPDLConvertResult extends Serializable
{
	/**
	 * Returns the internal identifier of this object
	 * 
	 * @return the internal identifier of this object
	 */
	long getId();

	/**
	 * Returns the Plan model object
	 * 
	 * @return the Plan model object
	 */
	Plan getPlan();

	/**
	 * Returns a array of problems
	 * 
	 * @return a array of problems
	 */
	Translatable[] getProblems();

	/**
	 * Returns an exception raised due to an unexpected error in the converter
	 * 
	 * @return an exception raised due to an unexpected error in the converter
	 */
	Exception getException();
}
