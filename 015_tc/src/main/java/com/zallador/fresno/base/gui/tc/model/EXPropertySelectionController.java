package com.zallador.fresno.base.gui.tc.model;

/**
 * This class controls the relationship between the listerners and the
 * model.  It is responsible for notifying them and performing cordination.
 */

public interface EXPropertySelectionController extends EXPropertyDataSelectionListener,
                                                       EXPropertyDataUpdateListener {
    /**
     * @param aListener a <code>EXPropertyDataSelectionListener</code> value.
     */
    public void addPropertyDataSelectionListener (EXPropertyDataSelectionListener aListener);
    /**
     * @param aListener a <code>EXPropertyDataSelectionListener</code> value.
     */
    public void removePropertyDataSelectionListener (EXPropertyDataSelectionListener aListener);
    /**
     * @param aListener a <code>EXPropertyDataUpdateListener</code> value.
     */
    public void addPropertyDataUpdateListener (EXPropertyDataUpdateListener aListener);
    /**
     * @param aListener a <code>EXPropertyDataUpdateListener</code> value.
     */
    public void removePropertyDataUpdateListener (EXPropertyDataUpdateListener aListener);
}
