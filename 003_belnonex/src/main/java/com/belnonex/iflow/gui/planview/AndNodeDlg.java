/*
 * Opens the common node dialog on a plan node or on a node instance and installs an AND-node model
 * on it, with the AND title. The three-argument form starts on the first tab.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Frame;

/**
 * Properties dialog of an AND node, opened on a Node or on a NodeInstance.
 */
public class AndNodeDlg extends NodesDlg {

    public AndNodeDlg(Frame f, Node n, int startTab, WFApp app) {
        super(f, n, startTab, app);
        setModel(new NodeModel(NodeModel.AND_NODE, n));
        setTitle(msgCat.getMsg("AND Node Properties"));
    }

    public AndNodeDlg(Frame f, NodeInstance ni, int startTab, WFApp app) {
        super(f, ni, startTab, app);
        setModel(new NodeModel(NodeModel.AND_NODE, ni));
        setTitle(msgCat.getMsg("AND Node Properties"));
    }

    public AndNodeDlg(Frame f, Node n, WFApp app) {
        this(f, n, 0, app);
    }
}
