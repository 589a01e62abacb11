/*
 * Properties dialog for an event activity: hands the frame, node and app to ActivityPropertiesDlg
 * with its boolean argument set to true.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;

import java.awt.Frame;

public class EventActivityPropertiesDlg extends ActivityPropertiesDlg{
	
	private static final long serialVersionUID = 1L;

	public EventActivityPropertiesDlg(Frame m_frame,
			Node node,
			WFApp wfapp
			) throws ModelException {
		super(m_frame,node,wfapp,true);
	}
}
