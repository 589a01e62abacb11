/*
 * Describes a result locator of a decision table: a name, description and type. Setters may refuse
 * values with a ModelException, and the constants cap name and description length.
 */
package com.belnonex.iflow.decisiontable;

import com.belnonex.iflow.model.util.ModelException;

public interface ResultLocator
{     
	public final static int MAX_RESULT_LOCATOR_NAME_LENGTH = 64;
			 
	public final static int MAX_RESULT_LOCATOR_DESCRIPTION_LENGTH = 256;
			 
	public String getName();		 
			 
	public void setName(String name) throws ModelException;
			 		 	
	public String getDescription();		 
			 
	public void setDescription(String description) throws ModelException;
			 
	public String getType();		 
			 		 		 
	public void setType(String type) throws ModelException; 		 		 
			 
			 
			 	
}
