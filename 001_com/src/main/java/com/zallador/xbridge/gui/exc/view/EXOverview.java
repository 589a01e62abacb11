package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;

/**
 * Docked view of the design tool showing the whole of the current document.
 */
public class EXOverview extends TCDockableFrame
{
    public static final String TITLE = "Overview";

    public EXOverview()
    {
        super(TITLE, null, OVERVIEW_FRAME);
    }
}
