package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.view.TCOutputWindow;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * <b>This class is for internal Toolkit use.
 */
class TCOutputWindowActionHelper
{

/**
 * Returns the output window ancestor from the action event
 *
 * @return window ancestor
 */
static TCOutputWindow getOutputWindowAncestor(ActionEvent e)
{
  // Only a menu item sitting in a popup leads here; the popup's invoker is the component the menu
  // was opened on.
  JPopupMenu popup = getPopupMenuFromEvent(e);
  if (popup != null) {
    // Any other invoker gives null after a trace, so callers must check the result.
    if (popup.getInvoker() instanceof TCOutputWindow) {
      return (TCOutputWindow) popup.getInvoker();
    } else {
      TCApp.getApp().getTracer().traceString(5, "TCOutputWindowActionHelper:  Invoker is not TCOutput Window");
    }
  } else {
    TCApp.getApp().getTracer().traceString(5, "TCOutputWindowActionHelper: Popup is null.");
  }
  return null;
}

/**
 * Returns the windowAncestor from the action event.
 *
 * @return window ancestor
 */
static Window getWindowAncestor(ActionEvent e)
{
  JPopupMenu popup = getPopupMenuFromEvent(e);
  if (popup != null) {
    // Unlike getOutputWindowAncestor, any invoker is accepted and its containing window is
    // returned.
    Window window = TCUtils.getWindowAncestor(popup.getInvoker());
    return window;
  } else {
    return null;
  }
}

/**
 * Returns the popUpMenu that triggered the action
 *
 * @return the popup menu
 */
private static JPopupMenu getPopupMenuFromEvent(EventObject e)
{
  // A null event or a source other than a JMenuItem gives null. Otherwise the item's parent must
  // be a JPopupMenu.
  if ((e != null) && (e.getSource() instanceof JMenuItem)) {
    JPopupMenu popup = (JPopupMenu) ((JMenuItem) e.getSource()).getParent();
    return popup;
  } else {
    return null;
  }
}
}
