/*
 * Asks the project to cancel creation of one element and applies the resulting coherence commands
 * through the application model's dispatcher. It runs through TCCommandManager via execute and
 * returns no result.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.uis.coherence.UISCoherenceCommandSet;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCCancelConfigCreationCommand extends TCCommand
{
private UISProject  _project;
private ElementKey  _key;

protected TCCancelConfigCreationCommand(UISProject project, ElementKey key)
{
  _project = project;
  _key = key;
}

public String toString()
{
  StringBuffer buf = new StringBuffer(super.toString());
  // Adds the element key to the command description that the manager traces before running the
  // command.
  buf.append("\nElement Key:\t").append(_key);
  return buf.toString();
}

protected Object process() throws TCException
{
  try {
    // A missing project is reported with the localized open-project message.
    if (_project == null) {
      ResourceManager rm = TCApp.getResourceManager();
      throw new TCException(rm.getString("TC.Commands.Open.Project.Exception"));
    }
    UISCoherenceCommandSet commandSet = _project.cancelConfigCreation(_key);
    TCApp.getPresentationController();
    commandSet.executeCommands(TCApp.getAppModel().getDispatcher());
  } catch (RemoteException remoteException) {
    // handleRemoteException always throws, so remote failures surface as TCException, and any
    // other exception is wrapped the same way.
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
