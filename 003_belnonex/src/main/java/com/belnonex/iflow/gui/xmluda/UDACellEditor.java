/*
 * Combo-box cell editor for a table. It registers itself as its own editor listener and repaints
 * the whole table when an edit is committed. It also requests focus for the combo whenever the
 * combo is added to a component hierarchy, which happens when the table shows it as the editor.
 * Typing then goes straight into the combo without an extra click.
 */
package com.belnonex.iflow.gui.xmluda;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Cell Editorクラス.<br>
 * <BR>
 */
public class UDACellEditor extends DefaultCellEditor implements CellEditorListener
{
    /** serial. unique id */
    private static final long serialVersionUID = 1L;

    /** 編集対象Table */
    private final JTable table;

    /** 編集対象Combo */
    private final JComboBox combo;

    /**
     * constructor.<br>
     * 編集対象のテーブルとコンボを受ける
     *
     * @param combo コンボ
     * @param table テーブル
     */
    public UDACellEditor(final JComboBox combo, final JTable table)
    {
        super(combo);
        this.table = table;
        this.combo = combo;

        // The editor listens to itself, so the repaint in editingStopped follows every committed
        // edit; a cancelled edit does nothing.
        addCellEditorListener(this);
        addAncestorListener();
    }

    // @see
    // javax.swing.event.CellEditorListener#editingStopped(javax.swing.event.ChangeEvent)
    public void editingStopped(ChangeEvent e)
    {
        // 表示を更新する
        table.repaint();
    }

    // @see
    // javax.swing.event.CellEditorListener#editingCanceled(javax.swing.event.ChangeEvent)
    public void editingCanceled(ChangeEvent e)
    {
        // 何もしない
    }

    /**
     * コンボが表示された際にフォーカスを要求するancestorListenerを追加する
     */
    private void addAncestorListener()
    {
        combo.addAncestorListener(new AncestorListener()
        {
            public void ancestorAdded(AncestorEvent event)
            {
                // requestFocusInWindow only moves focus within the focused window and does nothing
                // if that window is not active.
                combo.requestFocusInWindow();
            }

            public void ancestorMoved(AncestorEvent event)
            {
                ;
            }

            public void ancestorRemoved(AncestorEvent event)
            {
                ;
            }
        });
    }
}
