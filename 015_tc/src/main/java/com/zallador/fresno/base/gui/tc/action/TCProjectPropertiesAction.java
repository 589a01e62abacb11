/*
 * Opens the properties dialog on the project configuration, which is read-only only when the
 * project is not writable.
 */
package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.accessor.TCProjectConfigAccessor;

import java.awt.event.ActionEvent;

public class TCProjectPropertiesAction extends TCPropertiesAction
{

public void actionPerformed(ActionEvent e)
{
  launchPropertiesDialog(new TCProjectConfigAccessor());
}
}
