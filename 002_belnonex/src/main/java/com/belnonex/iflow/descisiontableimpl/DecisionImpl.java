package com.belnonex.iflow.descisiontableimpl;

import com.belnonex.iflow.decisiontable.Condition;
import com.belnonex.iflow.decisiontable.Decision;
import com.belnonex.iflow.decisiontable.Result;
import com.belnonex.iflow.model.util.ModelException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DecisionImpl implements Decision interface.
 * It allows the applications to set and get the decision item properties.
 * The cloning is possible for this class through <code>clone</code> method.
 * 
 */
public class DecisionImpl implements Decision ,Cloneable{

    private Condition[] decisionConditions;
    private Result[] decisionResults;
    
    /**
	 * Creates object for DecisionImpl with default initialization.
	 * Decision Conditions and decision Results are initialized to empty arrays.
	 * 
	 */
	public DecisionImpl(){
        // Both arrays start empty and the setters reject null, so the getters and equals can read
        // lengths without null checks.
        decisionConditions = new Condition[0];
        decisionResults = new Result[0];
	}
	/**
	 * {@inheritDoc}
	 */
	public Condition[] getConditions() {
            // Each element is cloned, so callers receive copies. The cast requires every stored
            // condition to be a ConditionImpl.
            Condition[] clonedDecisionConditions = new Condition[this.decisionConditions.length];
            Object clonedResultObj = null;
            for (int i = 0; i < this.decisionConditions.length; i++)
            {
            	try
                {
                    clonedResultObj = ((ConditionImpl)this.decisionConditions[i]).clone();
                    clonedDecisionConditions[i] =  (ConditionImpl) clonedResultObj;
                    
                }
                 catch (CloneNotSupportedException e)
                 {
                     // Do nothing
                 }
            }
            
            return clonedDecisionConditions;
	}

	/**
	 * {@inheritDoc}
	 */
	public Result[] getResults() {
            // Each element is deep-copied the same way as in getConditions; every stored result
            // must be a ResultImpl.
            Result[] clonedDecisionResults = new Result[this.decisionResults.length];
            Object clonedResultObj = null;
            for (int i = 0; i < this.decisionResults.length; i++)
            {
            	try
                {
                    clonedResultObj = ((ResultImpl)this.decisionResults[i]).clone();
                    clonedDecisionResults[i] =  (Result) clonedResultObj;
                    
                }
                 catch (CloneNotSupportedException e)
                 {
                     // Do nothing
                 }
            }
		return clonedDecisionResults;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setConditions(Condition[] conditions) throws ModelException {
		
		// A null array raises 19508 and a null element raises 30502. An empty array is accepted,
		// and the array is stored as given, not copied.
		if(conditions==null){
			ModelException me =new ModelException(19508);
			throw me;
		}
		//validate whether conditions array contains any conditions item is null
		for(int i=0; i< conditions.length;i++){
			if(conditions[i]==null){
				ModelException me = new ModelException(30502);
	            throw me;
			}
		}
		decisionConditions = conditions;
	}
	/**
	 * {@inheritDoc}
	 */
	public void setResults(Result[] results) throws ModelException {
		
		if (results ==null){
			ModelException me =new ModelException(19508);
			throw me;
		}
		
		//validate whether results array contains any result item is null
		for(int i=0; i< results.length;i++){
			if(results[i]==null){
				ModelException me =new ModelException(30502);
				throw me;
			}
		}
		decisionResults=results;
	}

	/**
	 * {@inheritDoc}
	 */
	public Condition createCondition() {
		return new ConditionImpl();
	}

	/**
	 * {@inheritDoc}
	 */
	public Result createResult() {
		return new ResultImpl();
	}
	
    /**
     * Clones this DecisionImpl.
     * The cloning process also clones the decision conditions and decision Results and set into cloned object.
     * 
     */
	public Object clone() throws CloneNotSupportedException {
		// super.clone leaves both arrays and their elements shared with the original. Reading them
		// back through the clone's getters replaces them with element-by-element copies.
		DecisionImpl decisionItem = (DecisionImpl)super.clone();
		decisionItem.decisionConditions = decisionItem.getConditions();
		decisionItem.decisionResults = decisionItem.getResults();
		return decisionItem;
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

        if ((obj == null)||!(obj instanceof DecisionImpl))
        { 
            return false; 
        }
        Decision dec2 = (DecisionImpl)obj;
        List condList1,condList2,resList1,resList2;
        // The getters return copies, so the comparison runs on clones of obj's elements.
        Condition[] cond2 = dec2.getConditions();
        Result[] res2 = dec2.getResults();
        
        // Lengths must match, and each condition and result here must pair with an equal one of obj,
        // counting repeats; order does not matter.
        if(this.decisionConditions.length!=cond2.length){
        return false;
        }
        
        if(this.decisionResults.length!=res2.length){
        return false;
        }
        condList1 = Arrays.asList(this.decisionConditions);
        condList2 = Arrays.asList(cond2);
        
        if (!sameElements(condList1, condList2))
        {
        	return false;    
        }
        
        resList1 = Arrays.asList(this.decisionResults);
        resList2 = Arrays.asList(res2);
        if (!sameElements(resList1, resList2))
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
        return 31 * this.decisionConditions.length + this.decisionResults.length;
    }

    private static boolean sameElements(List list1, List list2)
    {
        List remaining = new ArrayList(list2);
        for (int i = 0; i < list1.size(); i++)
        {
            if (!remaining.remove(list1.get(i)))
            {
                return false;
            }
        }
        return remaining.isEmpty();
    }
}
