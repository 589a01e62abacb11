package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.javascript.JScriptScanner;
import com.belnonex.iflow.gui.planview.ExpressionBuilderDlg;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.ExprBuilderDataStoreImpl;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is an extension of JPanel combining a mode switch button
 * (constant / expression), a text area and an expression builder button.
 * */

public class ActionEditorTA extends JPanel implements ActionListener
{

    /** The Constant serialVersionUID. */

    private static final long serialVersionUID = 1L;

    /**
     * Constant to represent an expression value
     */
    public static final int DATA_EXPRESSION = 0 ;

    /**
     * Constant to represent a constant value
     */
    public static final int DATA_CONSTANT = 1 ;

    /**
     * Constant to represent a variable value
     */
    public static final int DATA_VARIABLE = 2 ;

    /**
     * CONSTANT represents the gif for a click type button.
     */
    private static final String CONSTANT = "const.gif"  ;

    /**
     * EXPRESSION represents the gif for a click type button.
     */
    private static final String EXPRESSION = "exp.gif";

    /**
     * VARIABLE represents the gif for a click type button.
     */
    private static final String VARIABLE = "var.gif";

    private final MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    private JButton btnType;
    private JButton btnExp;

    private Plan plan;
    private WFSession wfSession;
    private DocRepository docRepos;

    /** The constant icon. */
    private ImageIcon constIcon;

    /** The exp icon. */
    private ImageIcon expIcon;

    /** The var icon. */
    private ImageIcon varIcon;

    /**
     * Represents the constant or the expression string.
     */
    private String expression = "";

    private String cantDisplay = "-- Cannot Display --";

    /**
     * the private instance of the text area.
     */
    private JTextArea txtArea ;

    private ActionEditorTA()
    {

    }

    public ActionEditorTA(WFSession wfSession, Plan plan, DocRepository docRepos)
    {
        Resources res = new Resources(this);

        constIcon = new ImageIcon(res.getImage("const.gif"));
        varIcon = new ImageIcon(res.getImage("var.gif"));
        expIcon = new ImageIcon( res.getImage("exp.gif"));

        this.plan = plan;
        this.wfSession = wfSession;
        this.docRepos = docRepos;

        // All comparisons against the placeholder use this localized text. The text area must show
        // exactly this string for it to be recognized.
        cantDisplay = msgCat.getMsg("-- Cannot Display --");

        buildUI();
    }

    /**
     * Sets the bounds.
     *
     * @param x the x
     * @param y the y
     */
    public void setBounds(int x,int y)
    {
        // The width and height are fixed at 400 x 337, whatever the caller's layout is.
        super.setBounds(x, y,400,337);
    }

    /**
     * Get the string in the text area.
     *
     * @return formatted text
     */
    public String getText()
    {

        String temp = "";

        // Text is returned only in "E" or "C" mode. It is trimmed before escaping, and the
        // placeholder shown for undisplayable constants comes back as "".
        String btnCommand = btnType.getActionCommand();

        if(("E".equals(btnCommand)) || ("C".equals(btnCommand)))
        {
            // Escape the command and if it displays -- Cannot Display --
            // inside the textfield.
            temp = escapeChar(txtArea.getText().trim());
        }

        if (temp.equals(cantDisplay)) temp = "" ;

        return temp;
    }

    /**
     * escapeChar escapes the following characters
     * \b backspace
     * \t tab
     * \n line feed
     * \f form feed
     * \r carriage return
     * \\ backslash
     *
     * @param temp the given string where escape characters might be.
     * @return the string with the escape characters escaped.
     */
    public String escapeChar(String temp)
    {
        StringBuffer expr = new StringBuffer();
        int len = temp.length();
        int last = 0;
        String replacement = null;

        // Copies unchanged runs in bulk: last marks the first character not yet copied. For
        // example, "x<tab>y" becomes "x\ty", with a backslash and a 't' in place of the tab.
        for (int i = 0; i < len; i++)
        {
            switch (temp.charAt(i))
            {
                case '\b':
                    replacement = "\\b";
                    break;
                case '\t':
                    replacement = "\\t";
                    break;
                case '\n':
                    replacement = "\\n";
                    break;
                case '\f':
                    replacement = "\\f";
                    break;
                case '\r':
                    replacement = "\\r";
                    break;
                case '\\':
                    replacement = "\\\\";
                    break;
                default:
                    // Ordinary characters skip the flush below and stay in the pending run.
                    continue;
            }

            if (replacement != null)
            {
                if (i > last)
                    expr.append(temp.substring(last, i));
                expr.append(replacement);
                last = i + 1;
                replacement = null;
            }
        }

        // Flushes the tail after the last escaped character. With no escapable characters, this
        // copies the whole input.
        if (len > last)
            expr.append(temp.substring(last));

        return expr.toString();
    }

