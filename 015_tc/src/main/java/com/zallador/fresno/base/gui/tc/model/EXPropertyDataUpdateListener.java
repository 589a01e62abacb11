package com.zallador.fresno.base.gui.tc.model;

/**
 * This class provides the interface for listening to node
 * updating on the model.
 */
public interface EXPropertyDataUpdateListener {
    /**
     * @param data a <code>EXPropertyData</code> value.
     * @param sender a <code>EXPropertyDataUpdateListener</code> value.
     */
    public void updatePropertyData (EXPropertyData data, 
        EXPropertyDataUpdateListener sender);
}
