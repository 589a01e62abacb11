package com.zallador.fresno.base.gui.tc.custom;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Directory nodes can have children.  Files can only exist as leaf nodes.
 * This overrides the isLeaf() method to return true only if the node does not allow children.
 */
public class TCDirectoryMutableTreeNode extends DefaultMutableTreeNode {

/**
 * Constructor TCDirectoryMutableTreeNode
 */
public TCDirectoryMutableTreeNode() {
	super();
}

/**
 * @param userObject java.lang.Object
 */
public TCDirectoryMutableTreeNode(Object userObject) {
	super(userObject);
}

/**
 * @param userObject java.lang.Object
 * @param allowsChildren boolean
 */
public TCDirectoryMutableTreeNode(Object userObject, boolean allowsChildren) {
	super(userObject, allowsChildren);
}

/**
 * A node is a leaf only if it disallows children, so an unread directory still shows an expand
 * handle.
 */
public boolean isLeaf() {
	return !getAllowsChildren();
}
/**
 * Tells whether a listing has been loaded yet.
 */
public boolean hasChildren() {
	return (getChildCount() != 0);
}
}
