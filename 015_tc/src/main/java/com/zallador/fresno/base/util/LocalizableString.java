package com.zallador.fresno.base.util;

import java.io.Serializable;

/**
 * A message kept as bundle name, key and parameters, so it can be rendered in the reader's locale.
 */
public class LocalizableString implements Serializable {
    private String _resourceKey;
    private String _resourceBundleName;
    private Object[] _parameters;

    public LocalizableString(String resourceKey, String resourceBundleName) {
        this(resourceKey, resourceBundleName, null);
    }

    public LocalizableString(String resourceKey, String resourceBundleName, Object[] parameters) {
        _resourceKey = resourceKey;
        _resourceBundleName = resourceBundleName;
        _parameters = parameters;
    }

    public static LocalizableString createInstance(String resourceKey, String resourceBundleName, Object[] parameters) {
        return new LocalizableString(resourceKey, resourceBundleName, parameters);
    }

    public String getResourceKey() {
        return _resourceKey;
    }

    public String getResourceBundleName() {
        return _resourceBundleName;
    }

    public Object[] getParameters() {
        return _parameters;
    }

    /**
     * The message in the default locale; the key itself when the bundle or key is missing.
     */
    public String getLocalizedString() {
        try {
            String value = new ResourceManager(_resourceBundleName).getString(_resourceKey, _parameters);
            return ResourceManager.isResourceMissing(value) ? _resourceKey : value;
        } catch (java.util.MissingResourceException e) {
            return _resourceKey;
        }
    }

    public String toString() {
        return getLocalizedString();
    }
}
