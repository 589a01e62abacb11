package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.TextFieldValidator;
import com.belnonex.iflow.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/********************************************************************************
 *  This class is the base for most of the ActionEditors specialized in editing actions
 *  using a graphical user interface (e.g. a Dialog)
 ********************************************************************************/

public abstract class GraphicalActionEditorImpl extends ActionEditorImpl implements ActionListener {

    /**
     * UI dimension constants
     */
    protected static final Dimension BUTTON_SIZE = new Dimension(110, 28);
    
    /**
     * Matched exactly in isRemoveErrorPanel. A factory named exactly "ERROR" keeps the error panel
     * only when there is an activity.
     */
    private static final String FACTORY_NAME_ERROR = "ERROR";
    /**
     * Matched as a suffix. Any factory name ending in ".ERROR" keeps the error panel, so "x.ERROR"
     * keeps it but "xERROR" does not.
     */
    private static final String FACTORY_NAME_DOT_ERROR = ".ERROR";

    /**
     * Whether to display the dialog or not. True by default.
     */
    private boolean isShow = true;

    protected final JLabel lblName = new JLabel();
    protected final JTextField txtName = new JTextField();
    protected final JLabel lblDescription = new JLabel();
    protected final JTextArea txtDescription = new JTextArea();
    private JDialog dialog;
    private JTabbedPane tabbedPane;
    private ErrorHandlingPanel errorPanel;

    private Frame frame;

    protected JButton btnOk;
    protected JButton btnCancel;
    protected JButton btnHelp;

    /**
     * Field initializers run before the constructor body, so both validators exist by the time the
     * constructor calls the limit setters.
     */
    protected TextFieldValidator nameValidator = new TextFieldValidator(txtName, TextFieldValidator.STRING);
    protected TextFieldValidator descriptionValidator = new TextFieldValidator(txtDescription, TextFieldValidator.STRING);
    private int maxNameLength;
    private int maxDescriptionLength;
    /**
     * Evaluated as a field initializer, after the superclass constructor, so msgCat must already
     * be usable at that point.
     */
    private String defaultNamePrefix = msgCat.getMsg("action_"); //$NON-NLS-1$

    public GraphicalActionEditorImpl() {
        super();
        // These setters also push the limits into the validators, so the stored maximums and the
        // validator limits always agree.
        setMaxNameLength(64);
        setMaxDescriptionLength(256);
        // Wrap the description text at word boundaries
        txtDescription.setLineWrap(true);
        txtDescription.setWrapStyleWord(true);
        txtDescription.setRows(1);
    }

