/*
 * Describes one condition criterion of a decision table: a name, description and data type, plus a
 * Dictionary it can create and attach; any setter may refuse its value with a ModelException.
 */
package com.belnonex.iflow.decisiontable;

import com.belnonex.iflow.model.util.ModelException;

public interface ConditionCriterion
{      
	/**
	 * Length caps that implementations can check in the name and description setters.
	 */
	public final static int MAX_CONDITION_CRITERION_NAME_LENGTH = 64;
			 
	public final static int MAX_CONDITION_CRITERION_DESCRIPTION_LENGTH = 256;

			 
	public String getName();
			 		 	
			 
	public void setName(String name) throws ModelException;
			 
			 		 	
	public String getDescription();		 
			 
	public void setDescription(String description) throws ModelException; 		 
			 
	public String getType();		 
	 
	public void setType(String dataType) throws ModelException; 		 		 
			 
			 
			 
	public Dictionary createDictionary();	 		 


	public void setDictionary(Dictionary dictionary) throws ModelException;;	


	public Dictionary getDictionary();

}
