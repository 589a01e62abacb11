package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFSession;

import java.io.File;
import java.io.Serializable;
import java.net.URL;

import org.w3c.dom.Element;

/*******************************************************************************
 * Loads the Java Action Definition XML document from the server's "Config"
 * directory and caches its root element.
 ********************************************************************************/
final public class JAXmlParser implements Serializable {

    /**
     * unique identifier used during serialization process
     */
    private static final long  serialVersionUID    = 1L;
    /**
     * The cache is static and shared by every session. The first successful load is returned to
     * all later callers, whatever their server.
     */
    private static Element     javaActionElement   = null;
    private static String      JAVA_ACTION_DEF_FILENAME = "JavaActionDef.xml";
    private static String      CONFIG_DIRNAME        = "Config";
    /**
     * The class holds only static state, so it is never instantiated.
     */
    private JAXmlParser() {}

    /**
     * Returns the JavaAction XML document root element, loading the document
     * on the first call and returning the cached element afterwards.
     */
    public static Element getJavaActionDOM(WFSession wfs)
            throws ModelException {
        Log.println(2, "JAXmlParser.getJavaActionDOM");    //$NON-NLS-1$
        try {
            if(javaActionElement != null)
                return javaActionElement;
            String serverURL = wfs.getServerOption("TWFServerBaseURL");
            // Only the path of the server base URL is used, to locate the Config directory. Of the
            // locale-specific file, only its name is passed on.
            String serverPath = new URL(serverURL).getPath();
            File configDir = new File(serverPath, CONFIG_DIRNAME);
            // Use the locale specific definition file name
            javaActionElement = DataSourceConfParser.getXmlConfigFileDocument(serverURL,
                    WindowUtil.getDefaultLocaleFile(new File(configDir, JAVA_ACTION_DEF_FILENAME)).getName())
                    .getDocumentElement();
        } catch(Exception e) {
            Log.println(0,
                              "getJavaActionDOM: " + e);       //$NON-NLS-1$
            // Any failure becomes ModelException 10030. The cache stays null, so the next call
            // tries to load again.
            throw new ModelException( 10030, e );
        }
        return javaActionElement;
    }
}
