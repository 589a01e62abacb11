/*
 * Edits an action that assigns a value to a chosen UDA: a combo box lists the UDA names, taken
 * from the setting data item info or, when that is absent, from the plan, and an expression field
 * holds the value. show builds the dialog, fills it from the stored arguments, sets the enabled
 * state and shows it. On OK, the target and value are checked, and then updateAction stores the
 * name, notes and an argument list of target, value expression and "sec", in the same order that
 * populateValues reads back by index.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang3.StringUtils;

/**
	A simple editor that assigns an UDA.
*/

public class UdaAssignmentEditor extends GraphicalActionEditorImpl
{
	/**
	 * Both are created in buildUI, so they are null until it runs and must exist before
	 * populateValues fills them.
	 */
	private JComboBox cbxTarget;
	private ActionEditorField txtValue;
	
	public UdaAssignmentEditor()
	{
		super();
		setDefaultNamePrefix(msgCat.getMsg("assign_uda_"));
	}
	
	public void show()
	{
		buildUI();
		try
		{
			// A ModelException is shown as it is; any other failure is wrapped as error 19508, and
			// either way the dialog still opens.
			populateValues();
		}
		catch (ModelException me)
		{
			WindowUtil.errDlg(me);
		}
		catch (Exception e)
		{
			WindowUtil.errDlg(new ModelException(19508, e));
		}
		enableControls();
		showDialog();
	}
	
	private void populateValues()
		throws Exception
	{
		String[] paramList;
			
		txtName.setText(action.getActionName());
		txtDescription.setText(action.getActionDescription());
		
		// A new action has no stored arguments, so the target and value keep their defaults.
		if (brandNewAction)
			return;
			
		paramList = Utils.getParametersList(action.getArgumentsUDANames());
		for (int i = 0; i < paramList.length; i++)
		{
			String item = paramList[i].trim();
			// Index 0 holds the target UDA name, which is unquoted before it is matched against
			// the combo items; index 1 holds the value expression, and later entries such as "sec"
			// are skipped.
			if (i == 0) //UDAtarget
				cbxTarget.setSelectedItem(JSConversions.unquote4JS(item));
			else if (i == 1) //UDAValue
			{
				try
				{
					txtValue.setText(item);
				}
				catch (ModelException me)
				{
					// A value that the field rejects is tolerated only when it is blank, so a
					// stored empty value still loads; a rejected non-blank value is passed on to
					// show.
					if (!item.trim().equals(""))
						throw me;
				}
			}
		}
	}
	
	private void updateAction()
	{
		StringBuffer strParamUDANames;

		//Update the action
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());
		
