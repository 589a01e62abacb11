package com.belnonex.iflow.dmsadapter.dataobjects;

import java.io.Serializable;

/**
 * Type-safe enum with exactly two shared instances, eteFILE and eteDIR.
 */
public final class EntityTypeEnum implements Serializable {
	
	/**
	 * No readResolve is defined, so a deserialized instance is a new object and not eteFILE or
	 * eteDIR itself; == against them fails after serialization.
	 */
	public static final EntityTypeEnum eteFILE = new EntityTypeEnum(0);
	
	public static final EntityTypeEnum eteDIR = new EntityTypeEnum(1);
	
	/**
	 * The class is final, so this protected constructor is reachable only from this package.
	 */
	protected EntityTypeEnum(int type) { this.type = type; }

	private final int type;
		
	public boolean isFolder() { return type == 1; }
}
