package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.common.XMLValidator;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Abstract base for JDBC trigger events. Subclasses define how schema, table and operations are
 * encoded into XPath control conditions and read back. The panel is its own EventBrowser, so
 * getBrowser returns this.
 */
public abstract class JdbcEventPanel extends EventTypePanel implements
		EventBrowser, ItemListener {
	private JComboBox schemaCombo = new JComboBox(); // through which table event
														// to get specified
	private JComboBox tblCombo = new JComboBox(); // in which table event to get
													// specified
	private JCheckBox insertChkBx = new JCheckBox();
	private JCheckBox updateChkBx = new JCheckBox();
	private JCheckBox deleteChkBx = new JCheckBox();
	private int operations; // operation for this JDBC event

	private MessageCatalog msgCat; // Message Catalog for i18n

	private JdbcBrowser myBrowser;

	// Trigger definition to which any change view applied
	private TriggerDef viewingTrg;

	/**
	 * Constructor
	 * 
	 * @param panel
	 *            Trigger tab panel
	 * @param node
	 *            Document node which describes the event name and data source
	 * @param eventType
	 *            String of the EventType i18n
	 */
	public JdbcEventPanel(TriggerTabPanel panel, Node node, String eventType)
			throws Exception {
		super(panel, eventType);
		// Set Display name as node name
		super.setDisplayName(DOMUtils.textValueOf(node, "Name", true));
		msgCat = new MessageCatalog(
				"com.belnonex.iflow.common.locale.DevMgrStrings");
		// The browser must exist before buildUI, which fills the schema list from it. If the data
		// source is misconfigured, createBrowser shows a dialog and throws, so construction fails.
		myBrowser = createBrowser(panel, node, eventType);
		buildUI();
	}

	/**
	 * Build GUI interface for JDBC event
	 */
	private void buildUI() throws Exception {
		// Operation check box panel
		JPanel btmPane = new JPanel();
		btmPane.setLayout(new BoxLayout(btmPane, BoxLayout.Y_AXIS));

		TitledBorder bd = BorderFactory
				.createTitledBorder(msgCat.getMsg("Operation"));
		btmPane.setBorder(bd);

		insertChkBx.setName("insertChkBx");
		insertChkBx.setText(msgCat.getMsg("Insert"));
		insertChkBx.addItemListener(this);
		btmPane.add(insertChkBx);
		updateChkBx.setName("updateChkBx");
		updateChkBx.setText(msgCat.getMsg("Update"));
		updateChkBx.addItemListener(this);
		btmPane.add(updateChkBx);
		deleteChkBx.setName("deleteChkBx");
		deleteChkBx.setText(msgCat.getMsg("Delete"));
		deleteChkBx.addItemListener(this);
		btmPane.add(deleteChkBx);

		schemaCombo.setName("schemaCombo");
		schemaCombo.setModel(new DefaultComboBoxModel(myBrowser.getSchemas()));
		// Both combos get the same fixed 50-pixel size, keeping the text height. The GridBag ipadx
		// of 60 below widens them further.
		Dimension d = new Dimension(50, schemaCombo.getPreferredSize().height);
		schemaCombo.setPreferredSize(d);
		schemaCombo.setMinimumSize(d);
		tblCombo.setMinimumSize(d);
		tblCombo.setPreferredSize(d);
		tblCombo.setName("tblCombo");

		setLayout(new GridBagLayout());
		add(btmPane, new GridBagConstraints(5, 0, 1, 2, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 10, 0, 10), 0, 0));

		add(tblCombo, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 5, 0, 0), 60, 0));

		add(new JLabel(msgCat.getMsg("Table:")), new GridBagConstraints(1, 1,
				1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));

		add(schemaCombo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 60, 0));

		add(new JLabel(msgCat.getMsg("Application:")), new GridBagConstraints(
				0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 4));

		// Listeners are attached only after the schema model is set, so the initial schema load
		// does not reach itemStateChanged.
		schemaCombo.addItemListener(this);
		tblCombo.addItemListener(this);

		// Without schemas the table combo stays empty, which validateChanges then rejects.
		if (schemaCombo.getItemCount() > 0)
			tblCombo.setModel(new DefaultComboBoxModel(myBrowser
					.getTableNames((String) schemaCombo.getSelectedItem())));
	}

	/**
	 * ItemStateChanged for ComboBox, JCheckBox
	 */
	public void itemStateChanged(ItemEvent evt) {
		try {
			// Swing sends a DESELECTED and a SELECTED event for each selection change, so this
			// branch reloads the tables and fires a change twice per switch.
			if (evt.getSource() == schemaCombo) {
				// When schemaname been changed , reset tblCombo items
				tblCombo.setModel(new DefaultComboBoxModel(myBrowser
						.getTableNames((String) schemaCombo.getSelectedItem())));
				fireEventChange("schemaCombo");
			} else if (evt.getSource() == tblCombo) {
				fireEventChange("tblCombo");
			} else if (evt.getSource() instanceof JCheckBox) {
				JCheckBox chk = (JCheckBox) evt.getSource();
				fireEventChange("operations");
			}
		} catch (SQLException ex) {
			Log.println(0, "JdbcEventPanel.Schema.itemStateChanged(): "
					+ ex);
			WindowUtil.errDlg(21053, ex);
			// After a failed table lookup the table list is left empty. No change is fired, and
			// validateChanges refuses the panel until a schema loads.
			tblCombo.removeAllItems();
		}
	}

	/**
	 * Get event browser associated to this event panel
	 * 
	 * @return Browser to be associated to dctivie node
	 */
	public EventBrowser getBrowser() {
		return this;
	}

	public void setTrigger(TriggerDef trg) {
		this.setTrigger(trg, null);
	}

	/**
	 * Set the trigger definition for this event panel
	 */
	public void setTrigger(TriggerDef trg, Document eventXML) {
		// The trigger is stored before anything is parsed, so applyChanges targets it even when
		// loading returns early.
		viewingTrg = trg;
		try {
			if (eventXML != null) {
				// Hint XML takes precedence over the trigger's own conditions. An empty trigger or
				// a non-matching hint leaves the controls as they were.
				if (!loadFromHintXml(eventXML))
					return;
			} else {
				String[] conditions = viewingTrg.getControlConditions();
				if (conditions.length <= 0)
					return;

				// Index 0 holds the event name and index 1 the table. That is the order
				// applyChanges adds them when getXPathForSchema returns null. With only one
				// condition, index 1 throws and the catch below reports error 21056.
				String name = getEventNameFromXPath(conditions[0]);
				// The name match ignores case. Triggers for other events leave the panel
				// unchanged.
				if (name.equalsIgnoreCase(this.getDisplayName())) { // matched
																	// xpath with
																	// this
																	// event
					tblCombo.setSelectedItem(getTableFromXPath(conditions[1]));
				}
			}
		} catch (Throwable e) {
			Log.println(0, "JdbcEventPanel.setTrigger(): " + e);
			e.printStackTrace();
			WindowUtil.errDlg(21056, e);
		}
	}

	/**
	 * Clear the data in event panel.
	 */
	public void clear() {
		this.insertChkBx.setSelected(false);
		this.updateChkBx.setSelected(false);
		this.deleteChkBx.setSelected(false);
		// The guards are needed because setSelectedIndex(0) on an empty combo throws
		// IllegalArgumentException.
		if (schemaCombo.getItemCount() > 0)
			this.schemaCombo.setSelectedIndex(0);
		if (tblCombo.getItemCount() > 0)
			this.tblCombo.setSelectedIndex(0);
		// A single "All" change is fired after the reset, in addition to any item events the
		// reselection caused.
		this.fireEventChange(new EventTypeChangeEvent(this, this
				.getDisplayName(), "All"));

	}

	/**
	 * Close browser
	 */
	public void close() {
		try {
			// Failures on close are only printed, so closing never throws.
			myBrowser.close();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets whether or not this event panel can accept changes made to its
	 * display components when it is in editable mode
	 * 
	 * @param enabled
	 */
	public void setEditable(boolean enabled) {
		schemaCombo.setEnabled(enabled);
		tblCombo.setEnabled(enabled);
		insertChkBx.setEnabled(enabled);
		updateChkBx.setEnabled(enabled);
		deleteChkBx.setEnabled(enabled);
	}

	/**
	 * Update the underlying trigger definition with changes that have been made
	 * in the panel
	 */
	public void applyChanges() {
		try {
			String controlCondition = null;
			// The event-name condition is always added. The others are added only when the
			// subclass returns non-null. This order is what setTrigger reads back by index.
			controlCondition = getXPathForEventName(getDisplayName());
			viewingTrg.addControlCondition(controlCondition);

			controlCondition = getXPathForSchema((String) schemaCombo
					.getSelectedItem());
			if (controlCondition != null)
				viewingTrg.addControlCondition(controlCondition);

			controlCondition = getXPathForTable((String) tblCombo
					.getSelectedItem());
			if (controlCondition != null)
				viewingTrg.addControlCondition(controlCondition);

			controlCondition = getXPathForOperations(insertChkBx.isSelected(),
					updateChkBx.isSelected(), deleteChkBx.isSelected());
			if (controlCondition != null)
				viewingTrg.addControlCondition(controlCondition);

		} catch (ModelException ex) {
			Log.println(0, "JdbcEventPanel.applyChanges(): " + ex);
			WindowUtil.errDlg(ex.getErrorCode(), ex);
		}
	}

	/**
	 * Create new Jdbc browser object
	 * 
	 * @param panel
	 *            Trigger tab panel referenced by this event panel
	 * @param node
	 *            Document node
	 * @param eventType
	 *            String of the event type i18n
	 */
	private JdbcBrowser createBrowser(TriggerTabPanel panel, Node node,
			String eventType) throws Exception {
		// DataSourceName, DriverClassName and URL are required. Each missing one shows error 21050
		// and throws. UserName and Password may be absent and are passed on as null.
		String dsName = null;
		String dsClassName = null;
		String url = null;
		String userName = null;
		String password = null;

		dsName = DOMUtils.textValueOf(node, "DataSourceName", true);
		if (dsName == null || dsName.length() == 0) {
			ModelException me = new ModelException(21050L, "DataSourceName");
			WindowUtil.errDlg(me.getErrorCode(), me);
			throw me;
		}

		// Data source properties are looked up by name through the server's TWFServerBaseURL
		// option.
		Hashtable dbProperties = DataSourceConfParser.getInstance(
				panel.getWFApp().getWFSession().getServerOption(
						"TWFServerBaseURL")).getDsProperties(dsName);

		dsClassName = (String) dbProperties.get("DriverClassName");
		if (dsClassName == null || dsClassName.length() == 0) {
			ModelException me = new ModelException(21050L,
					"DriverClassName : " + dsName);
			WindowUtil.errDlg(me.getErrorCode(), me);
			throw me;
		}
		url = (String) dbProperties.get("URL");
		if (url == null || url.length() == 0) {
			ModelException me = new ModelException(21050L, "URL : " + dsName);
			WindowUtil.errDlg(me.getErrorCode(), me);
			throw me;
		}
		userName = (String) dbProperties.get("UserName");
		password = (String) dbProperties.get("Password");
		return createJdbcBrowser(dsClassName, url, userName, password);
	}

	/**
	 * Factory method to create the relevant JDBC browser
	 * 
	 * @param className
	 *            JDBC driver class name
	 * @param url
	 *            URL string
	 * @param userName
	 *            String to login user name
	 * @param password
	 *            String to login password
	 */
	protected JdbcBrowser createJdbcBrowser(String className, String url,
			String userName, String password) throws Exception {
		// Overrides run from within the superclass constructor, before the subclass's own fields
		// are initialised.
		return new JdbcBrowser(className, url, userName, password);
	}

	/**
	 * Get the element names in this JDBC event
	 * 
	 * @return array of element
	 */
	public String[] getElementNames() {
		try {
			// Columns of the currently selected schema and table. The result is an empty array
			// after an SQL failure.
			return myBrowser.geColumnNames((String) schemaCombo
					.getSelectedItem(), (String) tblCombo.getSelectedItem());
		} catch (SQLException ex) {
			Log.println(0, "JdbcEventPanel.getElementNames(): " + ex);
			WindowUtil.errDlg(21053, ex);
		}
		return new String[0];
	}

	/**
	 * Whether this mapping condition involves Database events (i.e. expression
	 * in Tab4)
	 * 
	 * @return boolean if expression
	 */
	public boolean requiresBeforeAfter() {
		// True when update is selected, or when both insert and delete are. Insert alone or delete
		// alone gives false.
		return (this.updateChkBx.isSelected() || (this.insertChkBx
				.isSelected() && this.deleteChkBx.isSelected()));
	}

	/**
	 * Get before after
	 * 
	 * @return default before after
	 */
	public String getDefaultBeforeAfterValue() {
		// Delete as the only operation gives "Before"; every other combination gives "After". The
		// result is localised text from the catalog, not a fixed literal.
		String rtnValue = msgCat.getMsg("After");
		if (deleteChkBx.isSelected() && !insertChkBx.isSelected()
				&& !updateChkBx.isSelected())
			rtnValue = msgCat.getMsg("Before");
		return rtnValue;
	}

	/**
	 * Get DataItem reference type for given element
	 * 
	 * @param element
	 *            Name of the element
	 * @return Array of the DataItem reference type
	 */
 	public String[] getDataItemRefTypeForElement(String element) {
		try {
			return myBrowser.getDataItemRefTypeForColumn(
					(String) schemaCombo.getSelectedItem(), (String) tblCombo
							.getSelectedItem(), element);
		} catch (Throwable ex) {
			Log.println(0,
					"JdbcEventPanel.getDataItemRefTypeForElement(): " + ex);
			WindowUtil.errDlg(21053, ex);
		}
		// Unlike getElementNames, this returns null on failure, after the error dialog.
		return null;
	}

 	public DataItemRef createNewDataItemRefForElement(String elemName,
			String refName, Plan plan)throws ModelException {
 			try {
 				return myBrowser.createNewDataItemRefForElement(
 						(String) schemaCombo.getSelectedItem(),
 						(String) tblCombo.getSelectedItem(), elemName, refName,
 						plan);
 			} catch (SQLException ex) {
 				Log.println(0,
 						"JdbcEventPanel.createNewDataItemRefForElement(): " + ex);
 				WindowUtil.errDlg(21053, ex);
 			}
 			// Null follows an SQL failure. Other ModelExceptions from the browser reach the
 			// caller.
 			return null;
 		}

 	public int getDataTypeScale(String elemName) {
 			try {
 				return myBrowser.getDataTypeScaleForColumn((String) schemaCombo
 						.getSelectedItem(), (String) tblCombo.getSelectedItem(),
 						elemName);
 			} catch (Throwable ex) {
 				Log.println(0, "JdbcEventPanel.getDataTypeScale(): "
 						+ ex);
 				WindowUtil.errDlg(21053, ex);
 			}
 			// 0 on failure cannot be told apart from a real scale of 0.
 			return 0;
 		}

 	/**
 	 * Validate changes made in panel and prompt if invalid changes have been
 	 * made
 	 * 
 	 * @return boolean if change is valid
 	 */
 	public boolean validateChanges() {
 		// A schema and a table must be available, and at least one operation must be selected.
 		if (schemaCombo.getItemCount() == 0 || tblCombo.getItemCount() == 0) {
 			WindowUtil.errDlg(21054);
 			return false;
 		}
 		if (!insertChkBx.isSelected() && !updateChkBx.isSelected()
 				&& !deleteChkBx.isSelected()) {
 			WindowUtil.errDlg(21055);
 			return false;
 		}

 		return true;
 	}

 	// HintXML format
 	// <EventType>JDBC</EventType><Schema/><Table/>
 	// <Operations><Insert/><Update/><Delete/></Operations>
 	String createHintXml() {
 		// Names go through XMLValidator.checkString. The booleans are written as "true"/"false",
 		// which getOperationsFromHintXml reads back with Boolean.valueOf.
 		StringBuffer sBuf = new StringBuffer("<EventType>JDBC</EventType>");
 		sBuf.append("<Schema>").append(XMLValidator.checkString((String)schemaCombo.getSelectedItem()));
 		sBuf.append("</Schema><Table>").append(XMLValidator.checkString((String)tblCombo.getSelectedItem()));
 		sBuf.append("</Table><Operations><Insert>").append(insertChkBx.isSelected());
 		sBuf.append("</Insert><Update>").append(updateChkBx.isSelected());
 		sBuf.append("</Update><Delete>").append(deleteChkBx.isSelected());
 		sBuf.append("</Delete></Operations>");
 		return sBuf.toString();
 	}

 	private boolean loadFromHintXml(Document eventXML) throws Exception {
 		String eventType = DOMUtils.textValueOf(eventXML.getDocumentElement(), "EventType", true);
 		// Absent or non-JDBC hints return false, leaving the controls untouched.
 		if (eventType == null || !eventType.equalsIgnoreCase("jdbc"))
 			return false;

 		// get Schema
 		String schemaName = getSchemaNameFromHintXml(eventXML);
 		if (schemaName == null)
 			return false;
 		// The schema must be set before the table, since the schema change reloads the table list
 		// and would discard an earlier table choice. A name missing from a non-editable combo
 		// leaves the selection unchanged.
 		schemaCombo.setSelectedItem(schemaName);
 		// get Table
 		String tableName = getTableNameFromHintXml(eventXML);
 		if (tableName == null)
 			return false;
 		tblCombo.setSelectedItem(tableName);
 		// get Operations
 		boolean[] ops = getOperationsFromHintXml(eventXML);
 		// The array is always in the order insert, update, delete. Overrides must keep that order.
 		insertChkBx.setSelected(ops[0]);
 		updateChkBx.setSelected(ops[1]);
 		deleteChkBx.setSelected(ops[2]);

 		return true;
 	}

 	protected String getSchemaNameFromHintXml(Document eventXML)
 			throws Exception {
 		return DOMUtils
 				.textValueOf(eventXML.getDocumentElement(), "Schema", true);
 	}

 	protected String getTableNameFromHintXml(Document eventXML) throws Exception {
 		return DOMUtils.textValueOf(eventXML.getDocumentElement(), "Table", true);
 	}

 	protected boolean[] getOperationsFromHintXml(Document eventXML) throws Exception {
 		boolean[] ops = new boolean[3];
 		for (int i = 0; i < 3; i++)
 			ops[i] = false;
 		Node node = DOMUtils.getFirstNodeByTagName(eventXML.getDocumentElement(), "Operations");
 		// Without an Operations element all three stay false.
 		if (node == null)
 			return ops;

 		// Boolean.valueOf gives false for a missing element or any text other than "true",
 		// ignoring case.
 		ops[0] = Boolean.valueOf(DOMUtils.textValueOf(node, "Insert", true))
 				.booleanValue();
 		ops[1] = Boolean.valueOf(DOMUtils.textValueOf(node, "Update", true))
 				.booleanValue();
 		ops[2] = Boolean.valueOf(DOMUtils.textValueOf(node, "Delete", true))
 				.booleanValue();
 		return ops;
 	}

 	/**
 	 * Get XPath for JDBC event name
 	 * 
 	 * @param resourceName
 	 *            Name of the JDBC event
 	 * @return String for xpath
 	 */
 	public abstract String getXPathForEventName(String resourceName);

 	/**
 	 * Get XPath for given schema name
 	 * 
 	 * @param schemaName
 	 *            Name of the schema
 	 * @return String for xpath
 	 */
 	public abstract String getXPathForSchema(String schemaName);

 	/**
 	 * Get XPath for given table name
 	 * 
 	 * @param tableName
 	 *            Name of the table
 	 * @return String for xpath
 	 */
 	public abstract String getXPathForTable(String tableName);

	/**
	 * Get XPath for JDBC event operations
	 * 
	 * @param insert
	 *            boolean for insert operation
	 * @param update
	 *            boolean for update operation
	 * @param delete
	 *            boolean for delete operation
	 * @return String for xpath
	 */
 	public abstract String getXPathForOperations(boolean insert,
			boolean update, boolean delete);

	/**
	 * Get the XPath for event name
	 * 
	 * @param xPath
	 *            Xpath string for event name
	 * @return Event name
	 */
 	public abstract String getEventNameFromXPath(String xPath)
 			throws ParseException;

	/**
	 * Get the XPath for schema name
	 * 
	 * @param xPath
	 *            Xpath string for schema name
	 * @return Schema name
	 */
 	public abstract String getSchemaFromXPath(String xPath)
 			throws ParseException;

	/**
	 * Get the XPath for table name
	 * 
	 * @param xPath
	 *            Xpath string for table name
	 * @return Table name
	 */
 	public abstract String getTableFromXPath(String xPath)
 			throws ParseException;

	/**
	 * Get the XPath for operations
	 * 
	 * @param xPath
	 *            Xpath string for operations
	 * @return Operations array
	 */
 	public abstract boolean[] getOperationsFromXPath(String xPath)
 			throws ParseException;
}
