package com.blazesoft.server.deploy;

import com.blazesoft.server.base.NdServerException;
import com.blazesoft.server.base.NdServiceException;
import com.blazesoft.server.base.NdServiceSessionException;
import com.blazesoft.server.config.NdServerConfig;
import com.blazesoft.server.local.NdLocalServerException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * Stand-in for the commercial rules server class of this name (not served by any registry):
 * a server without session state whose services are static Java methods named in its
 * configuration file (see NdServerConfig). Invoking an entry point of a service calls its
 * method with the given arguments.
 */
public class NdStatelessServer {

    protected NdServerConfig serverConfig;

    private boolean shutDown;

    public NdStatelessServer(NdServerConfig serverConfig) throws NdLocalServerException {
        this.serverConfig = serverConfig;
    }

    /**
     * Reads the configuration file and creates the server class it names.
     */
    public static NdStatelessServer createServer(String configFile) throws NdServerException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(configFile)) {
            props.load(in);
            String serverClass = props.getProperty("server.class", NdStatelessServer.class.getName());
            return (NdStatelessServer) Class.forName(serverClass).getConstructor(NdServerConfig.class)
                .newInstance(new NdServerConfig(props));
        } catch (Exception e) {
            throw new NdLocalServerException("Cannot create the rules server of " + configFile, e);
        }
    }

    public Object invokeService(String serviceName, String entryPointId, String clientId, Object[] arguments)
            throws NdServerException, NdServiceException, NdServiceSessionException {
        if (shutDown) {
            throw new NdServerException("The rules server is shut down");
        }
        String target = serverConfig.getProperty("service." + serviceName + "." + entryPointId);
        if (target == null || target.indexOf('#') < 0) {
            throw new NdServiceException("No entry point " + entryPointId + " in service " + serviceName);
        }
        String className = target.substring(0, target.indexOf('#')).trim();
        String methodName = target.substring(target.indexOf('#') + 1).trim();
        try {
            for (Method m : Class.forName(className).getMethods()) {
                if (m.getName().equals(methodName) && Modifier.isStatic(m.getModifiers())
                        && m.getParameterTypes().length == arguments.length) {
                    return m.invoke(null, arguments);
                }
            }
        } catch (InvocationTargetException e) {
            throw new NdServiceSessionException("Entry point " + entryPointId + " failed", e.getCause());
        } catch (Exception e) {
            throw new NdServiceException("Cannot call " + target, e);
        }
        throw new NdServiceException("No static method " + target + " with " + arguments.length + " arguments");
    }

    public void shutdown() {
        shutDown = true;
    }
}
