package com.belnonex.iflow.gui.planview;

import java.awt.Point;

/**
 * Remote sub-process node: a sub-process started on another server.
 */
public class UIRemoteSubProcess extends UISubProcess {
	public UIRemoteSubProcess(Point point, GraphicalPane pane) {
		super(point, pane, "uiObject.remoteSubProcess.name");
		setName("UIRemoteSubProcess");
	}
}
