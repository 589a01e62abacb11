/*
 * Lets the user enter a duration as days, hours, minutes and seconds, and converts it to and from
 * one millisecond count. getTime folds the four fields into milliseconds. setTime splits a value
 * back across them and drops anything under one second. setEnabled passes the enabled state on to
 * every child component.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.TextFieldValidator;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;


public class RelativeTimePanel extends PanelEx {

   //
   // member definitions
   //

   // UI elements
   private JLabel
      _lblHeader,
      _lblDays,
      _lblHours,
      _lblMinutes,
      _lblSeconds;

   private JTextField
      _txtDays,
      _txtHours,
      _txtMinutes,
      _txtSeconds;

   // message catalog
   private MessageCatalog msgCat = new MessageCatalog ( "com.belnonex.iflow.common.locale.DevMgrStrings");

   //
   // method definitions
   //
   public RelativeTimePanel ()
   {
      // Create panel
      setLayout ( new GridLayout (1,9,2,0));

      // The grid is one row of nine cells with a 2-pixel horizontal gap, filled left to right in
      // add order: the header, then a field and its unit label for each unit.
      _lblHeader = new JLabel ();
      _lblHeader.setHorizontalAlignment ( SwingConstants.RIGHT);
      add ( _lblHeader);

      _txtDays = new JTextField ();
      // The days field gets bounds 0–36500, and the hour, minute and second fields get 0–23, 0–59
      // and 0–59, the same ranges setTime produces for them.
      new TextFieldValidator( _txtDays, 0, 36500);
      add ( _txtDays);
      _txtDays.setHorizontalAlignment ( SwingConstants.RIGHT);

      _lblDays = new JLabel (msgCat.getMsg("DAYS_KEY"), SwingConstants.LEFT);
      add ( _lblDays);

      _txtHours = new JTextField ();
      new TextFieldValidator( _txtHours, 0, 23);
      add ( _txtHours);
      _txtHours.setHorizontalAlignment ( SwingConstants.RIGHT);

      _lblHours = new JLabel ( msgCat.getMsg("HOURS_KEY"), SwingConstants.LEFT);
      add ( _lblHours);

      _txtMinutes = new JTextField ();
      new TextFieldValidator( _txtMinutes, 0, 59);
      add ( _txtMinutes);
      _txtMinutes.setHorizontalAlignment ( SwingConstants.RIGHT);

      _lblMinutes = new JLabel ( msgCat.getMsg("MINUTES_KEY"), SwingConstants.LEFT);
      add ( _lblMinutes);

      _txtSeconds = new JTextField ();
      new TextFieldValidator( _txtSeconds, 0, 59);
      add ( _txtSeconds);
      _txtSeconds.setHorizontalAlignment ( SwingConstants.RIGHT);

      _lblSeconds = new JLabel ( msgCat.getMsg("SECONDS_KEY"), SwingConstants.LEFT);
      add ( _lblSeconds);
   }

   public void setHeader( String label)
   {
      _lblHeader.setText ( label);
   }

   public long getTime ()
   {
      long days = 0;
      long hours = 0;
      long minutes = 0;
      long seconds = 0;

      // Each field is parsed on its own. A field that is not a number counts as 0, and the other
      // fields keep their values.
      days = parseField (_txtDays);
      hours = parseField (_txtHours);
      minutes = parseField (_txtMinutes);
      seconds = parseField (_txtSeconds);

      // Example: 1 day, 2 hours, 3 minutes and 4 seconds give ((1*24+2)*60+3)*60+4 = 93784
      // seconds, returned as 93784000 ms.
      return ((((days * 24 + hours) * 60 + minutes) * 60 + seconds) * 1000);
   }

   private static long parseField ( JTextField field)
   {
      try {
         // Empty or non-numeric text makes parseLong throw, so that field counts as 0.
         return Long.parseLong (field.getText ());
      }
      catch (NumberFormatException nfe) {
         return 0;
      }
   }

   public void setTime ( long time)
   {
      // Each step divides by the unit size in ms and keeps the remainder for the next unit;
      // 93784000 gives 1 day, 2 h, 3 min and 4 s.
      long days = time / (1000 * 60 * 60 * 24);
      time = time % (1000 * 60 * 60 * 24);
      long hours = time / (1000 * 60 * 60);
      time = time % (1000 * 60 * 60);
      long minutes = time / (1000 * 60);
      time = time % (1000 * 60);
      long seconds = time / 1000;

      _txtDays.setText (Long.toString (days));
      _txtHours.setText (Long.toString (hours));
      _txtMinutes.setText (Long.toString (minutes));
      _txtSeconds.setText (Long.toString (seconds));
   }
   
   public void setEnabled(boolean enable)
   {
	   super.setEnabled(enable);
	   Component[] list = getComponents();
	   JTextField tmp = null;
	   // Disabling a Swing container leaves its children enabled, so each child is set explicitly.
	   for(Component comp: list)
	   {
		   comp.setEnabled(enable);
	   }
   }
}
