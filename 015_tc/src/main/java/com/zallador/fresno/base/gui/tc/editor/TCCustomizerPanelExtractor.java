/*
 * Creates a customizer of the given class through its no-argument constructor. It then gives the
 * customizer the controller, an optional user object and the bean, and copies every panel the
 * customizer holds into an array.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.text.MessageFormat;

public class TCCustomizerPanelExtractor
{


  public static TCPanel[] extract(Class customizerClass, Object bean,
     Object userObject, TCValidationController controller)
  {

    TCPanel[] panels = null;
    
    
    try
    {
      // A null controller, class or bean skips creation, and null is returned.
      if(controller != null 
         && customizerClass != null
         && bean != null)
      {
        TCCustomizer customizer = (TCCustomizer) customizerClass.newInstance();
        if(customizer != null)
        {
          customizer.setController(controller);


	      if(userObject !=null)
	      {
		customizer.setUserDataObject(userObject);
	      }
	        
          customizer.setObject(bean);

          // Panels are counted after setObject, so the array reflects the customizer holding this
          // bean.
          int size = customizer.getPanelCount();
          panels = new TCPanel[size];
          for(int i=0; i < size; i++)
          {
            panels[i] = customizer.getPanelAt(i);
          }
        }
      }

    }
    catch(java.lang.InstantiationException ie)
    {
      String s = TCApp.getResourceManager().getString("TCCustomizerPanelExtractor.Instantiation.Exception"); 
      // Instantiation and access failures are traced with a localized message built by
      // MessageFormat, and null is returned.
      Object [] o = {ie};
      String message = MessageFormat.format(s,o);
      TCApp.getApp().getTracer().traceString(5, message);
    }
    catch(java.lang.IllegalAccessException iae)
    {
         String s = TCApp.getResourceManager().getString("TCCustomizerPanelExtractor.IllegalAccess.Exception"); 
      Object [] o = {iae};
      String message = MessageFormat.format(s,o);
      TCApp.getApp().getTracer().traceString(5, message);
    }

    return panels;
  }

}
