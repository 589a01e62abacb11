package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.BasePropertyTabPane;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAConsistencyKeeperForTrigger;
import com.belnonex.iflow.gui.util.udaconsistency.UDAManipulator;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Property tab listing the triggers of an activity, or of the plan when no activity is given, with
 * sub-tabs for the selected one. Edits go to cached copies and reach the model only in
 * applyChanges.
 */
public class TriggerTabPanel extends BasePropertyTabPane implements ActionListener, ListSelectionListener, UDAManipulator  {

	private static final long serialVersionUID = 1L;
	private Plan plan;
	private Node activity;
	private WFApp wfapp;
	private MessageCatalog msgCat;
	private List triggersCache = new ArrayList();
	private ArrayList tabs = new ArrayList();
	//the panels are not very smart reg updating TriggerDef
	//hence we must pass in this copy of TriggerDef
	private TriggerDef viewingTrigger = null;
	private EventTrigTab eventTab;
	private ArrayList listeners;
	private JTabbedPane trigTabPane = new JTabbedPane();
	private JList trigsList = new JList();
	private JButton newTrgBtn = new JButton();
	private JButton deleteTrgBtn = new JButton();
	private boolean isEventActivity;
	
	/**
	 * Creates the panel for editing workflow triggers and activity triggers.
	 * 
	 * @param parent
	 * @param wfapp
	 * @param plan
	 * @param actv
	 * @param isEvtActivity -  true if the activity is an event activity
	 */
	public TriggerTabPanel(Frame parent, final WFApp wfapp, final Plan plan, final Node actv, boolean isEvtActivity) {
		this.plan = plan;
		this.activity = actv;
		this.wfapp = wfapp;
        this.isEventActivity = isEvtActivity;
		this.msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		//build the UI
		this.buildUI();
		//load up the triggers and populate the cache
		DefaultListModel listModel = new DefaultListModel();
		TriggerDef[] trgs = null;
		try {
			trgs = this.getTriggersInModel();
			if (trgs != null) {
				for (int i = 0; i < trgs.length; ++i) {
					// In edit mode each model trigger is wrapped in a CacheTriggerDefImpl, so tab
					// edits stay off the model until applyChanges. For a static plan the model
					// objects are listed as they are and never written back.
					TriggerDef cp = this.plan.isInEditMode() ? 
								new CacheTriggerDefImpl(trgs[i], this.plan.getState()) : trgs[i]; 
					this.triggersCache.add(cp);
					listModel.addElement(cp);
				}
			}
		} catch (ModelException e) {
			Log.println(0, "TriggerTabPanel.<constructor>: " + e);
			WindowUtil.errDlg(e.getErrorCode(), e);	
		}
		this.trigsList.setModel(listModel);
		//allow user to pick only one trigger at a time
		this.trigsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		//user friendly holder for the trigger name display
		this.trigsList.setCellRenderer(new TriggerNameCellRenderer());
		//show everything in disabled state first
		this.setTabsEditable(false);
		if (this.plan.isInEditMode()) {
			//not a static plan (yet), allow user to create more triggers
			this.newTrgBtn.setEnabled(true);
		}

		if (trgs != null && trgs.length > 0) {
			// Selecting index 0 fires valueChanged. With viewingTrigger still null no save runs,
			// and the first trigger is loaded into every tab.
			this.trigsList.setSelectedIndex(0);
			//user is allowed to edit tabs if the model is not static
			this.setTabsEditable(this.plan.isInEditMode());
		}
	}

	public TriggerTabPanel(Frame parent, final WFApp wfapp, final Plan plan, final Node actv) {
			this(parent, wfapp, plan, actv, false);
			
	}
	
    public TriggerTabPanel(JFrame parent, WFApp wfapp, Plan plan, Node actv) {
        this((Frame)parent, wfapp, plan, actv);
    }
	
