package com.zallador.xbridge.gui.exc.editor;

import java.awt.Component;
import java.awt.event.ActionListener;

/**
 * GUI TModels search panel implementation.
 * An instance of this class should be created when searching on TModels.
 * EXUDDIBrowserSearchPanel is the parent panel.
 * 
 */
public class EXUDDIBrowserTModelsPanel extends EXUDDIBrowserSearchPanel {

    /**
     * Constructor.
     * @param name Name of the panel. 
     * @param searchAction Action handler for the search button
     * @param isMultiSelect Used for a result table
     * @param parentComp Parent component.
     */
    public EXUDDIBrowserTModelsPanel(String name,
                                     ActionListener searchAction,
                                     boolean isMultiSelect,
                                     Component parentComp) {
        // This key is also the one initPanel compares against for search type 2, despite its
        // ProviderName wording; both uses must change together.
        super(name, EXUDDIBrowserPanel.getString(
                "EXUDDIBrowserTModelsPanel.ProviderName.Label.Text"),
                searchAction,
                isMultiSelect,
                parentComp);
    }
}
