package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.util.WindowUtil;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A connecting node (AND, OR, condition) drawn as a polygon, whose popup opens its properties
 * dialog on the General tab.
 */
abstract class UIConnection extends BaseConnection {
	JPopupMenu popupMenu = new JPopupMenu();

	UIConnection(Point point, GraphicalPane pane, String nameKey, int[] xs, int[] ys) {
		super(point, pane);
		objectName = msgCat.getMsg(nameKey) + incrementedActivityNumber++;
		xPoints = xs;
		yPoints = ys;
		shape = new GPolygon(xs, ys, pos);
		addPopupMenuItem(new JMenuItem(msgCat.getMsg("General")));
		add(popupMenu);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/** @return the properties dialog of the node, opened on the given tab */
	abstract JDialog createDialog(Frame f, int tab) throws Exception;

	public void invokeDlg(int tab) {
		try {
			Frame f = WindowUtil.getStudioFrame();
			if (f == null) {
				f = WindowUtil.getFrame(this);
			}
			JDialog dlg = createDialog(f, tab);
			WindowUtil.center(dlg);
			gPane.getParentApplet().displayModal(dlg);
			dlg.dispose();
		} catch (Exception e) {
			WindowUtil.errDlg(msgCat.getMsg("General"), e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		invokeDlg(0);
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

	UIObject getDummy() {
		try {
			UIObject dup = getClass().getConstructor(Point.class, GraphicalPane.class).newInstance(new Point(100, 100), gPane);
			dup.setPosition(new Point(pos));
			return dup;
		} catch (Exception e) {
			return null;
		}
	}
}
