/*
 * Base for actions that open the creation wizard on the application frame, using the accessor a
 * subclass supplies and the action's user data object.
 */
package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.accessor.TCNewConfigAccessor;
import com.zallador.fresno.base.gui.tc.editor.TCWizardDialog;

import java.awt.event.ActionEvent;

public abstract class TCWizardAction extends TCAbstractAction
{

/**
 * Returns a correctly related/configured NewConfigAccessor
 */
protected abstract TCNewConfigAccessor getNewConfigAccessor();

public void actionPerformed(ActionEvent e)
{
  try {
    TCWizardDialog.launch(TCApp.getApp().getFrame(), getNewConfigAccessor(), getUserDataObject(), null); 
    TCApp.getApp().getFrame().repaint();
  } finally {
    // The data is cleared even if the wizard throws, so a later run does not reuse stale data.
    setUserDataObject(null);
  }
}
}
