/*
 * Provides a WSDL location field whose type button cycles through the action commands E, C and V,
 * and whose extra button opens a modal UDDI browser only in C mode. Pressing Browse builds the
 * browser dialog with an OK/Help button panel that calls back into this object. The dialog's show
 * blocks until a callback disposes it, after which actionPerformed restores the look and feel and
 * re-enables the button. OK copies the WSDL URL chosen in the browser into the field's text, and
 * the drop-down is filled from getUDAList when the field is built.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.gui.planview.SetDialogLookAndFeel;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;
import com.jidesoft.plaf.LookAndFeelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.UIManager;

public class UddiWsdlLocation extends ActionEditorField implements com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpListener, com.zallador.xbridge.gui.exc.custom.EXModifiable{

    private static final long serialVersionUID = 1L;
    private final JDialog parentDialog;
    private final WFSession wfs;
    /**
     * Recreated on every Browse; the callbacks dispose whichever dialog was built last.
     */
    private JDialog brwDlg;
   
    private final static String BROWSE_BUTTON_TEXT = "Browse...";
    private final static String BUTTON_EXPRESSION = "A+B...";
    
    private TCOkCancelHelpPanel ochPanel;
    private com.zallador.xbridge.gui.exc.editor.EXUDDIBrowserPanel browsePanel;
    private final com.belnonex.iflow.common.locale.MessageCatalog msgCat = 
        new com.belnonex.iflow.common.locale.MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    
    /** Creates a new WSDL location field with a UDDI browse button. */
    public UddiWsdlLocation(WFSession wfs, Plan plan, DocRepository rep, JDialog parentDialog){
        super(wfs, plan, rep);
        this.parentDialog = parentDialog;
        this.wfs = wfs;
        // Both branches build the same UI; only C mode leaves the Browse button enabled.
        if(btnType.getActionCommand().equals("C")){
            buildUI();
            btnExp.setEnabled(true);
        }else{
            buildUI();
            btnExp.setText(msgCat.getMsg(BROWSE_BUTTON_TEXT));
            btnExp.setEnabled(false);
        }
    }

    private void buildUI() {
        btnExp.setMinimumSize(new Dimension(82, 25));
        btnExp.setText(msgCat.getMsg(BROWSE_BUTTON_TEXT));
        btnExp.setEnabled(true);
        
        List udaList = getUDAList();
//        clear or initialize the list before populating it
        if ((udaList != null) && !udaList.isEmpty()) {
            cbxValue.removeAllItems();
            for (Iterator it = udaList.iterator(); it.hasNext();) {
                 String s = (String)it.next();
                 cbxValue.addItem(s);
             }
         }
    } 
    
    public void actionPerformed(ActionEvent event) { 
        Object src = event.getSource();
        // Only the button showing the Browse label opens the browser; with the A+B... label the
        // event falls through to the superclass handler.
        if (src == btnExp && btnExp.getText().equals(msgCat.getMsg(BROWSE_BUTTON_TEXT))) {
            invokeUDDIBrowser();
            // Runs after the modal dialog has closed, because invokeUDDIBrowser replaced the
            // global look and feel before opening it.
            if (WindowUtil.getStudioFrame() != null) {
                //set the L&F for all dialogs based on the studio parent frame
                SetDialogLookAndFeel.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }
            btnExp.setEnabled(true);
        } 
        else 
            super.actionPerformed(event);
        
        // This runs after the superclass has handled the same click, so it sees the action command
        // as that handling left it, and the Browse button ends up enabled only for C.
        if (src == btnType) {
            String actionCommand = btnType.getActionCommand();
            if(actionCommand.equals("C")){
                btnExp.setEnabled(true);
                btnExp.setText(msgCat.getMsg(BROWSE_BUTTON_TEXT));
            }else if(actionCommand.equals("V")){
                btnExp.setText(msgCat.getMsg(BROWSE_BUTTON_TEXT));
                btnExp.setEnabled(false);
            }else if(actionCommand.equals("E")){
                btnExp.setText(msgCat.getMsg(BUTTON_EXPRESSION));
                txtValue.setEnabled(false);
                btnExp.setEnabled(false);
            }
        }
    }
    
    public void setBounds(int x, int y, int w, int h) {
        reshape(x, y, w, h);
    }

    /**
     * Does not call the superclass setEnabled; it sets the child controls directly. The Browse
     * button follows the flag only in C mode and stays disabled in V and E whatever is passed.
     */
    public void setEnabled(boolean enabled) {
        txtValue.setEnabled(enabled);
        cbxValue.setEnabled(enabled);
        btnType.setEnabled(enabled);
        if(btnType.getActionCommand().equals("C")){
           btnExp.setEnabled(enabled);
        }else if(btnType.getActionCommand().equals("V")){
            btnExp.setText(msgCat.getMsg(BROWSE_BUTTON_TEXT));
            btnExp.setEnabled(false);
        }else if(btnType.getActionCommand().equals("E")){
            btnExp.setText(msgCat.getMsg(BUTTON_EXPRESSION));
            btnExp.setEnabled(false);
            txtValue.setEnabled(false);
        }
    }

    /**
     * Advances the mode one step, E to C, C to V, V to E. endTextValue closes the old mode before
     * the switch, startTextValue opens the new one after the action command is updated, and
     * setTextColor then restyles the field. Every branch leaves the Browse button disabled.
     */
    protected void toggleButtonState(JButton b) throws Exception {
        String state = b.getActionCommand();
        String newState = null;
        this.endTextValue(state);
        
        if ("E".equals(state)) {
            newState = "C";
            b.setIcon(constIcon);
            showTextValueField();
            btnExp.setEnabled(false);
            if (!txtValue.isEnabled()) {
                txtValue.setEnabled(true);
            }
        } else if ("C".equals(state)) {
            newState = "V";
            b.setIcon(varIcon);
            showVariableComboBox();
            btnExp.setEnabled(false);
        } else if ("V".equals(state)) {
            newState = "E";
            b.setIcon(expIcon);
            showTextValueField();
            txtValue.setEnabled(false);
            btnExp.setEnabled(false);
        }
        b.setActionCommand(newState);
        this.startTextValue(newState);
        this.setTextColor();
    }    
    
    /**
     * Switches the global Swing look and feel (system look on Windows, cross-platform elsewhere)
     * before building the modal 900x600 dialog, so the change reaches other windows until
     * actionPerformed resets it. Any exception is logged at level 0 with its stack trace instead
     * of being thrown.
     */
    private void invokeUDDIBrowser() {
        com.belnonex.iflow.model.util.Log.println(3, "UDDIWebServicesEditor.invokeUDDIBrowser");

        try {
            com.jidesoft.utils.Lm.verifyLicense( "Example Company", "Example Product", "LICENSE_KEY_PLACEHOLDER" );

            if (com.belnonex.iflow.apps.devclient.BrowserLaunch.isWindowsPlatform())
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            else
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            LookAndFeelFactory.installJideExtension();
            
            brwDlg = new JDialog(parentDialog, true);
            brwDlg.setTitle(msgCat.getMsg("dialog.uddiBrowser.title"));
            browsePanel = new com.zallador.xbridge.gui.exc.editor.EXUDDIBrowserPanel(brwDlg);
            brwDlg.getContentPane().add(browsePanel, BorderLayout.CENTER);
            brwDlg.setSize(900, 600);
            brwDlg.setResizable(false);
            brwDlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            // Holds a comma-separated list of inquiry servers, each trimmed, so "a, b" becomes [a,
            // b]. When the option is missing or empty, setUDDIQueryServerList is not called.
            String uddiQueryServerListStr = wfs.getServerOption("UDDIInquiryURL");
            if (uddiQueryServerListStr != null && uddiQueryServerListStr.length() > 0) {
                ArrayList uddiQueryServerList = new ArrayList();
                StringTokenizer st = new StringTokenizer(uddiQueryServerListStr, "," );
                while (st.hasMoreTokens()) {
                    uddiQueryServerList.add(st.nextToken().trim());
                }
                browsePanel.setUDDIQueryServerList(uddiQueryServerList);
            }
           
            // Builds a fresh panel with this object as its listener, labelled from
            // button.browse.text and with the cancel button turned off.
            createOKCancelApplyHelpPanel(msgCat.getMsg("button.browse.text"), false, false);
            brwDlg.getContentPane().add(ochPanel, BorderLayout.SOUTH);
            WindowUtil.center(brwDlg);
            // Blocks until one of the callbacks below disposes the modal dialog.
            brwDlg.show();
        }
        catch (Exception ex) {
            com.belnonex.iflow.model.util.Log.println(0,"Unable to invoke the UDDI Browser Dialog " + ex.getMessage());
            com.belnonex.iflow.model.util.Log.printStack(0, ex);
        }
    }
    
    /**This will create the okCancelHelpPanel*/
    public void createOKCancelApplyHelpPanel(String buttonText, boolean showCancelButton, boolean disableMnemonics) {
        // ochPanel is replaced on each call, so setModified and getOKCancelApplyHelpPanel act on
        // the newest panel.
        ochPanel = new TCOkCancelHelpPanel(this, showCancelButton, disableMnemonics);
        ochPanel.setApplyLabel(buttonText);
        ochPanel.setMaximumSize( new Dimension( 2000, 40 ) );
        ochPanel.setSize(new Dimension( 100, 40 ) );
        ochPanel.setPreferredSize( new Dimension( 100, 40 ) );
        ochPanel.setApplyEnabled(true);
    }
    
    /** This returns the okCancelHelpPanel*/
    public TCOkCancelHelpPanel getOKCancelApplyHelpPanel(){
        return ochPanel;
    }
    
    public void setModified(boolean modify){
        // Needs ochPanel to exist, which happens only once the browser has been opened.
        ochPanel.setApplyEnabled(modify);
    }

    // ok button callback
    public void actionOnOk(java.awt.AWTEvent event){
        com.belnonex.iflow.model.util.Log.println(3, "TCOkCancelHelpPanel : actionOnOk " + browsePanel.getWSDLURL());
        try {
            // If setText throws, the failure is logged and the dialog is still disposed below.
            this.setText(browsePanel.getWSDLURL());
        } catch (Exception e) {
            com.belnonex.iflow.model.util.Log.println(0,"TCOkCancelHelpPanel : actionOnOk() failed to set text" + browsePanel.getWSDLURL() + ": " + e.getMessage());

        }
        brwDlg.dispose(); 
    }
    
    // Apply button callback
    public void actionOnApply(java.awt.AWTEvent event){
        // Only logs; the dialog stays open.
        com.belnonex.iflow.model.util.Log.println(3, "TCOkCancelHelpPanel : actionOnApply ");
    
    }
    
    // help button callback
    public void actionOnHelp(java.awt.AWTEvent event) {
        com.belnonex.iflow.model.util.Log.println(3, "TCOkCancelHelpPanel : actionOnHelp ");
        // Help closes the dialog the same way Cancel does, leaving the field text unchanged.
        brwDlg.dispose();
    }
    
    // cancel button callback
    public void actionOnCancel(java.awt.AWTEvent event) {
        com.belnonex.iflow.model.util.Log.println(3, "TCOkCancelHelpPanel : actionOnCancel ");
        brwDlg.dispose();
    }
    
}
