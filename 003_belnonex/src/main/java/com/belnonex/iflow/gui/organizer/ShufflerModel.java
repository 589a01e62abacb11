package com.belnonex.iflow.gui.organizer;

import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;

/*
 * This class represents the data of one Shuffler list.  It listens to a 
 * WFObjectList and notifies its ShufflerModelListeners of changes.
*/

public class ShufflerModel implements WFObjectListListener
{ 
  // Paging through the list in batches
  private long highValue = Long.MAX_VALUE;
  /**
   * Long.MAX_VALUE as the starting cursor makes the first getPreviousBatch call begin from the top
   * of the list. Each data loader resets startId to this value before fetching.
   */
  private long startId = highValue;
  /**
   * This is the batch size for the first page. getMoreItems requests twice this many.
   */
  private int howMany = 11; 
  protected String getMore = "Click here for more...";

  // Constant for filtering criteria
  public int m_nCurFilter;
  private int m_nPrevFilter;
  private int m_nDataIndex;
  
  private int[] m_naSortFields;

  // Constants for sorting criteria
  private static final int FIELD_ID = 1;
  private static final int FIELD_NAME = 2;
  private static final int FIELD_PRIORITY = 8;
  private static final int FIELD_STATE = 3;

  // Data to be displayed
  protected Vector m_vData;
  private Hashtable m_htSort;
  private Hashtable m_htFilter;
  private JApplet m_thisApplet;
  private Vector m_smListeners;
  private WFObjectList m_wfList;
  private String templateStateNames[];
 
  // Actual object of the selected item
  private Object[] m_objaSelected;
 
  /** 
   * Open the list of workflow objects for the current filter.
   * @exception ModelException if one is thrown when opening the data.
   */  
  public void openData() throws ModelException
  {  
    Log.println(2,"ShufflerModel.openData");
    try
    {
      // The list object is created once and reused across reopens. This model is registered as its
      // listener.
      if (m_wfList == null) {
        m_wfList = WFObjectFactory.getWFObjectList(OrganizerApplet.m_wfs);
      }
      m_wfList.openBatchedListWithNotification(m_nCurFilter,this);
    }
    catch (Exception e)
    {
      Log.println(0,"ShufflerModel.openData: "+e);
      WindowUtil.errDlg(10428,e);
    }
  }

  /** 
    * Clean up.  Clear the selection and remove the WFObjectList class from
    * memory.
    */
  public void cleanUp()
  {
    Log.println(2,"ShufflerModel.cleanUp");
    setSelection(new Object[0]);
    m_wfList = null;
    // m_wfs is a static field of OrganizerApplet. Clearing it affects every other user of that
    // session, and a later openData needs it set again.
    OrganizerApplet.m_wfs = null;
  }

  /**   
   * Close the list of workflow objects.
   * @exception ModelException if the close fails
   */
  public void closeData() throws ModelException
  {
    Log.println(2,"ShufflerModel.closeData");  
    // This is a no-op when no list was ever opened or after cleanUp.
    if (m_wfList == null)
      return;
    try
    {
      m_wfList.closeListWithNotification(this);
    }
    catch (Exception e)
    {
      Log.println(0,"ShufflerModel.closeData: "+e);
      WindowUtil.errDlg(18204,e );
    }
    finally
    {
      // Clear the selection and set the list to null.
      setSelection(new Object[0]);
      m_wfList = null;
    }
  }

  /**   
    * Sort the data in the list.  Depending on the sort constant, sort the data.
    */   
  public void sortData()
  {
    Log.println(2,"ShufflerModel.sortData");
    // This returns early on an empty list, where lastElement would throw.
    if (m_vData.size() == 0)
      return;

    // sort the data
    int i = m_vData.size() - 1;
    // The trailing "click for more" entry is left out of the range handed to the sort. The index
    // then points one before it, so the marker stays at the end. Example: 11 entries with a marker
    // are sorted over indexes 0 to 9.
    if (((ShufflerData)m_vData.lastElement()).getName().equals(getMore))
      i = i -1;
    ShufflerSort sort = new ShufflerSort();

    switch(m_naSortFields[0])
    {
      case FIELD_ID:
        sort.sortByID(m_vData,i);
        break;
      case FIELD_NAME: 
        sort.sortByName(m_vData,i);
        break;
      case FIELD_PRIORITY:
        sort.sortByPriority(m_vData,i);
        break;
      case FIELD_STATE:
        sort.sortByState(m_vData,i);
        break;
      default:
        break; 
    }
  }

  /**   
    * Set the data sort based on a string representing the sort criteria.  Map this
    * string to its corresponding constant using a Hashtable and set the sort 
    * accordingly.
    * @param strTypeToSort the sort criteria as a string
    */   
  public void setSort(String strTypeToSort)
  {
    Log.println(2,"ShufflerModel.setSort");
    // The key must be a label that getSortList has already put into m_htSort. An unknown key
    // yields null and the unboxing throws.
    Integer intSort = (Integer)(m_htSort.get(strTypeToSort));
    m_naSortFields[0] = intSort.intValue();
  }

  /**   
    * Set the data filter based on a filter constant (as a string).  Use a Hashtable 
    * to look up the filter and then set the filtering purpose.
    * @param strTypeToFilter the filter criteria as a string
    */   
  public void setFilter(String strTypeToFilter)
  {
    Log.println(2,"ShufflerModel.setFilter");
    // The key must be a label that getFilterList has already registered. The old filter is kept in
    // m_nPrevFilter before it is replaced.
    int nFilter = ((Integer)(m_htFilter.get(strTypeToFilter))).intValue();
    m_nPrevFilter = m_nCurFilter;
    m_nCurFilter = nFilter;
  }

