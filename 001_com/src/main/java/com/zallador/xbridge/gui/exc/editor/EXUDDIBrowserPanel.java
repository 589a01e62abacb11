/*
 * Builds a Swing panel for browsing a UDDI registry, with tabs that search services, providers and
 * tModels, plus an optional publish tab that holds a WSDL panel. Each search tab gets its own
 * SearchAction with a fixed search type, and that action is bound back to the tab's result panel
 * after the tab is built. The tab listener keeps track of the search tab last shown, and
 * getWSDLURL reads the first selected row from that tab's result panel. A search confirms a bare
 * wildcard, shows a wait cursor and calls the result panel's search method for the chosen type. It
 * then reports an error or an empty result in a dialog. The protected create methods are hooks
 * that subclasses can override to supply other tabs or result panels.
 */
package com.zallador.xbridge.gui.exc.editor;

import com.jidesoft.swing.JideTabbedPane;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.xbridge.gui.exc.custom.EXModifiable;
import com.zallador.xbridge.gui.exc.view.EXFrame;
import com.zallador.xbridge.gui.exs.presentation.EXUDDIInfo;
import com.zallador.xbridge.gui.util.EXErrorHandler;
import com.zallador.xbridge.webservices.WSException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself on its own tabbed pane, so stateChanged sees only tab switches of this panel.
 */
public class EXUDDIBrowserPanel extends EXUDDIPanel implements ChangeListener {

    private JideTabbedPane     _tabbedPane;

    /**
     * Editable combo used only by the single-row layout from createSearchPanelCombo;
     * getSearchString reads it, so it must have been built before a combo-driven search runs.
     */
    private JComboBox          _searchCombo;

    private JTextField         _searchTextField;

    /**
     * Static, so every browser panel in the JVM shares one search history; it holds normalized
     * Strings with no duplicates, in the order they were first entered.
     */
    private static List        _searchList = new ArrayList();

    private JButton            _searchButton;

    private JComboBox          _searchInListCombo;

    /**
     * Starts as the service tab in initPanel and changes only when a search tab is selected, so
     * selecting the WSDL tab leaves the last search tab here.
     */
    protected EXUDDIBrowserSearchPanel _selectedBrowserSearchPanel;

    private static boolean     _flipLayout = true;

    /**
     * A null or blank search string is replaced by this value, and a search for it alone asks the
     * user to confirm first.
     */
    private static final String WILD_CARD_STR = "%";

    /**
     * Resolved once at class load through the static getString, so the resource lookup must work
     * before any instance exists.
     */
    private static final String[] HEADER_COLUMNS = 
                                                   {
    getString("EXUDDIBrowserPanel.ResultTable.Header.Provider.Text"), 
                                                                     getString("EXUDDIBrowserPanel.ResultTable.Header.Service.Text"), 
                                                                     getString("EXUDDIBrowserPanel.ResultTable.Header.Description.Text"), 
                                                                     getString("EXUDDIBrowserPanel.ResultTable.Header.WSDLURL.Text"),
                                                                     getString("EXUDDIBrowserPanel.ResultTable.Header.Type.Text")};

    /**
     * Used both as a tab title and as the search type key that SearchAction compares with equals,
     * so the label and the type cannot differ.
     */
    protected static final String SERVICES_STR      = getString("EXUDDIBrowserPanel.Services.Tab");

    protected static final String PROVIDERS_STR     = getString("EXUDDIBrowserPanel.Providers.Tab");

    protected static final String TMODELS_STR       = getString("EXUDDIBrowserPanel.TModels.Tab");

    /**
     * The "search in" choices; SearchAction treats any value other than the services or providers
     * label as a tModel search.
     */
    private static final String[] LIST_OF_SEARCH    = 
                                                    { SERVICES_STR, PROVIDERS_STR, TMODELS_STR };

    /**
     * Grid row counter for createSearchPanelCombo: the query server row takes the current value (0
     * at first), and the search row pre-increments it to 1.
     */
    private int                _rowIndex = 0;

    /**
     * Fallback result panel for getWSDLURL when no search tab is selected, and the one a
     * no-argument SearchAction captures when it is constructed.
     */
    protected EXUDDIBrowserResultPanel _resultPanel;

    private EXUDDIBrowserSearchPanel _servicePanel;

