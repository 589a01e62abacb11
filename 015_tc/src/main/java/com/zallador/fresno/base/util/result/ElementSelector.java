package com.zallador.fresno.base.util.result;

/**
 * Something that can show the element a result refers to.
 */
public interface ElementSelector {
    /** Selects the element <code>reference</code> names; false when it cannot be found. */
    boolean selectElement(Object reference);
}
