package com.zallador.fresno.base.gui.tc.report;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.accessor.TCConfigAccessor;
import com.zallador.fresno.base.gui.tc.model.TCElementInfoManager;
import com.zallador.fresno.base.gui.tc.view.TCFrame;

import java.awt.Component;
import java.awt.Image;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JFrame;

// SYNOPSIS: This class provides methods to print a Colony configuration object.
public class TCPrintManager   {
        
    /**
     * Default margin size for printing.
     */    
    public static int DEFAULT_MARGIN_SIZE = 18;
    /**
     * Shared by all callers; the overloads that take a PageFormat replace it for every later
     * print, not just their own.
     */
    private static PageFormat _pageFormat = new PageFormat();
    
    // SYNOPSIS: This method prints out a given object with the given PageFormat.
    //           It tries to get the TCReportable corresponding to the object,
    //           generates the report with it and then previews or prints it.
    //
    // PARAMETERS:
    // obj-> The object being reported.
    public static void print(Object obj, boolean preview, PageFormat pageFormat) {
        _pageFormat = pageFormat;
        print(obj, preview);
    }
    
    /**
     * Prints the given object with the current PageFormat.
     * @param obj: The object to print
     * @param preview: Whether the object should be previewed or printed
     */
    public static void print(Object obj, boolean preview) {
        try {
            // An ElementKey is resolved to its config bean first, so the reporter is chosen by the
            // bean's class.
            obj = getBean(obj);
            // getBean throws when a key has no bean, so null here means the caller passed null.
            if(obj == null) {
                throw new TCException(TCApp.getResourceManager().getString("TCPrintManager.NullObject.Exception"));
            }
            
            TCReportable tcr = getReporter(obj.getClass());
            print(obj, preview, tcr);
        } catch (TCException e) {
            String msg = e.getLocalizedMessage();
            // Falls back to the root cause's message when the exception carries none.
            if(msg == null && e.getRootCause() != null) {
                msg = e.getRootCause().getLocalizedMessage();
            }   
            
            // This overload needs the app and its frame to show an error.
            TCApp.getApp().getFrame().showErrorMessage("TCPrintManager", msg);
        }
    }
    
    /**
     * Prints the given object. The given PageFormat is used.
     * @param obj: The object to print
     * @param preview: Whether the object should be previewed or printed
     * @param reporter: The reportable preparing the object data. If null, an error message is shown.
     */
    public static void print(Object obj, boolean preview, TCReportable reporter, PageFormat pageFormat) {
        _pageFormat = pageFormat;
        print(obj, preview, reporter);
    }
    
    /**
     * Prints the given object with the current PageFormat.
     * @param obj: The object to print
     * @param preview: Whether the object should be previewed or printed
     * @param reporter: The reportable preparing the object data. If null, an error message is shown.
     */
    public static void print(Object obj, boolean preview, TCReportable reporter) {
        // The app may be absent; then errors are not shown and the preview has no icon.
        TCApp app = TCApp.getApp();
        TCFrame appFrame = null;
        Image icon = null;

        if (app != null) {
            appFrame = app.getFrame();
        }
        
        try {
            if(obj == null) {
                throw new TCException(TCApp.getResourceManager().getString("TCPrintManager.PrintableObject.Exception"));
            }

            if(reporter == null) {
                String msgFormat = TCApp.getResourceManager().getString("TCPrintManager.ReportableObject.Exception");
                // The unreportable object fills placeholder {0} of the message.
                Object[] args = {obj};
                String msg = MessageFormat.format(msgFormat, args);
                throw new TCException(msg);
            }
            
            // A new helper per print, so no content carries over between reports.
            TCStyleReportHelper reportHelper = new TCStyleReportHelper();
            generateReport(reporter, obj, reportHelper);
            if (preview) {
                if (appFrame != null) {
                    icon = appFrame.getIconImage();
                }

                reportHelper.previewReport(icon);
            }else{
                // Only printing uses the shared page format; preview does not receive it.
                reportHelper.printReport(_pageFormat);
            }
        }
        catch (TCException e) {
            // Without a frame the error is dropped silently.
            if (appFrame != null) {
                appFrame.showErrorMessage("TCPrintManager", e.getLocalizedMessage());
            }
        }        
    }

    /**
     * Previews or prints the given component. A header component is not used.
     * @param parent: the parent of the component to preview or print
     * @param component: the component to preview or print
     * @param preview: whether to preview the component
     */
    public static void print(JFrame parent, Component component, boolean preview) {
        // Uses DEFAULT_MARGIN_SIZE on all four sides.
        print(parent, component, preview, 
                new Insets(DEFAULT_MARGIN_SIZE, DEFAULT_MARGIN_SIZE,
                           DEFAULT_MARGIN_SIZE, DEFAULT_MARGIN_SIZE));
    }
    
