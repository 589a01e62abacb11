package com.zallador.fresno.base.util.result;

/**
 * Names the fields a search can look in; the three arrays are index-aligned.
 */
public interface SearchFieldSpecifier {
    int[] getSearchFieldIDs();

    String[] getSearchFieldNames();

    /** Which fields are selected at first. */
    boolean[] getSearchFieldSelections();
}
