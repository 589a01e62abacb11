/*
 * Abstract Swing button whose four constructors each call initButton right after the JButton
 * constructor, so subclasses do their setup there.
 */
package com.zallador.fresno.base.gui.tc.custom;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;

public abstract class TCButton extends JButton implements MouseListener
{
	public TCButton()
	{
		super();
		initButton();
	}

	public TCButton( Icon icon )
	{
		super( icon );
		initButton();
	}

	public TCButton( String text )
	{
		super( text );
		initButton();
	}

	public TCButton( String text, Icon icon )
	{
		super( text, icon );
		initButton();
	}

	/**
	 * Runs from inside the superclass constructor, before the subclass's own field initializers,
	 * so it must not depend on them.
	 */
	public abstract void initButton();

	public float getAlignmentY()
	{
		return 0.5f;
	}

	public void mouseEntered( MouseEvent event )
	{
	}

	public void mouseExited( MouseEvent event )
	{
	}

	public void mouseClicked( MouseEvent event )
	{
	}

	public void mousePressed( MouseEvent event )
	{
	}

	public void mouseReleased( MouseEvent event )
	{
	}
}
