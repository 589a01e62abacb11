package com.belnonex.iflow.dmsadapter.dataobjects;

import java.io.Serializable;

/**
 * Serializable name-and-type pair. The fixed serialVersionUID must stay as it is to read existing
 * streams.
 */
public final class Entity implements Serializable {
	private static final long serialVersionUID = -1852661765030025248L;

	public EntityTypeEnum type;
	
	public String value;
	
	public Entity() { }
	
	public Entity(EntityTypeEnum Type, String Value) { throw new UnsupportedOperationException(); }
	
	public boolean isFolder() { throw new UnsupportedOperationException(); }
}
