/*
 * Fields are set only in the constructor and have no setters. compareTo orders by name alone, so
 * two elements with the same name compare as equal whatever their keys.
 */
package com.zallador.fresno.base.uis;

import com.zallador.fresno.base.config.ElementKey;

import java.io.Serializable;
import java.util.Date;

/**
 * What a view shows of an element: key, name, notes and who changed it last. Ordered by name.
 */
public class UISPresentationData implements Serializable, Comparable {
    private String _name;
    private ElementKey _key;
    private String _notes;
    private String _modifiedBy;
    private Date _modifiedTime;

    public UISPresentationData(String name, ElementKey key) {
        // The short form leaves notes, modifier and time null.
        this(name, key, null, null, null);
    }

    public UISPresentationData(String name, ElementKey key, String notes, String modifiedBy, Date modifiedTime) {
        _name = name;
        _key = key;
        _notes = notes;
        _modifiedBy = modifiedBy;
        _modifiedTime = modifiedTime;
    }

    public String getName() {
        return _name;
    }

    public ElementKey getKey() {
        return _key;
    }

    public String getNotes() {
        return _notes;
    }

    public String getModifiedBy() {
        return _modifiedBy;
    }

    public Date getModifiedTime() {
        return _modifiedTime;
    }

    public int compareTo(Object o) {
        // String.valueOf turns a null name into the text "null" instead of throwing; so a null
        // name sorts after "Alpha" but before "zeta". Non-UISPresentationData arguments fail the
        // cast.
        return String.valueOf(_name).compareTo(String.valueOf(((UISPresentationData) o)._name));
    }

    public String toString() {
        // Returns the name, which may be null.
        return _name;
    }
}
