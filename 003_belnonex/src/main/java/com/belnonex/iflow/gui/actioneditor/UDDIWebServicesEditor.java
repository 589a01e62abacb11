/*
 * Edits a workflow action that calls a SOAP web service. The user gives a WSDL location, picks a
 * service, port and operation parsed from it, builds the request either as XML text or through an
 * XPath-to-UDA table, maps response XPaths onto UDAs, and can test the call. show() builds the
 * tabs, loads the action's positional argument list into the controls and opens the dialog;
 * windowOpened() then reparses the WSDL for the saved selection and puts the stored request back.
 * Combo item events, tab changes and button actions all share state such as serviceList,
 * serviceEndPointUrl, the saved service/port/operation triple and the XML/TABLE action command of
 * btnXml. handleOk() validates, folds the input table back into the message and writes every value
 * into the action in the same positional order that populateValues() reads.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.planview.SetDialogLookAndFeel;
import com.belnonex.iflow.gui.planview.TWFAGP;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.AppletWSDLParser;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.gui.util.OperationInfo;
import com.belnonex.iflow.gui.util.PortInfo;
import com.belnonex.iflow.gui.util.ServiceInfo;
import com.belnonex.iflow.gui.util.UDAUtil;
import com.belnonex.iflow.gui.util.WSDLOperationRequisite;
import com.belnonex.iflow.gui.util.WSDLParser;
import com.belnonex.iflow.gui.util.WSDLResponseMessageUtil;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAConsistencyKeeperInPropertiesView;
import com.belnonex.iflow.gui.xmluda.MapUdaTableModel;
import com.belnonex.iflow.gui.xmluda.UDACellEditor;
import com.belnonex.iflow.gui.xmluda.UDAXPathCellEditor;
import com.belnonex.iflow.gui.xmluda.WSDLResponseXPathCellEditor;
import com.belnonex.iflow.gui.xmluda.XPathCellEditor;
import com.belnonex.iflow.gui.xmluda.XPathCellRenderer;
import com.belnonex.iflow.gui.xmluda.XPathTableRowInfo;
import com.belnonex.iflow.gui.xmluda.XPathTableUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.utilities.AppVariableHelper;
import com.belnonex.iflow.utilities.XPATHUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.commons.lang3.StringUtils;

/**
 * Listens as ChangeListener to the tab pane and as ItemListener to the service, port, operation
 * and end-point combos; button and menu-item actions arrive through processActionEvent().
 */
public class UDDIWebServicesEditor extends GraphicalActionEditorImpl	implements ChangeListener, ItemListener {

	/**
	 * Context menu of the request text area; its items insert placeholder tags such as {{Field
	 * name }} at the caret, and menuField and menuXml are submenus with one item per UDA of the
	 * plan.
	 */
	protected JPopupMenu popup;
	protected JMenu menuField;
	protected JMenuItem menuJs;
	protected JMenu menuXml;
	protected JMenuItem menuJsXml;

	protected JTextArea txtInputSoapMsg;

	protected JTable tblInputMapping;

	/**
	 * Both mapping tables have three columns; for the output table the order is fixed by the
	 * OUTPUT_*_COL_IDX constants and matches columnNamesForUdaMapping.
	 */
	private static final int INPUT_NO_OF_COLS = 3;
	private static final int OUTPUT_NO_OF_COLS = 3;
	
	// Table row action types
	private static final int REMOVE_ROW = 1;
	/**
	 * Modes for reconstructOutputTable(): ADD_ROW appends an empty row, REMOVE_ROW drops the
	 * selected rows, and UPDATE_ROW only rebuilds the table so its cell editors pick up fresh
	 * candidates.
	 */
	private static final int ADD_ROW = 0;
	private static final int UPDATE_ROW = 2;
	
	/**
	 * Input table columns: 0 is the XPath into the request (never editable), 1 the value or UDA
	 * name, 2 the XPath inside that UDA.
	 */
	private static final int INPUT_UDA_COL_INDEX = 1;
	private static final int INPUT_UDA_XPATH_COL_INDEX = 2;
	
	private static final int OUTPUT_TARGET_UDA_COL_IDX = 0;
	private static final int OUTPUT_TARGET_XPATH_COL_IDX = 1; 
	private static final int OUTPUT_SOURCE_XPATH_COL_IDX = 2; 
	// for XPathCellEditor
	private static final boolean SUPPRESS_NAMESPACE_AT_XPATH_CANDIDATE = true; 
	/**
	 * Passed, together with the namespace flag, only to the input table's UDA-XPath editor and
	 * renderer; the output table's editor gets just the namespace flag.
	 */
	private static final boolean SELECTABLE_ONLY_COMPLEX_UDA_AT_XPATH_CANDIDATE = true;
	
	private static final String APP_VARIABLE_FILE_NAME = "Appvariable.xml";
	/**
	 * Application variables appear in the end-point combo wrapped in this character on both sides,
	 * e.g. variable EP is listed as %EP%; the wrapping is stripped before a variable is looked up
	 * or stored.
	 */
	private static final String APP_VARIABLE_UDA_PREFIX = "%";
	 
	private JPanel generalTab;
	private JLabel lblWsdlLoc; // WSDL Location
	/**
	 * Keeps both the displayed text and an expression form; getWsdlUrl() resolves the expression
	 * through a UDA or application variable when isUDA() says it is one.
	 */
	private UddiWsdlLocation txtWsdlLoc; // WSDL Location

	private JPanel operationsTab;
	private JLabel lblService; // Service
	private JComboBox cbxService; // Service
	private JLabel lblPort; // Port
	private JComboBox cbxPort; // Port
	private JLabel lblOperation; // Operation
	private JComboBox cbxOperation; // Operation

	private JPanel inputTab;
	private JCheckBox chkInputUda; // Request
	private JLabel lblInputSoapMsg; // SOAP Message
	private JButton btnXml; // Table/XML
	private JComboBox cbxInputUda; // Request

	private JPanel outputTab;
	private JTable tblUdaMapping; // Reply
	private JButton btnAdd; // Add
	private JButton btnRemove; // Remove
	private final JScrollPane descSpane = new JScrollPane();
	private final JScrollPane inputSpane = new JScrollPane();
	private final JScrollPane xpathSpane = new JScrollPane();
	private final JScrollPane testOutputSpane = new JScrollPane();

	private JPanel securityTab;
	private JLabel lblPwd; // Password

	private JTextField txtUserName; //
	private JPasswordField txtPwd; //

	private JPanel testTab;
	private JTextArea txtOutputSoapMsg; //
	private JButton btnTest; // Test
	/**
	 * Request text stashed when the UDA checkbox is ticked so unticking can restore it; also
	 * refreshed whenever an operation's template is loaded.
	 */
	private String previousInputMsg = "";
	/**
	 * URL of the last successful parse; parseWsdlAndPopulate() skips reparsing when the current
	 * URL matches it, and validateEntries() refuses to save when they differ.
	 */
	private String previousWsdlUrl = "";
	/**
	 * Last selected names, compared without case by the three combo handlers.
	 */
	private String previousServiceName = "";
	private String previousPortName = "";
	private String previousOperationName = "";
	/**
	 * Tab shown before the latest change, so stateChanged() can tell when the user leaves the
	 * input tab (index 2).
	 */
	private int perviousTabIndex = 0;
	private final String[] columnNamesForUdaMapping;
	private final String[] columnNamesForInputMapping;
	
	/**
	 * SOAPAction and endpoint of the chosen operation, set from OperationInfo or from the saved
	 * additional parameters; while serviceEndPointUrl is still null, handleTestButton() does
	 * nothing.
	 */
	private String soapAction = null;
	private String serviceEndPointUrl = null;
	private String httpProxyHost = null;
	private String httpProxyPort = null;
	/**
	 * Result of the last WSDL parse: null before any parse and an empty list after a failed one.
	 * The combo handlers walk it to find ports and operations by name.
	 */
	private List<ServiceInfo> serviceList;
	/**
	 * Text last checked by the focus listener and the outcome, so leaving the text area again
	 * without edits neither reparses nor repeats an error dialog.
	 */
	private String soapRequestMessage = null;
	private boolean validateSoapRequestMessage = false;
	/**
	 * While initialFlag is true, during show(), errors are parked in initialException instead of
	 * being shown over a dialog that is not open yet; windowOpened() shows and clears it.
	 */
	private Exception initialException = null;
	private boolean initialFlag = true;
	private AppVariableHelper appVariableHelper;
	/**
	 * Response XPath candidates for the current operation; each rebuild of the output table hands
	 * this list to the source-XPath editor.
	 */
	private List<String> responseMessageXpaths = new ArrayList<String>();
	private JComboBox endPointComboBox;
	/**
	 * UDA name to endpoint URL, filled by the Store button and handed to
	 * WindowUtil.setChangedUdaMap() on OK.
	 */
	private final HashMap <String, String> variableForEndpointStoreMap = new HashMap <String, String>();
	private JTextField endPointValueTextField;
	private JButton endPointStoreButton;
	/**
	 * Application variable name, without the % wrapping, to endpoint URL; written through
	 * appVariableHelper and saved on OK.
	 */
	private final HashMap <String, String> variableForEndpointAppvariableMap = new HashMap <String, String>();
	
	/**
	 * Service, port and operation read from the action. While the combos still show this triple,
	 * isSavedJavaAction() is false and the stored request is not overwritten by a template; the
	 * triple is cleared once a different selection loads one.
	 */
	private String savedService = "";
	private String savedPort = "";
	private String savedOpn = "";
	/**
	 * Stored request message, applied by setTextInputSoapMessage() after a WSDL parse has written
	 * the template; it is cleared only once a parse has finished.
	 */
	private String reqMsg;
	private boolean isFinishedNewInputSoapMessage;
	
	private final String invalidDataTitle = msgCat.getMsg("dialog.invalidData.title");
	
	/**
	 * Action commands of btnXml: XML while the table is shown (the button offers the XML view),
	 * TABLE while the text area is shown. The label is translated, so the code tests these
	 * commands instead of the label.
	 */
	private static final String TABLE_ACTION_COMMAND="TABLE";
	private static final String XML_ACTION_COMMAND="XML";

	/**
	 * Column headers are translated; isComplexDataTypeUDARow() and createInputTable() look columns
	 * up by these same translated names, so they must stay in step.
	 */
	public UDDIWebServicesEditor() {
		setDefaultNamePrefix(this.msgCat.getMsg("WebServiceCall_"));
		columnNamesForUdaMapping = new String[] {
				this.msgCat.getMsg("UDA Name"),
				this.msgCat.getMsg("XPath of UDA"),
				this.msgCat.getMsg("XPath Expression")
		};
		
		columnNamesForInputMapping = new String[] {
				this.msgCat.getMsg("XPath"),
				this.msgCat.getMsg("Value"),
				this.msgCat.getMsg("XPath of UDA")
		};
	}

	/**
	 * This method initializes and shows this dialog box and its contents.
	 */
	public void show() {
		// initialFlag stays true until the values are loaded, so errors found meanwhile wait for
		// windowOpened().
		initialFlag = true;
		// The controls must exist before populateValues() writes into them.
		buildUI();
		try {
			setUpProxy();
			populateValues();
			initialFlag = false;
		} catch (Exception e) {
			initialFlag = false;
			Log.printStack(0, e);
			// the exception is displayed in windowOpened();
			initialException = new ModelException(19508, e);
		}
		// Runs after loading because it reads whether a request UDA is selected to set the
		// checkbox; a failed load still gets enabled controls and an open dialog.
		enableControls();
		showDialog();
	}

	/**
	 * Reads the action's argument list by position: 0 WSDL, 1 service, 2 port, 3 operation, 4
	 * request UDA, 5 request message, 6 output mapping XML, 8 user name, 9 password and optionally
	 * 11 additional parameters. updateAction() writes the same positions, so the two must change
	 * together.
	 */
	private void populateValues() throws Exception {
		txtName.setText(action.getActionName()); // Name
		txtDescription.setText(action.getActionDescription()); // Description
		// Application variables must be loaded before the end-point combo is filled with them.
		loadAppVariableHelper();
		setItemForEndPointComboBox();

		// A new action has no stored arguments; only name, description and the end-point list are
		// set.
		if (brandNewAction) return;

		// Fill action editor with the details from action
		String[] argumentList = Utils.getParametersList(action.getArgumentsUDANames());

		String wsdlLocation = argumentList[0];
		txtWsdlLoc.setText(wsdlLocation); // wsdl
		Log.println(3, "Wsdl Location : " + wsdlLocation);

		// in order to avoid invoking setInputSoapMessageText() when filling
		// combo, it needs removing listener before filling.
		removeListener();
		
		// Each combo gets just the saved value as its only item so the selection is visible before
		// any parse; serviceList is still null here, which is another reason the item listeners
		// are off.
		savedService = JSConversions.unquote4JS(argumentList[1]);
		cbxService.addItem(savedService);
		cbxService.setSelectedItem(savedService); // service
		Log.println(3, "Service : " + savedService);

		savedPort = JSConversions.unquote4JS(argumentList[2]);
		cbxPort.addItem(savedPort);
		cbxPort.setSelectedItem(savedPort); // port
		Log.println(3, "Port : " + savedPort);

		savedOpn = JSConversions.unquote4JS(argumentList[3]);
		cbxOperation.addItem(savedOpn);
		cbxOperation.setSelectedItem(savedOpn); // operation
		Log.println(3, "Operation : " + savedOpn);

		addListener();

		String requestUda = JSConversions.unquote4JS(argumentList[4]);
		setSelectedInCbxInputUda(requestUda);
		Log.println(3, "Request Uda : " + requestUda);

		// Kept aside rather than shown: the parse in windowOpened() first writes the operation
		// template into the text area, and setTextInputSoapMessage() then puts this text back.
		reqMsg = JSConversions.unquote4JS(argumentList[5]);
		// get SOAP Request Message in gui.

		// Output parameter Mappings
		String outputParams = JSConversions.unquote4JS(argumentList[6]);
		Log.println(3, "Output UDA Mapping : " + outputParams);
		// The mapping XML becomes rows of target UDA, target XPath and source XPath; a parse
		// failure is only logged and leaves the empty output table built by buildUI().
		if (StringUtils.isNotBlank(outputParams)) {
			try {
				org.w3c.dom.Document doc = DOMUtils.convertStringToDocument(outputParams, true, true);
				XPathTableRowInfo[] irows = XPathTableUtil.constructParams(doc);

				String[][] params = new String[irows.length][OUTPUT_NO_OF_COLS];
				for (int i = 0; i < irows.length; i++) {
					XPathTableRowInfo rowInfo = irows[i];
					params[i][OUTPUT_TARGET_UDA_COL_IDX] = rowInfo.getTargetUDAName();
					params[i][OUTPUT_TARGET_XPATH_COL_IDX] = rowInfo.getTargetXPath();
					params[i][OUTPUT_SOURCE_XPATH_COL_IDX] = rowInfo.getSourceXPath();
				}
				createOutputTable(columnNamesForUdaMapping, params);
			} catch (Exception e) {
				Log.printStack(0, e);
				Log.println(0, "UDDIWebServicesEditor: populateValues(): " + e.getMessage());
			}
		}

		// Security 
		txtUserName.setText(JSConversions.unquote4JS(argumentList[8])); // Username
		txtPwd.setText(JSConversions.unquote4JS(argumentList[9])); // Password	
		
		// Actions saved without the additional-parameter element have eleven or fewer entries;
		// SoapAction and endpoint then stay null until an operation is chosen.
		if (argumentList.length <= 11) {
			return;
		}

		try {
			// Reads the element written by getAdditionalParams(): SoapAction, ServiceEndPointURL
			// and, if present, ServiceEndPointURLJS, which selects the matching end-point combo
			// entry.
			Map params11 = UDDIWebServiceXmlParser.parseAdditionalParams(JSConversions.unquote4JS(argumentList[11]));
			if (!params11.isEmpty()) {
				this.soapAction = (String) params11.get("SoapAction");
				this.serviceEndPointUrl = (String) params11.get("ServiceEndPointURL");
				setAdditionalParamsForServiceEndPointURLJS((String) params11.get("ServiceEndPointURLJS"));
			}
		} catch (Exception ex) {
			// populateValues() runs only from show() while initialFlag is true, so this error is
			// deferred to windowOpened().
			if (initialFlag) {
				initialException = ex;
			} else {
				WindowUtil.errDlg(this.msgCat.getMsg("Error occured while setting the service parameters"), ex);
			}
		}
	}

