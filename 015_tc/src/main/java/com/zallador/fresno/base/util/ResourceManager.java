package com.zallador.fresno.base.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks strings up in a resource bundle and, when the bundle lacks a key, in the parent manager.
 * A key found nowhere gives a string that {@link #isResourceMissing(String)} recognizes.
 */
public class ResourceManager {
    /** Start of the string returned for a missing key. */
    public static final String MISSING_PREFIX = "MISSING: ";

    protected ResourceBundle _bundle;
    protected ResourceManager _parent;
    private boolean _tracingEnabled = true;

    /**
     * @throws MissingResourceException when the bundle cannot be loaded
     */
    public ResourceManager(String baseName) {
        this(baseName, null, null, null);
    }

    /**
     * @throws MissingResourceException when the bundle cannot be loaded
     */
    public ResourceManager(String baseName, Locale locale, ResourceManager parent, ClassLoader classLoader) {
        _parent = parent;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        if (classLoader == null) {
            classLoader = ResourceManager.class.getClassLoader();
        }
        _bundle = ResourceBundle.getBundle(baseName, locale, classLoader);
    }

    /**
     * Returns the string for <code>key</code>, from this bundle or the parents.
     */
    public String getString(String key) {
        if (_bundle.containsKey(key)) {
            return _bundle.getString(key);
        }
        if (_parent != null) {
            return _parent.getString(key);
        }
        return MISSING_PREFIX + key;
    }

    /**
     * Returns the string for <code>key</code> with its {n} placeholders filled from <code>params</code>.
     */
    public String getString(String key, Object[] params) {
        String value = getString(key);
        if (params == null || isResourceMissing(value)) {
            return value;
        }
        return MessageFormat.format(value, params);
    }

    public static boolean isResourceMissing(String value) {
        return value == null || value.startsWith(MISSING_PREFIX);
    }

    public boolean isTracingEnabled() {
        return _tracingEnabled;
    }

    public void setTracingEnabled(boolean enabled) {
        _tracingEnabled = enabled;
    }
}
