package com.zallador.xbridge.util;

import java.util.HashMap;

/** 
 * Representation of an Aggregation Model Fragment
 */
public class AggregationModelFragment extends AggregationModelAttributes {
	
	/**
	 * ID given to a fragment built without a name.
	 */
	private static final String AGGREGATION_DEFAULT_FRAGMENT ="rootDocument"; 
    
	/**
	 * cut XPath expression
	 */
	private String cut = null;
	/**
	 * paste XPath expression
	 */
	private String paste = null;
	
	/**
	 * constructor for AggregationModelFragment 
	 * @param attributes of the Aggregation Model Fragment, cut XPath expression, paste Xpath expression
	 */
	public AggregationModelFragment(HashMap attributes, String cut, String paste) {
		super(attributes);
		this.cut = cut;	
		this.paste = paste;	
	}
	
	/**
	 * constructor for AggregationModelFragment
	 * @param documentName value of ID attribute of the fragment, cut XPath expression, paste Xpath expression
	 */
	public AggregationModelFragment(String documentName, String cut, String paste) {
		super(documentName);
		this.cut = cut;	
		this.paste = paste;	
	}

    /**
     * constructor for AggregationModelFragment without cut and paste XPath expressions
     * @param attributes of the Aggregation Model Fragment
     */
    public AggregationModelFragment(HashMap attributes) {
        // Leaves cut and paste null. Such a fragment is accepted as the first fragment of an
        // AggregationModelModel.
        super(attributes);
    }

    /**
     * constructor for AggregationModelFragment
     * @param documentName value of ID attribute of the fragment
     */
    public AggregationModelFragment(String documentName) {
        super(documentName);
    }

	/**
	 * constructor for AggregationModelFragment : default document name will be used
	 */
	public AggregationModelFragment() {
		// Cut and paste stay null here, which satisfies the rule that the first fragment of a
		// model has no XPaths.
		super(AGGREGATION_DEFAULT_FRAGMENT);
	}
	
	/**
	 * accessor for cut XPath expression 
	 * @return cut XPath expression value 
	 */
	public String getCutXPath() {
		return cut;
	}

	/**
	 * accessor for paste XPath expression 
	 * @return paste XPath expression value 
	 */
	public String getPasteXPath() {
		return paste;
	}

	/**
	 * modifier for cut XPath expression 
	 * @param cut the new cut XPath value
	 */
	public void setCutXPath(String cut) {
		this.cut = cut;
	}

	/**
	 * modifier for paste XPath expression 
	 * @param paste the new paste XPath value
	 */
	public void setPasteXPath(String paste) {
		this.paste = paste;
	}

}