	/**
	 * A blank name means the request comes from the text area rather than from a UDA.
	 */
	private void setSelectedInCbxInputUda(String udaName) {
		if (StringUtils.isBlank(udaName)) {
			// No selected item means no request UDA. enableControls reads it to set the checkbox.
			cbxInputUda.setSelectedIndex(-1);
			return;
		}
		// Set through the model, so a stored name that is not in the plan's UDA list is still
		// shown; the non-editable box itself would keep its first entry.
		cbxInputUda.getModel().setSelectedItem(udaName);
	}

	/**
	 * Creates the helper at most once. With no local root directory it stays null; the helper is
	 * assigned before load(), so a failed load still leaves an unloaded helper in place and only a
	 * log line.
	 */
	private void loadAppVariableHelper() {
		String rootDirectory = LocalDMSInfo.getRootDirectory();
		if (rootDirectory == null) return;
		try {
			if ( appVariableHelper == null ) {
				appVariableHelper = new AppVariableHelper();
				loadAppVariableHelper(rootDirectory);
			}
		} catch (Exception e) {
			Log.println(0, "Failed to load application variables");
		}
	}

	/**
	 * Starts the end-point combo with an empty entry at index 0 meaning no variable;
	 * setAdditionalParamsForServiceEndPointURLJS() relies on that slot when inserting at index 1.
	 */
	private JComboBox setVariableForEndPointComboBox() {
		JComboBox newEndPointComboBox = new JComboBox();
		newEndPointComboBox.addItem("");
		return newEndPointComboBox;
	}
	
	/**
	 * Lists string UDAs first, then application variables as %name%, and leaves the blank entry
	 * selected.
	 */
	private void setItemForEndPointComboBox() {
		setUDAItemForEndPointComboBox();
		setApplicationVariableItemForEndPointComboBox();
		endPointComboBox.setSelectedItem("");		
	}
	
	/**
	 * Only STRING UDAs that UDAConsistencyKeeperInPropertiesView does not report as internal are
	 * offered as endpoint holders.
	 */
	private void setUDAItemForEndPointComboBox() {
		String[] udaList = UDAUtil.getUDAList(
				new String[] {"STRING"}, plan);
		UDAConsistencyKeeperInPropertiesView app = new UDAConsistencyKeeperInPropertiesView(plan);
		for (int i = 0; i < udaList.length; i++) {
			if (!app.isInternallyUDAs(udaList[i])) {
				endPointComboBox.addItem(udaList[i]);
			}
		}
	}

	/**
	 * Reloads the variable file through getApplicationVariables(); an empty set adds nothing.
	 */
	private void setApplicationVariableItemForEndPointComboBox() {
		Iterator variableIterator = getApplicationVariables().iterator();
		while ( variableIterator.hasNext() ) {
			endPointComboBox.addItem(
					APP_VARIABLE_UDA_PREFIX + variableIterator.next() + APP_VARIABLE_UDA_PREFIX);
		}
	}

	/**
	 * Serialises the editor into the action's argument string, one makeETags element per position
	 * in the order populateValues() reads; positions 7 and 10 hold the fixed texts attachments and
	 * sec. Errors are reported here, but handleOk() still goes on and closes the dialog.
	 */
	private void updateAction() {
		try {
			// Remove all empty field tags from the input the soap message
			removeAllEmptyFieldTags();	
			action.setActionName(txtName.getText());
			action.setActionDescription(txtDescription.getText());
			StringBuilder argValue = new StringBuilder();
			argValue.append(Utils.makeETags(txtWsdlLoc.getExpression(), false)); // WSDL

			argValue.append(Utils.makeETags((String) cbxService.getSelectedItem(), true)); // Service
			argValue.append(Utils.makeETags((String) cbxPort.getSelectedItem(), true)); // Port
			argValue.append(Utils.makeETags((String) cbxOperation.getSelectedItem(), true)); // Operation
			argValue.append(Utils.makeETags((String) cbxInputUda.getSelectedItem(), true)); // Request UDA Exp
			// SOAP Request Message
			argValue.append(Utils.makeETags(txtInputSoapMsg.getText(), true));

			// Output Parameters
			String mapxml = XPathTableUtil.constructDataMappingXML(this.plan, tblUdaMapping);
			argValue.append(Utils.makeETags(mapxml, true));	// XPATH Output Params

			argValue.append(Utils.makeETags("attachments", true)); // Attachments

			argValue.append(Utils.makeETags(txtUserName.getText(), true)); // Security: Username
			argValue.append(Utils.makeETags(txtPwd.getText(), true)); // Security: Password
			argValue.append(Utils.makeETags("sec", false));

			//Adding SoapAction URI and ServiceEndPoint URL to Additional Params
			Properties soapAddParam = new Properties();
			// Nulls become empty strings because Properties rejects null values in setProperty().
			if (this.soapAction == null) {
				this.soapAction = "";
			}

			if (this.serviceEndPointUrl == null) {
				this.serviceEndPointUrl = "";
				// Refreshes the read-only endpoint field and the Store button for the now empty
				// URL.
				setEndPointUrl();
			}

			soapAddParam.setProperty("SoapAction", this.soapAction);

			// The combo always holds at least the blank entry, so its selection is a string; the
			// JS key is written only when a variable or free text is chosen.
			String variableForServiceEndPointURLJS = endPointComboBox.getSelectedItem().toString();
			soapAddParam.setProperty("ServiceEndPointURL", this.serviceEndPointUrl);

			if (variableForServiceEndPointURLJS.length() > 0) {
				soapAddParam.setProperty("ServiceEndPointURLJS",
						variableForServiceEndPointURLJS);
			}

			// Additional Parameters
			argValue.append(Utils.makeETags(getAdditionalParams(soapAddParam), true));

			action.setArgumentsUDANames(argValue.toString());

			Log.println(3, "UDDIWebServicesEditor: updateAction " + action.toString());
		} catch (Exception e) {
			Log.printStack(0, e);
			ModelException mex = new ModelException(19703, e);
			mex.setParam(0, action.getActionName());
			WindowUtil.errDlg(this.invalidDataTitle, mex);
		}
	}

	/**
	 * True for text wrapped in % on both ends, e.g. %EP%; EP or %EP give false.
	 */
	private boolean isApplicationVariableNotation(String text) {
		return (text.startsWith(APP_VARIABLE_UDA_PREFIX) && text.endsWith(APP_VARIABLE_UDA_PREFIX));
	}

	/**
	 * Treats any text that starts with neither ExprBuilderConstants prefix and is not %name% as a
	 * plain UDA name.
	 */
	private boolean isUDANotation(String text) {
		return (!text.startsWith(ExprBuilderConstants.APP_VARIABLE_PREFIX)
						&& !text.startsWith(ExprBuilderConstants.UDA_GET_PREFIX)
						&& !isApplicationVariableNotation(text));
	} 

	/**
	 * Turns an end-point combo entry into the expression saved as ServiceEndPointURLJS: %EP%
	 * becomes APP_VARIABLE_PREFIX + EP + UDA_GET_SUFFIX, a plain name Url becomes UDA_GET_PREFIX +
	 * Url + UDA_GET_SUFFIX, and text already starting with either prefix is kept.
	 * extractUDANameFrom() reverses this.
	 */
	public String convertToUDAJSFormat(String text) {
		String newText;
		if (isApplicationVariableNotation(text)) {
			String appVariableName = text.substring(1, text.length() - 1);
			newText = ExprBuilderConstants.APP_VARIABLE_PREFIX + appVariableName
							+ ExprBuilderConstants.UDA_GET_SUFFIX;
		} else if (isUDANotation(text)) {
			newText = ExprBuilderConstants.UDA_GET_PREFIX + text + ExprBuilderConstants.UDA_GET_SUFFIX;
		} else { 
			newText = text;
		}
		return newText;
	}  
	
	/**
	 * This method handles any events that occur for this dialog box.
	 */
	protected void processActionEvent(ActionEvent e) {
		// Commits any cell being edited in both tables before dispatching, so handlers such as OK
		// or XML/Table read the latest cell values. Sources are tested in turn and the first
		// matching handler returns.
		savePartialEdits();
		Object source = e.getSource();
		
		if (processButtonPanelActionEvent(source)) return;

		// TEST BUTTON
		if (source.equals(btnTest))  {
			handleTestButton();
			return;
		}
		
		if (processOutputTabActionEvent(source)) return;
		
		// Input Tab Start
		// BUTTON Xml / Table
		if (source.equals(btnXml)) {
			handleXmlButton();
			return;
		}

		// CHECKBOX: Input UDA
		if (source.equals(chkInputUda)) {
			handleInputUdaCheck();
			return;
		}
		// Input Tab End
		
		if (source.equals(this.endPointStoreButton)) {
			handleEndPointStoreButton();
			return;
		}

		// ################# Popup menu
		if (source instanceof JMenuItem) {
			handleMenuItem((JMenuItem)source);
			return;
		}
	}

	/**
	 * Returns true when the source was the OK, Cancel or Help button and has been handled.
	 */
	private boolean processButtonPanelActionEvent(Object source) {
      // BUTTON - Ok
		if (source.equals(btnOk)) {
			handleOk();
			return true;
		}
		
		// BUTTON - Cancel
		if (source.equals(btnCancel)) {
			handleCancel();
			return true;
		}

		// BUTTON - Help
		if (source.equals(btnHelp)) {
			handleHelp();
			return true;
		}
		
		return false;
	}

	/**
	 * Add and Remove both rebuild the output table from its current rows; see
	 * reconstructOutputTable().
	 */
	private boolean processOutputTabActionEvent(Object source) {
		// BUTTON - Add to Output UDA mapping
		if (source.equals(btnAdd)) {
			reconstructOutputTable(ADD_ROW, tblUdaMapping); 
			return true;
		}

		// BUTTON - Remove from Output UDA mapping
		if (source.equals(btnRemove)) {
			reconstructOutputTable(REMOVE_ROW, tblUdaMapping);
			return true;
		}
		
		return false;
	}

	private void savePartialEdits() {
		XPathTableUtil.saveJTablePartialEdits(tblInputMapping);
		XPathTableUtil.saveJTablePartialEdits(tblUdaMapping);
	}

