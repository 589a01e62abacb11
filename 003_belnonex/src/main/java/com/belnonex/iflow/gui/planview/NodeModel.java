package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * The node a NodesDlg shows: a node of a plan, or a node instance of a process, and the kind of
 * node it is (AND_NODE, OR_NODE, CONDITION_NODE, START_NODE), which names its help page.
 */
public class NodeModel {
	public static final int AND_NODE = 0;
	public static final int OR_NODE = 1;
	public static final int CONDITION_NODE = 2;
	public static final int START_NODE = 3;

	private static final String[] HELP_PAGES = { "AndNode.html", "OrNode.html", "ConditionNode.html", "StartNode.html" };

	private int kind;
	protected Node node;
	protected NodeInstance nodeInstance;

	public NodeModel(int kind, Node node) {
		this.kind = kind;
		this.node = node;
	}

	public NodeModel(int kind, NodeInstance nodeInstance) {
		this.kind = kind;
		this.node = nodeInstance;
		this.nodeInstance = nodeInstance;
	}

	public Node getNode() {
		return node;
	}

	/** @return the node instance, or null for a node of a plan */
	public NodeInstance getNodeInstance() {
		return nodeInstance;
	}

	public Plan getPlan() {
		return node.getPlan();
	}

	public ProcessInstance getProcessInstance() throws ModelException {
		return nodeInstance == null ? null : nodeInstance.getProcessInstance();
	}

	public String getHelpFileName() {
		return HELP_PAGES[kind];
	}
}
