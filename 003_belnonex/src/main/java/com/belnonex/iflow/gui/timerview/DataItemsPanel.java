package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.CachingEditor;
import com.belnonex.iflow.gui.api.CachingEditorListener;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.TimerAction;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * A panel containing a set of labels and comboboxes for editing timer attributes
 */
public class DataItemsPanel extends PanelEx implements CachingEditor {

    /**
     * Layout rows start at Y1 and step by 34, which is the row height H1 (24) plus a 10-pixel gap.
     * For example, Y2 = 10 + 34 = 44.
     */
    private static final int W0 = 10; // Left edge of first frame
    private static final int W1 = 180; // Width of labels
    private static final int W2 = 300; // Width of comboboxes
    private static final int H0 = 10; // Margin

    private static final int H1 = 24; // Height of labels and comboboxes

    private static final int X1 = 10; // x for labels
    /**
     * X2 is X1 + W1 + 10 = 10 + 180 + 10 = 200, so each combobox starts 10 pixels to the right of
     * its label.
     */
    private static final int X2 = 200; // x for comboboxes

    private static final int Y1 = 10; // y for Time labels and combobox
    private static final int Y2 = 44; // y for To labels and combobox
    private static final int Y3 = 78; // y for cc labels and combobox
    private static final int Y4 = 112; // y for bcc labels and combobox
    private static final int Y5 = 146; // y for from labels and combobox
    private static final int Y6 = 180; // y for subject labels and combobox
    private static final int Y7 = 214; // y for body labels and combobox
    private static final int Y8 = 248; // y for script labels and combobox
    private static final int Y9 = 282; // y for escalation labels and combobox

    private JLabel _lblTime;
    private JLabel _lblEmailTo;
    private JLabel _lblEmailCc;
    private JLabel _lblEmailBcc;
    private JLabel _lblEmailFrom;
    private JLabel _lblEmailSubject;
    private JLabel _lblEmailBody;
    private JLabel _lblScript;
    private JLabel _lblEscalation;

    private JComboBox _cmbTime;
    private JComboBox _cmbEmailTo;
    private JComboBox _cmbEmailCc;
    private JComboBox _cmbEmailBcc;
    private JComboBox _cmbEmailFrom;
    private JComboBox _cmbEmailSubject;
    private JComboBox _cmbEmailBody;
    private JComboBox _cmbScript;
    private JComboBox _cmbEscalation;

    private TimerDefEx _timer;
    private boolean _editMode = false;

