package com.zallador.xbridge.util;

/**
 * Release number and copyright line of the XBridge runtime.
 */
public final class VersionInfo {
	private static final String RELEASE_VERSION = "3.0";
	private static final String COPYRIGHT_TEXT = "Copyright (c) 2001-2008. All rights reserved.";

	private VersionInfo() {
	}

	public static String getReleaseVersion() {
		return RELEASE_VERSION;
	}

	public static String getCopyRightText() {
		return COPYRIGHT_TEXT;
	}
}