    /**
     * Gets the expression.
     *
     * @return the expression
     */
    public String getExpression()
    {
        return expression ;
    }

    /**
     * Gets the mode of the text area.
     *
     * @return the action command of the mode button (C or E).
     */
    public String getMode()
    {
        return btnType.getActionCommand() ;
    }

    /**
     * Selects all the text present in the text area.
     **/
    public void selectAll()
    {
        txtArea.selectAll();
    }

    /**
     * Sets the text in the text area. The text to be set is first processed
     * to find out what type of data it is, EXPRESSION or CONSTANT.
     * The switch is then set to the corresponding type.
     *
     * @param text the new text
     * @throws Exception the exception
     */
    public void setText(String text) throws Exception
    {
        // The raw value is kept in expression, while a constant is shown unquoted in the text
        // area.
        this.expression = text;
        String textX = text;

        // An empty value counts as a constant, so it switches to "C" mode and the builder button
        // is disabled.
        if(isConstant(text))
        {
            //Remove Quotes, using JSConversions to handle the reverse escape
            textX = JSConversions.unquote4JS(text);

            btnType.setActionCommand("C");
            btnType.setIcon(constIcon);
            txtArea.setVisible(true);
            btnExp.setEnabled(false);
            txtArea.setText(textX);

        }

        else if(isExpression(text))
        {
            btnType.setActionCommand("E");
            btnType.setIcon(expIcon);

            txtArea.setVisible(true);
            btnExp.setEnabled(true);
            txtArea.setText(text);
        }
        else
            txtArea.setText(text);
    }

    /**
     * Called when user changes the switch type. Based on the mode a suitable
     * text to be displayed in the text area is set. Also the switch type
     * icon is changed
     *
     * @param modeButton
     *            the button which corresponds to the mode
     * @throws Exception the exception
     */
    private void toggleButtonState(JButton modeButton) throws Exception
    {
        String mode = modeButton.getActionCommand();

        String switchMode = "";
        // The text is saved in the outgoing mode's form before the mode changes. startTextValue
        // then renders that saved value in the new mode. Swapping these calls would show a stale
        // value.
        endTextValue(mode);

        if("E".equals(mode))
        {
            switchMode = "C";
            modeButton.setIcon(constIcon);

            txtArea.setEnabled(true);
            txtArea.setVisible(true);
            btnExp.setEnabled(false);

        }
        else if("C".equals(mode))
        {
            switchMode = "E";
            modeButton.setIcon(expIcon);
            txtArea.setVisible(true);
            if (!txtArea.isEnabled()) txtArea.setEnabled(true);
            btnExp.setEnabled(true);
        }

        modeButton.setActionCommand(switchMode);
        startTextValue(switchMode);
        setTextColor();
    }

    /**
     * End text value.
     *
     * @param switchMode the switch mode
     */
    private void endTextValue(String switchMode)
    {
        String currentMode = switchMode;

        // A null or empty mode means the button's current mode, which is how focus loss saves the
        // text.
        if (StringUtils.isEmpty(switchMode))
            currentMode = btnType.getActionCommand();

        if("E".equals(currentMode))
        {

            expression = txtArea.getText();
        } else
        if(("C".equals(currentMode)) && (!txtArea.getText()
                .equals(cantDisplay)))
        {

            //Don't add quote if it is a numeric
            if(isNumeric(txtArea.getText()) && isNumberLiteral(txtArea.getText()))
                expression = txtArea.getText();
            else
                expression = JSConversions.quote4JS(txtArea.getText());

        }
    }

