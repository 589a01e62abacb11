/*
 * Edits how a JavaAction reacts to errors: either go to the error state or continue, and either
 * catch every exception or only the class names kept in a list. The constructor calls buildUI,
 * which ends with setInitialValue to load the action's current settings. enableControls then
 * disables the radio and add/remove buttons when not in edit mode. validateInput rejects a
 * specific-exception choice with an empty list, and updateAction writes the radio choices and the
 * list back to a given JavaAction. The list and its add/remove buttons are enabled only while the
 * catch-specific button is selected.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.workflow.JavaAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

/**
 * Panel for editing the error handling behaviour and the exceptions caught by a java action.
 */

public class ErrorHandlingPanel  extends JPanel {

	private JPanel behaviorPanel;
	private JPanel exceptionPanel;

	private ButtonGroup behaviorGroup;
	private ButtonGroup exceptionGroup;

	private JRadioButton continueButton;
	private JRadioButton gotoErrorButton;

	private JRadioButton catchAllButton;
	private JRadioButton catchSpecificButton;

	private JButton addButton;
	private JButton removeButton;

	private JList exceptionList;
	private JScrollPane exceptionListScrollPane;

	/**
	 * Fixed by buildUI to 420 by 330 and used only for the panel's bounds.
	 */
	private int width;
	private int height;

	private JavaAction action;
	private MessageCatalog msgCat;
	private boolean inEditMode;
	/**
	 * Used by validateInput to bring this panel's tab forward before it shows an error.
	 */
	private JTabbedPane tabbedPane;

	/**
	 * <p>Constructor
	 */
	public ErrorHandlingPanel(JavaAction action, boolean isEditMode, JTabbedPane tabbedPane) {
		this.action = action;
		this.inEditMode = isEditMode;
		this.tabbedPane = tabbedPane;
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		buildUI();
		enableControls();
	}