    private EXUDDIBrowserSearchPanel _providerPanel;

    private EXUDDIBrowserSearchPanel _tModelPanel;

    /**
     * Created only when showPubServer is true; methods that touch it either check for null or need
     * the publish tab to exist.
     */
    private EXUDDIWSDLSelectionPanel _wsdlPanel;

    /**
     * Owner of dialogs and target of the wait cursor; initPanel stores it before building tabs,
     * because createResultPanel reads it.
     */
    private Component          _parentComp;

    /**
     * Single-select browser without the publish tab.
     */
    public EXUDDIBrowserPanel(Component parentComp) {
        this(false, false,parentComp);
    }

    public EXUDDIBrowserPanel(boolean isMultiSelect, boolean showPubServer,
                              Component parentComp) {
        initPanel(isMultiSelect, showPubServer,parentComp);
    }

    /**
     * The listener reacts only to "comboBoxEdited", which JComboBox fires when an edit in the
     * editor is committed, not on plain selection. The text is normalized and added to the shared
     * history if it is new. Then the combo is rebuilt from that history.
     */
    private void createSearchCombo() {
        _searchCombo = new JComboBox();
        _searchCombo.setEditable(true);
        _searchCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String str = e.getActionCommand();
                if ("comboBoxEdited".equals(str)) {
                    String toStr = (String) _searchCombo.getEditor()
                        .getItem();
                    String stripToStr = toStr.trim();
                    // Remove all the leading and trailing spaces.
                    String removedLeadSpaces = stripToStr
                        .replaceAll("^[ \t]+", "");
                    String removedTrailSpaces = removedLeadSpaces.replaceAll(
                                                                             "[ \t]+$", "");
                    // Runs of spaces or tabs inside the text become one space, e.g. "  foo \t bar
                    // " becomes "foo bar" after the trim and this step.
                    String removeDuplicateInnerSpaces = removedTrailSpaces
                        .replaceAll("[ \t]+", " ");
                    // If the string is not added already then add the string
                    // to list of combo items and set the list as selected one.
                    // Duplicate entries are not added to the list of combo
                    // items.
                    if (!_searchList.contains(removeDuplicateInnerSpaces)) {
                        _searchList.add(removeDuplicateInnerSpaces);
                        // The combo is rebuilt from the shared list so its item order matches
                        // _searchList.
                        _searchCombo.removeAllItems();
                        for (Iterator iter = _searchList.iterator(); iter
                            .hasNext();) {
                            Object element = iter.next();
                            _searchCombo.addItem(element);
                        }
                        // Needed after the rebuild, because adding items to an emptied combo
                        // selects the first history entry rather than the string just entered.
                        _searchCombo.setSelectedItem(removeDuplicateInnerSpaces);
                    } else {
                        // Selects the existing entry so the editor shows the normalized form.
                        _searchCombo.setSelectedItem(removeDuplicateInnerSpaces);
                    }
                }
            }
        });
    }

    /**
     * Returns null when nothing is selected; SearchAction turns null or blank into the wildcard.
     */
    protected String getSearchString() {
        Object selectedItem = _searchCombo.getSelectedItem();
        return selectedItem == null ? null : selectedItem.toString();

    }

    /**
     * The combo is built from a non-empty array, so it starts on the first entry, the services
     * label.
     */
    protected String getSearchIn() {
        return _searchInListCombo.getSelectedItem().toString();
    }

    private JComboBox getSearchInList() {
        return new JComboBox(LIST_OF_SEARCH);
    }

    /**
     * Hook for subclasses; it relies on _parentComp already being set.
     */
    protected EXUDDIBrowserResultPanel createResultPanel(boolean isMultiSelect, int searchType) {
        return new EXUDDIBrowserResultPanel(isMultiSelect, searchType,_parentComp);
    }

    /**
     * Wiring happens in two steps, because the tab needs its action at construction and the action
     * needs the tab. setBrowserPanel copies the tab's _resultPanel at that moment, so the tab must
     * create its result panel in its constructor.
     */
    protected EXUDDIBrowserSearchPanel createServicePanel(boolean isMultiSelect,
                                                          Component parentComp) {

        SearchAction serviceAction = new SearchAction(SERVICES_STR);
        EXUDDIBrowserServicesPanel servicesPanel = new EXUDDIBrowserServicesPanel(
                                                                                  SERVICES_STR, serviceAction,
                                                                                  isMultiSelect,parentComp);
        serviceAction.setBrowserPanel(servicesPanel);

        return servicesPanel;
    }

    /**
     * Same two-step wiring as createServicePanel, with the providers label as the fixed search
     * type.
     */
    protected EXUDDIBrowserSearchPanel createProviderPanel(boolean isMultiSelect,
                                                           Component parentComp) {

        SearchAction providerAction = new SearchAction(PROVIDERS_STR);
        EXUDDIBrowserProvidersPanel providerPanel = new EXUDDIBrowserProvidersPanel(
                                                                                    PROVIDERS_STR, providerAction,
                                                                                    isMultiSelect,parentComp);
        providerAction.setBrowserPanel(providerPanel);

        return providerPanel;
    }

    /**
     * Same two-step wiring as createServicePanel, with the tModels label as the fixed search type.
     */
    protected EXUDDIBrowserSearchPanel createTModelPanel(boolean isMultiSelect,
                                                         Component parentComp) {

        SearchAction tModelAction = new SearchAction(TMODELS_STR);
        EXUDDIBrowserTModelsPanel tModelPanel = new EXUDDIBrowserTModelsPanel(
                                                                              TMODELS_STR, tModelAction,
                                                                              isMultiSelect,parentComp);
        tModelAction.setBrowserPanel(tModelPanel);

        return tModelPanel;
    }

    /**
     * Hook for the publish tab. When showPubServer is true, createSearchPanelTab calls getName on
     * the result, so an overriding subclass must return a panel.
     */
    protected EXUDDIWSDLSelectionPanel createWSDLPanel(Component parentComp) {
        return null;
    }

    /**
     * Only tab switches of a JideTabbedPane count. A switch to a search tab replaces
     * _selectedBrowserSearchPanel, and any switch refreshes the unpublish state of the newly shown
     * tab.
     */
    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();
        if (source instanceof JideTabbedPane) {
            JideTabbedPane tabPane = (JideTabbedPane) source;
            Object selected = tabPane.getSelectedComponent();
            if (selected instanceof EXUDDIBrowserSearchPanel) {
                _selectedBrowserSearchPanel = (EXUDDIBrowserSearchPanel) selected;
            }

            setUnpublishState();
        }
    }

    /**
     * Adds the tabs in a fixed order (services, providers, tModels, then the optional WSDL tab).
     * The change listener is added only afterwards, so selecting the first tab during construction
     * never reaches stateChanged. initPanel sets the selected panel itself for that reason.
     */
    protected JPanel createSearchPanelTab(boolean isMultiSelect,
                                          boolean showPubServer, Component parentComp) {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        _tabbedPane = new JideTabbedPane(JideTabbedPane.TOP);

        _servicePanel = createServicePanel(isMultiSelect, parentComp);
        _providerPanel = createProviderPanel(isMultiSelect, parentComp);
        _tModelPanel = createTModelPanel(isMultiSelect, parentComp);

        _tabbedPane.addTab(_servicePanel.getName(), _servicePanel);
        _tabbedPane.addTab(_providerPanel.getName(), _providerPanel);
        _tabbedPane.addTab(_tModelPanel.getName(), _tModelPanel);

        if (showPubServer) {
            _wsdlPanel = createWSDLPanel(parentComp);
            _tabbedPane.addTab(_wsdlPanel.getName(), _wsdlPanel);
        }

        _tabbedPane.addChangeListener(this);

        // Query server panel in grid row 0 and the optional publish server panel in row 1; neither
        // takes extra height.
        panel.add(createQueryServerPanel(), new TCGridBagConstraints(0, 0, 1,
                                                                     1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
                                                                     GridBagConstraints.BOTH, new Insets(5,
                                                                                                               5, 0, 5), 0, 0));
        if (showPubServer) {
            panel.add(createPublishServerPanel(), new TCGridBagConstraints(0,
                                                                           1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
                                                                           GridBagConstraints.BOTH, new Insets(
                                                                                                                     0, 5, 5, 5), 0, 0));
        }
        // Row 2 with weighty 1.0, so the tabs take all extra vertical space.
        panel.add(_tabbedPane, new TCGridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                                                        GridBagConstraints.NORTHEAST,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * Forwards to whichever tab is showing; components of any other type are ignored.
     */
    private void setUnpublishState() {
        Component comp = _tabbedPane.getSelectedComponent();
        if(comp instanceof EXUDDIBrowserSearchPanel){
            ((EXUDDIBrowserSearchPanel)comp).setUnpublishState();
        }else if(comp instanceof EXUDDIWSDLSelectionPanel){
            ((EXUDDIWSDLSelectionPanel)comp).setUnpublishState();
        }
        
    }

    /**
     * Needs the publish tab to exist; otherwise _wsdlPanel is null.
     */
    public void selectWSDLTab() {
        _tabbedPane.setSelectedComponent(_wsdlPanel);
    }

    /**
     * Returns the localized tab title, e.g. SERVICES_STR while the first tab is shown.
     */
    public String getSelectedTabName() {
        int selIdx = _tabbedPane.getSelectedIndex();
        return _tabbedPane.getTitleAt(selIdx);
    }

    /**
     * This and the following accessors delegate each tab's saved search list to that tab, so
     * callers can persist and restore it.
     */
    public List getServiceSearchList() {
        return _servicePanel.getSearchList();
    }

    public void setServiceSearchList(List items) {
        _servicePanel.setSearchList(items);
    }

    public List getProviderSearchList() {
        return _providerPanel.getSearchList();
    }

    public void setProviderSearchList(List items) {
        _providerPanel.setSearchList(items);
    }

    public List getTModelSearchList() {
        return _tModelPanel.getSearchList();
    }

    public void setTModelSearchList(List items) {
        _tModelPanel.setSearchList(items);
    }

    /**
     * This and the next two methods need the publish tab, because they call _wsdlPanel without a
     * null check.
     */
    public List getBusinessNameList() {
        return _wsdlPanel.getBusinessNameList();
    }

    public void setBusinessNameList(List items) {
        _wsdlPanel.setBusinessNameList(items);
    }

    public String getBusinessName() {
        return _wsdlPanel.getBusinessName();
    }

    /**
     * Alternative single-row layout: the query server panel sits above a "find [text] in [type]
     * [Search]" row. Its button uses a no-argument SearchAction, which reads both type and text
     * from the combos built here.
     */
    protected JPanel createSearchPanelCombo() {
        JPanel returnPanel = new JPanel();
        returnPanel.setLayout(new GridBagLayout());

        JPanel subPanel = new JPanel();
        subPanel.setLayout(new GridBagLayout());
        subPanel.setBorder(BorderFactory.createTitledBorder(getString("EXUDDIBrowserPanel.UDDISearch.Title.Text")));

        // query server
        int serverRow = _rowIndex;
        subPanel.add(createQueryServerPanel(),
                     new TCGridBagConstraints(0, serverRow, 0, 1, 0.0, 0.0,
                                              GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.HORIZONTAL, new Insets(
                                                                                  10, 5, 3, 5), 0, 0));

        // Pre-increment puts the search controls one row below the query server panel, and the
        // counter keeps advancing if the method runs again.
        int serviceRow = ++_rowIndex;
        // find services
        subPanel.add(new JLabel(getString("EXUDDIBrowserPanel.FindService.Label.Text")),
                     new TCGridBagConstraints(0, serviceRow, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.HORIZONTAL, new Insets(
                                                                                  10, 5, 3, 5), 0, 0));

        // Must run before the combo is added below, since _searchCombo is assigned inside it.
        createSearchCombo();
        subPanel.add(_searchCombo, new TCGridBagConstraints(1, serviceRow, 1,
                                                            1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                            GridBagConstraints.BOTH, new Insets(10,
                                                                                                      5, 3, 5), 0, 0));

        // in
        subPanel.add(new JLabel(getString("EXUDDIBrowserPanel.FindServiceIn.Label.Text")),
                     new TCGridBagConstraints(2, serviceRow, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE, new Insets(
                                                                                  10, 5, 3, 5), 0, 0));

        _searchInListCombo = getSearchInList();
        subPanel.add(_searchInListCombo, new TCGridBagConstraints(3, serviceRow,
                                                                  1, 1, 0.0,
                                                                  0.0, GridBagConstraints.NORTHWEST,
                                                                  GridBagConstraints.NONE, new Insets(10,
                                                                                                      5, 3, 5), 0, 0));

        _searchButton = new JButton(getString("EXUDDIBrowserPanel.Search.Button.Text"));
        // With no fixed type, actionPerformed falls back to getSearchIn and getSearchString on the
        // combos of this layout.
        _searchButton.addActionListener(new SearchAction());
        subPanel.add(_searchButton, new TCGridBagConstraints(4, serviceRow, 1,
                                                             1, 0.0, 0.0, GridBagConstraints.EAST,
                                                             GridBagConstraints.NONE, new Insets(10,
                                                                                                 5, 3, 5), 0, 0));

        returnPanel.add(subPanel, new TCGridBagConstraints(0, 0, 2, 1, 1.0,
                                                           0.0, GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.HORIZONTAL, new Insets(10,
                                                                                               5, 3, 5), 0, 0));
        return returnPanel;
    }

    /**
     * Called from the constructor, so an override runs before subclass field initializers.
     * _parentComp is stored before tabs are built. The service tab is selected by hand at the end,
     * because the tab listener missed the first selection.
     */
    protected void initPanel(boolean isMultiSelect, boolean showPubServer,
                             Component parentComp) {
        _parentComp = parentComp;
        setLayout(new BorderLayout());
        JPanel searchPanel = createSearchPanelTab(isMultiSelect,
                                                  showPubServer, parentComp);
        add(searchPanel, BorderLayout.CENTER);
        _selectedBrowserSearchPanel = _servicePanel;
    }

    /**
     * Null without the publish tab; otherwise whatever the WSDL panel holds.
     */
    public String getUnpubWSDLURL() {
        if (_wsdlPanel == null) {
            return null;
        }
        return _wsdlPanel.getWSDLURL();
    }

    /**
     * A null URL is passed on as "" so the WSDL panel always gets a string; without the publish
     * tab this does nothing.
     */
    public void setUnpubWSDLURL(String wsdlURL) {
        if (_wsdlPanel != null) {
            if (wsdlURL == null) {
                wsdlURL = "";
            }
            _wsdlPanel.setWSDLURL(wsdlURL);
        }
    }

    /**
     * Forwards the change tracker to each tab that exists; the null checks let it run before the
     * tabs are built or without the publish tab.
     */
    public void setModifiable(EXModifiable mod) {
        if (_servicePanel != null) {
            _servicePanel.setModifiable(mod);
        }

        if (_providerPanel != null) {
            _providerPanel.setModifiable(mod);
        }

        if (_tModelPanel != null) {
            _tModelPanel.setModifiable(mod);
        }

        if (_wsdlPanel != null) {
            _wsdlPanel.setModifiable(mod);
        }
    }

    public String getTitle() {
        return _rm.getString("EXUDDIBrowserPanel.Title"); 
    }

    /**
     * Standalone launcher showing a single-select browser in a 900x600 frame, with the frame as
     * parent component.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("New Frame");
        EXUDDIBrowserPanel panel = new EXUDDIBrowserPanel(frame);
        panel.setVisible(true);
        frame.setSize(900, 600);
        frame.getContentPane().add(panel);
        frame.show();
    }

    /**
     * Uses the result panel of the selected search tab, or _resultPanel when there is none. Only
     * the first selected row counts, even in multi-select mode. It returns "" when there is no
     * result panel or no selection.
     */
    public String getWSDLURL() {
        EXUDDIBrowserResultPanel resultPanel = null;
        if(_selectedBrowserSearchPanel!=null){
            resultPanel = _selectedBrowserSearchPanel._resultPanel; 
        }else{
            resultPanel = _resultPanel;
        }
        if (resultPanel != null) {
            List list = resultPanel.getSelectedRows();
            if (list.size() > 0) {
                EXUDDIInfo info = (EXUDDIInfo) list.get(0);
                return info.getWSDLURL();
            }
            return "";
        }
        return "";
    }

    /**
     * Runs in one of two modes: bound to a tab, with a fixed type and text from that tab, or
     * combo-driven, with type and text from the single-row layout. The result panel is captured
     * when the action is constructed or bound, not looked up per click.
     */
    protected class SearchAction implements ActionListener {
        private String _searchIn = null;

        private EXUDDIBrowserSearchPanel _browserPanel = null;

        private EXUDDIBrowserResultPanel resultPanel = null;

        public SearchAction(String searchIn) {
            _searchIn = searchIn;
        }

        public void setBrowserPanel(EXUDDIBrowserSearchPanel browserPanel) {
            _browserPanel = browserPanel;
            // Reads the tab's result panel now, so a result panel replaced later is not seen by
            // this action.
            resultPanel = browserPanel._resultPanel;
        }

        public SearchAction() {
            resultPanel = _resultPanel;
        }

        /**
         * Steps: pick type and text, default and confirm the wildcard, set wait cursors, run the
         * search, then restore cursors and report errors or an empty result.
         */
        public void actionPerformed(ActionEvent event) {
            // invokes find web services
            JComponent comp = (JComponent) event.getSource();

            String selectedType = null;
            String searchString = null;
            if (_searchIn == null) {
                selectedType = getSearchIn();
                searchString = getSearchString();
            } else {
                selectedType = _searchIn;
                searchString = _browserPanel.getSearchString();
            }

            // A blank entry such as "   " becomes "%", so an empty search lists everything and
            // triggers the confirmation below.
            if (searchString == null || searchString.trim().length() < 1) {
                searchString = "%";
            }

            if (WILD_CARD_STR.equals(searchString)) {
                String title = _rm.getString("EXUDDIBrowserPanel.SearchAction.WildCard.Warning.Title"); 
                String msg = _rm.getString("EXUDDIBrowserPanel.SearchAction.WildCard.Warning.Msg"); 
                int choice = JOptionPane.showConfirmDialog(_parentComp, msg,
                                                           title,
                                                           JOptionPane.YES_NO_OPTION);
                // Only an explicit No aborts; closing the dialog returns CLOSED_OPTION, so the
                // search proceeds. This return comes before the try, so no cursor needs restoring.
                if (choice == JOptionPane.NO_OPTION) {
                    return;
                }
            }

            Cursor compCursor = comp.getCursor();
            Cursor oldCursor = comp.getCursor();
            if(_parentComp!=null){
               oldCursor = _parentComp.getCursor(); 
            }else{
                oldCursor = comp.getCursor();
            }
            // These two flags drive the empty-result dialog in the finally block.
            boolean errorFound = false;
            int matchesFound = 0;
            try {

                // Both the clicked component and the parent show a wait cursor for the duration of
                // the blocking search.
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if(_parentComp!=null){
                    if(_parentComp instanceof EXFrame){
                        ((EXFrame)_parentComp).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    }else{
                        _parentComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    }
                    
                }
                // Chosen by string equality against the localized labels; any other type runs a
                // tModel search.
                if (SERVICES_STR.equals(selectedType)) {
                    matchesFound = resultPanel.searchByService(getQueryServerURL(),
                                                               searchString);

                } else if (PROVIDERS_STR.equals(selectedType)) {
                    matchesFound = resultPanel
                        .searchByProvider(getQueryServerURL(), searchString);
                } else {
                    matchesFound = resultPanel.searchBytModel(getQueryServerURL(),
                                                              searchString);
                }

            } catch (WSException ex) {
                String errorMessage = _rm.getString("EXUDDIBrowserPanel.SearchAction.Search.ErrorMessage", new Object[] {ex.getMessage()}); 
                EXErrorHandler.showErrorMessage(getString("EXUDDIBrowserPanel.SearchAction.Search.ErrorTitle"), 
                                                errorMessage);
                errorFound = true;
            } finally {
                // Runs on every path out of the try, so cursors are restored even after a failed
                // search.
                comp.setCursor(compCursor);
                if(_parentComp!=null){
                    if(_parentComp instanceof EXFrame){
                        ((EXFrame)_parentComp).setCursor(oldCursor);
                    }else{
                        _parentComp.setCursor(oldCursor);
                    }
                }
                // Zero matches with no reported error means the search succeeded but found
                // nothing.
                if (matchesFound == 0 && errorFound == false) {
                    String msg = _rm
                        .getString("EXUDDIBrowserPanel.SearchAction.NoResults.Msg"); 
                    String title = _rm
                        .getString("EXUDDIBrowserPanel.SearchAction.NoResults.Title"); 
                    JOptionPane.showMessageDialog(_parentComp, msg, title,
                                                  JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }
}
