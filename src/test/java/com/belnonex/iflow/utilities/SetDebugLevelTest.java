package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.server.impl.ServerImpl;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SetDebugLevel [level [module [adapter]]], run in a folder whose ibpm.properties names the
 * server host and RMI port, finds the server's administration object "&lt;host&gt;Flow" in the RMI
 * registry (bound there as the server's start binds it) and sets the server's debug level, in each
 * argument form (no argument: level 1).
 */
class SetDebugLevelTest {
    @TempDir
    File dir;

    @Test
    void setsTheServersDebugLevel() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        int before = BaseSystemEnvironment.vDebugLevel;
        Registry registry = LocateRegistry.createRegistry(port);
        ServerImpl server = new ServerImpl();
        try {
            registry.rebind("127.0.0.1Flow", UnicastRemoteObject.exportObject(server, 0));
            Files.write(new File(dir, "ibpm.properties").toPath(), ("TWFServerHostName=127.0.0.1\nRMIPort=" + port + "\n").getBytes());
            String[][] forms = {{"3"}, {"4", "ServerBootstrap"}, {"2", "ServerBootstrap", "DbAdapter"}, {}};
            int[] levels = {3, 4, 2, 1};
            for (int i = 0; i < forms.length; i++) {
                String[] cmd = new String[forms[i].length + 1];
                cmd[0] = SetDebugLevel.class.getName();
                System.arraycopy(forms[i], 0, cmd, 1, forms[i].length);
                String out = ToolRun.java(dir, cmd);
                assertTrue(out.contains("SetDebugLevel completed successfully."), out);
                assertEquals(levels[i], BaseSystemEnvironment.vDebugLevel);
            }
        } finally {
            server.setDebugLevel(before, "", "");
            UnicastRemoteObject.unexportObject(server, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
