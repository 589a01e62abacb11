/*
 * Arrow definition type that only passes its constructor arguments up to ArrowType.
 */
package com.belnonex.iflow.server.impl.metamodel;

public class Arrow extends ArrowType {

  public Arrow(String name, int type, String description, boolean isTimer, boolean hasViewerScript,
      boolean hasServerScript) {
    super(name, type, description, isTimer, hasViewerScript, hasServerScript);
  }
}
