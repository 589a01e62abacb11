package com.zallador.fresno.base.util.result;

/**
 * Names the contexts (kinds of element) a search can cover; the three arrays are index-aligned.
 */
public interface SearchContextSpecifier {
    int[] getSearchContextIDs();

    String[] getSearchContextNames();

    /** Which contexts are selected at first. */
    boolean[] getSearchContextSelections();
}
