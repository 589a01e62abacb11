package com.belnonex.iflow.model.event;

import java.util.EventListener;

/**
 * Notified of the changes of a plan: nodes and arrows added, changed, deleted, selected or moved,
 * and plan properties changed (see the action codes of PlanEvent).
 */
public interface PlanListener extends EventListener {

    public void planChanged(PlanEvent event);
}
