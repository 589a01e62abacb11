package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;
import com.zallador.xbridge.gui.exc.propertyeditor.view.PropertyPanel;

import javax.swing.Icon;

/**
 * Docked view of the design tool holding the property panel.
 */
public class EXPropertyEditor extends TCDockableFrame
{
    public EXPropertyEditor(String title, Icon icon, PropertyPanel propertyPanel)
    {
        super(title, icon, PROPERTY_EDITOR_FRAME);
        getContentPane().add(propertyPanel);
    }
}
