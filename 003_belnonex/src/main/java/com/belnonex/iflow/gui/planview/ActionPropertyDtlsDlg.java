/*
 * Modal Swing dialog for editing a JavaAction. The user picks a compiled class file, and the
 * dialog loads it and lists the public methods that class declares itself, keeping only those
 * whose parameter and return types each match the type of some UDA in the plan. A table then maps
 * each parameter to a UDA. On OK the class name, class path, method signature (with long type
 * names), return UDA, encoded argument list, name and description are written back into the
 * action. Data is loaded on the first setVisible(true) through layoutData, so the setters must be
 * called before that. Errors raised during that first pass are stored and shown in windowOpened.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.actioneditor.ConstraintsGenerator;
import com.belnonex.iflow.gui.actioneditor.ErrorHandlingPanel;
import com.belnonex.iflow.gui.actioneditor.WidePopupComboBox;
import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.gui.dmsview.LocalFileChooser;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.TextFieldValidator;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import org.apache.commons.lang3.StringUtils;

/***********************************************************************************/
/** Description:
 *
 * This dialog implements the function showing Java action detail.
 */

public class ActionPropertyDtlsDlg extends JDialog implements ActionListener, WindowListener, ItemListener, TextListener {

    /**
     * Default serial version ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fully qualified names of the two enactment context types; parameters of these types are
     * bound to the "sec" and "__IEC" UDAs instead of ordinary typed UDAs.
     */
    private static final String CLASS_SERVER_ENACTMENT_CONTEXT = "com.belnonex.iflow.server.intf.ServerEnactmentContext";

    private static final String CLASS_IFLOW_ENACTMENT_CONTEXT = "com.belnonex.iflow.server.intf.IflowEnactmentContextIntf";

    /**
     * Compared with the action's factory class name in deleteErrorHandlingPanel to decide whether
     * the error handling tab stays.
     */
    private static final String FACTORY_NAME_ERROR = "ERROR";

    private static final String FACTORY_NAME_DOT_ERROR = ".ERROR";

    private static final String DOT_CLASS = ".class";

    /**
     * Forward slash is used for every path built here, both for package-to-directory conversion
     * and trailing separators.
     */
    private static final String fileSeparator = "/";

    private static final ConstraintsGenerator constraints = ConstraintsGenerator.getInstance();

    // Table Data
    static Object data[][]; // No value at this time

    /**
     * Matches Class.getName() of a void return type, which is exactly "void".
     */
    static final String VOID = "void";

    /**
     * The plan's UDAs plus the "sec" and "__IEC" STRING entries added by getUDAs; every type check
     * and UDA lookup in this dialog searches this array.
     */
    DataItemRef[] udaList;

    /**
     * Reads and writes the static data array rather than its own vectors, so each rewrite of data
     * must be followed by fireTableDataChanged.
     */
    MyTableModel dataModel = new MyTableModel();

    JavaAction _action;

    ActionUDAMapping _mapping;

    Plan _plan;

    Frame _frame;

    FileDialog fileDlg;

    DocRepository _docRepos;

    /**
     * The selected class file; null until layoutData or the browse button sets it, in which case
     * loadClass loads nothing.
     */
    File fileLocal = null;

    /**
     * Full path of the selected class file, for example "/cls/p/q/Main.class"; loadClass and
     * isDownloadable derive other paths from it.
     */
    String dirStr = "";

    /**
     * Root directory the class's package path is resolved against, for example "/cls/" for
     * "/cls/p/q/Main.class"; stored on the action after stripClassPath.
     */
    String clsPath = "";

    // Store available Actions in Plan
    Hashtable _availableActions = new Hashtable();

    /**
     * Set only through setNode; a non-null node keeps the error handling tab when the factory name
     * is exactly "ERROR".
     */
    Node _node;

    NodeInstance _nodeInstance;

    /**
     * When false the constructor disables the browse button, combos, table and OK button; the
     * error handling panel also receives this flag.
     */
    boolean editMode;

    WFSession wfs;

    static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    /**
     * Title used for error dialogs raised by method filtering, class loading and signature
     * conversion.
     */
    private static final String ERROR_MESSAGE_TITLE = msgCat.getMsg("dialog.javaAction.title");

    // Table column names
    static String names[] = { msgCat.getMsg("table.actionProperties.uda.col"),
            msgCat.getMsg("table.actionProperties.parameter.col"),
            msgCat.getMsg("table.actionProperties.type.col") };

    /**
     * Guards addNotify so the insets are added to the size only once, even if the peer is created
     * again.
     */
    boolean frameSizeAdjusted = false;

    JTextField actionNameField = new JTextField();

    JTextField classPathField = new JTextField();

    JTextField classNameField = new JTextField();

    JComboBox methodNameComboBox = new JComboBox();

    JLabel actionNameText = new JLabel();

    JLabel classPathText = new JLabel();

    JLabel classNameText = new JLabel();

    JLabel methodNameText = new JLabel();

    /**
     * Return value choices are the names of UDAs whose type matches the selected method's return
     * type, or a single empty entry for void.
     */
    JComboBox returnValueComboBox = new WidePopupComboBox();

    JLabel returnValueText = new JLabel();

    JLabel UDAMappingText = new JLabel();

    /**
     * MyTable supplies a UDA combo box as the editor for the first column of each row.
     */
    JTable UDAMappingTable = new MyTable();

    JButton OKButton = new JButton();

    JButton CancelButton = new JButton();

    JButton HelpButton = new JButton();

    JButton PathButton = new JButton();

    JLabel lblDescription = new JLabel();

    JTextArea txtDescription = new JTextArea();

    /** Tab pane */
    private JTabbedPane tabbedPane;

    /** Error handling panel, displayed as an additional tab when appropriate */
    private ErrorHandlingPanel errorPanel;

    /**
     * Applied as minimum, preferred and maximum size so the OK, Cancel and Help buttons keep the
     * same width in the flow layout.
     */
    private final Dimension BUTTON_SIZE = new Dimension(110, 28);

    private final TextFieldValidator nameValidator = new TextFieldValidator(actionNameField, TextFieldValidator.STRING);

    // Class name for java.lang.String
    private final String STRING_LONGNAME = String.class.getName();

    // Class name for java.util.Date
    private final String DATE_LONGNAME = Date.class.getName();

    // Class name for java.math.BigDecimal
    private final String BIGDECIMAL_LONGNAME = BigDecimal.class.getName();

    /**
     * Short names such as "String" are what the method combo and the type column show; the long
     * names are what is stored on the action.
     */
    private final String STRING_SHORTNAME = getShortClassName(STRING_LONGNAME);

    private final String DATE_SHORTNAME = getShortClassName(DATE_LONGNAME);

    private final String BIGDECIMAL_SHORTNAME = getShortClassName(BIGDECIMAL_LONGNAME);

    /**
     * Passed as the regex word to replaceWords when long names are turned back into short names.
     */
    private final String STRING_LONGNAME_QUOTED = quotePeriods(STRING_LONGNAME);

    private final String DATE_LONGNAME_QUOTED = quotePeriods(DATE_LONGNAME);

    private final String BIGDECIMAL_LONGNAME_QUOTED = quotePeriods(BIGDECIMAL_LONGNAME);

    /**
     * These four fields hold an error met during the first layout, when the dialog is not yet
     * visible; windowOpened shows it once and then clears it. A later error overwrites an earlier
     * one, so only the last is shown.
     */
    private Exception initialException = null;

    private int initialErrorCode = 0;

    private String initialErrorMsgTitle = null;

    /**
     * True until layoutData finishes; while it is true, error handlers record errors in the fields
     * above instead of opening a dialog.
     */
    private boolean initialFlag = true;

    /**
     * Takes the text after the last dot: "java.lang.String" gives "String", and a name with no dot
     * comes back whole because lastIndexOf returns -1.
     */
    private static String getShortClassName(final String aClassName) {
        return aClassName.substring(aClassName.lastIndexOf('.') + 1);
    }

    /**
     * The result is used as a regular-expression word in convertMethodSignatureToComboBox.
     */
    private static String quotePeriods(final String aString) {
        return aString.replaceAll("\\.", "\\."); //$NON-NLS-1$
    }

