package com.zallador.xbridge.gui.exc.custom;

import java.util.List;
import java.util.Stack;

/**
 * This class contains the recently accessed items, the most recent one on top.
 */
public class EXRecentlyAccessedInfo extends Stack {

  /**
   * Creates an empty EXRecentlyAccessedInfo object.
   */
  public EXRecentlyAccessedInfo() {
    super();
  }

  /**
   * Creates an EXRecentlyAccessedInfo object from a list whose first element is the most recent item.
   */
  public EXRecentlyAccessedInfo(java.util.List info) {
    if (info != null && info.size() > 0) {
      // Pushing from last to first leaves the list's first element on top; ["a","b"] gives peek()
      // "a".
      for (int i = info.size() - 1; i > -1; i--) {
        String item = (String) info.get(i);
        push(item);
      }
    }
  }

  public void addNewItem(String item) {
    // A duplicate is removed first, so each item appears only once and moves to the top; the stack
    // has no size limit.
    if (contains(item)) {
      remove(item);
    }
    push(item);
  }

  public String getTopItem() {
    if (size() > 0) {
      String topItem = (String) peek();
      return topItem;
    }
    return null;
  }
}
