package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.common.XMLValidator;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.javascript.JSParser;
import com.belnonex.iflow.gui.javascript.JScriptScanner;
import com.belnonex.iflow.gui.planview.ExpressionBuilderDlg;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.ExprBuilderDataStoreImpl;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAConsistencyKeeperForJavaScript;
import com.belnonex.iflow.gui.util.udaconsistency.UDAManipulator;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Contains the definition of the event that fires the trigger. 
 *
 */
public class EventTrigTab extends BaseTriggerPropTab implements UDAManipulator
{
	private static final long serialVersionUID = 1L;

	// Name of trigger event types XML configuration document.
	//
	private static final String TRIG_EVT_TYPES_XML_CONF_FILE_NAME = "TriggerEventDef.xml";

	// XML tags related to a trigger event type conf. `record'.
	//
	private static final String EVENT_TYPE_CONF_XML_TAG = "TriggerEventType";
	private static final String UI_CLASS_CONF_XML_TAG = "UiPanelClassName";
	private static final String ID_CONF_XML_TAG = "Id";

	// Display name configuration XML tag, public so that all implementations
	// have access to it.
	//
	public static final String  DISPLAY_NAME_CONF_XML_TAG = "Name";

	// Data source name configuration XML tag, we publish
	// it because it is used often by implementations of this panel.
	//
	public static final String  DATASOURCE_NAME_CONF_XML_TAG = "DataSourceName";

	// Data filter url configuration XML tag, public so that all implementations
	// have access to it.
	//
	public static final String  EVENT_DATA_FILTER_CONF_XML_TAG = "EventDataFilter";

	// Event listener XML tag, public so that implementations have access to it.
	//
	public static final String  LISTENER_CONF_XML_TAG = "Listener";

	// XML of hint property related to trigger event definition.
	//
	private static final String START_OF_HINT_XML         = "<TriggerHint>";
	private static final String HINT_START_EVT_TYPE_XML   = "<EventTypeName>";
	private static final String HINT_START_COND_EXPR_XML  = "</EventTypeName><ConditionalExpr>";
	private static final String HINT_END_COND_EXPR_XML    = "</ConditionalExpr>";
	private static final String END_OF_HINT_XML           = "</TriggerHint>";

	private final MessageCatalog          msgCat;
	private final TriggerTabPanel         parent;
	/**
	 * Keyed by panel display name, which is also the combo item text. The TreeMap keeps the combo
	 * sorted by name, and a later panel with an equal name replaces the earlier one.
	 */
	private final TreeMap                 eventTypePnls;
	/**
	 * Listeners told of event type changes; each one is also registered on every event type panel.
	 */
	private final ArrayList               lstnrs;
	private final JComboBox               evtTypeCombo  = new JComboBox();
	private final JTextField              condTxtFld    = new JTextField();
	private final JButton                 exprBtn       = new JButton();
	private TriggerDef                    viewingTrg;
	private JPanel                        topPnl;
	private JPanel                        currEvtPnl;


