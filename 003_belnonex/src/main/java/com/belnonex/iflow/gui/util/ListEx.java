/*
 * Wraps a JList in a scroll pane with a lowered border chosen by environment: a bevel under
 * Netscape, an etched border when os.name is exactly "Solaris", and otherwise the border of a
 * fresh JTextField.
 */
package com.belnonex.iflow.gui.util;

import java.awt.Font;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

public class ListEx extends JScrollPane
{
	// CODE

	public ListEx()
	{
		super();
		_list = new JList();
		getViewport().setView(_list);

		if (!WindowUtil.isUsingNetscape())
		{
			if (System.getProperty("os.name").equals("Solaris"))
				setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			else
				setBorder((new JTextField()).getBorder());
		}
		else
			setBorder(new BevelBorder(BevelBorder.LOWERED));
	}


	/**
	 * The font goes to the list only; the scroll pane keeps its own.
	 */
	public void setFont(Font font)
	{
		// may be called by the superclass constructor before _list exists
		if (_list != null)
			_list.setFont(font);
	}


	public JList getJList() { return _list; }


	// DATA

	JList _list;
}
