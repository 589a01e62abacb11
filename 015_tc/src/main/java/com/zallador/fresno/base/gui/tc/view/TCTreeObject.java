package com.zallador.fresno.base.gui.tc.view;

import com.zallador.fresno.base.uis.UISPresentationData;

/**
 * The user object of an element's tree node; it shows the element's name.
 */
public class TCTreeObject
{
	private UISPresentationData _data;

	public TCTreeObject(UISPresentationData data)
	{
		_data = data;
	}

	public UISPresentationData getPresentationData()
	{
		return _data;
	}

	public String toString()
	{
		return _data.getName();
	}
}
