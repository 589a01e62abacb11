/*
 * Lays out an e-mail editor with absolute pixel positions: an address list panel on top, then From
 * and Subject fields and a body text area below. Package-private getters and setters read and
 * write each field, and delegate the To, Cc and Bcc arrays and new addresses to the address list
 * panel. When built not editable, the From, Subject and body fields are disabled, and the address
 * panel gets the same flag.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.TextAreaEx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EmailPanel extends PanelEx
	implements DocumentListener, ActionListener, FocusListener {

	/**
	 * Pixel constants for the null layout: W are widths, H heights, X and Y offsets; for example
	 * the body spans from X1=10 to 10+W3=415.
	 */
	private static final int W0 = 10, W1 = 120, W2 = 285, W3 = 405,W4 = 130,W5=545;
	private static final int H0 = 10, H1 = 24, H2 = 28, H3 = 130, H4 = 115,H5=160;
	private static final int X0 = 0, X1 = 10, X2 = 130, X3 = 425;
	private static final int Y1 = 10, Y2 = 150, Y3 = 184, Y4 = 218, Y5 = 320;

    private JLabel _lblFrom, _lblSubject;
    private JTextField _txtFrom, _txtSubject;
    private AddressListPanel _pnlAddrList;
    private TextAreaEx _txtBody;

    private boolean _editMode;

	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	public EmailPanel(boolean isEnabled) {

		this._editMode = isEnabled;

        setLayout(null);

        // Size is 565 x 358: W5 + 2*W0 = 545 + 20 wide, and Y4 + H3 + H0 = 218 + 130 + 10 tall,
        // leaving a 10-pixel margin under the body.
        setSize(W5 + 2*W0, Y4 + H3 + H0);

        // The address list takes the edit flag in its constructor, so it handles its own enabling
        // instead of the block at the end.
        _pnlAddrList = new AddressListPanel(isEnabled);
        _pnlAddrList.setBounds(W0, Y1, W5, H3);
        add(_pnlAddrList);

        _lblFrom = new JLabel(msgCat.getMsg("FROM_KEY"),JLabel.RIGHT);
        // The label runs from x 10 to 125, leaving a 5-pixel gap before the field at X2=130; the
        // address list ends at y 140, 10 pixels above this row.
        _lblFrom.setBounds(X1, Y2, 115, H1);
        add(_lblFrom);
        _txtFrom = new JTextField();
        _txtFrom.setBounds(X2, Y2, W2 , H1);
        _txtFrom.addFocusListener(this);
        add(_txtFrom);

        _lblSubject = new JLabel(msgCat.getMsg("SUBJECT_KEY"),JLabel.RIGHT);
        // The Subject row sits 34 pixels below From: the row height H1=24 plus a 10-pixel gap.
        _lblSubject.setBounds(X1, Y3, 115, H1);
        add(_lblSubject);
        _txtSubject = new JTextField();
        _txtSubject.setBounds(X2, Y3, W2, H1);
        _txtSubject.addFocusListener(this);
        add(_txtSubject);

        _txtBody = new TextAreaEx();
        _txtBody.setBounds(X1, Y4, W3, H3);
        // The listener goes on the inner JTextArea, because that component receives focus, not the
        // wrapper.
        _txtBody.getJTextArea().addFocusListener(this);
        add(_txtBody);

        // Only editing is blocked in view mode; the setters below still fill the disabled fields.
        if (!_editMode) {
        	_txtFrom.setEnabled(false);
        	_txtSubject.setEnabled(false);
        	_txtBody.getJTextArea().setEnabled(false);
        }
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

    public void focusLost(FocusEvent e){
    }

    public void focusGained(FocusEvent e){
    	// Each of the three text components repaints the parent container when it gains focus.
    	getParent().repaint();
    }
    
	// Accessors for the mail fields

    String getMailFrom() {
    	return _txtFrom.getText();
    }

    void setMailFrom(String from) {
    	_txtFrom.setText(from);
    }

    String getMailSubject() {
    	return _txtSubject.getText();
    }

    void setMailSubject(String sub) {
    	_txtSubject.setText(sub);
    }

    String getMailBody() {
    	return _txtBody.getJTextArea().getText();
    }

    void setMailBody(String body) {
    	_txtBody.getJTextArea().setText(body);
    }

    String[] getMailCc() {
    	// Recipient arrays pass straight through to and from the address list panel.
    	return _pnlAddrList.getMailCc();
    }

    void setMailCc(String[] cc) {
    	_pnlAddrList.setMailCc(cc);
    }

    String[] getMailBcc() {
		return _pnlAddrList.getMailBcc();
    }

    void setMailBcc(String[] bcc) {
    	_pnlAddrList.setMailBcc(bcc);
    }

    String[] getMailTo() {
    	return _pnlAddrList.getMailTo();
    }

    void setMailTo(String[] to) {
    	_pnlAddrList.setMailTo(to);
    }

    void setNewAddress(String addr) {
    	_pnlAddrList.setNewAddress(addr);
    }
}
