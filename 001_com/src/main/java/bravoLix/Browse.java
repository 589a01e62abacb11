/*
 * Standalone UDDI browse window: main sets the look and feel and calls display, which builds a
 * frame with a browser panel pointed at one local inquiry server and a button bar below. The bar
 * shows OK, Cancel and Help; OK prints the WSDL URL the browser panel reports, and Cancel exits.
 */
package bravoLix;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.zallador.xbridge.gui.exc.editor.EXUDDIBrowserPanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Browse
	extends Base
{
    public static void main( String[] args )
    {
        // Any look-and-feel failure is ignored, leaving the default look and also skipping the
        // Jide extension install.
        try 
        {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
            LookAndFeelFactory.installJideExtension(); 
        } catch( ClassNotFoundException e ) {
        } catch( InstantiationException e ) {
        } catch( IllegalAccessException e ) {
        } catch( UnsupportedLookAndFeelException e ) {
        }

        Browse _browse = new Browse();
        _browse.display();
    }
    
    public void display()
    {        
    	super.display();
    	
        _frame = new JFrame("UDDI Browse");
        
        _frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        _browsePanel = new EXUDDIBrowserPanel( _frame );
        _frame.getContentPane().add( _browsePanel, BorderLayout.CENTER );
        _browsePanel.setVisible( true );
        _frame.setSize( 900, 600);
        
        ArrayList queryServerList = new ArrayList();
        queryServerList.add(new String( "http://localhost:9090/juddi/inquiry" ));
        _browsePanel.setUDDIQueryServerList( queryServerList );
        
        // Cancel stays because false means not hidden, and Apply is removed, so the Browse label
        // is never shown.
        super.createOKCancelApplyHelpPanel( new String("Browse"), false, false );
        
        _frame.getContentPane().add( _ochPanel, BorderLayout.SOUTH );
        
        _frame.setVisible(true);
        _frame.show();
    }

    public void actionOnApply(AWTEvent e)
    {
    }
    
    public void actionOnHelp(AWTEvent e)
    {
        super.actionOnHelp(e);
    }
 
    /**
     * Overrides Base so OK prints the result instead of exiting; the window stays open.
     */
    public void actionOnOk(AWTEvent e)
    {
    	System.out.println( " wsdl url return " + _browsePanel.getWSDLURL() );
    }

    public void actionOnCancel(AWTEvent e)
    {
    	super.actionOnCancel(e);
    }

    private EXUDDIBrowserPanel _browsePanel;
    protected boolean _okPressed = false;
    
    JFrame        _frame;    
}
