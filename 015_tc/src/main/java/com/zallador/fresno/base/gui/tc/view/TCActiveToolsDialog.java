package com.zallador.fresno.base.gui.tc.view;

import com.zallador.fresno.base.gui.tc.TCAbstractTool;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.TCTool;
import com.zallador.fresno.base.gui.tc.custom.TCDialog;
import com.zallador.fresno.base.gui.tc.custom.TCToolListCellRenderer;
import com.zallador.fresno.base.gui.tc.model.TCToolManager;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Provides a dialog that presents a list of the active tools. Active tools can
 * be either brought to the front or closed.
 */
public class TCActiveToolsDialog extends TCDialog implements ActionListener {
    /**
     * The action command for the Activate window button.
     */
    public static final String ACTIVATE_TOOL_ACTION = "Activate tool pressed";

    /**
     * The action command for the cancel button.
     */
    public static final String CANCEL_ACTION = "Cancel pressed";

    /**
     * The action command for the close tool button
     */
    public static final String CLOSE_TOOL_ACTION = "Close tool pressed";

    /**
     * The internal title if a title is not provided.
     */
    public static final String TITLE = "TCActiveToolsDialog.Title";

    public static final String ERROR_TITLE = "Error";

    /**
     * Prototypical cell value for JList component.
     */
    public static final String PROTOTYPICAL_CELL = "WWWWWWWWWWWWWWWWWWW";

    /**
     * The label above the tool list.
     */
    public static final String TOOL_LIST_LABEL = "TCActiveToolsDialog.SelectTool.Label";

    /**
     * The label for the activate button.
     */
    public static final String ACTIVATE_BUTTON_LABEL = "TCActiveToolsDialog.Activate.Button";

    /**
     * The label for the cancel button.
     */
    public static final String CANCEL_BUTTON_LABEL = "TCActiveToolsDialog.Cancel.Button";

    /**
     * The label for the close tool button
     */
    public static final String CLOSE_TOOL_BUTTON_LABEL = "TCActiveToolsDialog.CloseTool.Button";

    public static final int LABEL_SPACING = 3;

    private TCToolManager _toolManager;

    private TCTool _tool;

    private JButton _activateToolButton;

    private JButton _cancelButton;

    private JButton _closeToolButton;

    private JList _activeToolsList;

    /**
     * Parent window, used only for positioning and message boxes; it may be null.
     */
    private JFrame _frame;

    /**
     * Creates the dialog.
     * 
     * @param aFrame
     *            JFrame the parent window for this dialog.
     * @param title
     *            String The title of the dialog.
     * @param modal
     *            boolean The dialog type.
     * @param toolManager
     *            TCToolManager The tool manager
     * @param tool
     *            TCTool The tool.
     */
    public TCActiveToolsDialog(JFrame aFrame, String title, boolean modal,
            TCToolManager toolManager, TCTool tool) {
        super(aFrame);
        setTitle(title);
        setModal(modal);
        _tool = tool;
        _frame = aFrame;
        _toolManager = toolManager;
        // A null title falls back to the tool's localized title. The tool must not be null, since
        // it also supplies every label.
        if (title == null) {
            setTitle(tool.getString(TITLE));
        }

        initialize();
    }

