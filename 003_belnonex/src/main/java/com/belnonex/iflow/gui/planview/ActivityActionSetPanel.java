package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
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
 * Edit a plan's or activity's action sets using a tabbed panel --
 * the actual editing is performed by action set editors.
 */
public class ActivityActionSetPanel extends BasePropertyTabPane implements ActionListener, UDAManipulator
{
	private static final long serialVersionUID = 1L;

	/** Provides constant strings */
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

	/** Maintain data about the three types of action set */
	private ActionSetInfo[] actionInfo;

	/**
	 * @param frame
	 *            the container window
	 * @param wfApp
	 *            the application controller
	 * @param plan
	 *            the plan that contains the activiy
	 * @param activity
	 *            the activity to be displayed
	 */
	public ActivityActionSetPanel(Frame frame, WFApp wfApp, Plan plan, Node activity)
	{
		Log.println(2, "ActivityActionSetPanel(Frame, WFApp, Plan, Node)");

		this.frame = frame;
		this.activity = activity;
		this.wfApp = wfApp;
		this.plan = plan;
		// Edit mode is read once here. Later mode changes on the plan do not reach applyChanges or
		// the editors' enabled state.
		inEditMode = plan.isInEditMode();

		init();
	}

	/** Load the strings, read the action sets and build the UI */
	private void init()
	{
		Log.println(2, "ActivityActionSetPanel.init()");

		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

		// This order is required: populateActionList reads the occasions that prepareActionInfo
		// sets up, and buildUI passes the loaded sets to the editors.
		prepareActionInfo();
		populateActionList();
		buildUI();
	}

	/** Describe the action sets shown for an activity or for the plan */
	private void prepareActionInfo()
	{
		if (activity != null)
		{
			// build actionInfo array for an activity
			actionInfo = new ActionSetInfo[3];
			// Array order is tab order. The first argument differs between an activity (513-515)
			// and the plan (257-259) for the same occasion key.
			actionInfo[0] = new ActionSetInfo(515, msgCat.getMsg("Role Actions"), "ROLE",
					activity);
			actionInfo[1] = new ActionSetInfo(513, msgCat.getMsg("Prologue Actions"),
					"PROLOGUE", activity);
			actionInfo[2] = new ActionSetInfo(514, msgCat.getMsg("Epilogue Actions"),
					"EPILOGUE", activity);
		}
		else
		{
			// build actionInfo array for a plan
			actionInfo = new ActionSetInfo[3];
			actionInfo[0] = new ActionSetInfo(259, msgCat.getMsg("Owner Actions"), "ROLE",
					plan);
			actionInfo[1] = new ActionSetInfo(257, msgCat.getMsg("Init Actions"), "PROLOGUE",
					plan);
			actionInfo[2] = new ActionSetInfo(258, msgCat.getMsg("Commit Actions"),
					"EPILOGUE", plan);
		}
	}

	/** Updates objects with changes */
	public void applyChanges()
	{
		Log.println(2, "ActivityActionSetPanel.applyChanges()");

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
			// A ModelException ends the loop. Sets already written stay written, and the remaining
			// occasions are left unchanged.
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
				Log.println(0, "ActivityActionSetPanel.populateActionList: " + me);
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
		Log.println(2, "ActivityActionSetPanel.buildUI()");

		setToolTipText(msgCat.getMsg("Displays action set information"));
		setHelpFileName("AttachActionSets.html");

		JPanel tab = new JPanel(new BorderLayout());
		JTabbedPane pane = new JTabbedPane();
		tab.add(pane, BorderLayout.CENTER);
		add(tab);
		// One Dimension is shared by every editor. Setting preferred, minimum and maximum to it
		// keeps each tab at exactly that size.
		Dimension size = getPanelSize(activity);

		for (int i = 0; i < actionInfo.length; i++)
		{
			if (!actionInfo[i].isAllowed())
			{
				continue;
			}
			ActionSetEditor actionSetEditor = new ActionSetEditor(frame, wfApp, plan, activity);
			actionSetEditor.setJavaActionSet(actionInfo[i].getActionSet(), actionInfo[i].getName(), actionInfo[i]
					.getContext());
			actionSetEditor.setPreferredSize(size);
			actionSetEditor.setMaximumSize(size);
			actionSetEditor.setMinimumSize(size);
			actionInfo[i].setEditor(actionSetEditor);
			pane.add(actionInfo[i].getName(), actionSetEditor);

			// Editors are built in read-only mode too, only disabled, so the sets can still be
			// viewed.
			actionSetEditor.setEnabled(inEditMode);
		}
	}

	/** Editor size depending on the node type; the plan itself when activity is null */
	static Dimension getPanelSize(Node activity)
	{
		// A null activity means the panel edits the plan itself.
		if (activity == null)
			return (new Dimension(670, 320));

		switch (activity.getType())
		{
		case Node.TYPE_ACTIVITY:
			return (new Dimension(710, 350));
		case Node.TYPE_AND:
		case Node.TYPE_OR:
			return (new Dimension(520, 220));
		case Node.TYPE_CONDITION:
			// Type 5 uses two sizes, chosen by whether the node is the custom complex-condition
			// type.
			if (isComplexConditionalNode(activity))
			{
				return (new Dimension(530, 210));
			}
			else
			{
				return (new Dimension(540, 250));
			}
		case Node.TYPE_SUB_PROCESS:
			return (new Dimension(680, 260));
		case Node.TYPE_DELAY:
			return (new Dimension(620, 320));
		case Node.TYPE_CHAINED_PROCESS:
		case Node.TYPE_REMOTE_SUB_PROCESS:
			return (new Dimension(620, 260));
		case Node.TYPE_VOTING_ACTIVITY:
			return (new Dimension(700, 330));
		default:
			return (new Dimension(620, 280)); // default size.
		}
	}

	private static boolean isComplexConditionalNode(Node node)
	{
		try
		{
			if (!node.isCustomNodeType())
			{
				return false;
			}
			else
			{
				String className;

				className = node.getCustomNodeType();
				// The custom type must match this exact class name; a null type counts as not
				// complex.
				if (className != null && className.equals("com.belnonex.iflow.gui.planview.UIComplexCondition"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		catch (ModelException e)
		{
			// A model error counts as not complex, so type 5 falls back to 540x250.
			return false;
		}
	}

	public String getTabTitle()
	{
		return (msgCat.getMsg("Action Set")); //$NON-NLS-1$ //WF-MSG
	}

	/**
	 * @see UDAManipulator#getReferringProperties(String, Set, String)
	 */
	public void getReferringProperties(String udaName, Set locations, String startPath)
	{
		// For example, a startPath of "Plan" yields "Plan > Action Set > Role Actions", with the
		// parts localised.
		String path = startPath + " > " + msgCat.getMsg("Action Set"); //$NON-NLS-1$ //WF-MSG

		for (int i = 0; i < actionInfo.length; ++i)
		{
			if (!actionInfo[i].isAllowed())
			{
				continue;
			}
			// The editor's current set is searched, so edits not yet applied are included.
			UDAConsistencyKeeperForJavaAction.getUDALocationsInJavaActionSet(udaName, locations, path + " > "
					+ actionInfo[i].getName(), actionInfo[i].getEditor().getJavaActionSet());
		}
	}
}
