package com.belnonex.iflow.model.workflow;

/**
 * A workflow user.
 */
public interface User {
    public String getUserId();
}
