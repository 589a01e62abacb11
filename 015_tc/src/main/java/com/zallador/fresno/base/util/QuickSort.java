package com.zallador.fresno.base.util;

import java.util.Arrays;

/**
 * Sorts arrays in place.
 */
public class QuickSort {
    private QuickSort() {
    }

    /**
     * Sorts <code>array</code> in ascending order (elements must be Comparable to each other) and
     * returns it. A null array is returned as it is.
     */
    public static Object[] sortAscending(Object[] array) {
        if (array != null) {
            Arrays.sort(array);
        }
        return array;
    }
}
