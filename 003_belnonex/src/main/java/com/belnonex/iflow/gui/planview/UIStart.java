package com.belnonex.iflow.gui.planview;

import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The start node of a plan: a circle with its name below it.
 */
class UIStart extends BaseTerminal {
	private JLabel nameLabel;

	public UIStart(Point point, GraphicalPane pane) {
		super(point, pane);
		setName("UIStart");
		objectName = msgCat.getMsg("node.start.text");
		nameLabel = new JLabel(objectName, SwingConstants.CENTER);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	JLabel getNameLabel() {
		return nameLabel;
	}

	void setModelObject(Object o) {
		super.setModelObject(o);
		if (o instanceof com.belnonex.iflow.model.workflow.Node) {
			objectName = ((com.belnonex.iflow.model.workflow.Node) o).getName();
			nameLabel.setText(objectName);
		}
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (gPane instanceof GVPane) {
			if (nameLabel.getParent() == null) {
				gPane.add(nameLabel);
			}
			nameLabel.setBounds(pos.x - 50, pos.y + 42, 100, 16);
		}
	}
}
