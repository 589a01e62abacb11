package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the JDK's Windows look and feel, which only Windows builds of the JDK contain: the
 * Metal look and feel under the Windows name.
 */
public class WindowsLookAndFeel extends MetalLookAndFeel {
    public String getName() {
        return "Windows";
    }

    public String getID() {
        return "Windows";
    }
}
