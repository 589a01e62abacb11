/*
 * Up and down arrow buttons that step the active field of a TCSpinModel, repeating while a button
 * is held. Pressing the mouse records the button and starts a Timer; each tick and the button's
 * own action call actionPerformed, which steps the value and speeds up, and releasing stops the
 * timer. Arrow keys step by one extent or change the active field. Values clamp or wrap at the
 * range bounds.
 */
package com.zallador.fresno.base.gui.tc.custom;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicArrowButton;

public class TCSpinner extends JPanel implements ActionListener, KeyListener, MouseListener, SwingConstants
{
	public static final int INITIAL_DELAY = 500;
	public static final int EXTENT_DELAY = 50;
	public static final int MIN_DELAY = 5;
	public static final int INITIAL_EXTENT_MODIFIER = 1;
	public static final int MAX_EXTENT_MODIFIER = 10;
	protected Vector listeners = new Vector();
	protected BasicArrowButton north;
	protected BasicArrowButton south;
	/**
	 * The button last pressed with the mouse; actionPerformed steps in its direction.
	 */
	protected BasicArrowButton _source;
	/**
	 * Multiplier of the extent for the next step; it is reset to 1 on each mouse press.
	 */
	protected int _extentModifier = INITIAL_EXTENT_MODIFIER;
	protected Timer _timer = null;

	TCSpinModel  model;
	
	public TCSpinner( TCSpinModel model )
	{
		this.model = model;
		setLayout( new GridLayout(2,1));
		setPreferredSize( new Dimension(16, 16));
		_timer = new Timer( INITIAL_DELAY, this);
		north = new BasicArrowButton( NORTH);
		north.addActionListener( this );
		north.addMouseListener(this);
		add( north );
		south = new BasicArrowButton( SOUTH );
		south.addActionListener( this );
		south.addMouseListener(this);
		add( south );
	}

	/**
	 * Runs on each timer tick and on arrow button actions. Every call that steps enlarges the next step and
	 * shortens the delay. Starting at 500 ms, the delay drops by 50 to 450, 400 and so on down to
	 * 50, then is clamped to 5. The step multiplier grows 1, 2, up to 10.
	 */
	public void actionPerformed(ActionEvent event)
	{
		// A held button has already been stepped by the timer; its release action adds nothing.
		if (event.getSource() != _timer && _extentModifier > INITIAL_EXTENT_MODIFIER)
			return;
		// Either the held button or the button that fired the event picks the direction.
		if (_source == north || event.getSource() == north)
		{
			increment(_extentModifier);
		}
		if (_source == south || event.getSource() == south)
		{
			decrement(_extentModifier);
		}
		
		int delay = _timer.getDelay();
		
		// The literal 10 equals MAX_EXTENT_MODIFIER.
		if (_extentModifier < 10)
			_extentModifier++;
		
		if (delay > MIN_DELAY)
		{
			delay -= EXTENT_DELAY;
			if (delay < MIN_DELAY)
				delay = MIN_DELAY;
		}
		
		_timer.setDelay(delay);
	}

	public void keyTyped(KeyEvent event)
	{
	}

	public void keyReleased(KeyEvent event)
	{
	}

	/**
	 * Keys always step by a single extent, with no acceleration. Left and right move the active
	 * field instead.
	 */
	public void keyPressed(KeyEvent event)
	{
		int code = event.getKeyCode();
		
		if (code == KeyEvent.VK_UP)
		{
			increment();
		}
		if (code == KeyEvent.VK_DOWN)
		{
			decrement();
		}
		if (code == KeyEvent.VK_LEFT)
		{
			model.setPrevField();
		}
		if (code == KeyEvent.VK_RIGHT)
		{
			model.setNextField();
		}
	}

	public void mouseClicked(MouseEvent event)
	{
	}

	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseExited(MouseEvent event)
	{
	}
	
	public void mouseReleased(MouseEvent event)
	{
		_timer.stop();		
	}

	/**
	 * Each press resets the multiplier and the delay, so a new hold starts slowly. A click
	 * released before the first 500 ms tick gets exactly one step, from the button's own action.
	 */
	public void mousePressed(MouseEvent event)
	{
		if (event.getSource() == north)
		{
			_source = north;
		}
		if (event.getSource() == south)
		{
			_source = south;
		}
				
		_extentModifier = INITIAL_EXTENT_MODIFIER;
		_timer.setDelay(INITIAL_DELAY);
		_timer.start();
	}	

	/**
	 * Adds extent times the multiplier and writes the range back through setRange. For example,
	 * with value 58, extent 1, multiplier 5, minimum 0 and maximum 59, the sum 63 becomes 0 with
	 * wrap and 59 without.
	 */
	protected synchronized void increment(int extentModifier)
	{
		int fieldID = model.getActiveField();
		TCSpinRangeModel range = model.getRange( fieldID );
		range.setValueIsAdjusting(true);
		double value = range.getValue() + (range.getExtent() * extentModifier);
		if ( value > range.getMaximum() )
			value = range.getWrap()? range.getMinimum() : range.getMaximum();
		range.setValue( value );
		model.setRange( fieldID, range );
		range.setValueIsAdjusting(false);
	}

	protected synchronized void increment() {
		increment(INITIAL_EXTENT_MODIFIER);	
	}
	
	/**
	 * Mirror of increment: a result below the minimum becomes the maximum with wrap, or the
	 * minimum without.
	 */
	protected synchronized void decrement(int extentModifier)
	{
		int fieldID = model.getActiveField();
		TCSpinRangeModel range = model.getRange( fieldID );
		range.setValueIsAdjusting(true);
		double value = range.getValue() - (range.getExtent() * extentModifier);
		if ( value < range.getMinimum() )
		{
			value = (range.getWrap()? range.getMaximum() : range.getMinimum());
		}
		range.setValue( value );
		model.setRange( fieldID, range );
		range.setValueIsAdjusting(false);
	}
	
	protected synchronized void decrement()
	{
		decrement(INITIAL_EXTENT_MODIFIER);
	}

	/**
	 * Only the two arrow buttons change; the panel's own enabled state stays as it was.
	 */
	public void setEnabled(boolean enabledState)
	{
		north.setEnabled(enabledState);
		south.setEnabled(enabledState);
	}
}
