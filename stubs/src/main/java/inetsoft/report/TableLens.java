package inetsoft.report;

/**
 * Stand-in for the commercial Style Report interface of this name (not served by any registry): a
 * table as a report shows it; row 0 is the header row.
 */
public interface TableLens {
    int getRowCount();

    int getColCount();

    Object getObject(int row, int col);

    /** Whether the table is drawn with grid lines. */
    boolean isLined();
}
