package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFSession;

/**
 * The view that shows and edits a plan or a process instance as a graph.
 */
public interface GraphicalView extends ThumbnailView {

	/**
	 * Opens the view for the application.
	 */
	public void open(WFApp app);

	/**
	 * Closes the view and clears it.
	 */
	public void close();

	public void setWFSession(WFSession session);

	public void startEdit() throws ModelException;

	public void cancelEdit() throws ModelException;

	public void commitEdit() throws ModelException;

	/**
	 * Sets the state of the selected node instance.
	 */
	public void setSelectedNodeState(int state) throws ModelException;
}
