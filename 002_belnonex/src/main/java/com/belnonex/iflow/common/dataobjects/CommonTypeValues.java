/*
 * Holds shared int constants that select a comment scope: process level, node level, or all.
 */
package com.belnonex.iflow.common.dataobjects;

import java.io.Serializable;

public interface CommonTypeValues extends Serializable {
	
	public static final int COMMENT_PROC_LEVEL = 0 , 
						    COMMENT_NODE_LEVEL = 1,
						    COMMENT_ALL = 2;

}
