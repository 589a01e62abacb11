package com.zallador.fresno.base.gui.tc.custom;

import javax.swing.JTabbedPane;

/**
 * The tabbed pane the tool windows (explorer, output window) are built on.
 */
public class TCTabbedPane extends JTabbedPane {
}
