/*
 * Builds the wizard's closing page in a one-column grid. The first row holds a finish icon when an
 * application instance exists. Below it is a read-only, word-wrapping text block showing the tip,
 * or, when the tip is null or empty, a localized default message filled in with the lowercased
 * display title.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class TCWizardFinishPanel extends TCPanel {

   /**
    * _counter holds the next grid row, so the text lands on row 1 after the icon or on row 0
    * without it.
    */
   TCWizardFinishPanel(String displayTitle, String tip) {
       super.setLayout( new GridBagLayout() );

       TCApp app = TCApp.getApp();
       if ( app != null ) {
           ImageIcon    icon = app.getImageIcon("WizardFinish.Icon");
           add( new JLabel(icon), new TCGridBagConstraints( 0,_counter,
							    1,1,
							    0,0,
							    GridBagConstraints.CENTER,
							    GridBagConstraints.NONE,
							    new Insets(35,0,5,0),
							    0,0) ); 
           _counter++;
       }

      // Without a finish tip, build a default message from the title.
       if ( (tip == null) || (tip.equals("")) ) {
           String message = _rm.getString("TCWizardFinishPanel.Created.Message"); 
          // displayTitle must be non-null whenever no tip is given, since it is lowercased here.
          Object[]  obj = { displayTitle.toLowerCase() };
           tip = MessageFormat.format(message, obj);
       }
       add( createLabel(tip), new TCGridBagConstraints( 0,_counter,1,1,
							0,0,
							GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,
							new Insets(10,10,5,10),
							0,0) );
       _counter++;
   }

   /**
    * A transparent, read-only JTextArea stands in for a label so long tips wrap at word
    * boundaries.
    */
   private JTextArea createLabel(String message) {
       JTextArea    label = new JTextArea(message);
       label.setFont( new Font("Dialog", Font.PLAIN, 16) );
       label.setOpaque(false);
       label.setDoubleBuffered(true);
       label.setEditable(false);
       label.setLineWrap(true);
       label.setWrapStyleWord(true);
       return label;
   }

   public String getTitle() {
      return _rm.getString("TCWizardFinishPanel.Finish.Label");
   }

   private int    _counter = 0;
   private ResourceManager _rm = TCApp.getResourceManager();
}
