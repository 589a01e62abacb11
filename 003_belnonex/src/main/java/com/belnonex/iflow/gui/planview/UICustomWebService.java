/*
 * Puts a custom web service node on the plan canvas, adding an "Action Set" popup entry whose
 * action command is that same key. The node is named from a catalog prefix plus the inherited
 * activity counter. createDialog turns a command key into a tab index, builds the properties
 * dialog around the node's model and returns it for the caller to show.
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

public class UICustomWebService extends BaseCustomNode {
	private MessageCatalog m_msgCat = new MessageCatalog(
			"com.belnonex.iflow.common.locale.DevMgrStrings");

	protected static String DEFAULT_OBJ_NAME = "uiObject.customNodeWebService.name";
	protected static String COMMAND_ACTION_SET = "Action Set";

	private JMenuItem propsMenu = new JMenuItem(msgCat
			.getMsg(COMMAND_ACTION_SET));

	public UICustomWebService(Point location, GraphicalPane parentGPane, CustomNodeType wNodeType) {
		super(location, parentGPane, wNodeType);
		
		propsMenu.setActionCommand(COMMAND_ACTION_SET);
		this.addPopupMenuItem(propsMenu);

		setObjectName(m_msgCat.getMsg(DEFAULT_OBJ_NAME)
				+ incrementedActivityNumber++);
	}

	protected JDialog createDialog(Frame frame, WFApp wfApp, String commandKey) {
		// Create the dialog instance
		int index = 0;
		// Only the exact key "Action Set" selects index 1; null or any other command leaves 0.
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

		// The title is set and the tab removed before the dialog is returned, so the caller
		// receives it already configured.
		dlg.setTitle(m_msgCat.getMsg("dialog.custWebServiceProperties.title"));
		
		dlg.removeScriptTab(index);
		return dlg;
	}
}
