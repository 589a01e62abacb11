/*
 * Puts a custom database node on the plan canvas: the constructor adds an "Action Set" popup entry
 * and a numbered default name, and createDialog builds a properties dialog for the node's model
 * object, parented to the studio frame when one exists.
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

public class UICustomDB extends BaseCustomNode {
	private MessageCatalog msgCat = new MessageCatalog(
			"com.belnonex.iflow.common.locale.DevMgrStrings");

	protected static String DEFAULT_OBJ_NAME_KEY = "uiObject.customNodeDB.name";
	/**
	 * COMMAND_ACTION_SET is static, so it is set when the class loads and already holds its value
	 * here, even though it is declared below.
	 */
	private JMenuItem propsMenu = new JMenuItem(msgCat
			.getMsg(COMMAND_ACTION_SET));

	protected static String COMMAND_ACTION_SET = "Action Set";

	public UICustomDB(Point location, GraphicalPane parentGPane, CustomNodeType wNodeType) {
		super(location, parentGPane, wNodeType);

		propsMenu.setActionCommand(COMMAND_ACTION_SET);
		this.addPopupMenuItem(propsMenu);

		// The counter is post-incremented: with the counter at 3 the name ends in 3 and the
		// counter moves to 4.
		setObjectName(msgCat.getMsg(DEFAULT_OBJ_NAME_KEY)
				+ incrementedActivityNumber++);
	}

	protected JDialog createDialog(Frame frame, WFApp wfApp, String commandKey) {
		// Create the dialog instance
		int index = 0;
		// Any other command, including null, keeps index 0; the chosen index is handed to
		// removeScriptTab.
		if (COMMAND_ACTION_SET.equals(commandKey)) {
			index = 1;
		}

		Frame parentFrame = WindowUtil.getStudioFrame();
		if (parentFrame == null) {
			parentFrame = WindowUtil.getFrame(this);
		}
		OrNodeDlg dlg = null;
		if (modelObject instanceof NodeInstance) {
			dlg = new OrNodeDlg(parentFrame, (NodeInstance) modelObject,
					2, gPane.getParentApplet());
		} else if (modelObject instanceof Node) {
			dlg = new OrNodeDlg(parentFrame, (Node) modelObject,
					2, gPane.getParentApplet());
		}
		
		dlg.setTitle(msgCat.getMsg("DB Custom Node Properties"));
		
		dlg.removeScriptTab(index);
		return dlg;
	}
}
