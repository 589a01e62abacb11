package com.zallador.fresno.base.gui.tc.editor;

import java.util.Enumeration;

/**
 * Receives the steps to show for selection together with their and/or status.
 */
public interface TCListDataSelection {

    /**
     * Sets data for selection to this panel.
     *
     * @param selectionData enumeration of the steps that are <code>ANDed</code> ot <code>ORed </code>
     * @param status indicates the selected radion button (and, or, unknown)
     */
    public void setListSelectionData(Enumeration selectionData, int status);
} // end of TCListDataSelection
