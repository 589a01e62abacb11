/*
 * Opens a properties dialog for a configuration, either for the element selected in the tool state
 * or for any accessor a caller supplies. Menu actions and double-clicks both lead to
 * launchDefaultProperties, which builds an accessor for the selected key, and every launch
 * overload funnels into the four-argument form. That form reads the configuration's key name
 * through the accessor, works out whether the dialog is read-only, and shows it under a wait
 * cursor on the application frame.
 */
package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.TCState;
import com.zallador.fresno.base.gui.tc.accessor.TCBeanAccessor;
import com.zallador.fresno.base.gui.tc.accessor.TCConfigAccessor;
import com.zallador.fresno.base.gui.tc.editor.TCPropertiesTabPanel;
import com.zallador.fresno.base.gui.tc.view.TCFrame;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class TCPropertiesAction extends TCAbstractAction implements MouseListener
{

public void actionPerformed(ActionEvent e)
{
  launchDefaultProperties();
}

// MouseListener implementation if Action wants to listen to mouse
public void mousePressed(MouseEvent e)
{
  // Only a double-click with the first button and no other modifier flags opens the dialog,
  // because the modifiers are compared for exact equality.
  if ((e.getModifiers() == MouseEvent.BUTTON1_MASK) && (e.getClickCount() == 2)) {
    launchDefaultProperties();
  }
}

public void mouseClicked(MouseEvent e)
{
}

public void mouseUp(MouseEvent e)
{
}

public void mouseDown(MouseEvent e)
{
}

public void mouseReleased(MouseEvent e)
{
}

public void mouseEntered(MouseEvent e)
{
}

public void mouseExited(MouseEvent e)
{
}

/**
 * Launches the Properties dialog for the selected element
 */
public static void launchDefaultProperties()
{
  TCState state = TCApp.getToolState();
  if (state != null) {
    ElementKey key = state.getSelectedElementKey();
    // With no tool state or no selected element, nothing happens.
    if (key != null) {
      TCConfigAccessor accessor = new TCConfigAccessor(TCApp.getProject(), key);
      launchPropertiesDialog(accessor);
    }
  }
}

/**
 * Launches a Properties dialog
 */
public static void launchPropertiesDialog(TCBeanAccessor accessor)
{
  launchPropertiesDialog(accessor, null, false);
}

/**
 * Launches a Properties dialog
 */
public static void launchPropertiesDialog(TCBeanAccessor accessor, boolean forceReadOnly)
{
  launchPropertiesDialog(accessor, null, forceReadOnly);
}

/**
 * Launches a Properties dialog
 */
public static void launchPropertiesDialog(TCBeanAccessor accessor, ActionListener listener)
{
  launchPropertiesDialog(accessor, listener, false);
}

/**
 * Launches a Properties dialog
 */
public static void launchPropertiesDialog(TCBeanAccessor accessor, ActionListener listener, boolean forceReadOnly)
{
  if (accessor != null) {
    TCState state = TCApp.getToolState();
    if (state != null) {
      String cfgName="";
		try {
    	// The bean is fetched only to read its key name for the dialog and is handed back with
    	// cancelBean. If fetching fails, the name keeps its initial value and the dialog still
    	// opens.
    	Object accBean = accessor.getBean(true);
    	
		cfgName = ((Config)accBean).getKey().toString();
		System.out.println("\n %> cfgName = "+cfgName);
		accessor.cancelBean(accBean);
		}catch (TCException tce) {
			System.out.println("\n %> TCE = "+tce);
		}
		
      // The dialog is read-only when the project is not writable, or whenever the caller forces
      // it.
      boolean isReadOnly = !state.isProjectWritable();
      if (forceReadOnly) {
        isReadOnly = true;
      }
      
      TCFrame frame = TCApp.getApp().getFrame();
      if (frame != null) {
        Cursor oldCursor = frame.getCursor();
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        TCPropertiesTabPanel.launch(TCApp.getApp().getFrame(),cfgName, accessor, isReadOnly, null, listener);
        frame.setCursor(oldCursor);
      }
    }
  }
}
}
