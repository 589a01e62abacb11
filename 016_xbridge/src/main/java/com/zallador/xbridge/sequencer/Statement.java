package com.zallador.xbridge.sequencer;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.infrastructure.Message;

/**
 * A statement of a sequence: a node of the statement tree with its name, source line and
 * arguments.
 */
public interface Statement {
	public String getName();

	public int getLineNumber();

	public Statement getParent();

	public Statement getFirstChild();

	public Statement getNextSibling();

	public ArgResolver getArgResolver();

	/**
	 * Resolves the statement's arguments against a message.
	 */
	public interface ArgResolver {
		public String getArgValue(String argName, Message message) throws XException;
	}
}
