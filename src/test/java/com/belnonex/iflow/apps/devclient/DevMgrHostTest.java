package com.belnonex.iflow.apps.devclient;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.gui.organizer.OrganizerApplet;
import com.belnonex.iflow.test.TestServer;
import com.zallador.fresno.base.gui.tc.Xvfb;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * J23: the Developer Manager page in its host, under Xvfb, against a running server: a wrong
 * password shows the error dialog, the right one logs in and the organizer shows its list.
 */
public class DevMgrHostTest {

	@Test
	public void wrongPasswordIsRefusedThenTheOrganizerOpens() throws Exception {
		Xvfb.start();
		try (TestServer server = TestServer.prepare().start()) {
			try {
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
