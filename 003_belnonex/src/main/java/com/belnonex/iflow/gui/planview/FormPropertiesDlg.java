/*
 * Builds and runs a modal Swing dialog that decides, for each workflow data item, whether it
 * appears on a quick form and which HTML-style control renders it, then produces the quick form
 * source text. The constructors only store the data items and work out a default path and title;
 * the caller must then call buildUI. buildUI reads an existing quick form in update mode, loads
 * control defaults from the server CSS definition, and builds the item table and a CardLayout of
 * per-control property cards. Selecting a row refills the shared Form Control combo and shows the
 * matching card, and each card's Save button writes its fields into the row's Control. List-style
 * controls are edited in a second list-values dialog whose result waits in ctrlTemp until Save.
 * Generate/Update validates the fields, stores the generated text in quickFormText and disposes
 * the dialog; Cancel leaves that text null.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.dataobjects.DataSetTypeValues;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.LocalDMSFile;
import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.gui.dmsview.LocalFileChooser;
import com.belnonex.iflow.gui.util.LocaleUtil;
import com.belnonex.iflow.gui.util.QuickFormI18N;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.QuickFormOperation;
import com.belnonex.iflow.model.util.QuickFormUDA;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The dialog is its own action, item, table-model, window and key listener, so every button, combo
 * box and check box reports to the same handlers, which tell sources apart by action command or
 * component name. Its handlers share several fields: rowSelected (the table row being edited),
 * chooseList (which control card is showing), ctrlTemp (a control staged by the list-values
 * dialog) and mdm/propertyTable (the current list-values model and table).
 */
