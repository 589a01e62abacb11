/*
 * Draws a delay element on the plan canvas as a four-point polygon with a right-click menu of
 * property entries. Each menu item is added with this object as its listener. actionPerformed maps
 * the clicked item to a type number, and invokeDlg opens a modal delay properties dialog for that
 * type, reporting any failure through WindowUtil.errDlg.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class UIDelay extends BaseConnection {
	// Variables
	JPopupMenu popupMenu;

	JMenuItem generalMenu;

	JMenuItem userDefMenu;

	JMenuItem scriptMenu;

	JMenuItem statusMenu;

	JMenuItem timerMenu;

	JMenuItem actionSetsMenu;

	MessageCatalog msgCat;

	public UIDelay(Point Location, GraphicalPane parentGPane) {
		super(Location, parentGPane );
		setName( "UIDelay" );

		int x[] = new int[4];
		int y[] = new int[4];

		msgCat = new MessageCatalog(
				"com.belnonex.iflow.common.locale.DevMgrStrings");

		objectName = msgCat.getMsg("uiObject.delay.name")
				+ incrementedActivityNumber++;

		// Initialize the points to be plotted
		int xoffset = -3;
		int yoffset = 4;
		int xoffset2 = 12;
		int yoffset2 = 24;

		int width = 40;
		int right = width + xoffset;
		x[0] = (0 + xoffset);
		y[0] = yoffset;

		x[1] = (right);
		y[1] = yoffset;

		// With width 40 and offsets -3, 4, 12 and 24, the points are (-3,4), (37,4), (23,28) and
		// (11,28): a 40-wide top edge over a 12-wide bottom edge, both centred on x = 17.
		x[2] = ((width - xoffset2) / 2) + xoffset2 + xoffset;
		y[2] = yoffset2 + yoffset;

		x[3] = ((width - xoffset2) / 2) + xoffset;
		y[3] = yoffset2 + yoffset;

		xPoints = x;
		yPoints = y;
		shape = new GPolygon(xPoints, yPoints, Location);

		// Add the popupmenu asociated with the object
		add(makePopup());
	}

	// create the popupmenu asociated with the object
	private JPopupMenu makePopup() {
		// popupMenu must exist before any addPopupMenuItem call, since that method adds straight
		// into it.
		popupMenu = new JPopupMenu();

		// Create general properties menu entry
		generalMenu = new JMenuItem(msgCat.getMsg("General"));
		addPopupMenuItem(generalMenu);

		// Create user defined properties menu entry
		userDefMenu = new JMenuItem(msgCat.getMsg("User-defined Attributes"));
		addPopupMenuItem(userDefMenu);

		// Create Script Properties
		scriptMenu = new JMenuItem(msgCat.getMsg("Script"));
		addPopupMenuItem(scriptMenu);

		timerMenu = new JMenuItem(msgCat.getMsg("Timers"));
		addPopupMenuItem(timerMenu);

		// Without a modelPI, statusMenu stays null; actionPerformed then never matches it, because
		// an event source is never null.
		if (gPane.modelPI != null) {
			statusMenu = new JMenuItem(msgCat.getMsg("TimerStatus"));
			addPopupMenuItem(statusMenu);
		}

		actionSetsMenu = new JMenuItem(msgCat.getMsg("Action Set"));
		addPopupMenuItem(actionSetsMenu);
		return popupMenu;
	}

	public void maybeShowPopup(MouseEvent e) {
		// gPane is cast to GVPane, so this requires the pane to be one; nothing is shown when
		// popups are disabled.
		if (((GVPane) gPane).isPopupEnabled()) {
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
			((GVPane) gPane).savePopupVisible(popupMenu);
		}
	}

	UIObject getDummy() {
		// Building the copy runs the full constructor, which also takes the next activity number,
		// before the copy is moved to this object's position.
		UIObject obj = new UIDelay(new Point(100, 100), gPane);
		obj.setPosition(new Point(pos.x, pos.y));
		return obj;
	}

	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();

		// Sources map to dialog types in menu order: General 0, User-defined 1, Script 2, Timers
		// 3, TimerStatus 4, Action Set 5.
		if (object == generalMenu) {
			invokeDlg(0);
		} else if (object == userDefMenu) {
			invokeDlg(1);
		} else if (object == scriptMenu) {
			invokeDlg(2);
		} else if (object == timerMenu) {
			invokeDlg(3);
		} else if (object == statusMenu) {
			invokeDlg(4);
		} else if (object == actionSetsMenu) {
			invokeDlg(5);
		}
	}

	public void invokeDlg(int type) {
		try {
			Frame parentFrame = WindowUtil.getStudioFrame();
			if (parentFrame == null) {
				parentFrame = WindowUtil.getFrame(this);
			}
			DelayNodePropertiesDlg dialog = null;
			// Anything that is not a NodeInstance is cast to Node; a failed cast, like any dialog
			// error, lands in the catch below.
			if (modelObject instanceof NodeInstance)
				dialog = new DelayNodePropertiesDlg(parentFrame,
						((NodeInstance) modelObject), gPane.getParentApplet(),
						type);
			else
				dialog = new DelayNodePropertiesDlg(parentFrame,
						((Node) modelObject), gPane.getParentApplet(), type);

			// Launch Dialog
			WindowUtil.center(dialog);
			dialog.setModal(true);
			dialog.show();
		} catch (Exception e) {
			WindowUtil.errDlg(msgCat.getMsg("dialog.delayNodePropertis.title"),
					e);
		}
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	protected void addPopupMenuItem(JMenuItem menuItem) {
		popupMenu.add(menuItem);
		menuItem.addActionListener(this);
	}
}
