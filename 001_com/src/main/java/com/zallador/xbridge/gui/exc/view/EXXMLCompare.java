package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;

/**
 * Docked view of the design tool comparing two XML documents.
 */
public class EXXMLCompare extends TCDockableFrame
{
    public static final String TITLE = "XML Compare";

    public EXXMLCompare()
    {
        super(TITLE, null, XML_COMPARE_FRAME);
    }
}
