package com.jidesoft.docking;

import javax.swing.JFrame;

/**
 * Stand-in for the commercial JIDE Docking Framework class of this name (not served by any
 * registry): a frame whose content pane centre is managed by a {@link DockingManager}.
 */
public class DefaultDockableHolder extends JFrame {
    private DockingManager _dockingManager;

    public DefaultDockableHolder() {
        _dockingManager = new DockingManager(getContentPane());
    }

    public DockingManager getDockingManager() {
        return _dockingManager;
    }
}
