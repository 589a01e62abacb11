package com.zallador.xbridge.gui.exc.view;

import com.zallador.xbridge.gui.exc.editor.EXUDDIUnpublishPanel;
import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;

/**
 * Docked view of the design tool removing published services from a UDDI registry.
 */
public class EXUDDIUnpublish extends TCDockableFrame
{
    public static final String TITLE = "UDDI Unpublish";

    public EXUDDIUnpublish(EXFrame frame)
    {
        super(TITLE, null, UDDI_UNPUBLISH_FRAME);
        getContentPane().add(new EXUDDIUnpublishPanel(frame, null));
    }
}
