package com.zallador.fresno.base.util.result;

/**
 * A result of a validity check, of type {@link #ERROR}, {@link #WARNING} or {@link #INFO}.
 */
public class ValidationResult extends ReferencingResult {
    public static final int ERROR = 0;
    public static final int WARNING = 1;
    public static final int INFO = 2;

    private int _type;

    public ValidationResult(String message, Object reference, int type) {
        super(message, reference);
        _type = type;
    }

    public int getType() {
        return _type;
    }
}
