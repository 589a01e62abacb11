package com.zallador.xbridge.transformer;

import com.zallador.xbridge.infrastructure.Message;

/**
 * What an XSLT extension function sees of the transformation it runs in: the message being
 * transformed and the debug log.
 */
public interface XSLTExtensionContext {
	public Message getMessage();

	public boolean getDebugFlag();

	public void debug(String message);
}
