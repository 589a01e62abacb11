package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.editor.TCEditorContainer;
import com.zallador.fresno.base.gui.tc.editor.TCFrameworkEditor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JTabbedPane;

/**
 * The document area of the design tool: one tab per open document. A tab holds the document's
 * editor container and carries the document's key (its string form) as tooltip.
 */
public class EXContainersTabView
{
    private JTabbedPane _tabbedPane = new JTabbedPane();

    public JTabbedPane getTabbedPane()
    {
        return _tabbedPane;
    }

    private int indexOf(ElementKey key)
    {
        for (int i = 0; key != null && i < _tabbedPane.getTabCount(); i++)
            if (key.toString().equals(_tabbedPane.getToolTipTextAt(i)))
                return i;
        return -1;
    }

    private TCEditorContainer containerAt(int i)
    {
        return i >= 0 && _tabbedPane.getComponentAt(i) instanceof TCEditorContainer
            ? (TCEditorContainer) _tabbedPane.getComponentAt(i) : null;
    }

    /** The container of the document <code>key</code>, or null when it is not open. */
    public TCEditorContainer getContainer(ElementKey key)
    {
        return containerAt(indexOf(key));
    }

    public TCEditorContainer getCurrentContainer()
    {
        return containerAt(_tabbedPane.getSelectedIndex());
    }

    /** Key of the document in the current tab, or null. */
    public ElementKey getCurrentKey()
    {
        int i = _tabbedPane.getSelectedIndex();
        return i < 0 || _tabbedPane.getToolTipTextAt(i) == null ? null : new ElementKey(_tabbedPane.getToolTipTextAt(i));
    }

    public void setCurrentContainer(ElementKey key)
    {
        int i = indexOf(key);
        if (i >= 0)
            _tabbedPane.setSelectedIndex(i);
    }

    /** Whether an open document has changes not yet saved. */
    public boolean sequencesPendingUpdate()
    {
        for (int i = 0; i < _tabbedPane.getTabCount(); i++)
            if (containerAt(i) != null && containerAt(i).getEditor().isModified())
                return true;
        return false;
    }

    /** Writes every changed document of the local file system back to its file. */
    public void saveAllSequenceDocuments()
    {
        for (int i = 0; i < _tabbedPane.getTabCount(); i++)
        {
            TCEditorContainer container = containerAt(i);
            ElementKey key = new ElementKey(String.valueOf(_tabbedPane.getToolTipTextAt(i)));
            if (container == null || !container.getEditor().isModified() || !"file".equals(key.getRepositoryRoot()))
                continue;
            TCFrameworkEditor editor = container.getEditor();
            try (Writer out = new OutputStreamWriter(new FileOutputStream(key.getURI()), "UTF-8"))
            {
                out.write(editor.getDocument());
                editor.setModified(false);
            }
            catch (IOException e)
            {
                System.err.println("Cannot save " + key + ": " + e);
            }
        }
    }
}
