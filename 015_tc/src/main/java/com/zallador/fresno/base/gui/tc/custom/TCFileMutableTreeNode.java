/*
 * Tree node for a plain file: it refuses children and always reports itself a leaf holding none.
 */
package com.zallador.fresno.base.gui.tc.custom;

public class TCFileMutableTreeNode extends TCDirectoryMutableTreeNode {

public TCFileMutableTreeNode() {
	super();
	this.setAllowsChildren(false);
}
/**
 * @param userObject java.lang.Object
 */
public TCFileMutableTreeNode(Object userObject) {
	super(userObject);
	this.setAllowsChildren(false);
}
public boolean isLeaf() {
	return true;
}
public boolean hasChildren() {
	return false;
}
}
