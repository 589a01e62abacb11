package com.zallador.xbridge.gui.exc;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCClientTracer;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.model.TCResourceManager;
import com.zallador.fresno.base.util.Tracer;
import com.zallador.xbridge.gui.exc.view.EXFrame;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * The design tool: opens its main window with the docked views. The first execution (no
 * preferences saved yet) gets the default window size.
 */
public class EXApp extends TCApp
{
    public static final String BUNDLE = "com.zallador.xbridge.gui.exc.resources.exc";

    public EXApp()
    {
        _app = this;
        _resourceManager = new TCResourceManager(BUNDLE, TC_RESOURCE_MANAGER);
    }

    /** Builds and shows the main window; call on the event thread. */
    public EXFrame open()
    {
        boolean first = !new File(System.getProperty(EXFrame.PROPERTIES_XML_FILE_PROP, EXConstants.PROPERTIES_XML_FILE_NAME)).exists();
        EXFrame frame = new EXFrame(first, _resourceManager);
        _frame = frame;
        frame.createView();
        frame.initialize();
        frame.setVisible(true);
        return frame;
    }

    public static void main(String[] args) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                new EXApp().open();
            }
        });
    }

    public void stop() throws TCException
    {
        System.exit(0);
    }

    protected String getLocalTracerFile()
    {
        return null;
    }

    protected Tracer initializeTracer()
    {
        return new TCClientTracer(TC_PROPERTIES_FILE_NAME);
    }
}