public class FormPropertiesDlg
	extends JDialog
	implements ActionListener, ItemListener, TableModelListener, WindowListener, KeyListener
{
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Dialog modes. In TYPE_UPDATE_FORM the existing quick form is read to pre-fill the table, the
	 * path field and Browse button are disabled, setButtonDisable greys out the Save buttons when
	 * a card is shown, and validateFields skips the repository location checks that
	 * TYPE_GENERATE_FORM applies.
	 */
	public static final int TYPE_GENERATE_FORM = 0;
	public static final int TYPE_UPDATE_FORM = 1;
	private int dialogType = TYPE_GENERATE_FORM;

	// Actions
	private static final String ACTION_COMMAND_OK = "OK";
	/**
	 * Commands of the buttons in the list-values dialog built by propertyTable1: add a row, delete
	 * the selected row, and move the selected row down or up.
	 */
	private static final String ACTION_COMMAND_PLUS = "plus";
	private static final String ACTION_COMMAND_MINUS = "minus";
	private static final String ACTION_COMMAND_DOWN = "down";
	private static final String ACTION_COMMAND_UP = "up";
        
        /**
         * actionPerformedButton routes every button by comparing its action command with these
         * strings using equalsIgnoreCase, so each constant must differ from all the others by more
         * than letter case, or the earlier branch of the if-chain would take both buttons.
         */
        private static final String ACTION_COMMAND_UPDATE_FORM = "Update Form";
	private static final String ACTION_COMMAND_GENERATE_FORM = "Generate Form";
	private static final String ACTION_COMMAND_BROWSE = "Browse";
	private static final String ACTION_COMMAND_CANCEL = "Cancel";
	private static final String ACTION_COMMAND_CANCEL_DIALOG = "Cancel Dialog";
	private static final String ACTION_COMMAND_TEXT_OK = "okTextButton";
	private static final String ACTION_COMMAND_TEXT_USEDEFAULT = "useTextDefault";
	private static final String ACTION_COMMAND_TEXT_SETDEFAULT = "setTextDefault";
	private static final String ACTION_COMMAND_PASSWORD_OK = "okPasswordButton";
	private static final String ACTION_COMMAND_PASSWORD_USEDEFAULT = "usePswdDefault";
	private static final String ACTION_COMMAND_PASSWORD_SETDEFAULT = "setPswdDefault";
        private static final String ACTION_COMMAND_READONLY_OK = "okButtonReadOnly";
	private static final String ACTION_COMMAND_READONLY_USEDEFAULT = "useRODefault";
	private static final String ACTION_COMMAND_READONLY_SETDEFAULT = "setRODefault";
	private static final String ACTION_COMMAND_TEXTAREA_OK = "okButtonTextArea";
	private static final String ACTION_COMMAND_TEXTAREA_SETDEFAULT = "setTADefault";
	private static final String ACTION_COMMAND_TEXTAREA_USEDEFAULT = "useTADefault";
	private static final String ACTION_COMMAND_RADIO_ADDVALUES  = "Add Radio Values";
	private static final String ACTION_COMMAND_RADIO_OK = "OKRB";
	private static final String ACTION_COMMAND_CHECK_ADDVALUES  = "Add Check Values";
	private static final String ACTION_COMMAND_CHECK_OK = "OKCB";
	private static final String ACTION_COMMAND_LIST_ADDVALUES  = "Add List Values";
	private static final String ACTION_COMMAND_LIST_OK = "OKlist";
	private static final String ACTION_COMMAND_COMBO_ADDVALUES  = "Add Combo Values";
	private static final String ACTION_COMMAND_COMBO_OK = "OKCMB";
	private static final String ACTION_COMMAND_HELP = "Help";
	/**
	 * A path containing the FormsRepository marker is rejected in generate mode, and
	 * getQuickFormPath swaps it for the QuickForms marker before an existing form is read.
	 */
	private static final String INDICATOR_FORMS_REPOSITORY = "FormsRepository";
	private static final String INDICATOR_QUICKFORMS = "QuickForms";

	/**
	 * Name given to the Form Control column's combo editor; actionPerformedComboBox reacts only to
	 * a combo with this name.
	 */
	private static final String COMBO_TYPE_FORM_CONTROL = "Form Control";
	
	/**
	 * Component names that itemStateChanged and actionPerformedCheckBox use to tell the
	 * multiple-selection check box from the table's Is Used check box, since both report to the
	 * same dialog listeners.
	 */
	private static final String CBX_MULTIPLE_SELECT = "CbxMultipleSelection";
	private static final String CBX_UDA_ISUSED      = "cbxUDAIsUsed";

	/**
	 * Selectors passed to checkInvalidInputs so it can pick the error message that names the
	 * offending field: character width, maximum characters, rows or columns.
	 */
	private static final int CNTRL_FIELD_CHARWIDTH = 0;	
	private static final int CNTRL_FIELD_MAXCHARS = 1;
	private static final int CNTRL_FIELD_ROWS = 2;
	private static final int CNTRL_FIELD_COLS = 3;
	
	/**
	 * getUdaName returns UDA_STYLE for an entry carrying a name attribute, which
	 * getUpdateFormItems then treats as the template style entry; STYLE_DEFAULT is recorded when
	 * that name is empty.
	 */
	private static final String UDA_STYLE  = "style";
 	protected static final String STYLE_DEFAULT = "Default";

	

	/**
	 * Control type keywords. getControlProperty compares a parsed "type" attribute with these
	 * case-insensitively, and chooseList holds one of them to tell setData and handleButtonOk
	 * which list widget to refresh.
	 */
	private static final String CONTROL_TEXT = "TEXT";
	private static final String CONTROL_PASSWORD = "PASSWORD";
	private static final String CONTROL_HIDDEN = "HIDDEN";
	private static final String CONTROL_READONLY = "READONLY";
	private static final String CONTROL_TEXTAREA = "TEXTAREA";
	private static final String CONTROL_RADIO = "RADIO";
	private static final String CONTROL_CHECK = "CHECK";
	private static final String CONTROL_COMBO = "COMBO";
	private static final String CONTROL_LIST = "LIST";
	private static final String CONTROL_CALENDAR = "CALENDAR";
	private static final String CONTROL_DEFAULT = "DEFAULT";
	private static final String CONTROL_STYLE = "STYLE";


	//User defined QuickForm Title cannot exceed this maximum.
	private static final int MAX_TITLE_LENGTH = 64;

	/**
	 * Joined with the DMS user and the form number in initalize; for user "user1" and form 3 the
	 * default title becomes "user1 Form 3".
	 */
	private static final String DEFAULT_FORM_TITLE_PREFIX = " Form ";

	/**
	 * Appended to generated default file names; the nine-argument constructor replaces it when
	 * given a non-null extension.
	 */
	private static final String DEFAULT_FORM_FILE_EXTENSION = ".html";
	
	/** The extension on the default QuickForm file created */
	private String formFileExtension = DEFAULT_FORM_FILE_EXTENSION;


	/** 
	 * characters that are illegal for a QuickForm UDA list name or a QuickForm UDA list value 
	 */
	private static final char[] LIST_ILLEGAL_CHARACTERS = new char[]{'=', '\"', ',', '&'};

	/**
	 * Replaced in initalize by the session locale; used to localise control type names, UDA type
	 * names and the list-values formatting.
	 */
	private Locale locale = Locale.getDefault();

	/**
	 * Resource bundle that supplies every label, button text, column name and error dialog title
	 * in the dialog.
	 */
	protected final MessageCatalog msgCat = new MessageCatalog ("com.belnonex.iflow.common.locale.DevMgrStrings"); 
	
	/** WorkFlow Session */
	private WFSession wfs;
	
	/** Owner Applet */
	private WFApp parentApplet;
	
	/** Owner frame */
	private Frame parentFrame;
	
	/** DocRepository */
	private DocRepository docRepos;
	
	/** Form Title */
	private String selTitle;


	/** Workitem attributes including data items */
	private DataItemRef[] dataItems;

	/** The default path name of the quick form file */
	private String defaultFormPath = null;

	/** Flag to determine if user wants to use templates or not */
	private boolean templateUsed;

	/** The last used style */
	private String used_Style;
	
	/** QuickForm object */
	private QuickFormI18N quickform;

	/** Controls read from the quick form, keyed by UDA name or id */
	private Hashtable cntrlProp;

	/** Data Items which need to be updated */
	private Object [] updateDataItems;

	/** Control being edited, not yet saved to the table row */
	private Control ctrlTemp;

	/** A flag for testing purpose. If true, default values are used until
	 * user press "save" button. */
	private static final boolean useDefaultUntilSave = false;


	/** Initial values of the list */
	private final String[] initRad = {""};

	/** Values of the list */
	private String[] listTemp = null;
	
	/** The quick form source */
	private String quickFormText;
	
	/** The (html) form source - no longer used - see quickFormText */
	private String formText;	


	/** WorkItemHeader identifier */
	protected static final String FORMCOMP_WORKITEM_HEADER = "WorkItemHeader";
	/** ProcessPanel identifier */
	protected static final String FORMCOMP_PROCESS_PANEL = "ProcessPanel";
	/** AttachmentPanel identifier */
	protected static final String FORMCOMP_ATTACHMENT_PANEL = "AttachmentPanel";

	/** The components of the form used - initially selected and unselected - the
	 *  entries are set to the constant values if used, otherwise they are set
	 *  to an empty string when dialog is initialised. 
	 */
	private String[] formComponents = {FORMCOMP_WORKITEM_HEADER, FORMCOMP_PROCESS_PANEL, FORMCOMP_ATTACHMENT_PANEL};


  
	//Components

	//Settings Panel
	private JTextField pathField, titleField, propTable_textbox;

	//middle panel
	private JPanel middlePanel, tablePanel;
	/**
	 * Rebuilt on each setFormElementsTable call; a previous instance is first removed from the
	 * content pane.
	 */
	private JScrollPane tableScrollPane;
	/**
	 * Single-selection table whose rows are FormElementsTableRow objects held in dataModel; its
	 * selection drives which property card is shown.
	 */
	private JTable formElementsTable;                  //The table which lists the Data Items.
	private FormElementsTableModel dataModel;              //Table model for formElementsTable
	/**
	 * Index into dataModel of the row the cards and Save buttons act on. It is set by the table
	 * selection listener, the Form Control combo and the Is Used check box, and the showcard
	 * methods skip filling labels when it is -1.
	 */
	private int rowSelected;                           //Index of select Row for Form Control Info

	//right part before selection of Form Control
	private JPanel cardPanel;

	//Buttons 
	private JButton cancel , generateForm;

	/** Stores name of list selected **/
	private String chooseList ="" ;

	/** Default and hidden panels */
	private JLabel  labelDefaultDataName, labelDefaultDataTypeVal, labelHideDataName,
					labelHideDataTypeVal;
	
	/** Read Only option */
	private JLabel  labelRODataName, labelRODataTypeVal;
	/**
	 * Character width field of the read-only card; visible only when supportCharacterWidthProperty
	 * returns true.
	 */
	private JTextField textFieldROCharW;
	private JButton  buttonROOk, buttonROuseDef, buttonROsetDef;

	/** Password option */
	private JLabel labelPswdDataName, labelPswdDataTypeVal;
	/**
	 * The Use Default button only fills the fields, while Set Default changes the shared Control
	 * defaults and also saves the row.
	 */
	private JButton buttonPswduseDef, buttonPswdsetDef, buttonPswdOk;
	private JTextField textPswdCharW, textPswdMaxChar;

	/** Calendar option */
	private JLabel labelCalendarDataName, labelCalendarDataTypeVal, labelCalendarDataType,
		labelCalendarHeader, labelCalendarDataItem;

	/** Textfield option */
	private JLabel labelTFDataName, labelTFDataTypeVal;
    /**
     * Maximum characters and character width of the text field card; typing in either calls
     * keyPressed, which re-enables the Save buttons.
     */
    private JTextField textTFMaxChar, textTFCharW;
	private JButton buttonTFOk, buttonTFUseDef, buttonTFSetDef;

	/** Radio Button option */
	private JButton buttonRBListVal, okButtonRB;
	/**
	 * Radio card widgets; listRB shows the option names that setData or handleButtonOk put there.
	 */
	private JLabel labelRBDataName, labelRBDataTypeVal, labelRBHeading;
	private JList listRB;

	/** Check Box option */
	private JList listCB;
	/**
	 * Check box card widgets; listCB shows option names through a DefaultComboBoxModel replaced on
	 * each refresh.
	 */
	private JLabel labelCBDataName, labelCBDataTypeVal;
	private JButton okButtonCB, buttonCBAddVal;

	/** Combo Box option */
	private JList listCombo;
	/**
	 * buttonComboOk opens the list-values dialog, while okButtonCMB saves the staged ctrlTemp into
	 * the row.
	 */
	private JLabel labelComboDataName, labelComboDataTypeVal;
	private JButton buttonComboOk, okButtonCMB;

	/** List option */
	private JList listListBox;
	/**
	 * Visible list height in rows; handleSaveControlSettings parses it as an integer before
	 * storing it as the list height.
	 */
	private JTextField listRow;
	private JLabel labelListDataName, labelListDataTypeVal, labelListDataItem, 
		labelListDataType, labelListHeading;
	/**
	 * Save button of the list card; itemStateChanged enables it when the multiple-selection box is
	 * toggled.
	 */
	private JButton buttonListAddVal, OKlist;
	private JCheckBox multipleSelectCheck;
	/**
	 * Mirrors the multiple-selection check box; handleButtonOk uses it when it creates a LIST
	 * control, so a toggle made after the list values are confirmed is picked up only by
	 * handleSaveControlSettings.
	 */
	private boolean multiSelectionFlag = true;

	/** Textarea option */
	private JLabel labelTADataName, labelTADataTypeVal;
	/**
	 * Text area card buttons; they are visible only when the columns or rows property is
	 * supported.
	 */
	private JButton buttonTAok, buttonTAsetDef, buttonTAuseDef;
	/**
	 * Row and column fields of the text area card; checkInvalidInputs parses both as integers
	 * before they reach the Control.
	 */
	private JTextField textTARows, textTACols;

	/** Property table for Text Field, Read Only, Radio Button etc. */
	private JTable propertyTable = null;

	/** Table model for the propertyTable */
	public PropertyDataModel mdm = null;
	
	/** OK button of the list values dialog */
	private JButton okButton;
	
	/** Cancel button of the list values dialog */
	private JButton cancelButton;
	
	/** + button of the list values dialog */
	private JButton plusButton;
	
	/** - button of the list values dialog */
	private JButton minusButton;
	
	/** up button of the list values dialog */
	private JButton upButton;
	
	/** down button of the list values dialog */
	private JButton downButton;
	
	/* indicates what is the last status of changes made - true is successful and no error */
	private boolean propTblCellEditSuccessful = true;
 
	
	/** Column names 
	 * (These *must* be in the same order as the corresponding FormElementsTableRow.COL_* values) */
	private final String[] names = {
		msgCat.getMsg("Select All"), 
		msgCat.getMsg("Data Item"), 
		msgCat.getMsg("Data Item ID"),
		msgCat.getMsg("Data Item Type"), 
		msgCat.getMsg("Form Control"), 
		msgCat.getMsg("Properties")};
	
	/** Text for SelectAll option in the first column of the table */
	private final String SELECT_ALL = msgCat.getMsg("Select All");
	
	/** Text for UnselectAll option in the first column of the table */
	private final String UNSELECT_ALL   = msgCat.getMsg("UnSelect All");
	
	/** The current (& next) status of the SelectAll */
	private String check_status = SELECT_ALL;


	/**
	 * Constructor.
	 *
	 * @param frame owner frame of the dialog
	 * @param plan the working plan
	 * @param app the working applet
	 * @param formNumber the quick form number
	 * @param dialogType the dialog type - see the TYPE_ constants
	 * @param selTitle the initial quick form title
	 * @param defaultFormPath the initial quick form file path
	 */
	public FormPropertiesDlg(Frame    frame,
                                 Plan    plan,
                                 WFApp   app,
                                 int     formNumber,
                                 int     dialogType,
                                 String  selTitle,
                                 String  defaultFormPath)
	{
		// Passes a null extension so DEFAULT_FORM_FILE_EXTENSION stays in force; the last argument
		// is not read by the delegate.
		this(frame, plan, app, formNumber, dialogType, selTitle, defaultFormPath, null, null);
	}

	/**
	 * Constructor.
	 *
	 * @param frame owner frame of the dialog
	 * @param plan the working plan
	 * @param app the working applet
	 * @param formNumber the quick form number
	 * @param dialogType the dialog type - see the TYPE_ constants
	 * @param selTitle the initial quick form title
	 * @param defaultFormPath the initial quick form file path
	 * @param formFileExtension the initial quick form file extension
	 */
	public FormPropertiesDlg(Frame    frame,
                                 Plan    plan,
                                 WFApp   app,
                                 int     formNumber,
                                 int     dialogType,
                                 String  selTitle,
                                 String  defaultFormPath,
                                 String  formFileExtension, String unused)
	{
		// Modal dialog owned by frame; its caller is blocked until it is disposed.
		super(frame, true);
		
		// Plan data items are used in the order the plan returns them, unlike the process-instance
		// constructor, which sorts them.
		DataItemRef[] dataItems = plan.getDataItemRefs();

		// The extension must be stored before initalize runs, because initalize builds the default
		// file name from formFileExtension.
		if (formFileExtension != null) {
			this.formFileExtension = formFileExtension;
		}

		// buildUI is not called here; the caller must call it before showing the dialog.
		initalize(frame, app, formNumber, dialogType, selTitle, defaultFormPath, dataItems);
	}
	
	/**
	 * Constructor.
	 *
	 * @param frame owner frame of the dialog
	 * @param instance the workflow process instance
	 * @param app the working applet
	 * @param formNumber the quick form number
	 * @param dialogType the dialog type - see the TYPE_ constants
	 * @param selTitle the initial quick form title
	 * @param defaultFormPath the initial quick form file path
	 */
	public FormPropertiesDlg(Frame    frame,
                                 ProcessInstance   instance,
                                 WFApp   app,
                                 int     formNumber,
                                 int     dialogType,
                                 String  selTitle,
                                 String  defaultFormPath)
	{
		super(frame, true);
		
		// The instance items are cast to DataItemRef[]; Arrays.sort below then orders them in
		// place by their natural ordering, so DataItemRef must be Comparable.
		DataItemRef[] dataItems = (DataItemRef[])instance.getDataItems();

		Arrays.sort(dataItems);

		initalize(frame, app, formNumber, dialogType, selTitle, defaultFormPath, dataItems);
	}

	/**
	 * Initialise the dialog.
	 *
	 * @param frame owner frame of the dialog
	 * @param app the working applet
	 * @param formNumber the quick form number
	 * @param dialogType the dialog type - see the TYPE_ constants
	 * @param selTitle the initial quick form title (used only if formNumber is -1)
	 * @param defaultFormPath the initial quick form file path
	 * @param dataItems the data items of the selected workitem
	 */
	private void initalize(Frame    frame,
                               WFApp   app,
                               int     formNumber,
                               int     dialogType,
                               String  selTitle,
                               String  defaultFormPath,
                               DataItemRef[] dataItems)
	{
		// The owner frame is kept for the file chooser and the list-values dialog, and the applet
		// supplies the document repository and the session.
		this.parentFrame = frame;
		this.parentApplet = app;
		this.docRepos = app.getDocRepository();

		this.dialogType = dialogType;
		this.dataItems = dataItems;

		// formNumber -1 means an external quick form file whose path and title are taken as given;
		// any other number derives both from the DMS user.
		if (formNumber == -1)
		{
			// An external quick form file 
			this.defaultFormPath = defaultFormPath;
			this.selTitle = selTitle;
		}
		else
		{
			// A quick form associated with the process
			this.defaultFormPath = getDefaultFormPath() + formNumber + formFileExtension;
			// Example: user "user1" and form 3 give the title "user1 Form 3".
			this.selTitle = docRepos.getDMS().getUser() + FormPropertiesDlg.DEFAULT_FORM_TITLE_PREFIX + formNumber;
		}

		// The session locale replaces the JVM default for all localised text produced by the
		// dialog.
		locale = app.getWFSession().getLocale();
		
		// Fixed size
		setResizable(false);
		// Registers windowClosing so that closing the window disposes the dialog.
		addWindowListener(this);
	}

    /**
     * Builds the whole UI and must be called once after construction. The top panel is built
     * before the middle panel because in update mode buildTopPanel reads the existing form into
     * cntrlProp and updateDataItems, which the table data then uses. propTable_textbox is created
     * before the cards because the list-values tables later share it as their cell editor.
     * Exceptions are swallowed so that a partly built dialog is still sized.
     */
    public void buildUI()
    {
        try
        {
            setTitle(msgCat.getMsg("dialog.formProperties.title"));
            GridBagLayout g = new GridBagLayout();

            //positioning of the 3 major panels
            g.rowWeights = new double[] { 0.1, 0, 0.1, 0.1};
            // A four by four grid: column 1 is 336 px wide and row 1 202 px high for the panels,
            // and the other rows and columns are 7 px spacers with weight.
            g.rowHeights = new int[] {7, 202, 7, 7};
            g.columnWeights = new double[] { 0.1, 0, 0.1, 0.1};
            g.columnWidths = new int[] {7, 336, 7, 7};

            getContentPane().setLayout(g);

            //top panel
            JPanel topPanel = new JPanel();
            buildTopPanel(topPanel);
            getContentPane().add(topPanel, new GridBagConstraints(
                    1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(0, 0, 0, 0), 0, 0));
			
			
            //text box used as cell editor of the property table
            propTable_textbox = new JTextField(10);
            // The focus listener copies typed text back into the list-values model when the editor
            // loses focus.
            propTable_textbox.addFocusListener( new PropTableTextBoxFocusListener() );
			
			
            //middle panel - bit complicated
            middlePanel = new JPanel();
            buildMiddlePanel();
            getContentPane().add(middlePanel, new GridBagConstraints(
                    1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 1));
            // The main button's label and command depend on the mode; actionPerformedButton
            // handles both commands through handleGenerateOrUpdateForm.
            if(dialogType == TYPE_GENERATE_FORM)
            {
                generateForm = new JButton(msgCat.getMsg("button.generateForm.text"));
                generateForm.setActionCommand(FormPropertiesDlg.ACTION_COMMAND_GENERATE_FORM);
                generateForm.addActionListener(this);
            }
            else if(dialogType == TYPE_UPDATE_FORM)
            {
                generateForm = new JButton(msgCat.getMsg("button.updateForm.text"));
                generateForm.setActionCommand(FormPropertiesDlg.ACTION_COMMAND_UPDATE_FORM);
                generateForm.addActionListener(this);
            }

            buttonPanel.add(generateForm);
            cancel = new JButton(msgCat.getMsg("button.cancel.text"));
            cancel.addActionListener (this);
            cancel.setActionCommand(FormPropertiesDlg.ACTION_COMMAND_CANCEL);
            buttonPanel.add (cancel);
            getContentPane().add(buttonPanel, new GridBagConstraints(
                    1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(0, 0, 0, 0), 0, 0));
            // An explicit size is set first; WindowUtil.sizeDialog below then applies its own 750
            // by 450 sizing.
            setSize(750, 500);
        }
        catch (Exception e)
        {
        }

        WindowUtil.sizeDialog(this, 750, 450);
    }

	/**
	 * A fourteen-column GridBag of 50 px cells holds the destination path with its Choose button
	 * and the title field.
	 */
	protected void buildTopPanel(JPanel settingPanel)
	{
           GridBagLayout g = new GridBagLayout(); 
           g.columnWidths = new int[] 
               { 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
           g.rowHeights = new int[] { 32, 32, 32, 32};
           g.columnWeights = new double[] 
               {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
           g.rowWeights = new double[] {0, 0, 0, 0};

           settingPanel.setLayout(g);
           settingPanel.setBorder(new TitledBorder(new LineBorder(Color.gray, 1),
                           msgCat.getMsg("dialog.formProperties.setting.title")));

           JLabel incomp = new JLabel();
           incomp.setText(msgCat.getMsg("label.formProperties.topPanel.destinationPath.text"));
           settingPanel.add(incomp, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, 
                                                                                           GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

           pathField = new JTextField("", 110);
           settingPanel.add(pathField, new GridBagConstraints(2, 0, 9, 1, 0.0, 0.0, 
                                                                                                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
           // A null default path leaves the field empty, and validateFields then reports the
           // missing path.
           if (defaultFormPath != null) pathField.setText(defaultFormPath);

           //browse button  
           JButton browse = new JButton(msgCat.getMsg("button.choose.text"));
           browse.setActionCommand(FormPropertiesDlg.ACTION_COMMAND_BROWSE);
           browse.addActionListener (this);
           settingPanel.add(browse, new GridBagConstraints(12, 0, 2, 1, 0.0, 0.0, 
                                                                                   GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

           //title comp
           JLabel tit = new JLabel(msgCat.getMsg("label.formProperties.title.text"));
           settingPanel.add(tit, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, 
                                                                                   GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

           titleField = new JTextField(selTitle, 80);
           settingPanel.add(titleField, new GridBagConstraints(2, 1, 9, 1, 0.0, 0.0, 
                                                                                           GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

           // In update mode the existing form is read here, after pathField holds the path,
           // because getUpdateFormItems reaches the file through getQuickFormPath, which reads
           // that field.
           if(dialogType == TYPE_UPDATE_FORM)
           {
               updateDataItems = getUpdateFormItems();

               //disable browse function for the Update Form mode
               pathField.setEditable(false);
               browse.setEnabled(false); 
           }
	}


	/**
	 * Loads the CSS control defaults first, then builds the item table on the left and the
	 * property card panel on the right in a one-row, two-column grid.
	 */
	private void buildMiddlePanel()
	{
		//set default control values read from the quick form CSS definition
		setDefaultControlValues();

		//layout for the middle panel
		GridLayout g = new GridLayout(1, 2);
		g.setColumns(2);
		g.setHgap(0);
		g.setVgap(0);
		middlePanel.setLayout(g);
		middlePanel.setAutoscrolls (false);

		//set left table
		buildTablePanel();
		middlePanel.add(tablePanel);

		//set right Panel
		CardLayout cl =  new CardLayout();
		cardPanel = new JPanel();
		cardPanel.setBorder(new TitledBorder(new LineBorder(Color.gray, 1),
						msgCat.getMsg("dialog.formProperties.propertyPanel.title")));
                                
		cardPanel.setLayout(cl);
		middlePanel.add(cardPanel);
		buildCardPanel();    
	}

	/**
	 * Wraps the data item table, built by setFormElementsTable, in a titled panel limited to 400
	 * by 200.
	 */
	private void buildTablePanel()
	{
		tablePanel = new JPanel();
		tablePanel.setBorder(new TitledBorder(new LineBorder(Color.gray, 1), 
						msgCat.getMsg("panel.formProperties.tablePanel.header.text")));
		tablePanel.setLayout(new BorderLayout());
		tablePanel.setMaximumSize(new Dimension(400,200));
		tablePanel.setAutoscrolls (false);

		//Table settings - data model should be set instead of passing data directly to
		//JTable.
		setFormElementsTable();

		// Fixed bounds and preferred size keep the table from stretching the middle panel.
		tableScrollPane.setBounds(20,30,470,190);
		tableScrollPane.setPreferredSize(new Dimension(400,200));
		tablePanel.add(tableScrollPane,"Center");
	}


	//Set UDA table of QuickFormGenerator
	private void setFormElementsTable()
	{
		// A scroll pane from an earlier call is removed before a new table and scroll pane are
		// created.
		if(tableScrollPane != null)
		{
			getContentPane().remove(tableScrollPane);
		}

		try
		{   
			formElementsTable = new JTable();
			formElementsTable.setDragEnabled(false);
			formElementsTable.getTableHeader().setReorderingAllowed(false); 
			tableScrollPane = new JScrollPane(formElementsTable);
			tableScrollPane.setSize(450, 250);

			//set default UDA table data
			ArrayList formElementsTableData;
			// Update mode builds rows from the existing form and its controls; generate mode marks
			// every data item as used with a default control.
			if (dialogType == TYPE_UPDATE_FORM)
			{  
				formElementsTableData = getUpdateFormElementsTableData();
			} 
			else
			{
				formElementsTableData = getDefaultFormElementsTableData();
			}
			
			// create a new model with data
			dataModel = new FormElementsTableModel(names, formElementsTableData);

			formElementsTable.setModel(dataModel);
			// 0 is ListSelectionModel.SINGLE_SELECTION, so FormElementsTableSelectionListener
			// always sees a single row index.
			formElementsTable.setSelectionMode(0);
			formElementsTable.getSelectionModel().addListSelectionListener(new FormElementsTableSelectionListener());

			// When every row starts out used, the header button starts out offering UnSelect All.
			if(isWholeColumnCheckedAsUsed())
			{
				check_status = UNSELECT_ALL;
			}

			//set renderer of a header of the column0 for validation check
			ButtonHeaderRenderer buttonHeader = new ButtonHeaderRenderer();  
			// Column 0's header is drawn as a button showing check_status, and HeaderListener
			// toggles every row's Is Used flag when it is clicked.
			formElementsTable.getColumnModel().getColumn(0).setHeaderRenderer(buttonHeader);
			JTableHeader header = formElementsTable.getTableHeader();  
			header.addMouseListener(new HeaderListener(header, buttonHeader));

			tablePanel.setLayout(new BorderLayout());

			//set cell editor for "Is Used" column
			JCheckBox cbox = new JCheckBox();
			cbox.setEnabled(true);
			cbox.setName(FormPropertiesDlg.CBX_UDA_ISUSED);
			cbox.addActionListener(this);
			formElementsTable.getColumn(names[0]).setCellEditor(new DefaultCellEditor(cbox));
			formElementsTable.getColumn(names[0]).setCellRenderer(new CheckBoxRenderer());
								
			//set cell editor for "Form Control" combobox
			JComboBox combo = new JComboBox();
			combo.setName(COMBO_TYPE_FORM_CONTROL);
			combo.setAutoscrolls (false);
			combo.setRenderer(new ComboControlRenderer());
			combo.addActionListener(this);
			formElementsTable.getColumn(names[4]).setCellEditor(new DefaultCellEditor(combo));

			formElementsTable.getColumn(names[0]).setMaxWidth(80);


		}
		catch(Exception ex)
		{
			// Failures are only logged, which can leave the table empty.
			Log.println(2, "error in setformElement----"+ex);
		}
	}

	/**
	 * Builds every property card. CardLayout initially shows the first card added, which is the
	 * instruction panel from firstPanel, and the showcard methods later switch cards by the names
	 * used here.
	 */
	private void buildCardPanel()
	{  
		cardPanel.setBorder(new TitledBorder(new LineBorder(Color.gray, 1),
							msgCat.getMsg("dialog.formProperties.textFieldPanel.title")));

		//set property table to a header mouse listener 
		propertyTable = new JTable();
		JTableHeader header1 = propertyTable.getTableHeader();
		header1.addMouseListener(new PropertyTableHeaderListener(header1));
		
		//set the first panel
		firstPanel();

		//set the default panel
		defaultPanel();
		textFieldPanel();

		//set Password card panel
		passwordPanel();

		//set read only card panel
		readOnlyPanel();

		//set hidden card panel
		hiddenPanel();
		textAreaPanel();
		radioPanel();
		checkBoxPanel();
		listBoxPanel();
		comboBoxPanel();

		//set calendar card panel
		calendarPanel();

	}

	private void firstPanel()
	{            
		try
		{
			JPanel firstPanel = new JPanel();
			// Added first, so it is the card shown before any row is selected.
			cardPanel.add(firstPanel, "FirstPanel");
			GridBagLayout g = new GridBagLayout();
			g.rowWeights = new double[] { 0, 0.1, 0, 0.1, 0.1};
			g.rowHeights = new int[] { 43, 7, 43, 7, 7};
			g.columnWeights = new double[] { 0, 0, 0, 0, 0, 0.1};
			g.columnWidths = new int[] { 55, 55, 55, 55, 55 , 7};
			firstPanel.setLayout(g);

			//set first panel component
			JLabel note1 = new JLabel();
			note1.setText(msgCat.getMsg("label.formProperties.propPanel.line1.text"));
			
			firstPanel.add(note1, new GridBagConstraints(0, 1, 6, 1, 0.0, 0.0, 
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 0), 0, 0));
		}
		catch (Exception ex)
		{
			Log.println(2, "Error occured in gerenarting firstPanel: "+ex);
		}
	}


	private void defaultPanel()
	{
		try
		{
			JPanel defaultPanel = new JPanel();
			GridBagLayout g = new GridBagLayout();
			g.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1};
			g.rowHeights = new int[] { 7, 7, 7, 7};
			g.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1};
			g.columnWidths = new int[] { 7, 7, 20, 7, 7};
			defaultPanel.setLayout(g);

			//set default panel components
			JLabel emit = new JLabel();
			defaultPanel.add(emit, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, 
							GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			
			emit.setText(msgCat.getMsg("label.formProperties.dataItem.text"));

			labelDefaultDataName = new JLabel();
			defaultPanel.add(labelDefaultDataName, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0, 
							GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
			
			JLabel emt = new JLabel();
			defaultPanel.add(emt, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			
			emt.setText(msgCat.getMsg("label.formProperties.dataType.text"));

			labelDefaultDataTypeVal = new JLabel();
			defaultPanel.add(labelDefaultDataTypeVal, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

			JLabel note2 = new JLabel();
			defaultPanel.add(note2, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, 
							GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			
			
			note2.setText(msgCat.getMsg("label.formProperties.defaultPanel.heading.text"));

			JLabel note3 = new JLabel();
			defaultPanel.add(note3, new GridBagConstraints(4, 0, 3, 1, 0.0, 0.0, 
							GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			
			
			note3.setText(msgCat.getMsg("label.formProperties.defaultPanel.header.text"));

			// The card name "Default" must match the name showcard_def passes to CardLayout.show.
			cardPanel.add(defaultPanel, "Default");
		}
		catch (Exception ex)
		{
			Log.println(2, "Error occured in generating default Panel: "+ex);
		}
	}

	private void textFieldPanel()
	{
		try
		{
			JPanel textFieldPanel = new JPanel();
			GridBagLayout g = new GridBagLayout();
			g.rowWeights = new double[] { 0, 0, 0, 0, 0.1, 0, 0.1};
			g.rowHeights = new int[] { 30, 30, 30, 20, 20, 30, 20};
			g.columnWeights = new double[] { 0, 0, 0, 0, 0, 0, 0.1};
			g.columnWidths = new int[] { 45, 45, 45, 45, 44, 45, 7};

			textFieldPanel.setLayout(g);
			textFieldPanel.setPreferredSize(new Dimension(310,170));

			//set TextField panel components
			JLabel emit2, emit7, emit3, emit6;

			emit2 = new JLabel(msgCat.getMsg("label.formProperties.dataItem.text"));
			textFieldPanel.add(emit2, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, 
							GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			labelTFDataName = new JLabel();
			labelTFDataName.setAutoscrolls(true);
			textFieldPanel.add(labelTFDataName, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0, 
							GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

			emit7 = new JLabel(msgCat.getMsg("label.formProperties.dataType.text"));
			textFieldPanel.add(emit7, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));


			labelTFDataTypeVal = new JLabel();
			textFieldPanel.add(labelTFDataTypeVal, new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));

			JLabel charWLabel = new JLabel(msgCat.getMsg("label.formProperties.characterWidth.text"));
			textFieldPanel.add(charWLabel, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, 
									   GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			// Visibility comes from an overridable hook that returns false here, so the width
			// label and field stay hidden.
			charWLabel.setVisible(supportCharacterWidthProperty());

			textTFCharW = new JTextField();
			// keyPressed enables the Save and default buttons of every card, so any key typed here
			// re-enables saving.
			textTFCharW.addKeyListener(this);      //added to enable OK button
			textFieldPanel.add(textTFCharW, new GridBagConstraints(3, 2, 2, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 25), 0, 0));            
			textTFCharW.setVisible(supportCharacterWidthProperty());
			
			emit3 = new JLabel(msgCat.getMsg("label.formProperties.maxCharacters.text"));
			textFieldPanel.add(emit3, new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			textTFMaxChar = new JTextField();
			textTFMaxChar.addKeyListener(this);     //added to enable OK button
			textFieldPanel.add(textTFMaxChar, new GridBagConstraints(3, 3, 2, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 25), 0, 0));

			emit6 = new JLabel(msgCat.getMsg("label.formProperties.textFieldPanel.heading.text"));
			textFieldPanel.add(emit6, new GridBagConstraints(5, 0, 2, 1, 0.0, 0.0, 
							GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));

			buttonTFOk = new JButton(msgCat.getMsg("button.save.text"));
			textFieldPanel.add(buttonTFOk, new GridBagConstraints(3, 5, 2, 1, 0.0, 0.0, 
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			buttonTFOk.addActionListener(this);
			buttonTFOk.setActionCommand(ACTION_COMMAND_TEXT_OK);

			buttonTFUseDef = new JButton(msgCat.getMsg("button.useDefault.text"));
			textFieldPanel.add(buttonTFUseDef, new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0, 
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			buttonTFUseDef.addActionListener (this);
			buttonTFUseDef.setActionCommand(ACTION_COMMAND_TEXT_USEDEFAULT);

			buttonTFSetDef = new JButton(msgCat.getMsg("button.setDefault.text"));
			textFieldPanel.add(buttonTFSetDef, new GridBagConstraints(5, 5, 2, 1, 0.0, 0.0, 
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			buttonTFSetDef.addActionListener(this);
			buttonTFSetDef.setActionCommand(ACTION_COMMAND_TEXT_SETDEFAULT);

			// The card name "TextField" must match the name showcard_text shows.
			cardPanel.add(textFieldPanel, "TextField");
		}
		catch (Exception ex)
		{
			Log.println(2, "Error occured in generating the textfield panel: "+ex);
		}
	}
	
	private void passwordPanel()
	{
		try
		{
			JPanel passwordPanel = new JPanel();
			// Registered as "Password", the name showcard_pswd shows.
			cardPanel.add(passwordPanel, "Password");
			GridBagLayout g = new GridBagLayout();
			g.rowWeights = new double[] { 0, 0, 0, 0, 0.1, 0, 0.1};
			g.rowHeights = new int[] { 30, 30, 30, 20, 20, 30, 20};
			g.columnWeights = new double[] { 0, 0, 0, 0, 0, 0, 0.1};
			g.columnWidths = new int[] { 45, 45, 45, 45, 44, 45, 7};
			passwordPanel.setLayout(g);
			passwordPanel.setPreferredSize(new Dimension(310,170));

			//set Password panel components
			JLabel emit8  = new JLabel(msgCat.getMsg("label.formProperties.dataItem.text"));
			passwordPanel.add(emit8, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, 
							GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			labelPswdDataName = new JLabel();
			labelPswdDataName.setAutoscrolls(true);
			passwordPanel.add(labelPswdDataName, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0, 
							GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

			JLabel emit9 = new JLabel(msgCat.getMsg("label.formProperties.dataType.text"));
			passwordPanel.add(emit9, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			labelPswdDataTypeVal = new JLabel();
			passwordPanel.add(labelPswdDataTypeVal, new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
			labelPswdDataTypeVal.setText("");
			
			JLabel pswCharWLabel = new JLabel(msgCat.getMsg("label.formProperties.characterWidth.text"));
			passwordPanel.add(pswCharWLabel, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, 
					GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			// Hidden while supportCharacterWidthProperty returns false, which leaves only the
			// maximum characters field editable.
			pswCharWLabel.setVisible(supportCharacterWidthProperty());
                        
			textPswdCharW = new JTextField();
			textPswdCharW.addKeyListener(this);  //added to enable OK button
			passwordPanel.add(textPswdCharW, new GridBagConstraints(3, 2, 2, 1, 0.0, 0.0, 
					GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 25), 0, 0));
			textPswdCharW.setVisible(supportCharacterWidthProperty());

			JLabel emit10 = new JLabel(msgCat.getMsg("label.formProperties.maxCharacters.text"));
			passwordPanel.add(emit10, new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			textPswdMaxChar = new JTextField();
			textPswdMaxChar.addKeyListener(this); //added to enable OK button
			passwordPanel.add(textPswdMaxChar, new GridBagConstraints(3, 3, 2, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 25), 0, 0));

			JLabel note9 = new JLabel(msgCat.getMsg("label.formProperties.passwordPanel.heading.text"));
			passwordPanel.add(note9, new GridBagConstraints(5, 0, 2, 1, 0.0, 0.0, 
							GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));

			buttonPswdOk = new JButton(msgCat.getMsg("button.save.text"));
			passwordPanel.add(buttonPswdOk, new GridBagConstraints(3, 5, 2, 1, 0.0, 0.0, 
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			buttonPswdOk.addActionListener (this);
			buttonPswdOk.setActionCommand(ACTION_COMMAND_PASSWORD_OK);

			buttonPswduseDef = new JButton(msgCat.getMsg("button.useDefault.text"));
			passwordPanel.add(buttonPswduseDef, new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0, 
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			buttonPswduseDef.addActionListener (this);
			buttonPswduseDef.setActionCommand(ACTION_COMMAND_PASSWORD_USEDEFAULT);

			buttonPswdsetDef = new JButton(msgCat.getMsg("button.setDefault.text"));
			passwordPanel.add(buttonPswdsetDef, new GridBagConstraints(5, 5, 2, 1, 0.0, 0.0, 
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			buttonPswdsetDef.addActionListener(this);
			buttonPswdsetDef.setActionCommand(ACTION_COMMAND_PASSWORD_SETDEFAULT);
		}
		catch (Exception e)
		{
			Log.println(2, "Error occured in generating the Password Panel: "+e);
		} 
	}
	

	private void readOnlyPanel()
	{
		try
		{
			JPanel readonlyPanel = new JPanel();
			// Registered as "ReadOnly", the name showcard_read shows.
			cardPanel.add(readonlyPanel, "ReadOnly");
			GridBagLayout g = new GridBagLayout();
			g.rowWeights = new double[] { 0, 0, 0, 0, 0, 0};
			g.rowHeights = new int[] { 30, 30, 30, 30, 30, 15};
			g.columnWeights = new double[] { 0, 0, 0, 0, 0, 0, 0.1};
			g.columnWidths = new int[] { 45, 45, 45, 45, 44, 45, 7};
			readonlyPanel.setLayout(g);
			readonlyPanel.setPreferredSize(new Dimension(310,170));

			//set ReadOnly panel components
			JLabel emit11 = new JLabel();
			readonlyPanel.add(emit11, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
							GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			emit11.setText(msgCat.getMsg("label.formProperties.dataItem.text"));
			
			labelRODataName = new JLabel();
			labelRODataName.setAutoscrolls(true);
			readonlyPanel.add(labelRODataName, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

			JLabel emit12 = new JLabel();
			readonlyPanel.add(emit12, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
							GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			emit12.setText(msgCat.getMsg("label.formProperties.dataType.text"));

			labelRODataTypeVal = new JLabel();
			readonlyPanel.add(labelRODataTypeVal, new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
			labelRODataTypeVal.setAutoscrolls(true);


			JLabel note7 = new JLabel();
			readonlyPanel.add(note7, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, 
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			note7.setText(msgCat.getMsg("label.formProperties.characterWidth.text"));
			note7.setVisible(supportCharacterWidthProperty());

			textFieldROCharW = new JTextField();
			textFieldROCharW.addKeyListener(this);
			readonlyPanel.add(textFieldROCharW, new GridBagConstraints(3, 2, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 20), 0, 0));            
			textFieldROCharW.setVisible(supportCharacterWidthProperty());
        
			buttonROOk = new JButton();
			readonlyPanel.add(buttonROOk, new GridBagConstraints(2, 4, 2, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 40, 5, 0), 0, 0));
			buttonROOk.setText(msgCat.getMsg("button.save.text"));
			buttonROOk.setActionCommand(ACTION_COMMAND_READONLY_OK);
			buttonROOk.addActionListener(this);
			// The Save and default buttons are shown only when character width is supported,
			// because width is the card's only editable value.
			buttonROOk.setVisible(supportCharacterWidthProperty());

			JLabel emit14 = new JLabel();
			readonlyPanel.add(emit14, new GridBagConstraints(5, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));
			emit14.setText(msgCat.getMsg("label.formProperties.readOnlyPanel.readOnly.text"));

			buttonROuseDef = new JButton();
			readonlyPanel.add(buttonROuseDef, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 5, 0), 0, 0));
			buttonROuseDef.setText(msgCat.getMsg("button.useDefault.text"));
			buttonROuseDef.setActionCommand(ACTION_COMMAND_READONLY_USEDEFAULT);
			buttonROuseDef.addActionListener(this);
			buttonROuseDef.setVisible(supportCharacterWidthProperty());

			buttonROsetDef = new JButton();
			readonlyPanel.add(buttonROsetDef, new GridBagConstraints(5, 4, 2, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 4, 0), 0, 0));
			buttonROsetDef.setText(msgCat.getMsg("button.setDefault.text"));
			buttonROsetDef.setActionCommand(ACTION_COMMAND_READONLY_SETDEFAULT);
			buttonROsetDef.addActionListener(this);
			buttonROsetDef.setVisible(supportCharacterWidthProperty());

			JLabel commentLabel = new JLabel();
			readonlyPanel.add(commentLabel, new GridBagConstraints(0, 2, 0, 1, 0.0, 0.0,
							 GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			commentLabel.setText(msgCat.getMsg("label.formProperties.hiddenPanel.comment.text"));
			// When character width is not supported, this comment label replaces the editing
			// widgets, so the card is informational only.
			commentLabel.setVisible(!supportCharacterWidthProperty());
		}
		catch (Exception ex) 
		{
			Log.println(2, "Error occurred in generating the ReadOnly Panel: "+ex);
		}
	}
	

	private void hiddenPanel()
	{
		try 
		{
			JPanel hiddenPanel = new JPanel();
			GridBagLayout g = new GridBagLayout();
			g.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1};
			g.rowHeights = new int[] { 7, 7, 7, 7};
			g.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1};
			g.columnWidths = new int[] { 7, 7, 20, 7, 7};
			hiddenPanel.setLayout(g);
			// Registered as "Hidden", the name showcard_hide shows; the card has no editable
			// properties.
			cardPanel.add(hiddenPanel, "Hidden");

			JLabel emit15 = new JLabel();
			hiddenPanel.add(emit15, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			emit15.setText(msgCat.getMsg("label.formProperties.dataItem.text"));

			labelHideDataName = new JLabel();
			labelHideDataName.setAutoscrolls(true);
			hiddenPanel.add(labelHideDataName, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

			JLabel emh = new JLabel();
			hiddenPanel.add(emh, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
							GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			emh.setText(msgCat.getMsg("label.formProperties.dataType.text"));
			
			labelHideDataTypeVal = new JLabel();			
			hiddenPanel.add(labelHideDataTypeVal, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
			
			JLabel note11 = new JLabel();
			hiddenPanel.add(note11, new GridBagConstraints(0, 2, 0, 1, 0.0, 0.0,
							GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			note11.setText(msgCat.getMsg("label.formProperties.hiddenPanel.comment.text"));

			JLabel note12 = new JLabel();
			hiddenPanel.add(note12, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 8), 0, 0));
			note12.setText(msgCat.getMsg("label.formProperties.hiddenPanel.header.text"));
			
		}
		catch (Exception ex)
		{
			Log.println(2, "Error occurred in generating the Hidden Panel: "+ex);
		}
	}
	
	private void textAreaPanel() 
	{
		try
		{
			JPanel textAreaPanel = new JPanel();
			// Registered as "TextArea", the name showcard_area shows.
			cardPanel.add(textAreaPanel, "TextArea");
			GridBagLayout g = new GridBagLayout();
			g.rowWeights = new double[] { 0, 0, 0, 0, 0, 0, 0.1};
			g.rowHeights = new int[] { 22, 27, 23, 22, 19, 25, 20};
			g.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
			g.columnWidths = new int[] { 7, 20, 20, 7, 7, 7};
			textAreaPanel.setLayout(g);
			
			JLabel emit16 = new JLabel();
			textAreaPanel.add(emit16, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			emit16.setText(msgCat.getMsg("label.formProperties.dataItem.text"));
			
			labelTADataName = new JLabel();
			labelTFDataName.setAutoscrolls(true);
			textAreaPanel.add(labelTADataName, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));  

			labelTADataTypeVal =  new JLabel();
			textAreaPanel.add(labelTADataTypeVal, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, 
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));

			JLabel note15 = new JLabel();
			textAreaPanel.add(note15, new GridBagConstraints(4, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			note15.setText(msgCat.getMsg("label.formProperties.textAreaPanel.header.text"));

			JLabel note13 = new JLabel();
			textAreaPanel.add(note13, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
							GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			note13.setText(msgCat.getMsg("label.formProperties.dataType.text"));

			JLabel note14 = new JLabel();
			textAreaPanel.add(note14, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			note14.setText(msgCat.getMsg("label.formProperties.textAreaPanel.columns.text"));
			// The row and column widgets follow overridable support hooks that return false here.
			note14.setVisible(suppportColumnsProperty());

			buttonTAuseDef = new JButton();
			textAreaPanel.add(buttonTAuseDef, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			buttonTAuseDef.setText(msgCat.getMsg("button.useDefault.text"));
			buttonTAuseDef.addActionListener(this);
			buttonTAuseDef.setActionCommand(ACTION_COMMAND_TEXTAREA_USEDEFAULT);
			buttonTAuseDef.setVisible(suppportColumnsProperty() || suppportRowsProperty());

			buttonTAok = new JButton();
			textAreaPanel.add(buttonTAok, new GridBagConstraints(2, 5, 2, 1, 0.0, 0.0, 
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 7, 0, 7), 0, 0));
			buttonTAok.setText(msgCat.getMsg("button.save.text"));
			buttonTAok.addActionListener(this);
			buttonTAok.setActionCommand(ACTION_COMMAND_TEXTAREA_OK);
			buttonTAok.setVisible(suppportColumnsProperty() || suppportRowsProperty());

			buttonTAsetDef = new JButton();
			textAreaPanel.add(buttonTAsetDef, new GridBagConstraints(4, 5, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			buttonTAsetDef.setText(msgCat.getMsg("button.setDefault.text"));
			buttonTAsetDef.addActionListener(this);
			buttonTAsetDef.setActionCommand(ACTION_COMMAND_TEXTAREA_SETDEFAULT);
			buttonTAsetDef.setVisible(suppportColumnsProperty() || suppportRowsProperty());

			JLabel note17 = new JLabel();
			textAreaPanel.add(note17, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			note17.setText(msgCat.getMsg("label.formProperties.textAreaPanel.rows.text"));
			note17.setVisible(suppportColumnsProperty());

			textTACols = new JTextField();
			textTACols.addKeyListener(this);  //added to enable OK button
			textAreaPanel.add(textTACols, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 50), 0, 0));            
			textTACols.setVisible(suppportColumnsProperty());

			textTARows = new JTextField();
			textTARows.addKeyListener(this);  //added to enable OK button
			textAreaPanel.add(textTARows, new GridBagConstraints(2, 3, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 50), 0, 0));            
			textTARows.setVisible(suppportRowsProperty());

			JLabel note16 = new JLabel();
			textAreaPanel.add(note16, new GridBagConstraints(0, 2, 0, 1, 0.0, 0.0,
							 GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			note16.setText(msgCat.getMsg("label.formProperties.hiddenPanel.comment.text"));
			// Shown only when neither rows nor columns are supported, in place of the editing
			// widgets.
			note16.setVisible(!suppportColumnsProperty() && !suppportRowsProperty());
		}
		catch (Exception ex)
		{
			Log.println(2, "Error occurred in generating the TestArea Panel: "+ex);
		}
	}


	private void radioPanel()
	{
		try
		{
			JPanel radioPanel = new JPanel();
			// Registered as "RadioButton", the name showcard_radio shows.
			cardPanel.add(radioPanel, "RadioButton");
			GridBagLayout g = new GridBagLayout();
			g.rowWeights = new double[] { 0, 0, 0, 0.1, 0.1, 0.1};
			g.rowHeights = new int[] { 19, 26, 27, 7, 20, 20};
			g.columnWeights = new double[] { 0.1, 0, 0, 0, 0.1, 0.1, 0.1};
			g.columnWidths = new int[] { 20, 69, 70, 53, 20, 20, 7};
			radioPanel.setLayout(g);
			radioPanel.setPreferredSize(new Dimension(265,159));
			
			labelRBHeading = new JLabel(msgCat.getMsg("label.formProperties.radioPanel.header.text"));
			radioPanel.add(labelRBHeading, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			JLabel emit17  = new JLabel(msgCat.getMsg("label.formProperties.dataItem.text"));
			radioPanel.add(emit17, new GridBagConstraints(1, 0, 1, 1, 0.2, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			labelRBDataName = new JLabel("");
			labelRBDataName.setAutoscrolls(true);
			radioPanel.add(labelRBDataName, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			JLabel emit19 = new JLabel(msgCat.getMsg("label.formProperties.dataType.text"));
			radioPanel.add(emit19, new GridBagConstraints(1, 1, 1, 1, 0.2, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			labelRBDataTypeVal = new JLabel();
			labelRBDataTypeVal.setAutoscrolls(true);
			radioPanel.add(labelRBDataTypeVal, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			// At build time listTemp is normally still null, so the list starts with a single
			// empty entry until setData fills it.
			if(listTemp == null)
			{
				listRB = new JList(initRad);
			}
			else
			{
				listRB = new JList(listTemp);
			}

			listRB.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
			JScrollPane radioScroller =  new JScrollPane();
			radioScroller.getViewport().add(listRB);
			radioPanel.add(radioScroller, new GridBagConstraints(2, 2, 1, 3, 0.0, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			buttonRBListVal = new JButton(msgCat.getMsg("button.listValues.text"));
			radioPanel.add(buttonRBListVal, new GridBagConstraints(1, 5, 1, 1, 0.2, 0.0,
					GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			buttonRBListVal.addActionListener(this);
			buttonRBListVal.setActionCommand(ACTION_COMMAND_RADIO_ADDVALUES);

			okButtonRB = new JButton(msgCat.getMsg("button.save.text"));
			radioPanel.add(okButtonRB, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0,
							GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			okButtonRB.addActionListener (this);
			okButtonRB.setActionCommand(ACTION_COMMAND_RADIO_OK);
		}
		catch (Exception ex) 
		{
			Log.println(2, "Error occured in generating the Radio Panel: "+ex);
		}
	}
	

	private void checkBoxPanel()
	{
		try 
		{
			JPanel checkboxPanel = new JPanel();
			// Registered as "Check", the name showcard_check shows.
			cardPanel.add(checkboxPanel, "Check");
			GridBagLayout g = new GridBagLayout();
			g.rowWeights = new double[] { 0, 0, 0, 0.1, 0.1, 0.1};
			g.rowHeights = new int[] { 19, 26, 27, 7, 20, 20};
			g.columnWeights = new double[] { 0.1, 0, 0, 0, 0.1, 0.1, 0.1};
			g.columnWidths = new int[] { 20, 69, 70, 53, 20, 20, 7};
			checkboxPanel.setLayout(g);
			checkboxPanel.setPreferredSize(new Dimension(265,159));
			
			JLabel note20 = new JLabel();
			note20.setText(msgCat.getMsg("label.formProperties.checkPanel.header.text"));
			checkboxPanel.add(note20, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			JLabel emit21= new JLabel();
			emit21.setText(msgCat.getMsg("label.formProperties.dataItem.text"));
			checkboxPanel.add(emit21, new GridBagConstraints(1, 0, 1, 1, 0.2, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			labelCBDataName = new JLabel();
			labelCBDataName.setAutoscrolls(true);
			checkboxPanel.add(labelCBDataName,new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
									  GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			JLabel emit23 = new JLabel();
			emit23.setText(msgCat.getMsg("label.formProperties.dataType.text"));
			checkboxPanel.add(emit23, new GridBagConstraints(1, 1, 1, 1, 0.2, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			labelCBDataTypeVal = new JLabel();
			checkboxPanel.add(labelCBDataTypeVal, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			// The same single empty entry is used for the check box list when listTemp is null.
			DefaultComboBoxModel  model = null;
			if(listTemp == null) 
			{ 
				model = new DefaultComboBoxModel(initRad);
			} else {
				model = new DefaultComboBoxModel(listTemp);
			}

			listCB = new JList();
			listCB.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
			JScrollPane checkScroller =  new JScrollPane();
			checkScroller.getViewport().add(listCB);
			checkboxPanel.add(checkScroller, new GridBagConstraints(2, 2, 1, 3, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			listCB.setModel(model);

			buttonCBAddVal = new JButton();
			buttonCBAddVal.addActionListener(this);
			buttonCBAddVal.setActionCommand(ACTION_COMMAND_CHECK_ADDVALUES);
			checkboxPanel.add(buttonCBAddVal, new GridBagConstraints(1, 5, 1, 1, 0.2, 0.0,
					GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			buttonCBAddVal.setText(msgCat.getMsg("button.listValues.text"));

			okButtonCB = new JButton(msgCat.getMsg("button.save.text"));
			checkboxPanel.add(okButtonCB, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0,
					GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			okButtonCB.addActionListener (this);
			okButtonCB.setActionCommand(ACTION_COMMAND_CHECK_OK);
		}
		catch (Exception ex)
		{
			Log.println(2, "Error occured in generating the Check Box Panel: "+ex);
		}
	}

	
	private void listBoxPanel() 
	{
		try
		{
			JPanel listPanel = new JPanel();
			// Registered as "ListBox", the name showcard_list shows.
			cardPanel.add(listPanel, "ListBox");
			GridBagLayout g = new GridBagLayout();
			g.rowWeights = new double[] { 0, 0, 0, 0, 0, 0, 0.1, 0.1};
			g.rowHeights = new int[] { 13, 19, 20, 16, 21, 19, 20, 20};
			g.columnWeights = new double[] { 0.1, 0, 0, 0, 0.1, 0.1, 0.1};
			g.columnWidths = new int[] { 20, 69, 70, 49, 20, 20, 7};

			listPanel.setLayout(g);
			listPanel.setPreferredSize(new Dimension(265,159));
			labelListDataItem = new JLabel();
			listPanel.add(labelListDataItem, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			labelListDataItem.setText(msgCat.getMsg("label.formProperties.dataItem.text"));
			
			labelListDataName = new JLabel();
			labelListDataName.setAutoscrolls(true);
			listPanel.add(labelListDataName, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

			labelListDataType = new JLabel();
			listPanel.add(labelListDataType, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
							GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			labelListDataType.setText(msgCat.getMsg("label.formProperties.dataType.text"));

			labelListDataTypeVal = new JLabel();
			listPanel.add(labelListDataTypeVal, new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0,
							GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
			// type 1 is the string data set type
			labelListDataTypeVal.setText(DataSetTypeValues.getTranslatable(DataSetTypeValues._String).toString(locale));

			buttonListAddVal = new JButton();
			listPanel.add(buttonListAddVal, new GridBagConstraints(2, 5, 2, 1, 0.0, 0.0,
							GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(3, 30, 6, 44), 0, 0));
			buttonListAddVal.setText(msgCat.getMsg("button.addValues.text"));
			buttonListAddVal.addActionListener(this);
			buttonListAddVal.setActionCommand(ACTION_COMMAND_LIST_ADDVALUES);

			if(listTemp == null)
			{
				listListBox = new JList(initRad);
			}
			else
			{
				listListBox = new JList(listTemp);
			}

			JScrollPane listScroller =  new JScrollPane();
			listScroller.getViewport().add(listListBox);
			listPanel.add(listScroller, new GridBagConstraints(2, 2, 2, 3, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 26, 0, 41), 0, 0));
			labelListHeading = new JLabel();
			listPanel.add(labelListHeading, new GridBagConstraints(4, 0, 3, 1, 0.0, 0.0,
							GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			labelListHeading.setText(msgCat.getMsg("label.formProperties.listPanel.heading.text"));
			
			// Starts in the state of multiSelectionFlag; itemStateChanged keeps the flag in step
			// afterwards.
			multipleSelectCheck = new JCheckBox("",multiSelectionFlag);
			multipleSelectCheck.addItemListener(this);
			listPanel.add(multipleSelectCheck, new GridBagConstraints(0, 6, 3, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			multipleSelectCheck.setText(msgCat.getMsg("checkbox.formProperties.listPanel.multipleSelection.text"));
			multipleSelectCheck.setName(CBX_MULTIPLE_SELECT);

			JLabel note25= new JLabel();
			listPanel.add(note25, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			note25.setText(msgCat.getMsg("label.formProperties.listPanel.row.text"));
			// The row count label and field follow the suppportRowProperty hook, which returns
			// false here.
			note25.setVisible(suppportRowProperty());
                        
			listRow = new JTextField();
			listRow.addKeyListener(this);   //added to enable OK button
			listPanel.add(listRow, new GridBagConstraints(4, 6, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 11), 0, 0));            
			listRow.setVisible(suppportRowProperty());

			OKlist = new JButton();
			listPanel.add(OKlist, new GridBagConstraints(2, 7, 2, 1, 0.0, 0.0, 
							GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
			OKlist.setText(msgCat.getMsg("button.save.text"));
			OKlist.addActionListener(this);
			OKlist.setActionCommand(ACTION_COMMAND_LIST_OK);
		}
		catch (Exception ex)
		{
			Log.println(2, "Error while setting List Box Card Layout: "+ex);
		}
	}


	private void comboBoxPanel()
	{
		try
		{
			JPanel comboPanel = new JPanel();
			// Registered as "ComboBox", the name showcard_combo shows.
			cardPanel.add(comboPanel, "ComboBox");
			GridBagLayout g = new GridBagLayout();
			g.rowWeights = new double[] { 0, 0, 0, 0.1, 0.1, 0.1};
			g.rowHeights = new int[] { 19, 26, 27, 7, 20, 20};
			g.columnWeights = new double[] { 0.1, 0, 0, 0, 0.1, 0.1, 0.1};
			g.columnWidths = new int[] { 20, 69, 70, 53, 20, 20, 7};
			comboPanel.setLayout(g);
			comboPanel.setPreferredSize(new Dimension(265,159));
			
			JLabel note26 = new JLabel();
			note26.setText(msgCat.getMsg("label.formProperties.comboPanel.header.text"));
			comboPanel.add(note26, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			JLabel emit27 = new JLabel();
			emit27.setText(msgCat.getMsg("label.formProperties.dataItem.text"));
			comboPanel.add(emit27, new GridBagConstraints(1, 0, 1, 1, 0.2, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			labelComboDataName = new JLabel();
			labelComboDataName.setAutoscrolls(true);
			comboPanel.add(labelComboDataName, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(0, 0, 0, 0), 0, 0));

			JLabel emit28 = new JLabel();
			emit28.setText(msgCat.getMsg("label.formProperties.dataType.text"));
			comboPanel.add(emit28,new GridBagConstraints(1, 1, 1, 1, 0.2, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			labelComboDataTypeVal = new JLabel();
			comboPanel.add(labelComboDataTypeVal, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			DefaultComboBoxModel model = null;
			if(listTemp == null)
			{
				model = new DefaultComboBoxModel(initRad);
			}
			else
			{
				model = new DefaultComboBoxModel(listTemp);
			}

			listCombo = new JList();
			listCombo.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
			JScrollPane comboScroller =  new JScrollPane();
			comboScroller.getViewport().add(listCombo);

			comboPanel.add(comboScroller, new GridBagConstraints(2, 2, 1, 3, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			listCombo.setModel(model);

			buttonComboOk = new JButton();
			buttonComboOk.setText(msgCat.getMsg("button.listValues.text"));
			comboPanel.add(buttonComboOk, new GridBagConstraints(1, 5, 1, 1, 0.2, 0.0,
					GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			buttonComboOk.addActionListener(this);
			buttonComboOk.setActionCommand(ACTION_COMMAND_COMBO_ADDVALUES);

			okButtonCMB = new JButton(msgCat.getMsg("button.save.text"));
			comboPanel.add(okButtonCMB, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0,
					GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			okButtonCMB.addActionListener(this);
			okButtonCMB.setActionCommand(ACTION_COMMAND_COMBO_OK);
		}
		catch (Exception ex)
		{
			Log.println(2, "Error occured in generating the Combo Box Panel: "+ex);
		}
	}

	
	private void calendarPanel()
	{
		try
		{
			JPanel dateFieldPanel = new JPanel();
			GridBagLayout g = new GridBagLayout();
			g.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1};
			g.rowHeights = new int[] { 7, 7, 7, 7};
			g.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1};
			g.columnWidths = new int[] { 7, 7, 20, 7, 7};
			dateFieldPanel.setLayout(g);
			// Registered as "Calendar", the name showcard_dat shows; the data type label starts as
			// STRING until a row fills it.
			cardPanel.add(dateFieldPanel, "Calendar");

			
			labelCalendarDataItem = new JLabel();
			labelCalendarDataItem.setText(msgCat.getMsg("label.formProperties.dataItem.text"));
			dateFieldPanel.add(labelCalendarDataItem, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
												  GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			
			labelCalendarDataName = new JLabel();
			labelCalendarDataName.setAutoscrolls(true);
			labelCalendarDataName.setText(msgCat.getMsg("label.formProperties.calendarPanel.name.text"));
			dateFieldPanel.add(labelCalendarDataName, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0,
												  GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
			
			labelCalendarDataType = new JLabel();
			labelCalendarDataType.setText(msgCat.getMsg("label.formProperties.dataType.text"));
			dateFieldPanel.add(labelCalendarDataType, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
												  GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			
			labelCalendarDataTypeVal = new JLabel();
			labelCalendarDataTypeVal.setText("STRING");
			dateFieldPanel.add(labelCalendarDataTypeVal, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0,
												    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
			
			
			labelCalendarHeader = new JLabel();
			labelCalendarHeader.setText(msgCat.getMsg("label.formProperties.calendarPanel.heading.text"));
			dateFieldPanel.add(labelCalendarHeader, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0,
												 GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			
			labelCalendarHeader = new JLabel();
			dateFieldPanel.add(labelCalendarHeader, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0,
						GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 8), 0, 0));
			labelCalendarHeader.setText(msgCat.getMsg("label.formProperties.calendarPanel.header.text"));
			
	       	}
		catch(Exception ex)
		{
			Log.println(2," Error occurred in generating the Calendar Panel: "+ex );
		}
	}


	/**
	 * Get the default quick form file path.
	 *
	 * @return the quick form file path
	 */
	private String getDefaultFormPath()
	{
		// Looks for the web directory ending in "QuickForms". If none matches, the loop leaves
		// dirName as the last directory listed, so that directory is used; an empty list leads to
		// the error dialog.
		String dirName = null;
		DMS dms = docRepos.getDMS();
		
		try
		{
			/* The name of the repository directory where the auto-generated quick form will be stored. */
			final String DIR_QUICKFORMS = "QuickForms";
			
			/* Get a list of the web directories and find the quick forms directory */
			List webDirectories = LocalDMSInfo.getDirectories(LocalDMSInfo.WEB_TYPE, dms);
			Iterator iterDir = webDirectories.iterator();
			
			while (iterDir.hasNext())
			{
				dirName = (String)iterDir.next();
				
				if (dirName != null && dirName.endsWith(DIR_QUICKFORMS))
				{
					//it's QuickForms directory
					break;
				}
			}
			
			// Reached with null only when the directory list is empty.
			if (dirName == null)
			{	
				throw new ModelException(18073);
			}
			
			// Example: directory "C:\web\QuickForms" and user "user1" give
			// "C:/web/QuickForms/user1Form"; initalize then appends the form number and the
			// extension.
			return putTrailingSlash(dirName) + docRepos.getDMS().getUser() + "Form";
		}
			
		catch(ModelException me)
		{
			WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"), me);
		}
		
		// Reached only after the error dialog, where dirName is still null.
		return dirName;
	}

	/**
	 * Adds a trailing slash to the end of a directory path.
	 * 
	 * @param dir directory to have a trailing slash added.
	 * @return directory with trailing slash.
	 */
	private String putTrailingSlash(String dir)
	{
		// Null or empty input yields just "/".
		if (dir == null || dir.length() == 0)
			return "/";
			
		// Backslashes become forward slashes before the check, so "C:\web\Forms" returns
		// "C:/web/Forms/".
		dir = dir.replaceAll("\\\\", "/"); // Convert all \\ to / 
		
		if (dir.endsWith("/"))
			return dir;
		else
			return dir + "/";
	}

	protected Document getQuickFormCssDoc() throws ModelException
	{
		Document cssDoc = null;

		try
		{
			// The session is fetched from the applet on first use and kept in wfs.
			if (wfs == null)
			{
				wfs = parentApplet.getWFSession();
			}
			
			// The CSS definition is the file "QuickFormCSSDef.xml", located through the server's
			// "TWFServerBaseURL" option.
			cssDoc = DataSourceConfParser.getXmlConfigFileDocument(wfs.getServerOption("TWFServerBaseURL"), 
				"QuickFormCSSDef.xml");
		}
		catch(Exception ex)
		{
			Log.println(0, "getQuickFormCssDoc: "+ex);
			// Any failure, including a missing session option, reaches the caller as a
			// ModelException wrapping the cause.
			throw new ModelException (10017, ex);
		}
		return cssDoc;
	}

	/* reads the data items and form components of the existing quick form */
	private Object[] getUpdateFormItems()
	{
		// Parses the quick form and returns the names of its data item entries in order. As side
		// effects it fills cntrlProp with a Control for each name, sets the formComponents slots
		// for the panels found, and records the template flag and style.
		Vector updateFormItems = new Vector();
		cntrlProp = new Hashtable();

		try
		{
			//read the quick form
			if (quickform == null)
			{
				// The parsed form is cached in quickform, so a second call reuses it instead of
				// reading the file again.
				LocalDMSFile quickformFile = new LocalDMSFile(getQuickFormPath());
				quickform = new QuickFormI18N(selTitle, quickformFile.getBufferedReader());
  			}
			int len = quickform.opList.length;

			//reset
			for(int i=0; i<formComponents.length; i++)
			{
				formComponents[i] = "";
			}

			//read all data items
			for(int i=0; i<len; i++)
			{  
				QuickFormOperation op = quickform.opList[i];   
				String text = op.paramValue.trim();   
				// The operation's attributes are parsed for every operation, though only
				// HTMLCONTROL entries use them.
				Properties ctrlprop = op.parseAttributes();   
	
				// Control types: 0 default, 1 calendar, 2 hidden
				switch(op.opCode) 
				{
					// Plain field and input entries get a default control keyed by their parameter
					// text.
					case QuickFormOperation.FIELD:
						updateFormItems.add(text);
						Control c = new Control(Control.TYPE_DEFAULT);
						cntrlProp.put(text, c);
						break;
					case QuickFormOperation.INPUT:
						updateFormItems.add(text);
						Control c1 = new Control(Control.TYPE_DEFAULT);
						cntrlProp.put(text, c1);
						break;
					// The panel markers fill fixed slots: 0 work item header, 1 process panel, 2
					// attachment panel.
					case QuickFormOperation.PROCESSPANEL: 
						formComponents[1] = FORMCOMP_PROCESS_PANEL;
						break;
					case QuickFormOperation.ATTACHMENTPANEL:
						formComponents[2] = FORMCOMP_ATTACHMENT_PANEL;
						break;
					case QuickFormOperation.HIDDEN:
						updateFormItems.add(text);
						Control c2 = new Control(Control.TYPE_HIDDEN);
						cntrlProp.put(text, c2);
						break;
					case QuickFormOperation.WORKITEMHEADER:
						formComponents[0] = FORMCOMP_WORKITEM_HEADER;
						break;
					case QuickFormOperation.CALENDAR:
						updateFormItems.add(text);
						Control c3 = new Control(Control.TYPE_CALENDAR);
						cntrlProp.put(text, c3);
						break;
					// An HTMLCONTROL entry is either the template style entry or a data item whose
					// control comes from its attributes.
					case QuickFormOperation.HTMLCONTROL:
						String name = getUdaName(text);
						if(name!=null)
						{
							if(name.equalsIgnoreCase(UDA_STYLE))
							{
								/* extracts the style attribute used with templates */
								StringTokenizer st = new StringTokenizer(text, " ");

								String query = null;
								String styleName = null;
								// The last token containing "name=" wins; with the token
								// `name="Blue"`, substring(5) and quote removal give `Blue`.
								while(st.hasMoreTokens())
								{
									query = st.nextElement().toString().trim();
									int index = query.indexOf("name=");
									if(index!=-1) 
									{
										styleName = query.substring(5).replaceAll("\"", "");
									}
								}
								// An empty style name is recorded as "Default".
								if (styleName.equalsIgnoreCase("")) styleName=STYLE_DEFAULT;
								used_Style = styleName;
							} else{
								updateFormItems.add(name);
								// getControlProperty returns null for a missing or unknown type;
								// such a control is kept as a default control.
								Control c4 = getControlProperty(ctrlprop);
								cntrlProp.put(name, c4 != null ? c4 : new Control(Control.TYPE_DEFAULT));
							}
						}
						break;
					// Either template marker means the form was built from a template.
					case QuickFormOperation.TEMPLATESTART:
						templateUsed = true;
						break;
					case QuickFormOperation.TEMPLATEEND:
						templateUsed= true;
						break;
					default:
						break;
				}
			}
		}
		catch(Exception e)
		{
			Log.println(0, "problem while reading forms:" + e);
		}
		// Errors are only logged, so a partial list is returned when parsing stops early.
		return updateFormItems.toArray();
	}

	/**
	 * Returns the value of the first space-separated token containing "uda=", with quotes removed;
	 * for `uda="Amount" type="TEXT"` it returns `Amount`. A token containing "name=" before any
	 * uda token makes it return UDA_STYLE, and null is returned when neither occurs.
	 */
	private String getUdaName(String line)
	{
		StringTokenizer st = new StringTokenizer(line, " ");
		String str = null;
		String token = "uda=";
		String value = "name=";
		int len = token.length();
		/* a name attribute marks the style entry */
		while(st.hasMoreTokens())
		{
			str = st.nextElement().toString().trim();
			int index = str.indexOf(token);
			
			if(index != -1)
			{
				// Cuts the four-character "uda=" prefix, which assumes the token starts with it.
				str = str.substring(len); 
				return str.replaceAll("\"", "");
			}
			else
			{
				index = str.indexOf(value);
			
				if(index!=-1)
				{
					return UDA_STYLE;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a Control from the attributes of one HTMLCONTROL entry, with quotes stripped from
	 * each value. Returns null when prop is null, when it has no "type", when the type is unknown,
	 * or when building the control throws.
	 */
	private Control getControlProperty(Properties prop)
	{
		Control value = null;
		String a="", b="", maxchar="", charwidth = "";
		String rows="", cols="", property="", height="";
		boolean multiselection = false;
		int flag = 0; 

		if(prop!=null) 
		{
			if(prop.containsKey("type")) 
			{	
				a=prop.getProperty("type");
				flag=1;
			}

			if(prop.containsKey("uda")) 
			{
				property = prop.getProperty("uda");
				property = property.replaceAll("\"","");  
			}
			if(prop.containsKey("value"))
			{
				b = prop.getProperty("value");
				b = b.replaceAll("\"","");
			}
			if(prop.containsKey("maxchar")) 
			{
				maxchar=prop.getProperty("maxchar");
				maxchar = maxchar.replaceAll("\"", "");
			}
			if(prop.containsKey("maxwidth")) 
			{
				charwidth = prop.getProperty("maxwidth");
				charwidth = charwidth.replaceAll("\"", "");
			}
			if(prop.containsKey("cols")) 
			{
				cols = prop.getProperty("cols");
				cols = cols.replaceAll("\"", "");
			}
			if(prop.containsKey("rows")) 
			{
				rows = prop.getProperty("rows");
				rows = rows.replaceAll("\"", "");
			}

			if(prop.containsKey("property")) 
			{
				property = prop.getProperty("property");
				property = property.replaceAll("\"","");
			}
			if(prop.containsKey("size")) 
			{
				height = prop.getProperty("size");
				height = height.replaceAll("\"","");
			}
			// Only the value "multiple", in any case, turns multiple selection on.
			if(prop.containsKey("multiselection")) 
			{
				String str = prop.getProperty("multiselection");
				str = str.replaceAll("\"","");
				if(str.equalsIgnoreCase("multiple")) multiselection = true;
			}
		}
		try
		{
			
			// flag is 1 only when a "type" key was present, so an entry without a type yields null
			// and the caller uses a default control.
			if(flag!=0) 
			{ 
				//note: because of l10n, we cannot compare the strings to a getLocalizedTypeName() !
				if(a.equalsIgnoreCase(CONTROL_TEXT)) value = new Control(Control.TYPE_TEXT, charwidth, maxchar); 
				else if(a.equalsIgnoreCase(CONTROL_PASSWORD)) value = new Control(Control.TYPE_PASSWORD, charwidth, maxchar); 
				else if(a.equalsIgnoreCase(CONTROL_HIDDEN)) value = new Control(Control.TYPE_HIDDEN, charwidth, maxchar);
				else if(a.equalsIgnoreCase(CONTROL_READONLY)) value = new Control(Control.TYPE_READ_ONLY, charwidth, maxchar);
				else if(a.equalsIgnoreCase(CONTROL_TEXTAREA)) value = new Control(Control.TYPE_TEXTAREA, Integer.parseInt(rows), Integer.parseInt(cols));
				else if(a.equalsIgnoreCase(CONTROL_RADIO)) value = new Control(Control.TYPE_RADIO, getNameValue(b));
				else if(a.equalsIgnoreCase(CONTROL_CHECK)) value = new Control(Control.TYPE_CHECK, getNameValue(b));
				else if(a.equalsIgnoreCase(CONTROL_COMBO)) value = new Control(Control.TYPE_COMBO, getNameValue(b));   
				else if(a.equalsIgnoreCase(CONTROL_LIST)) value = new Control(Control.TYPE_LIST, getNameValue(b), multiselection, height);
				else if(a.equalsIgnoreCase(CONTROL_CALENDAR)) value = new Control(Control.TYPE_CALENDAR);
				else if(a.equalsIgnoreCase(CONTROL_DEFAULT)) value = new Control(Control.TYPE_DEFAULT);

			}
		}
		catch(Exception ex)
		{
			Log.println(2,"Exception occurred while parsing the HTMLCONTROL type Data");
		}
		return value;
	}


	/**
	 * Maps a quoted attribute value to its control keyword, ignoring case, so "\"text\"" gives
	 * CONTROL_TEXT; unquoted or unknown values give null.
	 */
	public String getContolType(String Value)
	{
		if(Value.equalsIgnoreCase("\"TEXT\"")) return CONTROL_TEXT;
		else if(Value.equalsIgnoreCase("\"PASSWORD\"")) return CONTROL_PASSWORD;
		else if(Value.equalsIgnoreCase("\"HIDDEN\"")) return CONTROL_HIDDEN;
		else if(Value.equalsIgnoreCase("\"READONLY\"")) return CONTROL_READONLY;
		else if(Value.equalsIgnoreCase("\"TEXTAREA\"")) return CONTROL_TEXTAREA;
		else if(Value.equalsIgnoreCase("\"RADIO\"")) return CONTROL_RADIO;
		else if(Value.equalsIgnoreCase("\"CHECK\"")) return CONTROL_CHECK;
		else if(Value.equalsIgnoreCase("\"COMBO\"")) return CONTROL_COMBO;
		else if(Value.equalsIgnoreCase("\"LIST\"")) return CONTROL_LIST;
		else if(Value.equalsIgnoreCase("\"Calendar\"")) return CONTROL_CALENDAR;
		else if(Value.equalsIgnoreCase("\"Default\"")) return CONTROL_DEFAULT;
		else if(Value.equalsIgnoreCase("\"style\"")) return CONTROL_STYLE;
		else return null;
	}


	/**
	 * Turns "name=value" pairs joined by "&sep;" into a two-column array: "Yes=1&sep;No=0" gives
	 * {{"Yes","1"},{"No","0"}}. Each entry is split at its first '=', so "a=b=c" gives name "a"
	 * and value "b=c". A blank input gives a single row of two empty strings.
	 */
	public Object[][] getNameValue(String str)
	{
		String[] arr = null;
		Object[][] value;


		if (StringUtils.isNotBlank(str))
		{
			arr = str.split("&sep;");
		}


		if(arr == null)
		{
			value = new Object[1][2];
			value[0][0]="";
			value[0][1]="";
		}
		else
		{
			value = new Object[arr.length][2];
			String name = "", val = "";

			for(int i = 0; i<arr.length; i++)
			{
				String query = arr[i];
				val = query.substring(query.indexOf('=') + 1);
				name = query.substring(0, query.indexOf('='));
				value[i][0] = name;
				value[i][1] = val;
			}
		}
		return value;
	}


  

	/*
	 *  Get default values for work items.
	 *  This methods gets default values used for characterwidth, maxchar etc which
	 *  are set in the quick form CSS definition.
	 */
	private void setDefaultControlValues()
	{
		try
		{
			// Reads the CSS definition and copies the defaults for text fields, passwords,
			// read-only fields and text areas into Control's shared defaults, which Use Default
			// and the showcard methods read later.
			Document xmlDoc = getQuickFormCssDoc();  
			NodeList control = xmlDoc.getElementsByTagName("control");
			
			String CHARWIDTH_TAG = "charwidth";
			String MAXCHAR_TAG = "maxchar";
			String ROWS_TAG = "rows";
			String COLS_TAG = "cols";

			// Each control element needs a name child and, for the four known names, the listed
			// children with text; a missing one throws, and the catch then skips the remaining
			// elements.
			for(int i=0; i<control.getLength(); i++)
			{
				Node node = control.item(i);
    
				if(node.getNodeType() == Node.ELEMENT_NODE) 
				{
					Element element = (Element)node;
					String tmp = ((Element)(element.getElementsByTagName("name").item(0))).getChildNodes().item(0).getNodeValue().trim();
					if (tmp.equalsIgnoreCase("TextField"))
					{
						tmp = ((Element)(element.getElementsByTagName(CHARWIDTH_TAG).item(0))).getChildNodes().item(0).getNodeValue().trim();
						Control.setDefaultTextCharWidth(tmp);
						tmp = ((Element)(element.getElementsByTagName(MAXCHAR_TAG).item(0))).getChildNodes().item(0).getNodeValue().trim();
						Control.setDefaultTextMaxChar(tmp);
					}
					else if (tmp.equalsIgnoreCase("Password"))
					{
						tmp = ((Element)(element.getElementsByTagName(CHARWIDTH_TAG).item(0))).getChildNodes().item(0).getNodeValue().trim();
						Control.setDefaultPswdCharWidth(tmp);
						tmp = ((Element)(element.getElementsByTagName(MAXCHAR_TAG).item(0))).getChildNodes().item(0).getNodeValue().trim();
						Control.setDefaultPswdMaxChar(tmp);
					}
					else if (tmp.equalsIgnoreCase("ReadOnly"))
					{
						tmp = ((Element)(element.getElementsByTagName(CHARWIDTH_TAG).item(0))).getChildNodes().item(0).getNodeValue().trim();
						Control.setDefaultROCharWidth(tmp);
					}
					else if (tmp.equalsIgnoreCase("TextArea"))
					{
						tmp = ((Element)(element.getElementsByTagName(ROWS_TAG).item(0))).getChildNodes().item(0).getNodeValue().trim();
						// Text area rows and columns must be integers, because parseInt converts
						// them here.
						Control.setDefaultTARow(Integer.parseInt(tmp));
						tmp = ((Element)(element.getElementsByTagName(COLS_TAG).item(0))).getChildNodes().item(0).getNodeValue().trim();
						Control.setDefaultTACol(Integer.parseInt(tmp));
					}
				}
			}
		}
		catch (Exception e)
		{
			// On any error the defaults already held by Control stay in force.
			Log.println(0, "setDefaultControlValues: "+e);
      			e.printStackTrace();
		}
	}

	/**
	 * Generate mode: one row per data item, each marked used and given a default control.
	 */
	private ArrayList getDefaultFormElementsTableData()
	{
		ArrayList tableRows = new ArrayList();

		try
		{
			for(int i = 0; i < dataItems.length; i++)
			{
				boolean used = true;
				String udaName = dataItems[i].getName();
				String udaType = dataItems[i].getType();

				Control control = new Control(Control.TYPE_DEFAULT);
				tableRows.add(new FormElementsTableRow(
					used, dataItems[i].getIdentifier(), udaName, udaType, control));
			}
		}
		catch(Exception ex) {}

		return tableRows;
	}



	/**
	 * Update mode: one row per data item, marked used when the item occurs in the existing form
	 * and given the form's control for it.
	 */
	private ArrayList getUpdateFormElementsTableData()
	{
		ArrayList tableRows = new ArrayList();

		try
		{
			// Without data items, the rows are built from the UDAs found in the quick form
			boolean useFormItems = (dataItems.length == 0);
			// With no data items, one row is built for each name getUpdateFormItems returned.
			int len = useFormItems ? updateDataItems.length : dataItems.length;

			for(int i = 0; i < len; i++)
			{
				boolean used;
				String udaId;
				String udaName;
				String udaType;

				if (useFormItems)
				{
					// Names taken only from the form have no known type, so they are shown as used
					// STRING items whose ID equals the name.
					used = true;
					udaId = (String)updateDataItems[i];
					udaName = (String)updateDataItems[i];
					udaType = "STRING";
				}
				else
				{
					//check whether the data item exists in the quick form
					used = isUDAExisting(dataItems[i]);
					udaId = dataItems[i].getIdentifier();   
					udaName = dataItems[i].getName();    
					udaType = dataItems[i].getType();            
				}

				// The control comes from cntrlProp by ID or sanitised name, falling back to a
				// default control.
				Control control = getInitialControl(udaId, udaName);
				tableRows.add(new FormElementsTableRow(used, udaId, udaName, udaType, control));
			}
		}
		catch(Exception e)
		{ 
			Log.println(2,"Error while setDefault Data");
		}
	
		return tableRows;
	}


	/**
	 * Looks the control up in cntrlProp by data item ID, then by the name as UdaNameSanitizer
	 * converts it, and otherwise returns a new default control. Both lookups are exact Hashtable
	 * matches, unlike the case-insensitive matching in isUDAExisting.
	 */
	private Control getInitialControl(String udaId, String udaName)
	{
		Object cntrl = cntrlProp.get(udaId);

		if(cntrl != null)
		{
			// Try to find the control by ID
			return (Control)cntrl;
		}

		// Try to find the control by sanitised name
		cntrl = cntrlProp.get(UdaNameSanitizer.getSanitizedString(udaName));
		if(cntrl == null) 
		{
			// The control has not been found by ID nor by sanitised name
			cntrl = new Control(Control.TYPE_DEFAULT);
		}
    
		return (Control)cntrl;
	}


	/**
	 * True when any key of cntrlProp equals the item's ID or its sanitised name, ignoring case;
	 * each check walks all keys.
	 */
	private boolean isUDAExisting(DataItemRef dataItem)
	{
		String udaId = dataItem.getIdentifier();
		Enumeration enums = cntrlProp.keys();
     
		while(enums.hasMoreElements())
		{
			if(enums.nextElement().toString().equalsIgnoreCase(udaId)) 
			{
				return true;
			}
		}

		String udaName = UdaNameSanitizer.getSanitizedString(dataItem.getName());

		enums = cntrlProp.keys();

		while(enums.hasMoreElements())
		{
			if (enums.nextElement().toString().equalsIgnoreCase(udaName))
			{
				return true;
			}
		}

		return false;
	}

	/*  sets Listeners and controls the layout on selecting a row of table */
	private void setTableElements(int row1)
  	{
		// update rowSelected
		rowSelected = row1;

		// get the selected table row
		FormElementsTableRow tableRow = dataModel.getRow(rowSelected);

		//set cell editor for "Form Control" combobox
		setFormControlComboData(row1);
		//display the CardLayout corresponding to the uda type.
		int type = tableRow.getControlType();
		// The card shown is chosen by the row's current control type.
		showCard(type);
	}


	/*
	 * display the CardLayout corresponding to the control type.
	 */
	private void showCard(int typeCode)
	{
		// Dispatches to the showcard method for the control type code; a code not listed here
		// leaves the current card showing.
		switch (typeCode)
		{
			case Control.TYPE_CALENDAR:
				showcard_dat();
				break;
			case Control.TYPE_HIDDEN:
				showcard_hide();
				break;
			case Control.TYPE_TEXT:
				showcard_text();
				break;
			case Control.TYPE_PASSWORD:
				showcard_pswd();
				break;
			case Control.TYPE_READ_ONLY:
				showcard_read();
				break;
			case Control.TYPE_RADIO:
				showcard_radio();
				break;
			case Control.TYPE_CHECK:
				showcard_check();
				break;
			case Control.TYPE_COMBO:
				showcard_combo();
				break;
			case Control.TYPE_LIST:
				showcard_list();
				break;
			case Control.TYPE_TEXTAREA:
				showcard_area();
				break;
			case Control.TYPE_DEFAULT:
				showcard_def();
				break;
		}
	}


	/*
	 * Set the cellEditor of the control
	 */
	public void setFormControlComboData(int rowSelected)
	{
		try
		{
			
			FormElementsTableRow row = dataModel.getRow(rowSelected);
			String uda_type = row.getUdaType();
			// Column 4's editor is the combo created in setFormElementsTable; every row shares it,
			// so it is refilled for each selected row.
			TableCellEditor ce = formElementsTable.getCellEditor(rowSelected, 4);
			JComboBox combo = (JComboBox)((DefaultCellEditor)ce).getComponent();
			Control ctrl = row.getControl();
			
			// Control types: 0 default, 1 calendar, 2 hidden, 3 text, 4 password,
			// 5 read only, 6 radio, 7 check, 8 combo, 9 list, 10 text area

			if (uda_type != null) //make sure its not null!
			{
				// Refilling changes the combo's selection, which can fire action events into
				// actionPerformedComboBox and replace the row's control; the control read before
				// the refill is written back at the end for that reason.
				combo.removeAllItems();

				if( uda_type.equalsIgnoreCase("DATE"))
				{
					combo.addItem(new Control(Control.TYPE_DEFAULT));
					// Hidden is offered only when supportHiddenControl allows it; it returns false
					// here.
					if(supportHiddenControl()) combo.addItem(new Control(Control.TYPE_HIDDEN));
					combo.addItem(new Control(Control.TYPE_READ_ONLY));
					combo.addItem(new Control(Control.TYPE_CALENDAR));
					
					combo.setMaximumRowCount(4);
				}

				else if( uda_type.equalsIgnoreCase("STRING"))
				{
					combo.addItem(new Control(Control.TYPE_DEFAULT));
					if(supportHiddenControl()) combo.addItem(new Control(Control.TYPE_HIDDEN));
					combo.addItem(new Control(Control.TYPE_READ_ONLY));
					combo.addItem(new Control(Control.TYPE_PASSWORD));
					combo.addItem(new Control(Control.TYPE_TEXT));
					combo.addItem(new Control(Control.TYPE_TEXTAREA));
					combo.addItem(new Control(Control.TYPE_RADIO));
					combo.addItem(new Control(Control.TYPE_CHECK));
					combo.addItem(new Control(Control.TYPE_COMBO));
					combo.addItem(new Control(Control.TYPE_LIST));
					
					combo.setMaximumRowCount(11);
				}

				else if( uda_type.equalsIgnoreCase("BOOLEAN"))
				{
					combo.addItem(new Control(Control.TYPE_DEFAULT));
					if(supportHiddenControl()) combo.addItem(new Control(Control.TYPE_HIDDEN));
					combo.addItem(new Control(Control.TYPE_READ_ONLY));
					combo.addItem(new Control(Control.TYPE_RADIO));
					combo.addItem(new Control(Control.TYPE_COMBO));
					
					combo.setMaximumRowCount(5);
				}

				else if( uda_type.equalsIgnoreCase("BIGDECIMAL")
							|| uda_type.equalsIgnoreCase("FLOAT") 
							|| uda_type.equalsIgnoreCase("INTEGER") 
							|| uda_type.equalsIgnoreCase("LONG") )
				{
					combo.addItem(new Control(Control.TYPE_DEFAULT));
					if(supportHiddenControl()) combo.addItem(new Control(Control.TYPE_HIDDEN));
					combo.addItem(new Control(Control.TYPE_TEXT));
					combo.addItem(new Control(Control.TYPE_READ_ONLY));
					combo.addItem(new Control(Control.TYPE_RADIO));
					combo.addItem(new Control(Control.TYPE_COMBO));
					
					combo.setMaximumRowCount(6);
				}

				else
				{
					combo.addItem(new Control(Control.TYPE_DEFAULT));
					if(supportHiddenControl()) combo.addItem(new Control(Control.TYPE_HIDDEN));
					combo.addItem(new Control(Control.TYPE_READ_ONLY));
					combo.addItem(new Control(Control.TYPE_TEXTAREA));
					
					combo.setMaximumRowCount(3);
				}
			}
                                
			combo.repaint();      //repainted 
			// Restores the control captured before the combo was refilled, so selecting a row
			// never changes its control.
			dataModel.updateControl(rowSelected, ctrl);
		}
		catch(Exception e)
		{
			
		}
	}


	//this method truncates a string to a specified length
	private String truncate(String str, int len)
	{
		// A string longer than len is cut to its first ten characters plus "..."; callers here
		// pass 10, so "CustomerNumber" shows as "CustomerNu...". The full text is kept in each
		// label's tooltip.
		String resultVal = str;
		if(str.length()>len)
		{
			resultVal = resultVal.substring(0, 10);
			resultVal = resultVal+"...";
		}
		return resultVal;
	} 


	public void showcard_def()
	{
		// chooseList is set before the row check so later handlers know which card is active.
		chooseList = CONTROL_DEFAULT;

		if(rowSelected!=-1)
		{
			FormElementsTableRow row = dataModel.getRow(rowSelected);

			// Labels show the shortened name and type with the full text in the tooltip.
			labelDefaultDataName.setText(truncate(row.getUdaName(), 10));  
			labelDefaultDataName.setToolTipText(row.getUdaName());
			labelDefaultDataTypeVal.setText(truncate(row.getUdaType(), 10));
			labelDefaultDataTypeVal.setToolTipText(row.getUdaType());
               
			CardLayout cl = (CardLayout)cardPanel.getLayout();
			cl.show(cardPanel,"Default");
			repaint();
		}
	}


	public void showcard_hide()
	{
		chooseList = CONTROL_HIDDEN;

		if(rowSelected!=-1)
		{
			FormElementsTableRow row = dataModel.getRow(rowSelected);

			labelHideDataName.setText(truncate(row.getUdaName(), 10));  
			labelHideDataName.setToolTipText(row.getUdaName());
			labelHideDataTypeVal.setText(truncate(row.getUdaType(), 10));
			labelHideDataTypeVal.setToolTipText(row.getUdaType());
			CardLayout cl = (CardLayout)cardPanel.getLayout();
			cl.show(cardPanel,"Hidden");
			repaint();
		}    
	}


	public void showcard_read()
	{
		try
		{
			// Save starts disabled and is enabled only by typing or by Use Default.
			buttonROOk.setEnabled(false);
			buttonROuseDef.setEnabled(true);
			buttonROsetDef.setEnabled(true);

			chooseList = CONTROL_READONLY;
			
			if(rowSelected!=-1) 
			{
				FormElementsTableRow row = dataModel.getRow(rowSelected);

				labelRODataName.setText(truncate(row.getUdaName(), 10));
				labelRODataName.setToolTipText(row.getUdaName());
				labelRODataTypeVal.setText(truncate(row.getUdaType(), 10));
				labelRODataTypeVal.setToolTipText(row.getUdaType());

				String charWidth;
			
				Control ctrl = row.getControl();

				if (ctrl == null)
				{
					// Show default value, because control is null!
					textFieldROCharW.setText(Control.getDefaultROCharWidth());
				}
				else
				{
					charWidth = ctrl.getCharWidth();

					// A blank width is replaced by the shared read-only default and stored in the
					// row's control, so showing the card fills the control as well.
					if (StringUtils.isBlank(charWidth))
					{
						// set default value
						charWidth = Control.getDefaultROCharWidth();
						ctrl.setCharWidth(charWidth);
					}

					textFieldROCharW.setText(charWidth);
				}


				CardLayout cl = (CardLayout)cardPanel.getLayout();
				cl.show(cardPanel,"ReadOnly");
				// In update mode every Save button is greyed out again after the card is shown.
				setButtonDisable();
				repaint();
			}
		}
		catch (Exception ex)
		{
			Log.println(2, ex);
		}
	}


	public void showcard_pswd()
	{
		buttonPswdOk.setEnabled(false);
		buttonPswduseDef.setEnabled(true);
		buttonPswdsetDef.setEnabled(true);

		chooseList = CONTROL_PASSWORD;
            
		if(rowSelected!=-1) 
		{

			FormElementsTableRow row = dataModel.getRow(rowSelected);

			labelPswdDataName.setText(truncate(row.getUdaName(), 10));
			labelPswdDataName.setToolTipText(row.getUdaName());
			labelPswdDataTypeVal.setText(truncate(row.getUdaType(), 10));
			labelPswdDataTypeVal.setToolTipText(row.getUdaType());

			Control ctrl = row.getControl();

			String charWidth;

			String maxChar;

			if (ctrl == null)
			{
				// Show default value, because control is null!
				textPswdCharW.setText(Control.getDefaultPswdCharWidth());
				textPswdMaxChar.setText(Control.getDefaultPswdMaxChar());
			}
			else
			{
				charWidth = ctrl.getCharWidth();
				maxChar = ctrl.getMaxChar();

				// Blank width or maximum values are filled from the shared password defaults and
				// written into the control.
				if (StringUtils.isBlank(charWidth))
				{
					// set default value
					charWidth = Control.getDefaultPswdCharWidth();
					ctrl.setCharWidth(charWidth);
				}

				if (StringUtils.isBlank(maxChar))
				{
					// set default value
					maxChar = Control.getDefaultPswdMaxChar();
					ctrl.setMaxChar(maxChar);
				}

				textPswdCharW.setText(charWidth);
				textPswdMaxChar.setText(maxChar);
			}

			CardLayout cl = (CardLayout)cardPanel.getLayout();
			cl.show(cardPanel,"Password");
			setButtonDisable();
			repaint();
		}    
	}


	public void showcard_dat()
	{
		chooseList = CONTROL_CALENDAR;

		if(rowSelected!=-1)
		{
			FormElementsTableRow row = dataModel.getRow(rowSelected);

			labelCalendarDataName.setText(truncate(row.getUdaName(), 10));
			labelCalendarDataName.setToolTipText(row.getUdaName());
			labelCalendarDataTypeVal.setText(truncate(row.getUdaType(), 10));
			labelCalendarDataTypeVal.setToolTipText(row.getUdaType());
			CardLayout cl = (CardLayout)cardPanel.getLayout();
			cl.show(cardPanel,"Calendar");
			repaint();
		}
	}


	public void showcard_text()
	{
		// Traces the selected row and its values on standard output.
		System.out.println("showcard_text for row: " + rowSelected);
		
		chooseList = CONTROL_TEXT;

		//disable Save button
		buttonTFOk.setEnabled(false);
		buttonTFSetDef.setEnabled(true);
		buttonTFUseDef.setEnabled(true);

		if(rowSelected!=-1) 
		{
			FormElementsTableRow row = dataModel.getRow(rowSelected);

			labelTFDataName.setText(truncate(row.getUdaName(), 10));
			labelTFDataName.setToolTipText(row.getUdaName());
			labelTFDataTypeVal.setText(truncate(row.getUdaType(), 10));
			labelTFDataTypeVal.setToolTipText(row.getUdaType());
        
			Control ctrl = row.getControl();
        
			String charWidth;
			
			String maxChar;
			
			if (ctrl == null)
			{
				// Show default value, because control is null!
				System.out.println("   No control is currently defined...");
				
				textTFCharW.setText(Control.getDefaultTextCharWidth());
				textTFMaxChar.setText(Control.getDefaultTextMaxChar());
			}
			else
			{
				charWidth = ctrl.getCharWidth();
				maxChar = ctrl.getMaxChar();

				System.out.println("   Control is defined");
				System.out.println("   charWidth: " + charWidth);
				System.out.println("   maxChar:   " + maxChar);
				
				// Blank values are replaced by the shared text field defaults and stored in the
				// control.
				if (StringUtils.isBlank(charWidth))
				{
					// set default value
					charWidth = Control.getDefaultTextCharWidth();
					ctrl.setCharWidth(charWidth);
				}

				if (StringUtils.isBlank(maxChar))
				{
					// set default value
					maxChar = Control.getDefaultTextMaxChar();
					ctrl.setMaxChar(maxChar);
				}

				textTFCharW.setText(charWidth);
				textTFMaxChar.setText(maxChar);
			}
		
			CardLayout cl = (CardLayout)cardPanel.getLayout();
			cl.show(cardPanel,"TextField");
			setButtonDisable();
			repaint();
		} 
	}


	public void showcard_radio()
	{
		chooseList = CONTROL_RADIO;

		// Adding values is allowed at once, while Save waits until the list-values dialog has been
		// confirmed.
		buttonRBListVal.setEnabled(true);
		okButtonRB.setEnabled(false);

		if(rowSelected!=-1) 
		{ 
			FormElementsTableRow row = dataModel.getRow(rowSelected);

			labelRBDataName.setText(truncate(row.getUdaName(), 10));	
			labelRBDataName.setToolTipText(row.getUdaName());
			labelRBDataTypeVal.setText(truncate(row.getUdaType(), 10));
			labelRBDataTypeVal.setToolTipText(row.getUdaType());

			// setData loads the control's items into the radio list and stages the control in
			// ctrlTemp.
			setData();

			CardLayout cl = (CardLayout)cardPanel.getLayout();
			cl.show(cardPanel,"RadioButton");
			setButtonDisable();
			repaint();
		}  
	}


	public void showcard_check()
	{
		chooseList = CONTROL_CHECK;

		buttonCBAddVal.setEnabled(true);
		okButtonCB.setEnabled(false);

		if(rowSelected!=-1) 
		{ 
			FormElementsTableRow row = dataModel.getRow(rowSelected);

			labelCBDataName.setText(truncate(row.getUdaName(), 10));
			labelCBDataName.setToolTipText(row.getUdaName());
			labelCBDataTypeVal.setText(truncate(row.getUdaType(), 10));
			labelCBDataTypeVal.setToolTipText(row.getUdaType());

			// setData fills listCB because chooseList was set to CONTROL_CHECK above.
			setData();

			CardLayout cl = (CardLayout)cardPanel.getLayout();
			cl.show(cardPanel,"Check");
			setButtonDisable();
			repaint();
		}
	}


	public void showcard_combo()
	{
		chooseList = CONTROL_COMBO;  

		buttonComboOk.setEnabled (true);
		okButtonCMB.setEnabled(false);

		if(rowSelected!=-1) 
		{ 
			FormElementsTableRow row = dataModel.getRow(rowSelected);

			labelComboDataName.setText(truncate(row.getUdaName(), 10));
			labelComboDataName.setToolTipText(row.getUdaName());
			labelComboDataTypeVal.setText(truncate(row.getUdaType(), 10));
			labelComboDataTypeVal.setToolTipText(row.getUdaType());
		
			// setData fills listCombo because chooseList is CONTROL_COMBO.
			setData();

			CardLayout cl = (CardLayout)cardPanel.getLayout();
			cl.show(cardPanel,"ComboBox");
			setButtonDisable();
			repaint();
		}
	}


	public void showcard_list()
	{
		chooseList = CONTROL_LIST;  

		buttonListAddVal.setEnabled(true);
		OKlist.setEnabled(false);

		if(rowSelected!=-1) 
		{ 
			FormElementsTableRow row = dataModel.getRow(rowSelected);

			labelListDataName.setText(truncate(row.getUdaName(), 10));
			labelListDataName.setToolTipText(row.getUdaName());
			labelListDataTypeVal.setText(truncate(row.getUdaType(), 10));
			labelListDataTypeVal.setToolTipText(row.getUdaType());
			
			// setData also sets the list height field and the multiple-selection box from the
			// control.
			setData();

			CardLayout cl = (CardLayout)cardPanel.getLayout();
			cl.show(cardPanel,"ListBox");
			setButtonDisable();
			repaint();
		}
	}
	
	
	public void showcard_area()
	{
		chooseList = CONTROL_TEXTAREA;

		buttonTAok.setEnabled(false);
		buttonTAuseDef.setEnabled(true);
		buttonTAsetDef.setEnabled(true);

		if(rowSelected !=- 1)
		{
			FormElementsTableRow row = dataModel.getRow(rowSelected);

			labelTADataName.setText(truncate(row.getUdaName(), 10));
			labelTADataName.setToolTipText(row.getUdaName());
			labelTADataTypeVal.setText(truncate(row.getUdaType(), 10));
			labelTADataTypeVal.setToolTipText(row.getUdaType());

			Control ctrl = row.getControl();

			String rows;
			String cols;

			if (ctrl == null)
			{
				
				System.out.println("Show default values because control is null!");
				
				// Show default value, because control is null!
				textTACols.setText("" + Control.getDefaultTACol());
				textTARows.setText("" + Control.getDefaultTARow());
			}
			else
			{
				rows = ctrl.getROWS();
				cols = ctrl.getCOLS();

				// A null or "0" row count is treated as unset and replaced by the shared default,
				// which is also stored in the control; columns are handled the same way.
				if (rows == null || rows.equals("0"))
				{
					// set default value
					rows = "" + Control.getDefaultTARow();
					ctrl.setRows(Control.getDefaultTARow());
				}

				if (cols == null || cols.equals("0"))
				{
					// set default value
					cols = "" + Control.getDefaultTACol();
					ctrl.setCols(Control.getDefaultTACol());
				}

				textTACols.setText(cols);
				textTARows.setText(rows);
			}

			CardLayout cl = (CardLayout)cardPanel.getLayout();
			cl.show(cardPanel,"TextArea");
			setButtonDisable();
			repaint();
		}
	}
	
	
	private void setButtonDisable()
	{
		// Has effect only in update mode, where it disables the Save button of every card except
		// the list card.
		if(dialogType != TYPE_UPDATE_FORM) return;
                
		buttonTAok.setEnabled(false);
		buttonTFOk.setEnabled(false);
		buttonROOk.setEnabled(false);
		buttonPswdOk.setEnabled(false);
		okButtonCB.setEnabled(false);
		okButtonCMB.setEnabled(false);
		okButtonRB.setEnabled(false);
	}	

	/**
	 * Returns the control's items as name/value rows with values formatted for display in the UDA
	 * type and locale. When the control has no items, one default entry is created, stored in the
	 * control in save format, and written to the row at rowSelected, so fetr is expected to be
	 * that row.
	 */
	private Object[][] getPropertyData(FormElementsTableRow fetr)
	{
		Object[][] value = null;

		Control cntrl = fetr.getControl();

		if (cntrl == null)
		{
			// A null control gives an empty array.
			return new Object[0][0];
		}


		if ((cntrl.getItem() != null) && (cntrl.getItem().length > 0))
		{
			Object item[][] = cntrl.getItem();
			// The column count is taken from the first item row.
			value = new Object[item.length][item[0].length];

			for (int i = 0; i < value.length; i++)
			{
				String propvalue = (String)item[i][1];
				// Stored values are in save format and are converted to the locale's display
				// format here.
				Object formatValue = LocaleUtil.formatValueForVisualization(fetr.getUdaType(), propvalue, getLocale()); 
				value[i][1] = formatValue;
				value[i][0] = item[i][0]; 
			}
		}
		else
		{
			value = new Object[1][2];

			Object defaultValue = LocaleUtil.getDefaultValue(fetr.getUdaType());
			value[0][0] = msgCat.getMsg("defaultText.formProperties.listEntryName");
			Object formatValue = LocaleUtil.formatValueForVisualization(fetr.getUdaType(), defaultValue, getLocale()); 
			value[0][1] = formatValue;                      
			
			// add default entry to cntrl, with the value in save format
			Object[][] saveValue = new Object[1][2];
			saveValue[0][0] = value[0][0];
			// The default entry is kept in save format, while the returned table holds the display
			// format.
			saveValue[0][1] = LocaleUtil.formatValueForSave(fetr.getUdaType(), (String)formatValue, getLocale());
			cntrl.setItem(saveValue);
			dataModel.updateControl(rowSelected, cntrl);
		}
		
		return value;
	}
	
	
	/**
	 * Initialise the property table with the given data.
	 *
	 * @param udaType the data UDA type
	 * @param values the properties table values
	 */
	private void initPropertyTable(final String udaType, final Object values[][])
	{
		// A new model and table are created for each edit; the dialog listens to the model, though
		// tableChanged takes no action.
		mdm = new PropertyDataModel(values, udaType, getLocale());
		mdm.addTableModelListener (this);
		propertyTable = new JTable (mdm);
	}

	/**
	 * Refreshes the active card's list from the selected row. It stages the row's control in
	 * ctrlTemp, so Save stores the control again even when no list values were edited.
	 */
	public void setData()
	{
		FormElementsTableRow row = dataModel.getRow(rowSelected);
		
		Object values[][] = getPropertyData(row);

		Control ctrl = row.getControl();

		ctrlTemp = ctrl;

		// listTemp receives only the entry names, which are what the card lists show.
		listTemp = new String[values.length];

		for(int i=0; i<values.length; i++)
		{
			listTemp[i] =(String)values[i][0];   
		}

		// The property table is rebuilt here so the list-values dialog opens on the current items.
		initPropertyTable(row.getUdaType(), values);

		if (chooseList.equalsIgnoreCase(CONTROL_RADIO))
		{
			listRB.setListData(listTemp);
		}
		else if(chooseList.equalsIgnoreCase(CONTROL_CHECK))
		{       
			listCB.setModel(new DefaultComboBoxModel(listTemp));
		}
		else if(chooseList.equalsIgnoreCase(CONTROL_COMBO))
		{
			listCombo.setModel(new DefaultComboBoxModel(listTemp));
		}
		else if (chooseList.equalsIgnoreCase(CONTROL_LIST))
		{               
			listListBox.setListData(listTemp);
			// A missing control would give a list height of "2" with multiple selection on.
			String itemlen = "2";
			boolean ismulti = true;
			if (ctrl != null)
			{
				itemlen = ctrl.getListHeight();
				ismulti = ctrl.getmulti_selection();
			}
			multipleSelectCheck.setSelected(ismulti);
			listRow.setText(itemlen);
		}

		repaint ();
	}


	//Checks for validity of the specified path
	static boolean isValidFormPath(String pathStr, DMS dms)
	{
		// A path is valid when it is longer than one of the web directories and starts with it,
		// ignoring case, after backslashes in the directory are turned into slashes. For directory
		// "C:\web\QuickForms", "c:/web/quickforms/a.html" passes and the directory path itself
		// fails. The test is a plain string prefix.
		try
		{
			List webDirectories = LocalDMSInfo.getDirectories(LocalDMSInfo.WEB_TYPE, dms);
			Iterator iterDir = webDirectories.iterator();
			String dirName;
			boolean valid = false;
			
			while (iterDir.hasNext())
			{
				dirName = ((String)iterDir.next()).replaceAll("\\\\", "/");
				if(pathStr.length() > dirName.length() && 
				   pathStr.substring(0,dirName.length()).equalsIgnoreCase(dirName))
				{
					valid=true;
					break;
				}
			}
			return valid;
		}
		catch(com.belnonex.iflow.model.util.ModelException e)
		{
			// The web directories could not be queried. Display the dialog.
			WindowUtil.errDlg (18036, e);
			// When the directories cannot be listed, the error is shown and the path is treated as
			// invalid.
			return false;
		}
	}

	/**
	 * To get quick form path.
	 *
	 * @return the path of the quick form
	 */
	public String getQuickFormPath()
	{
		// "C:/web/FormsRepository/f.html" becomes "C:/web/QuickForms/f.html"; paths without the
		// marker are returned unchanged.
		String formPath = getFormPath();
		if (formPath.indexOf(INDICATOR_FORMS_REPOSITORY) != -1)
		{
			formPath = formPath.replaceAll(INDICATOR_FORMS_REPOSITORY, INDICATOR_QUICKFORMS);
		}

		return formPath;
	}

	/**
	 * Get the quick form title.
	 *
	 * @return the quick form title
	 */
	public String getFormTitle()
	{
		return titleField.getText();
	}
	

	/**
	 * Get the quick form file path.
	 *
	 * @return the quick form path
	 */
	public String getFormPath()
	{
		// Trimmed, with backslashes turned into forward slashes, so later checks only need to look
		// for '/'.
		return pathField.getText().trim().replaceAll("\\\\", "/");
	}
	
	/**
	 * Get the quick form source.
	 *
	 * @return the quick form source
	 */
	public String getQuickFormText()
	{
		// Null until a form has been generated, and set back to null by Cancel.
		return quickFormText;
	}

	/**
	 * Get the (unused) html form source.
	 *
	 * @return the html form source
	 */
	public String getFormText()
	{
		return formText;
	}


	private boolean isEmptyFormName(String formPathStr)
	{
		// The name is whatever follows the last '/'; "C:/web/QuickForms/" gives an empty name and
		// so returns true.
		String formName = formPathStr.substring(formPathStr.lastIndexOf('/') + 1 );
		if(StringUtils.isBlank(formName))
		{
			return true;
		}
		return false;
	}

	
	static boolean isValidFormName(String formPathStr)
	{
		// The file name part must not contain * : ? # > < | or a double quote.
		String formName = formPathStr.substring(formPathStr.lastIndexOf('/') + 1 );
		if(formName.indexOf('*') != -1 ||
		   formName.indexOf(':') != -1 ||
		   formName.indexOf('?') != -1 ||
		   formName.indexOf('#') != -1 ||
		   formName.indexOf('>') != -1 ||
		   formName.indexOf('<') != -1 ||
		   formName.indexOf('|') != -1 ||
		   formName.indexOf('\"') != -1)
		{
			return false;
		}
		return true;
	}

	/**
	 * generates quick form source.
	 *
	 * @param quickformPath file name and path for quickform 
	 */
	private String generateQuickForm(String quickformPath) throws Exception
	{
		// Collect the names of the used data items
		Vector dataItemList = new Vector(10);

		if(formElementsTable.getRowCount() != 0)
		{
			for(int i=0 ; i<dataModel.getRowCount(); i++) 
			{
				FormElementsTableRow row = dataModel.getRow(i);
				if(row.isUsed()) 
				{
					dataItemList.addElement(row.getUdaName());
				}
			}
		}
		dataItemList.copyInto(new String[dataItemList.size()]);

		StringWriter fwriter = null;
		String formContent = null;
		
		try
		{
			// Write the quick form into a string
			fwriter = new StringWriter();
			// Every row, used or not, goes to the generator as {used, UDA name, UDA id, control
			// type name, control}.
			ArrayList rows = dataModel.getRows();
			// Unused rows are passed as well; the first element of each array tells the generator
			// whether the item is used.
			Object[][] data = new Object[rows.size()][];
			for (int i = 0; i < data.length; i++) {
				FormElementsTableRow r = (FormElementsTableRow) rows.get(i);
				data[i] = new Object[] { Boolean.valueOf(r.isUsed()), r.getUdaName(), r.getUdaId(), r.getControl().getTypeName(), r.getControl() };
			}
			// The generator writes the form into fwriter, with the title, CSS, components and
			// template pieces supplied by the hook methods below.
			QuickFormI18N.generateNewQuickForm(titleField.getText(),
					data,
					getCss(),
					getFormComponents(),
					fwriter,
					getTemplateFlag(),
					getHeaderTemplate(),
					getFooterTemplate(),
					getTemplateStartTag(),
					getTemplateEndTag());

			// The result is the whole buffer; the caller treats an empty string as a failure.
			formContent = fwriter.getBuffer().toString(); 
			
		}
		finally
		{	
			try
			{
				if (fwriter != null)
				{
					fwriter.close();
				}
			}
			catch(Exception e)
			{
				// A failure to close the writer only shows an error; the text already produced is
				// still returned.
				WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), 18036);
			}
		}

		return formContent;
	}

	/**
	 * Hook returning no form components; a subclass can override it and the other hooks below to
	 * supply the real values.
	 */
	protected String[] getFormComponents()
	{
		return new String[0];
	}

	/**
	 * Hook supplying the CSS text passed to the generator; empty here.
	 */
	protected String getCss()
	{
		return "";
	}

	/**
	 * Hook telling the generator whether to wrap the form in a template; false here, so the
	 * template strings are not needed.
	 */
	protected boolean getTemplateFlag()
	{
		return false;
	}

	protected String getHeaderTemplate()
	{
		return "";
	}

	protected String getFooterTemplate()
	{
		return "";
	}

	protected String getTemplateStartTag()
	{
		return "";
	}

	protected String getTemplateEndTag()
	{
		return "";
	}

	public String getHelpPath()
	{
		// Keeps the form path up to the last "taskmanager" and appends the document path:
		// "/web/taskmanager/QuickForms/a.html" gives "/web/docs/UserGuideFormEnhancements.doc".
		String formPath = getFormPath();
		String SUBFOLDER_STRING = "taskmanager";
		String FILENAME = "docs/UserGuideFormEnhancements.doc"; 
		int indx = formPath.lastIndexOf(SUBFOLDER_STRING);
		StringBuffer buffer = new StringBuffer();
		buffer.append(formPath.substring(0, indx));
		buffer.append(FILENAME);
		return buffer.toString();
	}
        
	//creates the buttons and the property table of the list values dialog and selects the first row
	public void propertyTable1()
	{
  		// Prepares the list-values dialog for the selected row: it creates its six buttons,
  		// rebuilds the property table from the row's control, and installs editors whose listeners
  		// record in propTblCellEditSuccessful whether the last committed name or value was valid.
  		okButton = new JButton();
		okButton.addActionListener (this);
		okButton.setActionCommand(ACTION_COMMAND_OK);

		cancelButton = new JButton();
		cancelButton.addActionListener (this);
		cancelButton.setActionCommand(ACTION_COMMAND_CANCEL_DIALOG);

		plusButton = new JButton();
		plusButton.addActionListener (this);
		plusButton.setActionCommand(ACTION_COMMAND_PLUS);

		minusButton = new JButton();
		minusButton.addActionListener (this);
		minusButton.setActionCommand(ACTION_COMMAND_MINUS);

		upButton = new JButton();
		upButton.addActionListener (this);
		upButton.setActionCommand(ACTION_COMMAND_UP);
		// Up and down start disabled and are enabled by the selection listener below.
		upButton.setEnabled(false);

    		downButton = new JButton();
		downButton.addActionListener(this);
		downButton.setActionCommand(ACTION_COMMAND_DOWN);
		downButton.setEnabled(false);

		// build the property table of the dialog box for the selected row
		FormElementsTableRow row = dataModel.getRow(rowSelected);
		// getPropertyData also adds a default entry to an empty control, so the table starts with
		// at least one row.
		Object values[][] = getPropertyData(row);
		initPropertyTable(row.getUdaType(), values);

		// attach the CellEditor to the JTable of the dialog box
		for (int i = 0; i < 2; i++)
		{
			TableColumn column = propertyTable.getColumnModel().getColumn(i);
			// Both columns edit through the single propTable_textbox, which
			// PropTableTextBoxFocusListener also uses for write-back.
			column.setCellEditor (new DefaultCellEditor(propTable_textbox));
			
			if (i == 1)
			{
				column.getCellEditor().addCellEditorListener(new CellEditorListener() {
					public void editingStopped(ChangeEvent e) {
						// The flag is reset to true on every commit, so only the most recent edit
						// decides whether plus, up, down or OK may continue.
						propTblCellEditSuccessful = true;
						Object o = ((DefaultCellEditor)e.getSource()).getCellEditorValue();
						FormElementsTableRow row = dataModel.getRow(rowSelected);
						
						try
						{
							// Values are checked against the row's UDA type and locale.
							validatePropTblValueEntry((String)o, row);
						}
						catch (ModelException ex)
						{
							propTblCellEditSuccessful = false;
							showPropertiesErrorDialog(ex);
						}
					}
					
					public void editingCanceled(ChangeEvent e) {}
				});
			}
			else
			if (i == 0)
			{
				column.getCellEditor().addCellEditorListener(new CellEditorListener() {
					public void editingStopped(ChangeEvent e) {
						propTblCellEditSuccessful = true;
						Object o = ((DefaultCellEditor)e.getSource()).getCellEditorValue();
	
						try
						{
							// Names are checked for blanks, illegal characters and duplicates.
							validatePropTblNameEntry((String)o);
						}
						catch (ModelException ex)
						{
							propTblCellEditSuccessful = false;
							showPropertiesErrorDialog(ex);
						}
					}
					
					public void editingCanceled(ChangeEvent e) {}
				});
			}
		}
			
  		// for the propertyTable set selection mode as single row selection
		// 0 is single selection, because the up, down and minus handlers act on exactly one
		// selected row.
		propertyTable.setSelectionMode (0); 
		ListSelectionModel listSelectionModel = propertyTable.getSelectionModel();
		propertyTable.setRowSelectionAllowed(true);
		// Row 0 is selected at once, so the up button correctly stays disabled.
		propertyTable.setRowSelectionInterval(0,0);

		listSelectionModel.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				ListSelectionModel lsm1 = (ListSelectionModel)e.getSource();
				if (lsm1.isSelectionEmpty())
				{
					//no rows are selected
				}
				else
				{
					// Up is disabled on the first row and down on the last; with one row both stay
					// disabled.
					int selectedRow = lsm1.getMinSelectionIndex();
					//disables up button 
					if( selectedRow == 0) upButton.setEnabled (false);
					else upButton.setEnabled (true);
					//disables down button    
					if( selectedRow == mdm.getRowCount()-1) 
						downButton.setEnabled (false);
					else downButton.setEnabled (true);
				}
			}
			  
		});
	}
        
	/**
	 * Handles an exception in the property table dialog.
	 */
	private void showPropertiesErrorDialog(ModelException ex)
	{
		// 23605: list name or value contains invalid characters
		if (ex.getErrorCode() == 23605)
		{
			// The message receives the bad text and the illegal characters as " = \" , &".
			Object ob[] = {ex.getParam(0), charToString(LIST_ILLEGAL_CHARACTERS)};
			String errorStr = MessageFormat.format(msgCat.getMsg("err.list.invalid.name.or.value"), ob);
			WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), errorStr);		
		}
		else
		{
			WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"), ex);   
		}
	}
	
	/** 
	 * Convert a char array to String with the format " ch1 ch2 ch3 .. chN" (" = space., ch1 = 1st character ..)
	 *
	 * @return the string
	 */
	private String charToString(char[] array)
	{
		// Each character is preceded by a space, so {'=', ','} gives " = ,".
		StringBuffer myStringBuf = new StringBuffer(array.length * 2);
		for (int i = 0; i < array.length; i++)
		{
			myStringBuf.append(' ');
			myStringBuf.append(array[i]);
		}
				
		String returnStr = myStringBuf.toString();
        	myStringBuf = null;				
        	return returnStr;       						
	}

	/* 
	 *check valid uda values 
	 */
	private void validatePropTblValueEntry(String value, FormElementsTableRow row) throws ModelException
	{
		// Checks run in order: blank values (allowed only for STRING UDAs), then illegal
		// characters, then locale-aware type validity. For an INTEGER UDA, "1,5" fails on the
		// comma before the type check runs.
		if (isInvalidNullListValue(value, row))
		{
			ModelException me = new ModelException(23505);
			me.setParam(0, value);
			throw me;	
		}
		
		if (isInvalidListEntry(value))
		{
			ModelException me = new ModelException(23605);
			me.setParam(0, value);
			throw me;	
		}

		if(!LocaleUtil.isValidValue(row.getUdaType(), value, getLocale()))
		{
			ModelException me = new ModelException(18097);
			me.setParam(0, value);
			throw me;
		}
	}
	
	/* 
	 *check valid uda names 
	 */
	private void validatePropTblNameEntry(String name) throws ModelException
	{
		// Names are rejected when blank, when they contain an illegal character, or when another
		// row has the same name.
		if (StringUtils.isBlank(name))
		{
			ModelException me = new ModelException(23505);
			me.setParam(0, name);
			throw me;
		}
		
		if (isInvalidListEntry(name))
		{
			ModelException me = new ModelException(23605);
			me.setParam(0, name);
			throw me;
		}
		
		if (isDuplicateListNameEntry(name, mdm))
		{
			ModelException me = new ModelException(23604);
			me.setParam(0, name);
			throw me;
		}	
	}
	
	/**
	 * Counts rows whose name equals nameStr exactly, case included. The name being checked is
	 * already in the model, so one match is the row itself and only a second match is a duplicate:
	 * names {"Yes","No","Yes"} and "Yes" give true.
	 */
	private boolean isDuplicateListNameEntry(String nameStr, PropertyDataModel mdm1)
	{
		boolean isDuplicate = false;
		int numRows = mdm1.getRowCount();
		int count = 0;
		
		for (int j = 0; j < numRows; j++)
		{
			String str = mdm1.getValueAt(j,0).toString();
			if (str.equals(nameStr)) 
			{
				count++;
				if (count > 1) 
				{
					isDuplicate = true;
					break;
				}
			}
		}	
		return isDuplicate;
	}
		
	/**
	 * check for invalid characters
	 * @return true to indicate wrong input, otherwise false 
	 **/
	private boolean isInvalidListEntry(String strValue)
	{
		// A null entry counts as valid.
		if (strValue == null)
		{
			// default action is a valid entry pass
			return false;
		}

		if (StringUtils.containsAny(strValue, LIST_ILLEGAL_CHARACTERS)) 
		{
			return true;
		}
		
		return false;    
	}
	
	
	/**
	 * Check that a null entry is not being submitted for a list, except in the case of a string uda  
	 * @return true is a null entry, otherwise false 
	 */
	private boolean isInvalidNullListValue(String strValue, FormElementsTableRow row)
	{
		boolean isBad = false;
		
		// Blank values are allowed only for STRING UDAs, so an empty choice can map to an empty
		// string.
		if (StringUtils.isBlank(strValue) && !"STRING".equalsIgnoreCase(row.getUdaType())) 
		{
			isBad = true;
		}
		
		return isBad;
	}
	
	/* 
	 *check the numeric input of the character width, max characters, rows and columns fields
	 */            
	private String checkInvalidInputs(String str, JTextField cntrlField, int cntrlNum)
	{
		// Returns the parsed integer as text, so "012" gives "12". On a parse failure, such as "",
		// " 12" or "12px", it shows the error for the field kind, moves focus to the field and
		// returns null; callers treat null as invalid input.
		String strValue = str;
            
		try 
		{
			int intVal = Integer.parseInt(strValue);
			String result = "" + intVal;  
			return result;  
		}
		catch (Exception e)
		{
			switch (cntrlNum)
                    	{
				case CNTRL_FIELD_CHARWIDTH:
					WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), 23501, strValue);
					break;
				case CNTRL_FIELD_MAXCHARS:
					WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), 23502, strValue);
					break;
				case CNTRL_FIELD_ROWS:
					WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), 23503, strValue);
					break;
				case CNTRL_FIELD_COLS:
					WindowUtil.errDlg(msgCat.getMsg("dialog.error.title"), 23504, strValue);
					break;
			}
			cntrlField.requestFocus();
			return null; 
		}
	}

	public void actionPerformed(ActionEvent ae)
	{
		Object source = ae.getSource();
		
		try
		{
			// Dispatches by source type; the table's combo and check box editors report here as
			// well as the buttons.
			if (source instanceof JButton) 
			{
				actionPerformedButton(ae); 
			}
			else if (source instanceof JComboBox)
			{
				actionPerformedComboBox(ae);
			}
			else if (source instanceof JCheckBox)
			{
				actionPerformedCheckBox(ae);
			}
		}
		catch (Exception ex)
		{
			Log.println(2, "FormPropertiesDlg.actionPerformed: "+ex);
			// Any exception from a handler is wrapped and shown instead of being thrown out of the
			// event thread.
			ModelException me = new ModelException (18036, ex);   
			WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"), me);
		}
	}

	private void actionPerformedButton(ActionEvent ae) throws Exception
	{
		String command = ae.getActionCommand();

		// Both the generate and update commands run the same validation and generation path.
		if(command.equalsIgnoreCase(ACTION_COMMAND_GENERATE_FORM) ||  
		   command.equalsIgnoreCase(ACTION_COMMAND_UPDATE_FORM))
		{
			handleGenerateOrUpdateForm(ae);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_CANCEL))
		{
			handleButtonCancel();
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_HELP))
		{		
			handleButtonHelp();
		} 
		else if(command.equalsIgnoreCase(ACTION_COMMAND_BROWSE))  
		{
			handleButtonBrowse();
		}
		else if( command.equalsIgnoreCase(ACTION_COMMAND_RADIO_ADDVALUES) ||
			 command.equalsIgnoreCase(ACTION_COMMAND_CHECK_ADDVALUES) ||
			 command.equalsIgnoreCase(ACTION_COMMAND_LIST_ADDVALUES) ||
			 command.equalsIgnoreCase(ACTION_COMMAND_COMBO_ADDVALUES) )
		{
			// The property table is rebuilt from the selected row before the list-values dialog
			// opens.
			propertyTable1();
			if(propertyTable == null) propertyTable = new JTable(mdm);
                                
			createListValuesDialog();
		}                    
		else if(command.equalsIgnoreCase(ACTION_COMMAND_RADIO_OK))
		{
			handleSaveControlSettings(Control.TYPE_RADIO);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_CHECK_OK)) 
		{
			handleSaveControlSettings(Control.TYPE_CHECK);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_LIST_OK))    
		{
			handleSaveControlSettings(Control.TYPE_LIST);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_COMBO_OK)) 
		{
			handleSaveControlSettings(Control.TYPE_COMBO);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_PLUS))
		{
			handleButtonPlus(ae);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_MINUS))
                {  
			// Deletes the selected row of the list-values table; clearing the shared editor first
			// means a later focus-lost write-back stores an empty string rather than the deleted
			// text.
			int selectedRow = propertyTable.getSelectedRow();
			propTable_textbox.setText("");
			mdm.deleteRow(selectedRow);
			propertyTable.clearSelection();
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_DOWN) 
			|| command.equalsIgnoreCase(ACTION_COMMAND_UP))
		{
			handleButtonUpDown(ae);
		} 
		else if(command.equalsIgnoreCase(ACTION_COMMAND_TEXT_OK))  
		{
			handleSaveControlSettings(Control.TYPE_TEXT);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_TEXT_USEDEFAULT))   
		{
			// Use Default only fills the fields with the shared defaults and enables Save; the
			// control changes only when Save is pressed.
			textTFCharW.setText(Control.getDefaultTextCharWidth());
			textTFCharW.repaint();
			textTFMaxChar.setText(Control.getDefaultTextMaxChar());
			textTFMaxChar.repaint();
			buttonTFUseDef.setEnabled(false);
			buttonTFOk.setEnabled(true);
			buttonTFOk.grabFocus();
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_TEXT_SETDEFAULT))  
		{
			String charWidth = null;
			String maxChar = null;

			// The maximum characters field is checked only after the width parsed.
			charWidth = checkInvalidInputs(textTFCharW.getText(), textTFCharW, CNTRL_FIELD_CHARWIDTH);
			
			if ((charWidth != null) && (charWidth.length() > -1))
			{
				maxChar = checkInvalidInputs(textTFMaxChar.getText(), textTFMaxChar, CNTRL_FIELD_MAXCHARS);
			}
			
			//set default values
			if ((charWidth != null) && (maxChar != null))
			{
				// Set Default changes the defaults shared through Control, which every text field
				// card shown afterwards uses.
				Control.setDefaultTextCharWidth(charWidth);
				Control.setDefaultTextMaxChar(maxChar);
			}

			//add control to table row
			handleSaveControlSettings(Control.TYPE_TEXT);
			buttonTFSetDef.setEnabled(false);
			buttonTFOk.setEnabled(false);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_PASSWORD_OK))   
		{
			handleSaveControlSettings(Control.TYPE_PASSWORD);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_PASSWORD_USEDEFAULT))   
		{
			textPswdCharW.setText(Control.getDefaultPswdCharWidth());
			textPswdMaxChar.setText(Control.getDefaultPswdMaxChar());
			buttonPswduseDef.setEnabled(false);
			buttonPswdOk.setEnabled(true);
			buttonPswdOk.grabFocus();
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_PASSWORD_SETDEFAULT))   
		{
			String charWidth = null;
			String maxChar = null;

			charWidth = checkInvalidInputs(textPswdCharW.getText(), textPswdCharW,CNTRL_FIELD_CHARWIDTH);
			
			if ((charWidth != null) && (charWidth.length() > -1))
			{
				maxChar = checkInvalidInputs(textPswdMaxChar.getText(),textPswdMaxChar, CNTRL_FIELD_MAXCHARS);
			}

			//set default values
			if ((charWidth != null) && (maxChar != null))
			{
				Control.setDefaultPswdCharWidth(charWidth);
				Control.setDefaultPswdMaxChar(maxChar);
			}

			//add control to table row
			handleSaveControlSettings(Control.TYPE_PASSWORD);
			buttonPswdsetDef.setEnabled(false);
			buttonPswdOk.setEnabled(false);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_READONLY_OK))   
		{
			handleSaveControlSettings(Control.TYPE_READ_ONLY);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_READONLY_USEDEFAULT))  
		{
			// Fills the width from the shared default and moves focus to Save.
			textFieldROCharW.setText(Control.getDefaultROCharWidth());
			buttonROuseDef.setEnabled(false);
			buttonROOk.setEnabled(true);
			buttonROOk.grabFocus();
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_READONLY_SETDEFAULT))
		{
			//set default values
			String charWidth = checkInvalidInputs(textFieldROCharW.getText(), textFieldROCharW, CNTRL_FIELD_CHARWIDTH);
			// The shared read-only width default changes only when the input parsed.
			if (charWidth != null)
			{
				Control.setDefaultROCharWidth(charWidth);
			}
			
			//set this control to corresponding row
			handleSaveControlSettings(Control.TYPE_READ_ONLY);
			buttonROsetDef.setEnabled(false);
			buttonROOk.setEnabled(false);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_TEXTAREA_OK))
		{		
			handleSaveControlSettings(Control.TYPE_TEXTAREA);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_TEXTAREA_USEDEFAULT))   
		{
			textTACols.setText("" + Control.getDefaultTACol());
			textTARows.setText("" + Control.getDefaultTARow());
			buttonTAuseDef.setEnabled(false);
			buttonTAok.setEnabled(true);
			buttonTAok.grabFocus();
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_TEXTAREA_SETDEFAULT)) 
		{
			String charWidth = null;
			String maxChar = null;

			// charWidth holds the rows, maxChar the columns
			charWidth = checkInvalidInputs(textTARows.getText(), textTARows, CNTRL_FIELD_ROWS);
			
			if ((charWidth != null) && (charWidth.length() > -1))
			{
				maxChar = checkInvalidInputs(textTACols.getText(), textTACols, CNTRL_FIELD_COLS);
			}
			
			if ((charWidth != null) && (maxChar != null))
			{
				//set default values
				Control.setDefaultTACol(Integer.parseInt(maxChar));
				// New text area defaults are stored only when both numbers parsed.
				Control.setDefaultTARow(Integer.parseInt(charWidth));
				buttonTAsetDef.setEnabled(false);
			} 
			
			//add control to table row
			handleSaveControlSettings(Control.TYPE_TEXTAREA);
			buttonTAok.setEnabled(false);
		}
		else if(command.equalsIgnoreCase(ACTION_COMMAND_OK))
		{
			// OK of the list-values dialog: validates the rows and stages the resulting control.
			handleButtonOk(ae);
		}
	}

	/**
	 * create the list values dialog
	 */
	private PropertyDialog createListValuesDialog()
	{
		// Shows the list-values dialog with the table and buttons created by propertyTable1; their
		// actions come back to this dialog's actionPerformed.
		PropertyDialog propertyDialog = 
			PropertyDialog.createCenteredModalDialog(
					parentFrame, 
					msgCat.getMsg("dialog.listValues.title"),
					propertyTable, 
					plusButton, 
					minusButton, 
					upButton, 
					downButton, 
					okButton, 
					cancelButton);
		propertyDialog.setVisible(true);
		return propertyDialog;
	}
	
	/**
	 * Lets the user choose the destination in the web directories and copies the chosen path and
	 * title into the fields.
	 */
	private void handleButtonBrowse()
	{
		try
		{
			LocalFileChooser selection = createLocalFileChooser(selTitle);

			if (!selection.isCancelled())
			{
				String selectedPath = selection.getFilePath();
				
				//selectedTitle could be changed by user in file chooser
				selTitle = selection.getFileTitle(); 

				// Titles longer than MAX_TITLE_LENGTH are reported and cut to 64 characters, the
				// same value.
				if(selTitle.length() > MAX_TITLE_LENGTH) 
				{
					// Limit title to reasonable length
					WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"), 23509); 
					selTitle = selTitle.substring(0, 64); 
				}
				titleField.setText (selTitle);
				pathField.setText (selectedPath);

				//Necessary to display the file name so the user can see what was selected.
				titleField.setCaretPosition(0);
       				// Scrolling both fields to the start keeps the beginning of long values
       				// visible.
       				pathField.setCaretPosition(0);
			}
		} 
		catch(ModelException me)
		{
			WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"), me);
		}
	}
	

    protected LocalFileChooser createLocalFileChooser(String initialTitle) throws ModelException 
    {
		List dirList = LocalDMSInfo.getDirectories(LocalDMSInfo.WEB_TYPE, docRepos.getDMS());
        // A null title opens the chooser without a title area; otherwise the title area is filled
        // from the selTitle field.
        LocalFileChooser lfc =
            (initialTitle == null) ?
			    LocalFileChooser.createCenteredModalDialog(parentFrame, dirList) :
                LocalFileChooser.createCenteredModalDialogWithTitleArea(parentFrame, dirList, selTitle);
        lfc.setVisible(true);
        return lfc;
    }
	
	
	// Opens the help document
	private void handleButtonHelp()
	{
		Runtime r = Runtime.getRuntime();

			try
			{	
				// Opens the help document through the Windows command shell's start command;
				// errors are only logged.
				r.exec("cmd /c start " + getHelpPath());
			}
			catch(Exception e)
			{
				Log.println(2,"Exception occured in Help: "+e);
			}
	}
	
	
	private void handleButtonCancel()
	{
		try
		{
			// Clearing the results makes getQuickFormText return null, which tells callers the
			// dialog was cancelled.
			quickFormText = null;
			formText = null;
			dispose();
		}
		catch (Exception ex)
		{
			Log.println(2,"Exception occured in Cancel: "+ex);
		}
	}

	/**
	 * Writes the selected card's edits into the control of the row at rowSelected. Numeric fields
	 * go through checkInvalidInputs and are stored only when they parse; list-style types store
	 * the control staged in ctrlTemp.
	 */
	private void handleSaveControlSettings(int ctrlType)
	{
		String maxChar = null;
		String charWidth = null;

		switch (ctrlType)
		{

			case Control.TYPE_TEXT:
			case Control.TYPE_PASSWORD:

				// 3 and 4 are the text and password type codes listed in setFormControlComboData's
				// comment; one branch covers both cards by choosing which fields to read.
				if (ctrlType == 3)
				{
					charWidth = checkInvalidInputs(textTFCharW.getText(), textTFCharW, CNTRL_FIELD_CHARWIDTH);
				
					if ((charWidth != null) && (charWidth.length() > -1))
					{
						maxChar = checkInvalidInputs(textTFMaxChar.getText(), textTFMaxChar, CNTRL_FIELD_MAXCHARS);
					}
				}
				else if (ctrlType == 4)
				{
					charWidth = checkInvalidInputs(textPswdCharW.getText(), textPswdCharW, CNTRL_FIELD_CHARWIDTH);

					if ((charWidth != null) && (charWidth.length() > -1))
					{
						maxChar = checkInvalidInputs(textPswdMaxChar.getText(), textPswdMaxChar, CNTRL_FIELD_MAXCHARS);
					}
				}

				// The row's control is changed only when both numbers parsed; otherwise the error
				// dialog has already been shown.
				if ((charWidth != null) && (maxChar != null))
				{
					// get the current control of the selected table row
					FormElementsTableRow row = dataModel.getRow(rowSelected);
					Control ctrl = row.getControl();

					ctrl.setCharWidth(charWidth);
					ctrl.setMaxChar(maxChar);

					if (useDefaultUntilSave)
					{
						// NOP
					}
					else
					{
						dataModel.updateControl(rowSelected, ctrl);
					}
				}

				// Only the text card clears ctrlTemp here.
				if (ctrlType == 3)
				{
					buttonTFOk.setEnabled(false);
					ctrlTemp = null;
				}
				else if (ctrlType == 4)
				{
					buttonPswdOk.setEnabled(false);
				}


			break;


			case Control.TYPE_READ_ONLY:


				// The read-only card stores only a character width.
				charWidth = checkInvalidInputs(textFieldROCharW.getText(), textFieldROCharW, CNTRL_FIELD_CHARWIDTH);
				
				if (charWidth != null)
				{
					// get the current control of the selected table row
					FormElementsTableRow row = dataModel.getRow(rowSelected);
					Control ctrl = row.getControl();
					ctrl.setCharWidth(charWidth);

					if (useDefaultUntilSave)
					{
						// NOP
					}
					else
					{
						dataModel.updateControl(rowSelected, ctrl);
					}

					buttonROOk.setEnabled(false);
				}
				

			break;

			// Radio, check and combo controls come from ctrlTemp, staged by setData or the
			// list-values OK, rather than from card fields.
			case Control.TYPE_RADIO:
			case Control.TYPE_CHECK:
			case Control.TYPE_COMBO:

				// check for empty list, because user could jump over entire list 
				if (ctrlTemp == null)
				{
					showEmptyListError();
				}
				else
				{
					// ctrlTemp is cleared after saving, so a second Save without new list values
					// reports an empty list.
					dataModel.updateControl(rowSelected, ctrlTemp);
					ctrlTemp = null;
				}

				// 6, 7 and 8 are the radio, check and combo codes; the matching Save is disabled
				// and adding values is allowed again.
				if (ctrlType == 6)
				{
					okButtonRB.setEnabled(false);
					buttonRBListVal.setEnabled(true);
				}
				else if (ctrlType == 7)
				{
					okButtonCB.setEnabled(false);
					buttonCBAddVal.setEnabled(true);
				}
				else if (ctrlType == 8)
				{
					okButtonCMB.setEnabled(false);
					buttonComboOk.setEnabled(true);
				}

			break;


			case Control.TYPE_LIST:

				String itemlen = null;
				boolean ismulti;

				// A list must have at least one item before it can be saved.
				if ((ctrlTemp != null) && (ctrlTemp.getItem() != null)
						&& (ctrlTemp.getItem().length > 0))
				{
					//Checking for maxlength is valid number or not
					itemlen = checkInvalidInputs(listRow.getText(), listRow, CNTRL_FIELD_ROWS);
					// The height and the multiple-selection flag are copied onto the staged
					// control before it replaces the row's control.
					ismulti = multipleSelectCheck.isSelected();
					ctrlTemp.setMultiSelect(ismulti);
					ctrlTemp.setListHeight(itemlen);

					if (useDefaultUntilSave)
					{
						// NOP
					}
					else
					{
						//get the current control of the selected row
						dataModel.updateControl(rowSelected, ctrlTemp);
					}
				}
				else
				{
					showEmptyListError();
				}
				
				OKlist.setEnabled (false);
				buttonListAddVal.setEnabled(true);


			break;

			case Control.TYPE_TEXTAREA:


				// Both fields are parsed, so an error dialog can appear for each.
				String rows = checkInvalidInputs(textTARows.getText(), textTARows, CNTRL_FIELD_ROWS);
				String cols = checkInvalidInputs(textTACols.getText(), textTACols, CNTRL_FIELD_COLS);
                                
				if ((cols != null) && (rows != null))
				{
					//get the current control of the selected row
					FormElementsTableRow fetr = dataModel.getRow(rowSelected);
					Control ctrl = fetr.getControl();
					ctrl.setRows(Integer.parseInt(rows));
					ctrl.setCols(Integer.parseInt(cols));

					if (useDefaultUntilSave)
					{
						// NOP
					}
					else
					{
						dataModel.updateControl(rowSelected, ctrl);
					}

					buttonTAok.setEnabled(false);
				}


			break;
		}
	}
	
	
	/**
	 * show the error dialog concerning and empty list
	 */
	private void showEmptyListError()
	{
		// The empty-list message is shown as an error wrapping a cause with an empty parameter.
		ModelException ex1 = new ModelException(23512);
		ex1.setParam(0, "");
		ModelException ex2 = new ModelException(23506, ex1);
		WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"), ex2);
	}
	
	protected void handleGenerateOrUpdateForm(ActionEvent ae) throws Exception
	{
		// A title over MAX_TITLE_LENGTH is reported and cut, and generation continues with the
		// shortened title.
		if((titleField.getText()).length() > MAX_TITLE_LENGTH)
		{
			WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"), 23509);
			titleField.setText ((titleField.getText()).substring (0, MAX_TITLE_LENGTH));
		}

		// validateFields has already shown an error and set focus when it returns false.
		if (!validateFields())
		{
			return;
		}
 
		cancel.setEnabled(true);
		// The generated text is kept in quickFormText for the caller to read after the dialog
		// closes.
		quickFormText = generateQuickForm(getFormPath());
					
		// An empty result keeps the dialog open so the user can correct the input.
		if (StringUtils.isEmpty(quickFormText))
		{
			// to return focus to the dialog and allow the user 
			//to correct the paths
			requestFocus();
		}
		else
		{
			dispose();
		}
	}

	/**
	 * validates the form values
	 *
	 * @return true to specify the values are valid
	 */
	protected boolean validateFields()
	{
		// get the provided input
		String path = getFormPath();
		// Checks run in order: at least one used row, a non-empty path, a non-blank title, the
		// location rules in generate mode, then a non-empty file name without forbidden
		// characters. The first failure shows an error, focuses the field when one applies and
		// returns false; "C:/web/QuickForms/" fails on the empty name.
		String title = titleField.getText();
		boolean udaIsUsedFlag = false;
		
		//check if at least one data item has been checked as "use", otherwise this QuickForm makes no sense
		for (int i = 0; i < dataModel.getRowCount(); i++)
		{
			FormElementsTableRow row = dataModel.getRow(i);
			if (row.isUsed()) 
			{
				udaIsUsedFlag = true;
				break;
			}
		}
		
		if (!udaIsUsedFlag)
		{
			Log.println(2,
							18064,
							"FormPropertiesDlg.actionPerformed");
			ModelException ex = new ModelException(18064);
			WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"),ex);   
			return false;
		}

		if(path.length()==0)
		{
			Log.println(2,
						18073,
						"FormPropertiesDlg.actionPerformed");
			ModelException ex = new ModelException(18073);
			WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"), ex);
			pathField.requestFocus();
			return false;
		}
		
		if(StringUtils.isBlank(title))
		{
			Log.println(2,
						18354,
						"FormPropertiesDlg.actionPerformed");
			ModelException ex = new ModelException(18354);
			WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"), ex);
			titleField.requestFocus();
			return false;
		}
		
		// Only generate mode requires a path outside FormsRepository and inside a web directory;
		// update mode writes back to the existing file.
		if(dialogType==TYPE_GENERATE_FORM)
		{
			//Error Message Display starts here
			if((path.indexOf(INDICATOR_FORMS_REPOSITORY)) > -1)
			{
				Log.println(2,
							18052,
							"FormPropertiesDlg.actionPerformed");
				ModelException ex = new ModelException(18052L, path);
				WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"), ex);
				pathField.requestFocus();
				return false;
			}
			else if(!(isValidFormPath(path,docRepos.getDMS())))
			{
				Log.println(2,
							18444,
							"FormPropertiesDlg.actionPerformed");
				ModelException ex = new ModelException(18444L, path);
				WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"), ex);
				pathField.requestFocus();
				return false;
			}
		}

		if(isEmptyFormName(path)) 
		{
			Log.println(2,
							18226,
							"FormPropertiesDlg.actionPerformed");
			ModelException ex = new ModelException(18226);
			WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"), ex);
			pathField.requestFocus();
			return false;
		}
		else if(!(isValidFormName(path)))  
		{
			// The path is passed as the message parameter so the user can see which name was
			// refused.
			Log.println(2, "FormPropertiesDlg.actionPerformed: contains *:?#><|\"");
			ModelException ex = new ModelException(18226L, path);
			WindowUtil.errDlg (msgCat.getMsg("dialog.error.title"), ex);
			pathField.requestFocus();
			return false;
		}
		return true;
	}
	

	
	/**
	 * Adds an empty row to the list-values table after committing any open edit and validating
	 * every existing row; on any failure a row is selected again instead.
	 */
	private void handleButtonPlus(ActionEvent ae)
	{
		//get the current control of the selected row
		FormElementsTableRow row = dataModel.getRow(rowSelected);

		int rIndex = propertyTable.getEditingRow();
		int cIndex = propertyTable.getEditingColumn();
		boolean ok = true;				 
		
		// stopCellEditing fires the editor listeners from propertyTable1, which set
		// propTblCellEditSuccessful for the committed cell.
		if ((rIndex >= 0) && (cIndex >= 0))
		{
			// End editing of current cell
			try
			{
				TableCellEditor t = propertyTable.getCellEditor(rIndex, cIndex);
				
				if (t != null)
				{
					t.stopCellEditing(); 
					ok = propTblCellEditSuccessful;
				}
			}
			catch (Exception e)
			{
				// IGNORE
			}
		}
		
		if (ok)
		{
			//validate name and value entries
			int rowCount = mdm.getRowCount();
			String strName = null;
			String strValue = null;
			
			// Every row is validated, so an error left in any earlier row blocks adding.
			for (int i = 0; i < rowCount; i++)
			{
				strName = mdm.getValueAt(i,0).toString();
				strValue = mdm.getValueAt(i,1).toString(); 
		
				try
				{
					validatePropTblNameEntry(strName);
					validatePropTblValueEntry(strValue, row);
				}			
				catch (ModelException ex)
				{
					ok = false;
					showPropertiesErrorDialog(ex);
					break;
				}
			} 
		}
		
		if (ok)
		{
			//no previous editors - OK so add the new row of null strings
			mdm.addRow(new Object[]{"",""});
			// The new row is selected so the user can fill it in at once.
			propertyTable.setRowSelectionInterval(mdm.getRowCount() - 1, mdm.getRowCount() - 1);		
		}
		else
		{
			//select last row of data edited
			int rIndex2 = propertyTable.getSelectedRow();
			
			// When nothing is selected, the edited row, or else row 0, is selected.
			if (rIndex2  < 0)
			{
				rIndex2  = 0;
				
				if (rIndex >= 0)
				{
					rIndex2 = rIndex;
				}
			}
			
			propertyTable.setRowSelectionInterval(rIndex2, rIndex2);
		} 
	}
		
	/**
	 * Moves the selected row one step down or up after committing any open edit, and keeps the
	 * up/down buttons in step with the new position.
	 */
	private void handleButtonUpDown(ActionEvent ae)
	{
		String command = ae.getActionCommand();
		boolean ok = true;
		int rIndex = 0;
		int cIndex = 0;
		// The selected row is read before editing stops, so the move applies to the row the user
		// chose.
		int rIndex1 = propertyTable.getSelectedRow();
		rIndex = propertyTable.getEditingRow();
		cIndex = propertyTable.getEditingColumn();
		 
		 if ((rIndex >= 0) && (cIndex >= 0))
		 {
		 	// End editing on current cell
		 	try
		 	{
		 		TableCellEditor t = propertyTable.getCellEditor(rIndex, cIndex);
		 		
		 		if (t != null)
		 		{
		 			t.stopCellEditing();
		 			ok = propTblCellEditSuccessful;
		 		}
		 	}
		 	catch (Exception e)
		 	{
		 		// IGNORE
		 	}
		 }
		 
		 if (ok)
		 {
		 	// Handle down/up button when selected row not equal to -1 on valid changes
		 	if (command.equals("down") && rIndex1 != -1) 
		 	{
		 		//Re int'l as buttons are initially disabled
		 		if (!upButton.isEnabled()) upButton.setEnabled(true);		
		 		// Example: with 4 rows and row 2 selected, a move down puts it at index 3, the
		 		// last row, so down is disabled and row 3 is selected.
		 		if (rIndex1 == (mdm.getRowCount() - 2)) 
		 		{
		 			downButton.setEnabled(false);
		 			mdm.moveDown(rIndex1);
		 		}
		 		else
		 		{
		 			mdm.moveDown(rIndex1);
		 		}
		 		
		 		propertyTable.setRowSelectionInterval(rIndex1 + 1, rIndex1 + 1);
		 	}
		 	else if (command.equals("up") && rIndex1 != -1) 
		 	{
		 		//Re int'l as buttons are initially disabled
		 		if (!downButton.isEnabled()) 
		 		{
		 			downButton.setEnabled(true);
		 		}
		 		
		 		// Row 0 cannot move up; the selection then goes to -1, which
		 		// setRowSelectionInterval is given as it stands.
		 		if (rIndex1 == 0) 
		 		{
		 			// do nothing
		 		}
		 		else if (rIndex1 == 1)
		 		{
		 			//disable the button corresponding to up click			
		 			upButton.setEnabled(false);				
		 			mdm.moveUp(rIndex1);
		 		}
		 		else // rIndex1 > 1
		 		{
		 			mdm.moveUp(rIndex1);		
		 		}
		 		
		 		propertyTable.setRowSelectionInterval(rIndex1 - 1, rIndex1 - 1);
		 	}
		 } 
		 else 
		 {
		 	//reselect current row as data-entry error - no up/down will occur
		 	//select last row of data edited
		 	int rIndex2 = propertyTable.getSelectedRow();
		 	
			if (rIndex2  < 0)
			{
				rIndex2  = 0;
				
				if (rIndex >= 0)
				{
					rIndex2 = rIndex;
				}
			}			
			 
			 propertyTable.setRowSelectionInterval(rIndex2, rIndex2);
		 }
	}
	
	
	/**
	 * OK of the list-values dialog. It commits the open edit, validates every row, converts values
	 * to save format and stages a new control of the active card's type in ctrlTemp; the card's
	 * Save button then writes it to the row. A validation failure reselects the bad row and clears
	 * ctrlTemp.
	 */
	private void handleButtonOk(ActionEvent ae)
	{
		//get the current control of the selected row
		FormElementsTableRow row = dataModel.getRow(rowSelected);

		String strName = null;
		String strValue = null;
		int rowCount = mdm.getRowCount();
		int rIndex = 0;
		int cIndex = 0;
		boolean ok = true;
		boolean nullList = false;
		Object data[][] = null;
		Object saveData[][] = null;
		String row_data[] = null;
		
		 //Save current edit (if any)
		 rIndex = propertyTable.getEditingRow();
		 cIndex = propertyTable.getEditingColumn();
		 		 
		 // Committing the open edit first makes the model hold what the user typed and refreshes
		 // propTblCellEditSuccessful.
		 if ((rIndex >= 0) && (cIndex >= 0))
		 {
		 	// End editing on current cell
		 	try
		 	{
		 		TableCellEditor t = propertyTable.getCellEditor(rIndex, cIndex);
		 		
		 		if (t != null)
		 		{
		 			t.stopCellEditing();
		 			ok = propTblCellEditSuccessful;
		 		}
		 	}
		 	catch (Exception e)
		 	{
		 		// IGNORE
		 	}
		 }
		 
		 if (ok)
		 {
		 	//validate list name and value entries
		 	data = new Object[mdm.getRowCount()][mdm.getColumnCount()];
			// Rows are copied into data only after they pass both checks; a failure stops the
			// loop.
			strName = "";
			strValue = ""; 
			int myRow = 0;
			
			for (int i = 0; i < rowCount; i++)
			{
				strName = mdm.getValueAt(i,0).toString();
				strValue = mdm.getValueAt(i,1).toString(); 
		
				try
				{
					validatePropTblNameEntry(strName);
					validatePropTblValueEntry(strValue, row);
					data[myRow][0] = strName;
					data[myRow][1] = strValue;
					myRow++;
				}
				catch (ModelException ex)
				{
					ok = false;
					showPropertiesErrorDialog(ex);
					break;
				}
			} 
		}
		 		 
		// An empty table is reported even when validation passed.
		if (rowCount <= 0)
		{
			nullList = true;
			showEmptyListError();
		}
		 
		 if (ok && !nullList)
		 {
			saveData = new Object[rowCount][mdm.getColumnCount()];
			row_data = new String[rowCount];
			 
			for (int i = 0; i < rowCount; i++)
			{
				saveData[i][0] = data[i][0];
				// Values leave the dialog in save format, converted from the locale's display
				// format for the UDA type.
				saveData[i][1] = LocaleUtil.formatValueForSave(row.getUdaType(), (String)data[i][1], getLocale());
				Log.println(0, "name=" + saveData[i][0] + ", val=" + saveData[i][1]);
				row_data[i] = (String)data[i][0];
			} 
			
			// ctrlTemp is reset so a card type not handled below leaves nothing staged.
			ctrlTemp = null;
			
			if(chooseList.equalsIgnoreCase(CONTROL_RADIO))    
			{
				listRB.setListData(row_data);
				
				if (saveData.length > 0)
				{
					// For radio controls the items are also written straight into the row's
					// current control, while ctrlTemp gets a new radio control.
					FormElementsTableRow tbrow = dataModel.getRow(rowSelected);
					Control cl = tbrow.getControl();
					cl.setItem(saveData);
					ctrlTemp = new Control(Control.TYPE_RADIO, saveData);
				}

				buttonRBListVal.setEnabled(false);
				okButtonRB.setEnabled(true);
				okButtonRB.requestFocus();
			}
			else if(chooseList.equalsIgnoreCase(CONTROL_CHECK))       
			{
				listCB.setListData(row_data);
				
				// Check, list and combo controls are only staged in ctrlTemp; the row changes when
				// the card's Save is pressed.
				if (saveData.length > 0)
				{
					// add control to temporary storage, don't waste write accesses
					ctrlTemp = new Control(Control.TYPE_CHECK, saveData);
				}
				
				buttonCBAddVal.setEnabled(false);
				okButtonCB.setEnabled(true);
				okButtonCB.requestFocus();
			}
			else if(chooseList.equalsIgnoreCase(CONTROL_LIST))   
			{
				listListBox.setListData(row_data);
				// The list control is created with the height text as typed;
				// handleSaveControlSettings parses it when Save is pressed.
				String len = listRow.getText();
				
				if (saveData.length > 0)
				{
					// add control to temporary storage, don't waste write accesses
					ctrlTemp = new Control(Control.TYPE_LIST, saveData, multiSelectionFlag, len);
				} 

				buttonListAddVal.setEnabled(false);
				OKlist.setEnabled(true);
				OKlist.requestFocus();
			}
			else if(chooseList.equalsIgnoreCase(CONTROL_COMBO))   
			{
				listCombo.setListData(row_data);
				
				if (saveData.length > 0)
				{
					// add control to temporary storage, don't waste write accesses
					ctrlTemp = new Control(Control.TYPE_COMBO, saveData);
				}
 
				buttonComboOk.setEnabled(false);
				okButtonCMB.setEnabled(true);
				okButtonCMB.requestFocus();
			}
		 }
		 else if (nullList)
		 {
			// Focus goes to the plus button so the user can add the missing entry.
			plusButton.requestFocus();	
		 }
		 else
		 {
		 	//select the data (with a problem value) row
		 	//select last row of data edited, but deal with the case is < 0
			 int rIndex2 = propertyTable.getSelectedRow();

			// The row with the problem stays selected, or the edited row, or row 0 when nothing is
			// selected.
			if (rIndex2  < 0)
			{
				rIndex2  = 0;
				
				if (rIndex >= 0)
				{
					rIndex2 = rIndex;
				}
			}			
			
			propertyTable.setRowSelectionInterval(rIndex2, rIndex2);
			
			// A failed confirmation discards any previously staged control, so Save reports an
			// empty list.
			ctrlTemp = null;    // delete control
		 }
	}
	
	
	private void actionPerformedComboBox(ActionEvent ae) throws Exception
	{
		// Only the table's Form Control editor, recognised by its name, is handled.
		JComboBox source = (JComboBox) ae.getSource();
		
		if(source.getName().equals(COMBO_TYPE_FORM_CONTROL))
		{
			// The row comes from the table selection, since the combo editor belongs to the
			// selected row.
			rowSelected = formElementsTable.getSelectedRow();
			Object obj = source.getSelectedItem();

			if (obj instanceof Control)
			{
				Control ctrl = (Control)obj;
				
				// The chosen control becomes the row's control at once, and the matching card is
				// shown.
				dataModel.updateControl(rowSelected, ctrl);
				showCard(ctrl.getType());
			}
		}
	}


	/**
	 * Handles check boxes contained in JTables.
	 */
	private void actionPerformedCheckBox(ActionEvent ae) throws Exception
	{
		JCheckBox source = (JCheckBox) ae.getSource();
		
		// The Is Used editor is recognised by its component name.
		if(FormPropertiesDlg.CBX_UDA_ISUSED.equalsIgnoreCase(source.getName()))    
		{
			rowSelected = formElementsTable.getSelectedRow();
			// The check box state is copied into the row of the current selection.
			dataModel.updateIsUsed(rowSelected, source.isSelected());
		}
	}
 
 
        /**
         * Invoked on click of checkbox MultipleSelection
         */ 
	public void itemStateChanged(ItemEvent ie)
	{
		// Only the list card's multiple-selection box reports here.
		JCheckBox source = (JCheckBox) ie.getSource();
	
		if(CBX_MULTIPLE_SELECT.equalsIgnoreCase(source.getName()))   
		{
			// The new flag is used by the next list confirmation, and Save is enabled so the
			// change can be stored.
			multiSelectionFlag = source.isSelected();
			OKlist.setEnabled(true);
		}
	}

        
	public void tableChanged(TableModelEvent tme)
	{
		// Table model changes from the list-values model need no action.
		switch (tme.getType()) 
		{
			default:
		}
	}
	
	public void windowActivated(WindowEvent we)
	{
	}
	
	public void windowClosed(WindowEvent we)
	{
	}
	
	public void windowClosing(WindowEvent we)
        {
		Object source = we.getSource();
		
		// Closing the window disposes the dialog without generating a form, so quickFormText keeps
		// its earlier value.
		if (source == this) 
		{
			dispose(); 
		}
	}
   	
	public void windowDeactivated(WindowEvent we)
	{
	}

        public void windowDeiconified(WindowEvent we)
	{
	}
	
	public void windowIconified(WindowEvent we)
	{
	}

        public void windowOpened(WindowEvent we)
        {
        }

	/**
	 * Any key typed in a card's text fields enables the Save and default buttons of all cards.
	 */
	public void keyPressed(KeyEvent ke)
	{
		buttonTFSetDef.setEnabled(true);
		buttonTFUseDef.setEnabled(true);
		buttonTFOk.setEnabled(true);
		buttonPswdOk.setEnabled(true);
		buttonPswduseDef.setEnabled(true);
		buttonPswdsetDef.setEnabled(true);
		buttonROOk.setEnabled(true);
		buttonROuseDef.setEnabled(true);
		buttonROsetDef.setEnabled(true);
		buttonTAuseDef.setEnabled(true);
		buttonTAok.setEnabled(true);
		buttonTAsetDef.setEnabled(true);
		buttonListAddVal.setEnabled(true);                    
		OKlist.setEnabled(true);
		buttonCBAddVal.setEnabled(true);
		okButtonCB.setEnabled(true);
		buttonComboOk.setEnabled(true);                     
		okButtonCMB.setEnabled(true);
		buttonRBListVal.setEnabled(true);
		okButtonRB.setEnabled(true);
	}

	public void keyReleased(KeyEvent ke)
	{
	}

	public void keyTyped(KeyEvent ke)
	{
	}


	/* 
	 * check for whether whole column is checked as 'used' 
	 */
	private boolean isWholeColumnCheckedAsUsed()
	{
		// return false, if table is empty
		if(formElementsTable.getRowCount() == 0) return false;

		// A single unused row means the header should offer Select All.
		for(int i=0; i < dataModel.getRowCount(); i++)
		{
			FormElementsTableRow row = dataModel.getRow(i);
			
			if (!row.isUsed())
			{
				return false;
			}
		}

		return true;
	}


	/**
	 * Shows an error message to the user.
	 * 
	 * @param msg the dialog title
	 * @param me the error
	 */
	protected void showErrorDialog(String msg, ModelException me)
	{
		// Shows the error text in the dialog's locale on top of the owner frame.
		JOptionPane.showMessageDialog (parentFrame, me.toString (locale), msg, JOptionPane.ERROR_MESSAGE);
	}


	/**
	 * Determines if the path is a valid path.
	 * 
	 * @param path the path
	 * @return <code>true</code> if the path is valid
	 */
	protected boolean isValidPath(String path)
	{
		// Uses the repository's DMS, so the rules match isValidFormPath.
		return isValidFormPath(path, docRepos.getDMS());
	}


	/**
	 * Gets the dialog type.
	 * 
	 * @return the dialog type
	 */
	protected int getDialogType()
	{
		return dialogType;
	}


	/**
	 * Gets the used form components.
	 * 
	 * @return the form components
	 */
	protected String[] getUsedFormComponents()
	{
		// The slots filled by getUpdateFormItems: entries are the component constants when present
		// in the form and empty strings otherwise.
		return formComponents;
	}


	/**
	 * Checks if the template is used.
	 * 
	 * @return <code>true</code> if the template is used
	 */
	protected boolean isTemplateUsed()
	{
		return templateUsed;
	}


	/**
	 * Gets the style used.
	 * 
	 * @return the style used
	 */
	protected String getUsedStyle()
	{
		return used_Style;
	}

	/**
	 * Character width property is supported or not
	 *
	 * @return true if character property is supported
	 */
	protected boolean supportCharacterWidthProperty()
	{
		// Hook: false hides the character width fields and the read-only card's editing widgets.
		return false;
	}

	
	/**
	 * Columns property is supported or not
	 *
	 * @return true if columns property is supported
	 */
	protected boolean suppportColumnsProperty()
	{
		// Hook: false hides the text area column widgets; together with suppportRowsProperty it
		// also controls the text area buttons.
		return false;
	}


	/**
	 * Rows property is supported or not
	 *
	 * @return true if rows property is supported
	 */
	protected boolean suppportRowsProperty()
	{
		return false;
	}

	/**
	 * Row property of the list is supported or not
	 *
	 * @return true if the list row property is supported
	 */
	protected boolean suppportRowProperty()
	{
		return false;
	}

	
	/**
	 * Hidden control is supported or not
	 *
	 * @return true if hidden control is supported
	 */
	protected boolean supportHiddenControl()
	{
		// Hook: false keeps Hidden out of the Form Control combo for every data type.
		return false;
	}

	
	/** Header listener writing the text box value back into the property table */
	class PropertyTableHeaderListener extends MouseAdapter
	{
		/**
		 * Header the listener is attached to; the table is looked up from it on each click.
		 */
		JTableHeader propheader;
		PropertyTableHeaderListener(JTableHeader header1)
		{
			propheader = header1;
		}
		public void mousePressed(MouseEvent e) 
		{
			// A click on a header while a cell is being edited stores the shared editor's text at
			// the editing row and the clicked column.
			JTable t = propheader.getTable(); 
			int columnIndex = t.getColumnModel().  getColumnIndexAtX(e.getX());       
			
			if (columnIndex >= 0) 
			{
				//reset the dataModel with textbox value
				if (t.getEditingRow() != -1)
				{
					if (mdm.getRowCount() > 0)
					{
			      			mdm.setValueAt(propTable_textbox.getText(), t.getEditingRow(), columnIndex);
					}
				}
			}
		}
  	}
	
	/** Property table text box focus listener for writeback */
	private class PropTableTextBoxFocusListener extends FocusAdapter
	{
		/**
		 * Cell remembered when the shared editor gains focus, so its text can be written back
		 * there on focus loss.
		 */
		int rowSel;
		int colSel;
		/** When focus gained store the selected column and row */
		public void focusGained(FocusEvent e) 
		{
			// The selected cell is taken as the cell being edited.
			colSel = propertyTable.getSelectedColumn();
			rowSel = propertyTable.getSelectedRow();
		}
		
		public void focusLost(FocusEvent e)
		{
			JTextField t = (JTextField)e.getSource();
			String propTextBox_text = t.getText();

			// Write-back needs a selected row and column and a non-empty model; the text is
			// trimmed first.
			if ((rowSel != -1))
			{
				if ((colSel != -1) && (mdm.getRowCount()>0))
				{
					if (propTextBox_text.length() > 0)
					{
						propTextBox_text = propTextBox_text.trim();
					}
					
					mdm.setValueAt(propTextBox_text, rowSel, colSel);
				}
			}
			propertyTable.repaint();
		}
	}
   
	/**
	 * Renders the Is Used column as a check box; one component is reused for every cell.
	 */
	private class CheckBoxRenderer extends JCheckBox implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			setHorizontalAlignment(JCheckBox.LEFT);
			// The cell value must be a Boolean, as FormElementsTableRow.getTableValue supplies for
			// column 0.
			if( ((Boolean)value).booleanValue() )
			{
				setSelected(true);
			} 
			else
			{
				setSelected(false);
			}
			return this;
		}
	}

	/** Selection listener of the form elements table */
	private class FormElementsTableSelectionListener implements ListSelectionListener
	{
		/**
		 * Switches the property card whenever the table selection settles on a row.
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			ListSelectionModel lsm = (ListSelectionModel)e.getSource();
			// Only the final non-adjusting event switches the card, so one click updates the
			// card once and keyboard moves update it as well.
			if (!lsm.isSelectionEmpty() && !e.getValueIsAdjusting())
			{
				setTableElements(lsm.getMinSelectionIndex());
			}
		}
	}

	/**
	 * Makes the column 0 header act as a Select All / UnSelect All button.
	 */
	class HeaderListener extends MouseAdapter 
	{
		private final ButtonHeaderRenderer button1;
		private final JTableHeader header;
		public HeaderListener(JTableHeader h, ButtonHeaderRenderer tb) 
		{
			header = h;
			button1 = tb;
		}
		public void mousePressed(MouseEvent e) 
		{
			JTable t1 = header.getTable();
			// The clicked column is found from the mouse x position.
			int columnIndex = t1.getColumnModel().  getColumnIndexAtX(e.getX());
			
			FormElementsTableModel model1 = (FormElementsTableModel)t1.getModel();
		
			if (columnIndex == 0) 
			{
				boolean is_Set = false;
	    	    		String st = t1.getColumnName(columnIndex).trim();
				int rcount =  t1.getRowCount();
				// The header text decides the direction: Select All marks every row used and flips
				// the header to UnSelect All, and the opposite click clears every row.
				if (st.equalsIgnoreCase(SELECT_ALL)) 
				{
					is_Set = true;
					names[0] = UNSELECT_ALL;
					check_status = UNSELECT_ALL;
				} 
				else
				{
					is_Set = false;
					names[0] = SELECT_ALL;
					check_status = SELECT_ALL;
				}
				// Each row is updated through the model, so the view and the row objects stay in
				// step.
				for (int i=0; i < rcount; i++) 
				{
					model1.updateIsUsed(i, is_Set);
        			}  
			}
		}
		
		public void mouseReleased(MouseEvent e) 
		{
			// Repainting on release shows the new header text from check_status.
			header.repaint();
			button1.repaint();
			formElementsTable.repaint();
		}
	}


	/**
	 * Header renderer drawn as a button whose label is always the current check_status.
	 */
	class ButtonHeaderRenderer extends JButton implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public ButtonHeaderRenderer()
		{
			setMargin(new Insets(0, 0, 0, 0));
		}
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			setText(check_status);
			return this;
		}
	}


	/**
	 * Shows each Control in the combo by its localised type name instead of its toString.
	 */
	private class ComboControlRenderer extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof Control)
			{
				((JLabel)c).setText(((Control)value).getLocalizedTypeName(locale));
			}
			return c;
		}
	}


	/**
	 * Default table model implementation.
	 */
	private class FormElementsTableModel extends EditableTableModel
	{
		private static final long serialVersionUID = 1L;

		/** the list of table rows */
		private ArrayList tableRows;
		
		
		/**
		 * Keeps a list of FormElementsTableRow objects next to the display matrix held by
		 * EditableTableModel; the row objects are the source of truth and the matrix is refreshed
		 * through setValueAt.
		 */
		public FormElementsTableModel(String[] cnames, ArrayList rows)
		{
			super(cnames, (Object[][])null);
			setTblData(rows);
		}
				
		/**
		 * Display values are copied for columns 0 to 4, the indices listed as
		 * FormElementsTableRow.COL_* constants.
		 */
		private static final int COL_COUNT = 5;

		/*
		 * Sets table data and model values
		 */
		private void setTblData(ArrayList newRows)
		{
			// A null or empty list leaves the display matrix null.
			tableRows = newRows;
			dataEntries1 = (Object[][])null;
			
			if (tableRows != null && !tableRows.isEmpty())
			{
				rowCount = tableRows.size();
				dataEntries1 = new Object[rowCount][COL_COUNT];
				
				
				for (int index1 = 0; index1 < rowCount; index1++)
				{
					FormElementsTableRow row = (FormElementsTableRow)tableRows.get(index1);
					
					for (int index2 = 0; index2 < COL_COUNT; index2++)
					{	
						// Each cell holds the row's display value, such as a Boolean for Is Used
						// and the localised control name.
						dataEntries1[index1][index2] = row.getTableValue(index2);
					}
				}
			}
		}
		
		
		/**
		 * Updates a control associated with a particular table row.
		 * 
		 * @param row1 the index of the row to be updated
		 * @param control the new control
		 */
		public void updateControl(int row1, Control control)
		{
			//get the current row of the selected column
			if ( (tableRows != null) && (row1 >= 0) && (tableRows.size() > row1) )
			{
				// Only the control column of the view is refreshed.
				int col1 = FormElementsTableRow.COL_CONTROL;
				FormElementsTableRow row = getRow(row1);

				row.setControl(control);
				
				//save row
				tableRows.remove(row1);
				// The row is removed and put back at the same index, so the list order does not
				// change.
				tableRows.add(row1, row);
				
				//update viewed row
				setValueAt(row.getTableValue(col1), row1, col1);
			}
		}
		
		/**
		 * Updates "isUsed" setting associated with a particular table row.
		 * 
		 * @param rw the index of the row to be updated
		 * @param isUsed the new column value
		 */
		public void updateIsUsed(int rw, boolean isUsed)
		{
			//get the current row of the selected column
			if ( (tableRows != null) && (rw >= 0) && (tableRows.size() > rw) )
			{
				// Only the Is Used column of the view is refreshed.
				int col = FormElementsTableRow.COL_IS_USED;
				FormElementsTableRow row = getRow(rw);

				row.setUsed(isUsed);
				
				//save row
				tableRows.remove(rw);
				tableRows.add(rw, row);
				
				//update viewed row
				setValueAt(row.getTableValue(col), rw, col);
			}
		}


		/**
		 * @param row the row index
		 * @return the associated row
		 */
		public FormElementsTableRow getRow(int row)
		{
			// Out-of-range indices, including -1 when nothing is selected, give null.
			FormElementsTableRow modelRow = null;
			
			if ( (tableRows != null) && (row >= 0) && (tableRows.size() > row) )
			{
				modelRow = (FormElementsTableRow)tableRows.get(row);
			}
			
			return modelRow;
		}

		/**
		 * @return the tableRows
		 */
		public ArrayList getRows()
		{
			// The live list is returned, so callers see and share later row changes.
			return tableRows;
		}

		/**
		 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
		 */
		public void setValueAt(Object value, int row, int column)
		{
			// Controls are shown by their localised type name; other values pass through
			// unchanged.
			Object dummy = value;
			if (dummy instanceof Control)
			{
				dummy = ((Control)dummy).getLocalizedTypeName(locale);
			}
			super.setValueAt(dummy, row, column);
		}
	}
	
	
	/**
	 * Data to be stored for each table row
	 */
	private class FormElementsTableRow extends QuickFormUDA
	{
		/** index of the is used column */
		public static final int COL_IS_USED = 0;
		/** index of the uda name column */
		public static final int COL_UDA_NAME = 1;
		/** index of the uda id column */
		public static final int COL_UDA_ID = 2;
		/** index of the uda type column */
		public static final int COL_UDA_TYPE = 3;
		/** index of the control type column */
		public static final int COL_CONTROL = 4;
		
		
		/** the controller */
		public Control _control;
		
		

		/**
		 * Constructs a FormElementsTableRow.
		 */
		public FormElementsTableRow(
				boolean isUsed, String udaId, String udaName, String udaType, Control control)
		{
			// The control must not be null, because its type is read here.
			super(isUsed, udaId, udaName, udaType, control.getType());
			
			_control = control;
			// The control's settings are copied into the inherited QuickFormUDA fields from the
			// start.
			updateControlSettings();
		}
		
		/**
		 * @param col the column index
		 * @return the associated value for the given column index
		 */
		public Object getTableValue(int col)
		{
			// Gives the display value of one column; an unknown column gives null.
			Object value = null;
			
			switch (col)
			{
				case COL_IS_USED:
					value = isUsed() ? Boolean.TRUE : Boolean.FALSE;
					break;
				case COL_UDA_NAME:
					value = getUdaName();
					break;
				case COL_UDA_ID:
					value = getUdaId();
					break;
				case COL_UDA_TYPE:
					value = getLocalizedUdaType();
					break;
				case COL_CONTROL:
					value = getControl().getLocalizedTypeName(locale);
					break;
			}
			
			return value;
		}
		
		/**
		 * @return the localised uda type
		 */
		private String getLocalizedUdaType()
		{
			// Known type names are shown in the locale's wording; any other type is shown as
			// stored.
			String udaType = getUdaType();
			String returnStr = udaType;
			
			if (udaType != null)
			{
				if ("BIGDECIMAL".equalsIgnoreCase(udaType))
				{
					returnStr = DataSetTypeValues.getTranslatable(DataSetTypeValues._BigDecimal).toString(locale);
				}
				else if ("BOOLEAN".equalsIgnoreCase(udaType))
				{
					returnStr = DataSetTypeValues.getTranslatable(DataSetTypeValues._Boolean).toString(locale);
				}
				else if ("DATE".equalsIgnoreCase(udaType))
				{
					returnStr = DataSetTypeValues.getTranslatable(DataSetTypeValues._Date).toString(locale);
				}
				else if ("FLOAT".equalsIgnoreCase(udaType))
				{
					returnStr = DataSetTypeValues.getTranslatable(DataSetTypeValues._Float).toString(locale);
				}
				else if ("INTEGER".equalsIgnoreCase(udaType))
				{
					returnStr = DataSetTypeValues.getTranslatable(DataSetTypeValues._Integer).toString(locale);
				}
				else if ("LONG".equalsIgnoreCase(udaType))
				{
					returnStr = DataSetTypeValues.getTranslatable(DataSetTypeValues._Long).toString(locale);
				}
				else if ("STRING".equalsIgnoreCase(udaType))
				{
					returnStr = DataSetTypeValues.getTranslatable(DataSetTypeValues._String).toString(locale);
				}
			}
			
			return returnStr;
		}

		/**
		 * @return the controller
		 */
		public Control getControl()
		{
			return _control;
		}
		
		/**
		 * Sets the controller.
		 * 
		 * @param control the controller value to set
		 */
		public void setControl(Control control)
		{
			// Replacing the control also refreshes the inherited settings.
			_control = control;
			updateControlSettings();
		}
		
		/**
		 * Updates the controller settings.
		 */
		private void updateControlSettings()
		{
			// A null control leaves the inherited settings as they were.
			if (_control == null)
			{
				return;
			}
			
			// The control's type, list height, rows, columns, maximum characters and width are
			// copied into the inherited fields.
			setControlType(_control.getType());
			setListHeight(_control.getListHeight());
			setRows(_control.getROWS());
			setCols(_control.getCOLS());
			setMaxChar(_control.getMaxChar());
			setCharWidth(_control.getCharWidth());

			// Multiple selection is stored as the word "multiple" or an empty string, the form
			// getControlProperty reads back.
			if (_control.getmulti_selection())
			{
				setMultiSelect("multiple");
			}
			else
			{
				setMultiSelect("");
			}

			// Items are joined into the "name=value" and "&sep;" format that getNameValue splits.
			Object[][] items = _control.Item;
			String tmp, udaTmp;

			if (items != null)
			{
				setSpecName("");
				for (int k = 0; k < items.length; k++)
				{
					// The separator comes before every item after the first, even when that item's
					// name is empty and the pair itself is left out:
					// {{"Yes","1"},{"","x"},{"No","0"}} gives "Yes=1&sep;&sep;No=0".
					if (k != 0) addToSpecName("&sep;");
					tmp = ((String)items[k][0]).trim();
					udaTmp = ((String)items[k][1]).trim();
					if (StringUtils.isNotEmpty(tmp))
					{
						addToSpecName(tmp + "=" + udaTmp);
					}
				}
			} 
		}
	}
    
}
