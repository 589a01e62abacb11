package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.util.DocRepositoryUtil;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.TextAreaEx;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;


/**
 * Absolute layout holding a script text area and a browse button. The button appends a script read
 * from the document repository.
 */
public class ScriptPanel
   extends PanelEx
   implements DocumentListener, ActionListener {

   // constants
   private static final int W0 = 10;
   private static final int W1 = 420;
   private static final int W2 = 120;

   private static final int H0 = 10;
   private static final int H1 = 24;
   private static final int H2 = 310;
   private static final int H3 = 28;

   private static final int X1 = W0;
   /**
    * X2 = 420 + 2*10 = 440, which puts the button one gap to the right of the text area.
    */
   private static final int X2 = W1+2*W0;

   private static final int Y1 = H0;
   private static final int Y2 = H0+H1;
   private static final int Y3 = 316;

   //
   // member definitions
   //

   // UI elements
   private JLabel
      _lblScript;

   private TextAreaEx
      _txtScript;

   private JButton
      _btnBrowse;

   private String
      _fileName;

   private DocRepository
      _docRepos; // bound at construction

   private boolean
      _editMode = false;   // determines enable state of controls

   // message catalog
   private MessageCatalog msgCat = new MessageCatalog ( "com.belnonex.iflow.common.locale.DevMgrStrings");

   //
   // method definitions
   //

   public ScriptPanel (DocRepository docRepos, boolean editMode)
   {
      // bind external parameters to members
      _docRepos = docRepos;
      _editMode = editMode;

      // initialize panel
      setLayout ( null);
      // Width 10+420+10+120+10 = 570. Height 10+24+310+10 = 354.
      setSize ( W0 + W1 + W0 + W2 + W0, H0 + H1 + H2 + H0);

      // script text field
      _lblScript = new JLabel ( msgCat.getMsg("SCRIPT_TEXT_KEY"));
      _lblScript.setBounds ( X1, Y1, W1, H1);
      add ( _lblScript);

      _txtScript = new TextAreaEx ();
      _txtScript.setBounds ( X1, Y2, W1, H2);
      add ( _txtScript);

      _btnBrowse = new JButton ( msgCat.getMsg("button.browse.text"));
      // On Solaris the button is 7 px taller, 35 instead of 28.
      if (WindowUtil.isUsingSolaris()) {
    	  _btnBrowse.setBounds ( X2, Y2, W2, H3+7);
      } else { 
    	  _btnBrowse.setBounds ( X2, Y2, W2, H3);
      }
      _btnBrowse.addActionListener ( this);
      add ( _btnBrowse);

      // adjust enable state
      if ((_docRepos == null) || (!_editMode))
      {
         _btnBrowse.setEnabled ( false);
         if (!_editMode)
            _txtScript.getJTextArea ().setEnabled ( false);
      }
   }

   //
   // interface definitions
   // to implement ActionListener and DocumentListener

   public void actionPerformed (ActionEvent e) {

      if (e.getSource() != _btnBrowse) {
         return;
      }
      
      // Null means cancelled or failed. On failure the error has already been shown. Retrieved
      // text is appended to the script, never replacing it.
      String value = retrieveScript(); 
      if (value != null) {
    	  _txtScript.getJTextArea ().append( value);
      }
   }

   /**
    * Gives the notification that an attribute or set of attributes changed.
    *
    * @param e
    *            the document event
    */
   public void changedUpdate (DocumentEvent e) {
  }

   /**
    * Gives notification that there was an insert into the document.
    *
    * @param e
    *            the document event
    */
   public void insertUpdate (DocumentEvent e) {
  }

   /**
    * Gives notification that a portion of the document has been removed.
    *
    * @param e
    *            the document event
    */
   public void removeUpdate (DocumentEvent e) {
  }

   //*************************************************
   // public methods
   //*************************************************

   public String getScript ()
   {
      return _txtScript.getJTextArea ().getText ();
   }

   public void setScript ( String script)
   {
      _txtScript.getJTextArea ().setText ( script);
   }

   //*************************************************
   // private methods
   //*************************************************
   private String retrieveScript ()
   {
      // Returns the text at the chosen repository path. Returns null on cancel or on any
      // exception, after logging it and showing an error dialog.
      Log.println ( 2, "ScriptPanel: retrieveScript ()");

      DirectoryDialog dlg = createDirectoryDialog ();

      if (dlg.isCancelled ()) {
         return null;
      } else {
         String path = dlg.getSelectedPath ();
         DocRepositoryUtil docReposUtil = new DocRepositoryUtil ( _docRepos);
         try {
            return docReposUtil.getStringFrom ( path);
         }
         catch ( Exception e) {
            Log.println ( 0, "ScriptPanel.retrieveScript: " + e);
            WindowUtil.errDlg ( 14606, e);
         }
      }

      return null;
   }

   private DirectoryDialog createDirectoryDialog ()
   {
      Frame parent = WindowUtil.getStudioFrame ();

      // If we are not in studio, then the parent frame will be null.
      // In this case, use the utility method getFrame()
      if (parent == null) {
         parent = WindowUtil.getFrame (this);
      }

      DirectoryDialog dlg = new DirectoryDialog (parent, true, _docRepos, true);
      dlg.setTitle ( msgCat.getMsg( "SELECT_SCRIPT_KEY"));

      WindowUtil.center (dlg);
      dlg.hideTitleField ();
      // The caller reads isCancelled and getSelectedPath as soon as this returns.
      dlg.show ();

      return dlg;
   }

}
