/*
 * Sends a Config to the open project as its detailed data and keeps the command set that the
 * project returns. The steps match the delete command: a localized error when no project is open,
 * remote failures passed to TCCommand, any other exception wrapped in TCException, and execute
 * handing the command to the shared manager.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.uis.coherence.UISCoherenceCommandSet;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCToolSetConfigCommand extends TCCommand
{
	private UISProject _project = null;
	private Config _config = null;


	/*
	 * The command set returned by the server for the config change.
	 */
	protected UISCoherenceCommandSet _commandSet = null;


	protected TCToolSetConfigCommand( UISProject project, Config config )
	{
		_project = project;
		_config = config;
	}


	public String toString()
	{
		String result = super.toString();
		// The key is read from the config, so a config without a key prints as "Element Key:
		// null".
		String keyStr = _config.getKey() != null ? _config.getKey().toString() : "null";
		return( result + "\nElement Key:\t" + keyStr );
	}


	protected Object process() throws TCException
	{
		try
		{
			//--- No project open
			if( _project == null )
			{
				ResourceManager rm = TCApp.getResourceManager();
				throw new TCException( rm.getString( "TC.Commands.Open.Project.Exception" ) );
			}
						
			_commandSet = _project.setDetailedData( _config );
		}

		catch( RemoteException remoteException )
		{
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
