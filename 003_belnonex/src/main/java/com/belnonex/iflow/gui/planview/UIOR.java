package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Frame;
import java.awt.Point;

import javax.swing.JDialog;

/**
 * OR node: goes on when any incoming branch arrives; drawn as an octagon.
 */
class UIOR extends UIConnection {
	public UIOR(Point point, GraphicalPane pane) {
		super(point, pane, "uiObject.or.name", new int[] { 12, 28, 38, 38, 28, 12, 2, 2 }, new int[] { 2, 2, 12, 28, 38, 38, 28, 12 });
		setName("UIOR");
	}

	JDialog createDialog(Frame f, int tab) {
		return modelObject instanceof NodeInstance ? new OrNodeDlg(f, (NodeInstance) modelObject, tab, gPane.getParentApplet())
				: new OrNodeDlg(f, (Node) modelObject, tab, gPane.getParentApplet());
	}
}
