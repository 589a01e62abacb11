package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;

/**
 * Docked view of the design tool generating an XML schema from a document.
 */
public class EXSchemaGen extends TCDockableFrame
{
    public static final String TITLE = "Schema Generator";

    public EXSchemaGen()
    {
        super(TITLE, null, SCHEMA_GEN_FRAME);
    }
}
