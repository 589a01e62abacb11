/*
 * Holds one user's preferences as plain fields with getters and setters. Both trace levels start
 * at SimpleTracer.DEFAULT_LEVEL and the validation settings start as a fresh ValidationSettings.
 */
package com.zallador.fresno.base.config;

import com.zallador.fresno.base.util.SimpleTracer;
import com.zallador.fresno.base.util.result.ValidationSettings;

/**
 * A user's preferences: trace levels and what validity checks report.
 */
public class UserPreferenceConfig extends Config {
    /**
     * The local and remote levels are kept apart and set independently, and neither setter checks
     * the range of the level it is given.
     */
    private int _localTraceLevel = SimpleTracer.DEFAULT_LEVEL;
    private int _remoteTraceLevel = SimpleTracer.DEFAULT_LEVEL;
    private ValidationSettings _validationSettings = new ValidationSettings();

    public int getLocalTraceLevel() {
        return _localTraceLevel;
    }

    public void setLocalTraceLevel(int level) {
        _localTraceLevel = level;
    }

    public int getRemoteTraceLevel() {
        return _remoteTraceLevel;
    }

    public void setRemoteTraceLevel(int level) {
        _remoteTraceLevel = level;
    }

    public ValidationSettings getValidationSettings() {
        return _validationSettings;
    }

    public void setValidationSettings(ValidationSettings settings) {
        _validationSettings = settings;
    }
}
