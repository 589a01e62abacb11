package com.belnonex.iflow.apps.devclient;

import static com.belnonex.iflow.apps.devclient.DevMgrHostTest.all;
import static com.belnonex.iflow.apps.devclient.DevMgrHostTest.await;
import static com.belnonex.iflow.apps.devclient.DevMgrHostTest.click;
import static com.belnonex.iflow.apps.devclient.DevMgrHostTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.ibpm.dtm.actioneditor.DTMRulesActionEditor;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.actioneditor.ActionEditorTA;
import com.belnonex.iflow.gui.actioneditor.UpdateSQLEditor;
import com.belnonex.iflow.gui.actioneditor.WebServicesEditor;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.gui.form.FormApplet;
import com.belnonex.iflow.gui.planview.ActionListDlg;
import com.belnonex.iflow.gui.planview.ActionPropertyInfoDlg;
import com.belnonex.iflow.gui.planview.ActivityInstancePropertiesDlg;
import com.belnonex.iflow.gui.planview.AttachmentTab;
import com.belnonex.iflow.gui.planview.FormPropertiesDlg;
import com.belnonex.iflow.gui.planview.TemplateElementViewer;
import com.belnonex.iflow.gui.planview.UIActivity;
import com.belnonex.iflow.gui.timerview.DueDatePanel;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.LocaleUtil;
import com.belnonex.iflow.gui.workitemview.WorkItemApplet;
import com.belnonex.iflow.model.wfcore.JavaActionImpl;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.test.TestServer;
import com.zallador.fresno.base.gui.tc.Xvfb;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Policy;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Property dialogs of a running process, in the editor page (its own JVM: the Developer
 * Manager page of DevMgrHostTest leaves its listeners registered).
 */
public class PropertyDialogsTest {