  /** 
    * Constructor: the same model is used for the different data types.
    * @param nType the constant idicating which data type is used.
    * @param thisApplet a JApplet object to use when referencing images and 
    * cards.
    */
  public ShufflerModel(int nType, JApplet thisApplet)
  {
    Log.println(2,"ShufflerModel.<constructor>");
    m_nDataIndex = nType;
    m_thisApplet = thisApplet; 

    m_vData = new Vector();
    m_htSort = new Hashtable();
    m_htFilter = new Hashtable();
    m_smListeners = new Vector();
    m_wfList = null;
    m_objaSelected = new Object[0];
    setDefaultListSpecs();
    // The marker text is localised here. sortData, getMoreItems and loadImageIcon all find the
    // marker by comparing names with equals against this value.
    getMore = (OrganizerApplet.m_msgCat).getMsg("Click here for more...");
    // The plan state indexes this array in buildNameString, so plan states must lie in 0 to 4.
    templateStateNames = new String[5];
    templateStateNames[0] = (OrganizerApplet.m_msgCat).getMsg("Draft");
    templateStateNames[1] = (OrganizerApplet.m_msgCat).getMsg("Published");
    templateStateNames[2] = (OrganizerApplet.m_msgCat).getMsg("Private");
    templateStateNames[3] = (OrganizerApplet.m_msgCat).getMsg("Obsolete");
    templateStateNames[4] = (OrganizerApplet.m_msgCat).getMsg("Deleted");
  }
 
  /** 
   *  Set the default sort specifications.
   */
  private void setDefaultListSpecs()
  {
    Log.println(2,"ShufflerModel.setDefaultListSpecs");
    // Only index 0 is used. An unknown nType leaves 0, which matches no case in sortData, so the
    // data is left unsorted.
    m_naSortFields = new int[1];
    switch(m_nDataIndex) {
      case 0:  // Activities
        m_naSortFields[0] = FIELD_NAME;
        break;
      case 1:  // Processes
        m_naSortFields[0] = FIELD_NAME;   
        break;
      case 2:  // Templates
        m_naSortFields[0] = FIELD_NAME;   
        break;
      default:
        break;
    }
  }
 
  /** 
    * Return the name of the currently logged on user.
    * @return the name of the current user
    */
  private String getCurrentUser()
  {
    Log.println(2,"ShufflerModel.getCurrentUser");
    // On failure this returns an empty string after the error dialog is shown.
    String strUserName = new String();
    try
    {
      strUserName = (OrganizerApplet.m_wfs).getUserName();
    }
    catch (Exception e)
    {
      Log.println(0,"ShufflerModel.getCurrentUser: "+e);
      WindowUtil.errDlg(18822,e);
    }
    return (strUserName);
  }

  /** 
    * Convert a priority constant to a priority string 
    * @param nPriority the constant indicating the priority level
    * @return the priority converted to a string.
    */
  public String getPriorityString(int nPriority)
  {
    Log.println(2,"ShufflerModel.getPriorityString");
    // "Med" is the default for any priority other than 0, 8 or 16.
    String strPriority = new String((OrganizerApplet.m_msgCat).getMsg("Med"));
 
    // Be sure to standardize the priority string to the appropriate width
  if (m_nDataIndex == 0) {
    switch(nPriority)
    {
      case 0:  // Low
        strPriority = new String((OrganizerApplet.m_msgCat).getMsg("Low"));
        break;
      case 8:  // Normal
        strPriority = new String((OrganizerApplet.m_msgCat).getMsg("Med"));
        break;
      case 16: // High
        strPriority = new String((OrganizerApplet.m_msgCat).getMsg("High"));
        break;
    }
  }
  if (m_nDataIndex == 1) {
    switch(nPriority)
    {
      case 0:  // Low
        strPriority = new String((OrganizerApplet.m_msgCat).getMsg("Low"));
        break;
      case 8:  // Normal
        strPriority = new String((OrganizerApplet.m_msgCat).getMsg("Med"));
        break;
      case 16: // High
        strPriority = new String((OrganizerApplet.m_msgCat).getMsg("High"));
        break;
    }
  }
    
    // Take the first four characters and pad with spaces for looks
    // if the string is < 4 characters or truncate if the string is > 4.  It's ok 
    // if the string is = 4 characters.

    if (m_nDataIndex == 2) {  // if this is a template
      strPriority = new String("");  
    }
    else {
      // The label is padded or cut to exactly four characters. Example: "Low" becomes "Low " and
      // "Medium" becomes "Medi". Templates always get an empty string.
      int nLen = strPriority.length();
      if (nLen < 4) {
        for(int i = nLen; i < 4; i++) 
          strPriority = strPriority.concat(" ");
      }
      if (nLen > 4)
        strPriority = strPriority.substring(0,4);
    }
    return(strPriority);
  }

  /** 
    * Build the name string for the variable-sized view item.
    * @param strName the name of the process
    * @param id the id of the process
    * @param strVersion the version of the process
    * @param nState the state of the template (draft, published etc).
    * @return the string representing the name string in the list view
    */
  private String buildNameString(String strName, long id, String strVersion,
    int nState)
  {
    Log.println(2,"ShufflerModel.buildNameString");
    // Example result: "Order (42) v3 Published".
    return new String(strName+" ("+id+") v"+strVersion+" "+templateStateNames[nState]);
  }

  /** 
    * Return the data representing an Vector of items to be displayed in the Shuffler list.
    * @return the current state of the data in the model.
    */
  public Vector getShufflerData() throws ModelException
  { 
    Log.println(2,"ShufflerModel.getShufflerData");
 
    // With no open list, a fresh empty Vector is returned, not m_vData.
    if (m_wfList == null) {
      return(new Vector());
    }
    
    // Reopen the list so that it reflects the current filter.
    try {
      // Closing and reopening the list makes the batches read below reflect m_nCurFilter, which
      // may have changed through setFilter.
      m_wfList.closeListWithNotification(this);
      m_wfList.openBatchedListWithNotification(m_nCurFilter,this);
    }
    catch (Exception e) {
      Log.println(0,"ShufflerModel.getShufflerData: "+e);
      WindowUtil.errDlg(19003,e); 
    }

    switch(m_nDataIndex)
    {
      case 0:  // Activities
        return(getActivityData());
      case 1:  // Processes
        return(getProcessData());
      case 2:  // Templates
        return(getTemplateData());
      default:
        return(new Vector());
    }
  }

  /** 
    * Get the filter constant corresponding to a filter represented as a String
    * @param strFilter the filtering criteria as a string
    * @return the filter constant 
    */
  public int getFilterConstFromString(String strFilter)
  {
    Log.println(2,"ShufflerModel.getFilterConstFromString");
    return (((Integer)(m_htFilter.get(strFilter))).intValue());
  }

