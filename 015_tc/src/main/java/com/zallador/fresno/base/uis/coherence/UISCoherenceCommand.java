package com.zallador.fresno.base.uis.coherence;

import java.io.Serializable;

/**
 * A change a client must show; it hands itself to the matching method of a dispatcher.
 */
public abstract class UISCoherenceCommand implements Serializable {
    public abstract void doit(UISCoherenceDispatcher dispatcher);
}
