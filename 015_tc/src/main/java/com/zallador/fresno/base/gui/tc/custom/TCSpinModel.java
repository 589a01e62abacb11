/*
 * Contract for a spinner model with several fields. One field is active at a time, and each field
 * ID owns a TCSpinRangeModel that TCSpinner reads and writes.
 */
package com.zallador.fresno.base.gui.tc.custom;

import javax.swing.event.ChangeListener;

public interface TCSpinModel
{
    int getFieldCount();
    int getActiveField();
    void setActiveField( int fieldID );
    void setNextField();
    void setPrevField();
    int[] getFieldIDs();
    void setFieldIDs( int[] fieldIDs );
    void setRange( int fieldID, TCSpinRangeModel range );
    TCSpinRangeModel getRange( int fieldID );
    void addChangeListener(ChangeListener l);
    void removeChangeListener(ChangeListener l);    
}
