package com.zallador.xbridge.gui.exc;

/**
 * File names of the design tool's settings.
 */
public interface EXConstants
{
    /** The user's preferences (XML properties), in the working directory. */
    String PROPERTIES_XML_FILE_NAME = "mediator_studio.xml";

    /** Which docked views are shown or hidden (properties: view title = shown|hidden). */
    String PROPERTIES_LAYOUT_FILE_NAME = "mediator_studio_layout.properties";
}
