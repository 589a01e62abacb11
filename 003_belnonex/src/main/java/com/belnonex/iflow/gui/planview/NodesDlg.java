package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Properties of a connecting node (AND, OR, condition, start): the General tab (name and
 * description), the Script tab and, for a node of a plan, the Action Set tab. OK validates every
 * tab, then applies them when the plan is edited; the tabs a subclass adds come after these.
 */
public class NodesDlg extends JDialog implements ActionListener {
	protected MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	protected WFApp app;
	protected NodeModel model;
	protected JTabbedPane tabbedPane = new JTabbedPane();
	protected List tabs = new ArrayList();
	private Node node;
	private NodeInstance nodeInstance;
	private int startTab;

	public NodesDlg(Frame f, Node n, int startTab, WFApp app) {
		super(f, true);
		this.node = n;
		this.app = app;
		this.startTab = startTab;
	}

	public NodesDlg(Frame f, NodeInstance ni, int startTab, WFApp app) {
		super(f, true);
		this.node = ni;
		this.nodeInstance = ni;
		this.app = app;
		this.startTab = startTab;
	}

	/**
	 * Sets the node's model and builds the tabs from it.
	 */
	public void setModel(NodeModel model) {
		this.model = model;
		Frame f = (Frame) getOwner();
		try {
			if (nodeInstance != null) {
				addTab(new PropertiesDefaultPanel(f, model.getProcessInstance(), nodeInstance));
				addTab(new ActivityScriptsPanel(f, model.getProcessInstance(), nodeInstance, app.getDocRepository()));
			} else {
				addTab(new PropertiesDefaultPanel(f, node.getPlan(), node));
				addTab(new ActivityScriptsPanel(f, node.getPlan(), node, app.getDocRepository()));
				addTab(new ActivityActionSetPanel(f, app, node.getPlan(), node));
			}
		} catch (Exception e) {
			Log.println(0, "NodesDlg.setModel: " + e);
			WindowUtil.errDlg(18212, e);
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(buildPrefPanel2(), BorderLayout.SOUTH);
		if (startTab >= 0 && startTab < tabbedPane.getTabCount()) {
			tabbedPane.setSelectedIndex(startTab);
		}
		WindowUtil.sizeDialog(this, 560, 400, true);
	}

	protected void addTab(BasePropertyTabPane tab) {
		tabs.add(tab);
		tabbedPane.addTab(tab.getTabTitle(), null, tab, tab.getToolTipText());
	}

	/**
	 * Removes one of the tabs after General: 0 the Script tab, 1 the Action Set tab.
	 */
	public void removeScriptTab(int index) {
		int i = index + 1;
		if (i < tabs.size()) {
			tabs.remove(i);
			tabbedPane.removeTabAt(i);
		}
	}

	/** @return the panel of OK, Cancel and Help below the tabs */
	protected JPanel buildPrefPanel2() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		String[][] buttons = { { "OK", "button.ok.text" }, { "Cancel", "button.cancel.text" }, { "Help", "button.help.text" } };
		for (int i = 0; i < buttons.length; i++) {
			JButton b = new JButton(msgCat.getMsg(buttons[i][1]));
			b.setActionCommand(buttons[i][0]);
			b.addActionListener(this);
			panel.add(b);
		}
		return panel;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("Help".equals(cmd)) {
			GVApplet ga = (GVApplet) AppletList.getApplet("GPUI");
			if (ga != null) {
				ga.showHelpSection(model.getHelpFileName());
			}
			return;
		}
		if ("OK".equals(cmd) && nodeInstance == null && node.getPlan().isInEditMode()) {
			for (int i = 0; i < tabs.size(); i++) {
				if (!((BasePropertyTabPane) tabs.get(i)).validateChanges()) {
					return;
				}
			}
			for (int i = 0; i < tabs.size(); i++) {
				((BasePropertyTabPane) tabs.get(i)).applyChanges();
			}
		}
		for (int i = 0; i < tabs.size(); i++) {
			((BasePropertyTabPane) tabs.get(i)).close();
		}
		dispose();
	}
}