	/**
	 * Creates a new event trigger tab instance.
	 */
	EventTrigTab(TriggerTabPanel parent)
	{
		super();

		this.parent = parent;
		// msgCat must be set before buildUI, which reads it for every label and title.
		msgCat      = parent.getMsgCat();
		
		buildUI();
		// The panels and combo items are loaded only after buildUI has created the combo and
		// topPnl they are placed into.
		lstnrs         = new ArrayList();
		eventTypePnls = new TreeMap();

		loadEventTypePanels();

		// With no event types at all, no panel is shown and currEvtPnl stays null.
		if (evtTypeCombo.getItemCount() > 0)
		{
			evtTypeCombo.setSelectedIndex(0);

			String selectedItem = (String) evtTypeCombo.getSelectedItem();
			currEvtPnl = (EventTypePanel) eventTypePnls.get(selectedItem);
			topPnl.add(currEvtPnl, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,  
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 30, 0, 35), 0, 0));
		}

		// Registered after the combo is filled and preset, so that filling it does not run the
		// swap below while currEvtPnl is still null.
		evtTypeCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				// A selection change also delivers a DESELECTED event for the old item. Acting
				// only on SELECTED swaps the panel once per change.
				if(evt.getStateChange() == ItemEvent.SELECTED) {
					// Grid cell (2,0) holds exactly one event panel, so the old one is removed
					// before the new one is added.
					topPnl.remove(currEvtPnl);
					currEvtPnl = (EventTypePanel) eventTypePnls.get((String) evtTypeCombo.getSelectedItem());
					topPnl.add(currEvtPnl, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,  
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 30, 0, 35), 0, 0));

					// Fire the event type change notification to listeners before we
					// do the layout re-jig...
					fireEventChange(evtTypeCombo.getName());
					// Needed because the container's children changed after it was laid out.
					topPnl.validate();
					topPnl.repaint();
				}
			}
		});
	}

	/**
	 * Creates the various GUI components and inserts them in the trigger
	 * event property tab panel.
	 */
	private void buildUI()
	{
		setToolTipText(msgCat.getMsg("Define Event to Fire Trigger"));

		topPnl = new JPanel();
		topPnl.setLayout( new GridBagLayout() );
		TitledBorder  topTitledBorder = BorderFactory.createTitledBorder(msgCat.getMsg("Event"));
		topPnl.setBorder(topTitledBorder);

		JLabel label =new JLabel(msgCat.getMsg("Event Type:"));
		topPnl.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 40, 5, 0), 0, 0));
		topPnl.add(evtTypeCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,  
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		Dimension topSize = new Dimension(600,125);
		topPnl.setMinimumSize(topSize);
		topPnl.setPreferredSize(topSize);
		add(topPnl);

		// This name is what fireEventChange passes to listeners as the changed property.
		evtTypeCombo.setName("EventTypeCombo");

		JPanel btmPnl = new JPanel();
		TitledBorder btmTitledBorder = BorderFactory.createTitledBorder(msgCat.getMsg("Event Filter"));
		btmPnl.setBorder(btmTitledBorder);
		btmPnl.setLayout( new GridBagLayout() );
		Dimension btmSize = new Dimension(600,75);
		btmPnl.setMinimumSize(btmSize);
		btmPnl.setPreferredSize(btmSize);

		Dimension fldSize = new Dimension(200,20);
		condTxtFld.setMinimumSize(fldSize);
		condTxtFld.setPreferredSize(fldSize);

		exprBtn.setText(msgCat.getMsg("button.aPlusB.text"));
		// Stays disabled until setEditable(true) is called.
		exprBtn.setEnabled(false);
		exprBtn.setName("A+B...");
		exprBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// The buffer is read back after the dialog closes as the new expression.
				StringBuffer    buf = new StringBuffer(condTxtFld.getText());
				ExprBuilderDataStore dStore = new ExprBuilderDataStoreImpl();

				// Need to be able to get the UDA definitions for an
				// event filter (this is in the parent workflow application)
				dStore.setDocRepos(parent.getWFApp().getDocRepository());
				dStore.setSession(parent.getWFApp().getWFSession());

				// UDA items are disabled in the builder when editing an event filter.
				dStore.setDisableMask(ExprBuilderConstants.UDA);

				EventTypePanel etp = (EventTypePanel) eventTypePnls.get(
						(String) evtTypeCombo.getSelectedItem());
				// Without a panel for the selected item, the builder gets no event browser.
				if (etp != null)
				{
					EventBrowser eb = etp.getBrowser();
					dStore.setEventBrowser(eb);
				}

				ExpressionBuilderDlg aplusbdlg  = new ExpressionBuilderDlg(
						msgCat.getMsg("expressionBuilder.title"),
						dStore,
						buf,
						parent.getWFApp().getWFSession().getLocale());

				if (aplusbdlg != null)
				{
					WindowUtil.center(aplusbdlg);
					aplusbdlg.show();
					aplusbdlg.dispose();

					// An empty result leaves the current filter text unchanged.
					if (buf.length() > 0)
						condTxtFld.setText(JScriptScanner.getRepresentation(buf.toString(),""));
				}
			}
		});

		condTxtFld.setName("FilterExpression");
		btmPnl.add(new JLabel(msgCat.getMsg("Only process events where:")), 
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,  
						GridBagConstraints.WEST, 
						GridBagConstraints.NONE,
						new Insets(0, 5, 0, 0), 0, 0));
		btmPnl.add(condTxtFld, 
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,  
						GridBagConstraints.WEST, 
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 5, 0), 125, 0));
		btmPnl.add(exprBtn, 
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,  
						GridBagConstraints.CENTER, 
						GridBagConstraints.NONE,
						new Insets( 0, 10, 5, 106), 0, 0));

		add(btmPnl);
	}

	/**
	 * Displays the trigger property details in this panel.
	 */
	@Override
	public void setTrigger(TriggerDef viewingTrg)
	{
		this.viewingTrg = viewingTrg;

		// Stays null when the hint is empty or fails to load; the panels then receive a null
		// document.
		Document trigHintDoc = null;
		try
		{
			String hint = this.viewingTrg.getHint();
			if((hint != null) && (hint.length() > 0))
			{
				// Firstly set up the event panel configuration based on XML contained
				// in hint property.
				//
				trigHintDoc = loadFromHintXml(hint);
			}
		}
		catch(ModelException e)
		{
			Log.println(0,"EventTrigTab.setTrigger(): " + e);
			WindowUtil.errDlg(e.getErrorCode(), e);
		}
		catch(Throwable thr)
		{
			Log.println(0,"EventTrigTab.setTrigger(): " + thr);
			// Errors other than ModelException, XML parse errors included, are reported under
			// 21056.
			WindowUtil.errDlg(21056, thr);
		}

		// Pass on details of the current trigger to each of the available
		// event panels so that they can display the correct details.
		//
		Iterator all = eventTypePnls.values().iterator();
		// Every panel is updated, not only the selected one, so each stays in step with this
		// trigger.
		while(all.hasNext())
			((EventTypePanel) all.next()).setTrigger(viewingTrg, trigHintDoc);
	}

	/**
	 * Empties all the fields in this panel, used when we should not display
	 * any values. Essentially called for cases where an old displayed
	 * trigger has been deleted.
	 */
	@Override
	public void clear()
	{
		condTxtFld.setText("");

		// Pass on to sub panels for them to clear
		//
		Iterator va = eventTypePnls.values().iterator();
		while(va.hasNext())
		{
			EventTypePanel etp = (EventTypePanel) va.next();
			etp.clear();
		}
	}

	/**
	 * Cleans up the event type panels owned by this panel.
	 */
	@Override
	public void close()
	{
		Iterator va = eventTypePnls.values().iterator();
		while(va.hasNext())
		{
			EventTypePanel etp = (EventTypePanel) va.next();
			etp.close();
		}
	}

	/**
	 * Makes the trigger property details editable/uneditable based on the 
	 * value of the boolean parameter passed to this method.
	 */
	@Override
	public void setEditable(boolean editable)
	{
		evtTypeCombo.setEnabled(editable);
		condTxtFld.setEnabled(editable);
		exprBtn.setEnabled(editable);

		// Pass the enable status onto each of the event type panels.
		//
		Iterator va = eventTypePnls.values().iterator();
		while(va.hasNext())
		{
			EventTypePanel etp = (EventTypePanel) va.next();
			etp.setEditable(editable);
		}
	}

	/**
	 * Returns the number of event type panels currently available in this UI.
	 */
	public int getEventTypeCount()
	{
		return eventTypePnls.size();
	}

	/**
	 * Applies changes made to the definition of trigger details.
	 */
	@Override
	public void applyChanges()
	{
		// Nothing is written without a trigger, or when the plan is not in edit mode.
		if ((viewingTrg != null) && parent.getPlan().isInEditMode())
		{
			// Only ModelException is caught here. Any other exception propagates, including the
			// ClassCastException thrown when the trigger is not a CacheTriggerDefImpl.
			try
			{
				/*
				 * Empty all the current control conditions
				 * in reverse order so that we don't have to re-number everything
				 * as we go through the list and remove items.
				 */
				for(int i = viewingTrg.getControlConditions().length - 1; i >= 0; i--)
					viewingTrg.deleteControlCondition(i);

				// Get the current selected event type
				EventTypePanel etp = (EventTypePanel) eventTypePnls.get(
						(String) evtTypeCombo.getSelectedItem());

				String conditionalExpr = condTxtFld.getText().trim();
				StringBuffer hint = createHintXml(conditionalExpr);
				// etp.applyChanges runs before its hint XML is built, so the hint reflects the
				// panel's latest values.
				if (etp != null)
				{
					// Append the hint details specific to the event type.
					etp.applyChanges();
					hint.append(etp.createHintXml());
				}
				// The closing tag goes last so the panel XML sits inside the root, e.g.
				// <TriggerHint><EventTypeName>id</EventTypeName><ConditionalExpr>expr</ConditionalExpr>panel-xml</TriggerHint>.
				hint.append(END_OF_HINT_XML);
				viewingTrg.setHint(hint.toString());

				String cond = condTxtFld.getText().trim();
				// An empty filter adds no control condition, though the hint still carries an
				// empty ConditionalExpr.
				if (cond.length() > 0)
					viewingTrg.addControlCondition(cond);
				((CacheTriggerDefImpl)viewingTrg).setRelatedEventTypePnl(etp);				
			}
			catch(ModelException e)
			{
				Log.println(0,"EventTrigTab.applyChanges(): " + e);
				WindowUtil.errDlg(e.getErrorCode(),e);
			}
		}
	}

	/**
	 * Validates the changes in the trigger property details.
	 */
	@Override
	public boolean validateChanges()
	{
		boolean valid = true;

		// An empty combo means no event type was loaded; the 21051 error names the
		// TriggerEventType tag.
		if (evtTypeCombo.getItemCount() == 0)
		{
			ModelException e = new ModelException(21051);
			e.setParam(0, EVENT_TYPE_CONF_XML_TAG);
			WindowUtil.errDlg(e);
			valid = false;
		}
		else
		{
			// Validate the event type panel.
			EventTypePanel etp = (EventTypePanel) eventTypePnls.get(
					(String) evtTypeCombo.getSelectedItem());
			if (etp != null)
			{
				// Checks do not stop at the first failure, so a bad panel and a bad filter each
				// raise their own dialog.
				if (!etp.validateChanges())
					valid = false;
			}

			// Check the filter expression, if it exists
			String expr = condTxtFld.getText().trim();
			if (expr.length() > 0)
			{
				try
				{
					Reader r = new StringReader(expr);
					// Any exception from the parser, not only a syntax error, marks the filter
					// invalid.
					JSParser.getParseTree(r, "");
				}
				catch (Exception pe)
				{
					ModelException e = new ModelException(21060);
					e.setParam(0, expr);
					WindowUtil.errDlg(e);
					valid = false;
				}
			}
		}
		return valid;
	}

	/**
	 * Sets up the event panel  based on XML contained
	 * in the hint property.
	 */
	private Document loadFromHintXml(String hint) throws Exception
	{
		DocumentBuilderFactory docBldFact = DocumentBuilderFactory.newInstance();
		// Hints containing a DOCTYPE fail to parse, and entity references are not expanded.
		docBldFact.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		docBldFact.setExpandEntityReferences(false);
		DocumentBuilder xmlParser = docBldFact.newDocumentBuilder();
		Document retDoc= xmlParser.parse(new InputSource(new StringReader(hint)));

		// Check if Event type exists as expected.
		String eventTypeName = DOMUtils.textValueOf(retDoc.getDocumentElement(), "EventTypeName", true);
		// The hint must carry EventTypeName. Its value is matched against panel type ids, not
		// display names.
		if(eventTypeName == null)
			throw new ModelException(21056L, eventTypeName);

		// Ensure event type is known in this panel, if so then display the
		// correct item in the combo box.
		boolean unknownEvtType = true;
		Iterator all = eventTypePnls.values().iterator();
		while(all.hasNext())
		{
			EventTypePanel etp = (EventTypePanel) all.next();
			if(etp.getTypeId().equals(eventTypeName))
			{
				// Selecting by display name fires the combo listener when the item changes, which
				// swaps the shown panel and notifies listeners.
				evtTypeCombo.setSelectedItem(etp.getDisplayName());
				unknownEvtType = false;
				break;
			}
		}
		if(unknownEvtType)
			throw new ModelException(21051L, eventTypeName);

		String conditionalExpr = DOMUtils.textValueOf(retDoc.getDocumentElement(),"ConditionalExpr",true);
		// A missing ConditionalExpr leaves the filter field as it was.
		if(conditionalExpr != null)
			condTxtFld.setText(conditionalExpr);

		return retDoc;
	}

	/**
	 * Creates the start of the XML representation of event and condition details,
	 * for use as the trigger's hint value.
	 */
	private StringBuffer createHintXml(String conditionalExpr)
	{
		// The returned buffer is left open; the caller must append the panel XML and then
		// END_OF_HINT_XML.
		StringBuffer hint = new StringBuffer(START_OF_HINT_XML);
		// The type id, not the display name, is stored, because loadFromHintXml matches on
		// getTypeId.
		hint.append(HINT_START_EVT_TYPE_XML);

		// Store which event type panel is in use so that it can be
		// re-selected at a later time.
		//
		hint.append(XMLValidator.checkString(((EventTypePanel) eventTypePnls
				.get(evtTypeCombo.getSelectedItem())).getTypeId()));

		hint.append(HINT_START_COND_EXPR_XML).append(XMLValidator.checkString(conditionalExpr));
		hint.append(HINT_END_COND_EXPR_XML);

		return hint;
	}


	/**
	 * Loads all the event type configuration panels, sets them up and then loads
	 * them into the appropriate collection.
	 */
	private void loadEventTypePanels()
	{
		try
		{
			// Load each of the event type panels, these have the capability to inspect
			// details contained in trigger property definition and store appropriate
			// details. Will allow events defined from different sources to display in whatever
			// way required.
			//
			Document doc = getEventConfDocument();
			if (doc != null)
			{
				NodeList elems = doc.getElementsByTagName(EVENT_TYPE_CONF_XML_TAG);
				String eventTypeUiPanelId = null;
				// Each TriggerEventType record needs an Id and a UiPanelClassName. A record
				// missing either is reported and skipped.
				for(int i = 0; i < elems.getLength(); i++)
				{
					Node node = elems.item(i);
					try
					{
						eventTypeUiPanelId = DOMUtils.textValueOf(node, ID_CONF_XML_TAG, true);
						if(StringUtils.isEmpty(eventTypeUiPanelId))
						{
							WindowUtil.errDlg(21051,
									"Id");
							continue;
						}

						String uiPnlClassName = DOMUtils.textValueOf(node, UI_CLASS_CONF_XML_TAG, true);
						if(StringUtils.isEmpty(uiPnlClassName))
						{
							WindowUtil.errDlg(21051, UI_CLASS_CONF_XML_TAG);
							continue;
						}

						// The named class must extend EventTypePanel and have a public
						// (TriggerTabPanel, Node, String) constructor; otherwise only this record
						// fails.
						Class cls = Class.forName(uiPnlClassName);
						Class[] paramTypes = new Class[]{TriggerTabPanel.class, Node.class, String.class};
						Constructor con = cls.getConstructor(paramTypes);
						Object[] params = new Object[]{parent, node, eventTypeUiPanelId};
						EventTypePanel etp = (EventTypePanel) con.newInstance(params);
						// A null display name makes TreeMap.put throw, which is caught for this
						// record only.
						eventTypePnls.put(etp.getDisplayName(), etp);    				
					}
					catch(Exception e)
					{
						Log.println(0,"EventTrigTab.loadEventTypePanels(): " + e);
						WindowUtil.errDlg(21052, e);
					}
				}
			}
			// Added even without a configuration document. An exception from getEventConfDocument
			// skips it, leaving the combo empty.
			EventTypePanel xsEvtTypePnl = new XmlSchemaEventPanel(parent, "xmlschema");
			eventTypePnls.put(xsEvtTypePnl.getDisplayName(), xsEvtTypePnl);

			// Populate the combo box for selecting event types.
			Iterator all = eventTypePnls.keySet().iterator();
			// Items follow TreeMap key order, so the combo lists types sorted by display name.
			while(all.hasNext())
			{
				EventTypePanel etp = (EventTypePanel) eventTypePnls.get((String) all.next());
				evtTypeCombo.addItem(etp.getDisplayName());
			}
		}
		catch(Exception e)
		{
			Log.println(0,"EventTrigTab.loadEventTypePanels(): " + e);
			e.printStackTrace();
			WindowUtil.errDlg(21052, e);
		}
	}

	/**
	 * Gets XML document which has all the configuration for the various 
	 * trigger event types.
	 */
	private Document getEventConfDocument() throws Exception
	{
		// The file is fetched using the server option TWFServerBaseURL together with the file
		// name.
		Document retDoc = DataSourceConfParser.getXmlConfigFileDocument(
				parent.getWFApp().getWFSession().getServerOption("TWFServerBaseURL"),
				TRIG_EVT_TYPES_XML_CONF_FILE_NAME);
		return retDoc;
	}

	/**
	 * Adds the specified EventTypeChangeListener to the listener list.
	 */
	public void addEventTypeChangeListener(EventTypeChangeListener e)
	{
		lstnrs.add(e);

		// All panels are loaded in the constructor, so every panel gets the listener. Panel-level
		// changes then reach it as well as tab-level ones.
		Iterator all = eventTypePnls.values().iterator();
		while(all.hasNext())
			((EventTypePanel) all.next()).addEventTypeChangeListener(e);
	}

	/**
	 * Removes the specified EventTypeChangeListener from the listener list.
	 */
	public void removeEventTypeChangeListener(EventTypeChangeListener e)
	{
		lstnrs.remove(e);

		Iterator all = eventTypePnls.values().iterator();
		while(all.hasNext())
			((EventTypePanel) all.next()).removeEventTypeChangeListener(e);
	}

	/**
	 * Fires notification of change of event type to those listeners that are
	 * currently interested.
	 */
	public void fireEventChange(String prop)
	{
		// The event type is always "EventPanel" here; panels send their display name instead.
		EventTypeChangeEvent etce = new EventTypeChangeEvent(this,"EventPanel", prop);
		Iterator      evtLst      = lstnrs.iterator();
		while(evtLst.hasNext())
		{
			EventTypeChangeListener e = (EventTypeChangeListener) evtLst.next();
			e.eventTypeChanged(etce);
		}
	}

	/**
	 * Gets the EventBrowser for the currently selected EventTypePanel if any.
	 *
	 * @return the EventBrowser for the current event, or null if no event type panel is selected
	 */
	public EventBrowser getEventBrowser()
	{
		EventTypePanel evtPnl = (EventTypePanel) eventTypePnls.get(
				evtTypeCombo.getSelectedItem());
		// Null when nothing is selected or no panel matches the selected name.
		if (evtPnl == null)
			return null;

		return evtPnl.getBrowser();
	}

	/**
    * Gets the title for this tab
    * 
    * @return the related property tab name
    */
	@Override
	public String getTabTitle()
	{
		return msgCat.getMsg("Event");
	}

	/**
	 * Adds a reference entry to the given set if UDAs of the given owner are used
	 * in this tab. Called when deleting a UDA.
	 */
	public void getReferringProperties(String udaOwnerId, Set referringProperties, String trigName)
	{
		// Check if UDA included in filter condition
		if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaOwnerId, condTxtFld.getText()))
		{
			// Checks the text field as currently edited, so unapplied edits count. The entry reads
			// e.g. "T1 > Event", with the localized tab title.
			referringProperties.add(trigName+" > "+getTabTitle());	
		}
	}
}
