package com.zallador.fresno.base.gui.tc.custom;

import javax.swing.Icon;

/**
 * <code>TCIconAccessor</code> interface to get and set icon.
 */
public interface TCIconAccessor
{
  /**
   * Gets the icon.
   * @return the icon
   */
   public Icon getIcon();

  /**
   * Sets the icon.
   * @param icon The icon to set
   */
   public void setIcon(Icon icon);


  /**
   * Gets a string representation.
   * @return the string representation
   */
    public String toString();
}
