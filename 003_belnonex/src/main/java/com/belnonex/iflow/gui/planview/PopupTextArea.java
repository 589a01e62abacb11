/*
 * Adds a right-click menu of Cut, Copy, Paste and Select All to a multi-line text area. Menu
 * labels come from the message catalog, but each item's action command is the untranslated key, so
 * actionPerformed matches fixed strings whatever the locale and forwards to the matching
 * JTextComponent editing method.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

/**
 * Simple extension of JTextArea to add right click
 * menu.
 */
public class PopupTextArea extends JTextArea implements ActionListener {

    private JPopupMenu popup = new JPopupMenu();
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    public PopupTextArea() {
        JMenuItem menuitem;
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
        // Makes the text area the menu's invoker before any show call.
        popup.setInvoker(this);

        addMouseListener( new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {}
            // The popup trigger is tested on both press and release because platforms differ on
            // which of the two events carries it.
            public void mousePressed(MouseEvent me) {
                if(me.isPopupTrigger())
                    popup.show( me.getComponent(), me.getX(), me.getY() );
            }
            public void mouseReleased(MouseEvent me) {
                if(me.isPopupTrigger())
                    popup.show( me.getComponent(), me.getX(), me.getY() );
            }
        });
    }

    /**
     * Delegates to getCaretPosition, the character offset of the caret, which is 0 for empty text.
     */
    public int getCaretPos() {
        return getCaretPosition();
    }

    public void actionPerformed(ActionEvent ae) {
        // Commands other than the four set above are ignored.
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
