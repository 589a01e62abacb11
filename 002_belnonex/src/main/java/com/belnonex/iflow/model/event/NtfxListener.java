package com.belnonex.iflow.model.event;

import java.io.Serializable;

/**
 * Marker interface. Implementations must be serializable, including the fields they hold.
 */
public interface NtfxListener extends Serializable  {

}
