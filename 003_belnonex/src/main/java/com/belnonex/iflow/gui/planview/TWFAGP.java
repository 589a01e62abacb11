package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.SelectionSource;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.AvailabilityListener;
import com.belnonex.iflow.gui.util.AvailabilityNotifier;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.security.AllPermission;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JScrollPane;

/**
 * Base of the applets that show a plan or a process instance as a graph (the graphical view
 * and its thumbnail). It holds the pane that draws the graph, keeps it in step with the plan or
 * process it listens to, and tells SelectionListeners when the selection changes. Started
 * applets are announced to the AvailabilityListeners.
 */
public abstract class TWFAGP extends JApplet implements SelectionSource, PlanListener, ProcessInstanceListener {

	static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	private static AvailabilityNotifier notifier = new AvailabilityNotifier();

	/** Whether the code may do all a local program may; checked once. */
	private static Boolean privileged;

	/** Guards the creation of the scroll pane. */
	protected final Object lock = new Object();

	protected GraphicalPane gPane;
	protected JScrollPane sPane;

	private Vector selectionListeners = new Vector();

	public void init() {
		getContentPane().setLayout(new BorderLayout());
	}

	public void start() {
		notifier.notifyAvailability(this);
	}

	public void stop() {
		notifier.notifyUnavailability(this);
	}

	public static void addListener(AvailabilityListener l) {
		notifier.addAvailabilityListener(l);
	}

	public static void removeListener(AvailabilityListener l) {
		notifier.removeAvailabilityListener(l);
	}

	/**
	 * @return true when the code runs with every permission (a signed applet, or no security
	 *         manager)
	 */
	public static boolean isPrivilegedApplet() {
		if (privileged == null) {
			boolean b = true;
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) {
				try {
					sm.checkPermission(new AllPermission());
				} catch (SecurityException e) {
					b = false;
				}
			}
			privileged = Boolean.valueOf(b);
		}
		return privileged.booleanValue();
	}

	/**
	 * Stops an applet that lacks the permissions it needs (it is not signed).
	 * @throws SecurityException when the code is not privileged
	 */
	public static void checkHasSecurityPermission() {
		if (!isPrivilegedApplet()) {
			throw new SecurityException(msgCat.getMsg("The applet is not trusted"));
		}
	}

	/** Opens the view for the application whose session and dialogs it uses. */
	public void open(WFApp app) {
		gPane.setParentApplet(app);
	}

	/** Stops showing the plan or process and clears the view. */
	public void close() {
		if (gPane.model != null) {
			gPane.model.removePlanListener(this);
		}
		if (gPane.modelPI != null) {
			closeProcessInstance(gPane.modelPI);
		}
		gPane.model = null;
		gPane.clearPlandetail();
		gPane.repaint();
	}

	/** Shows the plan, or clears the view for null. */
	public void setPlan(Plan plan) {
		try {
			if (gPane.model != null) {
				gPane.model.removePlanListener(this);
			}
			if (gPane.modelPI != null) {
				gPane.modelPI.removeProcessInstanceListener(this);
			}
			gPane.model = plan;
			gPane.modelPI = null;
			if (plan != null) {
				// the event this fires builds the view: clear it after, so it is built once
				plan.addPlanListener(this);
			}
			gPane.clearPlandetail();
			gPane.setView();
			gPane.repaint();
		} catch (Exception e) {
			Log.println(0, "TWFAGP.setPlan: " + e);
			WindowUtil.errDlg(19005, e);
		}
	}

	public void openProcessInstance(ProcessInstance pi) {
		try {
			if (gPane.model != null) {
				gPane.model.removePlanListener(this);
			}
			if (gPane.modelPI != null) {
				gPane.modelPI.removeProcessInstanceListener(this);
			}
			gPane.model = null;
			gPane.modelPI = pi;
			pi.addProcessInstanceListener(this);
			gPane.clearPlandetail();
			gPane.setView();
			gPane.repaint();
		} catch (Exception e) {
			Log.println(0, "TWFAGP.openProcessInstance: " + e);
			WindowUtil.errDlg(19005, e);
		}
	}

	public void closeProcessInstance(ProcessInstance pi) {
		try {
			if (pi != null) {
				pi.removeProcessInstanceListener(this);
			}
		} catch (Exception e) {
			Log.println(0, "TWFAGP.closeProcessInstance: " + e);
		}
		if (gPane.modelPI == pi) {
			gPane.modelPI = null;
			gPane.clearPlandetail();
			gPane.repaint();
		}
	}

	public void planChanged(PlanEvent event) {
		try {
			gPane.updateView((java.awt.AWTEvent) event);
		} catch (Exception e) {
			Log.println(0, "TWFAGP.planChanged: " + e);
		}
	}

	public void processInstanceChanged(ProcessInstanceEvent event) {
		try {
			gPane.updateView((java.awt.AWTEvent) event);
		} catch (Exception e) {
			Log.println(0, "TWFAGP.processInstanceChanged: " + e);
		}
	}

	public void stateChanged(ProcessInstanceEvent event) {
		gPane.stateChanged(event);
	}

	public Object[] getSelection() {
		return gPane.getSelection();
	}

	public void setSelection(Object[] selection) {
		gPane.setSelection(selection);
	}

	public void addSelectionListener(SelectionListener l) {
		selectionListeners.addElement(l);
	}

	public void removeSelectionListener(SelectionListener l) {
		selectionListeners.removeElement(l);
	}

	/** Tells the listeners that the selection of the pane changed (event type 1). */
	public void fireSelectionEvent() {
		fireSelectionEvent(1);
	}

	/** Tells the listeners of a double click on the selected object (event type 2). */
	void fireDoubleClickEvent() {
		fireSelectionEvent(2);
	}

	private void fireSelectionEvent(int type) {
		SelectionEvent ev = new SelectionEvent(this, type, 0);
		Vector ls = (Vector) selectionListeners.clone();
		for (int i = 0; i < ls.size(); i++) {
			if (!((SelectionListener) ls.elementAt(i)).selectionChanging(ev)) {
				return;
			}
		}
		for (int i = 0; i < ls.size(); i++) {
			((SelectionListener) ls.elementAt(i)).selectionChanged(ev);
		}
	}

	/** Scrolls so that the point (in the pane's coordinates) is in view; null does nothing. */
	void setScrollPosition(Point p) {
		if (p == null || sPane == null) {
			return;
		}
		gPane.scrollRectToVisible(new Rectangle(p.x - 50, p.y - 50, 100, 100));
	}

	/** Scrolls back to the upper-left corner of the graph. */
	public void scrollGVToOriginal() {
		if (sPane != null) {
			sPane.getViewport().setViewPosition(new Point(0, 0));
		}
	}
}
