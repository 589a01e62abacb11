/*
 * Shows a Java action set hierarchy as a single-selection JTree. Folder nodes stand for action
 * sets, and action nodes wrap JavaAction objects, all stored as ActionSetTreeNode in a
 * DefaultTreeModel. The public methods take a TreePath and act on its last node. Changes go
 * through the model's insert, remove, nodeChanged and reload calls so that listeners and the view
 * are notified. Removing the selected action moves the selection to a neighbouring node. The inner
 * renderer gives action nodes an image chosen by action type and gives folders the open or closed
 * folder icon.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.model.workflow.JavaAction;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * JTree for Tree View of JavaActionSet
 */

public class ActionSetTree extends JTree 
{	
	private static final long serialVersionUID=1L;
	
	/**
	 * Node kinds. NODE_JAVA_ACTION_SET has the same value as NODE_ERROR_ACTION, so the two groups
	 * of constants must not be mixed.
	 */
	public static final int NODE_JAVA_ACTION = 		1;
	public static final int NODE_JAVA_ACTION_SET = 	2;
	
	/**
	 * Action types, which the renderer switches on. NODE_NORMAL_ACTION has the same value as
	 * NODE_JAVA_ACTION, and the renderer's case uses NODE_JAVA_ACTION.
	 */
	public static final int NODE_NORMAL_ACTION = 	1;
	public static final int NODE_ERROR_ACTION = 	2;
	public static final int NODE_COMPENSATION_ACTION = 3;
	
	private MessageCatalog msgCat = null;
    
    private Resources resources = null;
   
    /** Constructor.
	 * @param root root of this tree */
	public ActionSetTree(ActionSetTreeNode root) 
	{
		super(root);
		init();
	}
	
	private void init()
	{
		this.msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
        // The renderer loads its action icons through this Resources object.
        this.resources = new Resources(this);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setToggleClickCount(0); // remove default double-click action (toggle expand/collapse)
		setCellRenderer( new MyTreeCellRenderer() );
	}
    
    /** get root (ViewRoot) node */
    public ActionSetTreeNode getRootNode()
    {
        // The JTree(TreeNode) constructor creates a DefaultTreeModel, which makes this cast hold.
        return (ActionSetTreeNode)((DefaultTreeModel)getModel()).getRoot();
    }
    
    /** set root node */
    public void setRootNode(ActionSetTreeNode root)
    {
        ((DefaultTreeModel)getModel()).setRoot(root);
    }
    
    /** remove Node */
    public void removePath(TreePath path)
    {
        ActionSetTreeNode selectChild = null;
        // Folder nodes are refused with a console message. Only action nodes can be removed.
        ActionSetTreeNode removeChild = (ActionSetTreeNode)path.getLastPathComponent();
        
        // prevent removing Folder Node
        if(removeChild.isJavaActionSet())
        {
        	System.out.println("Cannot Remove Folder Node : " + removeChild.getUserObject());
        	return;
        }
        
        TreePath nextSelectPath = null;
        // if remove node is currently selected
        if(isSelected(path))
        {
        	// The replacement selection is chosen before removal, because a detached node no
        	// longer has siblings. The order is next sibling, then previous sibling, then the
        	// parent path.
        	selectChild = (ActionSetTreeNode) removeChild.getNextSibling();
        	if(selectChild == null)
        	{
        		selectChild = (ActionSetTreeNode) removeChild.getPreviousSibling();
        	}
        	if(selectChild == null)
        	{
        		nextSelectPath = path.getParentPath();
        	}
        	else
        	{
        		nextSelectPath = new TreePath(selectChild.getPath());
        	}
        }
        
        // remove and notify to the listeners
        ((DefaultTreeModel)getModel()).removeNodeFromParent(removeChild);
        treeDidChange();
        
        if(nextSelectPath != null)
        {
        	setSelectionPath(nextSelectPath);
        }
    }
    
    /** get JavaAction at given TreePath */
    public JavaAction getJavaAction(TreePath path)
    {
        ActionSetTreeNode node = (ActionSetTreeNode)path.getLastPathComponent();
        if(node.isJavaActionSet())
        {
        	// A folder has no action, so callers must handle null.
        	return null; // no JavaAction
        }
        
        return node.getJavaAction();
    }
    
    /** set JavaAction at given TreePath */
    public void setJavaAction(TreePath path, JavaAction action)
    {
        ActionSetTreeNode node = (ActionSetTreeNode)path.getLastPathComponent();
        if(node.isJavaActionSet())
        {
        	return;
        }
        node.setJavaAction(action);
        // Keeps the node's label in line with the new action's name. nodeChanged then makes the
        // view repaint that row.
        node.setName(action.getActionName()); // change name
        
        treeDidChange();
        ((DefaultTreeModel)getModel()).nodeChanged(node);
    }
    
    /** append child to TreePath, if is FolderNode */
    public TreePath appendChild(TreePath path, JavaAction action)
    {
    	ActionSetTreeNode parent = (ActionSetTreeNode)path.getLastPathComponent();
    	// Appending is only allowed under a folder; otherwise null is returned. Using the child
    	// count as the index puts the action last. For example, a folder with 3 children gets the
    	// new action at index 3.
    	if(!parent.isJavaActionSet())
    	{
    		return null;
    	}
    	int index = parent.getChildCount();
    	
    	return this.addJavaAction(parent, index, action);
    }
    
