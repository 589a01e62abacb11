/*
 * Standalone window for publishing to UDDI: display builds a publish panel given one local inquiry
 * server and one local publish server, then adds a button bar whose Apply button, labeled Publish,
 * runs the publish. Cancel is hidden and OK does nothing, so the window is left by closing the
 * frame, which exits the process.
 */
package bravoLix;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.zallador.xbridge.gui.exc.editor.EXUDDIPublishPanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Pub
   extends Base
{
    public static void main( String[] args )
    {
        // Look-and-feel errors are swallowed, so startup continues with the default look; if
        // setLookAndFeel throws, the Jide extension is not installed either.
        try 
        {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
            LookAndFeelFactory.installJideExtension(); 
        } catch( ClassNotFoundException e ) {
        } catch( InstantiationException e ) {
        } catch( IllegalAccessException e ) {
        } catch( UnsupportedLookAndFeelException e ) {
        }

        Pub _pub = new Pub();
        _pub.display();
    }
    
    public void display()
    {
    	super.display();
    	
        _frame = new JFrame("Publish to UDDI");
        
        _frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        _publishPanel = new EXUDDIPublishPanel( _frame , null);        
        _frame.getContentPane().add( _publishPanel, BorderLayout.CENTER );
        _publishPanel.setVisible( true );
        _frame.setSize( 900, 600);
        
        ArrayList queryServerList = new ArrayList();
        ArrayList publishServerList = new ArrayList();
        queryServerList.add(new String( "http://localhost:9090/juddi/inquiry" ));
        publishServerList.add(new String( "http://localhost:9090/juddi/publish" ));

        _publishPanel.setUDDIQueryServerList( queryServerList );
        _publishPanel.setUDDIPublishServerList( publishServerList );
        
        // Arguments true, true: Cancel is hidden, and Apply is kept and enabled with the label
        // Publish.
        super.createOKCancelApplyHelpPanel( new String("Publish"), true, true );
        
        _frame.getContentPane().add( _ochPanel, BorderLayout.SOUTH );
        
        _frame.setVisible(true);
    }

    public void actionOnApply(AWTEvent e)
    {  
    	// Apply is enabled again only when publish() returns true; a false result leaves it as it
    	// was.
    	if( _publishPanel.publish() )
        {
            _ochPanel.setApplyEnabled(true);       
        }
    	
    }
    
    public void actionOnOk(AWTEvent e)
    {
    }
    
    public void actionOnHelp(AWTEvent e)
    {
            super.actionOnHelp(e);
    }
 
    public void actionOnCancel(AWTEvent e)
    {
    	super.actionOnCancel(e);
    }

    private EXUDDIPublishPanel _publishPanel;
    protected boolean _okPressed = false;
    
    JFrame        _frame;    
}
