/*
 * Shows or hides the output window of the frame that belongs to this action's tool. The tool must
 * be a TCAbstractTool, and a tool without a frame is ignored.
 */
package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCAbstractTool;
import com.zallador.fresno.base.gui.tc.TCTool;
import com.zallador.fresno.base.gui.tc.view.TCFrame;

import java.awt.event.ActionEvent;

public class TCToggleOutputWindowAction extends TCAbstractAction
{
public TCToggleOutputWindowAction(TCTool tool)
{
  super(tool);
}

public void actionPerformed(ActionEvent e)
{
  TCAbstractTool aTool = (TCAbstractTool) getTool();
  TCFrame frame = aTool.getFrame();
  if (frame != null) {
    frame.toggleOutputWindow();
  }
}
}
