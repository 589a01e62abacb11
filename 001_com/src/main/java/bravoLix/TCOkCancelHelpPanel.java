package bravoLix;

import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpListener;
import com.zallador.fresno.base.gui.tc.event.TCActionEventDispatcher;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;

/**
 * TCOkCancelHelpPanel
 *
 * This class implements a button panel for an editor dialog.
 * The buttons represent Ok, Cancel, Apply, and Help.
 */
 
public class TCOkCancelHelpPanel extends JPanel {

    /** Returns a pattern panel for an edit dialog.
     */
    public TCOkCancelHelpPanel(TCOkCancelHelpListener okCancelHelpListener) {
        this(okCancelHelpListener, false);
    }
    /**
     * Constructor for TCOkCancelHelpPanel
     *
     * @param okCancelHelpListener     an object implementing Ok, Cancel, and
     *                                 help callbacks
     * @param hideCancel               should the cancel button get hidden
     */
     public TCOkCancelHelpPanel(TCOkCancelHelpListener okCancelHelpListener, boolean hideCancel) {
        this(okCancelHelpListener, hideCancel, false, FlowLayout.RIGHT);
     }

    /**
     * Returns a pattern panel for an edit dialog.
     */
    public TCOkCancelHelpPanel(TCOkCancelHelpListener okCancelHelpListener, boolean hideCancel, boolean showApply) {
        this(okCancelHelpListener, hideCancel, showApply, FlowLayout.RIGHT);
    }

    /** Returns a pattern panel for an edit dialog.
     */
    public TCOkCancelHelpPanel(TCOkCancelHelpListener okCancelHelpListener, int layoutPosition) {
        this(okCancelHelpListener, false, layoutPosition);
    }

    /**
     * Constructor for TCOkCancelHelpPanel
     *
     * @param okCancelHelpListener     an object implementing Ok, Cancel, and
     *                                 help callbacks
     * @param hideCancel               should the cancel button get hidden
     * @param layoutPosition           specifies the layout position of the button bar
     */
     public TCOkCancelHelpPanel(TCOkCancelHelpListener okCancelHelpListener, boolean hideCancel, int layoutPosition) {
        this(okCancelHelpListener, hideCancel, false, layoutPosition);
    }
     
    /**
     * Constructor for TCOkCancelHelpPanel
     *
     * @param okCancelHelpListener     an object implementing Ok, Cancel, and
     *                                 help callbacks
     * @param hideCancel               should the cancel button get hidden
     * @param showApply                should the apply button get shown
     * @param layoutPosition           specifies the layout position of the button bar
     */
     public TCOkCancelHelpPanel(TCOkCancelHelpListener okCancelHelpListener, boolean hideCancel, boolean showApply, int layoutPosition) {
        // Builds all four buttons first; the code below only wires them or removes them.
        this(layoutPosition);

        // With no listener, no button has an action, but Cancel and Apply are still removed as
        // asked, and Apply stays disabled.
        if (okCancelHelpListener == null) {
            if (hideCancel)
                _plButtons.remove(_btCancel);
            if (!showApply)
                _plButtons.remove(_btApply);
            return;
        }

        // Help and OK are wired first. If a dispatcher throws, the Cancel and Apply wiring and
        // removals after it are skipped, and the panel keeps whatever was set so far.
        try {

            _btHelp.addActionListener(new TCActionEventDispatcher(okCancelHelpListener,"actionOnHelp",true));
            _btOk.addActionListener(new  TCActionEventDispatcher(okCancelHelpListener,"actionOnOk",true));

            // Hiding removes Cancel from the grid instead of disabling it, so the remaining
            // buttons close up.
            if (hideCancel)
                _plButtons.remove(_btCancel);
            else
                _btCancel.addActionListener(new
                    TCActionEventDispatcher(okCancelHelpListener,"actionOnCancel",true));
            // Apply is wired only when shown; otherwise it is removed from the grid.
            if (showApply)
                _btApply.addActionListener(new
                    TCActionEventDispatcher(okCancelHelpListener,"actionOnApply",true));
            else
                _plButtons.remove(_btApply);

        } catch(NoSuchMethodException nsme) {
        }

        
                
    }

