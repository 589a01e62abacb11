package com.zallador.fresno.base.gui.tc.view;

import com.zallador.fresno.base.gui.tc.TCApp;

import inetsoft.report.PreviewView;

import javax.swing.ImageIcon;
import javax.swing.WindowConstants;

/**
 * The report preview window of the tools: it carries the application's icon and is disposed when
 * closed.
 */
public class TCPreviewView extends PreviewView
{
	public TCPreviewView()
	{
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		ImageIcon icon = TCApp.getApp() == null ? null : TCApp.getApp().getImageIcon("Main.Icon");
		if (icon != null)
			setIconImage(icon.getImage());
	}
}
