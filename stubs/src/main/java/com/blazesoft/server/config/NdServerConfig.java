package com.blazesoft.server.config;

import java.util.Properties;

/**
 * Stand-in for the commercial rules server class of this name (not served by any registry):
 * the settings of a rules server, read from its configuration file (a properties file):
 * <pre>
 * server.class = class of the server (a subclass of NdStatelessServer)
 * service.&lt;service&gt;.&lt;entry point&gt; = &lt;class&gt;#&lt;static method&gt; that runs the rules
 * </pre>
 */
public class NdServerConfig {

    private final Properties properties;

    public NdServerConfig(Properties properties) {
        this.properties = properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
