/*
 * Reuses the AssignTaskEditor dialog for escalating a task and sets its own name prefix, role
 * label, title and help page. The two update methods copy the name and description text into the
 * inherited action. They also build its argument string from Utils.makeETags pieces: the target
 * tag followed by a "sec" tag. If the user list or the expression is empty, the arguments become
 * an empty string. updateAction takes the target from the selected users, and updateActionForExpr
 * takes it from the expression field.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.model.util.Log;

/**
 * <p>The editor for the escalate task action which is based on the assignTaskEditor
 */

public class EscalateTaskAction extends AssignTaskEditor 
{
	public EscalateTaskAction() {
		super();
		setDefaultNamePrefix(msgCat.getMsg("Escalate Task To:"));
		setCurrentRoleLabel(msgCat.getMsg("label.escalateTaskEditor.currentRole.text"));
		setTitle(msgCat.getMsg("dialog.actionEditor.escalateTaskEditor.title"));
	}
	
	/**
	* <p>At this point all validation is done, and values can be updated in the action.
	*/
	@Override
	public void updateAction() {
		Log.println(2,"AssignTaskEditor.updateAction()");

		StringBuffer args = new StringBuffer();
		String tmp = getCommaSeparatedUsers();
		// With users such as "a,b", makeETags is called on that list with flag true, then on "sec"
		// with flag false. With no users, no tags are added.
		if (tmp.length() > 0) {
			args.append(Utils.makeETags(tmp, true));
			args.append(Utils.makeETags("sec", false));
		}	
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());
		action.setArgumentsUDANames(args.toString());
		return;
	}

	@Override
	public void updateActionForExpr() {
		Log.println(2,"AssignTaskEditor.updateActionForExpr()");

		action.setActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());

		StringBuffer args = new StringBuffer();
		String tmp = expField.getExpression();
		// Unlike updateAction, the expression is tagged with flag false; the "sec" tag follows
		// only when the expression is non-empty.
		if (tmp.length() > 0) {
			args.append(Utils.makeETags(tmp, false));
			args.append(Utils.makeETags("sec", false));
		}	
		action.setArgumentsUDANames(args.toString());
	}
	
	@Override
	protected String getHelpFileName() {
		return "EscalateTaskAction.html";
	}
	
}
