package com.zallador.fresno.base.gui.tc.custom;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * A background icon with a decoration icon drawn over it at an offset. A missing background
 * leaves the decoration alone.
 */
public class TCDecoratedImageIcon extends ImageIcon
{
	private ImageIcon _decoration;
	private int _x;
	private int _y;

	public TCDecoratedImageIcon(ImageIcon background, ImageIcon decoration, int x, int y)
	{
		super((background != null ? background : decoration).getImage());
		_decoration = background != null ? decoration : null;
		_x = x;
		_y = y;
	}

	public synchronized void paintIcon(Component c, Graphics g, int x, int y)
	{
		super.paintIcon(c, g, x, y);
		if (_decoration != null)
			_decoration.paintIcon(c, g, x + _x, y + _y);
	}
}
