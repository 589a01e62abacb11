package com.belnonex.iflow.common.logging;

import java.util.Date;

/**
 * Lays out one log entry: severity, serial number, time, category and text, e.g.
 * "ERR:12 Thu Dec 17 10:00:00 UTC 2026 [BPM] text".
 */
class LayoutParser {

	String format(int severity, String category, String text, long timeStamp, String serialNum) {
		String sev;
		switch (severity) {
			case -1: sev = "AUDIT:"; break;
			case 0: sev = "ERR:"; break;
			case 1: sev = "WRN:"; break;
			default: sev = "INF:"; break;
		}
		return sev + (serialNum == null ? "" : serialNum) + " " + new Date(timeStamp) + " ["
			+ (category == null ? "" : category) + "] " + text;
	}
}
