package com.wildcrest.j2printerworks;

/**
 * Stand-in for the commercial J2PrinterWorks printer (not served by any registry). The design
 * tool only configures it (print thread, page header texts); the licence key given to the
 * constructor is kept, not checked.
 */
public class J2Printer {
    private String _licenseKey;
    private boolean _separatePrintThread = true;
    private String _leftHeader = "", _centerHeader = "", _rightHeader = "";

    public J2Printer(String licenseKey) {
        _licenseKey = licenseKey;
    }

    /** Whether printing returns at once and prints on its own thread. */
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
}
