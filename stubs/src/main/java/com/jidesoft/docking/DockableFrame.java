package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.Icon;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

/**
 * Stand-in for the commercial JIDE Docking Framework class of this name (not served by any
 * registry): a titled panel that a {@link DockingManager} shows beside the workspace. Its content
 * goes into {@link #getContentPane()}.
 */
public class DockableFrame extends JPanel implements RootPaneContainer {
    private String _title;
    private Icon _icon;
    private JRootPane _rootPane = new JRootPane();
    private boolean _hidden = true;

    public DockableFrame(String title, Icon icon) {
        super(new BorderLayout());
        _title = title;
        _icon = icon;
        super.add(_rootPane, BorderLayout.CENTER);
    }

    /** The frame's title, which is also its key in the docking manager. */
    public String getTitle() {
        return _title;
    }

    public Icon getFrameIcon() {
        return _icon;
    }

    /** Whether the docking manager has the frame hidden. */
    public boolean isHidden() {
        return _hidden;
    }

    void setHidden(boolean hidden) {
        _hidden = hidden;
        fire(hidden ? 1 : 0);
    }

    public void addDockableFrameListener(DockableFrameListener l) {
        listenerList.add(DockableFrameListener.class, l);
    }

    public void removeDockableFrameListener(DockableFrameListener l) {
        listenerList.remove(DockableFrameListener.class, l);
    }

    /** Tells the listeners: 0 shown, 1 hidden, 2 activated, 3 deactivated. */
    void fire(int what) {
        DockableFrameEvent e = new DockableFrameEvent(this);
        DockableFrameListener[] ls = listenerList.getListeners(DockableFrameListener.class);
        for (int i = 0; i < ls.length; i++) {
            switch (what) {
                case 0: ls[i].dockableFrameShown(e); break;
                case 1: ls[i].dockableFrameHidden(e); break;
                case 2: ls[i].dockableFrameActivated(e); break;
                default: ls[i].dockableFrameDeactivated(e);
            }
        }
    }

    public JRootPane getRootPane() {
        return _rootPane;
    }

    public Container getContentPane() {
        return _rootPane.getContentPane();
    }

    public void setContentPane(Container contentPane) {
        _rootPane.setContentPane(contentPane);
    }

    public JLayeredPane getLayeredPane() {
        return _rootPane.getLayeredPane();
    }

    public void setLayeredPane(JLayeredPane layeredPane) {
        _rootPane.setLayeredPane(layeredPane);
    }

    public Component getGlassPane() {
        return _rootPane.getGlassPane();
    }

    public void setGlassPane(Component glassPane) {
        _rootPane.setGlassPane(glassPane);
    }
}
