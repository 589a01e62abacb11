package com.belnonex.iflow.gui.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/* Manages a JDialog containing a JOptionPane. */
class MessageDlgMgr extends WindowAdapter implements PropertyChangeListener
{
	private JOptionPane  _pane;
	private JDialog      _dlg;
	
	/*
	 * Places the option pane in the dialog, centers it and registers the listeners.
	 */	
	MessageDlgMgr(JOptionPane pane, JDialog dialog)
	{
		_pane = pane;
		_dlg  = dialog;
		// Puts initial focus on the pane's initial value before the dialog is shown.
		_pane.selectInitialValue();
		
		Container contentPane = _dlg.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(_pane, BorderLayout.CENTER);
		// Packed before centering so that centering uses the final size.
		_dlg.pack();
		WindowUtil.center(_dlg);
		_dlg.addWindowListener(this);
		
		_pane.addPropertyChangeListener(this);
	}

	
	/*
	 *  Clear the JOptionPane's value when the window is closed
	 */
	public void windowClosing(WindowEvent we)
	{ _pane.setValue(null); }


	public void windowActivated(WindowEvent we)
	{
	}

	
	/*
	 *  Close the dialog
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		// Hides only a visible dialog. The setValue(null) in windowClosing arrives here as a
		// VALUE_PROPERTY change when the value was not already null.
		if(_dlg.isVisible() && 
				(event.getPropertyName().equals(JOptionPane.VALUE_PROPERTY) || 
				 event.getPropertyName().equals(JOptionPane.INPUT_VALUE_PROPERTY)))
		{ _dlg.setVisible(false); }
	}
}
