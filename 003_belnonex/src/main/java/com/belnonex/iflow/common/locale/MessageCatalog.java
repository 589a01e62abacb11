package com.belnonex.iflow.common.locale;

import com.belnonex.iflow.gui.planview.TWFAGP;
import com.belnonex.iflow.model.util.Log;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * MessageCatalog
 */
public class MessageCatalog implements Serializable
{
  
  /**
   * Bundle base name actually loaded; it may have been replaced by the override package name.
   */
  private String product;

  private Locale locale;

  private ResourceBundle rb;

  // default product name, replaced by productName in returned messages
  private static String defaultProductName="Interstage BPM";
  public String productName=defaultProductName;

  /**
   * name of a parameter which holds a package name that contains
   * any override ResourceBundle files for the applet.
   */
  public static final String RSRC_BNDL_PACKAGE_PARAM_NAME = "ResourceBundlePackage";

  /**
   * Construct from a name to use for resource bundle file.
   */
  public MessageCatalog(
    String product)
  {
    this(product, Locale.getDefault());
  }

  /**
   * Construct from a name to use for resource bundle file and the locale to load it for.
   */
  public MessageCatalog(
    String product, Locale locale)
  {
    Log.println(2, "new MessageCatalog(xxx)");

    this.product = product;
    this.locale = locale;
    boolean found = false;
    String packageName = getResourceBundlePackageName();
    if ( (packageName != null) && (packageName.length() > 0)) // valid name
    {
      int lastSlash = this.product.lastIndexOf('.'); // Find the base bundle file name
      if (lastSlash != -1)
      {
        // The substring keeps the leading dot. For example, "a.b.Msgs" with package "x.y" becomes
        // "x.y.Msgs". A name with no dot never uses the override.
        String baseName = this.product.substring(lastSlash);
        this.product = packageName + baseName; // appended
        found = true;
        Log.println(2, "MessageCatalog() setting package " + this.product);
      }
    }

    try
    {
      rb = ResourceBundle.getBundle(this.product, locale);
    }
    catch (MissingResourceException e)
    {
      // Without an override the failure is the caller's to handle. With one, loading falls back to
      // the name passed in.
      if ( found == false ) // no override package was used
      {
        throw e;
      }
      // print warning
      Log.println(1, 
        "Warning: Cannot find any Resource Bundles at " +
        "ResourceBundlePackage " +
        "See: <PARAM NAME = \"ResourceBundlePackage\" VALUE="+packageName+"\">");

      // reset and try default
      rb = ResourceBundle.getBundle(product, locale);
      // Restored so that product again matches the bundle that was loaded.
      this.product = product;
    }
  }

  /**
   * Given a key, return a message.
   */
  public String getMsg(String key)
  {
    try
    {
      // Any failure, including a missing key, returns the key itself, so a message is never null
      // for a non-null key.
      return checkProductName(rb.getString(key));
    }
    catch (Exception e)
    {
      return key;
    }
  }

  private String checkProductName(String s)
  {
    int start=s.indexOf(defaultProductName);
    
    if(start<0)
       return s;
    StringBuffer buf= new StringBuffer();
    int last=0;
    int ln_default=defaultProductName.length();
    while(start!=-1)
    {
      int cp_start=0;
      if(start==0)
         cp_start=0;
      else
         cp_start=start;
      buf.append(s.substring(last,cp_start));
      buf.append(productName);
      last=start+ln_default;
      start=s.indexOf(defaultProductName,last);
    }
    buf.append(s.substring(last));
    return buf.toString();

  }

 /**
  * Checks whether the caller runs inside a privileged applet.
  */
 private  boolean isCalledFromPrivilegedApplet()
 {
     return TWFAGP.isPrivilegedApplet();
 }

 /**
  * Returns the ResourceBundlePackage system property, or null
  * if it is not set or the caller is not a privileged applet.
  */
 private  String getResourceBundlePackageName()
 {
     String result = null;            

     if ( isCalledFromPrivilegedApplet() )
     {
         result = System.getProperty(RSRC_BNDL_PACKAGE_PARAM_NAME);  
     }
     return result;
 }
}
