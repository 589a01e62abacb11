package inetsoft.report.lens.swing11;

import inetsoft.report.TableLens;

import javax.swing.table.TableModel;

/**
 * Stand-in for the commercial Style Report class of this name (not served by any registry): a
 * Swing table model as a report table, its column names as header row.
 */
public class TableModelLens implements TableLens {
    private TableModel _model;
    private boolean _lineWrap;

    public TableModelLens(TableModel model) {
        _model = model;
    }

    /** Whether long cell texts wrap (otherwise they are cut). */
    public void setLineWrap(boolean lineWrap) {
        _lineWrap = lineWrap;
    }

    public boolean isLineWrap() {
        return _lineWrap;
    }

    public int getRowCount() {
        return _model.getRowCount() + 1;
    }

    public int getColCount() {
        return _model.getColumnCount();
    }

    public Object getObject(int row, int col) {
        return row == 0 ? _model.getColumnName(col) : _model.getValueAt(row - 1, col);
    }

    public boolean isLined() {
        return true;
    }
}
