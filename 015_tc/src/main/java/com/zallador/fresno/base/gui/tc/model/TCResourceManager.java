package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.util.ResourceManager;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

/**
 * Adds icon loading: icon names from the bundle are resolved as class-loader resource paths, and
 * found icons are cached per property name.
 */
public class TCResourceManager extends ResourceManager {
    private Hashtable _iconTable;
    private String _resourceLookupLocation;
    private ClassLoader _classLoader;
    private boolean _debug;

    public TCResourceManager(String baseName) {
        this(baseName, (String)null);
    }

    /**
     * @param baseName the base name of the resource bundle, a
     * fully qualified class name.
     * @param parent the parent resource manager.
     */
    public TCResourceManager(String baseName, ResourceManager parent) {
        this(baseName, null, parent);
    }


    /** Creates a component resource manager for the resource instance. */
    public TCResourceManager(String baseName, String resourceLookupLocation) {
        this(baseName, resourceLookupLocation, (ResourceManager)null);
    }

    /** Creates a component resource manager for the resource instance
     * with the specified parent resource manager.
     */
    public TCResourceManager(String baseName, String resourceLookupLocation, ResourceManager parent) {
        this(baseName, resourceLookupLocation, Locale.getDefault(), null, parent);
    }


    /**
     * Creates a component resource manager for the resource instance.
     */
    public TCResourceManager(String baseName, String resourceLookupLocation,
                           Locale locale, ResourceManager parent) {
        this(baseName, resourceLookupLocation, locale, null, parent);
    }


    /**
     * The main constructor.
     */
    public TCResourceManager(String baseName, String resourceLookupLocation,
                           Locale locale, ClassLoader classLoader, ResourceManager parent)
        throws MissingResourceException
    {
        super(baseName, locale, parent, classLoader);

        // The default location is the bundle's package plus a dot, e.g. "a.b.Messages" gives
        // "a.b.", which the next step turns into "a/b/".
        if (resourceLookupLocation == null && baseName != null) {
            int lastPeriodIndex = baseName.lastIndexOf(".");
            resourceLookupLocation = baseName.substring(0, Math.max(lastPeriodIndex, 0));
            if (lastPeriodIndex >= 0) {
                resourceLookupLocation = resourceLookupLocation + ".";
            }
        }

        // An explicit location is converted the same way, so dotted and slashed forms both become
        // resource path prefixes.
        resourceLookupLocation = resourceLookupLocation.replace('.', '/');

        _iconTable = new Hashtable();

        // Initialize the classLoader
        if (classLoader == null) {
            // Without a class loader, icons load through the one that loaded this manager.
            classLoader = this.getClass().getClassLoader();
        }
        _classLoader = classLoader;
        _resourceLookupLocation = resourceLookupLocation;
    }



/**
     * Returns the image icon for the specified property name. Note that
     * the property values are strings.
     */
    public ImageIcon getImageIcon(String propertyName) {
        if (propertyName == null) {
            return null;
        }

        ImageIcon cachedIcon = null;
        // Only found icons are cached, so a missing icon is looked up and traced again on every
        // call.
        Object value = _iconTable.get(propertyName);
        if (value instanceof ImageIcon) {
            cachedIcon = (ImageIcon)value;
        }

        if (cachedIcon == null) {
            // Get the property value and check that it is defined.
            String propertyValue = getString(propertyName);
            if (isResourceMissing(propertyValue)) {             
              String[] parm = { propertyName };
              trace("TCResourceManager.ResourceMissingCannotFindIcon.Warning.Log", parm);
              return null;
            }

            // Search for the icon and cache it.
            cachedIcon = getImageIcon(propertyValue, this);

            if (cachedIcon != null) {
                _iconTable.put(propertyName, cachedIcon);
            }

        }
        return cachedIcon;
    }

    /**
     * Recursively search for the icon using the property value and the
     * resource manager hierarchy.
     */
    private ImageIcon getImageIcon(String propertyValue, ResourceManager parent) {

        ImageIcon icon = null;

        // Each TCResourceManager in the parent chain contributes its own lookup location, but
        // every load uses this manager's class loader; the walk stops at a null or non-TC parent.
        if (parent instanceof TCResourceManager) {
            TCResourceManager resourceManager = (TCResourceManager)parent;
            String urlLocation = resourceManager._resourceLookupLocation + propertyValue;
            icon = TCUtils.getImageIcon(urlLocation, _classLoader);

            if (icon == null) {
                icon = getImageIcon(propertyValue, resourceManager._parent);
            }
        }

        // A miss is traced at every level of the recursion, e.g. three times for a manager with
        // one TCResourceManager parent.
        if (icon == null) {
           String[] parm = { propertyValue };
           trace("TCResourceManager.CannotFindIconName.Warning.Log", parm);
        }

        return icon;
    }
    
    protected void trace(String message) {
        // While no application instance exists, trace messages are dropped.
        if (isTracingEnabled() && TCApp.getApp() != null) {
            TCApp.getApp().getTracer().trace(2, message);
        }
    } 

    /** Logs an internationalized message via the current tracer instance and with
     * the given message type. */
    protected void trace(String message, String[] parm) {
      // The cast selects the Object[] overload instead of calling this method again.
      trace(message, (Object[])parm);
    }  

    /** Logs an internationalized message via the current tracer instance and with
     * the given message type. */
    protected void trace(String message, Object[] parm) {
        if (isTracingEnabled() && TCApp.getApp() != null) {
            TCApp.getApp().getTracer().trace(2, message, parm);
        }
    } 


}
