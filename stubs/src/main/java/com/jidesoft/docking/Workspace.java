package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Stand-in for the workspace of the commercial JIDE Docking Framework (not served by any
 * registry): the central area of a docking holder, where the documents go.
 */
public class Workspace extends JPanel {
    private boolean _acceptDockableFrame = true;

    public Workspace() {
        super(new BorderLayout());
    }

    /** Whether dockable frames may be put into the workspace. */
    public boolean isAcceptDockableFrame() {
        return _acceptDockableFrame;
    }

    public void setAcceptDockableFrame(boolean accept) {
        _acceptDockableFrame = accept;
    }
}
