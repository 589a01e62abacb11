package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * 	Interface to use for an object that supports attribute access, such as an
 * 	XML document or attribute list.
 */
public interface XData
{
    /**
     * 	Gets the value of the given attribute from the object.  Call same method with an empty key value to get the root value.
     *
     * 	@param key
     * 		case-sensitive key value.
     *	@return
     *		the value of the attribute.  If attribute does not have a value, an empty string is returned.
     */
    public String getValue(String key)
        throws ModelException;

    /**
     * 	Gets an XML fragment of the given attribute from the object.  Call same method with an empty key value to get the root XML fragment.
     *
     * 	@param key
     * 		case-sensitive key value; use DOM syntax to specify elements ("Activities/Activity/Participant").
     *	@return
     *		the XML fragment of the attribute.  If attribute does not have an XML fragment, an empty string is returned.
     */
    public XData getXData(String key)
        throws ModelException;

    /**
     * 	Sets the value of the given attribute in the object.
     *
     * 	@param key
     * 		case-sensitive key value; use DOM syntax to specify elements ("Activities/Activity/Participant").
     * 	@param value
     * 		value of the attribute to set.  If attribute does not have a value, an empty string is set.
     */
    public void setValue(String key, String value)
        throws ModelException;
    
    /**
    *
    * 	Copies the given source attribute from on XML doc to another XML at given destintation XPath.
    *
    *  	
    *  @object 
    *       Destination objetc where source attribute must be copied. 
    * 	@param source
    * 		case-sensitive Source XPath key value; use DOM syntax to specify elements ("Activities/Activity/Participant").
    * 	
    */
   public void copy(String source,XData object)
       throws ModelException;
   
   
   /**
    * 	
    * @param xpath
    * 		Valid xpath of the current XData structure to remove the node
    * @throws ModelException
    * 		Exception on element removal
    * 
    * void remove(String xpath)
    */
   public void remove(String xpath) throws ModelException;
   
   
   /**
    * 
    * @param xpath
    * 		Valid xpath of the current XData structure to get node count(s)
    * @return int
    * 		node count(s)
    * @throws ModelException
    * 		Exception on node count retrieve
    * 
    * int count(String xpath)
    */
   public int count(String xpath) throws ModelException;
}
