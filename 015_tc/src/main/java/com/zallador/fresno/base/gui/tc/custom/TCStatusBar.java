package com.zallador.fresno.base.gui.tc.custom;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A line at the bottom of a frame showing a status text, or the default text when none is set.
 */
public class TCStatusBar extends JPanel
{
	private String _defaultStatus;
	private JLabel _label = new JLabel();

	public TCStatusBar(String defaultStatus)
	{
		super(new BorderLayout());
		_defaultStatus = defaultStatus;
		_label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(_label, BorderLayout.CENTER);
		setBorder(BorderFactory.createLoweredBevelBorder());
		setDefaultStatus();
	}

	public void setStatus(String status)
	{
		_label.setText(status);
	}

	public void setDefaultStatus()
	{
		_label.setText(_defaultStatus);
	}
}
