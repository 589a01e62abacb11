package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAConsistencyKeeperForJavaAction;
import com.belnonex.iflow.gui.util.udaconsistency.UDAManipulator;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Edit a plan's or activity's exception handling action sets using a tabbed panel --
 * the actual editing is performed by action set editors.
 */
public class ActivityExceptionPanel extends BasePropertyTabPane implements ActionListener, UDAManipulator
{
	private static final long serialVersionUID = 1L;

	/** Access to text resources */
	private Resources resources;

	/** information string catalog for this class */
	private MessageCatalog msgCat;

	/** Frame to use as parent for dialogs */
	private Frame frame;

	/** Application controller */
	private WFApp wfApp;

	/** Plan containing activity */
	private Plan plan;

	/** node to be displayed/edited */
	private Node activity;

	/** Mode */
	private boolean inEditMode;

	/** Maintain data about the actions */
	private ActionSetInfo[] actionInfo;

	/** Requested panel size, already reduced by 20 pixels in height */
	private Dimension panelSize;

	/**
	 * @param frame
	 *            the container window
	 * @param wfApp
	 *            the application controller
	 * @param plan
	 *            the plan that contains the activity
	 * @param activity
	 *            the activity to be displayed
	 * @param panelSize
	 *            size of this panel (its height is reduced by 20 pixels)
	 */
	public ActivityExceptionPanel(Frame frame, WFApp wfApp, Plan plan, Node activity, Dimension panelSize)
	{
		Log.println(2, "ActivityExceptionPanel(Frame, WFApp, Plan, Node)");

		this.frame = frame;
		this.activity = activity;
		this.wfApp = wfApp;
		this.plan = plan;
		this.inEditMode = plan.isInEditMode();

		// The Dimension the caller passed in is changed in place, so 620x300 becomes 620x280. A
		// caller that reuses one Dimension loses 20 pixels on each construction.
		panelSize.height -= 20;
		this.panelSize = panelSize;

		init();
	}

	/**
	 * Same as ActivityExceptionPanel(frame, wfApp, plan, activity, Dimension (620, 300))
	 * 
	 * @param frame
	 * @param wfApp
	 * @param plan
	 * @param activity
	 */
	public ActivityExceptionPanel(Frame frame, WFApp wfApp, Plan plan, Node activity)
	{
		// A new Dimension on each call keeps the 20-pixel reduction from adding up across panels.
		this(frame, wfApp, plan, activity, new Dimension(620, 300));
	}

	/**
	 * Load the strings and resources, read the action sets and build the UI
	 */
	private void init()
	{
		Log.println(2, "ActivityExceptionPanel.init()");

		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		resources = new Resources(this);

		prepareActionInfo();
		populateActionList();
		buildUI();
	}

	/** Describe the exception action sets shown for an activity or for the plan */
	private void prepareActionInfo()
	{
		if (activity != null)
		{
			// build actionInfo array for an activity
			actionInfo = new ActionSetInfo[4];
			// Array order is tab order, with Error first. An activity uses 516-519 and the plan
			// uses 260-263 for the same four occasion keys.
			actionInfo[0] = new ActionSetInfo(519, msgCat.getMsg("Error Actions"), "ERROR",
					activity);
			actionInfo[1] = new ActionSetInfo(516, msgCat.getMsg("OnSuspend Actions"),
					"ONSUSPEND", activity);
			actionInfo[2] = new ActionSetInfo(517, msgCat.getMsg("OnResume Actions"),
					"ONRESUME", activity);
			actionInfo[3] = new ActionSetInfo(518, msgCat.getMsg("OnAbort Actions"),
					"ONABORT", activity);
		}
		else
		{
			// build actionInfo array for a plan
			actionInfo = new ActionSetInfo[4];
			actionInfo[0] = new ActionSetInfo(263, msgCat.getMsg("Error Actions"),
					"ERROR", plan);
			actionInfo[1] = new ActionSetInfo(260, msgCat
					.getMsg("OnSuspend Actions"), "ONSUSPEND", plan);
			actionInfo[2] = new ActionSetInfo(261, msgCat.getMsg("OnResume Actions"),
					"ONRESUME", plan);
			actionInfo[3] = new ActionSetInfo(262, msgCat.getMsg("OnAbort Actions"),
					"ONABORT", plan);
		}
	}

