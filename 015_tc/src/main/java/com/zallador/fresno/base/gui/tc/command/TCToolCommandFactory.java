/*
 * Creates the four tool configuration commands, each from a project plus either a Config or an
 * ElementKey, passing both arguments straight to the command's constructor. The command
 * constructors are protected, so code outside this package has to build these commands through the
 * static methods here.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.uis.UISProject;

public class TCToolCommandFactory
{

	// Only static factory methods are used; not meant to be instantiated directly
	protected TCToolCommandFactory()
	{
	}

	public static TCToolSetConfigCommand createToolSetConfigCommand( UISProject project, Config config )
	{
		// Builds a command that sends the whole Config to the project when it is processed.
		return new TCToolSetConfigCommand( project, config );
	}

	public static TCToolCancelConfigCreationCommand createToolCancelConfigCreationCommand( UISProject project, ElementKey key )
	{
		return new TCToolCancelConfigCreationCommand( project, key );
	}

	public static TCToolCancelConfigCustomizationCommand createToolCancelConfigCustomizationCommand( UISProject project, ElementKey key )
	{
		return new TCToolCancelConfigCustomizationCommand( project, key );
	}

	public static TCToolDeleteConfigCommand createToolDeleteConfigCommand( UISProject project, ElementKey key )
	{
		return new TCToolDeleteConfigCommand( project, key );
	}
}
