package com.belnonex.iflow.descisiontableimpl;

import com.belnonex.iflow.decisiontable.Condition;
import com.belnonex.iflow.model.util.ModelException;

import java.util.Arrays;
import java.util.List;

/**
 *  ConditionImpl implements Condition interface.
 *  It allows the applications to set and get the decision table condition properties.
 *  The cloning is possible for this class through <code>clone</code> method.
 *  
 */
public class ConditionImpl implements Condition,Cloneable{
	private String criterionName;
	private String conditionOperator;
	private String conditionValue;
	private String[] conditionValues;
	
	/**
	 * Creates object for ConditionImpl with default initialization.
	 * Conditions criteria name condition operator, value are initialized to empty strings.
	 * Condition values will be initialized to empty array.
	 * 
	 */
	public ConditionImpl()
	{
		// Fields start empty rather than null, and every setter rejects null, so equals and
		// getValues can use them without null checks.
		criterionName = "";
		conditionOperator = "";
		conditionValue = "";
		conditionValues = new String[0];
	}
	/**
	 * {@inheritDoc}
	 */
	public String[] getValues() {
		// A copy is returned so callers cannot change the stored values through it.
		return conditionValues.clone();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getCriterionName() {
		return criterionName;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getOperator() {
		return conditionOperator;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getValue() {
		return conditionValue;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValues(String[] values) throws ModelException {
		// A null array raises 19508 and a null element raises 30502. An empty array is accepted.
		// The array is kept as given, not copied.
		if(values==null){
			ModelException me =new ModelException(19508);
			throw me;
		}
		//validate whether any value in the array of condition values is null
		for(int i=0; i<values.length;i++){
			if(values[i]==null){
				ModelException me =new ModelException(30502);
				throw me;
			}
		}
		conditionValues=values;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setCriterionName(String criterionName) throws ModelException {
		if(criterionName==null||criterionName.length()==0){
			ModelException me =new ModelException(19508);
			throw me;
		}
		this.criterionName = criterionName;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setOperator(String operation) throws ModelException {
        
		// Matching ignores case, so "LIKE" is accepted and stored as typed. Any other operator
		// raises 30540 with the operator as parameter 0.
		if(operation==null||operation.length()==0){
			ModelException me =new ModelException(19508);
			throw me;
		}
		else if (operation.equalsIgnoreCase(CONDITION_OPERATOR_EQUAL)
                        || operation.equalsIgnoreCase(CONDITION_OPERATOR_NOT_EQUAL)
                        || operation.equalsIgnoreCase(CONDITION_OPERATOR_GREATER_THAN )
                        || operation.equalsIgnoreCase(CONDITION_OPERATOR_GREATER_THAN_OR_EQUAL_TO )
                        || operation.equalsIgnoreCase(CONDITION_OPERATOR_LESS_THAN)  
                        || operation.equalsIgnoreCase(CONDITION_OPERATOR_LESS_THAN_OR_EQUAL_TO )
                        || operation.equalsIgnoreCase(CONDITION_OPERATOR_IN) 
                        || operation.equalsIgnoreCase(CONDITION_OPERATOR_BETWEEN) 
                        || operation.equalsIgnoreCase(CONDITION_OPERATOR_LIKE) 
                        || operation.equalsIgnoreCase(CONDITION_OPERATOR_NOT_LIKE))
		{
           this.conditionOperator=operation;
		}
		else
		{
			ModelException me =new ModelException(30540);
			me.setParam(0, operation);
			throw me;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValue(String value) throws ModelException{
		if(value==null){
			ModelException me =new ModelException(19508);
			throw me;
		}
		conditionValue = value;
	}
	
    /**
     * Clones this ConditionImpl.
     * The cloning process also clones the condition values and set into cloned object.
     * 
     */
	public Object clone() throws CloneNotSupportedException {
		ConditionImpl condition = (ConditionImpl)super.clone();
		// super.clone shares the values array; copying it keeps the clone's values separate from
		// this one's.
		condition.conditionValues = conditionValues.clone();
		return condition;
	}
	/**
 	 * {@inheritDoc}
 	 */
    public boolean equals(Object obj) 
    { 
        if (this == obj) 
        { 
            return true; 
        }

        if ((obj == null)||!(obj instanceof ConditionImpl))
        { 
            return false; 
        }
        // Only ConditionImpl instances can be equal. Name, operator and value compare ignoring
        // case, so operator "In" matches "in".
        Condition cond2 = (ConditionImpl) obj;
        //Compare criterion name
        if (isStringEqual(criterionName, cond2.getCriterionName()) == false)
        {
        	return false;
        }
        
        // Compare conditionOperator
        if (isStringEqual(conditionOperator, cond2.getOperator()) == false)
        {
            return false;
        }

        // Compare conditionValue
        if (isStringEqual(conditionValue, cond2.getValue()) == false)
        {
            return false;
        }
        
        // Compare array of condition values 
        String[] strCond2Vals = cond2.getValues();
        
        // Sorted copies are compared, so order is ignored and {a,b} matches {b,a}. Array
        // entries compare with String.equals, so case matters here, unlike the scalar fields.
        if(conditionValues.length != strCond2Vals.length)
        {
        	return false;
        }
        String[] strCond1Vals = conditionValues.clone();
        Arrays.sort(strCond1Vals);
        Arrays.sort(strCond2Vals);
        List cond1List = Arrays.asList(strCond1Vals);
        List cond2List = Arrays.asList(strCond2Vals);       
        if (!cond1List.equals(cond2List))
        {
        	return false;    
        }
        return true;
   } 
    /**
     * This method compares whether the two strings are equal or not.
     * If Both are null then it is considered as equal if one of the string
     * are null then it is considered as not equal
     * @param s1 First String
     * @param s2 Second String
     * @return boolean true if both Strings are equal and false otherwise
     */
    private boolean isStringEqual(String s1,String s2){
    	if(s1==null && s2==null) return true;
    	if((s1!=null && s2==null )||s1==null && s2!=null)
    	{
    		return false;
    	}
    	if(!s1.equalsIgnoreCase(s2)) // ignoring the case
    	{
    		return false;
    	}
    	return true;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        int h = ignoreCaseHash(criterionName);
        h = 31 * h + ignoreCaseHash(conditionOperator);
        h = 31 * h + ignoreCaseHash(conditionValue);
        int valuesHash = 0;
        for (int i = 0; i < conditionValues.length; i++)
        {
            valuesHash += conditionValues[i].hashCode();
        }
        return 31 * h + valuesHash;
    }

    private static int ignoreCaseHash(String s)
    {
        if (s == null) return 0;
        int h = 0;
        for (int i = 0; i < s.length(); i++)
        {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
}
