package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Stand-in for the commercial JIDE Docking Framework class of this name (not served by any
 * registry). It lays a holder out as the {@link Workspace} above a tabbed pane holding the shown
 * dockable frames; frames are found by title. Selecting a frame's tab activates it; a right click
 * on a tab opens a menu (to hide the frame) that the {@link PopupMenuCustomizer} may change.
 */
public class DockingManager {
    private Workspace _workspace = new Workspace();
    private JTabbedPane _tabs = new JTabbedPane(JTabbedPane.BOTTOM);
    private JSplitPane _split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _workspace, _tabs);
    private Map _frames = new LinkedHashMap();
    private DockableFrame _active;
    private Component _defaultFocusComponent;
    private PopupMenuCustomizer _popupMenuCustomizer;
    private String _profileKey;
    private boolean _usePref = true;
    private int _outlineMode;
    private int _initSplitPriority;
    private boolean _hideFloatingFramesOnSwitchOutOfApplication = true;

    public DockingManager(Container contentContainer) {
        _split.setResizeWeight(0.7);
        contentContainer.add(_split, BorderLayout.CENTER);
        _tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                activate((DockableFrame) _tabs.getSelectedComponent());
            }
        });
        _tabs.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                maybePopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybePopup(e);
            }
        });
    }

    public Workspace getWorkspace() {
        return _workspace;
    }

    /** Adds <code>frame</code>, shown. */
    public void addFrame(DockableFrame frame) {
        _frames.put(frame.getTitle(), frame);
        showFrame(frame.getTitle());
    }

    public DockableFrame getFrame(String title) {
        return (DockableFrame) _frames.get(title);
    }

    public void showFrame(String title) {
        DockableFrame frame = getFrame(title);
        if (frame == null) {
            return;
        }
        if (frame.isHidden()) {
            _tabs.addTab(title, frame.getFrameIcon(), frame);
            frame.setHidden(false);
        }
        _tabs.setSelectedComponent(frame);
    }

    public void hideFrame(String title) {
        DockableFrame frame = getFrame(title);
        if (frame != null && !frame.isHidden()) {
            _tabs.remove(frame);
            frame.setHidden(true);
        }
    }

    /** Deactivates the active frame and gives the focus to the default focus component. */
    public void deactivateFrame() {
        activate(null);
        if (_defaultFocusComponent != null) {
            _defaultFocusComponent.requestFocus();
        }
    }

    private void activate(DockableFrame frame) {
        if (frame == _active) {
            return;
        }
        if (_active != null) {
            _active.fire(3);
        }
        _active = frame;
        if (frame != null) {
            frame.fire(2);
        }
    }

    /** Starts a layout load; the frames added until {@link #loadLayoutDataFromFile} take its layout. */
    public void beginLoadLayoutData() {
    }

    /**
     * Shows or hides each frame as the layout file says: a properties file mapping a frame title
     * to <code>shown</code> or <code>hidden</code>. False when the file cannot be read.
     */
    public boolean loadLayoutDataFromFile(String fileName) {
        Properties layout = new Properties();
        try (FileInputStream in = new FileInputStream(fileName)) {
            layout.load(in);
        } catch (IOException e) {
            return false;
        }
        for (Iterator it = _frames.keySet().iterator(); it.hasNext();) {
            String title = (String) it.next();
            String state = layout.getProperty(title);
            if ("hidden".equals(state)) {
                hideFrame(title);
            } else if ("shown".equals(state)) {
                showFrame(title);
            }
        }
        return true;
    }

    public void setDefaultFocusComponent(Component component) {
        _defaultFocusComponent = component;
    }

    public void setPopupMenuCustomizer(PopupMenuCustomizer customizer) {
        _popupMenuCustomizer = customizer;
    }

    private void maybePopup(MouseEvent e) {
        int index = _tabs.indexAtLocation(e.getX(), e.getY());
        if (!e.isPopupTrigger() || index < 0) {
            return;
        }
        final DockableFrame frame = (DockableFrame) _tabs.getComponentAt(index);
        JPopupMenu menu = new JPopupMenu();
        JMenuItem hide = new JMenuItem("Hide");
        hide.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                hideFrame(frame.getTitle());
            }
        });
        menu.add(hide);
        if (_popupMenuCustomizer != null) {
            _popupMenuCustomizer.customizePopupMenu(menu, this, frame, frame == _active);
        }
        menu.show(_tabs, e.getX(), e.getY());
    }

    /** Updates the look and feel of the workspace and of every frame, shown or hidden. */
    public void updateComponentTreeUI() {
        SwingUtilities.updateComponentTreeUI(_split);
        for (Iterator it = _frames.values().iterator(); it.hasNext();) {
            SwingUtilities.updateComponentTreeUI((Component) it.next());
        }
    }

    /** Key under which the layout is kept in the user's preferences. */
    public void setProfileKey(String profileKey) {
        _profileKey = profileKey;
    }

    /** Whether the layout is kept in the user's preferences. */
    public void setUsePref(boolean usePref) {
        _usePref = usePref;
    }

    /** How a frame is drawn while it is dragged. */
    public void setOutlineMode(int outlineMode) {
        _outlineMode = outlineMode;
    }

    /** Which side gets the space first when frames are split. */
    public void setInitSplitPriority(int priority) {
        _initSplitPriority = priority;
    }

    public void setHideFloatingFramesOnSwitchOutOfApplication(boolean hide) {
        _hideFloatingFramesOnSwitchOutOfApplication = hide;
    }
}
