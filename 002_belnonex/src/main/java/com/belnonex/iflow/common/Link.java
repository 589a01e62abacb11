/*
 * Singly linked node holding one payload object and the next node's reference.
 */
package com.belnonex.iflow.common;

import java.io.Serializable;

class Link implements Serializable {

    private static final long serialVersionUID = -6762721651546147689L;

	 Object data;
	 Link next;

	Link (Object d, Link n)	{
		data = d;
		next = n;
	}
}
