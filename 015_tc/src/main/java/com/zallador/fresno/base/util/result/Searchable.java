package com.zallador.fresno.base.util.result;

/**
 * A collection of elements that can be searched.
 */
public interface Searchable {
    /**
     * Searches the given contexts and fields of the elements and returns a result for each match.
     */
    ResultContainer search(Searcher searcher, int[] searchContextIDs, int[] searchFieldIDs);
}
