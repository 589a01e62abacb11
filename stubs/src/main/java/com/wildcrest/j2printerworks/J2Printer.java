package com.wildcrest.j2printerworks;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Stand-in for the commercial J2PrinterWorks printer (not served by any registry): prints a
 * component through java.awt.print, scaled to the page width, page by page, under a header of a
 * left, a centre and a right text. The licence key given to the constructor is kept, not checked.
 */
public class J2Printer {
    private String _licenseKey;
    private boolean _separatePrintThread = true;
    private String _leftHeader = "", _centerHeader = "", _rightHeader = "";

    public J2Printer(String licenseKey) {
        _licenseKey = licenseKey;
    }

    /** Whether {@link #print(Component)} returns at once and prints on its own thread. */
    public void setSeparatePrintThread(boolean separate) {
        _separatePrintThread = separate;
    }

    public void setLeftHeader(String text) {
        _leftHeader = text;
    }

    public void setCenterHeader(String text) {
        _centerHeader = text;
    }

    public void setRightHeader(String text) {
        _rightHeader = text;
    }

    /** Asks the user for a printer and prints <code>comp</code>. */
    public void print(final Component comp) {
        final PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat pf, int page) {
                double scale = Math.min(1.0, pf.getImageableWidth() / Math.max(1, comp.getWidth()));
                double pageBody = pf.getImageableHeight() - 20;
                if (page * pageBody >= comp.getHeight() * scale) {
                    return NO_SUCH_PAGE;
                }
                Graphics2D g2 = (Graphics2D) g;
                g2.translate(pf.getImageableX(), pf.getImageableY());
                int w = (int) pf.getImageableWidth();
                g2.drawString(_leftHeader, 0, 12);
                g2.drawString(_centerHeader, (w - g2.getFontMetrics().stringWidth(_centerHeader)) / 2, 12);
                g2.drawString(_rightHeader, w - g2.getFontMetrics().stringWidth(_rightHeader), 12);
                g2.clipRect(0, 20, w, (int) pageBody);
                g2.translate(0, 20 - page * pageBody);
                g2.scale(scale, scale);
                comp.printAll(g2);
                return PAGE_EXISTS;
            }
        });
        if (!job.printDialog()) {
            return;
        }
        Runnable run = new Runnable() {
            public void run() {
                try {
                    job.print();
                } catch (PrinterException e) {
                    System.err.println("Printing failed: " + e);
                }
            }
        };
        if (_separatePrintThread) {
            new Thread(run, "J2Printer").start();
        } else {
            run.run();
        }
    }
}
