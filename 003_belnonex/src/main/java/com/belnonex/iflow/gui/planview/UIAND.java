package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Frame;
import java.awt.Point;

import javax.swing.JDialog;

/**
 * AND node: joins or splits all branches; drawn as a square.
 */
class UIAND extends UIConnection {
	public UIAND(Point point, GraphicalPane pane) {
		super(point, pane, "uiObject.and.name", new int[] { 6, 34, 34, 6 }, new int[] { 6, 6, 34, 34 });
		setName("UIAND");
	}

	JDialog createDialog(Frame f, int tab) {
		return modelObject instanceof NodeInstance ? new AndNodeDlg(f, (NodeInstance) modelObject, tab, gPane.getParentApplet())
				: new AndNodeDlg(f, (Node) modelObject, tab, gPane.getParentApplet());
	}
}
