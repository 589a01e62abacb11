package inetsoft.report.j2d;

import java.awt.print.PrinterJob;

/**
 * Stand-in for the commercial Style Report class of this name (not served by any registry).
 */
public class StylePrinter {
    private StylePrinter() {
    }

    /** A printer job of the platform, to print a {@link StyleBook}. */
    public static PrinterJob getPrinterJob() {
        return PrinterJob.getPrinterJob();
    }
}
