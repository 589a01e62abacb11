/*
 * Base for tools that keeps a settable display name and reads and writes the TOOL_NAMES table
 * inherited from TCTool, keyed by tool class; subclasses supply stop and their frame.
 */
package com.zallador.fresno.base.gui.tc;

import com.zallador.fresno.base.gui.tc.view.TCFrame;

public abstract class TCAbstractTool implements TCTool {
	public String _toolName;
	public abstract void stop() throws TCException;
	public abstract TCFrame getFrame();
	
	public final void addToolNameStub(Class tool, String toolNameStub) {
		TOOL_NAMES.put(tool, toolNameStub);
	}
	
	public final void removeToolNameStub(Class tool) {
		TOOL_NAMES.remove(tool);
	}
	
	public final String getToolNameStub(Class tool) {
		return (String) TOOL_NAMES.get(tool);
	}
	
	public void setName(String name) {
		_toolName = name;
	}
	
	public String getName() {
		return _toolName;
	}
}
