/*
 * Shows another table model's rows through an index array that maps each shown row to a model row.
 * The array is rebuilt whenever the model fires a change or a header is clicked. Reads, edits and
 * editability checks go through the index to the model, and callers needing the model row use
 * getUnsortedIndex.
 */
package com.zallador.fresno.base.gui.tc.custom;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model showing the rows of another model sorted by one column. A click on a column
 * header sorts by that column; a second click on the same header reverses the order.
 */
public class TCSortableTable extends AbstractTableModel implements TableModelListener
{
	private TableModel _model;
	private int[] _index = new int[0];
	/**
	 * A value of -1 means unsorted, so sort() keeps the model order.
	 */
	private int _sortColumn = -1;
	private boolean _ascending = true;

	public TCSortableTable(TableModel model)
	{
		_model = model;
		_model.addTableModelListener(this);
		sort();
	}

	/** Row of the underlying model shown at <code>row</code>. */
	public int getUnsortedIndex(int row)
	{
		return _index[row];
	}

	/** Sorts <code>table</code> by the column whose header is clicked. */
	public void addHeaderMouseListener(final JTable table)
	{
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				int column = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
				// A click outside any column gives -1 and is ignored.
				if (column < 0)
					return;
				_ascending = column == _sortColumn ? !_ascending : true;
				_sortColumn = column;
				sort();
				fireTableDataChanged();
			}
		});
	}

	private void sort()
	{
		int n = _model.getRowCount();
		Integer[] rows = new Integer[n];
		for (int i = 0; i < n; i++)
			rows[i] = new Integer(i);
		if (_sortColumn >= 0)
		{
			final Collator collator = Collator.getInstance();
			// Arrays.sort on objects is stable, so rows with equal keys keep their model order.
			java.util.Arrays.sort(rows, new java.util.Comparator() {
				public int compare(Object a, Object b)
				{
					Object va = _model.getValueAt(((Integer) a).intValue(), _sortColumn);
					Object vb = _model.getValueAt(((Integer) b).intValue(), _sortColumn);
					int c;
					// Numbers compare by their double value. Other Comparables compare directly
					// only when both values have the same class and are not Strings. Everything
					// else, nulls included, compares as String.valueOf text through the locale
					// collator.
					if (va instanceof Number && vb instanceof Number)
						c = Double.compare(((Number) va).doubleValue(), ((Number) vb).doubleValue());
					else if (va instanceof Comparable && !(va instanceof String) && vb != null && va.getClass() == vb.getClass())
						c = ((Comparable) va).compareTo(vb);
					else
						c = collator.compare(String.valueOf(va), String.valueOf(vb));
					// For example, column values 3, 1, 2 in model rows 0, 1, 2 give index [1, 2,
					// 0] ascending and [0, 2, 1] descending.
					return _ascending ? c : -c;
				}
			});
		}
		_index = new int[n];
		for (int i = 0; i < n; i++)
			_index[i] = rows[i].intValue();
	}

	public void tableChanged(TableModelEvent e)
	{
		sort();
		// A HEADER_ROW event means the columns themselves changed, so listeners must rebuild the
		// structure, not just reload data.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
			fireTableStructureChanged();
		else
			fireTableDataChanged();
	}

	public int getRowCount() { return _index.length; }
	public int getColumnCount() { return _model.getColumnCount(); }
	public String getColumnName(int column) { return _model.getColumnName(column); }
	public Class getColumnClass(int column) { return _model.getColumnClass(column); }
	public Object getValueAt(int row, int column) { return _model.getValueAt(_index[row], column); }
	public boolean isCellEditable(int row, int column) { return _model.isCellEditable(_index[row], column); }
	public void setValueAt(Object value, int row, int column) { _model.setValueAt(value, _index[row], column); }
}
