package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;

/**
 * Opens a URL in an external browser by running an operating system command.
 */
public class BrowserLaunch {
	private static final String WIN_ID = "Windows";
	private static final String WIN_PATH = "rundll32";
	private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
	private static final String UNIX_PATH = "netscape";
	private static final String UNIX_FLAG = "-remote openURL";

	/**
	 * Display an URL in web browser, usually the default web browser.
	 * @param url The page you want to display
	 */
	public static void displayURL(String url) {
		// Any OS whose name does not start with "Windows" takes the UNIX branch.
		boolean windows = isWindowsPlatform();
		String cmd = null;
		try {
			if (windows) {
				// rundll32 url.dll,FileProtocolHandler http://www.example.com/
				cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
				Process p = Runtime.getRuntime().exec(cmd);
			}
			else {
				// Pass the url into the existing browser window. If there is none, start a new one.
				cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
				Process p = Runtime.getRuntime().exec(cmd);
				// Blocks until the remote-open command exits; a nonzero exit means no running
				// browser, so a new one is started.
				int result = p.waitFor();
				// if the browser is not open, start a browser
				if (result != 0) {
					// netscape http://www.example.com/
					cmd = UNIX_PATH + " " + url;
					p = Runtime.getRuntime().exec(cmd);
				}
			}
		} catch (Exception e) {
			// Failures are logged and shown in an error dialog, never rethrown.
			Log.println(0, "BrowserLaunch.displayURL: " + e);
			WindowUtil.errDlg(18821, e);
		}
	}

	/**
	 * Check if the OS is Windows
	 * @return true if it is, false otherwise.
	 */
	public static boolean isWindowsPlatform() {
		String os = System.getProperty("os.name");
		if (os != null && os.startsWith(WIN_ID))
			return true;
		else
			return false;
	}
}