    private Hashtable _table;
    private CachingEditorListener _listener;

    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    public DataItemsPanel(boolean editMode) {
        super();

        _table = new Hashtable();
        _editMode = editMode;

        // The layout must stay null because every child is placed with explicit setBounds
        // coordinates.
        setLayout(null);

        // The width is X2 + W2 + W0 = 200 + 300 + 10 = 510. The height is Y9 + H1 + H0 = 282 + 24
        // + 10 = 316. Adding a row means changing both the new Y constant and this height.
        setSize(510, 316);

        // Create Time label and combobox and add them to the panel
        _lblTime = new JLabel(msgCat.getMsg("TIME_KEY"));
        _lblTime.setBounds(X1, Y1, W1, H1);
        add(_lblTime);
    
        _cmbTime = new JComboBox();
        _cmbTime.setBounds(X2, Y1, W2, H1);
        _cmbTime.setEditable(false);
        add(_cmbTime);

        // Create Email-To label and combobox and add them to the panel
        _lblEmailTo = new JLabel(msgCat.getMsg("EMAIL_RECIPIENTS_KEY"));
        _lblEmailTo.setBounds(X1, Y2, W1, H1);
        add(_lblEmailTo);
        _cmbEmailTo = new JComboBox();
        _cmbEmailTo.setBounds(X2, Y2, W2, H1);
        _cmbEmailTo.setEditable(false);
        add(_cmbEmailTo);

        // Create Email-CC label and combobox and add them to the panel
        _lblEmailCc =  new JLabel(msgCat.getMsg("EMAIL_CC_RECIPIENTS_KEY"));
        _lblEmailCc.setBounds(X1, Y3, W1, H1);
        add(_lblEmailCc);
        _cmbEmailCc = new JComboBox();
        _cmbEmailCc.setBounds(X2, Y3, W2, H1);
        _cmbEmailCc.setEditable(false);
        add(_cmbEmailCc);

        // Create Email-Bcc label and combobox and add them to the panel
        _lblEmailBcc = new JLabel(msgCat.getMsg("EMAIL_BCC_RECIPIENTS_KEY"));
        _lblEmailBcc.setBounds(X1, Y4, W1, H1);
        add(_lblEmailBcc);
        _cmbEmailBcc = new JComboBox();
        _cmbEmailBcc.setBounds(X2, Y4, W2, H1);
        _cmbEmailBcc.setEditable(false);
        add(_cmbEmailBcc);

        // Create Email-From label and combobox and add them to the panel
        _lblEmailFrom = new JLabel(msgCat.getMsg("EMAIL_SENDER_KEY"));
        _lblEmailFrom.setBounds(X1, Y5, W1, H1);
        add(_lblEmailFrom);
        _cmbEmailFrom = new JComboBox();
        _cmbEmailFrom.setBounds(X2, Y5, W2, H1);
        _cmbEmailFrom.setEditable(false);
        add(_cmbEmailFrom);

        // Create Email-Subject label and combobox and add them to the panel
        _lblEmailSubject = new JLabel(msgCat.getMsg("EMAIL_SUBJECT_KEY"));
        _lblEmailSubject.setBounds(X1, Y6, W1, H1);
        add(_lblEmailSubject);
        _cmbEmailSubject = new JComboBox();
        _cmbEmailSubject.setBounds(X2, Y6, W2, H1);
        _cmbEmailSubject.setEditable(false);
        add(_cmbEmailSubject);

        // Create Email-Body label and combobox and add them to the panel
        _lblEmailBody = new JLabel(msgCat.getMsg("EMAIL_MESSAGE_KEY"));
        _lblEmailBody.setBounds(X1, Y7, W1, H1);
        add(_lblEmailBody);
        _cmbEmailBody = new JComboBox();
        _cmbEmailBody.setBounds(X2, Y7, W2, H1);
        _cmbEmailBody.setEditable(false);
        add(_cmbEmailBody);

        // Create Script label and combobox and add them to the panel
        _lblScript = new JLabel(msgCat.getMsg("SCRIPT_KEY"));
        _lblScript.setBounds(X1, Y8, W1, H1);
        add(_lblScript);
        _cmbScript = new JComboBox();
        _cmbScript.setBounds(X2, Y8, W2, H1);
        _cmbScript.setEditable(false);
        add(_cmbScript);

        // Create Escalation label and combobox and add them to the panel
        _lblEscalation = new JLabel(msgCat.getMsg("ESCALATION_RECIPIENTS_KEY"));
        _lblEscalation.setBounds(X1, Y9, W1, H1);
        add(_lblEscalation);
        _cmbEscalation = new JComboBox();
        _cmbEscalation.setBounds(X2, Y9, W2, H1);
        _cmbEscalation.setEditable(false);
        add(_cmbEscalation);

        // Disable the panel when not in edit mode
        if (!editMode) {
            // This call must come after all combos are created, because the overridden setEnabled
            // dereferences every combo field.
            setEnabled(false);
        }
    }

    /**
     * Disabling a Swing container does not disable its children, so each combo is switched
     * individually. This also re-enables combos that initCombos disabled because their action is
     * missing.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _cmbTime.setEnabled(enabled);
        _cmbEmailTo.setEnabled(enabled);
        _cmbEmailCc.setEnabled(enabled);
        _cmbEmailBcc.setEnabled(enabled);
        _cmbEmailFrom.setEnabled(enabled);
        _cmbEmailSubject.setEnabled(enabled);
        _cmbEmailBody.setEnabled(enabled);
        _cmbScript.setEnabled(enabled);
        _cmbEscalation.setEnabled(enabled);
    }

    /**
     * The timer must be set before initDataTable, which reads the timer's data items. The table
     * must be filled before initCombos, which lists only the table keys.
     */
    public void initialize(TimerDefEx timer, DataItemRef[] dataItems) {
        _timer = timer;
        initDataTable(dataItems);
        initCombos();
    }

    private void removeAllItemsFromCombos() {

        _cmbTime.removeAllItems();
        _cmbEmailTo.removeAllItems();
        _cmbEmailCc.removeAllItems();
        _cmbEmailBcc.removeAllItems();
        _cmbEmailFrom.removeAllItems();
        _cmbEmailSubject.removeAllItems();
        _cmbEmailBody.removeAllItems();
        _cmbScript.removeAllItems();
        _cmbEscalation.removeAllItems();

    }

