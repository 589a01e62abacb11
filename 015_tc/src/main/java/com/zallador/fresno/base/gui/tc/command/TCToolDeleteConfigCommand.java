/*
 * Asks the open project to delete the element named by a key and keeps the command set that the
 * project returns. Callers run the command through execute, which hands it to the shared command
 * manager, while process holds the work itself.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.uis.coherence.UISCoherenceCommandSet;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCToolDeleteConfigCommand extends TCCommand
{
	private UISProject _project = null;
	private ElementKey _key = null;


	/*
	 * The command set returned by the server for the deletion.
	 */
	protected UISCoherenceCommandSet _commandSet = null;


	protected TCToolDeleteConfigCommand( UISProject project, ElementKey key )
	{
		_project = project;
		_key = key;
	}


	public String toString()
	{
		return( super.toString() + "\nElement Key:\t" + _key );
	}



	protected Object process() throws TCException
	{
		try
		{
			//--- No project open
			if( _project == null )
			{
				// With no project there is nothing to delete, so a localized message from the
				// application's resources is thrown instead of calling the server.
				ResourceManager rm = TCApp.getResourceManager();
				throw new TCException( rm.getString( "TC.Commands.Open.Project.Exception" ) );
			}
						
			// Call the server
			_commandSet = _project.deleteElement( _key );
		}

		catch( RemoteException remoteException )
		{
			// Remote failures go to the handling inherited from TCCommand instead of being wrapped
			// here.
			super.handleRemoteException( remoteException );
		}

		catch( Exception exception )
		{
			throw new TCException( exception );
		}

		return( null );
	}



	public void execute() throws TCException
	{
		TCCommandManager.instance().execute( this );
	}

}
