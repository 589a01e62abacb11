package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.xbridge.gui.stc.custom.STFileFilter;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * Chooses a document for the design tool and gives it as a URL. Only documents of the local file
 * system can be chosen here: no WebDAV repository is part of this program.
 */
public class EXFileChooserDialog
{
    private JFileChooser _chooser = new JFileChooser();

    /** Offers the files of one element type (1008: WSDL) as the chooser's filter. */
    public void addWebDAVChoosableFileFilter(int elementType)
    {
        String ext = elementType == 1008 ? "wsdl" : "xml";
        _chooser.addChoosableFileFilter(new STFileFilter(
            TCApp.getResourceManager().getString("EXFileChooserDialog.Filter." + elementType), ext));
    }

    /**
     * Shows the chooser over <code>parent</code>; <code>dialogType</code> is
     * JFileChooser.OPEN_DIALOG or SAVE_DIALOG. Returns JFileChooser's answer.
     */
    public int showCombinedChooser(Component parent, int dialogType)
    {
        _chooser.setDialogType(dialogType);
        return dialogType == JFileChooser.SAVE_DIALOG ? _chooser.showSaveDialog(parent) : _chooser.showOpenDialog(parent);
    }

    /** URL of the chosen file, or null. */
    public String getSelectedURL()
    {
        return _chooser.getSelectedFile() == null ? null : _chooser.getSelectedFile().toURI().toString();
    }
}
