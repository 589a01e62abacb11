/*
 * Table model that rejects a value in column 0 (the UDA name) when another row already holds the
 * same name. The rejected value is not stored; an error dialog is shown instead, and edits to
 * other columns pass straight through.
 */
package com.belnonex.iflow.gui.xmluda;

import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;

import javax.swing.table.DefaultTableModel;

/**
 * マップUDAの表を処理する場合そのUDAの重複チェックがあるのためのTableModel
 */
public class MapUdaTableModel extends DefaultTableModel
{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * constructor
     * 
     * @param data data
     * @param columnNames columnNames
     */
    public MapUdaTableModel(Object[][] data, String[] columnNames)
    {
        super(data, columnNames);
    }

    /**
     * constructor
     */
    public MapUdaTableModel()
    {
        super();
    }
    /**
     * constructor
     * @param columnNames columnNames
     * @param rowCount rowCount
     */
    public MapUdaTableModel(Object[] columnNames, int rowCount)
    {
        super(columnNames, rowCount);
    }

    /**
     * 新規UDAを入力する場合もう存在するUDAであるかをチェックする
     */
    public void setValueAt(Object aValue, int row, int column)
    {
        // A null value skips the check and is stored as given.
        if (column == 0 && aValue != null)
        {
            String newUda = aValue.toString();
            if (isDuplicatedUda(newUda, row))
            {
                // Returning before super.setValueAt leaves the cell's old value unchanged.
                ModelException me = new ModelException(23079);
                me.setParam(0, newUda);
                WindowUtil.errDlg(me);
                return;
            }
        }
        super.setValueAt(aValue, row, column);
    }

    /**
     * 入力UDAの重複チェック
     *
     * @param newUda chekedUda
     * @param row chekedRow
     * @return 重複判断
     */
    private boolean isDuplicatedUda(String newUda, int row)
    {
        // A blank or whitespace-only name never counts as a duplicate, so several rows may be
        // empty at once.
        if (newUda == null || newUda.trim().length() == 0)
        {
            return false;
        }

        for (int i = 0; i < getRowCount(); i++)
        {
            // The edited row is skipped, so re-entering a row's own name is allowed. The
            // comparison is exact, untrimmed, and assumes column 0 holds Strings or null.
            if (i == row)
            {
                continue;
            }
            if (newUda.equals((String)getValueAt(i, 0)))
            {
                return true;
            }
        }
        return false;
    }
}
