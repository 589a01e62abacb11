package com.belnonex.iflow.server.impl.serverimpl;

import java.util.EventListener;
import java.util.Vector;

/**
 * Receives what the trigger scripts (JS process objects) did, and the events they produced.
 */
public interface TriggerFiredListener extends EventListener
{
    public void processStarted(TriggerFiredEvent evt);

    public void choiceMade(TriggerFiredEvent evt);

    /**
     * Takes over the notifications, enactments, VM events and SQ notifications to post.
     */
    public void updateEventVector(Vector ntfx, Vector enact, Vector vme, Vector sqntfx);
}