    // Constructor for generic action editor
    public ActionPropertyDtlsDlg(Frame frame, Plan plan, ActionUDAMapping mapping, JavaAction action,
            DocRepository aDocRepos, Hashtable availableActions, WFSession aSession) {

        // Chains with editMode false, so this dialog opens read-only; the table of existing
        // actions is stored afterwards and used to reject a duplicate name on OK.
        this(frame, plan, mapping, action, aDocRepos, false, aSession);
        _availableActions = availableActions;
    }

    // Constructor for generic action editor
    public ActionPropertyDtlsDlg(Frame frame, Plan plan, ActionUDAMapping mapping, JavaAction action,
            DocRepository aDocRepos, boolean editMode, WFSession aSession) {

        // Create a model dialog
        super(frame, true);

        // Fields are assigned before getUDAs and buildUI because getUDAs falls back to _plan and
        // buildUI hands _action and editMode to the error handling panel.
        initialFlag = true;
        this.wfs = aSession;
        // Parent frame for the file chooser
        _frame = frame;

        _mapping = mapping;
        _action = action;
        _plan = plan;
        _docRepos = aDocRepos;
        // Computed once here; a plan set later through setPlan does not refresh this list.
        udaList = getUDAs(_plan);
        Log.println(2,
                "ActionPropertyDtlsDlg: ActionPropertyDtlsDlg(Frame parent, ActionUDAMapping mapping, JavaAction action)");

        // Must be set before buildUI, which passes it to ErrorHandlingPanel; calling setEditMode
        // later changes only this field, not the components disabled below.
        this.editMode = editMode;

        addWindowListener(this);

        nameValidator.setLimits(0, 64);

        // This size is the content size; addNotify later grows it by the window insets.
        setSize(485, 513);

        buildUI();

        OKButton.addActionListener(this);

        if (!this.editMode) {
            PathButton.setEnabled(false);
            methodNameComboBox.setEnabled(false);
            returnValueComboBox.setEnabled(false);
            OKButton.setEnabled(false);
            UDAMappingTable.setEnabled(false);
            actionNameField.setEditable(false);
        }

        // Class name and path are always read-only because they are derived from the loaded class
        // file, not typed in.
        classNameField.setEditable(false);
        classPathField.setEditable(false);



        CancelButton.addActionListener(this);
        HelpButton.addActionListener(this);
        PathButton.addActionListener(this);

        // printSelectedMethod runs on method selection changes; events from the return value combo
        // reach itemStateChanged but are ignored there.
        methodNameComboBox.addItemListener(this);
        returnValueComboBox.addItemListener(this);

        this.setResizable(true);
    }

    // Main method can be for test only
    public ActionPropertyDtlsDlg() {

        // Passes nulls for every collaborator, so getUDAs and buildUI run without a plan or
        // action.
        this(null, null, null, null, null, false, null);
    }

    public ActionPropertyDtlsDlg(String title) {

        this();
        this.setTitle(title);
    }

    // Window Event for WindowListener to close this frame.
    public void windowClosing(WindowEvent w) {

        // Closing the window is treated like Cancel: the mapping is marked not updated and nothing
        // is written to the action.
        Log.println(2, "ActionPropertyDtlsDlg: windowClosing(WindowEvent)");
        _mapping.updated = false;
        this.dispose();
    }

    // Action Listener
    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();

