package com.zallador.fresno.base.config;

import java.io.Serializable;

/**
 * The stored settings of one element: its key, name and notes. Subclasses add the settings of
 * their kind of element as bean properties.
 */
public class Config implements Serializable {
    private ElementKey _key;
    private String _name;
    private String _notes;
    private boolean _readOnly;

    public Config() {
    }

    public Config(ElementKey key, String name) {
        _key = key;
        _name = name;
    }

    /**
     * The name a new element of class <code>className</code> gets: the class's short name without
     * a "Config" ending, e.g. "ProjectConfig" gives "Project".
     */
    public static String getDefaultName(String className) {
        String name = className.substring(className.lastIndexOf('.') + 1);
        return name.endsWith("Config") && name.length() > 6 ? name.substring(0, name.length() - 6) : name;
    }

    /** The default name of this element's kind. */
    public String getDefaultName() {
        return getDefaultName(getClass().getName());
    }

    public ElementKey getKey() {
        return _key;
    }

    public void setKey(ElementKey key) {
        _key = key;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getNotes() {
        return _notes;
    }

    public void setNotes(String notes) {
        _notes = notes;
    }

    /** Whether the element was handed out for viewing only. */
    public boolean isReadOnly() {
        return _readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }
}