    /**
     * Start text value.
     *
     * @param mode the mode
     * @throws Exception the exception
     */
    private void startTextValue(String mode) throws Exception
    {
        if("E".equals(mode))
        {
            txtArea.setText(expression);
        } else
            if("C".equals(mode))
            {
                //If Expression contains \n (new line) then
                //str mode will show " -- Cannot Display -- "
                if(expression.trim().indexOf('\n') != -1)
                {
                    txtArea.setText(cantDisplay);
                    return;
                }

                // Only a bare number or a single quoted literal can be shown as a constant.
                // Anything else, such as a UDA reference, shows the placeholder.
                if(isNumeric(expression) && isNumberLiteral(expression))
                    txtArea.setText(expression);

                //Check whether it is a valid string constant
                //If so, un-escape it and replace
                else if(isStringLiteral(expression))
                {
                    String unquoteStr = JSConversions.unquote4JS(expression);
                    txtArea.setText(unquoteStr);
                }
                else
                    txtArea.setText(cantDisplay);

            }
    }

    /**
     * Tests if the String contains a number.
     *
     * @param stringToBeTested
     *            represents the string to be tested.
     * @return true if the value is numeric.
     */
    public static boolean isNumeric(String stringToBeTested)
    {

        // Null and "" are not numeric. Only the character set is checked, so "-12.5" passes and
        // "1e3" does not.
        if ((stringToBeTested != null) && (stringToBeTested.length() > 0))
        {
            for(int i = 0; i < stringToBeTested.length(); i++)
            {

                char ch = stringToBeTested.charAt(i);

                if(((ch >= '0') && (ch <= '9')) || (ch == '.') || (ch == '-')
                        || (ch == '+'))
                {
                    continue;
                }
                return false;
            }
            return true;
        }

        return false;
    }

