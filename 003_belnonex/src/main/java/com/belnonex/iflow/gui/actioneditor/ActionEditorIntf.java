package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

/**
 * An editor of a Java action, named in the action definitions. The dialogs create it by class
 * name, call these setters by reflection and then show().
 */
public interface ActionEditorIntf {

	public void setJavaAction(JavaAction action);

	public void setSession(WFSession session);

	public void setDocRepository(DocRepository docRep);

	public void setDirServices(DirectoryServices dirService);

	public void setPlan(Plan plan);

	public void setNode(Node node);

	public void setEditMode(boolean editable);

	public void show();
}
