package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo model capped at _maxSize items. Below the cap, new items are appended. At the cap, a new
 * item goes to the top and the last item is dropped.
 */
public class TCCircularComboBoxModel extends DefaultComboBoxModel
{
	private int _maxSize	= -1;

	/**
	 * A size below 1 is traced and replaced by 1.
	 */
	public TCCircularComboBoxModel( int maxSize )
	{
		if( maxSize < 1 )
		{
			TCApp.getApp().getTracer().traceString( 5, "TCCircularComboBoxModel: size too small, using default and setting to 1." );
			_maxSize	=	1;
		}
		else
			_maxSize	=	maxSize;
	}

	public TCCircularComboBoxModel( final Object[] items )
	{
		super( items );
		// Capacity equals the initial count (at least 1), so the model starts full.
		_maxSize	=	Math.max( 1, items.length );
	}

	public TCCircularComboBoxModel( Vector v )
	{
		super( v );
		_maxSize	=	Math.max( 1, v.size() );
	}

	@Override
	public void addElement( Object anObject )
	{
		// first, if we already have this item, just select it and be done with it
		for( int i = 0; i < getSize(); i++ )
		{
			Object currentElement	= getElementAt( i );

			String currentString	= currentElement.toString().trim();
			String comparedString	= anObject.toString().trim();

			if( currentString.equals( comparedString ) )
			{
				setSelectedItem( currentElement );

				// we don't want to add this element, so we're done
				return;
			}
		}

		// if our size is the max, insert at the top and drop the last one
		if( getSize() == _maxSize )
		{
			insertElementAt( anObject, 0 );
			removeElement( getElementAt( getSize() - 1 ) );

			// The size is 1 here only when _maxSize is 1.
			if( ( getSize() == 1 ) && ( getSelectedItem() == null ) && ( anObject != null ) )
			{
				setSelectedItem( anObject );
			}
		}
		else
		{
			// otherwise, just call the super method

			super.addElement( anObject );
		}
	}
}