    /**
     * Every button routes through here. On OK, a blank name is replaced before the subclass sees
     * the event, so subclass OK handling never gets an empty name.
     */
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOk && isEmptyName()) {
            setDefaultName();
        }
        processActionEvent(e);
    }

    protected abstract void processActionEvent(ActionEvent e);

    protected void setDefaultName() {
        // The name is the prefix followed by the current time in milliseconds. Subclasses that
        // override getDefaultNamePrefix change the prefix used here.
        txtName.setText(getDefaultNamePrefix() + System.currentTimeMillis());
    }

    protected boolean isEmptyName() {
        // A name of only whitespace counts as empty.
        return txtName.getText().trim().length() == 0;
    }

    protected int getMaxDescriptionLength() {
        return maxDescriptionLength;
    }

    private void setMaxDescriptionLength(int maxDescriptionLength) {
        this.maxDescriptionLength = maxDescriptionLength;
        descriptionValidator.setLimits(0, maxDescriptionLength);
    }

    protected int getMaxNameLength() {
        return maxNameLength;
    }

    private void setMaxNameLength(int maxNameLength) {
        this.maxNameLength = maxNameLength;
        nameValidator.setLimits(0, maxNameLength);
    }

    protected String getDefaultNamePrefix() {
        return defaultNamePrefix;
    }

    protected void setDefaultNamePrefix(String defaultNamePrefix) {
        this.defaultNamePrefix = defaultNamePrefix;
    }

    public final void setTruncatedName(String argName) {
        // Cuts to the first maxNameLength characters. With the default of 64, a 70-character name
        // keeps its first 64. The text is set directly, without going through the validator.
        txtName.setText(argName.length() > maxNameLength ? argName.substring(0, maxNameLength) : argName);
    }

    // //////////////////////////////////////////////////////////
    // //// UI Related Methods ////
    // //////////////////////////////////////////////////////////

    /**
     * Creates the UI objects
     * 
     * @param title
     */
    protected void createDialog(String title, int width, int height) {
        // Builds the dialog but leaves it hidden. It is modal, so showing it blocks until it is
        // disposed. This editor is registered as its window listener until disposeDialog.
        this.dialog = ActionDialogSimpleFactory.create();
        dialog.setTitle(title);
        dialog.setSize(width, height);
        dialog.setModal(true);
        dialog.setResizable(true);
        dialog.setVisible(false);
        dialog.addWindowListener(this);
        tabbedPane = new JTabbedPane();
        JPanel buttonPanel = createButtonPanel();

        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(tabbedPane, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // The error panel is added before any subclass tab. addTab inserts new tabs ahead of it,
        // so it stays the last tab.
        errorPanel = new ErrorHandlingPanel(action, inEditMode, tabbedPane);
        // Add the error panel as the last tab in the dialog
        tabbedPane.addTab(msgCat.getMsg("ErrorHandlingPanel_PanelTitle"), errorPanel);
        errorPanel.setVisible(false);
    }

    /**
     * Shows the dialog after centering it within the studio frame
     */
    protected void showDialog() {
        // Remove the error panel when the action's factory does not call for it
        if (action != null && isRemoveErrorPanel(action.getFactoryClassName())) {
            // Clearing the reference makes validateErrorHandling and applyErrorHandling skip the
            // panel, and makes addTab stop treating it as the last tab. At least one other tab
            // must remain for selectTab(0).
            tabbedPane.remove(errorPanel);
            errorPanel = null;
        }
        // Center the dialog before showing it
        WindowUtil.center(dialog);
        // Select the first tab of the dialog
        selectTab(0);
        
        // When showing is turned off, the dialog is still built and centered but never displayed.
        if (isShow) {
            dialog.show();
        }
    }

    /**
     * Removal rules: a null name removes the panel. Exactly "ERROR" keeps it only when an activity
     * is present. Any other name keeps it only if it ends in ".ERROR".
     */
    private boolean isRemoveErrorPanel(String factoryName) {
        if (factoryName == null) {
            return true;
        }
        if (FACTORY_NAME_ERROR.equals(factoryName)) {
            return activity == null;
        }
        return ! factoryName.endsWith(FACTORY_NAME_DOT_ERROR);
    }

    /**
     * Disposes the dialog after removing the window listener
     */
    protected void disposeDialog() {
        // The listener is removed first, so window events raised while disposing do not reach this
        // editor.
        dialog.removeWindowListener(this);
        dialog.dispose();
    }

    public JDialog getDialog() {
        return this.dialog;
    }

    /**
     * Controls whether to show the dialog or not. Must be set before the "show()" method is called.
     * 
     * @param isShow
     */
    public void setShowDialogStatus(boolean isShow) {
        this.isShow = isShow;
    }

    protected void addTab(String name, JPanel jp) {
        // Inserts before the error panel when it is the last tab. With tabs [Error], a new tab
        // goes to index 0. With [Details, Error], it goes to index 1.
        int tabCount = tabbedPane.getTabCount();
        if (tabCount > 0 && tabbedPane.getComponentAt(tabCount-1) == errorPanel) {
            --tabCount;
        }
        tabbedPane.add(jp, tabCount);
        tabbedPane.setTitleAt(tabCount, name);
    }

    protected void addTab(JPanel jp) {
        addTab(msgCat.getMsg("Details"), jp);
    }

    protected void selectTab(int index) {
        tabbedPane.setSelectedIndex(index);
    }

    /**
     * Returns the handle of local tabbed pane in the dialog. Can be used for any other processing which would need
     * additional manipulation of the tabbed pane.
     * 
     * @return JTabbedPane instance
     */
    protected JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    protected Frame getFrame() {
        // The frame is looked up once and cached. The studio frame is preferred, and the general
        // frame is the fallback.
        if (this.frame == null) {
            this.frame = WindowUtil.getStudioFrame();
        }
        if (this.frame == null) {
            this.frame = WindowUtil.getFrame();
        }
        return this.frame;
    }

    private JPanel createButtonPanel() {
        JPanel southP = new JPanel();
        southP.setLayout(new FlowLayout(FlowLayout.RIGHT));
        btnOk = new JButton(msgCat.getMsg("button.ok.text"));
        btnCancel = new JButton(msgCat.getMsg("button.cancel.text"));
        btnHelp = new JButton(msgCat.getMsg("button.help.text"));
        setButtonSize(btnOk, BUTTON_SIZE);
        setButtonSize(btnCancel, BUTTON_SIZE);
        setButtonSize(btnHelp, BUTTON_SIZE);
        // Hide help button when the operation mode asks for it
        btnHelp.setVisible(!OperationModeProp.getBooleanProperty("HIDE_HELP_BUTTON"));

        southP.add(btnOk);
        southP.add(btnCancel);
        southP.add(btnHelp);

        // All three buttons use this editor as their listener, so clicks pass through
        // actionPerformed and its default-name step.
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
        btnHelp.addActionListener(this);
        return southP;
    }

    protected void setButtonSize(JButton button, Dimension dim) {
        // Setting minimum, maximum and preferred sizes keeps every button at the same fixed size
        // under FlowLayout.
        button.setMaximumSize(dim);
        button.setMinimumSize(dim);
        button.setPreferredSize(dim);
    }

    /**
     * Validates the error handling part of the action dialog.
     * 
     * @return boolean value indicating whether the error handling related to the dialog can be ignored or not
     */
    protected boolean validateErrorHandling() {
        // Outside edit mode, or once the panel has been removed, there is nothing to validate, so
        // this reports success.
        if (inEditMode && errorPanel != null)
            return errorPanel.validateInput();
        return true;
    }

    /**
     * Applies the error handling related settings, if applicable, on the action being edited or created.
     */
    protected void applyErrorHandling() {
        // Applied only under the same conditions as validateErrorHandling, so a panel that was
        // never validated is never applied.
        if (inEditMode && errorPanel != null)
            errorPanel.updateAction(action);
    }

}
