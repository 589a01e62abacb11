/*
 * Single shared instance that runs commands, tracing each command's description and its elapsed
 * time when an application exists.
 */
package com.zallador.fresno.base.gui.tc.command;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;

public final class TCCommandManager
{
private static TCCommandManager _commandManager = null;

private TCCommandManager()
{
}

public static TCCommandManager instance()
{
  // The instance is created lazily on the first call.
  if (_commandManager == null) {
    _commandManager = new TCCommandManager();
  }

  return _commandManager;
}

public Object execute(TCCommand command) throws TCException
{
  // Tracing is skipped when there is no application instance.
  if (TCApp.getApp() != null) {
    TCApp.getApp().getTracer().traceString(5, "\n" + command);
  }
  Object returnValue = null;
  long startTime = System.currentTimeMillis();

  command.preProcess();
  // If process throws, postProcess and the duration trace are skipped and the exception reaches
  // the caller.
  returnValue = command.process();
  command.postProcess();

  long stopTime = System.currentTimeMillis();

  if (TCApp.getApp() != null) {
    TCApp.getApp().getTracer().traceString(5, "Duration:\t" + (stopTime - startTime) + " ms");
  }
  return returnValue;
}
}