    /** Sets ok as default button for the root panel.
     */
    public void setOkDefaultButton(JRootPane rootPane) {
        // A null root pane is ignored.
        if (rootPane != null)
            rootPane.setDefaultButton(_btOk);
    }

    /** Sets the enabled/disabled state for ok button.
     */
    public void setOkEnabled(boolean isEnabled) {
        _btOk.setEnabled(isEnabled);
    }

    /**
     * Sets the visible/hidden state for ok button.
     *
     * @param isVisible    <true> for visible
     */
    public void setOkVisible(boolean isVisible) {
        _btOk.setVisible(isVisible);
    }

    /**
     * Simulates an ok click.
     */
    public void doOkClick() {
        // Fires OK's listeners just as a real click would.
        _btOk.doClick();
    }

    /** Sets label of ok button.
     */
    public void setOkLabel(String label) {
        _btOk.setText(label);
    }

    /**
     * Sets label of apply button.
     */
    public void setApplyLabel(String label) {
        _btApply.setText(label);
    }

    /**
     * Checks if the Apply button is enabled.
     *
     * @return    <true> for the Apply button being enabled
     */
    public boolean isApplyEnabled() {
        return _btApply.isEnabled();
    }

    /**
     * Sets enabled state of the Apply button
     */
    public void setApplyEnabled(boolean enabled) {
        _btApply.setEnabled(enabled);
    }

    /** Sets the apply button's mnemonic.
     *
     * @param applyMnemonic    mnemonic for the button
     */
    public void setApplyMnemonic(char applyMnemonic) {
        _btApply.setMnemonic(applyMnemonic);
    }

    /** Gives button focus to ok button.
     */
    public void getOkButtonFocus() {
        _btOk.requestFocus();
    }

    public JButton getOkButton() {
        return _btOk;
    }

    public JButton getCancelButton() {
        return _btCancel;
    }

    public JButton getApplyButton() {
        return _btApply;
    }

    /** Constructs a button panel.
     *
     * @param layoutPosition specifies layout position of the buttons
     */
    private TCOkCancelHelpPanel(int layoutPosition) {
        // Must run before the buttons are added below, or the grid would receive nulls.
        createButtons();
        setLayout(new BorderLayout());
        add(new JSeparator(),BorderLayout.NORTH);
        // layoutPosition is a FlowLayout alignment such as FlowLayout.RIGHT. The flow panel keeps
        // the grid at its preferred width and aligns it.
        JPanel pl = new JPanel(new FlowLayout(layoutPosition));
        // The default GridLayout is one row, so all buttons get equal width with 10 pixels between
        // them.
        GridLayout gridLayout = new GridLayout();

        gridLayout.setHgap(10);

        _plButtons.setLayout(gridLayout);
        // The order of these calls sets the left-to-right button order: OK, Cancel, Apply, Help.
        _plButtons.add(_btOk);
        _plButtons.add(_btCancel);
        _plButtons.add(_btApply);
        _plButtons.add(_btHelp);
        pl.add(_plButtons);
        add(pl);
    }

    /////////////////////////////////// utilities //////////////////////////////////

    private void createButtons() {
        _btHelp = new JButton ("Help");
        _btOk = new JButton ("OK");
        _btCancel = new JButton ("Cancel");
        _btApply = new JButton ("Apply");
        // Apply starts disabled until a caller enables it.
        _btApply.setEnabled(false);
    }

    /////////////////////////////////// data ///////////////////////////////////////
    private JButton _btHelp, _btOk, _btCancel;
    private JButton _btApply;

    private JPanel _plButtons = new JPanel();
}
