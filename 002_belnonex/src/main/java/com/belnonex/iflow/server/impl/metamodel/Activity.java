/*
 * Concrete node type whose getActivityType returns the ActivityTypeValues entry for code 2,
 * instead of the base class's null.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;

public class Activity extends ActivityType {

  public Activity(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
      boolean hasEpilogScript) {
    super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
  }

  public ActivityTypeValues getActivityType() {
    return ActivityTypeValues.getFromInt(2);
  }
}
