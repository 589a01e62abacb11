/*
 * Carries only the deleted element's key; doit sends the command to the dispatcher's delete, which
 * in the example app removes the matching tree node.
 */
package com.zallador.fresno.base.uis.coherence;

import com.zallador.fresno.base.config.ElementKey;

/**
 * Tells a client that an element was deleted.
 */
public class UISDeleteCommand extends UISCoherenceCommand {
    private ElementKey _key;

    public UISDeleteCommand(ElementKey key) {
        _key = key;
    }

    public ElementKey getKey() {
        return _key;
    }

    public void doit(UISCoherenceDispatcher dispatcher) {
        dispatcher.delete(this);
    }
}
