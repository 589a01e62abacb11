package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.model.util.ModelException;

/**
 * Organizer provides the ability to organize and manipulate content in the
 * repository
 */
public interface Organizer extends SelectionSource{

	/**
	 * List mode for work items
	 */
	public static final int LIST_WORKITEM = 1;

	/**
	 * List mode for process instances
	 */
	public static final int LIST_PROCESS = 2;
	
	/**
	 * List mode for templates
	 */
	public static final int LIST_TEMPLATE = 3;	

	/**
	 * open organizer
	 * @throws Exception on error
	 */
	public void open() throws Exception;

	/**
	 * Call this method to display a list of tasks/processes belonging to a certain plan
	 * @param listMode one of the <code>LIST_XXX</code> constants defined
	 */
	public void displayList(int listMode);

	/**
	 * call this method to refresh list
	 * @throws ModelException on error
	 */
	public void updateList() throws ModelException;

	/**
	 * close the organizer
	 * @throws ModelException on error
	 */
	public void close() throws ModelException;
}
