package com.zallador.xbridge.gui.exc.view;

import com.zallador.fresno.base.gui.tc.view.TCDockableFrame;

import java.awt.Dimension;

/**
 * Docked view of the design tool evaluating an XPath expression against a document.
 */
public class EXXPathTest extends TCDockableFrame
{
    public static final String TITLE = "XPath Tester";

    public EXXPathTest()
    {
        super(TITLE, null, XPATH_TESTER_FRAME);
    }

    /** Gives the view the size it takes when docked: the full width, a third of the height. */
    public void setDockingContext()
    {
        Dimension size = getParent() == null ? new Dimension(600, 400) : getParent().getSize();
        setPreferredSize(new Dimension(size.width, size.height / 3));
    }
}
