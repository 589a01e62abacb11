/*
 * Lays out a labelled, scrollable text pane: the label sits at the top with a 5-pixel gap below
 * it, and the scroll pane holding the text pane fills the rest.
 */
package com.zallador.fresno.base.gui.tc.editor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class TCTextPanePanel extends JPanel
{
    public TCTextPanePanel(String label, int mnemonic, String text)
    {
        setLayout(new BorderLayout());
        lbTextPane.setText(label);
        lbTextPane.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
        lbTextPane.setDisplayedMnemonic(mnemonic);
        // setLabelFor ties the label's mnemonic to the text pane; a null text leaves the pane
        // empty.
        lbTextPane.setLabelFor(tpTextPane);
        add(lbTextPane, BorderLayout.NORTH);
        spTextPane.setOpaque(true);
        add(spTextPane, BorderLayout.CENTER);
        spTextPane.getViewport().add(tpTextPane);
        if (text != null)
            tpTextPane.setText(text);
    }

    /**
     * Field initializers run before the constructor body, so these components exist when the
     * constructor configures them.
     */
    JLabel lbTextPane = new JLabel();
    JScrollPane spTextPane = new JScrollPane();
    JTextPane tpTextPane = new JTextPane();
}
