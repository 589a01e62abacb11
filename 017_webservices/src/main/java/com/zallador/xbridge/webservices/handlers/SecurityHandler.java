/*
 * Shared base for the Axis security handlers; its static block runs once, at class initialization,
 * to supply a default security configuration path.
 */
package com.zallador.xbridge.webservices.handlers;

import com.zallador.xbridge.security.MediatorSecurityConstants;

import org.apache.axis.handlers.BasicHandler;

public abstract class SecurityHandler extends BasicHandler implements MediatorSecurityConstants
{
    static {
        
        // set config path
        String configFile = System.getProperty("SagXSecurity.configfile");
        if ((configFile == null) || (configFile.trim().length() == 0)) 
        {
            String configPath = System.getProperty("SagXSecurity.configpath");
            if ((configPath == null) || (configPath.trim().length() == 0)) 
            {
                // Reached only when both properties are absent or blank, so explicit settings stay
                // untouched.
                System.setProperty("SagXSecurity.configpath", "/com/zallador/xbridge/security/SagXSecurity.xml");
            }
        }
    }
}
