package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCAbstractTool;
import com.zallador.fresno.base.gui.tc.TCTool;
import com.zallador.fresno.base.gui.tc.view.TCAboutDialog;
import com.zallador.fresno.base.gui.tc.view.TCFrame;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * About action.
 *
 * @see TCAboutDialog
 */
public class TCAboutAction extends TCAbstractAction {

    /**
     * Product name
     */
    protected String _productName;

    /**
     * Product version
     */
    protected String _productVersion;

    /**
     * Product copywrite
     */
    protected String _productCopywrite;

    /**
     * Contact information
     */
    protected String _contactInformation;

    /**
     * Product icon
     */
    protected Icon _productIcon;

    /**
     * Creates a new instance of <code>TCAboutAction</code> with the specified
     * parent <code>TCTool</code>.
     */
    public TCAboutAction(TCTool tool) {

        super(tool);
        // For any other kind of tool all fields stay null, and the dialog receives nulls.
        if (tool instanceof TCAbstractTool) {
            TCAbstractTool aTool = (TCAbstractTool)tool;
            /* determine the name of the product */
            _productName = aTool.getString("Application.Name");
            // Each missing resource string is replaced by placeholder text, so the dialog always
            // has text to show when the tool is a TCAbstractTool.
            if (_productName == null) {
                _productName = "Unknown Product Name";
            }

            /* determine the version of the product */
            _productVersion = aTool.getString("Application.Version");
            if (_productVersion == null) {
                _productVersion = "Unknown Product Version";
            }

            /* determine the copywrite of the product */
            _productCopywrite = aTool.getString("Application.Copyright");
            if (_productCopywrite == null) {
                _productCopywrite = "Product copywrite pending";
            }

            /* determine the contact details of the vendor */
            _contactInformation = aTool.getString("Application.Contact");
            if (_contactInformation == null) {
                _contactInformation = "Contact information pending";
            }

            /* determine the icon of the product */
            _productIcon = aTool.getImageIcon("Application.Icon");
            // The icon has no fallback and may stay null.
            if (_productIcon == null) {
                _productIcon = null;
            }
        }
    }

    /**
     * Displays the about dialog with product name and version/copywrite
     * information on it.
     *
     * Overrides <code>TCAbstractAction.actionPerformed</code>.
     */
    public void actionPerformed(ActionEvent e) {

        // The tool must be a TCAbstractTool. Otherwise this throws ClassCastException, and a null
        // tool throws NullPointerException.
        TCFrame aFrame = ((TCAbstractTool)getTool()).getFrame();
        TCAboutDialog dialog = new TCAboutDialog(aFrame,
                                                 _productName,
                                                 _productVersion,
                                                 _productCopywrite,
                                                 _contactInformation,
                                                 _productIcon);
        dialog.setVisible(true);
    }
}
