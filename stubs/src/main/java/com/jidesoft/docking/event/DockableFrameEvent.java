package com.jidesoft.docking.event;

import com.jidesoft.docking.DockableFrame;

import java.util.EventObject;

/**
 * Stand-in for the commercial JIDE Docking Framework class of this name (not served by any
 * registry): an event of a dockable frame.
 */
public class DockableFrameEvent extends EventObject {
    public DockableFrameEvent(DockableFrame source) {
        super(source);
    }

    public DockableFrame getDockableFrame() {
        return (DockableFrame) getSource();
    }
}
