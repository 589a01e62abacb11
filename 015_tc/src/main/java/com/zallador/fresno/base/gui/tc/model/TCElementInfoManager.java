package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.util.Hashtable;

/**
 * The TCElementInfoManager class registers, de-registers and 
 * retrieves a customizer or a reporter class for the the given class.
 * 
 */
public class TCElementInfoManager {
  ////////////////////
  // Static Variables
  ////////////////////

  private static Hashtable _elementInfos;
  
  /**
   * Each of these fields caches a Class looked up by name: the first use loads it through
   * loadClass and later uses read the field.
   */
  static Class class$javax$swing$DefaultListModel;
  static Class class$com$zallador$fresno$base$gui$tc$report$TCOutputWindowReporter;
  static Class class$com$zallador$fresno$base$config$ProjectConfig;
  static Class class$com$zallador$fresno$base$gui$tc$editor$TCProjectCustomizer;
  static Class class$com$zallador$fresno$base$gui$tc$report$TCProjectReporter;
  static Class class$com$zallador$fresno$base$config$Config;
  static Class class$com$zallador$fresno$base$gui$tc$editor$TCDefaultCustomizer;
  static Class class$com$zallador$fresno$base$gui$tc$report$TCDefaultConfigReporter;
  static Class class$com$zallador$fresno$base$gui$tc$report$TCDefaultReporter;

  //////////////////
  // Static block
  //////////////////
  static {
    // initialize the static variables
    _elementInfos = new Hashtable();

    // register the standard element infos.
    registerElementInfo(new TCSimpleElementInfo(
            class$javax$swing$DefaultListModel == null ? (class$javax$swing$DefaultListModel = loadClass("javax.swing.DefaultListModel")) : class$javax$swing$DefaultListModel,
            null,
            class$com$zallador$fresno$base$gui$tc$report$TCOutputWindowReporter == null ? (class$com$zallador$fresno$base$gui$tc$report$TCOutputWindowReporter = loadClass("com.zallador.fresno.base.gui.tc.report.TCOutputWindowReporter")) : class$com$zallador$fresno$base$gui$tc$report$TCOutputWindowReporter));

    // Entries are keyed by class name, so a class with its own entry, like this one, is resolved
    // from it before any superclass entry is consulted.
    registerElementInfo(new TCSimpleElementInfo(
            class$com$zallador$fresno$base$config$ProjectConfig == null ? (class$com$zallador$fresno$base$config$ProjectConfig = loadClass("com.zallador.fresno.base.config.ProjectConfig")) : class$com$zallador$fresno$base$config$ProjectConfig,
            class$com$zallador$fresno$base$gui$tc$editor$TCProjectCustomizer == null ? (class$com$zallador$fresno$base$gui$tc$editor$TCProjectCustomizer = loadClass("com.zallador.fresno.base.gui.tc.editor.TCProjectCustomizer")) : class$com$zallador$fresno$base$gui$tc$editor$TCProjectCustomizer,
            class$com$zallador$fresno$base$gui$tc$report$TCProjectReporter == null ? (class$com$zallador$fresno$base$gui$tc$report$TCProjectReporter = loadClass("com.zallador.fresno.base.gui.tc.report.TCProjectReporter")) : class$com$zallador$fresno$base$gui$tc$report$TCProjectReporter));
            
    // Subclasses of Config without their own entry inherit this customizer and reporter through
    // getBaseElementInfo.
    registerElementInfo(new TCSimpleElementInfo(
            class$com$zallador$fresno$base$config$Config == null ? (class$com$zallador$fresno$base$config$Config = loadClass("com.zallador.fresno.base.config.Config")) : class$com$zallador$fresno$base$config$Config,
            class$com$zallador$fresno$base$gui$tc$editor$TCDefaultCustomizer == null ? (class$com$zallador$fresno$base$gui$tc$editor$TCDefaultCustomizer = loadClass("com.zallador.fresno.base.gui.tc.editor.TCDefaultCustomizer")) : class$com$zallador$fresno$base$gui$tc$editor$TCDefaultCustomizer,
            class$com$zallador$fresno$base$gui$tc$report$TCDefaultConfigReporter == null ? (class$com$zallador$fresno$base$gui$tc$report$TCDefaultConfigReporter = loadClass("com.zallador.fresno.base.gui.tc.report.TCDefaultConfigReporter")) : class$com$zallador$fresno$base$gui$tc$report$TCDefaultConfigReporter));
  }

