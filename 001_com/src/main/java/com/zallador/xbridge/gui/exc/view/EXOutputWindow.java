package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;
import com.zallador.fresno.base.gui.tc.view.TCOutputWindow;

import javax.swing.Icon;

/**
 * Docked view of the design tool holding the frame's output window.
 */
public class EXOutputWindow extends TCDockableFrame
{
    public EXOutputWindow(String title, Icon icon, TCOutputWindow outputWindow)
    {
        super(title, icon, OUTPUT_WINDOW_FRAME);
        getContentPane().add(outputWindow);
    }
}
