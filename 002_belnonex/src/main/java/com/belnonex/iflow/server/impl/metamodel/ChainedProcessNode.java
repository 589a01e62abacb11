/*
 * Concrete activity type that passes its name, type, description and script and work-item flags
 * straight to ActivityType.
 */
package com.belnonex.iflow.server.impl.metamodel;

public class ChainedProcessNode extends ActivityType {

	public ChainedProcessNode(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript) {
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
		
	}

}
