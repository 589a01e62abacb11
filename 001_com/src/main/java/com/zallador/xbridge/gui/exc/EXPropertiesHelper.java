/*
 * Keeps the design tool's boolean preferences in an XML properties file, loaded once into one
 * shared Properties object and reused for the rest of the process. Each getter passes a per-key
 * default, which applies when the file or the key is missing. Each setter changes the cached value
 * and then rewrites the whole file. Loading and saving are synchronized on the class.
 */
package com.zallador.xbridge.gui.exc;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The user's preferences of the design tool, kept as XML properties in the file named by the
 * system property <code>sag.xbd.prop.xml.file</code> (default {@link EXConstants#PROPERTIES_XML_FILE_NAME}).
 * A preference missing from the file has its default.
 */
public class EXPropertiesHelper
{
    /**
     * Null until the first access; from then on it is the one cached copy that every getter and
     * setter uses, so later changes to the file on disk are not seen.
     */
    private static Properties _props;

    private static String fileName()
    {
        return System.getProperty("sag.xbd.prop.xml.file", EXConstants.PROPERTIES_XML_FILE_NAME);
    }

    private static synchronized Properties props()
    {
        if (_props == null)
        {
            _props = new Properties();
            // An IOException (missing file or malformed XML) is swallowed, and because _props is
            // already non-null the load is never tried again.
            try (FileInputStream in = new FileInputStream(fileName()))
            {
                _props.loadFromXML(in);
            }
            catch (IOException e)
            {
                // no preferences saved yet: the defaults apply
            }
        }
        return _props;
    }

    private static boolean get(String key, boolean def)
    {
        // Any stored text other than "true", ignoring case, reads as false; for example "yes"
        // gives false even when def is true.
        return Boolean.valueOf(props().getProperty(key, String.valueOf(def))).booleanValue();
    }

    private static synchronized void set(String key, boolean value)
    {
        props().setProperty(key, String.valueOf(value));
        // Writes every cached property to the file; if the write fails, the error goes only to
        // stderr and the value in memory stays changed.
        try (FileOutputStream out = new FileOutputStream(fileName()))
        {
            props().storeToXML(out, "design tool preferences");
        }
        catch (IOException e)
        {
            System.err.println("Cannot save the preferences to " + fileName() + ": " + e);
        }
    }

    public static boolean showToolBar() { return get("showToolBar", true); }
    public static boolean showStatusBar() { return get("showStatusBar", true); }
    public static boolean showOverview() { return get("showOverview", false); }
    public static boolean showPalette() { return get("showPalette", false); }
    public static boolean isWordWrapEnabled() { return get("wordWrap", false); }
    public static boolean isWizardAssistant() { return get("wizardAssistant", true); }
    public static boolean isPromptOnConvert() { return get("promptOnConvert", true); }

    /**
     * show must not be null, because unboxing a null Boolean throws NullPointerException.
     */
    public static void setOverview(Boolean show) { set("showOverview", show.booleanValue()); }
    public static void setPalette(Boolean show) { set("showPalette", show.booleanValue()); }
}