	/**
	 * The work item applet and, in the editor on a process being edited, Process > Properties
	 * with its attachments and the activity's dialog: the UDA tab, the due date tab's tooltip, the
	 * action set's list, which offers the decision table action and opens its editor, and OK; the
	 * UDA tab's current value edited in the editor and on the page, saved and read back.
	 */
	@Test
	public void processAndActivityPropertiesOfARunningProcess() throws Exception {
		Xvfb.start();
		try (TestServer server = TestServer.prepare().start()) {
			try {
				WFAdminSession s = server.login();
				Plan plan = WFObjectFactory.getPlan();
				plan.setWFSession(s);
				plan.startEdit();
				plan.setName("Props" + System.nanoTime());
				plan.addDataItemRef("count", "INTEGER", "7");
				Node act = plan.addNode("Review", 2);
				act.setRole("AdminRole");
				act.addForm("order", "forms/order.html");
				plan.addArrow("go", plan.addNode("Start", 0), act);
				plan.addArrow("done", act, plan.addNode("Exit", 1));
				long planId = plan.createProcessDef().getId();
				s.publishPlan(planId);
				ProcessInstance pi = WFObjectFactory.createProcessInstance(planId, s);
				pi.startEdit();
				pi.addAttachment("invoice", "./tenants/Default/attachments/invoice.txt");
				pi.commitEdit();
				pi.start();
				WorkItemApplet applet = new WorkItemApplet();
				applet.setWorkItem(await(() -> {
					WFObjectList list = WFObjectFactory.getWFObjectList(s);
					list.openBatchedList(7);
					Object[] items = list.getNextBatch(100);
					list.closeList();
					return items == null ? null : (WorkItem) Arrays.stream(items).filter(i -> ((WorkItem) i).getProcessInstanceId() == pi.getId()).findFirst().orElse(null);
				}));
				assertEquals("order", applet.getFormNames());
				assertEquals("invoice (txt)", applet.getAttachmentNamesAndExtensions());
				s.logOut();

				DevMgrHost.main(new String[] { "editor", "HostName=127.0.0.1", "UserID=" + TestServer.USER,
						"Token=" + TestServer.PASSWORD, "AppletCommand=EditProcess", "ItemID=" + pi.getId() });
				UIActivity review = await(() -> (UIActivity) find(null, UIActivity.class, null));
				click(SwingUtilities.getWindowAncestor(review), "Properties ");
				AttachmentTab attachments = await(() -> (AttachmentTab) first(null, AttachmentTab.class));
				assertEquals("invoice", ((JTable) first(attachments, JTable.class)).getValueAt(0, 0));
				click(SwingUtilities.getWindowAncestor(attachments), "Cancel");

				SwingUtilities.invokeLater(() -> review.invokeDlg("Action Set"));
				Window dlg = await(() -> (Window) find(null, ActivityInstancePropertiesDlg.class, null));
				JTable udas = (JTable) first(first(dlg, TemplateElementViewer.class), JTable.class);
				assertEquals(Arrays.asList("count", "INTEGER", "7"), Arrays.asList(udas.getValueAt(0, 0), udas.getValueAt(0, 1), udas.getValueAt(0, 2)));
				// the editor takes a current value of the item's type, and Trackable ticks
				SwingUtilities.invokeLater(() -> {
					udas.setValueAt("9", 0, 2);
					udas.setValueAt(true, 0, 3);
				});
				await(() -> Boolean.TRUE.equals(udas.getValueAt(0, 3)) ? udas : null);
				DueDatePanel due = (DueDatePanel) first(dlg, DueDatePanel.class);
				JTabbedPane tabs = (JTabbedPane) due.getParent();
				assertEquals("Displays due date information", tabs.getToolTipTextAt(tabs.indexOfComponent(due)));

				click(dlg, "Add");
				Window list = await(() -> (Window) find(null, ActionListDlg.class, null));
				JTree actions = (JTree) first(list, JTree.class);
				SwingUtilities.invokeAndWait(() -> {
					for (int i = 0; i < actions.getRowCount(); i++) {
						actions.expandRow(i);
					}
					for (int i = 0; i < actions.getRowCount(); i++) {
						if ("Decision Tables".equals(actions.getPathForRow(i).getLastPathComponent().toString())) {
							actions.setSelectionRow(i);
						}
					}
				});
				click(list, "Create");
				Window editor = await(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && all(w).stream().anyMatch(
						c -> c instanceof JLabel && "Decision table".equals(((JLabel) c).getText()))).findFirst().orElse(null));
				click(editor, "Cancel");
				// OK applies the tabs, the UDA tab's rows included
				click(dlg, "OK");
				await(() -> dlg.isShowing() ? null : dlg);
				IflowUI ui = (IflowUI) find(null, IflowUI.class, null);
				SwingUtilities.invokeLater(ui._btnSave::doClick);
				await(() -> ui.isShowing() ? null : ui);
				WFAdminSession s2 = server.login();
				assertEquals("9", WFObjectFactory.getProcessInstance(pi.getId(), s2).getDataItem("count").getValue());

				// the page, outside edit mode, edits the current value only and refuses one of another type
				TemplateElementViewer page = new TemplateElementViewer(WFObjectFactory.getProcessInstance(pi.getId(), s2));
				JTable values = (JTable) first(page, JTable.class);
				assertEquals(Arrays.asList(true, false), Arrays.asList(values.isCellEditable(0, 2), values.isCellEditable(0, 3)));
				SwingUtilities.invokeLater(() -> values.setValueAt("x", 0, 2));
				click(SwingUtilities.getWindowAncestor(await(() -> find(null, JOptionPane.class, null))), "OK");
				await(() -> find(null, JOptionPane.class, null) == null ? page : null);
				assertEquals("9", values.getValueAt(0, 2));
				SwingUtilities.invokeAndWait(() -> values.setValueAt("12", 0, 2));
				page.applyChanges();
				assertEquals("12", WFObjectFactory.getProcessInstance(pi.getId(), s2).getDataItem("count").getValue());
			} finally {
				SwingUtilities.invokeAndWait(() -> {
					for (Window w : Window.getWindows()) {
						w.dispose();
					}
				});
			}
		}
	}

	/**
	 * The decision table action's editor opens when the local root directory is set but holds no
	 * decision table rules folder yet.
	 */
	@Test
	public void decisionTableEditorOpensWithoutARulesFolder() throws Exception {
		Xvfb.start();
		LocalDMSInfo.setRootDirectory(Files.createTempDirectory("root").toString());
		try {
			JavaAction action = new JavaActionImpl();
			action.setActionName("");
			DTMRulesActionEditor editor = new DTMRulesActionEditor();
			editor.setJavaAction(action);
			editor.setPlan(WFObjectFactory.getPlan());
			editor.setEditMode(true);
			SwingUtilities.invokeLater(editor::show);
			Window window = await(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && all(w).stream().anyMatch(
					c -> c instanceof JLabel && "Decision table".equals(((JLabel) c).getText()))).findFirst().orElse(null));
			click(window, "Cancel");
			await(() -> window.isShowing() ? null : window);
		} finally {
			LocalDMSInfo.setRootDirectory(null);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			});
		}
	}

	/**
	 * The action properties dialog closed by its window's close button clears the mapping flag
	 * and is disposed, as with OK; the quick form properties dialog is disposed too.
	 */
	@Test
	public void propertyDialogsClosedByWindowButtonAreDisposed() throws Exception {
		Xvfb.start();
		JavaAction action = new JavaActionImpl();
		action.setActionName("a");
		Hashtable<String, JavaAction> actions = new Hashtable<String, JavaAction>();
		actions.put("a", action);
		ActionUDAMapping mapping = new ActionUDAMapping();
		mapping.updated = true;
		try {
			ActionPropertyInfoDlg[] dlg = new ActionPropertyInfoDlg[1];
			SwingUtilities.invokeAndWait(() -> dlg[0] = new ActionPropertyInfoDlg(null, WFObjectFactory.getPlan(), mapping, action, actions, null));
			SwingUtilities.invokeLater(() -> dlg[0].setVisible(true));
			await(() -> dlg[0].isShowing() ? dlg[0] : null);
			SwingUtilities.invokeAndWait(() -> dlg[0].dispatchEvent(new WindowEvent(dlg[0], WindowEvent.WINDOW_CLOSING)));
			assertFalse(mapping.updated);
			assertFalse(dlg[0].isDisplayable());

			WFSession session = WFObjectFactory.getWFSession();
			WFApp app = (WFApp) Proxy.newProxyInstance(WFApp.class.getClassLoader(), new Class<?>[] { WFApp.class },
					(p, m, a) -> "getWFSession".equals(m.getName()) ? session : null);
			FormPropertiesDlg[] form = new FormPropertiesDlg[1];
			SwingUtilities.invokeAndWait(() -> form[0] = new FormPropertiesDlg(null, WFObjectFactory.getPlan(), app, -1, FormPropertiesDlg.TYPE_GENERATE_FORM, "t", "p"));
			SwingUtilities.invokeLater(() -> form[0].setVisible(true));
			await(() -> form[0].isShowing() ? form[0] : null);
			SwingUtilities.invokeAndWait(() -> form[0].dispatchEvent(new WindowEvent(form[0], WindowEvent.WINDOW_CLOSING)));
			assertFalse(form[0].isDisplayable());
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			});
		}
	}

	/**
	 * The web service action's editor shows the stored request and response UDAs, also one no
	 * longer in the plan's list, instead of the list's first entry.
	 */
	@Test
	public void webServiceEditorShowsStoredUdaMissingFromPlan() throws Exception {
		Xvfb.start();
		try {
			Plan plan = WFObjectFactory.getPlan();
			plan.setWFSession(WFObjectFactory.getWFSession());
			plan.startEdit();
			plan.addDataItemRef("req", "STRING", "");
			JavaAction action = new JavaActionImpl();
			action.setActionName("ws");
			action.setArgumentsUDANames(Utils.makeETags("http://h/s?wsdl", true) + Utils.makeETags("op", true)
					+ Utils.makeETags("port", true) + Utils.makeETags("req", true) + Utils.makeETags("gone", true));
			WebServicesEditor editor = new WebServicesEditor();
			editor.setJavaAction(action);
			editor.setPlan(plan);
			editor.setEditMode(true);
			SwingUtilities.invokeLater(editor::show);
			Window window = SwingUtilities.getWindowAncestor(await(() -> find(null, JComboBox.class, null)));
			Object[] shown = all(window).stream().filter(JComboBox.class::isInstance).map(c -> ((JComboBox) c).getSelectedItem()).toArray();
			assertEquals(Arrays.asList("req", "gone"), Arrays.asList(shown));
			click(window, "Cancel");
			await(() -> window.isShowing() ? null : window);
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			});
		}
	}

	/**
	 * A constant made of digits and dashes (a date) typed in the e-mail body's field is kept as
	 * text when the field is switched to expression mode, not turned into a subtraction.
	 */
	@Test
	public void constantOfDigitsAndDashesStaysText() throws Exception {
		Xvfb.start();
		SwingUtilities.invokeAndWait(() -> {
			ActionEditorTA body = new ActionEditorTA(null, null, null);
			((JTextArea) first(body, JTextArea.class)).setText("2024-01-05");
			// the mode button: constant to expression
			((JButton) first(body, JButton.class)).doClick();
			assertEquals("E", body.getMode());
			assertEquals(JSConversions.quote4JS("2024-01-05"), body.getExpression());
		});
	}

	/** The update action's editor lists the parameters of a statement without a where clause. */
	@Test
	public void updateStatementWithoutWhereClauseGivesItsParameters() throws Exception {
		Xvfb.start();
		SwingUtilities.invokeAndWait(() -> assertEquals(Arrays.asList("column1="),
				new UpdateSQLEditor().getParameter("update table_name set column1=?")));
	}

	/** A BIGDECIMAL value of the UDA tab is saved with all its digits. */
	@Test
	public void bigDecimalValueIsSavedWithAllItsDigits() {
		assertEquals("12345678901234567890.12", LocaleUtil.formatValueForSave("BIGDECIMAL", "12.345.678.901.234.567.890,12", Locale.GERMAN));
	}

	/** Small BIGDECIMAL and FLOAT values of the UDA tab are shown with all their digits. */
	@Test
	public void smallNumbersAreShownWithAllTheirDigits() {
		assertEquals("0,0000001", LocaleUtil.formatValueForVisualization("BIGDECIMAL", "0.0000001", Locale.GERMAN));
		assertEquals("0,00012", LocaleUtil.formatValueForVisualization("FLOAT", "0.00012", Locale.GERMAN));
	}

	/** The form applet's policy gives all permissions to the applet's own code and to no other. */
	@Test
	public void formAppletGrantsAllPermissionsToItsOwnCodeOnly() throws Exception {
		Xvfb.start();
		Policy before = Policy.getPolicy();
		try {
			SwingUtilities.invokeAndWait(() -> new FormApplet().init());
			assertTrue(Policy.getPolicy().getPermissions(FormApplet.class.getProtectionDomain().getCodeSource())
					.implies(new AllPermission()));
			assertFalse(Policy.getPolicy().getPermissions(new CodeSource(new URL("http://example.invalid/x.jar"),
					(Certificate[]) null)).implies(new AllPermission()));
		} finally {
			Policy.setPolicy(before);
		}
	}

	/** The first component of the class in the window, or in all windows, showing or not. */
	private static Component first(Component in, Class<?> cls) {
		return all(in).stream().filter(cls::isInstance).findFirst().orElse(null);
	}
}
