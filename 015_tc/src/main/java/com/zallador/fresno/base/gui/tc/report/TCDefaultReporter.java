/*
 * Reports any object by listing its readable JavaBeans properties under one general section. Each
 * getter is called by reflection and every non-null result is written as a name and value pair
 * using toString. A failure on one property is traced and skipped, and an introspection failure
 * ends the report body.
 */
package com.zallador.fresno.base.gui.tc.report;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.util.LocalizableString;
import com.zallador.fresno.base.util.ResourceManager;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TCDefaultReporter extends TCReporter {

    /**
     * Generates the default report for a given object.
     */
    public void generateReportBody(TCReportContext reportHelper) {    
        // A null object gives no output at all, not even the section title.
        if(getObject() == null) {return;}
        
        String propertyKey = "";
        String propertyValue = "";
        
        ResourceManager rm = TCApp.getResourceManager();
        reportHelper.startSection(rm.getString("TCDefaultReporter.General.Section"));
        
        PropertyDescriptor[] propertyDescriptors;
        try {
            // Object as the stop class leaves out the "class" property that getClass would
            // otherwise add.
            propertyDescriptors = getPropertyDescriptors(Object.class);
            if (propertyDescriptors == null) {
                return;
            }

            Object value = null;
            Class property = null;

            for (int i=0; i<propertyDescriptors.length; i++) {   
                propertyKey = propertyDescriptors[i].getDisplayName();
                Method m = propertyDescriptors[i].getReadMethod();
                // Properties without a getter cannot be read and are skipped.
                if (m == null)
                    continue;

                try {
                    Object[] args = {};
                    value = m.invoke(getObject(),args);
                    // Null results add no line; other values, arrays included, are shown with
                    // toString.
                    if (value != null) {
                        propertyValue = value.toString();
                        reportHelper.addNameValue(propertyKey, propertyValue);
                    }
                } catch(InvocationTargetException ex) {                    
                    // The getter threw; its cause is traced and the next property is tried.
                    TCApp.getApp().getTracer().traceString(5, "Ignoring property " + propertyKey + " exception on target: " + ex.getTargetException());
                    ex.getTargetException().printStackTrace();
                } catch (Exception ex) {
                    TCApp.getApp().getTracer().traceString(5, "Ignoring property " + propertyKey + " exception: " + ex);
                    ex.printStackTrace();
                }
            }
        } catch(Exception ex) {
            // Introspection could not run, so the section stays empty.
            TCApp.getApp().getTracer().traceString(4, "Error in parsing the bean " + ex);
        }
  
    }

    /**
     * Gets the property descriptors for a given bean object.
     */
    private PropertyDescriptor[] getPropertyDescriptors(Class stopClass) throws IntrospectionException {
        PropertyDescriptor[] propertyDescriptors = null;
        try {
            // The stop class given here bounds which inherited getters are included.
            BeanInfo bi = Introspector.getBeanInfo(getObject().getClass(), stopClass);
            propertyDescriptors = bi.getPropertyDescriptors();
            if (bi == null) {
                TCApp.getApp().getTracer().traceString(5, "Bean info is null. ");
            }
        } catch (IntrospectionException ie) {
            // This is thrown again with a localized message holding the class and the original
            // error.
            Object params[] = {getObject().getClass(), ie.toString()};
            LocalizableString ls = new LocalizableString(
                "TCDefaultConfigReporter.CouldNotIntrospect.IntrospectionException", 
                "com.zallador.fresno.base.gui.tc.resources.tc", params);
            throw new IntrospectionException(ls.toString());           
        }

        return propertyDescriptors;        
    }

}
