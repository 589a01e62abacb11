package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCPresentationController;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.event.TCCancelListener;
import com.zallador.fresno.base.gui.tc.view.TCFrame;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public abstract class TCDialog extends JDialog 
        implements TCCancelListener {

    private String _helpUrlRoot = System.getProperty("sag.fresno.docs.root");

    public TCDialog() {
        this( (Frame) null );
    }

    /**
    * Constructs a top-level window w/o a title.
    *
    * @param parent the top level window that this dialog is (seems) modal to
    */
    public TCDialog( Frame parent ) {
        this( parent, (String) null );
    }

    /**
    * Constructs a top-level window w/ a title.
    *
    * @param parent the top level window that this dialog is (seems) modal to
    * @param title the title of the dialog box
    */
    public TCDialog( Frame parent, String title ) {
        // Always modal, whatever constructor is used.
        super( parent, title, true );
        init();
    }

    /**
     * Registers the dialog as cancellable and notifies the
     * presentation controller that a modal dialog is shown.
     */
    private void init() {
        TCUtils.registerCancelListener( this );
        getContentPane().setLayout( new BorderLayout( 0, 0 ) );
       
        try {
            _controller = TCApp.getPresentationController();           
            if ( _controller != null ) {
                // Notifies the controller before the dialog is used. dispose sends the matching
                // post-modal notice.
                _controller.PreModalDialogBoxAction();
            }                  
        } catch ( NullPointerException npe ) { }
        
    }

    /**
    * Sets the <code>Component</code>'s visibility.
    *
    * The code makes the dialog the size of its preferred size
    * and positions it centered relative to its parent.
    *
    * @see java.awt.Window#pack()
    */
    public void setVisible( boolean b ) {
        //-no pack() - just set it up to be the size we want
        setSize( getPreferredSize() );
        //-do this only when we are showing it
        if ( b )
            setLocationRelativeTo( getParent() );

        // Sized to its preferred size on every call, but only repositioned over the parent when
        // being shown.
        super.setVisible( b );
    }

  public void dispose() {
      if ( _controller != null ){
          _controller.PostModalDialogBoxAction();
          _controller = null;
      }
      super.dispose();
  }

    /**
    * Override this method if you want anything to happen when the user presses APPLY.
    */
    public void actionOnApply( AWTEvent e ){
    }

    /**
    * Launch default WebBrowser!!
    *
    * @param url    url to browse to!
    */
    public void launchWebBrowser(String url) {

        // Read again because the property may be set after this dialog was constructed.
        if (_helpUrlRoot == null) {
            _helpUrlRoot = System.getProperty("sag.fresno.docs.root");
        }

        String fullyQualifiedUrl = _helpUrlRoot + "/" + url;

        String osname = System.getProperty("os.name");

        // Matches os.name values that start with "Windows".
        if (osname.startsWith("Window")) {
            // Try to invoke the 'start' command directly.
            try {
                // The Windows start command opens the URL with the system's default handler. Only
                // IOException is caught here.
                Runtime.getRuntime().exec("cmd /c start " + fullyQualifiedUrl);
            }
            catch(IOException ioe) {
                System.out.println("ioe = " + ioe);
                ioe.printStackTrace();
            }
        }
        else {
            String helpNotSupported =
                    TCApp.getResourceManager().getString("TCDialog.HelpNotSupported.Message");

            TCFrame theFrame = TCApp.getApp().getFrame();

            // Without an application frame, the message is shown in a standalone dialog titled
            // with the OS name.
            if (theFrame == null) {
                JOptionPane.showMessageDialog(null, helpNotSupported, osname,
                        JOptionPane.ERROR_MESSAGE);
            }
            else {
                theFrame.showMessage(helpNotSupported);
            }
        }
    }
    
    /**
     * Field initializers run before the constructor body, so this null does not overwrite the
     * controller set in init().
     */
    private TCPresentationController _controller = null;
}
