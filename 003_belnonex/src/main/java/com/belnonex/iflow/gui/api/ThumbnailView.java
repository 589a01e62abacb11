package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * Small read-only view of a plan or of a process instance.
 */
public interface ThumbnailView extends SelectionSource {

	public void setPlan(Plan plan);

	public void openProcessInstance(ProcessInstance instance);

	public void closeProcessInstance(ProcessInstance instance);
}
