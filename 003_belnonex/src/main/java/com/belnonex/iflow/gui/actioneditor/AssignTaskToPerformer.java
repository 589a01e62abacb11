/*
 * Runs a one-tab dialog that edits an action naming another activity, whose performer is assigned
 * the task. show checks the role prerequisite and builds the tab, filling the activity list from
 * the plan. It then loads the action's name, notes and stored activity, enables controls according
 * to edit mode and shows the dialog; any exception in this sequence becomes error 19508. OK
 * requires a chosen activity, writes it into the action's arguments and closes the dialog.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Action editor for assigning a task to the performer of another activity.
 */
public class AssignTaskToPerformer extends GraphicalActionEditorImpl {

	private JLabel lblActivity;
	private JComboBox cbxActivity;

	public AssignTaskToPerformer() {
		super();
		
		// The prefix starts this editor's default action names.
		setDefaultNamePrefix(msgCat.getMsg("assign_activity_"));
	}

	/**
	 * @see com.belnonex.iflow.gui.actioneditor.GraphicalActionEditor#show()
	 */
	@Override
	public void show() {
		try {
			String title = msgCat.getMsg(getActionDisplayName(this.getClass()
					.getName()));

			// An unsatisfied prerequisite shows its own error under the dialog title and stops
			// before any UI is built.
			if (!isPrerequisiteSatisfied(title))
				return;

			buildUI(title);

			// Must follow buildUI, because the combo box has to exist and already be filled by
			// nodeList before setSelectedItem can match an entry.
			populateValues();

			enableControls();

			showDialog();
		} catch (Exception ex) {
			WindowUtil.errDlg(new ModelException(19508, ex));
		}
	}

	private boolean isPrerequisiteSatisfied(String title) {
		Prerequisite p;
		p = Prerequisite.getRolePrerequisite(activity, action);

		if (!p.isSatisfied()) {
			p.showErrorDialog(title);
			return false;
		}

		return true;
	}

	private void populateValues() throws Exception {
		txtName.setText(action.getActionName());
		txtDescription.setText(action.getActionDescription());
		if (!brandNewAction) {
			// The first stored parameter is trimmed and unquoted. A name missing from the list
			// leaves the current selection unchanged, since this combo box is not editable.
			String[] params = Utils.getParametersList(action.getArgumentsUDANames());
			if (params.length > 0) {
				String actName = (params[0]).trim();
				String rawName = JSConversions.unquote4JS(actName);
				cbxActivity.setSelectedItem(rawName);
			}
		}
	}

	private void updateAction() {
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());

		StringBuilder arguments = new StringBuilder();

		// The chosen name is wrapped by makeETags with true and followed by "sec"; populateValues
		// reads it back with unquote4JS.
		arguments.append(Utils.makeETags((String)cbxActivity.getSelectedItem(), true));
		arguments.append(Utils.makeETags("sec", false));
		action.setArgumentsUDANames(arguments.toString());
	}

	@Override
	protected void processActionEvent(ActionEvent e) {
		Object src = e.getSource();
		// There is no edit-mode check here, because enableControls disables btnOk when not
		// editing.
		if (src == btnOk) {
			String activityName = null;
			// Index -1 means nothing is selected, as when the plan has no other plain activity. An
			// error is shown under the invalid-data title, the combo box gets focus and the dialog
			// stays open.
			if (cbxActivity.getSelectedIndex() == -1) { 
				ModelException ex = new ModelException(21101);
				ex.setParam(0, lblActivity.getText());
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
				cbxActivity.requestFocus();
				return;
			}

			if (!validateErrorHandling()) {
				return;
			}

			updateAction();

			applyErrorHandling();

			disposeDialog();
		} else if (src == btnCancel) {
			disposeDialog();
		} else if (src == btnHelp) {
			handleHelp();
		}
	}

	private void handleHelp() {
		GVApplet gvApplet = (GVApplet) AppletList.getApplet("GPUI");
		if (gvApplet != null) {
			gvApplet.showHelpSection(getHelpFileName());
		}
	}

	/**
	 * @see com.belnonex.iflow.gui.actioneditor.GraphicalActionEditor#getHelpFileName()
	 */
	protected String getHelpFileName() {
		return "AssignTaskToPerformerOfCompletedActivity.html";
	}

	private void enableControls() {
		txtName.setEnabled(inEditMode);
		txtDescription.setEnabled(inEditMode);
		cbxActivity.setEnabled(inEditMode);
		// Black disabled text keeps read-only values readable.
		txtName.setDisabledTextColor(Color.black);
		txtDescription.setDisabledTextColor(Color.black);
		btnOk.setEnabled(inEditMode);
	}

	private void buildUI(String title) {
		// Create dialog with default buttons (ok, cancel and help)
		createDialog(title, 520, 460);

		// Create the tab for the node-specific options
		JPanel tab1 = new JPanel();
		lblActivity = new JLabel();
		cbxActivity = new JComboBox();
		JScrollPane descSPane = new JScrollPane();

		// Setup the Details tab
		tab1.setLayout(new GridBagLayout());
		
		addTab(tab1);

		// Add the action name selection stuff onto the details tab
		lblName.setText(msgCat
				.getMsg("label.actionEditor.actionName.text")); //$NON-NLS-1$
		tab1.add(lblName, ConstraintsGenerator.getInstance()
				.getFixedFillingConstraints(0, 0));

		tab1.add(txtName, ConstraintsGenerator.getInstance()
				.getHorizontalFillingConstraints(1, 0));

		lblDescription.setText(msgCat
				.getMsg("label.actionEditor.notes.text")); //$NON-NLS-1$

		tab1.add(lblDescription, ConstraintsGenerator.getInstance()
				.getFixedFillingConstraints(0, 1));

		tab1.add(descSPane, ConstraintsGenerator.getInstance()
				.getBothFillingSpaceConstraints(1, 1));

		descSPane.getViewport().setView(txtDescription);

		lblActivity.setText(msgCat
				.getMsg("label.actionEditor.assignActivity.activity.text")); //$NON-NLS-1$

		tab1.add(lblActivity, ConstraintsGenerator.getInstance()
				.getFixedFillingConstraints(0, 2));

		tab1.add(cbxActivity, ConstraintsGenerator.getInstance()
				.getHorizontalFillingConstraints(1, 2));

		nodeList();
	}

	private void nodeList() {
		// A null node array leaves the list empty, which OK then rejects.
		Node[] nodesInMap = plan.getNodes();
		if (nodesInMap == null)
			return;
		
		String strName;
		List objChecked = new ArrayList();
		// Nodes are taken in plan order, and only the first of several same-named activities is
		// listed. Nodes A(id 1), B(id 2) and A(id 3), edited from id 2, give [A].
		for (Node node : nodesInMap) {
			strName = node.getName();
			if (isActivityOfDifferentId(node)) {
				if (!objChecked.contains(strName)) {
					cbxActivity.addItem(strName);
					objChecked.add(strName);
				}
			}
		}
	}

	/**
	 * Checks if the given node is an activity and nodeId is not as same as the task id
	 * of the activity that we are editing.
	 * 
	 * @param node
	 * @return true if the node is another activity
	 */
	private boolean isActivityOfDifferentId(Node node) {
		// Only plain TYPE_ACTIVITY nodes qualify; voting and compound activities are excluded.
		// Requires a non-null activity.
		return (node.getType() == Node.TYPE_ACTIVITY
				&& node.getNodeId() != activity.getNodeId());
	}
}