	private void buildUI() {
		this.setToolTipText(msgCat.getMsg("Displays Activity Triggers"));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel top = new JPanel();

		//the top portion, the trigger list
		top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
		this.trigsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.trigsList.addListSelectionListener(this);
		top.add(Box.createRigidArea(new Dimension(5, 0)));
		//make the panel a scroll pane
		JScrollPane listScrlPane = new JScrollPane(this.trigsList);
		Dimension listScrlPaneDim = new Dimension(350, 55);
		listScrlPane.setMinimumSize(listScrlPaneDim);
		listScrlPane.setPreferredSize(listScrlPaneDim);
		listScrlPane.setMaximumSize(listScrlPaneDim);
		top.add(listScrlPane);
		top.add(Box.createRigidArea(new Dimension(5, 0)));
		//a group of buttons on the right of the trigger list
		//allowing user to create & delete triggers
		JPanel topBtnPnl = new JPanel();
		topBtnPnl.setLayout(new BoxLayout(topBtnPnl, BoxLayout.Y_AXIS));
		//create the buttons
		this.newTrgBtn.setText(msgCat.getMsg("Add..."));	
		this.deleteTrgBtn.setText(msgCat.getMsg("Remove"));	
		WindowUtil.unifyButtonWidth(new JButton[] { this.newTrgBtn, this.deleteTrgBtn });
		this.newTrgBtn.addActionListener(this);
		this.deleteTrgBtn.addActionListener(this);
		topBtnPnl.add(this.newTrgBtn);
		topBtnPnl.add(Box.createRigidArea(new Dimension(0, 5)));
		topBtnPnl.add(this.deleteTrgBtn);
		topBtnPnl.add(Box.createVerticalGlue());
		top.add(topBtnPnl);
		//alignment hack
		top.add(Box.createHorizontalGlue());
		this.add(Box.createRigidArea(new Dimension(0, 5)));
		this.add(top);
		this.add(Box.createRigidArea(new Dimension(0, 10)));

		//the property pages
		//put in the property pages
		BaseTriggerPropTab pg1 = this.createGeneralTab();
		this.tabs.add(pg1);
		this.trigTabPane.addTab(pg1.getTabTitle(), null, pg1, pg1.getToolTipText());
		this.eventTab = this.createEventTab();
		this.tabs.add(this.eventTab);
		this.trigTabPane.addTab(this.eventTab.getTabTitle(), null, this.eventTab, this.eventTab.getToolTipText());

        //original state of displaying "Data Mapping" Tab.
                boolean isEvent = true;
                // With USE_SETTING_DATAITEM on, the data mapping tab is built with isEvent false.
                if(OperationModeProp.getBooleanProperty("USE_SETTING_DATAITEM")){
                	isEvent = false;
                }

                //DataMappingTab
                DataMappingTrigTab pg3 = new DataMappingTrigTab(this, isEvent);
                this.tabs.add(pg3);
                this.trigTabPane.addTab(pg3.getTabTitle(), null, pg3, pg3.getToolTipText());
                // The data mapping tab is told when the event type changes on the event tab.
                this.eventTab.addEventTypeChangeListener(pg3);
                
                if(this.isProcessingActivity()){
                	//CorrelationMapTab
                	CorrelationMapTab corTab = new CorrelationMapTab(this, activity);
                	this.tabs.add(corTab);
                	this.trigTabPane.addTab(corTab.getTabTitle(), null, corTab, corTab.getToolTipText());
                }

                if(this.isProcessingActivity()){
                	//ChoiceSelectionTab
                	ChoiceSelectionTab choiceTab = new ChoiceSelectionTab(this, activity, this.isEventActivity);
                	// ChoiceSelectionTab stays in the tabs list for event activities, so it still
                	// receives setTrigger, validateChanges and applyChanges, but it is not shown.
                	// Being the last entry keeps every other index in tabs equal to its index in
                	// trigTabPane, which validateChanges relies on.
                	this.tabs.add(choiceTab);
                	//non-event activities
                	if(!isEventActivity) {
                	    this.trigTabPane.addTab(choiceTab.getTabTitle(), null, choiceTab, choiceTab.getToolTipText());
                	}
                }

		this.add(this.trigTabPane);
	}

	public int getEventTypeCount() {
		return this.eventTab.getEventTypeCount();
	}
	
