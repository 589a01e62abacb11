package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.ComponentManager;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * ActionSetEditor is the GUI component to modify action set.
 */
public class ActionSetEditor extends JPanel 
{
	private static final long serialVersionUID = 1L;

	/** the type of Java action node. */
	public static final int NODE_JAVA_ACTION = 1;
	/** the type of Java action set node. */
	public static final int NODE_JAVA_ACTION_SET = 2;

	// normal action node type
	public static final int NODE_NORMAL_ACTION = 1;
	// error action node type
	public static final int NODE_ERROR_ACTION = 2;		
	// compensation action node type
	public static final int NODE_COMPENSATION_ACTION = 3;	

	// Up arrow image file.
	private static final String UP_ARROW = "uparrow.gif";
	// Down arrow image file.
	private static final String DOWN_ARROW = "downarrow.gif";

	// Button commands for "Add" operation.
	private static final String COMMAND_ADD = "Add";
	// Button commands for "Edit" operation.
	private static final String COMMAND_EDIT = "Edit";
	// Button commands for "Remove" operation.
	private static final String COMMAND_REMOVE = "Remove";
	// Button commands for "Cut" operation.
	private static final String COMMAND_CUT = "Cut";
	// Button commands for "Copy" operation.
	private static final String COMMAND_COPY = "Copy";
	// Button commands for "Paste" operation.
	private static final String COMMAND_PASTE = "Paste";
	// Button commands for "Up" operation.
	private static final String COMMAND_MOVE_UP = "Up";
	// Button commands for "Down" operation.
	private static final String COMMAND_MOVE_DOWN = "Down";

	private MessageCatalog msgCat;
	private Resources resources;
	private Frame frame;

	// used in edit action time.
	private WFSession wfs;
	private Plan plan;
	private Node activity;
	private DocRepository docRepos;
	private boolean inEditMode;

	private String context;

	private ActionSetTree tree = null; // Tree component
	private TreeContextMenu contextMenu = null; // Context menu
	// Panel operation buttons. key=COMMAND_xxx, value=button object
	private HashMap buttons = new HashMap();
	// Context menu operation itmes. key=COMMAND_xxx, value=menu item object
	private HashMap menu = new HashMap();

	// Clipboard for cut, copy and paste of actions
	private Clipboard clipboard;
	// Name of the local clipboard
	public static final String LOCAL_CLIPBOARD_NAME = "ibpm";

	/**
	 * Constructor of ActionSetEditor.
	 *
	 * @param frame parent frame
	 * @param app application manager
	 * @param plan current plan
	 * @param node activity node
	 */
	public ActionSetEditor(Frame frame, WFApp app, Plan plan, Node node) 
	{
		this.frame = frame;

		// below settings are used for edit action actions.
		this.activity = node;
		this.plan = plan;
		this.docRepos = app.getDocRepository();
		this.wfs = app.getWFSession();
		// Edit mode is read only once. Later changes to the plan's mode are not seen, and Add,
		// Remove, Cut, Paste and the moves keep returning without effect.
		this.inEditMode = plan.isInEditMode();

		init();
	}

	/**
	 * Initialize this panel. (Create trees and buttons.)
	 */
	private void init() 
	{
		// msgCat must be set before the button panels and the context menu are built, because they
		// read their labels from it.
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		resources = new Resources(this);

		// Prepare clipboard
		prepareClipboard();

		/*******************************************
		 * Main						  0		 1		 2
		 * +--------------------+--------+--------+
		 * | Scroll-able		  | LEFT   | RIGHT  | 0
		 * |._ _ _ _ _ _ _ _ _  +  PNL	  |  PNL	 | 1
		 * |					  |	 	  | 		 |
		 * | tree				  |		  |		 | 2
		 * |					  |		  |		 | 
		 * +--------------------+--------+--------+
		 ******************************************/
		setLayout(new BorderLayout());
		JPanel left = createLeftPanel();
		JPanel right = createRightPanel();

		// Create tree
		tree = new ActionSetTree(null);

		add(new JScrollPane(tree),BorderLayout.CENTER);
		add(left, BorderLayout.WEST);
		add(right, BorderLayout.EAST);

		// Create context menu
		contextMenu = new TreeContextMenu();

		// registration event listeners
		tree.addMouseListener(new TreeMouseListener());
		tree.addKeyListener(new MyKeyListener());
	}

	/**
	 * Sets JavaActionSet object.
	 *
	 * @param javaActionSet the set of action
	 * @param owner owner instance id
	 * @param context type of this action set
	 */
	public void setJavaActionSet(JavaActionSet javaActionSet, 
            String owner, String context) 
	{
		this.context = context;

		int rootNodeType = NODE_NORMAL_ACTION;
		// context must not be null. Only "ERROR" gives an error-type root. Every other context
		// gets a normal root, whose actions may carry nested sets.
		if (context.equals("ERROR")) 
        {
			rootNodeType = NODE_ERROR_ACTION;
		}

		ActionSetTreeNode rootNode = new ActionSetTreeNode(rootNodeType, owner);
		tree.setRootNode(rootNode);

		try 
        {
			// A null set leaves just the empty root. A ModelException partway through keeps the
			// actions added so far.
			if (javaActionSet != null) 
            {
				JavaAction[] actions = javaActionSet.getJavaActions();
				for (int i = 0; i < actions.length; i++) 
                {
					addJavaAction(rootNode, actions[i]);
				}
			}
		} 
        catch (ModelException e) 
        {
			Log.println(0, "setJavaActionSet failed: " + owner + " : "
					+ context + " : " + e.getMessage());
		}
	}

	/**
	 * Sets JavaActionSet object.
	 *
	 * @param xml XML representation of action set
	 * @param owner owner instance id
	 * @param context type of this action set
	 */
	public void setJavaActionSet(String xml, String owner, String context) 
	{
		try 
        {
			JavaActionSet actionSet = null;
			// Null or empty XML gives an empty tree.
			if (xml != null && xml.length() > 0) 
            {
				actionSet = WFObjectFactory.getJavaActionSet(xml);
			}
			setJavaActionSet(actionSet, owner, context);

		} 
        catch (ModelException e) 
        {
			Log.println(0, "setJavaActionSet failed: " + owner + " : "
					+ context + " : " + e.getMessage());
		}
	}

