package com.belnonex.iflow.descisiontableimpl;

import com.belnonex.iflow.decisiontable.Result;
import com.belnonex.iflow.model.util.ModelException;

/**
 * ResultImpl implements Result interface.
 * It allows the applications to set and get the decision table result properties.
 * The cloning is possible for this class through <code>clone</code> method.
 * 
 */
public class ResultImpl implements Result,Cloneable{
	private String locatorName;
	private String resultValue;
	
	  /**
     * This constructor will create an Result Object and set the default values
     * to its properties.
     * NULL is not allowed for Locator Name or Value, so both are set to empty Strings.
     * 
     */
    public ResultImpl()
    {
        this.locatorName = "";
        this.resultValue = "";
    }
	/**
	 * {@inheritDoc}
	 */
	public String getLocatorName() {
	return locatorName;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getValue() {
		return resultValue;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setLocatorName(String resLocName) throws ModelException {
		// The locator name must be non-empty, while setValue accepts an empty value; both setters
		// raise 19508 on null.
		if (resLocName==null || resLocName.length()==0){
			ModelException me =new ModelException(19508);
			throw me;
		}
		else 
			locatorName=resLocName;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValue(String resValue) throws ModelException {
		if(resValue==null){
			ModelException me =new ModelException(19508);
			throw me;
		}
		else 
			resultValue=resValue;
	}
	
	/**
     * Clones this ResultImpl.
     * The cloning process will create and return the cloned ResultImpl object. 
     * 
     */
    public Object clone() throws CloneNotSupportedException
    {
        ResultImpl result = null;
        // A shallow copy is enough because both fields are immutable Strings.
        result =  (ResultImpl) super.clone();
        return result;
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

        if ((obj == null)||!(obj instanceof ResultImpl))
        { 
            return false; 
        }
        // Only ResultImpl instances can be equal. Locator name and value compare ignoring case, so
        // "Approved" equals "APPROVED".
        Result res2 = (ResultImpl) obj;

        // Compare locatorName
        if (isStringEqual(this.locatorName, res2.getLocatorName()) == false)
        {
        	return false;
        }
        // Compare resultValue
        if (isStringEqual(this.resultValue, res2.getValue()) == false)
        {
            return false;
        }
       
        return true;
   } 
    /**
     * Returns a hash code consistent with <code>equals</code>, which compares
     * locator name and value ignoring case.
     */
    public int hashCode()
    {
        return 31 * ignoreCaseHash(this.locatorName) + ignoreCaseHash(this.resultValue);
    }
    /**
     * Computes a case-insensitive hash of the given String, 0 for null.
     */
    private int ignoreCaseHash(String s)
    {
        int h = 0;
        if (s != null)
        {
            for (int i = 0; i < s.length(); i++)
            {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
            }
        }
        return h;
    }
    /**
     * This method compares whether the two strings are equal or not.
     * If Both are null then it is considered as equal if one of the string
     * are null then it is considered as not equal
     * @param s1 First String
     * @param s2 Second String
     * @return boolean true if both Strings are equal and false otherwise
     */
    private boolean isStringEqual(String s1,String s2)
    {
    	// Null equals only null. The checks before equalsIgnoreCase make sure s1 is non-null when
    	// it is called.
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
}
