package com.belnonex.iflow.common;

import java.io.Serializable;

/**
 * Helper class holding the internal properties of the
 * Activation or Deactivation event being processed.
 */

public final class ActDeactStateStruct implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
	/**
     * Event Activity Instance Id.
     */
    public long actInstId;

    /**
     * The state of the Activity Instance.
     */
    public int state;

    /**
     * The type of the event.
     */
    public String eventType;
}