		strParamUDANames = new StringBuffer();
		// The target comes first, then the expression from getExpression, then "sec", matching the
		// indices that populateValues reads.
		strParamUDANames.append(Utils.makeETags((String) cbxTarget.getSelectedItem(), true));
		strParamUDANames.append(Utils.makeETags(txtValue.getExpression(), false));
		strParamUDANames.append(Utils.makeETags("sec", false));
		action.setArgumentsUDANames(strParamUDANames.toString());
	}
	
	protected void processActionEvent(ActionEvent ae)
	{
		Object src = ae.getSource();
		
		if (src == btnOk)
		{
			ModelException me = null;
			
			// Index -1 means no UDA is selected, for instance when the list is empty.
			if (cbxTarget.getSelectedIndex() == -1)
			{
				me = new ModelException(21101);
				me.setParam(0, msgCat.getMsg("label.actionEditor.udaAssignment.targetUda.text"));
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"),me);
				cbxTarget.requestFocus();
				return;
			}
			
			// Blank text is rejected only when the field is not in mode "C"; in that mode an empty
			// value passes.
			if (!txtValue.getMode().equals("C"))
			{
			    if (StringUtils.isBlank(txtValue.getText()))
    			{
    				me = new ModelException(21101);
    				me.setParam(0, msgCat.getMsg("Value"));
    				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"),me);
    				txtValue.requestFocus();
    				return;
    			}
			}
			
			if (!validateErrorHandling()) return;
			
			// The action changes only after all checks pass; Cancel disposes the dialog without
			// touching it.
			updateAction();
			applyErrorHandling();
			disposeDialog();
		}
		else if (src == btnCancel)
		{
			disposeDialog();
		}
		else if (src == btnHelp)
		{
			GVApplet applet = (GVApplet) AppletList.getApplet("GPUI");
	        
	        if (applet != null)
	        {
	            applet.showHelpSection("UdaAssignmentActionEditor.html");
	        }
		}
	}
	
	private void enableControls()
	{
		txtName.setEnabled(inEditMode);
		txtDescription.setEnabled(inEditMode);
		txtValue.setEnabled(inEditMode);
		cbxTarget.setEnabled(inEditMode);
		
		// Disabled fields keep black text so that a read-only action stays legible; the combo box
		// is not recoloured.
		txtName.setDisabledTextColor(Color.black);
		txtDescription.setDisabledTextColor(Color.black);
		txtValue.setDisabledTextColor(Color.black);
		
		btnOk.setEnabled(inEditMode);
	}
	
	private String[] getUDAList()
	{
		String udaList[] = new String[0];

		Hashtable udaNames = new Hashtable();
		try {
			if(plan!=null)
			{
				DataItemRef udaRef[];
				// The setting data item info, when present, takes precedence over the plan's own
				// data items.
				if(WindowUtil.getSettingDataItemInfo() == null)
					udaRef = plan.getDataItemRefs();
				else
					udaRef = WindowUtil.getSettingDataItemInfo().getDataItemRefs();

				// With no plan or no data items the list stays empty; a failure is logged and the
				// list is returned as it stood.
				if(udaRef != null)
				{
					udaList = new String[udaRef.length];
					for (int i=0; i<udaRef.length; i++)
					{
						udaList[i] = udaRef[i].getName();
						udaNames.put(udaRef[i].getName(), udaRef[i].getType());
					}
				}
			}
		} catch (Exception exe) {
			Log.println(0, "No UDAs will be populated." );
		}

		return udaList;
	}
	
	private void validateActionDescription()
	{
		// The limit is 256 characters. For a 300-character text, the error quotes the first 50
		// characters and the text is cut to 256; a caret at 290 moves to 256, while a caret at 100
		// stays where it is.
		if(txtDescription.getText().length() > 256)
		{
			String tmpText = txtDescription.getText();
			int offSet = txtDescription.getCaretPosition();
			ModelException merr = new ModelException(18040);

			merr.setParam(0,"ibpm18043.param.32");
			merr.setParam(1, tmpText.substring(0,50)+"...");
			merr.setParam(2,256);

			ErrorMessage msg =  ErrorMessage.getInstance();

			WindowUtil.errDlg(msg.getString(18246),merr);

			txtDescription.setText(tmpText.substring(0, 256));
			txtDescription.requestFocus();

			if(offSet > 256)
				txtDescription.setCaretPosition(256);
			else
				txtDescription.setCaretPosition(offSet);
		}
	}
	
	private void buildUI()
	{
		createDialog(msgCat.getMsg("dialog.actionEditor.udaAssignment.title"), 550, 450);
		
		JPanel pnlGeneral = new JPanel();
		JLabel lblValue = new JLabel();
		JLabel lblTarget = new JLabel();
		
		cbxTarget = new WidePopupComboBox();
		String udaList[] = getUDAList();
		for (int i=0; i<udaList.length; i++)
			cbxTarget.addItem(udaList[i]);
		txtValue = new ActionEditorField(wfs, plan, docRepos);
		
		JScrollPane spnDesc = new JScrollPane();
		
		//Add listener to limit number of characters for description property
			txtDescription.addKeyListener(new KeyAdapter() {
				// The check runs on every key release, so typed overflow is cut back at once.
				public void keyReleased(KeyEvent ke)
				{
					validateActionDescription();
				}
			});
		
		//------------------------------- General Panel -------------------------------
		pnlGeneral.setLayout(new GridBagLayout());
		
		addTab(pnlGeneral);
		
		//Action Name
		lblName.setText(msgCat.getMsg("label.actionEditor.actionName.text"));
		// Rows 0 to 3 hold the name, notes, target and value; the notes scroll pane fills in both
		// directions, so it takes the spare space.
		pnlGeneral.add(lblName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
		pnlGeneral.add(txtName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));
		
		//Action Description
		lblDescription.setText(msgCat.getMsg("label.actionEditor.notes.text"));
		pnlGeneral.add(lblDescription, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));
		spnDesc.getViewport().setView(txtDescription);
		pnlGeneral.add(spnDesc, ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 1));
		
		lblTarget.setText(msgCat.getMsg("label.actionEditor.udaAssignment.targetUda.text"));
		pnlGeneral.add(lblTarget, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 2));
		pnlGeneral.add(cbxTarget, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 2));
		
		lblValue.setText(msgCat.getMsg("label.actionEditor.udaAssignment.value.text"));
		pnlGeneral.add(lblValue, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 3));
		pnlGeneral.add(txtValue, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 3));
	}
}
