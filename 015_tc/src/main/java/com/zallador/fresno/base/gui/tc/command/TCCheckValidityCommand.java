/*
 * Command bound to one project. Processing only confirms that a project is present, throws the
 * localized open-project error otherwise, and yields null.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.result.ResultContainer;

public class TCCheckValidityCommand extends TCCommand
{
private UISProject _project;

protected TCCheckValidityCommand(UISProject project)
{
  _project = project;
}

protected Object process() throws TCException
{
  if (_project == null) {
    ResourceManager rm = TCApp.getResourceManager();
    throw new TCException(rm.getString("TC.Commands.Open.Project.Exception"));
  }
  return null;
}

public ResultContainer execute() throws TCException
{
  // The manager's result is cast to ResultContainer. A null result passes the cast, so callers
  // receive null.
  return (ResultContainer) TCCommandManager.instance().execute(this);
}
}
