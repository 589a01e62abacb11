package com.zallador.fresno.base.util.result;

/**
 * A result that points at the element it is about, so a user can go there.
 */
public class ReferencingResult extends Result {
    private Object _reference;

    public ReferencingResult(String message, Object reference) {
        super(message);
        _reference = reference;
    }

    /** The element the result is about (an ElementKey for project elements). */
    public Object getReference() {
        return _reference;
    }
}
