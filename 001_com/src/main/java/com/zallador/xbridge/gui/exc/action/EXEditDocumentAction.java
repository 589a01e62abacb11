package com.zallador.xbridge.gui.exc.action;

import com.zallador.fresno.base.config.DocumentConfig;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISPresentationData;
import com.zallador.xbridge.gui.exc.view.EXContainersTabView;
import com.zallador.xbridge.gui.exc.view.EXFrame;

import java.io.File;

/**
 * Opens documents of the local file system (keys with the repository root "file") in the design
 * tool.
 */
public class EXEditDocumentAction
{
    /** The key with its file path made absolute, so one file has one key. */
    public static ElementKey resolveKey(ElementKey key)
    {
        if (!"file".equals(key.getRepositoryRoot()))
            return new ElementKey(key);
        return new ElementKey(new File(key.getURI()).getAbsolutePath().replace(File.separatorChar, '/'), "file");
    }

    /**
     * The document of <code>key</code>.
     * @throws TCException when it is no readable file (unless <code>mayBeNew</code>)
     */
    public static DocumentConfig getDocument(ElementKey key, boolean mayBeNew) throws TCException
    {
        ElementKey resolved = resolveKey(key);
        File file = new File(resolved.getURI());
        if (!mayBeNew && !file.canRead())
            throw new TCException(TCApp.getResourceManager().getString("EXEditDocumentAction.NotFound.Exception", new Object[] { resolved }));
        DocumentConfig doc = new DocumentConfig(resolved, file.getName());
        doc.setReadOnly(file.exists() && !file.canWrite());
        return doc;
    }

    /**
     * Shows the document of <code>data</code> in the design tool: its tab is selected when it is
     * open already.
     * @throws TCException when it is not open: the document editors of the design tool are not
     *         part of this program
     */
    public static void editDocument(UISPresentationData data, boolean newDocument, boolean readOnly, boolean convert)
        throws TCException
    {
        ElementKey key = resolveKey(data.getKey());
        EXContainersTabView tabView = ((EXFrame) TCApp.getApp().getFrame()).getContainersTabView();
        if (tabView.getContainer(key) == null)
            throw new TCException(TCApp.getResourceManager().getString("EXEditDocumentAction.NoEditor.Exception", new Object[] { key }));
        tabView.setCurrentContainer(key);
    }
}
