/*
 * Edits the properties of the accessor's bean in a dialog whose body is a customizer panel chosen
 * by the bean's runtime class. The constructor builds that customizer and installs it through
 * initEditorBase. It makes the dialog read-only when the caller asks or when the bean is a
 * read-only Config, which hides OK and locks the customizer. OK saves through finalizeBean and
 * closes only if no TCInvalidChangeException escapes; otherwise it reports the error and brings
 * the failing tab forward. Help turns the base and current panel titles into a resource key and
 * opens the URL stored under it.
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

public class TCPropertiesDialog extends TCEditorDialog implements TCOkCancelHelpListener
{
    /**
     * Assigned only in createBottomPanel and given no initializer, so if createBottomPanel runs
     * during the superclass constructor, the value it sets is kept.
     */
    private TCOkCancelHelpPanel _okCancelPanel;
    /**
     * Set only when a customizer was created; actionOnHelp reads its current index from it, and it
     * stays null when _bean was null or the lookup failed.
     */
    private TCCustomizer _customizerBase;

    public TCPropertiesDialog(Frame parent, TCBeanAccessor accessor, boolean isReadOnly)
    {
        this(parent, accessor, isReadOnly, null);
    }

    public TCPropertiesDialog(Frame parent, TCBeanAccessor accessor, boolean isReadOnly, Object userDataObject)
    {
        super(parent, accessor, isReadOnly, userDataObject);

        // With no bean there is nothing to customize, so the dialog is left without a customizer
        // and _customizerBase stays null.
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

            // A Config bean that reports itself read-only forces read-only mode even when the
            // caller passed false. This check comes after the earlier setReadOnly call, so that
            // call did not cover this case.
            if (_bean instanceof Config && ((Config)_bean).isReadOnly())
                _isReadOnly = true;

            if (_isReadOnly)
            {
                // Relies on createBottomPanel having assigned _okCancelPanel by this point; hiding
                // OK leaves no way to save from this dialog.
                _okCancelPanel.setOkVisible(false);
                customizerBase.setReadOnly();
            }

            // we keep track of the customizer base
            _customizerBase = customizerBase;
        }
    }

    /**
     * The wait cursor covers only construction, where the customizer is looked up and
     * instantiated, and is restored before execute. The listener is registered before execute so
     * it is in place before the dialog can complete.
     */
    public static void launch(Frame frame, TCBeanAccessor accessor, boolean forceReadOnly, Object userDataObject, ActionListener listener)
    {
        Cursor oldCursor = frame.getCursor();
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        TCPropertiesDialog dialog = new TCPropertiesDialog(frame, accessor, forceReadOnly, userDataObject);

        if (listener != null)
            dialog.addCompletionListener(listener);

        frame.setCursor(oldCursor);

        dialog.execute();
    }

    public void actionOnOk(AWTEvent event)
    {
        try
        {
            finalizeBean();
        }
        catch(TCInvalidChangeException cve)
        {
            // A cancel-flagged exception gets no message here; only the tab selection below still
            // happens.
            if (!cve.isCancel())
            {
                String errorMessage = new StringBuffer()
                    .append(_rm.getString("TCPropertiesDialog.ValidationError.Message"))
                    .append("\n")
                    .append(cve.getLocalizedMessage())
                    .toString();

                // warn the user that the properties can not be set
                showErrorMessage(
                    _rm.getString("TCPropertiesDialog.ValidationError.Error"),
                    errorMessage);
            }

            // set the focus on the panel that caused the error
            int index = cve.getPanelExceptionIndex();
            // -1 means the exception names no panel; any other value is the tab to select on the
            // customizer installed as the editor base.
            if (index != -1)
            {
                TCCustomizer customizer = (TCCustomizer)getEditorPanelBase();
                customizer.setTabAt(index);
            }

            // Returning without dispose keeps the dialog open so the user can correct the values
            // and press OK again.
            setCursor(Cursor.getDefaultCursor());
            return;
        }

        setCursor(Cursor.getDefaultCursor());
        dispose();
    }

    public void actionOnHelp(AWTEvent event)
    {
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
        // trim only strips the ends, so each pass of this loop deletes the first remaining space
        // and rescans from the start. Example: base title "Account Setup" and panel "General
        // Options" give "Account Setup.General Options", then "AccountSetup.GeneralOptions", and
        // finally the key "AccountSetup.GeneralOptions.HelpUrl".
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
     * Builds the OK/Cancel/Help strip with this object as its listener and asks it to make OK the
     * root pane's default button.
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
     * Validity notifications are ignored; bad input only surfaces when finalizeBean throws in
     * actionOnOk.
     */
    public void setValid(boolean isValid) {}

    //---------------------------------------------------------------------

    private TCCustomizer createCustomizerPanel()
    {
        TCCustomizer customizerPanel = null;

        try
        {
            // The customizer class is looked up by the bean's runtime class and created through
            // its no-argument constructor.
            Class customizerClass = TCElementInfoManager.getCustomizerClass(_bean.getClass());
            if (customizerClass != null)
                customizerPanel = (TCCustomizer)customizerClass.newInstance();

            // A LocalizableComponent customizer gets its own TCClientTracer built on its resource
            // bundle base name. Any other customizer gets the application's tracer when both the
            // application and its tracer exist, and otherwise a TCClientTracer with no bundle.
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

            // When no customizer class was found, customizerPanel is still null here, so this call
            // throws and control passes to the catch below.
            customizerPanel.setTracer(tracer);
        }
        catch(Throwable t)
        {
            // display an error message
            String errorMessage = new StringBuffer()
                .append(_rm.getString("TCPropertiesDialog.RetrievalError.Message"))
                .append("\n")
                .append(_bean.getClass().getName())
                .toString();

            // Any failure in lookup, instantiation, cast or tracer setup ends up here, and the
            // message names the bean's class.
            showErrorMessage(
                _rm.getString("TCPropertiesDialog.RetrievalError.Message"),
                errorMessage);
        }

        // Returns null unless the instance was created before the failure; a customizer created
        // but failing during tracer setup is still returned.
        return customizerPanel;
    }
}
