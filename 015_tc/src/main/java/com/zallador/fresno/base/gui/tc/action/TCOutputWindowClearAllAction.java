/*
 * Clears the list on the output window's currently selected tab when chosen from that window's
 * popup menu, and traces an error instead when the window cannot be found.
 */
package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.view.TCOutputWindow;

import java.awt.event.ActionEvent;

/**
 * Clears the active list
 */
public class TCOutputWindowClearAllAction extends TCAbstractAction
{

public void actionPerformed(ActionEvent e)
{
  TCOutputWindow window = TCOutputWindowActionHelper.getOutputWindowAncestor(e);
  if (window != null) {
    int selectedTab = window.getSelectedTab();
    window.clear(selectedTab);
  } else {
    TCApp.getApp().getTracer().traceString(5, "Error:  The output window is null.");
  }
}
}
