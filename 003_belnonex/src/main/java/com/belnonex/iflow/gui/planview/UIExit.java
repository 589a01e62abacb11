package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * An exit node of a plan: a circle with its name, editable while the plan is edited, below it.
 */
class UIExit extends BaseTerminal {
	private JTextField nameField = new JTextField();

	public UIExit(Point point, GraphicalPane pane) {
		super(point, pane);
		setName("UIExit");
		objectName = msgCat.getMsg("node.exit.text");
		nameField.setText(objectName);
		nameField.setHorizontalAlignment(JTextField.CENTER);
		nameField.setEditable(false);
		nameField.addFocusListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	JTextField getNameField() {
		return nameField;
	}

	void setModelObject(Object o) {
		super.setModelObject(o);
		if (o instanceof Node) {
			objectName = ((Node) o).getName();
			nameField.setText(objectName);
		}
	}

	void setFieldsEnabled(boolean b) {
		enableTextfield(nameField, b);
	}

	/** A changed name goes to the model when the field is left. */
	public void focusLost(FocusEvent e) {
		String text = nameField.getText();
		if (modelObject instanceof Node && text.length() > 0 && !text.equals(objectName)) {
			try {
				((Node) modelObject).setName(text);
				objectName = text;
			} catch (ModelException ex) {
				WindowUtil.errDlg(18212, ex);
			}
		}
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (gPane instanceof GVPane) {
			if (nameField.getParent() == null) {
				gPane.add(nameField);
			}
			nameField.setBounds(pos.x - 50, pos.y + 42, 100, 20);
		}
	}
}