	public void applyChanges() {
		//the trigger in "viewingTrigger" is a copy,
		//we must provide some method for the values to move
		//from panel to the cached trigger
		if (this.viewingTrigger != null) {
			// Tab edits go to the cached copy before the cache is written to the model.
			// viewingTrigger is cleared afterwards, so a second call only reconciles.
			this.saveTabEditsToCache();	
			this.viewingTrigger = null;
		}
		//second, we made a copy of the cache trigger earlier on to allow
		//safe editing, these copies have yet to go to the application (plan)
		this.reconcileCache();
	}


	private void saveTabEditsToCache() {
		for (int i = 0; i < this.tabs.size(); ++i) {
			BaseTriggerPropTab pg = (BaseTriggerPropTab) this.tabs.get(i);
			pg.applyChanges();
		}
	}
	
	/**
	 * Apply DataItemRef references for setting data item to TriggerDef.
	 *
	 */
	public void setSettingDataItemInfo(){
		//If no tab has been selected. return.
		if(this.viewingTrigger == null) return;
		
		//for all Tabs..
        for(int i = 0; i < this.tabs.size(); i++){
            BaseTriggerPropTab prop = (BaseTriggerPropTab)this.tabs.get(i);
            if(prop instanceof DataMappingTrigTab){
            	((DataMappingTrigTab)prop).setSettingDataItemInfo();
            }
        }
	}

	/**
	 * Reflect DataItemRef references from TriggerDef; reload.
	 *
	 */
	public void reflectSettingDataItemInfo(){
		//If no tab has been selected. return.
		if(this.viewingTrigger == null) return;
		
		//for all Tabs..
        for(int i = 0; i < this.tabs.size(); i++){
            BaseTriggerPropTab prop = (BaseTriggerPropTab)this.tabs.get(i);
            if(prop instanceof DataMappingTrigTab){
            	((DataMappingTrigTab)prop).reflectSettingDataItemInfo();
            }
            if(prop instanceof CorrelationMapTab) {
            	((CorrelationMapTab)prop).reflectSettingDataItemInfo();
            }
        }
	}
	
	/**
	 * Ask all tabs to free resources or memory usage.<BR>
	 */
	public void close(){
		//for all Tabs..
		for(int i = 0; i < this.tabs.size(); i++){
			BaseTriggerPropTab prop = (BaseTriggerPropTab)this.tabs.get(i);
			prop.close();
		}
		
		//Clear the trigger Cache
		this.triggersCache.clear();

	}
	
	
	public boolean validateChanges() {
		if (this.viewingTrigger != null) {
			for (int i = 0; i < this.tabs.size(); ++i) {
				BaseTriggerPropTab pg = (BaseTriggerPropTab) this.tabs.get(i);
				if (!pg.validateChanges()) {
					/*
					 * Note: its an all or nothing approach,
					 * as long as one tab mis-behaves, we return false,
					 * it is upto the dialog caller
					 * to decide what to do 
					 */
					//bring attention to the tab with problem
					//so user knows what is happening
					this.trigTabPane.setSelectedIndex(i);
					return false;
				}
			}
		}
		return true;
	}

	
	private void clearAllTabs() {
		for (int i = 0; i < this.tabs.size(); ++i) {
			BaseTriggerPropTab pg = (BaseTriggerPropTab) this.tabs.get(i);
			pg.clear();
		}
	}
	
	//the following method also updates the class
	//field "viewingTrigger" to the trigger currently
	//being displayed on the UI
	private void setTrigger(TriggerDef trigger) {
		this.viewingTrigger = trigger;
		for (int i = 0; i < this.tabs.size(); ++i) {
			BaseTriggerPropTab pg = (BaseTriggerPropTab) this.tabs.get(i);
			pg.setTrigger(trigger);
		}
	}
	
