package com.zallador.fresno.base.gui.tc.model;

/**
 * This class provides the interface for listening to selection
 * changing on the model.
 */
public interface EXPropertyDataSelectionListener {
    /**
     * @param data a <code>EXPropertyData</code> value.
     * @param sender a <code>EXPropertyDataSelectionListener</code> value.
     */
    public void setPropertyDataSelected (EXPropertyData data, 
        EXPropertyDataSelectionListener sender);
}
