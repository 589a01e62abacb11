/*
 * Shows a fixed text in the application's status bar while the pointer is over a component, and
 * restores the default status on exit or press.
 */
package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class TCButtonStatusNotifier extends MouseAdapter
{
	private String _statusText	=	null;

	public TCButtonStatusNotifier( String statusText )
	{
		_statusText	=	statusText;
	}

	@Override
	public void mouseEntered( MouseEvent e )
	{
		TCApp.getApp().getFrame().getStatusBar().setStatus( _statusText );
	}

	@Override
	public void mouseExited( MouseEvent e )
	{
		TCApp.getApp().getFrame().getStatusBar().setDefaultStatus();
	}

	@Override
	public void mousePressed( MouseEvent e )
	{
		TCApp.getApp().getFrame().getStatusBar().setDefaultStatus();
	}
}
