/*
 * Switches the tool bar of the owning tool's frame on or off, and does nothing when the tool, cast
 * to TCAbstractTool, has no frame.
 */
package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCAbstractTool;
import com.zallador.fresno.base.gui.tc.TCTool;
import com.zallador.fresno.base.gui.tc.view.TCFrame;

import java.awt.event.ActionEvent;

public class TCToggleToolbarAction extends TCAbstractAction
{
public TCToggleToolbarAction(TCTool tool)
{
  super(tool);
}

public void actionPerformed(ActionEvent e)
{
  TCAbstractTool aTool = (TCAbstractTool) getTool();
  TCFrame frame = aTool.getFrame();
  if (frame != null) {
    frame.toggleToolBar();
  }
}
}
