package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.view.TCTreeObject;
import com.zallador.fresno.base.uis.UISPresentationData;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree of elements: nodes hold TCTreeObjects or UISPresentationData. Elements are selected by
 * key, and the whole tree can be expanded or collapsed.
 */
public class TCTree extends JTree
{
	public TCTree(DefaultMutableTreeNode root)
	{
		super(root);
	}

	public boolean isMultiSelectionEnabled()
	{
		return getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION;
	}

	public void setMultiSelectionEnabled(boolean enabled)
	{
		getSelectionModel().setSelectionMode(enabled ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
				: TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/** Selects and shows the node of the element <code>key</code>; false when there is none. */
	public boolean selectConfig(ElementKey key)
	{
		Enumeration e = ((DefaultMutableTreeNode) getModel().getRoot()).depthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			Object o = node.getUserObject();
			if (o instanceof TCTreeObject)
				o = ((TCTreeObject) o).getPresentationData();
			if (o instanceof UISPresentationData && key != null && key.equals(((UISPresentationData) o).getKey()))
			{
				TreePath path = new TreePath(node.getPath());
				setSelectionPath(path);
				scrollPathToVisible(path);
				return true;
			}
		}
		return false;
	}

	public void expandAll()
	{
		for (int row = 0; row < getRowCount(); row++)
			expandRow(row);
	}

	/** Collapses every node below the root. */
	public void collapseAll()
	{
		for (int row = getRowCount() - 1; row > 0; row--)
			collapseRow(row);
	}
}