    private static boolean isNumberLiteral(String value)
    {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Checks if is string literal. Escaped double quotes inside the
     * literal are skipped.
     *
     * @param value the value
     * @return true, if is string literal
     */
    public static boolean isStringLiteral(String value)
    {
        // Empty counts as a literal so that this agrees with isConstant.
        if (StringUtils.isEmpty(value))//Control to be compliant with isConstant
            return true;

        if (!value.startsWith("\""))
        return false;

        // The search starts after the opening quote. Each quote preceded by an odd number of
        // backslashes is skipped, and the first other quote must be the last character. For example, "a\"b" is
        // true, while "a"b is false.
        int prev = 1;
        do {
            int next = value.indexOf("\"", prev);
            // No closing quote was found (indexOf returned -1), as for a lone opening quote.
            if (next < prev)
                return false;

            int slashes = 0;
            while (value.charAt(next - 1 - slashes) == '\\')
                slashes++;

            if (slashes % 2 == 0) //found
                return (next == (value.length() - 1));

            prev = next + 1;
        } while (true);
    }

    /**
     * This method returns the constant for the type of the text.
     * DATA_CONSTANT is returned for a constant, DATA_EXPRESSION otherwise.
     *
     * @param valueToBeTested
     *            the value to be tested
     * @return the type of data which the value is
     */
    public int getTypeOfData(String valueToBeTested)
    {

        if(isConstant(valueToBeTested))
            return DATA_CONSTANT;

        else
            return DATA_EXPRESSION;

    }

    /**
     * This method tests if the value is a constant.
     *
     * @param valueToBeTested
     *            represents the string to be tested.
     * @return true if the value is a constant.
     */
    public boolean isConstant(String valueToBeTested)
    {
        if (StringUtils.isEmpty(valueToBeTested))
            return true;

        //Contains a UDA reference
        if (valueToBeTested.indexOf("uda.") != -1)
            return false;

        //Check whether it is a valid string constant

        return isStringLiteral(valueToBeTested);
    }

    /**
     * This method tests if the value is a expression.
     *
     * @param valueToBeTested
     *            represents the string to be tested.
     * @return true if the value is a expression.
     */
    public boolean isExpression(String valueToBeTested)
    {

        return !isConstant(valueToBeTested);
    }

    /** Set the disabled color of text. */
    public void setDisabledTextColor(Color setColor)
    {
        txtArea.setDisabledTextColor(setColor);

    }

    /** Sets the focus on the text area. */
    public void requestFocus()
    {
        txtArea.requestFocus();
    }

    /**
     * Sets the enabled.
     *
     * @param enabled the new enabled
     */
    public void setEnabled(boolean enabled)
    {
        txtArea.setEnabled(enabled);
        btnType.setEnabled(enabled);
        // Enabling disables the builder button in "C" mode and enables it in "E" mode.
        if (enabled) {
            btnExp.setEnabled(!btnType.getActionCommand().equals("C"));
        }
        else
            btnExp.setEnabled(enabled);
    }

    /**
     * Gets the preferred size.
     *
     * @return the preferred size
     */
    public Dimension getPreferredSize()
    {
        // The preferred height is one button row (25 pixels) even though the text area wraps.
        return new Dimension(400, 25) ;
    }

    /** Action Performed. */
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        // A failed toggle is logged and reported in an error dialog rather than thrown out of the
        // event handler.
        if (source.equals(btnType)){
            //ActionListener for switch button
            try{
                toggleButtonState((JButton)source);
            }catch(Exception e){
                Log.println(0, "ActionEditorTA.actionPerformed(): " + e);
                WindowUtil.errDlg(21202, e);
            }
        }
        else if (source.equals(btnExp)){
            //ActionListener for Expression Builder button

            String value1 = "";

            //Get expression text from the text area
            String editorValue = txtArea.getText();

            //Buffer receiving the edited expression
            StringBuffer editorValueSB = new StringBuffer(editorValue);

            ExprBuilderDataStore dataStore = new ExprBuilderDataStoreImpl();
	        dataStore.setSession(wfSession);
	        dataStore.setPlan(plan);
	        dataStore.setDocRepos(docRepos);

            ExpressionBuilderDlg expBuilderDialog =
                new ExpressionBuilderDlg(msgCat.getMsg("Expression Builder"),
                                         dataStore,
                                         editorValueSB, wfSession.getLocale());

            WindowUtil.center(expBuilderDialog);
            expBuilderDialog.show();

            //Ensure UDA expression in representation format
            String value = JScriptScanner.getRepresentation(editorValueSB.toString(), "");
            txtArea.setText(value);
            endTextValue("E");
        }
    }

    /**
     * Sets the text color.
     */
    private void setTextColor()
    {
        //HighLight if text could not be displayed
        int currentMode = 0;

        // Placeholder text is shown in light gray so it stands apart from real constants.
        if(txtArea.isVisible())
        {

            if(txtArea.getText().trim().equals(cantDisplay))
            {

                txtArea.setForeground(Color.lightGray);
            } else
            {
                txtArea.setForeground(Color.black);
            }
            return;
        }
    }

    /**
     * Replaces every occurrence of sfind in stext by reps.
     *
     * @param stext the stext
     * @param sfind the sfind
     * @param reps the reps
     * @return the java.lang. string
     */
    public static String replace(String stext , String sfind , String reps)
    {

        int i = 0 , j = 0 ;

        StringBuffer mysb = new StringBuffer();

        // Matches are replaced left to right without overlap. For example, replace("aaa", "aa",
        // "b") gives "ba".
        while( ( i = stext.indexOf( sfind, j) ) >= 0 )
        {

            mysb.append(stext.substring(j, i));

            mysb.append(reps);

            j = i + sfind.length();

        }

        mysb.append(stext.substring(j));

        return mysb.toString();
    }

