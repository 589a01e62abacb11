package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.ModelException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  Representation of an Aggregation Model.
 *  An Aggregation Model is made up of fragments, and an output document.
 *  Each fragment is defined by its attributes and 2 XPath expressions :
 *         - a cut XPath expression
 *         - a paste Xpath expression
 *  The first fragment must have neither a cut nor a paste XPath expression.
 */
public class AggregationModelModel extends AggregationModelAttributes{
	
	private static final String AGGREGATION_DEFAULT_NAME="aggregationModel"; 
	private static final String OUTPUT_DEFAULT_NAME ="aggregationOutput";
	
	/** 
	 * id and namespace associated with the output document
	 */
	private AggregationModelAttributes outputDocument = null;
	
	/** 
	 * list of fragments that make up the aggregation model
	 */	
	private ArrayList fragments = null;
	
	
	/** 
	 * constructor of aggregation model 
	 * @param map of aggregation attributes (id and ns)
	 * @param outputDocument id and ns attributes of output document
	 * @param fragments an array list of fragments 
	 */
	public AggregationModelModel(HashMap map, AggregationModelAttributes outputDocument, ArrayList fragments) {
		// The map, the output document and the list are stored by reference, not copied.
		super(map);
		this.outputDocument = outputDocument;
		this.fragments = fragments;		
	}

	/** 
	 * constructor of aggregation model 
	 * @param map of aggregation attributes (id and ns)
	 */
	public AggregationModelModel(HashMap map) {
		// Leaves the output document and fragments null. Output-document and fragment methods
		// throw NullPointerException until the setters are called.
		this(map, null,null);
	}

	/** 
	 * constructor of empty aggregation model : default id, default id for output document and a default first fragment
	 */
	public AggregationModelModel() {
		// The inherited no-argument constructor leaves attributes null, so the map is created here
		// before the default ID is stored.
		this.attributes = new HashMap();
		this.attributes.put(ATT_ID,AGGREGATION_DEFAULT_NAME);
		this.outputDocument = new AggregationModelAttributes(OUTPUT_DEFAULT_NAME);
		// The default first fragment has null cut and paste, so it meets the first-fragment rule.
		AggregationModelFragment firstFragment = new AggregationModelFragment();
		this.fragments = new ArrayList();
		this.fragments.add(firstFragment);
	}

	/**
	 * accessor of output document 
	 * @return AggregationModelAttributes output document attributes
	 */
	public AggregationModelAttributes getOutputDocument() { return outputDocument; }

	/**
	 * accessor of output document Id
	 * @return id attribute
	 */
	public String getOutputDocumentID() { return outputDocument.getID(); }

	/**
	 * accessor of output Document namespace
	 * @return ns attribute
	 */
	public String getOutputDocumentNS() { return outputDocument.getNS(); }

	/**
	 * accessor of fragments
	 * @return ArrayList array list of fragments
	 */	
	public ArrayList getFragments() { return fragments; }

	/**
	 * number of fragments in aggregation model
	 * @return number of fragments in aggregation model
	 */
	public int getNumberOfFragment() { return fragments.size();	}

	/**
	 * get a fragment from array list of fragments
	 * @param index index of fragment in array list
	 * @return AggregationModelFragment
	 * @exception IndexOutOfBoundsException if the index is out of range : (index < 0 || index >= size()).
	 */
	public AggregationModelFragment getFragment(int index) throws IndexOutOfBoundsException {
		return (AggregationModelFragment)fragments.get(index);	
	}
	
	/**
	 * remove a fragment from array list of fragments
	 * @param index index of fragment in array list
	 * @exception IndexOutOfBoundsException if the index is out of range : (index < 0 || index >= size()).
	 */
	public void removeFragment(int index) throws IndexOutOfBoundsException {
		// Removing index 0 makes the next fragment the first one. Its XPaths are not checked.
		fragments.remove(index);	
	}
	
	/**
	 * add a new fragment as last element of array list of fragments
	 * @param fragment the new fragment
	 * @exception ModelException if trying to add at first fragment with non null cut or paste XPath's
	 * @exception IndexOutOfBoundsException
	 */
	public void addFragment(AggregationModelFragment fragment) throws ModelException, IndexOutOfBoundsException {
		// The first-fragment check runs only while the list is empty. Later fragments may carry
		// any XPaths, and a null fragment is appended without a check.
		if(fragments.size() == 0 && fragment != null) {
			if (fragment.getCutXPath() != null || fragment.getPasteXPath() != null) {
				throw new ModelException("Invalid Fragment : first fragment must be empty",null,null);
			}
		}
		fragments.add(fragment);	
	}

	/**
	 * inserts a new fragment at a given position in array list of fragments
	 * @param index position of the new fragment
	 * @param fragment the new fragment
	 * @exception ModelException if trying to add at first fragment with non null cut or paste XPath's
	 * @exception IndexOutOfBoundsException if the index is out of range : (index < 0 || index > size()).
	 */
	public void addFragment(int index,AggregationModelFragment fragment) throws ModelException, IndexOutOfBoundsException {
		// Index 0 on an empty list goes to the appending overload, which applies the empty-list check.
		// Any other insertion goes directly into the list at the given index, with no check.
		if (index == 0 && fragments.size() == 0) {
			addFragment(fragment);
		}
		else {		
			fragments.add(index, fragment);	
		}
	}

	/**
	 * modifier for fragments
	 * @param fragments the new fragments
	 */
	public void setFragments(ArrayList fragments) { this.fragments = fragments; }

	/**
	 * modifier for output document
	 * @param output the new output document
	 */
	public void setOutputDocument(AggregationModelAttributes output) { this.outputDocument = output; }
	
	/**
	 * modifier of output document Id
	 * @param id the new output document Id
	 */
	public void SetOutputDocumentID(String id) { outputDocument.setID(id); }
	/**
	 * modifier of output document namespace
	 * @param ns the new output document namespace
	 */
	public void setOutputDocumentNS(String ns) { outputDocument.setNS(ns); }

}
