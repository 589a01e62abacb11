package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.gui.javascript.JScriptScanner;
import com.belnonex.iflow.gui.planview.ExpressionBuilderDlg;
import com.belnonex.iflow.gui.util.AllUdaEnabledStrategy;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.ExprBuilderDataStoreImpl;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.UDAEnabledStrategy;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.utilities.AppVariableHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.StringUtils;

public class ActionEditorField extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	public static final int DATA_EXPRESSION = 0;
	public static final int DATA_CONSTANT = 1;
	public static final int DATA_VARIABLE = 2;
	
	//protected members
	protected JButton btnType;
	protected JComboBox cbxValue;
	protected JButton btnExp;
	protected JTextArea txtValue;
	protected JScrollPane txtValueScrollPane;
	//private members
	private Plan plan;
	private WFSession wfSession;
	private DocRepository docRepos;
	protected Hashtable<String, String> reverseLookUp;
	protected ImageIcon constIcon, expIcon, varIcon;
	private String expression = "";
	protected String cantDisplay = "-- Cannot Display --";
	private List<String> udaNames = Collections.emptyList();
	protected Map<String, String> udaIDNameMap = new HashMap<String, String>();
	private static final String CONSTANT = "const.gif";
	private static final String EXPRESSION = "exp.gif";
	private static final String VARIABLE = "var.gif";
	
	//for application variable
    private static final String APP_VARIABLE_FILE_NAME = "Appvariable.xml";
    private static final String APP_VARIABLE_UDA_PREFIX = "%";

	private final MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	
	private final TrimNewLinesFilter trimNewLinesFilter = new TrimNewLinesFilter();
	private AppVariableHelper appVairableHelper;
	private FontMetrics textValueFontMetrics;
	private UDAEnabledStrategy udaEnabledStrategy;
	private TestActionAdapter taa = null;
	
	//Default
	private ActionEditorField() {
		super();
	}
	
	public ActionEditorField(WFSession wfSession, Plan plan, DocRepository docRepos) {
		this(wfSession, plan, docRepos, AllUdaEnabledStrategy.getInstance());
	}

	/**
	 * Constructor for ActionEditorField.
	 * 
	 * @param wfSession
	 * @param plan
	 * @param docRepos
	 * @param udaEnabledStrategy Strategy to pick up those enabled UDAs
	 */	
	public ActionEditorField(WFSession wfSession, Plan plan, DocRepository docRepos, UDAEnabledStrategy udaEnabledStrategy) {
		Resources res = new Resources(this);
		constIcon = new ImageIcon(res.getImage(CONSTANT));
		varIcon = new ImageIcon(res.getImage(VARIABLE));
		expIcon = new ImageIcon(res.getImage(EXPRESSION));
		this.plan = plan;
		this.wfSession = wfSession;
		this.docRepos = docRepos;
		this.udaEnabledStrategy = udaEnabledStrategy;
		// Replaced by its localized text. Every placeholder comparison in this class uses the
		// localized value.
		this.cantDisplay = msgCat.getMsg(cantDisplay);

		try
		{
		  this.appVairableHelper = new AppVariableHelper();
    }
		catch (Exception e)
    {
      Log.println(0, "ActionEditorField.<constructor>: " + e);
    }

		// The icons must already be loaded, since buildUI assigns constIcon to the type button.
		buildUI();
	}

	/**
	 * Returns the UI display value based on the current mode. 
	 * Use {@link getExpression()} to get the expression
	 * 
	 * @return the value. If the value displayed is not displayable,
	 * 			will return an empty string.
	 */
	public String getText() {
		String sRet = "";

		String mode = btnType.getActionCommand();
		if ("E".equals(mode) || "C".equals(mode)) {
			sRet = txtValue.getText().trim();
		} else if ("V".equals(mode)) {
			if (cbxValue.getSelectedIndex() != -1)
				sRet = (String) cbxValue.getSelectedItem();
		}

		// The placeholder is never returned as a value.
		if (sRet.equals(cantDisplay))
			sRet = "";

		return sRet;
	}

	/**
	 * Returns the expression that the user changed by using this control.
	 * Caller must execute setText() before getExpression().
	 * @return
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * Returns the current mode. 
	 * @return "E" if the mode is 'Expression',
	 * 			"C" if the mode is 'Constant',
	 * 			"V" if the mode is 'Variable'
	 */
	public String getMode() {
		return btnType.getActionCommand();
	}

	/**
	 * Selects all the text of the text value field.
	 *
	 */
	public void selectAll() {
		txtValue.selectAll();
	}

	/**
	 * When this option is selected, numeric value will be translated as expression 
	 * intead of constant. 
	 * Sub classes should override this to make this option case dependant.
	 * 
	 * @return true if numeric value should be displayed as expression,
	 * otherwise false.
	 */
	protected boolean isNumericExpressionPreferred() {
		return true;
	}

	/**
	 * Set the value as text to the display, but keeps the expression. 
	 * This method will determines whether it is expression, constant or variable
	 * , then set the data diplay mode. Invalid expressions will switch the mode to Expression.
	 */
	public void setText(String value) throws Exception {
		value =StringUtils.stripToEmpty(value);
		expression = value;
		// Order matters: a known UDA wins over everything, and a quoted number is shown as an
		// expression before the general constant test gets a chance to unquote it.
		if (isUDA(value)) {// uda
			setUdaValue(value);
		} else if (isNumericStringLiteral(value) && isNumericExpressionPreferred()) {
			// With the default preference, "\"42\"" is shown verbatim, quotes included, in
			// expression mode. A subclass returning false gets it shown as the constant 42.
			setExpressionValue(value); // (expression)
		} else if (isConstant(value)) { // constant
			setConstantValue(value);
		} else if (isExpression(value)) {// expression
			setExpressionValue(value);
		} else {
			txtValue.setText(value);// default type expression
		}
	}

	/**
	 * Sets the value and mode of variable expression when {@link isUDA} is true.
	 * @param value
	 */
	private void setUdaValue(String value) {
		btnType.setActionCommand("V");
		btnType.setIcon(varIcon);

		showVariableComboBox();
		btnExp.setEnabled(false);

		String sDisplayData = cantDisplay;
		if (isUdaGetExpression(value)) {
			sDisplayData = value.substring(ExprBuilderConstants.UDA_GET_PREFIX.length(), value.length() - ExprBuilderConstants.UDA_GET_SUFFIX.length());
		} else if(isApplicationVariableExpression(value)){
			//let the Variable Prefix and postfix
			//be removed and the set the prefix with extra % to look like application variable
			String variableName = value.substring(ExprBuilderConstants.APP_VARIABLE_PREFIX.length(), value.length() - ExprBuilderConstants.UDA_GET_SUFFIX.length());
			sDisplayData = APP_VARIABLE_UDA_PREFIX + variableName + APP_VARIABLE_UDA_PREFIX;
		}

		String key = value.substring(ExprBuilderConstants.UDA_PREFIX.length());
		if (udaIDNameMap.containsKey(key))
			sDisplayData = udaIDNameMap.get(key);
		if (reverseLookUp.containsKey(key))
			sDisplayData = reverseLookUp.get(key);
		cbxValue.setSelectedItem(sDisplayData);
	}

	/**
	 * Checks if the var Id is in the format {@value ExprBuilderConstants#APP_VARIABLE_PREFIX} + AppVar + {@value ExprBuilderConstants#UDA_GET_SUFFIX}
	 * @param varId the var ID to be used
	 * @return true if it is an Application Variable Expression, otherwise false 
	 */
  private boolean isApplicationVariableExpression(String varId)
  {
    return varId.startsWith(ExprBuilderConstants.APP_VARIABLE_PREFIX) &&
           varId.endsWith(ExprBuilderConstants.UDA_GET_SUFFIX);
  }

  private void setConstantValue(String value) throws Exception {
		btnType.setActionCommand("C");
		btnType.setIcon(constIcon);
		showTextValueField();
		btnExp.setEnabled(false);

		// The filter strips leading and trailing line breaks in constant mode, and the mode is
		// already "C" here. It is lifted so the unquoted constant keeps its own line breaks, then
		// restored for user edits.
		enableTrimNewLinesFilter(false);
		if (StringUtils.isEmpty(value)) {
			txtValue.setText("");
		} else {
			txtValue.setText(JSConversions.unquote4JS(value));
		}
		enableTrimNewLinesFilter(true);
	}

	private void setExpressionValue(String value) {
		btnType.setActionCommand("E");
		btnType.setIcon(expIcon);
		showTextValueField();
		btnExp.setEnabled(true);
		txtValue.setText(value);
	}
	
	/**
	 * Displays text value field and hides combo box field 
	 */
	protected void showTextValueField() {
		cbxValue.setVisible(false);
		txtValue.setVisible(true);
		txtValueScrollPane.setVisible(true);
	}

	/**
	 * Displays variable combo box and hides text value field
	 */
	protected void showVariableComboBox() {
		cbxValue.setVisible(true);
		txtValue.setVisible(false);
		txtValueScrollPane.setVisible(false);
	}	

	//toggle button displays
	protected void toggleButtonState(JButton btn) throws Exception {
		// retrieve the current mode
		String mode = btn.getActionCommand();
		String newMode = "";
		// Commits the text of the mode being left into expression before switching, so
		// startTextValue can render the same expression in the new mode.
		endTextValue(mode);

		// Set new mode and update button icon
		if ("E".equals(mode)) {
			// change to constant mode
			newMode = "C";
			btn.setIcon(constIcon);
			showTextValueField();
			btnExp.setEnabled(false);
		} else if ("C".equals(mode)) {
			// change to variable mode
			newMode = "V";
			btn.setIcon(varIcon);
			showVariableComboBox();
			// Disable "Expression" button when in Variable mode
			btnExp.setEnabled(false);
		} else if ("V".equals(mode)) {
			// change to expression mode
			newMode = "E";
			btn.setIcon(expIcon);
			showTextValueField();
			if (!txtValue.isEnabled()) {
				txtValue.setEnabled(true);
			}
			// Enable "Expression' button when in expression type mode.
			btnExp.setEnabled(true);
		}
		btn.setActionCommand(newMode);
		startTextValue(newMode);
		setTextColor();
	}

	protected void endTextValue(String mode) {
		String tmpMode = mode;
		if (StringUtils.isEmpty(mode))
			tmpMode = btnType.getActionCommand();

		if ("E".equals(tmpMode)) {
			endExpressionValue();
		} else if ("C".equals(tmpMode)) {
			endConstantValue();
		} else if ("V".equals(tmpMode)) {
			endUdaValue();
		}
	}	

	private void endExpressionValue() {
		String value = txtValue.getText();
		// The mirror of endConstantValue: when numbers are not preferred as expressions, a bare
		// number typed here is stored as a quoted string.
		if (isNumeric(value) && !isNumericExpressionPreferred()) {
			expression = JSConversions.quote4JS(value);
		} else {
			expression = value;
		}
	}

	private void endConstantValue() {
		String value = txtValue.getText();
		// Leaves expression untouched so that an undisplayable value survives a mode round trip.
		if (value.equals(cantDisplay))
			return;

		// A number typed in constant mode is stored bare, for example 42 rather than "\"42\"",
		// unless the subclass turns the numeric preference off.
		if (isNumeric(value) && isNumericExpressionPreferred())
			expression = value;
		else
			expression = JSConversions.quote4JS(value);
	}

	private void endUdaValue() {
		if (cbxValue.getSelectedIndex() == -1) {
			return;
		} else {
			String selectedItem = (String) cbxValue.getSelectedItem();
			int applicationVariableSize = getApplicationVariables().size();
			// Items are the UDA names followed by the application variables, so any index below
			// itemCount minus the application variable count is a UDA. For example, with 4 UDAs
			// and 2 application variables, indices 0 to 3 build a UDA get expression and indices 4
			// and 5 build an application variable expression. This assumes the application
			// variable file still has as many entries as when buildUI filled the combo.
			if (cbxValue.getSelectedIndex() < (cbxValue.getItemCount() - applicationVariableSize)) {
				expression = ExprBuilderConstants.UDA_GET_PREFIX + selectedItem + ExprBuilderConstants.UDA_GET_SUFFIX;
			} else {
				//remove the % before and after the variable name and set it with the 
				//prefix and postfix to turn it like variable expression pattern
				String pureAppVariable = selectedItem.replaceAll(APP_VARIABLE_UDA_PREFIX, "");				 
				expression = ExprBuilderConstants.APP_VARIABLE_PREFIX + pureAppVariable + ExprBuilderConstants.UDA_GET_SUFFIX;
			}				
				 
		}
	}

	protected void startTextValue(String mode) throws Exception {
		if ("V".equals(mode))
			startUdaValue();
		else if ("E".equals(mode))
			startExpressionValue();
		else if ("C".equals(mode))
			startConstantValue();
	}

	/**
	 * Start uda and Application variable and populate the combobox with uda or application variable name
	 */
	private void startUdaValue() {
		// An empty expression clears the selection. Any other expression that matches no combo
		// item shows the greyed placeholder instead.
		if (expression.length() == 0)
			cbxValue.setSelectedIndex(-1);
		else {
			boolean modifiable = isNotVariable();			
			if (modifiable) {
				setUnmodificableControlWithMessage();
			}
		}
	}
	
	/**
	 * Selects the UDA or application variable of the expression in the combobox
	 * @return true if the expression does not match any item of the combobox
	 */
	private boolean isNotVariable() {
	   boolean modifiable = true;
      if (expression.startsWith(ExprBuilderConstants.UDA_PREFIX)) {
        modifiable = isNotVariableInUdaGetExpression();
      }
      else if (isApplicationVariableExpression(expression))
      {
        //let the Variable Prefix and postfix
        //be removed and the set the prefix with extra % to look like application variable
        String variableName = expression.substring(ExprBuilderConstants.APP_VARIABLE_PREFIX.length(), expression.length() - ExprBuilderConstants.UDA_GET_SUFFIX.length());
        
        String presentationAppVariableName = APP_VARIABLE_UDA_PREFIX+ variableName +APP_VARIABLE_UDA_PREFIX;
        cbxValue.setSelectedItem(presentationAppVariableName);
        int itemCount = cbxValue.getItemCount();
        // The match ignores case, while setSelectedItem above needs the exact item text.
        for (int i = 0; i < itemCount; i++) {
          if (presentationAppVariableName.equalsIgnoreCase((String) cbxValue.getItemAt(i))) {
            modifiable = false;
          }
        }
      }
      return modifiable;
	}
	
  private boolean isNotVariableInUdaGetExpression()
  {
    boolean modifiable = true;
    if (isUdaGetExpression(expression)) {
      String uda = expression.substring(ExprBuilderConstants.UDA_GET_PREFIX.length(), expression
        .length()
        - ExprBuilderConstants.UDA_GET_SUFFIX.length());

      cbxValue.setSelectedItem(uda);
      int itemCount = cbxValue.getItemCount();
      for (int i = 0; i < itemCount; i++) {
        if (uda.equalsIgnoreCase((String) cbxValue.getItemAt(i))) {
          modifiable = false;
        }
      }
    }
    // if cant find by name, try uda id		                
    String key = expression.substring(ExprBuilderConstants.UDA_PREFIX.length());
    if (udaIDNameMap.containsKey(key)) {
      modifiable = false;
      cbxValue.setSelectedItem(udaIDNameMap.get(key));
    }
    if (reverseLookUp.containsKey(key)) {
      modifiable = false;
      cbxValue.setSelectedItem(reverseLookUp.get(key));
    }
    return modifiable;
  }

	/**
	 * Prevent user from modifying the control
	 */
	private void setUnmodificableControlWithMessage() 
	{
			// A non-editable JComboBox ignores setSelectedItem for a value not in its model.
			// Making it editable for one call lets the placeholder show without adding it as an
			// item.
			cbxValue.setEditable(true);
		cbxValue.setSelectedItem(cantDisplay);
			cbxValue.setEditable(false);		
	}

	private void startExpressionValue() {
		txtValue.setText(expression);
		if (txtValue.getLineCount() > 1)
			txtValue.setCaretPosition(0);
	}
	
	private void startConstantValue() throws Exception {
		enableTrimNewLinesFilter(false);
		
		if (isNumeric(expression)) {
			txtValue.setText(expression);
		} else if (isStringLiteral(expression)) {			
			txtValue.setText(JSConversions.unquote4JS(expression));
		} else {
			txtValue.setText(cantDisplay);
		}
		enableTrimNewLinesFilter(true);
	}

	/**
	 * Returns true if and only if the string represents a numeric value.
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0)
			return false;
		// Optional sign, digits, and an optional fraction: "-12.5" and "+7" match, ".5", "1." and
		// "1e3" do not.
		if (str.matches("^[-+]?\\d+(\\.\\d+)?$"))
			return true;
		return false;
	}

	/**
	 * Returns true if and only if the string represents a string literal value.
	 * Empty string will return true.
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isStringLiteral(String str) {
		if(StringUtils.isEmpty(str)) return true;
		if (!str.startsWith("\"")) {
			return false;
		} 		
		int startPosition = 1;
		// Walks the quotes after the opening one. A quote preceded by an odd number of backslashes
		// counts as escaped and the scan goes on. The first unescaped quote must be the last character:
		// "\"ab\"" is true, "\"a\"b\"" is false and "\"a\\\"b\"" is true. A lone "\"" finds no
		// second quote and returns false.
		for(;;) {
			int i = str.indexOf('\"', startPosition);
			int slashes = 0;
			if(i < startPosition) {
				return false;
			}
			while (str.charAt(i - 1 - slashes) == '\\')
				slashes++;
			if(slashes % 2 == 0) {
				if(i == str.length() - 1) return true;
				return false;
			} 
			startPosition = i + 1;
		}		
	}

	/**
	 * Determines type of data passed into method. Whether an expression, a constant or a uda.
	 * 
	 * @param strData
	 * @return ActionEditorField.DATA_EXPRESSION, ActionEditorField.DATA_CONSTANT
	 * 			or ActionEditorField.DATA_VARIABLE
	 */
	public int getTypeOfData(String strData) {
 	 if (isUDA(strData)) 
 	 	return DATA_VARIABLE;
	 else if (isConstant(strData)) 
	 	return DATA_CONSTANT;
	 else 
	 	return DATA_EXPRESSION;
	}

	/**
	 * Return true the value is recognized as a constant by the stripping conditions.
	 */
	public boolean isConstant(String value) {
		// Null and empty count as the empty constant. Any UDA prefix anywhere in the text, even
		// inside quotes, rules out a constant.
		if(value == null || value.length() == 0) return true;
		if(value.indexOf(ExprBuilderConstants.UDA_PREFIX) != -1) return false;
		return isStringLiteral(value);
	}

	boolean isNumericStringLiteral(String value) {
		// Accepts a quoted number with optional spaces inside the quotes, for example "\" -3.5
		// \"".
		return isConstant(value) && value.matches("\"\\s*[-+]?\\d+(\\.\\d+)?\\s*\"");
	}

	/**
	 * True if the value is not a UDA or a constant.
	 * Returns false for empty string.
	 * @param value
	 * @return
	 */
	public boolean isExpression(String value) {
		return !(isUDA(value) || isConstant(value)); 
	}

	/**
	 * Returns true if value refers to a known UDA or application variable,
	 * either by name, by identifier or by sanitized name.
	 */
	public boolean isUDA(String value) {
		// udaNames is set by getUDAList and holds both UDA names and application variables, so
		// with none of either nothing is a UDA.
		if (udaNames == null || udaNames.isEmpty())
			return false;
		value = value.trim();
		if (value.startsWith(ExprBuilderConstants.UDA_PREFIX) || value.startsWith(ExprBuilderConstants.APP_VARIABLE_PREFIX)) {
			if(isUdaGetExpression(value)) {
				String dataName = value.substring(ExprBuilderConstants.UDA_GET_PREFIX.length(), value.length() - ExprBuilderConstants.UDA_GET_SUFFIX.length());
				// A get expression is matched against UDA names, the values of udaIDNameMap. On a
				// miss the identifier and sanitized-name lookups below still apply.
				if(udaIDNameMap.containsValue(dataName)) return true;
			}
			else if(isApplicationVariableExpression(value))			
			{			  
			  String variableName = value.substring(ExprBuilderConstants.APP_VARIABLE_PREFIX.length(), value.length() - ExprBuilderConstants.UDA_GET_SUFFIX.length());
			  Set<Object> applicationVariables = getApplicationVariables();
			  if(applicationVariables.contains(variableName))			  
			    return true;
			}
			        		
			String key = value.substring(ExprBuilderConstants.UDA_PREFIX.length());
			if (udaIDNameMap.containsKey(key))
				return true;
			if (reverseLookUp.containsKey(key))
				return true;
		}

		return false;
	}

	private boolean isUdaGetExpression(String value) {
		return value.startsWith(ExprBuilderConstants.UDA_GET_PREFIX) && value.endsWith(ExprBuilderConstants.UDA_GET_SUFFIX);
	}

	/**
	 * Set disable text color.
	 * @param tc
	 */
	public void setDisabledTextColor(Color tc) {
		txtValue.setDisabledTextColor(tc);
	}

	/**
	 * Give focus
	 */
	public void requestFocus() {
		txtValue.requestFocus();
	}

	/**
	 * Enable/disable ActionEditorField
	 * @param flag
	 */
	public void setEnabled(boolean flag) {
		txtValue.setEnabled(flag);
		cbxValue.setEnabled(flag);
		btnType.setEnabled(flag);

		// Enabling forces btnExp off in constant mode and on in expression mode. Otherwise btnExp
		// keeps its current state.
		if (flag) {
			String sMode = btnType.getActionCommand();
			if (sMode.equals("C"))
				btnExp.setEnabled(false);
			else if (sMode.equals("E"))
				btnExp.setEnabled(true);
		} else
			btnExp.setEnabled(flag);
	}

	/**
	 * Return the value of getPreferredSize
	 */
	public Dimension getPreferredSize() {
		return new Dimension(400, 25);
	}

	//invoked when one of the inside buttons is pushed
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();

		if (obj.equals(btnType))
			try {
				toggleButtonState((JButton) obj);
			} catch (Exception ex) {
				Log.println(0, "ActionEditorField.actionPerformed(): " + ex);
				WindowUtil.errDlg(21202, ex);
			}

		else if (obj.equals(btnExp)) {
				// The builder dialog edits expression2 in place. The result is read back once
				// show() returns and is committed as the expression.
				StringBuffer expression2 = new StringBuffer(txtValue.getText());
				ExprBuilderDataStore store = new ExprBuilderDataStoreImpl();
				store.setSession(wfSession);
				store.setPlan(plan); 
				store.setDocRepos(docRepos); 
				ExpressionBuilderDlg ebdlg = new ExpressionBuilderDlg(msgCat.getMsg("Expression Builder"),
																															store, expression2, 
																															wfSession.getLocale());  
				WindowUtil.center(ebdlg);																											
				ebdlg.show();
				txtValue.setText(JScriptScanner.getRepresentation(expression2.toString(), ""));
				if (txtValue.getLineCount() > 1)
					txtValue.setCaretPosition(0);
				endTextValue("E");
		} else if (obj.equals(cbxValue)) {
			setTextColor();
			// Picking a combo item commits it immediately as a variable expression.
			endTextValue("V");
		}
	}

	/**
	 * Returns the uda names followed by the application variables
	 * @return list of names
	 */
	public final List<String> getUDAList() {
		List<String> lstRet = new ArrayList<String>();
		// reverseLookUp is rebuilt on every call, while udaIDNameMap only gains entries.
		this.reverseLookUp = new Hashtable<String, String>();
		try {
			if (plan != null) {
				DataItemRef[] dataRefs;
				// Data item info held in WindowUtil takes precedence over the plan's own data
				// items.
				if (WindowUtil.getSettingDataItemInfo() == null)
					dataRefs = plan.getDataItemRefs();
				else
					dataRefs = WindowUtil.getSettingDataItemInfo().getDataItemRefs();

				if (dataRefs != null) {
					int iSize = dataRefs.length;
					for (int i = 0; i < iSize; i++) {
					  // Only UDAs accepted by the strategy appear in the combo and in the
					  // id-to-name map.
					  if(udaEnabledStrategy.isEnable(dataRefs[i])) {
							lstRet.add(dataRefs[i].getName());
							udaIDNameMap.put(dataRefs[i].getIdentifier(), dataRefs[i].getName());
					  }
					}
					reverseLookUp = UdaNameSanitizer.getReverseLookup(lstRet.toArray(new String[lstRet.size()]));
				}
			}

			lstRet = seperateAppVariables(lstRet);

		} catch (Exception e) {
			Log.println(0, "No UDAs will be populated.");
		}
		// On an exception udaNames keeps whatever was gathered before the failure.
		udaNames = lstRet;
		return lstRet;
	}
	
	
	private List<String> seperateAppVariables(List<String> lstRet)
	{
        if(lstRet == null)
        {
            return null;
        }
		
		// Application variables are sorted and wrapped in percent signs, so "Rate" is listed as
		// "%Rate%" after all UDA names.
		List appVar = new ArrayList(getApplicationVariables());
		if (appVar.isEmpty()) {
			return lstRet;
		}

		List<String> totalAppVarList = new ArrayList<String>(lstRet);
		Collections.sort(appVar);
		Iterator iterator = appVar.iterator();
		while (iterator.hasNext()) {
			String string = APP_VARIABLE_UDA_PREFIX + (String) iterator.next() + APP_VARIABLE_UDA_PREFIX;
			totalAppVarList.add(string);

		}
		return totalAppVarList;
	}
	
	private Set<Object> getApplicationVariables()
	{
        // The file is reloaded on every call. With no root directory, or on any failure, including
        // a helper that could not be created in the constructor, this yields an empty set.
        String destDirectory = LocalDMSInfo.getRootDirectory();
        if(destDirectory == null)
        {
          return new HashSet<Object>();
        }
        
        Set<Object> appVar = null;
		try
		{
		  String filePath = destDirectory + "/" + msgCat.getMsg(APP_VARIABLE_FILE_NAME);
		  appVairableHelper.load(new File(filePath));
		
          Map<Object, Object> appVariables = appVairableHelper.getVariableList();
          appVar = appVariables.keySet();
        } 
		catch (Exception e) 
		{
		  Log.println(0, "Failed to get application variables");
		  return new HashSet<Object>();
        }
		return appVar;
	}

	// grey out values that cannot be displayed
	protected void setTextColor()
	{
		if(txtValue.isVisible()){
			if (txtValue.getText().trim().equals(cantDisplay))
				txtValue.setForeground(Color.lightGray);
			else
				txtValue.setForeground(Color.black);
			return;
		}
		else if(cbxValue.isVisible()){
			// No selection and the placeholder are both greyed.
			if(cbxValue.getSelectedIndex() == -1){
				cbxValue.setForeground(Color.lightGray);
			}
			else if(((String)cbxValue.getSelectedItem()).equals(cantDisplay)){
				cbxValue.setForeground(Color.lightGray);
			}
			else{
				cbxValue.setForeground(Color.black);
			}
			return;
		}		
	}

	/**
	 * Given a string, replaces all occurrences of old in the string with
	 * new_str.
	 * @param str the string to modify.
	 * @param old the string that should be replaced.
	 * @param new_str the string to replace old with.
	 * @return the modified string.
	 */
	public static String replace(final String str, final String old, final String new_str) {
		int pos;
		int i = 0;
		StringBuffer newStr = new StringBuffer();
		while ((pos = str.indexOf(old, i)) >= 0) {
			newStr.append(str.substring(i, pos));
			newStr.append(new_str);
			i = pos + old.length();
		}
		newStr.append(str.substring(i));
		return newStr.toString();
	}
	
	private void buildUI() {
		btnType = new JButton();
		cbxValue = new WidePopupComboBox();
		// The combo is filled once here, UDAs first and then application variables. endUdaValue
		// relies on that order.
		List<String> list = getUDAList();
		for (String item:list) {
			cbxValue.addItem(item);
		}

		btnExp = new JButton();
		txtValueScrollPane = createTextValueScrollPane();

		setLayout(new GridBagLayout());

		btnType.setActionCommand("C");
		btnType.setIcon(constIcon);

		btnType.setMinimumSize(new Dimension(25, 25));
		btnType.setMaximumSize(new Dimension(25, 25));
		GridBagConstraints gb = new GridBagConstraints();
	    gb.anchor = GridBagConstraints.NORTHWEST;
	    add(btnType, gb);

		txtValueScrollPane.setMinimumSize(new Dimension(0, 25));
		cbxValue.setMinimumSize(new Dimension(0, 25));

	    gb = new GridBagConstraints();
	    gb.gridx = 1;
	    gb.gridy = 0;
	    gb.fill = GridBagConstraints.HORIZONTAL;
	    gb.anchor = GridBagConstraints.NORTHWEST;
	    gb.weightx = 1.0;
	    gb.insets = new Insets(0, 7, 0, 0);    
	    // The text area and the combo share grid cell (1,0). Visibility decides which one is
	    // shown.
	    add(txtValueScrollPane, gb);
	    add(cbxValue, gb);

	    btnExp.setText(msgCat.getMsg("A+B.."));
	    gb = new GridBagConstraints();
	    gb.gridx = 2;
	    gb.gridy = 0;
	    gb.anchor = GridBagConstraints.NORTHWEST;
	    gb.insets = new Insets(0, 7, 0, 0);
	    add(btnExp, gb);

		btnExp.setMinimumSize(new Dimension(70, 25));
		btnExp.setMaximumSize(new Dimension(32767, 25));
	
		btnType.addActionListener(this);
		btnExp.addActionListener(this);
		cbxValue.addActionListener(this);
		
		// The field starts in constant mode, so the expression builder is off and the combo
		// hidden.
		btnExp.setEnabled(false);
		cbxValue.setVisible(false);
	}

	private JScrollPane createTextValueScrollPane() {
	  txtValue = new JTextArea();
	  JScrollPane scrollPane = new JScrollPane(txtValue, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	  // Must be set before prepareTooltip, whose listener measures text with these metrics.
	  textValueFontMetrics = this.getFontMetrics(txtValue.getFont());
	  prepareTooltip();
	  enableTrimNewLinesFilter(true);
	  txtValue.addKeyListener(new MyKeyListener());
	  txtValue.addMouseListener(new MyMouseListener());
	  txtValue.addFocusListener(new myFocusListner());
	  scrollPane.setViewportView(txtValue);
	  return scrollPane;
	}

  private void prepareTooltip()
  {
    txtValue.getDocument().addDocumentListener(new DocumentListener(){
      public void changedUpdate(DocumentEvent e)
      {
        setTooltip();
      }
      
      public void insertUpdate(DocumentEvent e)
      {
        setTooltip();
      }
      
      public void removeUpdate(DocumentEvent e)
      {
        setTooltip();
      }
      
      private void setTooltip()
      {
        // The full text goes into a tooltip when it spans several lines or is wider than the
        // visible pane, since both scrollbars are off.
        txtValue.setToolTipText(isWholeTextShown()? null : getHtmledText());
      }
      
      private boolean isWholeTextShown()
      {
        if(txtValue.getLineCount()>1) {
          return false;
        }
        return textValueFontMetrics.stringWidth(txtValue.getText()) < txtValueScrollPane.getWidth();
      }
      
      private String getHtmledText() {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><body><pre>");
        sb.append(replace(replace(replace(txtValue.getText(), "&", "&amp;"), "<", "&lt;"), ">", "&gt;"));
        sb.append("</pre></body></html>");
        return sb.toString();
      }
    });
  }
	
  
  private void enableTrimNewLinesFilter(boolean flag) {
	  DocumentFilter documentFilter = flag ? trimNewLinesFilter : null;
	  ((AbstractDocument.class.cast(txtValue.getDocument()))).setDocumentFilter(documentFilter);  	  
  }
	
	//========Main========//
	public static void main(String args[]) throws Exception {
		JFrame jf = new JFrame();		
		jf.getContentPane().setLayout(new FlowLayout());
		jf.setSize(500, 250);
		JPanel parent = new JPanel(new GridLayout(7, 1));
		jf.getContentPane().add(parent);
		parent.setBounds(0, 0, 500, 350);
		jf.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}
		});

		String conf = "Taskmanager.conf";
		String HostName = "HostName";
		String User = "bpm";
		String Pass = "PASSWORD_PLACEHOLDER";

		BufferedReader fr = new BufferedReader(new FileReader("D:\\Fujitsu\\LEserverForJUnit\\" + conf));
		String line = null;
		Properties keepProp = null;
		Properties prop = new Properties();
		String lStr = fr.readLine();
		while (lStr != null) {
			int pos = lStr.indexOf('=');
			String key, value;
			if (pos != -1 && lStr.charAt(0) != '#') {
				key = lStr.substring(0, pos);
				value = lStr.substring(pos + 1);
				prop.setProperty(key.trim(), value.trim());
			}
			lStr = fr.readLine();
		}
		keepProp = prop;
		String hostname = keepProp.getProperty(HostName);

		WFSession wfSession = WFObjectFactory.getWFSession();
		wfSession.initForApplication(null, keepProp);
		wfSession.logIn(hostname + "Flow", User, Pass);
		String home = java.lang.System.getProperties().getProperty("user.home");
		DocRepository docRepos = WFObjectFactory.getDocRepository(WFObjectFactory.getDMS(wfSession, User, Pass), home);

		Plan plan = WFObjectFactory.getPlan();
		plan.setWFSession(wfSession);
		plan.startEdit();
		plan.addDataItemRefWithId("id1","var1","STRING");
		plan.addDataItemRefWithId("id2","var2","STRING");
		plan.addDataItemRefWithId("id3","var3","STRING");
		plan.addDataItemRefWithId("id4","var 004","STRING");
		
		ActionEditorField aef=new ActionEditorField(wfSession, plan, docRepos);
		aef.setText("uda.var3");
		parent.add(aef);

		JTextField field1 = new JTextField();
		JTextField field2 = new JTextField();

		parent.add(new JLabel(" "));

		JButton jbtget = new JButton("getExpression");
		parent.add(jbtget);
	    jbtget.setActionCommand("getExpression");
	    jbtget.addActionListener(aef.getTestActionAdapter(field1, field2));
	    parent.add(field1);

		parent.add(new JLabel(" "));

		JButton jbtset = new JButton("setExpression");
		parent.add(jbtset);
	    jbtset.setActionCommand("setExpression");
	    jbtset.addActionListener(aef.getTestActionAdapter(field1, field2));
	    parent.add(field2);
	    

		jf.show();
	}
	
	public TestActionAdapter getTestActionAdapter(JTextField jTextField,JTextField jTextField2){
		// The adapter is created once, and the fields passed on later calls are ignored.
		if(taa == null)
		    taa = new TestActionAdapter(this,jTextField,jTextField2);
		return taa;
	}
	
	private static class TestActionAdapter implements ActionListener{
		private final ActionEditorField af;
		private final JTextField tfget;
		private final JTextField tfset;
		
		public TestActionAdapter(ActionEditorField af, JTextField jTextField, JTextField jTextField2){
			this.af = af;
			tfget = jTextField;
			tfset = jTextField2;
		}
		
		public void actionPerformed(ActionEvent evt){
			if(evt.getActionCommand().equals("getExpression")){
				tfget.setText(af.getExpression());
			}
			if(evt.getActionCommand().equals("setExpression")){
				try{
					af.setText(tfset.getText());
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}			
		}
	}

	private class TrimNewLinesFilter extends DocumentFilter {
		public void replace(DocumentFilter.FilterBypass fb, int offset, int length,
				String text, AttributeSet attrs) throws BadLocationException {
			String replacement = text;
			// Only in constant mode: inserted or pasted text loses its leading and trailing CR/LF,
			// so "\nabc\n" becomes "abc".
			if(text != null && isConstantMode()) {
				replacement = text.replaceAll("^[\\r\\n]+|[\\r\\n]+$", "");
			}
			fb.replace(offset, length, replacement, attrs);
		}

		private boolean isConstantMode() {
			return btnType.getActionCommand().equals("C");
		}
	}
	
	private class myFocusListner extends FocusAdapter{
		public void focusGained(FocusEvent evt){
			if(((JTextComponent)evt.getSource()).getText().trim().equals(cantDisplay)){
			    ((JTextComponent)evt.getSource()).selectAll();
			}
		}
		
		public void focusLost(FocusEvent evt){
			// Commits using the current mode. Leaving while the placeholder shows keeps the stored
			// expression.
			if(!((JTextComponent)evt.getSource()).getText().trim().equals(cantDisplay)){
				endTextValue(null);
			}
		}
	}
	
	private class MyMouseListener extends MouseAdapter{
		public void mouseClicked(MouseEvent e){
			if(e.getSource().equals(txtValue)){
				if(txtValue.getText().trim().equals(cantDisplay))
					txtValue.selectAll();
			}
		}
	}
	
	private class MyKeyListener implements KeyListener{
		public void keyPressed(KeyEvent e){
			// Selecting the placeholder first makes the typed key replace it.
			if(txtValue.getText().trim().equals(cantDisplay)){
				txtValue.selectAll();
			}
		}

		public void keyReleased(KeyEvent e){
			setTextColor();
		}

		public void keyTyped(KeyEvent e){
		}
	}
}