  /** 
    * Return the data representing a Vector of Processes to display in the Shuffler list.
    * @return the current state of the process data in the model.
    */
  private Vector getProcessData()
  { 
    Log.println(2,"ShufflerModel.getProcessData");
 
    // Clear out the existing data, if there is any
    m_vData.removeAllElements();
    startId = highValue;
 
    // Get the first batch of ProcessInstances from the list
    if (m_wfList == null) {
      return(new Vector());
    }
    Object[] wfError = null;
    try {
      wfError = m_wfList.getPreviousBatch(startId,howMany);
    }
    catch (Exception e) {
      Log.println(0,"ShufflerModel.getProcessData: "+e);
      WindowUtil.errDlg(18830,e); 
      return (m_vData);
    }
    ProcessInstance ploItem = null;
    ShufflerData shuffItem = null;
    // The batch is walked from its end, so wfError[0] is appended last. That last element's id
    // becomes startId, the cursor for the next getPreviousBatch call.
    for (int i = (wfError.length)-1; i >= 0; i--) {
      shuffItem = new ShufflerData();
      ploItem = (ProcessInstance)wfError[i];
      shuffItem.setName((ploItem.getName()+" ("+ploItem.getId()+")"));
      shuffItem.setObject(ploItem);
      shuffItem.setId(ploItem.getId());
      shuffItem.setInitiator(ploItem.getInitiator());
      shuffItem.setPriority(ploItem.getPriority());
      shuffItem.setState(ploItem.getState());
      shuffItem.setPriorityString(getPriorityString(shuffItem.getPriority()));
      shuffItem.setIcon(loadImageIcon(shuffItem.getState(),shuffItem.getInitiator()));
      m_vData.addElement(shuffItem);
    }
    if (m_vData.size() > 0)
      startId = ((ShufflerData)m_vData.lastElement()).getId();

    // A full batch means more items may exist. The last real entry is relabelled as the marker,
    // but it keeps its object and id. Example: 11 returned gives 10 named rows plus the marker,
    // whose id is the next cursor.
    if (wfError.length >= howMany) {
      ((ShufflerData)m_vData.lastElement()).setName(getMore);
      ((ShufflerData)m_vData.lastElement()).setPriorityString("");  
      ((ShufflerData)m_vData.lastElement()).setIcon(loadImageIcon(0,getMore)); 
    } 
    //sort data before returning it
    sortData();
    // This returns the live m_vData. Later add, remove and modify notifications change the same
    // Vector the caller holds.
    return (m_vData);
  }

  /** 
    * Return the data representing a Vector of process templates to display in 
    * the Shuffler list.
    * @return the current state of the template data in the model.
    */
  private Vector getTemplateData()
  { 
    Log.println(2,"ShufflerModel.getTemplateData");
 
    // Clear out the existing data, if there is any
    m_vData.removeAllElements();
    startId = highValue;

    // Get the first batch of Plans from the list
    if (m_wfList == null) {
      return(new Vector());
    }
    Object[] wfError = null;
    try {
      wfError = m_wfList.getPreviousBatch(startId,howMany);
    }
    catch (Exception e) {
      Log.println(0,"ShufflerModel.getTemplateData: "+e);
      WindowUtil.errDlg(18830,e); 
      return (m_vData);
    }
    Plan planItem = null;
    ShufflerData shuffItem = null;
    for (int i=(wfError.length)-1; i>=0; i--) {
      shuffItem = new ShufflerData();
      planItem = (Plan)wfError[i];
      shuffItem.setName(buildNameString(planItem.getName(),
        planItem.getId(),planItem.getVersion(),planItem.getState()));
      shuffItem.setObject(planItem);
      shuffItem.setId(planItem.getId());
      shuffItem.setState(planItem.getState());
      // If the owner cannot be read, the plan is still listed, without an initiator.
      try {
        shuffItem.setInitiator(planItem.getOwner());
      }
      catch (ModelException e) {
        Log.println(0,"ShufflerModel.getTemplateData: "+e);
        WindowUtil.errDlg(10521,e); 
      }
      shuffItem.setIcon(loadImageIcon(shuffItem.getState(),shuffItem.getInitiator()));
      m_vData.addElement(shuffItem);
    }
    if (m_vData.size() > 0)
      startId = ((ShufflerData)m_vData.lastElement()).getId();

    if (wfError.length >= howMany) {
      ((ShufflerData)m_vData.lastElement()).setName(getMore); 
      ((ShufflerData)m_vData.lastElement()).setPriorityString("");  
      ((ShufflerData)m_vData.lastElement()).setIcon(loadImageIcon(0,getMore)); 
    } 
    sortData();
    return (m_vData);
  }

