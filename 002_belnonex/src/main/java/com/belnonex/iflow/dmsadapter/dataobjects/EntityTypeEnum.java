package com.belnonex.iflow.dmsadapter.dataobjects;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Type-safe enum with exactly two shared instances, eteFILE and eteDIR.
 */
public final class EntityTypeEnum implements Serializable {
	
	/**
	 * readResolve maps a deserialized instance back to eteFILE or
	 * eteDIR itself; == against them holds after serialization.
	 */
	public static final EntityTypeEnum eteFILE = new EntityTypeEnum(0);
	
	public static final EntityTypeEnum eteDIR = new EntityTypeEnum(1);
	
	/**
	 * The class is final, so this protected constructor is reachable only from this package.
	 */
	protected EntityTypeEnum(int type) { this.type = type; }

	private final int type;
		
	public boolean isFolder() { return type == 1; }

	private Object readResolve() throws ObjectStreamException {
		return type == 1 ? eteDIR : eteFILE;
	}
}
