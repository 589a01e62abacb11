/*
 * Status bar that starts with the ready prompt from the application's resource manager, which must
 * exist before construction.
 */
package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCStatusBar;

/**
 * Status bar of the design tool.
 */
public class EXStatusBar extends TCStatusBar
{
    public EXStatusBar()
    {
        super(TCApp.getResourceManager().getString("TCResourceBundleConstants.ReadyPrompt.Label"));
    }
}
