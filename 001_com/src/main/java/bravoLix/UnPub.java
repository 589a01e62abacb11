/*
 * Standalone UDDI unpublish window, built like the publish one: the unpublish panel gets one local
 * inquiry and one local publish server, and the Apply button, labeled Unpublish, runs the removal.
 * Unlike the publish window, Cancel is shown, and both OK and Cancel fall through to Base and exit
 * the process.
 */
package bravoLix;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.zallador.xbridge.gui.exc.editor.EXUDDIUnpublishPanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class UnPub
   extends Base
{
    public static void main( String[] args )
    {
        // Failures setting the system look and feel are ignored; the Jide extension is installed
        // only when that call succeeds.
        try 
        {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
            LookAndFeelFactory.installJideExtension(); 
        } catch( ClassNotFoundException e ) {
        } catch( InstantiationException e ) {
        } catch( IllegalAccessException e ) {
        } catch( UnsupportedLookAndFeelException e ) {
        }

        UnPub _unpub = new UnPub();
        _unpub.display();
    }
    
    public void display()
    {
    	super.display();
    	
        _frame = new JFrame("UDDI Unpublish");
        
        _frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        _unpublishPanel = new EXUDDIUnpublishPanel( _frame , null);        
        _frame.getContentPane().add( _unpublishPanel, BorderLayout.CENTER );
        _unpublishPanel.setVisible( true );
        _frame.setSize( 900, 600);
        
        ArrayList queryServerList = new ArrayList();
        ArrayList publishServerList = new ArrayList();
        queryServerList.add(new String( "http://localhost:9090/juddi/inquiry" ));
        publishServerList.add(new String( "http://localhost:9090/juddi/publish" ));

        _unpublishPanel.setUDDIQueryServerList( queryServerList );
        _unpublishPanel.setUDDIPublishServerList( publishServerList );
        
        // Arguments false, true: Cancel is kept, and Apply is kept, enabled and relabeled
        // Unpublish.
        super.createOKCancelApplyHelpPanel( new String("Unpublish"), false, true );
        
        _frame.getContentPane().add( _ochPanel, BorderLayout.SOUTH );
        
        _frame.setVisible(true);
    }

    public void actionOnApply(AWTEvent e)
    {  
    	// On a true result from unpublish() Apply is enabled again; on false it keeps its current
    	// state.
    	if( _unpublishPanel.unpublish() )
        {
            _ochPanel.setApplyEnabled(true);       
        }
    	
    }
    
    /**
     * Delegates to Base, so OK exits without running the unpublish.
     */
    public void actionOnOk(AWTEvent e)
    {
    	super.actionOnOk(e);
    }
    
    public void actionOnHelp(AWTEvent e)
    {
            super.actionOnHelp(e);
    }
 
    public void actionOnCancel(AWTEvent e)
    {
    	super.actionOnCancel(e);
    }

    private EXUDDIUnpublishPanel _unpublishPanel;
    protected boolean _okPressed = false;
    
    JFrame        _frame;    
}
