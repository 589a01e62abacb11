package com.zallador.xbridge.gui.tdc;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.xbridge.gui.exc.view.EXContainersTabView;
import com.zallador.xbridge.gui.exc.view.EXFrame;

/**
 * Resources shared by the design tool's editors.
 */
public class TDResources
{
    /**
     * URL of the document in the design tool's current editor tab; null outside the design tool
     * or when no document is open.
     */
    public static String getEditorObjectURL()
    {
        if (TCApp.getApp() == null || !(TCApp.getApp().getFrame() instanceof EXFrame))
            return null;
        EXContainersTabView tabView = ((EXFrame) TCApp.getApp().getFrame()).getContainersTabView();
        ElementKey key = tabView == null ? null : tabView.getCurrentKey();
        return key == null ? null : key.getUnescapedAbsoluteURLWithoutUserInfo();
    }
}