	private void setTabsEditable(boolean b) {
		this.newTrgBtn.setEnabled(b);
		// Remove stays disabled while the list is empty, whatever b is.
		if (this.trigsList.getModel().getSize() == 0) {
			//disable remove button when there is nothing to remove
			this.deleteTrgBtn.setEnabled(false);
		} else {
			this.deleteTrgBtn.setEnabled(b);
		}
		for (int i = 0; i < this.tabs.size(); ++i) {
			BaseTriggerPropTab pg = (BaseTriggerPropTab) this.tabs.get(i);
			pg.setEditable(b);
		}
	}

	
	//event handling for the add and remove buttons
	public void actionPerformed(ActionEvent ev) {
		try {
			Object src = ev.getSource();
			if (src == this.newTrgBtn) {
				this.addNewTrigger();
			} else if (src == this.deleteTrgBtn) {
				this.deleteSelectedTrigger();
			} 
		} catch (ModelException e) {
			Log.println(0, "TriggerTabPanel.New.actionPerformed(): " + e);
			e.printStackTrace();
			WindowUtil.errDlg(e.getErrorCode(), e);	
		}
	}
	
	
	//GUI action handling, a helper method
	private void addNewTrigger() throws ModelException {
		// Current edits are validated and saved first. If they fail, the failing tab is selected
		// and no trigger is added.
		if (!this.saveEditsInProgress()) {
			return;
		}
		String input = null;
		String name = "";
		// Ask again until a non-blank name is entered; Cancel (null) abandons the add.
		while (true) { 
			input = WindowUtil.showInputDialog(this.msgCat.getMsg("Name"), 10169, this.msgCat.getMsg("Trigger Name"));
			if (input == null) {
				return;
			}
			name = input.trim();
			if (name.length() == 0) {
				WindowUtil.errDlg(new ModelException(19512));
			} else {
				break;
			}
		}

		// Names over 64 characters are reported and cut to the first 64, so a 70-character name
		// keeps 64. The trigger is still created and can be renamed.
		if (name.length() > 64) {
			WindowUtil.errDlg(ErrorMessage.getErrorString(18246), 18040,
				"ibpm18043.param.16", name, Integer.toString(64));

			//truncate the input and allow user to update
			name = name.substring(0, 64);
		}

		// Type 1 marks activity triggers and 0 plan triggers, matching addNewTriggerInModel.
		int trgType = (this.isProcessingActivity()) ? 1 : 0;
		// The new trigger lives only in the cache until reconcileCache adds it to the model.
		this.viewingTrigger = new CacheTriggerDefImpl(trgType, this.plan.getState());
		this.viewingTrigger.setName(name);
		this.triggersCache.add(this.viewingTrigger);
		this.clearAllTabs();
		this.setTrigger(this.viewingTrigger);
		this.setTabsEditable(true);
		this.deleteTrgBtn.setEnabled(true);
		((DefaultListModel) this.trigsList.getModel()).addElement(this.viewingTrigger);
		// The trigger is selected without firing valueChanged, which would validate and save the
		// tabs again.
		this.setViewingTriggerSelected();
	}
	
	
	public void valueChanged(ListSelectionEvent ev) {
		try {
			TriggerDef trigger = (TriggerDef) this.trigsList.getSelectedValue();
			// Null when the selection is cleared; there is nothing to load.
			if (trigger == null) {
				return;
			}
			// On invalid edits the list selection is moved back to the trigger still on the tabs,
			// so the list and the tabs stay in step.
			if (this.saveEditsInProgress()) {
				//we know save was successful, 
				//when the above save is false, we let 
				//the dialog take care of validation detail
				//i.e. to remind user to fix bugs.
				this.setTrigger(trigger);	
			} else {
                //valueChanged() has been called before the validation is performed: 
                //set the selection back to "viewingTrigger" if it is not null
                this.setViewingTriggerSelected();
            }
		} catch (ModelException e) {
			Log.println(0, "TriggerTabPanel.valueChanged(): " + e);
			WindowUtil.errDlg(e.getErrorCode(), e);
		}
	}
	
    private void setViewingTriggerSelected() {
        if (this.viewingTrigger == null) {
            return;
        }
        // we don't want to trigger loop
        this.trigsList.removeListSelectionListener(this);
        this.trigsList.setSelectedValue(viewingTrigger, true);
        this.trigsList.addListSelectionListener(this);
    }

	private BaseTriggerPropTab createGeneralTab() {
		return new GeneralTrigTab(this);
	}
	
