package inetsoft.report.style;

import inetsoft.report.TableLens;

/**
 * Stand-in for the commercial Style Report table style of this name (not served by any registry):
 * shows a table without grid lines or borders.
 */
public class NoLinesNoBorders implements TableLens {
    private TableLens _table;

    public NoLinesNoBorders(TableLens table) {
        _table = table;
    }

    public int getRowCount() {
        return _table.getRowCount();
    }

    public int getColCount() {
        return _table.getColCount();
    }

    public Object getObject(int row, int col) {
        return _table.getObject(row, col);
    }

    public boolean isLined() {
        return false;
    }
}
