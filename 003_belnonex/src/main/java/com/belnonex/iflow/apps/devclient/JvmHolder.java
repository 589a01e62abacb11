package com.belnonex.iflow.apps.devclient;

import java.applet.Applet;
import java.awt.Color;

/**
* This class is used for the java plugin version as an applet.
*/

public class JvmHolder extends Applet {
  public JvmHolder() {
  }

  /**
   * Only paints white; this applet holds no components or state.
   */
  public void init() {
    setBackground(Color.WHITE);
  }
}
