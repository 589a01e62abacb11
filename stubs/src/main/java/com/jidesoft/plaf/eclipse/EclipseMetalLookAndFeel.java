package com.jidesoft.plaf.eclipse;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the commercial JIDE look and feel of this name (not served by any registry): the
 * Metal look and feel, to which the open JIDE EclipseMetalUtils add their defaults.
 */
public class EclipseMetalLookAndFeel extends MetalLookAndFeel {
    public String getName() {
        return "EclipseMetal";
    }

    public String getID() {
        return "EclipseMetal";
    }
}
