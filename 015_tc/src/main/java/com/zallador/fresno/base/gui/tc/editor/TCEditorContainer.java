package com.zallador.fresno.base.gui.tc.editor;

/**
 * A tab of the document area, holding the editor of one document.
 */
public interface TCEditorContainer {
    TCFrameworkEditor getEditor();
}
