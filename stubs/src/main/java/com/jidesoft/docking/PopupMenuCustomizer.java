package com.jidesoft.docking;

import javax.swing.JPopupMenu;

/**
 * Stand-in for the commercial JIDE Docking Framework class of this name (not served by any
 * registry): changes the context menu of a dockable frame's tab before it is shown.
 */
public interface PopupMenuCustomizer {
    void customizePopupMenu(JPopupMenu menu, DockingManager dockingManager, DockableFrame dockableFrame, boolean onActiveTab);
}
