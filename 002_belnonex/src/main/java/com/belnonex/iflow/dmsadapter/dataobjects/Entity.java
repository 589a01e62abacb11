/*
 * Serializable pair of an EntityTypeEnum and a string value, held in public fields.
 */
package com.belnonex.iflow.dmsadapter.dataobjects;

import java.io.Serializable;

public final class Entity implements Serializable {
	private static final long serialVersionUID = -1852661765030025248L;

	public EntityTypeEnum type;
	
	public String value;
	
	public Entity() { }
	
	public Entity(EntityTypeEnum Type, String Value) { type = Type; value = Value; }
	
	/**
	 * A null type counts as not a folder, so no exception is thrown.
	 */
	public boolean isFolder() { return type != null && type.isFolder(); }
}