	/**
	 * Adds specified Java action node and its children (error, compensation action) to specified parent node.
	 *
	 * @param parent parent node of java action
	 * @param action java action
	 */
	private void addJavaAction(ActionSetTreeNode parent, JavaAction action) 
        throws ModelException 
    {
		int parentType = parent.getActionType();
		// A new node takes its parent's type, so everything under an error set is an error action.
		// Nested sets are built only under normal actions. Depth is therefore at most root,
		// action, error or compensation set, action.
		ActionSetTreeNode child = new ActionSetTreeNode(parentType, action);

		tree.appendChild(parent, child);

		// Only normal Java Action can have an Error/Compensation ActionSet.
		// And error/compensation actions are hidden as JavaActionSet object at
		// tree structure.
		if (parentType == NODE_NORMAL_ACTION) 
        {
			// The set read with 1025 becomes the error-actions child and the one read with 1026
			// becomes the compensation child. getJavaAction writes them back with the same
			// numbers, so both sides must stay paired.
			addJavaActionSet(child, action
					.getJavaActionSet(1025),
					NODE_ERROR_ACTION, msgCat.getMsg("Error Actions"));

			addJavaActionSet(child, action
					.getJavaActionSet(1026),
					NODE_COMPENSATION_ACTION, msgCat
							.getMsg("Compensation Actions"));
		}
	}

	/**
	 * Adds specified Java action set (error, compensation action set)
	 * to specified node
	 */
	private void addJavaActionSet(ActionSetTreeNode parent, 
            JavaActionSet javaActionSet, int type, String label)
			throws ModelException 
    {
		ActionSetTreeNode rootNode = new ActionSetTreeNode(type, label);
		tree.appendChild(parent, rootNode);

		if (javaActionSet == null) 
        {
			// If javaActionSet is null, add no child.
			return;
		}

		JavaAction[] actions = javaActionSet.getJavaActions();
		for (int i = 0; i < actions.length; i++) 
        {
			addJavaAction(rootNode, actions[i]);
		}
	}

