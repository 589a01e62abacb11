package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;

/**
 * Docked view of the design tool showing a debugged run stopped at a breakpoint.
 */
public class EXBreakpointViewer extends TCDockableFrame
{
    public static final String TITLE = "Debug Console";

    public EXBreakpointViewer()
    {
        super(TITLE, null, BP_VIEWER_FRAME);
    }
}