	private EventTrigTab createEventTab() {
		return new EventTrigTab(this);
	}

	
	private boolean saveEditsInProgress() throws ModelException {
		// With no trigger on the tabs there is nothing to save.
		if (this.viewingTrigger == null) {
			return true;
		} else if (this.validateChanges()) {
			//changes are ok, update cache immediately
			this.saveTabEditsToCache();
			return true;
		} else {
			return false;
		}
	}
	
	public EventBrowser getEventBrowser() {
	    return eventTab.getEventBrowser();
	}
	
	private void deleteSelectedTrigger() {
		TriggerDef sel = (TriggerDef) this.trigsList.getSelectedValue(); 
		this.triggersCache.remove(sel);
		((DefaultListModel) this.trigsList.getModel()).removeElement(sel);
		//clear current trigger - important!
		this.viewingTrigger = null;
		// viewingTrigger was cleared first, so the selection change below loads the next trigger
		// without saving the tab contents into the removed one.
		if (this.trigsList.getModel().getSize() > 0) {
			//select another after clicking delete
			this.trigsList.setSelectedIndex(0);
		} else {
			this.setTabsEditable(false);	
			this.clearAllTabs();
			//reset this button again since we grey out all user controls
			this.newTrgBtn.setEnabled(true);
		}
	}
	
	
	//writes the cached triggers back to the model:
	//	1. trigger in model that exists in cache;		-> update sub-properties
	//	2. trigger in cache that does not exist in model;  -> add into model
	//	3. trigger in model but does not exist in cache;   	-> remove from model
	//matching is based on the trigger id
	private void reconcileCache() {
		// Writes the cache back to the model by trigger id. The cast to CacheTriggerDefImpl below
		// holds only in edit mode, because the constructor wraps model triggers only then. This
		// early return keeps static plans off that path.
		if (!this.plan.isInEditMode()) {
			//nothing to write back for a static plan
			return;
		}
		try {
			TriggerDef[] trgs = this.getTriggersInModel();
			List pending = new ArrayList(this.triggersCache);
			//step 1
			for (int i = 0; i < trgs.length; ++i) {
				//assume== trigger does not exist in cache
				boolean trgExistInModel = false;
				//map this triggerId to its cache counter part
				Iterator li = pending.iterator();
				while (li.hasNext()) {
					// Each matched entry is removed from the pending list once it is updated, so
					// step 2 finds only triggers added in this panel. The cache itself keeps the
					// matched triggers.
					CacheTriggerDefImpl cp = (CacheTriggerDefImpl) li.next();
					//only update triggers whose trigger id matches, only way to do so as of now.
					if (trgs[i].getId() != cp.getId()) {                  
						continue;
					}
					//found corresponding element in cache
					trgExistInModel = true;
					//update trigger properties
					cp.populate(trgs[i]);
					//update related event type panel
					this.fireTriggerDefEvent(cp.getRelatedEventTypePnl(), trgs[i]);
					//element successfully reconciled, removed from pending list so that more elements can be processed
					li.remove();
					//next element
					break;
				}
				// A model trigger with no cache entry was removed in this panel, or the cache was
				// emptied by close() or clearTrigNameMap(). Either way it is deleted from the
				// model.
				if (!trgExistInModel) {
					//step 3
					this.removeTriggerFromModel(trgs[i]);
				}
			}
			//step 2
			Iterator li = pending.iterator();
			while (li.hasNext()) {
				CacheTriggerDefImpl cp = (CacheTriggerDefImpl) li.next();
				TriggerDef trg = null;
				try {
					// On failure the half-added trigger is removed from the model and dropped from
					// the cache. The error is then rethrown for the outer handler to report, and
					// cache entries after it are not added.
					trg = this.addNewTriggerInModel(cp);
					//update trigger properties
					cp.populate(trg);
					//update related event type panel
					this.fireTriggerDefEvent(cp.getRelatedEventTypePnl(), trg);
				} catch (ModelException e) {
					// Null when addNewTriggerInModel itself threw, so there is nothing in the
					// model to undo.
					if (trg != null) {
						//if we fail to update the properties of the trigger in model,
						//the trigger will be in a mess, delete it completely
						this.removeTriggerFromModel(trg);
					}
					//we can not find it in the sys, remove it from cache
					li.remove();
					this.triggersCache.remove(cp);
					//passed the parent for exception handling
					throw e;
				}
			}
		} catch (ModelException e) {
			Log.println(0, "TriggerTabPanel.reconcileCache():" + e);
			WindowUtil.errDlg(e.getErrorCode(), e);	
		}
	}
	
