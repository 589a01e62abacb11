package com.belnonex.iflow.model.event;

import java.io.Serializable;

/**
 * Receives the notifications an NtfxFilterer forwards. Implementations must be serializable,
 * including the fields they hold.
 */
public interface NtfxListener extends Serializable  {

    public void receivedNtfx(NtfxEvent event);
}
