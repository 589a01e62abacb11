package com.jidesoft.plaf.vsnet;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the commercial JIDE look and feel of this name (not served by any registry): the
 * Metal look and feel, to which the open JIDE VsnetMetalUtils add their defaults.
 */
public class VsnetMetalLookAndFeel extends MetalLookAndFeel {
    public String getName() {
        return "VsnetMetal";
    }

    public String getID() {
        return "VsnetMetal";
    }
}
