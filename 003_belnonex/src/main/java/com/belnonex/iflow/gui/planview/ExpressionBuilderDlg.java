/*
 * A modal Swing dialog for composing a script expression in a text area by inserting function
 * calls, literals, variable reads and operators at the caret, then verifying or saving it. The
 * caller's StringBuffer is shared: initialize copies its text into the editor and keeps it as the
 * original, and OK, Cancel and window closing each refill that same buffer with a block-commented
 * copy of an expression followed by the output of JScriptScanner.parse, then hide and dispose the
 * dialog. Function names come from a definition document fetched through the session, and
 * variables from the data store's plan or process instance.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.common.xml.js.JSFunction;
import com.belnonex.iflow.common.xml.js.JSFunctions;
import com.belnonex.iflow.common.xml.js.JSFunctionsImpl;
import com.belnonex.iflow.gui.javascript.JScriptScanner;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.ExprBuilderDataStoreImpl;
import com.belnonex.iflow.gui.util.LocaleUtil;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

/**
 * The ExpressionEditor is a modal dialog that assists a user in building a script expression
 * from functions, literals, variables and operators.
 */

public class ExpressionBuilderDlg extends JDialog
                             implements ActionListener, MouseListener, WindowListener {

	private static final long serialVersionUID = 1L;
	private static final String APPEND_OPERATOR_ACTION = "APPEND_OPERATOR_ACTION";
    /**
     * Operator grid shown in the operator table, three rows of six cells; single-space cells only
     * pad short rows and insert blanks when picked.
     */
    private static final Object[][] data = {
            { "*", "/", "%", "+", "-", " " },
            { "<", "<=", "==", ">=", ">", "!=" },
            { "&&", "||", "!", "(", ")", " "}
    };
    /**
     * Six empty names give six unlabeled columns; MyTableModel reads this array and data directly,
     * so its length must match each row's width.
     */
    private static final String[] columnNames = { "", "", "", "", "", "" };    

    private static Font font = new Font ("Dialog", 0, 12);
    /**
     * Read-only model over the static operator arrays, installed on the operator table in
     * initializeUI.
     */
    private final MyTableModel dataModel = new MyTableModel();
    private final MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    private final Locale locale;
    /**
     * May be null; the constructor then returns right after initialize, leaving the function and
     * variable lists empty.
     */
    private final ExprBuilderDataStore dataStore;
    //Layout elements
    private final JPanel panelEditor = new JPanel();
    private final JScrollPane scrollPaneTextArea = new JScrollPane();
    /**
     * Every insert path treats a negative getCaretPos as append at the end and anything else as an
     * insert at that position, usually padded with spaces.
     */
    private final PopupTextArea textAreaExpression = new PopupTextArea();
    private final JLabel labelFunctions = new JLabel();
    private final JComboBox 	comboBoxFunctions = new JComboBox();
    private final JButton buttonFunctions = new JButton();
    private final JButton buttonOK = new JButton();
    private final JButton buttonCancel = new JButton();
    private final JLabel labelLiterals = new JLabel();
    private final JButton buttonLiterals = new JButton();
    private final JLabel labelVar = new JLabel();
    private final JComboBox comboBoxVar = new JComboBox();
    private final JButton buttonVar = new JButton();
    private final PopupTextField textFieldLiterals = new PopupTextField();
    private final JButton buttonVerify = new JButton();
    private final JPanel panelOperands = new JPanel();
    private final JPanel panelOperators = new JPanel();

    private final JTable pableOperators = new JTable();
    private JSFunctions myFunctions = null;
    /**
     * Replaced in initialize by the caller's buffer, which then carries the dialog's result back
     * to the caller.
     */
    private StringBuffer scriptBuf = new StringBuffer();
    /**
     * Text the buffer held when the dialog opened; Cancel rebuilds the buffer from it.
     */
    private String origExpression = "";
    /**
     * Guards addNotify so the insets adjustment runs once.
     */
    boolean frameSizeAdjusted = false;
	@Override
	public void windowClosing(WindowEvent e) {
		Log.println(2, "ExpressionBuilderDlg: windowClosing(WindowEvent e)");
		try {
			saveExpression(scriptBuf.toString());
		} catch (Exception ex) {
			Log.println(0, ex);
		}
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Each mouse press on the operator table inserts the selected cell's operator.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		appendOperator();
	}

	/**
	 * Returns when no cell is selected. With a negative caret, a space and then the operator are
	 * appended. Otherwise the operator is inserted with a space on each side, so picking "<=" with
	 * the caret at 3 in "a b" gives "a b <= ".
	 */
	private void appendOperator() {
		if (pableOperators.getSelectedRow() < 0 || pableOperators.getSelectedColumn() < 0)
			return;
		if (textAreaExpression.getCaretPos() < 0) {
			textAreaExpression.append(" ");
			textAreaExpression.append((String)pableOperators.getValueAt(pableOperators.getSelectedRow(), pableOperators.getSelectedColumn()));
		} else {
			textAreaExpression.insert(" " + (String)pableOperators.getValueAt(pableOperators.getSelectedRow(), pableOperators.getSelectedColumn()) + " ", textAreaExpression.getCaretPos());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the action commands set in buildUI. Any exception, including a parse
		// failure from Verify or OK, lands in the catch, so the dialog stays open and shows an
		// error dialog.
		Log.println(2, "ExpressionBuilderDlg: actionPerformed(ActionEvent e)");
		try {
			if (e.getActionCommand().equals("Verify")) {
				handleVerify();
			} else if (e.getActionCommand().equals("AddFunc")) {
				addFunction((String)comboBoxFunctions.getSelectedItem());
			} else if (e.getActionCommand().equals("AddLiterals")) {
				addLiteral(textFieldLiterals.getText());
			} else if (e.getActionCommand().equals("AddVar")) {
				handleAddVar();
			} else if (e.getActionCommand().equals("Cancel")) {
				handleCancel();
			} else if (e.getActionCommand().equals("OK")) {
				saveExpression(textAreaExpression.getText());
			}
		} catch (Exception exc) {
			Log.println(0, exc);
			WindowUtil.errDlg(msgCat.getMsg("The expression was not verified") + ":\n [" + msgCat.getMsg("Details") + "] " +  exc.toString());
		}
	}

	/**
	 * @throws IOException 
	 */
	private void handleVerify() throws IOException {
		// A blank expression is not parsed, yet still reports success. The parse result is
		// discarded; only a thrown exception counts as failure and it propagates to
		// actionPerformed.
		String text = textAreaExpression.getText();
		if (StringUtils.isNotBlank(text) ) {
			JScriptScanner.parse(text, msgCat.getMsg("i-Flow Script"), 0);
		}
		WindowUtil.showMsgDlg(new Frame(), msgCat.getMsg("The expression was verified successfully"), msgCat.getMsg("Expression Verification"), JOptionPane.INFORMATION_MESSAGE);
	}
	
	private void handleAddVar() {
		// Null when the variable list is empty or nothing is selected.
		String selectStr = (String)comboBoxVar.getSelectedItem();
		if (selectStr == null)
			return;
		
		if (textAreaExpression.getCaretPos() < 0) {
			textAreaExpression.append(" ");
			textAreaExpression.append(createAddVariableExpression(selectStr));
		} else {
			textAreaExpression.insert(" " + createAddVariableExpression(selectStr) + " ", textAreaExpression.getCaretPos());
		}
	}

	private void handleCancel() {
		String text = "/*" + origExpression.replaceAll("\\*/", "") + "*/\n";
			try{
				if (StringUtils.isNotBlank(origExpression)) {
					text = text + JScriptScanner.parse(origExpression, msgCat.getMsg("i-Flow Script"), 0);
				}
			} catch (IOException ex){
				if (StringUtils.isNotBlank(origExpression))
					text = text +  origExpression;
			}
			// The caller's buffer is cleared and refilled in place rather than replaced, so the
			// caller's reference sees the result.
			scriptBuf.setLength(0);
			scriptBuf.append(text);
			setVisible(false);
			dispose();
	}

	private String createAddVariableExpression(String var) {
		// Builds a read of the named variable, e.g. "amount" gives UDA_PREFIX followed by
		// get("amount"); the name goes between the quotes without escaping.
		return ExprBuilderConstants.UDA_PREFIX + "get(\"" + var + "\")";
	}

	/**
	 * @throws IOException 
	 */
	private void saveExpression(String inExpression) throws IOException {
		String retStr = "";
		Log.println(2, "ExpressionBuilderDlg: saveExpression()");
		Log.println(2, "ExpressionBuilderDlg: saveExpression - script = " + inExpression);
		String text = "/*" + inExpression.replaceAll("\\*/", "") + "*/\n";
		if (StringUtils.isNotBlank(inExpression) ) {
			// A parse failure throws here, before the buffer is touched and before the dialog is
			// hidden.
			text = text + JScriptScanner.parse(inExpression, msgCat.getMsg("i-Flow Script"), 0);
		}
		scriptBuf.setLength(0);
		scriptBuf.append(text) ;
		Log.println(2, "ExpressionBuilderDlg: saveExpression - return script = " +
			scriptBuf.toString());
		// The representation is only logged; it does not affect the stored script.
		Log.println(2, "ExpressionBuilderDlg: saveExpression - representation = " +
			JScriptScanner.getRepresentation(scriptBuf.toString(), ""));
		setVisible(false);
		dispose();
	}

	/**
	 * @throws Exception 
	 */
	private void addLiteral(String text) throws Exception {
		// Blank input is ignored. Types are tried in order: int, locale-specific decimal, boolean
		// keyword, then quoted string. A whole number outside the int range fails parseInt and
		// falls through to the decimal check.
		if (StringUtils.isBlank(text))
			return;
		
		boolean added = false;
		// With a negative caret, the leading space is added here because appendWithSpaceDelimiter
		// and addStringLiterals append without one, so "42" ends up as " 42".
		if (textAreaExpression.getCaretPos() < 0) {
			textAreaExpression.append(" ");
		}
		
		// check number
		try {
			Integer.parseInt(text);
			appendWithSpaceDelimiter(text);
			added = true;
		} catch (Exception e) {
		}
		
		if (!added && LocaleUtil.isValidValue("BIGDECIMAL", text, this.locale)){
			// The decimal is stored in the form LocaleUtil produces for saving, not as typed.
			appendWithSpaceDelimiter(LocaleUtil.formatValueForSave("BIGDECIMAL", text, this.locale));
			added = true;
		}
		
		if (!added) {
			if ("true".equals(text) || "false".equals(text)){
				appendWithSpaceDelimiter(text);
			} else
				 addStringLiterals(text);
		}
	}

	/**
	 * Appends bare text when the caret is negative, leaving any leading space to the caller;
	 * otherwise inserts it padded by spaces.
	 */
	private void appendWithSpaceDelimiter(String text) {
		if (textAreaExpression.getCaretPos() < 0){
			textAreaExpression.append(text);
		} else
			textAreaExpression.insert(" " + text + " ", textAreaExpression.getCaretPos());
	}

	/**
	 * Backslashes are doubled first, then each double quote is prefixed with a backslash, so the
	 * result stays a valid quoted literal. For a\b the text becomes a\\b; for a"b the loop takes
	 * "a", adds \" and continues with "b", giving a\"b, inserted as "a\"b".
	 */
	private void addStringLiterals(String theWholeExpression) {
		String theStrLiteral = theWholeExpression.replace("\\", "\\\\");
		String theRetStr = "";
		int i = 0;
		// Each pass moves everything up to and including the first quote into theRetStr, so the
		// remainder shrinks and the loop ends once no quote is left.
		for (int offset=theStrLiteral.indexOf('\"');offset>=0;offset=theStrLiteral.indexOf('\"')) {
			theRetStr = theRetStr +
					((offset>0) ? theStrLiteral.substring(0, offset) : "")
					+ "\\" + "\"";
			if ((offset+1)<theStrLiteral.length()) {
				theStrLiteral = theStrLiteral.substring(offset+1);
			} else {
				theStrLiteral = "";
			}
		}
		
		theStrLiteral = theRetStr + theStrLiteral;
		if (textAreaExpression.getCaretPos() < 0) {
			textAreaExpression.append("\"" + theStrLiteral + "\"");
		} else
			textAreaExpression.insert(" \"" + theStrLiteral + "\" ", textAreaExpression.getCaretPos());
	}
    
    /**
     * Returns when nothing is selected or no definitions were loaded. The first definition whose
     * name matches wins: a parameterless function is inserted as name(), while any other opens its
     * editor.
     */
    private void addFunction(String functionName) throws Exception {
    	if ( functionName == null || myFunctions == null)
    		return;
    	String theEditor = getEditorName(functionName);
        Vector functions = myFunctions.getFunctions();
        for (int i=0; i<functions.size(); i++) {
            JSFunction func = (JSFunction)functions.elementAt(i);
            if (func.getName().equals(functionName)) {
                Log.println(2, "ExpressionBuilderDlg: addFunction - found " + functionName);

                if (func.getParameters().size()==0) {
                	if (textAreaExpression.getCaretPos() < 0) {
                    	textAreaExpression.append(" " + func.getName() + "()");
        			} else
        				textAreaExpression.insert(" " + func.getName() + "()" + " ", textAreaExpression.getCaretPos());
                }else
                	showFunctionEditor(theEditor, func);
                return;
            }
        }
        // Reached only when no loaded definition has the selected name.
        Log.println(0, "ExpressionBuilderDlg: addFunction - could not find " + functionName);
    }
    
    /**
     * The editor class is loaded by name, first through the thread's context class loader and
     * then, if that throws, through Class.forName. A class that does not implement
     * JSFuncEditorIntf makes the cast throw, which actionPerformed reports.
     */
    private void showFunctionEditor(String theEditor, JSFunction func) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    	String strParameter = "";
    	JSFuncEditorIntf editor = null;
    	java.awt.Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); 
        //* screenSize is assigned the size of the screen
    	Object objEditorCls = null;
    	
    	try {
    		Class aClass = Thread.currentThread().getContextClassLoader().loadClass(theEditor);
    		objEditorCls = aClass.newInstance();
		} catch (Exception e) {
			objEditorCls = Class.forName(theEditor).newInstance();			
		}
    	
    	if (objEditorCls != null)
    		editor = (JSFuncEditorIntf)objEditorCls;
    	else
    		return;
    	
        // Centers the editor on the screen using its size before initialize runs.
        editor.setLocation(screenSize.width/2-editor.getSize().width/2,screenSize.height/2- editor.getSize().height/2);
    	editor.setDataStore(this.dataStore);
    	editor.setFunction(func);
    	editor.setEditorLocale(locale);
    	editor.initialize();
    	editor.show();
        editor.dispose();        
        // Parameters are read after the editor has been shown and disposed. They are joined with
        // commas and the trailing comma is trimmed, so ["a","b"] gives "a,b" and inserts f(a,b).
        Vector parms = editor.getParameters();
        for (int j=0; j<parms.size(); j++) {
        	strParameter = strParameter + (String)parms.elementAt(j) + ",";
        }
        if (strParameter.length()>=2) {
        	strParameter = strParameter.substring(0, strParameter.length()-1);
        }
        
        // When the editor returns no parameters the string stays empty and nothing is inserted.
        if (StringUtils.isNotBlank(strParameter) ) {
        	if (textAreaExpression.getCaretPos() < 0) {
            	textAreaExpression.append(" " + func.getName() + "(" + strParameter + ")");
			} else
				textAreaExpression.insert(" " + func.getName() + "(" + strParameter + ")" + " ", textAreaExpression.getCaretPos());
        }    	
    }
    
    // Returns the fully qualified class name of the editor for the function identified by "functionName" 
    private String getEditorName(String functionName) {
    	// The default editor is used when the definition list is null, no definition matches, or
    	// the matching definition's editor name is empty or only whitespace.
    	String defaultEditor = "com.belnonex.iflow.gui.planview.JSFunctionEditor";
    	Vector functions = myFunctions.getFunctions();
		if (functions == null)
			return defaultEditor;
		for (int i=0; i<functions.size(); i++) {
			JSFunction function = (JSFunction)functions.elementAt(i);
			if (function.getName().equals(functionName))
				return StringUtils.defaultIfEmpty(StringUtils.stripToEmpty(function.getEditor()), defaultEditor);
		}
    	return defaultEditor;      
    }

    /**
     * A null layout with fixed bounds is used throughout, which holds only because the dialog is
     * fixed at 671 by 450 and not resizable. Modal means setVisible(true) blocks its caller until
     * the dialog is hidden.
     */
    private void buildUI() {
        setTitle(msgCat.getMsg("i-Flow Expression Builder"));
        setModal(true);
        // Closing from the title bar is left to windowClosing.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout(0,0));
        // addNotify later enlarges this by the window insets so the content area keeps this size.
        setSize(671,450);
        setResizable(false);
        setVisible(false);
        panelEditor.setAutoscrolls(true);
        panelEditor.setLayout(null);
        getContentPane().add("Center",panelEditor);
        scrollPaneTextArea.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPaneTextArea.setOpaque(true);
        panelEditor.add(scrollPaneTextArea);
        scrollPaneTextArea.setBounds(8,24,526,192);
        textAreaExpression.setLineWrap(true);
        textAreaExpression.setWrapStyleWord(true);
        scrollPaneTextArea.getViewport().add(textAreaExpression);
        textAreaExpression.setBounds(0,0,523,189);
        labelFunctions.setText(msgCat.getMsg("Functions")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        panelEditor.add(labelFunctions);
        labelFunctions.setForeground(Color.black);
        labelFunctions.setFont(font);
        labelFunctions.setBounds(12,248,58,24);
        comboBoxFunctions.setAutoscrolls(true);
        panelEditor.add(comboBoxFunctions);
        comboBoxFunctions.setBackground(Color.white);
        comboBoxFunctions.setForeground(Color.black);
        comboBoxFunctions.setFont(font);
        comboBoxFunctions.setBounds(84,248,240,22);
        buttonFunctions.setText(msgCat.getMsg("Add")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        buttonFunctions.setActionCommand("AddFunc"); //$NON-NLS-1$
        panelEditor.add(buttonFunctions);
        buttonFunctions.setFont(font);
        buttonFunctions.setBounds(334,248,58,22);
        buttonOK.setText(msgCat.getMsg("button.ok.text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        buttonOK.setActionCommand("OK"); //$NON-NLS-1$
        panelEditor.add(buttonOK);
        buttonOK.setFont(font);
        buttonOK.setBounds(257,384,80,31);
        buttonCancel.setText(msgCat.getMsg("button.cancel.text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        buttonCancel.setActionCommand("Cancel"); //$NON-NLS-1$
        panelEditor.add(buttonCancel);
        buttonCancel.setFont(font);
        buttonCancel.setBounds(341,384,100,31);
        labelLiterals.setText(msgCat.getMsg("Literals")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        panelEditor.add(labelLiterals);
        labelLiterals.setForeground(Color.black);
        labelLiterals.setFont(font);
        labelLiterals.setBounds(12,284,58,18);
        buttonLiterals.setText(msgCat.getMsg("Add")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        buttonLiterals.setActionCommand("AddLiterals"); //$NON-NLS-1$
        panelEditor.add(buttonLiterals);
        buttonLiterals.setFont(font);
        buttonLiterals.setBounds(334,284,58,22);
        labelVar.setText(msgCat.getMsg("Variables")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        panelEditor.add(labelVar);
        labelVar.setForeground(Color.black);
        labelVar.setFont(font);
        labelVar.setBounds(12,320,58,18);
        comboBoxVar.setAutoscrolls(true);
        panelEditor.add(comboBoxVar);
        comboBoxVar.setBackground(Color.white);
        comboBoxVar.setFont(font);
        comboBoxVar.setBounds(84,320,240,22);
        buttonVar.setText(msgCat.getMsg("Add")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        buttonVar.setActionCommand("AddVar"); //$NON-NLS-1$
        panelEditor.add(buttonVar);
        buttonVar.setFont(font);
        buttonVar.setBounds(334,320,58,22);
        panelEditor.add(textFieldLiterals);
        textFieldLiterals.setBounds(84,284,240,22);
        buttonVerify.setText(msgCat.getMsg("Verify")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        buttonVerify.setActionCommand("Verify"); //$NON-NLS-1$
        panelEditor.add(buttonVerify);
        buttonVerify.setFont(font);
        buttonVerify.setBounds(562,96,80,31);
        panelOperands.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
        panelEditor.add(panelOperands);
        panelOperands.setBounds(8,228,392,130);
        panelOperators.setLayout(null);
        panelEditor.add(panelOperators);
        panelOperators.setBounds(406,228,257,90);
        setJTableOperators();
        // The table is added without a scroll pane, so no column header is shown.
        panelOperators.add(pableOperators);
    }

	private void setJTableOperators() {
		// Three rows at 18 pixels fill the table's bounds height; the 235-pixel width is shared by
		// six columns.
		pableOperators.setRowHeight(18);
		pableOperators.setBounds(12,	20,	235, 53);	
        addAppendOperatorAction();
		replaceKeyEvent();
	}

	private void addAppendOperatorAction() {
		// Registers the action under the key the input map entries in replaceKeyEvent point to.
		pableOperators.getActionMap().put(APPEND_OPERATOR_ACTION, createAppendOperatorAction());
	}

	private Action createAppendOperatorAction() {
		return new AbstractAction() {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				appendOperator();
			}
		};
	}

	private void replaceKeyEvent() {
		// Enter and Space on the focused table now insert the selected operator instead of
		// JTable's default Enter handling.
		pableOperators.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), APPEND_OPERATOR_ACTION);
		pableOperators.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), APPEND_OPERATOR_ACTION);
	}

    /**
     * initialize runs first, so the text area and shared buffer are set even when dataStore is
     * null. Any failure while loading is logged and shown as error 21305 without aborting
     * construction.
     */
    public ExpressionBuilderDlg(String title, ExprBuilderDataStore dataStore, StringBuffer scriptBuf, Locale locale) {
        super(WindowUtil.getStudioFrame());
        String selector = "";

    	this.dataStore = dataStore;
    	this.locale = locale;
        
        try {
            initialize(title, scriptBuf);
            
            if (this.dataStore == null) {
            	return;
            }
            
            // A disable mask equal to UDA hides all three variable controls; the list is still
            // filled below.
            if (this.dataStore.getDisableMask() == ExprBuilderConstants.UDA) {
            	comboBoxVar.setVisible(false);
            	buttonVar.setVisible(false);
            	labelVar.setVisible(false);
            }
           
            // Loading function definitions reads a server option from the session, so it is
            // skipped when there is no session.
            if (this.dataStore.getDocRepos() != null && this.dataStore.getSession() != null) {
            	this.myFunctions = new JSFunctionsImpl(getConfigFileDocument());	
            }                     

            
            // Combo order follows the definition vector, and the entry names are what addFunction
            // and getEditorName match against.
            if (myFunctions != null) {
                Vector functions = myFunctions.getFunctions();
                for (int i=0; i<functions.size(); i++) {
                    JSFunction func = (JSFunction)functions.elementAt(i);
                    comboBoxFunctions.addItem(func.getName());
                }
            }
            
            
            DataItemRef[] vars = getDataItemRefs();
            
            // Variable names are listed in the order the plan or process instance returns them.
            if (vars != null) {
                Vector alreadyDisplayedVariables = new Vector();        	
                for (int i=0; i<vars.length; i++) {
                	comboBoxVar.addItem(vars[i].getName());
                	alreadyDisplayedVariables.addElement(vars[i]);
                }                	
            }
            
            if (this.dataStore.getSession() != null){
            	selector = this.dataStore.getSession().getServerOption(ExprBuilderConstants.CLIENT_JSEXPRESSION_MODE_PARAM);
            }

		} catch (Exception e) {
			Log.println(0, e);
				WindowUtil.errDlg(21305, e);
		}
    }

	/**
	 * The plan is preferred, then the process instance; with neither an empty array is returned,
	 * so the constructor adds no variables.
	 */
	private DataItemRef[] getDataItemRefs() {
		Plan thePlan = dataStore.getPlan();
		if (thePlan != null){
			return thePlan.getDataItemRefs();
		} else if (dataStore.getProcessInstance() != null)
			return dataStore.getProcessInstance().getDataItems();
		else
			return new DataItemRef[]{};
	}
    
	/**
	 * The function definition document is fetched from the server base URL the session reports,
	 * combined with the definition file name constant.
	 */
	private Document getConfigFileDocument() throws Exception {
		String twfServerBase = dataStore.getSession().getServerOption("TWFServerBaseURL");
		return DataSourceConfParser.getXmlConfigFileDocument(twfServerBase, ExprBuilderConstants.JSCRIPT_FUNC_DEF_FILE); 
	}
    
    private void initialize(String title, StringBuffer scriptBuf) throws Exception {
        String expression = null;
        initializeUI(title);
        this.scriptBuf = scriptBuf;
        this.origExpression = "";
        
        if (StringUtils.isNotBlank( scriptBuf.toString() )) {
        	expression = scriptBuf.toString();
        	origExpression = scriptBuf.toString();
        }
        
        if (StringUtils.isNotBlank( expression )) {
        	textAreaExpression.append(expression);
        }        
    }
    
    /**
     * Sets the caller's title over the default set in buildUI, then registers this dialog as
     * listener for every button, its own window events and operator table mouse presses.
     */
    private void initializeUI(String title) throws Exception {
    	Border border;
        buildUI();
        setTitle(title);
        border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msgCat.getMsg("Operands")); //$NON-NLS-1$
        ((TitledBorder)border).setTitleColor(Color.black);
        panelOperands.setBorder(border);
        border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), msgCat.getMsg("Operators")); //$NON-NLS-1$
        ((TitledBorder)border).setTitleColor(Color.black);
        panelOperators.setBorder(border);
        buttonFunctions.addActionListener(this);
        buttonLiterals.addActionListener(this);
        buttonVar.addActionListener(this);
        buttonVerify.addActionListener(this);
        buttonOK.addActionListener(this);
        buttonCancel.addActionListener(this);
        this.addWindowListener(this);
        // MyTableModel overrides getValueAt and the counts to read the static arrays directly, so
        // the cells shown come from data regardless of this vector.
        dataModel.setDataVector(ExpressionBuilderDlg.data, ExpressionBuilderDlg.columnNames);
        pableOperators.setModel(dataModel);
        pableOperators.setCellSelectionEnabled(true);            
        pableOperators.addMouseListener(this);
    }
    
    /**
     * Opens the dialog standalone with a fresh data store and an empty buffer; any Throwable
     * prints its stack trace and exits with status 1.
     */
    public static void main(String args[]) {
        try {
            final MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
            ExprBuilderDataStore dataStore = new ExprBuilderDataStoreImpl();

            ExpressionBuilderDlg exprBuilder = new ExpressionBuilderDlg(
            		msgCat.getMsg("expressionBuilder.title"), dataStore, new StringBuffer(), Locale.getDefault()
            );
            exprBuilder.setVisible(true);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }
    
    private static class MyTableModel extends DefaultTableModel {

		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return (columnNames == null) ? 0 : columnNames.length;
		}

		@Override
		public int getRowCount() {
			return (data == null) ? 0 : data.length;
		}

		@Override
		public Object getValueAt(int row, int column) {
			return data[row][column];
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		@Override
		public Class<? extends Object> getColumnClass(int c) {
			// Column type is taken from row 0; every cell is a String.
			return getValueAt(0, c).getClass();
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// No cell is editable, so clicks and keys only change the selection that
			// appendOperator reads.
			return false;
		}

		/**
		 * Writes are ignored, keeping the operator grid fixed.
		 */
		@Override
		public void setValueAt(Object aValue, int row, int column) {
			// no implementation
		}
		
		@Override
		public void fireTableRowsInserted(int firstRow, int lastRow) {
			super.fireTableRowsInserted(firstRow, lastRow);
		}

		@Override
		public void fireTableRowsDeleted(int firstRow, int lastRow) {
			super.fireTableRowsDeleted(firstRow, lastRow);
		}
	}

	@Override
	public void addNotify() {
        // The size is read before super.addNotify creates the native peer, which is when real
        // insets become known.
        Dimension size = getSize();
        super.addNotify();
        // addNotify can run again if the dialog is re-realized; the flag stops the insets from
        // being added twice.
        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted = true;
        
        // Adjust size of frame according to the insets and menu bar
        JMenuBar menuBar = getRootPane().getJMenuBar();
        int menuBarHeight = 0;
        if (menuBar != null)
            menuBarHeight = menuBar.getPreferredSize().height;
        Insets insets = getInsets();
        // Grows the window so the content area keeps the size set in buildUI, e.g. insets of 4, 4,
        // 30 and 4 with no menu bar turn 671 by 450 into 679 by 484.
        setSize(insets.left + insets.right + size.width,
            insets.top + insets.bottom + size.height + menuBarHeight);
	}
}