	/**
	 * Gets JavaActionSet object from the tree structure.
	 *
	 * @return JavaActionSet object
	 */
	public JavaActionSet getJavaActionSet() 
    {
		ActionSetTreeNode rootNode = tree.getRootNode();

		try 
        {
			return getJavaActionSet(rootNode);

		} 
        catch (ModelException e) 
        {
			Log.println(0, "getJavaActionSet failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Gets JavaActionSet object from the specified node, the root of it.
	 *
	 * @param root root node
	 */
	private JavaActionSet getJavaActionSet(ActionSetTreeNode root) 
        throws ModelException 
    {
		// A set node without children yields null, not an empty set. So a tree without actions
		// gives null here and in getJavaActionSetXML, and an empty nested set clears that set on
		// the action.
		int childCount = root.getChildCount();
		if (childCount > 0) 
        {
			JavaActionSet actionSet = WFObjectFactory.getJavaActionSet();

			JavaAction[] actions = new JavaAction[childCount];
			for (int i = 0; i < childCount; i++) 
            {
				actions[i] = getJavaAction((ActionSetTreeNode) root.getChildAt(i));
			}

			actionSet.setJavaActions(actions);
			return actionSet;

		} 
        else 
        {
			return null;
		}
	}

	/**
	 * Gets Java Action object from the specified node.
	 *
	 * @param node tree node for Java Action
	 */
	private JavaAction getJavaAction(ActionSetTreeNode node) 
    {
		// The node's own action object is updated and returned. Its child sets are rewritten from
		// the tree on every call. A ModelException on one child is printed and rethrown as an
		// unchecked exception, so no stale action is returned.
		JavaAction javaAction = node.getJavaAction();

		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) 
        {
			try 
            {
				ActionSetTreeNode child = (ActionSetTreeNode) node.getChildAt(i);
				JavaActionSet javaActionSet = getJavaActionSet(child);
				switch (child.getActionType()) 
                {
				case NODE_ERROR_ACTION:
					javaAction.setJavaActionSet(javaActionSet,1025);
					break;

				case NODE_COMPENSATION_ACTION:
					javaAction.setJavaActionSet(javaActionSet,1026);
					break;

				default:
					break;
				}

			} 
            catch (ModelException e) 
            {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

		return javaAction;
	}

	/**
	 * Gets XML representation of this panel.
	 *
	 * @return XML of the action set, or null if there is no action
	 */
	public String getJavaActionSetXML() 
    {
		String jaXML = null;

		try 
        {
			JavaActionSet javaActionSet = getJavaActionSet(tree.getRootNode());
			if (javaActionSet == null) 
            {
				return null;
			}

			jaXML = javaActionSet.toString();
		} 
        catch (Exception exp) 
        {
			Log.println(0, "ActionSetEditor.getJavaActionSetXML: " + exp);
			// A failure while building or serialising the set shows error 10026 and returns null,
			// the same result as an empty tree.
			WindowUtil.errDlg(10026, exp);
		}

		return jaXML;
	}

	/**
	 * Executes Add, Edit, Remove, Cut, Copy, Paste, Up, Down commands.
	 *
	 * @param command command name
	 */
	private void doCommand(String command) 
    {
		doCommand(command, null);
	}

	/**
	 * Executes Add, Edit, Remove, Cut, Copy, Paste, Up, Down commands.
	 *
	 * @param command command name
	 * @param path TreePath object
	 */
	private void doCommand(String command, TreePath path) 
    {
		// A command from the buttons or keys arrives with a null path and uses the selection,
		// which may also be null. Each command handles null on its own.
		if (path == null) 
        {
			path = tree.getSelectionPath();
		}

		if (command.equals(COMMAND_ADD)) 
        {
			doAddCommand(path);
		} 
        else if (command.equals(COMMAND_EDIT)) 
        {
			doEditCommand(path);
		} 
        else if (command.equals(COMMAND_REMOVE)) 
        {
			doRemoveCommand(path);
		} 
        else if (command.equals(COMMAND_CUT)) 
        {
			doCutCommand(path);
		} 
        else if (command.equals(COMMAND_COPY)) 
        {
			doCopyCommand(path);
		} 
        else if (command.equals(COMMAND_PASTE)) 
        {
			doPasteCommand(path);
		} 
        else if (command.equals(COMMAND_MOVE_UP)) 
        {
			doMoveUpCommand(path);
		} 
        else if (command.equals(COMMAND_MOVE_DOWN)) 
        {
			doMoveDownCommand(path);
		}
	}

	/**
	 * Executes "Add" command.
	 *
	 * @param path selected tree path
	 */
	private void doAddCommand(TreePath path) 
    {
		if (!this.inEditMode) 
        {
			return;
		}

		//get parent tree path
		if (path == null) 
        {
			// With nothing selected, the new action goes to the end of the root set.
			path = tree.getRootPath();
		}

		int actionType = tree.getActionType(path);

		JavaAction action = createJavaAction(actionType, context);
		if (action == null) 
        {
			return;
		}

		addJavaAction2(path, action);
	}

	/**
	 * Executes "Edit" command.
	 *
	 * @param path selected tree path
	 */
	private void doEditCommand(TreePath path) 
    {
		if (path == null) 
        {
			// This case must not happen
			Log.println(0, "doEditCommand: path is null.");
			return;
		}

		// Set nodes carry no action to edit. Edit has no edit-mode check; inEditMode is passed on
		// to the editor instead.
		if (tree.isJavaActionSet(path)) 
        {
			return;
		}

		JavaAction orgAction = tree.getJavaAction(path);
		// The editor changes orgAction in place, so this copy must be taken before editing. It is
		// the only way to restore the old state if the new name clashes.
		JavaAction copyAction = getCopyOf(orgAction);

		// Sets factoryClassName for editJavaAction() call.
		int actionType = tree.getActionType(path);
		setFactoryClassName(orgAction, context, actionType);

		// Edit
		JavaAction newAction = editJavaAction(orgAction);
		if (newAction == null) 
        {
			return;
		}

		// check duplicate name
		List siblingNames = getSiblingNamesWithoutMyself(tree, path);
		// The edited node is left out of the sibling list, so keeping the same name is not a
		// clash. On a clash the pre-edit copy goes back into the tree.
		String newName = orgAction.getActionName();
		if (siblingNames.contains(newName)) 
        {
			ModelException me = new ModelException(18129);
			me.setParam(0, newName);
			WindowUtil.errDlg(me);

			// restore modification
			newAction = copyAction;
		}

		// Updates tree.
		tree.setJavaAction(path, newAction);
	}

	/**
	 * Executes "Remove" command.
	 *
	 * @param path selected tree path
	 */
	private void doRemoveCommand(TreePath path) 
    {
		if (!this.inEditMode) 
        {
			return;
		}

		if (path == null) 
        {
			return;
		}

		// Set nodes are fixed structure and cannot be removed.
		if (tree.isJavaActionSet(path)) 
        {
			return;
		}

		// Remove action node from tree structure.
		tree.removePath(path);
	}

	/**
	 * Executes "Cut" command.
	 *
	 * @param path selected tree path
	 */
	private void doCutCommand(TreePath path) 
    {
		if (!this.inEditMode) 
        {
			return;
		}

		if (path == null) 
        {
			return;
		}

		ActionSetTreeNode node
                = (ActionSetTreeNode) path.getLastPathComponent();
		// Set nodes cannot be cut; only actions go to the clipboard.
		if (node.isJavaActionSet()) 
        {
			return;
		}

		// getJavaAction first writes the nested error and compensation sets into the action, so
		// the clipboard XML includes them. The node is removed only after its XML is stored.
		copyJavaActionToClipboard(getJavaAction(node));
		tree.removePath(path);
	}

	/**
	 * Executes "Copy" command.
     * 
	 * @param path selected tree path
	 */
	private void doCopyCommand(TreePath path) 
    {
		if (path == null) 
        {
			return;
		}

		ActionSetTreeNode node = (ActionSetTreeNode) path.getLastPathComponent();
		if (node.isJavaActionSet()) 
        {
			return;
		}

		copyJavaActionToClipboard(getJavaAction(node));
	}

	/**
	 * Executes "Paste" command.
	 *
	 * @param path selected tree path
	 */
	private void doPasteCommand(TreePath path) 
    {
		if (!this.inEditMode) 
        {
			return;
		}

		// 1. get parent tree path
		if (path == null) 
        {
			path = tree.getRootPath();
		}

		// 2. get action from clipboard
		JavaAction clipAction = getJavaActionFromClipboard();
		if (clipAction == null) 
        {
			return;
		}
		if (!isAllowedAction(clipAction, this.context)) 
        {
			String msg = msgCat.getMsg("ActionEditor_Failed_To_Paste")
					+ clipAction.getActionName();
			WindowUtil.errDlg(msg);
			return;
		}

		// set factory class name
		int actionType = tree.getActionType(path);
		// The factory class name follows the target set, not the set the action was copied from.
		String factoryClassName = createFactoryClassName(this.context,
                actionType);
		clipAction.setFactoryClassName(factoryClassName);

		// 3. adds action
		addJavaAction2(path, clipAction);
	}

	/**
	 * Adds the action to the tree at the specified path.
	 */
	private void addJavaAction2(TreePath path, JavaAction action) 
    {
		// Check duplication of action name.
		List siblingNames = getSiblingNames(tree, path); // include myself
		String newName = action.getActionName();
		// Unlike the edit check, this list includes the selected node itself, because the action
		// is added as an extra node. Example: pasting "A" while action "A" is selected is
		// rejected.
		if (siblingNames.contains(newName)) 
        {
			ModelException me = new ModelException(18129);
			me.setParam(0, newName);
			WindowUtil.errDlg(me);
			return;
		}

		// The new node takes the type of the selected node. If a set is selected, the action is
		// appended as its last child; if an action is selected, it is inserted right after it in
		// the same set.
		int parentNodeType = tree.getActionType(path);
		TreePath addTreePath = null;
		if (tree.isJavaActionSet(path)) 
        {
			addTreePath = tree.appendChild(path, action);
		} 
        else 
        {
			addTreePath = tree.insertAfter(path, action);
		}

		ActionSetTreeNode child
                = (ActionSetTreeNode) addTreePath.getLastPathComponent();
		// Only normal actions keep nested sets. The action's own error and compensation sets are
		// rebuilt as child nodes, so a pasted action keeps them.
		if (parentNodeType == NODE_NORMAL_ACTION) 
        {
			try 
            {
				addJavaActionSet(child, action
						.getJavaActionSet(1025),
						NODE_ERROR_ACTION, msgCat.getMsg("Error Actions"));
				addJavaActionSet(child,
						action
								.getJavaActionSet(1026),
						NODE_COMPENSATION_ACTION, msgCat
								.getMsg("Compensation Actions"));
			} 
            catch (ModelException e) 
            {
				Log.println(0, "addJavaAction2: "
						+ e.getMessage());
			}
		}
		else 
        {
			try 
            {
				//clear ActionSet
				action.setJavaActionSet((JavaActionSet)null, 1025);
				action.setJavaActionSet((JavaActionSet)null, 1026);

				//clear Exception
				if (parentNodeType != NODE_ERROR_ACTION) 
                {
					// Here the target is an error or compensation set, so nested sets are dropped.
					// Catch-exception settings survive only inside an error set.
					action.setCatchException(false);
					action.setExceptionQualifiers(new String[0]);
				}
			} catch (ModelException e) 
            {
				Log.println(0, "addJavaAction2: "
						+ e.getMessage());
			}

		}

		tree.setSelectionPath(addTreePath);
	}

	/**
	 * Gets the names of siblings for Java Action using duplication check.
	 *
	 * @param selectedPath selected tree path
	 * @return list of siblings names of Java Action for duplication check.
	 */
	private List getSiblingNames(ActionSetTree tree, TreePath selectedPath) 
    {
		List names = new ArrayList();
		ActionSetTreeNode selectedNode
                = (ActionSetTreeNode) selectedPath.getLastPathComponent();

		ActionSetTreeNode parentNode = selectedNode;
		// For a selected action, its parent set holds the siblings. For a selected set, its own
		// children are the siblings.
		if (!selectedNode.isJavaActionSet()) 
        {
			parentNode = (ActionSetTreeNode) selectedNode.getParent();
		}
		int childCount = parentNode.getChildCount();
		for (int i = 0; i < childCount; i++) 
        {
			ActionSetTreeNode childNode = (ActionSetTreeNode) parentNode.getChildAt(i);
			names.add(childNode.getJavaAction().getActionName());
		}
		return names;
	}

	/**
	 * Gets the names of siblings for Java Action without itself using duplication check.
	 *
	 * @param selectedPath selected tree path
	 * @return list of siblings names of Java Action for duplication check.
	 */
	private List getSiblingNamesWithoutMyself(ActionSetTree tree, TreePath selectedPath) 
    {
		List names = new ArrayList();
		ActionSetTreeNode selectedNode = (ActionSetTreeNode) selectedPath
				.getLastPathComponent();

		ActionSetTreeNode parentNode = (ActionSetTreeNode) selectedNode.getParent();
		int childCount = parentNode.getChildCount();
		for (int i = 0; i < childCount; i++) 
        {
			ActionSetTreeNode childNode = (ActionSetTreeNode) parentNode.getChildAt(i);
			if (childNode == selectedNode) 
            {
				continue;
			}
			names.add(childNode.getJavaAction().getActionName());
		}
		return names;
	}

	/**
	 * Executes "Up" command.
	 *
	 * @param path selected tree path
	 */
	private void doMoveUpCommand(TreePath path) 
    {
		if (!this.inEditMode) 
        {
			return;
		}

		if (path == null) 
        {
			return;
		}

		// Get target node.
		ActionSetTreeNode node = (ActionSetTreeNode) path.getLastPathComponent();
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

		// Moves JavaAction node.
		if (node.isJavaAction()) 
        {
			ActionSetTreeNode parent = (ActionSetTreeNode) path.getParentPath()
					.getLastPathComponent();
			int index = parent.getIndex(node);
			if (index > 0) 
            {
				// The node is detached before it is inserted, so index - 1 puts it before the
				// previous sibling. Example: with [A, B, C] and B at 1, the result is [B, A, C].
				// The first child does not move. Only the insertion is reported to listeners, so
				// the parent is reloaded and the selection set again.
				model.insertNodeInto(node, parent, index - 1);
				// Renews tree structure.
				model.reload(parent);
				tree.setSelectionPath(new TreePath(model.getPathToRoot(node)));
			}
		}

	}

	/**
	 * Executes "Down" command.
	 *
	 * @param path selected tree path
	 */
	private void doMoveDownCommand(TreePath path) 
    {
		if (!this.inEditMode) 
        {
			return;
		}

		if (path == null) 
        {
			return;
		}

		// Get target node.
		ActionSetTreeNode node = (ActionSetTreeNode) path.getLastPathComponent();
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

		// Moves JavaAction node.
		if (node.isJavaAction()) 
        {
			ActionSetTreeNode parent = (ActionSetTreeNode) path.getParentPath()
					.getLastPathComponent();
			int index = parent.getIndex(node);
			// insertNodeInto first detaches the node from its parent, so index + 1 lands after the
			// next sibling. Example: with [A, B, C] and A at 0, detaching gives [B, C] and
			// inserting at 1 gives [B, A, C]. The last child does not move.
			if (index < parent.getChildCount() - 1) 
            {
				model.insertNodeInto(node, parent, index + 1);
				// Renews tree structure.
				model.reload(parent);
				tree.setSelectionPath(new TreePath(model.getPathToRoot(node)));
			}
		}
	}

	/**
	 * Prepares clipboard for cut and paste action set.
	 */
	private void prepareClipboard() 
    {
		if (clipboard != null) 
        {
			return;
		}

		// Only a privileged applet uses the system clipboard. Otherwise each editor has its own
		// local clipboard, so actions can be pasted only into the editor they were cut or copied
		// from.
		if (TWFAGP.isPrivilegedApplet()) 
        {
			clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		} 
        else 
        {
			clipboard = new Clipboard(LOCAL_CLIPBOARD_NAME);
		}
	}

	/**
	 * Copies JavaAction object to clipboard.
	 *
	 * @param action JavaAction object to copy to clipboard
	 */
	private void copyJavaActionToClipboard(JavaAction action) 
    {
		// The clipboard holds the action's XML text, not the object. Each paste parses it into a
		// new JavaAction, so a pasted action never shares state with its source.
		String str = action.toString().trim();
		StringSelection contents = new StringSelection(str);
		clipboard.setContents(contents, null);
	}

	/**
	 * Gets JavaAction object from clipboard.
	 *
	 * @return JavaAction object from clipboard
	 */
	private JavaAction getJavaActionFromClipboard() 
    {
		String xml = getStringFromClipboard();

		JavaAction clipAction = null;

		try 
        {
			// Text that is not action XML also yields null.
			clipAction = WFObjectFactory.getJavaAction(xml);
		} 
        catch (Exception exp) 
        {
			// ignore exception. when clipboard contains invalid xml, it may
			// occur.
		}

		return clipAction;
	}

	/**
	 * Gets a string from clipboard.
     * 
	 * @return the value from clipboard
	 */
	private String getStringFromClipboard() 
    {
		// Obtains transferable object.
		Transferable transferable = clipboard.getContents(null);

		// Reads the text content.
		String text = null;
		try 
        {
			// An empty clipboard or contents with no text flavor end up here and give null, which
			// paste treats as nothing to do.
			text = (String) transferable.getTransferData(DataFlavor.stringFlavor);
		} 
        catch (Exception exp) 
        {
			// ignore exception. when clipboard does not contain text, it may occur.
		}

		return text;
	}

	/**
	 * Creates Java Action object with invoking editor dialog.
	 *
	 * @param parentType type of action node(normarl, error, compensation)
	 * @param context type of context(NORMAL, TIMER, etc.)
	 *
	 * @return JavaAction object
	 */
	private JavaAction createJavaAction(int parentType, String context) 
    {
		JavaAction javaAction = WFObjectFactory.getJavaAction();
		setFactoryClassName(javaAction, context, parentType);

		// Invokes action editor.
		invokeActionList(javaAction);

		// The dialog fills the action in place. If the action still has no name when the dialog
		// closes, Add is dropped.
		if (javaAction.getActionName() == null
				|| javaAction.getActionName().length() == 0) 
        {
			return null;
		}

		return javaAction;
	}

	/**
	 * Creates factory class name for invoking editor and for Java Action.
     * 
	 * @param context type of context(NORMAL, TIMER, etc.)
	 * @param parentType type of action node(normarl, error, compensation)
	 * @return factory class name
	 */
	private String createFactoryClassName(String context, int parentType) 
    {
		// A null context yields null, and setFactoryClassName then keeps the action's current
		// factory class name.
		if (context == null) 
        {
			return null;
		}
		// Example: context "TIMER" gives "TIMER.ERROR" under an error set, "TIMER.COMPENSATION"
		// under a compensation set and "TIMER" otherwise. Context "ERROR" is used as is for every
		// node type.
		String factoryClassName = context;

		if (!context.equals("ERROR")) 
        {
			if (parentType == NODE_ERROR_ACTION) 
            {
				factoryClassName += ".ERROR";
			} 
            else if (parentType == NODE_COMPENSATION_ACTION) 
            {
				factoryClassName += ".COMPENSATION";
			}
		}

		return factoryClassName;
	}

	/**
	 * Sets the factory class name for specified Java Action object.
	 *
	 * @param javaAction java action
	 * @param context type of context(NORMAL, TIMER, etc.)
	 * @param parentType type of action node(normarl, error, compensation)
	 */
	private void setFactoryClassName(JavaAction javaAction, String context, int parentType) 
    {
		String factoryClassName = createFactoryClassName(context, parentType);

		if (factoryClassName != null) 
        {
			javaAction.setFactoryClassName(factoryClassName);
		}
	}

	/**
	 * Invokes Java Action list dialog with specified Java Action object.
	 *
	 * @param action JavaAction object
	 */
	private void invokeActionList(JavaAction action) 
    {
		ActionListDlg dlg = new ActionListDlg(this.frame, true, this.activity,
				null, this.plan, this.docRepos, action, this.wfs);

		// The dialog is shown only when its tree was built. Otherwise the action stays unnamed and
		// createJavaAction returns null.
		if (dlg != null && dlg.isTreeCreated()) 
        {
			WindowUtil.center(dlg);
			new ComponentManager().displayModal(dlg);
			dlg.dispose();
		}
	}

	/**
	 * Invokes a dialog for editing the details of a JavaAction.
     * 
	 * @param javaAction JavaAction instance
	 * @return the edited JavaAction instance
	 */
	private JavaAction editJavaAction(JavaAction javaAction) 
    {
		// Generic actions can be edited only in a privileged applet. Elsewhere error 18150 is
		// shown, and the null result leaves the tree unchanged.
		if (isUnsupportedGenericJavaAction(javaAction)) 
        {
			WindowUtil.errDlg(18150,
					"ibpm18150.param.1" + javaAction.getActionName());
			return null;
		}

		String className = javaAction.getEditorClassName();
		if (isGenericJavaAction(javaAction)) 
        {
			//generic action
			ActionUDAMapping uda = new ActionUDAMapping();
			final ActionPropertyDtlsDlg dlg
                    = new ActionPropertyDtlsDlg(frame, plan, uda, javaAction,
                    this.docRepos, this.inEditMode, this.wfs);

			if (dlg != null) 
            {
				dlg.setNode(this.activity);
				WindowUtil.center(dlg);
				new ComponentManager().displayModal(dlg);
				dlg.dispose();
			}
		} 
        else 
        {
			//non generic action
			try 
            {
				// The editor class is loaded by name. It needs a public no-argument constructor
				// and public setEditMode(boolean), setJavaAction(JavaAction), setNode(Node),
				// setPlan(Plan), setSession(WFSession), setDocRepository(DocRepository) and show()
				// methods, called in that order with show() last. A failed load or a missing
				// method gives error 18116 with the class name. An exception thrown inside one of
				// these methods is unwrapped and shown as 21801. Either way the remaining calls
				// are skipped and the action is still returned.
				Class actionEditor = Class.forName(className);
				Object editor = actionEditor.newInstance();

				Object[] args = new Object[1];
				Class[] cls = new Class[1];

				//---- prepare to invoke method ------//
				//- setEditMode()
				args[0] = new Boolean(this.inEditMode);
				// The lookup must use the primitive boolean to find setEditMode(boolean); invoke
				// unwraps the Boolean argument.
				cls[0] = boolean.class;
				actionEditor.getMethod("setEditMode", cls).invoke(editor, args);

				//- JavaAction
				args[0] = javaAction;
				cls[0] = JavaAction.class;
				actionEditor.getMethod("setJavaAction", cls)
						.invoke(editor, args);

				//- java action node
				args[0] = this.activity;
				cls[0] = Node.class;
				actionEditor.getMethod("setNode", cls).invoke(editor, args);

				//- current plan
				args[0] = this.plan;
				cls[0] = Plan.class;
				actionEditor.getMethod("setPlan", cls).invoke(editor, args);

				//-  WF Session object
				args[0] = this.wfs;
				cls[0] = WFSession.class;
				actionEditor.getMethod("setSession", cls).invoke(editor, args);

				//-  DocRepository object
				args[0] = this.docRepos;
				cls[0] = DocRepository.class;
				actionEditor.getMethod("setDocRepository", cls).invoke(editor, args);

				//---- invoke method ------//
				actionEditor.getMethod("show", null).invoke(editor, null);

			} catch (java.lang.reflect.InvocationTargetException ite) 
            {
                // exception thrown by an invoked editor method
				Log.println(0, "ActivityActionSetPanel.invokeEditor: "
						+ ite.getTargetException().getMessage());
				Log.printStack(0, ite);
				WindowUtil.errDlg(new ModelException(21801,
						ite.getTargetException()));

			} catch (Exception exp) 
            {
                // other exception
				Log.println(0, "ActivityActionSetPanel.invokeEditor: "
						+ className);
				Log.printStack(0, exp);

				ModelException iflowEx = new ModelException(
						18116);
				iflowEx.setParam(0, className);
				WindowUtil.errDlg(iflowEx);

			}
		}
		// The object passed in is returned, edited in place, so callers need their own copy to
		// undo changes. Null is returned only for an unsupported generic action.
		return javaAction;
	}

	/**
	 * Creates panel for Up and Down buttons.
	 */
	private JPanel createLeftPanel() 
    {
		ButtonPanel panel = new ButtonPanel(60, 40,	 // ButtonPanel pre-setting
				20); // HEIGHT between elements

		Dimension buttonSize = new Dimension(30, 30);
		String[] names = { COMMAND_MOVE_UP, COMMAND_MOVE_DOWN };
		String[] files = { UP_ARROW, DOWN_ARROW };

		for (int i = 0; i < names.length; i++) 
        {
			JButton button = new JButton(new ImageIcon(resources.getImage(files[i])));
			button.setActionCommand(names[i]);
			button.setPreferredSize(buttonSize);
			panel.addButton(button);
			buttons.put(names[i], button);
		}

		return panel;
	}

	/**
	 * Creates panel for buttons except Up and Down button.
	 */
	private JPanel createRightPanel() 
    {
		ButtonPanel panel = new ButtonPanel(120, 10, // ButtonPanel pre-setting
				2); // HEIGHT between buttons

		Dimension buttonSize = new Dimension(80, 25);
		String[] names = { COMMAND_ADD, COMMAND_EDIT, COMMAND_REMOVE,
				COMMAND_CUT, COMMAND_COPY, COMMAND_PASTE };
		String[] texts = { msgCat.getMsg("Add"), msgCat.getMsg("Edit"),
				msgCat.getMsg("Remove"), msgCat.getMsg("Cut"),
				msgCat.getMsg("Copy"), msgCat.getMsg("Paste") };

		for (int i = 0; i < texts.length; i++) 
        {
			JButton button = new JButton(texts[i]);
			button.setActionCommand(names[i]);
			button.setPreferredSize(buttonSize);
			panel.addButton(button);
			buttons.put(names[i], button);
		}

		return panel;
	}

	/**
	 * Checks whether unsupported generic JavaAction object is set.
	 *
	 * @return whether unsupported generic JavaAction object is set
	 */
	private boolean isUnsupportedGenericJavaAction(JavaAction action) 
    {
		if (!TWFAGP.isPrivilegedApplet() && isGenericJavaAction(action)) 
        {
			return true;
		} 
        else 
        {
			return false;
		}
	}

	/**
	 * Checks whether the JavaAction is generic JavaAction.
	 *
	 * @return whether the JavaAction is generic JavaAction
	 */
	private boolean isGenericJavaAction(JavaAction action) 
    {
		String editorClassName = action.getEditorClassName();
		// Only an empty editor class name marks a generic action. A null name counts as
		// non-generic and takes the reflective path.
		if (editorClassName != null && editorClassName.length() == 0) 
        {
			return true;
		} 
        else 
        {
			return false;
		}
	}

	/**
	 * Invokes setEnabled() for panel elements.
	 *
	 * @param enabled whether enabled
	 */
	@Override
	public void setEnabled(final boolean enabled) 
    {
		// Only the listed buttons and menu items change; this panel's own enabled flag is left as
		// it is.
		Component addButton = (Component) buttons.get(COMMAND_ADD);
		if (addButton != null) 
        {
			addButton.setEnabled(enabled);
		}

		Component rmButton = (Component) buttons.get(COMMAND_REMOVE);
		if (rmButton != null) 
        {
			rmButton.setEnabled(enabled);
		}

		Component cutButton = (Component) buttons.get(COMMAND_CUT);
		if (cutButton != null) 
        {
			cutButton.setEnabled(enabled);
		}

		Component pasteButton = (Component) buttons.get(COMMAND_PASTE);
		if (pasteButton != null) 
        {
			pasteButton.setEnabled(enabled);
		}

		Component upButton = (Component) buttons.get(COMMAND_MOVE_UP);
		if (upButton != null) 
        {
			upButton.setEnabled(enabled);
		}

		Component downButton = (Component) buttons.get(COMMAND_MOVE_DOWN);
		if (downButton != null) 
        {
			downButton.setEnabled(enabled);
		}

		// for context menu

		Component addMenu = (Component) menu.get(COMMAND_ADD);
		if (addMenu != null) 
        {
			addMenu.setEnabled(enabled);
		}

		Component rmMenu = (Component) menu.get(COMMAND_REMOVE);
		if (rmMenu != null) 
        {
			rmMenu.setEnabled(enabled);
		}

		Component cutMenu = (Component) menu.get(COMMAND_CUT);
		if (cutMenu != null) 
        {
			cutMenu.setEnabled(enabled);
		}

		Component pasteMenu = (Component) menu.get(COMMAND_PASTE);
		if (pasteMenu != null) 
        {
			pasteMenu.setEnabled(enabled);
		}

		Component upMenu = (Component) menu.get(COMMAND_MOVE_UP);
		if (upMenu != null) 
        {
			upMenu.setEnabled(enabled);
		}

		Component downMenu = (Component) menu.get(COMMAND_MOVE_DOWN);
		if (downMenu != null) 
        {
			downMenu.setEnabled(enabled);
		}
	}

	/**
	 * Sets enabled property for Edit and Copy buttons.
	 * This is separate from setEnabled(boolean enabled), which does not
     * change the Edit and Copy elements.
	 *
	 * @param enabled whether enabled
	 */
	public void setEnabledEditAndCopyButton(boolean enabled) 
    {
		Component editButton = (Component) buttons.get(COMMAND_EDIT);
		if (editButton != null) 
        {
			editButton.setEnabled(enabled);
		}
		Component copyButton = (Component) buttons.get(COMMAND_COPY);
		if (copyButton != null) 
        {
			copyButton.setEnabled(enabled);
		}
		
		Component editMenu = (Component) menu.get(COMMAND_EDIT);
		if (editMenu != null) 
        {
			editMenu.setEnabled(enabled);
		}
		Component copyMenu = (Component) menu.get(COMMAND_COPY);
		if (copyMenu != null) 
        {
			copyMenu.setEnabled(enabled);
		}
	}


	/**
	 * Judges whether specified action can be used or not.
	 */
	private boolean isAllowedAction(JavaAction action, String context) 
    {
		if (action == null) 
        {
			return false;
		}

		// The method-name prefixes are checked first, then the node kind. Email, web service and
		// database nodes accept only their own method prefix. Any other node accepts any method
		// not caught above. A missing or empty method name is rejected.
		String methodType = action.getMethodName();
		if (methodType == null || methodType.length() == 0) 
        {
			return false;

		} 
        else if (methodType.startsWith("noop")) 
        {
			//"noop" is always allowed.
			return true;

		} 
        else if (methodType.startsWith("escalateActivity")) 
        {
			// context must be non-null, since equals is called on it.
			return isActivityOrVoting() && context.equals("TIMER");

		} 
        else if (methodType.startsWith("makeChoiceAction")) 
        {
			return isActivityOrVoting() && context.equals("TIMER");

		} 
        else if (methodType.startsWith("getActivityActor")) 
        {
			return isActivityOrVoting() && context.equals("EPILOGUE");

		} 
        else if (methodType.startsWith("setActivityAssignees")) 
        {
			return isActivityOrVoting() && context.equals("ROLE");

		} 
        else if (isEmailNode()) 
        {
			return methodType.startsWith("sendEmail");

		} 
        else if (isWebServiceNode()) 
        {
			return methodType.startsWith("invokeWebService");

		} 
        else if (isDBNode()) 
        {
			return methodType.startsWith("executeQuery");

		} 
        else 
        {
			return true; // otherwise, allowed.
		}
	}

	/**
	 * Judges whether the node is an activity or voting node.
	 */
	private boolean isActivityOrVoting() 
    {
		if (this.activity == null)		
			return false;

		int nodeType = this.activity.getType();	
		return nodeType == Node.TYPE_VOTING_ACTIVITY || nodeType == Node.TYPE_ACTIVITY;
	}

	/**
	 * Judges whether the node is a custom email node.
	 */
	private boolean isEmailNode() 
    {
		if (this.activity == null || !this.activity.isCustomNodeType()) 
        {
			return false;
		}
		try 
        {
			String classname = this.activity.getCustomNodeType();
			if (classname == null)
				return false;
			// The node counts as an email node only when its custom type is exactly
			// UICustomEmail's class name. An error reading the type counts as false.
			return classname.equals(UICustomEmail.class.getName());
		} catch (ModelException e) 
        {
			return false;

		}
	}

	/**
	 * Judges whether the node is a custom WebService node.
	 */
	private boolean isWebServiceNode() 
    {
		if (this.activity == null || !this.activity.isCustomNodeType()) 
        {
			return false;
		}
		try 
        {
			String classname = this.activity.getCustomNodeType();
			if (classname == null)
				return false;
			return classname.equals(UICustomWebService.class.getName());
		} catch (ModelException e) 
        {
			return false;

		}
	}

	/**
	 * Judges whether the node is a custom Database node.
	 */
	private boolean isDBNode() 
    {
		if (this.activity == null || !this.activity.isCustomNodeType()) 
        {
			return false;
		}
		try 
        {
			String classname = this.activity.getCustomNodeType();
			if (classname == null)
				return false;
			return classname.equals(UICustomDB.class.getName());
		} catch (ModelException e) 
        {
			return false;

		}
	}

	/**
	 * Gets copy of JavaAction instance.
     * 
	 * @param action JavaAction instance
	 * @return JavaAction copy of action
	 */
	private JavaAction getCopyOf(JavaAction action)
	{
		// The XML round trip gives an independent copy. On failure an error is shown and null is
		// returned.
		String xml = action.toString().trim();
		try
		{
			return WFObjectFactory.getJavaAction(xml);
		} 
        catch (ModelException mex) 
        {
			WindowUtil.errDlg(mex);
		}
		return null;
	}

	/**
	 * ButtonPanel is panel to elemnet action buttons.
	 */
	class ButtonPanel extends JPanel implements ActionListener 
    {
		
		private static final long serialVersionUID = 1L;
		private int vgap; 
		private int count = 0;

		/**
		 * Constructor.
		 *
		 * @param rigid_width width of panel
		 * @param rigid_height height of panel
		 * @param vgap vertical gap
		 */
		public ButtonPanel(int rigid_width, int rigid_height, int vgap) 
        {
			this.vgap = vgap;

			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			// This rigid area sets the panel's minimum width and the space above the first button.
			add(Box.createRigidArea(new Dimension(rigid_width, rigid_height)));
		}

		/**
		 * Adds specified button.
		 *
		 * @param button button to add to this panel
		 */
		public void addButton(JButton button) 
        {
			// Struts go only between buttons, so six buttons get five gaps. The glue on both sides
			// centres each button.
			if (count > 0) 
            {
				add(Box.createVerticalStrut(vgap));
			}

			Box box = Box.createHorizontalBox();
			box.add(Box.createHorizontalGlue());
			box.add(button);
			box.add(Box.createHorizontalGlue());

			add(box);

			// Adds listener
			button.addActionListener(this);
			count++;
		}

		/**
		 * Handles actions.
		 *
		 * @param ae action happened event
		 */
		public void actionPerformed(ActionEvent ae) 
        {
			doCommand(ae.getActionCommand());
		}
	}

    /**
	 * Mouse listener for tree of action.
	 */
	class TreeMouseListener extends MouseAdapter 
    {

		/**
		 * Handles mouse event on tree.
		 *
		 * @param me MouseEvent object
		 */
		public void mousePressed(MouseEvent me) 
        {
			// Some platforms report the popup trigger on press and others on release, so both
			// handlers check for it.
			if (me.isPopupTrigger()) 
            {
				showContextMenu(me);
			}
		}

		/**
		 * Handles mouse event on tree.
		 *
		 * @param me MouseEvent object
		 */
		public void mouseReleased(MouseEvent me) 
        {
			if (me.isPopupTrigger()) 
            {
				showContextMenu(me);
			}
		}

		private void showContextMenu(MouseEvent me) 
        {
			TreePath path = tree.getPathForLocation(me.getX(), me.getY());
			if (path != null) 
            {
				tree.setSelectionPath(path);
			}
			// The path is stored even when it is null, after a click on empty space. The command
			// then falls back to the current selection.
			contextMenu.setTreePath(path);
			contextMenu.show(me.getComponent(), me.getX(), me.getY());
		}

		/**
		 * Handles click event.
		 *
		 * @param me MouseEvent
		 */
		public void mouseClicked(MouseEvent me) 
        {
			if (!SwingUtilities.isLeftMouseButton(me)) 
            {
				return;
			}

			TreePath path = tree.getPathForLocation(me.getX(), me.getY());
			if (path == null) 
            {
				return;
			}

			ActionSetTreeNode node = (ActionSetTreeNode) path.getLastPathComponent();
			// Action nodes respond only to exactly two clicks. Set nodes toggle on every even
			// count, so 2, 4 and 6 rapid clicks toggle three times.
			if (node.isJavaAction()) 
            {
				// For Java Action Node
				if (me.getClickCount() == 2) 
                {
					// Executes Edit command with double clicking.
					TreePath targetPath = path;
					doCommand(COMMAND_EDIT, targetPath);
				}
			} 
            else 
            {
				// For Java Action Set Node
				if (me.getClickCount() % 2 == 0) 
                {
					// Expands or collapses.
					TreePath targetPath = path;
					if (tree.isExpanded(targetPath)) 
                    {
						tree.collapsePath(targetPath);
					} 
                    else 
                    {
						tree.expandPath(targetPath);
					}

					tree.treeDidChange();
				}
			}
		}
	}

	/**
	 * Key listener for tree of action.
	 */
	class MyKeyListener implements KeyListener 
    {

		/**
		 * Handles key actions.
		 *
		 * @param ke KeyEvent
		 */
		public void keyPressed(KeyEvent ke) 
        {
			KeyStroke cutKey = KeyStroke.getKeyStroke(KeyEvent.VK_X,
					InputEvent.CTRL_MASK);
			KeyStroke copyKey = KeyStroke.getKeyStroke(KeyEvent.VK_C,
					InputEvent.CTRL_MASK);
			KeyStroke pasteKey = KeyStroke.getKeyStroke(KeyEvent.VK_V,
					InputEvent.CTRL_MASK);

			KeyStroke actionKey = KeyStroke.getKeyStroke(
					   ke.getKeyCode(), ke.getModifiers());

			// KeyStroke.getKeyStroke returns shared cached instances, so == matches equal strokes
			// here. Only plain Ctrl+X, Ctrl+C and Ctrl+V match. With Shift or Alt also held, the
			// modifiers differ and the key is passed on.
			if (actionKey == copyKey) 
            {
				doCommand(COMMAND_COPY);
				ke.consume();

			}
            else if (actionKey == cutKey) 
            {
				doCommand(COMMAND_CUT);
				ke.consume();

			} 
            else if (actionKey == pasteKey)
            {
				doCommand(COMMAND_PASTE);
				ke.consume();
			}
		}

		public void keyReleased(KeyEvent ke) 
        {
			// do nothing.
		}

		public void keyTyped(KeyEvent ke) 
        {
			// do nothing.
		}
	}

	/**
	 * TreeContextMenu is context menu class.
	 */
	class TreeContextMenu extends JPopupMenu implements ActionListener 
    {
		
		private static final long serialVersionUID = 1L;
		private TreePath path = null;

		/**
		 * Constructor. creates context menu.
		 */
		public TreeContextMenu() 
        {
			addMenuItem(msgCat.getMsg("Add"), COMMAND_ADD);
			addMenuItem(msgCat.getMsg("Edit"), COMMAND_EDIT);
			addMenuItem(msgCat.getMsg("Remove"), COMMAND_REMOVE);
			addMenuItem(msgCat.getMsg("Cut"), COMMAND_CUT);
			addMenuItem(msgCat.getMsg("Copy"), COMMAND_COPY);
			addMenuItem(msgCat.getMsg("Paste"), COMMAND_PASTE);
			addMenuItem(msgCat.getMsg("Move Up"), COMMAND_MOVE_UP);
			addMenuItem(msgCat.getMsg("Move Down"), COMMAND_MOVE_DOWN);
		}

		/**
		 * Sets TreePath.
		 *
		 * @param path TreePath object
		 */
		public void setTreePath(TreePath path) 
        {
			this.path = path;
		}

		private void addMenuItem(String label, String command) 
        {
			JMenuItem item = new JMenuItem(label);
			item.setActionCommand(command);
			item.addActionListener(this);
			add(item);
			menu.put(command, item);
		}

		/**
		 * Handles actions.
		 *
		 * @param ae ActionEvent
		 */
		public void actionPerformed(ActionEvent ae) 
        {
			// The path captured when the menu opened is used, so the command targets the node that
			// was right-clicked, even if the selection has changed since.
			doCommand(ae.getActionCommand(), this.path);
		}
	}
}
