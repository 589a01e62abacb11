package com.zallador.fresno.base.gui.tc.editor;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

/**
 * The views (text, tree, graphical...) of one document, each a panel under its view type.
 */
public class TCDocumentPanelSet
{
	private URL _url;
	private Map _panels = new LinkedHashMap();

	public TCDocumentPanelSet(URL url)
	{
		_url = url;
	}

	public void addPanel(String viewType, JComponent panel)
	{
		_panels.put(viewType, panel);
	}

	public URL getURL()
	{
		return _url;
	}

	/** The panel of <code>viewType</code>, or the first view when there is no such one. */
	public JComponent getPanel(String viewType)
	{
		Object panel = _panels.get(viewType);
		return (JComponent) (panel != null || _panels.isEmpty() ? panel : _panels.values().iterator().next());
	}

	/** The view type of <code>panel</code>, or null when it is not a view of this document. */
	public String getViewType(JComponent panel)
	{
		for (Iterator it = _panels.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			if (e.getValue() == panel)
				return (String) e.getKey();
		}
		return null;
	}
}