  /** 
    * Load the next batch of items and notify the listeners.
    */
  public void getMoreItems()
  { 
    Log.println(2,"ShufflerModel.getMoreItems");
    Object[] wfError = null;

    // Only continue if the last item is the "click for more" item
    ShufflerData sdtmp = (ShufflerData)m_vData.elementAt(
      m_vData.size()-1);
    // The marker is recognised only by its text. Nothing is fetched unless the last entry carries
    // it, so a repeated click after the list is exhausted does nothing.
    if (!sdtmp.getName().equals(getMore))
      return;
   
    try {
      // Remove the "click for more" data item
      m_vData.removeElementAt(m_vData.size()-1);

      // Get the next batch from the list
      wfError = m_wfList.getPreviousBatch(startId,howMany+howMany);
    }
    catch (Exception e) {
      Log.println(0,"ShufflerModel.getMoreItems: "+e);
      WindowUtil.errDlg(18830,e); 
      m_vData.addElement(sdtmp);
      return;
    }

    Object objItem = null;
    ShufflerData shuffItem = null;
    for (int i=(wfError.length)-1; i>=0; i--) { 
      shuffItem = new ShufflerData();
      // The type is checked per item, because this method serves all three list types.
      if (wfError[i] instanceof Plan) {   // if this is a template
        objItem = (Plan)wfError[i];
        shuffItem.setName(buildNameString(((Plan)objItem).getName(),
          ((Plan)objItem).getId(),((Plan)objItem).getVersion(),
          ((Plan)objItem).getState()));
        shuffItem.setObject((Plan)objItem);
        shuffItem.setId(((Plan)objItem).getId());
        shuffItem.setState(((Plan)objItem).getState());
        try {
          shuffItem.setInitiator(((Plan)objItem).getOwner());
        }
        catch (ModelException e) {
          Log.println(0,"ShufflerModel.getMoreItems: "+e);
          WindowUtil.errDlg(10521,e); 
        }
        shuffItem.setIcon(loadImageIcon(shuffItem.getState(),shuffItem.getInitiator()));
      }
      else if (wfError[i] instanceof ProcessInstance) {   // if this is a process 
        objItem = (ProcessInstance)wfError[i];
        shuffItem.setName(((ProcessInstance)objItem).getName()+
          " ("+((ProcessInstance)objItem).getId()+")");
        shuffItem.setObject((ProcessInstance)objItem);
        shuffItem.setId(((ProcessInstance)objItem).getId());
        shuffItem.setInitiator(((ProcessInstance)objItem).getInitiator());
        shuffItem.setPriority(((ProcessInstance)objItem).getPriority());
        shuffItem.setState(((ProcessInstance)objItem).getState());
        shuffItem.setPriorityString(getPriorityString(shuffItem.getPriority()));
        shuffItem.setIcon(loadImageIcon(shuffItem.getState(),shuffItem.getInitiator()));
      }  
      else if (wfError[i] instanceof WorkItem) {  // If this is a work item
        objItem = (WorkItem)wfError[i];
        shuffItem.setName(((WorkItem)objItem).getName()+
          " ("+((WorkItem)objItem).getAssignee()+")");
        shuffItem.setObject((WorkItem)objItem);
        shuffItem.setId(((WorkItem)objItem).getId());
        shuffItem.setAssignee(((WorkItem)objItem).getAssignee());
        shuffItem.setPriority(((WorkItem)objItem).getPriority());
        try {
          shuffItem.setState(((WorkItem)objItem).getState());
        }
        catch (ModelException e) {
          Log.println(0,"ShufflerModel.getMoreItems: "+e);
          WindowUtil.errDlg(10455,e); 
        }
        shuffItem.setPriorityString(getPriorityString(shuffItem.getPriority()));
        shuffItem.setIcon(loadImageIcon(shuffItem.getState(),""));  
      }
      else {  // if it is none of the above, this is an exception
        Log.println(0,"ShufflerModel.getMoreItems: unrecognized item type.");
        ModelException e = new ModelException(19003);
        e.setParam(0,"ibpm19003.param.3");
        WindowUtil.errDlg(e); 
      }
      m_vData.addElement(shuffItem);
    }
    if (m_vData.size() > 0)
      startId = ((ShufflerData)m_vData.lastElement()).getId();
    if (wfError.length >= howMany+howMany) {  
      ((ShufflerData)m_vData.lastElement()).setName(getMore); 
      ((ShufflerData)m_vData.lastElement()).setPriorityString("");  
      ((ShufflerData)m_vData.lastElement()).setIcon(loadImageIcon(0,getMore)); 
    }

    sortData();

    // Event type 0 reports a reload. It carries the live data Vector and no deleted objects.
    ShufflerModelEvent smevent = new ShufflerModelEvent(this);
    smevent.m_nEventType = 0;
    smevent.m_vData = m_vData; 
    smevent.m_objaDeleted = new Object[0];
    for (int i = 0; i < m_smListeners.size(); i++)
      ((ShufflerModelListener)m_smListeners.elementAt(i)).modelChanged(smevent);
  }
  
  /** 
    * Return a Vector of WorkItems to handle in the activity list.
    * @return a Vector of activities, empty if there is no open list.
    */
  private Vector getActivityData()
  { 
    Log.println(2,"ShufflerModel.getActivityData");
 
    // Clear out the existing data, if there is any
    m_vData.removeAllElements();
    startId = highValue;

    // Get the first batch of WorkItems from the list
    if (m_wfList == null) {
      return(new Vector());
    }
    Object[] wfError = null;
    try {
      wfError = m_wfList.getPreviousBatch(startId,howMany);
    }
    catch (Exception e) {
      Log.println(0,"ShufflerModel.getActivityData: "+e);
      WindowUtil.errDlg(18830,e); 
      return (m_vData);
    }
 
    WorkItem woiItem = null;
    ShufflerData shuffItem = null;
    for (int i = (wfError.length)-1; i >= 0; i--) {
      woiItem = (WorkItem)wfError[i];
      shuffItem = new ShufflerData();  
      shuffItem.setName((woiItem.getName()+
        " ("+woiItem.getAssignee()+")"));
      shuffItem.setObject(woiItem);
      shuffItem.setId(woiItem.getId());
      shuffItem.setAssignee(woiItem.getAssignee());
      shuffItem.setPriority(woiItem.getPriority());
      try {
        shuffItem.setState(woiItem.getState());
      }
      catch (ModelException e) {
        Log.println(0,"ShufflerModel.getActivityData: "+e);
        WindowUtil.errDlg(10455,e); 
      }
      shuffItem.setPriorityString(getPriorityString(shuffItem.getPriority()));
      shuffItem.setIcon(loadImageIcon(shuffItem.getState(),"")); 
      m_vData.addElement(shuffItem);
    }

    if (m_vData.size() > 0)
      startId = ((ShufflerData)m_vData.lastElement()).getId();

    if (wfError.length >= howMany) {
      ((ShufflerData)m_vData.lastElement()).setName(getMore);
      ((ShufflerData)m_vData.lastElement()).setPriorityString("");    
      ((ShufflerData)m_vData.lastElement()).setIcon(loadImageIcon(0,getMore)); 
    } 
    sortData();
    return (m_vData);
  }

