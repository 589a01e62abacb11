/*
 * Edits a rules action in a modal dialog with the action name, notes and a rules file path, which
 * can be typed or picked with a file chooser over the document store's root folders. show builds
 * the widgets, fills them from the action, sets their enabled state and then blocks on the dialog
 * until OK or Cancel disposes it. On OK, the file name and the inherited error handling are
 * checked, and then updateAction writes the name, notes and an argument list of the file path and
 * "sec" back into the action, which populateValues later reads from its first entry.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.dmsview.LocalFileChooser;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
		Editor for a rules action, which takes the action name, description
		and the rules file name.
	*/


	public class SybaseRulesActionEditor extends GraphicalActionEditorImpl
	{
		/**
		 * These are created in buildUI and stay null until it runs, so buildUI must come before
		 * populateValues and enableControls.
		 */
		private JPanel	rulesPanel;
		private JLabel	lblFileName;
		private JTextField txtFileName;
		private JButton btnBrw;
		private JScrollPane descSpane;
		


		private JDialog dlg;
		


		public SybaseRulesActionEditor()
		{
			// Generate default name for the action
			setDefaultNamePrefix(msgCat.getMsg("rule_act_"));
		}

		public void show()
		{
			buildUI();
			try {
				// Any failure while reading the stored arguments, such as a missing first
				// argument, is shown as error 19508, and the dialog still opens with whatever was
				// filled in.
				populateValues();		// populate fields w/ UDA values
			}
			catch (Exception e){
				WindowUtil.errDlg(new ModelException(19508, e));
			}
	
			enableControls();
	

			dlg.show();
	   }

		private void populateValues()
		throws Exception
		{
			String			sts="";
			String[]		parametersList;
			

			
			txtName.setText(action.getActionName());
			txtDescription.setText(action.getActionDescription());

			// A new action has no stored arguments yet, so only the name and notes are filled.
			if(!brandNewAction)
			{	
				parametersList = Utils.getParametersList(action.getArgumentsUDANames());
				
				// The first argument is the path that updateAction wrote; it is trimmed and
				// unquoted before it is shown.
				sts = parametersList[0].trim();
				sts = JSConversions.unquote4JS(sts);
				txtFileName.setText(sts);
				
			}
		}

		private void updateAction()
		{
			StringBuffer strParamUDANames	= new StringBuffer();

			
			action.setActionName(txtName.getText());
			action.setActionDescription(txtDescription.getText());

			
			// Backslashes become forward slashes, so C:\rules\a.xml is stored as C:/rules/a.xml,
			// followed by the "sec" entry.
			strParamUDANames.append(Utils.makeETags(txtFileName.getText().trim().replace('\\','/'),true));
			strParamUDANames.append(Utils.makeETags("sec",false)); 
			
			action.setArgumentsUDANames(strParamUDANames.toString());
		}
		protected void processActionEvent (ActionEvent ae)
		{
			// If submit button is clicked, validate the fields & if all is ok,
			// drop the dialog box
			Object	   src = ae.getSource();
			if (src == btnOk)
			{
				ModelException 	 e = null;
				
				// A blank or whitespace-only file name stops the submit with error 21101, naming
				// the file label, and keeps the dialog open with focus on the field.
				if(txtFileName.getText().trim().length() == 0)
				{
					e=new ModelException(21101); 
	                e.setParam(0,lblFileName.getText());
	                WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"),e);
	                txtFileName.requestFocus();
	                return;
				}

				if(!validateErrorHandling())
					return;
					
				// The action changes only after every check has passed; Cancel disposes the dialog
				// without touching it.
				updateAction();
				applyErrorHandling();
				dlg.dispose();
			}
			else
				if (src == btnCancel)
				{
					// Discard all updates made so far, just drop the dialog
					dlg.dispose();
				}	
				else if(src == btnHelp)
				{
					GVApplet applet = (GVApplet) AppletList.getApplet("GPUI");            
		            if(applet!=null)
		            {
		                applet.showHelpSection("RulesActionEditor.html");
		            }                              
				}
				else if(src == btnBrw)
				{
					handleButtonBrowse();
				}
		}

		private void handleButtonBrowse()
		{
			LocalFileChooser fileChooser;
			try
			{
				fileChooser = LocalFileChooser.createCenteredModalDialog(null,
						Arrays.asList(docRepos.getDMS().getRootFolderNames()));
				fileChooser.setTitle(msgCat.getMsg("Select Rule file"));
				fileChooser.setVisible(true);
				// A cancelled chooser leaves the typed path unchanged.
				if(!fileChooser.isCancelled())
				{
					txtFileName.setText(fileChooser.getFilePath());
				}
			}
			catch (ModelException e)
			{
				// A failure while listing the root folders is reported, and the field keeps its
				// value.
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"),e);			
			}
		}

		private void enableControls()
		{
			
			txtName.setEnabled(inEditMode);
			txtDescription.setEnabled(inEditMode);
			txtFileName.setEnabled(inEditMode);

			
			// Disabled fields keep black text so that a read-only action stays legible; Cancel and
			// Help stay enabled in either mode.
			txtName.setDisabledTextColor(Color.black);
			txtDescription.setDisabledTextColor(Color.black);
			txtFileName.setDisabledTextColor(Color.black);
			
			btnOk.setEnabled(inEditMode);
			btnBrw.setEnabled(inEditMode);
		}


		private void buildUI()
		{
			
			dlg = ActionDialogSimpleFactory.create();
			dlg.setTitle(msgCat.getMsg("dialog.actionEditor.sybaseRulesAction.title"));
			rulesPanel = new JPanel();
			lblFileName = new JLabel();
			lblFileName = new JLabel();
			txtFileName = new JTextField();
			btnBrw = new JButton();
			descSpane = new JScrollPane();

			
			// Absolute positioning is used, so every child below gets explicit bounds inside the
			// 507 by 300 dialog.
			dlg.getContentPane().setLayout(null);
			
			dlg.getContentPane().setLayout(null);
			
			dlg.setSize(507,300);

			dlg.getContentPane().add(rulesPanel);
			
			rulesPanel.setLayout(null);
			rulesPanel.setBounds(12,12,492,264);
			
			
			lblName.setText(msgCat.getMsg("Action name"));
			rulesPanel.add(lblName);
			lblName.setBounds(10,4,100,25);
			rulesPanel.add(txtName);
			txtName.setBounds(118,9,280,25);
			
			lblDescription.setText(msgCat.getMsg("Notes"));
			rulesPanel.add(lblDescription);
			lblDescription.setBounds(10,39,100,25);
			rulesPanel.add(descSpane);
			descSpane.getViewport().setView(txtDescription);
			descSpane.setBounds(118,44,280,75);
	
			
			lblFileName.setText(msgCat.getMsg("Rules File Name"));
			rulesPanel.add(lblFileName);
			lblFileName.setBounds(10,127,100,22);
			rulesPanel.add(txtFileName);
			txtFileName.setBounds(118,129,280,25);
			
			

			btnBrw.setText(msgCat.getMsg("..."));
			rulesPanel.add(btnBrw);
			// The field ends at 118 + 280 = 398, so the browse button sits 10 pixels to its right;
			// the three dialog buttons are 74 wide at 85-pixel steps, which leaves 11-pixel gaps.
			btnBrw.setBounds(408,129,48,27);
			rulesPanel.add(btnOk);
			btnOk.setBounds(133,215,74,25);
			rulesPanel.add(btnCancel);
			btnCancel.setBounds(218,215,74,25);
			rulesPanel.add(btnHelp);
			btnHelp.setBounds(303,215,74,25);


			// This editor listens to all four buttons, and processActionEvent tells them apart by
			// the event source.
			btnBrw.addActionListener(this);
			btnOk.addActionListener(this);
			btnCancel.addActionListener(this);
			btnHelp.addActionListener(this);

			dlg.setVisible(false);
			dlg.setResizable(false);
			// Modal, so the dlg.show() call in show returns only after the dialog is disposed.
			dlg.setModal(true);
	        WindowUtil.center(dlg);
		}

}
