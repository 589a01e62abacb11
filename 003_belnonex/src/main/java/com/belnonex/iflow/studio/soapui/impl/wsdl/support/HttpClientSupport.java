/*
 * One pooling connection manager, created when the class loads, is returned to every caller, so
 * all clients built on it share a single pool of connections.
 */
package com.belnonex.iflow.studio.soapui.impl.wsdl.support;

import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The connections the web service calls share.
 */
public class HttpClientSupport {
	private static final PoolingHttpClientConnectionManager MANAGER = new PoolingHttpClientConnectionManager();

	public static HttpClientConnectionManager getHttpClientConnectionManager() {
		return MANAGER;
	}
}
