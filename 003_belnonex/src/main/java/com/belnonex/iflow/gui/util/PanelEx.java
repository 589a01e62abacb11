/*
 * JPanel with an optional titled border whose title font follows the font set on the panel.
 */
package com.belnonex.iflow.gui.util;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class PanelEx extends JPanel
{
	public PanelEx()
	{
	}

	public PanelEx(String title)
	{
		this();
		setTitle(title);
	}

	public void setTitle(String title)
	{
		_border = BorderFactory.createTitledBorder(title);
		setBorder(_border);
	}

	/**
	 * The title font changes only once setTitle has made a border; child fonts are set through
	 * WindowUtil.
	 */
	public void setFont(Font font)
	{
		if (_border != null) {
			_border.setTitleFont(font);
		}

		WindowUtil.setComponentsFont(this, font);
	}

	private Font _font;
	private TitledBorder _border;

}
