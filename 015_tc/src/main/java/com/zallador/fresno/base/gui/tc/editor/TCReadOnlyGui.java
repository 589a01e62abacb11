package com.zallador.fresno.base.gui.tc.editor;

/**
 * An interface for turning a gui passive
 */
public interface TCReadOnlyGui
{
  /**
   * sets the gui to read only
   */
  public void setReadOnly();
}
