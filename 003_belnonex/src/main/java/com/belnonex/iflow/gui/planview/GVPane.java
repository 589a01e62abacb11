package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.lang.reflect.Constructor;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The editing pane of the graphical view. It shows the plan or process instance of its applet
 * and, while the plan is edited, places the node type chosen on the palette where the user
 * clicks, draws arrows from node to node, moves nodes and deletes the selection with the Delete
 * key. Every change is made on the model; the view is then rebuilt from it.
 */
public class GVPane extends GraphicalPane implements KeyListener {

	public static Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	public static Cursor addNodeCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

	private static final int POINTER = 0;
	private static final int ADD_NODE = 1;
	private static final int ADD_ARROW = 2;

	private int mode = POINTER;
	/** UI class of the node type to place. */
	private String addNodeType;

	/** True while an arrow is being drawn from a node. */
	boolean arrowStarted;
	private UIObject arrowSource;
	private Point arrowStart;

	private UIObject dragged;
	private Point dragFrom;
	private boolean moved;

	private boolean popupEnabled = true;
	private JPopupMenu visiblePopup;

	public GVPane(TWFAGP applet) {
		super(applet);
		zoomRatio = 1f;
		setFocusable(true);
		addKeyListener(this);
	}

	// ------------------------------------------------------------ modes and palette

	public void setUsingPointer() {
		mode = POINTER;
		arrowStarted = false;
		drawLines.removeAllElements();
		setCursor(defaultCursor);
	}

	public boolean isUsingPointer() {
		return mode == POINTER;
	}

	public void setAddingArrows() {
		mode = ADD_ARROW;
		setCursor(addNodeCursor);
	}

	public boolean isAddingArrows() {
		return mode == ADD_ARROW;
	}

	/** Chooses the node type (its UI class) to place on the next click. */
	public void setAddNodeType(String uiClassName) {
		addNodeType = uiClassName;
		mode = ADD_NODE;
		setCursor(addNodeCursor);
	}

	public boolean isPopupEnabled() {
		return popupEnabled;
	}

	public void setPopupEnabled(boolean b) {
		popupEnabled = b;
	}

	/** Remembers the popup shown, so that the next click on the pane closes it. */
	public void savePopupVisible(JPopupMenu popup) {
		visiblePopup = popup;
	}

	// ------------------------------------------------------------ zoom and print

	public double getZoomFactorX() {
		return at.getScaleX();
	}

	public void setZoomIn() {
		at.scale(1.25, 1.25);
		revalidate();
		repaint();
	}

	public void setZoomOut() {
		at.scale(0.8, 0.8);
		revalidate();
		repaint();
	}

	public void setIdentity() {
		at.setToIdentity();
		revalidate();
		repaint();
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		return new Dimension((int) (d.width * at.getScaleX()), (int) (d.height * at.getScaleY()));
	}

