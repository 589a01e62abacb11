/*
 * Dockable view titled UDDI Search, registered under the UDDI search frame id, whose content is a
 * UDDI browser panel built for the given main frame.
 */
package com.zallador.xbridge.gui.exc.view;

import com.zallador.xbridge.gui.exc.editor.EXUDDIBrowserPanel;
import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;

/**
 * Docked view of the design tool searching UDDI registries.
 */
public class EXUDDISearch extends TCDockableFrame
{
    public static final String TITLE = "UDDI Search";

    public EXUDDISearch(EXFrame frame)
    {
        super(TITLE, null, UDDI_SEARCH_FRAME);
        getContentPane().add(new EXUDDIBrowserPanel(frame));
    }
}
