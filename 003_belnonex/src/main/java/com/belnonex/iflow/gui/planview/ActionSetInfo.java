/*
 * Holds the settings of one Java action set slot: its occasion code, name and context, and whether
 * that occasion is allowed, which the constructor fixes from either a node or a plan. The action
 * set and its editor start as null and are attached later through the setters.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;

class ActionSetInfo
{
	private final int occasion;
	private final String name;
	private final String context;
	private boolean allowed;
	private JavaActionSet jas = null;
	private ActionSetEditor editor = null;

	public ActionSetInfo(int occasion, String name, String context, Node node)
	{
		this.occasion = occasion;
		this.name = name;
		this.context = context;

		// Occasions 513 and 515 use the node's prologue and role support checks. Occasion 514 uses
		// the epilogue check but is always refused on a condition node. Any other occasion asks
		// allowsJavaActionSet.
		switch (occasion)
		{
			case 513:
				this.allowed = node.supportPrologueJavaActionSet();
				break;
			case 514:
				allowed = node.supportEpilogueJavaActionSet();
				if(node.getType() == Node.TYPE_CONDITION)
				{
					allowed = false;
				}
				break;
			case 515:
				allowed = node.supportRoleJavaActionSet();
				break;
			default:
				allowed = node.allowsJavaActionSet(occasion);
				break;
		}
	}

	public ActionSetInfo(int occasion, String name, String context, Plan plan)
	{
		this.name = name;
		this.occasion = occasion;
		this.context = context;
		// The plan version has no special occasions and asks the plan alone.
		this.allowed = plan.allowsJavaActionSet(occasion);
	}

	public int getOccasion()
	{
		return this.occasion;
	}
	
	public String getName()
	{
		return this.name;
	}

	public String getContext()
	{
		return this.context;
	}
	
	public boolean isAllowed()
	{
		return this.allowed;
	}

	public void setActionSet(JavaActionSet jas)
	{
		this.jas = jas;
	}

	public JavaActionSet getActionSet()
	{
		return this.jas;
	}

	public void setEditor(ActionSetEditor editor)
	{
		this.editor = editor;
	}

	public ActionSetEditor getEditor()
	{
		return this.editor;
	}

}
