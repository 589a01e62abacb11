package com.belnonex.iflow.apps.aits;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The client settings the AITS drivers open their sessions with: the iFlowClient.properties
 * bundle on the class path (transport type, naming provider and its URL).
 */
public class ConfigInfo
{
    public Properties props = new Properties();

    public ConfigInfo()
    {
        ResourceBundle bundle = ResourceBundle.getBundle("iFlowClient");
        for (Enumeration e = bundle.getKeys(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            props.put(key, bundle.getString(key));
        }
    }
}
