package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Sub-process node: a rounded box, placed by its upper-left corner, showing its name and the
 * name of the plan it starts. Its popup opens the sub-process properties on a tab.
 */
class UISubProcess extends UIObject {
	static final int WIDTH = 100;
	static final int HEIGHT = 40;

	protected JPopupMenu popupMenu;
	private JLabel nameLabel = new JLabel("", SwingConstants.CENTER);
	private String subProcessName = "";

	public UISubProcess(Point point, GraphicalPane pane) {
		this(point, pane, "uiObject.subProcess.name");
	}

	UISubProcess(Point point, GraphicalPane pane, String nameKey) {
		super(point, pane);
		setName("UISubProcess");
		objectName = msgCat.getMsg(nameKey) + incrementedActivityNumber++;
		xPoints = new int[] { 12, 88, 97, 100, 97, 88, 12, 3, 0, 3 };
		yPoints = new int[] { 0, 0, 8, 20, 32, 40, 40, 32, 20, 8 };
		shape = new GPolygon(xPoints, yPoints, pos, xPoints.length);
		area = new Rectangle(pos.x, pos.y, WIDTH, HEIGHT);
		setSize(WIDTH, HEIGHT);
		nameLabel.setBounds(4, 4, WIDTH - 8, HEIGHT - 8);
		add(nameLabel);
		popupMenu = new JPopupMenu();
		String[] items = { "General", "User-defined Attributes", "Script", "Data Mapping", "Action Set" };
		for (int i = 0; i < items.length; i++) {
			JMenuItem item = new JMenuItem(msgCat.getMsg(items[i]));
			item.setActionCommand(Integer.toString(i));
			addPopupMenuItem(item);
		}
		add(popupMenu);
		addMouseListener(this);
		addMouseMotionListener(this);
		showName();
	}

	private void showName() {
		nameLabel.setText("<html><center>" + objectName + "<br>" + subProcessName + "</center></html>");
	}

	void setModelObject(Object o) {
		super.setModelObject(o);
		if (o instanceof Node) {
			objectName = ((Node) o).getName();
			try {
				String sub = ((Node) o).getSubPlanName();
				subProcessName = sub == null ? "" : sub;
			} catch (Exception e) {
				subProcessName = "";
			}
			showName();
		}
	}

	public void setSubProcessName(String name) {
		subProcessName = name == null ? "" : name;
		showName();
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		shape.paint((Graphics2D) g, pos, color, gPane.zoomRatio, selected);
	}

	public int getNodeWidth() {
		return WIDTH;
	}

	public int getNodeHeight() {
		return HEIGHT;
	}

	UIObject getDummy() {
		try {
			UIObject dup = getClass().getDeclaredConstructor(Point.class, GraphicalPane.class).newInstance(new Point(100, 100), gPane);
			dup.setPosition(new Point(pos));
			return dup;
		} catch (Exception e) {
			return null;
		}
	}

	public void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger() && ((GVPane) gPane).isPopupEnabled()) {
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
			((GVPane) gPane).savePopupVisible(popupMenu);
		}
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	protected void addPopupMenuItem(JMenuItem item) {
		popupMenu.add(item);
		item.addActionListener(this);
	}

	/** The items of this popup carry their tab number as command. */
	public void actionPerformed(ActionEvent e) {
		invokeDlg(Integer.parseInt(e.getActionCommand()));
	}

	public void invokeDlg(int tab) {
		try {
			Frame f = WindowUtil.getStudioFrame();
			if (f == null) {
				f = WindowUtil.getFrame(this);
			}
			SubProcessPropertiesDlg dlg = modelObject instanceof NodeInstance
					? new SubProcessPropertiesDlg(f, (NodeInstance) modelObject, gPane, tab)
					: new SubProcessPropertiesDlg(f, (Node) modelObject, gPane, tab);
			WindowUtil.center(dlg);
			dlg.setModal(true);
			dlg.setVisible(true);
		} catch (Exception e) {
			WindowUtil.errDlg(msgCat.getMsg("SUBPROCESS_NODE_PROPERTIES_KEY"), e);
		}
	}
}
