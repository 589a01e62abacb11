package com.jidesoft.docking.event;

/**
 * Stand-in for the commercial JIDE Docking Framework class of this name (not served by any
 * registry): a listener that ignores every event; subclasses override what they need.
 */
public class DockableFrameAdapter implements DockableFrameListener {
    public void dockableFrameShown(DockableFrameEvent e) {
    }

    public void dockableFrameHidden(DockableFrameEvent e) {
    }

    public void dockableFrameActivated(DockableFrameEvent e) {
    }

    public void dockableFrameDeactivated(DockableFrameEvent e) {
    }
}
