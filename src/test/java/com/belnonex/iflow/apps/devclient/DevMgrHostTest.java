package com.belnonex.iflow.apps.devclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.gui.organizer.OrganizerApplet;
import com.belnonex.iflow.gui.organizer.ShufflerData;
import com.belnonex.iflow.gui.organizer.ShufflerPanel;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.test.TestServer;
import com.zallador.fresno.base.gui.tc.Xvfb;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Developer Manager page in its host, under Xvfb, against a running server: a wrong
 * password shows the error dialog, the right one logs in and the organizer shows its list, which
 * still takes a selection after a sort that left the selected row in place.
 */
public class DevMgrHostTest {

	@Test
	public void wrongPasswordIsRefusedThenTheOrganizerOpens() throws Exception {
		Xvfb.start();
		try (TestServer server = TestServer.prepare().start()) {
			try {
				// two work items that every sort leaves in the same order
				WFAdminSession s = server.login();
				Plan plan = WFObjectFactory.getPlan();
				plan.setWFSession(s);
				plan.startEdit();
				plan.setName("Sorted" + System.nanoTime());
				Node review = plan.addNode("Review", 2);
				review.setRole("AdminRole");
				plan.addArrow("go", plan.addNode("Start", 0), review);
				plan.addArrow("done", review, plan.addNode("Exit", 1));
				long planId = plan.createProcessDef().getId();
				s.publishPlan(planId);
				WFObjectFactory.createProcessInstance(planId, s).start();
				WFObjectFactory.createProcessInstance(planId, s).start();
				s.logOut();
				DevMgrHost.main(new String[] { "HostName=127.0.0.1" });
				LogInDlg dlg = await(() -> (LogInDlg) find(null, LogInDlg.class, null));
				logIn(dlg, "wrong");
				JOptionPane error = await(() -> (JOptionPane) find(null, JOptionPane.class, null));
				assertTrue(String.valueOf(error.getMessage()).contains(ErrorMessage.getErrorString(18816)), String.valueOf(error.getMessage()));
				click(SwingUtilities.getWindowAncestor(error), "OK");
				assertTrue(dlg.isShowing());
				logIn(dlg, TestServer.PASSWORD);
				// the organizer's first list is fetched from the server and shown
				List<String> filled = Arrays.asList(OrganizerApplet.m_msgCat.getMsg("Empty list"),
						OrganizerApplet.m_msgCat.getMsg("No selection"));
				await(() -> {
					JLabel l = (JLabel) find(null, JLabel.class, "OrganizerStatus");
					return l != null && !dlg.isShowing() && filled.contains(l.getText()) ? l : null;
				});
				// the login holds the page's AppLogic until it has ended: let it end
				synchronized (((AppGui) find(null, AppGui.class, null)).getApp()) {
				}
				// select the first row, sort by priority (the rows keep their places), select the second
				JLabel status = (JLabel) find(null, JLabel.class, "OrganizerStatus");
				ShufflerPanel pane = (ShufflerPanel) SwingUtilities.getAncestorOfClass(ShufflerPanel.class, status);
				JList<?> list = (JList<?>) find(pane, JList.class, null);
				String priority = OrganizerApplet.m_msgCat.getMsg("Priority");
				JComboBox<?> sort = (JComboBox<?>) all(pane).stream().filter(c -> c instanceof JComboBox
						&& ((JComboBox<?>) c).getItemAt(1).equals(priority)).findFirst().get();
				SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
				SwingUtilities.invokeAndWait(() -> assertTrue(status.getText().startsWith("[0]:"), status.getText()));
				SwingUtilities.invokeAndWait(() -> sort.setSelectedItem(priority));
				SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
				SwingUtilities.invokeAndWait(() -> {
					assertTrue(status.getText().startsWith("[1]:"), status.getText());
					assertEquals(((ShufflerData) list.getModel().getElementAt(1)).getObject(),
							((OrganizerApplet) find(null, OrganizerApplet.class, null)).getSelection()[0]);
				});
			} finally {
				SwingUtilities.invokeAndWait(() -> {
					for (Window w : Window.getWindows()) {
						w.dispose();
					}
				});
			}
		}
	}

	private static void logIn(LogInDlg dlg, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) find(dlg, JTextField.class, null)).setText(TestServer.USER);
			((JPasswordField) find(dlg, JPasswordField.class, null)).setText(password);
		});
		click(dlg, "Log in");
	}

	/** Clicks later: the click may open a modal dialog. */
	static void click(Window w, String text) throws Exception {
		await(() -> {
			for (Component c : all(w)) {
				if (c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText())) {
					SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
					return c;
				}
			}
			return null;
		});
	}

	/** The first showing component of the class (with the name, if given) in the window, or in all windows. */
	static Component find(Component in, Class<?> cls, String name) {
		for (Component c : all(in)) {
			if (cls.isInstance(c) && c.isShowing() && (name == null || name.equals(c.getName()))) {
				return c;
			}
		}
		return null;
	}

	static java.util.List<Component> all(Component in) {
		java.util.List<Component> l = new java.util.ArrayList<Component>();
		if (in == null) {
			for (Window w : Window.getWindows()) {
				l.addAll(all(w));
			}
			return l;
		}
		l.add(in);
		if (in instanceof Container) {
			for (Component c : ((Container) in).getComponents()) {
				l.addAll(all(c));
			}
		}
		return l;
	}

	static <T> T await(Callable<T> c) throws Exception {
		for (int i = 0; i < 120; i++) {
			T t = c.call();
			if (t != null) {
				return t;
			}
			Thread.sleep(500);
		}
		throw new AssertionError("timed out");
	}
}
