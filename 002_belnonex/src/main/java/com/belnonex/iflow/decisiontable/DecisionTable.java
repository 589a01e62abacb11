/*
 * Defines a decision table model that is loaded from and saved to streams, holds condition
 * criteria, decisions and result locators as arrays, and evaluates a Properties set into a
 * DecisionResult. Factory methods create the parts that the array setters take, and each array can
 * be cleared on its own. The validate method reports problems as ValidationResult entries and
 * declares no exception.
 */
package com.belnonex.iflow.decisiontable;

import com.belnonex.iflow.model.util.ModelException;

public interface DecisionTable
{
	public final static int MAX_DECISIONTABLE_NAME_LENGTH = 64;
		 
	public final static int MAX_DECISIONTABLE_DESCRIPTION_LENGTH = 256;
	
	public void load(java.io.InputStream is) throws ModelException;
			 
			 		 		 	
	public void save(java.io.OutputStream os) throws ModelException;
			 
			 		 	
	public String getName();		 
			 
	public void setName(String name) throws ModelException; 		 
			 		 	
	public String getDescription();		 

	public void setDescription(String description) throws ModelException; 		 
			 
	public java.util.Date getCreationDate();		 

            
	public java.util.Date getLastModifiedDate();		 


	public ConditionCriterion[] getConditionCriteria();

	public void setConditionCriteria(ConditionCriterion[] conditionCriteria) throws ModelException;

	public void clearConditionCriteria();

			 		 	
	public Decision[] getDecisions();
			 

	public void setDecisions(Decision[] decisions) throws ModelException;

	public void clearDecisions();

			 		 	
	public ResultLocator[] getResultLocators();
			 
	public void setResultLocators(ResultLocator[] resultLocators) throws ModelException;

	public void clearResultLocators();

        
	public com.belnonex.iflow.model.util.ValidationResult[] validate();

    /**
     * Input values arrive as Properties, and a failed evaluation surfaces as a ModelException.
     */
    public DecisionResult evaluate(java.util.Properties properties) throws ModelException;
    
    public ConditionCriterion createConditionCriterion();	 		 
			 
    public ResultLocator createResultLocator();	 		 
            
    public Decision createDecision();	 		 

	/**
	 * Extra attributes travel as a W3C DOM Document alongside the typed fields.
	 */
	public org.w3c.dom.Document getExtendedAttributes();

	public void setExtendedAttributes(org.w3c.dom.Document xmlDoc) throws ModelException;

}
