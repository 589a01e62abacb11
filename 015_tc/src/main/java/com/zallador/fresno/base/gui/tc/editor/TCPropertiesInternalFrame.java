/*
 * Edits the properties of the accessor's bean in an internal frame and passes the resizable,
 * closable, maximizable and iconifiable flags to the superclass; the short constructor and launch
 * turn all four on. The body is a customizer panel chosen by the bean's runtime class and
 * installed through initEditorBase. Read-only mode comes from the caller or from a read-only
 * Config bean, and it hides OK and locks the customizer. OK saves through finalizeBean and
 * disposes the frame only on success. Help maps the base and current panel titles to a resource
 * key and opens the URL found under it.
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

public class TCPropertiesInternalFrame extends TCEditorInternalFrame implements TCOkCancelHelpListener
{
    /**
     * No initializer, so a value assigned by createBottomPanel during the superclass constructor
     * survives; the constructor below dereferences it without a null check.
     */
    private TCOkCancelHelpPanel _okCancelPanel;
    /**
     * Non-null only after a customizer was built; actionOnHelp asks it for the selected tab index.
     */
    private TCCustomizer _customizerBase;

    public TCPropertiesInternalFrame(Frame parent, String title, TCBeanAccessor accessor, boolean isReadOnly)
    {
        // Delegates with no user data and all four window flags enabled.
        this(parent, title, accessor, isReadOnly, null, true, true, true, true);
    }

    public TCPropertiesInternalFrame(Frame parent, String title, TCBeanAccessor accessor, boolean isReadOnly, 
                                    Object userDataObject, 
                                    boolean resizable, boolean closable, boolean maximizable , boolean iconifiable)
    {
        super(title, accessor, isReadOnly, userDataObject,
                resizable, closable, maximizable, iconifiable);

System.out.println("\n %> in TCPropIntFrame constructor, this.isIconifiable() =  " + this.isIconifiable());
System.out.println("\n %> in TCPropIntFrame constructor, this.isMaximizable() =  " + this.isMaximizable());
System.out.println("\n %> in TCPropIntFrame constructor, this.isResizable() =  " + this.isResizable());
System.out.println("\n %> in TCPropIntFrame constructor, this.isClosable()  =  " + this.isClosable());
        // Without a bean the frame is left empty and _customizerBase stays null.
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

            // Evaluated after initEditorBase, so a read-only Config bean overrides a false
            // isReadOnly argument and gets the second setReadOnly below.
            if (_bean instanceof Config && ((Config)_bean).isReadOnly())
                _isReadOnly = true;

            if (_isReadOnly)
            {
                // Hiding OK is what prevents any save in read-only mode.
                _okCancelPanel.setOkVisible(false);
                customizerBase.setReadOnly();
            }

            // we keep track of the customizer base
            _customizerBase = customizerBase;
        }
    }

    /**
     * Restores the cursor before execute, so the wait cursor spans only the customizer lookup and
     * instantiation. The completion listener is attached before the frame runs.
     */
    public static void launch(Frame frame, String title, TCBeanAccessor accessor, boolean forceReadOnly, Object userDataObject, ActionListener listener)
    {
        Cursor oldCursor = frame.getCursor();
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        TCPropertiesInternalFrame propertiesFrame = new TCPropertiesInternalFrame(frame, title, accessor, forceReadOnly, userDataObject,true, true, true, true);

        if (listener != null)
            propertiesFrame.addCompletionListener(listener);

        frame.setCursor(oldCursor);

        propertiesFrame.execute();
    }

    /**
     * When validation or the save fails, the frame stays open. The error message is shown unless
     * it was already reported (cancel flag), then the failing tab is selected.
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
            // Only the message is skipped for a cancel-flagged exception; tab selection and the
            // cursor reset still run.
            if (!cve.isCancel())
            {
            String errorMessage = new StringBuffer()
                    .append(_rm.getString("TCPropertiesInternalFrame.ValidationError.Message"))
                    .append("\n")
                    .append(cve.getLocalizedMessage())
                    .toString();

            // warn the user that the properties can not be set
            showErrorMessage(
                    _rm.getString("TCPropertiesInternalFrame.ValidationError.Error"),
                    errorMessage);
            }

            // set the focus on the panel that caused the error
            int index = cve.getPanelExceptionIndex();
            // An index of -1 means the exception points at no particular panel; otherwise that tab
            // of the customizer is selected.
            if (index != -1)
            {
                TCCustomizer customizer = (TCCustomizer)getEditorPanelBase();
                customizer.setTabAt(index);
            }
            // The frame stays open here and only the cursor is reset.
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
        // Removes interior spaces one at a time, always from the first remaining one. Example:
        // "Account Setup.General Options" becomes "AccountSetup.GeneralOptions" after two passes,
        // and the final key is "AccountSetup.GeneralOptions.HelpUrl".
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

        // The URL comes from the resource bundle under the space-free key.
        String helpUrl = _rm.getString(fullyQualifiedKey);

        launchWebBrowser(helpUrl);
    }

    /**
     * The frame is the listener of the OK/Cancel/Help strip, and OK is registered as the root
     * pane's default button.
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
     * Validity notifications are ignored; errors surface only through finalizeBean in actionOnOk.
     */
    public void setValid(boolean isValid) {}

    //---------------------------------------------------------------------

    private TCCustomizer createCustomizerPanel()
    {
        TCCustomizer customizerPanel = null;

        try
        {
            // Looks up the customizer class by the bean's runtime class and instantiates it with
            // its no-argument constructor.
            Class customizerClass = TCElementInfoManager.getCustomizerClass(_bean.getClass());
            if (customizerClass != null)
                customizerPanel = (TCCustomizer)customizerClass.newInstance();

            // A LocalizableComponent customizer is traced through a TCClientTracer on its own
            // bundle base name. Other customizers use the application's tracer when one exists,
            // else a TCClientTracer with no bundle.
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

            // If no customizer class was registered, customizerPanel is null and this call throws
            // into the catch below.
            customizerPanel.setTracer(tracer);
        }
        catch(Throwable t)
        {
            // display an error message
            String errorMessage = new StringBuffer()
                    .append(_rm.getString("TCPropertiesInternalFrame.RetrievalError.Message"))
                    .append("\n")
                    .append(_bean.getClass().getName())
                    .toString();

            // Reports failures from lookup, instantiation, cast or tracer setup, naming the bean's
            // class.
            showErrorMessage(
                    _rm.getString("TCPropertiesInternalFrame.RetrievalError.Message"),
                    errorMessage);
        }

        // Returns null when no instance was created; an instance created before a failure is still
        // returned.
        return customizerPanel;
    }
}
