package com.zallador.fresno.base.gui.tc.custom;

import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

/**
 * The TCFlatButton is a flat button to be used in Java 
 * programs.<br>
 * In contrast to a normal button, a TCFlatButton 
 * <ul>
 * <li>shows its border only while the mouse is hovering over it 
 * <li>never receives the focus.
 * </ul>
 *
 * @see         javax.swing.JButton
 */
public class TCFlatButton extends TCButton
{

   /**
    *
    *  Creates a flat button with an image icon.
    */

  public TCFlatButton(Icon icon)
  {
      super(icon);
  }
//------------------------------------------------------------------------------

   /**
    *
    *  Creates a flat button with a text.
    */

    public TCFlatButton(String name)
    {
        super(name);
    }


   /*
    * Initialize data fields
    */
    public void initButton()
    {
        setRequestFocusEnabled(true);

        setMargin(new Insets(1, 1, 1, 1));
        // The border starts hidden; mouseEntered shows it while the pointer is over an enabled
        // button.
        setBorderPainted(false);
        // The button is its own mouse listener, so the mouseEntered and mouseExited overrides
        // below switch the border.
        addMouseListener(this);
    }
    //------------------------------------------------------------------------------


   /**
    * Enables the button to be selected
    *
    * @param     b the new button state. False disables the button, and true enables it.
    */
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        // A button disabled while the pointer is over it would keep its hover border; this check
        // removes it at once.
        if ( (b == false) && (isBorderPainted()) )
        {
            setBorderPainted(false);
            repaint();
        }
    }
//------------------------------------------------------------------------------

   /**
    * Specifies if this button is focus traversable.
    * Returns false to prevent this button from receiving
    * focus through normal keyboard navigation.
    *
    * @return     false 
    */
    public boolean isFocusTraversable()
    {
        return false;
    }
    //------------------------------------------------------------------------------

   /**
    * Prevents this button from ever having focus.
    * Always returns false.
    *
    * @return     false 
    */
    public boolean hasFocus()
    {
        return false;
    }
    //------------------------------------------------------------------------------
   
   /**
    * Allow border to appear when mouse enters the button's area.
    * This method should not be called by programs.
    */
    public void mouseEntered(MouseEvent e)
    {
        // The isEnabled check keeps a disabled button flat on hover, which matches how
        // setEnabled(false) clears the border.
        if ( (isBorderPainted() == false) && (isEnabled() == true) )
        {
            setBorderPainted(true);
            repaint();
        }
    }
    //------------------------------------------------------------------------------
   
   /**
    * Prevent the border from appearing when the mouse exits the button's area.
    * This method should not be called by programs.
    */
    public void mouseExited(MouseEvent e)
    {
        // The border is cleared on exit whether or not the button is enabled, so no hover border
        // outlives the pointer.
        if ( isBorderPainted() == true )
        {
            setBorderPainted(false);
            repaint();
        }
    }
    //------------------------------------------------------------------------------
   

} // end TCFlatButton
