/*
 * Shows an error dialog with an icon, a title line, a one-line message and a read-only scrolling
 * area of detail lines, all placed with absolute bounds around a 400-pixel message width. The OK
 * button only hides the dialog. addNotify enlarges the window once by its insets so the set size
 * becomes the content size.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.planview.FormTab;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DialogWithDetailsArea extends JDialog {

	private static final long serialVersionUID = 1L;

    private static final String ICON_PATH = "images/errormsg.gif";

    private int MSG_STRING_WIDTH = 400;

    private final String rtnCode = "\n";
    private boolean frameSizeAdjusted = false;

    private MessageCatalog msgCat =  new MessageCatalog(
        "com.belnonex.iflow.common.locale.DevMgrStrings");

    public DialogWithDetailsArea(Frame parent, String title, String message1, Vector message2){
    	super(parent);
    	// With no layout manager every component needs explicit bounds, and the coordinates below
    	// are all derived from MSG_STRING_WIDTH.
    	getContentPane().setLayout(null);

        // The icon is resolved relative to FormTab's class; if it is not found, the label shows no
        // icon.
        URL imgURL = FormTab.class.getResource(ICON_PATH);
        ImageIcon icon = null;

        if (imgURL != null) {
            icon = new ImageIcon(imgURL);
        }

        // icon
        JLabel iconLabel = new JLabel();
	    iconLabel.setIcon(icon);
	    iconLabel.setBounds(8, 10, 32, 32);

	    this.getContentPane().add(iconLabel);

	    // title
	    JLabel titleLabel = new JLabel(title);
	    titleLabel.setBounds(48, 8, MSG_STRING_WIDTH, 18);

	    this.getContentPane().add(titleLabel);

	    // message1
	    JLabel messageLabel1 = new JLabel(message1);
	    messageLabel1.setBounds(48, 34, MSG_STRING_WIDTH, 18);

	    this.getContentPane().add(messageLabel1);

	    // message2
	    JTextArea detailroTextArea = new JTextArea();
	    detailroTextArea.setEditable(false);


	    // Each detail entry becomes one line; entries must be Strings, and a null vector throws
	    // NullPointerException here.
	    for(int i=0; i < message2.size(); i++){
	    	detailroTextArea.append((String)message2.get(i));
	    	detailroTextArea.append(rtnCode);
	    }

	    JScrollPane jscroll = new JScrollPane(detailroTextArea);
	    jscroll.setBounds(8, 60, MSG_STRING_WIDTH + 40, 150);

	    this.getContentPane().add(jscroll);

	    // OK button
	    JButton btn = new JButton(msgCat.getMsg("OK"));
	    // Centers the 100-pixel button under the scroll area: (8 + 400 + 40 + 8) / 2 - 50 = 178,
	    // so the button spans 178 to 278 around the midpoint 228.
	    btn.setBounds( (8 +  MSG_STRING_WIDTH + 40 + 8)/2  - 50, 218, 100,  20);

	    this.getContentPane().add(btn);
	    btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // The dialog is hidden, not disposed, so the same instance can be shown again.
               setVisible(false);

            }
	    });

	    // data & dialog settings
	    setSize(MSG_STRING_WIDTH + 56 , 246);
        setResizable(false);
        setLocationRelativeTo(parent);

    }


    public void addNotify() {
        // The size is read before super.addNotify creates the native window, after which the
        // insets are known.
        Dimension size = getSize();
        super.addNotify();

        // The flag keeps the growth to one time, since addNotify runs again whenever the dialog is
        // made displayable anew; e.g. a 456 by 246 request grows by the frame borders only once.
        if (frameSizeAdjusted) {
            return;
        }

        frameSizeAdjusted = true;

        Insets insets = getInsets();
        setSize(insets.left + insets.right + size.width, insets.top +
            insets.bottom + size.height);
    }
}
