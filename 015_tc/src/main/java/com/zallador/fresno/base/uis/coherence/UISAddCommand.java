package com.zallador.fresno.base.uis.coherence;

import com.zallador.fresno.base.uis.UISPresentationData;

/**
 * Tells a client that an element was added.
 */
public class UISAddCommand extends UISCoherenceCommand {
    private UISPresentationData _data;

    public UISAddCommand(UISPresentationData data) {
        _data = data;
    }

    /** The element as it is now. */
    public UISPresentationData getPresentationData() {
        return _data;
    }

    public void doit(UISCoherenceDispatcher dispatcher) {
        dispatcher.add(this);
    }
}
