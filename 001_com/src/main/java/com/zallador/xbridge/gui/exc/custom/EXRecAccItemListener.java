package com.zallador.xbridge.gui.exc.custom;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * Represents an implementer of ItemListener.
 */
public class EXRecAccItemListener implements ItemListener {

  /** The combo box showing the recently accessed items */
  private JComboBox _comboBox;

  private EXRecentlyAccessedInfo _recAccInfo;

  /**
   * This flag stops the removeAllItems, addItem and setSelectedItem calls in setTopItem from
   * re-entering itemStateChanged.
   */
  private boolean _addItem = false;

  /**
   * Constructor for the EXRecAccItemListener.
   */
  public EXRecAccItemListener(JComboBox comboBox, EXRecentlyAccessedInfo recAccInfo) {
    _comboBox = comboBox;
    _recAccInfo = recAccInfo;
  }

  /**
   * Invoked when an item has been selected or deselected. The code written for this method performs the operations that
   * need to occur when an item is selected (or deselected).
   */
  public void itemStateChanged(ItemEvent e) {
    if (_addItem)
      return;
    // A selection change fires both DESELECTED and SELECTED events; only SELECTED is handled.
    if (e.getStateChange() != ItemEvent.SELECTED)
      return;
    String s = (String) _comboBox.getSelectedItem();
    setTopItem(s);
  }

  public void setTopItem(String topItem) {
    // Null or blank entries are ignored.
    if (topItem == null || topItem.trim().length() <= 0)
      return;
    _addItem = true;
    _recAccInfo.addNewItem(topItem);
    _comboBox.removeAllItems();
    // The top of the stack is added first, so the most recent item appears first; a stack [a,b,c]
    // fills the box with c, b, a.
    for (int i = _recAccInfo.size() - 1; i > -1; i--) {
      String item = (String) _recAccInfo.elementAt(i);
      _comboBox.addItem(item);
    }
    _comboBox.setSelectedItem(topItem);
    _addItem = false;
  }

  public java.util.List getItems() {
    java.util.List items = new ArrayList();
    for (int i = _recAccInfo.size() - 1; i > -1; i--) {
      String item = (String) _recAccInfo.elementAt(i);
      items.add(item);
    }
    return items;
  }
}
