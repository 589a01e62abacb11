package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.dataobjects.Translatable;

import java.io.Serializable;

/**
 * This is the class containing the validation results
 */
public class ValidationResultImpl implements Serializable, ValidationResult {

	/**
	 * Serialization also writes validationProblem, so it succeeds only if that Translatable is
	 * itself serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	public static String COND_CRITERIA = "ConditionCriterion:";
	public static String RES_LOCATOR = "ResultLocator:";
	public static String CONDITION_NAME = "ConditionName:";
	public static String DECISION_INDEX = "DecisionIndex:";
	
	public static String RESULT_NAME = "ResultName:";
	
	/**
	 * Use this to prefix the plan id on {@link #getIdentifier()}
	 */
	public static final String PLAN_ID= "Plan : ID : ";
	/**
	 * Use this to prefix the node id on {@link #getIdentifier()}
	 */	
	public static final String NODE_ID= "Node : ID : ";
	/**
	 * Use this to prefix the arrow id on {@link #getIdentifier()}
	 */	
	public static final String ARROW_ID="Arrow : ID : ";
	/**
	 * Use this to prefix the application id on {@link #getIdentifier()}
	 */	
	public static final String APPLICATION_ID="Application : ID : ";	
	/**
	 * Use this to prefix the file name on {@link #getIdentifier()}
	 */	
	public static final String FILE_NAME="File : ";
	
	/**
	 * Use this to prefix the schema from where the validation has been done.
	 */	
	public static final String TYPE_SCHEMA = "Schema : ";
	
	/**
	 * The constructor always overwrites these defaults, so a null identifier passed in is returned
	 * as null.
	 */
	private String identifer="";
	private int severity = -1;
	private Translatable validationProblem = null;

	/**
	 * The identifier is stored as given. Callers prefix it with one of the constants above, e.g.
	 * NODE_ID + 12 gives "Node : ID : 12".
	 */
	public ValidationResultImpl(String identifier, int severity, Translatable validationProblem)
	{
		this.identifer = identifier;
		this.severity = severity;
		this.validationProblem = validationProblem;
	}
	
	/**
	 * Get the identifier of the validated element<br>
	 * The object type is prefixed to the value
	 * @return the prefixed identifier
	 */
	public String getIdentifier()
	{
		return identifer;
	}
	
	/**
	 * Get the problem attached to the validated element
	 * @return the {@link Translatable} validation message
	 */	
	public Translatable getProblem()
	{
		return validationProblem;
	}
	
	/**
	 * Get the severity of the validation
	 * @return the severity
	 */	
	public int getSeverity()
	{
		return severity;
	}
	
}
