/*
 * Builds a one-item popup whose localized Close entry removes the tab that is selected in the
 * given pane at the moment the item is chosen.
 */
package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Context menu of a document tab: closes the selected tab.
 */
public class TCTabPopupMenu extends JPopupMenu
{
	public TCTabPopupMenu(final TCRightTabbedPane tabbedPane)
	{
		JMenuItem close = new JMenuItem(TCApp.getResourceManager().getString("TCTabPopupMenu.Close.Label"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				tabbedPane.removeSelectedComponent();
			}
		});
		add(close);
	}
}
