/*
 * Prints or previews the list shown on the output window's selected tab, choosing the mode from
 * the action command of the popup item. The owning window shows a wait cursor while the print
 * manager runs, and the previous cursor is put back afterwards.
 */
package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.report.TCPrintManager;
import com.zallador.fresno.base.gui.tc.view.TCOutputWindow;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JList;

public class TCOutputWindowPrintAction extends TCAbstractAction
{

/**
 * Constant for the Normal print mode.
 */
private static final String PRINT_MODE = "PopupMenu.OutputWindow.Print";

/**
 * Constant for the PrintPreview mode.
 */
private static final String PRINT_PREVIEW_MODE = "PopupMenu.OutputWindow.PrintPreview";

public void actionPerformed(ActionEvent e)
{
  String actionCommand = e.getActionCommand();
  // Commands are matched ignoring case, and any other command does nothing.
  if (actionCommand.equalsIgnoreCase(PRINT_PREVIEW_MODE)) {
    print(true, e);
  } else if (actionCommand.equalsIgnoreCase(PRINT_MODE)) {
    print(false, e);
  }
}

private void print(boolean isPrintPreview, ActionEvent e)
{

  Window window = TCOutputWindowActionHelper.getWindowAncestor(e);
  if (window != null) {
    Cursor oldCursor = window.getCursor();
    window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    TCOutputWindow outputWindow = TCOutputWindowActionHelper.getOutputWindowAncestor(e);
    if (outputWindow != null) {
      int selectedIndex = outputWindow.getSelectedTab();
      // A selected index of -1 skips printing entirely.
      if (selectedIndex != -1) {
        JList list = outputWindow.getListByIndex(selectedIndex);
        if (list != null) {
          TCPrintManager.print(TCApp.getApp().getFrame(), list, isPrintPreview);
        }
      }
    }
    // The cursor is restored whether or not a list was printed, so a window with no list does not
    // keep the wait cursor.
    window.setCursor(oldCursor);
  }
}
}
