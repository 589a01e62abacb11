/*
 * Puts a custom email node on the plan canvas with an "Action Set" popup entry and a numbered
 * default name from the DevMgrStrings catalog. createDialog picks a parent frame and wraps the
 * node's Node or NodeInstance model in a properties dialog. It then titles the dialog from the
 * catalog, removes one script tab and returns the dialog without showing it.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Frame;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JMenuItem;

public class UICustomEmail extends BaseCustomNode {
	private MessageCatalog m_msgCat = new MessageCatalog(
			"com.belnonex.iflow.common.locale.DevMgrStrings");

	protected static String DEFAULT_OBJ_NAME = "uiObject.customNodeEmail.name";
	protected static String COMMAND_ACTION_SET = "Action Set";

	private JMenuItem propsMenu = new JMenuItem(msgCat
			.getMsg(COMMAND_ACTION_SET));

	public UICustomEmail(Point location, GraphicalPane parentGPane, CustomNodeType wNodeType) {
		super(location, parentGPane, wNodeType );
		
		propsMenu.setActionCommand(COMMAND_ACTION_SET);
		this.addPopupMenuItem(propsMenu);

		setObjectName(m_msgCat.getMsg(DEFAULT_OBJ_NAME)
				+ incrementedActivityNumber++);
	}

	protected JDialog createDialog(Frame frame, WFApp wfApp, String commandKey) {
		// Create the dialog instance
		int index = 0;
		if (COMMAND_ACTION_SET.equals(commandKey)) {
			index = 1;
		}

		// Prefer the studio frame; without one, fall back to the frame that contains this node.
		Frame parentFrame = WindowUtil.getStudioFrame();
		if (parentFrame == null) {
			parentFrame = WindowUtil.getFrame(this);
		}
		
		OrNodeDlg dlg = null;
		// NodeInstance is tested first so a model of that type reaches the NodeInstance
		// constructor.
		if (modelObject instanceof NodeInstance) {
			dlg = new OrNodeDlg(parentFrame, (NodeInstance) modelObject,
					2, gPane.getParentApplet());
		} else if (modelObject instanceof Node) {
			dlg = new OrNodeDlg(parentFrame, (Node) modelObject,
					2, gPane.getParentApplet());
		}
		dlg.setTitle(m_msgCat.getMsg("dialog.custEmailProperties.title"));
		dlg.removeScriptTab(index);
		return dlg;
	}
}
