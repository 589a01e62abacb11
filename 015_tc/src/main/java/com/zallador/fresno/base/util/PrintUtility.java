/*
 * Prints a Swing component through the platform print dialog. printComponent builds a one-page
 * Printable that moves to the page's printable area and shrinks the component to fit, never
 * enlarging it. The double-buffering switches act on the repaint manager found for the component,
 * not on the component itself.
 */
package com.zallador.fresno.base.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

/**
 * Prints a Swing component on one page, scaled down to fit.
 */
public class PrintUtility {
    private PrintUtility() {
    }

    /** Asks the user for a printer and prints <code>comp</code> there. */
    public static void printComponent(final JComponent comp) {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat pf, int page) {
                // Everything is drawn on one page, so only page index 0 exists and any later index
                // ends the job.
                if (page > 0) {
                    return NO_SUCH_PAGE;
                }
                Graphics2D g2 = (Graphics2D) g;
                g2.translate(pf.getImageableX(), pf.getImageableY());
                // The scale is the smaller of the width and height ratios, capped at 1; e.g. a
                // 1000x500 component on a 500x700 area gives min(1, 0.5, 1.4) = 0.5. Math.max(1,
                // ...) keeps a zero-sized component from dividing by zero.
                double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / Math.max(1, comp.getWidth()),
                        pf.getImageableHeight() / Math.max(1, comp.getHeight())));
                g2.scale(scale, scale);
                comp.paint(g2);
                return PAGE_EXISTS;
            }
        });
        // Printing happens only when the user confirms the dialog; a cancel returns without
        // printing.
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                // A printer failure is rethrown unchecked, keeping the original as its cause.
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }

    public static void disableDoubleBuffering(JComponent comp) {
        RepaintManager.currentManager(comp).setDoubleBufferingEnabled(false);
    }

    public static void enableDoubleBuffering(JComponent comp) {
        RepaintManager.currentManager(comp).setDoubleBufferingEnabled(true);
    }
}
