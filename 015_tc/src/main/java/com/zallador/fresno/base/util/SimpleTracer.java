package com.zallador.fresno.base.util;

import java.text.MessageFormat;
import java.util.Date;

/**
 * Tracer that writes to the standard error stream. Keys are resolved in the tracer's bundle and,
 * failing that, in its parent bundle; a key found in neither is written as it is.
 */
public class SimpleTracer implements Tracer {
    /** Level used when none is set: errors, warnings and infos are written. */
    public static final int DEFAULT_LEVEL = 3;

    private String _name;
    private ResourceManager _resources;
    private int _level = DEFAULT_LEVEL;

    public SimpleTracer() {
        this(SimpleTracer.class.getName(), null, null);
    }

    public SimpleTracer(String name, String bundle, String parentBundle) {
        _name = name;
        if (bundle != null) {
            ResourceManager parent = parentBundle == null ? null : new ResourceManager(parentBundle);
            _resources = new ResourceManager(bundle, null, parent, null);
        }
    }

    public void trace(int errorLevel, String key) {
        trace(errorLevel, key, null);
    }

    public void trace(int errorLevel, String key, Object[] params) {
        String text = key;
        if (_resources != null && !ResourceManager.isResourceMissing(_resources.getString(key))) {
            text = _resources.getString(key);
        }
        traceString(errorLevel, params == null ? text : MessageFormat.format(text, params));
    }

    public void traceString(int errorLevel, String entry) {
        if (errorLevel <= _level) {
            System.err.println(new Date() + " [" + errorLevel + "] " + _name + ": " + entry);
        }
    }

    public int getLevel() {
        return _level;
    }

    public void setLevel(int level) {
        _level = level;
    }
}
