/*
 * Work-item notification payload built for email: the constructor fixes the activity instance id,
 * which has no setter, and every other property is read and written through getter/setter pairs.
 * String properties start empty rather than null, and the three collections start as fresh empty
 * containers, so a reader can iterate or append without null checks. Event class, type, received
 * time and tenant id live in the inherited public fields and are only wrapped here by accessors.
 * The setters store the reference they are given, so a caller passing its own List or HashMap
 * shares it with this object.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WIEmailNotificationData
  extends NotificationData
{
  private static final long serialVersionUID = 1L;
  private long processInstanceId;
  private long activityInstanceId;
  private String activityLabel;
  private String activityDescription;
  private String processInstanceLabel;
  private String processInstanceTitle;
  private String applicationName;
  private String processDefinitionLabel;
  private boolean isGroupWI;
  private long dueDate;
  private long appContainerId;
  private String tenantName;
  /**
   * Untyped list; this class does not fix its element type, so readers must cast.
   */
  private List workItemUdas;
  private HashMap choiceAndArrowMap;
  /**
   * Public, unlike the other fields, so code can replace or change it without going through
   * setWorkItems.
   */
  public List workItems;
  
  /**
   * Takes only the activity instance id; the long fields processInstanceId, dueDate and
   * appContainerId stay 0 until their setters run.
   */
  public WIEmailNotificationData(long activityInstanceId)
  {
    this.activityLabel = "";
    this.activityDescription = "";
    this.processInstanceLabel = "";
    this.processInstanceTitle = "";
    this.applicationName = "";
    this.processDefinitionLabel = "";
    this.isGroupWI = false;
    this.tenantName = "";
    this.workItemUdas = new ArrayList();
    this.choiceAndArrowMap = new HashMap();
    this.workItems = new ArrayList();
    this.activityInstanceId = activityInstanceId;
  }
  
  public int getEventClass()
  {
    return this.eventClass;
  }
  
  public void setEventClass(int eventClass)
  {
    this.eventClass = eventClass;
  }
  
  public int getEventType()
  {
    return this.eventType;
  }
  
  public void setEventType(int eventType)
  {
    this.eventType = eventType;
  }
  
  public long getReceivedTime()
  {
    // Returns -1 unless setReceivedTime or a direct field write has changed the inherited default.
    return this.receivedTime;
  }
  
  public void setReceivedTime(long receivedTime)
  {
    this.receivedTime = receivedTime;
  }
  
  public long getProcessInstanceId()
  {
    return this.processInstanceId;
  }
  
  public void setProcessInstanceId(long processInstanceId)
  {
    this.processInstanceId = processInstanceId;
  }
  
  /**
   * No setter exists, so this value is fixed at construction.
   */
  public long getActivityInstanceId()
  {
    return this.activityInstanceId;
  }
  
  public String getActivityLabel()
  {
    return this.activityLabel;
  }
  
  public void setActivityLabel(String activityLabel)
  {
    this.activityLabel = activityLabel;
  }
  
  public String getActivityDescription()
  {
    return this.activityDescription;
  }
  
  public void setActivityDescription(String activityDescription)
  {
    this.activityDescription = activityDescription;
  }
  
  public String getProcessInstanceLabel()
  {
    return this.processInstanceLabel;
  }
  
  public void setProcessInstanceLabel(String processInstanceLabel)
  {
    this.processInstanceLabel = processInstanceLabel;
  }
  
  public String getProcessInstanceTitle()
  {
    return this.processInstanceTitle;
  }
  
  public void setProcessInstanceTitle(String processInstanceTitle)
  {
    this.processInstanceTitle = processInstanceTitle;
  }
  
  public String getApplicationName()
  {
    return this.applicationName;
  }
  
  public void setApplicationName(String applicationName)
  {
    this.applicationName = applicationName;
  }
  
  public String getProcessDefinitionLabel()
  {
    return this.processDefinitionLabel;
  }
  
  public void setProcessDefinitionLabel(String processDefinitionLabel)
  {
    this.processDefinitionLabel = processDefinitionLabel;
  }
  
  public boolean isGroupWI()
  {
    return this.isGroupWI;
  }
  
  public void setGroupWI(boolean isGroupWI)
  {
    this.isGroupWI = isGroupWI;
  }
  
  public List getWorkItemUdas()
  {
    // Returns the stored list itself, so changes made through it alter this object's state.
    return this.workItemUdas;
  }
  
  public void setWorkItemUdas(List workItemUdas)
  {
    this.workItemUdas = workItemUdas;
  }
  
  public HashMap getChoiceAndArrowMap()
  {
    return this.choiceAndArrowMap;
  }
  
  public void setChoiceAndArrowMap(HashMap choiceAndArrowMap)
  {
    this.choiceAndArrowMap = choiceAndArrowMap;
  }
  
  public List getWorkItems()
  {
    // Same list as the public workItems field; no copy is made.
    return this.workItems;
  }
  
  public void setWorkItems(List workItems)
  {
    this.workItems = workItems;
  }
  
  public long getDueDate()
  {
    return this.dueDate;
  }
  
  public void setDueDate(long dueDate)
  {
    this.dueDate = dueDate;
  }
  
  public long getApplicationContainerId()
  {
    // Stored in the private appContainerId field, not in a public applicationContainerId field
    // like the other payload classes use.
    return this.appContainerId;
  }
  
  public void setApplicationContainerId(long appContainerId)
  {
    this.appContainerId = appContainerId;
  }
  
  public String getTenantName()
  {
    return this.tenantName;
  }
  
  public void setTenantName(String tenantName)
  {
    this.tenantName = tenantName;
  }
  
  public long getTenantId()
  {
    // Reads the inherited public tenantId, so direct field writes and this accessor always agree.
    return this.tenantId;
  }
  
  public void setTenantId(long tenantId)
  {
    this.tenantId = tenantId;
  }
}