        // Dispatches on the source component; events from any other source are ignored.
        if (source.equals(OKButton)) {
            handleOKButtion();
        } else if (source.equals(CancelButton)) {
            handleCancelButton();
        } else if (source.equals(PathButton)) {
            handlePathButton();
        } else if (source.equals(HelpButton)) {
            handleHelpButton();
        }
    }

    private void handleHelpButton() {
        // Help opens only when an applet is registered under "GPUI"; otherwise the click does
        // nothing.
        GVApplet ga = (GVApplet) AppletList.getApplet("GPUI");
        if (ga != null)
            ga.showHelpSection("GenericActionEditor.html");
    }

    private void handlePathButton() {
        File previousFile = null;
        try {
            // Offers the class-type directories of the repository's DMS as the roots of the
            // chooser.
            DMS dms = _docRepos.getDMS();
            List directories = LocalDMSInfo.getDirectories(LocalDMSInfo.CLASS_TYPE, dms);
            LocalFileChooser fileChooser = LocalFileChooser.createCenteredModalDialog(_frame, directories);
            fileChooser.setTitle(msgCat.getMsg("Select Java Class"));

            boolean selected = false;
            // Keeps reopening the chooser until an existing regular file is picked, showing error
            // 30010 after each invalid choice; Cancel leaves without changing anything.
            while (selected == false) {
                fileChooser.setVisible(true);
                if (fileChooser.isCancelled()) {
                    return;
                }
                dirStr = fileChooser.getFilePath();
                if (isValidFileSelected(dirStr)) {
                    selected = true;
                } else {
                    WindowUtil.errDlg(30010);
                }
            }

            // Set fileLocal
            previousFile = fileLocal;
            // fileLocal is switched first because printClass loads from it; on failure or an
            // exception the previous file is restored so the dialog keeps describing the old
            // class.
            fileLocal = new File(dirStr);

            if (!printClass(false)) {
                // If class could not be loaded, revert to the previous file.
                fileLocal = previousFile;
            }
        } catch (Exception ex) {
            if (previousFile != null) {
                fileLocal = previousFile;
            }
            WindowUtil.errDlg(14607, ex);
        }
    }

    /**
     * True only for a non-empty path naming an existing regular file; directories and missing
     * paths are rejected.
     */
    private boolean isValidFileSelected(String path) {
        if ((path == null) || (path.length() == 0))
            return false;

        File file = new File(path);
        return (file.exists() && file.isFile());
    }

    private void handleCancelButton() {
        _mapping.updated = false;
        this.dispose();
    }

    /**
     * The mapping is flagged as updated before validation, and each early return below leaves the
     * dialog open with _action not yet changed.
     */
    private void handleOKButtion() {
        _mapping.updated = true;

        String actionName = getActionName();

        // A name already used by another action in the plan is rejected with error 18115, with the
        // name as its parameter.
        if (_availableActions.containsKey(actionName)) {
            Log.println(0, "ActionPropertyDtlsDlg.actionPerformed: " + actionName);
            ModelException exp = new ModelException(18115);
            exp.setParam(0, actionName);
            WindowUtil.errDlg(exp);
            return;
        }

        if (!validateErrorHandling())
            return;

        _action.setClassName(classNameField.getText());
        // The stored path has the engine class directory removed when the traditional DMS is not
        // in use.
        _action.setClassPath(stripClassPath(clsPath));

        String table = (String) methodNameComboBox.getSelectedItem();

        try {
            // The combo shows short type names; the stored method name uses long ones, for example
            // "run(String,int)" becomes "run(java.lang.String,int)".
            String methodName = convertMethodSignatureFromComboBox(table);
            _action.setMethodName(methodName);
        } catch (Exception e) {
            Log.println(0, "ActionPropertyDtlsDlg.actionPerformed: " + e);
            WindowUtil.errDlg(ERROR_MESSAGE_TITLE, 18128);
            return;
        }

        _action.setReturnValueUDAName((String) (returnValueComboBox.getSelectedItem()));

        // Always abort sequence when error is encountered.
        _action.setAbortSequenceOnError(true);
        // Argument UDAs are encoded from the first table column in row order.
        _action.setArgumentsUDANames(makeArguments());
        _action.setActionName(actionName);
        _action.setActionDescription(txtDescription.getText());
        applyErrorHandling();

        this.dispose();
    }

    /**
     * Builds the argument string from column 0 of each row: "__IEC" and "sec" are wrapped as they
     * are, other UDA names as UDA_PREFIX plus the UDA's identifier, and empty rows are skipped.
     * Returns null when no row yields a value.
     */
    private String makeArguments() {
        String resultStr = null;
        String itemResult = null;
        if (data.length == 0) {
            return null;
        }
        resultStr = "";
        for (int i = 0; i < data.length; i++) {
            String item = (String) data[i][0];
            item = item.trim();
            // The context entries may not exist in the plan, so they are passed through by name
            // rather than looked up by identifier.
            if ((item.equals("__IEC")) || (item.equals("sec"))) {
                itemResult = Utils.makeETags(item, false);
            } else if (StringUtils.isEmpty(item)) {
                continue;
            } else {
                String etagValue = ExprBuilderConstants.UDA_PREFIX + getUdaId(item);
                itemResult = Utils.makeETags(etagValue, false);
            }

            resultStr += itemResult;
        }
        return (resultStr.length() == 0) ? null : resultStr;
    }

    /**
     * Returns uda id for a given uda name.
     * 
     * @param udaName
     * @return uda id; if corresponding uda is not found with given name, name will be returned as a fallback
     */
    private String getUdaId(String udaName) {
        String udaId;
        // Looked up in the plan, not in udaList, so the added context entries fall back to their
        // names here.
        DataItemRef dataItemRef = _plan.getDataItemRef(udaName);
        if (dataItemRef == null) {
            udaId = udaName;
        } else {
            udaId = dataItemRef.getIdentifier();
        }
        return udaId;
    }

    /**
     * Validate the <code>ErrorHandlingPanel</code> and return whether the Generic Action should be let out or not.
     * 
     * <p>
     * When the <code>ErrorHandlingPanel</code> is not displayed, this method simply returns <code>true</code>.
     * </p>
     * 
     * @return whether the Generic Action should be let out or not
     * @see #errorPanel
     */
    private boolean validateErrorHandling() {
        boolean allowedToDismiss = true;

        // Let out when the ErrorHandlingPanel is validated
        if (editMode && errorPanel != null) {
            allowedToDismiss = errorPanel.validateInput();
        }

        return allowedToDismiss;
    }

    /**
     * Apply the error handling settings to the Generic Action.
     */
    private void applyErrorHandling() {
        if (editMode && errorPanel != null) {
            errorPanel.updateAction(_action);
        }
    }

    private String getActionName() {
        String actionName;
        // A blank name is replaced with a localized prefix plus the current time in milliseconds,
        // and written back into the field so the user sees it.
        if (actionNameField.getText().trim().length() == 0) {
            actionName = msgCat.getMsg("generic_act_") + System.currentTimeMillis();
            actionNameField.setText(actionName);
        } else {
            actionName = actionNameField.getText().trim();
        }
        return actionName;
    }

    // ItemListener
    public void itemStateChanged(ItemEvent _event) {

        Log.println(2, "ActionPropertyDtlsDlg: itemStateChanged(ItemEvent _event)");

        // Only method selection changes matter; return value changes need no refresh.
        if (_event.getSource() != methodNameComboBox) {
            return;
        }

        try {
            printSelectedMethod();
        } catch (Exception e) {
            Log.println(0, "ActionPropertyDtlsDlg.itemStateChanged: " + e);

            // During the first layout the error is stored for windowOpened; afterwards it is shown
            // at once.
            if (initialFlag) {
                initialErrorCode = 18809;
                initialException = e;
            } else {
                WindowUtil.errDlg(18809, e);
            }
        }
        repaint();
    }

    // Main
    public static void main(String[] args) {

        new ActionPropertyDtlsDlg().setVisible(true);
    }

    public void addNotify() {

        // Record the size of the window prior to calling parents addNotify.
        Dimension size = getSize();

        super.addNotify();

        if (frameSizeAdjusted)
            return;

        frameSizeAdjusted = true;
        // Adjust size of frame according to the insets
        Insets insets = getInsets();
        // For example, 485 by 513 with insets of 8 on each side, 30 at the top and 8 at the bottom
        // becomes 501 by 551.
        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
    }

    /**
     * Create and initialize the GUI components for this class.
     * 
     * <p>
     * The components are laid out such that they look as follows (each curly bracket denotes GridBagLayout gradation):
     * </p>
     * 
     * <pre>
     *   ________________________Main Tab___________________________
     *  |  ___________________________________________________________
     *  | | {__________ Action Name _________________________________}
     *  | |
     *  | | {____________Notes_________} ___________________________  |
     *  | | {_________________________} {                              |
     *  | |                             |___________________________}  |
     *  | | {_________________________________________________________}
     *  | | {_____Class Name______________________________} {_Browse_}
     *  | | {_Class Path______________________________________________}
     *  | | {_Method____________________________________________ v __}
     *  | | {_Return Value______________________________________ v __}
     *  | | {_UDA Mapping_______________________________________ v __}
     *  | |
     *  | | ______________________________________________ ____ ____
     *  | | |                                             |_OK_|_Ca_|
     *  | | |_____________________________________________|____|____|
     *  | |___________________________________________________________
     *  |         Errorhandling panel (only in a particular case)
     *  |___________________________________________________________
     * </pre>
     * 
     * <p>
     * Note:
     * </p>
     * <ul>
     * <li>Some components are set visible or not depending on some system properties of {@link OperationModeProp}.</li>
     * <li>Some components are set editable or not depending on {@link #editMode}.</li>
     * </ul>
     */
    private void buildUI() {
        // The details panel is tab 0 and the error handling panel is tab 1; setVisible may remove
        // tab 1 before the dialog is first shown.
        tabbedPane = new JTabbedPane();
        this.getContentPane().setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.add(actionNameField, constraints.getHorizontalFillingConstraints(1, 0));

        JScrollPane jScrollPane1 = new JScrollPane();

        lblDescription.setText(msgCat.getMsg("label.actionEditor.notes.text"));
        mainPanel.add(lblDescription, constraints.getFixedFillingConstraints(0, 1));
        mainPanel.add(jScrollPane1, constraints.getHorizontalFillingVerticalPaddingConstraints(1, 1));
        txtDescription.setWrapStyleWord(true);
        txtDescription.setLineWrap(true);
        jScrollPane1.setViewportView(txtDescription);

        // Create sub panel for class name and Path field
        JPanel classPanel = new JPanel(new GridBagLayout());
        mainPanel.add(classPanel, constraints.getHorizontalFillingConstraints(1, 2));

        // Set class name and browse button
        classNameField.setPreferredSize(new Dimension(250, 25));
        GridBagConstraints panelConstraints = new GridBagConstraints();
        panelConstraints.fill = GridBagConstraints.HORIZONTAL;
        panelConstraints.weightx = 1;
        classPanel.add(classNameField, panelConstraints);
        PathButton.setText(msgCat.getMsg("button.browse.text"));
        // Browse is hidden when the HIDE_FORM operation mode property is true.
        PathButton.setVisible(!OperationModeProp.getBooleanProperty("HIDE_FORM"));
        panelConstraints.fill = GridBagConstraints.NONE;
        panelConstraints.weightx = 0.0d;
        panelConstraints.insets = new Insets(0, 8, 0, 0);
        classPanel.add(PathButton, panelConstraints);
        PathButton.setMinimumSize(new Dimension(77, 20));
        // One constraints object is reused for rows 3, 4 and 5 by changing only gridy, so the path
        // field, method combo and return value combo share the same fill settings.
        GridBagConstraints commonConstraints = constraints.getHorizontalFillingConstraints(1, 3);
        mainPanel.add(classPathField, commonConstraints);
        commonConstraints.gridy = 4;
        mainPanel.add(methodNameComboBox, commonConstraints);

        actionNameText.setText(msgCat.getMsg("label.actionProperties.actionName.text"));
        mainPanel.add(actionNameText, constraints.getFixedFillingConstraints(0, 0));
        actionNameText.setPreferredSize(new Dimension(110, 22));
        actionNameText.setBackground(new Color(204, 204, 204));

        classNameText.setText(msgCat.getMsg("label.actionProperties.className.text"));
        mainPanel.add(classNameText, constraints.getFixedFillingConstraints(0, 2));
        classNameText.setBackground(new Color(204, 204, 204));

        classPathText.setText(msgCat.getMsg("label.actionProperties.classPath.text"));
        mainPanel.add(classPathText, constraints.getFixedFillingConstraints(0, 3));
        classPathText.setBackground(new Color(204, 204, 204));

        methodNameText.setText(msgCat.getMsg("label.actionProperties.methodName.text"));
        mainPanel.add(methodNameText, constraints.getFixedFillingConstraints(0, 4));
        methodNameText.setBackground(new Color(204, 204, 204));

        commonConstraints.gridy = 5;
        mainPanel.add(returnValueComboBox, commonConstraints);

        returnValueText.setText(msgCat.getMsg("label.actionProperties.returnValue.text"));
        mainPanel.add(returnValueText, constraints.getFixedFillingConstraints(0, 5));
        returnValueText.setBackground(new Color(204, 204, 204));

        UDAMappingText.setText(msgCat.getMsg("label.actionProperties.udaMapping.text"));
        mainPanel.add(UDAMappingText, constraints.getFixedFillingConstraints(0, 6));
        UDAMappingText.setBackground(new Color(204, 204, 204));

        JScrollPane scrollPane = new JScrollPane(UDAMappingTable);
        // The table spans both grid columns and fills the remaining space in both directions.
        GridBagConstraints udaTableGoArounder = constraints.getBothFillingSpaceConstraints(0, 7);
        udaTableGoArounder.gridwidth = 2;
        mainPanel.add(scrollPane, udaTableGoArounder);

        tabbedPane.add(mainPanel, 0);
        tabbedPane.setTitleAt(0, msgCat.getMsg("Details"));

        // Built with the action given at construction; an action set later through setJavaAction
        // does not reach this panel.
        errorPanel = new ErrorHandlingPanel(_action, this.editMode, tabbedPane);
        tabbedPane.addTab(msgCat.getMsg("ErrorHandlingPanel_PanelTitle"), errorPanel);

        // Hidden at first; setVisible removes it entirely when deleteErrorHandlingPanel says so.
        errorPanel.setVisible(false);

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        OKButton.setText(msgCat.getMsg("button.ok.text"));
        setButtonSize(OKButton, BUTTON_SIZE);
        panel.add(OKButton);
        CancelButton.setText(msgCat.getMsg("button.cancel.text"));
        setButtonSize(CancelButton, BUTTON_SIZE);
        panel.add(CancelButton);
        HelpButton.setText(msgCat.getMsg("button.help.text"));
        HelpButton.setVisible(!OperationModeProp.getBooleanProperty("HIDE_HELP_BUTTON"));
        setButtonSize(HelpButton, BUTTON_SIZE);
        panel.add(HelpButton);

        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(panel, BorderLayout.SOUTH);

        setTitle(msgCat.getMsg("dialog.actionProperties.title"));
    }

    /**
     * Fills the name, description and class path from the action and installs the table model. It
     * runs before layoutData sets fileLocal, so on the first call printClass finds no file and
     * resets the table to one empty row.
     */
    private void setData() {
        String actionName = _action.getActionName();
        try {
            if (actionName == null) {
                actionName = "";
            }
            actionNameField.setText(actionName.trim());

            // Set class Path from edit
            clsPath = _action.getClassPath();
            // With a non-traditional DMS an empty stored path defaults to the engine class
            // directory.
            if (((clsPath == null) || (clsPath.length() == 0)) && !LocalDMSInfo.isTraditionalDmsUsed()) {
                // set the default class path
                clsPath = LocalDMSInfo.getEngineClassDirectory();
            }

            // Append "/" to the right of the Class Path if required
            if ((clsPath == null) || (clsPath.length() == 0)) {
                clsPath = "";
            } else {
                // For example "/engine/classes" becomes "/engine/classes/", so a relative package
                // path can be appended directly.
                clsPath = assureTrailingSlash(clsPath);
            }

            // Print Class in edit
            printClass(true);
        } catch (Exception err) {
            Log.println(0, "ActionPropertyDtlsDlg.buildUI: " + err);
            // Stored as a deferred error with code 18119, shown when the window opens.
            initialErrorCode = 18119;
            initialException = err;
        }

        String description = _action.getActionDescription();
        if (description == null) {
            txtDescription.setText("");
        } else {
            txtDescription.setText(description);
        }

        // The model reads data directly, so this call mainly supplies the column names and
        // triggers a structure refresh.
        dataModel.setDataVector(data, names);
        UDAMappingTable.setModel(dataModel);
    }

    /**
     * Set the size of the given button.
     * 
     * @param button
     *            a button; not <code>null</code>
     * @param dimension
     *            a dimension for button; not <code>null</code>
     */
    private void setButtonSize(JButton button, Dimension dimension) {
        button.setMaximumSize(dimension);
        button.setMinimumSize(dimension);
        button.setPreferredSize(dimension);
    }

    /*
     * Test whether or not ErrorHandlingPanel should be deleted.
     */
    private boolean deleteErrorHandlingPanel() {

        if (_action == null)
            return true;

        boolean bDeletePanel = true;
        String actionFactory = _action.getFactoryClassName();
        if (actionFactory != null) {
            if (FACTORY_NAME_ERROR.equals(actionFactory)) {
                if (_node != null) {
                    bDeletePanel = false;
                }
            } else if (actionFactory.endsWith(FACTORY_NAME_DOT_ERROR)) {
                bDeletePanel = false;
            }
        }

        return bDeletePanel;
    }

    /*
     * Append / to the Path field text if necessary
     */

    private String assureTrailingSlash(String aPath) {
        // Appends a slash, then collapses any run of trailing slashes to one: "a/b" and "a/b//"
        // both become "a/b/".
        return (aPath + fileSeparator).replaceFirst("/+$", fileSeparator); //$NON-NLS-1$
    }

    /*
     * Get an array of UDAs available in the Plan
     */
    private DataItemRef[] getUDAs(Plan plan) {
        DataItemRef[] dataItemRefs = null;

        try {
            Vector allItemRef = new Vector();

            DataItemRef[] ref = plan.getDataItemRefs();
            boolean hasIEC = false;
            boolean hasSEC = false;
            for (int i = 0; i < ref.length; i++) {
                if (ref[i].getName().equalsIgnoreCase("__IEC")) {
                    hasIEC = true;
                }
                if (ref[i].getName().equalsIgnoreCase("sec")) {
                    hasSEC = true;
                }
                allItemRef.addElement(ref[i]);
            }

            if (!hasSEC) {
                allItemRef.addElement(WFObjectFactory.getDataItem("sec", "STRING"));
            }
            if (!hasIEC) {
                allItemRef.addElement(WFObjectFactory.getDataItem("__IEC", "STRING"));
            }

            dataItemRefs = new DataItemRef[allItemRef.size()];
            allItemRef.copyInto(dataItemRefs);
        } catch (Exception se) {
            dataItemRefs = _plan.getDataItemRefs();
        }
        return dataItemRefs;
    }

    /*
     * Check whether the class file of an unknown class exists relative to the selected class file
     * 
     * @return true if the class file of the unknown class exists
     */

    private boolean isDownloadable(String className, String baseClassName) {

        // Checks whether a class that failed to resolve has a class file under the same root as
        // the selected one. For className "A/B/C", base class "p.q.Main" and dirStr
        // "/cls/p/q/Main.class", the root is "/cls/" and the checked file is "/cls/A/B/C.class".
        // Returns false and records error 18119 when that file is missing or the base path is not
        // found in dirStr.
        if (StringUtils.isEmpty(className)) {
            return false;
        }

        boolean flag = false;
        String selectedFullPath = dirStr; // C:\...ClassName.class
        String alternativeSuperClass = "";
        String superClassPkg = "";
        String basePkg = "";
        try {
            // convert full path for unknown class (A/B)
            // So, result of string is "A/B"
            String tempStr = className;
            int idx = 0;
            // Slashes are copied into superClassPkg one segment at a time; a leading slash stops
            // the loop because indexOf then returns 0.
            while ((idx = tempStr.indexOf('/')) > 0) {
                superClassPkg += tempStr.substring(0, idx) + fileSeparator;
                tempStr = tempStr.substring(idx + 1);
            }
            alternativeSuperClass = superClassPkg + tempStr + DOT_CLASS;

            // Calculate path of non-existing class
            StringTokenizer st = new StringTokenizer(baseClassName, ".");
            int tokenCnt = st.countTokens();
            String tempBasePkg = null;
            for (int i = 0; i < tokenCnt; i++) {
                tempBasePkg = st.nextToken();
                basePkg += tempBasePkg + fileSeparator;
            }
            // Removes the trailing slash from "p/q/Main/" before adding ".class", giving
            // "p/q/Main.class".
            basePkg = basePkg.substring(0, basePkg.length() - 1) + DOT_CLASS;

            // Calculate full path of non-existing class
            int pos = selectedFullPath.indexOf(basePkg);
            // When basePkg is absent from dirStr, pos is -1 and substring throws, which the catch
            // below turns into a recorded error.
            String fileStr = selectedFullPath.substring(0, pos);
            fileStr += alternativeSuperClass;

            // Check that the class file exists
            if (isValidFileSelected(fileStr)) {
                flag = true;
            } else {
                throw new ModelException(30010);
            }
        } catch (Exception ex) {
            Log.println(0, "ActionPropertyDtlsDlg.downloadUserDefinedClass: " + ex);
            if (initialFlag) {
                initialErrorCode = 18119;
                initialException = ex;
            } else {
                WindowUtil.errDlg(18119, ex);
            }
        }

        return flag;
    }

    /*
     * Stores the selected class and calls printMethods
     */
    private boolean printClass(boolean initFlag) throws ClassNotFoundException {

        boolean sucessFlag = true;
        Vector classList = new Vector();
        Class classObj = null;

        Log.println(2, "ActionPropertyDtlsDlg: printClass()");
        classObj = loadClass(classList);

        // loadClass adds to classList only on success, so an empty list means loading failed or no
        // file was selected.
        if (classList.isEmpty()) {
            sucessFlag = false;
            if (initFlag) {
                initTableData();
            }
            return sucessFlag;
        }
        int vecSize = classList.size();
        for (int i = 0; i < vecSize; i++) {
            classObj = (Class) classList.elementAt(i);
            classNameField.setText(classObj.getName());
        }
        printMethods(getPrintTargetMethods(classObj), classObj);

        return sucessFlag;

    }

    /**
     * Try to populate an array of <code>Method</code> objects, using the given class, and return this as the result.
     * 
     * @param classObj
     *            a class object that will be used to extract and array of <code>Method</code> objects
     * @return array of <code>Method</code> objects; empty if they could not be retrieved
     */
    private Method[] getPrintTargetMethods(Class classObj) {
        Method[] methods;

        while (true) {
            try {
                methods = classObj.getMethods();
                break;
            } catch (NoClassDefFoundError ex) {
                String tempStr = ex.toString();
                String errorClass = tempStr.substring(tempStr.indexOf(':') + 1).trim();
                Log.println(0, "ActionPropertyDtlsDlg.printClass: Found unknown class " + errorClass);
                if (isDownloadable(errorClass, classObj.getName())) {
                    continue;
                } else {
                    methods = new Method[0];
                    break;
                }
            } catch (ClassFormatError ex) {
                String tempStr = ex.toString();
                String errorClass = tempStr.substring(tempStr.indexOf(':') + 1).trim();
                // ClassFormatError text can carry more words after the class name, so only the
                // first space-separated token is kept.
                StringTokenizer st = new StringTokenizer(errorClass, " ");
                if (st.hasMoreTokens()) {
                    errorClass = st.nextToken();
                }
                Log.println(0, "ActionPropertyDtlsDlg.printClass: Found unknown class " + errorClass);
                if (isDownloadable(errorClass, classObj.getName())) {
                    continue;
                } else {
                    methods = new Method[0];
                    break;
                }
            }
        }

        return methods;
    }

    /*
     * Load the target class and update the class path field
     */
    private Class<?> loadClass(Vector<Class<?>> classList) {
        Class<?> classObj = null;

        if (fileLocal == null) {
            return classObj;
        }

        classObj = loadTargetClass();

        if (classObj != null) {
            classList.addElement(classObj);
            String tempName = getRelativePathFor(classObj);
            clsPath = dirStr.substring(0, dirStr.indexOf(tempName));
            // remove the Engine class directory from the path
            clsPath = stripClassPath(clsPath);
            classPathField.setText(clsPath);
        }
        return classObj;
    }

    /*
     * Initialize table data
     */
    private void initTableData() {
        data = new Object[1][3];
        data[0][0] = "";
        data[0][1] = "";
        data[0][2] = "";

    }

    /**
     * Strip the Engine class path from a path.
     * 
     * <p>
     * When the traditional DMS is not used, this method will remove the Engine class directory from the given path.
     * Otherwise it will return the path as it was passed in to the method.
     * </p>
     * 
     * @param path
     *            A String containing a file path; can be <code>null</code>
     * @return A String containing a file path, without Engine class directory included
     */
    private String stripClassPath(String path) {
        String result;
        if ((path == null) || (path.length() == 0)) {
            result = path;
        } else if (LocalDMSInfo.isTraditionalDmsUsed()) {
            result = path;
        } else {
            result = path.replaceFirst(LocalDMSInfo.getEngineClassDirectory() + fileSeparator, ""); //$NON-NLS-1$
        }
        return result;
    }

    /*
     * Get relative path from package name and class object
     */
    private String getRelativePathFor(Class<?> aClass) {
        // Converts a class to its file path under the class root: p.q.Main gives "p/q/Main.class".
        return aClass.getName().replace('.', '/') + DOT_CLASS;
    }

    /*
     * Store methods in combo box by filtering out the inherited methods
     */
    private void printMethods(Method methods[], Class<?> c) {
        // The listener is detached while the combo is cleared and refilled so each added item does
        // not trigger printSelectedMethod; every exit path below reattaches it.
        methodNameComboBox.removeItemListener(this);

        Log.println(2, "ActionPropertyDtlsDlg: printMethods(Method methods[], Class c)");

        methodNameComboBox.removeAllItems();
        if (methods == null || methods.length == 0) {
            populateTable(null);
            methodNameComboBox.addItemListener(this);
            return;
        }

        for (int i = 0; i < methods.length; i++) {
            // Only methods declared by the class itself are listed; inherited ones returned by
            // getMethods are skipped.
            if (methods[i].getDeclaringClass() == c) {
                // A true result here means the method is usable: its parameter and return types
                // all have matching UDAs.
                if (isInvalidMethod(methods[i])) {
                    methodNameComboBox.addItem((methods[i]).getName()
                            + createComboBoxMethodParameters((methods[i]).getParameterTypes()));
                }
            }
        }

        returnValueComboBox.removeAllItems();

        if (methodNameComboBox.getItemCount() == 0) {
            populateTable(null);
            methodNameComboBox.addItemListener(this);
            return;
        }

        updateUDAComboBox(methods);

        methodNameComboBox.addItemListener(this);
    }

    /*
     * Add UDA names of the same type as the selected method
     */
    private void updateUDAComboBox(Method[] methods) {
        ActionInfoDlgUtil.sortJComboBox(methodNameComboBox);

        for (int i = 0; i < methods.length; i++) {

            if (((String) methodNameComboBox.getSelectedItem()).equals((methods[i]).getName()
                    + createComboBoxMethodParameters((methods[i]).getParameterTypes()))) {

                if ((methods[i]).getReturnType().getName().equals(VOID)) {
                    returnValueComboBox.addItem("");
                } else {
                    addUDANamesIntoCombo(returnValueComboBox, (methods[i]).getReturnType().getName());
                }
                populateTable(methods[i]);
                return;
            }
        }
        populateTable(methods[methods.length - 1]);
    }

    void addVectorIntoCombo(JComboBox combobox, Vector<String> vector) {
        int vSize = vector.size();
        for (int i = 0; i < vSize; i++) {
            combobox.addItem(vector.elementAt(i));
        }
    }

    /*
     * Add UDA names into return value combo box for set method
     */
    private void addUDANamesIntoCombo(JComboBox combobox, String type) {
        // Matches by substring so both long names such as "java.lang.String" and the short names
        // shown in the table's type column select the same UDA type.
        combobox.removeAllItems();

        if (type.indexOf("String") >= 0) {
            addVectorIntoCombo(combobox, findUDAName("STRING"));
        } else if ("boolean".equals(type)) {
            addVectorIntoCombo(combobox, findUDAName("BOOLEAN"));
        } else if ("float".equals(type)) {
            addVectorIntoCombo(combobox, findUDAName("FLOAT"));
        } else if ("long".equals(type)) {
            addVectorIntoCombo(combobox, findUDAName("LONG"));
        } else if ("int".equals(type)) {
            addVectorIntoCombo(combobox, findUDAName("INTEGER"));
        } else if (type.indexOf("BigDecimal") >= 0) {
            addVectorIntoCombo(combobox, findUDAName("BIGDECIMAL"));
        } else if (type.indexOf("Date") >= 0) {
            addVectorIntoCombo(combobox, findUDAName("DATE"));
        } else if (isServerContext(type)) {
            addEnactmentContextUDANamesIntoCombo(combobox, type);
        } else {
            combobox.addItem("");
        }
    }

    private void addEnactmentContextUDANamesIntoCombo(JComboBox combobox, String type) {
        if (type.equals(CLASS_IFLOW_ENACTMENT_CONTEXT)) {
            combobox.addItem("__IEC");
        } else if (type.equals(CLASS_SERVER_ENACTMENT_CONTEXT)) {
            combobox.addItem("sec");
        }
    }

    /**
     * Maps a Java type name to a UDA type: both context classes map to "STRING", matching the
     * entries getUDAs adds, and an unknown type is returned as is, so it matches no UDA.
     */
    private String convToUDAType(String fld) {
        if (isServerContext(fld))
            return "STRING";
        if (fld.equals(STRING_LONGNAME)) {
            return ("STRING");
        } else if ("boolean".equals(fld)) {
            return ("BOOLEAN");
        } else if ("float".equals(fld)) {
            return ("FLOAT");
        } else if ("long".equals(fld)) {
            return ("LONG");
        } else if ("int".equals(fld)) {
            return ("INTEGER");
        } else if (fld.equals(BIGDECIMAL_LONGNAME)) {
            return ("BIGDECIMAL");
        } else if (fld.equals(DATE_LONGNAME)) {
            return ("DATE");
        }

        return fld;
    }

    private boolean isServerContext(String className) {
        return (className.equals(CLASS_IFLOW_ENACTMENT_CONTEXT)) || (className.equals(CLASS_SERVER_ENACTMENT_CONTEXT));
    }

    /**
     * Returns true when the method can be listed. A method taking a context type needs a UDA named
     * "__IEC" or "sec" (otherwise error 19702, deferred during the first layout); every parameter
     * type needs a UDA of that type, and a non-void return type does too.
     */
    private boolean isInvalidMethod(Method method) {

        Class[] parameterTypes = method.getParameterTypes();
        if (isFoundIflowContext(parameterTypes)) {
            if (!isFoundIecUda()) {
                Log.println(0,
                        "ActionPropertyDtlsDlg.isInvalidMethod(): "
                                + ErrorMessage.getInstance().getString(19702));
                if (initialFlag) {
                    initialErrorMsgTitle = ERROR_MESSAGE_TITLE;
                    initialErrorCode = 19702;
                } else {
                    WindowUtil.errDlg(ERROR_MESSAGE_TITLE, 19702);
                }
                return false;
            }
        }
        if (!hasSameTypeUDA(parameterTypes)) {
            return false;
        }
        if ((method.getReturnType().getName()).equals(VOID)) {
            return true;
        }
        return hasSameReturnType(method);
    }

    /**
     * True when each parameter type has at least one UDA of the same type; a method with no
     * parameters passes. The inner index equals udaList.length only when no match was found.
     */
    private boolean hasSameTypeUDA(Class[] argu) {
        int j = 0;

        for (int k = 0; k < argu.length; k++) {
            for (j = 0; j < udaList.length; j++) {
                if (convToUDAType(argu[k].getName()).equals(udaList[j].getType()))
                    break;
            }
            if (j == udaList.length)
                return false;
        }
        return true;
    }

    private boolean hasSameReturnType(Method method) {
        for (int j = 0; j < udaList.length; j++) {
            if (convToUDAType(method.getReturnType().getName()).equals(udaList[j].getType())) {
                return true;
            }
        }
        return false;
    }

    private boolean isFoundIecUda() {
        for (int i = 0; i < udaList.length; i++) {
            String dataName = udaList[i].getName();
            if (dataName.equals("__IEC") || dataName.equals("sec")) {
                return true;
            }
        }
        return false;
    }

    private boolean isFoundIflowContext(Class<?>[] parameterTypes) {
        for (int i = 0; i < parameterTypes.length; ++i) {
            if (isServerContext(parameterTypes[i].getName())) {
                return true;
            }
        }
        return false;
    }

    /*
     * Select specified method when editing
     */
    private void selectMethod(String methodName, String uda) throws ClassNotFoundException {
        Log.println(2, "ActionPropertyDtlsDlg: selectMethod(String methodName)");

        String selectedMethodName = null;

        // Older actions store a bare name such as "run", so the parameter list is rebuilt from the
        // types of the stored argument UDAs; newer ones store "run(java.lang.String,int)", which
        // becomes "run(String,int)".
        if (isOldTypeMethodName(methodName)) {
            selectedMethodName = convertMethodSignatureToComboBox(methodName, uda);
        } else {
            selectedMethodName = convertMethodSignatureToComboBox(methodName);
        }
        // When no combo entry equals the rebuilt signature, the current selection is left
        // unchanged.
        for (int i = 0; i < methodNameComboBox.getItemCount(); i++) {
            if (((String) methodNameComboBox.getItemAt(i)).equals(selectedMethodName)) {
                methodNameComboBox.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Return true if the given method name uses the old format without the method parameter types included.
     * 
     * @param methodName
     *            a method name; not <code>null</code>
     * @return <code>true</code> if the method name uses the old format; <code>false</code> otherwise
     */
    private boolean isOldTypeMethodName(String methodName) {
        // For example "run" is old format and "run(int)" is not; a name missing either parenthesis
        // counts as old.
        return ((methodName.indexOf('(') == -1) || (methodName.indexOf(')') == -1));
    }

    /**
     * Maps a UDA's type to the Java type name used in combo signatures; "__IEC" and "sec" of type
     * STRING map to their context class names instead of "String".
     */
    private String convToJavaType(String fld, String type) {
        String ret = convToJavaTypeFromEnactmentContexts(fld, type);
        if (ret != null)
            return ret;

        if (type.equals("STRING")) {
            ret = "String";
        } else if (type.equals("BOOLEAN")) {
            ret = "boolean";
        } else if (type.equals("FLOAT")) {
            ret = "float";
        } else if (type.equals("LONG")) {
            ret = "long";
        } else if (type.equals("INTEGER")) {
            ret = "int";
        } else if (type.equals("BIGDECIMAL")) {
            ret = "BigDecimal";
        } else if (type.equals("DATE")) {
            ret = "Date";
        } else {
            ret = type;
        }

        return ret;
    }

    private String convToJavaTypeFromEnactmentContexts(String name, String type) {
        if (name.equals("__IEC") && type.equals("STRING")) {
            return (CLASS_IFLOW_ENACTMENT_CONTEXT);
        } else if (name.equals("sec") && type.equals("STRING")) {
            return (CLASS_SERVER_ENACTMENT_CONTEXT);
        } else {
            return null;
        }
    }

    /*
     * Update the return value combo box and the table for the selected method
     */
    private void printSelectedMethod() throws ClassNotFoundException {
        int index = 0;

        Log.println(2, "ActionPropertyDtlsDlg: printSelectedMethod()");

        // Loads the class again from fileLocal on each selection change; a load failure leaves the
        // combo and table untouched.
        Class c = loadTargetClass();

        if (c == null) {
            return;
        }

        Method[] methods = getSelectedMethods(c);
        returnValueComboBox.removeAllItems();

        if (methods.length == 0) {
            populateTable(null);
            return;
        }
        // With no selection the table is built from the first method returned by getMethods.
        if (methodNameComboBox.getSelectedItem() == null) {
            populateTable(methods[index]);
            return;
        }
        for (int i = 0; i < methods.length; i++) {

            String s1 = (String) methodNameComboBox.getSelectedItem();
            String s2 = methods[i].getName() + createComboBoxMethodParameters(methods[i].getParameterTypes());
            if (s1.equals(s2)) {
                index = i;
                if ((methods[i]).getReturnType().getName().equals(VOID)) {
                    returnValueComboBox.addItem("");
                } else {
                    addUDANamesIntoCombo(returnValueComboBox, methods[i].getReturnType().getName());
                }
                // Reselects the action's saved return value UDA when it is among the new choices;
                // otherwise the first choice stays selected.
                for (int j = 0; j < returnValueComboBox.getItemCount(); j++) {
                    if (((String) returnValueComboBox.getItemAt(j)).equals(_action.getReturnValueUDAName())) {
                        returnValueComboBox.setSelectedIndex(j);
                        populateTable(methods[index]);
                        return;
                    }
                }
                populateTable(methods[index]);
                return;
            }
        }
        populateTable(methods[index]);
    }

    /*
     * Load the class from the selected file
     */
    private Class<?> loadTargetClass() {
        Class<?> classObj = null;

        try {
            // Class loading is delegated to ActionInfoDlgUtil with the current session; a
            // ModelException is reported under the dialog title, any other exception as error
            // 18116.
            classObj = ActionInfoDlgUtil.loadClass(fileLocal, new StringBuffer(), wfs);
        } catch (ModelException mex) {
            if (initialFlag) {
                initialErrorMsgTitle = ERROR_MESSAGE_TITLE;
                initialException = mex;
            } else {
                WindowUtil.errDlg(ERROR_MESSAGE_TITLE, mex);
            }
        } catch (Exception ex) {
            if (initialFlag) {
                initialErrorCode = 18116;
                initialException = ex;
            } else {
                WindowUtil.errDlg(18116, ex);
            }
        }
        return classObj;
    }

    /*
     * Get the methods of the given class; empty if they could not be retrieved
     */
    private Method[] getSelectedMethods(Class<?> cObj) {
        Method[] methods;

        // Same retry loop as getPrintTargetMethods, but it handles only NoClassDefFoundError.
        while (true) {
            try {
                methods = cObj.getMethods();
                break;
            } catch (NoClassDefFoundError ex) {
                String tempStr = ex.toString();
                String path = tempStr.substring(tempStr.indexOf(':') + 1).trim();
                Log.println(0, "ActionPropertyDtlsDlg.printSelectedMethod: Found unknown class " + path);
                if (isDownloadable(path, cObj.getName())) {
                    continue;
                } else {
                    methods = new Method[0];
                    break;
                }
            }
        }

        return methods;
    }

    /*
     * Store data of parameters
     * 
     * @param Method method selected method
     */
    private void populateTable(Method method) {
        Log.println(2, "ActionPropertyDtlsDlg: populateTable(Method method)");

        if (method == null) {
            initTableData();
            dataModel.fireTableDataChanged();
            return;
        }

        Class[] parameterTypes = method.getParameterTypes();

        if (parameterTypes.length == 0) {
            initTableData();
            dataModel.fireTableDataChanged();
            return;
        }

        data = new Object[parameterTypes.length][3];

        String[] oldUDaNames = getUDANamesFromJavaAction();
        // For example, saved arguments "total" (INTEGER) and "cust" (STRING) give "(int,String)",
        // which equals the parameters of run(int, java.lang.String), so the saved names are kept;
        // otherwise each parameter gets the first UDA of its type.
        boolean isNewMethod = isSelectedNewMethod(parameterTypes, oldUDaNames);
        for (int i = 0; i < parameterTypes.length; i++) {
            String uda = "";
            if (isNewMethod) {
                uda = getUDANameFromNewMethod(parameterTypes, i);
            } else {
                // Saved names are reused by position, and parameters beyond the saved count get an
                // empty UDA.
                if ((oldUDaNames != null) && (oldUDaNames.length > i))
                    uda = oldUDaNames[i];
            }

            data[i][0] = uda;
            data[i][1] = msgCat.getMsg("actionProperties.parameter.prefix") + Integer.valueOf(i);
            data[i][2] = convertToShortName(parameterTypes[i].getName());
        }

        dataModel.fireTableDataChanged();
        return;
    }

    private String getUDANameFromNewMethod(Class<?>[] parameterTypes, int i) {
        if (parameterTypes[i].getName().equals(CLASS_IFLOW_ENACTMENT_CONTEXT)) {
            return "__IEC";
        } else if (parameterTypes[i].getName().equals(CLASS_SERVER_ENACTMENT_CONTEXT)) {
            return "sec";
        } else {
            // Picks the first UDA of the matching type in udaList order; isInvalidMethod already
            // required at least one such UDA for listed methods.
            return findUDAName(convToUDAType(parameterTypes[i].getName())).elementAt(0);
        }
    }

    private boolean isSelectedNewMethod(Class<?>[] parameterTypes, String[] oldUDAs) {
        // A new action (no name yet) or a change in parameter types means the saved argument UDAs
        // no longer apply.
        return (_action.getActionName() == null) || (!createComboBoxMethodParameters(oldUDAs).equals(createComboBoxMethodParameters(parameterTypes)));
    }

    /**
     * Only String, BigDecimal and Date are shortened; primitives and other classes, including the
     * context types, keep their full names.
     */
    private String convertToShortName(String longName) {
        String shortName = longName;

        if (longName.indexOf(STRING_LONGNAME) >= 0) {
            shortName = STRING_SHORTNAME;
        } else if (longName.indexOf(BIGDECIMAL_LONGNAME) >= 0) {
            shortName = BIGDECIMAL_SHORTNAME;
        } else if (longName.indexOf(DATE_LONGNAME) >= 0) {
            shortName = DATE_SHORTNAME;
        }

        return shortName;
    }

    private String[] getUDANamesFromJavaAction() {
        String[] udaNames = null;
        if (_action.getArgumentsUDANames() != null) {
            // Decodes the stored argument string into UDA names in parameter order, resolved
            // against the plan.
            udaNames = ActionInfoDlgUtil.formatUdaNamesFromParameters(Utils.getParametersList(_action.getArgumentsUDANames()), _plan);
        }
        return udaNames;
    }

    /*
     * Get parameters of a method @return a string containing parameter types
     */
    private String createComboBoxMethodParameters(Class[] paramArray) {
        StringBuilder sb = new StringBuilder();

        Log.println(2, "ActionPropertyDtlsDlg: getParameters(Class params[])");
        sb.append('(');

        for (int i = 0; i < paramArray.length; i++) {

            if (i != 0) {
                sb.append(',');
            }

            String typeName = paramArray[i].getName();
            if (typeName.indexOf(STRING_LONGNAME) >= 0) {
                typeName = "String";
            } else if (typeName.indexOf(BIGDECIMAL_LONGNAME) >= 0) {
                typeName = "BigDecimal";
            } else if (typeName.indexOf(DATE_LONGNAME) >= 0) {
                typeName = "Date";
            }

            sb.append(typeName);
        }

        sb.append(')');

        return sb.toString();
    }

    /**
     * Returns the names of all UDAs of the given type in udaList order; empty when none match.
     */
    private Vector<String> findUDAName(String type) {
        Vector<String> udaNames = new Vector<String>();
        for (int i = 0; i < udaList.length; i++) {
            if ((udaList[i].getType()).equals(type)) {
                udaNames.addElement((udaList[i]).getName());
            }
        }
        return udaNames;
    }

    /**
     * Replaces any known abbreviations in the given method signature with the long names of the classes of the
     * parameters. For example, <code>"processValues(String[] values)"</code> becomes <code>"processValues(java.lang.String[] values)"</code>.
     * 
     * @param methodSignature
     *            a method signature; not <code>null</code>
     * @return a method signature, with known class name abbreviations replaced with full names
     * @see #convertMethodSignatureToComboBox(String)
     * @see #convertMethodSignatureToComboBox(String, String)
     */
    private String convertMethodSignatureFromComboBox(String methodSignature) {
        String s = replaceWords(methodSignature, STRING_SHORTNAME, STRING_LONGNAME);
        s = replaceWords(s, DATE_SHORTNAME, DATE_LONGNAME);
        s = replaceWords(s, BIGDECIMAL_SHORTNAME, BIGDECIMAL_LONGNAME);
        return s;
    }

    /**
     * Replaces any known long names in the given method signature with the abbreviations of the classes. For example,
     * <code>"processValues(java.lang.String[] values)"</code> becomes <code>"processValues(String[] values)"</code>.
     * 
     * @param methodSignature
     *            a method signature; not <code>null</code>
     * @return a method signature, with known long class names replaced with abbreviations
     * @see #convertMethodSignatureFromComboBox(String)
     * @see #convertMethodSignatureToComboBox(String, String)
     */
    private String convertMethodSignatureToComboBox(String methodSignature) {
        String s = replaceWords(methodSignature, STRING_LONGNAME_QUOTED, STRING_SHORTNAME);
        s = replaceWords(s, DATE_LONGNAME_QUOTED, DATE_SHORTNAME);
        s = replaceWords(s, BIGDECIMAL_LONGNAME_QUOTED, BIGDECIMAL_SHORTNAME);
        return s;
    }

    /**
     * Uses a regular expression to replace <code>word</code> with <code>replacement</code> in <code>text</code>.
     * 
     * @param text
     *            text to be modified
     * @param word
     *            a word to be replaced
     * @param replacement
     *            a String to replace a <code>word</code>
     * @return modified text
     */
    private String replaceWords(String text, String word, String replacement) {
        // The word-boundary anchors keep "String" from matching inside a longer word such as
        // "StringBuffer".
        return text.replaceAll("\\b" + word + "\\b", replacement); //$NON-NLS-1$
    }

    private String convertMethodSignatureToComboBox(String methodName, String argumentsUdaNames) {
        return methodName + createComboBoxMethodParameters(argumentsUdaNames);
    }

    /**
     * A null argument string yields "()".
     */
    private String createComboBoxMethodParameters(String argumentsUdaNames) {
        String[] udaNames = null;
        if (argumentsUdaNames != null) {
            udaNames = Utils.getParametersList(argumentsUdaNames);
        }
        return createComboBoxMethodParameters(udaNames);
    }

    /*
     * Get parameters of a method @return a string containing parameter types
     */
    private String createComboBoxMethodParameters(String[] udaNames) {
        StringBuilder sb = new StringBuilder();
        sb.append('(');

        int nextIndex = 0;
        if (udaNames != null) {
            for (int i = 0; i < udaNames.length; i++) {
                String javaType = null;
                String udaName = null;
                try {
                    udaName = udaNames[i];
                } catch (Exception ex) {
                    udaName = "";
                }

                // get the java type
                javaType = "";
                for (int j = 0; j < udaList.length; j++) {
                    if ((udaList[j].getName()).equals(udaName)) {
                        javaType = convToJavaType(udaName, udaList[j].getType());
                        break;
                    }
                }

                if (nextIndex != 0) {
                    sb.append(',');
                }

                sb.append(javaType);
                nextIndex++;
            }
        }
        sb.append(')');

        return sb.toString();
    }

    /**
     * These setters only store values; they take effect when called before the first
     * setVisible(true), which runs layoutData and decides on the error handling tab.
     */
    public void setJavaAction(JavaAction action) {
        this._action = action;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setSession(WFSession session) {
        this.wfs = session;
    }

    public void setDocRepository(DocRepository repository) {
        this._docRepos = repository;
    }

    public void setPlan(Plan plan) {
        this._plan = plan;
    }

    public void setNode(Node node) {
        this._node = node;
    }

    public void setNodeInstance(NodeInstance nodeInstance) {
        this._nodeInstance = nodeInstance;
    }

    /**
     * Show error message
     */
    private void displayInitialException() {
        if (initialErrorCode == 0) {

            if ((initialErrorMsgTitle != null) && (initialException != null)) {
                WindowUtil.errDlg(initialErrorMsgTitle, initialException);
            }
        } else if (initialException != null) {
            WindowUtil.errDlg(initialErrorCode, initialException);
        } else if (initialErrorMsgTitle != null) {
            WindowUtil.errDlg(initialErrorMsgTitle, initialErrorCode);
        }
    }

    private void clearInitialErrorConstants() {
        initialErrorMsgTitle = null;
        initialErrorCode = 0;
        initialException = null;
    }

    /**
     * Runs once the dialog is showing, so errors deferred during layoutData appear over the
     * visible dialog.
     */
    public void windowOpened(WindowEvent e) {
        displayInitialException();
        clearInitialErrorConstants();
    }

    // Unimplemented Methods
    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void textValueChanged(TextEvent e) {
    }

    /**
     * The error handling tab is removed on each show where deleteErrorHandlingPanel allows it, and
     * data is laid out only on the first show because layoutData clears initialFlag.
     */
    public void setVisible(boolean flag) {

        if (flag == true && deleteErrorHandlingPanel()) {
            // errorPanel becomes null, which validateErrorHandling and applyErrorHandling check
            // before using it.
            tabbedPane.remove(errorPanel);
            errorPanel = null;
        }

        if (flag && initialFlag)
            layoutData();

        super.setVisible(flag);
    }

    /**
     * Loads the action into the dialog: with a class name such as "p.q.Main", dirStr becomes
     * clsPath + "p/q/Main.class", then the class is loaded, its saved method selected and the
     * return value restored. Any error is deferred as code 14601.
     */
    private void layoutData() {
        if (_action == null) {
            initialFlag = false;
            return;
        }
        setData();
        try {
            String tempStr = "";
            if ((_action.getClassName() != null) && !(_action.getClassName().trim().equals(""))) {
                StringTokenizer tokens = new StringTokenizer(_action.getClassName(), ".");
                while (tokens.hasMoreTokens()) {
                    tempStr += tokens.nextToken() + fileSeparator;
                }

                dirStr = clsPath + tempStr.substring(0, tempStr.length() - 1) + ".class";
                fileLocal = new File(dirStr);

                // Property to Class
                printClass(true);
                selectMethod(_action.getMethodName(), _action.getArgumentsUDANames());

                // Return Value in edit
                returnValueComboBox.setSelectedItem(_action.getReturnValueUDAName());
            }
        } catch (Exception err) {
            Log.println(0, "ActionPropertyDtlsDlg.<constructor>: " + err);
            initialErrorCode = 14601;
            initialException = err;
        } finally {
            // Cleared in finally so later errors go straight to dialogs even if this first layout
            // failed.
            initialFlag = false;
        }
    }

    /**
     * Static, so it cannot reach dialog fields; it reads and writes the static names and data
     * arrays directly instead of the inherited storage.
     */
    private static class MyTableModel extends DefaultTableModel {

        private static final long serialVersionUID = 1L;

        public int getColumnCount() {
            return (names == null ? 0 : names.length);
        }

        public int getRowCount() {
            return (data == null ? 0 : data.length);
        }

        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        public String getColumnName(int column) {
            return names[column];
        }

        public Class<? extends Object> getColumnClass(int c) {
            // Uses the class of the value in row 0, so at least one row must exist.
            return getValueAt(0, c).getClass();
        }

        // Don't need to implement this method unless your table's
        // editable.
        public boolean isCellEditable(int row, int col) {
            // Note that the data/cell address is constant,
            // no matter where the cell appears onscreen.
            if (col == 1 || col == 2) {
                return false;
            } else {
                return true;
            }
        }

        // Don't need to implement this method unless your table's
        // data can change.
        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
        }

        public void fireTableRowsInserted(int firstRow, int lastRow) {
            super.fireTableRowsInserted(firstRow, lastRow);
        }

        public void fireTableRowsDeleted(int firstRow, int lastRow) {
            super.fireTableRowsDeleted(firstRow, lastRow);
        }
    }

    class MyTable extends JTable {

        private static final long serialVersionUID = 1L;

        // Return Cell editor for specified row/column
        public TableCellEditor getCellEditor(int row, int col) {
            WidePopupComboBox combo = new WidePopupComboBox();

            // For its first column (UDA combo), return combo box
            if (col == 0) {
                addUDANamesIntoCombo(combo, (String) getValueAt(row, 2));
            }

            TableCellEditor defaultEditor = new DefaultCellEditor(combo);

            if (col == 0) {
                return defaultEditor;
            }

            return super.getCellEditor(row, col);
        }
    }
}
