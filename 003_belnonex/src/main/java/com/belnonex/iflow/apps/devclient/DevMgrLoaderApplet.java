package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Graphics;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Applet that sets the default locale and a resource bundle package from its parameters, then
 * replaces the page with dev.html.
 */
public class DevMgrLoaderApplet extends Applet
{

	MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	
    private static final String LANG_PARAM_NAME = "Language";    
	
	/**
	 * Default constructor, just calls the base constructor
	 */
	public DevMgrLoaderApplet()
	{
		super();
	}
    	    	
	public void init()
	{
		// Locale setup runs in init, before start navigates away.
		initLocaleParameters();
		return;
	}
	
	 public void start() 
	 {
	 	try {
	 		// dev.html is resolved against the code base and shown in the same frame; a malformed
	 		// URL is silently ignored.
	 		URL url = new URL(getCodeBase(), "dev.html");
		 	AppletContext ac = getAppletContext();
	 		ac.showDocument(url, "_self");
	 	} catch (MalformedURLException e) {}
	}
	
	 public void stop() 
	 {
	 }

	 public void destroy() 
	 {
	 }

	 public void paint(Graphics g) 
	 {
	 }
    
    /**
     * gets custom parameters from html applet tag for locale info
     */
    private void initLocaleParameters() {
    	Log.println(2,"AppGui.initLocaleParameters()");
		String param;
        // Expected form is lang[_country[_variant]], e.g. "ja_jp" gives language "ja" and country
        // "JP"; missing tokens stay null and extra ones are ignored.
        param = this.getParameter(LANG_PARAM_NAME);
        if (param != null && param.trim().length() > 0) {
        	// tokenize string for language, country and variant
        	StringTokenizer st = new StringTokenizer(param.trim(),"_");
        	String lang = null, country = null, variant = null;
        	try {
        		lang = st.nextToken(); 	// should be language
        		country = st.nextToken(); // iso country code or null
        		variant = st.nextToken();  // should be variant, not used generally
        	} catch (NoSuchElementException e) {
        	}
        	
        	Locale locale = null;
        	try {
	        	// Without a country the language is lower-cased; with one the language is kept as
	        	// passed in.
	        	if (country == null) {
	        		// no ISO country code, lower case lang to be safe
	        		locale = new Locale(lang.toLowerCase(),"");
	        	} else {
	        		// upper case country to be safe, lang can be how ever it was passed in
	        		country = country.toUpperCase();
	        		if (variant == null) {
	        			// no variant
	        			locale = new Locale(lang, country);
	        		} else {
	        			// should have lang, country and variant
	        			// rely on constructor to enforce standard for variant, not us
	        			locale = new Locale(lang, country, variant);
	        		}
	        	}
	        	
				if(locale != null) {
					// A locale not among the installed ones raises the warning below, but locale
					// stays set and is still applied afterwards.
					Collection localeList = Arrays.asList(Locale.getAvailableLocales());
					if(!localeList.contains(locale))
					{
						throw new ModelException(23005L, locale.getDisplayName());
					}
				}
        	} catch (Exception e) {
        		// Any failure is reported as a warning naming the raw parameter, not rethrown.
        		ModelException me = new ModelException(23218);
        		me.setParam(0, param);
        		Log.println(1, me);
    		    	WindowUtil.showMsgDlg(
    		                null,
    		                me,
    		                msgCat.getMsg("dialog.warning.title"),
    		                JOptionPane.WARNING_MESSAGE,
    		                1);        	
			}
        	
			if (locale != null) {
				Log.println(2,"setting Default Locale to " + locale.getDisplayName());
				Locale.setDefault(locale);
			}
        }
        
		// get resource bundle parameter from HTML to loaded specific resource bundles
        param = this.getParameter("ResourceBundlePackage");
        if (param != null && param.trim().length() > 0) {
        	// Copied, trimmed, to a system property of the same name, whether or not the locale
        	// step succeeded.
        	System.setProperty("ResourceBundlePackage", param.trim());
        }
    }
}
