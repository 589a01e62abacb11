package com.zallador.fresno.base.gui.tc.report;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.model.TCNotFoundInProjectException;
import com.zallador.fresno.base.gui.tc.model.TCPresentationModel;
import com.zallador.fresno.base.util.ResourceManager;

/**
 * Base class for generating the reports for all the TCConfig Objects.
 *
 */
public class TCConfigReporter extends TCReporter {

    private ResourceManager _rm;

    /**
     * Resolved once when the class loads, so the TCApp resource manager must be ready before this
     * class is first used.
     */
    private static String GENERAL_SECTION  = TCApp.getResourceManager().getString("TCConfigReporter.General.Section");

    /**
     * Shown in place of a key that is null, and returned by getName for a null key or one not
     * found in the project.
     */
    private static String NULL_KEY = "NOT_INITIALIZED_KEY";

    ////////////////////////////////////////////////////////////////////////////
    // SYNOPSIS: Constructor
    public TCConfigReporter() {
        _rm = TCApp.getResourceManager();
    } //----------------------------------------------------------------------

    ////////////////////////////////////////////////////////////////////////////
    // SYNOPSIS: Generate the portion of the report that applies to all
    //           TCConfig objects. Adds Name, ElementKey and Notes information.
    //
    // PARAMETERS:
    //           TCReportContext  The context of the report being generated
    public void generateReportBody(TCReportContext reportHelper) {
        // Objects that are not a Config get no body; subclasses call this first, so it must not
        // throw for them.
        if (!(getObject() instanceof Config)) {
            return;
        }

        Config config = (Config) getObject();
        reportHelper.startSection(GENERAL_SECTION);
        reportHelper.addNameValue(_rm.getString("TCConfigReporter.Config.Name"), config.getName());
        ElementKey ek = config.getKey();
        // A config without a key still gets an ElementKey line, showing the placeholder.
        reportHelper.addNameValue(_rm.getString("TCConfigReporter.Config.ElementKey"), ek != null ? ek.toString() : NULL_KEY);
        reportHelper.addNameValue(_rm.getString("TCConfigReporter.Config.Notes"), config.getNotes());
    }//----------------------------------------------------------------------

    ////////////////////////////////////////////////////////////////////////////
    // SYNOPSIS: Returns the name corresponding to the element key in the
    //           TCConfig chain
    //
    // PARAMETERS:
    // key-> The ElementKey to retrieve the name for
    // RETURNS:
    // The name, "NOT_INITIALIZED_KEY" if the key is null or not found in the
    // project, or null if there is no presentation model.
    public static String getName(ElementKey key) {
        // A null key returns before the presentation model is consulted.
        try {
            if (key == null) {
                return NULL_KEY;
            }

            TCPresentationModel pModel = TCApp.getAppModel().getPresentationModel();
            if (pModel == null) {
                // Callers such as getNames can therefore receive null entries.
                return null;
            }
            return pModel.getName(key);
        } catch (TCNotFoundInProjectException nfipe) {
            // A key missing from the project is shown as the placeholder rather than failing the
            // whole report.
            return NULL_KEY;
        }
    }//--------------------------------------------------------------------------------------------

    ////////////////////////////////////////////////////////////////////////////
    // SYNOPSIS: Get the names of the specified Colony project elements as
    //           an array of strings
    //
    // PARAMETERS: keys-> The keys to the Colony project elements.
    // RETURNS: Returns the names of the specified Colony project elements
    public static String[] getNames(ElementKey[] keys) {
        // One name per key in the same order; a null entry becomes the placeholder.
        String[] names = new String[keys.length];

        for (int i = 0; i < keys.length; i++) {
            names[i] = getName(keys[i]);
        }

        return names;
    }//-----------------------------------------------------------------------------------------------

    ////////////////////////////////////////////////////////////////////////////
    // SYNOPSIS: Get the title of the config
    //
    // RETURNS: The default name of the config
    public String getTitle() {
        // Falls back to the base title for objects that are not a Config.
        if (!(getObject() instanceof Config)) {
            return super.getTitle();
        }

        return ((Config) getObject()).getDefaultName();
    }//-----------------------------------------------------------------------------------------------


}