	/** Updates objects with changes */
	public void applyChanges()
	{
		Log.println(2, "ActivityExceptionPanel.applyChanges()");

		try
		{
			// When not in edit mode, nothing is written back to the model.
			if (!inEditMode)
			{
				return;
			}

			if (activity != null)
			{
				for (int i = 0; i < actionInfo.length; i++)
				{
					// This check must match buildUI, which creates editors only for allowed
					// entries.
					if (actionInfo[i].isAllowed())
					{
						JavaActionSet javaActionSet = actionInfo[i].getEditor().getJavaActionSet();
						activity.setJavaActionSet(javaActionSet, actionInfo[i].getOccasion());
					}
				}
			}
			else
			{
				for (int i = 0; i < actionInfo.length; i++)
				{
					if (actionInfo[i].isAllowed())
					{
						JavaActionSet javaActionSet = actionInfo[i].getEditor().getJavaActionSet();
						plan.setJavaActionSet(javaActionSet, actionInfo[i].getOccasion());
					}
				}
			}
		}
		catch (ModelException me)
		{
			// A ModelException ends the loop. Sets already written stay written, and the rest are
			// left unchanged.
			Log.println(0, "ActivityExceptionPanel.applyChanges: " + me);
			WindowUtil.errDlg(18119, me);
		}
	}

	/** Fill the set of action lists */
	private void populateActionList()
	{
		for (int i = 0; i < actionInfo.length; i++)
		{
			if (!actionInfo[i].isAllowed())
			{
				continue;
			}
			try
			{
				// If one read throws, the entries after it are still loaded.
				if (activity != null)
				{
					actionInfo[i].setActionSet(activity.getJavaActionSet(actionInfo[i].getOccasion()));
				}
				else
				{
					actionInfo[i].setActionSet(plan.getJavaActionSet(actionInfo[i].getOccasion()));
				}
			}
			catch (ModelException me)
			{
				Log.println(0, "ActivityExceptionPanel.populateActionList: " + me);
				WindowUtil.errDlg(18119, me);
			}
		}
	}

	public void actionPerformed(ActionEvent ae)
	{
	}

	/** Construct the UI */
	private void buildUI()
	{
		Log.println(2, "ActivityExceptionPanel.buildUI()");

		setToolTipText(msgCat.getMsg("Displays action set information"));
		setHelpFileName("ErrorHandling.html");

		JPanel tab = new JPanel(new BorderLayout());
		JTabbedPane pane = new JTabbedPane();
		tab.add(pane, BorderLayout.CENTER);
		add(tab);

		// Editors use the same node-type size as ActivityActionSetPanel, so tabs in both panels
		// match for a given node.
		Dimension actionSetEditorSize = ActivityActionSetPanel.getPanelSize(activity);

		for (int i = 0; i < actionInfo.length; i++)
		{
			if (!actionInfo[i].isAllowed())
			{
				continue;
			}

			ActionSetEditor actionSetEditor = new ActionSetEditor(frame, wfApp, plan, activity);
			actionSetEditor.setJavaActionSet(actionInfo[i].getActionSet(), actionInfo[i].getName(), actionInfo[i]
					.getContext());
			actionSetEditor.setPreferredSize(actionSetEditorSize);
			actionSetEditor.setMaximumSize(actionSetEditorSize);
			actionSetEditor.setMinimumSize(actionSetEditorSize);
			actionInfo[i].setEditor(actionSetEditor);
			pane.add(actionInfo[i].getName(), actionSetEditor);

			// Editors are built in read-only mode too, only disabled, so the sets can still be
			// viewed.
			actionSetEditor.setEnabled(inEditMode);
		}
	}

	public String getTabTitle()
	{
		return (msgCat.getMsg("Exception Handling")); //$NON-NLS-1$ //WF-MSG
	}

	/**
	 * @see UDAManipulator#getReferringProperties(String, Set, String)
	 */
	public void getReferringProperties(String udaName, Set locations, String startPath)
	{
		String path = startPath + " > " + getTabTitle();

		for (int i = 0; i < actionInfo.length; ++i)
		{
			if (!actionInfo[i].isAllowed())
			{
				continue;
			}
			// The editor's current set is searched, so edits not yet applied are reported. These
			// locations fall under this panel's tab title.
			UDAConsistencyKeeperForJavaAction.getUDALocationsInJavaActionSet(udaName, locations, path + " > "
					+ actionInfo[i].getName(), actionInfo[i].getEditor().getJavaActionSet());
		}
	}
}