    // creates the GUI
    private void initialize() {
        // Add content pane
        JPanel mainPane = new JPanel();
        mainPane.setLayout(new BorderLayout(5, 5));
        mainPane.add("Center", createListPane());
        mainPane.add("East", createButtonPane());
        getContentPane().add(mainPane);

        // close the dialog when the window is closed
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeDialog();
            }
        });

        // fit the dialog around the components then position
        pack();
        // Centered on the parent only when there is one.
        if (_frame != null) {
            setLocationRelativeTo(_frame);
        }
    }

    // Create the tool list pane
    private JPanel createListPane() {
        JPanel listPane = new JPanel();

        String listLabelString = _tool.getString(TOOL_LIST_LABEL);
        JLabel listLabel = new JLabel(listLabelString);

        listPane.setLayout(new BoxLayout(listPane, BoxLayout.Y_AXIS));
        listPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The list is a snapshot of the tools at creation time. Tools started later do not appear,
        // and entries are removed only by this dialog's close action.
        DefaultListModel aModel = new DefaultListModel();
        // Elements are later cast to String for getTool and stopTool, so the enumeration must
        // yield tool names.
        Enumeration enumn = _toolManager.getTools();
        while (enumn.hasMoreElements()) {
            aModel.addElement(enumn.nextElement());
        }

        _activeToolsList = new JList(aModel);
        _activeToolsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The prototype fixes cell width and height from this string, so entries are not measured
        // one by one; longer names are clipped.
        _activeToolsList.setPrototypeCellValue(PROTOTYPICAL_CELL);
        _activeToolsList.setCellRenderer(new TCToolListCellRenderer(_toolManager));
        _activeToolsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {

                DefaultListSelectionModel listSelectionModel = (DefaultListSelectionModel) ((JList) e
                        .getSource()).getSelectionModel();
                // Acts only on the final event of a selection gesture, so the buttons are not
                // toggled while dragging.
                if (!e.getValueIsAdjusting()) {
                    int firstRow = listSelectionModel.getMinSelectionIndex();
                    int lastRow = listSelectionModel.getMaxSelectionIndex();

                    // A minimum index of -1 means nothing is selected.
                    if (firstRow == -1) {
                        // invalid range then disable both buttons
                        _activateToolButton.setEnabled(false);
                        _closeToolButton.setEnabled(false);
                    } else {
                        // close tool button enabled for all selections
                        _closeToolButton.setEnabled(true);

                        // activate only for single selections
                        if (firstRow == lastRow) {
                            _activateToolButton.setEnabled(true);
                        } else {
                            _activateToolButton.setEnabled(false);
                        }
                    }
                }

            }
        });
        // Together with the prototype cell, this gives the scroll pane a preferred height of ten
        // rows.
        _activeToolsList.setVisibleRowCount(10);

        listLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        listLabel.setAlignmentY(Component.TOP_ALIGNMENT);

        JScrollPane scrollPane = new JScrollPane(_activeToolsList);
        scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        scrollPane.setAlignmentY(Component.TOP_ALIGNMENT);

        listPane.add(listLabel);
        listPane.add(Box.createVerticalStrut(LABEL_SPACING));
        listPane.add(scrollPane);

        return listPane;
    } // end createListPane

    // Create the button pane
    private JPanel createButtonPane() {

        JPanel mainPane = new JPanel();
        JPanel buttonPane = new JPanel();

        mainPane.setLayout(new FlowLayout(FlowLayout.CENTER));
        // Three equal rows, in the order activate, cancel, close.
        buttonPane.setLayout(new GridLayout(3, 1, 5, 5));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Activate button
        String buttonLabel = _tool.getString(ACTIVATE_BUTTON_LABEL);
        // '&' in the resource text marks the mnemonic and is stripped from the visible label.
        char mnemonicChar = StringUtils.getCharAfterMetaChar(buttonLabel, '&');
        buttonLabel = StringUtils.remove(buttonLabel, '&');
        _activateToolButton = new JButton(buttonLabel);
        _activateToolButton.setMnemonic(mnemonicChar);
        _activateToolButton.setActionCommand(ACTIVATE_TOOL_ACTION);
        _activateToolButton.addActionListener(this);
        _activateToolButton.setEnabled(false); // Disabled until selection made.

        // close tool button
        buttonLabel = _tool.getString(CLOSE_TOOL_BUTTON_LABEL);
        mnemonicChar = StringUtils.getCharAfterMetaChar(buttonLabel, '&');
        buttonLabel = StringUtils.remove(buttonLabel, '&');
        _closeToolButton = new JButton(buttonLabel);
        _closeToolButton.setMnemonic(mnemonicChar);
        _closeToolButton.setActionCommand(CLOSE_TOOL_ACTION);
        _closeToolButton.addActionListener(this);
        _closeToolButton.setEnabled(false); // Disabled until selection made.

        // Cancel button - Make the cancel button the default button
        // on the dialog.
        buttonLabel = _tool.getString(CANCEL_BUTTON_LABEL);
        // The cancel label has its '&' removed but gets no mnemonic.
        buttonLabel = StringUtils.remove(buttonLabel, '&');
        _cancelButton = new JButton(buttonLabel);
        _cancelButton.setActionCommand(CANCEL_ACTION);
        _cancelButton.addActionListener(this);
        _cancelButton.setDefaultCapable(true);
        // Enter presses Cancel, so an Enter keystroke never activates or stops a tool.
        getRootPane().setDefaultButton(_cancelButton);

        buttonPane.add(_activateToolButton);
        buttonPane.add(_cancelButton);
        buttonPane.add(_closeToolButton);

        mainPane.add(Box.createVerticalStrut(25));
        mainPane.add(buttonPane);

        return mainPane;
    } // end createButtonPane

    public void actionPerformed(ActionEvent evt) {
        String action = evt.getActionCommand();

        // process the activate Tool request
        if (action == ACTIVATE_TOOL_ACTION) {
            // Activate is enabled only for a single selection, so the selected value is that one
            // tool name.
            TCAbstractTool aTool = _toolManager.getTool((String) _activeToolsList.getSelectedValue());
            TCFrame aFrame = aTool.getFrame();
            // The dialog is hidden before the tool frame is brought to the front, then disposed.
            setVisible(false);
            aFrame.toFront();
            closeDialog();
        }

        // process the close Tool request
        if (action == CLOSE_TOOL_ACTION) {
            // safe close for multiple tools
            Object[] values = _activeToolsList.getSelectedValues();
            int currentIndex = _activeToolsList.getMaxSelectionIndex();
            DefaultListModel defaultListModel = (DefaultListModel) _activeToolsList
                    .getModel();

            // iterate through all the selected values and close the tools
            for (int i = 0; i < values.length; i++) {
                // Works from the copied values rather than indices, which shift as each element is
                // removed. A tool whose stop fails stays in the list, and the remaining tools are
                // still stopped.
                try {
                    _toolManager.stopTool((String) values[i]);
                    defaultListModel.removeElement(values[i]);
                } catch (TCException e) {
                    // trace the failure and go on with the remaining tools
                    TCApp.getApp().getTracer().traceString(6,
                            "Could not close some of the tools: " + e);
                }

            }

            // clear the selection and disable buttons
            _activeToolsList.clearSelection();
            // The buttons are disabled explicitly, since the listener fires only if a selection
            // remained to be cleared.
            _activateToolButton.setEnabled(false);
            _closeToolButton.setEnabled(false);

        } // end close request

        // process cancel request.
        if (action == CANCEL_ACTION) {
            // Cancel, doCancel and closing the window all hide and dispose the dialog.
            closeDialog();
        }
    } // end of actionPerformed method

    public void doCancel(AWTEvent e) {
        closeDialog();
    }

    private void closeDialog() {
        setVisible(false);
        dispose();
    }

    private int showMessage(String message, String title, int optionType, int messageType) {
        return (JOptionPane.showOptionDialog(_frame, message, title, optionType, messageType,
                null, null, null));
    }

} // end of TCActiveToolsDialog
