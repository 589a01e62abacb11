/*
 * Holds a menu name and its items as given, returning the same array it received.
 */
package com.zallador.fresno.base.gui.tc.custom;

public class TCCascadingMenu
{
	private String _name  = null;
	private Object[] _items = null;

	public TCCascadingMenu( String name, Object[] items )
	{
		_name = name;
		_items = items;
	}

	public String getName()
	{
		return _name;
	}

	public Object[] getItems()
	{
		return _items;
	}
}
