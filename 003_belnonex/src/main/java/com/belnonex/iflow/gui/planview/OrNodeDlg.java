/*
 * Builds the properties dialog for an OR node on top of NodesDlg, either from a Node definition or
 * from a NodeInstance. Every constructor funnels into one of the two Frame-based ones: JFrame
 * variants cast to Frame, and variants without a start tab open on PROPERTY_TAB.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class OrNodeDlg extends NodesDlg {

    /**
     * Tab indices passed as startTab to choose the page shown first.
     */
    public static final int PROPERTY_TAB = 0;
    public static final int NOTIFICATION_TAB = 1;

    private MessageCatalog m_msgCat =
        new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    public OrNodeDlg(Frame f, Node n, int startTab, WFApp app) {
        super(f, n, startTab, app);
        // Sets an OR-specific model once the superclass constructor has returned; the title is
        // looked up in the catalog with the English text as key.
        setModel(new NodeModel(NodeModel.OR_NODE, n));
        setTitle(m_msgCat.getMsg("OR Node Properties"));
    }

    public OrNodeDlg(JFrame f, Node n, int startTab, WFApp app) {
        this((Frame) f, n, startTab, app);
    }

    public OrNodeDlg(Frame f, NodeInstance ni, int startTab, WFApp app) {
        super(f, ni, startTab, app);
        setModel(new NodeModel(NodeModel.OR_NODE, ni));
        setTitle(m_msgCat.getMsg("OR Node Properties"));
    }

    public OrNodeDlg(JFrame f, NodeInstance ni, int startTab, WFApp app) {
        this((Frame) f, ni, startTab, app);
    }

    public OrNodeDlg(Frame f, Node n, WFApp app) {
        this(f, n, PROPERTY_TAB, app);
    }

    public OrNodeDlg(JFrame f, Node n, WFApp app) {
        this((Frame) f, n, app);
    }

    public OrNodeDlg(Frame f, NodeInstance ni, WFApp app) {
        this(f, ni, PROPERTY_TAB, app);
    }

    public OrNodeDlg(JFrame f, NodeInstance ni, WFApp app) {
        this((Frame) f, ni, app);
    }

    protected JPanel buildPrefPanel2() {
        JPanel panel2 = super.buildPrefPanel2();

        return panel2;
    }
 }
