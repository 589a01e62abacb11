package com.belnonex.iflow.apps.devclient;

import static com.belnonex.iflow.apps.devclient.DevMgrHostTest.await;
import static com.belnonex.iflow.apps.devclient.DevMgrHostTest.find;

import com.belnonex.iflow.gui.planview.GVPane;
import com.belnonex.iflow.test.TestServer;
import com.zallador.fresno.base.gui.tc.Xvfb;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * J24: the single-plan editor page, opened as its page does (HostName, UserID, Token,
 * AppletCommand), shows a new template with its start node.
 */
public class IflowUITest {

	@Test
	public void editorOpensANewTemplate() throws Exception {
		Xvfb.start();
		try (TestServer server = TestServer.prepare().start()) {
			DevMgrHost.main(new String[] { "editor", "HostName=127.0.0.1", "UserID=" + TestServer.USER,
					"Token=" + TestServer.PASSWORD, "AppletCommand=NewTemplate" });
			await(() -> {
				Component pane = find(null, GVPane.class, null);
				return pane != null && find(pane, Component.class, "UIStart") != null ? pane : null;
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
