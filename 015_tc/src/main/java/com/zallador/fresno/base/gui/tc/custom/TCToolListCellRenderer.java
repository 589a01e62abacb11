/*
 * Renders list entries that are tool names. The default renderer draws the text and colours, then
 * the name is looked up in the tool manager to set the tooltip.
 */
package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCAbstractTool;
import com.zallador.fresno.base.gui.tc.model.TCToolManager;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a tool name of the tool manager, with the tool's class as tooltip.
 */
public class TCToolListCellRenderer extends DefaultListCellRenderer
{
	private TCToolManager _toolManager;

	public TCToolListCellRenderer(TCToolManager toolManager)
	{
		_toolManager = toolManager;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		TCAbstractTool tool = _toolManager.getTool((String) value);
		// When no tool is found the tooltip is cleared, because the one reused component would
		// otherwise keep the previous cell's tooltip.
		setToolTipText(tool == null ? null : tool.getClass().getName());
		return this;
	}
}
