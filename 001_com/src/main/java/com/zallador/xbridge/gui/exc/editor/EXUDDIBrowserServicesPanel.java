package com.zallador.xbridge.gui.exc.editor;

import java.awt.Component;

/**
 * GUI Services search panel implementation.
 * An instance of this class should be created when searching on Services.
 * EXUDDIBrowserSearchPanel is the parent panel.
 * 
 */
public class EXUDDIBrowserServicesPanel extends EXUDDIBrowserSearchPanel {
    /**
     * Constructor.
     * @param name Name of the panel. 
     * @param searchAction Action handler for the search button
     * @param isMultiSelect Used for a result table
     * @param parentComp Parent component.
     */
    public EXUDDIBrowserServicesPanel(String name,
                                      EXUDDIBrowserPanel.SearchAction searchAction,
                                      boolean isMultiSelect,
                                      Component parentComp) {
        // This key is the one initPanel compares against to pick search type 0; a different key
        // here leaves the result panel with type -1.
        super(name, EXUDDIBrowserPanel.getString(
                "EXUDDIBrowserServicesPanel.ServiceName.Label.Text"),
                searchAction,
                isMultiSelect,
                parentComp);
    }
}
