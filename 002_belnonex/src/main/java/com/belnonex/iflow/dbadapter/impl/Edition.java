/*
 * Two fixed Edition instances, told apart only by identity; the constructor stores nothing.
 */
package com.belnonex.iflow.dbadapter.impl;

public class Edition
{
  public static final Edition ADVANCED_EDITION = new Edition(1);
  public static final Edition ENTERPRISE_EDITION = new Edition(2);

  private Edition(int edition)
  {
  }
}
