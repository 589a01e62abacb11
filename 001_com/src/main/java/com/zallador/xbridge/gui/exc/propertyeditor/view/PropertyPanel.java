/*
 * Shows a two-column table for the document in the selected tab of the document area. The table is
 * rebuilt from that tab's key each time the tabbed pane's selection changes. The panel also serves
 * the design tool's help text from the resource bundle.
 */
package com.zallador.xbridge.gui.exc.propertyeditor.view;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCHelpProvider;
import com.zallador.xbridge.gui.exc.view.EXContainersTabView;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the properties (name, repository, URL) of the document in the current tab of the
 * document area, and serves the design tool's help text.
 */
public class PropertyPanel extends JPanel implements TCHelpProvider, ChangeListener
{
    private EXContainersTabView _tabView;
    private DefaultTableModel _model;
    private JTable _table;

    public PropertyPanel(EXContainersTabView tabView)
    {
        super(new BorderLayout());
        _tabView = tabView;
        _model = new DefaultTableModel(new Object[] {
            TCApp.getResourceManager().getString("PropertyPanel.Property.Column"),
            TCApp.getResourceManager().getString("PropertyPanel.Value.Column") }, 0);
        _table = new JTable(_model);
        add(new JScrollPane(_table), BorderLayout.CENTER);
        // Because the panel only listens for changes, the table stays empty until the first
        // selection change, even when a tab is already selected at construction.
        tabView.getTabbedPane().addChangeListener(this);
    }

    /** The table of properties. */
    public JComponent getArgumentsTable()
    {
        return _table;
    }

    /** Shows the properties of the document now current. */
    public void stateChanged(ChangeEvent e)
    {
        // Clears all rows first, so only the current document's rows remain; with no selected tab
        // or no key the table stays empty.
        _model.setRowCount(0);
        ElementKey key = _tabView.getCurrentKey();
        if (key != null)
        {
            _model.addRow(new Object[] { "Repository", key.getRepositoryRoot() });
            // The row labels are fixed English text, while the column headers come from the
            // resource bundle.
            _model.addRow(new Object[] { "URL", key.getUnescapedAbsoluteURLWithoutUserInfo() });
        }
    }

    public String getHelpText()
    {
        return TCApp.getResourceManager().getString("PropertyPanel.Help.Text");
    }

    public List getHelpTexts()
    {
        // The returned list is immutable, so callers cannot add texts to it.
        return Collections.singletonList(getHelpText());
    }
}
