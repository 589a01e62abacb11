package com.belnonex.iflow.gui.util.udaconsistency;

import java.util.Set;

/**
 * This interface is used for converting dialogs having UDA's name. 
 *
 */
public interface UDAManipulator {

    // Strings for locationsOfUDA
    public static String LOCATION_SEPARATOR = " > ";
    /**
     * Implementers build location paths from these, as prefix > label(name). Interface fields are
     * implicitly final, so the values cannot be reassigned.
     */
    public static String LEFT_PARENTHESIS = "(";
    public static String RIGHT_PARENTHESIS = ")";

    /**
     * Get UDA's name to be modified or deleted.
     * In this method, the properties having UDA are modified 
     * in accordance with the UDA operation.
     * Then, set the location forming LocationsOfUDA.
     * LocationsOfUDA is the paths of properties having modified/deleted UDA.
     * @param udaName UDA's name modified or deleted.
     * @param locations LocationsOfUDA.  
     * @param locationPrefix as the prefix of location written in locationsOfUDA
     */
    public void getReferringProperties(String udaName, Set locations, String locationPrefix);
}
