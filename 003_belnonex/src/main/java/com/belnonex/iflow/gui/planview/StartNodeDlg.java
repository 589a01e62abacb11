package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Frame;

/**
 * Properties dialog of the start node, opened on a Node or on a NodeInstance.
 */
public class StartNodeDlg extends NodesDlg {

    public StartNodeDlg(Frame f, Node n, int startTab, WFApp app) {
        super(f, n, startTab, app);
        setModel(new NodeModel(NodeModel.START_NODE, n));
        setTitle(msgCat.getMsg("Start Node Properties"));
    }

    public StartNodeDlg(Frame f, NodeInstance ni, int startTab, WFApp app) {
        super(f, ni, startTab, app);
        setModel(new NodeModel(NodeModel.START_NODE, ni));
        setTitle(msgCat.getMsg("Start Node Properties"));
    }

    public StartNodeDlg(Frame f, Node n, WFApp app) {
        this(f, n, 0, app);
    }
}
