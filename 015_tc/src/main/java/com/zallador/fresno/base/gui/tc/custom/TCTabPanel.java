package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.Container;
import java.awt.Desktop;
import java.net.URI;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A panel shown as a tab of the frame's tabbed pane, under its title.
 */
public class TCTabPanel extends JPanel
{
	private String _title;
	/** Icon of the tab; none unless a subclass sets one. */
	protected Icon _tabIcon;

	public TCTabPanel(String title)
	{
		_title = title;
	}

	public String getTitle()
	{
		return _title;
	}

	public Icon getTabIcon()
	{
		return _tabIcon;
	}

	/** Removes the panel's tab. */
	public void dispose()
	{
		Container parent = getParent();
		if (parent instanceof JTabbedPane)
			((JTabbedPane) parent).remove(this);
		else if (parent != null)
			parent.remove(this);
	}

	/** Opens the help page <code>url</code> (relative to the sag.fresno.docs.root property) in a browser. */
	public void launchWebBrowser(String url)
	{
		String fullyQualifiedUrl = System.getProperty("sag.fresno.docs.root") + "/" + url;
		try
		{
			Desktop.getDesktop().browse(new URI(fullyQualifiedUrl));
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this,
					TCApp.getResourceManager().getString("TCDialog.HelpNotSupported.Message") + "\n" + fullyQualifiedUrl);
		}
	}
}
