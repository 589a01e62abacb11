package com.zallador.xbridge.sequencer;

import java.net.URL;

/**
 * An entry of the sequence stack of a message: the sequence being run and the statement that
 * called into the next one.
 */
public interface SequenceContext {
	public Statement getStatement();

	public URL getURL();
}
