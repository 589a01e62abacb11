/*
 * Search field IDs and default label texts shared by the presentation models.
 */
package com.zallador.fresno.base.gui.tc.model;

public interface TCPresentationDataConstants
{
    /**
     * TCPresentationModel.compare matches these IDs; it traces and skips any other value.
     */
    public static final int NAME_SEARCH_FIELD  = 0;
    public static final int NOTES_SEARCH_FIELD = 1;

    public static final String DEFAULT_NAME_LABEL  = "Nam&e:";
    public static final String DEFAULT_KEY_LABEL   = "&Key:";
    public static final String DEFAULT_NOTES_LABEL = "No&tes:";

}
