/*
 * Starts a virtual display and a test server, publishes and starts a Start, Review, Exit process,
 * then opens the history dialog again and again until its table shows the Review activation.
 * history builds the dialog on its own thread, so a modal error dialog, which keeps the
 * constructor from returning, shows up as a timeout and is closed before the test fails. The test
 * loop joins selected columns of every row into one string for its checks.
 */
package com.belnonex.iflow.gui.planview;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.test.TestServer;
import com.zallador.fresno.base.gui.tc.Xvfb;

import java.awt.Container;
import java.awt.Window;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/**
 * Process > History: the history dialog of a started process lists its events, one row each,
 * with the activity they concern; events whose data holds no error are not marked "error".
 */
public class ProcessHistoryDlgTest {

	@Test
	public void historyListsTheEventsOfTheProcess() throws Exception {
		// The dialog needs a display, so a virtual X server runs before any Swing window is built.
		Xvfb.start();
		try (TestServer server = TestServer.prepare().start()) {
			Properties p = new Properties();
			try (InputStream in = getClass().getResourceAsStream("/iFlowClient.properties")) {
				p.load(in);
			}
			WFAdminSession s = WFObjectFactory.getWFAdminSession();
			s.initForApplication(null, p);
			// Logs in at a fixed local address rather than at one read from the loaded properties.
			s.logIn("ejbd://127.0.0.1:4201", TestServer.USER, TestServer.PASSWORD);
			Plan plan = WFObjectFactory.getPlan();
			plan.setWFSession(s);
			plan.startEdit();
			plan.setName("History" + System.nanoTime());
			Node start = plan.addNode("Start", 0);
			Node review = plan.addNode("Review", 2);
			review.setRole("AdminRole");
			plan.addArrow("go", start, review);
			plan.addArrow("done", review, plan.addNode("Exit", 1));
			plan = plan.createProcessDef();
			s.publishPlan(plan.getId());
			ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), s);
			pi.start();
			String all = "";
			// Polls up to 40 times, 500 ms apart, building a fresh dialog each time, until a row
			// with Review in its activity column appears.
			for (int i = 0; i < 40 && !all.contains("/Review/"); i++, Thread.sleep(500)) {
				TableModel rows = history(plan, pi);
				all = "";
				for (int r = 0; r < rows.getRowCount(); r++) {
					// Each row becomes columns 1, 2, 3 and 5 joined by slashes and ended by a
					// semicolon, so the checks below can match by position, for example an empty
					// column right before __ProcessCreated.
					all += rows.getValueAt(r, 1) + "/" + rows.getValueAt(r, 2) + "/" + rows.getValueAt(r, 3) + "/" + rows.getValueAt(r, 5) + ";";
				}
			}
			// The regex needs a number followed by START and, later, a number followed by Review,
			// in that order within the joined rows.
			assertTrue(all.contains("//__ProcessCreated/") && all.matches(".*\\d+/START/.*\\d+/Review/.*"), all);
			assertFalse(all.contains("/error;"), all); // activations carry event data, none an error
			s.logOut();
		}
	}

	/** The rows of the process's history dialog; a failure's error dialog (modal) fails the test. */
	private static TableModel history(Plan plan, ProcessInstance pi) throws Exception {
		ProcessHistoryDlg[] dlg = new ProcessHistoryDlg[1];
		// The dialog is built off the test thread; if construction shows a modal error dialog it
		// does not return, and the thread is still alive after 20 s.
		Thread t = new Thread(() -> dlg[0] = new ProcessHistoryDlg(null, plan, pi));
		t.start();
		t.join(20000);
		if (t.isAlive()) {
			// Disposing every window on the event thread closes the modal dialog, so the builder
			// thread can end before the test fails.
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			});
			t.join();
			fail("the history dialog reported an error");
		}
		dlg[0].dispose();
		// The table is reached by position: the content pane's first component is a container
		// whose first child is the scroll pane that holds it.
		Container box = (Container) dlg[0].getContentPane().getComponent(0);
		return ((JTable) ((JScrollPane) box.getComponent(0)).getViewport().getView()).getModel();
	}
}
