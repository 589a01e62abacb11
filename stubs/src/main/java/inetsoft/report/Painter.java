package inetsoft.report;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Stand-in for the commercial Style Report interface of this name (not served by any registry):
 * something that draws itself into an area of a report page.
 */
public interface Painter {
    void paint(Graphics g, int x, int y, int w, int h);

    Dimension getPreferredSize();

    /** Whether the painter may be drawn smaller than its preferred size. */
    boolean isScalable();
}
