package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.event.TCActionEventDispatcher;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;

/**
 * Class is a special ButtonsPanel for wizard dialogs.
 * <p>
 * The buttons are
 * <ul><li><tt>Back</tt> Button
 * <li><tt>Next</tt> Button
 * <li><tt>Finish</tt> Button
 * <li><tt>Cancel</tt> Button
 * <li><tt>Help</tt> Button
 * </ul>
 * <p>
 * @see TCWizardButtonsListener
 * @see TCWizard
 */

public class TCWizardButtonsPanel extends JPanel {

    /**
     * Created in createButtons, which must run before the layout adds them.
     */
    private JButton btHelp     = null;
    private JButton btBack     = null;
    private JButton btNext     = null;
    private JButton btCancel   = null;
    private JButton btFinish   = null;

    /**
     * Initialised before the constructor body runs, so createButtons can read resources.
     */
    private ResourceManager _rm = TCApp.getResourceManager();

    // _________________________________________________________________________
    // constructor
    private TCWizardButtonsPanel (){
        // create buttons
        createButtons();

        // create layout manager
        this.setLayout(new BorderLayout());

        // build the gui
        this.add(new JSeparator(), BorderLayout.NORTH);

        JPanel pl = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        // add buttons
        GridLayout gridLayout = new GridLayout();
        gridLayout.setHgap(5);

        JPanel plButtons = new JPanel(gridLayout);

        // Order: <Back> <Next> <Finish> <Cancel> <Help>
        plButtons.add(btBack);
        plButtons.add(btNext);
        plButtons.add(btFinish);
        plButtons.add(btCancel);
        plButtons.add(btHelp);

        pl.add(plButtons);

        this.add(pl);
    } // Constructor

/**
 * This TCWizardButtonsPanel.
 * <p>
 * Add to each button the listener
 */

    public TCWizardButtonsPanel(TCWizardButtonsListener wizardButtonListener) {

        // Builds the buttons and layout first; listeners can only be attached once the buttons
        // exist.
        this();

        // With a null listener the buttons are shown but trigger no action.
        if (wizardButtonListener == null) {
            return;
        }

        // One try block: if a method is not found, the listeners after it are not attached. The
        // failure is only traced at level 5.
        try {
            // add listeners to the buttons
            btHelp.addActionListener(new TCActionEventDispatcher(wizardButtonListener, "actionOnHelp", true));

            // OK listener
            btFinish.addActionListener(new TCActionEventDispatcher(wizardButtonListener, "actionOnOk", true));

            // Cancel listener
            btCancel.addActionListener(new TCActionEventDispatcher(wizardButtonListener, "actionOnCancel", true));

            // Back listener
            btBack.addActionListener(new TCActionEventDispatcher(wizardButtonListener, TCWizardButtonsListener.BACK_METHOD));

            // Next listener
            btNext.addActionListener(new TCActionEventDispatcher(wizardButtonListener, TCWizardButtonsListener.NEXT_METHOD));
        }
        catch (NoSuchMethodException nsme) {
            TCApp.getApp().getTracer().traceString(5, nsme.toString());
        }

    } // constructor



    // _________________________________________________________________________
    // public stuff

/**
 * Set the JButton as enabled.
 * <p>
 * @param button on of the following:<br>
 * <ul><li>BACK -> the backbutton is set to the isEnabled parameter
 *     <li>NEXT -> the nextbutton is set to the isEnabled parameter
 *     <li>FINISH -> the finishbutton is set to the isEnabled parameter</ul>
 * <p>
 * @param isEnabled Determines the state of the button.<br>
 *     <tt>true</tt> enables the button, <tt>false</tt> disables the button
 */
    public void setButtonEnabled(int button, boolean isEnabled) {
        // Only BACK, NEXT and FINISH map to a button; other values are ignored here.
        final JButton btn = getButton(button);

        if (null != btn) {
            btn.setEnabled(isEnabled);
        }
    } // setButtonEnabled

    public boolean isButtonEnabled(int button) {
        final JButton btn = getButton(button);

        if (null != btn) {
            return btn.isEnabled();
        }

        // Unknown button IDs report disabled.
        return false;
    } // isButtonEnabled

    public void setFinishDefaultButton(JRootPane rp) {
        if (null != rp) {
            // Pressing Enter in the root pane then triggers Finish.
            rp.setDefaultButton(btFinish);
        }
    }

    /**
     * Help and Cancel have no ID, so their state cannot be changed through this panel.
     */
    private JButton getButton(int i) {
        switch (i)  {
            case BACK:
                return btBack;

            case NEXT:
                return btNext;

            case FINISH:
                return btFinish;

            default:
                // no resource to set
                return null;
        }
    } // getButton


    // Constants
/**
 * Identifies the Back Button.
 * @see #setButtonEnabled
 */
    public static final int BACK    = 1;
/**
 * Identifies the Next Button.
 * @see #setButtonEnabled
 */
    public static final int NEXT    = 2;
/**
 * Identifies the Finish Button.
 * @see #setButtonEnabled
 */
    public static final int FINISH  = 3;


/**
 * Shows the help message.
 */

     public void actionOnHelp() {
        TCApp.getApp().getFrame().showMessage(_rm.getString("TCWizardButtonsPanel.Help.Message"));

    } // actionOnHelp

/**
 * Creates the Buttons and assign them the correct string.
 */

    private void createButtons() {
        // message resources
        // help
        String helpString   = _rm.getString("TCWizardButtonsPanel.Help.Button");

        // back
        String backString   = _rm.getString("TCWizardButtonsPanel.Back.Button");
        // next
        String nextString   = _rm.getString("TCWizardButtonsPanel.Next.Button");

        // cancel
        String cancelString = _rm.getString("TCWizardButtonsPanel.Cancel.Button");

        // finish
        String finishString = _rm.getString("TCWizardButtonsPanel.Finish.Button");

        // get mnemonics
        char helpMnemonic = StringUtils.getCharAfterMetaChar(helpString, '&');
        // Mnemonics are read from the raw strings, so this must run before the '&' markers are
        // removed below.
        char backMnemonic = StringUtils.getCharAfterMetaChar(backString, '&');
        char nextMnemonic = StringUtils.getCharAfterMetaChar(nextString, '&');
        char cancelMnemonic = StringUtils.getCharAfterMetaChar(cancelString, '&');
        char finishMnemonic = StringUtils.getCharAfterMetaChar(finishString, '&');

        // create strings without metachar for mnemonics
        helpString = StringUtils.remove(helpString, '&');
        backString = StringUtils.remove(backString, '&');
        nextString = StringUtils.remove(nextString, '&');
        cancelString = StringUtils.remove(cancelString, '&');
        finishString = StringUtils.remove(finishString, '&');

        // create buttons
        btHelp = new JButton(helpString);
        btBack = new JButton(backString);
        btNext = new JButton(nextString);
        btCancel = new JButton(cancelString);
        btFinish = new JButton(finishString);

// set mnemonics
        btHelp.setMnemonic(helpMnemonic);
        btBack.setMnemonic(backMnemonic);
        btNext.setMnemonic(nextMnemonic);
        btCancel.setMnemonic(cancelMnemonic);
        btFinish.setMnemonic(finishMnemonic);

    } // createButtons


} // TCWizardButtonsPanel
