package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;

/**
 * Docked view of the design tool holding the elements a document can take.
 */
public class EXPalette extends TCDockableFrame
{
    public static final String TITLE = "Palette";

    public EXPalette()
    {
        super(TITLE, null, PALETTE_FRAME);
    }
}
