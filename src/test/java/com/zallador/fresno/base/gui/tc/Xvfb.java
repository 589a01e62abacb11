package com.zallador.fresno.base.gui.tc;

import java.io.File;

/**
 * Starts the virtual X server for the Swing tests on the display the DISPLAY variable names
 * (the build sets it), unless one runs there already.
 */
public class Xvfb {
    private static Process _server;

    public static synchronized void start() throws Exception {
        String display = System.getenv("DISPLAY");
        if (display == null) {
            throw new IllegalStateException("DISPLAY is not set");
        }
        String n = display.substring(display.indexOf(':') + 1).split("\\.")[0];
        File socket = new File("/tmp/.X11-unix/X" + n);
        if (_server != null || socket.exists()) {
            return;
        }
        // -terminate: the server ends when its last client, this JVM, disconnects (killing it
        // while AWT is connected would make the JVM exit with an error).
        _server = new ProcessBuilder("Xvfb", ":" + n, "-screen", "0", "1280x1024x24", "-nolisten", "tcp", "-terminate")
            .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        for (int i = 0; i < 100 && !socket.exists(); i++) {
            Thread.sleep(100);
        }
    }
}
