package com.belnonex.iflow.gui.util;

import java.util.EventListener;

/**
 * Told when the selected row of a Table changes.
 */
public interface TableSelectionListener extends EventListener {

	public void selectionChanged(TableSelectionEvent event);
}
