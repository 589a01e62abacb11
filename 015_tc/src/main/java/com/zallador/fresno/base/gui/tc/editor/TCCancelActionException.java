package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCException;

/**
 * Exception to be thrown by panels in a dialog when they need to offer the
 * possibility of not allowing the cancel action to occur.
 */
public class TCCancelActionException
	extends TCException
{
	/**
	 * Stays -1 until setPanelExceptionIndex is called, so -1 means no panel was identified.
	 */
	private int _index = -1;
	
	// index of the panel that raised the exception, -1 if not set
	public void setPanelExceptionIndex(int index){_index = index;}
	public int getPanelExceptionIndex(){return _index;}
}
