package com.zallador.xbridge.gui.exc.view;

import com.zallador.xbridge.gui.exc.editor.EXUDDIPublishPanel;
import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;

/**
 * Docked view of the design tool publishing a WSDL document to a UDDI registry.
 */
public class EXUDDIPublish extends TCDockableFrame
{
    public static final String TITLE = "UDDI Publish";

    public EXUDDIPublish(EXFrame frame)
    {
        super(TITLE, null, UDDI_PUBLISH_FRAME);
        getContentPane().add(new EXUDDIPublishPanel(frame, null));
    }
}
