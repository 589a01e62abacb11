/*
 * Builds a fixed-layout picker with two lists, all users on the left and escalation recipients on
 * the right, and Add and Remove buttons in the column between them. Every component is placed by
 * absolute pixel bounds taken from the constants.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.ListEx;
import com.belnonex.iflow.gui.util.PanelEx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EscalatePanel extends PanelEx
	implements DocumentListener, ActionListener {

    private static final int W0 = 10, W1 = 200, W2 = 120; // widths of margin, label (& list) and button
    private static final int H0 = 10, H1 = 24, H2 = 310, H3 = 28; // heights of margin, label, list, button
    private static final int X1 = 10, X2 = 220, X3 = 350; // x offsets of left column, buttons and right column
    private static final int Y1 = 10; // y offset of labels
    private static final int Y2 = 34; // y offset of lists and first button
    private static final int Y3 = 72; // y offset of second button
    private static final int Y4 = 292;

    private JLabel _lblUsers, _lblRecip;
    private ListEx _lstUsers, _lstRecip;
    private JButton _btnAdd, _btnRemove, _btnDataItem;

	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	public EscalatePanel() {

        setLayout(null);

        // The bottom margin reuses W0, which equals H0 at 10 pixels.
        setSize(X3+W1+W0, Y2+H2+W0); // 560, 354

        _lblUsers = new JLabel(msgCat.getMsg("ESCALATE_ALL_USERS_KEY"));
        // Labels sit at Y1=10 with height 24, so they end at y 34, where the lists start at Y2.
        _lblUsers.setBounds(X1, Y1, W1, H1);
        add(_lblUsers);

        _lblRecip = new JLabel(msgCat.getMsg("ESCALATE_RECIPIENTS_KEY"));
        _lblRecip.setBounds(X3, Y1, W1, H1);
        add(_lblRecip);

        _lstUsers = new ListEx();
        _lstUsers.setBounds(X1, Y2, W1, H2);
        add(_lstUsers);

        _btnAdd = new JButton(msgCat.getMsg("button.shiftAdd.text"));
        // The buttons start at X2=220, 10 pixels after the left list ends at 210, and end at 340,
        // 10 pixels before the right list at X3=350.
        _btnAdd.setBounds(X2, Y2, W2, H3);
        add(_btnAdd);

        _btnRemove = new JButton(msgCat.getMsg("button.shiftRemove.text"));
        // Remove is at Y3=72: the Add button ends at 34+28=62, plus a 10-pixel gap.
        _btnRemove.setBounds(X2, Y3, W2, H3);
        add(_btnRemove);

        _lstRecip = new ListEx();
        _lstRecip.setBounds(X3, Y2, W1, H2);
        add(_lstRecip);
	}

	public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
	}

	public void changedUpdate(DocumentEvent e) {
	}

    public void insertUpdate(DocumentEvent e) {
	}

    public void removeUpdate(DocumentEvent e) {
	}
}
