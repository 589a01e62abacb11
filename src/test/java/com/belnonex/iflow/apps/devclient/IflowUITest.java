package com.belnonex.iflow.apps.devclient;

import static com.belnonex.iflow.apps.devclient.DevMgrHostTest.all;
import static com.belnonex.iflow.apps.devclient.DevMgrHostTest.await;
import static com.belnonex.iflow.apps.devclient.DevMgrHostTest.click;
import static com.belnonex.iflow.apps.devclient.DevMgrHostTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.planview.CondNodeDlg;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.planview.GVPane;
import com.belnonex.iflow.gui.planview.SubProcessPropertiesDlg;
import com.belnonex.iflow.gui.planview.UIActivity;
import com.belnonex.iflow.gui.planview.UICondition;
import com.belnonex.iflow.gui.planview.UIObject;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.test.TestServer;
import com.zallador.fresno.base.gui.tc.Xvfb;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The single-plan editor page, opened as its page does (HostName, UserID, Token,
 * AppletCommand, ItemID): a saved template and a running process show their nodes and arrows,
 * take a node placed from the palette and save it (Save closes the page's window); a node deleted
 * from a template takes its arrows and the plan publishes; in a running process an arrow is drawn
 * from the placed node and a node deleted; a published plan shows each node once.
 */
public class IflowUITest {

	private static TestServer server;
	private static WFAdminSession s;

	@BeforeAll
	static void start() throws Exception {
		Xvfb.start();
		server = TestServer.prepare().start();
		s = WFObjectFactory.getWFAdminSession();
		s.initForApplication(null, AppLogic.clientProperties());
		s.logIn("ejbd://127.0.0.1:4201", TestServer.USER, TestServer.PASSWORD);
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@AfterEach
	void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	public void editorAddsANodeToTheSavedTemplate() throws Exception {
		long id = savePlan().getId();
		addNodeAndSave(open("EditTemplate", id), () -> {});
		assertEquals(4, WFObjectFactory.getPlan(id, s).getNodes().length);
	}

	@Test
	public void nodeDeletedFromATemplateTakesItsArrows() throws Exception {
		long id = savePlan().getId();
		Component pane = open("EditTemplate", id);
		// an arrow from Review to the placed node, then the placed node deleted
		addNodeAndSave(pane, () -> {
			((AbstractButton) find(null, JToggleButton.class, "Arrow")).doClick();
			mouse(pane, MouseEvent.MOUSE_PRESSED, node(pane, "Review"));
			mouse(pane, MouseEvent.MOUSE_RELEASED, node(pane, "(?!Start|Review|Exit).*"));
			delete(pane, "(?!Start|Review|Exit).*");
		});
		assertEquals(2, WFObjectFactory.getPlan(id, s).getArrows().length);
		s.publishPlan(id);
	}

	@Test
	public void processEditorDrawsArrowsAndAddsANode() throws Exception {
		Plan plan = savePlan();
		s.publishPlan(plan.getId());
		ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), s);
		pi.start();
		Component pane = open("EditProcess", pi.getId());
		// an arrow from the placed node to the active Review, then Exit deleted
		addNodeAndSave(pane, () -> {
			((AbstractButton) find(null, JToggleButton.class, "Arrow")).doClick();
			mouse(pane, MouseEvent.MOUSE_PRESSED, node(pane, "(?!Start|Review|Exit).*"));
			mouse(pane, MouseEvent.MOUSE_RELEASED, node(pane, "Review"));
			delete(pane, "Exit");
		});
		NodeInstance[] nodes = WFObjectFactory.getProcessInstance(pi.getId(), s).getMemberNodeInstances();
		assertEquals(3, nodes.length);
		NodeInstance added = Arrays.stream(nodes).filter(n -> !n.getName().matches("Start|Review")).findFirst().get();
		assertEquals("Review", added.getOutgoingArrowInstances()[0].getTargetNodeInstance().getName());
	}

	@Test
	public void publishedPlanShowsEachNodeOnce() throws Exception {
		Plan plan = savePlan();
		s.publishPlan(plan.getId());
		Component pane = open("DisplayTemplate", plan.getId());
		// the view is built on the command thread, holding the page's helper: let it end before counting
		synchronized (((IflowUI) find(null, IflowUI.class, null)).getApp()) {
		}
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, all(pane).stream().filter(c -> "UIStart".equals(c.getName())).count());
			assertEquals(1, all(pane).stream().filter(c -> "go".equals(c.getName())).count());
		});
		// Back closes the page
		IflowUI ui = (IflowUI) find(null, IflowUI.class, null);
		Window window = SwingUtilities.getWindowAncestor(ui);
		SwingUtilities.invokeLater(ui._btnCancelEdit::doClick);
		await(() -> window.isShowing() ? null : window);
	}

	@Test
	public void conditionDialogKeepsTheBranchOperators() throws Exception {
		Plan plan = WFObjectFactory.getPlan();
		plan.setWFSession(s);
		plan.startEdit();
		plan.setName("Cond" + System.nanoTime());
		plan.addDataItemRef("Amount", "INTEGER", "15");
		Node check = plan.addNode("Check", 5);
		check.setPosition(new Point(200, 300));
		Node review = plan.addNode("Review", 2);
		review.setRole("AdminRole");
		review.setPosition(new Point(400, 200));
		Node exit = plan.addNode("Exit", 1);
		exit.setPosition(new Point(600, 300));
		check.getConditionSpec().setConditionAttribute("Amount");
		plan.addArrow("go", plan.addNode("Start", 0), check);
		plan.addArrow("IsBig", check, review);
		check.getConditionSpec().setCondBranchSpecInfo("IsBig", 4, "10", false);
		plan.addArrow("done", check, exit);
		check.getConditionSpec().setCondBranchSpecInfo("done", 3, "10", true);
		plan.addArrow("end", review, exit);
		long id = plan.createProcessDef().getId();
		Component pane = open("EditTemplate", id);
		// the condition node's dialog, opened and closed with OK, then the page saved
		UICondition cond = await(() -> (UICondition) find(pane, UICondition.class, null));
		SwingUtilities.invokeLater(() -> cond.invokeDlg(0));
		Window dlg = await(() -> (Window) find(null, CondNodeDlg.class, null));
		click(dlg, "OK");
		await(() -> dlg.isShowing() ? null : dlg);
		save();
		Node saved = Arrays.stream(WFObjectFactory.getPlan(id, s).getNodes()).filter(n -> n.getType() == 5).findFirst().get();
		assertEquals(4, saved.getConditionSpec().getBranchSpec("IsBig").getComparisonOperator());
		assertEquals(3, saved.getConditionSpec().getBranchSpec("done").getComparisonOperator());
	}

	@Test
	public void subprocessDialogOffersTheSubplanItems() throws Exception {
		Plan sub = savePlan();
		sub.startEdit();
		sub.addDataItemRef("Total", "INTEGER", "0");
		sub.commitEdit();
		s.publishPlan(sub.getId());
		Plan plan = WFObjectFactory.getPlan();
		plan.setWFSession(s);
		plan.startEdit();
		plan.setName("Calls" + System.nanoTime());
		plan.addDataItemRef("Amount", "INTEGER", "15");
		Node review = plan.addNode("Review", 2);
		review.setRole("AdminRole");
		review.setPosition(new Point(200, 100));
		Node call = plan.addNode("Call", 7);
		call.setSubPlanName(sub.getName());
		call.setPosition(new Point(400, 100));
		Node exit = plan.addNode("Exit", 1);
		exit.setPosition(new Point(600, 100));
		plan.addArrow("go", plan.addNode("Start", 0), review);
		plan.addArrow("done", review, call);
		plan.addArrow("end", call, exit);
		GVPane pane = (GVPane) open("EditTemplate", plan.createProcessDef().getId());
		// the subprocess node's dialog maps the parent's INTEGER items onto the subplan's
		Node node = (Node) all(pane).stream().filter(c -> c instanceof UIObject && ((UIObject) c).getModelObject() instanceof Node
				&& ((Node) ((UIObject) c).getModelObject()).getType() == 7).map(c -> ((UIObject) c).getModelObject()).findFirst().get();
		SubProcessPropertiesDlg[] dlg = new SubProcessPropertiesDlg[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				dlg[0] = new SubProcessPropertiesDlg(null, node, pane);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		boolean offered = all(dlg[0]).stream().anyMatch(c -> c instanceof JComboBox && ((JComboBox) c).getItemCount() == 1 && "Total".equals(((JComboBox) c).getItemAt(0)));
		SwingUtilities.invokeAndWait(dlg[0]::dispose);
		save();
		assertTrue(offered);
	}

	/** The palette's type set before an edit has built the palette does not fail. */
	@Test
	public void paletteTypeSetBeforeAnyEdit() throws Exception {
		SwingUtilities.invokeAndWait(() -> new GVApplet().setToolbar(55, true));
	}

	/** Saves the page and waits for its window to close (a plan that is not valid asks: save it all the same). */
	private static void save() throws Exception {
		IflowUI ui = (IflowUI) find(null, IflowUI.class, null);
		Window window = SwingUtilities.getWindowAncestor(ui);
		SwingUtilities.invokeLater(ui._btnSave::doClick);
		await(() -> {
			Component ask = find(null, JOptionPane.class, null);
			if (ask != null) {
				click(SwingUtilities.getWindowAncestor(ask), "Yes");
			}
			return window.isShowing() ? null : window;
		});
	}

	/** Start, Review (a valid role), Exit and two arrows, saved as a draft. */
	private static Plan savePlan() throws Exception {
		Plan plan = WFObjectFactory.getPlan();
		plan.setWFSession(s);
		plan.startEdit();
		plan.setName("Edited" + System.nanoTime());
		Node start = plan.addNode("Start", 0);
		Node review = plan.addNode("Review", 2);
		review.setRole("AdminRole");
		review.setPosition(new Point(200, 100));
		Node exit = plan.addNode("Exit", 1);
		exit.setPosition(new Point(400, 100));
		plan.addArrow("go", start, review);
		plan.addArrow("done", review, exit);
		return plan.createProcessDef();
	}

	/** Opens the editor page on the item; returns its pane once the nodes and arrows are drawn. */
	private static Component open(String command, long id) throws Exception {
		DevMgrHost.main(new String[] { "editor", "HostName=127.0.0.1", "UserID=" + TestServer.USER,
				"Token=" + TestServer.PASSWORD, "AppletCommand=" + command, "ItemID=" + id });
		// an arrow's label is laid out when the arrow is drawn between its two nodes
		return await(() -> {
			Component pane = find(null, GVPane.class, null);
			return pane != null && find(pane, Component.class, "UIStart") != null && find(pane, UIActivity.class, null) != null
					&& drawn(pane, "go") && drawn(pane, "done") ? pane : null;
		});
	}

	/**
	 * Places an activity from the palette on empty canvas, makes the further edits, saves, and waits
	 * for the window to close.
	 */
	private static void addNodeAndSave(Component pane, Runnable edits) throws Exception {
		String activity = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings").getMsg("node.activity.text");
		// the palette shows once the edit has started
		AbstractButton tool = await(() -> (AbstractButton) find(null, JToggleButton.class, activity));
		SwingUtilities.invokeAndWait(() -> {
			tool.doClick();
			mouse(pane, MouseEvent.MOUSE_PRESSED, new Point(500, 400));
			mouse(pane, MouseEvent.MOUSE_RELEASED, new Point(500, 400));
		});
		await(() -> all(pane).stream().filter(c -> c instanceof UIActivity).count() == 2 ? pane : null);
		SwingUtilities.invokeAndWait(edits);
		IflowUI ui = (IflowUI) find(null, IflowUI.class, null);
		Window window = SwingUtilities.getWindowAncestor(ui);
		SwingUtilities.invokeLater(ui._btnSave::doClick);
		// a plan that is not valid (a new node with no role or arrow) asks: save it all the same
		await(() -> {
			Component ask = find(null, JOptionPane.class, null);
			if (ask != null) {
				click(SwingUtilities.getWindowAncestor(ask), "Yes");
			}
			return window.isShowing() ? null : window;
		});
	}

	/** Selects the node with the pointer and presses Delete. */
	private static void delete(Component pane, String node) {
		((AbstractButton) find(null, JToggleButton.class, "Pointer")).doClick();
		mouse(pane, MouseEvent.MOUSE_PRESSED, node(pane, node));
		mouse(pane, MouseEvent.MOUSE_RELEASED, node(pane, node));
		((GVPane) pane).keyPressed(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
	}

	private static void mouse(Component pane, int id, Point p) {
		pane.dispatchEvent(new MouseEvent(pane, id, 0, id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
	}

	/** The centre of the node whose name matches. */
	private static Point node(Component pane, String name) {
		for (Component c : all(pane)) {
			if (c instanceof UIObject && ((UIObject) c).getModelObject() instanceof Node && ((Node) ((UIObject) c).getModelObject()).getName().matches(name)) {
				Rectangle r = ((UIObject) c).getArea();
				return new Point((int) r.getCenterX(), (int) r.getCenterY());
			}
		}
		return null;
	}

	private static boolean drawn(Component pane, String arrow) {
		Component label = find(pane, JTextField.class, arrow);
		return label != null && label.getWidth() > 0;
	}
}
