/*
 * Shared base for the UDDI tool windows: subclasses call display first, then
 * createOKCancelApplyHelpPanel, whose button panel calls back the actionOn methods here; OK and
 * Cancel exit the process unless overridden.
 */
package bravoLix;

import com.jidesoft.utils.Lm;
import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpListener;
import com.zallador.xbridge.gui.exc.custom.EXModifiable;

import java.awt.AWTEvent;
import java.awt.Dimension;

import javax.swing.JFrame;

abstract class Base
   implements TCOkCancelHelpListener, EXModifiable
{
    public TCOkCancelHelpPanel _ochPanel;
    public boolean _okPressed = false;

    public Base()
    {
    }
        
    public void display()
    {
        Lm.verifyLicense("Example Vendor", "Entire X Mediator Studio", "LICENSE_KEY_PLACEHOLDER");
    }
    
    /**
     * showCancel reaches the panel's hide-Cancel parameter, so true removes Cancel; Apply,
     * disabled when the panel creates it, is enabled here and takes buttonLabel as its text.
     */
    public void createOKCancelApplyHelpPanel( String buttonLabel, boolean showCancel, boolean showApply )
    {
        _ochPanel = new TCOkCancelHelpPanel( this, showCancel, showApply );
        _ochPanel.setApplyLabel(buttonLabel);
        _ochPanel.setMaximumSize( new Dimension(2000,40) );
        _ochPanel.setSize( new Dimension(100,40) );
        _ochPanel.setPreferredSize( new Dimension(100,40) );
        _ochPanel.setApplyEnabled(true);
    }

    public TCOkCancelHelpPanel getOKCancelApplyHelpPanel()
    {
        return _ochPanel;
    }
    
    /**
     * Needs createOKCancelApplyHelpPanel to have run first, since _ochPanel is null before that.
     */
    public void setModified( boolean isModified )
    {
        _ochPanel.setApplyEnabled(isModified);
    }
    
    public void actionOnOk(AWTEvent e)
    {
    	System.exit( 0 );
    }
    
    public void actionOnHelp(AWTEvent e)
    {
    }

    public void actionOnCancel(AWTEvent e)
    {
    	System.exit( 0 );
    }
    
    JFrame _frame;    
}
