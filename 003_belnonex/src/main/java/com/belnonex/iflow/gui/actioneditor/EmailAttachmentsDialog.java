/*
 * Collects one email attachment path in a modal dialog built around an
 * ActionEditorFieldForEmailAttachment. The constructor only creates the dialog and widgets, so
 * buildUI has to run before showDialog to set the layout, texts, modality and button listeners. A
 * caller can seed the field with setTextPath, then showDialog blocks until OK is pressed with a
 * non-empty path, Cancel is pressed or the window is closed. Afterwards isCancelled and
 * getPathText report the result.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog for entering send email Attachments.
 */

public class EmailAttachmentsDialog implements ActionListener {

	private JPanel panel;
	private JDialog dialog;
	private ActionEditorFieldForEmailAttachment txtAttachment;
	private JButton btnOK;
	private JButton btnCancel;
	private MessageCatalog msgCat;
	private boolean isCanceled = false;
	/**
	 * Used as the parameter of error 21101 when OK is pressed with an empty path.
	 */
	private final String PATH_STRING = "Path";
	private boolean inEditMode = false;

	
	public EmailAttachmentsDialog(WFSession session, Plan plan, DocRepository model)
	{
		dialog = ActionDialogSimpleFactory.create();
		txtAttachment =new ActionEditorFieldForEmailAttachment (session, plan, model);		
		btnOK = new JButton();
		btnCancel = new JButton();
		panel = new JPanel();
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	}
	
	
	public void buildUI()
	{
		dialog.setTitle(msgCat.getMsg("Attachment"));
		dialog.setSize(460, 125);
		// Modality is set here rather than in the constructor, so showDialog only blocks if
		// buildUI has already run.
		dialog.setModal(true);
		dialog.setResizable(false);
		dialog.setVisible(false);
	
		BorderLayout borderLayout = 
	            new BorderLayout(20, 20);
			dialog.getContentPane().setLayout(borderLayout);
	
		dialog.getContentPane().add(
			new JLabel(""), 
			BorderLayout.NORTH);
		
	    dialog.getContentPane().add(panel, BorderLayout.CENTER);
		panel.setBounds(0, 0, 460, 125);
		panel.add(txtAttachment);
		txtAttachment.setBounds(0, 50, 0, 0);
		
		btnOK.setText(msgCat.getMsg("OK"));
		btnOK.setBounds(225, 120, 70, 25);
	    panel.add(btnOK);
		btnCancel.setText(msgCat.getMsg("Cancel"));
		btnCancel.setBounds(305, 120, 70, 25);
		panel.add(btnCancel);
	
		// register this as an action listener for the buttons
		btnCancel.addActionListener(this);
		btnOK.addActionListener(this);

		// closing the window counts as Cancel
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				isCanceled = true;
			}
		});
	}
	
    public void actionPerformed(ActionEvent evt){
		Object source = evt.getSource();
		ModelException er = null;
	
		// handle the OK and Cancel buttons
		if (source == btnOK){
			// A null or empty path shows the error and leaves the dialog open for correction; only
			// a non-empty path disposes it, and isCanceled stays false.
			if (getPathText() == null || getPathText().equals("")){	//Path null check						
				er = new ModelException(21101);
				er.setParam(0, PATH_STRING);
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), er);
			} else {
				disposeDialog();
			}
		} else if (source == btnCancel) {
			// The flag is set before disposing so that isCancelled already reads true when
			// showDialog returns to the caller.
			isCanceled = true;
			disposeDialog();
		}
	}	
	
	/**
	* Displays dialog on screen.
	*/
	public void showDialog() {
		WindowUtil.center(dialog);
		dialog.show();
	}

	 protected void disposeDialog() {
		 dialog.dispose();
	 }
	 
	 public String getPathText()
	 {
		  // Returns the field's value as it is, without trimming, so a path of only spaces passes
		  // the OK check.
		  return txtAttachment.getTextValue();
	 }
         
	 /**
	  * The text is set before setExpressionButton runs, and any exception from either call goes to
	  * the caller.
	  */
	 public void setTextPath(String text) throws Exception{
                txtAttachment.setText(text);
                txtAttachment.setExpressionButton();
        }
         
	/**
	 * The Cancel button and closing the window both set this flag.
	 */
	public boolean isCancelled()
	{
	 		return isCanceled;
	}

}
