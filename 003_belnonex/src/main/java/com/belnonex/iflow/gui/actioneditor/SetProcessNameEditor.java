/*
 * Dialog editor for an action that sets the process name from an ActionEditorField. show builds
 * the widgets, loads the saved action, applies the edit mode and opens the dialog; a loading
 * failure is reported but the dialog still opens. On OK the name is checked and the argument
 * string is rebuilt from the field's expression followed by a fixed sec entry. Error handling is
 * then applied and the dialog closes.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to define an action of setting the process name 
 */
public class SetProcessNameEditor extends GraphicalActionEditorImpl {

	/**
	 * Label for Process Name
	 */
	private JLabel lblProcName;

	/**
	 * edit field for entering the process name
	 */
	private ActionEditorField txtProcName;
	
	/**
	 * Constructor for the class
	 */
	public SetProcessNameEditor()
	{
		super();
		setDefaultNamePrefix(msgCat.getMsg("set_proc_name_"));
	}

	/**
	 * Creates the dialog and  populate the controls with initial values if any
	 */
	public void show(){
		// buildUI runs outside the try block, so only failures while loading values are caught
		// here.
		buildUI();

		// fill fields to be displayed with database data
		try {
			populateValues();
		}
		catch (Exception e)
		{
			WindowUtil.errDlg(new ModelException(19508, e));
		}

		enableControls();

		// Display the dialog
		showDialog();
		
	}

	private void populateValues() throws Exception
	{
		//Populate GUI data...
		txtName.setText(action.getActionName());
		txtDescription.setText(action.getActionDescription());
		// A new action has no saved arguments, so only its name and description are loaded.
		if (brandNewAction) return;
		String[] argumentList = Utils.getParametersList(action.getArgumentsUDANames());

		// The first argument is shown as stored, without trimming.
		txtProcName.setText(argumentList[0]);
	}

	private void updateAction()
	{
		setJavaActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());

		StringBuffer argumentsUDANames = new StringBuffer();
		// populateValues reads the name back as the first entry, so it must come before the fixed
		// sec entry.
		argumentsUDANames.append(Utils.makeETags(txtProcName.getExpression(),false));
		argumentsUDANames.append(Utils.makeETags("sec",false));

		action.setArgumentsUDANames(argumentsUDANames.toString());
	}

	protected void processActionEvent(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == btnOk)
			processOkButtonEvent();
		else if (source == btnCancel)
			disposeDialog();
		else if (source == btnHelp)	{
			GVApplet applet = (GVApplet)AppletList.getApplet( "GPUI" );
			if( applet != null )
			{
				applet.showHelpSection( "SetProcessNameActionEditor.html" );
			}
		}
	}

	private void processOkButtonEvent(){
		ModelException ex = null;
		// StringUtils.isBlank treats null, empty and whitespace-only text alike, and each case is
		// rejected with message 21101.
		if (StringUtils.isBlank(txtProcName.getText())){
			ex = new ModelException(21101);
			ex.setParam(0,lblProcName.getText());
			WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
			txtProcName.requestFocus();
			return;
		}
		else if (
				txtProcName.getMode().equals("C") &&
				txtProcName.getText().length() > 64)
		{	
			// Reached only in mode C with more than 64 characters: message 18040 shows the label,
			// the full text and the limit. The field is then set to the quoted first 64
			// characters, so a 70-character name keeps characters 0 to 63. Saving continues unless
			// quoting throws.
			ex = new ModelException (18040);
			ex.setParam(0, lblProcName.getText());
			ex.setParam(1, txtProcName.getText());
			ex.setParam(2, Integer.toString(64));
			WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
			String newMax = txtProcName.getText().substring(0,64);
			try {
				txtProcName.setText(JSConversions.quote4JS(newMax));
			} catch (Exception e2) {
				return;
			}
		}


		// The action changes only after the error-handling settings validate.
		if(!validateErrorHandling()) return;
		updateAction();
		applyErrorHandling();
		disposeDialog();
	}
	
	/**
	  * This method is used to enable/disable the controls based on Edit mode
	  */
	 private void enableControls() {
		// In view mode each listed control and the OK button are disabled, and black disabled text
		// keeps the values readable.
		txtName.setEnabled(inEditMode);
		txtDescription.setEnabled(inEditMode);		
		
		txtProcName.setEnabled(inEditMode);

		txtName.setDisabledTextColor(Color.black);
		txtDescription.setDisabledTextColor(Color.black);
		
		txtProcName.setDisabledTextColor(Color.black);
		
		btnOk.setEnabled(inEditMode);
	 }
	

	private void buildUI(){
		// create instances and build gui
		createDialog(msgCat.getMsg("dialog.actionEditor.setProcessName.title"), 535, 450);

		JPanel jPnlMain = new JPanel();
		lblProcName = new JLabel();
		txtProcName = new ActionEditorField(wfs, plan, docRepos);
		JScrollPane scrlPnl = new JScrollPane();		

		jPnlMain.setLayout(new GridBagLayout());
		addTab(jPnlMain);

		lblName.setText(
				msgCat.getMsg("label.actionEditor.actionName.text"));
		jPnlMain.add(
				lblName,
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(
						0, 0));
		jPnlMain.add(
				txtName,
				ConstraintsGenerator.getInstance()
						.getHorizontalFillingConstraints(1, 0));

		lblDescription.setText(
				msgCat.getMsg("label.actionEditor.notes.text"));
		jPnlMain.add(
				lblDescription,
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(
						0, 1));
		jPnlMain.add(
				scrlPnl,
				ConstraintsGenerator.getInstance()
						.getBothFillingSpaceConstraints(1, 1));
		scrlPnl.getViewport().setView(txtDescription);
		lblProcName.setText(
				msgCat.getMsg("label.actionEditor.setProcessName.processName.text"));
		jPnlMain.add(
				lblProcName,
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(
						0, 2));
		jPnlMain.add(
				txtProcName,
				ConstraintsGenerator.getInstance()
						.getHorizontalFillingConstraints(1, 2));
	 }
}
