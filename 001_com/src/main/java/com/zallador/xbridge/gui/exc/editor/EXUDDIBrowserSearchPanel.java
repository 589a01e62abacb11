package com.zallador.xbridge.gui.exc.editor;

import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.xbridge.gui.exc.custom.EXModifiable;
import com.zallador.xbridge.gui.exc.custom.EXRecAccItemListener;
import com.zallador.xbridge.gui.exc.custom.EXRecentlyAccessedInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Search panel in the UDDI Browser.
 * An instance of this class should be created for Services, Providers and TModels UDDI data.
 * EXUDDIBrowserPanel is the parent panel.
 *
 */
public abstract class EXUDDIBrowserSearchPanel extends JPanel {

    /**
     * The combo that contains the search criteria.
     */
    protected JComboBox _searchCombo;

    /**
     * Search button.
     */
    protected JButton _searchButton;

    /**
     * Result panel for the search result.
     */
    protected EXUDDIBrowserResultPanel _resultPanel;

    /**
     * Search button handler.
     */
    protected ActionListener _searchAction;

    /**
     * Title of the panel.
     */
    protected String _title;

    /**
     * Item listener for the search combo box.
     */
    private EXRecAccItemListener _searchIL;

    /**
     * Parent component.
     */
    private Component _parentComp;

    /**
     * Constructor.
     * @param name Name of the panel. 
     * @param title The title used as the label
     * @param searchAction Action handler for the search button
     * @param isMultiSelect Used for a result table
     * @param parentComp Parent component.
     */
    public EXUDDIBrowserSearchPanel(String name, String title, ActionListener searchAction, boolean isMultiSelect, Component parentComp) {
        // Must be set before initPanel, which hands _parentComp to the result panel it creates.
        _parentComp = parentComp;
        _title = title;
        setName(name);
        // initPanel is overridable and runs inside this constructor, so an override runs before
        // any subclass field initializers.
        initPanel(title, searchAction, isMultiSelect);
    }

    /**
     * Create the search combo box.
     */
    private void createSearchCombo() {
        // Editable, so the selected item can be text the user typed rather than a list entry.
        _searchCombo = new JComboBox<Object>();
        _searchCombo.setEditable(true);
        // Builds the first recently-accessed listener; _searchIL is still null here, so nothing is
        // removed first.
        setSearchList(null);
    }

    /**
     * Get the search string.
     * @return The search string.
     */
    protected String getSearchString() {
        // Returns null instead of throwing when nothing is selected or entered; callers must
        // handle null.
        if (_searchCombo.getSelectedItem() == null) {
            return null;
        }
        return _searchCombo.getSelectedItem().toString();
    }

    /**
     * Get the title of the panel.
     * @return The title of the panel.
     */
    public String getTitle() {
        return _title;
    }

    /**
     * GUI initialization of the panel.
     * @param title The title used as a label.
     * @param searchAction Action handler for the search button.
     * @param isMultiSelect Used for a result table.
     */
    protected void initPanel(String title, ActionListener searchAction, boolean isMultiSelect) {

        // Create the search panel
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        _searchAction = searchAction;
        panel.add(new JLabel(title), new TCGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 5, 3, 5), 0, 0));

        createSearchCombo();
        panel.add(_searchCombo, new TCGridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 5, 3, 5), 0, 0));

        _searchButton = new JButton(EXUDDIBrowserPanel.getString(
                "EXUDDIBrowserPanel.Search.Button.Text"));
        _searchButton.addActionListener(searchAction);
        panel.add(_searchButton, new TCGridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(10, 5, 3, 5), 0, 0));

        panel.add(Box.createGlue(),
                new TCGridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(10, 5, 3, 5), 0, 0));

        // Create the results panel and the whole GUI
        setLayout(new BorderLayout());
        String serviceName = EXUDDIBrowserPanel.getString(
                "EXUDDIBrowserServicesPanel.ServiceName.Label.Text");
        String providerName = EXUDDIBrowserPanel.getString(
                "EXUDDIBrowserProvidersPanel.ProviderName.Label.Text");
        // The tModels label is read under the same key the TModels subclass passes as its title;
        // the two must stay identical for search type 2 to be chosen.
        String tModelName = EXUDDIBrowserPanel.getString(
                "EXUDDIBrowserTModelsPanel.ProviderName.Label.Text");
        // Search type: 0 = services, 1 = providers, 2 = tModels
        int searchType = -1;
        // The search type comes from comparing the localized title with the three labels, so the
        // title must equal one exactly; a title matching none leaves -1, and a null title throws
        // NullPointerException.
        if (title.equals(serviceName)) {
            searchType = 0;
        } else if (title.equals(providerName)) {
            searchType = 1;
        } else if (title.equals(tModelName)) {
            searchType = 2;
        }

        _resultPanel = new EXUDDIBrowserResultPanel(isMultiSelect, searchType, _parentComp);
        // The query panel goes up top.
        add(panel, BorderLayout.NORTH);

        // The result panel in the center.
        add(_resultPanel, BorderLayout.CENTER);
    }

    /**
     * Set the modifiable instance in the result panel.
     * @param mod The data changed modifier to be associated with this instance.
     */
    public void setModifiable(EXModifiable mod) {
        // Does nothing when no result panel has been created.
        if (_resultPanel != null) {
            _resultPanel.setModifiable(mod);
        }
    }

    /**
     * Get the search combo box dropdown list.
     * @return The search combo box dropdown list
     */
    public List getSearchList() {
        // Null only before the first setSearchList call; construction always makes one, even for a
        // null list.
        if (_searchIL != null) {
            return _searchIL.getItems();
        }

        return null;
    }

    /**
     * Set the search combo box dropdown list.
     * @param items A list of search criteria items.
     */
    public void setSearchList(List items) {
        // The old listener is detached first so the combo never carries two recently-accessed
        // listeners at once.
        if (_searchIL != null) {
            _searchCombo.removeItemListener(_searchIL);
        }

        // Create the item listener
        EXRecentlyAccessedInfo rai = new EXRecentlyAccessedInfo(items);
        _searchIL = new EXRecAccItemListener(_searchCombo, rai);
        String topItem = rai.getTopItem();
        // With no top item none is set; the top item is applied before the listener is attached to
        // the combo.
        if (topItem != null) {
            _searchIL.setTopItem(topItem);
        }
        _searchCombo.addItemListener(_searchIL);
    }

    /**
     * Set the Unpublish State.
     */
    public void setUnpublishState() {
        if (_resultPanel != null) {
            _resultPanel.setUnpublishState();
        }
    }

    /**
     * For testing only.
     * @param args The command line arguments
     */
    public static void main(String args[]) {
    }
}
