package com.zallador.fresno.base.gui.tc.editor;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class manages changes in the properties panel and determines
 * whether to enable or disable the OK button.
 */
public class TCPanelValidationHelper
{
	/**
	 * Constructor.
	 * @param aController a validation controller
	 * 
	 */
	public TCPanelValidationHelper( TCValidationController aController )
	{
		_controller = aController;
		_registrationTable = new Hashtable();
	}

	/**
	 * Sets the state for the specified component to the given state.
	 */
	public void setState( Component aComponent, boolean aState )
	{
		// Hashtable rejects null keys, so a null component throws NullPointerException. Setting
		// the same component again replaces its earlier state.
		_registrationTable.put( aComponent, new Boolean( aState ) );
		updateAllStates();
	}

	
	/**
	 * Recompute the enabled/disabled status for the ok button.
	 * If a dialog controller is associated with this manager, that
	 * controller is informed to update itself.
	 */
	private void updateAllStates()
	{
		if( _registrationTable == null ) return;
		if( _controller == null ) return;
		// The state is stored even without a controller; a null controller only skips the
		// notification.
		_controller.setValid( isStateValid() );
	}

	/**
	 * Determines if all States are valid.
	 */
	private boolean isStateValid()
	{
		// Valid unless some registered component is false. An empty table counts as valid.
		Enumeration e = _registrationTable.elements();
		while( e.hasMoreElements() )
		{
			Boolean currentState = (Boolean) e.nextElement();
			if( currentState != null )
				if( currentState.equals( Boolean.FALSE ) )
					return( false );
		}
		return( true );
	}

	/**
	 * Not supported; always returns false.
	 */
	public boolean containsName( String name )
	{
		return ( false );
	}

	private TCValidationController _controller;
	private Hashtable _registrationTable;
}
