package com.jidesoft.utils;

import java.awt.Component;

/**
 * Stand-in for the licence manager of the commercial JIDE products (not served by any registry).
 * The docking stand-ins beside it are not licensed products, so there is no key to check here:
 * {@link #verifyLicense} only records who the calling product says it is.
 */
public class Lm {
    private static String _company;
    private static String _product;
    private static Component _parent;

    private Lm() {
    }

    public static void verifyLicense(String companyName, String projectName, String licenseKey) {
        _company = companyName;
        _product = projectName;
    }

    /** The component a licence message would be shown over. */
    public static void setParent(Component parent) {
        _parent = parent;
    }

    /** "company - product" as given to the last verifyLicense call, or null. */
    public static String getLicensee() {
        return _company == null ? null : _company + " - " + _product;
    }
}