	/** Prints the graph on one page. */
	public void setPrint() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new Printable() {
			public int print(Graphics g, PageFormat pf, int page) {
				if (page > 0) {
					return NO_SUCH_PAGE;
				}
				Graphics2D g2 = (Graphics2D) g;
				g2.translate(pf.getImageableX(), pf.getImageableY());
				double s = Math.min(1.0, Math.min(pf.getImageableWidth() / getWidth(), pf.getImageableHeight() / getHeight()));
				g2.scale(s, s);
				printAll(g2);
				return PAGE_EXISTS;
			}
		});
		try {
			if (job.printDialog()) {
				job.print();
			}
		} catch (Exception e) {
			Log.println(0, "GVPane.setPrint: " + e);
			WindowUtil.errDlg(19005, e);
		}
	}

	// ------------------------------------------------------------ building the view

	void setView() throws ModelException {
		Node[] nodes = null;
		if (model != null) {
			nodes = model.getNodes();
		} else if (modelPI != null) {
			nodes = modelPI.getMemberNodeInstances();
		}
		if (nodes == null) {
			return;
		}
		Point max = new Point(0, 0);
		for (int i = 0; i < nodes.length; i++) {
			UIObject o = createUIObject(nodes[i], nodes[i].getPosition());
			if (o == null) {
				continue;
			}
			if (nodes[i] instanceof NodeInstance) {
				o.setState(uiState(((NodeInstance) nodes[i]).getState()));
			}
			o.setObjColor(o.getState());
			o.setModelObject(nodes[i]);
			if (o instanceof BaseActivity) {
				// the model's name and role; the fields take them on the event thread, after the
				// texts the new activity queued for itself
				final BaseActivity a = (BaseActivity) o;
				final String name = nodes[i].getName();
				final String role = nodes[i].getRole();
				a.setObjectName(name);
				a.setRoleName(role);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						a.getNameField().setText(name);
						a.getRoleNameField().setText(role);
					}
				});
			}
			max.x = Math.max(max.x, o.getPosition().x);
			max.y = Math.max(max.y, o.getPosition().y);
		}
		for (int i = 0; i < nodes.length; i++) {
			UIObject src = find(nodes[i]);
			Arrow[] arrows = nodes[i].getOutgoingArrows();
			for (int j = 0; src != null && arrows != null && j < arrows.length; j++) {
				buildArrow(src, arrows[j]);
			}
		}
		setFieldsEnabled(editMode);
		// laid out on the event thread: a layout from the command thread waits for the fields'
		// documents while the event thread, setting their texts, waits for the tree lock
		if (SwingUtilities.isEventDispatchThread()) {
			checkToEnlarge(max);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					checkToEnlarge(max);
				}
			});
		}
		revalidate();
		repaint();
	}

	/** Maps a node instance state to the state shown, as the thumbnail does. */
	private static int uiState(int nodeState) {
		switch (nodeState) {
		case NodeInstance.STATE_RUNNING: return 1;
		case NodeInstance.STATE_WAITING_ON_SUB_PROCESS: return 3;
		case NodeInstance.STATE_COMPLETED: return 2;
		case NodeInstance.STATE_ERROR: return 4;
		default: return 0;
		}
	}

	private UIObject find(Object model) {
		for (int i = 0; i < uiObjects.size(); i++) {
			UIObject o = (UIObject) uiObjects.elementAt(i);
			if (model.equals(o.getModelObject())) {
				return o;
			}
		}
		return null;
	}

	/** The type of a node: its custom type, else its base type, else an activity. */
	private NodeType typeOf(Node node) {
		NodeTypes types = NodeTypes.getInstance();
		NodeType t = null;
		try {
			if (node.isCustomNodeType()) {
				t = types.getType(node.getCustomNodeType());
			}
		} catch (Exception e) {
			Log.println(0, "GVPane.typeOf: " + e);
		}
		if (t == null) {
			t = types.getBaseType(node.getType());
		}
		return t != null ? t : NodeTypes.ACTIVITY_NODE;
	}

	/**
	 * Creates the object of the type on the pane, placed at the point.
	 */
	private UIObject newUIObject(NodeType type, Point p) throws Exception {
		Class c = Class.forName(type.getUiClassName());
		UIObject o;
		if (type.isCustomNodeType()) {
			Constructor k = c.getDeclaredConstructor(Point.class, GraphicalPane.class, CustomNodeType.class);
			o = (UIObject) k.newInstance(new Point(p), this, type);
		} else {
			Constructor k = c.getDeclaredConstructor(Point.class, GraphicalPane.class);
			o = (UIObject) k.newInstance(new Point(p), this);
		}
		uiObjects.addElement(o);
		add(o);
		o.setPosition(p);
		return o;
	}

	private UIObject createUIObject(Node node, Point p) {
		try {
			return newUIObject(typeOf(node), p);
		} catch (Exception e) {
			Log.println(0, "GVPane.createUIObject: " + e);
			WindowUtil.errDlg(18065, Integer.toString(node.getType()));
			return null;
		}
	}

	private void buildArrow(UIObject src, Arrow arrow) {
		// a process's arrow joins its own node instances
		Node to = arrow instanceof ArrowInstance ? ((ArrowInstance) arrow).getTargetNodeInstance() : arrow.getTargetNode();
		UIObject target = to != null ? find(to) : null;
		if (target == null) {
			return;
		}
		BaseArrow a = new BaseArrow(new Point(src.getPosition()), this);
		a.setObjectName(arrow.getName());
		JTextField label = new JTextField(arrow.getName());
		a.setLabelField(label);
		label.addFocusListener(a);
		label.addMouseListener(a);
		add(label);
		a.setSourceNode(src);
		a.setTargetNode(target);
		if (arrow.getStartPoint() != null) {
			a.setPosition(new Point(arrow.getStartPoint()));
		}
		if (arrow.getEndPoint() != null) {
			a.setHeadPosition(new Point(arrow.getEndPoint()));
		}
		// a straight arrow has no bend points
		Point[] points = arrow.getPoints() != null ? arrow.getPoints() : new Point[0];
		a.setIntermediatePoints(points);
		a.setOriginalIPoints(points);
		a.setObjColor(a.getState());
		uiObjects.addElement(a);
		a.setModelObject(arrow);
	}

	/** Rebuilds the view from the model after a change. */
	private void rebuild() {
		try {
			selObj = null;
			clearPlandetail();
			setView();
		} catch (ModelException e) {
			Log.println(0, "GVPane.rebuild: " + e);
			WindowUtil.errDlg(e);
		}
	}

	void updateView(PlanEvent anEvent) throws ModelException {
		updateView((AWTEvent) anEvent);
	}

	void updateView(AWTEvent event) throws ModelException {
		if (!arrowStarted && dragged == null) {
			rebuild();
		}
	}

	// ------------------------------------------------------------ editing

	/** Adds the start node of a new plan at the point. */
	public void createStartNode(int x, int y) {
		addNode(NodeTypes.START_NODE, new Point(x, y));
	}

	private void addNode(NodeType type, Point p) {
		try {
			UIObject o = newUIObject(type, p);
			String name = o.getObjectName() != null ? o.getObjectName() : type.getName();
			Node n = model != null ? model.addNode(name, type.getBaseTypeId()) : modelPI.addNodeInstance(name, type.getBaseTypeId());
			if (type.isCustomNodeType()) {
				CustomNodeType ct = (CustomNodeType) type;
				n.setCustomNodeType(type.getUiClassName());
				if (ct.getRoleScript() != null) {
					n.setRoleScript(ct.getRoleScript());
				}
				if (ct.getPrologueScript() != null) {
					n.setPrologueScript(ct.getPrologueScript());
				}
				if (ct.getEpilogueScript() != null) {
					n.setEpilogueScript(ct.getEpilogueScript());
				}
			}
			n.setPosition(new Point(o.getPosition()));
			rebuild();
			checkToEnlarge(p);
		} catch (Exception e) {
			Log.println(0, "GVPane.addNode: " + e);
			WindowUtil.errDlg(18065, e);
			rebuild();
		}
	}

	private void addArrow(UIObject from, UIObject to) {
		if (!(from.getModelObject() instanceof Node) || !(to.getModelObject() instanceof Node) || from == to
				|| to instanceof UIStart || from instanceof UIExit) {
			return;
		}
		try {
			Node src = (Node) from.getModelObject();
			String name = msgCat.getMsg("Action") + (src.getOutgoingArrows().length + 1);
			Arrow a = model != null ? model.addArrow(name, src, (Node) to.getModelObject())
					: modelPI.addArrowInstance(name, (NodeInstance) src, (NodeInstance) to.getModelObject());
			a.setStartPoint(new Point(from.getPosition()));
			a.setEndPoint(new Point(to.getPosition()));
			rebuild();
		} catch (Exception e) {
			Log.println(0, "GVPane.addArrow: " + e);
			WindowUtil.errDlg(18065, e);
		}
	}

	/** Deletes the selected node or arrow from the plan or process. */
	private void deleteSelection() {
		if (selObj == null || (model == null && modelPI == null)) {
			return;
		}
		try {
			Object m = selObj.getModelObject();
			if (m instanceof Node) {
				if (((Node) m).getType() == Node.TYPE_START) {
					return;
				}
				if (model != null) {
					// the plan removes the node alone: its arrows go first
					long id = ((Node) m).getNodeId();
					for (Arrow a : model.getArrows()) {
						if (a.getSourceNode().getNodeId() == id || a.getTargetNode().getNodeId() == id) {
							model.removeArrow(a.getArrowId());
						}
					}
					model.removeNode(id);
				} else {
					modelPI.removeNodeInstance(((NodeInstance) m).getNodeInstanceId());
				}
			} else if (m instanceof Arrow) {
				if (model != null) {
					model.removeArrow(((Arrow) m).getArrowId());
				} else {
					modelPI.removeArrowInstance(((ArrowInstance) m).getArrowInstanceId());
				}
			}
			rebuild();
			twfagp.fireSelectionEvent();
		} catch (Exception e) {
			Log.println(0, "GVPane.deleteSelection: " + e);
			WindowUtil.errDlg(18212, e);
		}
	}

	/** Activates (1) or resets (2) the selected node instance. */
	public void setSelectedNodeState(int state) throws ModelException {
		if (selObj == null || !(selObj.getModelObject() instanceof NodeInstance)) {
			return;
		}
		NodeInstance ni = (NodeInstance) selObj.getModelObject();
		if (state == 1) {
			ni.activate();
		} else if (state == 2) {
			ni.reset();
		}
	}

	/** Opens the properties dialog of a node or arrow. */
	void openProperties(UIObject o) {
		if (o instanceof UIActivity) {
			((UIActivity) o).invokePropertiesDialog();
		} else if (o instanceof UIConnection) {
			((UIConnection) o).invokeDlg(0);
		} else if (o instanceof UISubProcess) {
			((UISubProcess) o).invokeDlg(0);
		} else if (o instanceof UIDelay) {
			((UIDelay) o).invokeDlg(0);
		} else {
			twfagp.fireDoubleClickEvent();
		}
	}

	// ------------------------------------------------------------ mouse and keys

	/** The point of the event in the pane's model coordinates. */
	private Point toPane(MouseEvent ev) {
		Point p = SwingUtilities.convertPoint(ev.getComponent(), ev.getPoint(), this);
		try {
			Point2D q = at.inverseTransform(p, null);
			return new Point((int) q.getX(), (int) q.getY());
		} catch (NoninvertibleTransformException e) {
			return p;
		}
	}

	/** @return the topmost node at the point, else an arrow near it, else null */
	private UIObject hit(Point p) {
		for (int i = uiObjects.size() - 1; i >= 0; i--) {
			UIObject o = (UIObject) uiObjects.elementAt(i);
			if (!(o instanceof BaseArrow) && o.getArea() != null && o.getArea().contains(p)) {
				return o;
			}
		}
		for (int i = uiObjects.size() - 1; i >= 0; i--) {
			UIObject o = (UIObject) uiObjects.elementAt(i);
			if (o instanceof BaseArrow && ((BaseArrow) o).drawArrowArea().contains(p)) {
				return o;
			}
		}
		return null;
	}

	public boolean isOnUIObject(UIObject o, MouseEvent e) {
		return o.getArea() != null && o.getArea().contains(toPane(e));
	}

	void mouseDownThis(MouseEvent ev) {
		if (visiblePopup != null) {
			visiblePopup.setVisible(false);
			visiblePopup = null;
		}
		requestFocusInWindow();
		if (ev.isPopupTrigger() || SwingUtilities.isRightMouseButton(ev)) {
			return;
		}
		Point p = toPane(ev);
		UIObject o = hit(p);
		if (editMode && (model != null || modelPI != null) && mode == ADD_NODE && addNodeType != null) {
			NodeType t = NodeTypes.getInstance().getType(addNodeType);
			if (t != null) {
				addNode(t, p);
			}
			return;
		}
		if (editMode && (model != null || modelPI != null) && mode == ADD_ARROW) {
			if (o != null && !(o instanceof BaseArrow)) {
				arrowStarted = true;
				arrowSource = o;
				arrowStart = new Point(o.getPosition());
			}
			return;
		}
		if (o != selObj) {
			setSelObj(o);
			twfagp.fireSelectionEvent();
		}
		if (ev.getClickCount() == 2 && o != null) {
			openProperties(o);
			return;
		}
		if (editMode && o != null && !(o instanceof BaseArrow)) {
			dragged = o;
			dragFrom = p;
			moved = false;
		}
	}

	void mouseDragThis(MouseEvent ev) {
		Point p = toPane(ev);
		if (arrowStarted) {
			drawLines.removeAllElements();
			drawLines.addElement(new DrawLine(arrowStart, p));
			repaint();
		} else if (dragged != null) {
			Point q = dragged.getPosition();
			dragged.setPosition(new Point(q.x + p.x - dragFrom.x, q.y + p.y - dragFrom.y));
			dragFrom = p;
			moved = true;
			repaint();
		}
	}

	void mouseUpThis(MouseEvent ev) {
		Point p = toPane(ev);
		if (arrowStarted) {
			arrowStarted = false;
			drawLines.removeAllElements();
			UIObject target = hit(p);
			if (target != null && !(target instanceof BaseArrow)) {
				addArrow(arrowSource, target);
			}
			repaint();
		} else if (dragged != null) {
			UIObject o = dragged;
			dragged = null;
			if (moved && o.getModelObject() instanceof Node) {
				((Node) o.getModelObject()).setPosition(new Point(o.getPosition()));
				checkToEnlarge(o.getPosition());
			}
			repaint();
		}
	}

	public void keyPressed(KeyEvent e) {
		if (editMode && e.getKeyCode() == KeyEvent.VK_DELETE && !(e.getSource() instanceof javax.swing.text.JTextComponent)) {
			deleteSelection();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
