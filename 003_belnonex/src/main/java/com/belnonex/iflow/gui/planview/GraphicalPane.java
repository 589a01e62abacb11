/*
 * Swing canvas that shows a workflow plan as a list of UI objects (nodes and arrows), painted
 * through one affine transform with overlay lines drawn on top. The uiObjects vector is the shared
 * state: selection, state-change handling, field enabling and clearing all walk it, and selObj
 * holds the single selected entry. Pixel size is always the logical width and height times
 * zoomRatio, and checkToEnlarge grows the logical size. Mouse events go to empty hooks and the
 * view-building methods are abstract, so subclasses supply editing and loading; init must run to
 * attach the plan model and the mouse listeners.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public abstract class GraphicalPane extends JPanel implements MouseListener, MouseMotionListener {

    /**
     * Base canvas size in logical units; checkToEnlarge keeps at least one zoomed base width or
     * height of room beyond a given point.
     */
    protected static double WIDTH = 680.0;
    protected static double HEIGHT = 480.0;

    /**
     * Current logical canvas size; every pixel size in this class is this value times zoomRatio.
     */
    public double width = WIDTH;
    public double height = HEIGHT;
    /**
     * Applied to the Graphics2D in paintComponent before any UI object or line draws.
     */
    protected AffineTransform at;
    protected int x1, y1, x2, y2;
    protected float zoomRatio;
    protected boolean editMode = false;

    // Plan Instance
    protected Plan model = null;

    TWFAGP twfagp;
    UIObject selObj;

    /**
     * Every UI object shown on the pane. Searches walk it from the last element to the first, and
     * paintComponent draws it first to last, so later entries paint over earlier ones.
     */
    Vector uiObjects = new Vector();
    /**
     * Extra DrawLine items painted after all UI objects, so they appear on top.
     */
    public Vector drawLines = new Vector();
    MessageCatalog msgCat;
    ProcessInstance modelPI = null;
    Node modelNode = null;
    NodeInstance modelNodeInstance = null;
    WFApp parentApplet;

    protected Dimension size;

    public final static Color DEFAULT_COLOR = Color.black;

    public final static Color EVENT_PENDING_COLOR = Color.yellow;

    public final static Color SELECTION_COLOR = Color.red;

    /**
     * Static, so every GraphicalPane instance reads and writes this one slot through getLastArrow
     * and setLastArrow.
     */
    static BaseArrow arrow;

    public GraphicalPane(final TWFAGP twfagp) {
        super();
        Log.println(2, "GraphicalPane()");
        setName("GraphicalPane");
        this.twfagp = twfagp;
        this.msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
        at = new java.awt.geom.AffineTransform();
    }

    public BaseArrow getLastArrow() {
        return arrow;
    }

    public void setLastArrow(final BaseArrow aArrow) {
        GraphicalPane.arrow = aArrow;
    }

    void setParentApplet(final WFApp parentApplet) {
        this.parentApplet = parentApplet;
    }

    public WFApp getParentApplet() {
        return parentApplet;
    }

    TWFAGP getBaseApplet() {
        return twfagp;
    }

    public ProcessInstance getCurrentProcessInstance() {
        return modelPI;
    }

    /**
     * Loads the plan model from the factory, sets a null layout so children are placed by absolute
     * position, sizes the pane to the zoomed canvas and registers itself for mouse and motion
     * events.
     */
    public void init() {
        model = WFObjectFactory.getPlan();
        this.setBackground(Color.white);
        this.setLayout(null);
        this.setSize((int) (zoomRatio * width), (int) (zoomRatio * height));
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    /**
     * Performs the same setup steps as init().
     */
    public void init(final String nodeName) {
        model = WFObjectFactory.getPlan();
        this.setBackground(Color.white);
        this.setLayout(null);
        this.setSize((int) (zoomRatio * width), (int) (zoomRatio * height));
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    /**
     * Scales a logical value to pixels and truncates toward zero; e.g. zoomRatio 1.5 and 101 give
     * 151.
     */
    int zoom(final int param) {
        return (int) (zoomRatio * param);
    }

    abstract void setView() throws ModelException;

    abstract void updateView(PlanEvent anEvent) throws ModelException;

    abstract void updateView(AWTEvent event) throws ModelException;

    public void drawEventPendingArrows(final boolean isPending) {
        // Iterates a copy, so changes to uiObjects during the loop do not affect it; each object
        // whose model is an ArrowInstance is cast to BaseArrow.
        final Vector tmp = (Vector) uiObjects.clone();
        final int len = tmp.size();
        for (int ii = len - 1; ii >= 0; ii--) {
            final UIObject obj = (UIObject) tmp.elementAt(ii);
            if (obj.getModelObject() instanceof ArrowInstance) {
                ((BaseArrow) obj).setEventPending(isPending);
                obj.repaint();
            }
        }

    }

    /**
     * Selects exactly toSelect and clears all others. If toSelect is null or not in the list, nothing is
     * selected.
     */
    void setSelObj(final UIObject toSelect) {
        int len = uiObjects.size();
        // Cleared first so that a toSelect absent from the list leaves nothing selected.
        selObj = null;
        for (len--; len >= 0;) {
            final UIObject obj = (UIObject) uiObjects.elementAt(len);
            // Matches by identity, unlike setSelection, which compares model objects with equals.
            if (obj == toSelect) {
                selObj = obj;
                obj.setSelected(true);
            } else {
                obj.setSelected(false);
            }
            len--;
        }
        repaint();
    }

    public Object[] getSelection() {
        // Returns a one-element array holding the selected object's model object, or an empty
        // array when nothing is selected.
        Object selectedObj[] = new Object[1];
        if (selObj != null) {
            selectedObj[0] = selObj.getModelObject();
        } else {
            selectedObj = new Object[0];
        }
        return selectedObj;
    }

    /**
     * Selects by model object: null input is ignored, an empty array deselects everything, and
     * only a Node or Arrow in the first element is looked up; any other type returns without
     * changing the selection.
     */
    public synchronized void setSelection(final Object obj[]) {
        if (obj == null) {
            return;
        }
        int len = uiObjects.size();
        Object objToBeSelected = null;
        Point pntToBeScrolled = null;

        if (obj.length == 0) {
            selObj = null;
            for (len--; len >= 0;) {
                final UIObject uiObject = (UIObject) uiObjects.elementAt(len);
                uiObject.setSelected(false);
                len--;
            }
            repaint();
            return;
        } else {
            objToBeSelected = obj[0];
            if (objToBeSelected instanceof Node) {
                // ok
            } else if (objToBeSelected instanceof Arrow) {
                // ok as well
            } else {
                return;
                // will probably generate NullPointerExceptions below -->
                // exit
            }
        }

        // drop out of here ONLY if objToBeSelected is either a node or
        // arrow...

        for (len--; len >= 0;) {
            // Only the first array element is used. A UI object matches when its model is of the
            // same kind (Node or Arrow) and equals the target; because the loop runs downward, the
            // match with the lowest index sets selObj and the scroll point last.
            final UIObject uiObject = (UIObject) uiObjects.elementAt(len);
            if (uiObject.getModelObject() instanceof Node && objToBeSelected instanceof Node && ((Node) uiObject.getModelObject()).equals((Node) objToBeSelected)) {
                selObj = uiObject;
                uiObject.setSelected(true);
                pntToBeScrolled = new Point(uiObject.getPosition());
            } else if (uiObject.getModelObject() instanceof Arrow && objToBeSelected instanceof Arrow && ((Arrow) uiObject.getModelObject()).equals((Arrow) objToBeSelected)) {
                selObj = uiObject;
                uiObject.setSelected(true);
                pntToBeScrolled = new Point(uiObject.getPosition());
            } else {
                uiObject.setSelected(false);
            }
            len--;
        }
        // Scrolls the base applet to the matched object's position; the point stays null when
        // nothing matched.
        twfagp.setScrollPosition(pntToBeScrolled);
        repaint();

    }

    // We disregard the AWT damage call because we are handling our own
    // updates
    public void paintComponent(final Graphics grph) {
        // Paints the background before the transform is applied, so the transform affects only UI
        // objects and lines.
        super.paintComponent(grph);

        final Graphics2D g2d = (Graphics2D) grph;
        g2d.transform(at);

        final Enumeration enumeration = uiObjects.elements();
        int i = 0;

        while (enumeration.hasMoreElements()) {
            try {
                final UIObject uiobj = (UIObject) enumeration.nextElement();
                if (uiobj instanceof UIActivity) {
                    // Activities are renamed on every paint by their order among activities, e.g.
                    // the third one becomes UIActivity2, so names follow list order.
                    uiobj.setName("UIActivity" + i++);
                }
                uiobj.draw(g2d, true);

            } catch (final NullPointerException e) {
                // special case where uiobj is deleted after enumeration
                // startup
            }
        }

        if (drawLines != null) {
            final Enumeration arrowEnum = drawLines.elements();
            while (arrowEnum.hasMoreElements()) {
                ((DrawLine) arrowEnum.nextElement()).draw(g2d);
            }
        }
    }

    /**
     * Detaches the Swing components that UI objects own (arrow label fields, start name labels,
     * exit name fields), destructs and removes activity and voting objects, then removes every
     * remaining child and empties uiObjects.
     */
    void clearPlandetail() { /* Remove all the uiobject */
        Log.println(2, "GraphicalPane.clearPlandetail()");

        for (int ii = 0; ii < uiObjects.size(); ii++) {
            final UIObject uiObj = (UIObject) uiObjects.elementAt(ii);
            if (uiObj != null) {
                if (uiObj instanceof BaseArrow) {
                    final BaseArrow arrow = (BaseArrow) uiObj;
                    if (arrow.getLabelField() != null) {
                        remove(arrow.getLabelField());
                    }
                } else if (uiObj instanceof UIActivity) {
                    ((UIActivity) uiObj).destruct();
                    remove(uiObj);
                } else if (uiObj instanceof UIVoting) {
                    ((UIVoting) uiObj).destruct();
                    remove(uiObj);
                } else if (uiObj instanceof UIStart) {
                    if (((UIStart) uiObj).getNameLabel() != null) {
                        remove(((UIStart) uiObj).getNameLabel());
                    }
                } else if (uiObj instanceof UIExit) {
                    if (((UIExit) uiObj).getNameField() != null) {
                        remove(((UIExit) uiObj).getNameField());
                    }
                }

            }
        }
        // Sweeps child components the type checks above did not reach, leaving the pane with no
        // children.
        final Component[] comp = this.getComponents();
        for (int ii = 0; ii < comp.length; ii++) {
            this.remove(comp[ii]);
        }

        uiObjects.removeAllElements();
    }

    /**
     * Handles only node-instance state changes: searching from the end, it finds the UI object
     * whose NodeInstance equals the event source, maps its state to a UI state code, recolours it
     * and stops.
     */
    public void stateChanged(final ProcessInstanceEvent event) {
        Log.println(2, "GraphicalPane.stateChanged()");
        if (event.getType() != ProcessInstanceEvent.NODE_INSTANCE) {
            return;
        }

        if (event.getAction() == ProcessInstanceEvent.NODE_INSTANCE_STATE_CHANGED) {
            if (event.getSource() instanceof NodeInstance) {
                final NodeInstance nodeInst = (NodeInstance) event.getSource();
                int index = uiObjects.size();
                UIObject uiObject_ = null;
                NodeInstance nodeObject_ = null;
                while (index > 0) {
                    uiObject_ = (UIObject) uiObjects.elementAt(--index);
                    if ((uiObject_ != null) && (uiObject_.getModelObject() instanceof NodeInstance)) {
                        nodeObject_ = (NodeInstance) uiObject_.getModelObject();
                        if ((((NodeInstance) uiObject_.getModelObject()).equals(nodeInst))) {
                            // map the node instance state to the UI state
                            switch (nodeInst.getState()) {
                            // Mapping: initial 0, running 1, completed 2, waiting on a sub-process
                            // 3, any other state 0; e.g. a completed node gets setState(2) and
                            // then setObjColor(2).
                            case NodeInstance.STATE_INITIAL:
                            case NodeInstance.STATE_RUNNING:
                                if ((nodeInst.getState() == NodeInstance.STATE_INITIAL)) {
                                    uiObject_.setState(0);
                                } else if ((nodeInst.getState() == NodeInstance.STATE_RUNNING)) {
                                    uiObject_.setState(1);
                                }
                                break;

                            case NodeInstance.STATE_WAITING_ON_SUB_PROCESS:
                                uiObject_.setState(3);
                                break;

                            case NodeInstance.STATE_COMPLETED:
                                uiObject_.setState(2);
                                break;

                            default:
                                uiObject_.setState(0);
                                break;
                            }
                            uiObject_.setObjColor(uiObject_.getState());
                            repaint();
                            // Leaves the search loop after the first match, so equal instances
                            // nearer the front are not updated.
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Grows the logical canvas so the point has one zoomed base size of room past it; e.g.
     * zoomRatio 1, width 680 and pt.x 100 give width 780. The canvas only grows here.
     */
    void checkToEnlarge(final java.awt.Point pt) {
        Log.println(2, "GraphicalPane.checkToEnlarge() new point = " + pt);

        boolean resized = false;
        if ((pt.x + zoomRatio * WIDTH) > width) {
            width = pt.x + zoomRatio * WIDTH;
            resized = true;
        }
        if ((pt.y + zoomRatio * HEIGHT) > height) {
            height = pt.y + zoomRatio * HEIGHT;
            resized = true;
        }

        // enlarges the boundary
        if (resized) {
            // Resizes, revalidates and repaints only when a dimension grew.
            this.setSize((int) (zoomRatio * width), (int) (zoomRatio * height));
            validate();
            repaint();
        }
    }

    /**
     * Empty hooks that the listener methods below forward to; subclasses override them to handle
     * edits.
     */
    void mouseUpThis(final MouseEvent ev) {
    }

    void mouseDragThis(final MouseEvent ev) {
    }

    void mouseDownThis(final MouseEvent ev) {
    }

    void mouseMovedThis(final MouseEvent ev) {
    }

    void mouseExitedThis(final MouseEvent ev) {
    }

    @Override
    public void mouseMoved(final MouseEvent ev) {
        mouseMovedThis(ev);
    }

    @Override
    public void mouseExited(final MouseEvent ev) {
        mouseExitedThis(ev);
    }

    @Override
    public void mouseDragged(final MouseEvent ev) {
        mouseDragThis(ev);
    }

    /**
     * Clicks and enter events are ignored; presses and releases arrive through mousePressed and
     * mouseReleased.
     */
    @Override
    public void mouseClicked(final MouseEvent ev) {
    }

    @Override
    public void mouseEntered(final MouseEvent ev) {
    }

    @Override
    public void mousePressed(final MouseEvent ev) {
        mouseDownThis(ev);
    }

    @Override
    public void mouseReleased(final MouseEvent ev) {
        mouseUpThis(ev);
    }

    @Override
    public Dimension getPreferredSize() {
        // Reports the zoomed canvas size and keeps it in size; e.g. zoomRatio 0.5 and 680 by 480
        // give 340 by 240.
        size = new Dimension((int) (zoomRatio * width), (int) (zoomRatio * height));
        return size;
    }

    /**
     * Returns the same zoomed size as getPreferredSize and calls revalidate so the enclosing
     * layout picks it up.
     */
    public Dimension getPreferredScrollableViewportSize() {
        final JViewport viewport = new JScrollPane().getViewport();
        size = new Dimension((int) (zoomRatio * width), (int) (zoomRatio * height));
        viewport.setViewSize(size);
        this.revalidate();
        return size;
    }

    void setFieldsEnabled(final boolean isEdit) {
        // Only exit, activity, voting and arrow objects toggle their editable fields; UIStart
        // objects and other types are skipped.
        for (int ii = 0; ii < uiObjects.size(); ii++) {
            final UIObject uiObj = (UIObject) uiObjects.elementAt(ii);
            if (uiObj instanceof UIExit || uiObj instanceof UIActivity || uiObj instanceof UIVoting || uiObj instanceof BaseArrow) {
                uiObj.setFieldsEnabled(isEdit);
            }
        }

    }

    /**
     * Reloads the process instance's plan by id through the parent applet's session. On any
     * exception or a null result it logs, shows an error dialog carrying the plan id and returns
     * null.
     */
    Plan getPlan(final ProcessInstance node) {
        Plan plan = null;
        long lid = 0;
        try {
            lid = node.getPlan().getId();
            plan = WFObjectFactory.getPlan(lid, parentApplet.getWFSession());
        } catch (final Exception e) {
            Log.println(0, "GraphicalPane.getPlan: " + e);
            ModelException e1 = new ModelException(10078, e);
            e1.setParam(0, lid);
            WindowUtil.errDlg(e1);
            return plan;

        }
        if (plan == null) {
            Log.println(0, "GraphicalPane.getPlan: " + lid);
            ModelException e1 = new ModelException(10078);
            e1.setParam(0, lid);
            WindowUtil.errDlg(e1);
        }
        return plan;
    }

    /**
     * Precondition: a selection exists, since selObj is dereferenced directly. Returns 1 for a
     * running node instance, 2 for a completed one (the same codes stateChanged uses) and -1 for
     * any other state or for a selection that is not a node instance.
     */
    public int getSelectedNodeState() throws ModelException {
        Log.println(2, "GraphicalPane.getSelectedNodeState()");
        if (selObj.getModelObject() instanceof NodeInstance) {
            switch (((NodeInstance) selObj.getModelObject()).getState()) {
            case NodeInstance.STATE_RUNNING:
                return 1;
            case NodeInstance.STATE_COMPLETED:
                return 2;
            default:
                return -1;
            }

        } else {
            return -1;
        }

    }

}
