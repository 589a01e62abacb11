/*
 * Dialog editor for an action that picks an assignee from a named relation and a source person.
 * The source is either the performer of another activity node in the plan or a string data item.
 * show checks the role prerequisite, builds the widgets, loads any saved arguments into them,
 * applies the edit mode and opens the dialog. That order matters because populateValues and
 * enableControls use fields that buildUI creates. On OK the inputs are checked and written back as
 * a three-part argument string: the relation, an activator expression and a fixed sec entry.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.TextFieldValidator;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SetAssigneeFromRelationship extends GraphicalActionEditorImpl {

	/**
	 * Label for the relation name
	 */
	private JLabel lblRelation;

	/**
	 * text field to contain the relation name
	 */
	private JTextField txtRelation;

	/**
	 * Holds the names of STRING-typed data items from the plan, and stays disabled until the
	 * data-item radio button is chosen.
	 */
	private JComboBox comboUdaList;

	/**
	 * Holds distinct names of activity nodes other than the one being edited, as filled by
	 * nodeList.
	 */
	private JComboBox comboPerfList;

	/**
	 * Both radio buttons share one ButtonGroup, so only one is selected at a time. updateAction
	 * treats any state other than this one being selected as the data-item choice.
	 */
	private JRadioButton radioPerfList;

	private JRadioButton radioUdaList;

	public SetAssigneeFromRelationship() {
		super();
		setDefaultNamePrefix(msgCat.getMsg("set_assignee_"));
	}

	/**
	 * The prerequisite is checked before anything is built, so no dialog is created when it fails.
	 * Any exception from building, loading or showing ends in a single error dialog with code
	 * 19508.
	 */
	public void show() {
		try {
			// when an action cannot be performed because a pre-req like
			// defining a role isn't satisfied, notify user and don't proceed
			String title = msgCat.getMsg(getActionDisplayName());
			if (!isPrerequisiteSatisfied(title))
				return; // bail

			buildUI(title);
			populateValues();
			enableControls();
			showDialog();
		} catch (Exception e) {
			WindowUtil.errDlg(new ModelException(19508, e));
		}
	}

	/**
	 * When an action cannot be performed because a pre-req like defining a
	 * role isn't satisfied, show a prompt and return false. Otherwise
	 * return true. This method is currently specific to roles.
	 */
	private boolean isPrerequisiteSatisfied(String title) {
		Prerequisite prerequisite =
				Prerequisite.getRolePrerequisite(activity, action);
		if (!prerequisite.isSatisfied()) {
			prerequisite.showErrorDialog(title);
			return false;
		}
		return true;
	}

	/**
	 * Populates various Edit fields
	 */
	private void populateValues() throws Exception {
		// Populate GUI data...
		String strtemp;
		strtemp = action.getActionName();
		txtName.setText(strtemp);
		strtemp = action.getActionDescription();
		txtDescription.setText(strtemp);

		// arguments stored in the workflow:
		// [0] = relation
		// [1] = activator
		if (brandNewAction == false) {
			// separate different components in the workflow arguments
			String[] argumentList =
					Utils.getParametersList(action.getArgumentsUDANames());
			// With no saved arguments the fields keep their defaults from buildUI: an empty
			// relation and the performer choice selected.
			if (ArrayUtils.isEmpty(argumentList)) {
				return;
			}
			// populate relation
			strtemp = argumentList[0].trim();
			// The relation is stored quoted, so it is unquoted before display.
			txtRelation.setText(JSConversions.unquote4JS(strtemp));

			// An argument list that holds only the relation leaves the source choice at its
			// default.
			if (argumentList.length <= 1) {
				return;
			}

			// populate activator to display name and its corresponding
			// combo list
			strtemp = argumentList[1].trim();
			// The stored activator is either sec.getActivityActor(...) or uda.get(...), as written
			// by updateAction, and its prefix picks which combo to fill. A value that matches
			// neither prefix leaves both controls as buildUI set them.
			if (strtemp.startsWith("sec")) {
				radioPerfList.setEnabled(true);
				comboPerfList.setEnabled(true);
				comboUdaList.setEnabled(false);
				// If the saved name is not among the items, a non-editable JComboBox keeps its
				// current selection.
				comboPerfList.setSelectedItem(unquoteArgumentInParentheses(strtemp));

			}
			else if (strtemp.startsWith("uda")) {
				radioUdaList.setSelected(true);
				comboUdaList.setEnabled(true);
				comboPerfList.setEnabled(false);
				comboUdaList.setSelectedItem(unquoteArgumentInParentheses(strtemp));
			}
		}
	}

	/**
	 * Returns the unquoted text between the first '(' and the last ')'; for example,
	 * sec.getActivityActor(X) yields the unquoted X. An argument with no closing ')' makes
	 * substring throw, and show reports that through its error dialog.
	 */
	private String unquoteArgumentInParentheses(String argument) throws Exception {
		String unquoted =
				argument.substring(argument.indexOf('(') + 1,
						argument.lastIndexOf(')'));
		return JSConversions.unquote4JS(unquoted);
	}

	/**
	 * This method is to update the Action
	 */
	private void updateAction() {
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());

		// pwf workflow argument definition
		StringBuffer argumentsUDANames = new StringBuffer();
		argumentsUDANames.append(Utils.makeETags(txtRelation.getText(),
				true));

		String activator = "";
		if (radioPerfList.isSelected()) {
			activator =
					"sec."
							+ "getActivityActor("
							+ JSConversions.quote4JS((String) comboPerfList.getSelectedItem())
							+ ")";
		}
		else {
			// Reached for the data-item choice; handleOk has already rejected an empty selection
			// in this combo.
			activator =
					"uda." + "get("
							+ JSConversions.quote4JS((String) comboUdaList.getSelectedItem())
							+ ")";
		}

		argumentsUDANames.append(Utils.makeETags(activator, false));
		argumentsUDANames.append(Utils.makeETags("sec", false));
		action.setArgumentsUDANames(argumentsUDANames.toString());
	}

	protected void processActionEvent(ActionEvent e) {
		Object source = e.getSource();
		if (source == btnOk)
			handleOk();
		else if (source == btnCancel)
			disposeDialog();
		else if (source == btnHelp) {
			handleHelp();
		}
	}

	private void handleOk() {
		// Checks run in this order: the selected source must have a chosen item, then the relation
		// must not be blank, then the shared error-handling settings must validate. The first
		// failure shows a message naming the field, focuses it and keeps the dialog open.
		if (radioPerfList.isSelected() && comboPerfList.getSelectedIndex() == -1) {
			showErrorDialog(radioPerfList.getText());
			comboPerfList.requestFocus();
			return;
		}
		if (radioUdaList.isSelected() && comboUdaList.getSelectedIndex() == -1){
			showErrorDialog(radioUdaList.getText());
			comboUdaList.requestFocus();
			return;
		}
		if(StringUtils.isBlank(txtRelation.getText())){
			showErrorDialog(lblRelation.getText());
			txtRelation.requestFocus();
			return;
		}
		if (!validateErrorHandling()) {
			return;
		}
		// The action changes only after every check passes. Error handling is applied after the
		// arguments are written, and the dialog closes last.
		updateAction();
		applyErrorHandling();
		disposeDialog();
	}

	private void showErrorDialog(String errorDialogMessage) {
		// Message 21101 takes the field's label text as its only parameter.
		ModelException ex = new ModelException(21101);
		ex.setParam(0, errorDialogMessage);
		WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
	}

	private void handleHelp() {
		GVApplet applet = (GVApplet) com.belnonex.iflow.gui.util.AppletList
				.getApplet("GPUI");
		// Help opens only if an applet is registered as GPUI; otherwise the button does nothing.
		if (applet != null) {
			applet.showHelpSection("SetAssigneeFromRelationship.html");
		}
	}

	/**
	 * Enables various UI elements based on the mode passed in.
	 */
	private void enableControls() {
		if(inEditMode){
			radioPerfList.setEnabled(radioPerfList.isEnabled());
			comboPerfList.setEnabled(comboPerfList.isEnabled());
			radioUdaList.setEnabled(radioUdaList.isEnabled());
			comboUdaList.setEnabled(comboUdaList.isEnabled());
		} else {			
			// In view mode each input control and the OK button are disabled, and black disabled
			// text keeps the saved values readable.
			txtName.setEnabled(inEditMode);
			txtDescription.setEnabled(inEditMode);
			
			txtRelation.setEnabled(inEditMode);
			radioPerfList.setEnabled(inEditMode);
			radioUdaList.setEnabled(inEditMode);
			comboPerfList.setEnabled(inEditMode);
			comboUdaList.setEnabled(inEditMode);
			txtName.setDisabledTextColor(Color.black);
			txtDescription.setDisabledTextColor(Color.black);
			txtRelation.setDisabledTextColor(Color.black);
			btnOk.setEnabled(inEditMode);
		}
	}

	/**
	 * Builds all the GUI
	 */
	private void buildUI(String title) {
		// create instances and build gui
		createDialog(title, 520, 460);

		JPanel jPnlMain = new JPanel();
		lblRelation = new JLabel();
		txtRelation = new JTextField();
		// Limits the relation text to at most 64 characters.
		new TextFieldValidator(txtRelation, TextFieldValidator.STRING)
		.setLimits(0, 64);
		comboUdaList = new WidePopupComboBox();
		comboPerfList = new JComboBox();
		radioPerfList = new JRadioButton();
		radioUdaList = new JRadioButton();

		JPanel jPnlSource = new JPanel(new GridBagLayout());
		JScrollPane imageScroll = new JScrollPane();

		jPnlMain.setLayout(new GridBagLayout());
		addTab(jPnlMain);

		lblName.setText(msgCat.getMsg("label.actionEditor.actionName.text"));
		jPnlMain.add(lblName, ConstraintsGenerator.getInstance()
				.getFixedFillingConstraints(0, 0));

		jPnlMain.add(txtName, ConstraintsGenerator.getInstance()
				.getHorizontalFillingConstraints(1, 0));

		lblDescription.setText(msgCat
				.getMsg("label.actionEditor.notes.text"));
		jPnlMain.add(lblDescription, ConstraintsGenerator.getInstance()
				.getFixedFillingConstraints(0, 1));
		jPnlMain.add(imageScroll, ConstraintsGenerator.getInstance()
				.getBothFillingSpaceConstraints(1, 1));
		imageScroll.setViewportView(txtDescription);

		jPnlSource.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.GRAY), msgCat
				.getMsg("label.actionEditor.sourcevalue.text")));

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(5, 8, 5, 12);
		jPnlMain.add(jPnlSource, constraints);

		radioPerfList.setText(msgCat
				.getMsg("label.actionEditor.performerofactivity.text"));
		jPnlSource.add(radioPerfList, getRadioButtonConstraints(0, 0));
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(radioPerfList);
		radioGroup.add(radioUdaList);
		// Performer is the default choice; populateValues may switch to the data-item choice for a
		// saved action.
		radioPerfList.setSelected(true);
		// These listeners keep only the combo that matches the clicked radio button enabled.
		radioPerfList.addActionListener(new ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent ae) {
				comboPerfList.setEnabled(true);
				comboUdaList.setEnabled(false);
			}
		});
		jPnlSource.add(comboPerfList, getSourceValueComboBoxConstraints(1, 0));
		comboPerfList.setEditable(false);
		nodeList();

		radioUdaList.setText(msgCat
				.getMsg("label.actionEditor.udavalue.text"));
		jPnlSource.add(radioUdaList, getRadioButtonConstraints(0, 1));
		jPnlSource.add(comboUdaList, getSourceValueComboBoxConstraints(1, 1));
		// Starts disabled because the performer choice is selected by default.
		comboUdaList.setEnabled(false);
		comboUdaList.setEditable(false);
		radioUdaList.addActionListener(new ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent ae) {
				comboPerfList.setEnabled(false);
				comboUdaList.setEnabled(true);
			}
		});
		udaList();

		lblRelation.setText(msgCat
				.getMsg("label.actionEditor.relationName.text"));
		jPnlMain.add(lblRelation, ConstraintsGenerator.getInstance()
				.getFixedFillingConstraints(0, 3));

		jPnlMain.add(txtRelation, ConstraintsGenerator.getInstance()
				.getHorizontalFillingConstraints(1, 3));
	}

	private GridBagConstraints getSourceValueComboBoxConstraints(int x, int y) {
		GridBagConstraints sourceValueComboBoxConstraints = ConstraintsGenerator
		.getInstance().getHorizontalFillingConstraints(x, y);
		sourceValueComboBoxConstraints.weightx = 1.0;

		return sourceValueComboBoxConstraints;
	}

	private GridBagConstraints getRadioButtonConstraints(int x, int y) {
		GridBagConstraints radioConstraints = new GridBagConstraints();

		radioConstraints.gridx = x;
		radioConstraints.gridy = y;
		radioConstraints.anchor = GridBagConstraints.NORTHWEST;
		radioConstraints.insets = new Insets(4, 12, 0, 0);

		return radioConstraints;
	}

	private void udaList() {
		// Only data items whose type is STRING, compared case-insensitively, are offered; a null
		// array leaves the combo empty.
		DataItemRef[] udas = plan.getDataItemRefs();
		if (udas != null) {
			for (int i = 0; i < udas.length; i++) {
				if (udas[i].getType().equalsIgnoreCase("STRING"))
					comboUdaList.addItem(udas[i].getName());
			}
		}
	}

	private void nodeList() {
		// Several nodes can share a name, and buildNodes keeps each name once, so nodes named A, A
		// and B give the items A and B.
		Node[] nodes = plan.getNodes();

		if(ArrayUtils.isEmpty(nodes)){
			return;
		}
		
		List buildNodes = new ArrayList();		
		for (Node node : nodes) {
			if(isDifferentActivity(node) && !buildNodes.contains(node.getName())){
				comboPerfList.addItem(node.getName());
				buildNodes.add(node.getName());
			}
		}
	}

	// node type 2 is an activity node
	private boolean isDifferentActivity(Node node) {
		// Compares node ids, not names, so another activity that shares the current activity's
		// name is still listed.
		return node.getType() == Node.TYPE_ACTIVITY && node.getNodeId() != activity.getNodeId();
	}

}
