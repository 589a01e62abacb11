/*
 * Flips the status bar of the owning tool's frame. getTool is cast to TCAbstractTool to reach the
 * frame, and nothing happens while the frame is null.
 */
package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCAbstractTool;
import com.zallador.fresno.base.gui.tc.TCTool;
import com.zallador.fresno.base.gui.tc.view.TCFrame;

import java.awt.event.ActionEvent;

public class TCToggleStatusBarAction extends TCAbstractAction
{
public TCToggleStatusBarAction(TCTool tool)
{
  super(tool);
}

public void actionPerformed(ActionEvent e)
{
  TCAbstractTool aTool = (TCAbstractTool) getTool();
  TCFrame frame = aTool.getFrame();
  if (frame != null) {
    frame.toggleStatusBar();
  }
}
}