  /** 
    * Get a list of sort specifications for the current data type.
    * @return The list of units as an array of Strings.
    */
  public String[] getSortList()
  {
    Log.println(2,"ShufflerModel.getSortList");
    String[] warrSortUnits = null; 
 
    switch(m_nDataIndex)
    {
      case 0:  // Activity
        String[] warrActivSortUnits = { (OrganizerApplet.m_msgCat).getMsg("Name"),
          (OrganizerApplet.m_msgCat).getMsg("Priority"),
          (OrganizerApplet.m_msgCat).getMsg("State"),
        };
        int[] narrActivConst = {FIELD_NAME, FIELD_PRIORITY, FIELD_STATE}; 
        for(int i = 0; i < warrActivSortUnits.length; i++) {
          // Hashtable.contains tests values, not keys. Each sort constant is registered once,
          // under its localised label, even when this method is called again.
          if(!m_htSort.contains(new Integer(narrActivConst[i])))
            m_htSort.put(warrActivSortUnits[i], new Integer(narrActivConst[i]));
        }
        warrSortUnits = warrActivSortUnits;
        break;
      case 1:  // Processes
        String[] warrProcessSortUnits = { (OrganizerApplet.m_msgCat).getMsg("Name"),
          (OrganizerApplet.m_msgCat).getMsg("Priority"),
          (OrganizerApplet.m_msgCat).getMsg("ID"),
        };
        int[] narrProcessConst = {FIELD_NAME, FIELD_PRIORITY, FIELD_ID};
        for(int i = 0; i < warrProcessSortUnits.length; i++) {
          if(!m_htSort.contains(new Integer(narrProcessConst[i])))
            m_htSort.put(warrProcessSortUnits[i], new Integer(narrProcessConst[i]));
        }
        warrSortUnits = warrProcessSortUnits;
        break;
      case 2: // Templates
        String[] warrTemplateSortUnits = { (OrganizerApplet.m_msgCat).getMsg("Name"),
          (OrganizerApplet.m_msgCat).getMsg("ID"),
          (OrganizerApplet.m_msgCat).getMsg("State"),
        };
        int[] narrTemplateConst = {FIELD_NAME, FIELD_ID, FIELD_STATE};
        for(int i = 0; i < warrTemplateSortUnits.length; i++) {
          if(!m_htSort.contains(new Integer(narrTemplateConst[i])))
            m_htSort.put(warrTemplateSortUnits[i], new Integer(narrTemplateConst[i]));
        }
        warrSortUnits = warrTemplateSortUnits;
        break;
    }
    return (warrSortUnits);
  }

  /** 
    * Get a list of filter values for the current data type.
    * @return The list of units as an array of Strings.
    */
  public String[] getFilterList()
  {
    Log.println(2,"ShufflerModel.getFilterList");
    String[] warrFilterUnits = null; 
 
    switch(m_nDataIndex)
    {
      case 0:  // Activity
        String[] warrActivFilterUnits = { (OrganizerApplet.m_msgCat).getMsg("My Activities"),
          (OrganizerApplet.m_msgCat).getMsg("My Active Activities"),
          (OrganizerApplet.m_msgCat).getMsg("My Accepted Activities"),
          (OrganizerApplet.m_msgCat).getMsg("My Declined Activities"),
          (OrganizerApplet.m_msgCat).getMsg("My Completed Activities"),
          (OrganizerApplet.m_msgCat).getMsg("All Inactive Activities"),
          (OrganizerApplet.m_msgCat).getMsg("All Activities"),
        };
        int[] narrActivFilterConst = {7, 11, 10, 12, 13, 14, 6};
        for(int i = 0; i < warrActivFilterUnits.length; i++) {
          // Each filter constant is registered only once, under its localised label, even when
          // this method is called again. The value is matched, not the key.
          if(!m_htFilter.contains(new Integer(narrActivFilterConst[i])))
            m_htFilter.put(warrActivFilterUnits[i], new Integer(narrActivFilterConst[i]));
        }
        warrFilterUnits = warrActivFilterUnits;
        break;
      case 1:  // Processes
        String[] warrProcessFilterUnits = { (OrganizerApplet.m_msgCat).getMsg("My Active Processes"),
          (OrganizerApplet.m_msgCat).getMsg("My Inactive Processes"),
          (OrganizerApplet.m_msgCat).getMsg("All My Processes"),
          (OrganizerApplet.m_msgCat).getMsg("All Active Processes"),
          (OrganizerApplet.m_msgCat).getMsg("All Inactive Processes"),
          (OrganizerApplet.m_msgCat).getMsg("All Processes"),
          (OrganizerApplet.m_msgCat).getMsg("All Processes in Error State"),
        };
        int[] narrProcessFilterConst = {4, 5, 3, 1, 2, 0, 21};
        for(int i = 0; i < warrProcessFilterUnits.length; i++) {
          if(!m_htFilter.contains(new Integer(narrProcessFilterConst[i])))
            m_htFilter.put(warrProcessFilterUnits[i], new Integer(narrProcessFilterConst[i]));
        }
        warrFilterUnits = warrProcessFilterUnits;
        break;
      case 2:  // Templates
        String[] warrTemplateFilterUnits = { (OrganizerApplet.m_msgCat).getMsg("My Templates"),
            (OrganizerApplet.m_msgCat).getMsg("All Templates"),
            (OrganizerApplet.m_msgCat).getMsg("My Inactive Templates"),
        };
        int[] narrTemplateFilterConst = {9, 8, 17};
        for(int i = 0; i < warrTemplateFilterUnits.length; i++) {
          if(!m_htFilter.contains(new Integer(narrTemplateFilterConst[i])))
            m_htFilter.put(warrTemplateFilterUnits[i], new Integer(narrTemplateFilterConst[i]));
        }
        warrFilterUnits = warrTemplateFilterUnits;
        break;
    }
    return (warrFilterUnits);
  }

