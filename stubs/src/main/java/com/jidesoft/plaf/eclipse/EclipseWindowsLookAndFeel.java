package com.jidesoft.plaf.eclipse;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the commercial JIDE look and feel of this name (not served by any registry): the
 * Metal look and feel, to which the open JIDE EclipseWindowsUtils add their defaults.
 */
public class EclipseWindowsLookAndFeel extends MetalLookAndFeel {
    public String getName() {
        return "EclipseWindows";
    }

    public String getID() {
        return "EclipseWindows";
    }
}