    private void addToCombos(String item) {

        _cmbTime.addItem(item);
        _cmbEmailTo.addItem(item);
        _cmbEmailCc.addItem(item);
        _cmbEmailBcc.addItem(item);
        _cmbEmailFrom.addItem(item);
        _cmbEmailSubject.addItem(item);
        _cmbEmailBody.addItem(item);
        _cmbScript.addItem(item);
        _cmbEscalation.addItem(item);

    }

    /**
     * Every combo is filled with the same names, in Hashtable key order, which is not sorted and
     * not tied to input order. A non-editable JComboBox ignores setSelectedItem for a value that
     * is not in its list. In that case the first added name stays selected.
     */
    private void initCombos() {

        // Remove all items.
        removeAllItemsFromCombos();

        // Add every item in hashtable to the combo boxes
        for (Enumeration enumeration = _table.keys(); enumeration.hasMoreElements();) {
            addToCombos((String) enumeration.nextElement());
        }

        // If a ModelException is thrown partway, the combos after that point keep the full item
        // list and their earlier enabled state.
        try {
            // Now set the current selection in every combo box
            _cmbTime.setSelectedItem(_timer.getTimerDef().getTime());

            // Send email action
            TimerAction action = _timer.getTimerAction(1);
            // A missing send-email action leaves its six combos empty and disabled.
            // applyCachedChanges then skips them, so their null selection is never written to the
            // timer.
            if (action == null) {
                _cmbEmailTo.setEnabled(false);
                _cmbEmailTo.removeAllItems();
                _cmbEmailCc.setEnabled(false);
                _cmbEmailCc.removeAllItems();
                _cmbEmailBcc.setEnabled(false);
                _cmbEmailBcc.removeAllItems();
                _cmbEmailFrom.setEnabled(false);
                _cmbEmailFrom.removeAllItems();
                _cmbEmailSubject.setEnabled(false);
                _cmbEmailSubject.removeAllItems();
                _cmbEmailBody.setEnabled(false);
                _cmbEmailBody.removeAllItems();
            } else {
                // The attribute numbers must match those in applyCachedChanges: from 1, to 2, cc
                // 3, bcc 4, subject 5, body 6. The script uses 7 and escalation uses 8, on actions
                // 1, 2 and 3.
                _cmbEmailTo.setSelectedItem(_timer.getActionAttribute(action, 2));
                _cmbEmailCc.setSelectedItem(_timer.getActionAttribute(action, 3));
                _cmbEmailBcc.setSelectedItem(_timer.getActionAttribute(action, 4));
                _cmbEmailFrom.setSelectedItem(_timer.getActionAttribute(action, 1));
                _cmbEmailSubject.setSelectedItem(_timer.getActionAttribute(action, 5));
                _cmbEmailBody.setSelectedItem(_timer.getActionAttribute(action, 6));
                // This per-combo state overrides whatever setEnabled set on the panel, so it must
                // run after any panel-level enabling.
                if (_editMode) {
                    _cmbEmailTo.setEnabled(true);
                    _cmbEmailCc.setEnabled(true);
                    _cmbEmailBcc.setEnabled(true);
                    _cmbEmailFrom.setEnabled(true);
                    _cmbEmailSubject.setEnabled(true);
                    _cmbEmailBody.setEnabled(true);
                } else {
                    _cmbEmailTo.setEnabled(false);
                    _cmbEmailCc.setEnabled(false);
                    _cmbEmailBcc.setEnabled(false);
                    _cmbEmailFrom.setEnabled(false);
                    _cmbEmailSubject.setEnabled(false);
                    _cmbEmailBody.setEnabled(false);
                }
            }

            // Run script action
            action = _timer.getTimerAction(2);
            if (action == null) {
                _cmbScript.setEnabled(false);
                _cmbScript.removeAllItems();
            } else {
                _cmbScript.setSelectedItem(_timer.getActionAttribute(action, 7));
                if (_editMode) {
                    _cmbScript.setEnabled(true);
                } else {
                    _cmbScript.setEnabled(false);
                }

            }

            // Escalation action
            action = _timer.getTimerAction(3);
            if (action == null) {
                _cmbEscalation.setEnabled(false);
                _cmbEscalation.removeAllItems();
            } else {
                _cmbEscalation.setSelectedItem(_timer.getActionAttribute(action, 8));
                if (_editMode) {
                    _cmbEscalation.setEnabled(true);
                } else {
                    _cmbEscalation.setEnabled(false);
                }

            }

        } catch (ModelException e) {
            Log.println(0, "DataItemsPanel.initCombos: " + e);
            WindowUtil.errDlg(18626, e);
        }

    }

