package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.report.TCPrintManager;
import com.zallador.fresno.base.gui.tc.view.TCExplorer;
import com.zallador.fresno.base.gui.tc.view.TCFrame;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

/**
 * Prints the currently chosen tree/explorer view, but not any
 * further data for the element in selection.  For the purpose of
 * printing the entire report, use TCObjectPrintAction.
 */
public class TCExplorerPrintAction extends TCAbstractAction {

    /**
     * Sends the explorer straight to the printer, with no preview.
     */
    public void actionPerformed(ActionEvent e) {
    	printExplorer(false);
    }
    
    /**
     * Shared with TCExplorerPrintPreviewAction, which passes true. Nothing is printed when there
     * is no printable component.
     */
    public static void printExplorer(boolean isPreview) {
        JComponent[] components = getPrintableComponents();
        JComponent printableComponent = components[0];
        JComponent printableHeaderComponent = components[1];
        if (printableComponent != null) {
            // The header is optional; without one, the overload that takes no header is used.
            if (printableHeaderComponent != null) {
                TCPrintManager.print(TCApp.getApp().getFrame(), 
                			printableComponent, printableHeaderComponent, isPreview);
            } else {
                TCPrintManager.print(TCApp.getApp().getFrame(), 
                			printableComponent, isPreview);
            }
        }
    }

    /**
     * @return an array, the first element of which is the printable Component,
     * and the second of which is the printable header component, if any.
     * Elements 0 and/or 1 will be null if there is no such component to print.
     */
    static JComponent[] getPrintableComponents() {
         // Never returns null. Both slots start null and stay null when there is no frame or
         // explorer, and callers check the slots.
         JComponent[] components = new JComponent[2];
        
        /* We cannot use TCApp.getToolState().getSelected...() as this is
          * the tool area only, we need to find out which visual component the
          * ACTION can act on, not who the tool states in the app are currently
          * pointing to by default (The former must be explored here, the latter
          * is used in more specific actions).*/
          
		TCFrame frame = TCApp.getApp().getFrame();
		if(frame != null) {
			TCExplorer explorer = frame.getExplorer();
			if(explorer != null) {
                // The explorer may itself return null for either slot.
                components[0] = explorer.getPrintableComponent();
                components[1] = explorer.getPrintableHeaderComponent();
			}
		}
        return components;
    }
}