  /** 
    * Return the ImageIcon appropriate for the state of the data.
    * @param nState The state of the data item as an integer constant
    * @param strItem A string that identifies the initiator of the item 
    * @return an ImageIcon to load into a list entry.
    */
  private ImageIcon loadImageIcon(int nState, String strItem)
  {
    Log.println(2,"ShufflerModel.loadImageIcon");
 
    String strImageName = new String();
    // The current user is read on every icon load. On failure it is an empty string, so no item
    // matches as owned.
    String strUser = getCurrentUser();
 
    // Initiator is either the initiator or the assignee.  Image should
    // show initiators face and you wouldn't have something assigned
    // to you, so the code is reusable in this context.
    
    switch(m_nDataIndex)
    {
      case 0:  // Activites
        switch(nState)
        {
          case -1:
            strImageName = OrganizerConst.imFiles[1];
            break;
          case 4:
            strImageName = OrganizerConst.imFiles[10];
            break;
          case 6:
            strImageName = OrganizerConst.imFiles[9];
            break;
          case 8:
            strImageName = OrganizerConst.imFiles[0];
            break;
          case 12:
            strImageName = OrganizerConst.imFiles[11];
            break;
          case 14:
            strImageName = OrganizerConst.imFiles[10];
            break;
          default:
            strImageName = OrganizerConst.imFiles[8];
            break;
        }
        break;
      case 1:  // Processes
        if (nState == 10) {
          if (strUser.equalsIgnoreCase(strItem)) { 
            strImageName = OrganizerConst.imFiles[19];
          }
          else {
            strImageName = OrganizerConst.imFiles[18];
          }
        }
        else if (nState == 7) {
          if (strUser.equalsIgnoreCase(strItem)) {
              strImageName = OrganizerConst.imFiles[3];
          } 
          else {
              strImageName = OrganizerConst.imFiles[2];
          }
        }
        else {
          if (strUser.equalsIgnoreCase(strItem)) {
            strImageName = OrganizerConst.imFiles[7];
          }
          else { 
            strImageName = OrganizerConst.imFiles[6];
          }
        }
        break;
      case 2:  // Templates
        switch(nState)
        {
          case 0:
            if (strUser.equalsIgnoreCase(strItem)) { 
              strImageName = OrganizerConst.imFiles[14];
            }
            else {
              strImageName = OrganizerConst.imFiles[13];
            }
            break;
          case 1:
            if (strUser.equalsIgnoreCase(strItem)) { 
              strImageName = OrganizerConst.imFiles[12];
            }
            else {
              strImageName = OrganizerConst.imFiles[4];
            }
            break;
          case 2:
            if (strUser.equalsIgnoreCase(strItem)) {
              strImageName = OrganizerConst.imFiles[16];
            }
            else {
              strImageName = OrganizerConst.imFiles[17];
            }
            break;
          // For states 3 and 4, an item not owned by the current user keeps an empty image name.
          case 3:
            if (strUser.equalsIgnoreCase(strItem)) {
              strImageName = OrganizerConst.imFiles[15];
            }
            break;
          case 4:
            if (strUser.equalsIgnoreCase(strItem)) {
              strImageName = OrganizerConst.imFiles[15];
            }
            break;
          default:
            strImageName = OrganizerConst.imFiles[13];
            break;
        }
        break;
    }
 
    // Plan "more" icon overwrite
 
    if (strItem.equals(getMore)) {
      strImageName = OrganizerConst.imFiles[0];
    }
 
    // Check to see if there is a NULL thisApplet at this point.
    if (m_thisApplet == null)
    {
      return(new ImageIcon(strImageName)); 
    }
    else
    {
      Image[] iImages = new Image[1];
      ImageIcon iiNewIcon = null;
      try
      {
        iImages[0] = (new Resources(m_thisApplet)).getImage(strImageName);
        iiNewIcon = new ImageIcon(iImages[0]);
      }
      catch (Exception e)
      {
        Log.println(0,"ShufflerModel.loadImageIcon: "+e);
        // If the getResource() call fails, then this code is being run locally.
        // In order to load the icons, find the center parent and load the icons
        // from the center parent.  As a last ditch, try to load the icons
        // through the class loader.
        Frame fCenterParent = null;
        Container cContainer = null;
        // This walks up the parents to the first Frame. cContainer ends as the component directly
        // below that Frame.
        for (Component next = m_thisApplet; (next != null); next = next.getParent())
        {
          if (next instanceof Frame)
          {
            fCenterParent = (Frame)next;
            break;
          }
          cContainer = (Container)next;
        }
        if (fCenterParent != null)
        {
          Applet aTemplateGui = null;
          if (cContainer instanceof Applet)
          {
            aTemplateGui = (Applet)(cContainer);
          }       
          // The outer applet is used only when it differs from this one. Otherwise the images are
          // loaded through the class loader.
          if ((aTemplateGui != null) && !(aTemplateGui.equals(m_thisApplet)))
          {
            try
            {
              iImages[0] = (new Resources(aTemplateGui)).getImage(strImageName);
              iiNewIcon = new ImageIcon(iImages[0]);
            }
            catch (Exception ne)
            {
              Log.println(0,"ShufflerModel.loadImageIcon: "+ne);   
              WindowUtil.errDlg(18817,ne);
            }
          }
          else
          {
            String strFullPath = new String("com/belnonex/iflow/gui/organizer/images/");
            strFullPath += strImageName; 
            URL urlReq = null;
            ClassLoader classLoader = m_thisApplet.getClass().getClassLoader();
            // A null class loader means the bootstrap loader, so the system resource lookup is
            // used instead.
            if (classLoader == null)
              urlReq = ClassLoader.getSystemResource(strFullPath);
            else
              urlReq = classLoader.getResource(strFullPath);
            iiNewIcon = new ImageIcon(urlReq);
          }
        }
      }
      return (iiNewIcon);
    }
  }

  /** 
    * Return the Open Data object as WFObjectList.
      * @return the WFObjectList representing the model data.
      *         Will return a null if no list is currently open.
    */
  public WFObjectList getObjectList()
  {
    Log.println(2,"ShufflerModel.getObjectList");
    return(m_wfList);
  }

  /** 
    * Set the selection in the model.
    * @param objaIn The actual object (WorkItem/ProcessInstance/Plan) ref.
    *               represented by the selected data item.
    */
  public void setSelection(Object[] objaIn)
  {
    Log.println(2,"ShufflerModel.setSelection");
    // The array is copied, so later changes to the caller's array do not alter the selection. The
    // elements themselves are shared.
    m_objaSelected = new Object[objaIn.length];
    for (int i = 0; i < objaIn.length; i++)  
      m_objaSelected[i] = objaIn[i];
  }

  /** 
    * Return the selection from the model as an array.  This is used to represent
    * selection in multiple mode.  The object must be cast to Workitem, Process,
    * or Template by the caller.
    * @return the array of selected items.  Empty if there is no selection.
    */
  public Object[] getSelection()
  {
    Log.println(2,"ShufflerModel.getSelection");
    // This returns the internal array itself, not a copy.
    return(m_objaSelected);
  }

  /**
    * Check that this WorkItem fits the current filter criteria.  
    * @param nState The state of the WorkItem.
    * @return true if the item belongs; false if it does not.
    */
  private boolean fitWIFilterCriteria(int nState)
  {
    Log.println(2,"ShufflerModel.fitWIFilterCriteria");
    // Switch on current filter criteria
    boolean bAdd = false;
    // Filters 6 and 7 accept every state. Filters 10, 11 and 12 each accept a single state. Any
    // other filter rejects new work items.
    switch (m_nCurFilter)
    {
      case 6:
      case 7:
        bAdd = true;
        break;
      case 10:
        if (       nState == 8)
          bAdd = true;
        break;
      case 11:
        if (       nState == 3)
          bAdd = true;
        break;
      case 12:
        if (       nState == 6)
          bAdd = true; 
          break;
      default:
        break;
    } 
    return (bAdd);
  }

