package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.event.TCCancelListener;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog containing date picker
 */
public class TCDatePickerDialog extends JDialog implements
        ActionListener, TCCancelListener {
    
    public static final String OK_ACTION = "ok pressed";
    public static final String CANCEL_ACTION = "cancel pressed";
    // These insets are used for the buttons
    public static final Insets BUTTON_INSETS = new Insets(1, 1, 1, 1);

    private JButton _okButton;
    private JButton _cancelButton;
    private TCDatePicker _datePicker;
    private Calendar _originalDate;
    
    /**
     * shows a date picker
     * 
     * @param initialCalendar initial value of selected data
     * @param owner the top level window that this dialog is (seems) modal to
     * @param title the title of the dialog box
     * @param modal ignored: the dialog is always modal, as the selected date can only be
     *        returned once the user has closed it
     * @return The selected date, or the initial date if the user cancelled
     *         out of the dialog box.
     */
    public static Calendar showDatePicker(Calendar initialCalendar, Frame owner, String title, boolean modal) {
        Calendar newValue = null;
        if (initialCalendar == null) {
            // A null initial value means the picker opens on the current date and time.
            initialCalendar = Calendar.getInstance();
        }
        TCDatePickerDialog datePickerDialog = new TCDatePickerDialog(initialCalendar, owner, title, true);

        // Place the date picker dialog relative to its owner
        // or in the middle of the screen
        if (owner != null) {
            // Centred on the owner when there is one, otherwise on the screen.
            datePickerDialog.setLocationRelativeTo(owner);
        }
        else {
            TCUtils.centerOnScreen(datePickerDialog);
        }

        // This call blocks until OK, Cancel or closing the window hides the dialog.
        // The date must be read before dispose.
        datePickerDialog.setVisible(true);
        newValue = datePickerDialog.getCalendar();
        datePickerDialog.dispose();
        return newValue;
    }

    /**
     * Default constructor
     */
    private TCDatePickerDialog() {
        this(Calendar.getInstance());
    }

    /**
     * Constructor which sets up the initial date
     */
    private TCDatePickerDialog(Calendar initialCalendar) {
        this(initialCalendar, null);
    }

    /**
     * Constructor which sets up the initial date and the parent component
     */
    private TCDatePickerDialog(Calendar initialCalendar, Frame owner) {
        this(initialCalendar, owner, true);
    }

    /**
     * Constructor which sets up the initial date and the parent component;
     * the dialog is always modal
     */
    private TCDatePickerDialog(Calendar initialCalendar, Frame owner, boolean modal) {
        this(initialCalendar, owner, null, true);
    }

    /**
     * Constructor which sets up the initial date, the parent component,
     * and title; the dialog is always modal
     */
    private TCDatePickerDialog(Calendar initialCalendar, Frame owner, String title) {
        this(initialCalendar, owner, title, true);
    }

    /**
     * Constructor which sets up the initial date, the parent component,
     * modality, and title
     */
    private TCDatePickerDialog(Calendar aCalendar,
            Frame owner, String title, boolean modal) {
        // aCalendar must not be null: it is cloned below before initDialog runs, so its null check
        // is never reached from this path.
        super(owner, title, modal);

        // remember original calendar
        _originalDate = (Calendar) aCalendar.clone();

        initDialog(aCalendar);
    }

    /**
     * Initializes the dialog
     */
    private void initDialog(Calendar aCalendar) {
        JPanel centeringPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JPanel buttonPane = new JPanel(new GridLayout(1, 2, 5, 5));

        // Set up the OK button 
        ResourceManager rm = TCApp.getResourceManager();
        String label = rm.getString("TCDatePickerDialog.Button.OK.Label");
        _okButton = new JButton(label);
        _okButton.setActionCommand(OK_ACTION);
        _okButton.setMargin(BUTTON_INSETS);
        _okButton.addActionListener(this);
        buttonPane.add(_okButton);

        // make ok the default button
        this.getRootPane().setDefaultButton(_okButton);

        // Set up the cancel button
        label = rm.getString("TCDatePickerDialog.Button.Cancel.Label");
        _cancelButton = new JButton(label);
        _cancelButton.setMargin(BUTTON_INSETS);
        _cancelButton.setActionCommand(CANCEL_ACTION);
        _cancelButton.addActionListener(this);
        buttonPane.add(_cancelButton);

        centeringPane.add(buttonPane);
        if (aCalendar == null) {
            aCalendar = Calendar.getInstance();
        }

        // Initialize the date picker
        _datePicker = new TCDatePicker(aCalendar);

        // Assemble
        getContentPane().add(_datePicker);
        // The picker fills the default CENTER area, and the buttons sit below it.
        getContentPane().add(centeringPane, BorderLayout.SOUTH);

        WindowAdapter closer = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Restores the original date like Cancel, then hides the dialog. That ends the
                // blocking setVisible in showDatePicker, which then reads the date and disposes.
                setCalendar(_originalDate);
                setVisible(false);
            }
        };
        addWindowListener(closer);
        TCUtils.registerCancelListener(this);

        pack();

        Dimension dim = getSize();
        // Adds 20 pixels of slack in each direction after pack, e.g. a packed 200x150 dialog
        // becomes 220x170.
        this.setSize(dim.width + 20, dim.height + 20);
    }

    /**
     * Cancel the picker
     */
    public void doCancel(AWTEvent e) {
        // Clicking the button sends Escape-style cancels through actionPerformed, so they restore
        // the date the same way the Cancel button does.
        _cancelButton.doClick();
    }

    /**
     * Listens to the OK and cancel buttons
     */
    public void actionPerformed(ActionEvent event) {
        // Only Cancel puts back the date saved at construction. OK keeps whatever the picker
        // currently shows.
        if (event.getActionCommand() == CANCEL_ACTION) {
            /* if user cancelled, restore original calendar */
            setCalendar(_originalDate);
        }

        // Close the dialog
        setVisible(false);
    }

    /**
     * Sets the currently selected date
     */
    public void setCalendar(Calendar aCalendar) {
        _datePicker.setDate(aCalendar);
    }

    /**
     * Returns the currently selected date
     */
    public Calendar getCalendar() {
        return _datePicker.getDate();
    }
}