    /**
     * Only the keys of this table are used by the combos. The stored values are not read here.
     */
    private void initDataTable(DataItemRef[] dataItems) {

        // Get the data items for a workflow model (named data items)
        int length = dataItems.length;
        for (int idx = 0; idx < length; idx++) {
            // A Hashtable rejects null keys, so a data item with a null name makes put throw
            // NullPointerException. A duplicate name keeps only the last item.
            _table.put(dataItems[idx].getName(), dataItems[idx]);
        }

        // Get the data items defined by the timer
        // Note that these will hide the named data items that have the same name
        try {
            for (Enumeration enumeration = _timer.getDataItems().keys(); enumeration.hasMoreElements();) {
                // The timer's own names replace workflow items of the same name with an
                // empty-string value. The combo still lists such a name only once.
                _table.put(enumeration.nextElement(), "");
            }
        } catch (ModelException e) {
            Log.println(0, "DataItemsPanel.initDataTable: " + e);
            WindowUtil.errDlg(18626, e);
        }

    }

    // Implementation of CachingEditor
    public void addCachingEditorListener(CachingEditorListener listener) {
        _listener = listener;
    }

    /**
     * Only one listener is held, so the argument is ignored and whatever listener is present is
     * cleared. addCachingEditorListener likewise replaces rather than adds.
     */
    public void removeCachingEditorListener(CachingEditorListener listener) {
        _listener = null;
    }

    /**
     * Each combo's current selection is written back to the timer using the same action and
     * attribute numbers that initCombos read.
     */
    public void applyCachedChanges() {

        // Apply the current selection of every combo box to the timer

        if (!_editMode) {
            // Outside edit mode the timer is never modified, even if combos were enabled later
            // through setEnabled.
            return;
        }

        try {
            // The time
            String newItemName = (String) _cmbTime.getSelectedItem();
            // If the table was empty, the time combo has no selection, and null is passed to
            // setTime.
            _timer.setTime(newItemName);

            // Send email action
            TimerAction action = _timer.getTimerAction(1);
            // Attributes are written only for actions that exist now. A combo emptied by
            // initCombos therefore never supplies its null selection.
            if (action != null) {
                // 'send email to' attribute
                newItemName = (String) _cmbEmailTo.getSelectedItem();
                _timer.setActionAttribute(action, 2, newItemName, null);

                // 'send email cc' attribute
                newItemName = (String) _cmbEmailCc.getSelectedItem();
                _timer.setActionAttribute(action, 3, newItemName, null);

                // 'send email bcc' attribute
                newItemName = (String) _cmbEmailBcc.getSelectedItem();
                _timer.setActionAttribute(action, 4, newItemName, null);

                // 'send email from' attribute
                newItemName = (String) _cmbEmailFrom.getSelectedItem();
                _timer.setActionAttribute(action, 1, newItemName, null);

                // email 'subject' attribute
                newItemName = (String) _cmbEmailSubject.getSelectedItem();
                _timer.setActionAttribute(action, 5, newItemName, null);

                // email 'body' attribute
                newItemName = (String) _cmbEmailBody.getSelectedItem();
                _timer.setActionAttribute(action, 6, newItemName, null);
            }

            // Run script action
            action = _timer.getTimerAction(2);
            if (action != null) {
                // 'run script' attribute
                newItemName = (String) _cmbScript.getSelectedItem();
                _timer.setActionAttribute(action, 7, newItemName, null);
            }

            // Escalation action
            action = _timer.getTimerAction(3);
            if (action != null) {
                // 'escalation' attribute
                newItemName = (String) _cmbEscalation.getSelectedItem();
                _timer.setActionAttribute(action, 8, newItemName, null);
            }

        } catch (ModelException e) {
            Log.println(0, "DataItemsPanel.applyCachedChanges: " + e);
            WindowUtil.errDlg(18626, e);
        }

    }

}
