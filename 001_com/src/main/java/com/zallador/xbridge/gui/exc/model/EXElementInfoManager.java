/*
 * Registers the same default customizer and default reporter for both document and breakpoint
 * configs with the shared element info manager. Lookups made before init runs do not find these
 * registrations.
 */
package com.zallador.xbridge.gui.exc.model;

import com.zallador.fresno.base.config.BreakpointConfig;
import com.zallador.fresno.base.config.DocumentConfig;
import com.zallador.fresno.base.gui.tc.editor.TCDefaultCustomizer;
import com.zallador.fresno.base.gui.tc.model.TCElementInfoManager;
import com.zallador.fresno.base.gui.tc.report.TCDefaultConfigReporter;

/**
 * Registers the design tool's elements (documents and breakpoints) with their customizer and
 * reporter.
 */
public class EXElementInfoManager
{
    public static void init()
    {
        // Any class added to this array gets both registrations.
        Class[] elements = { DocumentConfig.class, BreakpointConfig.class };
        for (int i = 0; i < elements.length; i++)
        {
            TCElementInfoManager.registerElementCustomizer(elements[i], TCDefaultCustomizer.class);
            TCElementInfoManager.registerElementReporter(elements[i], TCDefaultConfigReporter.class);
        }
    }
}
