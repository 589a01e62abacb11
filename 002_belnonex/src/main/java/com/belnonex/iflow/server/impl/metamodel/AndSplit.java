/*
 * Node type that only passes its constructor arguments up to ActivityType and inherits its
 * validation.
 */
package com.belnonex.iflow.server.impl.metamodel;

public class AndSplit extends ActivityType {

  public AndSplit(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
      boolean hasEpilogScript) {
    super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
  }
}
