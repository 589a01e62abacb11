package com.zallador.fresno.base.util.result;

/**
 * Thrown when a search expression cannot be used.
 */
public class SearchExpressionException extends Exception {
    public SearchExpressionException(String message) {
        super(message);
    }
}
