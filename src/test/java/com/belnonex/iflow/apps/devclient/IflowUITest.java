package com.belnonex.iflow.apps.devclient;

import static com.belnonex.iflow.apps.devclient.DevMgrHostTest.await;
import static com.belnonex.iflow.apps.devclient.DevMgrHostTest.find;

import com.belnonex.iflow.gui.planview.GVPane;
import com.belnonex.iflow.gui.planview.UIActivity;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.test.TestServer;
import com.zallador.fresno.base.gui.tc.Xvfb;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * J24: the single-plan editor page, opened as its page does (HostName, UserID, Token,
 * AppletCommand, ItemID) on a saved template, shows its nodes and draws its arrows.
 */
public class IflowUITest {

	@Test
	public void editorShowsTheSavedTemplate() throws Exception {
		Xvfb.start();
		try (TestServer server = TestServer.prepare().start()) {
			try {
				WFSession s = WFObjectFactory.getWFSession();
				s.initForApplication(null, AppLogic.clientProperties());
				s.logIn("ejbd://127.0.0.1:4201", TestServer.USER, TestServer.PASSWORD);
				Plan plan = WFObjectFactory.getPlan();
				plan.setWFSession(s);
				plan.startEdit();
				plan.setName("Edited" + System.nanoTime());
				Node start = plan.addNode("Start", 0);
				Node review = plan.addNode("Review", 2);
				plan.addArrow("go", start, review);
				plan.addArrow("done", review, plan.addNode("Exit", 1));
				long id = plan.createProcessDef().getId();
				s.logOut();
				DevMgrHost.main(new String[] { "editor", "HostName=127.0.0.1", "UserID=" + TestServer.USER,
						"Token=" + TestServer.PASSWORD, "AppletCommand=EditTemplate", "ItemID=" + id });
				// an arrow's label is laid out when the arrow is drawn between its two nodes
				await(() -> {
					Component pane = find(null, GVPane.class, null);
					return pane != null && find(pane, Component.class, "UIStart") != null && find(pane, UIActivity.class, null) != null
							&& drawn(pane, "go") && drawn(pane, "done") ? pane : null;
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

	private static boolean drawn(Component pane, String arrow) {
		Component label = find(pane, JTextField.class, arrow);
		return label != null && label.getWidth() > 0;
	}
}
