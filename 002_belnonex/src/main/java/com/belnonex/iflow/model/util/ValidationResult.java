/*
 * Describes one serializable validation finding: an identifier, an int severity with ERROR and
 * WARNING as its defined values, and a translatable problem.
 */
package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.dataobjects.Translatable;

import java.io.Serializable;

public interface ValidationResult
    extends Serializable
{

    public static final int ERROR = 1;
    public static final int WARNING = 2;

    public abstract String getIdentifier();

    public abstract int getSeverity();

    public abstract Translatable getProblem();
}