    /**
     * Builds the ui.
     */
    private void buildUI()
    {
        GridBagLayout gridBagLayout;
        GridBagConstraints gridBagConstraints;

        setSize(400, 340);

        gridBagLayout = new GridBagLayout();
        gridBagConstraints = new GridBagConstraints();
        setLayout(gridBagLayout);

        // The layout!
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;

        //JButton initialization
        btnType = new JButton();
        // The editor starts in "C" mode with the constant icon, which matches the builder button
        // being disabled at the end of buildUI.
        btnType.setActionCommand("C");

        btnType.setIcon(constIcon);

        Dimension d = new Dimension(25, 25);

        btnType.setSize(d);

        btnType.setPreferredSize(d);
        btnType.setMaximumSize(d);
        btnType.setMinimumSize(d);

        gridBagLayout.setConstraints(btnType, gridBagConstraints);
        add(btnType);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        // The text area takes all extra space, with 7 pixels between it and the mode button.
        gridBagConstraints.insets = new java.awt.Insets(0,7,2,2);
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;

        JScrollPane taScrollPane = new JScrollPane();
        taScrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        txtArea = new JTextArea();
        txtArea.setLineWrap(true);
        txtArea.setWrapStyleWord(true);

        //Add it into scroller
        taScrollPane.getViewport().setView(txtArea);
        taScrollPane.setSize(297, 200);


        gridBagLayout.setConstraints(taScrollPane, gridBagConstraints);
        add(taScrollPane );

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor=GridBagConstraints.NORTHWEST;
        //Reset fill constraint here
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.ipadx = 8;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new java.awt.Insets(0,7,2,0);

        btnExp = new JButton();
        btnExp.setText(msgCat.getMsg("A+B.."));
        btnExp.setSize(70,25);

        gridBagLayout.setConstraints(btnExp,gridBagConstraints);
        add(btnExp);

        //Action Listener assignment
        btnType.addActionListener(this);
        btnExp.addActionListener(this);
        txtArea.addKeyListener(new MyKeyListener());
        txtArea.addMouseListener(new MyMouseListener());
        txtArea.addFocusListener(new myFocusListner());

        btnExp.setEnabled(false);
    }

    /** The main method for testing. */
    public static void main(String[] args)
    {
        JDialog dialog = new JDialog();
        dialog.getContentPane().setLayout(new FlowLayout());

        dialog.setSize(500, 250);

        //Create a JPanel Object and set it to FlowLayout
        JPanel jp = new JPanel(new FlowLayout());

        //Adding the panel to dialog
        dialog.getContentPane().add(jp);
        jp.setBounds(0,0,500,250);

        // Demo with no session, plan or repository.
        ActionEditorTA txtAreaExp = new ActionEditorTA(null, null, null);
        jp.add(txtAreaExp);
        txtAreaExp.setBounds(25, 25, 0, 0);
        dialog.setVisible(true);

    }

    /**
     * mouse listener
     */
    private class MyMouseListener extends MouseAdapter
    {

        public void mouseClicked(MouseEvent evt)
        {
            Object eventSource = evt.getSource();
            if (eventSource.equals(txtArea)){
                // Clicking on the placeholder selects it all, so the next input replaces it.
                if(txtArea.getText().trim().equals(cantDisplay))
                {

                    txtArea.selectAll();
                }
            }
        }
    }

    /**
     * key listener
     */
    class MyKeyListener implements KeyListener
    {

        public void keyTyped(KeyEvent evt)
        {

        }

        public void keyPressed(KeyEvent evt)
        {
            // Selecting the placeholder on key press lets typed text overwrite it instead of
            // appending.
            if(txtArea.getText().trim().equals(cantDisplay))
            {

                txtArea.selectAll();
            }
        }

        /* (non-Javadoc)
         * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
         */
        public void keyReleased(KeyEvent evt)
        {
            // The colour is refreshed after each key so that replaced placeholder text turns
            // black.
            setTextColor();
        }
    }

    //Selects the text on focus when it cannot be displayed,
    //stores the value on focus loss otherwise
    private class myFocusListner extends FocusAdapter
    {

        public void focusGained(FocusEvent evt)
        {
            Object eventSource = evt.getSource();
            if(((JTextArea) eventSource).getText().trim().equals(cantDisplay))
            {
                ((JTextArea)eventSource).selectAll();
            }
        }

        public void focusLost(FocusEvent evt)
        {
            Object evtSrc = evt.getSource();
            // Focus loss does not save the placeholder, which keeps the stored value intact.
            if(((JTextArea) evtSrc).getText().trim().equals(cantDisplay))
            {

                return;
            }
            else
                endTextValue(null);
        }
    }
}
