package com.zallador.fresno.base.uis.coherence;

/**
 * Tells a client to read all elements anew.
 */
public class UISReloadCommand extends UISCoherenceCommand {
    public void doit(UISCoherenceDispatcher dispatcher) {
        dispatcher.reload(this);
    }
}
