package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.uis.UISPresentationData;
import com.zallador.fresno.base.uis.coherence.UISAddCommand;
import com.zallador.fresno.base.uis.coherence.UISCoherenceDispatcher;
import com.zallador.fresno.base.uis.coherence.UISDeleteCommand;
import com.zallador.fresno.base.uis.coherence.UISReloadCommand;
import com.zallador.fresno.base.uis.coherence.UISRenameCommand;
import com.zallador.fresno.base.uis.coherence.UISUpdateCommand;
import com.zallador.fresno.base.util.StringUtils;
import com.zallador.fresno.base.util.result.SearchContextSpecifier;
import com.zallador.fresno.base.util.result.SearchFieldSpecifier;
import com.zallador.fresno.base.util.result.Searchable;
import com.zallador.fresno.base.util.result.Searcher;

/**
 * The <code>TCPresentationModel</code> a base class whcih encapsulates access
 * to data (and metadata) structures.
 * 
 */
public abstract class TCPresentationModel implements Searchable,
                                                     SearchContextSpecifier,
                                                     SearchFieldSpecifier,
                                                     TCPresentationDataConstants
{
    /** The command multicaster which notifies listeners of changes to data items */
    protected TCCoherenceCommandMulticaster _multicaster;
    protected boolean _isMainApp = false; //Tells whether the control is used as the part of the main application or not

    /**
     * The default constructor. Sets up a multicaster which will
     * notify all registered listeners of changes to data items.
     */
    public TCPresentationModel() {
        // Every model starts with the application's presentation controller as a listener, so
        // changes reach it without explicit registration.
        _multicaster = new TCCoherenceCommandMulticaster();
        _multicaster.addListener(TCApp.getPresentationController());
    }

    /** Adds a listener to the multi caster. */
    public void addListener(UISCoherenceDispatcher listener) {
        _multicaster.addListener(listener);
    }

    /** Removes a listener from the multi caster. */
    public void removeListener(UISCoherenceDispatcher listener) {
        _multicaster.removeListener(listener);
    }

    /** Set the control to be used as main application or in the dialog */
    public void setIsMainApp(boolean val) {
        _isMainApp = val;
    }
    
    /** Returns whether the control is used as main application or in the dialog */
    public boolean getIsMainApp() {
        return _isMainApp;
    }

    /** Returns the name part of the element specified by the given key */
    public abstract String getName(ElementKey key) throws TCNotFoundInProjectException;
    
    /** Returns the UISPresentationData for the element whose key is specified */
    public abstract UISPresentationData getPresentationData(ElementKey key) throws TCNotFoundInProjectException;


    public abstract void add(UISAddCommand command);
    public abstract void delete(UISDeleteCommand command);
    public abstract void reload(UISReloadCommand command) throws TCException;
    public abstract void reload() throws TCException;
    public abstract void rename(UISRenameCommand command);
    public abstract void update(UISUpdateCommand command);


    /** Returns a String array which contains the Name & Descrioptions labels of
     * the Search fields. */
    public String[] getSearchFieldNames() {
        final String colon = ":";
        TCApp.getApp();
        // Resource labels lose one trailing colon, e.g. "Name:" becomes "Name"; the order must
        // match getSearchFieldIDs.
        return new String[] { StringUtils.stripSuffix(TCApp.getResourceManager().getString("Common.Name.Label"), colon),
                              StringUtils.stripSuffix(TCApp.getResourceManager().getString("Common.Notes.Label"), colon)};
    }

    /** Returns the IDs of the search fields in which their values are compared. */
    public int[] getSearchFieldIDs() {
        // Index-aligned with getSearchFieldNames and getSearchFieldSelections; reorder all three
        // together.
        return new int[] { NAME_SEARCH_FIELD, NOTES_SEARCH_FIELD };
    }

    /** Returns flags which tell a search engine which fields are available for
     * selection during a search.
     * If one or more of the flags is true, then this means the field is eligible
     * for selection. */
    public boolean[] getSearchFieldSelections() {
        // Index-aligned with getSearchFieldIDs: the name field is flagged true, the notes field
        // false.
        return new boolean[] { true, false };
    }


    /** Helper method which compares the values of the name and the description of
     * a UISPresentationData element with the search pattern. If the patterns only
     * matches either of the name and the description of the element, then this
     * method immediately returns controll, instead of continuing comparing
     * the next part of the element. */
    protected static boolean compare(Searcher searcher, UISPresentationData element, int[] searchFieldIDs) {
        // The name is passed to the notes comparison too, along with the key.
        String name = element.getName();

        // search each requested field in the element
        for (int i = 0; i < searchFieldIDs.length; i++) {
            // Fields are tried in array order and the first match returns true, so later fields
            // are skipped; an empty array yields false.
            if (searchFieldIDs[i] == NAME_SEARCH_FIELD) {
                if (searcher.compare(name, element.getKey()))
                    return true;
            }
            else if (searchFieldIDs[i] == NOTES_SEARCH_FIELD) {
                if (searcher.compare(element.getNotes(), name, element.getKey()))
                    return true;
            }
            else {
                // An unknown field ID is traced and skipped rather than treated as a failed match.
                TCApp.getApp().getTracer().traceString(6,
                                                       "Unknown search field \"" +
                                                       searchFieldIDs[i] +
                                                       "\" in presentation data");
                continue;
            }
        }
        return false;
    }


}