  ///////////////////
  // Public Methods
  ///////////////////

  /**
   * The default constructor.
   */
  protected TCElementInfoManager() {
	  // do nothing
  }

  /**
   * Retrieves the hashtable containing the different TCElementInfos.
   * @return the hashtable containing the different TCElementInfos.
   */
  public static Hashtable getElementInfo() {
    // Returns the live table, so changes made through it affect every later lookup; keys are
    // Class.getName() strings, values are TCElementInfo.
    return _elementInfos;
  }

  /**
   * Check if the element info is registered.
   * 
   * @param beanClassName the bean class name.
   * @return boolean, true if this bean is already registered, false otherwise.
   */
  public static boolean isRegistered(String beanClassName) {
    // Only an exact name match counts; a class covered solely by a superclass entry reports false
    // here.
    return (_elementInfos.get(beanClassName) != null);
  }

  /**
   * Register the element information for a class. The default customizer will
   * be used for this class.
   * 
   * @param elementInfo the element info.
   */
  public static void registerElementInfo(TCElementInfo elementInfo) {
    // A null info is only traced and ignored; no exception reaches the caller.
    if (elementInfo == null) {
        TCApp.getApp().getTracer().traceString(5, " The element info is null.");
        return;
    }
    Class beanClassType = elementInfo.getBeanClass();
    if (beanClassType == null) {
       TCApp.getApp().getTracer().traceString(5, " The bean class is null. So cannot register the elementInfo " + elementInfo);
       return;
    }
    // Keys use Class.getName(), so lookups by name must use the same form, e.g.
    // "java.util.Map$Entry" for a nested class.
    String className = beanClassType.getName();
    // Replaces any entry already held for this class name.
    _elementInfos.put(className, elementInfo);
  }

  /**
   * Register a customizer class for an existing bean class. It will overwrite
   * any existing customizer associated with this class.
   * 
   * @param beanClass the java class for which the customizer is to be registered
   *          for.
   * @param customizerClass The java class to be used as the customizer.
   */
  public static void registerElementCustomizer(Class beanClass,
                                               Class customizerClass) {

    // A null bean class or customizer leaves the table unchanged.
    if (beanClass == null || customizerClass == null)
        return;

    // Only a TCSimpleElementInfo can be edited in place; any other entry is replaced by one built
    // from just these two classes, so nothing from the old entry carries over.
    Object elementInfo = _elementInfos.get(beanClass.getName());

    // Updating in place keeps the entry's other settings, such as its reporter.
    if (elementInfo instanceof TCSimpleElementInfo) {
      ((TCSimpleElementInfo) elementInfo).setCustomizerClass(customizerClass);
    }
    else {
      registerElementInfo(new TCSimpleElementInfo(beanClass, customizerClass));
    }
  }

  /**
   * Register a reporter class
   */
  public static void registerElementReporter(Class beanClass, Class reporterClass) {

    // A null reporter leaves the table unchanged.
    if (reporterClass == null)
        return;

    Object elementInfo = _elementInfos.get(beanClass.getName());

    if (elementInfo instanceof TCSimpleElementInfo) {
       ((TCSimpleElementInfo) elementInfo).setReporterClass(reporterClass);
    }
    else
    {
        // The new entry has no customizer, so getCustomizerClass later falls back to a superclass
        // entry or the default customizer.
        registerElementInfo(new TCSimpleElementInfo(beanClass, null, reporterClass));
    }
  }

  /**
   * Remove the entry from element info cache. This could be done when the
   * project file is closed.
   * 
   * @param beanClassName the bean class name to unregister.
   */
  public static void unregisterElementInfo(String beanClassName) {
    // Removing a name that is not registered does nothing; Hashtable rejects a null name.
    _elementInfos.remove(beanClassName);
  }

