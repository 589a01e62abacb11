/*
 * Asks the project to cancel customization of one element, optionally forcefully, and applies any
 * returned coherence commands through the dispatcher. Callers build the command and then call
 * execute, which runs it under TCCommandManager.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.uis.coherence.UISCoherenceCommandSet;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCCancelConfigCustomizationCommand extends TCCommand
{
private UISProject  _project;
private ElementKey  _key;
private boolean     _forceful;

public TCCancelConfigCustomizationCommand(UISProject project, ElementKey key)
{
  // The two-argument form sets forceful to false.
  this(project, key, false);
}

public TCCancelConfigCustomizationCommand(UISProject project, ElementKey key, boolean forceful)
{
  _project = project;
  _key = key;
  _forceful = forceful;
}

public String toString()
{
  StringBuffer buf = new StringBuffer(super.toString());
  // Only the key is traced; the forceful flag is not included.
  buf.append("\nElement Key:\t").append(_key);
  return buf.toString();
}

protected Object process() throws TCException
{
  try {
    if (_project == null) {
      ResourceManager rm = TCApp.getResourceManager();

      throw new TCException(rm.getString("TC.Commands.Open.Project.Exception"));
    }
    UISCoherenceCommandSet commandSet = _project.cancelConfigCustomization(_key, _forceful);
    // A null command set leaves nothing to apply.
    if (commandSet != null) {
      commandSet.executeCommands(TCApp.getAppModel().getDispatcher());
    }
  } catch (RemoteException remoteException) {
    // The base class rethrows remote failures as TCException, and other exceptions are wrapped in
    // one.
    super.handleRemoteException(remoteException);
  } catch (Exception exception) {
    throw new TCException(exception);
  }
  return null;
}

public void execute() throws TCException
{
  TCCommandManager.instance().execute(this);
}
}
