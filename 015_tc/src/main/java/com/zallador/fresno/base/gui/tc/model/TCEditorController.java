package com.zallador.fresno.base.gui.tc.model;

/**
 * This class controls the realtionship between the listerners and the
 * model.  It is responsible for notifying them and performing cordination.
 */

public interface TCEditorController
    extends TCNodeSelectionListener, TCNodeUpdateListener, EXPropertySelectionController
  {
    /**
     * Besides the property listener methods from EXPropertySelectionController, controllers also
     * register node selection and node update listeners.
     */
    public void addNodeSelectionListener(TCNodeSelectionListener aListener);
    public void addNodeUpdateListener(TCNodeUpdateListener aListener);
    
    public void removeNodeSelectionListener(TCNodeSelectionListener aListener);
    public void removeNodeUpdateListener(TCNodeUpdateListener aListener);
}
