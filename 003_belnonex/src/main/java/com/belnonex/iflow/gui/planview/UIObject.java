package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.swing.JTextArea;

/**
 * A node or arrow drawn on a GraphicalPane, tied to its model object (a Node, NodeInstance,
 * Arrow or ArrowInstance). The pane draws every object through draw(); the component itself
 * only paints the fields it contains. Activities and terminals keep their centre in pos,
 * connections, sub-processes and custom nodes their upper-left corner; area is the hit area.
 */
public abstract class UIObject extends JComponent
	implements MouseListener, MouseMotionListener, FocusListener, KeyListener, ActionListener
{
	/** Numbers the default names of new nodes. */
	static int incrementedActivityNumber = 1;

	/** Longest node or arrow name a field takes. */
	private static final int MAX_NAME_LENGTH = 64;

	/** Node colours by UI state: 0 idle, 1 active, 2 completed, 3 suspended, 4 waiting. */
	private static final Color[] STATE_COLORS = {
		new Color(204, 221, 255), new Color(153, 255, 153), new Color(200, 200, 200),
		new Color(255, 204, 102), new Color(255, 255, 153) };

	GraphicalPane gPane;
	Point pos;
	Rectangle area;
	GraphicalShape shape;
	Color color = STATE_COLORS[0];
	boolean selected;
	int state;
	Object modelObject;
	String objectName;
	String roleName;
	MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	Cursor oldCursor;
	int[] xPoints;
	int[] yPoints;
	Polygon arrowArea;

	public UIObject(Point point, GraphicalPane pane) {
		gPane = pane;
		pos = point;
		setLayout(null);
	}

	public UIObject(GraphicalPane pane) {
		this(null, pane);
	}

	public abstract int getNodeWidth();

	public abstract int getNodeHeight();

	/** @return a copy to drag around, or null when the object has none */
	abstract UIObject getDummy();

	public abstract void maybeShowPopup(MouseEvent e);

	public abstract JPopupMenu getPopupMenu();

	protected abstract void addPopupMenuItem(JMenuItem item);

	/**
	 * The pane draws the objects itself; as a component only the contained fields paint.
	 */
	public void paint(Graphics g) {
		paintChildren(g);
	}

	/** Draws the object in the pane's coordinates. */
	void draw(Graphics2D g, boolean finalDraw) {
		paintComponent(g);
	}

	public Point getPosition() {
		return pos;
	}

	/**
	 * Moves the object; the hit area and, on a pane, the component move with it.
	 */
	public void setPosition(Point p) {
		if (pos == null) {
			pos = new Point(p);
		} else {
			if (area != null) {
				area.translate(p.x - pos.x, p.y - pos.y);
			}
			pos.setLocation(p);
		}
		if (area != null && getParent() != null) {
			setBounds(area);
		}
	}

	public Rectangle getArea() {
		return area;
	}

	public void setArea(Rectangle r) {
		area = r;
	}

	public void setColor(Color c) {
		color = c;
	}

	/** Colours the object after a UI state. */
	public void setObjColor(int uiState) {
		color = STATE_COLORS[(uiState >= 0 && uiState < STATE_COLORS.length) ? uiState : 0];
		repaint();
	}

	public int getState() {
		return state;
	}

	public void setState(int s) {
		state = s;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean b) {
		selected = b;
	}

	public Object getModelObject() {
		return modelObject;
	}

	void setModelObject(Object o) {
		modelObject = o;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String name) {
		objectName = name;
	}

	public void setRoleName(String name) {
		roleName = name;
	}

	/** Enables the object's fields in edit mode; objects without fields ignore it. */
	void setFieldsEnabled(boolean b) {
	}

	/** Makes a field editable, or read-only while the plan is not edited. */
	void enableTextfield(JTextField field, boolean enable) {
		field.setEditable(enable);
		field.setEnabled(true);
	}

	/** A double click in a field of the object opens its properties like a double click on it. */
	void handleDoubleClicks(JTextField field, MouseEvent e) {
		handleFieldClick(field, e);
	}

	void handleDoubleClicks2(JTextArea field, MouseEvent e) {
		handleFieldClick(field, e);
	}

	private void handleFieldClick(JTextComponent field, MouseEvent e) {
		if (e.getClickCount() == 2 && gPane instanceof GVPane) {
			((GVPane) gPane).openProperties(this);
		}
	}

	/** Stops typing past the longest name a node takes. */
	void limitText2(JTextArea field, KeyEvent e) {
		char c = e.getKeyChar();
		if (field.getText().length() >= MAX_NAME_LENGTH && field.getSelectedText() == null
				&& c != KeyEvent.VK_BACK_SPACE && c != KeyEvent.VK_DELETE && !Character.isISOControl(c)) {
			e.consume();
		}
	}

	// ------------------------------------------------------------ events go to the pane

	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
		gPane.mouseDownThis(e);
	}

	public void mouseReleased(MouseEvent e) {
		gPane.mouseUpThis(e);
	}

	public void mouseDragged(MouseEvent e) {
		gPane.mouseDragThis(e);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		if (gPane instanceof GVPane) {
			((GVPane) gPane).keyPressed(e);
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
	}
}
