package com.zallador.xbridge.webservices.uddi;

import org.uddi4j.response.ErrInfo;
import org.uddi4j.response.Result;

/**
 * One result of a UDDI disposition report: error number, error code and text.
 */
public class Report {
	private final String errno;
	private final String errCode;
	private final String text;

	public Report(Result result) {
		ErrInfo info = result.getErrInfo();
		errno = result.getErrno();
		errCode = info == null ? null : info.getErrCode();
		text = info == null ? null : info.getText();
	}

	public String toString() {
		return errno + " " + errCode + ": " + text;
	}
}
