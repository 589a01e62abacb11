package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.util.ResourceManager;

/**
  Default customizer.  It puts the Config general panel first, then the
  introspection panel.  If the object being customized is not a Config,
  only the introspection panel is displayed.
 */
public class TCDefaultCustomizer extends TCCustomizer
{
  public TCDefaultCustomizer()
  {
  }

  public String getTitle()
  {
    Object bean = getObject();
    String title = "";
    if(bean != null)
    {
      String name = bean.getClass().getName();
      try
      {
        // Drops the package prefix: "a.b.Foo" gives "Foo". With no dot, lastIndexOf is -1, so the
        // full name is kept.
        title = name.substring(name.lastIndexOf(".") + 1);
      }
      catch(StringIndexOutOfBoundsException ex)
      {
        // fall back to the full class name
        title = name;
      }
    }
    return title;
  }

  public String getWizardTip()
  {
  	ResourceManager rm = TCApp.getResourceManager();
    return  rm.getString("TCDefaultCustomizer.Wizard.Tip");
  }

  public String getWizardFinishTip()
  {
    ResourceManager rm = TCApp.getResourceManager();
    return rm.getString("TCDefaultCustomizer.Wizard.Finish.Tip");
  }


  public void createPanels()
  {
    // Also, initialize a bean introspection customizer and add it.
    //
    try
    {
      Object bean = getObject();

      // A Config gets the general panel as the first tab, then the introspection panel built with
      // Config.class.
      if(bean instanceof Config)
	  {
	    // Config
	    TCGeneralPanel generalPanel = new TCGeneralPanel((Config) bean, 
		getController()); 
	    addPanel(generalPanel);
      TCDefaultCustomizerPanel panel = new TCDefaultCustomizerPanel(bean, Config.class);
      addPanel(panel);
	  }
      else
      {
        // not a Config
		TCDefaultCustomizerPanel panel = new TCDefaultCustomizerPanel(bean);
		addPanel(panel);
      }
    } 
    catch (Exception exception)
    {
      // A failure here is only traced. Panels added before it stay in the customizer.
      TCApp.getApp().getTracer().traceString (5,
        "TCDefaultCustomizer: Cannot create additional introspected panel " 
        + exception);
    }
  }

  public static void main(String[] argv)
  {
  }

}
