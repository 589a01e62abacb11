package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

/**
 * The attributes, viz., properties, data items and attachment references, that are
 * to be associated with a proces instance are to be defined using the process instantiator object,i.e.,
 * before the process instance is started.  Also, the Process Instantiator is used to create
 * the process instance.  In order to have a process instance created with the user customized
 * properties, the instantiator object must be used. 
 * 
 */
public interface ProcessInstantiator extends com.belnonex.iflow.model.workflow.DataAccessor, com.belnonex.iflow.model.workflow.XDataInternal {

	/**
	 *  Get the plan with which the instantiator is associated with. There is only one plan associated with the
	 *  instantiator.
	 *  @return the plan object which is associated with instantiator
	 */
	public Plan getPlan() throws ModelInternalException, WFInternalException, WFServerException;
	/**
	 * Add an Attachment to the existing list of attachments
	 * @param name - Name of the attachment
	 * @param reference - url that would resolve to the attachment
	 */
	public void addAttachment(String name, String reference) throws com.belnonex.iflow.model.util.WFServerException, com.belnonex.iflow.model.util.WFInternalException, ModelInternalException;

	/**
	 * Remove the specified Attachment from the list of attachments.
	 * @param  name attachment to be removed.
	 */
	public void removeAttachment(String name) throws com.belnonex.iflow.model.util.WFServerException, com.belnonex.iflow.model.util.WFInternalException, ModelInternalException;

	/**
	 * Get the specified Attachment from the list of Attachments.
	 * @param name attachment to retrieve
	 * @return The AttachmentRef for this name
	 */
	public AttachmentRef getAttachment(String name) throws ModelInternalException;

	/**
	 * Gets the list of attachments added to instantiator so far.
	 * @return The list of AttachmentRef objects
	 */
	public AttachmentRef[] getAttachments();

	/**
	 * Start a new process instance using this process info contained in this object, and initialize the process based on all the data configured into the
	 * Process Instantiator thus far.
	 * @return The Process Instance created
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public ProcessInstance startNewProcess() throws WFServerException, WFInternalException, ModelInternalException;

	/**
	 * Returns the name of the new instance that is going to be created.
	 * @return the name of the new instance that is going to be created.
	 */
	public String getName();

	/**
	 * Returns the title of the new instance that is going to be created.
	 * @return the title of the new instance that is going to be created.
	 */
	public String getTitle();

	/**
	 * Returns the description of the new instance that is going to be created.
	 * @return the description of the new instance that is going to be created.
	 */
	public String getDescription();

	/**
	 * Returns the priority of the new instance that is going to be created.
	 * @return the priority of the new instance that is going to be created.
	 */
	public long getPriority();

	/**
	 * Retrieves the parent process instance's URI.
	 */
	public String getParentProcessURI() throws ModelException;

	/**
	 * Sets the name of the Process Instance when it's created.
	 * @param name Name of the process instance.
	 */
	public void setName(String name);

	/**
	 * Sets the title of the Process Instance when it's created.
	 * @param title Title of the process instance.
	 */
	public void setTitle(String title);

	/**
	 * Sets the description of the Process Instance when it's created.
	 * @param description Description of the process instance.
	 */
	public void setDescription(String description);

	/**
	 * Sets the priority to use for this process instance.
	 * @param priority The priority to use when starting a process instance.
	 */
	public void setPriority(long priority);

	/**
	 * Sets the parent process instance.
	 * @param parentProcessURI Uniform resource identifier of the parent process.
	 * @throws ModelException if a general exception occurs.
	 */
	public void setParentProcessURI(String parentProcessURI) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Sets the debug mode to be used in this process instance.
	 * @param debugMode Debug mode to be set.
	 * @throws ModelException if a general exception occurs.
	 */
	public void setDebugMode(int debugMode) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Returns the data item with the given UDA identifier, or null if there is none.
	 * @param identifier the UDA identifier
	 * @throws ModelException if the data items cannot be read.
	 */
	public DataItem getDataItemById(String identifier) throws com.belnonex.iflow.model.util.ModelException;
}
