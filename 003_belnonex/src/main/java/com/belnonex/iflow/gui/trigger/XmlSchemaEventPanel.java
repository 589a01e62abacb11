package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.XMLValidator;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.FormTab;
import com.belnonex.iflow.gui.planview.TWFAGP;
import com.belnonex.iflow.gui.util.FetchDelegate;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.w3c.dom.Document;

/**
 * <!-- XmlSchemaEventPanel -->
 * GUI panel to allow to edit XML Schema Driven File Event trigger
 * values
 */
class XmlSchemaEventPanel extends EventTypePanel
        implements ActionListener {
    private static final long serialVersionUID = 1L;

    private static final String OPN_XSD_IMG = "images/openxsd.jpg";
    
    private static final String SUCCESS_IMG = "images/check.gif";
    private static final String FAILED_IMG = "images/redx.jpg";
    
    private MessageCatalog msgCat;
    
    private XmlSchemaEventBrowser myBrowser;
    
    private TriggerDef viewingTrg;
    
    private WFApp wfapp;
    
    private JTextField xsdUrlTxtFld;
    
    private JLabel xsdLoadStatusLbl;
    
    private boolean xsdLoaded = false;
    
    private ImageIcon successIcon;
    private ImageIcon failedIcon;
    
    private JButton fetchXsdBtn;
    
    /**
     * Construct an XmlSchemaEventPanel
     * @param controlPanel the owning TriggerTabPanel
     * @param title the title of the display panel
     * @throws Exception
     */
    public XmlSchemaEventPanel(TriggerTabPanel controlPanel, String title)
        throws Exception {

        // The WFApp is kept so that setBusyCursor can reach the applet's glass pane while a schema
        // is being fetched.
        super(controlPanel, title);
        // Get WFApp instance as we need to access the applet
        //  instance so that we can change the cursor to busy
        //  whilst the schema is being fetched
        wfapp = controlPanel.getWFApp();

        msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
        setDisplayName(msgCat.getMsg("XML Schema"));
        
        myBrowser = new XmlSchemaEventBrowser();
        
        buildUI();
    }
    
    
    private void buildUI() {
        
        setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("XML Schema")));
        setLayout(new GridBagLayout());
        
        add(new JLabel(msgCat.getMsg("Enter URL to XML Schema then press Retrieve")),
                new GridBagConstraints(0, 0,
                2, 1,
                0, 0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.NONE, 
                new Insets(0,10, 0, 10),
                0, 0));
        
        xsdUrlTxtFld = new JTextField();
        xsdUrlTxtFld.setName("xsdUrl");
        // Fixing both the preferred and the minimum width at 80, with the field's natural height,
        // stops GridBagLayout from collapsing the field when space is short. The ipadx of 80 below
        // widens it further.
        Dimension sz = new Dimension(80,
                                   xsdUrlTxtFld.getPreferredSize().height);
        xsdUrlTxtFld.setPreferredSize(sz);
        xsdUrlTxtFld.setMinimumSize(sz);
        //  Allow to press enter
        xsdUrlTxtFld.
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                // The Enter key arrives in keyTyped as the character '\n', so Enter starts the
                // same fetch as the Retrieve button.
                char keyPressed = e.getKeyChar();
                if (keyPressed == '\n') {
                    changeSchemaForBrowser(xsdUrlTxtFld.getText());
                }         
            }
        });
        
        add(xsdUrlTxtFld,
             new GridBagConstraints(0, 1,
                                    1, 1,
                                    0, 0, 
                                    GridBagConstraints.WEST, 
                                    GridBagConstraints.NONE, 
                                    new Insets(0,10, 5, 10),
                                    80, 0));

        // Images are looked up relative to FormTab's package, not this one. If the image is
        // missing the button shows only its text.
        URL url = FormTab.class.getResource(OPN_XSD_IMG);
        ImageIcon icon = null;
        if (url != null) {
            icon = new ImageIcon(url);
        }
        fetchXsdBtn = new JButton(msgCat.getMsg("Retrieve..."), icon);
        fetchXsdBtn.setName("Retrieve");
        fetchXsdBtn.addActionListener(this);
        add(fetchXsdBtn,
             new GridBagConstraints(1, 1,
                                    1, 1,
                                    0, 0, 
                                    GridBagConstraints.CENTER, 
                                    GridBagConstraints.NONE, 
                                    new Insets(0,0, 0, 5),
                                    0,0));
        
        xsdLoadStatusLbl = new JLabel();
        xsdLoadStatusLbl.setText("");
        
        add(xsdLoadStatusLbl,
                new GridBagConstraints(0, 2,
                                       1, 1,
                                       0, 0, 
                                       GridBagConstraints.CENTER, 
                                       GridBagConstraints.NONE, 
                                       new Insets(0,0, 0, 5),
                                       0,0));
            
        // Either icon may stay null if its image is not found. The status label then shows only
        // its text.
        url = FormTab.class.getResource(SUCCESS_IMG);
        if (url != null) {
            successIcon = new ImageIcon(url);
        }
        url = FormTab.class.getResource(FAILED_IMG); 
        if (url != null) {
            failedIcon = new ImageIcon(url);            
        }
    }


    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == fetchXsdBtn) {
            changeSchemaForBrowser(xsdUrlTxtFld.getText());
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.trigger.EventTypePanel#getBrowser()
     */
    @Override
    public EventBrowser getBrowser() {
        return myBrowser;
    }
    
    @Override
    public void setTrigger(TriggerDef td, Document hint) {

        // The load flag and status are reset before the hint is read, so a trigger without a
        // usable hint never shows an earlier schema's status.
        xsdLoaded = false;
        xsdLoadStatusLbl.setText("");
        viewingTrg = td;        
        try {            
            // No XML Layout, nothing more to do...
            if (hint == null) {
                xsdUrlTxtFld.setText("");
                return;
            }
            // Check if this is for an XML Schema layout
            if ( !loadFromHintXml(hint) ) {
                xsdUrlTxtFld.setText("");
                return;
            }
        } catch (Throwable e) {
            // Any failure while reading the hint is logged and reported through error dialog 21056
            // rather than thrown to the caller.
            com.belnonex.iflow.model.util.Log.println(
                                0,
                                "XmlSchemaEventPanel.setTrigger(): "+e);
            WindowUtil.errDlg(21056, e);
        }
    }
    
    /**
     * Creates the Layout hint XML for this panel, this is used
     *  when saving to the iFlow file
     * @return the hint XML
     */
    @Override
    String createHintXml() {
        // The EventType and SchemaUrl element names, and the "XmlSchema" value, must match what
        // loadFromHintXml reads back. The result is a fragment with two sibling elements, for
        // example <EventType>XmlSchema</EventType><SchemaUrl>u</SchemaUrl>.
        StringBuffer hint = new StringBuffer("<EventType>").
                            append("XmlSchema").
                            append("</EventType>");
        
        hint.append("<SchemaUrl>");
        hint.append(XMLValidator.checkString(xsdUrlTxtFld.getText()));
        hint.append("</SchemaUrl>");
        
        return hint.toString();
    }
    
    /**
     * Set the UI state from the hint xml
     * @param hint the Layout hint XML
     * @return true if this is for a XmlSchemaEventPanel
     */
    private boolean loadFromHintXml(Document hint) throws Exception {

        // The event type is matched case-insensitively, so "xmlschema" is also accepted.
        String eventType = DOMUtils.textValueOf( hint.getDocumentElement(),
                                                 "EventType", true );
        if (eventType == null ||
                    !eventType.equalsIgnoreCase("XmlSchema")) {
            return false;
        }
        String url = DOMUtils.textValueOf(hint.getDocumentElement(),
                                  "SchemaUrl", true);
        if (url == null) {
            return false;
        }
        
        xsdUrlTxtFld.setText(url);
        // Loading a hint opens a network connection straight away, because the schema is fetched
        // as soon as the URL is restored.
        changeSchemaForBrowser(xsdUrlTxtFld.getText());
        
        return true;
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.trigger.EventTypePanel#setTrigger(com.belnonex.iflow.model.workflow.TriggerDef)
     */
    @Override
    public void setTrigger(TriggerDef td) {
        setTrigger(td, null);
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.trigger.EventTypePanel#clear()
     */
    @Override
    public void clear() {
        xsdUrlTxtFld.setText("");
        xsdLoadStatusLbl.setText("");
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.trigger.EventTypePanel#close()
     */
    @Override
    public void close() {
        //  Nothing to do here
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.trigger.EventTypePanel#setEditable(boolean)
     */
    @Override
    public void setEditable(boolean editable) {
        xsdUrlTxtFld.setEnabled(editable);
        fetchXsdBtn.setEnabled(editable);
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.trigger.EventTypePanel#applyChanges()
     */
    @Override
    public void applyChanges() {
        // Nothing to do here
    }

    /* (non-Javadoc)
     * @see com.belnonex.iflow.gui.trigger.EventTypePanel#validateChanges()
     */
    @Override
    public boolean validateChanges() {
        return true;
    }

    /**
     * Change the XML Schema to that of the url passed in
     * @param url the url to the XML Schema
     */
    private void changeSchemaForBrowser(String url) {
        // A blank URL is ignored. No fetch happens and the status label is left as it is.
        if ( (url == null) || (url.trim().length() == 0)) {
            return;
        }
        
        HttpURLConnection conn = null;
        try {
            URL u = createURL(url);
            setBusyCursor(true);
            conn = (HttpURLConnection)u.openConnection();
            InputStream urlStrm = conn.getInputStream();
                       
            // The schema is parsed before the success status is set, so a parse failure ends in
            // the failed status rather than a false success.
            myBrowser.setXsd(urlStrm);
            // The field name "xsdUrl" identifies the change to listeners.
            fireEventChange(xsdUrlTxtFld.getName());  // Make sure the updates are applied!
            xsdLoadStatusLbl.setIcon(successIcon);
            xsdLoadStatusLbl.setText(msgCat.getMsg("Schema loaded"));
            xsdLoaded = true;
            urlStrm.close();
            // Returning here skips showXsdLoadFailed, but the finally block still clears the busy
            // cursor and disconnects.
            return;
        } catch (Throwable e) {
            com.belnonex.iflow.model.util.Log.println(
                    0,
                    "XmlSchemaEventPanel.changeSchemaForBrowser(): "+e);
            com.belnonex.iflow.model.util.Log.printStack(
                    0, e);
            ModelException me = new ModelException(21064, e);
            me.setParam(0, url);
            // Assume dialog then...
            if (WindowUtil.getStudioFrame() == null) {
                WindowUtil.errDlg(me);
            }
        } finally {
            setBusyCursor(false);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only when the try block threw.
        showXsdLoadFailed();
    }

    /**
     * Create the URL using the FetchDelegate to do 
     *  the delegation of the html thru the server if
     *  we are running in an unprivileged applet
     *  zone
     * @param schemaUrl the URL of the XML Schema
     * @return a URL instance
     * @throws Exception if URL can't be created or some
     *                     other error occurs
     */
    private URL createURL(String schemaUrl) throws Exception {
        URL u;
        // An unprivileged applet fetches through the URL returned by FetchDelegate. A privileged
        // one opens the schema URL directly.
        if (TWFAGP.isPrivilegedApplet() == false) {
            FetchDelegate fd = new FetchDelegate();
            u = new URL(fd.getDeletgatedUrl(schemaUrl));
        } else {
            u = new URL(schemaUrl);
        }
        return u;
    }

    /**
     * Show the failed status icon and message
     */
    private void showXsdLoadFailed() {
        xsdLoadStatusLbl.setIcon(failedIcon);
        xsdLoadStatusLbl.setText(msgCat.getMsg(
                                    "Unable to load schema"));
        xsdLoaded = false;
    }

    /**
     * Set / remove busy cursor
     * @param busy true if we want to be busy, false
     *              otherwise
     */
    public final void setBusyCursor(boolean busy) {
        
        try {
		JApplet wa = wfapp.getApplet();
		// Without an applet, neither the panel's cursor nor the glass pane changes.
		if (wa == null) {
			return;
		}
            
            Component glassPane = wa.getGlassPane();
            Cursor c = busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) :
                                Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            
            setCursor(c);
            // The glass pane covers the whole applet while busy, so the wait cursor shows
            // everywhere. It must be hidden again with busy set to false.
            glassPane.setCursor(c);
            glassPane.setVisible(busy);
        } catch (Exception e) {
            // If they're in design studio this may well throw an
            //  exception as they're not in the correct context
        }
    }
}
