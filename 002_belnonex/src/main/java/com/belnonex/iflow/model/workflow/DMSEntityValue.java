package com.belnonex.iflow.model.workflow;

/**
 * The entries of a DMS folder listing: names and type codes (0 file, 1 folder).
 */
public interface DMSEntityValue {
    public String[] getNames();
    public int[] getTypes();
}
