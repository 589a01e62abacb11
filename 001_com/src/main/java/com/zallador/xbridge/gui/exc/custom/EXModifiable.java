package com.zallador.xbridge.gui.exc.custom;

/**
 * Represents a contract that the Document panel expects the modifiable component to abide. The editable combobox in the
 * Document panel can do some work when in editor modifies its value for the first time. The Document panel can decide
 * the timing to setModified based on the logic in the panel.
 */
public interface EXModifiable {
  /** Marks the Modification flag of the component implementor */
  public void setModified(boolean changed);

}
