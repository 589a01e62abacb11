package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;

import javax.swing.Icon;

/**
 * Docked view of the design tool holding the explorer.
 */
public class EXNavigator extends TCDockableFrame
{
    public EXNavigator(String title, Icon icon, EXExplorer explorer)
    {
        super(title, icon, NAVIGATOR_FRAME);
        getContentPane().add(explorer);
    }
}
