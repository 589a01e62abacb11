package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.config.BreakpointConfig;
import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Docked view of the design tool listing the breakpoints: document and statement.
 */
public class EXBreakpoints extends TCDockableFrame
{
    public static final String TITLE = "Breakpoints";

    private DefaultTableModel _model = new DefaultTableModel(new Object[] { "Document", "Statement" }, 0);

    public EXBreakpoints()
    {
        super(TITLE, null, BREAKPOINTS_FRAME);
        getContentPane().add(new JScrollPane(new JTable(_model)));
    }

    /** Removes the row of <code>breakpoint</code>. */
    public void delete(BreakpointConfig breakpoint)
    {
        for (int i = _model.getRowCount() - 1; i >= 0; i--)
            if (breakpoint.getOwnerDocument().equals(_model.getValueAt(i, 0))
                && breakpoint.getStatementId().equals(_model.getValueAt(i, 1)))
                _model.removeRow(i);
    }

    /** Removes the rows of every breakpoint in the document <code>url</code>. */
    public void deleteRowsForOwnerDocument(String url)
    {
        for (int i = _model.getRowCount() - 1; i >= 0; i--)
            if (url.equals(_model.getValueAt(i, 0)))
                _model.removeRow(i);
    }
}
