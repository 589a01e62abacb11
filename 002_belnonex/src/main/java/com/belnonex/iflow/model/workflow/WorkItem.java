package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.util.Date;
import java.util.Hashtable;

/**
 * <p>Title: WorkItem</p>
 */

public interface WorkItem extends DataAccessor, XData
{
    /**
     * Priority levels are spaced 8 apart, low to high; setPriority takes a plain int, so nothing
     * in this interface limits callers to these three values.
     */
    public static final int PRIORITY_HIGH = 16;
    public static final int PRIORITY_MEDIUM = 8;
    public static final int PRIORITY_LOW = 0;
    public static final int MAX_WORK_ITEM_LABEL_LENGTH = 64;
    /**
     * 40000000000 exceeds Integer.MAX_VALUE (2147483647), so this must stay a long; assigning it
     * to an int would need a cast and would wrap.
     */
    public static final long MAX_WORKITEM_DURATION = 40000000000L;


    /**
     * State codes are sparse and COMPLETED is the only negative one, so don't use them as array
     * indexes or test states with range comparisons.
     */
    public static final int STATE_COMPLETED = -1;
    public static final int STATE_ACTIVE = 3;
    public static final int STATE_DEACTIVE = 4;
    public static final int STATE_DECLINED = 6; //offered but declined
    public static final int STATE_ACCEPTED = 8; //accepted by user but not yet finished
    public static final int STATE_WAITING_FOR_SUB_PROCESS = 12;  //Waiting for sub process completes
    public static final int STATE_SUSPENDED = 14; //Suspended by user
    public static final int STATE_READ = 15; //Marked as read by user
    public static final int STATE_VOTED = 16; //Voted by Voting Process
    public static final int STATE_FUTURE = 25; //Future work

    /**
     * Method getId
     * @return long
     */
    public long getId();

    /**
     * Method getName
     * @return String
     */
    public String getName();
    public int getState() throws ModelException;

    public void makeChoice(String choice) throws com.belnonex.iflow.model.util.WFInternalException,WFServerException, ModelInternalException;
    public void makeChoice(String choice, long workTime) throws com.belnonex.iflow.model.util.WFInternalException,WFServerException, ModelInternalException;

    public String getPlanName();

    public String getPlanTitle();
    public String getPlanDescription();
    public String getPlanIdentifier();
    public ProcessInstance getProcessInstance() throws com.belnonex.iflow.model.util.WFInternalException,WFServerException, ModelInternalException;
    public long getProcessInstanceId();

    public String getProcessInstanceName();

    public String getProcessInstanceTitle();

    public String getProcessInstanceDescription();

    public NodeInstance getNodeInstance();
    public long getNodeInstanceId();

    public FormRef[] getForms() throws ModelInternalException, WFInternalException, WFServerException;

    /**
     * Gets the file path and name of the specified XForm Document that the WorkItem references, for download and local access
     *
     * @param formMode the parameter that represents a specified XForm. Can be one of the following values - {@linkplain
     *                 FormRef#MODE_READ_ONLY_REFERENCE}, {@linkplain FormRef#MODE_ACTIVE_REFERENCE},
     *                 {@linkplain FormRef#MODE_SUBMITTED_REFERENCE}
     * @return an URI of the specified XForm Document that the WorkItem references
     * @throws ModelInternalException is thrown in case of any internal exception
     * @throws WFInternalException    is thrown if the WorkItem does not reference an XForm
     */
    public String getFormFileName(String formMode) throws ModelInternalException, WFInternalException, WFServerException;

    /**
     * Overloads Object.equals rather than overriding it, so hash-based collections and
     * equals(Object) never call it.
     */
    public boolean equals(long processInstanceId, String workItemName);

    public DataItem[] getWorklistDataItems() throws ModelException;

    public String getAssignee();
    
    public String getResponsibleUser() throws ModelException;
    /**
     * Method getCreationTime
     * @return long
     */
    public long getCreationTime();

    public int getPriority();

    public String[] getChoices() throws com.belnonex.iflow.model.util.WFInternalException,WFServerException, ModelInternalException;

    public String[] getProcessInstanceOwners();

    public void markAsRead() throws ModelException;

    public void suspend() throws ModelException;

    public void resume() throws ModelException;

    public void accept() throws ModelException;

    public void decline() throws ModelException;

    public void reassignTo(String[] userNames) throws ModelException;

    public void setPriority(int priority) throws ModelException;

    public long getSubProcessId() throws ModelException;
    /**
     * @param processDefinitionId long
     * @return long
     * @throws ModelException
     */
    public long startSubProcess(long processDefinitionId) throws ModelException;
    
    /**
     * Two overloads: this one maps into one data item by XPath; the five-argument one below maps
     * from a parent data item and XPath to another.
     */
    public DataItemMappingElement addDataMappingElement(String dataItemId, String xPath, int mode) throws ModelException;
    public DataItemMappingElement[] getDataMappingElements() throws ModelException;
    public void removeDataMappingElement(DataItemMappingElement mappingElement) throws ModelException;
    
    public void recordWorkTime(long workTime) throws ModelException;

    public DataItemMappingElement addDataMappingElement(String fromParentDataItemId, String fromXPath, String toParentDataItemId, String toXPath, int mode) throws ModelException;

    public Date getDueDate() throws ModelException;

    public String getApplicationIdentifier();

    public void recall() throws ModelException;

    public String getWorkItemURI() throws ModelException;

    /**
     * Hashtable rejects null keys and values with NullPointerException, so callers must leave out
     * absent entries instead of mapping them to null.
     */
    public void setAdditionalHistoryInfo(Hashtable info) throws ModelException;
}
