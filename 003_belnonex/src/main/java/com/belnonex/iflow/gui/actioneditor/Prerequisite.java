/*
 * Decides whether a Java action may be attached to a node in one of four contexts (prologue, role,
 * epilogue or timer) and reports a refusal to the user. Each static factory fixes the context
 * Type, and the instance keeps it with the node and the action and never changes them. isSatisfied
 * needs both checks to pass: the node must be a voting, plain or compound activity, and the
 * action's factory class name must start with the context's prefix. showErrorDialog builds the
 * refusal message from that same Type.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks whether a Java action may be used on a node, based on the node
 * type and the action's factory class name, and reports when it may not.
 */
class Prerequisite {
	
	private final Type type;
	private final Node node;
	private final JavaAction javaAction;
	
	Prerequisite(final Type type, final Node node,
			final JavaAction javaAction) {
		this.type = type;
		this.node = node;
		this.javaAction = javaAction;
	}
	
	static Prerequisite getProloguePrerequisite(final Node node,
			final JavaAction javaAction) {
		return new Prerequisite(Type.PROLOGUE, node, javaAction);
	}
	
	static Prerequisite getRolePrerequisite(final Node node,
			final JavaAction javaAction) {
		return new Prerequisite(Type.ROLE, node, javaAction);
	}
	
	static Prerequisite getEpiloguePrerequisite(final Node node,
			final JavaAction javaAction) {
		return new Prerequisite(Type.EPILOGUE, node, javaAction);
	}
	
	static Prerequisite getTimerPrerequisite(final Node node,
			final JavaAction javaAction) {
		return new Prerequisite(Type.TIMER, node, javaAction);
	}

	boolean isSatisfied() {
		// A null node or a null action makes the matching check return false, so either one fails
		// the whole test.
		return isSupportedNodeType() && isInValidContext();
	}
	
	private boolean isSupportedNodeType() {
		if (node == null) {
			return false;
		}
		int type = node.getType();
		return (type == Node.TYPE_VOTING_ACTIVITY || type == Node.TYPE_ACTIVITY 
				|| type == Node.TYPE_COMPOUND_ACTIVITY)? true :false;
	}
	
	private boolean isInValidContext() {
		if(javaAction == null) {
			return false;
		}
        // stripToEmpty turns a null factory class name into "", which fails any non-empty prefix;
        // surrounding blanks are dropped first, so " TIMERJob " passes the TIMER check.
        final String fac = StringUtils.stripToEmpty(javaAction.getFactoryClassName());
        return fac.startsWith(type.getPrefix());
	}
	
	void showErrorDialog(final String actionName) {
		// Parameter 0 is the action name, which is also the dialog caption; parameter 1 is fixed,
		// and parameter 2 is the message key of this context.
		final ModelException exception = new ModelException(21106);
		exception.setParam(0, actionName);
		exception.setParam(1, "ibpm21106.param.1");
		exception.setParam(2, type.getErrorMessage());
		WindowUtil.errDlg(actionName, exception);
	}
	
	/**
	 * Each context pairs the prefix a factory class name must start with and the message key used
	 * when it does not.
	 */
	enum Type {
		PROLOGUE("PROLOGUE",  "ibpm23401.param.2"),
		ROLE("ROLE",  "ibpm23402.param.2"),
		EPILOGUE("EPILOGUE",  "ibpm21106.param.3"),
		TIMER("TIMER",  "ibpm21106.param.2");
		
		private final String prefix;
		private final String errorMessage;
		
		private Type(String prefix,	String errorMessage) {
			this.prefix = prefix;
			this.errorMessage = errorMessage;
		}
		
		String getPrefix() {
			return prefix;
		}
		
		String getErrorMessage() {
			return errorMessage;
		}
	}
}
