package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCPresentationController;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.event.TCCancelListener;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JInternalFrame;

/**
 *
 * Base class for TC internal frames.
 * It registers itself as cancel listener, notifies the presentation controller
 * when it is opened and disposed, and can launch a web browser for help pages.
 */


public abstract class TCInternalFrame extends JInternalFrame implements TCCancelListener
{
	
   /**
    *  Default constructor
    */

    public TCInternalFrame()
    {
        this(null);
    }
//-------------------------------------------------------------------------

   /**
    *  Constructs an instance of this class with a specified title
    *  in a resizable, closable, maximizable,
    *  iconifiable fashion.
    *
    * @param title     the title of this frame
    *
    */
    public  TCInternalFrame(String title)
    {
        this(title, true, true, true, true);
    }
//-------------------------------------------------------------------------

   /**
    *  Constructs an instance of this class with a specified title
    *  in the user-specified forms of resizability, closability,
    *  maximizability and iconifiability.
    *
    * @param title           the title of this frame
    * @param isResizable     if true, the frame is resizable
    * @param isClosable      if true, the frame is closable
    * @param isMaximizable   if true, the frame is maximizable
    * @param isIconifiable   if true, the frame is iconifiable
    */
    public TCInternalFrame(String title, boolean isResizable, boolean isClosable,
                           boolean isMaximizable, boolean isIconifiable)
    {
        super(title, isResizable, isClosable, isMaximizable, isIconifiable);

        // init runs after the field initializers, so the _controller value it stores is not reset
        // to null afterwards.
        init();
    }
    //-------------------------------------------------------------------------
   private void init()
   {
       TCUtils.registerCancelListener(this);

		getContentPane().setLayout(new BorderLayout(0,0));

	   // If getting the controller throws NullPointerException, construction goes on without a
	   // controller, and dispose then skips the matching post action.
	   try {
	       _controller = TCApp.getPresentationController();
		   if (_controller != null)
		        _controller.PreModalDialogBoxAction();
	   }catch(NullPointerException npe)
	   {
	   } 
   }
    //------------------------------------------------------------------------ 

	   public void dispose()
	   {
	   	
	   	System.out.println("\n %> entered TCInternalFrame's dispose() method!");
	   	
	   	if (_controller != null)
	   	{
	   	     // This pairs with the PreModalDialogBoxAction call made in init, and it runs before
	   	     // the frame itself is disposed.
	   	     _controller.PostModalDialogBoxAction();
	   	     _controller = null;
	   	}
	   	 
		   super.dispose();	   	
	   	
	   }    
	   
	   
    //------------------------------------------------------------------------ 
    	
    public void launchWebBrowser(String url)
    {
		if(_helpUrlRoot == null)
		{
			// While the property is unset, it is read again on every call.
			_helpUrlRoot = System.getProperty("sag.fresno.docs.root");			
		}
		String fullyQualifiedUrl = (new StringBuffer()).append(_helpUrlRoot).append("/").append(url).toString();
		try
		{
			// Runtime.exec(String) splits the command on whitespace, so a URL containing spaces
			// reaches the start command as several arguments.
			Runtime.getRuntime().exec((new StringBuffer()).append("cmd /c start ").append(fullyQualifiedUrl).toString());
		}
		catch(IOException ioe)
		{
			 // A launch failure is only printed; the caller is not told.
			 System.out.println((new StringBuffer()).append("ioe = ").append(ioe).toString());
			 ioe.printStackTrace();
		}	
    }
 
   private TCPresentationController _controller =  null;
   private String _helpUrlRoot = System.getProperty("sag.fresno.docs.root");	
    
    

} // end TCInternalFrame