  /**
   * This method is called on a new object.
   * @param newObj The object to be added to the list.
   */
  public synchronized void objectAdded(Object newObj)
  {
    Log.println(2,"ShufflerModel.objectAdded");
 
    if (newObj == null)
      return;

    boolean bAdd = false;

    ShufflerData shuffItem = new ShufflerData();
    switch(m_nDataIndex)
    {
      case 0:  // Activites
        WorkItem woiItem = (WorkItem)newObj;
        // only add the item if it fits current filter criteria
        try {
          // If reading the state throws, bAdd stays false and the work item is not added.
          shuffItem.setState(woiItem.getState());
          bAdd = fitWIFilterCriteria(shuffItem.getState());
        }
        catch (Exception e) {
          Log.println(0,"ShufflerModel.objectAdded: "+e);
          WindowUtil.errDlg(10455,e);
        }
  
        shuffItem.setName((woiItem.getName()+
          " ("+woiItem.getAssignee()+")"));
        shuffItem.setObject(woiItem);
        shuffItem.setId(woiItem.getId());
        shuffItem.setAssignee(woiItem.getAssignee());
        shuffItem.setPriority(woiItem.getPriority());
        shuffItem.setPriorityString(getPriorityString(shuffItem.getPriority()));
        shuffItem.setIcon(loadImageIcon(shuffItem.getState(),""));
        break;
      case 1:  // Processes
        // A process whose id is already listed is ignored, so a repeated add notification creates
        // no duplicate row.
        for (int i=0; i<m_vData.size(); i++) {
          if ((((ProcessInstance)((ShufflerData)m_vData.elementAt(i)).getObject()).
              getId()) == ((ProcessInstance)newObj).getId()) {
            return;
          }
        }
        ProcessInstance ploItem = (ProcessInstance)newObj;
        bAdd = true;
        shuffItem.setName((ploItem.getName()+" ("+ploItem.getId()+")"));
        shuffItem.setObject(ploItem);
        shuffItem.setId(ploItem.getId());
        shuffItem.setInitiator(ploItem.getInitiator());
        shuffItem.setPriority(ploItem.getPriority());
        shuffItem.setState(ploItem.getState());
        shuffItem.setPriorityString(getPriorityString(shuffItem.getPriority()));
        shuffItem.setIcon(loadImageIcon(shuffItem.getState(),shuffItem.getInitiator()));
        break;
      case 2:  // Process Templates
        Plan planItem = (Plan)newObj;
        String sName = buildNameString(planItem.getName(),
          planItem.getId(),planItem.getVersion(),planItem.getState());
        bAdd = true; 
        shuffItem.setName(sName);
        shuffItem.setObject(planItem);
        shuffItem.setId(planItem.getId());
        shuffItem.setState(planItem.getState());
        try {
          shuffItem.setInitiator(planItem.getOwner());
        }
        catch (ModelException e) {
          Log.println(0,"ShufflerModel.objectAdded: "+e);
          WindowUtil.errDlg(10521,e);
        }
        shuffItem.setIcon(loadImageIcon(shuffItem.getState(),shuffItem.getInitiator()));
        break;
      default:
        break;
    }

    if (!bAdd)
      return;

    // The new entry goes in at the front and the list is then re-sorted. A trailing marker stays
    // last because the sort skips it.
    m_vData.insertElementAt(shuffItem,0);
    sortData();
    ShufflerModelEvent smevent = new ShufflerModelEvent(this);
    smevent.m_nEventType = 0;
    smevent.m_vData = m_vData;
    smevent.m_objaDeleted = new Object[0];
    for (int i = 0; i < m_smListeners.size(); i++) 
      ((ShufflerModelListener)m_smListeners.elementAt(i)).modelChanged(smevent);
  }

   /**
    * The object has been removed from the list.
    * @param oldObj The object to be removed from the list.
    */
  public synchronized void objectRemoved(Object oldObj)
  {
    Log.println(2,"ShufflerModel.objectRemoved");
    if (oldObj == null)
      return;

    ShufflerData shuffItem = new ShufflerData();
    Object[] objaRemove = new Object[0];

    // The size is taken once, before the loop. The loop stops at the first match, so the single
    // removal never shifts an index it still has to visit.
    int nListSize = m_vData.size();

    boolean bInSelection = false;
    Object objSelection[] = getSelection();

    switch(m_nDataIndex)
    {
      case 0:  // Activites
        for (int i = 0; i < nListSize; i++)
        {
          WorkItem woiRem = (WorkItem)((ShufflerData)m_vData.elementAt(i)).getObject();
          // Work items are matched with equals. Processes and plans below are matched by id.
          if (woiRem.equals((WorkItem)oldObj)) {
            objaRemove = new Object[1];
            objaRemove[0] = woiRem;
            // Only the first selected object is compared. The event tells listeners whether the
            // removed item was that selection.
            if (objSelection.length > 0) {
              if (((WorkItem)objSelection[0]).equals((WorkItem)oldObj))
                bInSelection = true;
            }
            m_vData.removeElementAt(i); 
            break;
          }
        }
        break;
      case 1:  // Processes
        for (int i = 0; i < nListSize; i++) {
          Object objRem = ((ShufflerData)m_vData.elementAt(i)).getObject();
          if (((ProcessInstance)objRem).getId() == ((ProcessInstance)oldObj).
              getId()) {
            objaRemove = new Object[1];
            objaRemove[0] = objRem;
            if (objSelection.length > 0) {
              if (((ProcessInstance)objSelection[0]).getId() == 
                  ((ProcessInstance)oldObj).getId())
              bInSelection = true;
            }    
            m_vData.removeElementAt(i);
            break;
          } 
        }
        break;
      case 2:  // Process Templates
        for (int i = 0; i < nListSize; i++) { 
          Object objRem = ((ShufflerData)m_vData.elementAt(i)).getObject();
          if (((Plan)objRem).getId() == ((Plan)oldObj).getId()) {
            objaRemove = new Object[1];
            objaRemove[0] = objRem;
            if (objSelection.length > 0) {
              if (((Plan)objSelection[0]).getId() == 
                  ((Plan)oldObj).getId())
              bInSelection = true;
            }
            m_vData.removeElementAt(i);
            break;
          }
        }
        break;
      default:
        break;
    }

    ShufflerModelEvent smevent = new ShufflerModelEvent(this);
    // Event type 1 carries the removed object, or an empty array when nothing matched, plus the
    // selection flag.
    smevent.m_nEventType = 1;
    smevent.m_vData = m_vData;
    smevent.m_objaDeleted = objaRemove;
    smevent.m_bSelected = bInSelection;
    for (int i = 0; i < m_smListeners.size(); i++)
      ((ShufflerModelListener)m_smListeners.elementAt(i)).modelChanged(smevent);
  }

