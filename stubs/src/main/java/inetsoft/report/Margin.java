package inetsoft.report;

/**
 * Stand-in for the commercial Style Report class of this name (not served by any registry): page
 * margins in inches.
 */
public class Margin {
    public double top, left, bottom, right;

    public Margin(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
