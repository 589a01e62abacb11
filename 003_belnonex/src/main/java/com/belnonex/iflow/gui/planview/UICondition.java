package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Frame;
import java.awt.Point;

import javax.swing.JDialog;

/**
 * Condition node: chooses the outgoing branch whose value the condition UDA has; drawn as a
 * diamond.
 */
public class UICondition extends UIConnection {
	/** True for a complex condition, whose branches are expressions. */
	boolean complex;

	public UICondition(Point point, GraphicalPane pane) {
		this(point, pane, false);
	}

	public UICondition(Point point, GraphicalPane pane, boolean complex) {
		super(point, pane, "uiObject.condition.name", new int[] { 20, 40, 20, 0 }, new int[] { 0, 20, 40, 20 });
		this.complex = complex;
		setName("UICondition");
	}

	JDialog createDialog(Frame f, int tab) {
		return modelObject instanceof NodeInstance ? new CondNodeDlg(f, (NodeInstance) modelObject, tab, gPane.getParentApplet())
				: new CondNodeDlg(f, (Node) modelObject, tab, gPane.getParentApplet());
	}
}
