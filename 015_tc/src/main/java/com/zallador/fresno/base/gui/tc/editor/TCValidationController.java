package com.zallador.fresno.base.gui.tc.editor;

/**
 * Interface sets the valid state of the element related to the validable.
 */

public interface TCValidationController {

/**
 * Set the Valid-State of the Controller.
 * <p>
 * The realization of the interface becomes informed if the component
 * has a valid data model or not.
 */
    public abstract void setValid(boolean isValid);
}
