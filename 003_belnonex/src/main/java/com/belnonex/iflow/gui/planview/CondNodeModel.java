package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.BranchSpec;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.Node;

import java.util.Vector;

/**
 * The condition of a condition node as its dialogs edit it: the UDA it tests, one BranchInfo per
 * outgoing arrow and the prologue script. The changes reach the node on saveModelData. The
 * application is that of the dialog; the model needs none of it.
 */
public class CondNodeModel extends NodeModel {
	private Vector branches = new Vector();
	private String attribute;
	private String prolog;

	public CondNodeModel(Node node, WFApp app) {
		super(CONDITION_NODE, node);
		try {
			ConditionSpec spec = node.getConditionSpec();
			attribute = spec.getConditionAttribute();
			prolog = node.getPrologueScript();
			Arrow[] arrows = node.getOutgoingArrows();
			for (int i = 0; i < arrows.length; i++) {
				BranchInfo bi = new BranchInfo();
				bi.setArrowLabel(arrows[i].getName());
				BranchSpec bs = spec.getBranchSpec(arrows[i].getName());
				if (bs != null) {
					bi.setComparisonOperator(bs.getComparisonOperator());
					bi.setValue(bs.getValue());
					bi.setDefault(bs.isDefault());
				}
				branches.addElement(bi);
			}
		} catch (Exception e) {
			Log.println(0, "CondNodeModel: " + e);
		}
	}

	public Vector getBranchInfo() {
		return branches;
	}

	public void setBranchInfo(Vector branchInfo) {
		branches = branchInfo;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String uda) {
		attribute = uda;
	}

	public String getProlog() {
		return prolog;
	}

	public void setProlog(String script) {
		prolog = script;
	}

	/**
	 * Writes the condition UDA, the branches and the prologue script to the node.
	 * @return 0 when saved, -1 when the node refused a value (the error is shown)
	 */
	public int saveModelData() {
		try {
			ConditionSpec spec = node.getConditionSpec();
			spec.setConditionAttribute(attribute);
			for (int i = 0; i < branches.size(); i++) {
				BranchInfo bi = (BranchInfo) branches.elementAt(i);
				spec.setCondBranchSpecInfo(bi.getArrowLabel(), bi.getComparisonOperator(), bi.getValue(), bi.isDefault());
			}
			node.setPrologueScript(prolog);
			return 0;
		} catch (Exception e) {
			Log.println(0, "CondNodeModel.saveModelData: " + e);
			com.belnonex.iflow.gui.util.WindowUtil.errDlg(18212, e);
			return -1;
		}
	}
}
