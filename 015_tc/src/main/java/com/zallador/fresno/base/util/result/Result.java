package com.zallador.fresno.base.util.result;

import java.io.Serializable;

/**
 * One line of output from a check or a search: a message.
 */
public class Result implements Serializable {
    private String _message;

    public Result(String message) {
        _message = message;
    }

    public String getMessage() {
        return _message;
    }

    public String toString() {
        return _message;
    }
}
