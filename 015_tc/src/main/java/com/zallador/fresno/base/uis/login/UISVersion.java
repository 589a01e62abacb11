/*
 * Carries the client's interface version number to the server at login as a serializable value;
 * toString gives the bare number, e.g. 3 as "3".
 */
package com.zallador.fresno.base.uis.login;

import java.io.Serializable;

/**
 * Version of the interface a client speaks.
 */
public class UISVersion implements Serializable {
    private int _version;

    public UISVersion(int version) {
        _version = version;
    }

    public int getVersion() {
        return _version;
    }

    public String toString() {
        return String.valueOf(_version);
    }
}
