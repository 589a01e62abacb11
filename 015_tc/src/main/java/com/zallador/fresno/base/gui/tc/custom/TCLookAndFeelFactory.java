package com.zallador.fresno.base.gui.tc.custom;

import com.jidesoft.plaf.eclipse.EclipseMetalLookAndFeel;
import com.jidesoft.plaf.eclipse.EclipseMetalUtils;
import com.jidesoft.plaf.eclipse.EclipseWindowsLookAndFeel;
import com.jidesoft.plaf.eclipse.EclipseWindowsUtils;
import com.jidesoft.plaf.vsnet.VsnetMetalLookAndFeel;
import com.jidesoft.plaf.vsnet.VsnetMetalUtils;
import com.jidesoft.plaf.vsnet.VsnetWindowsLookAndFeel;
import com.jidesoft.plaf.vsnet.VsnetWindowsUtils;
import com.jidesoft.utils.SystemInfo;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import javax.swing.UIDefaults;
import javax.swing.plaf.basic.BasicLookAndFeel;

/**
 * Wraps a look and feel so the matching JIDE component and class defaults are added on top of its
 * own defaults.
 */
public class TCLookAndFeelFactory extends BasicLookAndFeel
{
    private BasicLookAndFeel customLookAndFeel ;
    
    protected TCLookAndFeelFactory(BasicLookAndFeel laf)
    {
    	customLookAndFeel = laf;
    }
    
    /**
     * Returns a wrapper only when the named class loads; on any failure it returns a plain Vsnet
     * look and feel instead, Windows variant on Windows and Metal elsewhere.
     */
    public static BasicLookAndFeel create(String lookAndFeelName)
    {
    	// instantiate the named look and feel, falling back to a vsnet one if that fails
    	BasicLookAndFeel  clazz = null;
    	try
    	{
    		clazz = (BasicLookAndFeel)Class.forName(lookAndFeelName).newInstance();
    	} // try
    	catch(Exception ex)
    	{
    		if (SystemInfo.isWindows())
        	{
        		return new VsnetWindowsLookAndFeel();
        	}
        	else
        	{
        		return new VsnetMetalLookAndFeel();
        	}
    	}
    	
    	return new TCLookAndFeelFactory(clazz);    
    }
    
    public UIDefaults getDefaults()
    {
    	// Runs on every getDefaults call so the wrapped look and feel is set up before its
    	// defaults are read.
    	customLookAndFeel.initialize();
    	UIDefaults uiDefaults = customLookAndFeel.getDefaults();
    	
    	if(customLookAndFeel instanceof EclipseWindowsLookAndFeel)  
    	{
    		EclipseWindowsUtils.initComponentDefaultsWithMenu(uiDefaults);
    		EclipseWindowsUtils.initClassDefaultsWithMenu(uiDefaults);
    	}
    	else if(customLookAndFeel instanceof EclipseMetalLookAndFeel)
    	{
    		EclipseMetalUtils.initComponentDefaults(uiDefaults);
    		EclipseMetalUtils.initClassDefaults(uiDefaults);
    	}
    	else if(customLookAndFeel instanceof VsnetWindowsLookAndFeel)
    	{
    		VsnetWindowsUtils.initComponentDefaultsWithMenu(uiDefaults);
    		VsnetWindowsUtils.initClassDefaultsWithMenu(uiDefaults);
    	}
    	else if(customLookAndFeel instanceof VsnetMetalLookAndFeel)
    	{
    		VsnetMetalUtils.initComponentDefaults(uiDefaults);
    		VsnetMetalUtils.initClassDefaults(uiDefaults);
    	}
        else if(customLookAndFeel instanceof WindowsLookAndFeel)  
        {
        	EclipseWindowsUtils.initComponentDefaultsWithMenu(uiDefaults);
        	EclipseWindowsUtils.initClassDefaultsWithMenu(uiDefaults);
        }
        else 
        {
        	EclipseMetalUtils.initComponentDefaults(uiDefaults);
        	EclipseMetalUtils.initClassDefaults(uiDefaults);
        }
    	
    	 return uiDefaults;
    }

	// BasicLookAndFeel
	public String getName()
	{
		return customLookAndFeel.getName();		
	}
	public String getDescription()
	{
		 return customLookAndFeel.getName();
	}
	public String getID()
	{
		 return customLookAndFeel.getName();
	}
	public boolean isSupportedLookAndFeel()
	{
		return customLookAndFeel.isSupportedLookAndFeel();
	}
	public boolean isNativeLookAndFeel()
	{
		return customLookAndFeel.isNativeLookAndFeel();
	}
} // class TCLookAndFeelFactory