	//helper
	private TriggerDef[] getTriggersInModel() throws ModelException {
		// A non-null activity selects that activity's triggers; otherwise the plan's are used.
		return (this.isProcessingActivity()) ? this.activity.getTriggers() : this.plan.getTriggers();
	}
	
	//helper
	private TriggerDef addNewTriggerInModel(CacheTriggerDefImpl cache) throws ModelException {
		return (this.isProcessingActivity()) ? this.activity.addTrigger(cache.getName(), 1) :
			this.plan.addTrigger(cache.getName(), 0);
	}
	
	//helper
	private void removeTriggerFromModel(TriggerDef trg) throws ModelException {
		if (this.isProcessingActivity()) {
			this.activity.removeTrigger(trg.getId());
		} else {
			this.plan.removeTrigger(trg.getId());
		}
	}
	
	
	//below are helper method for triggerTabPropertyPages in this group
	protected Plan getPlan() {
		return this.plan;
	}
	public WFApp getWFApp() {
		return this.wfapp;
	}
	protected MessageCatalog getMsgCat() {
		return this.msgCat;
	}
	
	
	void triggerNameChanged(String name) {
		if (this.viewingTrigger == null) {
			return;
		}
		try {
			this.viewingTrigger.setName(name);
			// Repaint so the renderer shows the new name; the list model itself is unchanged.
			this.trigsList.repaint();
		} catch (ModelException e) {
			Log.println(0, "TriggerTabPanel.triggerNameChanged():" + e);
			WindowUtil.errDlg(e.getErrorCode(), e);	
		}
	}
	

	public void addTriggerDefinitionListener(TriggerDefinitionListener lis) {
		if (this.listeners == null) {
			this.listeners = new ArrayList();
		}
		this.listeners.add(lis);
	}
	public void removeTriggerDefinitionListener(TriggerDefinitionListener lis) {
		if (this.listeners != null) {
			this.listeners.remove(lis);
		}
	}
	/**
	 * Listeners receive triggerAdded for reconciled triggers. Nothing fires without listeners or a
	 * related event type panel.
	 */
	private void fireTriggerDefEvent(EventTypePanel panel, TriggerDef trg) {
		if (this.listeners == null || panel == null) {
			return;
		}
		TriggerDefinitionEvent ev = new TriggerDefinitionEvent(panel, trg);
		for (Iterator i = this.listeners.iterator(); i.hasNext(); ) {
			((TriggerDefinitionListener) i.next()).triggerAdded(ev);
		}
	}


	//tab interface methods
	public String getTabTitle() {
		return this.msgCat.getMsg("Triggers");
	}