  /**
   * Get the customizer class. First check if the customizer is available in the
   * cache. If no, then check for the BeanInfo. If no, check for the base class
   * and set the customizer to use that of base class.
   * 
   * @param beanClass the java class for which the customizer is to be retrieved.
   */
  public static Class getCustomizerClass(Class beanClass) {

    if (beanClass == null) {
        TCApp.getApp().getTracer().traceString(5, "The class name passed into getCustomizerClass() is null.");
        return null;
    }

    Class customizerClass = null;

    // Resolution order: a registered entry wins, and BeanInfo is consulted only for classes with
    // no entry of their own, including no default cached by an earlier call.
    TCElementInfo elementInfo = (TCElementInfo) _elementInfos.get(beanClass.getName());
    if (elementInfo != null) {
       customizerClass = elementInfo.getCustomizerClass();
       // The entry exists without a customizer, so the search climbs the superclass chain; each
       // recursive step moves to a strict superclass, so it ends.
       if (customizerClass == null) {
           // If there is none defined use the customizer defined
           // for the base class.
           TCElementInfo baseElementInfo = getBaseElementInfo(beanClass);
           if (baseElementInfo != null) {
               customizerClass = getCustomizerClass(baseElementInfo.getBeanClass());
           }
           else {
               // If there is no parent then finally use the default customizer.
               customizerClass = (class$com$zallador$fresno$base$gui$tc$editor$TCDefaultCustomizer == null ? (class$com$zallador$fresno$base$gui$tc$editor$TCDefaultCustomizer = loadClass("com.zallador.fresno.base.gui.tc.editor.TCDefaultCustomizer")) : class$com$zallador$fresno$base$gui$tc$editor$TCDefaultCustomizer);
               // register the default customizer for tis bean class.
               elementInfo = new TCSimpleElementInfo(beanClass, customizerClass, elementInfo.getReporterClass());
               // Caching the default replaces the old entry; only its reporter is copied across,
               // and later calls return the default without climbing again.
               registerElementInfo(elementInfo);
           }
       } 
    }
    else {
        // register if possible and return.
        try {
            // Any failure during introspection is traced and null is returned without registering
            // anything for the class.
            BeanInfo bi = Introspector.getBeanInfo(beanClass);
            BeanDescriptor bd = bi.getBeanDescriptor();
            customizerClass = bd.getCustomizerClass();
            if (customizerClass == null) {
                // get the element info the default element info.
                elementInfo = getElementInfo(beanClass);
                customizerClass = elementInfo.getCustomizerClass();
                // An inherited entry may itself lack a customizer, so resolution continues from
                // that entry's own class, which is a superclass of beanClass.
                if (customizerClass == null) {
                   // get the base class customizer.
                   customizerClass = getCustomizerClass(elementInfo.getBeanClass());
                }
            } 
            else {
                // register the element info and the customizer for this
                // bean class.
                elementInfo = new TCSimpleElementInfo(beanClass, customizerClass);
                // The BeanInfo display name is copied only when it is non-null.
                String name = null;
                if ( (name = bd.getDisplayName()) != null ) {
                    ((TCSimpleElementInfo)elementInfo).setDisplayName(name);
                }
                registerElementInfo(elementInfo);
            }
            return customizerClass;
        } catch(Exception e) {
            TCApp.getApp().getTracer().traceString(5, "Error in retrieving the bean Info for the class: " + beanClass.getName() + e);
            return null;
        }
    }

    return customizerClass;
  }

