package com.belnonex.iflow.gui.workitemview;

import com.belnonex.iflow.apps.devclient.AppLogic;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.AvailabilityListener;
import com.belnonex.iflow.gui.util.AvailabilityNotifier;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The bar of the work item view ("DocviewResp"): Accept and Decline, and one button per choice
 * of the work item; a choice completes the work item and reloads the organizer's list. Started
 * bars are announced to the AvailabilityListeners.
 */
public class WorkItemChoiceBar extends JApplet implements ActionListener {

	private static AvailabilityNotifier notifier = new AvailabilityNotifier();

	/** Whether accepting and declining apply to the current work item, set before it is shown. */
	private static boolean acceptRequired;
	private static boolean declineRequired;

	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private AppLogic app;
	private WorkItem workItem;
	private JPanel choices = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JButton accept = new JButton();
	private JButton decline = new JButton();
	private JLabel title = new JLabel();

	public WorkItemChoiceBar() {
		setName("WorkItemChoiceBar");
	}

	public void init() {
		accept.setText(msgCat.getMsg("Accept"));
		accept.setActionCommand("Accept");
		accept.addActionListener(this);
		decline.setText(msgCat.getMsg("Decline"));
		decline.setActionCommand("Decline");
		decline.addActionListener(this);
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bar.add(title);
		bar.add(accept);
		bar.add(decline);
		bar.add(choices);
		getContentPane().add(bar);
		AppletList.addApplet("DocviewResp", this);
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
	 * Sets, for the next work item shown, whether it can be accepted and declined; the other
	 * settings of the server and the user are the application's.
	 */
	public static void setAcceptDecline(boolean isAcceptRequired, boolean isDeclineRequired, String reassignMode,
			boolean serverAcceptRequired, boolean usingCapeVision, boolean userIsAssignee) {
		acceptRequired = isAcceptRequired && userIsAssignee;
		declineRequired = isDeclineRequired && userIsAssignee;
	}

	public void open(AppLogic app) {
		this.app = app;
	}

	/** Shows the work item and a button for each of its choices. */
	public void setWorkItem(WorkItem wi, boolean isAssignee) {
		workItem = wi;
		choices.removeAll();
		try {
			title.setText(wi.getName());
			String[] ch = wi.getChoices();
			for (int i = 0; ch != null && i < ch.length; i++) {
				JButton b = new JButton(ch[i]);
				b.setActionCommand("choice:" + ch[i]);
				b.addActionListener(this);
				choices.add(b);
			}
		} catch (Exception e) {
			Log.println(0, "WorkItemChoiceBar.setWorkItem: " + e);
			WindowUtil.errDlg(10455, e);
		}
		setAcceptDeclineButtons(acceptRequired, declineRequired);
		setChoicesEnabled(isAssignee);
		validate();
		repaint();
	}

	public void setChoicesEnabled(boolean enabled) {
		for (int i = 0; i < choices.getComponentCount(); i++) {
			choices.getComponent(i).setEnabled(enabled);
		}
	}

	public void setAcceptDeclineButtons(boolean acceptEnabled, boolean declineEnabled) {
		accept.setEnabled(acceptEnabled);
		decline.setEnabled(declineEnabled);
	}

	/** Asks whether to record the time spent on the work item; the bar records none. */
	public void promptToSaveTime() {
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("Accept".equals(cmd)) {
			app.acceptActivity();
		} else if ("Decline".equals(cmd)) {
			app.declineActivity();
		} else if (cmd.startsWith("choice:") && workItem != null) {
			try {
				workItem.makeChoice(cmd.substring("choice:".length()));
				setChoicesEnabled(false);
				setAcceptDeclineButtons(false, false);
				app.getOrganizer().updateList();
			} catch (Exception ex) {
				Log.println(0, "WorkItemChoiceBar.actionPerformed: " + ex);
				WindowUtil.errDlg(10463, ex);
			}
		}
	}
}
