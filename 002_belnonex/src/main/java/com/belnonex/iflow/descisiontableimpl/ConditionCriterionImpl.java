/*
 * Holds one decision-table condition criterion: a name, a description, a type and a dictionary of
 * words. Each setter checks its input and throws ModelException without changing the field when
 * the input is rejected. The dictionary is copied on the way out: getDictionary returns a clone,
 * and clone reuses getDictionary so that a cloned criterion does not share its dictionary with the
 * original.
 */
package com.belnonex.iflow.descisiontableimpl;

import com.belnonex.iflow.decisiontable.ConditionCriterion;
import com.belnonex.iflow.decisiontable.Dictionary;
import com.belnonex.iflow.model.util.ModelException;

/**
 * ConditionCriterionImpl implements ConditionCriterion interface.
 * It allows the applications to set and get the decision table condition criteria properties.
 * The cloning is possible for this class through <code>clone</code> method.
 *
 */
public class ConditionCriterionImpl implements ConditionCriterion, Cloneable {
        
        /**
         * Stores the criterion name defined in the decision table.
         */
        private String conCriteriaName;
        /**
         * Stores the description of the criterion.
         */
        private String conCriteriaDescription;
        /**
         * Stores the information about the criterion type.
         */
        private String conCriteriaType;
        /**
         * Holds the information about the criterion dictionaries.
         */
        private Dictionary criteriaDictionary;
        
        /**
         * Constructs the ConditionCriterionImpl object.
         * Dictionary is also initialized with default values.
         */
        public ConditionCriterionImpl()
        {
                // Fields start as empty strings, not null, and no setter accepts null, so the
                // three String getters never return null.
                conCriteriaName = "";
                conCriteriaDescription = "";
                conCriteriaType = "";
                criteriaDictionary = new DictionaryImpl();
        }
        /**
         * {@inheritDoc}
         */
        public String getDescription()
        {
                return conCriteriaDescription;
        }
        /**
         * {@inheritDoc}
         */
        public String getName()
        {
                return conCriteriaName;
        }
        /**
         * {@inheritDoc}
         */
        public String getType()
        {
                return conCriteriaType;
        }
        /**
         * {@inheritDoc}
         */
        public void setDescription(String description) throws ModelException
        {
        	// An empty description is allowed, but null or anything over 256 characters is
        	// rejected; for example, 256 characters pass and 257 throw.
        	if (description==null){
        		ModelException me = new ModelException(19508);
                throw me;
        	}
        	else if(description.length() > 256)
        	{
            	ModelException me = new ModelException(19508);
            	throw me;
        	}
        	else
        	{
                conCriteriaDescription = description;
        	}
        }

        /**
         * {@inheritDoc}
         */
        public void setName(String name) throws ModelException
        {
        	// A name must be 1 to 64 characters long, so null, "" or a 65-character name throws
        	// and keeps the previous name.
        	if (name==null||name.length()==0){
            ModelException me = new ModelException(19508);
            throw me;
        	}
    		else if(name.length() > 64)
            	{
                	ModelException me = new ModelException(19508);
                	throw me;
            	}
    	
            conCriteriaName = name;
        }
        /**
         * {@inheritDoc}
         */
        public void setType(String type) throws ModelException
        {
            // The type must match one of seven names, compared ignoring case; it is stored exactly
            // as passed, so "integer" stays lowercase.
            if (type==null||type.length()==0){
                ModelException me = new ModelException(19508);
                throw me;
            }
            else if (type.equalsIgnoreCase("BOOLEAN")
                || type.equalsIgnoreCase("DATE")
                || type.equalsIgnoreCase("INTEGER")
                || type.equalsIgnoreCase("LONG")
                || type.equalsIgnoreCase("FLOAT")
                || type.equalsIgnoreCase("BIGDECIMAL")
                || type.equalsIgnoreCase("STRING"))
            {
                conCriteriaType = type;        
            }
            else
            {
                ModelException me = new ModelException(19508);
                throw me;
            }
        }

        /**
         * {@inheritDoc}
         */
        public Dictionary createDictionary()
        {
            // The new empty dictionary is not attached to this criterion until it is passed to
            // setDictionary.
            return new DictionaryImpl();
        }

        /**
         * {@inheritDoc}
         */
        public Dictionary getDictionary()
        {
            DictionaryImpl conditionDictionary = null;
            Object clonedDictionary = null;
            try
            {
            	// The cast requires the stored dictionary to be a DictionaryImpl. The caller gets
            	// a clone, so editing its items leaves this criterion unchanged. If cloning
            	// throws, null is returned.
            	conditionDictionary = (DictionaryImpl) this.criteriaDictionary;
                clonedDictionary = conditionDictionary.clone();
            }
            catch (CloneNotSupportedException e)
            {
                // Do nothing
            }
            return (Dictionary) clonedDictionary;
        }

        /**
         * {@inheritDoc}
         */
        public void setDictionary(Dictionary dictionary) throws ModelException
        {
        	if(dictionary==null)
            {
            	ModelException me =new ModelException(19508);
            	throw me;
            }
            else
            {
            	 // The reference itself is stored, not a copy, so later changes the caller makes
            	 // through it show up here until getDictionary hands out a clone.
            	 this.criteriaDictionary = dictionary;
            }
        }

        /**
         * Clones this ConditionCriterionImpl.
         * The cloning process also clones the Condition dictionary and set into cloned object.
         * {@inheritDoc}
         */
        public Object clone() throws CloneNotSupportedException
        {
            ConditionCriterionImpl conditionCriteria = null;
            // Object.clone copies fields shallowly, so at this point the copy still shares the
            // dictionary with this object.
            conditionCriteria= (ConditionCriterionImpl) super.clone();
            // Replacing the shared reference with a fresh copy from getDictionary gives the clone
            // its own dictionary and item arrays.
            conditionCriteria.criteriaDictionary = conditionCriteria.getDictionary();

            return conditionCriteria;
        }

}