	private class TriggerNameCellRenderer extends JLabel implements ListCellRenderer {
		private static final long serialVersionUID = 1L;
		public TriggerNameCellRenderer() {
			// Opaque so the selection background is painted.
			this.setOpaque(true);
		}
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			
			TriggerDef trg = (TriggerDef) value;
			try {
				this.setText(trg.getName());
				if (isSelected) {
					this.setForeground(list.getSelectionForeground());
					this.setBackground(list.getSelectionBackground());
				} else {
					this.setForeground(list.getForeground());
					this.setBackground(list.getBackground());
				}
			} catch (ModelException e) {
				// On failure the reused label keeps the text of the previous cell.
				Log.println(0, "Failed to get trigger name: " + e);
			}
			return this;
		}
		
	}



    /**
     * Only sets the field; the tabs are not reloaded.
     */
    public void setViewingTrg(TriggerDef viewingTrg) {
       this.viewingTrigger = viewingTrg;
    }
	

    public void clearTrigNameMap()throws Exception {
       // With the cache empty, a later reconcileCache in edit mode deletes every trigger from the
       // model.
       this.triggersCache.clear();
    }

	// ================= Methods for implementing UDAManipulator ==================//
	
	public void getReferringProperties(String xpathNotation, Set referringProperties, String prefix) {
		
	    // The trigger on the tabs is checked through the tabs, which hold its unsaved edits. Every
	    // other cached trigger is checked from its stored data. Others are told apart from it by
	    // name, so a cached trigger sharing its name is skipped.
	    String parentPrefix = prefix + " > " + msgCat.getMsg("Triggers");
	    
	    //tell the panels to check
        // check viewingTrigger triggers
        if (this.viewingTrigger != null) {
            // This walks the tab pane rather than tabs, so a hidden ChoiceSelectionTab is not
            // asked.
            for (int i = 0; i < trigTabPane.getTabCount(); i++) {
                BaseTriggerPropTab subTab = (BaseTriggerPropTab)(trigTabPane.getComponentAt(i));
                if (subTab instanceof UDAManipulator) {
                    UDAManipulator udaManB = (UDAManipulator)subTab;
                    String uda;
                    try {
                        uda = this.viewingTrigger.getName();
                        udaManB.getReferringProperties(xpathNotation, referringProperties, parentPrefix + "(" + uda + ")");
                    } catch (ModelException e) { /* should not occur */
                    }
                }
            }
        }
	    
        // for not viewingTrigger triggers
        for (Iterator iter = triggersCache.iterator(); iter.hasNext();) {
            TriggerDef trigger = (TriggerDef)iter.next();
            try {
                String uda = trigger.getName();
                if (this.viewingTrigger == null || !uda.equals(this.viewingTrigger.getName())) {
                    for (int i = 0; i < trigTabPane.getTabCount(); i++) {
                        BaseTriggerPropTab propPnl = (BaseTriggerPropTab)(trigTabPane.getComponentAt(i));
                        getReferringPropertiesInSubTab_notViewing(xpathNotation, referringProperties, parentPrefix, trigger, propPnl);
                    }
                }
            } catch (ModelException e) { /* should not occur */
            }
        }
	    
	}
	
    private void getReferringPropertiesInSubTab_notViewing(String uda, Set displayNames, String parentString, TriggerDef trigger, BaseTriggerPropTab subTab) {
        boolean hasUda = false;
        if (subTab instanceof EventTrigTab) {
            hasUda = UDAConsistencyKeeperForTrigger.hasUDAsInTriggerCondition(uda, trigger);
        }
        else if (subTab instanceof DataMappingTrigTab) {
            hasUda = UDAConsistencyKeeperForTrigger.hasUDAsInTriggerDataMapping(uda, trigger);
        }
        else if (subTab instanceof CorrelationMapTab) {
            hasUda = UDAConsistencyKeeperForTrigger.hasUDAsInTriggerCorrelation(uda, trigger);
            // A "__usedWithLists" query also reports InternalUDA when the trigger's correlation
            // uses any UDA.
            if(uda.equals("__usedWithLists") && UDAConsistencyKeeperForTrigger.hasAnyUDAsInTriggerCorrelation(trigger)) {
                displayNames.add(msgCat.getMsg("InternalUDA")); 
            }
        }
        else if (subTab instanceof ChoiceSelectionTab) {
            hasUda = UDAConsistencyKeeperForTrigger.hasUDAsInTriggerAction(uda, trigger);
        }
        // Found references are listed as prefix > Triggers(name) > tab title.
        if (hasUda) {
            String triggerName = "";
            try {
                triggerName = trigger.getName();
            } catch (ModelException e) { /* should not occur */
                Log.println(0, "TriggerTabPanel.getReferringPropertiesInSubTab_notViewing(): " + e);
            }
            displayNames.add(
                      parentString + "(" + triggerName + ")"
                    + " > " + subTab.getTabTitle()
            );
        }
    }

	/**
	 * A null activity means the panel edits the plan's own triggers.
	 */
	private boolean isProcessingActivity() {
		return this.activity != null;
	}

	
}
