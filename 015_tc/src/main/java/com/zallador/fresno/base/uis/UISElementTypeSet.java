package com.zallador.fresno.base.uis;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A set of element types, to ask a project for all elements of those types.
 */
public class UISElementTypeSet implements Serializable {
    private Set _types;

    public UISElementTypeSet(String[] types) {
        _types = new HashSet(Arrays.asList(types));
    }

    public boolean contains(String type) {
        return _types.contains(type);
    }

    public String toString() {
        return _types.toString();
    }
}
