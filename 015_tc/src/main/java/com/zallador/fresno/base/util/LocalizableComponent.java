package com.zallador.fresno.base.util;

/**
 * A component whose texts come from its own resource bundle.
 */
public interface LocalizableComponent {
    /** Base name of the component's resource bundle. */
    String getResourceBundleBaseName();
}
