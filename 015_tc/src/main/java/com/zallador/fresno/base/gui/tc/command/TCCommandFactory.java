/*
 * Gathers static creation methods for the tool's command objects, each of which builds one command
 * from its arguments without running it. The commands shown alongside are then run through their
 * own execute method, which hands them to TCCommandManager. Several command constructors are
 * protected, so code outside this package reaches them only through these methods. The factory
 * keeps no state of its own.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ConfigSearchDescriptor;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.config.ProjectConfig;
import com.zallador.fresno.base.gui.tc.TCLoginContext;
import com.zallador.fresno.base.uis.UISElementTypeSet;
import com.zallador.fresno.base.uis.UISProject;

public class TCCommandFactory
{

// == CommandFactory Constructors =========================

protected TCCommandFactory()
{
}

// == CommandFactory Methods ==============================

/**
 * Creates a TCLoginCommand
 */
public static TCLoginCommand createLoginCommand(TCLoginContext context, String gateKeeperURL, String userName, String password)
{
  // The gatekeeper address and credentials are passed on unchanged; this method checks nothing.
  return new TCLoginCommand(context, gateKeeperURL, userName, password);
}

/**
 * Creates a TCLogoutCommand
 */
public static TCLogoutCommand createLogoutCommand(TCLoginContext context)
{
  return new TCLogoutCommand(context);
}

/**
 * Creates a TCGetConfigCommand
 */
public static TCGetConfigCommand createGetConfigCommand(UISProject project, ElementKey key, boolean isReadOnly)
{
  // The read-only flag is forwarded as given.
  return new TCGetConfigCommand(project, key, isReadOnly);
}

/**
 * Creates a TCGetDependentConfigCommand
 */
public static TCGetDependentConfigCommand createGetDependentConfigCommand(UISProject project, ElementKey key, ElementKey parentKey)
{
  // The element key and its parent key are forwarded in that order.
  return new TCGetDependentConfigCommand(project, key, parentKey);
}

/**
 * Creates a TCGetConfigNameCommand
 */
public static TCGetConfigNameCommand createGetConfigNameCommand(UISProject project, ElementKey key)
{
  return new TCGetConfigNameCommand(project, key);
}

/**
 * Creates a TCLookupConfigCommand
 */
public static TCLookupConfigCommand createLookupConfigCommand(UISProject project, ConfigSearchDescriptor context)
{
  return new TCLookupConfigCommand(project, context);
}

/**
 * Creates a TCSetConfigCommand
 */
public static TCSetConfigCommand createSetConfigCommand(UISProject project, Config config)
{
  // This overload leaves the commit and release-lock behaviour to TCSetConfigCommand's
  // two-argument constructor; use the four-argument form to choose them explicitly.
  return new TCSetConfigCommand(project, config);
}

/**
 * Creates a TCSetConfigCommand
 */
public static TCSetConfigCommand createSetConfigCommand(UISProject project, Config config, boolean commit, boolean releaseLock)
{
  return new TCSetConfigCommand(project, config, commit, releaseLock);
}

/**
 * Creates a TCCancelConfigCreationCommand
 */
public static TCCancelConfigCreationCommand createCancelConfigCreationCommand(UISProject project, ElementKey key)
{
  // TCCancelConfigCreationCommand has a protected constructor, so code outside this package must
  // build it here.
  return new TCCancelConfigCreationCommand(project, key);
}

/**
 * Creates a TCCancelConfigCustomizationCommand
 */
public static TCCancelConfigCustomizationCommand createCancelConfigCustomizationCommand(UISProject project, ElementKey key)
{
  // Uses the two-argument constructor, which sets forceful to false. A forced cancel needs the
  // command's public three-argument constructor directly.
  return new TCCancelConfigCustomizationCommand(project, key);
}

/**
 * Creates a TCDeleteConfigCommand
 */
public static TCDeleteConfigCommand createDeleteConfigCommand(UISProject project, ElementKey key)
{
  // TCDeleteConfigCommand's constructor is protected, so this is the route for callers outside the
  // package.
  return new TCDeleteConfigCommand(project, key);
}

/**
 * Creates a TCCheckValidityCommand
 */
public static TCCheckValidityCommand createCheckValidityCommand(UISProject project)
{
  // The validity command's constructor is protected as well, so outside callers must create it
  // here.
  return new TCCheckValidityCommand(project);
}

/**
 * Creates a TCGetProjectConfigCommand
 */
public static TCGetProjectConfigCommand createGetProjectConfigCommand()
{
  // Project-level commands take no UISProject argument.
  return new TCGetProjectConfigCommand();
}

/**
* Creates a TCGetWorkflowConfigCommand
*/
public static TCGetWorkflowConfigCommand createGetWorkflowConfigCommand()
{
return new TCGetWorkflowConfigCommand();
}

/**
 * Creates a TCSetProjectConfigCommand
 */
public static TCSetProjectConfigCommand createSetProjectConfigCommand(ProjectConfig config)
{
  // The project configuration is handed over unchanged.
  return new TCSetProjectConfigCommand(config);
}

/**
 * Creates a TCGetConfigSetCommand
 */
public static TCGetConfigSetCommand createGetConfigSetCommand(UISProject project, UISElementTypeSet elementTypeSet, boolean isReadOnly, boolean isGlobalSearch)
{
  // The element type set and both search flags are forwarded unchanged.
  return new TCGetConfigSetCommand(project, elementTypeSet, isReadOnly, isGlobalSearch);
}

/**
 * Creates a TCNewProjectConfigCommand
 */
public static TCNewProjectConfigCommand createNewProjectConfigCommand()
{
  return new TCNewProjectConfigCommand();
}

}
