/*
 * Deletes one element from a project and applies the coherence commands the project returns
 * through the dispatcher. When that project is the one the application has open, it also refreshes
 * the tool's global state.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.TCState;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.uis.coherence.UISCoherenceCommandSet;
import com.zallador.fresno.base.util.ResourceManager;

import java.rmi.RemoteException;

public class TCDeleteConfigCommand extends TCCommand
{
private UISProject  _project;
private ElementKey  _key;

protected TCDeleteConfigCommand(UISProject project, ElementKey key)
{
  _project = project;
  _key = key;
}

public String toString()
{
  StringBuffer buf = new StringBuffer(super.toString());
  buf.append("\nElement Key:\t").append(_key);
  return buf.toString();
}

protected Object process() throws TCException
{
  try {
    if (_project == null) {
      ResourceManager rm = TCApp.getResourceManager();
      // This localized error is thrown inside the try, and it still reaches the caller as a
      // TCException.
      throw new TCException(rm.getString("TC.Commands.Open.Project.Exception"));
    }
    UISCoherenceCommandSet commandSet = _project.deleteElement(_key);
    commandSet.executeCommands(TCApp.getAppModel().getDispatcher());
    
    // The projects are compared by reference, so only the application's own project object
    // triggers the state update.
    if (_project == TCApp.getProject()) {
    	TCState state = TCApp.getToolState();
    	state.updateGlobalState(1, true);
    }
    
  } catch (RemoteException remoteException) {
    // The base class turns remote failures into TCException.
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