	/**
	 * create a TitledBorder with a empty border to make space between titled border and components.
	 */
	private Border createTitledBorderWithSpace(String title, int space){
		// The titled border is the outer one and the empty border of space pixels on each side is
		// the inner one, so the contents keep that gap from the title line.
		Border ret = null;
		ret = BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(title), 
			BorderFactory.createEmptyBorder(space, space, space, space)
		);
		return ret;
	}

	/**
	 * <p>The primary method to contruct the UI.
	 */
	void buildUI() {
		width = 420;
		height = 330;
		int margin = 10;
		setBounds(0, 0, width, height);
		// Stacks the behavior panel, a 10-pixel strut and the exception panel from top to bottom
		// inside a 10-pixel empty margin.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));

		behaviorPanel = new JPanel();
		behaviorPanel.setBorder(
			createTitledBorderWithSpace(
				msgCat.getMsg("ErrorHandlingPanel_BehaviorPanelName"),
				margin
			)
		);
		add(behaviorPanel);
		gotoErrorButton = new JRadioButton(msgCat.getMsg("ErrorHandlingPanel_GoToErrorState"));
		continueButton = new JRadioButton(msgCat.getMsg("ErrorHandlingPanel_ContinueAfterError"));
		// The group keeps go-to-error and continue mutually exclusive; continue selected means
		// isCatchException is true.
		behaviorGroup = new ButtonGroup();
		behaviorGroup.add(gotoErrorButton);
		behaviorGroup.add(continueButton);
		behaviorPanel.setLayout(new BoxLayout(behaviorPanel, BoxLayout.X_AXIS));
		behaviorPanel.add(gotoErrorButton);
		behaviorPanel.add(Box.createHorizontalStrut(margin));
		behaviorPanel.add(continueButton);
		behaviorPanel.add(Box.createHorizontalGlue());
		add(Box.createVerticalStrut(margin));

		exceptionPanel = new JPanel();
		exceptionPanel.setBorder(
			createTitledBorderWithSpace(
			msgCat.getMsg("ErrorHandlingPanel_ExceptionsToReactTo"), 
			margin
			)
		);
		add(exceptionPanel);
		catchAllButton = new JRadioButton(msgCat.getMsg("ErrorHandlingPanel_CatchAllExceptions"));
		catchSpecificButton = new JRadioButton(msgCat.getMsg("ErrorHandlingPanel_CatchSpecificExceptions"));
		exceptionGroup = new ButtonGroup();
		exceptionGroup.add(catchAllButton);
		exceptionGroup.add(catchSpecificButton);
		// The other methods cast getModel back to DefaultListModel, so the list must keep a model
		// of this type or they fail with ClassCastException.
		DefaultListModel listModel = new DefaultListModel();
		exceptionList = new JList(listModel);
		exceptionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addButton = new JButton(msgCat.getMsg("Add"));
		addButton.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					launchPressAddButton();
				}
			}
		);
		removeButton = new JButton(msgCat.getMsg("Remove"));
		removeButton.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					launchPressRemoveButton();
				}
			}
		);
		exceptionPanel.setLayout(new BoxLayout(exceptionPanel, BoxLayout.Y_AXIS));
		JPanel catchAllPanel = new JPanel();
		catchAllPanel.setLayout(new BoxLayout(catchAllPanel, BoxLayout.X_AXIS));
		catchAllPanel.add(catchAllButton);
		catchAllPanel.add(Box.createHorizontalGlue());
		exceptionPanel.add(catchAllPanel);
		JPanel catchSpecificPanel = new JPanel();
		catchSpecificPanel.setLayout(new BoxLayout(catchSpecificPanel, BoxLayout.X_AXIS));
		catchSpecificPanel.add(catchSpecificButton);
		catchSpecificPanel.add(Box.createHorizontalGlue());
		exceptionPanel.add(catchSpecificPanel);
		JPanel catchSpecificListPanel = new JPanel();
		catchSpecificListPanel.setLayout(new BorderLayout());
		exceptionListScrollPane = new JScrollPane(exceptionList);
		exceptionListScrollPane.setPreferredSize(new Dimension(300, 170));
		catchSpecificListPanel.add(exceptionListScrollPane, BorderLayout.CENTER);
		// The list and add/remove buttons start disabled; setInitialValue enables them if the
		// action already names specific exceptions.
		exceptionList.setEnabled(false);
		JPanel addRemovePanel = new JPanel();
		catchSpecificListPanel.add(addRemovePanel, BorderLayout.EAST);
		addRemovePanel.setLayout(new BoxLayout(addRemovePanel, BoxLayout.Y_AXIS));
		addButton.setSize(80, 25);
		addRemovePanel.add(addButton);
		addButton.setEnabled(false);
		removeButton.setSize(80, 25);
		addRemovePanel.add(removeButton);
		removeButton.setEnabled(false);
		// In the Y-axis box, this strut adds 100 pixels of width and no height, so the button
		// column keeps that width.
		addRemovePanel.add(Box.createHorizontalStrut(100));
		exceptionPanel.add(catchSpecificListPanel);
		// Both radio buttons call the same method, and it reads only catchSpecificButton, so the
		// event from the button being deselected and the one being selected give the same result.
		catchAllButton.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					launchSelectcatchAllOrcatchSpecificButton();
				}
			}
		);

		catchSpecificButton.addItemListener(
			new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					launchSelectcatchAllOrcatchSpecificButton();
				}
			}
		);

		// Must come after all widgets and listeners exist, because it selects buttons and fills
		// the list model.
		setInitialValue();

	}

	private void setInitialValue() {
		gotoErrorButton.setSelected(!action.isCatchException());
		continueButton.setSelected(action.isCatchException());

		// For example, null or an empty array selects catch-all. {"java.lang.Exception"} also
		// selects catch-all and leaves the list empty. {"java.io.IOException"} selects
		// catch-specific and adds that name to the list.
		String[] qualifiers = action.getExceptionQualifiers();
		DefaultListModel listModel = (DefaultListModel) exceptionList.getModel();
		if (qualifiers != null && qualifiers.length != 0) {
			if (qualifiers.length == 1 && Exception.class.getName().equals(qualifiers[0])) {
				catchAllButton.setSelected(true);
				catchSpecificButton.setSelected(false);
			} else {
				catchAllButton.setSelected(false);
				catchSpecificButton.setSelected(true);
				for (int i = 0; i < qualifiers.length; i++) {
					listModel.addElement(qualifiers[i]);
				}
			}
		} else {
			catchAllButton.setSelected(true);
			catchSpecificButton.setSelected(false);
		}
		// Called directly so the list and buttons match the selection even if setSelected changed
		// nothing and so fired no item event.
		launchSelectcatchAllOrcatchSpecificButton();
	}

	private void launchSelectcatchAllOrcatchSpecificButton() {
		boolean isSelected = catchSpecificButton.isSelected();

		if (isSelected) {
			exceptionList.setEnabled(true);
			addButton.setEnabled(true);
			removeButton.setEnabled(true);
		} else {
			exceptionList.setEnabled(false);
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
		}

	}

	/**
	 * A null answer (input dialog dismissed) or a blank answer is ignored. The answer is trimmed
	 * before the duplicate check, so " Foo " and "Foo" count as the same entry and the second
	 * gives an error.
	 */
	private void launchPressAddButton() {
		DefaultListModel listModel = (DefaultListModel) exceptionList.getModel();
		String message = msgCat.getMsg("ErrorHandlingPanel_InputExceptionClassName");
		String answer = WindowUtil.showInputDialog(
			msgCat.getMsg("Name"), 10169,
			message
		);
		if (answer != null) {
			answer = answer.trim();
			if (answer.length() > 0) {
				if (listModel.contains(answer)) {
					WindowUtil.errDlg(msgCat.getMsg("ErrorHandlingPanel_ERRMSG02"));
				} else {
					listModel.addElement(answer);
				}
			}
		}
	}

	/**
	 * With no row selected the index is -1, so nothing is removed.
	 */
	private void launchPressRemoveButton() {
		DefaultListModel listModel = (DefaultListModel) exceptionList.getModel();
		int selectedIndex = exceptionList.getSelectedIndex();
		if (selectedIndex >= 0) {
			listModel.removeElementAt(selectedIndex);
		}
	}

	private void enableControls() {
		// In edit mode the states set by setInitialValue are kept. Otherwise every radio and
		// add/remove button is disabled, because inEditMode is false here.
		if (!inEditMode) {
			gotoErrorButton.setEnabled(inEditMode);
			continueButton.setEnabled(inEditMode);
			catchAllButton.setEnabled(inEditMode);
			catchSpecificButton.setEnabled(inEditMode);
			addButton.setEnabled(inEditMode);
			removeButton.setEnabled(inEditMode);
		}
	}

	/**
	 * Only the catch-specific choice with an empty list fails: the tab switches to this panel, the
	 * error is shown and false is returned. Catch-all is always valid.
	 */
	public boolean validateInput() {
		boolean isValid = true;
		if (catchSpecificButton.isSelected()) {
			DefaultListModel listModel = (DefaultListModel) exceptionList.getModel();
			int size = listModel.getSize();
			if (size == 0 ) {
				tabbedPane.setSelectedComponent(this);
				WindowUtil.errDlg(
					msgCat.getMsg("ErrorHandlingPanel_ERRMSG01")
				);
				isValid = false;
			}
		}
		return isValid;
	}

	public void updateAction(JavaAction a) {
		a.setCatchException(continueButton.isSelected());
		// Cleared first so that with catch-all selected the action gets an empty array, which
		// setInitialValue reads back as catch-all. Any list entries are then dropped.
		a.setExceptionQualifiers(new String[0]);	
		
		DefaultListModel listModel = (DefaultListModel) exceptionList.getModel();
		// The array is sized from the list even when catch-all is selected and it goes unused;
		// entries are copied in list order.
		String[] qualifiers = new String[listModel.getSize()];
		if (catchSpecificButton.isSelected()) {
			for (int i = 0; i < qualifiers.length; i++) {
				qualifiers[i] = (String) listModel.getElementAt(i);
			}
			a.setExceptionQualifiers(qualifiers);
		}
	}
}
