/*
 * Writes the general Config lines through the superclass and then adds a settings section of bean
 * properties. It introspects the reported object's runtime class with Config as the stop class, so
 * it lists only getters declared below Config. Each readable property's getter is called on the
 * reported object and its value is written as one entry, with ElementKey values turned into names.
 * A failure on one property is traced and skipped; a failure to introspect ends the section, which
 * then stays empty.
 */
package com.zallador.fresno.base.gui.tc.report;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.util.LocalizableString;
import com.zallador.fresno.base.util.ResourceManager;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base class for generating the reports for all the ColonyConfig Objects.
 */
public class TCDefaultConfigReporter extends TCConfigReporter {  
    
    // SYNOPSIS: Constructor
    public TCDefaultConfigReporter()    {    }   //----------------------------------------------------------------------
    
    // SYNOPSIS: Generate the portion of the report that applies to all ColonyConfig objects
    //           Adds information in TCConfig first, then searches through the Bean Info and
    //           adds the value of every readable property below Config.
    //
    // PARAMETERS:
    //           TCReportContext  The context of the report being generated
    public void generateReportBody(TCReportContext reportHelper) {        
        // These sit outside the loop so that the catch blocks can name the property that failed.
        String propertyKey = "";
        String propertyValue = "";
        
        // The superclass writes Name, ElementKey and Notes first; the settings section below is
        // started even when it returned early for a non-Config object.
        super.generateReportBody(reportHelper);
        ResourceManager rm = TCApp.getResourceManager();
        reportHelper.startSection(rm.getString("TCDefaultConfigReporter.Settings.Section"));
        
        PropertyDescriptor[] propertyDescriptors;
        try {
            // Because Config is the stop class, getters from Config and its superclasses are left
            // out. For example, a subclass adding getThreshold() yields only a "threshold" entry.
            // If the object's class is not a subclass of Config, the Introspector throws, and the
            // outer catch handles it.
            propertyDescriptors = getPropertyDescriptors(Config.class);
            if (propertyDescriptors == null) {
                return;
            }

            Object value = null;
            Class property = null;

            for (int i=0; i<propertyDescriptors.length; i++) {   
                propertyKey = propertyDescriptors[i].getDisplayName();
                // A write-only property has no read method and gives no line.
                Method m = propertyDescriptors[i].getReadMethod();
                if (m == null)
                    continue;

                try {
                    Object[] args = {};
                    // Each getter is called with no arguments on the object set on this reporter.
                    value = m.invoke(getObject(),args);
                    // A null value is skipped rather than written as an empty entry.
                    if (value != null) {
                        if (value instanceof ElementKey[]) {
                            // Each key goes through getName, so a null or unknown key shows as
                            // NOT_INITIALIZED_KEY instead of a raw key.
                            String[] valueKeys = getNames((ElementKey[])value);
                            reportHelper.addNameValues(propertyKey, valueKeys);
                        } else {
                            if (value instanceof ElementKey) {
                                propertyValue = getName((ElementKey)value);
                                reportHelper.addNameValue(propertyKey, propertyValue);
                            } else {
                                propertyValue  = value.toString();
                                reportHelper.addNameValue(propertyKey, propertyValue);
                            }
                        }
                    }
                } catch(InvocationTargetException ex) {                    
                    // The getter itself threw; its cause is traced and the loop moves on to the
                    // next property.
                    TCApp.getApp().getTracer().traceString(5, "Ignoring property " + propertyKey + " exception on target: " + ex.getTargetException());
                    ex.getTargetException().printStackTrace();
                } catch (Exception ex) {
                    // Any other reflective failure, such as an inaccessible getter, is also traced
                    // and skipped for this property only.
                    TCApp.getApp().getTracer().traceString(5, "Ignoring property " + propertyKey + " exception: " + ex);
                    ex.printStackTrace();
                }
            }
        } catch(Exception ex) {
            // Introspection failed, so the settings section gets no entries.
            TCApp.getApp().getTracer().traceString(5, "Error in parsing the bean " + ex);
        }
    }//-----------------------------------------------------------------------------------------------   
     
    ////////////////////////////////////////////////////////////////////////////
    // SYNOPSIS: Gets the property descriptors of the reported object, up to the given stop class.
    private PropertyDescriptor[] getPropertyDescriptors(Class stopClass) throws IntrospectionException {
        PropertyDescriptor[] propertyDescriptors = null;
        try {
            // The bean info covers the runtime class of the reported object, not the Config type.
            BeanInfo bi = Introspector.getBeanInfo(getObject().getClass(), stopClass);
            propertyDescriptors = bi.getPropertyDescriptors();
            if (bi == null) {
                TCApp.getApp().getTracer().traceString(5, "Bean info is null. ");
            }
        } catch (IntrospectionException ie) {
            // The class and the original message are passed to a localized text, and the exception
            // is thrown again for generateReportBody's outer catch.
            Object params[] = {getObject().getClass(), ie.toString()};
            LocalizableString ls = new LocalizableString(
                "TCDefaultConfigReporter.CouldNotIntrospect.IntrospectionException", 
                "com.zallador.fresno.base.gui.tc.resources.tc", params);
            throw new IntrospectionException(ls.toString());           
        }

        return propertyDescriptors;
    }//-----------------------------------------------------------------------------------------------    
}
