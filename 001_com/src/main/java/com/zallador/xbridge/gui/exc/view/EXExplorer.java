/*
 * Builds an explorer with one scroll tab that holds a document tree whose root label comes from
 * the resource bundle; getEXTree and getTree return the same tree, typed for this program and for
 * the base explorer.
 */
package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCTree;
import com.zallador.fresno.base.gui.tc.view.TCExplorer;
import com.zallador.xbridge.gui.exc.custom.EXTree;

import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The design tool's explorer: one tab with the tree of workspace documents.
 */
public class EXExplorer extends TCExplorer
{
    /**
     * The field initializer runs before the constructor body, so the tree already exists when it
     * is added, and the resource manager must be set up before an explorer is created.
     */
    private EXTree _tree = new EXTree(new DefaultMutableTreeNode(TCApp.getResourceManager().getString("EXExplorer.Root.Label")));

    public EXExplorer()
    {
        addScrollComponent(TCApp.getResourceManager().getString("EXExplorer.Documents.Tab"), null, _tree);
    }

    public EXTree getEXTree()
    {
        return _tree;
    }

    public TCTree getTree()
    {
        return _tree;
    }

    /**
     * Tab changes are ignored.
     */
    public void stateChanged(ChangeEvent e)
    {
    }
}
