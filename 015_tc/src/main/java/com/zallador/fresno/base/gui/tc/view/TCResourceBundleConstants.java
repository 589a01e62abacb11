package com.zallador.fresno.base.gui.tc.view;

/**
 * Marks the views whose texts are under the "TCResourceBundleConstants." keys of the tc bundle.
 */
public interface TCResourceBundleConstants {
}