  /**
   * Get the reporter class. First check if the reporter is available in the
   * cache. If no, check for the base class and reuse the reporter class of the
   * base class.
   * 
   * @param beanClass the java class for which the reporter is to be retrieved.
   */
  public static Class getReporterClass(Class beanClass) {
    if (beanClass == null) {
        TCApp.getApp().getTracer().traceString(5, "TCElementInfoManager: The class name passed into getReporterClass is null.");
        return null;
    }

    Class reporterClass = null;
    // Unlike getCustomizerClass, BeanInfo is never consulted, and getElementInfo may register a
    // default entry as a side effect or return a superclass entry.
    TCElementInfo elementInfo = getElementInfo(beanClass);
    if(elementInfo == null) {
        return null;
    }

    reporterClass = elementInfo.getReporterClass();

    // If the entry came from a superclass, getBaseElementInfo finds that same entry and the
    // recursion continues from its class upwards.
    if (reporterClass == null) {
          // register the default reporter.
          TCElementInfo baseElementInfo = getBaseElementInfo(beanClass);
          if (baseElementInfo != null) {
              reporterClass = getReporterClass(baseElementInfo.getBeanClass());
          }
          else
          {
              // Reached only when no superclass is registered, so elementInfo belongs to beanClass
              // itself; the default is cached with its customizer kept.
              reporterClass = (class$com$zallador$fresno$base$gui$tc$report$TCDefaultReporter == null ? (class$com$zallador$fresno$base$gui$tc$report$TCDefaultReporter = loadClass("com.zallador.fresno.base.gui.tc.report.TCDefaultReporter")) : class$com$zallador$fresno$base$gui$tc$report$TCDefaultReporter);
              elementInfo = new TCSimpleElementInfo(beanClass, elementInfo.getCustomizerClass(),reporterClass);
              registerElementInfo(elementInfo);
          }
    }

    return reporterClass;
  }

  /**
   * Get the element info for the given class. If there is none available then
   * check if the base class has been registered. If so return the elementInfo
   * of the base class. else return the default.
   * 
   * @param beanClass the java class for which the elementInfo is to be retrieved.
   * @return the element info.
   */
  public static TCElementInfo getElementInfo(Class beanClass) {
    if (beanClass == null) {
        TCApp.getApp().getTracer().traceString(5, "The class name passed into getElementInfo() is null.");
        return null;
    }

    TCElementInfo elementInfo = (TCElementInfo) _elementInfos.get(beanClass.getName());
    if (elementInfo != null)
       return elementInfo;

    // An inherited entry is returned without being registered for beanClass, so its getBeanClass()
    // is the superclass.
    elementInfo = getBaseElementInfo(beanClass);
    if (elementInfo == null) {
        // the user has specifically not registered for this class. Lets 
        // get the default.
        elementInfo = new TCSimpleElementInfo(beanClass,
                              (class$com$zallador$fresno$base$gui$tc$editor$TCDefaultCustomizer == null ? (class$com$zallador$fresno$base$gui$tc$editor$TCDefaultCustomizer = loadClass("com.zallador.fresno.base.gui.tc.editor.TCDefaultCustomizer")) : class$com$zallador$fresno$base$gui$tc$editor$TCDefaultCustomizer),
                              (class$com$zallador$fresno$base$gui$tc$report$TCDefaultReporter == null ? (class$com$zallador$fresno$base$gui$tc$report$TCDefaultReporter = loadClass("com.zallador.fresno.base.gui.tc.report.TCDefaultReporter")) : class$com$zallador$fresno$base$gui$tc$report$TCDefaultReporter));
        // Every unknown class queried gets a default entry, so the table grows with lookups, and
        // subclasses of beanClass will inherit this entry from then on.
        registerElementInfo(elementInfo);
    }
    return elementInfo;
  }

  /**
   * Searches superclasses nearest first, by name only; interfaces are never checked, and null
   * comes back for interfaces, primitives and Object because their getSuperclass() is null.
   */
  private static TCElementInfo getBaseElementInfo(Class beanClass) {

    TCElementInfo elementInfo = null;

    Class superClass = beanClass.getSuperclass();
    while(superClass != null) {
      elementInfo = (TCElementInfo) _elementInfos.get(superClass.getName());
      if ( elementInfo != null )
        break;
      superClass = superClass.getSuperclass();
    }

    return elementInfo;
  }

  /** Loads the named class, turning a missing class into a NoClassDefFoundError. */
  static Class loadClass(String name) {
    try {
      // Class.forName resolves through the class loader that loaded this class.
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turning the checked exception into an Error lets the static block and the inline lookups
      // call this without try/catch; the original cause is kept.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
