/*
 * Gives a single-line text field the same right-click menu and dispatch as PopupTextArea:
 * translated labels, untranslated action commands, and a menu shown on whichever mouse event the
 * platform treats as the popup trigger.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Simple extension of JTextField to add right
 * click menu.
 */
public class PopupTextField extends JTextField implements ActionListener {

    private JPopupMenu popup = new JPopupMenu();
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    public PopupTextField() {
        JMenuItem menuitem;
        // The English key doubles as action command, so changing a label in the catalog does not
        // affect dispatch, but changing a key here must be matched in actionPerformed.
        popup.add(menuitem = new JMenuItem(msgCat.getMsg("Cut")));
        menuitem.setActionCommand("Cut");
        menuitem.addActionListener(this);
        
        popup.add(menuitem = new JMenuItem(msgCat.getMsg("Copy")));
        menuitem.setActionCommand("Copy");
        menuitem.addActionListener(this);

        popup.add(menuitem = new JMenuItem(msgCat.getMsg("Paste")));
        menuitem.setActionCommand("Paste");
        menuitem.addActionListener(this);
       
        popup.addSeparator();
        
        popup.add(menuitem = new JMenuItem(msgCat.getMsg("Select All")));
        menuitem.setActionCommand("Select All");
        menuitem.addActionListener(this);
        
        popup.setInvoker(this);

        addMouseListener( new MouseAdapter() {
            // Both press and release are checked since some platforms raise the trigger on press
            // and others on release.
            public void mousePressed(MouseEvent me) {
                if(me.isPopupTrigger())
                    popup.show( me.getComponent(), me.getX(), me.getY() );
            }
            public void mouseReleased(MouseEvent me) {
                if( me.isPopupTrigger() )
                    popup.show( me.getComponent(), me.getX(), me.getY() );
            }
        });
    }

    public void actionPerformed(ActionEvent ae) {
        // Cut, copy and paste use the system clipboard through JTextComponent; any other command
        // falls through with no effect.
        if( ae.getActionCommand().equals("Cut") )
            cut();
        else if( ae.getActionCommand().equals("Copy") )
            copy();
        else if( ae.getActionCommand().equals("Paste") )
            paste();
        else if( ae.getActionCommand().equals("Select All") )
            selectAll();
    }
}
