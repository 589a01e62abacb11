/*
 * Provider search tab: it hands its name, search action, selection mode and parent to the shared
 * search panel, with a localized provider-name label.
 */
package com.zallador.xbridge.gui.exc.editor;

import java.awt.Component;
import java.awt.event.ActionListener;

public class EXUDDIBrowserProvidersPanel extends EXUDDIBrowserSearchPanel {

    public EXUDDIBrowserProvidersPanel(String name, ActionListener searchAction, boolean isMultiSelect, Component parentComp) {
        super(name, EXUDDIBrowserPanel.getString("EXUDDIBrowserProvidersPanel.ProviderName.Label.Text"), searchAction, isMultiSelect,parentComp); 
    }

}