	/**
	 * Order matters: the input table is folded into the request text before updateAction()
	 * serialises it, and application variables are written only after the dialog is gone. A failed
	 * validation returns with the dialog still open.
	 */
	private void handleOk() {

		if (!validateEntries()) {
			return;
		}

		if (!validateErrorHandling()) {
			return;
		}

		updateInputMessageUsingXpath(txtInputSoapMsg.getText());

		updateAction();
		
		applyErrorHandling();
		
		// Hands over the UDA-to-endpoint choices made with the Store button.
		WindowUtil.setChangedUdaMap(variableForEndpointStoreMap);

		disposeDialog();
		if (WindowUtil.getStudioFrame() != null) {
			SetDialogLookAndFeel.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}

		try {
			// Writes each stored application-variable endpoint and saves the file; if the helper
			// was never created the exception is only logged.
			Iterator iterator = variableForEndpointAppvariableMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry mapEntry = (Map.Entry) iterator.next();
				appVariableHelper.setVariableValue((String)mapEntry.getKey(), (String)mapEntry.getValue());
			}
			appVariableHelper.save();
		} catch (Exception ex) {
			Log.println(0, ex.getMessage());
		}
	}

	/**
	 * Nothing is written to the action or to application variables.
	 */
	private void handleCancel() {
		disposeDialog();
		if (WindowUtil.getStudioFrame() != null) {
			SetDialogLookAndFeel.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
	}

	/**
	 * Does nothing when no GPUI applet is registered.
	 */
	private void handleHelp() {
		GVApplet plugin = (GVApplet)AppletList.getApplet("GPUI");
		if (plugin != null) {
			plugin.showHelpSection("UDDIWebServicesActionEditor.html");
		}
	}

	/**
	 * Sends the current request to serviceEndPointUrl and shows the reply on the test tab. Three
	 * cases stop first: an empty message, a message still holding {{ placeholders, and an endpoint
	 * that is still null.
	 */
	private void handleTestButton() {
		Log.println(0, "Soap Action : "+soapAction);
		Log.println(0, "Service End point : "+serviceEndPointUrl);
		Log.println(0, "SOAP Req Msg : "+this.txtInputSoapMsg.getText());

		// An empty message is reported, and the test stops.
		if (this.txtInputSoapMsg.getText().trim().length() == 0) {
			ModelException mex = new ModelException(19508);
			mex.setParam(0, this.msgCat.getMsg("SOAP Request Message is empty."));
			WindowUtil.errDlg(mex);

			// Switches to the input tab with the text view so the user sees the empty message;
			// btnXml gets the TABLE command to match that view.
			selectTab(2);
			inputSpane.getViewport().setView(this.txtInputSoapMsg);
			this.btnXml.setText(this.msgCat.getMsg("Table"));
			this.btnXml.setActionCommand(UDDIWebServicesEditor.TABLE_ACTION_COMMAND);
			return;
		}

		// x-data format is not available in test button but in soap message field
		removeAllEmptyFieldTags();
		// The placeholder check runs after empty {{Field  }} tags were replaced, so those alone do
		// not block a test.
		String inputMsg = this.txtInputSoapMsg.getText();
		if (StringUtils.isNotBlank(inputMsg) && inputMsg.indexOf("{{") != -1) {
			ModelException mex = new ModelException(19508);
			mex.setParam(0,
					this.msgCat.getMsg("uddiwebservice_test_with_actual_values_1")
							+ "\n"
							+ this.msgCat.getMsg("uddiwebservice_test_with_actual_values_2"));
			WindowUtil.errDlg(mex);

			selectTab(2);
			inputSpane.getViewport().setView(this.txtInputSoapMsg);
			btnXml.setText(this.msgCat.getMsg("Table"));
			this.btnXml.setActionCommand(UDDIWebServicesEditor.TABLE_ACTION_COMMAND);
			// Marks every {{...}} tag so the user can find what still needs an actual value.
			setToHiglight();
			return;
		}

		//this case is null when creating new action
		//or the case that setInputSoapMessageText() is not called yet even when updated action 
		if (this.serviceEndPointUrl == null) {
			return;
		}

		try {
			// createWSDLParser() picks the parser kind; proxy host and port are also passed to
			// invokeService() here.
			WSDLParser parser = createWSDLParser();
			String output = parser.invokeService(this.soapAction,
					this.serviceEndPointUrl, this.txtInputSoapMsg.getText(),
					this.txtUserName.getText(), this.txtPwd.getText(),
					"localhost", this.httpProxyHost, this.httpProxyPort);
			this.txtOutputSoapMsg.setText(output);

		} catch (Exception ex) {
			WindowUtil.errDlg(this.msgCat.getMsg("Error occured while invoking the service"), ex);
			Log.printStack(0, ex);
		}
	}

	/**
	 * Toggles the input view. From the table (command XML) the rows are written into the message
	 * and the text is shown; from the text (command TABLE) the message must parse first, then the
	 * table is rebuilt from it. An unparsable message keeps the text view.
	 */
	private void handleXmlButton() {
		if (this.btnXml.getActionCommand().equals(UDDIWebServicesEditor.XML_ACTION_COMMAND)) {
			updateInputMessageUsingXpath(txtInputSoapMsg.getText());
			this.inputSpane.getViewport().setView(this.txtInputSoapMsg);
			this.btnXml.setText(this.msgCat.getMsg("Table"));
			this.btnXml.setActionCommand(UDDIWebServicesEditor.TABLE_ACTION_COMMAND);
			setToHiglight();
		} else {
			if (!isValidateSoapRequestMessage()) {
				return;
			}
			populateInputMappingTable(txtInputSoapMsg);
			inputSpane.getViewport().setView(this.tblInputMapping);
			this.btnXml.setText(this.msgCat.getMsg("XML"));
			this.btnXml.setActionCommand(UDDIWebServicesEditor.XML_ACTION_COMMAND);
		}
	}

	/**
	 * Ticking takes the request from a UDA: the first UDA is preselected when the plan has any,
	 * the text is stashed in previousInputMsg and cleared, and the text, XML button and table are
	 * locked. Unticking clears the UDA choice and restores the stashed text.
	 */
	private void handleInputUdaCheck() {
		if (chkInputUda.isSelected()) {
			cbxInputUda.setEnabled(true);

			String[] udaList = UDAUtil.getUDAList(UDAUtil.TYPE_STRING_XML_COMPLEX, plan);
			if (udaList.length > 0) {
				cbxInputUda.setSelectedIndex(0);
			}
			txtInputSoapMsg.setEditable(false);
			previousInputMsg = txtInputSoapMsg.getText();
			txtInputSoapMsg.setText("");
			txtOutputSoapMsg.setText("");

			//disable Xml button and table
			btnXml.setEnabled(false);
			tblInputMapping.setEnabled(false);
		} else {
			cbxInputUda.setSelectedIndex(-1);
			cbxInputUda.setEnabled(false);
			txtInputSoapMsg.setEditable(true);
			txtInputSoapMsg.setEnabled(true);
			txtInputSoapMsg.setText(previousInputMsg);

			//enable Xml button and table
			btnXml.setEnabled(true);
			tblInputMapping.setEnabled(true);
		}
	}

	/**
	 * Asks for confirmation, then records the current endpoint URL against the chosen variable;
	 * nothing is written until OK. The % signs are stripped for the dialog text and for
	 * application-variable keys, so %EP% is stored under EP, while a plain name goes to
	 * variableForEndpointStoreMap.
	 */
	private void handleEndPointStoreButton() {
		Object selectedObject = endPointComboBox.getSelectedItem();
		if (selectedObject == null) return;
		String selectedStr = selectedObject.toString();

		if (selectedStr.length() > 0) {
			int jOptionPaneResult =
			WindowUtil.showMsgDlg(null,
					MessageFormat.format(this.msgCat.getMsg(
							"dialog.store.endpoint"),
                            selectedStr.replaceAll(APP_VARIABLE_UDA_PREFIX, ""), this.serviceEndPointUrl),
							"",
					4,
					 3);

			if (jOptionPaneResult == 1) {
				// NOTE, appVariableHelper.setVariableValue() is invoked in handleOk()
				if (isUDANotation(selectedStr)) {
					variableForEndpointStoreMap.put(selectedStr, this.serviceEndPointUrl);
				} else if (isApplicationVariableNotation(selectedStr)) {
					variableForEndpointAppvariableMap.put(
							selectedStr.replaceAll(APP_VARIABLE_UDA_PREFIX, ""),
							this.serviceEndPointUrl);
				}
			}
		}
	}

	/**
	 * Menu items carry their tag text as component name; the two submenus are given no name, so
	 * insertSpecialTag() ignores them.
	 */
	private void handleMenuItem(JMenuItem source) {
		String item = source.getName();
		insertSpecialTag(txtInputSoapMsg, item);
	}

	/**
	 * Store is enabled only in edit mode with a non-empty endpoint URL and a non-blank entry that
	 * is %name% or a plain name; an entry starting with a JS prefix, such as inserted free text,
	 * leaves it disabled.
	 */
	private void setEnabledEndPointStoreButton() {
	    if (!inEditMode) return;
		if (this.serviceEndPointUrl == null || this.serviceEndPointUrl.length() == 0) {
			endPointStoreButton.setEnabled(false);
			return;
		}

		String text = endPointComboBox.getSelectedItem().toString();
		if (text.length() == 0) {
			endPointStoreButton.setEnabled(false);
			return;
	}

		endPointStoreButton.setEnabled(isUDANotation(text) || isApplicationVariableNotation(text));
	}

	/**
	 * Reacts to SELECTED events only; a combo change also fires DESELECTED for the old item, which
	 * would otherwise run the handlers twice.
	 */
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getStateChange() != ItemEvent.SELECTED) {
			return;
		}
		Object source = ie.getSource();
		if (source.equals(this.cbxService)) {
			handleServiceCombo();
		}
		if (source.equals(this.cbxPort)) {
			handlePortCombo();
		}
		if (source.equals(this.cbxOperation)) {
			handleOperationCombo();
		}
		if (source.equals(this.endPointComboBox)) {
			setEnabledEndPointStoreButton();
		}
	}

	/**
	 * Records the service name and cascades through updateControls(); the port and operation
	 * handlers do the same for their combos.
	 */
	private void handleServiceCombo() {
		String curSelectedService = (String)cbxService.getSelectedItem();
		if (curSelectedService != null
				&& !this.previousServiceName.equalsIgnoreCase(curSelectedService)) {
			this.previousServiceName = curSelectedService;
		}
		updateControls(cbxService);
	}

	private void handlePortCombo() {
		String currSelectedPort = (String)cbxPort.getSelectedItem();
		if (currSelectedPort != null
				&& !this.previousPortName.equalsIgnoreCase(currSelectedPort)) {
			this.previousPortName = currSelectedPort;
		}
		updateControls(cbxPort);
	}

	private void handleOperationCombo() {
		String currSelectedOperation = (String)cbxOperation.getSelectedItem();
		if (currSelectedOperation != null
				&& !this.previousOperationName.equalsIgnoreCase(currSelectedOperation)) {
			this.previousOperationName = currSelectedOperation;
		}
		updateControls(cbxOperation);
	}

	/**
	 * Take action for tab change
	 */
	public void stateChanged(ChangeEvent ce) {
		// Entering tab 1 parses the WSDL if its URL changed, tab 2 rehighlights tags, and tab 3
		// rebuilds the output table so the source-XPath editor gets the current response XPaths.
		int currentTabIndex = ((JTabbedPane)ce.getSource()).getSelectedIndex();
		if (currentTabIndex == 1) { // Operations Tab
			// Empty names select the first service, port and operation of a freshly parsed WSDL;
			// an unchanged URL is not reparsed at all.
			parseWsdlAndPopulate("", "", "");
		} else if (currentTabIndex == 2) {
			setToHiglight();

		} else if (currentTabIndex == 3) {
			// Output UDAs tab
			reconstructOutputTable(UPDATE_ROW, tblUdaMapping);
		}

		// Leaving the input tab while its table is shown writes the table into the request text.
		if (isNecessaryToUpdateInputMessage(currentTabIndex)) {
			updateInputMessageUsingXpath(txtInputSoapMsg.getText());
		}

		perviousTabIndex = currentTabIndex;
	}

	/**
	 * True when leaving tab 2 in edit mode while btnXml holds the XML command, i.e. the table is
	 * visible; e.g. going from tab 2 to tab 3 from the table view.
	 */
	private boolean isNecessaryToUpdateInputMessage(int currentTabIndex) {
		return inEditMode
				&& currentTabIndex != 2
				&& perviousTabIndex == 2
				&& !this.btnXml.getActionCommand().equalsIgnoreCase(UDDIWebServicesEditor.TABLE_ACTION_COMMAND);
	}

	/**
	 * Inserts through the document, so the insertion is also recorded by the undo manager; a null
	 * or empty tag is ignored.
	 */
	private void insertSpecialTag(JTextArea area, String item) {
		Log.println(3, "UDDIWebServicesEditor: replaceFlowerBrackets : "+item);
		if (StringUtils.isEmpty(item)) {
			return;
		}
		int caretPos = area.getCaretPosition();
		Document doc = area.getDocument();
		try {
			doc.insertString(caretPos, item, null);
		} catch (BadLocationException e1) {
			Log.println(2, e1.getMessage());
		}
	}

	/**
	 * Looks for the nearest {{ before the caret and any }} at or after it; e.g. text a{{Field X}}b
	 * with the caret at 5 finds {{ at 1 and }} at 10 and returns true. A missing marker or any
	 * exception gives false.
	 */
	protected boolean isCaretBetweenFlowerBrkts(JTextArea area) {
		try {
			int caretPosition = area.getCaretPosition();
			String text = area.getText();

			//find the closing flower bracket to the right of the caret position
			int closingRightC = text.indexOf("}}", caretPosition);
			if (closingRightC == -1) {
				return false;
			}
			
			//find the opening flower bracket to the left of the caret position, by taking the substring of text up to the caret position
			int caretPositionFromZero = text.substring(0, caretPosition).lastIndexOf("{{");
			if (caretPositionFromZero == -1) {
				return false;
			}

			//get the string between the two flower brackets
			String stringBetweenBrackets = text.substring(caretPositionFromZero, closingRightC + 2);
			int lastClosingBracketPosition = stringBetweenBrackets.length() - 2;
			String openingDoubleBrackets = stringBetweenBrackets.substring(0, 2);
			String closingDoubleBrackets = stringBetweenBrackets.substring(lastClosingBracketPosition);

			//if this string between the brackets begins with '{{' and ends with '}}' then the caret must be 
			//somewhere between them
			if ("{{".equals(openingDoubleBrackets) && "}}".equals(closingDoubleBrackets)) {
				return true;
			}

			return false;

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Parses the WSDL and refills the service, port and operation combos, selecting the given
	 * names or the first entries when names are empty, then loads the request template, the
	 * response XPaths and finally the stored request. Parsing is skipped outside edit mode, for an
	 * empty URL and for the URL already parsed, compared without case.
	 */
	private void parseWsdlAndPopulate(String serviceName, String portName, String operationName) {
		Log.println(3, "UDDIWebServicesEditor: parseWsdlAndPopulate : "+inEditMode);
		if (!inEditMode || txtWsdlLoc == null) { // txtWsdlLoc is not initialized
			return;
		}
		String url = getWsdlUrl();
		if (url == null) {// uda reference has no usable value
			showNotReadyDialog();
			return;
		}
		if (url.length() == 0 || url.equalsIgnoreCase(this.previousWsdlUrl)) {
			return;
		}

		try {
			WSDLParser wp = createWSDLParser();
			// set it for later use.
			this.serviceList = wp.parseWSDL(url);
			// previousWsdlUrl advances only on success, so a failed URL is retried the next time
			// the Operations tab is entered.
			this.previousWsdlUrl = url;
			if (WindowUtil.getStudioFrame() != null) {
				SetDialogLookAndFeel.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}
		} catch (Exception e) {
			Log.printStack(0, e);
			// An empty list keeps later loops over serviceList working; the user is sent back to
			// the General tab.
			this.serviceList = Collections
					.synchronizedList(new ArrayList<ServiceInfo>());

			ModelException ibpmException = new ModelException(19508, e);
			if (initialFlag) {
				initialException = ibpmException;
			} else {
				WindowUtil.errDlg(ibpmException);
			}
			selectTab(0);
			// reqMsg is kept, so the stored request can still be restored by a later call.
			isFinishedNewInputSoapMessage = false;
			return;
		}

		// in order to avoid invoking setInputSoapMessageText() when filling combo, it needs removing listener before filling.
		removeListener(); 
		cbxService.removeAllItems();
		cbxPort.removeAllItems();
		cbxOperation.removeAllItems();

		parseServiceInfo(serviceName, portName, operationName, this.serviceList.iterator());

		addListener();

		// Listeners are back, so the template and response XPaths are computed once here for the
		// final selection.
		setInputSoapMessageText();
		setOutputResponseXPath();
		isFinishedNewInputSoapMessage = true;
		// Puts the stored request back over the template; the flag set just before lets
		// setTextInputSoapMessage() drop reqMsg afterwards.
		setTextInputSoapMessage();
	}

	/**
	 * Same deferral rule as elsewhere: while show() is still running the error waits for
	 * windowOpened().
	 */
	private void showNotReadyDialog() {
		if (initialFlag) {
			initialException = newUdaNotInitializedException();
		} else {
			showUdaNotInitializedDialog();
		}
	}

	/**
	 * Adds every service name. With no name given, or for a new action, the first service is
	 * selected and its ports are parsed; otherwise only the service whose name matches without
	 * case is. The counter marks the first service.
	 */
	private void parseServiceInfo(String serviceName, String portName, String operationName,
			Iterator iter) {
		ServiceInfo service;
		int i = 0;// need this flag

		while (iter.hasNext()) {
			service = (ServiceInfo)iter.next();
			this.cbxService.addItem(service.getName());
			// without a given service name only the first service is selected
			if (brandNewAction || (serviceName == null)
					|| serviceName.length() == 0) {
				if (i == 0) {
					this.cbxService.setSelectedIndex(0);
					parsePortInfo(portName, operationName, service.getPorts());
				}
			} else if ((serviceName != null) && (serviceName.length() > 0)
					&& service.getName().equalsIgnoreCase(serviceName)) {
				this.cbxService.setSelectedItem(serviceName);
				parsePortInfo(portName, operationName, service.getPorts());
			}
			i++;
		}
	}

	/**
	 * Same rule one level down: every port is listed, but operations are loaded only for the
	 * selected port.
	 */
	private void parsePortInfo(String portName, String operationName, Iterator portsIter) {
		PortInfo port;
		int i = 0;// i == 0 means the current port is the first one
		while (portsIter.hasNext()) {
			port = (PortInfo)portsIter.next();
			this.cbxPort.addItem(port.getName());

			if (brandNewAction || (portName == null) || portName.length() == 0) {
				if (i == 0) {
					this.cbxPort.setSelectedIndex(0);
					parseOperationInfo(operationName, i, port.getOperations());
				}
			} else if ((portName != null) && (portName.length() > 0)
					&& port.getName().equalsIgnoreCase(portName)) {
				this.cbxPort.setSelectedItem(portName);
				parseOperationInfo(operationName, i, port.getOperations());
			}
			i++;
		}
	}

	/**
	 * Lists the operations of the chosen port and selects the requested name without case; without
	 * a name the combo keeps its first added item, which JComboBox selects by itself when the list
	 * was empty.
	 */
	private void parseOperationInfo(String operationName, int i, Iterator operations) {
		OperationInfo op;
		while (operations.hasNext()) {
			op = (OperationInfo)operations.next();
			this.cbxOperation.addItem(op.getName());
			if (brandNewAction || (operationName == null)
					|| operationName.length() == 0) {
				if (i == 0) {
					cbxPort.setSelectedIndex(0);
				}
			} else if ((operationName != null)
					&& (operationName.length() > 0)
					&& op.getName().equalsIgnoreCase(operationName)) {
				this.cbxOperation.setSelectedItem(operationName);
			}
		}
	}

	/**
	 * This method returns WSDL Url which can contain the Expression of UDA
	 * value. If the value is invalid or not initialized, null will be returned
	 * 
	 * @return Wsdl Url its value can be either empty string or non-empty string
	 */
	private String getWsdlUrl() {
		// For example a typed address comes back trimmed, while an expression naming a UDA comes
		// back as that UDA's value, or null when it is missing or empty.
		String url = this.txtWsdlLoc.getText().trim();
		if (url.length() == 0) {
			return "";
		}
		String expression = this.txtWsdlLoc.getExpression();
		if (expression.length() == 0) {
			return "";
		}
		// return UDA value if it is valid
		return this.txtWsdlLoc.isUDA(expression) ? getUDAValueOf(expression) : url;
	}

	/**
	 * This methods returns UDA value or text of Application Variable
	 * 
	 * @param udaExpression :
	 *            expression of UDA or Application Variable
	 * @return the value of UDA; null if UDA is not found or its value is empty
	 */
	private String getUDAValueOf(String udaExpression) {
		// For example %EP% with no such data item and no such variable gives null, because the
		// empty string from getApplicationVariableValue() counts as no value.
		String udaName = extractUDANameFrom(udaExpression);
		if (udaName.length() == 0) {
			return null;
		}
		DataItemRef ref = this.plan.getDataItemRef(udaName);
		String udaValue = "";
		if (ref == null) {
			if (!isApplicationVariableNotation(udaName)) {
				return null;
			}
			udaValue = getApplicationVariableValue(udaName);
		} else {
			udaValue = ref.getValue();
		}

		if (udaValue.length() == 0) {
			return null;
		}
		return udaValue;
	}

	/**
	 * Returns whether the specified expression is for UDA or Application
	 * Variable
	 * 
	 * @param expression Expression for UDA or Application Variable
	 * @return true if UDA exists; false if not
	 */
	private boolean hasUDA(String expression) {
		// Checks the plan's data items first, then for %name% the loaded variable list under the
		// bare name; when the helper is unavailable the lookup throws and the result is false.
		String udaName = extractUDANameFrom(expression);

		DataItemRef ref = getDataItemRef(expression);
		if (ref != null) {
			return true;
		}
		if (isApplicationVariableNotation(udaName)) {
			try {
				Properties variableList = appVariableHelper.getVariableList();
				return variableList.containsKey(udaName.replaceAll(APP_VARIABLE_UDA_PREFIX, ""));
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Null both for an expression of neither form and for a name the plan does not know.
	 */
	private DataItemRef getDataItemRef(String udaExpression) {
		String udaName = extractUDANameFrom(udaExpression);
		if (udaName.length() == 0) {
			return null;
		}
		return this.plan.getDataItemRef(udaName);
	} 

	/**
	 * Returns UDA Name extracting from the Expression of UDA or Application
	 * Variable
	 * 
	 * @param udaExpression
	 *            the text part of Expression which would be invoked Js
	 *            application program interface
	 * @return UDA-Name Returns empty string if the syntax of the expression does
	 *         not match
	 */
	private String extractUDANameFrom(String udaExpression) {
		if (udaExpression.startsWith(ExprBuilderConstants.UDA_GET_PREFIX)
				&& udaExpression.endsWith(ExprBuilderConstants.UDA_GET_SUFFIX)) {
			return udaExpression.substring(
				ExprBuilderConstants.UDA_GET_PREFIX.length(),
				udaExpression.length() - ExprBuilderConstants.UDA_GET_SUFFIX.length());
		} 

		// Application variables come back wrapped in %, matching the end-point combo entries, e.g.
		// APP_VARIABLE_PREFIX + EP + UDA_GET_SUFFIX gives %EP%.
		if (udaExpression.startsWith(ExprBuilderConstants.APP_VARIABLE_PREFIX)
				&& udaExpression.endsWith(ExprBuilderConstants.UDA_GET_SUFFIX)) {
			String appVariableName = udaExpression.substring(
					ExprBuilderConstants.APP_VARIABLE_PREFIX.length(),
					udaExpression.length() - ExprBuilderConstants.UDA_GET_SUFFIX.length());
			return APP_VARIABLE_UDA_PREFIX + appVariableName + APP_VARIABLE_UDA_PREFIX;
		}

		return "";
	}

	/**
	 * Expects %name%, drops the first and last character and reloads the variable file on every
	 * call; any failure or unknown name gives an empty string.
	 */
	private String getApplicationVariableValue(String text) {
		String rootDirectory = LocalDMSInfo.getRootDirectory();
		if (rootDirectory == null) return "";

		try {
			String appVariableName = text.substring(1, text.length() - 1);
			String path = rootDirectory + "/" + this.msgCat.getMsg(
					"Appvariable.xml");
			appVariableHelper.load (new File(path));
			Properties variableList = appVariableHelper.getVariableList();
			if ( !variableList.containsKey(appVariableName) )
				return "";
			return variableList.getProperty(appVariableName);
		} catch (Exception e) {
			Log.println(0, "Failed to get application variable's value:" + text);
			return "";
		}
	}

	/**
	 * Updates the dependent combo boxes, the input SOAP message and the
	 * response XPaths after the selection of a combo box has changed.
	 */
	private void updateControls(JComboBox combo) {
		if (combo == null) {
			return;
		}
		// A service change refills ports and operations, a port change only operations; an
		// operation change goes straight to the template refresh below.
		if (combo.equals(this.cbxService)) {
			updateControlsGotChangedByCbxService();
		}
		if (combo.equals(this.cbxPort)) {
			updateControlsGotChangedByCbxPort();
		}
		setInputSoapMessageText();
		setOutputResponseXPath();

	}

	/**
	 * cbxPort and cbxOperation are updated when cbxService is changed
	 * 
	 */
	private void updateControlsGotChangedByCbxService() {
		// Refills ports with all ports of the selected service but operations only from its first
		// port, since count is 0 only on the first pass, then selects the first of each. Listeners
		// are detached meanwhile so the refill does not recurse into itemStateChanged().
		String srvc = (String)cbxService.getSelectedItem();
		for (ServiceInfo serviceInfo : this.serviceList) {
			if (!srvc.equalsIgnoreCase(serviceInfo.getName())) {
				continue;
			}

			cbxPort.removeItemListener(this);
			cbxOperation.removeItemListener(this);
			cbxPort.removeAllItems();
			cbxOperation.removeAllItems();

			Iterator ports = serviceInfo.getPorts();
			int count = 0;
			String selectedPort = "";
			String selectedOpr = "";

			while (ports.hasNext()) {
				PortInfo portInfo = (PortInfo)ports.next();
				cbxPort.addItem(portInfo.getName());
					if (count == 0) {
						selectedPort = portInfo.getName();
					}

					// Get the operations based on the Service and Port Selections
					Iterator operations = portInfo.getOperations();
					int count1 = 0;
					while (count == 0 && operations.hasNext()) {
						OperationInfo operInfo = (OperationInfo)operations.next();
						cbxOperation.addItem(operInfo.getName());

						if (count1 == 0) {
							selectedOpr = operInfo.getName();
						}

						count1++;
					}
					count++;
				}
			cbxPort.setSelectedItem(selectedPort);
			cbxOperation.setSelectedItem(selectedOpr);
			cbxPort.addItemListener(this);
			cbxOperation.addItemListener(this);
	 }
	}

	/**
	 * only cbxOperation should be updated when cbxPort is changed
	 */
	private void updateControlsGotChangedByCbxPort() {
		// Refills only the operations, for the selected port of the selected service, and selects
		// the first one; the port list is left as it is.
		String currServiceName = (String)this.cbxService.getSelectedItem();
		String currPortName = (String)this.cbxPort.getSelectedItem();
		for (ServiceInfo serviceInfo : this.serviceList) {
			if (!currServiceName.equalsIgnoreCase(serviceInfo.getName())) {
				continue;
			}
			Iterator portsIter = serviceInfo.getPorts();
			while (portsIter.hasNext()) {
				PortInfo portInfo = (PortInfo)portsIter.next();
				if (!currPortName.equalsIgnoreCase(portInfo.getName())) {
					continue;
				}
				// Get the operations based on the Service and Port
				// Selections
				cbxOperation.removeItemListener(this);
				this.cbxOperation.removeAllItems();
				String selectedOpr = "";
				Iterator operations = portInfo.getOperations();
				int count = 0;
				while (operations.hasNext()) {
					OperationInfo operation = (OperationInfo)operations.next();
					this.cbxOperation.addItem(operation.getName());

					if (count == 0) {
						selectedOpr = operation.getName();
					}
					count++;
				}
				cbxOperation.setSelectedItem(selectedOpr);
				cbxOperation.addItemListener(this);
			}
		}
	}

	// =========================================================================
	/**
	 * Refreshes the XPath candidates of the response message
	 * 
	 */
	private void setOutputResponseXPath() {
		// Replaces the old list; the output table only sees it after its next rebuild, which
		// entering the output tab triggers.
		this.responseMessageXpaths = WSDLResponseMessageUtil.getWSDLXPaths(createWSDLOperationRequisite());
	}

	/**
	 * Sets the text of TxtInputSoapMessage
	 */
	private void setInputSoapMessageText() {
		// The endpoint is cleared first so a selection without a matching operation shows no
		// endpoint.
		this.serviceEndPointUrl = "";
		setEndPointUrl();
		String currOpr = (String)this.cbxOperation.getSelectedItem();
		String currPort = (String)this.cbxPort.getSelectedItem();
		String currSrvc = (String)this.cbxService.getSelectedItem();
		Log.println(3, "setInputSoapMessageText >>> Current values  : "+currOpr+" >>> "+currPort+" >>> "+currSrvc);
		// Matching is case-insensitive at every level and the first matching operation wins.
		for (ServiceInfo serviceInfo : this.serviceList) {
			if (!serviceInfo.getName().equalsIgnoreCase(currSrvc)) {
				continue;
			}
			Iterator ports = serviceInfo.getPorts();

			while (ports.hasNext()) {
				PortInfo portInfo = (PortInfo)ports.next();

				if (!portInfo.getName().equalsIgnoreCase(currPort)) {
					continue;
				}

				Iterator operations = portInfo.getOperations();
				while (operations.hasNext()) {
					OperationInfo operInfo = (OperationInfo)operations.next();
					if (operInfo.getName().equalsIgnoreCase(currOpr)) {
						setInputSoapMessageTextFromOperationInfo(operInfo);
						return;
					}
				}
			}
		}
	}

	/**
	 * Replaces the request with the operation's template only when the selection differs from the
	 * saved triple, and then clears that triple so every later change loads a template. SOAPAction
	 * and endpoint always follow the operation, and the input table is rebuilt from whatever text
	 * is now shown.
	 */
	private void setInputSoapMessageTextFromOperationInfo(OperationInfo operInfo) {
		if (this.isSavedJavaAction()) {
			this.txtInputSoapMsg.setText(operInfo.getRequestSoapMessage());
			this.savedService = "";
			this.savedPort = "";
			this.savedOpn = "";
		}
		this.soapAction = operInfo.getSoapActionURI();
		this.serviceEndPointUrl = operInfo.getTargetURL();
		this.previousInputMsg = this.txtInputSoapMsg.getText();
		this.populateInputMappingTable(this.txtInputSoapMsg);
		setEndPointUrl();
	}
	
	/**
	 * True when any combo differs from the saved service, port or operation; right after loading a
	 * saved action all three match and the stored request survives the first parse. Once the saved
	 * values are cleared it is always true.
	 */
	private boolean isSavedJavaAction() {
		return !(this.savedService.equals((String)this.cbxService.getSelectedItem())
				&& this.savedPort.equals((String)this.cbxPort.getSelectedItem())
				&& this.savedOpn.equals((String)this.cbxOperation.getSelectedItem()));		
	}

	/**
	 * Three cases: a new action starts with the text area and no request UDA; an existing action
	 * in edit mode ticks the checkbox exactly when a request UDA is selected; read-only mode
	 * disables the input controls. Disabled text stays black so read-only values remain legible.
	 */
	private void enableControls() {
		Log.println(3, "UDDIWebServicesEditor: enableControls");
		this.txtName.setEnabled(inEditMode);
		this.txtDescription.setEnabled(inEditMode);
		this.txtWsdlLoc.setEnabled(inEditMode);
		this.cbxService.setEnabled(inEditMode);
		this.cbxPort.setEnabled(inEditMode);
		this.cbxOperation.setEnabled(inEditMode);
		
		this.cbxInputUda.setEnabled(inEditMode);
		this.endPointComboBox.setEnabled(inEditMode); 

		if (brandNewAction) {
			this.chkInputUda.setSelected(false);
			this.cbxInputUda.setSelectedIndex(-1);
			this.cbxInputUda.setEnabled(false);
			this.txtInputSoapMsg.setEnabled(true);
		} else if (inEditMode) {
			if (this.cbxInputUda.getSelectedItem() == null) {
				this.chkInputUda.setSelected(false);
				this.cbxInputUda.setEnabled(false);
				this.txtInputSoapMsg.setEnabled(true);
			} else {
				this.chkInputUda.setSelected(true);
				this.cbxInputUda.setEnabled(true);
				this.txtInputSoapMsg.setEnabled(false);
			}
		} else {
			this.chkInputUda.setEnabled(inEditMode);
			this.cbxInputUda.setEnabled(inEditMode);
			this.txtInputSoapMsg.setEnabled(inEditMode);
		}
		this.tblInputMapping.setEnabled(inEditMode);
		this.tblUdaMapping.setEnabled(inEditMode);
		
		this.btnAdd.setEnabled(inEditMode);
		this.btnRemove.setEnabled(inEditMode);

		this.txtUserName.setEnabled(inEditMode);
		this.txtPwd.setEnabled(inEditMode);
		
		txtName.setDisabledTextColor(Color.black);
		txtDescription.setDisabledTextColor(Color.black);
		txtWsdlLoc.setDisabledTextColor(Color.black);
		txtInputSoapMsg.setDisabledTextColor(Color.black);
		txtUserName.setDisabledTextColor(Color.black);
		txtPwd.setDisabledTextColor(Color.black);
		this.btnOk.setEnabled(inEditMode);
		
	}

	/**
	 * This method initializes and adds the components to the dialog box.
	 */
	private void buildUI() {
		// Tab order fixes the indices used throughout: 0 General, 1 Operations, 2 Input, 3 Output,
		// 4 Security, and 5 Test only outside an unprivileged applet.
		createDialog(
				this.msgCat.getMsg("dialog.actionEditor.uddiWebServices.title"),
				700, 450);

		/********************* GENERAL TAB *****************************/
		generalTab = makeGeneralTab();
		addTab(this.msgCat.getMsg("tab.actionEditor.uddiWebServices.general.text"), generalTab);

		/********************* OPERATIONS TAB ***************************/
		operationsTab = makeOperationsTab();
		addTab(this.msgCat.getMsg("tab.actionEditor.uddiWebServices.operations.text"), operationsTab);

		/********************* INPUT UDAs TAB *******************************/
		inputTab = makeInputTab();
		addTab(this.msgCat.getMsg("tab.actionEditor.uddiWebServices.input.text"), inputTab);

		/********************** OUTPUT UDAs TAB******************************/
		outputTab = makeOutputTab();
		addTab(this.msgCat.getMsg("tab.actionEditor.uddiWebServices.output.text"), outputTab);

		/*********************** SECURITY TAB*******************************/
		securityTab = makeSecurityTab();
		addTab(this.msgCat.getMsg("tab.actionEditor.uddiWebServices.security.text"), securityTab);

		/******************* TEST TAB *******************************/
		if (!isCalledFromUnprivilegedApplet()) {
			testTab = makeTestTab();
			addTab(this.msgCat.getMsg("tab.actionEditor.uddiWebServices.test.text"), testTab);
		}

		// Listeners are attached after all tabs exist, and the popup menu needs txtInputSoapMsg
		// from the input tab.
		this.btnAdd.addActionListener(this);
		this.btnRemove.addActionListener(this);
		this.chkInputUda.addActionListener(this);
		getTabbedPane().addChangeListener(this);
		this.cbxService.addItemListener(this);
		this.cbxPort.addItemListener(this);
		this.cbxOperation.addItemListener(this);
		createPopupMenu();
	}

	private JPanel makeGeneralTab() {
		generalTab = new JPanel();
		lblWsdlLoc = new JLabel();
		txtWsdlLoc = new UddiWsdlLocation(wfs, plan, docRepos, getDialog());
		this.descSpane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		this.generalTab.setLayout(new GridBagLayout());
		this.generalTab.setVisible(false);
		lblName.setText(this.msgCat.getMsg("label.actionEditor.actionName.text"));
		this.generalTab.add(lblName, 
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
		this.generalTab.add(txtName, 
				ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));
		lblDescription.setText(this.msgCat.getMsg("label.actionEditor.notes.text"));
		this.generalTab.add(lblDescription, 
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));
		this.descSpane.getViewport().setView(this.txtDescription);
		this.generalTab.add(this.descSpane, 
				ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 1));
		lblWsdlLoc.setText(this.msgCat.getMsg("label.actionEditor.uddiWebServices.wsdlLocation.text"));
		this.generalTab.add(lblWsdlLoc, 
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 2));
		this.generalTab.add(txtWsdlLoc, 
				ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 2));
		return this.generalTab;
	}

	private JPanel makeOperationsTab() {
		operationsTab = new JPanel();
		lblService = new JLabel();
		cbxService = new JComboBox();
		lblPort = new JLabel();
		cbxPort = new JComboBox();
		lblOperation = new JLabel();
		cbxOperation = new JComboBox();

		this.operationsTab.setLayout(new GridBagLayout());
		lblService.setText(this.msgCat.getMsg("Service"));
		this.operationsTab.add(lblService, 
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
		this.operationsTab.add(cbxService, 
				ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));
		cbxService.setPreferredSize(new java.awt.Dimension(0, 25));
		lblPort.setText(this.msgCat.getMsg("Port"));
		this.operationsTab.add(lblPort, 
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));
		this.operationsTab.add(cbxPort, 
				ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 1));
		cbxPort.setPreferredSize(new java.awt.Dimension(0, 25));
		lblOperation.setText(this.msgCat.getMsg("Operation"));
		this.operationsTab.add(lblOperation,
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 2));
		this.operationsTab.add(cbxOperation,
				ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 2));
		cbxOperation.setPreferredSize(new java.awt.Dimension(0, 25));

		makeEndpointControls(this.operationsTab);
		return this.operationsTab;
	}

	/**
	 * Adds rows 3 to 6 below the combos: the read-only endpoint URL, the variable combo, the Store
	 * button with its note, and a filler. Store starts disabled until
	 * setEnabledEndPointStoreButton() sees a URL and a variable.
	 */
	private void makeEndpointControls(JPanel parentPanel) {

		JLabel label1 = new JLabel();
		label1.setText(this.msgCat.getMsg("label.actionEditor.uddiWebServices.endpoint"));
		parentPanel.add(label1, 
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 3));

		this.endPointValueTextField = new JTextField();
		// Made to look like a label: read-only, panel background and no border; setEndPointUrl()
		// writes into it.
		this.endPointValueTextField.setEditable(false);
		this.endPointValueTextField.setBackground(parentPanel.getBackground());
		this.endPointValueTextField.setBorder(new EmptyBorder(2, 2, 2, 2));
		parentPanel.add(this.endPointValueTextField, 
				ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 3));

		// Create label for combobox of end-point
		label1 = new JLabel();
		label1.setText(this.msgCat.getMsg(
				"label.actionEditor.uddiWebServices.variable.for.endpoint"));
		parentPanel.add(label1, 
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 4));

		// Create combobox of variable for end-point
		this.endPointComboBox = setVariableForEndPointComboBox();
		parentPanel.add(this.endPointComboBox, 
				ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 4));
		this.endPointComboBox.addItemListener(this);
		this.endPointComboBox.setPreferredSize(new java.awt.Dimension(0, 25));

		// Create Panel for Store button and label
		JPanel storePanel = new JPanel();
		storePanel.setLayout(new GridBagLayout());

		this.endPointStoreButton = new JButton();
		this.endPointStoreButton.setText(this.msgCat.getMsg(
				"label.actionEditor.uddiWebServices.storebutton"));
		GridBagConstraints gc = ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0);
		gc.insets.set(0, 12, 0, 0);
		storePanel.add(this.endPointStoreButton, gc);
		this.endPointStoreButton.setPreferredSize(new java.awt.Dimension(80, 25));
		this.endPointStoreButton.setEnabled(false);
		this.endPointStoreButton.addActionListener(this);

		// Create label for Store button
		label1 = new JLabel();
		label1.setText(this.msgCat.getMsg(
				"label.actionEditor.uddiWebServices.storebutton.details"));
		storePanel.add(label1, 
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(1, 0));

		parentPanel.add(storePanel, 
				ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 5));

		parentPanel.add(Box.createHorizontalGlue(), 
				ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 6));
		}

	/**
	 * Starts with an empty input table in the scroll pane and btnXml holding the XML command; the
	 * request-UDA combo lists the plan's UDAs of UDAUtil.TYPE_STRING_XML_COMPLEX.
	 */
	private JPanel makeInputTab() {
		Object[][] blankData = getBlankTableData(0, INPUT_NO_OF_COLS);
		createInputTable(this.columnNamesForInputMapping, blankData);

		inputTab = new JPanel();
		chkInputUda = new JCheckBox();
		lblInputSoapMsg = new JLabel();
		btnXml = new JButton();
		cbxInputUda = new WidePopupComboBox();
		cbxInputUda.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						tblInputMapping.repaint();
					}
				});

		txtInputSoapMsg = new JTextArea();
		// On leaving the text area the message is checked again only if it changed since the last
		// check; when valid the table is rebuilt while the text view stays visible.
		txtInputSoapMsg.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(java.awt.event.FocusEvent e) {
				if (!inEditMode) {
					return;
				}

				if (soapRequestMessage == null
						|| !soapRequestMessage.equals(txtInputSoapMsg.getText())) {
					validateSoapRequestMessage = isValidateSoapRequestMessage();
					soapRequestMessage = txtInputSoapMsg.getText();
				}

				if (validateSoapRequestMessage) {
					populateInputMappingTable(txtInputSoapMsg);
					inputSpane.getViewport().setView(txtInputSoapMsg);
				}
			}
		});
		this.inputSpane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		txtInputSoapMsg.setLineWrap(true);
		txtInputSoapMsg.setWrapStyleWord(true);
		txtInputSoapMsg.setTabSize(0);

		// Undo covers typed edits and menu insertions alike, since both go through the document.
		enableUndoInTextArea(this.txtInputSoapMsg);

		this.inputTab.setLayout(new GridBagLayout());

		this.inputTab.add(chkInputUda,this.getChkInputUdaConstraints());

		this.chkInputUda.setText(this.msgCat.getMsg("Pick SOAP Request from UDA"));
		btnXml.setText(this.msgCat.getMsg("XML"));
		// define an action command for button. label text is XML or Table, but not XML or TABLE.
		btnXml.setActionCommand(UDDIWebServicesEditor.XML_ACTION_COMMAND);
		btnXml.setPreferredSize(new java.awt.Dimension(80, 24));
 
	   this.inputTab.add(btnXml, this.getBtnXmlConstraints());
	   
	   lblInputSoapMsg.setText(this.msgCat.getMsg("SOAP Request Message"));
	   this.inputTab.add(lblInputSoapMsg, this.getLblInputsoapMsgConstraints());

		this.inputTab.add(cbxInputUda, getCbxInputUdaConstraints());
		cbxInputUda.setPreferredSize(new java.awt.Dimension(436, 27));

		inputSpane.getViewport().setView(this.tblInputMapping);
		inputSpane.setPreferredSize(new java.awt.Dimension(650, 240));
		this.inputTab.add(inputSpane, this.getInputSpaneConstraints());

		String[] udaList = UDAUtil.getUDAList(UDAUtil.TYPE_STRING_XML_COMPLEX, plan);
		for (int i = 0; i < udaList.length; i++) {
			cbxInputUda.addItem(udaList[i]);
		}
		btnXml.addActionListener(this);
		return this.inputTab;
	}

	private GridBagConstraints getLblInputsoapMsgConstraints() {
		GridBagConstraints lblInpSoapMsgConstraints = new GridBagConstraints();
		lblInpSoapMsgConstraints.gridx = 0;
		lblInpSoapMsgConstraints.gridy = 1;
		lblInpSoapMsgConstraints.anchor = GridBagConstraints.NORTHWEST;
		lblInpSoapMsgConstraints.insets = new Insets(12, 12, 12, 0);
		return lblInpSoapMsgConstraints;
	}

	private GridBagConstraints getBtnXmlConstraints() {
		GridBagConstraints btnXmlConstraints = new GridBagConstraints();
		btnXmlConstraints.gridx = 2;
		btnXmlConstraints.gridy = 1;
		btnXmlConstraints.anchor = GridBagConstraints.NORTHEAST;
		btnXmlConstraints.insets = new Insets(8, 0, 12, 12);
		return btnXmlConstraints;
	}

	private GridBagConstraints getInputSpaneConstraints() {
		GridBagConstraints inputSpaneConstraints = new GridBagConstraints();
		inputSpaneConstraints.gridx = 0;
		inputSpaneConstraints.gridy = 2;
		inputSpaneConstraints.gridwidth = 3;
		inputSpaneConstraints.fill = GridBagConstraints.BOTH;
		inputSpaneConstraints.anchor = GridBagConstraints.NORTHWEST;
		inputSpaneConstraints.weightx = 1.0;
		inputSpaneConstraints.weighty = 1.0;
		inputSpaneConstraints.insets = new Insets(6, 12, 10, 12);
		return inputSpaneConstraints;
	}

	private GridBagConstraints getCbxInputUdaConstraints() {
		GridBagConstraints cbxInputUdaConstraints = new GridBagConstraints();
		cbxInputUdaConstraints.gridx = 2;
		cbxInputUdaConstraints.gridy = 0;
		cbxInputUdaConstraints.fill = GridBagConstraints.HORIZONTAL;
		cbxInputUdaConstraints.anchor = GridBagConstraints.NORTHWEST;
		cbxInputUdaConstraints.insets = new Insets(10, 28, 0, 12);
		return cbxInputUdaConstraints;
	}

	/**
	 * The checkbox spans two columns and two rows at the top left; the UDA combo sits in column 2
	 * of row 0 and btnXml in column 2 of row 1, above the scroll pane that spans all three
	 * columns.
	 */
	private GridBagConstraints getChkInputUdaConstraints() {
		GridBagConstraints chkInputUdaConstraints = new GridBagConstraints();
		chkInputUdaConstraints.gridx = 0;
		chkInputUdaConstraints.gridy = 0;
		chkInputUdaConstraints.gridwidth = 2;
		chkInputUdaConstraints.gridheight = 2;
		chkInputUdaConstraints.anchor = GridBagConstraints.NORTHWEST;
		chkInputUdaConstraints.insets = new Insets(9, 8, 0, 0);
		return chkInputUdaConstraints;
	}

	/**
	 * Header label, Add and Remove share row 0, with the mapping table across four columns below.
	 */
	private JPanel makeOutputTab() {
		outputTab = new JPanel();
		JLabel lblUdaMapping = new JLabel();
		
		// A zero-row array; createOutputTable() still sets up the three column editors from the
		// header names.
		Object[][] blankData = getBlankTableData(0, 0);
		createOutputTable(this.columnNamesForUdaMapping, blankData);

		btnAdd = new JButton();
		btnRemove = new JButton();
		this.xpathSpane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		this.outputTab.setLayout(new GridBagLayout());

		lblUdaMapping.setText(this.msgCat.getMsg("UDA Mapping"));
		this.outputTab.add(lblUdaMapping, this.getLblUdaMappingConstraint());
		lblUdaMapping.setPreferredSize(new java.awt.Dimension(108, 25));

		btnAdd.setText(this.msgCat.getMsg("button.add.text"));
		this.outputTab.add(btnAdd, this.getBtnAddConstraint());
		btnAdd.setPreferredSize(new java.awt.Dimension(80, 25));

		btnRemove.setText(this.msgCat.getMsg("button.remove.text"));
		this.outputTab.add(btnRemove, this.getBtnRemoveConstraint());
		btnRemove.setPreferredSize(new java.awt.Dimension(80, 25));

		this.xpathSpane.getViewport().setView(this.tblUdaMapping);
		this.xpathSpane.setPreferredSize(new java.awt.Dimension(650, 280));
		this.outputTab.add(this.xpathSpane, this.getXpathSpaneConstraint());
		return this.outputTab;
	}

	private GridBagConstraints getLblUdaMappingConstraint() {
		GridBagConstraints udaMappingConstraints = new GridBagConstraints();
		udaMappingConstraints.gridx = 0;
		udaMappingConstraints.gridy = 0;
		udaMappingConstraints.gridwidth = 2;
		udaMappingConstraints.anchor = GridBagConstraints.NORTHWEST;
		udaMappingConstraints.weightx = 1.0;
		udaMappingConstraints.insets = new Insets(12, 12, 12, 0);
		return udaMappingConstraints;
	}

	private GridBagConstraints getBtnAddConstraint() {
		GridBagConstraints btnAddConstraints = new GridBagConstraints();
		btnAddConstraints.gridx = 2;
		btnAddConstraints.gridy = 0;
		btnAddConstraints.anchor = GridBagConstraints.NORTHEAST;
		btnAddConstraints.insets = new Insets(10, 10, 8, 0);
		return btnAddConstraints;
	}

	private GridBagConstraints getBtnRemoveConstraint() {
		GridBagConstraints btnRemoveConstraints = new GridBagConstraints();
		btnRemoveConstraints.gridx = 3;
		btnRemoveConstraints.gridy = 0;
		btnRemoveConstraints.anchor = GridBagConstraints.NORTHEAST;
		btnRemoveConstraints.insets = new Insets(10, 2, 6, 12);
		return btnRemoveConstraints;
	}

	private GridBagConstraints getXpathSpaneConstraint() {
		GridBagConstraints xpathSpaneConstraints = new GridBagConstraints();
		xpathSpaneConstraints.gridx = 0;
		xpathSpaneConstraints.gridy = 1;
		xpathSpaneConstraints.gridwidth = 4;
		xpathSpaneConstraints.fill = GridBagConstraints.BOTH;
		xpathSpaneConstraints.anchor = GridBagConstraints.NORTHWEST;
		xpathSpaneConstraints.weightx = 1.0;
		xpathSpaneConstraints.weighty = 1.0;
		xpathSpaneConstraints.insets = new Insets(8, 12, 10, 12);
		return xpathSpaneConstraints;
	}

	/**
	 * A password is only required when a user name is entered; see validateEntries().
	 */
	private JPanel makeSecurityTab() {
		securityTab = new JPanel();
		JLabel lblUserName = new JLabel();
		txtUserName = new JTextField();
		lblPwd = new JLabel();
		txtPwd = new JPasswordField();

		this.securityTab.setLayout(new GridBagLayout());
		this.securityTab.setVisible(false);
		lblUserName.setText(this.msgCat.getMsg("User Name"));
		this.securityTab.add(lblUserName,
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
		lblUserName.setPreferredSize(new java.awt.Dimension(100, 25));
		this.securityTab.add(txtUserName,
				ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));
		txtUserName.setPreferredSize(new java.awt.Dimension(465, 25));
		lblPwd.setText(this.msgCat.getMsg("Password"));
		this.securityTab.add(lblPwd,
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));
		lblPwd.setPreferredSize(new java.awt.Dimension(100, 25));
		this.securityTab.add(txtPwd,
				ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 1));
		txtPwd.setPreferredSize(new java.awt.Dimension(465, 25));
		this.securityTab.add(new JPanel(),
				ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 2));
		return this.securityTab;
	}

	/**
	 * The reply of handleTestButton() lands in txtOutputSoapMsg.
	 */
	private JPanel makeTestTab() {
		testTab = new JPanel();
		btnTest = new JButton();
		txtOutputSoapMsg = new JTextArea();
		this.testOutputSpane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		JLabel lblOutputSoapMsg = new JLabel();

		txtOutputSoapMsg.setLineWrap(true);
		txtOutputSoapMsg.setWrapStyleWord(true);
		txtOutputSoapMsg.setTabSize(0);

		this.testTab.setLayout(new GridBagLayout());
		btnTest.setText(this.msgCat.getMsg("button.test.text"));
		btnTest.setActionCommand("TEST");
		btnTest.setPreferredSize(new java.awt.Dimension(74, 24));
		this.testTab.add(btnTest,
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
		lblOutputSoapMsg.setText(this.msgCat.getMsg("label.actionEditor.uddiWebServices.outputSoapMsg.text"));
		this.testTab.add(lblOutputSoapMsg,
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));
		this.testOutputSpane.setViewportView(this.txtOutputSoapMsg);
		this.testOutputSpane.setPreferredSize(new java.awt.Dimension(650, 240));
		this.testTab.add(this.testOutputSpane,
				ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(0, 2));
		btnTest.addActionListener(this);
		return this.testTab;
	}

	/**
	 * (Re)creates the output UDA mapping table.
	 * 
	 * @param columnNames column names of the table
	 * @param params table data
	 */
	private void createOutputTable(String[] columnNames, Object[][] params) {
		Log.println(3, "UDDIWebServicesEditor: createOutputTable");
		// Column 0 edits with a combo of every UDA; the UDACellEditor is also given the input
		// table.
		JComboBox comboBox = new WidePopupComboBox();
		String[] udaList = UDAUtil.getUDAList(UDAUtil.TYPE_ALL, plan);

		// For UDA name
		for (int i = 0; i < udaList.length; i++) {
			comboBox.addItem(udaList[i]);
		}

		this.tblUdaMapping = createOutputMappingTable(columnNames, params);

		// A press on the target-XPath cell of a custom-type UDA whose XPath list could not be
		// built shows a message and then opens the editor.
		this.tblUdaMapping.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent e) {
				Point point = e.getPoint();
				int currow = tblUdaMapping.rowAtPoint(point);
				int culomn = tblUdaMapping.columnAtPoint(point);
				if (culomn == OUTPUT_TARGET_XPATH_COL_IDX) {
					String udaName = (String)tblUdaMapping.getValueAt(currow, OUTPUT_TARGET_UDA_COL_IDX);
					String udaType = UDAUtil.getUDAType(udaName, plan);
					if (!UDAUtil.isCustomUDAType(udaType)) {
						return;
					}
					UDAXPathCellEditor cellEditor = (UDAXPathCellEditor)tblUdaMapping.getCellEditor(currow, culomn);
					if (cellEditor.isXPathCreationSuccess()) {
						return;
					}
					WindowUtil.showMsgDlg(null, MessageFormat.format(msgCat.getMsg("err.not.get.xpaths"), udaName),
							"", 3, 1);
					tblUdaMapping.editCellAt(currow, culomn);
					tblUdaMapping.repaint();
				}
			}
		});

		// Reordering is off, so view and model column indices stay equal.
		this.tblUdaMapping.getTableHeader().setReorderingAllowed(false);
		this.tblUdaMapping.setRowHeight(23);

		TableColumn udaColumn = this.tblUdaMapping.getColumnModel().getColumn(0);
		UDACellEditor udaCellEditor = new UDACellEditor(comboBox, this.tblInputMapping);
		udaColumn.setCellEditor(udaCellEditor);
		udaColumn.setPreferredWidth(200);

		TableColumn targetXPathColumn = this.tblUdaMapping.getColumnModel().getColumn(
				OUTPUT_TARGET_XPATH_COL_IDX);
		UDAXPathCellEditor targetXPathCellEditor = new UDAXPathCellEditor(
				getFrame(), columnNames[0], this.plan, null,
				SUPPRESS_NAMESPACE_AT_XPATH_CANDIDATE);
		targetXPathColumn.setCellEditor(targetXPathCellEditor);
		targetXPathColumn.setCellRenderer(new XPathCellRenderer(columnNames[0], plan));
		targetXPathColumn.setPreferredWidth(600);

		TableColumn sourceXPathColumn = this.tblUdaMapping.getColumnModel().getColumn(OUTPUT_SOURCE_XPATH_COL_IDX);
		// Source XPaths come from responseMessageXpaths as it stands now, which is why the table
		// is rebuilt after the response XPaths change.
		XPathCellEditor sourceXPathCellEditor = createXPathCellEditorToResponse();
		sourceXPathColumn.setCellEditor(sourceXPathCellEditor);
		sourceXPathColumn.setPreferredWidth(600);

		// Each rebuild places the new table in the same scroll pane; a press on the header stops
		// editing so the pending cell value is committed.
		this.xpathSpane.getViewport().add(this.tblUdaMapping);
		this.tblUdaMapping.setRowSelectionAllowed(true);

		this.tblUdaMapping.getTableHeader().addMouseListener(new java.awt.event.MouseAdapter() {

			public void mousePressed(java.awt.event.MouseEvent e) {
				if (tblUdaMapping.isEditing())
					tblUdaMapping.getCellEditor().stopCellEditing();
			}
		});

	}

	/**
	 * Cell tooltips show the full text of non-blank cells; header tooltips are looked up by model
	 * index in a three-entry array matching the three columns.
	 */
	private  JTable createOutputMappingTable(String[] columnNames, Object[][] params) { 
		return new JTable(new MapUdaTableModel(params, columnNames)) {
			private static final long serialVersionUID = 1L;

			public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
				Component component = super.prepareRenderer(renderer, row, col);
				if (component instanceof JComponent) {
					JComponent jComponent = (JComponent)component;
					String text = (String)getValueAt(row, col);
					if (StringUtils.isNotBlank(text)) {
						jComponent.setToolTipText(text);
					}
				}
				return component;
			}

			// Implement table header tool tips.
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					private static final long serialVersionUID = 1L;

					public String getToolTipText(MouseEvent e) {
						final String[] hintOutput = {
								UDDIWebServicesEditor.this.msgCat.getMsg("table.uddiXPath.udaName.tooltip"),
								UDDIWebServicesEditor.this.msgCat.getMsg("table.uddiXPath.udaXPath.tooltip"),
								UDDIWebServicesEditor.this.msgCat.getMsg("table.uddiXPath.expression.tooltip")
						};

						Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX(p.x);
						int realIndex = columnModel.getColumn(index).getModelIndex();
						return hintOutput[realIndex];
					}
				};
			}
		};
	}
	
	private XPathCellEditor createXPathCellEditorToResponse() {
		WSDLResponseXPathCellEditor targetXPathCellEditor = new WSDLResponseXPathCellEditor(getFrame());
		targetXPathCellEditor.setComboCandidates(this.responseMessageXpaths);
		return targetXPathCellEditor;
	}

	/**
	 * Bundles the resolved WSDL URL and the current selections for WSDLResponseMessageUtil.
	 */
	private WSDLOperationRequisite createWSDLOperationRequisite() {
		WSDLOperationRequisite requisite = new WSDLOperationRequisite();
		requisite.setWSDLUrl(getWsdlUrl());
		requisite.setService((String)this.cbxService.getSelectedItem());
		requisite.setPort((String)this.cbxPort.getSelectedItem());
		requisite.setOperation((String)this.cbxOperation.getSelectedItem());
		return requisite;
	}

	/**
	 * (Re)creates the input mapping table.
	 * 
	 * @param columnNames column names of the table
	 * @param params table data
	 */
	private void createInputTable(String[] columnNames, Object[][] params) {

		JComboBox comboBox = createUdaListComboBox();
		
		// Rows stored as {{Field ...}} or {{JsXml ...}} are split back into UDA name and UDA XPath
		// by createInputTabTableRow().
		Object[][] inputTabParams = new Object[params.length][INPUT_NO_OF_COLS];
		for (int i = 0; i < params.length; i++) {
			// if the combo is X-data format, it converts it TextArea format
			Object[] inputTabRow = createInputTabTableRow(params[i]);
			inputTabParams[i] = inputTabRow;
		}
		this.tblInputMapping = createInputMappingTable(columnNames, inputTabParams);
		// Same XPath-failure check as in the output table, keyed on the Value column.
		this.tblInputMapping.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent e) {
				Point point = e.getPoint();
				int currow = tblInputMapping.rowAtPoint(point);
				int culomn = tblInputMapping.columnAtPoint(point);
				if (culomn == INPUT_UDA_XPATH_COL_INDEX) {
					String udaName = (String)tblInputMapping.getValueAt(currow, INPUT_UDA_COL_INDEX);
					String udaType = UDAUtil.getUDAType(udaName, plan);
					if (!UDAUtil.isCustomUDAType(udaType)) {
						return;
					}
					UDAXPathCellEditor cellEditor = (UDAXPathCellEditor)tblInputMapping.getCellEditor(currow, culomn);
					if (cellEditor.isXPathCreationSuccess()) {
						return;
					}
					WindowUtil.showMsgDlg(null, MessageFormat.format(msgCat.getMsg("err.not.get.xpaths")
									,udaName), "", 3, 1);
					tblInputMapping.editCellAt(currow, culomn);
					tblInputMapping.repaint();
				}
			}
		});
		this.tblInputMapping.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						tblInputMapping.repaint();
					}
				});
		this.tblInputMapping.setRowHeight(23);

		// Columns are looked up by their header names, so the names passed in must equal the
		// table's headers.
		TableColumn xpathColumn = this.tblInputMapping.getColumn(columnNames[0]);
		xpathColumn.setPreferredWidth(225);

		TableColumn udaColumn = this.tblInputMapping.getColumn(columnNames[INPUT_UDA_COL_INDEX]);
		udaColumn.setCellEditor(new DefaultCellEditor(comboBox));
		udaColumn.setPreferredWidth(150);

		// Add XPath Selector to the UDA

		TableColumn xPathOfUdaColumn = this.tblInputMapping.getColumn(columnNames[INPUT_UDA_XPATH_COL_INDEX]);

		// Its column-name argument is the Value header, the column holding the UDA whose XPaths
		// are offered.
		UDAXPathCellEditor udaXPathCellEditor = new UDAXPathCellEditor(
			getFrame(), columnNames[1], this.plan, null,
			SUPPRESS_NAMESPACE_AT_XPATH_CANDIDATE, SELECTABLE_ONLY_COMPLEX_UDA_AT_XPATH_CANDIDATE);
		xPathOfUdaColumn.setCellEditor(udaXPathCellEditor);
		xPathOfUdaColumn.setCellRenderer(new XPathCellRenderer(columnNames[INPUT_UDA_COL_INDEX], plan,
			SELECTABLE_ONLY_COMPLEX_UDA_AT_XPATH_CANDIDATE));
		xPathOfUdaColumn.setPreferredWidth(150);

		this.inputSpane.getViewport().add(this.tblInputMapping);
		// Rows cannot be selected; the selection listener above only repaints.
		this.tblInputMapping.setRowSelectionAllowed(false);
		
		this.tblInputMapping.getTableHeader().addMouseListener(new java.awt.event.MouseAdapter() {
	
			public void mousePressed(java.awt.event.MouseEvent e) {
				if (tblInputMapping.isEditing()) {
					tblInputMapping.getCellEditor().stopCellEditing();
				}
			}
		});
	}

	/**
	 * Editable, so text that is not a UDA name can be typed; updateInputMessageUsingXpath() writes
	 * such text into the message as it is.
	 */
	private JComboBox createUdaListComboBox() {
		JComboBox comboBox = new WidePopupComboBox();
		comboBox.setEditable(true);
		String[] udaList = UDAUtil.getUDAList(UDAUtil.TYPE_ALL, plan);
		// For UDA Name
		for (int i = 0; i < udaList.length; i++) {
			comboBox.addItem(udaList[i]);
		}
		comboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				tblInputMapping.repaint();
			}
		});
		return comboBox;
	}
	
	/**
	 * Same tooltip scheme as the output table, with three header hints for XPath, Value and UDA
	 * XPath.
	 */
	private JTable createInputMappingTable(String[] columnNames, Object[][] inputTabParams) {
		return new JTable(new UDDIWebServiceInputTableModel(inputTabParams, columnNames)) {
			private static final long serialVersionUID = 1L;

			/**
			 * Implement table cell tool tips.
			 * 
			 */
			public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
				Component component = super.prepareRenderer(renderer, rowIndex, vColIndex);
				if (component instanceof JComponent) {
					JComponent jComponent = (JComponent)component;
					String text = (String)getValueAt(rowIndex, vColIndex);
					if (StringUtils.isNotBlank(text)) {
						jComponent.setToolTipText(text);
					}
				}
				return component;
			}

			// Implement table header tool tips.
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					private static final long serialVersionUID = 1L;
	
					public String getToolTipText(MouseEvent e) {
						final String[] hintInput = {
								UDDIWebServicesEditor.this.msgCat.getMsg("table.uddiInput.xpath.tooltip"),
								UDDIWebServicesEditor.this.msgCat.getMsg("table.uddiInput.value.tooltip"),
								UDDIWebServicesEditor.this.msgCat.getMsg("table.uddiInput.xpathUda.tooltip"),
						};
	
						Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX(p.x);
						int realIndex = columnModel.getColumn(index).getModelIndex();
						return hintInput[realIndex];
					}
				};
			}
		};
	}

	/**
	 * @param element
	 *            (Object[] element)
	 * @return Org-Vector has Xdata Format as Object Expression. It will be
	 *         converted to 'TextArea' Format.
	 */
	private Object[] createInputTabTableRow(Object[] element) {
		String udaOrExp = ((String)element[INPUT_UDA_COL_INDEX]).trim();
		if (!needTableXmlValueConversion(udaOrExp)) {
			return element;
		}
		// skip the 7 characters of "{{Field" or "{{JsXml"
		String exp = udaOrExp.substring(7, udaOrExp.indexOf('}'));
		exp = exp.trim();

		// A Field tag just puts the UDA name into the Value column.
		if (isParentheticFieldExpression(udaOrExp)) {
			element[INPUT_UDA_COL_INDEX] = exp;
			return element;
		}

		// A plain dotted path gets .text() appended and is split, e.g. uda.Order.item.name becomes
		// Order with UDA XPath /item/name/text() when Order is a UDA of the plan.
		if (exp.matches("^uda\\.[\\w\\.\\[\\]\\$/]+")) {
			List<String> xpathNameList = convertUDAandXPathOfUDA(exp + ".text()");
			return createRowExistXPathOfUDA(element[0], xpathNameList);
		} 

		// A trailing getValue with an attribute becomes a path step, e.g.
		// uda.Order.item.getValue("@id") turns into uda.Order.item.@id and then Order with
		// /item/@id.
		if (isAttributeCertainScript(exp)) {
			String udaWithConvertedXPathwithoutAttributeSelector = removeAttributeScript(exp);
			List<String> xpathNameList = convertUDAandXPathOfUDA(
					udaWithConvertedXPathwithoutAttributeSelector);
			return createRowExistXPathOfUDA(element[0], xpathNameList);
		}
		// Any other JsXml content leaves the row unchanged.
		return element;
	}

	private boolean isAttributeCertainScript(String element) {
		Pattern p = Pattern.compile(
				".getValue\\([\\\"]\\@[\\w]+[\\\"]\\)$");
		return p.matcher(element).find();
	}

	private String removeAttributeScript(String element) {
		element = element.replaceAll("getValue\\(\\\"", "");
		element = element.replaceAll("\\\"\\)", "");
		return element;
	}

	private boolean needTableXmlValueConversion(String element) {
		return isParentheticFieldExpression(element) 
				|| isParentheticJsXmlExpression(element);
	}

	/**
	 * Builds a row of request XPath, UDA name and, when present, the UDA XPath; without a selector
	 * the row has two entries.
	 */
	private Object[] createRowExistXPathOfUDA(Object uda, List<String> extractedUDAandXpathList) {
		List<Object> udaXpath = new ArrayList<Object>();
		udaXpath.add(uda);
		udaXpath.add(extractedUDAandXpathList.get(0));
		if (extractedUDAandXpathList.size() == 2) {
			udaXpath.add(extractedUDAandXpathList.get(1));
		}
		return udaXpath.toArray(new Object[udaXpath.size()]);
	}

	/**
	 * Returns whether the element is Expression starting with "{{Field" and
	 * ending with "}}"
	 * 
	 * @param element expression
	 * @return whether the specified element is Expression
	 */
	private boolean isParentheticFieldExpression(String element) {
		return element.startsWith("{{Field")
				&& element.endsWith("}}");
	}

	/**
	 * Returns whether the element is menu-item string e.g {{JsXml uda.BA
	 * $.BA_Response $.getValue("@xsi:type")}}
	 * 
	 * @param element
	 *            menu-item string
	 * @return whether the specified element is menu-item string
	 */
	private boolean isParentheticJsXmlExpression(String element) {
		return element.startsWith("{{JsXml")
				&& element.endsWith("}}");
	}

	/**
	 * Rebuilds the input table from the request text; each entry of the vector from getOrgVect()
	 * becomes one row, and a null result or blank text leaves the current table in place.
	 */
	private void populateInputMappingTable(JTextArea area) {
		Log.println(3, "UDDIWebServicesEditor: populateInputMappingTable : "+area.getText());

		if (StringUtils.isBlank(area.getText())) {
			return;
		}
		Vector orgVect = UDDIWebServiceXmlParser.getOrgVect(area.getText(), initialFlag, initialException);
		if (orgVect == null) return;

		Object[][] params = new Object[orgVect.size()][INPUT_NO_OF_COLS];

		for (int i = 0; i < orgVect.size(); i++) {
			params[i] = (Object[])orgVect.elementAt(i);
		}

		createInputTable(this.columnNamesForInputMapping, params);
	}
	
	// =========================================================================
	// Input UDA Mapping
	// =========================================================================

	/**
	 * This method updates the 'input SoapMessage' based on Input UDA Mapping
	 * Table
	 * 
	 */
	private void updateInputMessageUsingXpath(String soapMssg) {
		Log.println(3, "UDDIWebServicesEditor: updateInputMsgUsingXpath : "+soapMssg);
		if (StringUtils.isBlank(soapMssg)) {
			return;
		}
		try {
			// put a blank into empty elements before parsing
			soapMssg = soapMssg.replaceAll("></", "> </");
			org.w3c.dom.Document doc = DOMUtils.convertStringToDocument(soapMssg, true, true);
			// Update Input SOAP Message based on Input XPATH mapping table
			for (int i=0; i < this.tblInputMapping.getRowCount(); i++) {
				String xpath =  (String)this.tblInputMapping.getValueAt(i, 0);
				if (StringUtils.isBlank(xpath)) {
					continue;
				}

				String value = ((String)this.tblInputMapping.getValueAt(i,1)).trim(); // UDA
				// Input UDA mapping
				String selectedValueXpath = getValueXpath(i);

				String[] udaList = UDAUtil.getUDAList(UDAUtil.TYPE_ALL, this.plan);
				//replace UDA name with its expression
				for (int j=0; j<udaList.length; j++) {
					if (value.equalsIgnoreCase(udaList[j])) {
						if (selectedValueXpath == null) {
							value = "{{Field " + value + "}}";
						} else {
							// convert UDA X-data before update to dom
							value = convertXDataFormat(value, selectedValueXpath);
						}
						break;
					}
				}

				if (StringUtils.isBlank(value)) {
					value = " ";
				}
				Log.println(0, "UDDIWebServicesEditor: updateInputMsgUsingXpath - Xml: "+soapMssg);
				Log.println(0, "UDDIWebServicesEditor: updateInputMsgUsingXpath: Updating xml with Xpath: "+xpath+ " with value : "+value);
				XPATHUtils.updateDomUsingXPath(doc, xpath, value);
			}

			String inputSoapMessage = DOMUtils.convertDomToString(doc);
			this.txtInputSoapMsg.setText(inputSoapMessage);
		} catch (Exception ex) {
			// On any failure the text area keeps its old content and the error is only logged.
			Log.println(0, "Unable to update the Input Soap Message using the XPATH : "+ex.getMessage());
			Log.printStack(0, ex);
		}
	}

	/**
	 * Returns the trimmed UDA XPath only where the model allows editing it, that is for complex
	 * UDA rows; otherwise null, which makes the caller emit a Field tag.
	 */
	private String getValueXpath(int row) {
		if (this.tblInputMapping.isCellEditable(row, INPUT_UDA_XPATH_COL_INDEX)
				&& this.tblInputMapping.getValueAt(row, INPUT_UDA_XPATH_COL_INDEX) != null) {
			return ((String)this.tblInputMapping.getValueAt(
					row, INPUT_UDA_XPATH_COL_INDEX)).trim();
		}
		return null;
	}

	/**
	 * Splits the UDA XPath into non-empty steps after forcing a leading slash, e.g.
	 * item/name/text() gives item, name and text(); a blank XPath falls back to a Field tag.
	 */
	private String convertXDataFormat(String uda, String xdataExp) {
		if (StringUtils.isBlank(xdataExp)) {
			return "{{Field " + uda + "}}";
		}

		String formattedExp = ensureHeadingSlash(xdataExp);
		String[] xdataList = formattedExp.split("/");

		List<String> xdataArray = new ArrayList<String>();
		for (int i = 0; i < xdataList.length; i++) {
			String element = xdataList[i];
			if (element.length() > 0) {
				xdataArray.add(element.trim());
			}
		}
		return convertXDataFormatFromUdaSelector(uda, xdataArray);
	}

	/**
	 * Ensure the exp starting with '/'. For example, bind/BOReturnCode returns
	 * /bind/BOReturnCode
	 * 
	 * @param exp
	 *            XPath
	 * @return Returns xpath starting with '/'
	 */
	private String ensureHeadingSlash(String exp) {
		exp = exp.trim();
		// Several leading slashes collapse to one, e.g. //bind gives /bind.
		exp = exp.replaceFirst("^/+", "");
		return "/" + exp;
	}

	/**
	 * This method converts UDA xml file xpath format(e.g
	 * /ns1$Client$$C- $Operation.validateCustomerReturnCode.returnCode) into a
	 * corresponding X-Data format (e.g uda.<UDA Name>.<XPath of UDA>)
	 * 
	 * @param uda
	 *            name of UDA without 'uda.' prefix that is used for Field/Xml
	 *            expression e.g '{{Xml uda.' and '{{Field uda.' should be
	 *            removed from UDA name. 
	 * @param xpath :
	 *            Selected Xpath from the Property View
	 * @return String in X-Data Format (e.g uda.<UDA Name>.<XPath of UDA>)
	 */
	private String convertXDataFormatFromUdaSelector(String uda, List<String> xpath) {
		String xDataFormat = "{{JsXml uda." + uda;
		for (String element : xpath) {
			// Namespace colons become $ and text() steps are dropped; a step equal to the last one
			// and containing @ becomes getValue, e.g. Order with item, ns1:code, @id gives {{JsXml
			// uda.Order.item.ns1$code.getValue("@id")}}.
			String convertedRow = element.replaceAll(":", "\\$");
			boolean isAttribute = element.equals(xpath.get(xpath.size() - 1)) && convertedRow.indexOf('@') != -1;
			if (isAttribute) {
				xDataFormat += ".getValue(\"" + convertedRow + "\")";
			} else if (!"text()".equals(convertedRow)) {// text() selector is not appended
				xDataFormat += "." + convertedRow;
			}
		}
		xDataFormat += "}}";
		return xDataFormat;
	}

	/**
	 * It removes UDA prefix 'uda.', converts '$' into ':' and splits the dot
	 * notation into the UDA name and the XPath of UDA.
	 *  
	 * @param xpath expression starting with 'uda.'
	 * @return list of UDA name and, if found, XPath of UDA
	 */
	private List<String> convertUDAandXPathOfUDA(String xpath) {
		String convertedXDataExp = xpath.replaceAll("\\$", ":");
		String convertedXpath = convertedXDataExp.substring(
				"uda.".length(),
				convertedXDataExp.length()).trim();
		String[] extractedValue = convertedXpath.split("\\.");
		// When the first segment is not a UDA of the plan, the whole remainder comes back as the
		// only entry with no XPath, e.g. uda.Foo.bar gives Foo.bar.
		if (extractedValue.length == 0 || !isContainsUDAs(extractedValue[0])) {
			return getUdaNameAndSelectorsForDotNotation(convertedXpath, null);
		}
		String udaName = extractedValue[0];
		String xpathOfUDAText="";
		for (int i=1; i<extractedValue.length; i++) {
			String selector = extractedValue[i];
			xpathOfUDAText += "/"+selector;
		}
		return getUdaNameAndSelectorsForDotNotation(udaName, xpathOfUDAText);
	}

	private List<String> getUdaNameAndSelectorsForDotNotation(String udaName, String udaSelectorData) {
		List<String> udaNameAndSelectors = new ArrayList<String>();
		udaNameAndSelectors.add(udaName);
		if (udaSelectorData != null) {
			udaNameAndSelectors.add(udaSelectorData);
		}
		return udaNameAndSelectors;
	}

	/**
	 * Exact, case-sensitive match against the plan's UDA names.
	 */
	private boolean isContainsUDAs(String uda) {
		List<String> udas = Arrays.asList(UDAUtil.getUDAList(UDAUtil.TYPE_ALL, this.plan));
		return udas.contains(uda);
	}

	/**
	 * Rebuilds the output table, adding a row or removing the selected rows.
	 * 
	 * @param flag ADD_ROW, REMOVE_ROW or UPDATE_ROW
	 * @param component table to rebuild
	 */
	private void reconstructOutputTable(int flag, JTable component) {
		Log.println(3, "UDDIWebServicesEditor: reconstructJTable");
		TableModel model = component.getModel();

		int rowCount = model.getRowCount();
		int colCount = model.getColumnCount();
		// Rows are copied out of the current model before the table is replaced.
		Vector vect = new Vector();

		for (int i = 0; i < rowCount; i++) {
			Object[] row = new Object[colCount];
			for (int j = 0; j < colCount; j++) {
				row[j] = model.getValueAt(i, j);
			}
			vect.add(row);
		}

		if (flag == ADD_ROW) {
			// The new row is a two-element array of empty strings.
			vect.add(new Object[] { "", "" });
		} else if (flag == REMOVE_ROW) {
			// Remove with no selection leaves the table as it is.
			if (component.getSelectedRowCount() <= 0) {
				return;
			}
			int[] selectedRows = component.getSelectedRows();
			Integer[] selRows = new Integer[selectedRows.length];
			for (int i = 0; i < selectedRows.length; i++) {
				selRows[i] = new Integer(selectedRows[i]);
			}
			// Indices are removed highest first so earlier removals do not shift those still
			// pending, e.g. selected rows 1 and 3 are removed as 3, then 1.
			Arrays.sort(selRows, Collections.reverseOrder());

			for (int i = 0; i < selRows.length; i++) {
				vect.removeElementAt(selRows[i]);
			}
		}

		Object[][] params = new Object[vect.size()][colCount];
		Enumeration enu = vect.elements();
		int count = 0;
		while (enu.hasMoreElements()) {
			params[count] = (Object[])enu.nextElement();
			count++;
		}

		// UPDATE_ROW reaches here with the rows unchanged and only rebuilds the table with fresh
		// editors.
		createOutputTable(this.columnNamesForUdaMapping, params);
	}

	/**
	 * This method validates the entered input
	 * 
	 * @return true if no errors were found otherwise false to stay in the
	 *         dialog box (it also sets the focus!!)
	 */
	private boolean validateEntries() {
		Log.println(3, "UDDIWebServicesEditor.validateEntries");
		//WSDLURL
		if (StringUtils.isBlank(txtWsdlLoc.getText()))
			return processValidationError(
					21101, this.lblWsdlLoc.getText(), 0, txtWsdlLoc);
		
		String url = getWsdlUrl();
		if (url == null) { // uda reference is invalid
			showUdaNotInitializedDialog();
			return false;
		}

		//WSDL has been changed then parsing needs
		if (!url.equalsIgnoreCase(this.previousWsdlUrl))
			return processValidationError(
					21110, null, 0, txtWsdlLoc);

		if ( !validateOperationTabEntries() )
			return false;

		if ( !validateInputTabEntries() )
			return false;
		
		// The table check reports and selects the Output tab (3); the password check below uses
		// the Security tab (4).
		if ( !validateTableEntries(tblUdaMapping, 3) )
			return false;

		// A user name requires a non-blank password.
		if (this.txtUserName.getText().trim().length() > 0) {
			if (String.valueOf(txtPwd.getPassword()).trim().length() == 0)
				return processValidationError(
						21101, this.lblPwd.getText(), 4, txtPwd);
		}
		return true;
	}

	private boolean validateOperationTabEntries() {
		if (this.cbxService.getSelectedIndex() == -1) {
			return processValidationError(
					21101, this.lblService.getText(), 1, cbxService);
		}

		if (this.cbxPort.getSelectedIndex() == -1) {
			return processValidationError(
					21101, this.lblPort.getText(), 1, cbxPort);
		}

		if (this.cbxOperation.getSelectedIndex() == -1) {
			return processValidationError(
					21101, this.lblOperation.getText(), 1, cbxOperation);
		}
		
		return true;
	}

	/**
	 * With the checkbox ticked a UDA must be chosen; without it the request text must parse as
	 * XML.
	 */
	private boolean validateInputTabEntries() {
		if (this.chkInputUda.isSelected() && this.cbxInputUda.getSelectedIndex() == -1) {
			return processValidationError(
					21101, "ibpm21101.param.1", 2, cbxInputUda);
		}
		
		return this.chkInputUda.isSelected() || isValidateSoapRequestMessage();	
	}
	
	/**
	 * Shows the error with the field name as parameter, selects the tab and focuses the control;
	 * always returns false so callers can return it directly.
	 */
	private boolean processValidationError(int errorCode, String fieldName, int tabIndexToSelect, 
			JComponent componentToFocus) {
		ModelException err = new ModelException(errorCode);
		if (StringUtils.isNotBlank(fieldName)) {
			err.setParam(0, fieldName);
		}
		WindowUtil.errDlg(this.invalidDataTitle, err);
		selectTab(tabIndexToSelect);
		if (componentToFocus != null) {
			componentToFocus.requestFocus();
		}
		return false;
	}

	private void showUdaNotInitializedDialog() {
		ModelException err = newUdaNotInitializedException();
		WindowUtil.errDlg(this.invalidDataTitle, err);
		selectTab(0);
		txtWsdlLoc.requestFocus();
	}

	private ModelException newUdaNotInitializedException() {
		ModelException ex = new ModelException(34005);
		ex.setParam(0, this.txtWsdlLoc.getText());
		return ex;
	}
	
	/**
	 * Passes the output table's column names, so this check fits tblUdaMapping only.
	 */
	private boolean validateTableEntries(JTable table, int tabIndexToShow) {
		if (!XPathTableUtil.validateXPathTable(table, this.columnNamesForUdaMapping[0],
				this.columnNamesForUdaMapping[1], this.columnNamesForUdaMapping[2], this.plan, true, null)) {
			selectTab(tabIndexToShow);
			return false;
		}
		return true;
	}

	/**
	 * Succeeds when the request text parses into a DOM. On failure it reports or defers the error
	 * and moves to the input tab, so it has side effects even when used only as a check.
	 */
	private boolean isValidateSoapRequestMessage() {
		Log.println(3, "UDDIWebServicesEditor.isValidateSoapRequestMessage");
		// validate SoapMessage
		try {
			DOMUtils.convertStringToDocument(this.txtInputSoapMsg.getText(), true, true);
			return true;
		} catch (Exception e) {
			Log.println(0, "UDDIWebServicesEditor.validateEntries : Invalid SOAP Message : "+e.getMessage());
			ModelException err = new ModelException(21101);
			err.setParam(0, this.lblInputSoapMsg.getText());
			if (initialFlag) {
				initialException = err;
			} else {
				WindowUtil.errDlg(this.invalidDataTitle, err);
			}
			selectTab(2);
			txtInputSoapMsg.requestFocus();
			return false;
		}
	}

	/**
	 * Replaces every {{Field  }} placeholder (Field followed by two spaces) in the request text
	 * with a single space.
	 */
	private void removeAllEmptyFieldTags () {
		try {
			String soapRequestMessage = this.txtInputSoapMsg.getText();
			this.txtInputSoapMsg.setText(replace(soapRequestMessage, "{{Field  }}", " "));
		} catch (Exception e) {
			Log.println(0, "UDDIWebServicesEditor:removeAllEmptyFieldTags() : "+e.getMessage());
		}
	}

	/**
	 * Literal, non-regex replacement of every occurrence, e.g. replace("<a>{{Field  }}</a>",
	 * "{{Field  }}", " ") gives "<a> </a>". The pattern must be non-empty, or the search never
	 * moves forward.
	 */
	private String replace(String str, String pattern, String replace) {
		int s = 0;
		int e = 0;
		StringBuilder result = new StringBuilder();

		while ((e = str.indexOf(pattern, s)) >= 0) {
			result.append(str.substring(s, e));
			result.append(replace);
			s = e + pattern.length();
		}
		result.append(str.substring(s));
		return result.toString();
	}

	/**
	 * Every cell is an empty string; both callers pass zero rows, which yields an array with no
	 * rows.
	 */
	private Object[][] getBlankTableData(int rowCount, int colCount) {
		Log.println(3, "UDDIWebServicesEditor.getBlankTableData");
		Object[][] data = new Object[rowCount][colCount];

		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				data[i][j] = "";
			}
		}
		return data;
	}

	/**
	 * Detach and reattach this editor as item listener on the three WSDL combos, around
	 * programmatic refills, so itemStateChanged() does not regenerate the request midway.
	 */
	private void removeListener() {
		this.cbxService.removeItemListener(this);
		this.cbxPort.removeItemListener(this);
		this.cbxOperation.removeItemListener(this);
	}

	private void addListener() {
		this.cbxService.addItemListener(this);
		this.cbxPort.addItemListener(this);
		this.cbxOperation.addItemListener(this);
	}

	/**
	 * Shows the tag menu on the platform's popup trigger, tested on both press and release because
	 * platforms differ on which event carries it. The edit-mode flag is copied at creation, so it
	 * reflects the state when the menu was built.
	 */
	private class PopupListener extends MouseAdapter {
		
		boolean inEditMode = false;
		
		public PopupListener(boolean editMode) {
			this.inEditMode = editMode;
		}
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (!inEditMode) return; 
			boolean enabled = true;
			if (e.isPopupTrigger()) {
				menuJsXml.setEnabled(enabled);
				menuField.setEnabled(enabled);
				menuJs.setEnabled(enabled);
				popup.show(e.getComponent(),
						e.getX(), e.getY());
			}
		}
	}
	/**
	 * Finds each {{...}} span from left to right and highlights every occurrence of that exact
	 * text; an opening {{ without a closing }} ends the scan. Highlights from an earlier call are
	 * removed first.
	 */
	private void setToHiglight() {
		Log.println(3, "UDDIWebServicesEditor.setToHiglight");
		removeHighlights(this.txtInputSoapMsg);
		String text = this.txtInputSoapMsg.getText();

		if (StringUtils.isBlank(text)) {
			return;
		}

		String openingBrackets = "{{";
		String closingBrackets = "}}";
		int startIndex = 0, openingBracketsLength = openingBrackets.length(),closingBracketsLength = closingBrackets.length();
		String currentTag;

		while( (startIndex = text.indexOf(openingBrackets, startIndex)) != -1) {
			int openingBracketsIndex = startIndex;
			int closingBracketsIndex = text.indexOf(closingBrackets, startIndex + openingBracketsLength);
			if (closingBracketsIndex == -1) {
				 break;
			}
			startIndex = closingBracketsIndex + closingBracketsLength;
			//get the tag including the two flower brackets
			currentTag = text.substring(openingBracketsIndex, startIndex);
			highlight(this.txtInputSoapMsg, currentTag);
		}
		this.txtInputSoapMsg.setSelectedTextColor(Color.BLUE);

	}

	/**
	 * Adds a light grey highlight over each non-overlapping occurrence of the pattern in the
	 * document text.
	 */
	private void highlight(JTextComponent textComp, String pattern) {
		Log.println(3, "UDDIWebServicesEditor.highlight");
		try {
			Highlighter.HighlightPainter painter =
				new MyHighlightPainter(Color.LIGHT_GRAY);
			Highlighter hilighter = textComp.getHighlighter();

			Document doc = textComp.getDocument();
			String text = doc.getText(0, doc.getLength());
			int pos = 0;
			// Search for pattern
			while ((pos = text.indexOf(pattern, pos)) >= 0) {
				// Create highlighter using private painter and apply around pattern
				hilighter.addHighlight(pos, pos + pattern.length(), painter);
				pos += pattern.length();
			}
		} catch (BadLocationException e) {
			Log.println(2, e.getMessage());
		}
	}

	// Removes only our private highlights
	private void removeHighlights(JTextComponent textComp) {
		Log.println(3, "UDDIWebServicesEditor.removeHighlights");
		Highlighter hilighter = textComp.getHighlighter();
		Highlighter.Highlight[] hilights = hilighter.getHighlights();

		for (int i = 0; i < hilights.length; i++) {
			if (hilights[i].getPainter() instanceof MyHighlightPainter) {
				hilighter.removeHighlight(hilights[i]);
			}
		}
	}

	// An instance of the private subclass of the default highlight painter
	private static class MyHighlightPainter extends
			DefaultHighlighter.DefaultHighlightPainter {
		/**
		 * Exists only as a distinct type, so removeHighlights() can tell these highlights from any
		 * others.
		 */
		public MyHighlightPainter(Color color) {
			super(color);
		}
	}

	/**
	 * Builds four entries: Field and Xml submenus with one item per UDA, and single Js and JsXml
	 * items. Each item's name is the tag it inserts, and all report to processActionEvent().
	 */
	private void createPopupMenu() {

		popup = new JPopupMenu();
		menuField = new JMenu("{{Field udaName}}");
		menuField.addActionListener(this);
		createUDAMenuItems(menuField, "Field");

		popup.add(menuField);

		menuJs = new JMenuItem("{{Js expression}}");
		menuJs.setName("{{Js expression}}");
		menuJs.addActionListener(this);

		popup.add(menuJs);

		menuXml = new JMenu("{{Xml udaName}}");
		menuXml.addActionListener(this);
		createUDAMenuItems(menuXml, "Xml");
		popup.add(menuXml);

		menuJsXml = new JMenuItem("{{JsXml expression}}");
		menuJsXml.setName("{{JsXml expression}}");
		menuJsXml.addActionListener(this);
		popup.add(menuJsXml);

		this.txtInputSoapMsg.addMouseListener(new PopupListener(inEditMode));
	}

	/**
	 * Sorts the UDA names and adds items such as {{Field Order }}, where the space before }} is
	 * part of the inserted tag; a plan without UDAs leaves the submenu empty.
	 */
	private void createUDAMenuItems(JMenu parent, String type) {
		Log.println(3, "UDDIWebServicesEditor.createUDAMenuItems");
		String[] arr = UDAUtil.getUDAList(UDAUtil.TYPE_ALL, this.plan);
		Arrays.sort(arr);

		if (parent == null || arr == null || arr.length == 0) return;

		for (int i = 0; i < arr.length; i++) {
			JMenuItem item = new JMenuItem("{{" + type + " " + arr[i] + " }}");
			item.setName("{{" + type + " " + arr[i] + " }}");
			item.addActionListener(this);
			parent.add(item);
		}
	}

	/**
	 * Enables undo (control Z) and redo (control Y) in the Text Area
	 * 
	 * @param textArea
	 */
	private void enableUndoInTextArea (JTextArea textArea) {
		// One manager per text area records every document edit; Ctrl+Z and Ctrl+Y act on it only
		// when an undo or redo is available.
		javax.swing.undo.UndoManager undoManager = new javax.swing.undo.UndoManager();
		textArea.getDocument().addUndoableEditListener(new javax.swing.event.UndoableEditListener() {
                    public void undoableEditHappened(javax.swing.event.UndoableEditEvent evt) {
                        undoManager.addEdit(evt.getEdit());
                    }
                });
		AbstractAction undo = new AbstractAction("Undo") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed (ActionEvent ae) {
				try {
					if (undoManager.canUndo())
						undoManager.undo();
				} catch (CannotUndoException ex) {
					Log.println(2, ex.getClass().getName() + " : " + ex.getMessage());
				}
			}};
		textArea.getActionMap().put ("Undo", undo);
		textArea.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");

		AbstractAction redo = new AbstractAction("Redo") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed (ActionEvent ae) {
				try {
					if (undoManager.canRedo())
						undoManager.redo();
				} catch (CannotRedoException ex) {
					Log.println(2, ex.getClass().getName() + " : " + ex.getMessage());
				}
			}};
		textArea.getActionMap().put ("Redo", redo);
		textArea.getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");
	}

	/**
	 * Writes each property as <Key>value</Key> inside the wrapper that populateValues() parses
	 * back. Values are XML-escaped, except ServiceEndPointURLJS, which is turned into its JS
	 * expression instead. Key order follows the Properties hash table, not insertion order.
	 */
	private String getAdditionalParams(Properties params) {
		StringBuilder addParam = new StringBuilder();

		addParam.append("<WebSerice>");
		addParam.append("<Parameters>");

		for (Iterator iterator = params.keySet().iterator(); iterator.hasNext();) {
			String key = (String)iterator.next();
			String val = params.getProperty(key, "");

			addParam.append("<" + key + ">");
			if ("ServiceEndPointURLJS".equals(key)) {
				addParam.append(convertToUDAJSFormat(val));
			} else {
				addParam.append(DOMUtils.xmlEscape(val));
			}
			addParam.append("</" + key + ">");
		}
		addParam.append("</Parameters>");
		addParam.append("</WebSerice>");

		Log.println(1, "Webservice Action : " + addParam);
		return addParam.toString();
	}

	/**
	 * Restores the end-point combo: an expression naming a known UDA or application variable
	 * selects its entry, e.g. %EP%; anything else is inserted as free text just after the blank
	 * entry and selected.
	 */
	private void setAdditionalParamsForServiceEndPointURLJS(String js)
			throws Exception {
		if (StringUtils.isBlank(js)) {
			return;
		}
		if (hasUDA(js)) {
			this.endPointComboBox.setSelectedItem(extractUDANameFrom(js));
		} else { // when js is not UDA or Application Variable
			this.endPointComboBox.insertItemAt(js, 1); // 0 is the blank item
			this.endPointComboBox.setSelectedItem(js);
		}
	}

	/**
	 * Keeps the endpoint field and the Store button in step with serviceEndPointUrl.
	 */
	private void setEndPointUrl() {
		this.endPointValueTextField.setText(this.serviceEndPointUrl);
		setEnabledEndPointStoreButton();
	}

	/**
	 * Reads the proxy server options on each show(); the JVM-wide http.proxyHost and
	 * http.proxyPort properties are set only outside an unprivileged applet, which gets the values
	 * through AppletWSDLParser instead.
	 */
	private void setUpProxy () throws ModelException {
	
		this.httpProxyHost = this.wfs.getServerOption("WSHttpProxyHost");
		this.httpProxyPort = this.wfs.getServerOption("WSHttpProxyPort");
		if (!isCalledFromUnprivilegedApplet()) {
			if ( (this.httpProxyHost != null) && (this.httpProxyHost.length()>0) ) {
				System.setProperty("http.proxyHost",this.httpProxyHost);
			}
			if ( ( this.httpProxyPort != null) && (this.httpProxyPort.length()>0)) {
				System.setProperty("http.proxyPort",this.httpProxyPort);
			}
		}
	}
	
	private WSDLParser createWSDLParser () {
		WSDLParser wsdlParser=null;
		if (isCalledFromUnprivilegedApplet()) {
			wsdlParser = new AppletWSDLParser(this.httpProxyHost, this.httpProxyPort);
		} else {
			wsdlParser = new WSDLParser();
		}
		return wsdlParser;
	}
	
	/**
	 * The Test tab, the parser kind and the proxy system properties all depend on this.
	 */
	private boolean isCalledFromUnprivilegedApplet() {
		return !TWFAGP.isPrivilegedApplet();
	}

	/**
	 * Shows a deferred error once and then forgets it.
	 */
	private void displayInitialException() {
		if (initialException != null) {
			WindowUtil.errDlg(this.invalidDataTitle, initialException);
			initialException = null;
		}
	}

	/**
	 * Runs once the dialog is visible: reparses the WSDL for a saved action, puts its stored
	 * request back over the template, rebuilds the input table from it and finally shows any error
	 * deferred during show().
	 */
	public void windowOpened (WindowEvent evt) {
		parseWsdlAndPopulate();
		setTextInputSoapMessage();
		populateInputMappingTable(this.txtInputSoapMsg);
		displayInitialException();
	}

	/**
	 * Only a saved action in edit mode with all three names reparses here; a new action waits for
	 * the Operations tab.
	 */
	private void parseWsdlAndPopulate() {
		if (this.savedService.length() == 0 || this.savedPort.length() == 0 || this.savedOpn.length() == 0)
			return;
		if (!this.inEditMode) return;
		
		parseWsdlAndPopulate(this.savedService, this.savedPort, this.savedOpn);
	}

	/**
	 * Applies reqMsg when it holds text; it is kept until a parse has finished, so it survives a
	 * failed parse and is not reapplied after later ones.
	 */
	private void setTextInputSoapMessage () {
		if (StringUtils.isNotEmpty(this.reqMsg)) {
			this.txtInputSoapMsg.setText(this.reqMsg);
		}
		Log.println(3, "Request Msg : "+this.reqMsg);

		if (this.isFinishedNewInputSoapMessage) {
			this.reqMsg=null;
		}
	}

	/**
	 * Load AppVariableHelper.
	 * 
	 */
	private void loadAppVariableHelper(String rootDirectory) throws Exception {
		// The file name comes from the message catalogue under the key Appvariable.xml and is
		// resolved under the local root directory.
		String path = rootDirectory + "/" + this.msgCat.getMsg("Appvariable.xml");
		this.appVariableHelper.load (new File(path));
	}

	/**
	 * Reloads the file and returns the variable names; no root directory or any failure gives an
	 * empty set.
	 */
	private Set getApplicationVariables() {
		String rootDirectory = LocalDMSInfo.getRootDirectory();
		if (rootDirectory == null) return new HashSet();

		try {
			String path = rootDirectory + "/" + this.msgCat.getMsg("Appvariable.xml");
			this.appVariableHelper.load (new File(path));
			Properties variableList = appVariableHelper.getVariableList();
			return variableList.keySet();
		} catch (Exception e) {
			Log.println(0, "Failed to get application variables");
			return new HashSet();
		}
	}

	/**
	 * Column 0 (request XPath) is never editable, column 2 (UDA XPath) only when the row's Value
	 * names a complex UDA, and column 1 always.
	 */
	private class UDDIWebServiceInputTableModel  extends DefaultTableModel {
		private static final long serialVersionUID = 1L;
		
		UDDIWebServiceInputTableModel(Object[][] data, String[] columnNames) {
			super(data, columnNames);
		}
		
		public boolean isCellEditable(int vRow, int vCol) {
			if (vCol == 0) return false;
			if (vCol == 2) return isComplexDataTypeUDARow(vRow);
			return true;
		}
		
		private boolean isComplexDataTypeUDARow(int vRow) {
			// Uses the same translated Value header as the constructor; the two must match for the
			// lookup to find the column.
			final String udaNameColumn = msgCat.getMsg("Value");
			return XPathTableUtil.isNameComplexDataTypeUDA(tblInputMapping, udaNameColumn, vRow, plan);
		}

	}
	
	/**
	 * Returns the live map itself, so callers see later Store choices.
	 */
	public Map getVariableForEndpointStoreMap() {
		return variableForEndpointStoreMap;
	}
}