  /**
    * The object to be updated.  Update the object.
    * Note: this operation does not relate to moving items in the list.
    * It only concerns changes to an item in the current position such
    * as the name or state.  The selection does not need to be altered.
    * @param updateObj the object to be updated in the list
    */
  public synchronized void objectModified(Object updateObj)
  {
    Log.println(2,"ShufflerModel.objectModified");
    if (updateObj == null)
      return;

    ShufflerData shuffItem = new ShufflerData();
 
    switch(m_nDataIndex)
    {
      case 0: // Activities
        for (int i = 0; i < m_vData.size(); i++)
        {
          ShufflerData savItem = (ShufflerData)(m_vData.elementAt(i));
          if (( (WorkItem) (savItem.getObject())).equals((WorkItem)updateObj))
          {
            WorkItem woiOldItem = (WorkItem)updateObj;
            savItem.setObject(woiOldItem);
            savItem.setName((woiOldItem.getName()+
              " ("+woiOldItem.getAssignee()+")"));
            savItem.setId(woiOldItem.getId());
            savItem.setAssignee(woiOldItem.getAssignee());
            savItem.setPriority(woiOldItem.getPriority());
            try {
              savItem.setState(woiOldItem.getState());
            }
            catch (ModelException e) {
              Log.println(0,"ShufflerModel.objectModified: "+e);
              WindowUtil.errDlg(10455,e);
            }
            savItem.setPriorityString(getPriorityString(savItem.getPriority()));
            savItem.setIcon(loadImageIcon(savItem.getState(),""));
            m_vData.setElementAt(savItem,i);
            // should be one pass
            break;
          }
        }
        break;
      case 1: // Processes
        for (int i=0; i<m_vData.size(); i++) {
          ShufflerData shdData = (ShufflerData)m_vData.elementAt(i);  
          Object obj1 = shdData.getObject(); 
          ProcessInstance ploItem = (ProcessInstance)updateObj;
            if (((ProcessInstance)obj1).getId() == ploItem.getId()) {
            shdData.setName((ploItem.getName()+" ("+ploItem.getId()+")"));
            shdData.setObject(ploItem);
            shdData.setId(ploItem.getId());
            shdData.setInitiator(ploItem.getInitiator());
            shdData.setPriority(ploItem.getPriority());
            shdData.setState(ploItem.getState());
            shdData.setPriorityString(getPriorityString(shdData.getPriority()));
            shdData.setIcon(loadImageIcon(shdData.getState(),
              shdData.getInitiator()));       
            // Under filter 5 or 21, a process that reaches state 7 is dropped rather than updated.
            // objectRemoved sends its own event of type 1. The return then skips the type 2 event
            // below, so listeners hear about the item only once. The nested call works because the
            // monitor is reentrant on the same thread.
            if ((m_nCurFilter == 5) &&  
            (ploItem.getState() == ProcessInstance.STATE_RUNNING)) {
              objectRemoved(updateObj);
              return;
            }
            if ((m_nCurFilter == 21) && 
               (ploItem.getState() == ProcessInstance.STATE_RUNNING)) {
              objectRemoved(updateObj);
              return;
            }
            m_vData.setElementAt(shdData,i);
            break;
          } 
        }
        break;
      case 2:// Process Templates
        Plan planUp = (Plan)updateObj;
        // A plan in state 4, the state labelled "Deleted" in templateStateNames, is removed
        // instead of updated. The return keeps the type 2 event from following the removal event.
        if ( planUp.getState() == Plan.STATE_DELETED) {
          objectRemoved(updateObj);
          return;
        }
        for (int i=0; i<m_vData.size(); i++) { 
          ShufflerData shuffUp = (ShufflerData)m_vData.elementAt(i);
          if ((((Plan)(shuffUp.getObject())).getId()) == planUp.getId()) {
            shuffUp.setName(buildNameString(planUp.getName(),planUp.getId(),
              planUp.getVersion(),planUp.getState()));
            shuffUp.setId(planUp.getId());  
            try {
              shuffUp.setInitiator(planUp.getOwner());
            }
            catch (ModelException e) {
              Log.println(0,"ShufflerModel.objectModified: "+e);
              WindowUtil.errDlg(10521,e);
            }
            shuffUp.setState(planUp.getState());
            shuffUp.setIcon(loadImageIcon(shuffUp.getState(),
              shuffUp.getInitiator()));
            m_vData.setElementAt(shuffUp,i);
            // should be one pass
            break;
          }
        }
        break;
      default:
        break;
    }

    ShufflerModelEvent smevent = new ShufflerModelEvent(this);
    // The type 2 event is sent even when no entry matched the modified object.
    smevent.m_nEventType = 2;
    smevent.m_vData = m_vData;
    smevent.m_objaDeleted = new Object[0];  
    for (int i = 0; i < m_smListeners.size(); i++)
      ((ShufflerModelListener)m_smListeners.elementAt(i)).modelChanged(smevent);
  }


  /**
    * Add a listener to the shuffler model.  There may be more than one
    * listener.
    * @param smlListener The ShufflerModelListener to add.
    */
  public void addModelListener(ShufflerModelListener smlListener)
  {
    Log.println(2,"ShufflerModel.addModelListener");
    // The same listener may be added twice. It is then notified twice per change, and
    // removeModelListener removes one occurrence at a time.
    m_smListeners.addElement(smlListener);
  }

  /**
    * Remove a listener from the shuffler model.
    * @param smlListener The ShufflerModelListener to remove.
    */
  public void removeModelListener(ShufflerModelListener smlListener)
  {
    Log.println(2,"ShufflerModel.removeModelListener");
    m_smListeners.removeElement(smlListener);
  }
}
