package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.workflow.JavaAction;

import javax.swing.tree.DefaultMutableTreeNode;

/** 
 *  An internal helper class. Creates a node in a JTree
 *  containing a transaction action set.
 *
 *  Depending on isJavaAction() or isJavaActionSet(),
 *  the node will contain either a JavaAction glue object
 *  or an integer describing the entire action set.
 *
 *  This tree is used by ActionSetEditor. Its top-level nodes
 *  describe action sets, and their children are the actions
 *  assigned to each set.
 *
 *  Top-level nodes are of the action set type (2), and
 *  actions of the action type (1).
 */
public class ActionSetTreeNode extends DefaultMutableTreeNode
{
	/** A node can be one of two types: 1 (java action) or 2 (java action set) */
	private int nodeType;

	/** Type of the action set this node belongs to */
	private int actionType;

	/** The JavaAction glue object for creating the current node */
	private JavaAction javaAction;

	/** Explicitly named java action set name */
	private String name;

	/**
	 * Create a new tree node for the action set tree
	 * @param actionSet describes the set of java actions it contains
	 * @param context the meaning of the tree node (for instance, "Init Phase Actions")
	 */
	public ActionSetTreeNode(int actionSet, String context)
	{
		super();

		// Set nodes start with no JavaAction, so getJavaAction returns null for them unless
		// setJavaAction is called later.
		nodeType = 2;

		actionType = actionSet;

		javaAction = null;

		// The context string is the label the tree shows; setName replaces this label and leaves
		// the name field unset.
		userObject = context;
	}

	/** Set new name */
	public void setName(String newName)
	{
		// Only the displayed label changes; the node type, action type and JavaAction stay as they
		// are.
		userObject = newName;
	}

	/**
	 * Return the JavaAction object defining the java action in this node.
	 * @return the JavaAction glue object, if isJavaAction(), else null
	 */
	public JavaAction getJavaAction()
	{
		return(javaAction);
	}

	/**
	 * Set a new JavaAction object to replace the current one.
	 * @param javaAction the replacement
	 */
	public void setJavaAction(JavaAction javaAction)
	{
		this.javaAction = javaAction;
	}

	/**
	 * Create a new tree node for the action set tree
	 * @param actionType describes the set of java actions it belongs to
	 * @param javaAction the JavaAction defining the action in this node
	 */
	public ActionSetTreeNode(int actionType, JavaAction javaAction)
	{
		super();

		nodeType = 1;

		this.actionType = actionType;

		this.javaAction = javaAction;

		// javaAction must not be null. The label is the action name read at this point, so a later
		// setJavaAction does not relabel the node.
		userObject = javaAction.getActionName();
	}

	/** Type of the action set this node belongs to */
	public int getActionType()
	{
		return(actionType);
	}

	/** Return boolean indicating whether the node contains a java action */
	public boolean isJavaAction()
	{
		return(nodeType == 1);
	}

	/** Return boolean indicating whether the node contains a set of java actions */
	public boolean isJavaActionSet()
	{
		return(nodeType == 2);
	}

	/**
	 * Return boolean indicating whether the node is a leaf.
	 * @return true if this node is a leaf, otherwise false.
	 */
	public boolean isLeaf()
	{
		// A set node never reports itself as a leaf, so the tree draws it as expandable even when
		// it holds no actions.
		if (nodeType == 2)
		{
			return(false);
		}
		else
		{
			return(super.isLeaf());
		}
	}
}
