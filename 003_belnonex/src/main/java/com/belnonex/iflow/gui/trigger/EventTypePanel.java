package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.workflow.TriggerDef;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * A basis for any class used to configure trigger event
 * types. Such classes are advertised within the trigger
 * event definition document, and are loaded dynamically
 * in the GUI when we are editing a trigger's details.
 */
public abstract class EventTypePanel extends BaseTriggerPropTab
{
	private ArrayList lstnrs;
	/**
	 * Null until setDisplayName is called. EventTrigTab keys its map and combo by this name right
	 * after construction, so subclasses must set it in their constructor.
	 */
	private String    displayName;
	private String    typeName;
	private TriggerTabPanel parentTriggerPanel;

	/**
	 * Creates EventTypePanel.
	 */
	public EventTypePanel(TriggerTabPanel parentTriggerPanel, String typeName)
	{
		super();
		this.typeName = typeName;
		lstnrs        = new ArrayList();
		this.parentTriggerPanel = parentTriggerPanel;
	}
	
	/**
	 * Gets the user name to display for the event type.
	 */
	public String getDisplayName()
	{
		return displayName;
	}
	
	/**
	 * Sets the user name to use to identify the event type.
	 * This is the name assigned as the display name for this panel in
	 * the TriggerEventDef.xml file.
	 */
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	/**
	 * Gets the identifier for this event type, i.e. the name used in the
	 * trigger event definition.
	 */
	public String getTypeId()
	{
		// This id is written as EventTypeName in the trigger hint and matched on load to reselect
		// this panel.
		return typeName;
	}
	
	/**
	 * Adds the specified EventTypeChangeListener to the listener list.
	 */
	public void addEventTypeChangeListener(EventTypeChangeListener e)
	{
		lstnrs.add(e);
	}

	/**
	 * Removes the specified EventTypeChangeListener from the listener list.
	 */
	public void removeEventTypeChangeListener(EventTypeChangeListener e)
	{
		lstnrs.remove(e);
	}

	/**
	 * Fires notification of change of an event panel type property to those listeners that are
	 * currently interested.
	 * 
	 * @param prop the property that changed
	 */
	public void fireEventChange(String prop)
	{
		// Listeners receive this panel's display name as the event type.
		EventTypeChangeEvent etce = new EventTypeChangeEvent(this, displayName, prop);
		fireEventChange(etce);
	}

	/**
     * Fires notification of the change event.
     * @param etce the change event
     */
    public void fireEventChange(EventTypeChangeEvent etce)
    {
		// Listeners added through EventTrigTab are registered here too, so they get both tab and
		// panel events.
		Iterator evtLst = lstnrs.iterator();
		while(evtLst.hasNext())
		{
			EventTypeChangeListener e = (EventTypeChangeListener) evtLst.next();
			e.eventTypeChanged(etce);
		}
    }

	/**
	 * Must be implemented by derived classes.
	 *
	 * @return an EventBrowser for this event type
	 */
	public abstract EventBrowser getBrowser();

	/**
	 * Must be implemented by derived classes.
	 * 
	 * Initializes the panel with the specified trigger's details.
	 *
	 * @param viewingTrg the trigger to get details from and display
	 */ 
	public abstract void setTrigger(TriggerDef viewingTrg, Document hintDoc);
	
	/**
	 * Must be implemented by derived classes.
	 * 
	 * @return an XML string of information specific to the event type last used for this trigger
	 */
	abstract String createHintXml();
	
	/**
	 * @return the parent TriggerTabPanel owning this event panel.
	 */
	public TriggerTabPanel getParentTriggerPanel(){
		return parentTriggerPanel;
	}
	
	/**
	 * Gets the title for this tab
	 * 
	 * @return the related property tab name
	 */
	@Override
	public String getTabTitle()
	{
		return "";
	}
}
