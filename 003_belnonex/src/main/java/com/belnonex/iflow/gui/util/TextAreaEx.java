package com.belnonex.iflow.gui.util;

import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

/**
 * TextArea component for iFlowDevelop.
 * Set border and line break.
 */
public class TextAreaEx extends JScrollPane{
    // Text Area Field
    JTextArea _textArea = new JTextArea();

    public TextAreaEx(){
        _textArea.setLineWrap(true);
        _textArea.setWrapStyleWord(true);
        // The wrapping area is the scroll pane's view, so lines break at word boundaries within
        // the viewport width.
        getViewport().setView(_textArea);

        if(!WindowUtil.isUsingNetscape()){
            if (System.getProperty("os.name").equals("Solaris")) {
                // On Solaris, use an etched border instead of the TextField border
                setBorder(new javax.swing.border.EtchedBorder(EtchedBorder.LOWERED));
            } else {
                // A fresh JTextField supplies its look-and-feel border, so this area's frame
                // matches single-line fields.
                setBorder((new JTextField()).getBorder());
            }
        } else {
            // Under Netscape, use BevelBorder
            setBorder((new BevelBorder(BevelBorder.LOWERED)));
        }
    }

    /**
     * Set Font
     * @param newFont
     */
    public void setFont(Font newFont){
       // The superclass constructor can call setFont before _textArea is initialized, so null must
       // be tolerated. The font goes to the area, not the pane.
       if(_textArea != null){
           _textArea.setFont(newFont);
       }
    }

    /**
     * get JTextArea
     * @return txtArea text Area
     */
    public JTextArea getJTextArea(){
        return _textArea;
    }

}
