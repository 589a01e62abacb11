/*
 * Edits the properties of the accessor's bean in a tab panel whose body is a customizer panel
 * chosen by the bean's runtime class. The constructor builds the customizer and installs it
 * through initEditorBase. It applies read-only mode from the caller or from a read-only Config
 * bean, hiding OK only when the OK/Cancel/Help strip exists. OK saves through finalizeBean and
 * disposes only on success, otherwise it reports the error and selects the failing tab. Help looks
 * up a URL under a key built from the base and current panel titles.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCClientTracer;
import com.zallador.fresno.base.gui.tc.accessor.TCBeanAccessor;
import com.zallador.fresno.base.gui.tc.model.TCElementInfoManager;
import com.zallador.fresno.base.util.LocalizableComponent;
import com.zallador.fresno.base.util.Tracer;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class TCPropertiesTabPanel extends TCEditorTabPanel implements TCOkCancelHelpListener
{
    /**
     * Assigned only in createBottomPanel; unlike the other editors, the constructor checks it for
     * null before use.
     */
    private TCOkCancelHelpPanel _okCancelPanel;
    /**
     * Set only when a customizer was built; actionOnHelp reads the selected index from it.
     */
    private TCCustomizer _customizerBase;

    public TCPropertiesTabPanel(Frame parent, String title, TCBeanAccessor accessor, boolean isReadOnly)
    {
        this(parent, title, accessor, isReadOnly, null);
    }

    public TCPropertiesTabPanel(Frame parent, String title, TCBeanAccessor accessor, boolean isReadOnly, Object userDataObject)
    {
        super(title, accessor, isReadOnly, userDataObject);

        // No bean means no customizer, and _customizerBase stays null.
        if (_bean == null)
            return;

        // create the gui
        TCCustomizer customizerBase = createCustomizerPanel();

        // set it to read only
        if (_isReadOnly && customizerBase != null)
            customizerBase.setReadOnly();

        // if non-null, add the gui to the panel
        if (customizerBase != null)
        {
            initEditorBase(customizerBase);

            // A read-only Config bean switches on read-only mode after initEditorBase, even if the
            // caller passed false.
            if (_bean instanceof Config && ((Config)_bean).isReadOnly())
                _isReadOnly = true;

            // Without a bottom strip, both the OK hiding and the second setReadOnly are skipped. A
            // read-only flag from the caller has already been applied above, but one coming only
            // from a read-only Config bean is then not applied to the customizer.
            if (_isReadOnly && _okCancelPanel != null)
            {
                _okCancelPanel.setOkVisible(false);
                customizerBase.setReadOnly();
            }

            // we keep track of the customizer base
            _customizerBase = customizerBase;
        }
    }

    /**
     * The wait cursor is shown only while the panel and its customizer are built. The listener is
     * attached before execute runs.
     */
    public static void launch(Frame frame, String title, TCBeanAccessor accessor, boolean forceReadOnly, Object userDataObject, ActionListener listener)
    {
        Cursor oldCursor = frame.getCursor();
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        TCPropertiesTabPanel tabPanel = new TCPropertiesTabPanel(frame, title, accessor, forceReadOnly, userDataObject);

        if (listener != null)
            tabPanel.addCompletionListener(listener);

        frame.setCursor(oldCursor);

        tabPanel.execute();
    }

    /**
     * When validation or the save fails, the panel stays open. The error is shown unless it was
     * already reported (cancel flag), and the failing tab is selected.
     */
    public void actionOnOk(AWTEvent event)
    {
System.out.println("\n %> entered TCPropIntFrame's actionOnOk, event = " + event.toString());
        try
        {
            finalizeBean();
        }
        catch(TCInvalidChangeException cve)
        {
            // A cancel-flagged exception skips only the message; the tab is still selected and the
            // panel stays open.
            if (!cve.isCancel())
            {
            String errorMessage = new StringBuffer()
                    .append(_rm.getString("TCPropertiesTabPanel.ValidationError.Message"))
                    .append("\n")
                    .append(cve.getLocalizedMessage())
                    .toString();

            // warn the user that the properties can not be set
            showErrorMessage(_rm.getString("TCPropertiesTabPanel.ValidationError.Error"), errorMessage);
            }

            // set the focus on the panel that caused the error
            int index = cve.getPanelExceptionIndex();
            // -1 means no panel is named; any other index selects that tab of the installed
            // customizer.
            if (index != -1)
            {
                TCCustomizer customizer = (TCCustomizer)getEditorPanelBase();
                customizer.setTabAt(index);
            }
            setCursor(Cursor.getDefaultCursor());
            return;
        }

        setCursor(Cursor.getDefaultCursor());
        dispose();
    }

    public void actionOnHelp(AWTEvent event)
    {
System.out.println("\n %> entered TCPropIntFrame's actionOnHelp, event = " + event.toString());
        // get the key corresponding to the currently selected panel
        String basePanelTitle = getEditorPanelBase().getTitle();

        TCPanel panel = getEditorPanelBase().getPanelAt(_customizerBase.getCurrentIndex());
        String currentPanelTitle = panel.getTitle();

        String fullyQualifiedKey = new StringBuffer()
                .append(basePanelTitle)
                .append(".")
                .append(currentPanelTitle)
                .toString();

        // eliminate spaces because we don't want a key like
        // ...Customer Info.HelpUrl
        fullyQualifiedKey = fullyQualifiedKey.trim();
        // Each pass removes the first space left in the key and rescans. Example: "Account
        // Setup.General Options" becomes "AccountSetup.GeneralOptions", giving the key
        // "AccountSetup.GeneralOptions.HelpUrl".
        for (int x = fullyQualifiedKey.indexOf(' '); x != -1; x = fullyQualifiedKey.indexOf(' '))
        {
            fullyQualifiedKey = new StringBuffer()
                    .append(fullyQualifiedKey.substring(0, x))
                    .append(fullyQualifiedKey.substring(x+1, fullyQualifiedKey.length()))
                    .toString();
        }

        //..HelpUrl
        fullyQualifiedKey = new StringBuffer()
                .append(fullyQualifiedKey)
                .append(".HelpUrl")
                .toString();

        String helpUrl = _rm.getString(fullyQualifiedKey);

        launchWebBrowser(helpUrl);
    }

    /**
     * Makes this panel the listener of the OK/Cancel/Help strip and asks the strip to register OK
     * as the root pane's default button.
     */
    public JPanel createBottomPanel()
    {
        _okCancelPanel = new TCOkCancelHelpPanel(this);
        _okCancelPanel.setOkDefaultButton(getRootPane());

        return _okCancelPanel;
    }

    protected String getEditorType()
    {
        return _rm.getString("TCPropertiesDialog.Title.Type");
    }

    /**
     * Ignores validity notifications; problems surface as TCInvalidChangeException from
     * finalizeBean.
     */
    public void setValid(boolean isValid) {}

    //---------------------------------------------------------------------

    private TCCustomizer createCustomizerPanel()
    {
        TCCustomizer customizerPanel = null;

        try
        {
            // Looks up the customizer class by the bean's runtime class and creates it through the
            // no-argument constructor.
            Class customizerClass = TCElementInfoManager.getCustomizerClass(_bean.getClass());
            if (customizerClass != null)
                customizerPanel = (TCCustomizer)customizerClass.newInstance();

            // A LocalizableComponent customizer gets a TCClientTracer on its own bundle base name.
            // Others use the application's tracer if available, falling back to a TCClientTracer
            // with no bundle.
            Tracer tracer;
            if (customizerPanel instanceof LocalizableComponent)
            {
                String resourceBundle = ((LocalizableComponent)customizerPanel).getResourceBundleBaseName();
                tracer = new TCClientTracer(resourceBundle);
            }
            else
            {
                if (TCApp.getApp() != null)
                {
                    tracer = TCApp.getApp().getTracer();
                    if (tracer == null)
                        tracer = new TCClientTracer(null);
                }
                else
                    tracer = new TCClientTracer(null);
            }

            // With no registered customizer class, customizerPanel is null and this call throws
            // into the catch.
            customizerPanel.setTracer(tracer);
        }
        catch(Throwable t)
        {
            // display an error message
            String errorMessage = new StringBuffer()
                    .append(_rm.getString("TCPropertiesTabPanel.RetrievalError.Message"))
                    .append("\n")
                    .append(_bean.getClass().getName())
                    .toString();

            // Covers failures in lookup, instantiation, cast or tracer setup, and names the bean's
            // class in the message.
            showErrorMessage(
                    _rm.getString("TCPropertiesTabPanel.RetrievalError.Message"),
                    errorMessage);
        }

        // Returns the instance only if it was created before any failure, otherwise null.
        return customizerPanel;
    }
}
