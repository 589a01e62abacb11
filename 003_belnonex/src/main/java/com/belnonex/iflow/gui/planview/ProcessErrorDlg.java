/*
 * Shows a process error message in a fixed-size dialog with a word-wrapped, scrollable text area
 * and a Close button that disposes the dialog.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ProcessErrorDlg extends JDialog implements ActionListener {

	JPanel      messagePanel = new JPanel();
	JTextArea   txtMessage = new JTextArea();
	JButton     btnClose = new JButton();

	private MessageCatalog  msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	public ProcessErrorDlg(Frame targetFrame, String strMsg) {
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);

		// Layouts are null, so every component is placed by absolute bounds; resizing is turned
		// off because those positions would not follow the window.
		getContentPane().setLayout(null);
		getContentPane().add(messagePanel);
		messagePanel.setLayout(null);
		messagePanel.setBounds(10,10,510,395);
		JScrollPane scrollpanel = new JScrollPane(txtMessage);
		scrollpanel.setBounds(15,10,475,325);
		messagePanel.add(scrollpanel);
		btnClose.setText(msgCat.getMsg("Close"));
		btnClose.setBounds(225,355,79,30);
		messagePanel.add(btnClose);
		btnClose.addActionListener(this);
		txtMessage.setText(strMsg);
		setTitle(msgCat.getMsg("Process Error Message"));
		setResizable(false);
		WindowUtil.sizeDialog(this,542,440, true);
	}

	public void actionPerformed(ActionEvent event) {
		// The listener is registered only on btnClose, and disposing releases the dialog's window
		// resources.
		if(event.getSource() == btnClose)
			dispose();
	}
}
