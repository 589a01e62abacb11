/*
 * Lists property names that processes use internally and tests a given name against that list
 * without regard to case.
 */
package com.belnonex.iflow.common;

/**
 *  String constants for properties internally used by processes.
 */
public class IBPMInternalProperties {
    public final static String kPreviousRequiredUserAttribute = "PreviousRequiredUserAttribute";

    public final static String[] names = {
        kPreviousRequiredUserAttribute,
    };

    /**
     * Scans names linearly, so "previousrequireduserattribute" matches; a null propertyName throws
     * NullPointerException.
     */
    public static boolean isInternalProperties(String propertyName) {
        boolean ret = false;

        for (int i=0; i < names.length; i++) {
            if (propertyName.equalsIgnoreCase(names[i])) {
                ret = true;
                break;
            }
        }

        return ret;
    }

}