    /** append last child within path */
    public void appendChild(ActionSetTreeNode parent, ActionSetTreeNode child)
    {
    	DefaultTreeModel model = (DefaultTreeModel)this.getModel();
    	// Unlike the TreePath version, this inserts any given node with no folder check and no
    	// reload.
    	model.insertNodeInto(child, parent, parent.getChildCount());
    }
    
    /** insert after */
    public TreePath insertAfter(TreePath path, JavaAction action)
    {
    	ActionSetTreeNode child = (ActionSetTreeNode)path.getLastPathComponent();
    	ActionSetTreeNode parent = (ActionSetTreeNode)child.getParent();
    	
    	// Only works on an action path; otherwise returns null. For example, if the action sits at
    	// index 0, the new action goes in at index 1.
    	if(!child.isJavaAction())
    	{
    		return null;
    	}
    	int index = parent.getIndex(child) + 1;
    	
    	return this.addJavaAction(parent, index, action);
    }
    
    /** add JavaAction to an index */
    private TreePath addJavaAction(ActionSetTreeNode parent, int index, JavaAction action)
    {
    	DefaultTreeModel model = (DefaultTreeModel)this.getModel();
    	// The new node takes its parent's action type, so its icon matches the folder's kind.
    	ActionSetTreeNode node = new ActionSetTreeNode(parent.getActionType(), action);
    	model.insertNodeInto(node, parent, index);
    	// reload fires a structure change for the parent's subtree after the insert.
    	model.reload(parent);
    	
    	// The returned path runs from the root to the new node, ready for setSelectionPath.
    	return new TreePath(model.getPathToRoot(node));
    }
    
    /** add Folder node */
    public void addJavaActionSet(TreePath path, int occasion, String context)
    {
        DefaultTreeModel model = (DefaultTreeModel)getModel();
        ActionSetTreeNode folder = new ActionSetTreeNode(occasion, context);
        ActionSetTreeNode parent = (ActionSetTreeNode)path.getLastPathComponent();
        // The folder is appended after the parent's existing children.
        model.insertNodeInto(folder, parent, parent.getChildCount());
        model.reload(parent);
    }
    
    /** get root of this object */
    public TreePath getRootPath()
    {
    	return new TreePath(getModel().getRoot());
    }
    
    /** get actionType at a TreePath */
    public int getActionType(TreePath path)
    {
    	ActionSetTreeNode node = (ActionSetTreeNode)path.getLastPathComponent();
    	return node.getActionType();
    }
    
    /** is JavaAction ? */
    public boolean isJavaAction(TreePath path)
    {
    	ActionSetTreeNode node = (ActionSetTreeNode)path.getLastPathComponent();
    	return node.isJavaAction();
    }
    
    /** is ActionSet ? */
    public boolean isJavaActionSet(TreePath path)
    {
    	ActionSetTreeNode node = (ActionSetTreeNode)path.getLastPathComponent();
    	return node.isJavaActionSet();
    }
    
    /** check if the input path is currently selected */
    private boolean isSelected(TreePath path)
    {
    	TreePath selectComp = getSelectionPath();
    	if(selectComp == null)
    	{
    		return false;
    	}
    	// Compares the last nodes by identity, so two different TreePath objects that end at the
    	// same node count as selected.
    	return path.getLastPathComponent() == selectComp.getLastPathComponent();
    }
    
    class MyTreeCellRenderer extends DefaultTreeCellRenderer 
	{
    	private static final long serialVersionUID = 1L;
    	
        private static final String ICON_ACTION = "action_n.jpg";
        private static final String ICON_COMPENSATION = "action_c.jpg";
        private static final String ICON_ERROR = "action_e.jpg";
      
        public MyTreeCellRenderer()
        {
        	
        }
        
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) 
		{
			// The super call sets the text, colours and default icons first. Values that are not
			// ActionSetTreeNode keep those defaults.
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            if(!(value instanceof ActionSetTreeNode)) return this;
            
            ActionSetTreeNode node = (ActionSetTreeNode)value;
            Icon icon = null;
            
            if(node.isJavaAction())
            {
            	// Each call creates a new ImageIcon. An action type outside the three cases leaves
            	// icon null, so the default icon stays.
            	switch (node.getActionType())
            	{
            		case NODE_JAVA_ACTION:
            			icon = new ImageIcon(ActionSetTree.this.resources.getImage(ICON_ACTION));
            			break;
            		case NODE_ERROR_ACTION:
            			icon = new ImageIcon(ActionSetTree.this.resources.getImage(ICON_ERROR));
            			break;
            		case NODE_COMPENSATION_ACTION:
            			icon = new ImageIcon(ActionSetTree.this.resources.getImage(ICON_COMPENSATION));
            			break;
            	}
            }
            else
            {
            	// Folders use the open or closed icon depending on expansion, even when they have
            	// no children.
            	if(expanded)
            	{
            		icon = this.getOpenIcon();
            	}
            	else
            	{
            		icon = this.getClosedIcon();
            	}
            }
            
            if(icon != null)
            {
            	// A disabled tree gets the icon as its disabled icon instead.
            	if(tree.isEnabled())
            	{
            		this.setIcon(icon);
            	}
            	else
            	{
            		this.setDisabledIcon(icon);
            	}
            }
            return this;
		}
	}
    
}
