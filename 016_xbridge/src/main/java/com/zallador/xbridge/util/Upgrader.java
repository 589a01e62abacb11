package com.zallador.xbridge.util;

import java.io.InputStream;

/**
 * Upgrades a document written in an older format.
 */
public interface Upgrader {
	public boolean upgradeRequired(InputStream ins);

	public String upgradeDocument(String command, InputStream ins, String encoding);
}
