package com.zallador.fresno.base.config;

import java.io.Serializable;

/**
 * Asks a project for the elements of one type whose name matches.
 */
public class ConfigSearchDescriptor implements Serializable {
    private String _elementType;
    private String _name;

    public ConfigSearchDescriptor(String elementType, String name) {
        _elementType = elementType;
        _name = name;
    }

    public String getElementType() {
        return _elementType;
    }

    public String getName() {
        return _name;
    }
}
