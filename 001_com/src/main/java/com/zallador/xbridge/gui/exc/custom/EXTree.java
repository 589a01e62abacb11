package com.zallador.xbridge.gui.exc.custom;

import com.zallador.fresno.base.gui.tc.custom.TCTree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The design tool's tree of workspace documents.
 */
public class EXTree extends TCTree
{
    public EXTree(DefaultMutableTreeNode root)
    {
        super(root);
    }
}
