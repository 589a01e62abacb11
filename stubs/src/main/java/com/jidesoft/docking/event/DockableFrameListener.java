package com.jidesoft.docking.event;

import java.util.EventListener;

/**
 * Stand-in for the commercial JIDE Docking Framework class of this name (not served by any
 * registry): told when a dockable frame is shown, hidden, activated or deactivated.
 */
public interface DockableFrameListener extends EventListener {
    void dockableFrameShown(DockableFrameEvent e);

    void dockableFrameHidden(DockableFrameEvent e);

    void dockableFrameActivated(DockableFrameEvent e);

    void dockableFrameDeactivated(DockableFrameEvent e);
}
