package com.zallador.fresno.base.gui.tc.editor;

// TCConnectionConfigTest
//
// Interface to a generic connection configuration tool test. Consumers of 
// TCConnectionTestPanel must implement this interface before passing
// themselves to TCConnectionTestPanel. When the user clicks the Test button,
// runTest() will be called.

public interface TCConnectionConfigTest
{
  /**
   * Called when the Test button of TCConnectionTestPanel is clicked.
   */
  public void runTest();
}
