package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.XPathValidator;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog on which to put the XPath Expression
 */

public class EditDialogForXPath extends JDialog implements ActionListener, WindowListener {
	private static final long serialVersionUID = 1L;
	
	private static final int DIALOG_HEIGHT = 270;
	private static final int DIALOG_WIDTH = 500;
	private static final int HORIZONTAL_MARGIN = 15;
	private static final int VERTICAL_MARGIN = 15;
	private static final int TEXT_HEIGHT = 164;
	private static final int TEXT_WIDTH = 464;

	private JPanel buttonPanel;   // panel holding the button group
	private JPanel textAreaPanel; // panel holding the textArea
	private JScrollPane textAreaScrollPane;
	private JTextArea textArea;	  // textArea to put the XPath Expression
	private JButton btnOk;
	private JButton btnCancel;

	protected static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	protected final static Dimension BUTTON_SIZE = new Dimension(110,28);

	private static String DIALOG_TITLE_INVALID_DATA;
	private static String XPATH_LABEL;
	private boolean isCancelled = false;

    private final static String XPATH_EDITOR_DIALOG_TITLE = "XPath Editor";
	
    /**
     * Builds and shows the modal XPath editor dialog; the entered XPath
     * is available afterwards through getTextAreaValue().
     */
	public EditDialogForXPath(Frame owfrm, String strValue) throws HeadlessException {
		super(owfrm, msgCat.getMsg(XPATH_EDITOR_DIALOG_TITLE), true);
		// Every new dialog overwrites these static fields with the current localized strings.
		DIALOG_TITLE_INVALID_DATA = msgCat.getMsg("dialog.invalidData.title");
		XPATH_LABEL= msgCat.getMsg("label.actionEditor.assignXMLToUDA.xpath.text");

		// build the area for the text area panel
		textArea= new JTextArea();
		textArea.setLineWrap(true);
		textAreaScrollPane= new JScrollPane(textArea);
		textAreaScrollPane.setBounds(HORIZONTAL_MARGIN, VERTICAL_MARGIN, TEXT_WIDTH, TEXT_HEIGHT);
		textAreaScrollPane.getViewport().setView(textArea);
		textAreaPanel= new JPanel();
		// With a null layout, the setBounds above places the scroll pane. 15 + 464 + 15 = 494,
		// which fits inside the 500-pixel dialog width.
		textAreaPanel.setLayout(null);
		textAreaPanel.add(textAreaScrollPane);
		textAreaPanel.setBounds(0, 0, DIALOG_WIDTH-15, DIALOG_HEIGHT-50);
		textArea.setText(strValue);
		// build the OK / Cancel button panel
		buttonPanel= createButtonPanel();
		JPanel mainPanel= new JPanel();
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(textAreaPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		// attach the window listener to catch the closing event
		setTitle(msgCat.getMsg(XPATH_EDITOR_DIALOG_TITLE));
		setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		setResizable(false);
		addWindowListener(this);
		WindowUtil.center(this);
		// The dialog is modal, so show() blocks until the user presses OK or Cancel or closes the
		// window. The constructor therefore returns only after editing ends, and callers read
		// getTextAreaValue() and isCancelled() afterwards.
		show();
	}

	private JPanel createButtonPanel() {
		JPanel panel= new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// build the buttons
		btnOk= new JButton(msgCat.getMsg("button.ok.text"));
		btnCancel= new JButton(msgCat.getMsg("button.cancel.text"));
		// set the size explicitly
		setButtonSize(btnOk, BUTTON_SIZE);
		setButtonSize(btnCancel, BUTTON_SIZE);
		// add to the panel
		panel.add(btnOk);
		panel.add(btnCancel);
		// register the click actions
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		return panel;
	}
	
	 /**
	 * setButtonSize - try to set all the sizes of the button to ensure
	 * that it stays at that constant size. Since some look and feels using
	 * layout managers that centers the buttons, this seems to be the only
	 * way to prevent the buttons from being lengthened to fill the panel.
	 */
	 protected void setButtonSize(JButton b, Dimension d) {
		b.setMaximumSize(d);
		b.setMinimumSize(d);
		b.setPreferredSize(d);
	 }

	 public void actionPerformed(ActionEvent aEvent) {
		Object source= aEvent.getSource();
		if (source == btnOk) {
			ModelException er= null;
			//check for null value Textarea
			if ((null != textArea ) && ((textArea.getText()).equals(""))) {
				er = new ModelException(21101);
				er.setParam(0,XPATH_LABEL);
				WindowUtil.errDlg(DIALOG_TITLE_INVALID_DATA, er);
				WindowUtil.center(this.getOwner());
				textArea.requestFocus();
				return ;
			}
			//checks for the Valid Xpath value,If not valid XPath display error message and set the focus 
			// to the textarea inside the panel
			boolean isValidate=XPathValidator.isValid(getTextAreaValue().trim());
			if (!isValidate) {
				er = new ModelException(34000);
				er.setParam(0,XPATH_LABEL);
				WindowUtil.errDlg(DIALOG_TITLE_INVALID_DATA, er);
				WindowUtil.center(this.getOwner());
				textArea.requestFocus();
				return ;
			}
			// Reached only with non-empty text that passed validation, so isCancelled stays false.
			dispose();
		} else if (source == btnCancel) {
			isCancelled= true;
			dispose();
		}
	 }

	 /**
	 * gives the textArea text to the caller
	 */
	 public String getTextAreaValue() {
		return textArea.getText().trim();
	}


	public boolean isCancelled() {
		return isCancelled;
	}
	public void windowActivated(WindowEvent e) {
	 }
	 public void windowClosed(WindowEvent e) {
	 }
	 /**
	  * Closing the window frame counts as a cancel. getTextAreaValue() still returns whatever was
	  * typed, so isCancelled() is the only way to tell this from OK.
	  */
	 public void windowClosing(WindowEvent e) {
		isCancelled= true;
	 }
	 public void windowDeactivated(WindowEvent e) {
	 }
	 public void windowDeiconified(WindowEvent e) {
	 }
	 public void windowIconified(WindowEvent e) {
	 }
	 public void windowOpened(WindowEvent e) {
	 }
}