    /**
     * Previews or prints the given component. A header component is not used.
     * @param parent: the parent of the component to preview or print
     * @param component: the component to preview or print
     * @param preview: whether to preview the component
     * @param margins: the margins to use                            
     */
    public static void print(JFrame parent, Component component, 
                             boolean preview, Insets margins) {
        Image icon = null;

        if (parent != null) {
            icon = parent.getIconImage();
        }

        if (preview) {
            TCStyleReportHelper.doPreview(component, null, margins, icon);
        } else {
            // Printing needs a JComponent and throws ClassCastException for any other Component,
            // while preview accepts any Component.
            TCStyleReportHelper.doPrint(parent, (JComponent) component, null, margins);
        }
    }    
    
    /**
     * Previews or prints the given component. A header component is also used.
     * @param parent: the parent of the component to preview or print
     * @param component: the component to preview or print
     * @param headerComponent: the header component
     * @param preview: whether to preview the component
     */
    public static void print(JFrame parent, Component component, 
                             Component headerComponent, 
                             boolean preview) {
        // The header variant always uses the default margins.
        Image icon = null;

        if (parent != null) {
            icon = parent.getIconImage();
        }

        if (preview) {
            TCStyleReportHelper.doPreview(component, headerComponent, 
                                          new Insets(DEFAULT_MARGIN_SIZE, DEFAULT_MARGIN_SIZE,
                                                     DEFAULT_MARGIN_SIZE, DEFAULT_MARGIN_SIZE),
                                          icon);
        } else {
            TCStyleReportHelper.doPrint(parent, (JComponent) component, headerComponent, 
                                          new Insets(DEFAULT_MARGIN_SIZE, DEFAULT_MARGIN_SIZE,
                                                     DEFAULT_MARGIN_SIZE, DEFAULT_MARGIN_SIZE));
        }
    }    

    // SYNOPSIS: This method gets a TCReportable corresponding to a given object.
    //
    // PARAMETERS:
    // objClass-> The class of the object being reported.
    // RETURN:    Instance of TCReportable, which is responsible for generating
    //            the report.
    public static TCReportable getReporter(Class objClass) throws TCException {
        TCReportable reporter = null;

        // Classes with no registered reporter class cause a TCException naming the class as {0}.
        Class rClass = TCElementInfoManager.getReporterClass(objClass);
        if(rClass == null) {
            String msgFormat = TCApp.getResourceManager().getString("TCPrintManager.Reporter.Exception");
            Object[] args = {objClass};
            String msg = MessageFormat.format(msgFormat, args);
            throw new TCException(msg);
        }
              
        try {
            // Each call creates a new reporter, so state set through setObject is never shared;
            // the class needs an accessible no-argument constructor.
            reporter = (TCReportable) rClass.newInstance();
        } catch (InstantiationException ie) {
            String msgFormat = TCApp.getResourceManager().getString("TCPrintManager.Instantiation.Exception");
            // Message placeholders: {0} is the reported class, {1} the cause's message.
            Object[] args = {objClass, ie.getLocalizedMessage()};
            String msg = MessageFormat.format(msgFormat, args);
            throw new TCException(msg);
        } catch (IllegalAccessException iae) {
            String msgFormat = TCApp.getResourceManager().getString("TCPrintManager.IllegalAccess.Exception");
            Object[] args = {objClass, iae.getLocalizedMessage()};
            String msg = MessageFormat.format(msgFormat, args);
            throw new TCException(msg);
        }

        return reporter;        
    }//---------------------------------------------------------------------------------------


    /**
     * Gets the TCConfig if the obj is an ElementKey. Otherwise return the object as it is.
     */
    public static Object getBean(Object obj) throws TCException {
        if (obj instanceof ElementKey) {
            ElementKey key = (ElementKey) obj;
            // An ElementKey is looked up in the current project; other objects pass through
            // unchanged.
            TCConfigAccessor bca = new TCConfigAccessor(TCApp.getProject(), key);
            Object bean = bca.getBean(true);
            if (bean == null) {
                String msgFormat = TCApp.getResourceManager().getString("TCPrintManager.BeanRetrieval.Exception");
                Object[] args = {key};
                String msg = MessageFormat.format(msgFormat, args);
                throw new TCException(msg);
            }
            return bean;
        } else {
            return obj;
        }
    }//---------------------------------------------------------------------------------------------

    /**
     * Performs the actual report generation by calling the report methods on TCReportable.
     */
    private static void generateReport(TCReportable tcr, 
                                       Object obj, 
                                       TCStyleReportHelper reportHelper) {
        // Must come first, since header, footer, title and body all read the reported object.
        tcr.setObject(obj);            

        String header = tcr.getAdditionalHeaderText();
        reportHelper.addHeader(header);
        
        //Footer
        String footer = tcr.getAdditionalFooterText();
        reportHelper.addFooter(footer);
        
        // Header and footer are added before the title, and the body comes last.
        String title = tcr.getTitle();
        reportHelper.addTitle(title);
        
        //Generate the report body
        tcr.generateReportBody(reportHelper);
    }

}
